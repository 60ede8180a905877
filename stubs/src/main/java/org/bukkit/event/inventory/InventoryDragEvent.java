// Stand-in for Bukkit's InventoryDragEvent: the cursor stack spread over raw slots.
package org.bukkit.event.inventory;

import java.util.Set;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Unlike Bukkit's, this stub keeps no per-slot new items: no getNewItems, getCursor or getType.
 */
public class InventoryDragEvent extends CancellableEvent {

    private final InventoryView view;
    private final HumanEntity who;
    private final ItemStack oldCursor;
    private final Set<Integer> rawSlots;

    public InventoryDragEvent(InventoryView view, HumanEntity who, ItemStack oldCursor, Set<Integer> rawSlots) {
        this.view = view;
        this.who = who;
        this.oldCursor = oldCursor;
        this.rawSlots = rawSlots;
    }

    public Inventory getInventory() {
        return view.getTopInventory();
    }

    public HumanEntity getWhoClicked() {
        return who;
    }

    public ItemStack getOldCursor() {
        return oldCursor;
    }

    public Set<Integer> getRawSlots() {
        return rawSlots;
    }
}
