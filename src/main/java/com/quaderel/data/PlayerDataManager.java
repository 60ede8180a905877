package com.quaderel.data;

import com.quaderel.QuadeRelSMP;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Centralized player data manager for QuadeRelSMP
 * Handles player data storage, persistence, and permanent deletion.
 */
public class PlayerDataManager {

    private final QuadeRelSMP plugin;
    private final File playerDataFolder;
    private final Map<UUID, Map<String, Object>> cache = new HashMap<>();

    public PlayerDataManager(QuadeRelSMP plugin) {
        this.plugin = plugin;
        this.playerDataFolder = new File(plugin.getDataFolder(), "playerdata");

        if (!playerDataFolder.exists()) {
            playerDataFolder.mkdirs();
            plugin.getLogger().info("[PlayerData] Created playerdata folder");
        }
    }

    // ========================================
    // LOAD / SAVE
    // ========================================

    /**
     * Loads a player's data from their individual file into cache
     */
    public void loadPlayer(UUID uuid) {
        File file = getFile(uuid);
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);

        Map<String, Object> data = new HashMap<>();
        for (String key : config.getKeys(false)) {
            data.put(key, config.get(key));
        }

        cache.put(uuid, data);
        plugin.getLogger().fine("[PlayerData] Loaded data for " + uuid);
    }

    /**
     * Saves a player's cached data to their individual file
     */
    public void savePlayer(UUID uuid) {
        Map<String, Object> data = cache.get(uuid);
        if (data == null) return;

        File file = getFile(uuid);
        YamlConfiguration config = new YamlConfiguration();

        for (Map.Entry<String, Object> entry : data.entrySet()) {
            config.set(entry.getKey(), entry.getValue());
        }

        // Add metadata
        config.options().setHeader(List.of(
                "QuadeRelSMP - Player Data",
                "UUID: " + uuid,
                "Player: " + getPlayerName(uuid),
                "Do not edit manually unless you know what you're doing."
        ));

        try {
            config.save(file);
            plugin.getLogger().fine("[PlayerData] Saved data for " + uuid);
        } catch (IOException e) {
            plugin.getLogger().severe("[PlayerData] Failed to save data for " + uuid + ": " + e.getMessage());
        }
    }

    /**
     * Unloads a player from cache (saves first)
     */
    public void unloadPlayer(UUID uuid) {
        savePlayer(uuid);
        cache.remove(uuid);
    }

    /**
     * Saves all cached player data
     */
    public void saveAll() {
        for (UUID uuid : cache.keySet()) {
            savePlayer(uuid);
        }
        plugin.getLogger().info("[PlayerData] Saved all player data (" + cache.size() + " players)");
    }

    // ========================================
    // DELETION
    // ========================================

    /**
     * Permanently deletes a player's data file from disk and removes from cache.
     * Also purges the player from the strength manager.
     * @return false if an existing file could not be deleted
     */
    public boolean deletePlayerData(UUID uuid) {
        cache.remove(uuid);

        File file = getFile(uuid);
        boolean deleted = true;
        if (file.exists()) {
            deleted = file.delete();
            if (!deleted) {
                plugin.getLogger().warning("[PlayerData] Could not delete file for " + uuid);
            }
        }

        // Purge from strength manager
        plugin.getStrengthManager().purgePlayer(uuid);

        plugin.getLogger().info("[PlayerData] Permanently deleted data for " + uuid);
        return deleted;
    }

    /**
     * Deletes ALL player data files
     */
    public void deleteAllData() {
        for (UUID uuid : new HashSet<>(cache.keySet())) {
            plugin.getStrengthManager().purgePlayer(uuid);
        }
        cache.clear();

        File[] files = playerDataFolder.listFiles((dir, name) -> name.endsWith(".yml"));
        if (files == null) return;

        int count = 0;
        for (File file : files) {
            if (file.delete()) count++;
        }

        plugin.getLogger().info("[PlayerData] Deleted " + count + " player data files");
    }

    // ========================================
    // GETTERS / SETTERS
    // ========================================

    public double getDouble(UUID uuid, String key, double defaultValue) {
        ensureLoaded(uuid);
        Object val = cache.getOrDefault(uuid, new HashMap<>()).get(key);
        if (val instanceof Number n) return n.doubleValue();
        return defaultValue;
    }

    public void setDouble(UUID uuid, String key, double value) {
        ensureLoaded(uuid);
        cache.computeIfAbsent(uuid, k -> new HashMap<>()).put(key, value);
    }

    public int getInt(UUID uuid, String key, int defaultValue) {
        ensureLoaded(uuid);
        Object val = cache.getOrDefault(uuid, new HashMap<>()).get(key);
        if (val instanceof Number n) return n.intValue();
        return defaultValue;
    }

    public void setInt(UUID uuid, String key, int value) {
        ensureLoaded(uuid);
        cache.computeIfAbsent(uuid, k -> new HashMap<>()).put(key, value);
    }

    public String getString(UUID uuid, String key, String defaultValue) {
        ensureLoaded(uuid);
        Object val = cache.getOrDefault(uuid, new HashMap<>()).get(key);
        if (val instanceof String s) return s;
        return defaultValue;
    }

    public void setString(UUID uuid, String key, String value) {
        ensureLoaded(uuid);
        cache.computeIfAbsent(uuid, k -> new HashMap<>()).put(key, value);
    }

    public boolean getBoolean(UUID uuid, String key, boolean defaultValue) {
        ensureLoaded(uuid);
        Object val = cache.getOrDefault(uuid, new HashMap<>()).get(key);
        if (val instanceof Boolean b) return b;
        return defaultValue;
    }

    public void setBoolean(UUID uuid, String key, boolean value) {
        ensureLoaded(uuid);
        cache.computeIfAbsent(uuid, k -> new HashMap<>()).put(key, value);
    }

    public long getLong(UUID uuid, String key, long defaultValue) {
        ensureLoaded(uuid);
        Object val = cache.getOrDefault(uuid, new HashMap<>()).get(key);
        if (val instanceof Number n) return n.longValue();
        return defaultValue;
    }

    public void setLong(UUID uuid, String key, long value) {
        ensureLoaded(uuid);
        cache.computeIfAbsent(uuid, k -> new HashMap<>()).put(key, value);
    }

    public boolean has(UUID uuid, String key) {
        ensureLoaded(uuid);
        return cache.getOrDefault(uuid, new HashMap<>()).containsKey(key);
    }

    public void remove(UUID uuid, String key) {
        ensureLoaded(uuid);
        if (cache.containsKey(uuid)) {
            cache.get(uuid).remove(key);
        }
    }

    public Map<String, Object> getAllData(UUID uuid) {
        ensureLoaded(uuid);
        return new HashMap<>(cache.getOrDefault(uuid, new HashMap<>()));
    }

    // ========================================
    // ENUMERATION
    // ========================================

    public Set<UUID> getAllPlayerUUIDs() {
        Set<UUID> uuids = new HashSet<>();
        uuids.addAll(cache.keySet());

        File[] files = playerDataFolder.listFiles((dir, name) -> name.endsWith(".yml"));
        if (files != null) {
            for (File file : files) {
                String name = file.getName().replace(".yml", "");
                try {
                    uuids.add(UUID.fromString(name));
                } catch (IllegalArgumentException ignored) {}
            }
        }

        return uuids;
    }

    public int getPlayerCount() {
        File[] files = playerDataFolder.listFiles((dir, name) -> name.endsWith(".yml"));
        return files != null ? files.length : 0;
    }

    public boolean hasDataFile(UUID uuid) {
        return getFile(uuid).exists() || cache.containsKey(uuid);
    }

    // ========================================
    // ATTRIBUTE CLEANUP
    // ========================================

    /**
     * Removes the plugin's strength attribute modifier from all online players.
     */
    public void cleanupAllAttributeModifiers() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            cleanupPlayerAttributes(player);
        }
        plugin.getLogger().info("[PlayerData] Cleaned up attribute modifiers for " + Bukkit.getOnlinePlayers().size() + " players");
    }

    /**
     * Removes the plugin's strength attribute modifier from a player
     */
    public void cleanupPlayerAttributes(Player player) {
        try {
            NamespacedKey strengthKey = new NamespacedKey(plugin, "strength_modifier");

            AttributeInstance attackDamage = player.getAttribute(Attribute.ATTACK_DAMAGE);
            if (attackDamage != null) {
                attackDamage.removeModifier(strengthKey);
            }

            plugin.getLogger().fine("[PlayerData] Cleaned attributes for " + player.getName());
        } catch (Exception e) {
            plugin.getLogger().warning("[PlayerData] Failed to clean attributes for " + player.getName() + ": " + e.getMessage());
        }
    }

    // ========================================
    // HELPERS
    // ========================================

    private File getFile(UUID uuid) {
        return new File(playerDataFolder, uuid.toString() + ".yml");
    }

    private void ensureLoaded(UUID uuid) {
        if (!cache.containsKey(uuid)) {
            loadPlayer(uuid);
        }
    }

    private String getPlayerName(UUID uuid) {
        Player online = Bukkit.getPlayer(uuid);
        if (online != null) return online.getName();
        OfflinePlayer offline = Bukkit.getOfflinePlayer(uuid);
        return offline.getName() != null ? offline.getName() : "Unknown";
    }
}
