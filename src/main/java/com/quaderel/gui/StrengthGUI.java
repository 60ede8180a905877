/*
 * Shows one player's strength figures in a 45-slot inventory. It reads current strength from the
 * strength manager and the starting strength, elimination threshold and max cap from the config
 * manager. From these it derives the bonus, safety margin and distance to the cap, and shows each
 * as a named item at a fixed slot. Class and recipe items appear only when those features are
 * enabled. Numbers pass through formatStrength so whole values print without decimals. The
 * StrengthManager is fetched once in the constructor, so the plugin must create it before this
 * GUI.
 */
package com.quaderel.gui;

import com.quaderel.QuadeRelSMP;
import com.quaderel.enums.WeaponClass;
import com.quaderel.managers.StrengthManager;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class StrengthGUI {

    private final QuadeRelSMP plugin;
    private final StrengthManager strengthManager;

    public StrengthGUI(QuadeRelSMP plugin) {
        this.plugin = plugin;
        this.strengthManager = plugin.getStrengthManager();
    }

    public void open(Player player) {
        // Five rows of nine with no black frame, only gray filler; the close item goes at slot 40,
        // the bottom-row centre.
        Inventory gui = Bukkit.createInventory(new GUIHolder("strength_stats"), 45, "§8Your Strength Stats");

        // Fill background
        ItemStack filler = createItem(Material.GRAY_STAINED_GLASS_PANE, " ");
        for (int i = 0; i < 45; i++) {
            gui.setItem(i, filler);
        }

        // Player head info
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        // The cast holds because PLAYER_HEAD items carry skull meta; setOwningPlayer makes the
        // head show this player's skin.
        SkullMeta headMeta = (SkullMeta) head.getItemMeta();
        if (headMeta != null) {
            headMeta.setOwningPlayer(player);
            headMeta.setDisplayName("§e" + player.getName());
            headMeta.setLore(List.of("§7Your strength statistics"));
            head.setItemMeta(headMeta);
        }
        gui.setItem(4, head);

        // Current Strength
        double strength = strengthManager.getStrength(player);
        double baseStrength = plugin.getConfigManager().getStartingStrength();
        // With strength 12 and base 10 the bonus is 2, shown green as "+2". With strength 7.5 it
        // is -2.5, shown red, and the minus sign comes from formatStrength itself.
        double bonusStrength = strength - baseStrength;
        
        ItemStack currentStrength = createItem(Material.DIAMOND_SWORD,
                "§b§lCurrent Strength",
                "§7Your total attack damage:",
                "§e" + formatStrength(strength),
                "",
                "§7Base Strength: §f" + formatStrength(baseStrength),
                bonusStrength >= 0 ? "§7Bonus Strength: §a+" + formatStrength(bonusStrength) : "§7Bonus Strength: §c" + formatStrength(bonusStrength));
        gui.setItem(20, currentStrength);

        // Withdraw Strength Info
        ItemStack withdrawInfo = createItem(Material.GOLD_INGOT,
                "§6§lWithdraw Strength",
                "§7Convert strength into items",
                "",
                "§7Command: §f/withdraw <amount>",
                "§7Click for more info!");
        gui.setItem(22, withdrawInfo);

        // Total Attack Damage
        double totalDamage = strengthManager.getTotalAttackDamage(player);
        ItemStack damageInfo = createItem(Material.NETHERITE_SWORD,
                "§c§lTotal Attack Damage",
                "§7Your complete attack power:",
                "§c" + formatStrength(totalDamage),
                "",
                "§7This includes:",
                "§8• Base minecraft damage",
                "§8• Your strength bonus");
        gui.setItem(24, damageInfo);

        // Elimination Threshold
        double threshold = plugin.getConfigManager().getEliminationThreshold();
        // A margin above 5 reads safe, a margin in (0, 5] reads critical, and zero or less reads
        // eliminated. With threshold 5: strength 12 gives 7 (safe), 8 gives 3 (warning), and 5
        // gives 0 (eliminated).
        double safetyMargin = strength - threshold;
        
        ItemStack elimInfo = createItem(Material.BARRIER,
                "§c§lElimination Threshold",
                "§7You will be eliminated at:",
                "§c" + formatStrength(threshold) + " Strength",
                "",
                safetyMargin > 5 ? "§aYou're safe! (+" + formatStrength(safetyMargin) + ")" :
                safetyMargin > 0 ? "§e§lWARNING! Critical level! (+" + formatStrength(safetyMargin) + ")" :
                                   "§c§lELIMINATED!");
        gui.setItem(28, elimInfo);

        // Max Strength Cap
        double maxCap = plugin.getConfigManager().getMaxStrengthCap();
        // With cap 20, strength 17.5 shows "Remaining: 2.5"; strength 20 or more gives zero or
        // less and shows MAXIMUM REACHED.
        double toMax = maxCap - strength;
        
        ItemStack maxInfo = createItem(Material.NETHER_STAR,
                "§6§lMaximum Strength Cap",
                "§7Maximum achievable strength:",
                "§6" + formatStrength(maxCap) + " Strength",
                "",
                toMax > 0 ? "§7Remaining: §e" + formatStrength(toMax) : "§a§lMAXIMUM REACHED!");
        gui.setItem(34, maxInfo);

        // Top Players Button
        ItemStack leaderboard = createItem(Material.GOLDEN_APPLE,
                "§6§lLeaderboard",
                "§7View top players by strength",
                "",
                "§eClick to view rankings!",
                "§7Or use: §f/strength top");
        gui.setItem(30, leaderboard);

        // Strength Mechanics Info
        ItemStack help = createItem(Material.PAPER,
                "§e§lHow It Works",
                "§7• Kill players to gain their strength",
                "§7• Die to lose strength to your killer",
                "§7• Use /withdraw to store strength safely",
                "§7• Reach " + formatStrength(threshold) + " strength = §c§lELIMINATED!",
                "",
                "§7• Max strength cap: §e" + formatStrength(maxCap));
        gui.setItem(32, help);

        // Weapon Class Button (if enabled)
        if (plugin.getConfigManager().isWeaponClassEnabled()) {
            // Slot 12 holds either the class book or the no-class book when classes are enabled;
            // when they are disabled, it stays filler.
            WeaponClass weaponClass = plugin.getWeaponClassManager().getPlayerClass(player);
            if (weaponClass != null) {
                ItemStack classInfo = createItem(Material.ENCHANTED_BOOK,
                        "§b§lYour Class",
                        "§7Class: §b" + weaponClass.getDisplayName(),
                        "",
                        "§7Use §f/class §7for more info");
                gui.setItem(12, classInfo);
            } else {
                ItemStack noClass = createItem(Material.BOOK,
                        "§7§lNo Class",
                        "§7You haven't selected a class yet!",
                        "",
                        "§7Use §f/class change §7to select one");
                gui.setItem(12, noClass);
            }
        }

        // Recipes Button (if enabled)
        if (plugin.getConfigManager().isRecipesEnabled()) {
            ItemStack recipesInfo = createItem(Material.CRAFTING_TABLE,
                    "§e§lCustom Recipes",
                    "§7View all custom recipes",
                    "",
                    "§7Use: §f/recipes");
            gui.setItem(14, recipesInfo);
        }

        // Close button
        ItemStack close = createItem(Material.BARRIER, "§c§lClose");
        gui.setItem(40, close);

        player.openInventory(gui);
    }

    /**
     * Same behaviour as HelpGUI.createItem: name always set, lore only when lines are given, and
     * the bare item returned when meta is null.
     */
    private ItemStack createItem(Material material, String name, String... lore) {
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

    /**
     * A value equal to its int cast prints as an integer, so 12.0 gives "12". Anything else gets
     * one decimal place through String.format using the default locale, so 7.5 gives "7.5", and
     * some locales use a comma as the separator. Values beyond int range never equal their cast,
     * so they take the format branch.
     */
    static String formatStrength(double value) {
        if (value == (int) value) {
            return String.valueOf((int) value);
        }
        return String.format("%.1f", value);
    }
}
