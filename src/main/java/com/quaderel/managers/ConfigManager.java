/*
 * Reads the plugin's config.yml and recipes.yml from the data folder. When either file is absent,
 * the bundled copy is written out first. The bundled versions are also attached as defaults.
 * loadConfig must run before anything else: it loads both files, then copies most settings into a
 * string-keyed map. The typed getters read that map through one generic lookup, which falls back
 * to a literal default and logs a warning when a key was never cached. A smaller set of getters
 * skips the map and reads the live configuration on each call. Recipe lookups search recipes.yml
 * first and config.yml second, under the same "recipes.<id>" path.
 */
package com.quaderel.managers;

import com.quaderel.QuadeRelSMP;
import com.quaderel.enums.EliminationMode;
import com.quaderel.enums.WeaponTier;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Loads config.yml and recipes.yml and caches frequently read values.
 */
public class ConfigManager {

    /**
     * Owning plugin. It supplies the data folder, the bundled resources and the logger used for
     * every message here.
     */
    private final QuadeRelSMP plugin;
    /**
     * Live parsed config.yml. It is null until loadConfig runs, so saveConfig and every getter
     * that reads it directly need loadConfig first.
     */
    private FileConfiguration config;
    /**
     * Location of config.yml in the data folder. saveConfig writes back to this same file.
     */
    private File configFile;

    /**
     * Parsed recipes.yml. Every recipe lookup checks it before config.yml.
     */
    private FileConfiguration recipesConfig;
    /**
     * Location of recipes.yml, set by loadRecipesConfig.
     */
    private File recipesFile;

    /**
     * Snapshot of config values keyed by their full YAML path, rebuilt by cacheValues on each
     * load. Each value keeps the boxed type of the typed read that produced it: Boolean, Double,
     * Integer, String or List.
     */
    private final Map<String, Object> cache = new HashMap<>();

    /**
     * Ingredient ids that name plugin items rather than Materials. They are stored in lowercase
     * underscore form because isCustomIngredient normalizes its input to that shape before the
     * lookup.
     */
    private static final Set<String> CUSTOM_ITEM_IDS = Set.of(
            "strength_dust",
            "revive_beacon",
            "class_catalyst");

    /**
     * Read from "config-version" at load, or 1 when absent. It is only reported in the load log
     * and by getConfigVersion.
     */
    private int configVersion;
    /**
     * Read straight from "general.debug" at load, separately from the cached copy of the same key.
     * After loading, it chooses between the full and the short value dump.
     */
    private boolean debugMode;


    /**
     * Only stores the plugin; no file is touched until loadConfig is called.
     */
    public ConfigManager(QuadeRelSMP plugin) {
        this.plugin = plugin;
    }


    // ===========================================
    // LOAD / SAVE
    // ===========================================

    public void loadConfig() {
        // The file object is kept in a field so saveConfig can later write to the same place.
        configFile = new File(plugin.getDataFolder(), "config.yml");
        // On a first run the bundled config.yml is written out before parsing, so the load below
        // reads a real file rather than an empty one.
        if (!configFile.exists()) {
            plugin.saveDefaultConfig();
            plugin.getLogger().info("[Config] Created default config.yml");
        }

        // Parses the file on disk into a fresh configuration that replaces any earlier one, so
        // calling loadConfig again acts as a full reload.
        config = YamlConfiguration.loadConfiguration(configFile);

        // The jar's own config.yml becomes the defaults source. When the jar lacks it, the stream
        // is null and the loaded file stands alone with no defaults attached.
        InputStream defaultStream = plugin.getResource("config.yml");
        if (defaultStream != null) {
            YamlConfiguration defaultConfig = YamlConfiguration.loadConfiguration(
                    new InputStreamReader(defaultStream, StandardCharsets.UTF_8));
            // copyDefaults(false) keeps the bundled values as fallbacks only. They are not merged
            // into the in-memory tree that saveConfig later writes out.
            config.setDefaults(defaultConfig);
            config.options().copyDefaults(false);
        }

        if (config == null) {
            plugin.getLogger().severe("[Config] FAILED to load config.yml!");
            return;
        }

        // Recipes load before caching. The cache holds no recipe keys, and all recipe lookups read
        // the two files live.
        loadRecipesConfig();

        // configVersion and debugMode come straight from the config rather than from the cache, so
        // they are set even though cacheValues has not run yet.
        configVersion = config.getInt("config-version", 1);
        debugMode = config.getBoolean("general.debug", false);

        // Must follow the defaults setup above. It must also precede the logging below, because
        // printSampleValues reads through the cache.
        cacheValues();

        // The count equals the number of distinct keys put by cacheValues, since each key gets an
        // entry even when the file lacks it.
        plugin.getLogger().info("[Config] Loaded — version " + configVersion +
                " | " + cache.size() + " cached values");

        // Debug mode lists every cached key and value. Otherwise four representative values are
        // logged on one line.
        if (debugMode) {
            printDebugValues();
        } else {
            printSampleValues();
        }
    }

    /**
     * Mirrors loadConfig for recipes.yml: write the bundled copy if missing, parse the file, then
     * attach the bundled copy as defaults without merging it in.
     */
    private void loadRecipesConfig() {
        recipesFile = new File(plugin.getDataFolder(), "recipes.yml");
        if (!recipesFile.exists()) {
            // The false argument means an existing file is never overwritten; the exists check
            // above already limits this write to a first run.
            plugin.saveResource("recipes.yml", false);
            plugin.getLogger().info("[Config] Created default recipes.yml");
        }

        // Creates a new configuration object on each call, so a reload drops any earlier recipes
        // tree instead of layering on top of it.
        recipesConfig = YamlConfiguration.loadConfiguration(recipesFile);

        InputStream defaultStream = plugin.getResource("recipes.yml");
        if (defaultStream != null) {
            YamlConfiguration defaultRecipes = YamlConfiguration.loadConfiguration(
                    new InputStreamReader(defaultStream, StandardCharsets.UTF_8));
            recipesConfig.setDefaults(defaultRecipes);
            // As in loadConfig, the bundled recipes serve as fallbacks but are not merged into the
            // loaded tree.
            recipesConfig.options().copyDefaults(false);
        }

        plugin.getLogger().info("[Config] Loaded recipes.yml");
    }

