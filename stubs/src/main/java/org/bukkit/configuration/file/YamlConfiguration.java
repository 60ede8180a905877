// Stand-in for Bukkit's YamlConfiguration: a FileConfiguration read from and written as YAML,
// using SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class YamlConfiguration extends FileConfiguration {

    private static final Logger LOGGER = Logger.getLogger(YamlConfiguration.class.getName());

    public YamlConfiguration() {
    }

    /** Loads the file; a missing file gives an empty configuration, a broken one is logged and gives an empty one. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.isFile()) {
            return config;
        }
        try {
            config.loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            LOGGER.log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }

    /** Reads and closes the reader; broken input is logged and gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try (Reader in = reader) {
            StringWriter text = new StringWriter();
            in.transferTo(text);
            config.loadFromString(text.toString());
        } catch (IOException | RuntimeException e) {
            LOGGER.log(Level.SEVERE, "Cannot load configuration from reader", e);
        }
        return config;
    }

    @Override
    protected void loadFromString(String contents) {
        Object root = new Yaml(new SafeConstructor(new LoaderOptions())).load(contents);
        if (root == null) {
            replaceValues(Map.of());
        } else if (root instanceof Map) {
            replaceValues((Map<?, ?>) root);
        } else {
            // Bukkit throws its checked InvalidConfigurationException here; this stub throws an
            // unchecked exception, which loadConfiguration catches as a RuntimeException.
            throw new IllegalArgumentException("Top level of the YAML is not a map");
        }
    }

    @Override
    protected String saveToString() {
        Map<String, Object> values = toPlainMap();
        if (values.isEmpty()) {
            return "";
        }
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dump.setIndent(2);
        dump.setWidth(Integer.MAX_VALUE);
        dump.setAllowUnicode(true);
        return new Yaml(dump).dump(values);
    }
}
