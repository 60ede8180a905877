/*
 * Checks outputs that leave the game world: the per-player HUD on the action bar and boss bar, the
 * kill-streak broadcast, placeholder answers and Discord channel posts. Each is read back from a
 * player's sent lines or from the server transcript after scripted commands.
 */
package com.quaderel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class IntegrationsTest extends ServerTest {

    @Test
    void hudFollowsTheClassAndItsTogglesSilenceIt() {
        // At strength 0, an axe player's HUD shows 0/5 crits with the ultimate locked, on both
        // bars.
        run("join Alice", "as Alice /class select axe", "tick 20");
        assertTrue(sent("Alice").contains("actionbar: 🪓 Passive: 0/5 crits | Ult: Locked"), said("Alice"));
        assertTrue(sent("Alice").contains("bossbar: 🪓 Axe Berserker | Passive: 0/5 crits | Ult: Locked [0% RED]"));
        // Raising strength to 5 moves the ultimate to In Progress.
        run("strength set Alice 5", "tick 10");
        assertTrue(sent("Alice").contains("actionbar: 🪓 Passive: 0/5 crits | Ult: In Progress"), said("Alice"));

        run("as Alice /notifications hud.actionbar", "as Alice /notifications hud.bossbar");
        // Clearing earlier lines lets the check below see only output sent after both HUD toggles
        // were turned off.
        sent("Alice").clear();
        run("strength set Alice 0", "tick 20");
        assertFalse(sent("Alice").stream().anyMatch(l -> l.startsWith("actionbar:") || l.startsWith("bossbar:")),
                said("Alice"));
    }

    @Test
    void aThirdKillInARowIsAnnounced() {
        // Two kills from strength 19 announce no spree, and the third does.
        run("join Alice", "join Bob", "strength set Alice 19", "as Alice hit Bob", "as Alice hit Bob");
        assertFalse(server.getTranscript().stream().anyMatch(l -> l.contains("Killing Spree")));
        run("as Alice hit Bob");
        assertTrue(said("Bob").contains("[⚔] Alice is on a Killing Spree! (3 kills)"));
    }

    @Test
    void placeholdersAnswerForOnlinePlayers() {
        run("join Alice", "join Bob", "as Alice /class select sword", "strength set Alice 19", "as Alice hit Bob",
                "papi Alice %quaderel_strength% %quaderel_class% %quaderel_kdr%",
                "papi Bob %quaderel_deaths% %quaderel_unknown%", "quit Bob", "papi Bob %quaderel_strength%");
        List<String> papi = server.getTranscript().stream().filter(l -> l.startsWith("[papi]")).toList();
        // Alice has strength 20.0, class SWORD and 1 kill over 0 deaths, printed as 1.00. Bob's
        // unknown placeholder comes back unchanged, and once Bob quits his placeholder answers
        // N/A.
        assertEquals(List.of("[papi] 20.0 SWORD 1.00", "[papi] 1 %quaderel_unknown%", "[papi] N/A"), papi);
    }

    @Test
    void discordChannelsGetEachEvent() {
        configure("discord.channels.server", "1", "discord.channels.kills", "2", "discord.channels.milestones", "3",
                "discord.channels.eliminations", "4", "discord.channels.revives", "5");
        // The server is restarted so the startup post goes to the newly configured server channel.
        run("stop");
        startServer();
        run("join Alice", "join Bob", "tick 5", "op Alice", "strength set Alice 19", "give Alice diamond_sword", "as Alice hit Bob",
                "eliminate player Bob", "as Alice /revive Bob", "quit Alice", "stop");
        // The kill post names the weapon, the diamond sword given to Alice just before the hit.
        assertTrue(server.getTranscript().stream().anyMatch(l -> l.startsWith("[discord #2]") && l.contains("| Weapon: Diamond Sword |")));
        // Only each post's title, before the first " | ", is compared, in posting order. Alice's
        // kill to 20 is followed by a milestone, and a Player Left post comes before Bob's
        // elimination.
        List<String> discord = server.getTranscript().stream().filter(l -> l.startsWith("[discord #"))
                .map(l -> l.substring(0, l.indexOf(" | "))).toList();
        assertEquals(List.of("[discord #1] ✅ Server Started", "[discord #1] → Player Joined",
                "[discord #1] → Player Joined", "[discord #2] ⚔ Kill", "[discord #3] ✦ Strength Milestone",
                "[discord #1] ← Player Left", "[discord #4] ☠ Player Eliminated", "[discord #5] ♥ Player Revived",
                "[discord #1] ← Player Left", "[discord #1] 🔴 Server Stopped"), discord);
    }
}
