package com.quaderel.managers;

import com.quaderel.QuadeRelSMP;
import com.quaderel.enums.WeaponClass;
import com.quaderel.gui.ClassSelectorGUI;
import com.quaderel.utils.PDCUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Manages weapon class assignments and player class data.
 *
 * getPlayerClass() never assigns a class; it only syncs existing data
 * between YAML and PDC. Only the explicit assign/change methods assign.
 */
public class WeaponClassManager {

    private final QuadeRelSMP plugin;
    private final ConfigManager configManager;
    /**
     * Only non-null classes are cached, so a player without a class triggers YAML and PDC reads on
     * every lookup.
     */
    private final Map<UUID, WeaponClass> classCache = new HashMap<>();
    private final Random random = new Random();

    public WeaponClassManager(QuadeRelSMP plugin) {
        this.plugin = plugin;
        this.configManager = plugin.getConfigManager();
    }

    // ==================== CLASS MANAGEMENT ====================

    /**
     * Get the player's assigned weapon class.
     * Does NOT auto-assign anything; syncs YAML data to PDC and
     * migrates PDC-only data to YAML.
     */
    public WeaponClass getPlayerClass(Player player) {
        UUID uuid = player.getUniqueId();

        // 1. Check cache
        if (classCache.containsKey(uuid)) {
            return classCache.get(uuid);
        }

        // 2. Check YAML (primary storage)
        String fromYaml = plugin.getPlayerDataManager().getString(uuid, "weapon_class", null);
        // YAML takes precedence. An unknown name there is logged, and the lookup falls through to
        // PDC.
        if (fromYaml != null) {
            try {
                WeaponClass wc = WeaponClass.valueOf(fromYaml);
                classCache.put(uuid, wc);
                // Sync to PDC
                PDCUtils.setString(plugin, player, "weapon_class", wc.name());
                return wc;
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("[WeaponClass] Invalid class in YAML for "
                        + player.getName() + ": " + fromYaml);
            }
        }

        // 3. Check PDC (legacy fallback)
        String fromPDC = PDCUtils.getString(plugin, player, "weapon_class", null);
        if (fromPDC != null) {
            try {
                WeaponClass wc = WeaponClass.valueOf(fromPDC);
                classCache.put(uuid, wc);
                // Migrate PDC → YAML
                plugin.getPlayerDataManager().setString(uuid, "weapon_class", wc.name());
                plugin.getPlayerDataManager().savePlayer(uuid);
                plugin.getLogger().info("[WeaponClass] Migrated "
                        + player.getName() + " PDC → YAML: " + wc.name());
                return wc;
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("[WeaponClass] Invalid class in PDC for "
                        + player.getName() + ": " + fromPDC);
                // An unknown PDC name is left in storage and not cached. It is reported again on
                // each lookup.
                return null;
            }
        }

        // 4. No class found — return null (NOT random, NOT any default)
        return null;
    }

    /**
     * Check if a player has an assigned weapon class.
     */
    public boolean hasClass(Player player) {
        return getPlayerClass(player) != null;
    }

    /**
     * Set a player's weapon class.
     * Saves to YAML (primary) + PDC (backup).
     */
    public void setPlayerClass(Player player, WeaponClass weaponClass) {
        UUID uuid = player.getUniqueId();

        // Save to cache
        classCache.put(uuid, weaponClass);

        // Save to YAML (primary)
        plugin.getPlayerDataManager().setString(uuid, "weapon_class", weaponClass.name());
        plugin.getPlayerDataManager().savePlayer(uuid);

        // Save to PDC (backup)
        PDCUtils.setString(plugin, player, "weapon_class", weaponClass.name());

        plugin.getLogger().info("[WeaponClass] Set "
                + player.getName() + " → " + weaponClass.name());
    }

    /**
     * Remove a player's weapon class entirely.
     */
    public void removePlayerClass(Player player) {
        UUID uuid = player.getUniqueId();

        classCache.remove(uuid);
        // The class is cleared from all three stores. Otherwise a PDC copy would be migrated back
        // on the next lookup.
        plugin.getPlayerDataManager().remove(uuid, "weapon_class");
        plugin.getPlayerDataManager().savePlayer(uuid);
        PDCUtils.remove(plugin, player, "weapon_class");

        plugin.getLogger().info("[WeaponClass] Removed class from " + player.getName());
    }

