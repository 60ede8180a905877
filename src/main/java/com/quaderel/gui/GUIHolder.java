package com.quaderel.gui;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Marks an inventory as one of this plugin's GUIs. The listeners check the open inventory's
 * holder with instanceof and then switch on the type id, for example "class_selector" or
 * "admin_main".
 */
public class GUIHolder implements InventoryHolder {

    private final String guiType;

    public GUIHolder(String guiType) {
        this.guiType = guiType;
    }

    public String getGuiType() {
        return guiType;
    }

    /**
     * The holder only tags the inventory and keeps no reference to it. Nothing in the plugin asks
     * a GUIHolder for its inventory, so this always returns null.
     */
    @Override
    public Inventory getInventory() {
        return null;
    }
}
