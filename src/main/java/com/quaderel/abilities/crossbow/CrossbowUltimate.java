package com.quaderel.abilities.crossbow;

import com.quaderel.QuadeRelSMP;
import com.quaderel.combat.ComboTracker;
import com.quaderel.managers.ConfigManager;
import com.quaderel.managers.NotificationManager;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Crossbow Ultimate: Piercing Shot
 * 
 * Every Nth arrow hit deals multiplied damage
 * and shows a purple AoE explosion.
 */
public class CrossbowUltimate {
    
    private final QuadeRelSMP plugin;
    private final ConfigManager configManager;
    private final ComboTracker comboTracker;
    
    private int ultimateInterval;
    private double ultimateMultiplier;
    
    public CrossbowUltimate(QuadeRelSMP plugin, ComboTracker comboTracker) {
        this.plugin = plugin;
        this.configManager = plugin.getConfigManager();
        this.comboTracker = comboTracker;
        loadConfig();
    }

    private void loadConfig() {
        this.ultimateInterval = configManager.getCrossbowUltimateCount();
        this.ultimateMultiplier = configManager.getCrossbowUltimateMultiplier();
    }

    public void reload() {
        loadConfig();
    }
    
    /**
     * Check if this hit should trigger the ultimate.
     * Called AFTER the passive has already incremented the hit counter.
     * 
     * @param attacker The attacking player
     * @param target The target entity
     * @param damageEvent The damage event (can modify damage)
     * @return true if ultimate was triggered
     */
    public boolean handleHit(Player attacker, LivingEntity target, EntityDamageByEntityEvent damageEvent) {
        // This only reads the count; it does not increment it. The passive must increment first,
        // or the same multiple of N would fire on every hit. hitCount > 0 is needed because 0 % N
        // is also 0.
        int hitCount = comboTracker.getArrowHitCount(attacker);
        
        // Check if this is the Nth hit
        if (hitCount > 0 && hitCount % ultimateInterval == 0) {
            // Boost damage
            if (damageEvent != null && !damageEvent.isCancelled()) {
                // Damage is only scaled on a live event. A multiplier of 2.5 turns 8 damage into
                // 20. A cancelled or null event still gets the messages and effects.
                double originalDamage = damageEvent.getDamage();
                damageEvent.setDamage(originalDamage * ultimateMultiplier);
            }
            
            // Play ultimate effects
            
            plugin.getNotificationManager().send(attacker, NotificationManager.Notif.CROSSBOW_PIERCE_ATTACKER,
                    "§8[§5🎯§8] §6§l⚡ PIERCING SHOT! ⚡");
            // The multiplier is printed as a raw double, so 2 shows as "2.0x".
            plugin.getNotificationManager().send(attacker, NotificationManager.Notif.CROSSBOW_PIERCE_ATTACKER,
                    "§8[§5🎯§8] §7" + ultimateMultiplier + "x Damage! (hit #" + hitCount + ")");
            plugin.getNotificationManager().sendActionBar(attacker, NotificationManager.Notif.CROSSBOW_ACTIONBAR,
                    "§5🎯 §6§lPIERCING SHOT! §e" + ultimateMultiplier + "x");
            
            if (target instanceof Player) {
                plugin.getNotificationManager().send((Player) target, NotificationManager.Notif.CROSSBOW_PIERCE_VICTIM,
                        "§8[§5🎯§8] §cYou were hit by a §6PIERCING SHOT§c!");
            }
            
            // Sound effects
            attacker.playSound(attacker.getLocation(), Sound.ENTITY_WITHER_BREAK_BLOCK, 0.5f, 1.5f);
            attacker.playSound(attacker.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 2.0f);
            // This sound goes through the world, so players near the target hear it. The two
            // sounds above reach only the attacker.
            target.getWorld().playSound(target.getLocation(), Sound.ENTITY_GENERIC_EXPLODE, 0.8f, 1.2f);
            
            // Particle effects - AoE explosion
            spawnPiercingEffect(attacker.getLocation(), target);
            
            // A true return means this hit was handled as the ultimate.
            return true;
        }
        
        return false;
    }
    
