// Stand-in for Bukkit's AttributeInstance: a base value and its modifiers.
package org.bukkit.attribute;

import java.util.Collection;

import org.bukkit.NamespacedKey;

public interface AttributeInstance {

    Attribute getAttribute();

    double getBaseValue();

    void setBaseValue(double value);

    Collection<AttributeModifier> getModifiers();

    void addModifier(AttributeModifier modifier);

    void removeModifier(AttributeModifier modifier);

    void removeModifier(NamespacedKey key);

    /** Base plus every modifier, applied as the game does. */
    double getValue();
}
