// Stand-in for Bukkit's FileConfiguration: a root configuration section that can be written to a
// file, with optional defaults to fall back on and the options() object (copyDefaults, header).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.MemorySection;

public abstract class FileConfiguration extends MemorySection {

    private final FileConfigurationOptions options = new FileConfigurationOptions();
    private ConfigurationSection defaults;

    protected FileConfiguration() {
    }

    public FileConfigurationOptions options() {
        return options;
    }

    /**
     * Values missing from this configuration are looked up at the same path in these defaults.
     * With options().copyDefaults(true) they also count as keys and are written by save.
     */
    public void setDefaults(ConfigurationSection defaults) {
        this.defaults = defaults;
    }

    @Override
    protected ConfigurationSection rootDefaults() {
        return defaults;
    }

    @Override
    protected boolean rootCopiesDefaults() {
        return options.copyDefaults();
    }

    /** Writes the header (as "# " lines) and the values to the file, creating parent folders. */
    public void save(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            Files.createDirectories(parent.toPath());
        }
        StringBuilder out = new StringBuilder();
        if (!options.getHeader().isEmpty()) {
            for (String header : options.getHeader()) {
                for (String line : header.split("\n", -1)) {
                    out.append(line.isEmpty() ? "#" : "# " + line).append('\n');
                }
            }
            out.append('\n');
        }
        out.append(saveToString());
        Files.writeString(file.toPath(), out.toString(), StandardCharsets.UTF_8);
    }

    /** The values (not the header) in this format's text form. */
    protected abstract String saveToString();

    /** Replaces all values with those parsed from the text; throws on malformed input. */
    protected abstract void loadFromString(String contents);
}
