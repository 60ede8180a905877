/*
 * Checks /strength as players and the console use it: the permission check, argument errors, set,
 * add, remove and reset arithmetic, the leaderboard and the stats summary. Bob is made an operator
 * and Alice is not.
 */
package com.quaderel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StrengthCommandTest extends ServerTest {

    @Test
    void playersCheckAndOpsChangeStrength() {
        run("join Alice", "join Bob", "op Bob", "as Alice close", "as Bob close");
        run("as Alice /strength");
        assertTrue(server.getTranscript().contains("[Alice opens] Your Strength Stats"));

        // Alice is refused. Bob's changes give 5 + 3 - 1 = 7, and the bad amount and the unknown
        // player change nothing.
        run("as Alice /strength set Bob 5", "as Bob /strength set Alice 5", "as Bob /strength add Alice 3",
                "as Bob /strength remove Alice 1", "as Bob /strength add Alice x", "as Bob /strength set Ghost 1");
        assertTrue(said("Alice").contains("You don't have permission!"));
        assertEquals(7, plugin.getStrengthManager().getStrength(player("Alice")));
        assertTrue(said("Bob").contains("Invalid amount: x"));
        assertTrue(said("Bob").contains("Player not found: Ghost"));

        // All players are set to 2 and then Alice is reset to 0, so the top list ranks Bob first
        // and marks Alice's own line with (You).
        run("strength set all 2", "as Bob /strength reset Alice", "as Alice /strength top");
        assertEquals(0, plugin.getStrengthManager().getStrength(player("Alice")));
        assertTrue(said("Alice").contains("#1 Bob - 2 Strength\n#2 Alice - 0 Strength (You)"), said("Alice"));
        run("as Alice /strength check Bob", "strength check");
        assertTrue(said("Alice").contains("Strength Stats: Bob\n\nStrength: 2"));
        assertTrue(server.getTranscript().contains("[console] Usage: /strength check <player>"));
    }

    @Test
    void statsNameTheHighestWhenEveryStrengthIsNegative() {
        // With every value negative, Highest must still report -3 (Alice), the larger of -3 and
        // -5.
        run("join Alice", "join Bob", "strength set Alice -3", "strength set Bob -5", "strength stats");
        assertTrue(server.getTranscript().contains("[console] Highest: -3 (Alice)"), String.join("\n", server.getTranscript()));
    }
}
