/*
 * Checks the plug-in's chest menus end to end. Each test joins players, opens a screen by command,
 * by waiting ticks or by using an item, and then clicks slots by number. A change of screen is
 * read from the last line the player was sent, which must be "opens: <title>". Chat replies are
 * searched across all of the player's text. Slot contents are read from the open top inventory,
 * and class and strength are read from the plug-in's managers.
 */
package com.quaderel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaderel.enums.WeaponClass;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;

class ScreensTest extends ServerTest {

    /**
     * Throws IndexOutOfBoundsException when the player was sent nothing, so call it only after a
     * step that sends a line.
     */
    private String last(String name) {
        List<String> lines = sent(name);
        return lines.get(lines.size() - 1);
    }

    /**
     * The top inventory is the menu itself, not the player's own slots beneath it.
     */
    private Inventory screen(String name) {
        return player(name).getOpenInventory().getTopInventory();
    }

    @Test
    void helpMenuOpensEachPageAndGoesBack() {
        run("join Alice", "as Alice /ussmp");
        // Index i is the button in slot 19 + i. The null at index 2 marks slot 21, which opens
        // Custom Recipes instead of a help page.
        String[] pages = {"Strength System", "Weapon Classes", null, "Elimination System", "Revive System",
                "Withdraw System", "Commands"};
        for (int i = 0; i < pages.length; i++) {
            run("as Alice click " + (19 + i));
            if (pages[i] == null) {
                assertEquals("opens: Custom Recipes", last("Alice"));
                // Reopens help by command, because this branch does not use the slot 40 back
                // button that the help pages have.
                run("as Alice /ussmp");
                continue;
            }
            assertEquals("opens: Help: " + pages[i], last("Alice"));
            run("as Alice click 40");
            assertEquals("opens: QuadeRelSMP - Help", last("Alice"));
        }
        // A shift-click and then a plain click on slot 4 must leave the nether star in place and
        // the cursor empty, so menu icons cannot be taken.
        run("as Alice click 4 shift", "as Alice click 4");
        assertEquals(Material.NETHER_STAR, screen("Alice").getItem(4).getType());
        assertTrue(player("Alice").getItemOnCursor().getType().isAir());
        run("as Alice click 49");
        assertTrue(player("Alice").getOpenInventory().isOwn());
    }

    @Test
    void strengthScreenButtons() {
        run("join Alice", "as Alice /strength", "as Alice click 22");
        assertTrue(said("Alice").contains("Withdraw Help"), said("Alice"));
        // There is no /strength before this click, so the check needs slot 22 to have left the
        // strength screen open.
        run("as Alice click 12");
        assertTrue(said("Alice").contains("Your Weapon Class"), said("Alice"));
        run("as Alice /strength", "as Alice click 14");
        assertEquals("opens: Custom Recipes", last("Alice"));
        run("as Alice /strength", "as Alice click 30");
        assertTrue(said("Alice").contains("Strength Leaderboard"), said("Alice"));
        run("as Alice /strength", "as Alice click 40");
        assertTrue(player("Alice").getOpenInventory().isOwn());
    }

    @Test
    void firstPickFromTheSelectorAndAtRandom() {
        // After 80 ticks the class selector, titled "Choose Your Class", has opened for the new
        // players.
        run("join Alice", "join Bob", "tick 80");
        assertTrue(sent("Alice").contains("opens: Choose Your Class"));
        // Slot 12 picks the axe class directly and slot 31 assigns one at random, so for Bob the
        // test checks only that he has a class.
        run("as Alice click 12", "as Bob click 31");
        assertTrue(said("Alice").contains("You are now a Axe Berserker!"), said("Alice"));
        assertEquals(WeaponClass.AXE, plugin.getWeaponClassManager().getPlayerClass(player("Alice")));
        assertTrue(said("Bob").contains("RANDOM CLASS ASSIGNED!"), said("Bob"));
        assertTrue(plugin.getWeaponClassManager().hasClass(player("Bob")));
    }

    @Test
    void classChangeIsConfirmedPaidAndCancelled() {
        configure("weapon-class.allow-change", true);
        run("join Alice", "tick 80", "as Alice click 10", "strength set Alice 7");
        run("as Alice /class change", "as Alice click 12", "as Alice click 15");
        assertEquals("[⚔] Cancelled.", last("Alice"));
        run("as Alice /class change", "as Alice click 12");
        assertEquals("opens: Confirm Action", last("Alice"));
        run("as Alice click 11");
        // Confirming with slot 11 took strength from 7 to 2, so this class change cost 5.
        assertTrue(said("Alice").contains("New Strength: 2"), said("Alice"));
        assertEquals(WeaponClass.AXE, plugin.getWeaponClassManager().getPlayerClass(player("Alice")));

        // Strength falls from 6 to 1 between choosing and confirming. The confirm checks strength
        // again, so the class stays AXE and strength stays at 1.
        run("strength set Alice 6", "as Alice /class change", "as Alice click 14", "strength set Alice 1", "as Alice click 11");
        assertTrue(said("Alice").contains("[⚔] No longer enough strength!"), said("Alice"));
        assertEquals(WeaponClass.AXE, plugin.getWeaponClassManager().getPlayerClass(player("Alice")));
        assertEquals(1.0, plugin.getStrengthManager().getStrength(player("Alice")));
    }

    @Test
    void classCatalystChangesClassForFreeAndIsConsumed() {
        run("join Alice", "tick 80", "as Alice click 10", "strength set Alice 7");
        player("Alice").getInventory().setItemInMainHand(plugin.getItemManager().createClassCatalyst());
        run("as Alice use");
        assertEquals("opens: Change Your Class", last("Alice"));
        run("as Alice click 12");
        assertTrue(said("Alice").contains("CLASS CATALYST CONSUMED!"), said("Alice"));
        assertEquals(WeaponClass.AXE, plugin.getWeaponClassManager().getPlayerClass(player("Alice")));
        // Strength is still 7, so the catalyst change cost nothing, and the empty main hand below
        // shows the catalyst was used up.
        assertEquals(7.0, plugin.getStrengthManager().getStrength(player("Alice")));
        assertTrue(player("Alice").getInventory().getItemInMainHand().getType().isAir());
    }

    @Test
    void recipeIconOpensItsPatternAndGoesBack() {
        run("join Alice", "as Alice /recipes", "as Alice click 12");
        assertEquals("opens: Recipe: Mithril Axe", last("Alice"));
        // Mithril axe: "DDA|DBA| B " (D diamond block, A amethyst shard, B blaze rod).
        assertEquals(Material.DIAMOND_BLOCK, screen("Alice").getItem(10).getType());
        // Pattern row r, column c lands in slot 10 + 9r + c. So "DBA" puts the blaze rod in slot
        // 20, and the blank at the start of row 2 leaves slot 28 empty.
        assertEquals(Material.AMETHYST_SHARD, screen("Alice").getItem(12).getType());
        assertEquals(Material.BLAZE_ROD, screen("Alice").getItem(20).getType());
        assertNull(screen("Alice").getItem(28));
        assertFalse(screen("Alice").getItem(24).getItemMeta().getDisplayName().isEmpty());
        // On a recipe page, slot 40 goes back to the recipe list, not to help.
        run("as Alice click 40");
        assertEquals("opens: Custom Recipes", last("Alice"));
    }
}
