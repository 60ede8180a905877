// Stand-in for Bukkit's FileConfigurationOptions (and YamlConfigurationOptions): the options() of a
// FileConfiguration, holding the copyDefaults flag and the header written at the top on save.
package org.bukkit.configuration.file;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileConfigurationOptions {

    private boolean copyDefaults;
    private List<String> header = Collections.emptyList();

    FileConfigurationOptions() {
    }

    public boolean copyDefaults() {
        return copyDefaults;
    }

    /** When true, the defaults' values count as keys and are written by save. */
    public FileConfigurationOptions copyDefaults(boolean value) {
        this.copyDefaults = value;
        return this;
    }

    public List<String> getHeader() {
        return header;
    }

    /** Lines written as "# " comments at the top of the file on save; null clears the header. */
    public FileConfigurationOptions setHeader(List<String> value) {
        this.header = value == null ? Collections.emptyList()
                : Collections.unmodifiableList(new ArrayList<>(value));
        return this;
    }
}
