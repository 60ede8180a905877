/*
 * Stores and reads typed values in persistent data containers on players and on item meta. Player
 * methods build a key in the plugin's namespace from a plain string on each call. Item methods
 * take a ready NamespacedKey and work on an ItemMeta, which the caller must write back with
 * setItemMeta for the change to reach the stack. Scalar getters return the caller's default only
 * when the key is absent, and array getters return null then. Booleans are stored as a byte of 1
 * or 0, and the class holds no state of its own.
 */
package com.quaderel.utils;

import com.quaderel.QuadeRelSMP;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Persistent data helpers built on the Bukkit PersistentDataContainer API.
 */
public class PDCUtils {

    // === Player PDC Operations ===

    public static void setString(QuadeRelSMP plugin, Player player, String key, String value) {
        // The key is the plugin namespace plus this string, so the same name used by another
        // plugin stays separate; the string must be a valid key path or the constructor throws.
        NamespacedKey nsKey = new NamespacedKey(plugin, key);
        // Overwrites whatever is already stored under this key.
        player.getPersistentDataContainer().set(nsKey, PersistentDataType.STRING, value);
    }

    public static String getString(QuadeRelSMP plugin, Player player, String key, String defaultValue) {
        NamespacedKey nsKey = new NamespacedKey(plugin, key);
        PersistentDataContainer pdc = player.getPersistentDataContainer();
        // has without a type checks presence only. Each key must keep one type, because the typed
        // get below throws IllegalArgumentException instead of returning the default when the
        // stored type differs.
        if (pdc.has(nsKey)) {
            String value = pdc.get(nsKey, PersistentDataType.STRING);
            // The default also covers a null from get, though a present key normally yields a
            // value.
            return value != null ? value : defaultValue;
        }
        return defaultValue;
    }

    public static void setDouble(QuadeRelSMP plugin, Player player, String key, double value) {
        NamespacedKey nsKey = new NamespacedKey(plugin, key);
        player.getPersistentDataContainer().set(nsKey, PersistentDataType.DOUBLE, value);
    }

    public static double getDouble(QuadeRelSMP plugin, Player player, String key, double defaultValue) {
        NamespacedKey nsKey = new NamespacedKey(plugin, key);
        PersistentDataContainer pdc = player.getPersistentDataContainer();
        if (pdc.has(nsKey)) {
            Double value = pdc.get(nsKey, PersistentDataType.DOUBLE);
            // The boxed Double is unboxed here; the default is used if it is null.
            return value != null ? value : defaultValue;
        }
        return defaultValue;
    }

    public static void setInt(QuadeRelSMP plugin, Player player, String key, int value) {
        NamespacedKey nsKey = new NamespacedKey(plugin, key);
        player.getPersistentDataContainer().set(nsKey, PersistentDataType.INTEGER, value);
    }

    public static int getInt(QuadeRelSMP plugin, Player player, String key, int defaultValue) {
        NamespacedKey nsKey = new NamespacedKey(plugin, key);
        PersistentDataContainer pdc = player.getPersistentDataContainer();
        if (pdc.has(nsKey)) {
            Integer value = pdc.get(nsKey, PersistentDataType.INTEGER);
            // The same presence-then-get pattern as getString, with an Integer unboxed to int.
            return value != null ? value : defaultValue;
        }
        return defaultValue;
    }

    public static void setLong(QuadeRelSMP plugin, Player player, String key, long value) {
        NamespacedKey nsKey = new NamespacedKey(plugin, key);
        player.getPersistentDataContainer().set(nsKey, PersistentDataType.LONG, value);
    }

    public static long getLong(QuadeRelSMP plugin, Player player, String key, long defaultValue) {
        NamespacedKey nsKey = new NamespacedKey(plugin, key);
        PersistentDataContainer pdc = player.getPersistentDataContainer();
        if (pdc.has(nsKey)) {
            // Same pattern for LONG; an int stored under this key would not match this type.
            Long value = pdc.get(nsKey, PersistentDataType.LONG);
            return value != null ? value : defaultValue;
        }
        return defaultValue;
    }

    public static void setBoolean(QuadeRelSMP plugin, Player player, String key, boolean value) {
        NamespacedKey nsKey = new NamespacedKey(plugin, key);
        // true is stored as byte 1 and false as 0, which getBoolean reads back.
        player.getPersistentDataContainer().set(nsKey, PersistentDataType.BYTE, (byte) (value ? 1 : 0));
    }

    public static boolean getBoolean(QuadeRelSMP plugin, Player player, String key, boolean defaultValue) {
        NamespacedKey nsKey = new NamespacedKey(plugin, key);
        PersistentDataContainer pdc = player.getPersistentDataContainer();
        if (pdc.has(nsKey)) {
            Byte value = pdc.get(nsKey, PersistentDataType.BYTE);
            // A present byte counts as true only when it equals exactly 1, so a stored 2 reads
            // false. The default applies only when the key is missing, so a stored false stays
            // false even with a default of true.
            return value != null && value == 1;
        }
        return defaultValue;
    }