    /**
     * Copies each setting into the map using the library's typed read with a literal default, so a
     * missing key still gets an entry. A missing number or flag becomes the literal, and a missing
     * list becomes an empty list. Each entry's type must match the getter that reads it, because
     * get casts without checking. For example, "strength.indirect-kill-window" is stored via
     * getInt as an Integer and read back as an int.
     */
    private void cacheValues() {
        // Clearing first means a reload leaves no stale entries behind for keys that are no longer
        // cached.
        cache.clear();

        // General
        cache("general.enabled", config.getBoolean("general.enabled", true));
        // This key feeds the map, while the debugMode field holds its own separate read of the
        // same path.
        cache("general.debug", config.getBoolean("general.debug", false));

        // Strength
        cache("strength.enabled", config.getBoolean("strength.enabled", true));
        cache("strength.base-damage", config.getDouble("strength.base-damage", 1.0));
        cache("strength.per-kill-gain", config.getDouble("strength.per-kill-gain", 1.0));
        cache("strength.per-death-loss", config.getDouble("strength.per-death-loss", 1.0));
        cache("strength.max-cap", config.getDouble("strength.max-cap", 20.0));
        cache("strength.min-cap", config.getDouble("strength.min-cap", -20.0));
        cache("strength.starting-strength", config.getDouble("strength.starting-strength", 0.0));
        cache("strength.steal-at-cap", config.getBoolean("strength.steal-at-cap", true));
        cache("strength.pvp-only", config.getBoolean("strength.pvp-only", true));
        cache("strength.indirect-kills", config.getBoolean("strength.indirect-kills", true));
        // Stored as an Integer. Reading it through a double-typed get would fail with
        // ClassCastException at the caller.
        cache("strength.indirect-kill-window", config.getInt("strength.indirect-kill-window", 10));
        cache("strength.drop-dust-at-max-strength", config.getBoolean("strength.drop-dust-at-max-strength", true));
        cache("strength.drop-dust-on-natural-death", config.getBoolean("strength.drop-dust-on-natural-death", false));
        cache("strength.natural-death-loss-enabled", config.getBoolean("strength.natural-death-loss-enabled", true));
        cache("strength.natural-death-loss-amount", config.getDouble("strength.natural-death-loss-amount", 0.5));
        cache("strength.crafting-cap-enabled", config.getBoolean("strength.crafting-cap-enabled", true));
        cache("strength.crafting-cap", config.getDouble("strength.crafting-cap", 3.0));

        // ═══ STRENGTH REQUIREMENTS ═══
        cache("strength-requirements.enabled",
                config.getBoolean("strength-requirements.enabled", true));
        // Both strength floors are stored as Doubles and read back by getPassiveMinStrength and
        // getUltimateMinStrength.
        cache("strength-requirements.passive-min-strength",
                config.getDouble("strength-requirements.passive-min-strength", 2.0));
        cache("strength-requirements.ultimate-min-strength",
                config.getDouble("strength-requirements.ultimate-min-strength", 5.0));

        // Elimination
        cache("elimination.enabled", config.getBoolean("elimination.enabled", true));
        cache("elimination.threshold", config.getDouble("elimination.threshold", -10.0));
        // Kept as the raw string. getEliminationMode converts it on every call, so an unrecognized
        // name reaches the conversion there rather than failing here.
        cache("elimination.mode", config.getString("elimination.mode", "BAN"));
        cache("elimination.broadcast-elimination", config.getBoolean("elimination.broadcast-elimination", true));
        cache("elimination.lightning-effect", config.getBoolean("elimination.lightning-effect", true));
        // The sound-effect, sound, particles, particle-type and broadcast-message entries have no
        // typed getter in this class. Other code can reach them only through getCached or
        // getAllCached.
        cache("elimination.sound-effect", config.getBoolean("elimination.sound-effect", true));
        cache("elimination.sound", config.getString("elimination.sound", "ENTITY_WITHER_DEATH"));
        cache("elimination.particles", config.getBoolean("elimination.particles", true));
        cache("elimination.particle-type", config.getString("elimination.particle-type", "EXPLOSION_HUGE"));
        cache("elimination.ban-message", config.getString("elimination.ban-message",
                "&c&lELIMINATED!\n&7Your strength dropped below {threshold}."));
        cache("elimination.broadcast-message", config.getString("elimination.broadcast-message",
                "&c☠ &e{player} &chas been &4ELIMINATED &cfrom the SMP!"));
        // Cached, but getTempBanDuration reads the live config instead, so this entry appears only
        // in dumps and through getCached.
        cache("elimination.temp-ban-duration", config.getInt("elimination.temp-ban-duration", 3600));

        // Weapon Class
        cache("weapon-class.enabled", config.getBoolean("weapon-class.enabled", true));
        cache("weapon-class.mode", config.getString("weapon-class.mode", "SELECTOR"));
        cache("weapon-class.allow-change", config.getBoolean("weapon-class.allow-change", false));
        // change-cost is read as a Double and change-cooldown as an Integer, matching the return
        // types of getClassChangeCost and getClassChangeCooldown.
        cache("weapon-class.change-cost", config.getDouble("weapon-class.change-cost", 5.0));
        cache("weapon-class.change-cooldown", config.getInt("weapon-class.change-cooldown", 86400));

        // Features
        cache("features.withdraw-enabled", config.getBoolean("features.withdraw-enabled", true));
        cache("features.revive-enabled", config.getBoolean("features.revive-enabled", true));
        cache("features.recipes-enabled", config.getBoolean("features.recipes-enabled", true));
        cache("features.legendary-items-enabled", config.getBoolean("features.legendary-items-enabled", true));
        cache("features.tiered-weapons-enabled", config.getBoolean("features.tiered-weapons-enabled", true));
        cache("features.stats-enabled", config.getBoolean("features.stats-enabled", true));
        cache("features.passives-enabled", config.getBoolean("features.passives-enabled", true));
        cache("features.ultimates-enabled", config.getBoolean("features.ultimates-enabled", true));

        // Withdraw
        cache("withdraw.min-amount", config.getDouble("withdraw.min-amount", 0.5));
        cache("withdraw.max-amount", config.getDouble("withdraw.max-amount", 10.0));
        cache("withdraw.cooldown", config.getInt("withdraw.cooldown", 300));
        cache("withdraw.minimum-remaining", config.getDouble("withdraw.minimum-remaining", -5.0));
        cache("withdraw.dust-multiplier", config.getDouble("withdraw.dust-multiplier", 1.0));

        // Revive
        cache("revive.require-item", config.getBoolean("revive.require-item", true));
        cache("revive.consume-item", config.getBoolean("revive.consume-item", true));
        cache("revive.revive-strength", config.getDouble("revive.revive-strength", 0.0));
        cache("revive.broadcast-revive", config.getBoolean("revive.broadcast-revive", true));
        cache("revive.teleport-to-spawn", config.getBoolean("revive.teleport-to-spawn", true));
        cache("revive.immunity-duration", config.getInt("revive.immunity-duration", 30));

        // Abilities
        cache("abilities.sword-combo-count", config.getInt("abilities.sword-combo-count", 3));
        cache("abilities.sword-ultimate-combo", config.getInt("abilities.sword-ultimate-combo", 5));
        cache("abilities.sword-dual-wield-duration", config.getInt("abilities.sword-dual-wield-duration", 15));
        cache("abilities.sword-combo-timeout", config.getDouble("abilities.sword-combo-timeout", 3.0));
        cache("abilities.sword-forced-crit-duration", config.getInt("abilities.sword-forced-crit-duration", 5));
        cache("abilities.sword-forced-crit-max-hits", config.getInt("abilities.sword-forced-crit-max-hits", 0));
        cache("abilities.sword-forced-crit-multiplier", config.getDouble("abilities.sword-forced-crit-multiplier", 1.5));
        cache("abilities.sword-forced-crit-cooldown", config.getInt("abilities.sword-forced-crit-cooldown", 10));
        cache("abilities.sword-forced-crit-particles", config.getBoolean("abilities.sword-forced-crit-particles", true));

        cache("abilities.axe-crit-count", config.getInt("abilities.axe-crit-count", 5));
        cache("abilities.axe-stun-duration", config.getInt("abilities.axe-stun-duration", 60));
        cache("abilities.axe-charge-duration", config.getInt("abilities.axe-charge-duration", 3));
        cache("abilities.axe-damage-multiplier", config.getDouble("abilities.axe-damage-multiplier", 4.0));
        cache("abilities.axe-ultimate-require-crits", config.getBoolean("abilities.axe-ultimate-require-crits", true));
        cache("abilities.axe-crit-timeout", config.getDouble("abilities.axe-crit-timeout", 5.0));

        cache("abilities.bow-passive-count", config.getInt("abilities.bow-passive-count", 3));
        cache("abilities.bow-ultimate-count", config.getInt("abilities.bow-ultimate-count", 10));
        cache("abilities.bow-damage-multiplier", config.getDouble("abilities.bow-damage-multiplier", 2.0));
        cache("abilities.bow-ultimate-multiplier", config.getDouble("abilities.bow-ultimate-multiplier", 3.0));
        cache("abilities.bow-ultimate-cooldown", config.getInt("abilities.bow-ultimate-cooldown", 60));
        // This is a separate key from "strength-requirements.ultimate-min-strength" above, and
        // each has its own getter, so the two floors can differ.
        cache("abilities.bow-ultimate-min-strength", config.getDouble("abilities.bow-ultimate-min-strength", 5.0));

        cache("abilities.trident-lightning-cooldown", config.getInt("abilities.trident-lightning-cooldown", 40));
        cache("abilities.trident-lightning-damage", config.getDouble("abilities.trident-lightning-damage", 4.0));
        cache("abilities.trident-push-radius", config.getDouble("abilities.trident-push-radius", 8.0));
        cache("abilities.trident-push-strength", config.getDouble("abilities.trident-push-strength", 2.0));
        cache("abilities.trident-launch-strength", config.getDouble("abilities.trident-launch-strength", 1.5));
        cache("abilities.trident-launch-height", config.getDouble("abilities.trident-launch-height", 0.8));
        cache("abilities.trident-wave-push-damage", config.getDouble("abilities.trident-wave-push-damage", 2.0));

        cache("abilities.crossbow-pull-chance", config.getDouble("abilities.crossbow-pull-chance", 0.33));
        cache("abilities.crossbow-pull-strength", config.getDouble("abilities.crossbow-pull-strength", 1.5));
        cache("abilities.crossbow-pull-height", config.getDouble("abilities.crossbow-pull-height", 0.3));
        cache("abilities.crossbow-ultimate-count", config.getInt("abilities.crossbow-ultimate-count", 10));
        cache("abilities.crossbow-ultimate-multiplier",
                config.getDouble("abilities.crossbow-ultimate-multiplier", 4.0));

        cache("abilities.shield-resistance-duration", config.getInt("abilities.shield-resistance-duration", 100));
        // The same key also backs getShieldResistancePercent.
        cache("abilities.shield-resistance-level", config.getInt("abilities.shield-resistance-level", 0));
        cache("abilities.shield-invincibility-duration", config.getInt("abilities.shield-invincibility-duration", 300));
        cache("abilities.shield-invincibility-warning-ticks",
                config.getInt("abilities.shield-invincibility-warning-ticks", 100));

        // Cooldowns
        cache("cooldowns.sword-ultimate", config.getInt("cooldowns.sword-ultimate", 60));
        cache("cooldowns.axe-ultimate", config.getInt("cooldowns.axe-ultimate", 120));
        cache("cooldowns.bow-ultimate", config.getInt("cooldowns.bow-ultimate", 90));
        cache("cooldowns.trident-ultimate", config.getInt("cooldowns.trident-ultimate", 45));
        cache("cooldowns.crossbow-ultimate", config.getInt("cooldowns.crossbow-ultimate", 90));
        cache("cooldowns.shield-ultimate", config.getInt("cooldowns.shield-ultimate", 180));

        // The strength-sword and legendary cooldowns are cached here, but their getters read the
        // live config; only the global multiplier comes from this map.
        cache("cooldowns.strength-sword-hit", config.getInt("cooldowns.strength-sword-hit", 0));
        cache("cooldowns.strength-sword-max-strength", config.getInt("cooldowns.strength-sword-max-strength", 60));
        cache("cooldowns.strength-sword-warden-wrath", config.getInt("cooldowns.strength-sword-warden-wrath", 120));
        cache("cooldowns.strength-sword-double-strength",
                config.getInt("cooldowns.strength-sword-double-strength", 90));
        cache("cooldowns.strength-sword-soul-crusher", config.getInt("cooldowns.strength-sword-soul-crusher", 0));

        cache("cooldowns.legendary-siphon", config.getInt("cooldowns.legendary-siphon", 30));
        cache("cooldowns.legendary-claymore", config.getInt("cooldowns.legendary-claymore", 45));
        cache("cooldowns.legendary-dagger", config.getInt("cooldowns.legendary-dagger", 20));
        // Every ultimate, strength-sword and legendary cooldown getter scales its base by this
        // multiplier through applyCooldownMultiplier.
        cache("cooldowns.global-multiplier", config.getDouble("cooldowns.global-multiplier", 1.0));

        // Tiers
        cache("tiers.reinforced-steel.enabled", config.getBoolean("tiers.reinforced-steel.enabled", true));
        // The enabled flags are cached, but isTierEnabled builds its path from its argument and
        // reads the live config. Only the damage values are served from here.
        cache("tiers.reinforced-steel.damage", config.getDouble("tiers.reinforced-steel.damage", 7.0));
        cache("tiers.mithril.enabled", config.getBoolean("tiers.mithril.enabled", true));
        cache("tiers.mithril.damage", config.getDouble("tiers.mithril.damage", 10.0));
        cache("tiers.netherite-alpha.enabled", config.getBoolean("tiers.netherite-alpha.enabled", true));
        cache("tiers.netherite-alpha.damage", config.getDouble("tiers.netherite-alpha.damage", 14.0));

        // Legendary
        cache("legendary.siphon-enabled", config.getBoolean("legendary.siphon-enabled", true));
        cache("legendary.siphon-steal-amount", config.getDouble("legendary.siphon-steal-amount", 0.10));
        cache("legendary.siphon-base-damage", config.getDouble("legendary.siphon-base-damage", 8.0));
        cache("legendary.claymore-enabled", config.getBoolean("legendary.claymore-enabled", true));
        cache("legendary.claymore-radius", config.getDouble("legendary.claymore-radius", 5.0));
        cache("legendary.claymore-base-damage", config.getDouble("legendary.claymore-base-damage", 12.0));
        cache("legendary.dagger-enabled", config.getBoolean("legendary.dagger-enabled", true));
        cache("legendary.dagger-range", config.getDouble("legendary.dagger-range", 10.0));
        cache("legendary.dagger-base-damage", config.getDouble("legendary.dagger-base-damage", 6.0));

        // Strength Sword
        cache("legendary.strength-sword-enabled", config.getBoolean("legendary.strength-sword-enabled", true));
        cache("legendary.strength-sword-base-damage", config.getDouble("legendary.strength-sword-base-damage", 15.0));
        cache("legendary.strength-sword-soul-crusher-hits", config.getInt("legendary.strength-sword-soul-crusher-hits", 26));
        cache("legendary.strength-sword-soul-crusher-weakness-duration", config.getInt("legendary.strength-sword-soul-crusher-weakness-duration", 100));
        cache("legendary.strength-sword-soul-crusher-weakness-amplifier", config.getInt("legendary.strength-sword-soul-crusher-weakness-amplifier", 1));
        cache("legendary.strength-sword-soul-crusher-slowness-duration", config.getInt("legendary.strength-sword-soul-crusher-slowness-duration", 100));
        cache("legendary.strength-sword-soul-crusher-slowness-amplifier", config.getInt("legendary.strength-sword-soul-crusher-slowness-amplifier", 1));
        cache("legendary.strength-sword-soul-crusher-freeze-duration", config.getInt("legendary.strength-sword-soul-crusher-freeze-duration", 100));
        cache("legendary.strength-sword-max-strength-damage", config.getDouble("legendary.strength-sword-max-strength-damage", 6.0));
        cache("legendary.strength-sword-max-strength-duration", config.getInt("legendary.strength-sword-max-strength-duration", 200));
        cache("legendary.strength-sword-warden-wrath-damage", config.getDouble("legendary.strength-sword-warden-wrath-damage", 4.0));
        cache("legendary.strength-sword-warden-wrath-range", config.getDouble("legendary.strength-sword-warden-wrath-range", 15.0));
        cache("legendary.strength-sword-warden-wrath-duration", config.getInt("legendary.strength-sword-warden-wrath-duration", 60));
        cache("legendary.strength-sword-warden-wrath-tick-interval", config.getInt("legendary.strength-sword-warden-wrath-tick-interval", 5));
        cache("legendary.strength-sword-double-strength-enabled", config.getBoolean("legendary.strength-sword-double-strength-enabled", true));
        cache("legendary.strength-sword-double-strength-duration", config.getInt("legendary.strength-sword-double-strength-duration", 200));
        cache("legendary.strength-sword-double-strength-damage-multiplier", config.getDouble("legendary.strength-sword-double-strength-damage-multiplier", 2.0));
        cache("legendary.strength-sword-double-strength-combo-required", config.getInt("legendary.strength-sword-double-strength-combo-required", 5));

        // Combat
        cache("combat.attack-cooldown-threshold", config.getDouble("combat.attack-cooldown-threshold", 0.9));
        cache("combat.combos.combo-timeout", config.getDouble("combat.combos.combo-timeout", 3.0));
        cache("combat.combos.reset-on-damage", config.getBoolean("combat.combos.reset-on-damage", true));
        cache("combat.combos.require-sprinting", config.getBoolean("combat.combos.require-sprinting", true));
        cache("combat.anti-abuse.prevent-self-kill", config.getBoolean("combat.anti-abuse.prevent-self-kill", true));
        cache("combat.anti-abuse.transfer-cooldown", config.getInt("combat.anti-abuse.transfer-cooldown", 30));

        // Stats
        cache("stats.enabled", config.getBoolean("stats.enabled", true));
        cache("stats.killstreak-announcements", config.getBoolean("stats.killstreak-announcements", true));

        // Effects
        cache("effects.particles.enabled", config.getBoolean("effects.particles.enabled", true));
        cache("effects.sounds.enabled", config.getBoolean("effects.sounds.enabled", true));

        // Messages
        cache("messages.prefix", config.getString("messages.prefix", "&8[&c⚔&8] &r"));
        cache("messages.use-prefix", config.getBoolean("messages.use-prefix", true));

        // Custom Items
        cache("custom-items.strength-dust.name", config.getString("custom-items.strength-dust.name",
                "&c&l✦ Strength Dust ✦ &7(&e{amount}&7)"));
        // Material names are cached as plain strings and parsed only by the material getters, so
        // an invalid name loads here without any error.
        cache("custom-items.strength-dust.material", config.getString("custom-items.strength-dust.material", "BLAZE_POWDER"));
        cache("custom-items.strength-dust.glow", config.getBoolean("custom-items.strength-dust.glow", true));
        cache("custom-items.strength-dust.strength-amount", config.getDouble("custom-items.strength-dust.strength-amount", 1.0));
        // getStringList yields an empty list when the key is absent. The lore getters treat an
        // empty list as the signal to use their built-in lore.
        cache("custom-items.strength-dust.lore", config.getStringList("custom-items.strength-dust.lore"));
        cache("custom-items.strength-dust.custom-model-data", config.getInt("custom-items.strength-dust.custom-model-data", 0));
        cache("custom-items.strength-dust.custom-model-data-string", config.getString("custom-items.strength-dust.custom-model-data-string", ""));

        cache("custom-items.revive-beacon.name", config.getString("custom-items.revive-beacon.name", "&b&l✦ Revive Beacon ✦"));
        cache("custom-items.revive-beacon.material", config.getString("custom-items.revive-beacon.material", "NETHER_STAR"));
        cache("custom-items.revive-beacon.glow", config.getBoolean("custom-items.revive-beacon.glow", true));
        cache("custom-items.revive-beacon.lore", config.getStringList("custom-items.revive-beacon.lore"));
        cache("custom-items.revive-beacon.custom-model-data", config.getInt("custom-items.revive-beacon.custom-model-data", 0));
        cache("custom-items.revive-beacon.custom-model-data-string", config.getString("custom-items.revive-beacon.custom-model-data-string", ""));

        cache("custom-items.class-catalyst.enabled",
                config.getBoolean("custom-items.class-catalyst.enabled", true));
        // Stored as written. getClassCatalystMode uppercases it on read, so "selector" and
        // "SELECTOR" come back the same.
        cache("custom-items.class-catalyst.mode",
                config.getString("custom-items.class-catalyst.mode", "SELECTOR"));
        cache("custom-items.class-catalyst.consume-on-use",
                config.getBoolean("custom-items.class-catalyst.consume-on-use", true));
        cache("custom-items.class-catalyst.prevent-same-random",
                config.getBoolean("custom-items.class-catalyst.prevent-same-random", true));
        cache("custom-items.class-catalyst.name",
                config.getString("custom-items.class-catalyst.name", "&b&l✦ Class Catalyst ✦"));
        cache("custom-items.class-catalyst.material",
                config.getString("custom-items.class-catalyst.material", "ECHO_SHARD"));
        cache("custom-items.class-catalyst.glow",
                config.getBoolean("custom-items.class-catalyst.glow", true));
        cache("custom-items.class-catalyst.lore",
                config.getStringList("custom-items.class-catalyst.lore"));
        cache("custom-items.class-catalyst.custom-model-data",
                config.getInt("custom-items.class-catalyst.custom-model-data", 0));
        cache("custom-items.class-catalyst.custom-model-data-string",
                config.getString("custom-items.class-catalyst.custom-model-data-string", ""));

        // Stored as written and uppercased on read by getUltimateActivationMode, so the keybind
        // and command checks ignore case.
        cache("ultimate-activation.mode", config.getString("ultimate-activation.mode", "CLICK"));
        cache("ultimate-activation.keybind.use-swap-hand", config.getBoolean("ultimate-activation.keybind.use-swap-hand", true));
        cache("ultimate-activation.keybind.use-drop", config.getBoolean("ultimate-activation.keybind.use-drop", false));
        cache("ultimate-activation.keybind.cancel-default-action", config.getBoolean("ultimate-activation.keybind.cancel-default-action", true));
        cache("ultimate-activation.command.spam-cooldown", config.getInt("ultimate-activation.command.spam-cooldown", 1));
        cache("ultimate-activation.command.allow-in-combat", config.getBoolean("ultimate-activation.command.allow-in-combat", true));

        // Join Message
        cache("join-message.enabled", config.getBoolean("join-message.enabled", true));
        cache("join-message.show-welcome", config.getBoolean("join-message.show-welcome", true));
        cache("join-message.show-status", config.getBoolean("join-message.show-status", true));
        cache("join-message.show-commands", config.getBoolean("join-message.show-commands", true));
        cache("join-message.delay", config.getInt("join-message.delay", 20));

        // Dual Wield
        cache("dual-wield.safe-offhand", config.getBoolean("dual-wield.safe-offhand", true));
    }

