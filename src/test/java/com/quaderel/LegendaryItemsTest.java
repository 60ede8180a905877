/*
 * Checks the legendary weapons, each crafted in play from strength dust and base materials, then
 * used or swung against other players. The Strength Sword tests follow its off-hand duplicate. It
 * appears when double strength or dual wield activates and stays in the off hand through clicks,
 * hand swaps and drop attempts. It is gone once the effect runs out or the player drops the sword
 * and quits.
 */
package com.quaderel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class LegendaryItemsTest extends ServerTest {

    /**
     * Adds items straight to the inventory, bypassing crafting.
     */
    private void give(String name, ItemStack... items) {
        player(name).getInventory().addItem(items);
    }

    /** Crafts n Strength Dust from their ingredients, as a player does. */
    private void craftDust(String name, int n) {
        // Each dust takes 4 gold blocks, 4 diamonds and 1 netherite ingot, so every input is
        // scaled by n before the n crafts.
        run("give " + name + " GOLD_BLOCK " + 4 * n, "give " + name + " DIAMOND " + 4 * n, "give " + name + " NETHERITE_INGOT " + n);
        for (int i = 0; i < n; i++) run("as " + name + " craft strength_dust");
    }

    /** Crafts the Strength Sword, dust first, into the held slot of an empty inventory. */
    private void craftStrengthSword(String name) {
        // Four dust are crafted first, alongside the listed materials, for the sword recipe.
        craftDust(name, 4);
        craft(name, "strength_sword", "NETHER_STAR 2", "NETHERITE_INGOT 2", "NETHERITE_SWORD");
    }

    private boolean offHandIsDuplicate(String name) {
        return plugin.getItemManager().isStrengthSwordDuplicate(player(name).getInventory().getItemInOffHand());
    }

    @Test
    void eachLegendaryAbilityWorksOnUse() {
        // Bob starts at strength 3 so that the siphon's drain shows as 2.9.
        run("join Alice", "join Bob", "strength set Bob 3");
        craftDust("Alice", 8);
        craft("Alice", "strength_siphon", "WITHER_SKELETON_SKULL", "NETHERITE_INGOT", "BLAZE_ROD");
        craft("Alice", "titan_claymore", "NETHER_STAR 2", "DIAMOND_BLOCK", "NETHERITE_INGOT 2", "NETHERITE_SWORD", "BLAZE_ROD");
        craft("Alice", "assassin_dagger", "ENDER_PEARL 4", "ECHO_SHARD", "NETHER_STAR", "BLAZE_ROD");
        craft("Alice", "strength_sword", "NETHER_STAR 2", "NETHERITE_INGOT 2", "NETHERITE_SWORD");

        // Crafted in order, the items fill slots 0 to 3. The dagger in slot 2 shadow-steps Alice
        // behind Bob, to z = 1.0.
        run("as Alice hold 2", "as Alice use");
        assertTrue(said("Alice").contains("[🗡] SHADOW STEP! Teleported behind Bob"), said("Alice"));
        assertEquals(1.0, player("Alice").getLocation().getZ(), 1e-9);

        // Sneak-using the Strength Sword in slot 3 hits Bob for 4 hearts, checked after one tick.
        run("as Alice hold 3", "as Alice use sneak", "tick 1");
        assertTrue(said("Bob").contains("[⚔] Hit by Warden's Wrath! (-4.0❤)"), said("Bob"));

        // With the siphon in slot 0, the hit drains 0.1 from Bob: 3 → 2.9.
        run("as Alice hold 0", "as Alice use", "as Alice hit Bob");
        assertEquals(2.9, plugin.getStrengthManager().getStrength(player("Bob")), 1e-9);
        assertTrue(said("Bob").contains("[⚗] Alice drained 0.1 of your strength!"));

        // The claymore's earthquake launches Bob with vertical velocity 1.5 × 0.7 = 1.05.
        run("as Alice hold 1", "as Alice use");
        assertTrue(said("Bob").contains("[⚔] You were hit by an Earthquake!"), said("Bob"));
        assertEquals(1.5 * 0.7, player("Bob").getVelocity().getY(), 1e-9);

        // A plain use of the sword followed by a hit reports 6.0 true damage.
        run("as Alice hold 3", "as Alice use", "as Alice hit Bob");
        assertTrue(sent("Alice").contains("actionbar: ⚔ TRUE DAMAGE: 6.0❤"), said("Alice"));
    }

    @Test
    void doubleStrengthDoublesTheSwordHitAndSoulCrusherWeakens() {
        // Setting both thresholds to 1 lets the first sprint hit trigger double strength and soul
        // crusher weakness.
        configure("legendary.strength-sword-double-strength-combo-required", 1,
                "legendary.strength-sword-soul-crusher-hits", 1);
        run("join Alice", "join Bob", "join Carol");
        craftStrengthSword("Alice");
        // The stick given into slot 1 is swapped into the off hand, then slot 0 with the sword is
        // selected again.
        run("give Alice STICK", "as Alice hold 1", "as Alice offhand", "as Alice hold 0");

        run("as Alice hit Bob sprint");
        assertTrue(said("Alice").contains("DOUBLE STRENGTH ACTIVATED!"));
        assertTrue(player("Bob").hasPotionEffect(PotionEffectType.WEAKNESS));
        assertTrue(offHandIsDuplicate("Alice"));

        // The next hit kills Carol.
        run("as Alice hit Carol");
        assertTrue(said("Carol").contains("[☠] DEATH! Killed by Alice"), said("Carol"));
        // After dropping from slot 1 and quitting, the off hand is empty, so the duplicate doesn't
        // outlast the session.
        run("as Alice hold 1", "as Alice drop", "quit Alice");
        assertTrue(player("Alice").getInventory().getItemInOffHand().getType().isAir());
    }

    @Test
    void theDuplicateNeverLeavesTheOffHand() {
        configure("legendary.strength-sword-double-strength-combo-required", 1);
        run("join Alice", "join Bob");
        craftStrengthSword("Alice");
        run("give Alice STICK", "as Alice hold 1", "as Alice offhand", "as Alice hold 0");
        // A click on slot 45 and a hand swap still leave the duplicate in the off hand, the sword
        // in the main hand and nothing on the cursor.
        run("as Alice hit Bob sprint", "as Alice click 45", "as Alice offhand");
        assertTrue(offHandIsDuplicate("Alice"));
        assertTrue(plugin.getItemManager().isStrengthSword(player("Alice").getInventory().getItemInMainHand()));
        assertTrue(player("Alice").getItemOnCursor().getType().isAir());

        // A second duplicate placed in slot 2 can't be dropped, and no drop shows in the
        // transcript.
        give("Alice", plugin.getItemManager().createStrengthSwordDuplicate());
        run("as Alice hold 2", "as Alice drop");
        assertTrue(said("Alice").contains("[⚔] Cannot drop the duplicate sword!"));
        assertFalse(server.getTranscript().stream().anyMatch(l -> l.startsWith("Alice dropped")));

        // Dropping from slot 1 and waiting 220 ticks leaves the off hand empty.
        run("as Alice hold 1", "as Alice drop", "tick 220");
        assertTrue(player("Alice").getInventory().getItemInOffHand().getType().isAir());
    }

    @Test
    void dualWieldKeepsTheStrengthSwordDuplicateInTheOffHand() {
        // The sword ultimate combo is lowered to 3, so three sprint hits let use activate dual
        // wield.
        configure("abilities.sword-ultimate-combo", 3);
        run("join Alice", "join Bob", "as Alice /class select sword", "strength set Alice 5");
        craftStrengthSword("Alice");
        run("as Alice hit Bob sprint", "as Alice hit Bob sprint", "as Alice hit Bob sprint", "as Alice use");
        assertTrue(said("Alice").contains("[⚔] ⚔ DUAL WIELD ACTIVATED! ⚔"), said("Alice"));

        // The duplicate is still in the off hand after 200 ticks and gone 120 ticks later.
        run("tick 200");
        assertTrue(offHandIsDuplicate("Alice"));
        run("tick 120");
        assertTrue(player("Alice").getInventory().getItemInOffHand().getType().isAir());
    }
}
