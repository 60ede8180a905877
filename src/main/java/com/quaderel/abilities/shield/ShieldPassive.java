package com.quaderel.abilities.shield;

import com.quaderel.QuadeRelSMP;
import com.quaderel.abilities.AbilityHandler;
import com.quaderel.enums.WeaponClass;
import com.quaderel.managers.ConfigManager;
import com.quaderel.managers.CooldownManager;
import com.quaderel.managers.NotificationManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Color;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

/**
 * Shield Passive: Break & Resist
 * 
 * When the player's shield is disabled by an axe, the player gains
 * damage resistance for the configured duration.
 * 
 * Also triggers the buff when a blocking player is hit by an axe.
 */
public class ShieldPassive implements AbilityHandler {
    
    private QuadeRelSMP plugin;
    private ConfigManager configManager;
    private CooldownManager cooldownManager;
    
    /**
     * This holds UUIDs, not Player objects. Entries are removed by a delayed task, by cleanup, or
     * by reset.
     */
    private final Set<UUID> hasResistanceBuff = new HashSet<>();

    /** The pending removal of each buff, cancelled when the buff is applied again. */
    private final Map<UUID, BukkitTask> buffEndTasks = new HashMap<>();
    
    private int resistanceDurationTicks;
    
    private static final String PASSIVE_COOLDOWN_KEY = "shield_passive";
    
    @Override
    public WeaponClass getWeaponClass() {
        return WeaponClass.SHIELD;
    }
    
    @Override
    public void initialize(QuadeRelSMP plugin) {
        this.plugin = plugin;
        this.configManager = plugin.getConfigManager();
        this.cooldownManager = plugin.getCooldownManager();
        loadConfig();
    }

    private void loadConfig() {
        this.resistanceDurationTicks = configManager.getShieldResistanceDuration();
    }

    public void reload() {
        loadConfig();
    }
    
    @Override
    public boolean onHit(Player attacker, LivingEntity target, EntityDamageByEntityEvent event) {
        // Shield passive doesn't trigger on outgoing hits
        return false;
    }
    
    @Override
    public boolean onDamaged(Player victim, LivingEntity attacker, EntityDamageByEntityEvent event) {
        // Only relevant while the victim is blocking
        if (!victim.isBlocking()) {
            return false;
        }
        
        // If attacker is a player with an axe, the shield might get disabled
        if (attacker instanceof Player) {
            Player attackingPlayer = (Player) attacker;
            // Only the main-hand item is checked, so an axe in the off hand does not trigger the
            // buff.
            if (WeaponClass.AXE.matchesItem(attackingPlayer.getInventory().getItemInMainHand())) {
                // Unlike onShieldDisabled, this path does not check the passive cooldown. Each
                // such hit reapplies the buff and restarts the cooldown.
                applyResistanceBuff(victim);
                return false;
            }
        }
        
        // Every path returns false, so the damage event is never reported as handled here.
        return false;
    }
    
    /**
     * Called when a player's shield is disabled by an axe.
     */
    public void onShieldDisabled(Player victim, Player attacker) {
        // Check passive cooldown (to prevent spam)
        if (cooldownManager.isOnCooldown(victim, PASSIVE_COOLDOWN_KEY)) {
            // While the cooldown set by applyResistanceBuff is running, a disabled shield grants
            // nothing.
            return;
        }
        
        applyResistanceBuff(victim);
    }
    
