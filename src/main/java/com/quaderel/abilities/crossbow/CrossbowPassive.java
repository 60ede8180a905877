package com.quaderel.abilities.crossbow;

import com.quaderel.QuadeRelSMP;
import com.quaderel.abilities.AbilityHandler;
import com.quaderel.combat.ComboTracker;
import com.quaderel.enums.WeaponClass;
import com.quaderel.managers.ConfigManager;
import com.quaderel.managers.NotificationManager;

import java.util.Random;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.util.Vector;

/**
 * Crossbow Passive: Pull
 * 
 * On crossbow arrow hit, a configurable chance to pull the target towards the player.
 */
public class CrossbowPassive implements AbilityHandler {
    
    private QuadeRelSMP plugin;
    private ConfigManager configManager;
    private ComboTracker comboTracker;
    private Random random;
    
    private double pullChance;
    private double pullStrength;
    private double pullHeight;
    private int ultimateInterval;
    
    @Override
    public WeaponClass getWeaponClass() {
        return WeaponClass.CROSSBOW;
    }
    
    @Override
    public void initialize(QuadeRelSMP plugin) {
        this.plugin = plugin;
        this.configManager = plugin.getConfigManager();
        // Each passive owns its own tracker. CrossbowUltimate reads counts from the tracker it is
        // given, so it must get this one through getComboTracker().
        this.comboTracker = new ComboTracker(plugin);
        this.random = new Random();
        loadConfig();
    }
    
    private void loadConfig() {
        this.pullChance = configManager.getCrossbowPullChance();
        this.pullStrength = configManager.getCrossbowPullStrength();
        this.pullHeight = configManager.getCrossbowPullHeight();
        this.ultimateInterval = configManager.getCrossbowUltimateCount();
    }
    
    @Override
    public boolean onHit(Player attacker, LivingEntity target, EntityDamageByEntityEvent event) {
        // This is called for melee hits - crossbow passive only works on arrow hits
        // The arrow hit handling is done separately via handleCrossbowHit
        return false;
    }
    
    /**
     * Called when an arrow from the player's crossbow hits something.
     * @param attacker The player who shot the arrow
     * @param target The entity that was hit
     * @param damageEvent The damage event
     */
    public void handleCrossbowHit(Player attacker, LivingEntity target, EntityDamageByEntityEvent damageEvent) {
        // Increment hit count and get current count
        int hitCount = comboTracker.incrementArrowHit(attacker);
        
        // Show hit counter in actionbar
        showHitCounter(attacker, hitCount);
        
        // Skip passive if this is the Nth hit (ultimate triggers instead)
        if (hitCount % ultimateInterval == 0) {
            // Ultimate will handle this hit
            return;
        }
        
        // Roll for pull proc
        double roll = random.nextDouble();
        // nextDouble() is in [0, 1), so a pullChance of 0 never pulls and a pullChance of 1 always
        // pulls.
        if (roll < pullChance) {
            // The pull is the unit direction to the attacker scaled by pullStrength. setY then
            // replaces the vertical part with pullHeight rather than adding to it.
            performPull(attacker, target);
        }
    }
    
    /**
     * Perform the pull effect on target.
     */
    private void performPull(Player attacker, LivingEntity target) {
        // Calculate pull direction (from target towards attacker)
        Vector direction = attacker.getLocation().toVector()
                .subtract(target.getLocation().toVector())
                .normalize();
        
        // Apply horizontal pull
        Vector pullVelocity = direction.multiply(pullStrength);
        
        // Apply height boost
        pullVelocity.setY(pullHeight);
        
        // Apply velocity to target
        target.setVelocity(pullVelocity);
        
        // Notifications
        plugin.getNotificationManager().send(attacker, NotificationManager.Notif.CROSSBOW_PULL_ATTACKER,
                "§8[§5🎯§8] §d§lPULL! §7Target yanked towards you!");
        // The cast truncates the percentage: 0.25 shows 25, but 0.29 * 100 is 28.999... and shows
        // 28.
        plugin.getNotificationManager().sendActionBar(attacker, NotificationManager.Notif.CROSSBOW_ACTIONBAR,
                "§5🎯 §d§lPULL! §7(" + (int)(pullChance * 100) + "% proc)");
        
        // Only player targets get the victim message. Mobs are pulled without one.
        if (target instanceof Player) {
            plugin.getNotificationManager().send((Player) target, NotificationManager.Notif.CROSSBOW_PULL_VICTIM,
                    "§8[§5🎯§8] §cYou've been pulled!");
        }
        
        // Sound effects
        attacker.playSound(attacker.getLocation(), Sound.ENTITY_FISHING_BOBBER_RETRIEVE, 1.0f, 0.8f);
        attacker.playSound(attacker.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 0.5f, 1.5f);
        
        // Particle effects - trailing effect from target to attacker
        spawnPullEffect(attacker.getLocation(), target.getLocation());
    }
    
