// Stand-in for Bukkit's PluginDescriptionFile: what plugin.yml declares.
package org.bukkit.plugin;

import java.util.List;
import java.util.Map;

public class PluginDescriptionFile {

    private final String name;
    private final String version;
    private final String main;
    private final List<String> authors;
    private final Map<String, Map<String, Object>> commands;
    private final Map<String, Map<String, Object>> permissions;

    /**
     * Bukkit builds this from plugin.yml or takes only name, version and main class; here every
     * field is passed in directly.
     */
    public PluginDescriptionFile(String name, String version, String main, List<String> authors,
                                 Map<String, Map<String, Object>> commands,
                                 Map<String, Map<String, Object>> permissions) {
        this.name = name;
        this.version = version;
        this.main = main;
        this.authors = authors;
        this.commands = commands;
        this.permissions = permissions;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public List<String> getAuthors() {
        return authors;
    }

    /** Command name to its settings (description, usage, aliases). */
    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }

    /** Permission node to its settings (description, default). */
    public Map<String, Map<String, Object>> getPermissions() {
        return permissions;
    }
}