    /**
     * Apply the resistance buff to the player.
     */
    private void applyResistanceBuff(Player player) {
        UUID uuid = player.getUniqueId();
        
        // Resistance I for the configured duration
        player.addPotionEffect(new PotionEffect(
                PotionEffectType.RESISTANCE,
                resistanceDurationTicks,
                0, // Resistance I
                false,
                true,
                true
        ));
        
        // Track the buff
        hasResistanceBuff.add(uuid);
        
        // Apply passive cooldown
        int cooldownSeconds = (resistanceDurationTicks / 20) + 2; // Duration + 2s
        // The cooldown is the duration in whole seconds plus 2. Integer division truncates, so
        // both 100 ticks and 110 ticks give 5 + 2 = 7 seconds.
        cooldownManager.setCooldown(player, PASSIVE_COOLDOWN_KEY, cooldownSeconds);
        
        // Notifications
        
        plugin.getNotificationManager().send(player, NotificationManager.Notif.SHIELD_PASSIVE,
                "§8[§9🛡§8] §a§lSHIELD BREAK PASSIVE!");
        // Seconds are truncated here too, so 110 ticks shows as 5s.
        plugin.getNotificationManager().send(player, NotificationManager.Notif.SHIELD_PASSIVE,
                "§8[§9🛡§8] §7+25% Damage Resistance for " + (resistanceDurationTicks / 20) + "s!");
        plugin.getNotificationManager().sendActionBar(player, NotificationManager.Notif.SHIELD_ACTIONBAR,
                "§9🛡 §a§lFORTIFIED! §7(" + (resistanceDurationTicks / 20) + "s)");
        
        // Sound effects
        player.playSound(player.getLocation(), Sound.ITEM_SHIELD_BREAK, 1.0f, 1.0f);
        player.playSound(player.getLocation(), Sound.BLOCK_BEACON_POWER_SELECT, 1.0f, 1.5f);
        
        // Particle effects - defensive shield burst
        spawnResistanceEffect(player);
        
        // Schedule buff removal tracking, replacing the removal of a buff applied earlier
        BukkitTask earlier = buffEndTasks.put(uuid, plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // The UUID leaves the set after the buff's duration. The set tracks the buff
            // separately from the potion effect itself.
            hasResistanceBuff.remove(uuid);
            buffEndTasks.remove(uuid);
        }, resistanceDurationTicks));
        if (earlier != null) earlier.cancel();
    }
    
    /**
     * Spawn particle effects for the resistance buff.
     */
    private void spawnResistanceEffect(Player player) {
        // Blue protective bubble
        player.getWorld().spawnParticle(
                Particle.DUST,
                player.getLocation().add(0, 1, 0),
                30,
                0.5, 0.5, 0.5,
                new Particle.DustOptions(Color.BLUE, 1.2f)
        );
        
        // Enchant particles around player
        player.getWorld().spawnParticle(
                Particle.ENCHANT,
                player.getLocation().add(0, 1, 0),
                50,
                0.5, 0.5, 0.5,
                0.5
        );
        
        // Shield icon effect - ring of particles
        for (int i = 0; i < 36; i++) {
            // 36 steps of 10 degrees make a full circle with a radius of 0.8 blocks.
            double angle = Math.toRadians(i * 10);
            double x = Math.cos(angle) * 0.8;
            double z = Math.sin(angle) * 0.8;
            
            // Entity.getLocation() returns a new Location each call, so add() does not build up
            // across loop passes.
            player.getWorld().spawnParticle(
                    Particle.DUST,
                    player.getLocation().add(x, 1, z),
                    1,
                    new Particle.DustOptions(Color.AQUA, 0.8f)
            );
        }
        
        // Upward particles (empowering)
        player.getWorld().spawnParticle(
                Particle.END_ROD,
                player.getLocation().add(0, 1, 0),
                15,
                0.3, 0.5, 0.3,
                0.05
        );
    }
    
    @Override
    public boolean onUltimate(Player player) {
        // Shield has no active ultimate - it's a reactive/passive style
        return false;
    }
    
    @Override
    public boolean isUltimateReady(Player player) {
        // Ready when the shield ultimate key is off cooldown
        return !cooldownManager.isOnCooldown(player, cooldownManager.getUltimateKey(WeaponClass.SHIELD));
    }
    
    @Override
    public int getUltimateCooldown(Player player) {
        return cooldownManager.getRemainingCooldown(player, cooldownManager.getUltimateKey(WeaponClass.SHIELD));
    }
    
    /**
     * Check if the player has an active resistance buff.
     */
    public boolean hasResistanceBuff(Player player) {
        return hasResistanceBuff.contains(player.getUniqueId());
    }
    
    @Override
    public void cleanup(Player player) {
        // This only stops tracking. Any Resistance effect already applied runs out on its own.
        hasResistanceBuff.remove(player.getUniqueId());
    }
    
    @Override
    public void reset(Player player) {
        hasResistanceBuff.remove(player.getUniqueId());
        // This removes every Resistance effect the player has, including ones from other sources.
        player.removePotionEffect(PotionEffectType.RESISTANCE);
    }
    
    @Override
    public String getStatusString(Player player) {
        // "Active" comes from the tracking set, not from the player's current potion effects.
        String passive = hasResistanceBuff(player) ? "§aActive" : "§7Ready";
        String ultimate = isUltimateReady(player) ? 
                "§aReady" : 
                "§c" + getUltimateCooldown(player) + "s";
        
        return "§9🛡 Shield §7| Passive: " + passive + " §7| Ultimate: " + ultimate;
    }
    
    /**
     * Get the resistance duration for config access.
     */
    public int getResistanceDurationTicks() {
        return resistanceDurationTicks;
    }
}
