// Stand-in for Bukkit's EquipmentSlotGroup: where an item's attribute modifier applies.
package org.bukkit.inventory;

public final class EquipmentSlotGroup {

    public static final EquipmentSlotGroup ANY = new EquipmentSlotGroup("any");
    public static final EquipmentSlotGroup MAINHAND = new EquipmentSlotGroup("mainhand");

    private final String name;

    private EquipmentSlotGroup(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
