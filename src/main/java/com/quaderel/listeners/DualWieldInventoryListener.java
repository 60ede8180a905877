package com.quaderel.listeners;

import com.quaderel.QuadeRelSMP;
import com.quaderel.abilities.sword.DualWieldUltimate;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * While Dual Wield is active for a player, this cancels clicks, drags and drops that touch a dupe
 * sword. When any inventory closes, dupe swords are stripped from it whether or not the ability is
 * active, and from the player's own inventory once it is no longer active.
 */
public class DualWieldInventoryListener implements Listener {

    private final QuadeRelSMP plugin;
    private final DualWieldUltimate dualWield;

    public DualWieldInventoryListener(QuadeRelSMP plugin, DualWieldUltimate dualWield) {
        this.plugin    = plugin;
        this.dualWield = dualWield;
    }


    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (!dualWield.isActive(player)) return;

        // Block moving dupe swords anywhere
        ItemStack cursor  = event.getCursor();
        ItemStack current = event.getCurrentItem();
        // A number key or the swap-hands key over a slot swaps it with that hotbar slot or the off hand (40).
        ItemStack hotbar  = event.getHotbarButton() >= 0 ? player.getInventory().getItem(event.getHotbarButton()) : null;

        // All three items are checked because a click can pick a sword up from the slot, put one down
        // from the cursor or swap one in from the hotbar or off hand.
        if (dualWield.isDupeSword(cursor) || dualWield.isDupeSword(current) || dualWield.isDupeSword(hotbar)) {
            event.setCancelled(true);
            player.sendMessage(MSG_PREFIX + "§cYou can't move the Dual Wield sword!");
        }
    }

    
    // Block dragging dupe swords
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (!dualWield.isActive(player)) return;

        // A drag spreads the item held on the cursor, so the old cursor is the only stack that
        // needs checking.
        if (dualWield.isDupeSword(event.getOldCursor())) {
            event.setCancelled(true);
            player.sendMessage(MSG_PREFIX + "§cYou can't move the Dual Wield sword!");
        }
    }

    // Can't drop the Dual Wield sword
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPlayerDrop(PlayerDropItemEvent event) {
        Player player = event.getPlayer();
        if (!dualWield.isActive(player)) return;

        if (dualWield.isDupeSword(event.getItemDrop().getItemStack())) {
            event.setCancelled(true);
            // Cancelling returns it to the inventory
            event.getItemDrop().remove();
            player.sendMessage(MSG_PREFIX + "§cYou can't drop the Dual Wield sword!");
        }
    }

    // Remove dupe swords from inventories on close
    @EventHandler(priority = EventPriority.MONITOR)
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;
        Inventory closed = event.getInventory();

        // A closed PlayerInventory is skipped here so that the player's own inventory, cleaned on
        // the next line while the ability is not active, is not processed twice.
        if (!(closed instanceof PlayerInventory)) {
            dualWield.removeDupeSwordsFromInventory(closed);
        }
        if (!dualWield.isActive(player)) dualWield.removeDupeSwordsFromInventory(player.getInventory());
        // This resends the contents to the client so removed swords also disappear from its view.
        player.updateInventory();
    }

    private static final String MSG_PREFIX = "§8[§c⚔§8] ";
}
