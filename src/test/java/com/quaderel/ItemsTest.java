/*
 * Checks the custom items: how far strength dust is absorbed, the class catalyst and revive beacon
 * on use, that every recipe in recipes.yml registers, tiered weapon damage and attack speed, and
 * the item id under a Turkish default locale.
 */
package com.quaderel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ShapedRecipe;
import org.junit.jupiter.api.Test;

import com.quaderel.enums.WeaponClass;

class ItemsTest extends ServerTest {

    private double strength(String name) {
        return plugin.getStrengthManager().getStrength(player(name));
    }

    @Test
    void strengthDustIsAbsorbedUpToTheCraftingCapAndTheMaxCap() {
        // From 10, withdrawing 5 leaves 5 and a stack of 5 dust. Using it stops at 8, so 3 are
        // absorbed, 2 remain, and the next use is refused at the crafting cap.
        run("join Alice", "strength set Alice 10", "as Alice /withdraw 5", "as Alice use");
        assertEquals(8, strength("Alice"));
        assertEquals(2, plugin.getItemManager().getStrengthDustAmount(player("Alice").getInventory().getItem(0)));
        run("as Alice use");
        assertEquals(8, strength("Alice"));
        assertTrue(said("Alice").contains("[⚔] You have reached the crafting strength cap!"));

        // Bob, set back to 19 after withdrawing, absorbs only 1 to reach 20, leaving 5 − 1 = 4
        // dust.
        run("join Bob", "strength set Bob 19", "as Bob /withdraw 5", "strength set Bob 19", "as Bob use");
        assertEquals(20, strength("Bob"));
        assertEquals(4, plugin.getItemManager().getStrengthDustAmount(player("Bob").getInventory().getItem(0)));
    }

    @Test
    void catalystPicksAClassBeaconShowsHelpAndDropsWarn() {
        run("join Alice");
        craft("Alice", "class_catalyst", "AMETHYST_SHARD 4", "ECHO_SHARD 4", "DIAMOND");
        craft("Alice", "revive_beacon", "GOLD_BLOCK 4", "TOTEM_OF_UNDYING 4", "NETHER_STAR");
        // Using the catalyst and clicking slot 10 of its menu picks sword, and slot 0 is emptied
        // because the catalyst is consumed.
        run("as Alice use", "as Alice click 10");
        assertEquals(WeaponClass.SWORD, plugin.getWeaponClassManager().getPlayerClass(player("Alice")));
        assertNull(player("Alice").getInventory().getItem(0));

        // In RANDOM mode, use activates the catalyst without a menu choice and still consumes it.
        configure("custom-items.class-catalyst.mode", "RANDOM");
        craft("Alice", "class_catalyst", "AMETHYST_SHARD 4", "ECHO_SHARD 4", "DIAMOND");
        run("as Alice use");
        assertTrue(said("Alice").contains("[⚔] ✦ CLASS CATALYST ACTIVATED! ✦"));
        assertNull(player("Alice").getInventory().getItem(0));

        // The beacon in slot 1 prints revive help on use and warns when dropped.
        run("as Alice hold 1", "as Alice use");
        assertTrue(said("Alice").contains("Type: /revive <player name>"));
        run("as Alice drop");
        assertTrue(said("Alice").contains("[⚔] Warning: You dropped a Revive Beacon!"));
    }

    @Test
    void everyRecipeIsRegisteredWithItsShapeAndResult() {
        ConfigurationSection recipes = YamlConfiguration.loadConfiguration(
                new File(plugin.getDataFolder(), "recipes.yml")).getConfigurationSection("recipes");
        assertEquals(13, recipes.getKeys(false).size());
        for (String id : recipes.getKeys(false)) {
            // Each recipe key is its id with hyphens turned to underscores. It must be a shaped
            // recipe whose shape matches the config and whose result carries a custom item id.
            ShapedRecipe recipe = (ShapedRecipe) server.getRecipes().get(new NamespacedKey(plugin, id.replace('-', '_')));
            assertNotNull(recipe, id);
            assertEquals(recipes.getStringList(id + ".shape"), List.of(recipe.getShape()), id);
            assertNotNull(plugin.getCustomItemFactory().getItemId(recipe.getResult()), id);
        }
    }

    @Test
    void tieredSwordHitDealsItsDamagePlusStrengthAndAtLeastOne() {
        run("join Alice", "join Bob", "strength set Alice 3");
        craft("Alice", "mithril_sword", "AMETHYST_SHARD 4", "DIAMOND_BLOCK 2", "BLAZE_ROD");
        // A crit with the mithril sword at strength 3 takes Bob from 20 to 7 health, and the sword
        // sets attack speed to 1.6.
        run("as Alice hit Bob crit");
        assertEquals(7.0, player("Bob").getHealth());
        assertEquals(1.6, player("Alice").getAttribute(Attribute.ATTACK_SPEED).getValue(), 1e-9);
        // At strength −15 the hit still deals 1 damage, taking Bob from 7 to 6.
        run("strength set Alice -15", "as Alice hit Bob");
        assertEquals(6.0, player("Bob").getHealth());

        run("join Carol", "join Dave", "join Eve", "as Carol /class select sword");
        craft("Carol", "reinforced_steel_sword", "IRON_BLOCK 2", "STICK");
        // Carol's sprint hits build the sword combo. Once forced crits activate, Eve takes 7 and
        // then 1.5 × 7 = 10.5, leaving 20 − 7 − 10.5 = 2.5.
        run("as Carol hit Dave sprint", "as Carol hit Dave sprint", "as Carol hit Eve sprint", "as Carol hit Eve");
        assertTrue(said("Carol").contains("FORCED CRITS ACTIVATED!"));
        assertEquals(20 - 7 - 1.5 * 7, player("Eve").getHealth());
        // Holding the mithril axe switches attack speed to 1.0.
        craft("Carol", "mithril_axe", "DIAMOND_BLOCK 3", "AMETHYST_SHARD 2", "BLAZE_ROD 2");
        run("as Carol hold 1");
        assertEquals(1.0, player("Carol").getAttribute(Attribute.ATTACK_SPEED).getValue(), 1e-9);
    }

    @Test
    void tieredWeaponsAreMadeOnAServerWithATurkishLocale() {
        Locale locale = Locale.getDefault();
        // Turkish case rules treat dotted and dotless i differently, yet the crafted sword's id
        // must still come out as tiered_sword_mithril.
        Locale.setDefault(Locale.forLanguageTag("tr-TR"));
        try {
            // The server is restarted so the items are built under the new default locale.
            run("stop");
            startServer();
            run("join Alice");
            craft("Alice", "mithril_sword", "AMETHYST_SHARD 4", "DIAMOND_BLOCK 2", "BLAZE_ROD");
            assertEquals("tiered_sword_mithril", plugin.getCustomItemFactory().getItemId(player("Alice").getInventory().getItem(0)));
        } finally {
            // Restoring the saved default keeps later tests on the original locale.
            Locale.setDefault(locale);
        }
    }
}
