// Stand-in for Bukkit's MemorySection: the in-memory ConfigurationSection behind every loaded
// configuration. Values live in a LinkedHashMap (file order); nested sections are MemorySections.
// Missing values fall back to the defaults attached to the root (see FileConfiguration).
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {

    private final Map<String, Object> values = new LinkedHashMap<>();
    private final MemorySection root;
    /** Path of this section from the root; "" for the root itself. */
    private final String fullPath;

    /** Creates a root section. */
    protected MemorySection() {
        this.root = this;
        this.fullPath = "";
    }

    private MemorySection(MemorySection root, String fullPath) {
        this.root = root;
        this.fullPath = fullPath;
    }

    // ---- hooks the root (FileConfiguration) overrides ----

    /** Defaults the root falls back on, or null. */
    protected ConfigurationSection rootDefaults() {
        return root == this ? null : root.rootDefaults();
    }

    /** Whether default keys count as keys of this tree (options().copyDefaults()). */
    protected boolean rootCopiesDefaults() {
        return root == this ? false : root.rootCopiesDefaults();
    }

    // ---- path handling ----

    private String childPath(String path) {
        return fullPath.isEmpty() ? path : fullPath + "." + path;
    }

    /** The value stored in this tree at the path, ignoring defaults. */
    private Object getOwn(String path) {
        if (path.isEmpty()) {
            return this;
        }
        MemorySection section = this;
        int start = 0;
        int dot;
        while ((dot = path.indexOf('.', start)) >= 0) {
            Object next = section.values.get(path.substring(start, dot));
            if (!(next instanceof MemorySection)) {
                return null;
            }
            section = (MemorySection) next;
            start = dot + 1;
        }
        return section.values.get(path.substring(start));
    }

    /** The defaults' value at the path, or null. */
    private Object getDefault(String path) {
        ConfigurationSection defaults = rootDefaults();
        return defaults == null ? null : defaults.get(childPath(path));
    }

    /** Own value, else the defaults' value, else null. */
    private Object lookup(String path) {
        Object own = getOwn(path);
        return own != null ? own : getDefault(path);
    }

    // ---- ConfigurationSection ----

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        collectKeys(keys, "", deep);
        if (rootCopiesDefaults()) {
            ConfigurationSection defaults = rootDefaults();
            Object defaultSection = defaults == null ? null
                    : (fullPath.isEmpty() ? defaults : defaults.get(fullPath));
            if (defaultSection instanceof ConfigurationSection) {
                keys.addAll(((ConfigurationSection) defaultSection).getKeys(deep));
            }
        }
        return keys;
    }

    private void collectKeys(Set<String> keys, String prefix, boolean deep) {
        for (Map.Entry<String, Object> e : values.entrySet()) {
            String key = prefix + e.getKey();
            keys.add(key);
            if (deep && e.getValue() instanceof MemorySection) {
                ((MemorySection) e.getValue()).collectKeys(keys, key + ".", true);
            }
        }
    }

    @Override
    public boolean contains(String path) {
        return lookup(path) != null;
    }

    @Override
    public Object get(String path) {
        return lookup(path);
    }

    @Override
    public void set(String path, Object value) {
        MemorySection section = this;
        int start = 0;
        int dot;
        while ((dot = path.indexOf('.', start)) >= 0) {
            String key = path.substring(start, dot);
            Object next = section.values.get(key);
            if (!(next instanceof MemorySection)) {
                if (value == null) {
                    return; // nothing there to remove
                }
                next = new MemorySection(root, section.childPath(key));
                section.values.put(key, next);
            }
            section = (MemorySection) next;
            start = dot + 1;
        }
        String key = path.substring(start);
        if (value == null) {
            section.values.remove(key);
        } else {
            section.values.put(key, section.wrap(key, value));
        }
    }

    /** Turns Maps and sections (from anywhere) into sections of this tree; other values are kept. */
    private Object wrap(String key, Object value) {
        Map<?, ?> source;
        if (value instanceof MemorySection) {
            source = ((MemorySection) value).values;
        } else if (value instanceof Map) {
            source = (Map<?, ?>) value;
        } else {
            return value;
        }
        MemorySection section = new MemorySection(root, childPath(key));
        for (Map.Entry<?, ?> e : source.entrySet()) {
            if (e.getValue() != null) {
                String childKey = String.valueOf(e.getKey());
                section.values.put(childKey, section.wrap(childKey, e.getValue()));
            }
        }
        return section;
    }

    /** Replaces all values of this section with the given map (used when loading a file). */
    protected void replaceValues(Map<?, ?> map) {
        values.clear();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            if (e.getValue() != null) {
                String key = String.valueOf(e.getKey());
                values.put(key, wrap(key, e.getValue()));
            }
        }
    }

    /**
     * This section as nested plain LinkedHashMaps, for writing out. Uses getKeys/get, so with
     * copyDefaults on, the defaults' values are included.
     */
    protected Map<String, Object> toPlainMap() {
        return plain(this);
    }

    private static Map<String, Object> plain(ConfigurationSection section) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String key : section.getKeys(false)) {
            Object value = section.get(key);
            out.put(key, value instanceof ConfigurationSection ? plain((ConfigurationSection) value) : value);
        }
        return out;
    }

    @Override
    public String getString(String path) {
        return getString(path, null);
    }

    @Override
    public String getString(String path, String def) {
        Object value = lookup(path);
        return value == null || value instanceof ConfigurationSection ? def : value.toString();
    }

    @Override
    public int getInt(String path, int def) {
        Number n = toNumber(lookup(path));
        return n == null ? def : n.intValue();
    }

    @Override
    public double getDouble(String path, double def) {
        Number n = toNumber(lookup(path));
        return n == null ? def : n.doubleValue();
    }

    /** Numbers as they are; numeric strings parsed; anything else null. */
    private static Number toNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            try {
                return Long.valueOf(s);
            } catch (NumberFormatException notLong) {
                try {
                    return Double.valueOf(s);
                } catch (NumberFormatException notDouble) {
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        Object value = lookup(path);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    private List<?> getList(String path) {
        Object value = lookup(path);
        return value instanceof List ? (List<?>) value : null;
    }

    @Override
    public List<String> getStringList(String path) {
        List<?> list = getList(path);
        if (list == null) {
            return new ArrayList<>();
        }
        List<String> out = new ArrayList<>(list.size());
        for (Object o : list) {
            if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) {
                out.add(o.toString());
            }
        }
        return out;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object own = getOwn(path);
        if (own != null) {
            return own instanceof ConfigurationSection ? (ConfigurationSection) own : null;
        }
        Object def = getDefault(path);
        return def instanceof ConfigurationSection ? (ConfigurationSection) def : null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + fullPath + "', values=" + Collections.unmodifiableMap(values) + "]";
    }
}
