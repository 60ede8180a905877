/*
 * Reacts to clicks in admin inventory screens. It acts only for players with the ussmp.admin
 * permission and for inventories whose GUIHolder type starts with "admin". It cancels the click so
 * nothing can be moved, then reads two persistent-data tags from the clicked item. A target-UUID
 * tag on an item in the main list opens that player's detail screen. An action tag either
 * navigates (back, paging) or has the form "admin_<type>_<uuid>", which is split and routed to a
 * per-type handler. Handlers write through PlayerDataManager, apply changes live to an online
 * target or save an offline one, and the detail screen is reopened a tick later except after a
 * shift-click delete.
 */
package com.quaderel.listeners;

import com.quaderel.QuadeRelSMP;
import com.quaderel.data.PlayerDataManager;
import com.quaderel.gui.AdminPlayerGUI;
import com.quaderel.gui.GUIHolder;
import com.quaderel.managers.ConfigManager;
import com.quaderel.managers.EliminationManager;
import com.quaderel.managers.StrengthManager;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Handles click events for the Admin Player GUI.
 */
public class AdminGUIListener implements Listener {
    
    private final QuadeRelSMP plugin;
    private final AdminPlayerGUI adminGUI;
    private final PlayerDataManager dataManager;
    private final StrengthManager strengthManager;
    private final EliminationManager eliminationManager;
    private final ConfigManager configManager;
    /**
     * Keys under which a clicked item's persistent data holds its action string and its target
     * UUID string; both are namespaced to this plugin.
     */
    private final NamespacedKey actionKey;
    private final NamespacedKey uuidKey;
    
    public AdminGUIListener(QuadeRelSMP plugin) {
        this.plugin = plugin;
        this.adminGUI = plugin.getAdminPlayerGUI();
        this.dataManager = plugin.getPlayerDataManager();
        this.strengthManager = plugin.getStrengthManager();
        this.eliminationManager = plugin.getEliminationManager();
        this.configManager = plugin.getConfigManager();
        this.actionKey = new NamespacedKey(plugin, "admin_action");
        this.uuidKey = new NamespacedKey(plugin, "admin_target_uuid");
    }
    
    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player admin = (Player) event.getWhoClicked();
        
        // Permission is tested first, so clicks by players without ussmp.admin are left entirely
        // to other listeners, even inside an admin screen.
        if (!admin.hasPermission("ussmp.admin")) return;
        
        Inventory inv = event.getInventory();
        if (!(inv.getHolder() instanceof GUIHolder)) return;
        
        GUIHolder holder = (GUIHolder) inv.getHolder();
        String guiId = holder.getGuiType();
        
        // The prefix test covers every admin screen type at once, for example "admin_main" as well
        // as the per-player screens.
        if (!guiId.startsWith("admin")) return;
        
