// Stand-in for Bukkit's Inventory: numbered slots of item stacks, implemented by standin.StandInInventory.
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {

    int getSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack item);

    ItemStack[] getContents();

    /** Adds the items, filling like stacks first; returns what did not fit, by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    /** Removes as many of each item (by similarity) as its amount; returns what was not found. */
    HashMap<Integer, ItemStack> removeItem(ItemStack... items);

    int firstEmpty();

    InventoryHolder getHolder();
}
