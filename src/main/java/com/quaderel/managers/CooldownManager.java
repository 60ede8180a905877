/*
 * Tracks timed per-player states as absolute wall-clock deadlines in a nested concurrent map keyed
 * first by player UUID, then by a string key. Setters store the current time plus a duration, and
 * checks compare the current time against that deadline. Expired entries stay in the map until
 * getRemainingCooldown sees them lapse or cleanupExpiredCooldowns sweeps them. Weapon ultimates
 * map each WeaponClass to a fixed key and to a duration in seconds read from the config manager.
 * Effects reuse the same store with tick durations at 50 ms per tick, so effect and cooldown keys
 * share one namespace per player.
 */
package com.quaderel.managers;

import com.quaderel.QuadeRelSMP;
import com.quaderel.enums.WeaponClass;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/**
 * Cooldown Manager
 * Manages ultimate, ability and effect cooldowns for players
 */
public class CooldownManager {

    private final QuadeRelSMP plugin;
    /**
     * Read once at construction, so the plugin's config manager must already exist when this
     * manager is created; getUltimateCooldownDuration calls it on every use.
     */
    private final ConfigManager configManager;

    // Map: Player UUID -> Cooldown Type -> End Time (milliseconds)
    private final Map<UUID, Map<String, Long>> cooldowns = new ConcurrentHashMap<>();

    // Cooldown type constants
    public static final String SWORD_ULTIMATE = "sword_ultimate";
    public static final String AXE_ULTIMATE = "axe_ultimate";
            /**
             * Keys that getUltimateKey never returns, like this one, are set and read only through
             * the generic string-key methods by callers.
             */
            public static final String AXE_CHARGE_ACTIVE = "axe_charge_active";
    public static final String BOW_ULTIMATE = "bow_ultimate";
    public static final String TRIDENT_ULTIMATE = "trident_ultimate";
    public static final String TRIDENT_LIGHTNING = "trident_lightning";
    public static final String CROSSBOW_ULTIMATE = "crossbow_ultimate";
    public static final String SHIELD_ULTIMATE = "shield_ultimate";
    public static final String LEGENDARY_SIPHON = "legendary_siphon";
    public static final String LEGENDARY_CLAYMORE = "legendary_claymore";
    public static final String LEGENDARY_DAGGER = "legendary_dagger";
    public static final String STRENGTH_SWORD_MAX_STRENGTH = "strength_sword_max_strength";
    public static final String STRENGTH_SWORD_WARDEN_WRATH = "strength_sword_warden_wrath";
    public static final String STRENGTH_SWORD_DOUBLE_STRENGTH = "strength_sword_double_strength";
            public static final String STRENGTH_SWORD_HIT = "strength_sword_hit";
    public static final String STRENGTH_SWORD_SOUL_CRUSHER = "strength_sword_soul_crusher";

    public CooldownManager(QuadeRelSMP plugin) {
        this.plugin = plugin;
        this.configManager = plugin.getConfigManager();
    }

    // ==================== COOLDOWN CHECKS ====================

    /**
     * Check if player has a cooldown active
     */
    public boolean isOnCooldown(Player player, String cooldownKey) {
        // A player with no map, or a map without the key, counts as not on cooldown. The strict
        // comparison means the cooldown ends at exactly its deadline. Expired entries are left in
        // place here.
        UUID uuid = player.getUniqueId();

        if (!cooldowns.containsKey(uuid)) {
            return false;
        }

        Map<String, Long> playerCooldowns = cooldowns.get(uuid);

        if (!playerCooldowns.containsKey(cooldownKey)) {
            return false;
        }

        long endTime = playerCooldowns.get(cooldownKey);
        return System.currentTimeMillis() < endTime;
    }

    /**
     * Alias for isOnCooldown - check if player has a cooldown
     */
    public boolean hasCooldown(Player player, String cooldownKey) {
        return isOnCooldown(player, cooldownKey);
    }