    /**
     * Every entry in cacheValues goes through this single put. A repeated key would silently
     * overwrite the earlier value.
     */
    private void cache(String key, Object value) {
        cache.put(key, value);
    }

    /**
     * Returns the cached value cast to the caller's type, or the given default with a warning when
     * the key has no entry. An absent entry means the key was never cached, for example a
     * misspelled key or a call before loadConfig. A stored value of the wrong type is not caught
     * here: it fails with ClassCastException where the result is unboxed, such as an Integer entry
     * read into a double.
     */
    @SuppressWarnings("unchecked")
    private <T> T get(String key, T defaultValue) {
        Object value = cache.get(key);
        if (value == null) {
            // The warning names both the key and the fallback, so a mismatch between a cacheValues
            // key and a getter key shows up in the log.
            plugin.getLogger().warning("[Config] Missing cached value: " + key + " (default: " + defaultValue + ")");
            return defaultValue;
        }
        // Generics erase T, so this cast checks nothing; the real type check happens at the call
        // site.
        return (T) value;
    }

    /**
     * Writes the in-memory config.yml back to the file loaded by loadConfig. recipes.yml is never
     * saved by this class.
     */
    public void saveConfig() {
        try {
            // Reasserted before writing so the bundled defaults stay out of the saved file.
            config.options().copyDefaults(false);
            config.save(configFile);
            plugin.getLogger().info("[Config] Saved config.yml");
        } catch (IOException e) {
            plugin.getLogger().severe("[Config] Failed to save: " + e.getMessage());
        }
    }


