package com.quaderel.managers;

import com.quaderel.QuadeRelSMP;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

/**
 * Manages player statistics
 */
public class StatsManager {
    
    private final QuadeRelSMP plugin;
    
    // Cache
    private final Map<UUID, Integer> killsCache = new HashMap<>();
    private final Map<UUID, Integer> deathsCache = new HashMap<>();
    private final Map<UUID, Integer> killstreakCache = new HashMap<>();
    private final Map<UUID, Integer> bestKillstreakCache = new HashMap<>();
    
    public StatsManager(QuadeRelSMP plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Get player kills
     * @param player The player
     * @return Kill count
     */
    public int getKills(Player player) {
        UUID uuid = player.getUniqueId();
        // A cached value is returned without rereading the player data, so changes made there elsewhere stay
        // hidden until the entry is reloaded or removed.
        if (killsCache.containsKey(uuid)) {
            return killsCache.get(uuid);
        }
        
        int kills = plugin.getPlayerDataManager().getInt(player.getUniqueId(), "kills", 0);
        killsCache.put(uuid, kills);
        return kills;
    }
    
    /**
     * Add a kill
     * @param player The player
     */
    public void addKill(Player player) {
        // Incremented from the cached value, which getKills loads on first use, so the count
        // continues from the stored value.
        int currentKills = getKills(player);
        int newKills = currentKills + 1;
        
        killsCache.put(player.getUniqueId(), newKills);
        plugin.getPlayerDataManager().setInt(player.getUniqueId(), "kills", newKills);
        
        // The streak grows after the kill is stored, so a milestone broadcast always follows a
        // saved kill.
        incrementKillstreak(player);
    }
    
    /**
     * Get player deaths
     * @param player The player
     * @return Death count
     */
    public int getDeaths(Player player) {
        UUID uuid = player.getUniqueId();
        if (deathsCache.containsKey(uuid)) {
            return deathsCache.get(uuid);
        }
        
        int deaths = plugin.getPlayerDataManager().getInt(player.getUniqueId(), "deaths", 0);
        deathsCache.put(uuid, deaths);
        return deaths;
    }
    
    /**
     * Add a death
     * @param player The player
     */
    public void addDeath(Player player) {
        int currentDeaths = getDeaths(player);
        int newDeaths = currentDeaths + 1;
        
        deathsCache.put(player.getUniqueId(), newDeaths);
        plugin.getPlayerDataManager().setInt(player.getUniqueId(), "deaths", newDeaths);
        
        // A death zeroes the current streak only. The best streak is kept.
        resetKillstreak(player);
    }
    
    /**
     * Get K/D ratio
     * @param player The player
     * @return K/D ratio
     */
    public double getKDR(Player player) {
        int kills = getKills(player);
        int deaths = getDeaths(player);
        
        // With no deaths the ratio is the kill count itself, so 5 kills and 0 deaths gives 5.0.
        // Otherwise 7 kills and 2 deaths gives 3.5.
        if (deaths == 0) {
            return kills;
        }
        
        return (double) kills / deaths;
    }
    
    /**
     * Get formatted K/D ratio
     * @param player The player
     * @return Formatted K/D
     */
    public String getKDRFormatted(Player player) {
        double kdr = getKDR(player);
        // Two decimals: 3.5 becomes "3.50".
        return String.format("%.2f", kdr);
    }
    
    /**
     * Get current killstreak
     * @param player The player
     * @return Killstreak count
     */
    public int getKillstreak(Player player) {
        UUID uuid = player.getUniqueId();
        if (killstreakCache.containsKey(uuid)) {
            return killstreakCache.get(uuid);
        }
        
        int killstreak = plugin.getPlayerDataManager().getInt(player.getUniqueId(), "killstreak", 0);
        killstreakCache.put(uuid, killstreak);
        return killstreak;
    }
    
    /**
     * Increment killstreak
     * @param player The player
     */
    private void incrementKillstreak(Player player) {
        int currentStreak = getKillstreak(player);
        int newStreak = currentStreak + 1;
        
        killstreakCache.put(player.getUniqueId(), newStreak);
        plugin.getPlayerDataManager().setInt(player.getUniqueId(), "killstreak", newStreak);
        
        // Update best killstreak
        if (newStreak > getBestKillstreak(player)) {
            setBestKillstreak(player, newStreak);
        }
        
        // Announce milestones
        announceKillstreak(player, newStreak);
    }
    
    /**
     * Reset killstreak
     * @param player The player
     */
    public void resetKillstreak(Player player) {
        killstreakCache.put(player.getUniqueId(), 0);
        plugin.getPlayerDataManager().setInt(player.getUniqueId(), "killstreak", 0);
    }
    
    /**
     * Get best killstreak
     * @param player The player
     * @return Best killstreak
     */
    public int getBestKillstreak(Player player) {
        UUID uuid = player.getUniqueId();
        if (bestKillstreakCache.containsKey(uuid)) {
            return bestKillstreakCache.get(uuid);
        }
        
        int best = plugin.getPlayerDataManager().getInt(player.getUniqueId(), "best_killstreak", 0);
        bestKillstreakCache.put(uuid, best);
        return best;
    }
    
    /**
     * Set best killstreak
     * @param player The player
     * @param streak The streak value
     */
    private void setBestKillstreak(Player player, int streak) {
        bestKillstreakCache.put(player.getUniqueId(), streak);
        plugin.getPlayerDataManager().setInt(player.getUniqueId(), "best_killstreak", streak);
    }
    
    /**
     * Announce killstreak milestone
     * @param player The player
     * @param streak The streak count
     */
    private void announceKillstreak(Player player, int streak) {
        // Announcements default to on when the config key is absent.
        if (!plugin.getConfigManager().getConfig().getBoolean("stats.killstreak-announcements", true)) {
            return;
        }
        
        String message = null;
        
        // Only exact milestone values announce. A streak of 11 or 21 produces no message.
        switch (streak) {
            case 3 -> message = "\u00a7e" + player.getName() + " \u00a77is on a \u00a7eKilling Spree! \u00a78(\u00a7e3 kills\u00a78)";
            case 5 -> message = "\u00a76" + player.getName() + " \u00a77is \u00a76Dominating! \u00a78(\u00a765 kills\u00a78)";
            case 10 -> message = "\u00a7c" + player.getName() + " \u00a77is \u00a7c\u00a7lUNSTOPPABLE! \u00a78(\u00a7c10 kills\u00a78)";
            case 15 -> message = "\u00a74\u00a7l" + player.getName() + " \u00a77is \u00a74\u00a7lGODLIKE! \u00a78(\u00a7415 kills\u00a78)";
            case 20 -> message = "\u00a74\u00a7l\u00a7k!!\u00a7r \u00a74\u00a7l" + player.getName() + " IS LEGENDARY! \u00a74\u00a7l\u00a7k!!\u00a7r \u00a78(\u00a7420 kills\u00a78)";
            default -> { }
        }
        
        if (message != null) {
            plugin.getNotificationManager().broadcast(NotificationManager.Notif.KILLSTREAK, "\u00a78[\u00a7c\u2694\u00a78] " + message);
            // The broadcast reaches everyone who has it on, but the sound plays only for the streaking player.
            player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.0f);
        }
    }
    
