// Stand-in for Bukkit's Particle: the names the plug-in spawns; the stand-in server draws nothing.
package org.bukkit;

public enum Particle {
    BLOCK, BUBBLE, BUBBLE_COLUMN_UP, CAMPFIRE_COSY_SMOKE, CAMPFIRE_SIGNAL_SMOKE, CRIT, DAMAGE_INDICATOR,
    DRAGON_BREATH, DRIPPING_WATER, DUST, ELECTRIC_SPARK, ENCHANT, ENCHANTED_HIT, END_ROD, EXPLOSION,
    EXPLOSION_EMITTER, FLAME, HAPPY_VILLAGER, HEART, LARGE_SMOKE, LAVA, PORTAL, REVERSE_PORTAL, SMOKE,
    SNOWFLAKE, SONIC_BOOM, SOUL, SOUL_FIRE_FLAME, SPLASH, TOTEM_OF_UNDYING;

    /** Colour and size of a DUST particle; the stand-in draws no particles. */
    public static class DustOptions {

        public DustOptions(Color color, float size) {
        }
    }
}