    // ===========================================
    // RECIPES
    // ===========================================

    public FileConfiguration getRecipesConfig() {
        // Hands out the parsed recipes.yml object itself, not a copy. It is null before
        // loadConfig.
        return recipesConfig;
    }

    /**
     * Returns the recipes.yml section for the id if it exists, otherwise the config.yml section,
     * otherwise null. The whole section comes from one file; the two files are never merged.
     */
    public ConfigurationSection getRecipeConfig(String recipeId) {
        ConfigurationSection sec = recipesConfig.getConfigurationSection("recipes." + recipeId);
        if (sec == null) {
            sec = config.getConfigurationSection("recipes." + recipeId);
        }
        return sec;
    }

    /**
     * An explicit flag in recipes.yml wins even when it is false. config.yml decides only when
     * recipes.yml lacks the key, and a recipe named in neither file counts as enabled.
     */
    public boolean isRecipeEnabled(String recipeId) {
        if (recipesConfig.contains("recipes." + recipeId + ".enabled")) {
            return recipesConfig.getBoolean("recipes." + recipeId + ".enabled", true);
        }
        return config.getBoolean("recipes." + recipeId + ".enabled", true);
    }

    /**
     * The shape comes from recipes.yml unless that list is missing or empty, in which case it
     * comes from config.yml. If both lack it, the result is an empty list.
     */
    public List<String> getRecipePattern(String recipeId) {
        List<String> pattern = recipesConfig.getStringList("recipes." + recipeId + ".shape");
        // An empty list from recipes.yml is treated like a missing one, so a blank shape there
        // falls through to config.yml.
        if (pattern == null || pattern.isEmpty()) {
            pattern = config.getStringList("recipes." + recipeId + ".shape");
        }
        return pattern;
    }

    /**
     * Builds a fresh map from the direct child keys of the ingredients section to their string
     * values. The section comes from recipes.yml when that file has it, and from config.yml
     * otherwise. Because the files are not merged, a key present only in config.yml is ignored
     * once recipes.yml has the section.
     */
    public Map<String, String> getRecipeIngredients(String recipeId) {
        Map<String, String> ingredients = new HashMap<>();
        ConfigurationSection sec = recipesConfig.getConfigurationSection("recipes." + recipeId + ".ingredients");
        if (sec == null) {
            sec = config.getConfigurationSection("recipes." + recipeId + ".ingredients");
        }
        // When neither file has the section, the map is returned empty rather than null.
        if (sec != null) {
            for (String key : sec.getKeys(false)) {
                ingredients.put(key, sec.getString(key));
            }
        }
        return ingredients;
    }

    /**
     * Tells plugin item ids apart from Material names after normalizing case, hyphens and
     * surrounding spaces. For example, " Strength-Dust " becomes "strength_dust" and matches,
     * while "BLAZE_POWDER" becomes "blaze_powder" and does not. A null value is never custom.
     */
    public boolean isCustomIngredient(String value) {
        if (value == null)
            return false;
        String normalized = value.toLowerCase().replace("-", "_").trim();
        return CUSTOM_ITEM_IDS.contains(normalized);
    }

    /**
     * Looks up one ingredient value, preferring recipes.yml. Unlike getRecipeIngredients, it
     * checks each key separately, so a key missing from recipes.yml can still come from
     * config.yml. Returns null when neither file has it.
     */
    public String getRecipeIngredientRaw(String recipeId, String key) {
        String mat = recipesConfig.getString("recipes." + recipeId + ".ingredients." + key);
        if (mat == null) {
            mat = config.getString("recipes." + recipeId + ".ingredients." + key);
        }
        return mat;
    }

