// Stand-in for Bukkit's ConfigurationSection: a tree of values addressed by '.'-separated paths.
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

public interface ConfigurationSection {

    /** Keys of this section in file order; deep keys are '.'-joined paths relative to this section. */
    Set<String> getKeys(boolean deep);

    /** True when the path has a value here or in the root's defaults. */
    boolean contains(String path);

    Object get(String path);

    /** Sets the value at the path; null removes it, a Map becomes a section. */
    void set(String path, Object value);

    String getString(String path);

    String getString(String path, String def);

    int getInt(String path, int def);

    double getDouble(String path, double def);

    boolean getBoolean(String path, boolean def);

    /** The list at the path with its scalar entries as strings; empty when there is none. */
    List<String> getStringList(String path);

    /** The section at the path, or null when the value there is not a section. */
    ConfigurationSection getConfigurationSection(String path);
}
