package com.quaderel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;

/**
 * Starts the stand-in server in a fresh folder with the real plug-in enabled, as the server does,
 * and drives it with the console lines a user types.
 */
abstract class ServerTest {

    @TempDir
    Path folder;

    StandInServer server;
    QuadeRelSMP plugin;

    @BeforeEach
    void startServer() {
        server = new StandInServer(folder.toFile());
        plugin = (QuadeRelSMP) server.load(getClass().getClassLoader());
        server.enable();
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    /** Runs console lines, as typed at the stand-in server. */
    void run(String... lines) {
        for (String line : lines) server.run(line);
    }

    /** Everything the player was shown, one entry a line. */
    List<String> sent(String name) {
        return server.getKnownPlayer(name).getReceived();
    }

    /** Everything the player was shown, as one text. */
    String said(String name) {
        return String.join("\n", sent(name));
    }

    /** Gives the player each ingredient ("MATERIAL [COUNT]"), then crafts the recipe, as a player does. */
    void craft(String name, String key, String... ingredients) {
        for (String ingredient : ingredients) run("give " + name + " " + ingredient);
        run("as " + name + " craft " + key);
    }

    StandInPlayer player(String name) {
        return server.getKnownPlayer(name);
    }

    /** Writes values into the plug-in's config.yml, then reloads it as an admin would. */
    void configure(Object... pathsAndValues) {
        File file = new File(plugin.getDataFolder(), "config.yml");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        for (int i = 0; i < pathsAndValues.length; i += 2) config.set((String) pathsAndValues[i], pathsAndValues[i + 1]);
        try {
            config.save(file);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        run("ussmp reload");
    }
}