    /**
     * Callers must handle three outcomes: STONE when the key is absent, null when the value names
     * a plugin item, and otherwise the parsed Material. For example, "diamond" gives DIAMOND,
     * "revive-beacon" gives null, and an unknown name logs a warning and gives STONE.
     */
    public Material getRecipeIngredient(String recipeId, String key) {
        String mat = getRecipeIngredientRaw(recipeId, key);
        if (mat == null) {
            return Material.STONE;
        }
        if (isCustomIngredient(mat)) {
            return null;
        }
        return getMaterialFromConfig(mat, Material.STONE);
    }

    /**
     * Resolves recipes.yml, then config.yml, then true. Only an explicit false turns the recipe
     * off, and recipes.yml takes precedence over config.yml.
     */
    public boolean isStrengthDustRecipeEnabled() {
        if (recipesConfig.contains("recipes.strength-dust.enabled")) {
            return recipesConfig.getBoolean("recipes.strength-dust.enabled", true);
        }
        if (config.contains("recipes.strength-dust.enabled")) {
            return config.getBoolean("recipes.strength-dust.enabled", true);
        }
        return true;
    }

    /**
     * Reads the feature switch live instead of through the cache. Both the feature switch and the
     * recipe flag must be on for strength dust to count as enabled.
     */
    public boolean isStrengthDustEnabled() {
        if (!config.getBoolean("features.recipes-enabled", true))
            return false;
        return isStrengthDustRecipeEnabled();
    }

    public double getStrengthDustAmount() {
        return get("custom-items.strength-dust.strength-amount", 1.0);
    }

    /**
     * Same lookup rules as getRecipePattern, with the id fixed to "strength-dust": an empty or
     * missing shape in recipes.yml falls through to config.yml.
     */
    public List<String> getStrengthDustRecipePattern() {
        List<String> pattern = recipesConfig.getStringList("recipes.strength-dust.shape");
        if (pattern == null || pattern.isEmpty()) {
            pattern = config.getStringList("recipes.strength-dust.shape");
        }
        return pattern;
    }

    /**
     * Same rules as getRecipeIngredients for the fixed "strength-dust" id: the whole section comes
     * from one file, and the files are never merged.
     */
    public Map<String, String> getStrengthDustRecipeIngredients() {
        Map<String, String> ingredients = new HashMap<>();
        ConfigurationSection sec = recipesConfig.getConfigurationSection("recipes.strength-dust.ingredients");
        if (sec == null) {
            sec = config.getConfigurationSection("recipes.strength-dust.ingredients");
        }
        if (sec != null) {
            for (String key : sec.getKeys(false)) {
                ingredients.put(key, sec.getString(key));
            }
        }
        return ingredients;
    }

    /**
     * Per-key lookup for the strength-dust recipe, preferring recipes.yml and falling back key by
     * key to config.yml. Returns null when neither file has the key.
     */
    public String getStrengthDustIngredientRaw(String key) {
        String mat = recipesConfig.getString("recipes.strength-dust.ingredients." + key);
        if (mat == null) {
            mat = config.getString("recipes.strength-dust.ingredients." + key);
        }
        return mat;
    }

    /**
     * Same three outcomes as getRecipeIngredient: STONE when the key is absent, null for a plugin
     * item id, otherwise the parsed Material, with STONE for unknown names.
     */
    public Material getStrengthDustIngredient(String key) {
        String mat = getStrengthDustIngredientRaw(key);
        if (mat == null) {
            return Material.STONE;
        }
        if (isCustomIngredient(mat)) {
            return null;
        }
        return getMaterialFromConfig(mat, Material.STONE);
    }


    // ===========================================
    // PUBLIC GETTERS
    // ===========================================


    public boolean isPluginEnabled() {
        // This and the other cached getters return the value stored at load time. Edits made
        // through getConfig().set take effect here only after loadConfig runs again.
        return get("general.enabled", true);
    }

    public boolean isDebugMode() {
        // Returns the field read at load, not the map entry; isDebug returns the same field.
        return debugMode;
    }

    public boolean isDebug() {
        return debugMode;
    }

    // Strength
    public boolean isStrengthSystemEnabled() {
        return get("strength.enabled", true);
    }

    public double getBaseDamage() {
        return get("strength.base-damage", 1.0);
    }

    public double getPerKillGain() {
        return get("strength.per-kill-gain", 1.0);
    }

    public double getPerDeathLoss() {
        return get("strength.per-death-loss", 1.0);
    }

    public double getMaxStrengthCap() {
        return get("strength.max-cap", 20.0);
    }

    public double getMinStrengthCap() {
        return get("strength.min-cap", -20.0);
    }

    public double getStartingStrength() {
        return get("strength.starting-strength", 0.0);
    }

    public boolean isStealAtCap() {
        return get("strength.steal-at-cap", true);
    }

    public boolean isPvpOnly() {
        return get("strength.pvp-only", true);
    }

    public boolean isIndirectKillsEnabled() {
        return get("strength.indirect-kills", true);
    }

    public int getIndirectKillWindow() {
        return get("strength.indirect-kill-window", 10);
    }

    public boolean isDropDustAtMaxStrength() {
        return get("strength.drop-dust-at-max-strength", true);
    }

    public boolean isDropDustOnNaturalDeath() {
        return get("strength.drop-dust-on-natural-death", false);
    }

    public boolean isNaturalDeathLossEnabled() {
        return get("strength.natural-death-loss-enabled", true);
    }

    public double getNaturalDeathLossAmount() {
        return get("strength.natural-death-loss-amount", 0.5);
    }

    public boolean isCraftingCapEnabled() {
        return get("strength.crafting-cap-enabled", true);
    }

    public double getCraftingCap() {
        return get("strength.crafting-cap", 3.0);
    }

    // ═══════════════════════════════════════════════════════
    // STRENGTH REQUIREMENTS GETTERS
    // ═══════════════════════════════════════════════════════

    public boolean isStrengthRequirementsEnabled() {
        return get("strength-requirements.enabled", true);
    }

    public double getPassiveMinStrength() {
        return get("strength-requirements.passive-min-strength", 2.0);
    }

    public double getUltimateMinStrength() {
        return get("strength-requirements.ultimate-min-strength", 5.0);
    }

    // Elimination
    public boolean isEliminationEnabled() {
        return get("elimination.enabled", true);
    }

    public double getEliminationThreshold() {
        return get("elimination.threshold", -10.0);
    }

    public EliminationMode getEliminationMode() {
        // The cached string goes through EliminationMode.fromString on every call; no parsed enum
        // is kept.
        return EliminationMode.fromString(get("elimination.mode", "BAN"));
    }

    public boolean isBroadcastElimination() {
        return get("elimination.broadcast-elimination", true);
    }

    public boolean isLightningEffect() {
        return get("elimination.lightning-effect", true);
    }

    public int getTempBanDuration() {
        // Reads the live config rather than the cached copy, so a value changed with config.set
        // takes effect without a reload.
        return config.getInt("elimination.temp-ban-duration", 3600);
    }

    public String getEliminationBanMessage() {
        return get("elimination.ban-message", "&c&lELIMINATED!\n&7Your strength dropped below {threshold}.");
    }

    // Weapon Class
    public boolean isWeaponClassEnabled() {
        return get("weapon-class.enabled", true);
    }

    public String getWeaponClassMode() {
        return get("weapon-class.mode", "SELECTOR");
    }

    public boolean isClassChangeAllowed() {
        return get("weapon-class.allow-change", false);
    }

    public double getClassChangeCost() {
        return get("weapon-class.change-cost", 5.0);
    }

    public int getClassChangeCooldown() {
        return get("weapon-class.change-cooldown", 86400);
    }

    // World Restrictions
    public boolean isWorldBlacklistEnabled() {
        // World settings are never cached; each call re-reads the live config.
        return config.getBoolean("worlds.blacklist-enabled", false);
    }

    public boolean isWorldWhitelistEnabled() {
        return config.getBoolean("worlds.whitelist-enabled", false);
    }

    public List<String> getBlacklistedWorlds() {
        return config.getStringList("worlds.blacklist");
    }

    public List<String> getWhitelistedWorlds() {
        return config.getStringList("worlds.whitelist");
    }

    /**
     * Whitelist mode takes precedence: when it is on, the blacklist is never consulted. For
     * example, with both modes on, whitelist ["world"] and blacklist ["world"], "world" is enabled
     * and "world_nether" is not. With neither mode on, every world is enabled. Names are matched
     * exactly, including case, through List.contains.
     */
    public boolean isEnabledInWorld(String worldName) {
        if (isWorldWhitelistEnabled()) {
            return getWhitelistedWorlds().contains(worldName);
        }
        if (isWorldBlacklistEnabled()) {
            return !getBlacklistedWorlds().contains(worldName);
        }
        return true;
    }

    // Features
    public boolean isWithdrawEnabled() {
        return get("features.withdraw-enabled", true);
    }

    public boolean isReviveEnabled() {
        return get("features.revive-enabled", true);
    }