    /**
     * Save player stats
     * @param player The player
     */
    public void savePlayerStats(Player player) {
        UUID uuid = player.getUniqueId();
        
        // Only cached fields are written. A field never read or changed this session is left
        // untouched in the player data.
        if (killsCache.containsKey(uuid)) {
            plugin.getPlayerDataManager().setInt(player.getUniqueId(), "kills", killsCache.get(uuid));
        }
        
        if (deathsCache.containsKey(uuid)) {
            plugin.getPlayerDataManager().setInt(player.getUniqueId(), "deaths", deathsCache.get(uuid));
        }
        
        if (killstreakCache.containsKey(uuid)) {
            plugin.getPlayerDataManager().setInt(player.getUniqueId(), "killstreak", killstreakCache.get(uuid));
        }
        
        if (bestKillstreakCache.containsKey(uuid)) {
            plugin.getPlayerDataManager().setInt(player.getUniqueId(), "best_killstreak", bestKillstreakCache.get(uuid));
        }
    }
    
    /**
     * Load player stats
     * @param player The player
     */
    public void loadPlayerStats(Player player) {
        int kills = plugin.getPlayerDataManager().getInt(player.getUniqueId(), "kills", 0);
        int deaths = plugin.getPlayerDataManager().getInt(player.getUniqueId(), "deaths", 0);
        int killstreak = plugin.getPlayerDataManager().getInt(player.getUniqueId(), "killstreak", 0);
        int bestStreak = plugin.getPlayerDataManager().getInt(player.getUniqueId(), "best_killstreak", 0);
        
        UUID uuid = player.getUniqueId();
        // Overwrites any cached values with what the player data holds now.
        killsCache.put(uuid, kills);
        deathsCache.put(uuid, deaths);
        killstreakCache.put(uuid, killstreak);
        bestKillstreakCache.put(uuid, bestStreak);
    }
    
    /**
     * Unload player from cache
     * @param player The player
     */
    public void unloadPlayer(Player player) {
        // Must run before the removals below, otherwise the cached values would be gone before
        // they could be saved.
        savePlayerStats(player);
        
        UUID uuid = player.getUniqueId();
        killsCache.remove(uuid);
        deathsCache.remove(uuid);
        killstreakCache.remove(uuid);
        bestKillstreakCache.remove(uuid);
    }
    
    /**
     * Reset all stats
     * @param player The player
     */
    public void resetStats(Player player) {
        // The cache and the player data are both zeroed, so a later lazy read cannot bring old values back.
        killsCache.put(player.getUniqueId(), 0);
        deathsCache.put(player.getUniqueId(), 0);
        killstreakCache.put(player.getUniqueId(), 0);
        bestKillstreakCache.put(player.getUniqueId(), 0);
        
        plugin.getPlayerDataManager().setInt(player.getUniqueId(), "kills", 0);
        plugin.getPlayerDataManager().setInt(player.getUniqueId(), "deaths", 0);
        plugin.getPlayerDataManager().setInt(player.getUniqueId(), "killstreak", 0);
        plugin.getPlayerDataManager().setInt(player.getUniqueId(), "best_killstreak", 0);
    }
    
    /**
     * Clear cache
     */
    public void clearCache() {
        // Nothing is saved here. The mutators in this class already wrote each change to the player data, so
        // only values set by other means would be lost.
        killsCache.clear();
        deathsCache.clear();
        killstreakCache.clear();
        bestKillstreakCache.clear();
    }
}