    /**
     * Get remaining cooldown time in seconds
     */
    public int getRemainingCooldown(Player player, String cooldownKey) {
        // Follows the same two-level lookup as isOnCooldown but reports whole seconds. Unlike the
        // other readers, it removes the entry once it finds it expired.
        UUID uuid = player.getUniqueId();

        if (!cooldowns.containsKey(uuid)) {
            return 0;
        }

        Map<String, Long> playerCooldowns = cooldowns.get(uuid);

        if (!playerCooldowns.containsKey(cooldownKey)) {
            return 0;
        }

        long endTime = playerCooldowns.get(cooldownKey);
        long remaining = endTime - System.currentTimeMillis();

        if (remaining <= 0) {
            playerCooldowns.remove(cooldownKey);
            return 0;
        }

        // Rounds up so any time left shows at least one second: 1500 ms gives ceil(1.5) = 2, and 1
        // ms gives 1.
        return (int) Math.ceil(remaining / 1000.0);
    }

    /**
     * Get remaining cooldown time in milliseconds
     */
    public long getRemainingCooldownMillis(Player player, String cooldownKey) {
        // Does not remove expired entries; a past deadline gives a negative difference, which is
        // clamped to 0.
        UUID uuid = player.getUniqueId();

        if (!cooldowns.containsKey(uuid)) {
            return 0;
        }

        Map<String, Long> playerCooldowns = cooldowns.get(uuid);

        if (!playerCooldowns.containsKey(cooldownKey)) {
            return 0;
        }

        long endTime = playerCooldowns.get(cooldownKey);
        long remaining = endTime - System.currentTimeMillis();

        return Math.max(0, remaining);
    }

    // ==================== COOLDOWN SETTERS ====================

    /**
     * Set a cooldown in seconds
     */
    public void setCooldown(Player player, String cooldownKey, int seconds) {
        // The long literal widens the multiplication, so large second counts do not overflow int
        // before conversion.
        setCooldownMillis(player, cooldownKey, seconds * 1000L);
    }

    /**
     * Set a cooldown in milliseconds
     */
    public void setCooldownMillis(Player player, String cooldownKey, long millis) {
        UUID uuid = player.getUniqueId();

        // Creates the inner map only on a player's first entry. Setting an existing key overwrites
        // its deadline rather than extending it. A zero or negative duration gives a deadline at
        // or before now, so the key reads as not on cooldown at once.
        cooldowns.computeIfAbsent(uuid, k -> new ConcurrentHashMap<>());
        cooldowns.get(uuid).put(cooldownKey, System.currentTimeMillis() + millis);
    }

    /**
     * Set ultimate cooldown for a weapon class
     */
    public void setUltimateCooldown(Player player, WeaponClass weaponClass) {
        // The duration comes from config in seconds and is converted to milliseconds by
        // setCooldown.
        int cooldownSeconds = getUltimateCooldownDuration(weaponClass);
        String key = getUltimateKey(weaponClass);
        setCooldown(player, key, cooldownSeconds);
    }

    /**
     * Remove a cooldown early
     */
    public void removeCooldown(Player player, String cooldownKey) {
        UUID uuid = player.getUniqueId();

        // Does nothing for unknown players. An emptied inner map stays until
        // cleanupExpiredCooldowns removes it.
        if (cooldowns.containsKey(uuid)) {
            cooldowns.get(uuid).remove(cooldownKey);
        }
    }

    /**
     * Clear all cooldowns for a player
     */
    public void clearAllCooldowns(Player player) {
        // Drops the player's whole inner map, so active effects set through setActiveEffect are
        // cleared too.
        cooldowns.remove(player.getUniqueId());
    }

    // ==================== ULTIMATE HELPERS ====================

    /**
     * Get the cooldown key for a weapon's ultimate
     */
    public String getUltimateKey(WeaponClass weaponClass) {
        // The switch expression has no default, so it must cover every WeaponClass constant; a new
        // constant needs a case here and in getUltimateCooldownDuration.
        return switch (weaponClass) {
            case SWORD -> SWORD_ULTIMATE;
            case AXE -> AXE_ULTIMATE;
            case BOW -> BOW_ULTIMATE;
            case TRIDENT -> TRIDENT_ULTIMATE;
            case CROSSBOW -> CROSSBOW_ULTIMATE;
            case SHIELD -> SHIELD_ULTIMATE;
        };
    }

    /**
     * Get the cooldown duration for a weapon's ultimate
     */
    public int getUltimateCooldownDuration(WeaponClass weaponClass) {
        return switch (weaponClass) {
            case SWORD -> configManager.getSwordUltimateCooldown();
            case AXE -> configManager.getAxeUltimateCooldown();
            case BOW -> configManager.getBowUltimateCooldown();
            case TRIDENT -> configManager.getTridentUltimateCooldown();
            case CROSSBOW -> configManager.getCrossbowUltimateCooldown();
            case SHIELD -> configManager.getShieldUltimateCooldown();
        };
    }

