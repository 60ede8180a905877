/*
 * Exercises each weapon class's passive and ultimate end to end. Each test lowers thresholds
 * through configure, selects a class and then scripts hits, shots, uses, hand swaps and ticks. It
 * checks the messages each player received, health, potion effects, velocity and the items that
 * end up in hands or on the ground.
 */
package com.quaderel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

class ClassAbilitiesTest extends ServerTest {

    /**
     * Renders the off-hand item as its material, followed by the quoted display name when the item
     * has one, or as "AIR" when the hand is empty.
     */
    private String offHand(String name) {
        return StandInServer.describe(player(name).getInventory().getItemInOffHand());
    }

    /**
     * Counts the received lines that contain the text, so a message sent twice shows up as 2.
     */
    private long count(String name, String text) {
        return sent(name).stream().filter(line -> line.contains(text)).count();
    }

    @Test
    void swordForcedCritsAfterASprintComboAndDualWieldByRightClick() {
        run("join Alice", "join Bob", "join Carol", "join Dave", "as Alice /class select sword", "strength set Alice 5",
                "give Alice WOODEN_SWORD");
        // Three sprint hits on Carol build the combo, and the next hit lands on Bob, who is left
        // at 11.0.
        run("as Alice hit Carol sprint", "as Alice hit Carol sprint", "as Alice hit Carol sprint", "as Alice hit Bob");
        assertTrue(said("Alice").contains("FORCED CRITS ACTIVATED!"), said("Alice"));
        assertEquals(11.0, player("Bob").getHealth());

        // The second use brings no second activation message. Dual Wield is still active with
        // haste after 120 ticks and has ended after 200 more.
        run("tick 100", "as Alice hit Dave sprint", "as Alice hit Dave sprint", "as Alice use", "as Alice use", "tick 120");
        assertEquals(1, count("Alice", "DUAL WIELD ACTIVATED!"), said("Alice"));
        assertEquals("WOODEN_SWORD \" (Dual)\"", offHand("Alice"));
        assertTrue(player("Alice").hasPotionEffect(PotionEffectType.HASTE));
        run("tick 200");
        assertTrue(said("Alice").contains("Dual Wield has ended."));
        assertEquals("AIR", offHand("Alice"));
    }

    @Test
    void dualWieldEndsWithoutLosingTheSwordOrTheOffHandItem() {
        // A combo of 1 lets one sprint hit ready the ultimate.
        configure("abilities.sword-ultimate-combo", 1);
        run("join Alice", "join Bob", "join Carol", "as Alice /class select sword", "as Carol /class select sword",
                "strength set all 5", "give Alice WOODEN_SWORD", "give Carol WOODEN_SWORD", "give Carol STICK",
                "as Carol hold 1", "as Carol offhand", "as Carol hold 0");
        // Clicking into the off hand, opening another GUI and closing it must all leave the
        // "(Dual)" copy where it is.
        run("as Alice hit Bob sprint", "as Alice use", "as Alice click 9 offhand", "as Alice /recipes", "as Alice close");
        assertEquals("WOODEN_SWORD \" (Dual)\"", offHand("Alice"));
        // Neither swapping nor dropping loses the real sword; once the ability runs out, the plain
        // sword is in the off hand.
        run("as Alice offhand", "as Alice drop", "tick 300");
        assertEquals("WOODEN_SWORD", offHand("Alice"));

        run("as Carol hit Bob sprint", "as Carol use", "kill Carol");
        List<String> drops = server.getWorld().getEntities().stream().filter(e -> e instanceof Item)
                .map(e -> StandInServer.describe(((Item) e).getItemStack())).toList();
        // Carol dies during Dual Wield and drops only her own sword and stick, with no "(Dual)"
        // copy.
        assertEquals(List.of("WOODEN_SWORD", "STICK"), drops);

        // Dan holds ender pearls with the sword already in his off hand, so using the item puts no
        // copy there.
        run("join Dan", "as Dan /class select sword", "strength set Dan 5", "give Dan WOODEN_SWORD", "give Dan ENDER_PEARL 16",
                "as Dan hit Bob sprint", "as Dan offhand", "as Dan hold 1", "as Dan use");
        assertEquals("WOODEN_SWORD", offHand("Dan"));

        // In KEYBIND mode with the swap left uncancelled, Eve's stick must come back to her off
        // hand when the ability ends.
        configure("ultimate-activation.mode", "KEYBIND", "ultimate-activation.keybind.cancel-default-action", false);
        run("join Eve", "as Eve /class select sword", "strength set Eve 5", "give Eve WOODEN_SWORD", "give Eve STICK",
                "as Eve hold 1", "as Eve offhand", "as Eve hold 0", "as Eve hit Bob sprint", "as Eve offhand", "tick 300");
        assertEquals("STICK", offHand("Eve"));
    }

