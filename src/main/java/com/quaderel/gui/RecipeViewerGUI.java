package com.quaderel.gui;

import com.quaderel.QuadeRelSMP;
import com.quaderel.listeners.GUIListener;
import com.quaderel.managers.RecipeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

/**
 * Builds the recipe overview, a 54-slot inventory tagged "recipe_viewer". Each registered recipe
 * shows as its result item. GUIListener maps a clicked slot back to a recipe id by sorting the ids
 * itself, so the slots and the ordering here must stay identical to its getRecipeIdFromSlot and
 * getRecipeCategory.
 */
public class RecipeViewerGUI {

    // Three rows of seven inside the frame, the same array GUIListener indexes.
    private static final int[] RECIPE_SLOTS = {
        10, 11, 12, 13, 14, 15, 16,
        19, 20, 21, 22, 23, 24, 25,
        28, 29, 30, 31, 32, 33, 34
    };

    private final QuadeRelSMP plugin;

    public RecipeViewerGUI(QuadeRelSMP plugin) {
        this.plugin = plugin;
    }

    public void open(Player player) {
        Inventory gui = Bukkit.createInventory(new GUIHolder("recipe_viewer"), 54, "§8Custom Recipes");
        HelpGUI.fillBackground(gui);

        Map<String, RecipeManager.RecipeInfo> allRecipes = plugin.getRecipeManager().getAllRecipeInfo();
        List<String> sorted = getSortedRecipeIds(allRecipes);

        // Only the first 21 recipes fit, and GUIListener can only open those. Slots without a
        // recipe keep their gray pane, which the listener ignores.
        for (int i = 0; i < Math.min(RECIPE_SLOTS.length, sorted.size()); i++) {
            RecipeManager.RecipeInfo info = allRecipes.get(sorted.get(i));
            // getResult hands out a copy, so the icon can't change the stored result.
            gui.setItem(RECIPE_SLOTS[i], info.getResult());
        }

        // There is one page today. The arrows only click in GUIListener, so they just show the
        // page count.
        int pages = Math.max(1, (sorted.size() + RECIPE_SLOTS.length - 1) / RECIPE_SLOTS.length);
        gui.setItem(45, HelpGUI.createItem(Material.ARROW, "§aPrevious Page", "§7Page 1 of " + pages));
        gui.setItem(53, HelpGUI.createItem(Material.ARROW, "§aNext Page", "§7Page 1 of " + pages));

        gui.setItem(4, HelpGUI.createItem(Material.CRAFTING_TABLE, "§e§lCustom Recipes", "",
            "§7" + sorted.size() + " custom recipes on this server.", "",
            "§7Click a recipe to see how", "§7to craft it."));

        // Close button
        gui.setItem(49, HelpGUI.createItem(Material.BARRIER, "§c§lClose"));

        player.openInventory(gui);
    }

    /**
     * Category first, then id alphabetically. This is the ordering of GUIListener's
     * getRecipeIdFromSlot, by its categories, so the two must be changed together.
     */
    private List<String> getSortedRecipeIds(Map<String, RecipeManager.RecipeInfo> allRecipes) {
        List<String> sorted = new ArrayList<>(allRecipes.keySet());
        sorted.sort((a, b) -> {
            int ca = GUIListener.getRecipeCategory(a), cb = GUIListener.getRecipeCategory(b);
            return ca != cb ? Integer.compare(ca, cb) : a.compareTo(b);
        });
        return sorted;
    }
}
