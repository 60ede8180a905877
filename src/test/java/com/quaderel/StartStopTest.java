/*
 * Checks the plug-in's life cycle: what enabling registers, what stopping saves and removes, and
 * what a config reload changes. The disable test starts again in the same temporary folder to show
 * that saved data is read back.
 */
package com.quaderel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.junit.jupiter.api.Test;

class StartStopTest extends ServerTest {

    @Test
    void enableRegistersCommandsRecipesPlaceholdersAndStrength() {
        // Each of these eleven names must have an executor, which matches the count the plug-in
        // logs below.
        for (String name : List.of("withdraw", "revive", "eliminate", "strength", "recipes", "class", "ussmp",
                "stats", "ultimate", "admin", "notifications")) {
            assertNotNull(server.getPluginCommand(name).getExecutor(), name);
        }
        // Thirteen recipes and exactly one placeholder expansion must be registered after
        // enabling.
        assertEquals(13, server.getRecipes().size());
        assertEquals(1, PlaceholderExpansion.getRegistered().size());
        assertTrue(server.getTranscript().contains("[QuadeRelSMP] [Commands] Registered 11 commands"));

        run("join Alice", "as Alice /strength check");
        assertTrue(said("Alice").contains("Strength: 0"));
    }

    @Test
    void disableSavesDataAndUnregisters() {
        // Alice starts at 5 strength. After four hits on Bob and a stop, the restart finds her at
        // 6 with one kill, so the hits ended in a kill worth one strength.
        run("join Alice", "join Bob", "strength set Alice 5", "as Alice hit Bob", "as Alice hit Bob", "as Alice hit Bob",
                "as Alice hit Bob", "stop");
        File data = plugin.getDataFolder();
        assertTrue(new File(data, "playerdata/" + player("Alice").getUniqueId() + ".yml").isFile());
        assertTrue(new File(data, "elimination-data.yml").isFile());
        assertTrue(server.getRecipes().isEmpty());
        assertTrue(PlaceholderExpansion.getRegistered().isEmpty());

        startServer(); // a new start in the same folder
        run("join Alice");
        assertEquals(6, plugin.getStrengthManager().getStrength(player("Alice")));
        assertEquals(1, plugin.getStatsManager().getKills(player("Alice")));
    }

    @Test
    void reloadReadsTheEditedConfig() {
        configure("features.recipes-enabled", false);
        assertTrue(server.getRecipes().isEmpty());
        assertTrue(server.getTranscript().contains("[console] [⚔] Plugin configuration reloaded!"));

        // With an ultimate count of 2, the second crossbow hit shows the 4.0x message. With a
        // shield duration of 20, Bob's invincibility ends 20 ticks after he uses his shield.
        configure("abilities.crossbow-ultimate-count", 2, "abilities.shield-invincibility-duration", 20);
        run("join Alice", "join Bob", "as Alice /class select crossbow", "as Bob /class select shield", "strength set all 5",
                "give Alice CROSSBOW", "give Bob SHIELD", "as Alice shoot Bob crossbow 1", "as Alice shoot Bob crossbow 1",
                "as Bob use", "tick 20");
        assertTrue(said("Alice").contains("[🎯] 4.0x Damage! (hit #2)"), said("Alice"));
        assertTrue(said("Bob").contains("Invincibility has ended."), said("Bob"));
    }
}