    /**
     * Spawn the AoE piercing effect at target location.
     */
    private void spawnPiercingEffect(Location attackerLoc, LivingEntity target) {
        Location targetLoc = target.getLocation();
        
        // Explosion at target
        targetLoc.getWorld().spawnParticle(
                Particle.EXPLOSION,
                targetLoc.clone().add(0, 1, 0),
                3,
                0.3, 0.3, 0.3,
                0
        );
        
        // AoE burst of purple dust
        targetLoc.getWorld().spawnParticle(
                Particle.DUST,
                targetLoc.clone().add(0, 1, 0),
                50,
                0.5, 0.5, 0.5,
                new Particle.DustOptions(Color.PURPLE, 1.5f)
        );
        
        // White sparkles
        targetLoc.getWorld().spawnParticle(
                Particle.ELECTRIC_SPARK,
                targetLoc.clone().add(0, 1, 0),
                30,
                0.4, 0.4, 0.4,
                0.2
        );
        
        // Damage indicator particles in AoE
        targetLoc.getWorld().spawnParticle(
                Particle.DAMAGE_INDICATOR,
                targetLoc.clone().add(0, 1.5, 0),
                20,
                0.5, 0.5, 0.5,
                0.3
        );
        
        // Draw piercing line from attacker to target
        spawnPiercingLine(attackerLoc, targetLoc);
    }
    
    /**
     * Create a visible piercing line from attacker to target.
     */
    private void spawnPiercingLine(Location from, Location to) {
        // The line runs from 1.5 blocks above the attacker's feet to 1 block above the target's
        // feet.
        Location start = from.clone().add(0, 1.5, 0);
        Location end = to.clone().add(0, 1, 0);
        
        Vector direction = end.toVector().subtract(start.toVector());
        double length = direction.length();
        // The length is stored before normalize(), which changes the vector in place.
        direction.normalize();
        
        // The task runs every tick starting at once and moves 1 block per tick, so a 10-block line
        // takes 10 ticks. It uses the positions from the moment of the hit and does not follow
        // later movement.
        new BukkitRunnable() {
            double progress = 0;
            final Vector normDir = direction.clone();
            final double dist = length;
            
            @Override
            public void run() {
                // The task ends once the line reaches the target. A zero-length line cancels on
                // its first run.
                if (progress >= dist) {
                    cancel();
                    return;
                }
                
                // normDir is cloned because multiply() would otherwise change it for later ticks.
                Location particleLoc = start.clone().add(normDir.clone().multiply(progress));
                
                // White/purple line effect
                start.getWorld().spawnParticle(
                        Particle.DUST,
                        particleLoc,
                        3,
                        new Particle.DustOptions(Color.fromRGB(128, 0, 255), 1.2f)
                );
                
                start.getWorld().spawnParticle(
                        Particle.ELECTRIC_SPARK,
                        particleLoc,
                        2,
                        0.05, 0.05, 0.05,
                        0.01
                );
                
                progress += 1.0;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }
    
    /**
     * Get the ultimate interval (for display purposes).
     */
    public int getUltimateInterval() {
        return ultimateInterval;
    }
    
    /**
     * Get the ultimate damage multiplier.
     */
    public double getUltimateMultiplier() {
        return ultimateMultiplier;
    }
    
    /**
     * Get how many more hits until ultimate is ready.
     */
    public int getHitsUntilPiercing(Player player) {
        int hits = comboTracker.getArrowHitCount(player);
        // This is never 0. An exact multiple, including 0 hits, returns the full interval. With
        // interval 5: 7 hits gives 3, and 10 hits gives 5.
        return ultimateInterval - (hits % ultimateInterval);
    }
}
