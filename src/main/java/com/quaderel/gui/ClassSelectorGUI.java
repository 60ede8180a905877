package com.quaderel.gui;

import com.quaderel.QuadeRelSMP;
import com.quaderel.enums.WeaponClass;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Builds the two class screens. "class_selector" is the first pick, with a random button, and
 * "class_change" is the switch screen with the cost at the top and a cancel button. GUIListener
 * turns clicks back into classes by raw slot, so the slots below must match its
 * getClassFromSlot.
 */
public class ClassSelectorGUI {

    // Slot of each class, in the order of WeaponClass.values(): SWORD 10, AXE 12, BOW 14,
    // TRIDENT 16, CROSSBOW 28, SHIELD 34.
    private static final int[] CLASS_SLOTS = {10, 12, 14, 16, 28, 34};
    private static final WeaponClass[] SLOT_CLASSES = {
        WeaponClass.SWORD, WeaponClass.AXE, WeaponClass.BOW,
        WeaponClass.TRIDENT, WeaponClass.CROSSBOW, WeaponClass.SHIELD
    };

    private static final int RANDOM_SLOT = 31;
    private static final int INFO_SLOT = 4;
    private static final int CANCEL_SLOT = 49;

    private final QuadeRelSMP plugin;

    public ClassSelectorGUI(QuadeRelSMP plugin) {
        this.plugin = plugin;
    }

    /**
     * First pick. The random button at 31 is only on this screen; GUIListener handles it for
     * "class_selector" alone.
     */
    public void open(Player player) {
        // Six rows of nine, as the change screen. The class slots end at 34, so the last rows are only frame.
        Inventory gui = Bukkit.createInventory(new GUIHolder("class_selector"), 54, "§8Choose Your Class");
        HelpGUI.fillBackground(gui);

        gui.setItem(INFO_SLOT, HelpGUI.createItem(Material.ENCHANTED_BOOK, "§e§lChoose Your Class", "",
            "§7Every class has a passive and", "§7an ultimate ability.", "",
            "§7Click a weapon below to pick it."));

        for (int i = 0; i < CLASS_SLOTS.length; i++) {
            gui.setItem(CLASS_SLOTS[i], createClassItem(SLOT_CLASSES[i], false, "§eClick to select!"));
        }

        gui.setItem(RANDOM_SLOT, HelpGUI.createItem(Material.NETHER_STAR, "§d§lRandom Class", "",
            "§7Let fate decide your path.", "§7One of the six classes is", "§7picked for you.", "",
            "§eClick to roll!"));

        player.openInventory(gui);
    }

    /**
     * Switch screen for a player who already has a class. The using_class_catalyst flag is only
     * read here to show the cost, never set or removed.
     */
    public void openChangeMode(Player player) {
        // Six rows of nine, so the cancel button can sit at 49, the centre of the last row.
        Inventory gui = Bukkit.createInventory(new GUIHolder("class_change"), 54, "§8Change Your Class");
        HelpGUI.fillBackground(gui);

        WeaponClass current = plugin.getWeaponClassManager().getPlayerClass(player);

        // The cost line follows the same order as GUIListener: a catalyst makes it free, then
        // either bypass permission, then the configured cost.
        String costLine;
        if (player.hasMetadata("using_class_catalyst")) {
            costLine = "§7Cost: §a§lFREE §7(Class Catalyst)";
        } else if (player.hasPermission("ussmp.class.bypass-cost") ||
                   player.hasPermission("ussmp.admin.bypass.cost")) {
            costLine = "§7Cost: §a§lBYPASSED";
        } else {
            costLine = "§7Cost: §c" + StrengthGUI.formatStrength(plugin.getConfigManager().getClassChangeCost()) + " Strength";
        }

        gui.setItem(INFO_SLOT, HelpGUI.createItem(Material.ENCHANTED_BOOK, "§b§lChange Your Class", "",
            "§7Current class: " + (current != null ? current.getColoredName() : "§7None"),
            "",
            costLine,
            "§7Your Strength: §e" + StrengthGUI.formatStrength(plugin.getStrengthManager().getStrength(player)),
            "",
            "§7Click a weapon below to switch."));

        for (int i = 0; i < CLASS_SLOTS.length; i++) {
            WeaponClass wc = SLOT_CLASSES[i];
            boolean isCurrent = wc == current;
            gui.setItem(CLASS_SLOTS[i], createClassItem(wc, isCurrent,
                isCurrent ? "§a§l✔ CURRENT CLASS" : "§eClick to switch!"));
        }

        gui.setItem(CANCEL_SLOT, HelpGUI.createItem(Material.BARRIER, "§c§lCancel", "",
            "§7Keep your current class."));

        player.openInventory(gui);
    }

    /**
     * The icon is the class's primary weapon, named in the class colour, with the class lore
     * (description, passive, ultimate) and one action line at the bottom.
     */
    private ItemStack createClassItem(WeaponClass wc, boolean isCurrent, String actionLine) {
        List<String> lore = wc.getCompleteLore();
        lore.add("");
        lore.add(actionLine);

        String name = wc.getColorCode() + "§l" + wc.getIcon() + " " + wc.getDisplayName()
            + (isCurrent ? " §a(CURRENT)" : "");
        return HelpGUI.createItem(wc.getPrimaryMaterial(), name, lore.toArray(new String[0]));
    }
}