    public boolean isRecipesEnabled() {
        return get("features.recipes-enabled", true);
    }

    public boolean isLegendaryItemsEnabled() {
        return get("features.legendary-items-enabled", true);
    }

    public boolean isTieredWeaponsEnabled() {
        return get("features.tiered-weapons-enabled", true);
    }

    public boolean isStatsEnabled() {
        return get("features.stats-enabled", true);
    }

    public boolean isPassivesEnabled() {
        return get("features.passives-enabled", true);
    }

    public boolean isUltimatesEnabled() {
        return get("features.ultimates-enabled", true);
    }

    // Withdraw
    public double getMinWithdrawAmount() {
        return get("withdraw.min-amount", 0.5);
    }

    public double getMaxWithdrawAmount() {
        return get("withdraw.max-amount", 10.0);
    }

    public int getWithdrawCooldown() {
        return get("withdraw.cooldown", 300);
    }

    public double getWithdrawMinimumRemaining() {
        return get("withdraw.minimum-remaining", -5.0);
    }

    public double getWithdrawDustMultiplier() {
        return get("withdraw.dust-multiplier", 1.0);
    }

    // Revive
    public boolean isReviveRequireItem() {
        return get("revive.require-item", true);
    }

    public boolean isReviveConsumeItem() {
        return get("revive.consume-item", true);
    }

    public double getReviveStrength() {
        return get("revive.revive-strength", 0.0);
    }

    public boolean isBroadcastRevive() {
        return get("revive.broadcast-revive", true);
    }

    public boolean isTeleportToSpawn() {
        return get("revive.teleport-to-spawn", true);
    }

    public int getReviveImmunityDuration() {
        return get("revive.immunity-duration", 30);
    }

    // Abilities
    public int getSwordComboCount() {
        return get("abilities.sword-combo-count", 3);
    }

    public int getSwordUltimateCombo() {
        return get("abilities.sword-ultimate-combo", 5);
    }

    public int getSwordDualWieldDuration() {
        return get("abilities.sword-dual-wield-duration", 15);
    }

    public double getSwordComboTimeout() {
        // Reads the sword-specific timeout key, which is separate from
        // "combat.combos.combo-timeout" behind getComboTimeout, so the two values can differ.
        return get("abilities.sword-combo-timeout", 3.0);
    }

    public int getSwordForcedCritDuration() {
        return get("abilities.sword-forced-crit-duration", 5);
    }

    public int getSwordForcedCritMaxHits() {
        return get("abilities.sword-forced-crit-max-hits", 0);
    }

    public double getSwordForcedCritMultiplier() {
        return get("abilities.sword-forced-crit-multiplier", 1.5);
    }

    public int getSwordForcedCritCooldown() {
        return get("abilities.sword-forced-crit-cooldown", 10);
    }

    public boolean isSwordForcedCritParticles() {
        return get("abilities.sword-forced-crit-particles", true);
    }

    public int getAxeCritCount() {
        return get("abilities.axe-crit-count", 5);
    }

    public int getAxeStunDuration() {
        return get("abilities.axe-stun-duration", 60);
    }

    public int getAxeChargeDuration() {
        return get("abilities.axe-charge-duration", 3);
    }

    public double getAxeDamageMultiplier() {
        return get("abilities.axe-damage-multiplier", 4.0);
    }

    public boolean isAxeUltimateRequireCrits() {
        return get("abilities.axe-ultimate-require-crits", true);
    }

    public double getAxeCritTimeout() {
        return get("abilities.axe-crit-timeout", 5.0);
    }

    public int getBowPassiveCount() {
        return get("abilities.bow-passive-count", 3);
    }

    public int getBowUltimateCount() {
        return get("abilities.bow-ultimate-count", 10);
    }

    public double getBowDamageMultiplier() {
        return get("abilities.bow-damage-multiplier", 2.0);
    }

    public double getBowUltimateMultiplier() {
        return get("abilities.bow-ultimate-multiplier", 3.0);
    }

    public int getBowUltimateCooldownSeconds() {
        return get("abilities.bow-ultimate-cooldown", 60);
    }

    public double getBowUltimateMinStrength() {
        return get("abilities.bow-ultimate-min-strength", 5.0);
    }

    public int getTridentLightningCooldown() {
        return get("abilities.trident-lightning-cooldown", 40);
    }

    public double getTridentLightningDamage() {
        return get("abilities.trident-lightning-damage", 4.0);
    }

    public double getTridentPushRadius() {
        return get("abilities.trident-push-radius", 8.0);
    }

    public double getTridentPushStrength() {
        return get("abilities.trident-push-strength", 2.0);
    }

    public double getTridentLaunchStrength() {
        return get("abilities.trident-launch-strength", 1.5);
    }

    public double getTridentLaunchHeight() {
        return get("abilities.trident-launch-height", 0.8);
    }

    public double getTridentWavePushDamage() {
        return get("abilities.trident-wave-push-damage", 2.0);
    }

    public double getCrossbowPullChance() {
        return get("abilities.crossbow-pull-chance", 0.33);
    }

    public double getCrossbowPullStrength() {
        return get("abilities.crossbow-pull-strength", 1.5);
    }

    public double getCrossbowPullHeight() {
        return get("abilities.crossbow-pull-height", 0.3);
    }

    public int getCrossbowUltimateCount() {
        return get("abilities.crossbow-ultimate-count", 10);
    }

    public double getCrossbowUltimateMultiplier() {
        return get("abilities.crossbow-ultimate-multiplier", 4.0);
    }

    public int getShieldResistanceDuration() {
        return get("abilities.shield-resistance-duration", 100);
    }

    public int getShieldResistanceLevel() {
        return get("abilities.shield-resistance-level", 0);
    }

    public int getShieldInvincibilityDuration() {
        return get("abilities.shield-invincibility-duration", 300);
    }

    public int getShieldInvincibilityWarningTicks() {
        return get("abilities.shield-invincibility-warning-ticks", 100);
    }

    /**
     * Reads the same cached key as getShieldResistanceLevel, so the two always return the same
     * number.
     */
    public int getShieldResistancePercent() {
        return get("abilities.shield-resistance-level", 0);
    }

    // Cooldowns with multiplier
    public int getSwordUltimateCooldown() {
        // Ultimate cooldown bases come from the cache and are then scaled by the global
        // multiplier.
        return applyCooldownMultiplier(get("cooldowns.sword-ultimate", 60));
    }

    public int getAxeUltimateCooldown() {
        return applyCooldownMultiplier(get("cooldowns.axe-ultimate", 120));
    }

    public int getBowUltimateCooldown() {
        return applyCooldownMultiplier(get("cooldowns.bow-ultimate", 90));
    }

    public int getTridentUltimateCooldown() {
        return applyCooldownMultiplier(get("cooldowns.trident-ultimate", 45));
    }

    public int getCrossbowUltimateCooldown() {
        return applyCooldownMultiplier(get("cooldowns.crossbow-ultimate", 90));
    }

    public int getShieldUltimateCooldown() {
        return applyCooldownMultiplier(get("cooldowns.shield-ultimate", 180));
    }

    public int getStrengthSwordHitCooldown() {
        // The base is read live from the config, then scaled by the cached global multiplier. A
        // base of 0 stays 0 for any multiplier.
        return applyCooldownMultiplier(config.getInt("cooldowns.strength-sword-hit", 0));
    }

    public int getStrengthSwordMaxStrengthCooldown() {
        return applyCooldownMultiplier(config.getInt("cooldowns.strength-sword-max-strength", 60));
    }

    public int getStrengthSwordWardenWrathCooldown() {
        return applyCooldownMultiplier(config.getInt("cooldowns.strength-sword-warden-wrath", 120));
    }

    public int getStrengthSwordDoubleStrengthCooldown() {
        return applyCooldownMultiplier(config.getInt("cooldowns.strength-sword-double-strength", 90));
    }

    public int getStrengthSwordSoulCrusherCooldown() {
        return applyCooldownMultiplier(config.getInt("cooldowns.strength-sword-soul-crusher", 0));
    }

    public int getLegendarySiphonCooldown() {
        return applyCooldownMultiplier(config.getInt("cooldowns.legendary-siphon", 30));
    }

    public int getLegendaryClaymoreCooldown() {
        return applyCooldownMultiplier(config.getInt("cooldowns.legendary-claymore", 45));
    }

    public int getLegendaryDaggerCooldown() {
        return applyCooldownMultiplier(config.getInt("cooldowns.legendary-dagger", 20));
    }

