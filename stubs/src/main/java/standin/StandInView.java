// Part of the stand-in server: an open screen and the game's raw slot numbers over it.
package standin;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/**
 * With a screen open, raw slots 0..size-1 are its slots, then the player's storage 9-35, then the
 * hotbar 0-8. With none open, the view is the player's own: 0-4 crafting, 5-8 armour, 9-35
 * storage, 36-44 hotbar, 45 the off hand.
 */
public class StandInView implements InventoryView {

    private final Inventory top;
    private final StandInPlayerInventory bottom;

    public StandInView(Inventory top, StandInPlayerInventory bottom) {
        this.top = top;
        this.bottom = bottom;
    }

    /** True for the player's own inventory screen. */
    public boolean isOwn() {
        return top == null;
    }

    @Override
    public Inventory getTopInventory() {
        return top != null ? top : new StandInInventory(bottom.getHolder(), 5, "Crafting");
    }

    @Override
    public Inventory getBottomInventory() {
        return bottom;
    }

    @Override
    public String getTitle() {
        return top instanceof StandInInventory inventory ? inventory.getTitle() : "Crafting";
    }

    /** The inventory a raw slot lies in, or null outside the view. */
    public Inventory inventoryAt(int raw) {
        if (top != null) return raw < 0 ? null : raw < top.getSize() ? top : raw < top.getSize() + 36 ? bottom : null;
        return raw >= 5 && raw <= 45 ? bottom : null;
    }

    /** The slot within inventoryAt(raw). */
    public int slotAt(int raw) {
        if (top != null) {
            if (raw < top.getSize()) return raw;
            int index = raw - top.getSize();
            return index < 27 ? index + 9 : index - 27;
        }
        if (raw == 45) return StandInPlayerInventory.OFF_HAND;
        if (raw >= 36) return raw - 36;
        if (raw >= 9) return raw;
        return 39 - (raw - 5);
    }
}
