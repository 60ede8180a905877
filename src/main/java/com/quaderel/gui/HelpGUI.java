/*
 * Builds the help menus as chest inventories: a 54-slot main menu of topic icons plus one page per
 * topic. Every page follows the same steps. It creates an inventory with a GUIHolder carrying a
 * distinct id string, paints the frame with fillBackground, places items made by createItem at
 * fixed slots, then opens it and plays a sound. The main menu puts topics in slots 19–25 and a
 * close item at 49, and topic pages put a back item at 40. Several pages read config values at
 * build time, so they show the settings in effect when opened.
 */
package com.quaderel.gui;

import com.quaderel.QuadeRelSMP;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class HelpGUI {
    
    /**
     * Used only to reach the config manager while building topic pages; the main menu reads no
     * config values.
     */
    private final QuadeRelSMP plugin;
    
    public HelpGUI(QuadeRelSMP plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Public entry point that only delegates to the main menu; topic pages are reached through the
     * public open...Help methods.
     */
    public void open(Player player) {
        openMainMenu(player);
    }
    
    private void openMainMenu(Player player) {
        // 54 slots is six rows of nine, which fillBackground's frame relies on. Content items are
        // set after it, so they replace the panes in their slots. Slot 4 is the centre of the top
        // frame row.
        Inventory gui = Bukkit.createInventory(new GUIHolder("help_menu"), 54, "§8§lQuadeRelSMP - Help");
        
        // Fill background
        fillBackground(gui);
        
        // Main title
        gui.setItem(4, createItem(Material.NETHER_STAR, "§e§lQuadeRelSMP", "",
            "§7A hardcore SMP where players", "§7steal §cAttack Damage §7on kills.", "",
            "§7Click topics below for detailed info!"));
        
        // Feature categories
        gui.setItem(19, createItem(Material.DIAMOND_SWORD, "§c§lStrength System", "",
            "§7Learn about the strength", "§7stealing mechanics.", "", "§eClick to learn more!"));
        
        // Topic items fill slots 19–25, the whole inner part of row 2, between the black side
        // panes at 18 and 26.
        gui.setItem(20, createItem(Material.ENCHANTED_BOOK, "§b§lWeapon Classes", "",
            "§7Learn about weapon classes", "§7and their abilities.", "", "§eClick to learn more!"));
        
        gui.setItem(21, createItem(Material.CRAFTING_TABLE, "§e§lCustom Recipes", "",
            "§7View all custom crafting", "§7recipes on the server.", "", "§eClick to open recipes!"));
        
        gui.setItem(22, createItem(Material.BARRIER, "§4§lElimination System", "",
            "§7Learn about elimination", "§7and how to avoid it.", "", "§eClick to learn more!"));
        
        gui.setItem(23, createItem(Material.BEACON, "§a§lRevive System", "",
            "§7Learn about reviving", "§7eliminated players.", "", "§eClick to learn more!"));
        
        gui.setItem(24, createItem(Material.BLAZE_POWDER, "§6§lWithdraw System", "",
            "§7Learn about withdrawing", "§7strength into items.", "", "§eClick to learn more!"));
        
        gui.setItem(25, createItem(Material.COMMAND_BLOCK, "§7§lCommands List", "",
            "§7View all available", "§7commands.", "", "§eClick to view commands!"));
        
        // Close button
        gui.setItem(49, createItem(Material.BARRIER, "§c§lClose"));
        
        player.openInventory(gui);
        // The main menu plays the enchanting table sound at pitch 1.0, while topic pages play a
        // button click at pitch 1.2, so the two kinds of screen sound different.
        player.playSound(player.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1.0f, 1.0f);
    }
    
    /**
     * Reads starting strength, per-kill gain, per-death loss, both caps and the elimination
     * threshold from the config manager on every call. It concatenates them into lore lines, so
     * the page always reflects the current config.
     */
    public void openStrengthHelp(Player player) {
        Inventory gui = Bukkit.createInventory(new GUIHolder("help_strength"), 54, "§8Help: Strength System");
        fillBackground(gui);
        
        // All strength details sit in the lore of a single item at slot 4, with the ━ lines acting
        // as separators inside its tooltip.
        gui.setItem(4, createItem(Material.DIAMOND_SWORD, "§c§lStrength System", "",
            "§7━━━━━━━━━━━━━━━━━━━━━━━━━", "",
            "§7The core mechanic of this SMP!", "",
            "§e§lHow it works:",
            "§7• Start with §e" + plugin.getConfigManager().getStartingStrength() + " §7strength",
            "§7• Kill a player → §a+" + plugin.getConfigManager().getPerKillGain() + " strength",
            "§7• Die to a player → §c-" + plugin.getConfigManager().getPerDeathLoss() + " strength",
            "", "§e§lCaps:",
            "§7• Maximum: §a" + plugin.getConfigManager().getMaxStrengthCap(),
            "§7• Minimum: §c" + plugin.getConfigManager().getMinStrengthCap(),
            "§7• Elimination: §4" + plugin.getConfigManager().getEliminationThreshold(), "",
            "§7━━━━━━━━━━━━━━━━━━━━━━━━━"
        ));
        
        // Slot 22 is the centre of the inventory (row 2, column 4).
        gui.setItem(22, createItem(Material.PLAYER_HEAD, "§e§lCheck Your Strength", "",
            "§7Use these commands:",
            "§f/strength §7- Open GUI",
            "§f/strength check §7- View strength",
            "§f/strength top §7- Leaderboard"
        ));
        
        // Slot 40 is row 4, column 4, the centre of the last inner row; every topic page puts its
        // back item here.
        gui.setItem(40, createItem(Material.ARROW, "§c§lBack to Help Menu"));
        
        player.openInventory(gui);
        player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.2f);
    }
    
    /**
     * Static text only, with no config values; the six classes take slots 19–24, so slot 25 stays
     * a background pane.
     */
    public void openClassesHelp(Player player) {
        Inventory gui = Bukkit.createInventory(new GUIHolder("help_classes"), 54, "§8Help: Weapon Classes");
        fillBackground(gui);
        
        gui.setItem(4, createItem(Material.ENCHANTED_BOOK, "§b§lWeapon Classes", "",
            "§7Each player chooses a weapon class", "§7with unique abilities!", "",
            "§7Use §f/class §7to manage your class"
        ));
        
        gui.setItem(19, createItem(Material.DIAMOND_SWORD, "§c⚔ Sword Master", "",
            "§7Rapid combo attacks"
        ));
        
        gui.setItem(20, createItem(Material.DIAMOND_AXE, "§6⚒ Axe Berserker", "",
            "§7Devastating crits"
        ));
        
        gui.setItem(21, createItem(Material.BOW, "§a🏹 Bow Ranger", "",
            "§7Ranged damage master"
        ));
        
        gui.setItem(22, createItem(Material.TRIDENT, "§b🔱 Trident Stormbringer", "",
            "§7Lightning strikes"
        ));
        
        gui.setItem(23, createItem(Material.CROSSBOW, "§5🎯 Crossbow Specialist", "",
            "§7Precision shots"
        ));
        
        gui.setItem(24, createItem(Material.SHIELD, "§f🛡 Shield Guardian", "",
            "§7Defensive tank"
        ));
        
        gui.setItem(40, createItem(Material.ARROW, "§c§lBack to Help Menu"));
        
        player.openInventory(gui);
        player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.2f);
    }
    
    /**
     * The elimination mode is concatenated as returned by the config manager, so its string form
     * is what the player reads.
     */
    public void openEliminationHelp(Player player) {
        Inventory gui = Bukkit.createInventory(new GUIHolder("help_elimination"), 54, "§8Help: Elimination System");
        fillBackground(gui);
        
        gui.setItem(4, createItem(Material.BARRIER, "§4§lElimination System", "",
            "§7Drop below §c" + plugin.getConfigManager().getEliminationThreshold() + " strength",
            "§7and you'll be §4ELIMINATED§7!", "",
            "§cMode: §e" + plugin.getConfigManager().getEliminationMode(),
            "", "§7Ask another player to revive you",
            "§7using a §aRevive Beacon§7!"
        ));
        
        gui.setItem(22, createItem(Material.REDSTONE, "§c§lHow to Avoid", "",
            "§7• Don't fight when low on strength",
            "§7• Use §f/withdraw §7to save strength",
            "§7• Team up with other players",
            "§7• Grind mobs instead of PvP"
        ));
        
        gui.setItem(40, createItem(Material.ARROW, "§c§lBack to Help Menu"));
        
        player.openInventory(gui);
        player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.2f);
    }
    
    public void openReviveHelp(Player player) {
        Inventory gui = Bukkit.createInventory(new GUIHolder("help_revive"), 54, "§8Help: Revive System");
        fillBackground(gui);
        
        // The revive strength is read straight from the raw config with a 0.0 default, so a
        // missing key shows "0.0 strength". Because it is printed as a double without
        // formatStrength, a whole value such as 5 appears as "5.0".
        gui.setItem(4, createItem(Material.BEACON, "§a§lRevive System", "",
            "§7Revive eliminated players with", "§7a §aRevive Beacon§7!", "",
            "§7Use: §f/revive <player>", "",
            "§7Revived players start with",
            "§7§e" + plugin.getConfigManager().getConfig().getDouble("revive.revive-strength", 0.0) + " strength"
        ));
        
        gui.setItem(22, createItem(Material.CRAFTING_TABLE, "§e§lCraft Revive Beacon", "",
            "§7Use §f/recipes §7to view", "§7the crafting recipe!"
        ));
        
        gui.setItem(40, createItem(Material.ARROW, "§c§lBack to Help Menu"));
        
        player.openInventory(gui);
        player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.2f);
    }
    
    public void openWithdrawHelp(Player player) {
        Inventory gui = Bukkit.createInventory(new GUIHolder("help_withdraw"), 54, "§8Help: Withdraw System");
        fillBackground(gui);
        
        // The cooldown value is given an "s" suffix, so the page presents it as seconds.
        gui.setItem(4, createItem(Material.BLAZE_POWDER, "§6§lWithdraw System", "",
            "§7Convert strength into §eStrength Dust", "§7to store it safely!", "",
            "§7Use: §f/withdraw <amount>", "",
            "§7Max withdraw: §e" + plugin.getConfigManager().getMaxWithdrawAmount(),
            "§7Cooldown: §e" + plugin.getConfigManager().getWithdrawCooldown() + "s"
        ));
        
        gui.setItem(22, createItem(Material.GOLD_INGOT, "§e§lWhy Withdraw?", "",
            "§7• Safe storage of strength",
            "§7• Can't lose it on death",
            "§7• Trade with other players",
            "§7• Use when you need it"
        ));
        
        gui.setItem(40, createItem(Material.ARROW, "§c§lBack to Help Menu"));
        
        player.openInventory(gui);
        player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.2f);
    }
    
    public void openCommandsHelp(Player player) {
        Inventory gui = Bukkit.createInventory(new GUIHolder("help_commands"), 54, "§8Help: Commands");
        fillBackground(gui);
        
        gui.setItem(4, createItem(Material.COMMAND_BLOCK, "§7§lAvailable Commands", "",
            "§7All commands you can use!"
        ));
        
        // The fourteen slots cover the inner parts of rows 2 and 3 (19–25 and 28–34). The list
        // holds eleven entries, so the Math.min bound fills 19–25 and 28–31 and leaves 32–34 as
        // background.
        int[] slots = {19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34};
        // Each entry is "command|description": the text before the pipe becomes the item name and
        // the text after it becomes its lore line.
        String[] commands = {
            "/strength|§7Manage strength",
            "/withdraw <amount>|§7Withdraw strength",
            "/revive <player>|§7Revive a player",
            "/class|§7Weapon class info",
            "/recipes|§7View recipes",
            "/stats [player]|§7View statistics",
            "/ussmp help|§7Open this menu",
            "/strength top|§7Leaderboard",
            "/strength check|§7Check strength",
            "/class change|§7Change class",
            "/recipes|§7Recipe GUI"
        };
        
        for (int i = 0; i < Math.min(slots.length, commands.length); i++) {
            // split takes a regular expression, so the pipe must be escaped. "/stats
            // [player]|§7View statistics" gives parts[0] "/stats [player]" and parts[1] "§7View
            // statistics". An entry without a pipe would yield one part, and parts[1] would throw.
            String[] parts = commands[i].split("\\|");
            gui.setItem(slots[i], createItem(Material.PAPER, "§e" + parts[0], "", parts[1]));
        }
        
        gui.setItem(40, createItem(Material.ARROW, "§c§lBack to Help Menu"));
        
        player.openInventory(gui);
        player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.2f);
    }
    
    /**
     * Paints every slot gray, then overwrites the top row (0–8), the bottom row (45–53) and the
     * edge columns of the middle rows with black. The black writes must come second to win. The
     * fixed writes reach slot 53, so this suits 54-slot inventories only.
     */
    static void fillBackground(Inventory gui) {
        // A single-space name gives the panes a blank name in place of the material's default
        // name.
        ItemStack filler = createItem(Material.GRAY_STAINED_GLASS_PANE, " ");
        ItemStack accent = createItem(Material.BLACK_STAINED_GLASS_PANE, " ");
        
        for (int i = 0; i < gui.getSize(); i++) {
            gui.setItem(i, filler);
        }
        
        for (int i = 0; i < 9; i++) {
            gui.setItem(i, accent);
            gui.setItem(45 + i, accent);
        }
        
        // Left-edge slots are multiples of 9 (9, 18, 27, 36) and right-edge slots are one less
        // than the next multiple (17, 26, 35, 44). Rows 0 and 5 were already done by the loop
        // above.
        int[] sides = {9, 17, 18, 26, 27, 35, 36, 44};
        for (int slot : sides) {
            gui.setItem(slot, accent);
        }
    }
    
    /**
     * Sets the display name and copies any lore arguments into a list in order, with empty strings
     * becoming blank tooltip lines. With no lore arguments setLore is skipped. If the material has
     * no meta, as with AIR, the bare item is returned unnamed.
     */
    static ItemStack createItem(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            if (lore.length > 0) {
                List<String> loreList = new ArrayList<>();
                for (String line : lore) {
                    loreList.add(line);
                }
                meta.setLore(loreList);
            }
            item.setItemMeta(meta);
        }
        return item;
    }
}
