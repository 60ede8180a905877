// Part of the stand-in server: a player's inventory, 0-8 hotbar, 9-35 storage, 36-39 armour, 40 off hand.
package standin;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayerInventory extends StandInInventory implements PlayerInventory {

    public static final int OFF_HAND = 40;

    private int heldSlot;

    public StandInPlayerInventory(StandInPlayer owner) {
        super(owner, 41, "Inventory");
    }

    @Override
    protected int storageSize() {
        return 36;
    }

    @Override
    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(heldSlot);
        return item != null ? item : new ItemStack(org.bukkit.Material.AIR);
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        setItem(heldSlot, item);
    }

    @Override
    public ItemStack getItemInOffHand() {
        ItemStack item = getItem(OFF_HAND);
        return item != null ? item : new ItemStack(org.bukkit.Material.AIR);
    }

    @Override
    public void setItemInOffHand(ItemStack item) {
        setItem(OFF_HAND, item);
    }

    @Override
    public int getHeldItemSlot() {
        return heldSlot;
    }

    @Override
    public void setHeldItemSlot(int slot) {
        // Any slot number is stored here without a check, unlike Bukkit, which throws when the
        // slot is outside 0 to 8.
        heldSlot = slot;
    }

    public void clear() {
        java.util.Arrays.fill(slots, null);
    }
}
