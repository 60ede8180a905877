package com.quaderel;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AdminPanelTest extends ServerTest {

    private String statsLore() {
        return String.join("|", player("Alice").getOpenInventory().getTopInventory().getItem(14).getItemMeta().getLore());
    }

    @Test
    void playerPageShowsCountedStatsAndItsResetClearsThem() {
        run("join Alice", "join Bob", "op Alice", "strength set Alice 15");
        run("as Alice hit Bob", "as Alice hit Bob", "as Alice hit Bob", "as Alice hit Bob");
        run("as Alice /admin", "as Alice click 0");
        assertTrue(statsLore().contains("Kills: §a2"), statsLore());

        run("as Alice click 14 shift");
        run("as Alice /stats Alice");
        assertTrue(said("Alice").contains("Kills: 0"), said("Alice"));
        assertTrue(said("Alice").contains("Deaths: 0"));
    }
}
