// Stand-in for Bukkit's Enchantment: the enchantments the plug-in puts on its items.
package org.bukkit.enchantments;

public final class Enchantment {

    public static final Enchantment BANE_OF_ARTHROPODS = new Enchantment("bane_of_arthropods");
    public static final Enchantment EFFICIENCY = new Enchantment("efficiency");
    public static final Enchantment FIRE_ASPECT = new Enchantment("fire_aspect");
    public static final Enchantment KNOCKBACK = new Enchantment("knockback");
    public static final Enchantment LOOTING = new Enchantment("looting");
    public static final Enchantment MENDING = new Enchantment("mending");
    public static final Enchantment SHARPNESS = new Enchantment("sharpness");
    public static final Enchantment SMITE = new Enchantment("smite");
    public static final Enchantment UNBREAKING = new Enchantment("unbreaking");

    private final String name;

    private Enchantment(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
