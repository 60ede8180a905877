/*
 * Builds two 54-slot chest screens for admins: a paged list of every player UUID the
 * PlayerDataManager reports, and a detail screen for one player. Each inventory gets a GUIHolder
 * whose string id names the screen ("admin_main" or "admin_player_" plus the UUID). Clickable
 * items carry their meaning in their persistent data container: heads store the target UUID under
 * "admin_target_uuid", while buttons store an action id under "admin_action". The per-admin page
 * map lets openMainGUI(admin) reopen the last page shown, and clearPage resets that to page 0.
 */
package com.quaderel.gui;

import com.quaderel.QuadeRelSMP;
import com.quaderel.data.PlayerDataManager;
import com.quaderel.managers.StrengthManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * GUI for admin player management.
 * Allows admins to view and manage all player data entities.
 */
public class AdminPlayerGUI {

    /**
     * Supplies the namespace for every NamespacedKey built here and gives access to the
     * elimination and config managers on each screen build.
     */
    private final QuadeRelSMP plugin;
    private final PlayerDataManager dataManager;
    private final StrengthManager strengthManager;

    // GUI titles
    public static final String TITLE_MAIN = "§4§lAdmin Panel §8- §7Players";
    /**
     * Used as a prefix; openPlayerGUI appends the target's name, or "Unknown" when the server has
     * no name for that UUID.
     */
    public static final String TITLE_PLAYER = "§4§lAdmin §8- §7";

    // Store page per admin
    private final Map<UUID, Integer> adminPages = new HashMap<>();

    public AdminPlayerGUI(QuadeRelSMP plugin) {
        this.plugin = plugin;
        // Both managers are read once, at construction, so the plugin must already have created
        // them when this GUI is built.
        this.dataManager = plugin.getPlayerDataManager();
        this.strengthManager = plugin.getStrengthManager();
    }

    /**
     * Opens the main player list GUI for an admin.
     *
     * @param admin The admin player
     */
    public void openMainGUI(Player admin) {
        // An admin with no stored page starts at page 0.
        int page = adminPages.getOrDefault(admin.getUniqueId(), 0);
        openMainGUI(admin, page);
    }

    /**
     * Opens the main player list GUI for an admin at a specific page.
     *
     * @param admin The admin player
     * @param page The page number
     */
    public void openMainGUI(Player admin, int page) {
        // The page is recorded before building, so a later openMainGUI(admin) lands here again. It
        // is not clamped: a page past the end shows no heads, only the info item, fillers and a
        // Previous arrow.
        adminPages.put(admin.getUniqueId(), page);

        GUIHolder holder = new GUIHolder("admin_main");
        // Pages are 0-based internally, but the title shows them 1-based, so page 0 reads "(Page
        // 1)".
        Inventory gui = Bukkit.createInventory(holder, 54, TITLE_MAIN + " §8(Page " + (page + 1) + ")");

        // Copies the manager's UUIDs into a new list so the sort below only reorders this local
        // list.
        List<UUID> allPlayers = new ArrayList<>(dataManager.getAllPlayerUUIDs());
        // Online players come first, then names compare case-insensitively, with unnamed UUIDs
        // last. For example, online "zed", offline "Amy" and offline unnamed sort as zed, Amy,
        // unnamed.
        allPlayers.sort((a, b) -> {
            boolean aOnline = Bukkit.getPlayer(a) != null;
            boolean bOnline = Bukkit.getPlayer(b) != null;
            if (aOnline && !bOnline) return -1;
            if (!aOnline && bOnline) return 1;
            String aName = Bukkit.getOfflinePlayer(a).getName();
            String bName = Bukkit.getOfflinePlayer(b).getName();
            if (aName == null) return bName == null ? 0 : 1;
            if (bName == null) return -1;
            return aName.compareToIgnoreCase(bName);
        });

        // The top five rows (slots 0-44) hold heads, and the bottom row holds navigation and info.
        // With 100 players on page 2, start is 90 and end is 100, so slots 0-9 are filled.
        int slotsPerPage = 45;
        int start = page * slotsPerPage;
        int end = Math.min(start + slotsPerPage, allPlayers.size());

        for (int i = start; i < end; i++) {
            UUID uuid = allPlayers.get(i);
            // Subtracting start maps the list index to a slot on this page, so index 90 goes to
            // slot 0.
            gui.setItem(i - start, createPlayerHead(uuid));
        }

        // Navigation
        if (page > 0) {
            // The action id carries the destination page number. From page 2 it reads
            // "admin_prev_1".
            gui.setItem(45, createNavItem(Material.ARROW, "§aPrevious Page", "admin_prev_" + (page - 1)));
        }

        // Info item
        gui.setItem(49, createInfoItem("§e§lAdmin Panel", Material.NETHER_STAR, List.of(
            "§7Total players: §e" + allPlayers.size(),
            "§7Online: §a" + Bukkit.getOnlinePlayers().size(),
            "§7Data files: §e" + dataManager.getPlayerCount(),
            "",
            "§7Click a player head to",
            "§7manage their data."
        )));

        // The Next arrow appears only when players remain beyond this page's last index.
        if (end < allPlayers.size()) {
            gui.setItem(53, createNavItem(Material.ARROW, "§aNext Page", "admin_next_" + (page + 1)));
        }

        // Fill empty slots
        for (int i = 0; i < 54; i++) {
            // Filling runs after every real item is placed, so only still-empty slots get a pane,
            // and no button is overwritten.
            if (gui.getItem(i) == null) {
                gui.setItem(i, createFiller());
            }
        }

        admin.openInventory(gui);
    }