    /**
     * Change a player's class, charging the configured strength cost
     * unless the player has a bypass permission.
     */
    public boolean changeClass(Player player, WeaponClass newClass) {
        WeaponClass currentClass = getPlayerClass(player);

        // Enums compare by identity. A player with no class gets null here, which never matches,
        // so the change proceeds.
        if (currentClass == newClass) {
            player.sendMessage("§8[§c⚔§8] §cYou already have this class!");
            return false;
        }

        // Either permission skips the cost.
        boolean canBypass = player.hasPermission("ussmp.class.bypass-cost")
                || player.hasPermission("ussmp.admin.bypass.cost");

        if (!canBypass) {
            double cost = configManager.getClassChangeCost();
            double currentStrength = plugin.getStrengthManager().getStrength(player);

            // Only the cost itself is checked. The removal can still be clamped at the min cap or
            // blocked, and the class changes either way.
            if (currentStrength < cost) {
                player.sendMessage("§8[§c⚔§8] §cNot enough strength! Need §e"
                        + fmt(cost) + "§c, have §e" + fmt(currentStrength) + "§c.");
                return false;
            }

            plugin.getStrengthManager().removeStrength(player, cost);
            setPlayerClass(player, newClass);

            player.sendMessage("");
            player.sendMessage("§8[§c⚔§8] §a§lCLASS CHANGED!");
            player.sendMessage("§8[§c⚔§8] §7You are now a §b" + newClass.getDisplayName() + "§7!");
            player.sendMessage("§8[§c⚔§8] §7Cost: §c-" + fmt(cost) + " Strength");
            // Strength is re-read after the removal, so the message shows the clamped result.
            player.sendMessage("§8[§c⚔§8] §7New Strength: §e"
                    + fmt(plugin.getStrengthManager().getStrength(player)));
            player.sendMessage("");
        } else {
            setPlayerClass(player, newClass);
            player.sendMessage("");
            player.sendMessage("§8[§c⚔§8] §a§lCLASS CHANGED!");
            player.sendMessage("§8[§c⚔§8] §7You are now a §b"
                    + newClass.getDisplayName() + "§7! §a(Cost bypassed)");
            player.sendMessage("");
        }

        return true;
    }

    /**
     * Handle first-time join: assigns or offers a class according to the
     * configured mode if the mechanic is enabled and the player has none.
     */
    public void handleFirstJoin(Player player) {
        if (!configManager.isWeaponClassEnabled()) {
            return;
        }

        // Already has a class — do NOTHING
        if (hasClass(player)) {
            return;
        }

        String mode = configManager.getWeaponClassMode();

        // Mode matching ignores case. Any other value falls back to the selector.
        switch (mode.toUpperCase()) {
            case "RANDOM":
                assignRandomClass(player);
                break;

            case "SELECTOR":
                openClassSelector(player);
                break;

            default:
                plugin.getLogger().warning("[WeaponClass] Unknown mode: "
                        + mode + ". Defaulting to SELECTOR.");
                openClassSelector(player);
                break;
        }
    }

    /**
     * Assign a random class to a player.
     * Only called explicitly — never from getPlayerClass().
     */
    public void assignRandomClass(Player player) {
        WeaponClass[] classes = WeaponClass.values();
        // Classes are picked uniformly over all enum constants. An empty enum would make nextInt
        // throw.
        WeaponClass randomClass = classes[random.nextInt(classes.length)];
        setPlayerClass(player, randomClass);
        player.sendMessage("§8[§c⚔§8] §aAssigned class: §e" + randomClass.getDisplayName());
    }

    /**
     * Open the class selector GUI.
     */
    public void openClassSelector(Player player) {
        new ClassSelectorGUI(plugin).open(player);
    }

    // ==================== WEAPON CHECKS ====================

    /**
     * Does the held weapon match the player's class?
     * If no class → returns false.
     * If class matches held weapon → true.
     * If class doesn't match held weapon → false.
     */
    public boolean isUsingClassWeapon(Player player) {
        WeaponClass playerClass = getPlayerClass(player);

        // No class assigned
        if (playerClass == null) {
            return false;
        }

        ItemStack held = player.getInventory().getItemInMainHand();
        return playerClass.matchesItem(held);
    }

    /**
     * The player's own class is not consulted; only the given class is checked.
     */
    public boolean isHoldingWeaponOfClass(Player player, WeaponClass weaponClass) {
        ItemStack held = player.getInventory().getItemInMainHand();
        return weaponClass.matchesItem(held);
    }

    // ==================== LIFECYCLE ====================

    /**
     * Load player class into cache.
     * Does NOT auto-assign. Just loads existing data.
     */
    public void loadPlayerClass(Player player) {
        // The call only warms the cache. Players without a class stay uncached.
        getPlayerClass(player);
    }

    public void unloadPlayer(Player player) {
        // Nothing is saved here; every setter already saved.
        classCache.remove(player.getUniqueId());
    }

    // ==================== UTILITY ====================

    public List<Player> getPlayersWithClass(WeaponClass weaponClass) {
        List<Player> players = new ArrayList<>();
        // Only cached, online players are counted; a player whose class was never looked up is
        // missed.
        for (Map.Entry<UUID, WeaponClass> entry : classCache.entrySet()) {
            if (entry.getValue() == weaponClass) {
                Player p = plugin.getServer().getPlayer(entry.getKey());
                if (p != null && p.isOnline()) {
                    players.add(p);
                }
            }
        }
        return players;
    }

    public Map<WeaponClass, Integer> getClassDistribution() {
        Map<WeaponClass, Integer> dist = new EnumMap<>(WeaponClass.class);
        // Every class is pre-filled with 0 so the increment below never reads null.
        for (WeaponClass wc : WeaponClass.values()) {
            dist.put(wc, 0);
        }
        for (WeaponClass wc : classCache.values()) {
            dist.put(wc, dist.get(wc) + 1);
        }
        return dist;
    }

    private String fmt(double v) {
        // Whole numbers drop the decimal: 3.0 shows "3", and 2.25 shows "2.3" after rounding to
        // one place.
        return v == (int) v
                ? String.valueOf((int) v)
                : String.format("%.1f", v);
    }
}
