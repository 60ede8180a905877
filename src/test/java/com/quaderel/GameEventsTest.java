/*
 * Checks how kills, deaths, elimination, joining and quitting change a player's state. Each test
 * runs scripted commands, then reads strength, stats, game mode, online status, saved player data
 * or the attack damage attribute. The elimination test also restarts the server with stop and
 * startServer to prove that temp bans and cleared eliminations hold across a reload.
 */
package com.quaderel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.GameMode;
import org.bukkit.attribute.Attribute;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

import standin.StandInItem;

class GameEventsTest extends ServerTest {

    /**
     * Looks strength up by UUID rather than by player object.
     */
    private double strength(String name) {
        return plugin.getStrengthManager().getStrength(player(name).getUniqueId());
    }

    @Test
    void pvpKillMovesStrengthCountsTheKillAndDropsDustAtTheCap() {
        configure("discord.channels.kills", "111");
        // Alice at 19.5 kills Bob. She gains only 0.5 to reach the cap of 20, Bob falls from 0 to
        // −1, and one strength dust item is left in the world.
        run("join Alice", "join Bob", "strength set Alice 19.5", "as Alice hit Bob");

        assertEquals(20, strength("Alice"));
        assertEquals(-1, strength("Bob"));
        assertEquals(1, plugin.getStatsManager().getKills(player("Alice")));
        assertEquals(1, plugin.getStatsManager().getKillstreak(player("Alice")));
        assertEquals(1, plugin.getStatsManager().getDeaths(player("Bob")));
        String transcript = String.join("\n", server.getTranscript());
        assertTrue(transcript.contains("[broadcast] Bob was slain by Alice. [+0.5/-1 str]"), transcript);
        // The kill is posted to the Discord channel configured as 111.
        assertTrue(transcript.contains("[discord #111] ⚔ Kill | **Alice** killed **Bob**"), transcript);
        assertEquals(1, server.getWorld().getEntities().stream().filter(e -> e instanceof StandInItem item
                && plugin.getItemManager().isStrengthDust(item.getItemStack())).count());

        // A death with no killer costs 0.5, so −1 − 0.5 = −1.5, and Bob's kill streak reads 0.
        run("kill Bob");
        assertEquals(-1.5, strength("Bob"));
        assertEquals(0, plugin.getStatsManager().getKillstreak(player("Bob")));
        assertTrue(said("Bob").contains("You died and lost 0.5 Strength."));
    }

    /** Alice, at strength 19, kills the player at strength -9, who falls to the threshold -10. */
    private void eliminateInMode(String mode, String name) {
        // The mode is set before the kill so the elimination uses it. The check runs after one
        // tick.
        configure("elimination.mode", mode);
        run("join " + name, "strength set " + name + " -9", "as Alice hit " + name, "tick 1");
        assertTrue(plugin.getEliminationManager().isEliminated(player(name).getUniqueId()), mode);
    }

    @Test
    void playerAtTheThresholdIsEliminatedInEachMode() {
        // Temp-ban duration is in seconds here: tick 100 below is 5 s at 20 ticks per second,
        // after which Eve can rejoin.
        configure("elimination.temp-ban-duration", 5);
        run("join Alice", "op Alice", "strength set Alice 19");

        eliminateInMode("BAN", "Bob");
        // BAN mode kicks Bob with the threshold in the reason and blocks his rejoin.
        assertTrue(sent("Bob").contains("kicked: ELIMINATED! | Your strength dropped below -10.0."));
        run("join Bob");
        assertFalse(player("Bob").isOnline());

        eliminateInMode("SPECTATOR", "Carl");
        assertEquals(GameMode.SPECTATOR, player("Carl").getGameMode());

        eliminateInMode("GAMEMODE", "Dan");
        // In GAMEMODE mode, adding 3 leaves Dan at −10.
        run("strength add Dan 3");
        assertEquals(-10, strength("Dan"));

        eliminateInMode("TEMP_BAN", "Eve");
        run("join Eve");
        assertFalse(player("Eve").isOnline());
        run("tick 100", "join Eve");
        assertTrue(player("Eve").isOnline());
        // Eve comes back with her strength reset to 0.
        assertEquals(0, strength("Eve"));

        // Op Alice revives the banned Bob, who can then join at strength 0 and is told of his
        // revival.
        run("as Alice /revive Bob", "join Bob");
        assertTrue(player("Bob").isOnline());
        assertEquals(0, strength("Bob"));
        assertTrue(said("Bob").contains("[♥] YOU HAVE BEEN REVIVED!"));

        // Gus is banned for 3600 s and Fay for 0 s before the restart. Afterwards Fay is no longer
        // eliminated, and Gus is listed with 59m left.
        configure("elimination.temp-ban-duration", 3600);
        eliminateInMode("TEMP_BAN", "Gus");
        configure("elimination.temp-ban-duration", 0);
        eliminateInMode("TEMP_BAN", "Fay");
        run("stop");
        startServer();
        run("join Fay", "eliminate list");
        assertTrue(player("Fay").isOnline());
        assertFalse(plugin.getEliminationManager().isEliminated(player("Fay").getUniqueId()));
        assertEquals(0, strength("Fay"));
        assertTrue(server.getTranscript().contains("[console] 1. Gus [Temp Banned - 59m left]"));
        // 72000 ticks at 20 per second is 3600 s, which ends Gus's ban.
        run("tick 72000", "join Gus");
        assertTrue(player("Gus").isOnline());
    }

    @Test
    void joinWelcomesAndOffersAClassAndQuitSavesWhatJoinLoads() {
        // A new player is greeted, shown a status report and offered the class chooser within 60
        // ticks.
        run("join Carol", "tick 60");
        assertTrue(said("Carol").contains("Welcome, Carol!"));
        assertTrue(said("Carol").contains("[⚔] Your Status:"));
        assertTrue(sent("Carol").contains("opens: Choose Your Class"));

        // RANDOM mode assigns Dave a class without asking.
        configure("weapon-class.mode", "RANDOM");
        run("join Dave", "tick 60");
        assertNotNull(plugin.getWeaponClassManager().getPlayerClass(player("Dave")));

        // Quitting writes strength 4.0 to playerdata/<uuid>.yml, and the next join reads the same
        // 4 back and reports it.
        run("strength set Carol 4", "quit Carol");
        File data = new File(plugin.getDataFolder(), "playerdata/" + player("Carol").getUniqueId() + ".yml");
        assertEquals(4.0, YamlConfiguration.loadConfiguration(data).getDouble("strength", 0));
        run("join Carol", "tick 20");
        assertEquals(4, strength("Carol"));
        assertTrue(said("Carol").contains("[⚔] Strength: 4 "), said("Carol"));
    }

    @Test
    void attackDamageFollowsStrength() {
        // Attack damage tracks 1 + strength: 7 gives 8.0 and 2 gives 3.0.
        run("join Alice", "strength set Alice 7");
        assertEquals(8.0, player("Alice").getAttribute(Attribute.ATTACK_DAMAGE).getValue());
        run("strength set Alice 2");
        assertEquals(3.0, player("Alice").getAttribute(Attribute.ATTACK_DAMAGE).getValue());
    }
}