    /**
     * Opens the player detail GUI for a specific player.
     *
     * @param admin The admin
     * @param targetUUID The target player's UUID
     */
    public void openPlayerGUI(Player admin, UUID targetUUID) {
        // The target may be offline, so everything is looked up by UUID instead of through an
        // online Player.
        OfflinePlayer target = Bukkit.getOfflinePlayer(targetUUID);
        String targetName = target.getName() != null ? target.getName() : "Unknown";
        boolean isOnline = target.isOnline();
        boolean isEliminated = plugin.getEliminationManager().isEliminated(targetUUID);

        // Load all player data
        Map<String, Object> data = dataManager.getAllData(targetUUID);
        // The casts require getAllData to return "strength" and "crafted_strength" as Double, the
        // kill and death counts as Integer, and "weapon_class" as String. A value of another boxed
        // type under these keys throws ClassCastException. Defaults apply only when a key is
        // absent.
        double strength = (Double) data.getOrDefault("strength", plugin.getConfigManager().getStartingStrength());
        double craftedStrength = (Double) data.getOrDefault("crafted_strength", 0.0);
        int kills = (Integer) data.getOrDefault("kills", 0);
        int deaths = (Integer) data.getOrDefault("deaths", 0);
        String weaponClass = (String) data.getOrDefault("weapon_class", "None");

        // The target UUID is embedded in the holder id, so the open inventory itself identifies
        // whose data it shows.
        GUIHolder holder = new GUIHolder("admin_player_" + targetUUID);
        Inventory gui = Bukkit.createInventory(holder, 54, TITLE_PLAYER + targetName);

        // Row 0: Player info
        gui.setItem(4, createPlayerHead(targetUUID));

        // Row 1: Edit options
        gui.setItem(10, createDataItem("§e§lStrength", Material.BLAZE_POWDER, List.of(
            "§7Current: §e" + formatStrength(strength),
            "§7Crafted: §e" + formatStrength(craftedStrength),
            "§7Max Cap: §a" + plugin.getConfigManager().getMaxStrengthCap(),
            "§7Min Cap: §c" + plugin.getConfigManager().getMinStrengthCap(),
            "",
            "§aLeft-Click §7to add §a+1",
            "§cRight-Click §7to remove §c-1",
            "§6Shift+Left §7to add §a+10",
            "§6Shift+Right §7to remove §c-10"
        ), "admin_strength_" + targetUUID));

        // The preset values in the lore are read from config when the screen opens, so the text
        // matches the config at that moment.
        gui.setItem(12, createDataItem("§6§lSet Strength", Material.EXPERIENCE_BOTTLE, List.of(
            "§7Quickly set strength to preset values.",
            "",
            "§aLeft-Click §7→ Set to §a0",
            "§eRight-Click §7→ Set to starting strength §e(" + plugin.getConfigManager().getStartingStrength() + ")",
            "§cShift+Left §7→ Set to revive strength §c(" + plugin.getConfigManager().getReviveStrength() + ")"
        ), "admin_setstrength_" + targetUUID));

        // With zero deaths the KDR shows the raw kill count; otherwise it shows two decimals, so 7
        // kills and 2 deaths show "3.50".
        gui.setItem(14, createDataItem("§b§lStats", Material.BOOK, List.of(
            "§7Kills: §a" + kills,
            "§7Deaths: §c" + deaths,
            "§7KDR: §e" + (deaths == 0 ? kills : String.format("%.2f", (double) kills / deaths)),
            "",
            "§aLeft-Click §7to reset kills",
            "§cRight-Click §7to reset deaths",
            "§6Shift+Left §7to reset ALL stats"
        ), "admin_stats_" + targetUUID));

        // Every action id appends the target UUID after an action prefix, so one string names both
        // the operation and the player.
        gui.setItem(16, createDataItem("§5§lWeapon Class", Material.DIAMOND_SWORD, List.of(
            "§7Current: §5" + weaponClass,
            "",
            "§aClick §7to open class selector"
        ), "admin_class_" + targetUUID));

        // Row 3: Actions
        gui.setItem(28, createDataItem(
            isEliminated ? "§a§lRevive Player" : "§c§lEliminate Player",
            isEliminated ? Material.TOTEM_OF_UNDYING : Material.BARRIER,
            isEliminated ? List.of(
                "§7Status: §cELIMINATED",
                "",
                "§aClick §7to revive this player."
            ) : List.of(
                "§7Status: §aACTIVE",
                "",
                "§cClick §7to eliminate this player.",
                "§7Uses configured elimination mode."
            ), "admin_elim_" + targetUUID
        ));

        // Row 3: Info
        gui.setItem(30, createInfoItem(
            isOnline ? "§a§lOnline" : "§7§lOffline",
            isOnline ? Material.LIME_DYE : Material.GRAY_DYE,
            List.of(
                "§7Player is currently " + (isOnline ? "§aonline" : "§7offline"),
                isOnline ? "" : "§7Data changes will apply on next login."
            )
        ));

        // Row 3: Reset crafting cap
        gui.setItem(32, createDataItem("§6§lReset Crafting Cap", Material.CRAFTING_TABLE, List.of(
            "§7Crafted Strength Used: §e" + formatStrength(craftedStrength),
            "§7Max Crafting Cap: §e" + plugin.getConfigManager().getCraftingCap(),
            "",
            "§aClick §7to reset crafted strength to 0.",
            "§7This allows the player to craft",
            "§7strength again."
        ), "admin_resetcap_" + targetUUID));

        // Row 3: Delete entity
        gui.setItem(34, createDataItem("§4§lDelete All Data", Material.TNT, List.of(
            "§c§lDANGEROUS!",
            "§7This will delete this player's",
            "§7entire data file.",
            "",
            "§cShift+Click §7to confirm."
        ), "admin_delete_" + targetUUID));

        // Back button
        gui.setItem(49, createNavItem(Material.ARROW, "§7Back to Player List", "admin_back"));

        // Fill empty
        for (int i = 0; i < 54; i++) {
            // Runs after all slots are placed, so unused slots become filler panes.
            if (gui.getItem(i) == null) {
                gui.setItem(i, createFiller());
            }
        }

        admin.openInventory(gui);
    }

