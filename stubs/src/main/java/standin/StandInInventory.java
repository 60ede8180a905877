// Part of the stand-in server: a plain inventory of numbered slots.
package standin;

import java.util.HashMap;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class StandInInventory implements Inventory {

    private final InventoryHolder holder;
    private final String title;
    protected final ItemStack[] slots;

    public StandInInventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.title = title;
        this.slots = new ItemStack[size];
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getSize() {
        return slots.length;
    }

    @Override
    public ItemStack getItem(int slot) {
        ItemStack item = slots[slot];
        return item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item;
    }

    @Override
    public void setItem(int slot, ItemStack item) {
        slots[slot] = item == null || item.getType().isAir() ? null : item.clone();
    }

    @Override
    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[slots.length];
        for (int i = 0; i < slots.length; i++) contents[i] = getItem(i);
        return contents;
    }

    /** The slots addItem fills, in order. */
    protected int storageSize() {
        return slots.length;
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            // A null element throws NullPointerException here, where Bukkit rejects it with
            // IllegalArgumentException.
            ItemStack item = items[i].clone();
            int amount = item.getAmount();
            for (int s = 0; s < storageSize() && amount > 0; s++) {
                ItemStack there = getItem(s);
                if (there != null && there.isSimilar(item) && there.getAmount() < there.getMaxStackSize()) {
                    int moved = Math.min(amount, there.getMaxStackSize() - there.getAmount());
                    there.setAmount(there.getAmount() + moved);
                    amount -= moved;
                }
            }
            for (int s = 0; s < storageSize() && amount > 0; s++) {
                if (getItem(s) == null) {
                    ItemStack placed = item.clone();
                    // Empty slots get at most the item's own max stack size, unlike Bukkit, where
                    // an oversized stack split into empty slots may reach the inventory's max
                    // stack size.
                    placed.setAmount(Math.min(amount, item.getMaxStackSize()));
                    setItem(s, placed);
                    amount -= placed.getAmount();
                }
            }
            if (amount > 0) {
                item.setAmount(amount);
                left.put(i, item);
            }
        }
        return left;
    }

    @Override
    public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int amount = items[i].getAmount();
            for (int s = 0; s < slots.length && amount > 0; s++) {
                ItemStack there = getItem(s);
                if (there == null || !there.isSimilar(items[i])) continue;
                int taken = Math.min(amount, there.getAmount());
                there.setAmount(there.getAmount() - taken);
                if (there.getAmount() == 0) setItem(s, null);
                amount -= taken;
            }
            if (amount > 0) {
                ItemStack rest = items[i].clone();
                rest.setAmount(amount);
                left.put(i, rest);
            }
        }
        return left;
    }

    @Override
    public int firstEmpty() {
        for (int s = 0; s < storageSize(); s++) {
            if (getItem(s) == null) return s;
        }
        return -1;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }
}