    @Test
    void axeCritsStunAndChargedStrikeBySwapHands() {
        configure("ultimate-activation.mode", "KEYBIND", "abilities.axe-crit-count", 2, "strength-requirements.enabled", false);
        run("join Alice", "join Bob", "as Alice /class select axe", "give Alice WOODEN_AXE");
        // Two crits reach the count of 2 and stun Bob for 3.0s, which shows as slowness.
        run("as Alice hit Bob crit", "as Alice hit Bob crit");
        assertTrue(said("Bob").contains("[⚒] You have been STUNNED for 3.0s!"), said("Bob"));
        assertTrue(player("Bob").hasPotionEffect(PotionEffectType.SLOWNESS));

        // The swap-hands key readies Charged Strike while the axe stays in the main hand. Bob is
        // at 17.0 after that hit and at 13.0 after a plain hit 60 ticks later.
        run("as Alice offhand", "as Alice hit Bob");
        assertEquals(Material.WOODEN_AXE, player("Alice").getInventory().getItemInMainHand().getType());
        assertEquals(17.0, player("Bob").getHealth());
        run("tick 60", "as Alice hit Bob");
        assertEquals(13.0, player("Bob").getHealth());

        // A second Charged Strike is refused while the first is on cooldown.
        run("as Alice hit Bob crit", "as Alice hit Bob crit", "as Alice offhand");
        assertTrue(said("Alice").contains("Charged Strike on cooldown!"), said("Alice"));

        // With classes turned off, the key swaps hands as usual and the axe moves to the off hand.
        configure("weapon-class.enabled", false);
        run("as Alice offhand");
        assertEquals("WOODEN_AXE", offHand("Alice"));
    }

    @Test
    void bowDoubleDamageArrowAndBowBeam() {
        configure("abilities.bow-passive-count", 2, "abilities.bow-ultimate-count", 3);
        run("join Alice", "join Bob", "as Alice /class select bow", "strength set Alice 5", "give Alice BOW");
        // Six shots give two double-damage arrows and one Bow Beam followed by a cooldown message,
        // and leave Bob at 10.0.
        for (int i = 0; i < 6; i++) run("as Alice shoot Bob bow 1");
        assertEquals(10.0, player("Bob").getHealth());
        assertEquals(2, count("Alice", "DOUBLE DAMAGE ARROW!"), said("Alice"));
        assertEquals(1, count("Alice", "[🏹] ⚡ BOW BEAM! ⚡"));
        assertTrue(said("Alice").contains("Bow Beam on cooldown!"));
    }

    @Test
    void crossbowPullAndPiercingShot() {
        configure("abilities.crossbow-pull-chance", 1.0);
        run("join Alice", "join Bob", "as Alice /class select crossbow", "strength set Alice 5", "give Alice CROSSBOW");
        // A chance of 1.0 pulls on every hit but the tenth, which is the 4.0x piercing shot.
        for (int i = 0; i < 10; i++) run("as Alice shoot Bob crossbow 1");
        assertEquals(9, count("Bob", "You've been pulled!"), said("Bob"));
        assertEquals(0.3, player("Bob").getVelocity().getY());
        assertTrue(said("Alice").contains("[🎯] 4.0x Damage! (hit #10)"), said("Alice"));
        assertEquals(7.0, player("Bob").getHealth());
    }

    @Test
    void tridentLightningAndRidingTheWaveByCommand() {
        configure("ultimate-activation.mode", "COMMAND", "strength-requirements.enabled", false);
        run("join Alice", "join Bob", "as Alice /class select trident", "give Alice TRIDENT");
        // The tick between the two crits separates them, and only one of them is a lightning crit.
        run("as Alice hit Bob crit", "tick 1", "as Alice hit Bob crit", "tick 1");
        assertEquals(1, count("Alice", "[🔱] ⚡ LIGHTNING CRIT!"), said("Alice"));
        assertEquals(13.0, player("Bob").getHealth());

        // The second /ultimate, 40 ticks after the first, is refused as on cooldown; Bob's z
        // velocity is 2.0 * 0.75.
        run("as Alice /ultimate", "tick 40", "as Alice /ultimate");
        assertTrue(said("Bob").contains("[🔱] Pushed by a wave!"), said("Bob"));
        assertEquals(11.0, player("Bob").getHealth());
        assertEquals(2.0 * 0.75, player("Bob").getVelocity().getZ(), 1e-9);
        assertTrue(said("Alice").contains("Riding the Wave is on cooldown!"), said("Alice"));

        // Both players are killed first, and Cy's wave must still reach Di afterwards.
        run("join Cy", "join Di", "as Cy /class select trident", "kill Cy", "kill Di", "give Cy TRIDENT", "as Cy /ultimate");
        assertTrue(said("Di").contains("[🔱] Pushed by a wave!"), said("Di"));
    }

    @Test
    void shieldBreakResistanceAndInvincibility() {
        run("join Alice", "join Bob", "as Bob /class select shield", "strength set Bob 5", "give Bob SHIELD",
                "give Alice WOODEN_AXE");
        // Two axe hits on a blocking Bob set off the shield break passive and leave him at 19.2.
        run("as Bob block", "as Alice hit Bob", "as Alice hit Bob");
        assertTrue(said("Bob").contains("[🛡] SHIELD BREAK PASSIVE!"), said("Bob"));
        assertEquals(19.2, player("Bob").getHealth(), 1e-9);

        // While Invincibility lasts, neither a melee hit nor an arrow changes Bob's health.
        run("as Bob use", "as Alice hit Bob", "as Alice shoot Bob bow");
        assertEquals(19.2, player("Bob").getHealth(), 1e-9);
        run("tick 300", "as Bob use");
        assertTrue(said("Bob").contains("Invincibility has ended."));
        assertTrue(said("Bob").contains("Invincibility is on cooldown!"), said("Bob"));
    }
}
