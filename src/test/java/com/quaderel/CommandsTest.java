/*
 * Exercises the plugin's chat commands end to end. Each test feeds scripted lines to run, then
 * checks what a player was told, what the server transcript holds and the managers' resulting
 * state. Lines starting with "as <name>" act as that player. Bare lines act as the console, which
 * the player-only commands refuse. Each test joins its own players and grants op where an admin
 * subcommand must succeed. configure changes settings mid-test, so later steps see the new value.
 */
package com.quaderel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaderel.enums.WeaponClass;
import com.quaderel.managers.NotificationManager;

import java.io.File;
import java.util.Arrays;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class CommandsTest extends ServerTest {

    /**
     * Matches a whole transcript entry by equality rather than as a substring, so callers pass
     * complete lines.
     */
    private boolean shown(String line) {
        return server.getTranscript().contains(line);
    }

    /**
     * Reads the strength the strength manager holds for the named online player.
     */
    private double strength(String name) {
        return plugin.getStrengthManager().getStrength(player(name));
    }

    @Test
    void classIsPickedFreeThenChangedAtACostAndSetByAnAdmin() {
        // Bob is made op here so the admin subcommands later succeed for him while Alice is
        // refused.
        run("join Alice", "join Bob", "op Bob", "as Alice close", "as Bob close");
        // An unknown class name is rejected, the first select succeeds, and the bare class command
        // from the console is refused as player-only.
        run("as Alice /class select wizard", "as Alice /class select sword", "as Alice /class bow", "class");
        assertTrue(said("Alice").contains("Invalid class: wizard"));
        assertTrue(said("Alice").contains("You are now a Sword Master!"));
        assertTrue(said("Alice").contains("Class: Bow Sniper"));
        assertTrue(shown("[console] This command can only be used by players."));

        configure("weapon-class.allow-change", true);
        // With changes allowed, switching to axe takes strength 7 down to 2, so the switch cost 5.
        // The following /class change at strength 2 is reported as 3 short.
        run("strength set Alice 7", "as Alice /class select axe", "as Alice /class change");
        assertEquals(WeaponClass.AXE, plugin.getWeaponClassManager().getPlayerClass(player("Alice")));
        assertEquals(2, strength("Alice"));
        assertTrue(said("Alice").contains("You need 3 more strength!"));

        // Non-op Alice is refused set. Op Bob sets Alice to trident, removes his own class and
        // then opens the class chooser.
        run("as Alice /class set Bob axe", "as Bob /class set Alice trident", "as Bob /class remove Bob", "as Bob /class change");
        assertTrue(said("Alice").contains("You don't have permission!"));
        assertEquals(WeaponClass.TRIDENT, plugin.getWeaponClassManager().getPlayerClass(player("Alice")));
        assertTrue(shown("[Bob opens] Choose Your Class"));
        // Stats and abilities reflect the trident class, and completing "t" after the player name
        // offers trident.
        run("as Alice /class stats", "as Alice /class abilities", "as Bob tab /class set Alice t");
        assertTrue(said("Alice").contains("Trident Stormbringer: 1"));
        assertTrue(said("Alice").contains("Lightning Damage: 4.0"));
        assertTrue(shown("[Bob tab] trident"));
    }

    @Test
    void withdrawTurnsStrengthIntoDustDownToTheMinimumRemaining() {
        // A non-numeric amount is rejected. 6 is refused because strength 0 may only fall to the
        // minimum −5, leaving 5 available, and 2 succeeds.
        run("join Alice", "as Alice close", "as Alice /withdraw abc", "as Alice /withdraw 6", "as Alice /withdraw 2");
        assertTrue(said("Alice").contains("Invalid amount! Please enter a valid number."));
        assertTrue(said("Alice").contains("You can't withdraw that much!\n[⚔] Current: 0\n[⚔] Minimum: -5\n[⚔] Available: 5"));
        // 0 − 2 = −2 strength, and the 2 withdrawn points arrive as a dust stack of amount 2 in
        // the main hand.
        assertEquals(-2, strength("Alice"));
        assertEquals(2, plugin.getItemManager().getStrengthDustAmount(player("Alice").getInventory().getItemInMainHand()));
    }

    @Test
    void reviveNeedsABeaconInHandAndConsumesIt() {
        // The console eliminates Carol. Alice's revive fails without a beacon in hand, and the
        // console form is player-only.
        run("join Alice", "join Carol", "as Alice close", "eliminate player Carol", "as Alice /revive Carol", "revive Carol");
        assertTrue(said("Alice").contains("You must be holding a Revive Beacon to revive players!"));
        assertTrue(shown("[console] This command can only be used by players."));

        // Everything but the nether star is given, so the first craft fails, and the inventory
        // snapshot proves the failed craft consumed nothing.
        run("give Alice GOLD_BLOCK 4", "give Alice TOTEM_OF_UNDYING 4");
        String before = Arrays.toString(player("Alice").getInventory().getContents());
        craft("Alice", "revive_beacon");
        assertTrue(shown("Alice cannot craft revive_beacon: missing 1 NETHER_STAR"));
        assertEquals(before, Arrays.toString(player("Alice").getInventory().getContents()));
        craft("Alice", "revive_beacon", "NETHER_STAR");
        // The second revive still finds a beacon in hand, so the failed lookup of an unknown name
        // kept it. The successful revive consumes it.
        run("as Alice /revive Ghost", "as Alice /revive Carol");
        assertTrue(said("Alice").contains("Player not found: Ghost"));
        assertTrue(said("Alice").contains("You revived Carol!"));
        assertFalse(plugin.getItemManager().isReviveBeacon(player("Alice").getInventory().getItemInMainHand()));
        assertFalse(plugin.getEliminationManager().isEliminated(player("Carol").getUniqueId()));
        // The revival notice reaches Carol on the join that follows.
        run("join Carol");
        assertTrue(said("Carol").contains("YOU HAVE BEEN REVIVED!"));
    }

    @Test
    void eliminateManagesEliminatedPlayers() {
        // Non-op Alice is refused /eliminate, and an unknown target gets the not-online error on
        // the console.
        run("join Alice", "join Bob", "join Carol", "as Alice /eliminate list", "eliminate player Ghost");
        assertTrue(said("Alice").contains("You don't have permission to use this command."));
        assertTrue(shown("[console] [⚔] Player not found or not online: Ghost"));

        // Spectator mode is set before the eliminations so the list header names it.
        configure("elimination.mode", "SPECTATOR");
        run("eliminate player Bob", "eliminate player Carol", "eliminate list", "eliminate check Bob", "op Alice",
                "as Alice tab /eliminate revive ");
        assertTrue(shown("[console] [⚔] Eliminated Players (2) [Mode: Spectator]"));
        assertTrue(shown("[console] Status: ELIMINATED"));
        // The completion order of the eliminated names isn't fixed, so either order passes.
        assertTrue(shown("[Alice tab] Bob, Carol") || shown("[Alice tab] Carol, Bob"));

        // Bob is revived first, so when clearall is confirmed only Carol remains: "Revived 1" and
        // a count of 0.
        run("eliminate revive Bob", "eliminate clearall", "eliminate clearall confirm");
        assertTrue(shown("[broadcast] [♥] Bob was revived by an admin!"));
        assertTrue(shown("[console] [⚔] Revived 1 players!"));
        assertEquals(0, plugin.getEliminationManager().getEliminatedCount());
    }

    @Test
    void statsShowCompareRankAndReset() {
        // Alice at strength 10 hits Bob twice, and the stats that follow credit her with one kill
        // and no deaths.
        run("join Alice", "join Bob", "op Bob", "strength set Alice 10", "as Alice hit Bob", "as Alice hit Bob");
        run("as Alice /stats", "as Alice /stats Ghost", "as Alice /stats compare Bob", "as Alice /stats top",
                "as Alice /stats reset Bob", "stats");
        assertTrue(said("Alice").contains("Kills: 1\n  Deaths: 0"), said("Alice"));
        assertTrue(said("Alice").contains("Player not found: Ghost"));
        assertTrue(said("Alice").contains("Kills: 1 vs 0"));
        assertTrue(said("Alice").contains("#1 Alice (You)"));
        assertTrue(said("Alice").contains("You don't have permission to reset stats!"));
        assertTrue(shown("[console] This command can only be used by players."));

        // Op Bob resets Alice, so her stats now show 0 kills.
        run("as Bob /stats reset Alice", "as Bob /stats Alice");
        assertTrue(said("Bob").contains("STATS - Alice\n\n  COMBAT:\n  Kills: 0"));
    }

    @Test
    void recipesOpenTheViewerListGroupsAndReload() throws Exception {
        // /recipes with no argument opens the recipe viewer menu.
        run("join Alice", "join Bob", "op Bob", "as Alice close", "as Alice /recipes");
        assertTrue(shown("[Alice opens] Custom Recipes"));
        // Covers the grouped list, one tier, a recipe's crafting pattern, an unknown recipe,
        // reload refused to a non-op and reload by op Bob.
        run("as Alice /recipes list", "as Alice /recipes tier2", "as Alice /recipes info mithril-sword",
                "as Alice /recipes info nothing", "as Alice /recipes reload", "as Bob /recipes reload");
        assertTrue(said("Alice").contains("TIER 3 - Netherite Alpha:\n  ▪ Netherite Alpha Axe"));
        assertTrue(said("Alice").contains("Custom Recipes (Tier 2 - Mithril)"));
        assertTrue(said("Alice").contains("Crafting Pattern:\n  [ADA]\n  [ADA]\n  [B]"));
        assertTrue(said("Alice").contains("Recipe not found: nothing"));
        assertTrue(said("Alice").contains("You don't have permission!"));
        // Thirteen recipes register from the default recipes.yml.
        assertTrue(said("Bob").contains("Recipes reloaded! (13 recipes registered)"));
        File file = new File(plugin.getDataFolder(), "recipes.yml");
        YamlConfiguration recipes = YamlConfiguration.loadConfiguration(file);
        // Disables one recipe and makes strength-dust and revive-beacon name each other as
        // ingredients. The reload count only falls to 12, so the two mutual references still
        // register.
        recipes.set("recipes.mithril-sword.enabled", false);
        recipes.set("recipes.strength-dust.ingredients.X", "revive-beacon");
        recipes.set("recipes.revive-beacon.ingredients.X", "strength-dust");
        recipes.save(file);
        run("as Bob /recipes reload");
        assertTrue(said("Bob").contains("Recipes reloaded! (12 recipes registered)"));

        // With the feature switched off, /recipes list answers with the disabled notice instead of
        // a listing.
        configure("features.recipes-enabled", false);
        run("as Alice /recipes list");
        assertTrue(said("Alice").contains("Custom recipes are disabled on this server."));
    }

    @Test
    void ussmpOpensHelpAndAnswersTopics() {
        // Covers the help menu, a help topic from the console, admin help refused to a non-op, an
        // unknown topic and info, about and reload.
        run("join Alice", "as Alice close", "as Alice /ussmp", "ussmp help strength", "as Alice /ussmp admin",
                "as Alice /ussmp wat", "as Alice /ussmp info", "as Alice /ussmp about", "as Alice /ussmp reload");
        assertTrue(shown("[Alice opens] QuadeRelSMP - Help"));
        // The strength topic gives the elimination threshold as −10.0, the same threshold the
        // elimination tests rely on.
        assertTrue(shown("[console] • Elimination: -10.0 Strength"));
        assertTrue(said("Alice").contains("You don't have permission to view admin help."));
        // The unknown-topic reply lists the five topics that are accepted.
        assertTrue(said("Alice").contains("Unknown help topic: wat\nTopics: strength, class, items, recipes, combat"));
        assertTrue(said("Alice").contains("Registered Recipes: 13"));
        assertTrue(said("Alice").contains("ULTIMATE STRENGTH SMP"));
        assertTrue(said("Alice").contains("You don't have permission!"));
    }

    @Test
    void notificationsToggleKeysCategoriesAndAll() {
        // A single key and a whole category are turned off, and an unknown key is reported.
        run("join Alice", "as Alice /notifications hud.bossbar", "as Alice /notif category axe", "as Alice /notif bogus");
        NotificationManager notifications = plugin.getNotificationManager();
        assertFalse(notifications.isEnabled(player("Alice"), NotificationManager.Notif.HUD_BOSSBAR));
        assertFalse(notifications.isEnabled(player("Alice"), NotificationManager.Notif.AXE_COOLDOWN));
        assertTrue(said("Alice").contains("Unknown notification: bogus"));

        // Two "all" toggles leave every notification enabled, including the bossbar turned off
        // above. Completing category "s" gives the three categories starting with s.
        run("as Alice /notif all", "as Alice /notif all", "as Alice /notif status", "notif", "as Alice tab /notif category s");
        assertTrue(notifications.isEnabled(player("Alice"), NotificationManager.Notif.HUD_BOSSBAR));
        assertTrue(said("Alice").contains("All notifications: ENABLED"));
        assertTrue(said("Alice").contains("Axe Berserker (ALL ON)"));
        assertTrue(shown("[console] Player only command."));
        assertTrue(shown("[Alice tab] sword, shield, strength"));
    }

    @Test
    void aToggledOffMessageIsSilencedForThatPlayerAlone() {
        // Alice mutes her own strength-gain messages and Bob mutes kill-streak announcements, then
        // each kills the other from strength 19.
        run("join Alice", "join Bob", "as Alice /notif strength.gain", "as Bob /notif combat.killstreak",
                "strength set Bob 19", "as Bob hit Alice", "strength set Alice 19", "as Alice hit Bob");
        // Bob's gain still shows as 19 + 1 = 20, while Alice's matching gain message is silenced.
        assertTrue(said("Bob").contains("[⚔] Strength: +1 → 20"));
        assertFalse(said("Alice").contains("[⚔] Strength: +"));
        // Two more kills give Alice 3 in a row. The spree broadcast reaches her but not Bob, who
        // muted it.
        run("as Alice hit Bob", "as Alice hit Bob");
        assertTrue(said("Alice").contains("[⚔] Alice is on a Killing Spree! (3 kills)"));
        assertFalse(said("Bob").contains("Killing Spree"));
    }

    @Test
    void ultimateRunsByCommandOnlyInCommandMode() {
        // Alice takes the shield class, is given a shield and gets strength 6.
        run("join Alice", "as Alice close", "as Alice /class select shield", "give Alice shield", "strength set Alice 6");
        // In the default click mode the command is refused.
        run("as Alice /ultimate");
        assertTrue(said("Alice").contains("Ultimate activation is set to CLICK mode!"));

        configure("ultimate-activation.mode", "COMMAND");
        // In command mode, slot 1 holds no class weapon and is refused. Slot 0, where the shield
        // landed, activates invincibility.
        run("as Alice hold 1", "as Alice /ultimate", "as Alice hold 0", "as Alice /ultimate");
        assertTrue(said("Alice").contains("You must be holding your class weapon to use this!"));
        assertTrue(said("Alice").contains("INVINCIBILITY ACTIVATED!"));
    }

    @Test
    void adminOpensThePlayerPanelForOpsOnly() {
        // Non-op Alice is refused, op Bob sees page 1 of the player panel, and the console is
        // refused as player-only.
        run("join Alice", "join Bob", "op Bob", "as Alice close", "as Bob close", "as Alice /admin", "as Bob /admin", "admin");
        assertTrue(said("Alice").contains("You don't have permission to use this command."));
        assertTrue(shown("[Bob opens] Admin Panel - Players (Page 1)"));
        assertTrue(shown("[console] This command can only be used by players."));
    }
}
