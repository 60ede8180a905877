/*
 * Reads and changes entity attributes through the Bukkit AttributeInstance API, adds weapon
 * modifiers to item meta, applies timed modifiers and builds a readable summary. Each entity
 * helper looks up the instance on every call. When the entity lacks that attribute, it does
 * nothing or returns 0, false, null or "N/A". Entity modifiers are tracked by NamespacedKey, and
 * addModifier removes any modifier with the same key first, so a repeat call replaces the amount
 * instead of stacking it. init must run before the key-building helpers and timed removal, because
 * they read the stored plugin.
 */
package com.quaderel.utils;

import com.quaderel.QuadeRelSMP;

import java.util.Collection;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlotGroup;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Attribute helpers built on the Bukkit Attribute API.
 * All modifiers are identified by NamespacedKey.
 */
public class AttributeUtils {

    /**
     * Set only by init. While it is null, createKey throws, the weapon helpers return the item
     * unchanged, and temporary modifiers are applied but never removed.
     */
    private static QuadeRelSMP plugin;

    /**
     * Stores the plugin that gives every key built here its namespace and that schedules the
     * delayed removals; a later call replaces it.
     */
    public static void init(QuadeRelSMP pluginInstance) {
        plugin = pluginInstance;
    }

    // ─── Core attribute reads ─────────────────────────────────────────────────

    public static AttributeInstance getAttribute(LivingEntity entity, Attribute attribute) {
        // Returns null when the entity has no such attribute, unlike the guarded helpers below.
        return entity.getAttribute(attribute);
    }

    public static double getBaseValue(LivingEntity entity, Attribute attribute) {
        AttributeInstance instance = entity.getAttribute(attribute);
        // A missing attribute reads as 0, which callers cannot tell apart from a real base value
        // of zero.
        return instance != null ? instance.getBaseValue() : 0;
    }

    public static double getValue(LivingEntity entity, Attribute attribute) {
        AttributeInstance instance = entity.getAttribute(attribute);
        // This is the final value after every modifier is applied, whereas getBaseValue ignores
        // modifiers.
        return instance != null ? instance.getValue() : 0;
    }