    /**
     * Check if ultimate is ready
     */
    public boolean isUltimateReady(Player player, WeaponClass weaponClass) {
        String key = getUltimateKey(weaponClass);
        return !isOnCooldown(player, key);
    }

    // ==================== COOLDOWN FORMATTING ====================

    /**
     * Format remaining cooldown as a readable string
     */
    public String getFormattedCooldown(Player player, String cooldownKey) {
        // Works from the rounded-up seconds. For example, 125 s becomes "2m 5s" and 45 s becomes
        // "45s", both red, while zero becomes green "Ready". The prefixes are Minecraft colour
        // codes.
        int remaining = getRemainingCooldown(player, cooldownKey);

        if (remaining <= 0) {
            return "§aReady";
        }

        if (remaining >= 60) {
            int minutes = remaining / 60;
            int seconds = remaining % 60;
            return String.format("§c%dm %ds", minutes, seconds);
        }

        return String.format("§c%ds", remaining);
    }

    /**
     * Send cooldown message to player
     */
    public void sendCooldownMessage(Player player, String abilityName, String cooldownKey) {
        String formatted = getFormattedCooldown(player, cooldownKey);

        // The formatted part carries its own colour code, so it can show "Ready" in green if the
        // cooldown lapsed just before the call.
        player.sendMessage("§8[§c⚔§8] §c" + abilityName + " is on cooldown! " + formatted);
    }

    // ==================== EFFECT DURATION SYSTEM ====================

    /**
     * Check if a player has an active effect
     */
    public boolean hasActiveEffect(Player player, String effectKey) {
        // Effects live in the same map as cooldowns, so an effect key must not collide with a
        // cooldown key.
        return isOnCooldown(player, effectKey);
    }

    /**
     * Set an effect duration in ticks
     */
    public void setActiveEffect(Player player, String effectKey, int durationTicks) {
        // A tick is taken as 50 ms, which is 20 per second. The effect therefore ends by
        // wall-clock time, not by server ticks: 100 ticks gives a 5000 ms deadline.
        long millis = durationTicks * 50L; // 50ms per tick
        setCooldownMillis(player, effectKey, millis);
    }

    /**
     * Get remaining effect ticks
     */
    public int getRemainingEffectTicks(Player player, String effectKey) {
        long millis = getRemainingCooldownMillis(player, effectKey);
        // Integer division truncates, unlike the seconds reader which rounds up: 149 ms remaining
        // gives 2 ticks.
        return (int)(millis / 50L); // 20 ticks per second
    }

    // ==================== CLEANUP ====================

    /**
     * Unload player cooldowns
     */
    public void unloadPlayer(Player player) {
        // Does the same as clearAllCooldowns, removing both cooldowns and effects for the player.
        cooldowns.remove(player.getUniqueId());
    }

    /**
     * Clean up expired cooldowns (call periodically)
     */
    public void cleanupExpiredCooldowns() {
        // Takes one timestamp for the whole sweep so every entry is judged against the same
        // instant.
        long now = System.currentTimeMillis();

        cooldowns.forEach((uuid, playerCooldowns) -> {
            playerCooldowns.entrySet().removeIf(entry -> entry.getValue() < now);
        });

        // Remove empty maps
        cooldowns.entrySet().removeIf(entry -> entry.getValue().isEmpty());
    }

    /**
     * Get all active cooldowns for a player
     */
    public Map<String, Integer> getAllCooldowns(Player player) {
        // Builds a fresh map of rounded-up seconds for unexpired keys only, effect keys included.
        // Expired entries are skipped but not removed from the store.
        Map<String, Integer> result = new HashMap<>();
        UUID uuid = player.getUniqueId();

        if (!cooldowns.containsKey(uuid)) {
            return result;
        }

        Map<String, Long> playerCooldowns = cooldowns.get(uuid);
        long now = System.currentTimeMillis();

        for (Map.Entry<String, Long> entry : playerCooldowns.entrySet()) {
            long remaining = entry.getValue() - now;
            if (remaining > 0) {
                result.put(entry.getKey(), (int) Math.ceil(remaining / 1000.0));
            }
        }

        return result;
    }
}
