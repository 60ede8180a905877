// Stand-in for Bukkit's Plugin.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;

/**
 * Bukkit's Plugin declares many more methods.
 */
public interface Plugin {

    String getName();

    Server getServer();

    Logger getLogger();

    File getDataFolder();

    PluginDescriptionFile getDescription();

    boolean isEnabled();
}
