// Stand-in for Bukkit's PotionEffectType: the effects the plug-in gives or checks.
package org.bukkit.potion;

/**
 * Only ten effect types exist here, while Bukkit defines many more.
 */
public final class PotionEffectType {

    public static final PotionEffectType BLINDNESS = new PotionEffectType("blindness");
    public static final PotionEffectType FIRE_RESISTANCE = new PotionEffectType("fire_resistance");
    public static final PotionEffectType HASTE = new PotionEffectType("haste");
    public static final PotionEffectType MINING_FATIGUE = new PotionEffectType("mining_fatigue");
    public static final PotionEffectType RESISTANCE = new PotionEffectType("resistance");
    public static final PotionEffectType SLOWNESS = new PotionEffectType("slowness");
    public static final PotionEffectType SLOW_FALLING = new PotionEffectType("slow_falling");
    public static final PotionEffectType SPEED = new PotionEffectType("speed");
    public static final PotionEffectType STRENGTH = new PotionEffectType("strength");
    public static final PotionEffectType WEAKNESS = new PotionEffectType("weakness");

    private final String name;

    private PotionEffectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
