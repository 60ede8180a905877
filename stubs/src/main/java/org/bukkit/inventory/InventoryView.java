// Stand-in for Bukkit's InventoryView: the open screen, its top inventory over the player's own.
package org.bukkit.inventory;

public interface InventoryView {

    Inventory getTopInventory();

    Inventory getBottomInventory();

    String getTitle();
}