    public static void setBaseValue(LivingEntity entity, Attribute attribute, double value) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance != null) {
            // Only the base changes; existing modifiers keep applying on top, so the final value
            // can differ from the one passed in.
            instance.setBaseValue(value);
        }
    }

    // ─── Modifier management (NamespacedKey based) ────────────────────────────

    /**
     * Adds a named NamespacedKey modifier. Removes any existing modifier with the same key first.
     */
    public static void addModifier(LivingEntity entity, Attribute attribute,
                                   NamespacedKey key, double amount,
                                   AttributeModifier.Operation operation) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance == null) return;

        // Remove existing key to prevent duplicates
        removeModifier(entity, attribute, key);

        // The modifier carries the caller's key, so later removeModifier, hasModifier and
        // getModifier calls with the same key find it.
        AttributeModifier modifier = new AttributeModifier(
                key, amount, operation, EquipmentSlotGroup.ANY);
        instance.addModifier(modifier);
    }

    /** Convenience: add an additive (flat) modifier. */
    public static void addFlatModifier(LivingEntity entity, Attribute attribute,
                                        NamespacedKey key, double amount) {
        // ADD_NUMBER adds the amount straight onto the base, so 4.0 on a max health of 20 gives 24
        // when no other modifiers apply.
        addModifier(entity, attribute, key, amount, AttributeModifier.Operation.ADD_NUMBER);
    }

    /** Convenience: add a multiplicative percent modifier (0.20 = +20%). */
    public static void addPercentModifier(LivingEntity entity, Attribute attribute,
                                           NamespacedKey key, double percent) {
        // ADD_SCALAR adds base times amount, so 0.20 on a base movement speed of 0.1 gives 0.1 +
        // 0.02 = 0.12 when no other modifiers apply.
        addModifier(entity, attribute, key, percent, AttributeModifier.Operation.ADD_SCALAR);
    }

    /** Removes a specific modifier by NamespacedKey. */
    public static void removeModifier(LivingEntity entity, Attribute attribute, NamespacedKey key) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance != null) {
            // addModifier calls this before every add, whether or not the key is present.
            instance.removeModifier(key);
        }
    }

    /** Removes all modifiers from an attribute instance. */
    public static void clearModifiers(LivingEntity entity, Attribute attribute) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance == null) return;

        // Every modifier is removed, with no filter on key or namespace.
        Collection<AttributeModifier> modifiers = instance.getModifiers();
        for (AttributeModifier modifier : modifiers) {
            instance.removeModifier(modifier);
        }
    }

    /** Checks if a NamespacedKey modifier exists on the attribute. */
    public static boolean hasModifier(LivingEntity entity, Attribute attribute,
                                       NamespacedKey key) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance == null) return false;

        // Linear scan that compares full keys, namespace and path both, and stops at the first
        // match.
        for (AttributeModifier modifier : instance.getModifiers()) {
            if (modifier.getKey().equals(key)) {
                return true;
            }
        }
        return false;
    }

    /** Gets the modifier matching the given NamespacedKey, or null. */
    public static AttributeModifier getModifier(LivingEntity entity, Attribute attribute,
                                                 NamespacedKey key) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance == null) return null;

        // Same scan as hasModifier, but it returns the modifier itself so callers can read its
        // amount or operation. null covers both no match and a missing attribute.
        for (AttributeModifier modifier : instance.getModifiers()) {
            if (modifier.getKey().equals(key)) {
                return modifier;
            }
        }
        return null;
    }

    // ─── Item attribute management ────────────────────────────────────────────

    /**
     * Adds a custom attribute modifier to an item's ItemMeta.
     */
    public static ItemStack addItemModifier(ItemStack item, Attribute attribute,
                                            NamespacedKey key, double amount,
                                            AttributeModifier.Operation operation,
                                            EquipmentSlotGroup slot) {
        // A null item gives null back; an item without meta, such as air, comes back unchanged.
        if (item == null) return null;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;

        AttributeModifier modifier = new AttributeModifier(key, amount, operation, slot);
        // The modifier is added alongside whatever modifiers the meta already has; nothing with
        // this key is removed first here.
        meta.addAttributeModifier(attribute, modifier);
        // getItemMeta hands back a copy, so the change reaches the item only once the meta is
        // written back.
        item.setItemMeta(meta);
        // The same ItemStack instance is returned, changed in place, so callers may chain the call
        // or ignore the result.
        return item;
    }

    /** Sets the base attack damage for a weapon (vanilla attack = 1.0). */
    public static ItemStack setWeaponDamage(ItemStack item, double damage, String modifierName) {
        // The stored modifier is the gap from the 1.0 base, so a requested damage of 7.0 becomes a
        // +6.0 ADD_NUMBER modifier that applies only while the item is in the main hand.
        if (item == null || plugin == null) return item;
        // modifierName becomes the key path under the plugin namespace, so it must be a valid key
        // path or the constructor throws.
        NamespacedKey key = new NamespacedKey(plugin, modifierName);
        // Main hand only, since this is a handheld weapon
        return addItemModifier(item, Attribute.ATTACK_DAMAGE, key, damage - 1.0,
                AttributeModifier.Operation.ADD_NUMBER,
                EquipmentSlotGroup.MAINHAND);
    }

    /** Sets the attack speed for a weapon (vanilla attack speed = 4.0). */
    public static ItemStack setWeaponSpeed(ItemStack item, double speed, String modifierName) {
        // Same gap rule against a 4.0 base: a requested speed of 1.6 becomes a -2.4 modifier.
        if (item == null || plugin == null) return item;
        NamespacedKey key = new NamespacedKey(plugin, modifierName);
        // Main hand only, same as the damage modifier
        return addItemModifier(item, Attribute.ATTACK_SPEED, key, speed - 4.0,
                AttributeModifier.Operation.ADD_NUMBER,
                EquipmentSlotGroup.MAINHAND);
    }

    /** Removes all custom attribute modifiers from an item. */
    public static ItemStack clearItemModifiers(ItemStack item) {
        if (item == null) return null;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;

        // Walks every registered attribute and strips its modifiers, so every modifier on the item
        // goes, not only ones built here.
        for (Attribute attribute : Registry.ATTRIBUTE) {
            // Once the meta has no modifiers left, the remaining iterations skip the removal call.
            if (meta.hasAttributeModifiers()) {
                meta.removeAttributeModifier(attribute);
            }
        }

        // Writes the stripped copy back onto the item, as addItemModifier does.
        item.setItemMeta(meta);
        return item;
    }

    // ─── Player-specific attribute helpers ────────────────────────────────────

    public static double getMaxHealth(Player player) {
        // Returns the final max health including modifiers, while setMaxHealth below changes only
        // the base.
        return getValue(player, Attribute.MAX_HEALTH);
    }

    public static void setMaxHealth(Player player, double health) {
        setBaseValue(player, Attribute.MAX_HEALTH, health);
    }

    public static double getAttackDamage(Player player) {
        return getValue(player, Attribute.ATTACK_DAMAGE);
    }

    public static double getAttackSpeed(Player player) {
        return getValue(player, Attribute.ATTACK_SPEED);
    }

    public static double getMovementSpeed(Player player) {
        return getValue(player, Attribute.MOVEMENT_SPEED);
    }

    public static void setMovementSpeed(Player player, double speed) {
        // Changes only the base value; speed modifiers still apply on top, so getMovementSpeed can
        // return a different number.
        setBaseValue(player, Attribute.MOVEMENT_SPEED, speed);
    }

    public static double getArmor(Player player) {
        return getValue(player, Attribute.ARMOR);
    }

    public static double getArmorToughness(Player player) {
        return getValue(player, Attribute.ARMOR_TOUGHNESS);
    }

    public static double getKnockbackResistance(Player player) {
        return getValue(player, Attribute.KNOCKBACK_RESISTANCE);
    }

    // ─── Temporary modifier helpers ───────────────────────────────────────────

    /**
     * Applies a temporary NamespacedKey modifier then auto-removes it after durationTicks.
     */
    public static void addTemporaryModifier(LivingEntity entity, Attribute attribute,
                                             NamespacedKey key, double amount,
                                             AttributeModifier.Operation operation,
                                             int durationTicks) {
        // The modifier takes effect immediately; its removal is queued only when init has run.
        addModifier(entity, attribute, key, amount, operation);

        if (plugin != null) {
            // Runs on the Bukkit scheduler after durationTicks ticks; at 20 ticks a second, 100
            // ticks is about five seconds.
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                // Removal goes by key. If the same key was added again before this fires, the
                // newer modifier is removed too, and the newer timer later finds nothing.
                removeModifier(entity, attribute, key);
            }, durationTicks);
        }
    }

    /** Temporary flat modifier. */
    public static void addTemporaryFlatModifier(LivingEntity entity, Attribute attribute,
                                                 NamespacedKey key, double amount,
                                                 int durationTicks) {
        // Flat form of the timed modifier, for example +2.0 armor for 200 ticks.
        addTemporaryModifier(entity, attribute, key, amount,
                AttributeModifier.Operation.ADD_NUMBER, durationTicks);
    }

    /** Temporary percent modifier (0.20 = +20%). */
    public static void addTemporaryPercentModifier(LivingEntity entity, Attribute attribute,
                                                    NamespacedKey key, double percent,
                                                    int durationTicks) {
        // With 0.20, the attribute gains a fifth of its base value for the duration.
        addTemporaryModifier(entity, attribute, key, percent,
                AttributeModifier.Operation.ADD_SCALAR, durationTicks);
    }

    // ─── Key creation & display ───────────────────────────────────────────────

    /** Creates a NamespacedKey for use with this plugin. Call this wherever you need a key. */
    public static NamespacedKey createKey(String name) {
        if (plugin == null) {
            // NamespacedKey needs the plugin for its namespace, so this throws until init has been
            // called.
            throw new IllegalStateException("AttributeUtils not initialized");
        }
        return new NamespacedKey(plugin, name);
    }

    /** Returns a formatted summary of all modifiers on an attribute. */
    public static String getModifierSummary(LivingEntity entity, Attribute attribute) {
        AttributeInstance instance = entity.getAttribute(attribute);
        // "N/A" marks an entity without this attribute, unlike "None", which means the attribute
        // exists with no modifiers.
        if (instance == null) return "N/A";

        StringBuilder sb = new StringBuilder();
        sb.append("Base: ").append(instance.getBaseValue());
        sb.append(", Final: ").append(instance.getValue());
        sb.append(", Modifiers: ");

        Collection<AttributeModifier> modifiers = instance.getModifiers();
        if (modifiers.isEmpty()) {
            sb.append("None");
        } else {
            for (AttributeModifier mod : modifiers) {
                // Only the key path is printed, not the namespace, so a summary reads like "Base:
                // 20.0, Final: 24.0, Modifiers: " followed by "  - bonus: 4.0 (ADD_NUMBER)" on a
                // new line.
                sb.append("\n  - ").append(mod.getKey().getKey())
                  .append(": ").append(mod.getAmount())
                  .append(" (").append(mod.getOperation().name()).append(")");
            }
        }
        return sb.toString();
    }

    /**
     * Copies all base (non-modifier) attribute values from one entity to another.
     */
    public static void copyAttributes(LivingEntity from, LivingEntity to) {
        // Walks the whole attribute registry; attributes that either entity lacks are skipped by
        // the null check below.
        for (Attribute attribute : Registry.ATTRIBUTE) {
            // An exception from one attribute is caught inside the loop, so the rest still copy.
            try {
                AttributeInstance fromInstance = from.getAttribute(attribute);
                AttributeInstance toInstance = to.getAttribute(attribute);
                if (fromInstance == null || toInstance == null) continue;

                // Copy the base value only — modifiers are NOT transferred
                toInstance.setBaseValue(fromInstance.getBaseValue());
            } catch (Exception ignored) {
                // Attributes that fail to copy are skipped
            }
        }
    }
}