    /**
     * Scales a base cooldown by the cached global multiplier and truncates toward zero. For
     * example, 90 × 0.75 = 67.5 becomes 67, and 45 × 0.5 = 22.5 becomes 22. A multiplier of 0
     * turns every cooldown into 0, and a negative multiplier makes them negative.
     */
    private int applyCooldownMultiplier(int base) {
        double mult = get("cooldowns.global-multiplier", 1.0);
        // The narrowing cast drops the fraction. A product beyond the int range saturates at
        // Integer.MAX_VALUE or MIN_VALUE, following Java's double-to-int rules.
        return (int) (base * mult);
    }

    // Tier System
    public boolean isTierEnabled(String tier) {
        // Builds the path from the tier string and reads it live. Any tier name not present in the
        // file counts as enabled.
        return config.getBoolean("tiers." + tier + ".enabled", true);
    }

    public double getReinforcedSteelDamage() {
        return get("tiers.reinforced-steel.damage", 7.0);
    }

    public double getMithrilDamage() {
        return get("tiers.mithril.damage", 10.0);
    }

    public double getNetheriteAlphaDamage() {
        return get("tiers.netherite-alpha.damage", 14.0);
    }

    /**
     * Maps each tier constant to its cached damage value. A null tier throws NullPointerException
     * from the switch.
     */
    public double getTierDamage(WeaponTier tier) {
        return switch (tier) {
            case REINFORCED_STEEL -> getReinforcedSteelDamage();
            case MITHRIL -> getMithrilDamage();
            case NETHERITE_ALPHA -> getNetheriteAlphaDamage();
        };
    }

    // Legendary Items
    public boolean isSiphonEnabled() {
        return get("legendary.siphon-enabled", true);
    }

    public double getSiphonStealAmount() {
        return get("legendary.siphon-steal-amount", 0.10);
    }

    public double getSiphonBaseDamage() {
        return get("legendary.siphon-base-damage", 8.0);
    }

    /**
     * Returns the same cached value as getSiphonBaseDamage.
     */
    public double getLegendarySiphonDamage() {
        return getSiphonBaseDamage();
    }

    public boolean isClaymoreEnabled() {
        return get("legendary.claymore-enabled", true);
    }

    public double getClaymoreRadius() {
        return get("legendary.claymore-radius", 5.0);
    }

    public double getClaymoreBaseDamage() {
        return get("legendary.claymore-base-damage", 12.0);
    }

    /**
     * Returns the same cached value as getClaymoreBaseDamage; getLegendaryDaggerDamage follows the
     * same pattern for the dagger.
     */
    public double getLegendaryClaymoreDamage() {
        return getClaymoreBaseDamage();
    }

    public boolean isDaggerEnabled() {
        return get("legendary.dagger-enabled", true);
    }

    public double getDaggerRange() {
        return get("legendary.dagger-range", 10.0);
    }

    public double getDaggerBaseDamage() {
        return get("legendary.dagger-base-damage", 6.0);
    }

    public double getLegendaryDaggerDamage() {
        return getDaggerBaseDamage();
    }

    // Strength Sword
    public boolean isStrengthSwordEnabled() {
        return get("legendary.strength-sword-enabled", true);
    }

    public double getStrengthSwordBaseDamage() {
        return get("legendary.strength-sword-base-damage", 15.0);
    }

    public int getStrengthSwordSoulCrusherHits() {
        return get("legendary.strength-sword-soul-crusher-hits", 26);
    }

    public int getStrengthSwordSoulCrusherWeaknessDuration() {
        return get("legendary.strength-sword-soul-crusher-weakness-duration", 100);
    }

    public int getStrengthSwordSoulCrusherWeaknessAmplifier() {
        return get("legendary.strength-sword-soul-crusher-weakness-amplifier", 1);
    }

    public int getStrengthSwordSoulCrusherSlownessDuration() {
        return get("legendary.strength-sword-soul-crusher-slowness-duration", 100);
    }

    public int getStrengthSwordSoulCrusherSlownessAmplifier() {
        return get("legendary.strength-sword-soul-crusher-slowness-amplifier", 1);
    }

    public int getStrengthSwordSoulCrusherFreezeDuration() {
        return get("legendary.strength-sword-soul-crusher-freeze-duration", 100);
    }

    public double getStrengthSwordMaxStrengthDamage() {
        return get("legendary.strength-sword-max-strength-damage", 6.0);
    }

    public int getStrengthSwordMaxStrengthDuration() {
        return get("legendary.strength-sword-max-strength-duration", 200);
    }

    public double getStrengthSwordWardenWrathDamage() {
        return get("legendary.strength-sword-warden-wrath-damage", 4.0);
    }

    public double getStrengthSwordWardenWrathRange() {
        return get("legendary.strength-sword-warden-wrath-range", 15.0);
    }

    public int getStrengthSwordWardenWrathDuration() {
        return get("legendary.strength-sword-warden-wrath-duration", 60);
    }

    public int getStrengthSwordWardenWrathTickInterval() {
        return get("legendary.strength-sword-warden-wrath-tick-interval", 5);
    }

    public boolean isStrengthSwordDoubleStrengthEnabled() {
        return get("legendary.strength-sword-double-strength-enabled", true);
    }

    public int getStrengthSwordDoubleStrengthDuration() {
        return get("legendary.strength-sword-double-strength-duration", 200);
    }

    public double getStrengthSwordDoubleStrengthDamageMultiplier() {
        return get("legendary.strength-sword-double-strength-damage-multiplier", 2.0);
    }

    public int getStrengthSwordDoubleStrengthComboRequired() {
        return get("legendary.strength-sword-double-strength-combo-required", 5);
    }

    // Combat
    public double getAttackCooldownThreshold() {
        return get("combat.attack-cooldown-threshold", 0.9);
    }

    /**
     * Reads "combat.combos.combo-timeout", which is separate from "abilities.sword-combo-timeout"
     * behind getSwordComboTimeout.
     */
    public double getComboTimeout() {
        return get("combat.combos.combo-timeout", 3.0);
    }

    public boolean isResetComboOnDamage() {
        return get("combat.combos.reset-on-damage", true);
    }

    public boolean isRequireSprintingForCombo() {
        return get("combat.combos.require-sprinting", true);
    }

    public boolean isPreventSelfKill() {
        return get("combat.anti-abuse.prevent-self-kill", true);
    }

    public int getTransferCooldown() {
        return get("combat.anti-abuse.transfer-cooldown", 30);
    }

    // Stats
    public boolean isKillstreakAnnouncementsEnabled() {
        return get("stats.killstreak-announcements", true);
    }

    // Effects
    public boolean isParticlesEnabled() {
        return get("effects.particles.enabled", true);
    }

    public boolean isSoundsEnabled() {
        return get("effects.sounds.enabled", true);
    }

    // Messages
    public String getPrefix() {
        return get("messages.prefix", "&8[&c⚔&8] &r");
    }

    public boolean isUsePrefix() {
        return get("messages.use-prefix", true);
    }

    // Custom Items — Strength Dust
    public String getStrengthDustName() {
        return get("custom-items.strength-dust.name", "&c&l✦ Strength Dust ✦ &7(&e{amount}&7)");
    }

    /**
     * Parses the cached name after uppercasing it. An unknown name falls back to BLAZE_POWDER
     * without a warning, unlike getMaterialFromConfig.
     */
    public Material getStrengthDustMaterial() {
        String mat = get("custom-items.strength-dust.material", "BLAZE_POWDER");
        try {
            return Material.valueOf(mat.toUpperCase());
        } catch (IllegalArgumentException e) {
            return Material.BLAZE_POWDER;
        }
    }

    public boolean isStrengthDustGlow() {
        return get("custom-items.strength-dust.glow", true);
    }

    public List<String> getStrengthDustLore() {
        // The new ArrayList is only the fallback for a missing cache entry. A present but empty
        // list also leads to the built-in lore below.
        List<String> lore = get("custom-items.strength-dust.lore", new ArrayList<>());
        if (lore.isEmpty()) {
            // The built-in lore is an immutable List.of, so callers must copy it before editing.
            // The "{amount}" placeholder is left in place for the caller to fill.
            return List.of(
                    "&7━━━━━━━━━━━━━━━━━━━━━━",
                    "&7Contains: &c{amount} Strength",
                    "",
                    "&e&lUSAGE:",
                    "&7Right-click to absorb.",
                    "&7━━━━━━━━━━━━━━━━━━━━━━",
                    "",
                    "&8ID: strength_dust");
        }
        return lore;
    }

    public int getStrengthDustCustomModelDataInt() {
        return get("custom-items.strength-dust.custom-model-data", 0);
    }

    public String getStrengthDustCustomModelDataString() {
        return get("custom-items.strength-dust.custom-model-data-string", "");
    }

    // Revive Beacon
    public String getReviveBeaconName() {
        return get("custom-items.revive-beacon.name", "&b&l✦ Revive Beacon ✦");
    }