    /**
     * Reads each stat through the typed getters with defaults, rather than casting from
     * getAllData. The same head item serves both screens.
     */
    private ItemStack createPlayerHead(UUID uuid) {
        OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
        String name = offlinePlayer.getName() != null ? offlinePlayer.getName() : "Unknown";
        boolean isOnline = offlinePlayer.isOnline();
        boolean isEliminated = plugin.getEliminationManager().isEliminated(uuid);
        double strength = dataManager.getDouble(uuid, "strength", plugin.getConfigManager().getStartingStrength());
        int kills = dataManager.getInt(uuid, "kills", 0);
        int deaths = dataManager.getInt(uuid, "deaths", 0);
        String weaponClass = dataManager.getString(uuid, "weapon_class", "None");

        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        // Without meta, a bare head with no name, lore or target tag is returned.
        if (meta == null) return head;

        meta.setOwningPlayer(offlinePlayer);
        meta.setDisplayName((isOnline ? "§a" : "§7") + "§l" + name);

        List<String> lore = new ArrayList<>();
        lore.add("§7━━━━━━━━━━━━━━━━━━━");
        lore.add("§7Status: " + (isOnline ? "§aOnline" : "§7Offline"));
        lore.add("§7Eliminated: " + (isEliminated ? "§cYes" : "§aNo"));
        lore.add("§7Strength: §e" + formatStrength(strength));
        lore.add("§7Class: §5" + weaponClass);
        lore.add("§7K/D: §a" + kills + "§7/§c" + deaths);
        lore.add("§7━━━━━━━━━━━━━━━━━━━");
        lore.add("§aClick to manage");

        meta.setLore(lore);

        // Store target UUID
        NamespacedKey key = new NamespacedKey(plugin, "admin_target_uuid");
        // The UUID is stored as its string form under the plugin-namespaced key, so the head still
        // identifies its player after the owner's name changes.
        meta.getPersistentDataContainer().set(key, PersistentDataType.STRING, uuid.toString());

        head.setItemMeta(meta);
        return head;
    }