        // Cancelling happens before the item is inspected, so clicks on empty slots or untagged
        // filler items still cannot move anything.
        event.setCancelled(true);
        
        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || !clicked.hasItemMeta()) return;
        
        ItemMeta meta = clicked.getItemMeta();
        if (meta == null) return;
        
        // Check for action key
        String action = meta.getPersistentDataContainer().get(actionKey, PersistentDataType.STRING);
        String uuidStr = meta.getPersistentDataContainer().get(uuidKey, PersistentDataType.STRING);
        
        // Items carrying neither tag are decorative and produce no action.
        if (action == null && uuidStr == null) return;
        
        // Player head in main GUI
        if (uuidStr != null && guiId.equals("admin_main")) {
            // Entries in the main list carry only the UUID tag; a malformed UUID string is
            // swallowed and the click does nothing.
            try {
                UUID targetUUID = UUID.fromString(uuidStr);
                adminGUI.openPlayerGUI(admin, targetUUID);
            } catch (IllegalArgumentException e) {
                // Invalid UUID
            }
            return;
        }
        
        // From here on only action-tagged items matter; a UUID tag seen outside "admin_main" is
        // ignored.
        if (action == null) return;
        
        boolean isShiftClick = event.isShiftClick();
        boolean isRightClick = event.isRightClick();
        boolean isLeftClick = event.isLeftClick();
        
        // Handle back button
        if (action.equals("admin_back")) {
            adminGUI.openMainGUI(admin);
            return;
        }
        
        // Handle navigation
        if (action.startsWith("admin_prev_") || action.startsWith("admin_next_")) {
            // The page number is the last underscore-separated segment, e.g. "admin_next_3" splits
            // into ["admin","next","3"] and opens page 3.
            String[] parts = action.split("_");
            int page = Integer.parseInt(parts[parts.length - 1]);
            adminGUI.openMainGUI(admin, page);
            return;
        }
        
        // Parse action for player-specific buttons
        // Format: admin_actiontype_uuid
        if (action.length() < 43) return; // Too short to have uuid
        
        // A canonical UUID string is 36 characters, so the last 36 characters of the action are
        // taken as the target, e.g. "admin_stats_" followed by the UUID.
        String uuidPart = action.substring(action.length() - 36);
        UUID targetUUID;
        try {
            targetUUID = UUID.fromString(uuidPart);
        } catch (IllegalArgumentException e) {
            return;
        }
        
        // Start index 6 skips the "admin_" prefix, and the end bound drops the UUID plus its
        // separating underscore (37 characters), so "admin_setstrength_<uuid>" yields
        // "setstrength".
        String actionType = action.substring(6, action.length() - 37); // Remove "admin_" and "_uuid"
        
        handleAction(admin, targetUUID, actionType, isLeftClick, isRightClick, isShiftClick);
    }
    
    /**
     * Looks up the target and dispatches on actionType; every path except a shift-click delete
     * ends by scheduling a refresh of the detail screen.
     */
    private void handleAction(Player admin, UUID targetUUID, String actionType, 
                               boolean isLeft, boolean isRight, boolean isShift) {
        // onlineTarget is null when the player is offline; an offline player the server has no
        // name for is shown as "Unknown".
        Player onlineTarget = Bukkit.getPlayer(targetUUID);
        String targetName = Bukkit.getOfflinePlayer(targetUUID).getName();
        if (targetName == null) targetName = "Unknown";
        
        // An action type matching no case runs no handler but still reaches the refresh below.
        switch (actionType) {
            case "strength":
                handleStrengthAction(admin, targetUUID, onlineTarget, targetName, 
                                     isLeft, isRight, isShift);
                break;
                
            case "setstrength":
                handleSetStrengthAction(admin, targetUUID, onlineTarget, targetName,
                                        isLeft, isRight, isShift);
                break;
                
            case "stats":
                handleStatsAction(admin, targetUUID, onlineTarget, targetName,
                                  isLeft, isRight, isShift);
                break;
                
            case "elim":
                handleEliminationAction(admin, targetUUID, onlineTarget, targetName);
                break;
                
            case "resetcap":
                handleResetCapAction(admin, targetUUID, onlineTarget, targetName);
                break;
                
            case "delete":
                // Deletion needs shift as confirmation; a plain click only warns, then the screen
                // is refreshed as usual.
                if (isShift) {
                    handleDeleteAction(admin, targetUUID, targetName);
                    // Deletion handles its own navigation
                    return;
                } else {
                    admin.sendMessage("§8[§c⚔§8] §cShift+Click to confirm deletion!");
                }
                break;
        }
        
        // Refresh GUI after action (except for delete)
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // The reopen runs one tick later, outside the click event, so the rebuilt screen shows
            // the values the handler just wrote.
            adminGUI.openPlayerGUI(admin, targetUUID);
        }, 1L);
    }
    
    private void handleStrengthAction(Player admin, UUID targetUUID, Player onlineTarget,
                                       String targetName, boolean isLeft, boolean isRight, boolean isShift) {
        // Left click adds and right click subtracts, and shift makes the step 10 instead of 1;
        // e.g. shift+right on 20 gives 10.
        double change = isShift ? 10 : 1;
        if (isRight) change = -change;
        
        // A player with no stored strength starts from the configured starting strength.
        double current = dataManager.getDouble(targetUUID, "strength", 
                                                configManager.getStartingStrength());
        double newStrength = current + change;
        
        dataManager.setDouble(targetUUID, "strength", newStrength);
        
        // Online targets get the value applied live through StrengthManager; offline targets are
        // persisted with savePlayer instead.
        if (onlineTarget != null) {
            strengthManager.setStrength(onlineTarget, newStrength);
            onlineTarget.sendMessage("§8[§c⚔§8] §7An admin changed your strength to §e" + 
                                     formatStrength(newStrength) + "§7.");
        } else {
            dataManager.savePlayer(targetUUID);
        }
        
        admin.sendMessage("§8[§c⚔§8] §7Set §e" + targetName + "§7's strength to §e" + 
                          formatStrength(newStrength));
    }
    
    private void handleSetStrengthAction(Player admin, UUID targetUUID, Player onlineTarget,
                                          String targetName, boolean isLeft, boolean isRight, boolean isShift) {
        double newStrength;
        String label;
        
        // Shift+left sets revive strength, any right click (shifted or not) sets starting
        // strength, and a plain left click sets 0.
        if (isShift && isLeft) {
            newStrength = configManager.getReviveStrength();
            label = "revive strength (" + formatStrength(newStrength) + ")";
        } else if (isRight) {
            newStrength = configManager.getStartingStrength();
            label = "starting strength (" + formatStrength(newStrength) + ")";
        } else {
            newStrength = 0;
            label = "0";
        }
        
        dataManager.setDouble(targetUUID, "strength", newStrength);
        
        if (onlineTarget != null) {
            strengthManager.setStrength(onlineTarget, newStrength);
            onlineTarget.sendMessage("§8[§c⚔§8] §7Admin set your strength to §e" + 
                                     formatStrength(newStrength) + "§7.");
        } else {
            dataManager.savePlayer(targetUUID);
        }
        
        admin.sendMessage("§8[§c⚔§8] §7Set §e" + targetName + "§7's strength to " + label);
    }
    
    private void handleStatsAction(Player admin, UUID targetUUID, Player onlineTarget,
                                    String targetName, boolean isLeft, boolean isRight, boolean isShift) {
        // Shift+left clears kills, deaths and killstreak; plain left clears kills; any other right
        // click, including shift+right, clears deaths.
        if (isShift && isLeft) {
            // Clear ALL stats
            dataManager.setInt(targetUUID, "kills", 0);
            dataManager.setInt(targetUUID, "deaths", 0);
            dataManager.setInt(targetUUID, "killstreak", 0);
            admin.sendMessage("§8[§c⚔§8] §aReset ALL stats for §e" + targetName);
        } else if (isLeft) {
            // Reset kills
            dataManager.setInt(targetUUID, "kills", 0);
            admin.sendMessage("§8[§c⚔§8] §aReset kills for §e" + targetName);
        } else if (isRight) {
            // Reset deaths
            dataManager.setInt(targetUUID, "deaths", 0);
            admin.sendMessage("§8[§c⚔§8] §aReset deaths for §e" + targetName);
        }
        
        // The save runs whatever branch ran, even when none matched.
        dataManager.savePlayer(targetUUID);
        
        if (onlineTarget != null) {
            onlineTarget.sendMessage("§8[§c⚔§8] §7An admin reset your stats.");
            // The stats manager reloads the online player's stats after the changed data has been
            // saved.
            plugin.getStatsManager().loadPlayerStats(onlineTarget);
        }
    }
    
    private void handleEliminationAction(Player admin, UUID targetUUID, Player onlineTarget,
                                          String targetName) {
        // Acts as a toggle: an eliminated player is revived, which works offline, while
        // elimination needs an online Player object.
        if (eliminationManager.isEliminated(targetUUID)) {
            // Revive
            boolean success = eliminationManager.revivePlayer(targetUUID);
            if (success) {
                admin.sendMessage("§8[§a♥§8] §aRevived §e" + targetName);
            } else {
                admin.sendMessage("§8[§c⚔§8] §cFailed to revive §e" + targetName);
            }
        } else {
            // Eliminate
            if (onlineTarget != null) {
                eliminationManager.eliminatePlayer(onlineTarget);
                admin.sendMessage("§8[§c⚔§8] §cEliminated §e" + targetName);
            } else {
                admin.sendMessage("§8[§c⚔§8] §cPlayer must be online to eliminate!");
            }
        }
    }
    
    private void handleResetCapAction(Player admin, UUID targetUUID, Player onlineTarget,
                                       String targetName) {
        // Zeroes the stored crafted strength and saves it; for an online target the live value is
        // also brought to zero by adding its negation, e.g. 12 crafted becomes
        // addCraftedStrength(-12).
        dataManager.setDouble(targetUUID, "crafted_strength", 0);
        dataManager.savePlayer(targetUUID);
        
        if (onlineTarget != null) {
            plugin.getStrengthManager().addCraftedStrength(onlineTarget, 
                    -plugin.getStrengthManager().getCraftedStrength(onlineTarget));
            onlineTarget.sendMessage("§8[§c⚔§8] §7Admin reset your crafting cap.");
        }
        
        admin.sendMessage("§8[§c⚔§8] §aReset crafting cap for §e" + targetName);
    }
    
    private void handleDeleteAction(Player admin, UUID targetUUID, String targetName) {
        // On success the admin is returned to the main list, since the target's data no longer
        // exists; on failure the current screen stays open with no refresh.
        boolean success = dataManager.deletePlayerData(targetUUID);
        
        if (success) {
            admin.sendMessage("§8[§c⚔§8] §cDeleted all data for §e" + targetName);
            adminGUI.openMainGUI(admin);
        } else {
            admin.sendMessage("§8[§c⚔§8] §cFailed to delete data for §e" + targetName);
        }
    }
    
    /**
     * Whole numbers print without decimals and others with one decimal, e.g. 15.0 gives "15" and
     * 3.14 gives "3.1".
     */
    private String formatStrength(double value) {
        if (value == (int) value) {
            return String.valueOf((int) value);
        }
        return String.format("%.1f", value);
    }
}
