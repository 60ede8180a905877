// Stand-in for Bukkit's InventoryClickEvent: a click on a raw slot of the open view.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends CancellableEvent {

    private final InventoryView view;
    private final HumanEntity who;
    private final int rawSlot;
    private final Inventory clickedInventory;
    private final int slot;
    private final boolean right;
    private final boolean shift;
    private final InventoryAction action;
    private final int hotbarButton;

    public InventoryClickEvent(InventoryView view, HumanEntity who, int rawSlot, Inventory clickedInventory, int slot,
                               boolean right, boolean shift, InventoryAction action, int hotbarButton) {
        this.view = view;
        this.who = who;
        this.rawSlot = rawSlot;
        this.clickedInventory = clickedInventory;
        this.slot = slot;
        this.right = right;
        this.shift = shift;
        this.action = action;
        this.hotbarButton = hotbarButton;
    }

    /** The top inventory of the view. */
    public Inventory getInventory() {
        return view.getTopInventory();
    }

    public HumanEntity getWhoClicked() {
        return who;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public int getSlot() {
        return slot;
    }

    public ItemStack getCurrentItem() {
        return clickedInventory == null ? null : clickedInventory.getItem(slot);
    }

    public ItemStack getCursor() {
        return who.getItemOnCursor();
    }

    /**
     * Only the negation of the right flag in this stub, so a hotbar-number click built with right
     * false reads as left; Bukkit reads it from the click type, where a number key is neither.
     */
    public boolean isLeftClick() {
        return !right;
    }

    public boolean isRightClick() {
        return right;
    }

    public boolean isShiftClick() {
        return shift;
    }

    public InventoryAction getAction() {
        return action;
    }

    public int getHotbarButton() {
        return hotbarButton;
    }
}
