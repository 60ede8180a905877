/*
 * Drives the admin panel through scripted commands, clicks and ticks, then reads the results from
 * the plugin's managers and from the messages each player received. It covers the stats shown on a
 * player page, paging through the player list, each action button on a player page, and the
 * permission check on both the command and the clicks.
 */
package com.quaderel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

class AdminPanelTest extends ServerTest {

    /**
     * Joins every lore line of the item in slot 14 of Alice's open panel with "|", so one contains
     * check covers the whole tooltip. It needs a panel with a lored item in that slot to be open.
     */
    private String statsLore() {
        return String.join("|", player("Alice").getOpenInventory().getTopInventory().getItem(14).getItemMeta().getLore());
    }

    /**
     * The newest line sent to the player, used here to see which panel title opened.
     */
    private String last(String name) {
        List<String> lines = sent(name);
        return lines.get(lines.size() - 1);
    }

    private double strength(String name) {
        return plugin.getStrengthManager().getStrength(player(name));
    }

    @Test
    void playerPageShowsCountedStatsAndItsResetClearsThem() {
        run("join Alice", "join Bob", "op Alice", "strength set Alice 15");
        run("as Alice hit Bob", "as Alice hit Bob", "as Alice hit Bob", "as Alice hit Bob");
        // Slot 0 is Alice's own page, where her four hits on Bob are expected to count as two
        // kills.
        run("as Alice /admin", "as Alice click 0");
        assertTrue(statsLore().contains("Kills: §a2"), statsLore());

        // The shift-click reset is checked through /stats, so it must change the stored stats and
        // not just the icon.
        run("as Alice click 14 shift");
        run("as Alice /stats Alice");
        assertTrue(said("Alice").contains("Kills: 0"), said("Alice"));
        assertTrue(said("Alice").contains("Deaths: 0"));
    }

    @Test
    void listPagesAndEveryActionOnAPlayerPage() {
        // Distinct starting and revive values let the slot 12 assertions tell the three resets
        // apart.
        configure("strength.starting-strength", 1.0, "revive.revive-strength", 3.0);
        // With 44 extra players, the 46 entries reach a second list page; slot 53 moves forward
        // and slot 45 moves back.
        for (int i = 1; i <= 44; i++) run("join P" + i);
        run("join Alice", "join Bob", "op Alice", "as Alice /admin", "as Alice click 53");
        assertEquals("opens: Admin Panel - Players (Page 2)", last("Alice"));
        run("as Alice click 45", "as Alice click 1");
        assertEquals("opens: Admin - Bob", last("Alice"));

        // The three click kinds on slot 10 together take Bob from 1.0 to 11.0, and the button
        // keeps its icon and leaves the cursor empty.
        run("as Alice click 10", "tick 1", "as Alice click 10 right", "tick 1", "as Alice click 10 shift", "tick 1");
        assertEquals(11.0, strength("Bob"));
        assertTrue(player("Alice").getItemOnCursor().getType().isAir());
        assertEquals(Material.BLAZE_POWDER, player("Alice").getOpenInventory().getTopInventory().getItem(10).getType());
        run("as Alice click 12 right", "tick 1");
        assertEquals(1.0, strength("Bob"));
        run("as Alice click 12 shift", "tick 1");
        assertEquals(3.0, strength("Bob"));
        run("as Alice click 12", "tick 1");
        assertEquals(0.0, strength("Bob"));

        // Bob turns 2 strength into dust and uses it, so 2.0 is counted as crafted strength, which
        // slot 32 clears.
        run("strength set Bob 3", "as Bob /withdraw 2", "as Bob use");
        assertEquals(2.0, plugin.getStrengthManager().getCraftedStrength(player("Bob")));
        run("as Alice click 32", "tick 1");
        assertEquals(0.0, plugin.getStrengthManager().getCraftedStrength(player("Bob")));

        UUID bob = player("Bob").getUniqueId();
        // Slot 28 toggles elimination, so the second click undoes the first.
        run("as Alice click 28", "tick 1");
        assertTrue(plugin.getEliminationManager().isEliminated(bob));
        run("as Alice click 28", "tick 1");
        assertFalse(plugin.getEliminationManager().isEliminated(bob));

        run("as Alice click 34", "tick 1");
        assertTrue(plugin.getPlayerDataManager().hasDataFile(bob));
        // Only the shift-click deletes the data file, and it sends Alice back to list page 1.
        run("as Alice click 34 shift");
        assertEquals("opens: Admin Panel - Players (Page 1)", last("Alice"));
        assertFalse(plugin.getPlayerDataManager().hasDataFile(bob));
    }

    @Test
    void withoutAdminPermissionNothingIsDone() {
        run("join Alice", "join Bob", "as Bob /admin");
        assertTrue(said("Bob").contains("You don't have permission"), said("Bob"));
        // Bob's view stays his own, so the panel never opened.
        assertTrue(player("Bob").getOpenInventory().isOwn());

        // A page left open after the permission is gone: its buttons act no more and hold their items.
        plugin.getAdminPlayerGUI().openPlayerGUI(player("Bob"), player("Alice").getUniqueId());
        // The page is opened directly, so only the click handler's own permission check stops the
        // button.
        run("as Bob click 10", "tick 1");
        assertEquals(0.0, strength("Alice"));
        assertTrue(player("Bob").getItemOnCursor().getType().isAir());
    }
}