    public Material getReviveBeaconMaterial() {
        // Same parsing as the strength dust material: uppercased, with NETHER_STAR as the silent
        // fallback.
        String mat = get("custom-items.revive-beacon.material", "NETHER_STAR");
        try {
            return Material.valueOf(mat.toUpperCase());
        } catch (IllegalArgumentException e) {
            return Material.NETHER_STAR;
        }
    }

    public boolean isReviveBeaconGlow() {
        return get("custom-items.revive-beacon.glow", true);
    }

    public List<String> getReviveBeaconLore() {
        // An empty configured lore selects the immutable built-in lines below.
        List<String> lore = get("custom-items.revive-beacon.lore", new ArrayList<>());
        if (lore.isEmpty()) {
            return List.of(
                    "&7━━━━━━━━━━━━━━━━━━━━━━",
                    "&7Brings back eliminated players.",
                    "",
                    "&e&lUSAGE: &f/revive <player>",
                    "&7━━━━━━━━━━━━━━━━━━━━━━",
                    "",
                    "&5&lLEGENDARY ITEM",
                    "&8ID: revive_beacon");
        }
        return lore;
    }

    public int getReviveBeaconCustomModelDataInt() {
        return get("custom-items.revive-beacon.custom-model-data", 0);
    }

    public String getReviveBeaconCustomModelDataString() {
        return get("custom-items.revive-beacon.custom-model-data-string", "");
    }

    // ═══ CLASS CATALYST ═══
    public boolean isClassCatalystEnabled() {
        return get("custom-items.class-catalyst.enabled", true);
    }

    public String getClassCatalystMode() {
        // Uppercased on read, so the case used in the config file does not matter; "random" comes
        // back as "RANDOM".
        return get("custom-items.class-catalyst.mode", "SELECTOR").toUpperCase();
    }

    public boolean isClassCatalystConsumed() {
        return get("custom-items.class-catalyst.consume-on-use", true);
    }

    public boolean isClassCatalystPreventSameRandom() {
        return get("custom-items.class-catalyst.prevent-same-random", true);
    }

    public String getClassCatalystName() {
        return get("custom-items.class-catalyst.name", "&b&l✦ Class Catalyst ✦");
    }

    public Material getClassCatalystMaterial() {
        // Same parsing pattern as the other item materials, falling back to ECHO_SHARD without a
        // warning.
        String mat = get("custom-items.class-catalyst.material", "ECHO_SHARD");
        try {
            return Material.valueOf(mat.toUpperCase());
        } catch (IllegalArgumentException e) {
            return Material.ECHO_SHARD;
        }
    }

    public boolean isClassCatalystGlow() {
        return get("custom-items.class-catalyst.glow", true);
    }

    public List<String> getClassCatalystLore() {
        List<String> lore = get("custom-items.class-catalyst.lore", new ArrayList<>());
        if (lore.isEmpty()) {
            // The built-in lore keeps a "{mode}" placeholder for the caller to replace; the list
            // is immutable.
            return List.of(
                    "&7━━━━━━━━━━━━━━━━━━━━━━",
                    "&7A mystical fragment pulsing with",
                    "&7ever-changing martial energies.",
                    "",
                    "&e&lUSAGE:",
                    "&7Right-click to shift your",
                    "&7weapon class alignment.",
                    "",
                    "&7Mode: &b{mode}",
                    "&7━━━━━━━━━━━━━━━━━━━━━━",
                    "",
                    "&5&lLEGENDARY ITEM",
                    "&8ID: class_catalyst");
        }
        return lore;
    }

    public int getClassCatalystCustomModelDataInt() {
        return get("custom-items.class-catalyst.custom-model-data", 0);
    }

    public String getClassCatalystCustomModelDataString() {
        return get("custom-items.class-catalyst.custom-model-data-string", "");
    }

    // Death Messages
    public boolean isCustomDeathMessagesEnabled() {
        // Death-message settings are read live and never cached.
        return config.getBoolean("death-messages.enabled", true);
    }

    public boolean isDeathMessageBroadcast() {
        return config.getBoolean("death-messages.broadcast", true);
    }

    public String getDeathMessage(String key) {
        // A missing key gives an empty string. The null check below keeps the result non-null in
        // every case, so callers can append it directly.
        String val = config.getString("death-messages." + key, "");
        return val == null ? "" : val;
    }

    public String getDeathMessageStrengthSuffix() {
        // The default suffix keeps the "{gained}" and "{lost}" placeholders for the caller to
        // replace. The null check guarantees a non-null return.
        String val = config.getString("death-messages.strength-suffix", " &8[&a+{gained}&8/&c-{lost} &7str&8]");
        return val == null ? "" : val;
    }

    public boolean isDualWieldSafeOffhand() {
        return get("dual-wield.safe-offhand", true);
    }

    // Ultimate Activation Modes
    public String getUltimateActivationMode() {
        // Uppercased so the comparisons below ignore case. Any mode other than KEYBIND or COMMAND,
        // including the default "CLICK", makes both checks false.
        return get("ultimate-activation.mode", "CLICK").toUpperCase();
    }

    public boolean isKeybindModeEnabled() {
        // Compares against the uppercased value, so "keybind" and "Keybind" in the file both
        // count.
        return getUltimateActivationMode().equals("KEYBIND");
    }

    public boolean isCommandModeEnabled() {
        return getUltimateActivationMode().equals("COMMAND");
    }

    public boolean useSwapHandForKeybind() {
        return get("ultimate-activation.keybind.use-swap-hand", true);
    }

    public boolean useDropForKeybind() {
        return get("ultimate-activation.keybind.use-drop", false);
    }

    public boolean cancelDefaultKeybindAction() {
        return get("ultimate-activation.keybind.cancel-default-action", true);
    }

    public int getUltimateSpamCooldown() {
        return get("ultimate-activation.command.spam-cooldown", 1);
    }

    public boolean allowUltimateInCombat() {
        return get("ultimate-activation.command.allow-in-combat", true);
    }

    // Join Message
    public boolean isJoinMessageEnabled() {
        return get("join-message.enabled", true);
    }

    public boolean isJoinWelcomeEnabled() {
        return get("join-message.show-welcome", true);
    }

    public boolean isJoinStatusEnabled() {
        return get("join-message.show-status", true);
    }

    public boolean isJoinCommandsEnabled() {
        return get("join-message.show-commands", true);
    }

    public int getJoinMessageDelay() {
        return get("join-message.delay", 20);
    }

    public String getJoinWelcomeTitle() {
        // Read live with a literal default. The welcome lines below are read live too and come
        // back as an empty list when unset.
        return config.getString("join-message.welcome-title", "&c&l  ⚔ ULTIMATE STRENGTH SMP ⚔");
    }

    public List<String> getJoinWelcomeLines() {
        return config.getStringList("join-message.welcome-lines");
    }

    public FileConfiguration getConfig() {
        // Returns the live configuration object. Values set on it reach the direct-read getters
        // and saveConfig at once, but reach the cached getters only after loadConfig.
        return config;
    }

    public Object getCached(String key) {
        // Raw lookup with no default and no warning. It returns null for any key that was never
        // cached, which includes the world and death-message settings.
        return cache.get(key);
    }

    public Map<String, Object> getAllCached() {
        // A shallow copy of the map: adding or removing entries in the copy does not touch the
        // cache, but the stored list values are shared.
        return new HashMap<>(cache);
    }

    public int getConfigVersion() {
        // Stays 0 until loadConfig runs, then becomes 1 if the file has no version key.
        return configVersion;
    }


    // ===========================================
    // PRIVATE HELPERS
    // ===========================================

    private Material getMaterialFromConfig(String name, Material def) {
        // A null or empty name returns the fallback silently; only a non-empty unknown name logs a
        // warning.
        if (name == null || name.isEmpty())
            return def;
        try {
            // Uppercasing lets "diamond" and "Diamond" both resolve to DIAMOND. Surrounding spaces
            // are not trimmed, so " diamond" fails and falls back.
            return Material.valueOf(name.toUpperCase());
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("[Config] Invalid material: " + name);
            return def;
        }
    }

    private void printSampleValues() {
        // Reads through the cached getters, so it gives meaningful output only after cacheValues
        // has run.
        plugin.getLogger().info("[Config] per-kill-gain=" + getPerKillGain() +
                " | threshold=" + getEliminationThreshold() +
                " | class-mode=" + getWeaponClassMode() +
                " | sprint-required=" + isRequireSprintingForCombo());
    }

    private void printDebugValues() {
        // The keys are copied and sorted so the dump lists entries alphabetically by path, for
        // example "abilities." paths before "withdraw." paths.
        List<String> keys = new ArrayList<>(cache.keySet());
        Collections.sort(keys);
        for (String k : keys) {
            plugin.getLogger().info("  " + k + ": " + cache.get(k));
        }
    }

}