    /**
     * Show hit counter in actionbar.
     */
    private void showHitCounter(Player player, int hitCount) {
        // hitCount % ultimateInterval is 0 on every Nth hit, so untilUltimate equals the interval
        // there and shows "NOW!". With interval 5: hit 3 gives "in 2", and hit 5 gives NOW.
        // ultimateInterval must be positive, because zero throws ArithmeticException.
        int untilUltimate = ultimateInterval - (hitCount % ultimateInterval);
        String ultimateStr = untilUltimate == ultimateInterval ? 
            "§6§lNOW!" : "§7in " + untilUltimate;
        
        plugin.getNotificationManager().sendActionBar(player, NotificationManager.Notif.CROSSBOW_ACTIONBAR,
                "§5🎯 Hits: §e" + hitCount + " §8| §d" + (int)(pullChance * 100) + "% Pull §8| §6Ultimate: " + ultimateStr);
    }
    
    /**
     * Spawn particle trail effect.
     */
    private void spawnPullEffect(Location attackerLoc, Location targetLoc) {
        // Create a line of particles from target to attacker
        Vector direction = attackerLoc.toVector().subtract(targetLoc.toVector());
        // The length is read before normalize(), because Bukkit's normalize() changes the vector
        // in place.
        double length = direction.length();
        direction.normalize();
        
        // Points are spaced 0.5 blocks apart. A 3-block gap gives 6 points, and zero distance
        // gives none.
        for (double d = 0; d < length; d += 0.5) {
            // Both the Location and the direction are cloned, because add() and multiply() change
            // their receivers. The trail is lifted 1 block off the feet.
            Location particleLoc = targetLoc.clone().add(direction.clone().multiply(d)).add(0, 1, 0);
            targetLoc.getWorld().spawnParticle(
                    Particle.DUST,
                    particleLoc,
                    2,
                    new Particle.DustOptions(Color.PURPLE, 0.8f)
            );
        }
        
        // Burst at target
        targetLoc.getWorld().spawnParticle(
                Particle.END_ROD,
                targetLoc.clone().add(0, 1, 0),
                15,
                0.3, 0.5, 0.3,
                0.1
        );
        
        // Portal effect at target
        targetLoc.getWorld().spawnParticle(
                Particle.PORTAL,
                targetLoc.clone().add(0, 1, 0),
                30,
                0.3, 0.5, 0.3,
                0.5
        );
    }
    
    /**
     * The piercing shot comes from the hit count in handleCrossbowHit, so a direct trigger does
     * nothing.
     */
    @Override
    public boolean onUltimate(Player player) {
        // Crossbow ultimate is triggered via the passive hit counting, not directly
        return false;
    }
    
    @Override
    public boolean isUltimateReady(Player player) {
        // Ultimate is always "ready" - triggers automatically on Nth hit
        return true;
    }
    
    @Override
    public int getUltimateCooldown(Player player) {
        // No cooldown - triggers every N hits
        return 0;
    }
    
    @Override
    public void cleanup(Player player) {
        // Called when the player's tracking ends; drops everything the tracker holds for this
        // player.
        comboTracker.clearPlayer(player);
    }
    
    @Override
    public void reset(Player player) {
        // This only resets the arrow hit count, so the next hit is counted as hit 1 again.
        comboTracker.resetArrowHits(player);
    }
    
    /**
     * Get the current hit count for display.
     */
    public int getHitCount(Player player) {
        return comboTracker.getArrowHitCount(player);
    }
    
    /**
     * Get the combo tracker instance.
     */
    public ComboTracker getComboTracker() {
        // Hand this instance to CrossbowUltimate. A separate tracker would never see the
        // increments made in handleCrossbowHit.
        return comboTracker;
    }
    
    /**
     * Get pull chance for config access.
     */
    public double getPullChance() {
        return pullChance;
    }
    
    /**
     * Get pull strength for config access.
     */
    public double getPullStrength() {
        return pullStrength;
    }
    
    /**
     * Get ultimate interval for config access.
     */
    public int getUltimateInterval() {
        return ultimateInterval;
    }
    
    /**
     * Reload configuration.
     */
    public void reload() {
        // This only refreshes this object's fields. CrossbowUltimate copies the interval and
        // multiplier once, in its constructor.
        loadConfig();
    }
}
