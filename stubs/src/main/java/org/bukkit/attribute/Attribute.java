// Stand-in for Bukkit's Attribute, with each attribute's base value for a player.
package org.bukkit.attribute;

public enum Attribute {
    MAX_HEALTH(20.0), ATTACK_DAMAGE(1.0), ATTACK_SPEED(4.0), MOVEMENT_SPEED(0.1), ARMOR(0.0),
    ARMOR_TOUGHNESS(0.0), KNOCKBACK_RESISTANCE(0.0);

    private final double playerBase;

    Attribute(double playerBase) {
        this.playerBase = playerBase;
    }

    /** The value a player's attribute starts from. */
    public double getPlayerBase() {
        return playerBase;
    }
}
