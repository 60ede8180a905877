// Part of the stand-in server: an entity's attribute, its own modifiers plus those of the items it holds.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;

public class StandInAttribute implements AttributeInstance {

    private final Attribute attribute;
    private final Supplier<List<AttributeModifier>> equipment;
    private final Map<NamespacedKey, AttributeModifier> modifiers = new LinkedHashMap<>();
    private double base;

    public StandInAttribute(Attribute attribute, Supplier<List<AttributeModifier>> equipment) {
        this.attribute = attribute;
        this.equipment = equipment;
        this.base = attribute.getPlayerBase();
    }

    @Override
    public Attribute getAttribute() {
        return attribute;
    }

    @Override
    public double getBaseValue() {
        return base;
    }

    @Override
    public void setBaseValue(double value) {
        base = value;
    }

    @Override
    public Collection<AttributeModifier> getModifiers() {
        // Held-item modifiers are left out here though getValue counts them; in the game they sit
        // on the instance and are listed.
        return new ArrayList<>(modifiers.values());
    }

    /** As in the game, a key can be applied once. */
    @Override
    public void addModifier(AttributeModifier modifier) {
        if (modifiers.containsKey(modifier.getKey())) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        modifiers.put(modifier.getKey(), modifier);
    }

    @Override
    public void removeModifier(AttributeModifier modifier) {
        modifiers.remove(modifier.getKey());
    }

    @Override
    public void removeModifier(NamespacedKey key) {
        modifiers.remove(key);
    }

    /**
     * Base, plus ADD_NUMBER amounts, times (1 + ADD_SCALAR amounts), times each (1 + MULTIPLY_SCALAR_1);
     * as in the game, never below 0 (attack damage ranges from 0 to 2048).
     */
    @Override
    public double getValue() {
        List<AttributeModifier> all = new ArrayList<>(modifiers.values());
        all.addAll(equipment.get());
        double value = base;
        for (AttributeModifier m : all) {
            if (m.getOperation() == AttributeModifier.Operation.ADD_NUMBER) value += m.getAmount();
        }
        double scalar = 1;
        for (AttributeModifier m : all) {
            if (m.getOperation() == AttributeModifier.Operation.ADD_SCALAR) scalar += m.getAmount();
        }
        value *= scalar;
        for (AttributeModifier m : all) {
            if (m.getOperation() == AttributeModifier.Operation.MULTIPLY_SCALAR_1) value *= 1 + m.getAmount();
        }
        // Only the floor is applied here; the game also caps the result at each attribute's
        // maximum.
        return Math.max(0, value);
    }
}