    public static boolean has(QuadeRelSMP plugin, Player player, String key) {
        NamespacedKey nsKey = new NamespacedKey(plugin, key);
        // True for a value of any type stored under this key.
        return player.getPersistentDataContainer().has(nsKey);
    }

    public static void remove(QuadeRelSMP plugin, Player player, String key) {
        NamespacedKey nsKey = new NamespacedKey(plugin, key);
        // Removing a key that is not present leaves the container unchanged.
        player.getPersistentDataContainer().remove(nsKey);
    }

    // === ItemStack PDC Operations ===

    public static void setBoolean(ItemMeta meta, NamespacedKey key, boolean value) {
        // Only this meta changes; the item keeps its old data until the meta is set back on it.
        meta.getPersistentDataContainer().set(key, PersistentDataType.BYTE, (byte) (value ? 1 : 0));
    }

    public static boolean getBoolean(ItemMeta meta, NamespacedKey key, boolean defaultValue) {
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        if (pdc.has(key)) {
            Byte value = pdc.get(key, PersistentDataType.BYTE);
            // Same byte rule as the player getBoolean: only 1 reads true.
            return value != null && value == 1;
        }
        return defaultValue;
    }

    public static void setDouble(ItemMeta meta, NamespacedKey key, double value) {
        meta.getPersistentDataContainer().set(key, PersistentDataType.DOUBLE, value);
    }

    public static double getDouble(ItemMeta meta, NamespacedKey key, double defaultValue) {
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        if (pdc.has(key)) {
            Double value = pdc.get(key, PersistentDataType.DOUBLE);
            // Same default-on-absence rule as the player form, but keyed by the caller's
            // NamespacedKey as given.
            return value != null ? value : defaultValue;
        }
        return defaultValue;
    }

    public static void setString(ItemMeta meta, NamespacedKey key, String value) {
        meta.getPersistentDataContainer().set(key, PersistentDataType.STRING, value);
    }

    public static String getString(ItemMeta meta, NamespacedKey key, String defaultValue) {
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        if (pdc.has(key)) {
            String value = pdc.get(key, PersistentDataType.STRING);
            return value != null ? value : defaultValue;
        }
        return defaultValue;
    }

    public static void setInt(ItemMeta meta, NamespacedKey key, int value) {
        meta.getPersistentDataContainer().set(key, PersistentDataType.INTEGER, value);
    }

    public static int getInt(ItemMeta meta, NamespacedKey key, int defaultValue) {
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        if (pdc.has(key)) {
            Integer value = pdc.get(key, PersistentDataType.INTEGER);
            return value != null ? value : defaultValue;
        }
        return defaultValue;
    }

    public static boolean has(ItemMeta meta, NamespacedKey key) {
        // Checks the meta's container, which may differ from the stack until the meta is written
        // back.
        return meta.getPersistentDataContainer().has(key);
    }

    public static void remove(ItemMeta meta, NamespacedKey key) {
        // As with the setters, the removal reaches the item only after setItemMeta.
        meta.getPersistentDataContainer().remove(key);
    }

    // === Byte Array Operations ===

    public static void setByteArray(QuadeRelSMP plugin, Player player, String key, byte[] value) {
        NamespacedKey nsKey = new NamespacedKey(plugin, key);
        // The array is stored under BYTE_ARRAY; read it back only with getByteArray.
        player.getPersistentDataContainer().set(nsKey, PersistentDataType.BYTE_ARRAY, value);
    }

    public static byte[] getByteArray(QuadeRelSMP plugin, Player player, String key) {
        NamespacedKey nsKey = new NamespacedKey(plugin, key);
        PersistentDataContainer pdc = player.getPersistentDataContainer();
        if (pdc.has(nsKey)) {
            // Returns the stored array; absence gives null, so callers must check for it.
            return pdc.get(nsKey, PersistentDataType.BYTE_ARRAY);
        }
        return null;
    }

    // === Int Array Operations ===

    public static void setIntArray(QuadeRelSMP plugin, Player player, String key, int[] value) {
        NamespacedKey nsKey = new NamespacedKey(plugin, key);
        // Stored under INTEGER_ARRAY, which getIntArray reads back.
        player.getPersistentDataContainer().set(nsKey, PersistentDataType.INTEGER_ARRAY, value);
    }

    public static int[] getIntArray(QuadeRelSMP plugin, Player player, String key) {
        NamespacedKey nsKey = new NamespacedKey(plugin, key);
        PersistentDataContainer pdc = player.getPersistentDataContainer();
        if (pdc.has(nsKey)) {
            // Returns the stored array; null when the key is absent.
            return pdc.get(nsKey, PersistentDataType.INTEGER_ARRAY);
        }
        return null;
    }
}