    /**
     * Unlike createInfoItem, this tags the item with an action id, which makes it a button rather
     * than a display.
     */
    private ItemStack createDataItem(String name, Material material, List<String> lore, String actionId) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;

        meta.setDisplayName(name);
        meta.setLore(lore);

        NamespacedKey key = new NamespacedKey(plugin, "admin_action");
        meta.getPersistentDataContainer().set(key, PersistentDataType.STRING, actionId);

        item.setItemMeta(meta);
        return item;
    }

    /**
     * Carries no "admin_action" tag, so the item is display-only.
     */
    private ItemStack createInfoItem(String name, Material material, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;

        meta.setDisplayName(name);
        meta.setLore(lore);

        item.setItemMeta(meta);
        return item;
    }

    /**
     * Sets a name and an action tag but no lore, and is used for the page arrows and the back
     * button.
     */
    private ItemStack createNavItem(Material material, String name, String actionId) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;

        meta.setDisplayName(name);
        NamespacedKey key = new NamespacedKey(plugin, "admin_action");
        meta.getPersistentDataContainer().set(key, PersistentDataType.STRING, actionId);

        item.setItemMeta(meta);
        return item;
    }

    /**
     * The single-space name keeps the pane's default item name out of its tooltip.
     */
    private ItemStack createFiller() {
        ItemStack filler = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = filler.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(" ");
            filler.setItemMeta(meta);
        }
        return filler;
    }

    /**
     * Whole numbers drop their decimals and other values are rounded to one place, so 5.0 shows
     * "5" and 5.25 shows "5.3". The decimal separator follows the default locale.
     */
    private String formatStrength(double value) {
        if (value == (int) value) {
            return String.valueOf((int) value);
        }
        return String.format("%.1f", value);
    }

    public int getPage(UUID adminUUID) {
        return adminPages.getOrDefault(adminUUID, 0);
    }

    /**
     * Once the entry is removed, the next openMainGUI(admin) starts again at page 0.
     */
    public void clearPage(UUID adminUUID) {
        adminPages.remove(adminUUID);
    }
}
