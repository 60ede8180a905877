package com.quaderel.combat;

import com.quaderel.QuadeRelSMP;
import com.quaderel.enums.WeaponTier;
import com.quaderel.managers.ConfigManager;
import com.quaderel.managers.StrengthManager;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class DamageCalculator {

    private final QuadeRelSMP plugin;
    private final StrengthManager strengthManager;
    private final ConfigManager configManager;

    public DamageCalculator(QuadeRelSMP plugin) {
        this.plugin = plugin;
        // Both managers are captured once here, so the plugin must have created them before this
        // constructor runs.
        this.strengthManager = plugin.getStrengthManager();
        this.configManager = plugin.getConfigManager();
    }

    /**
     * Calculate final damage for an attack, applying crit bonus and potion effects.
     *
     * @param attacker   The attacking player.
     * @param baseDamage Raw damage before modifiers.
     * @param isCritical Whether this hit is a critical.
     * @return Final damage after all modifiers.
     */
    public double calculateDamage(Player attacker, double baseDamage, boolean isCritical) {
        double damage = baseDamage;

        if (isCritical) {
            damage *= 1.5;
        }

        damage = applyStrengthEffects(attacker, damage);
        // Weakness is subtracted after strength, so strength can offset it before the zero clamp.
        damage = applyWeaknessEffects(attacker, damage);

        return Math.max(0, damage);
    }

    public double calculateTieredDamage(Player attacker, double baseDamage, WeaponTier tier, boolean isCritical) {
        double tierDamage = tier.getBaseDamage();
        double playerStrength = strengthManager.getStrength(attacker);
        // The base is the tier's damage plus the player's stored strength, and a crit multiplies
        // both. Tier 5 plus strength 2 with a crit gives 10.5.
        double totalBase = tierDamage + playerStrength;

        if (isCritical) {
            totalBase *= 1.5;
        }
        totalBase = applyStrengthEffects(attacker, totalBase);
        totalBase = applyWeaknessEffects(attacker, totalBase);

        return Math.max(0, totalBase);
    }

    // ── Multiplier helpers used by abilities ───────────────────────────────────

    /** Apply a simple multiplier (e.g. crit = 1.5, territory = 2.0). */
    public static double applyMultiplier(double baseDamage, double multiplier) {
        return baseDamage * multiplier;
    }

    /**
     * Bow passive damage multiplier.
     *
     * @param hitCount        Current arrow hit count.
     * @param passiveInterval Multiples that trigger the bonus.
     */
    public double getBowPassiveMultiplier(int hitCount, int passiveInterval) {
        // A hitCount of 0 never triggers. passiveInterval must be non-zero, or the remainder
        // throws ArithmeticException. With interval 4, hits 4, 8 and 12 deal double.
        if (hitCount > 0 && hitCount % passiveInterval == 0) {
            return 2.0;
        }
        return 1.0;
    }

    /**
     * Bow ultimate damage multiplier.
     *
     * @param hitCount         Current arrow hit count.
     * @param ultimateInterval Hits between ult hits (3 = hits 3, 6, 9…).
     */
    public double getBowUltimateMultiplier(int hitCount, int ultimateInterval) {
        // Same rule as the passive, at triple damage. An interval of 0 throws the same way.
        if (hitCount > 0 && hitCount % ultimateInterval == 0) {
            return 3.0;
        }
        return 1.0;
    }

    /**
     * Axe charged multiplier — read from config at call time.
     */
    public double getAxeChargedMultiplier() {
        return configManager.getAxeDamageMultiplier();
    }

    /** Crossbow ultimate: 4×. */
    public double getCrossbowUltimateMultiplier() {
        return 4.0;
    }

    // ── Potion effect handlers ─────────────────────────────────────────────────

    /**
     * Add damage per strength level on the player (+3 per level).
     */
    public double applyStrengthEffects(Player player, double damage) {
        PotionEffect strength = player.getPotionEffect(PotionEffectType.STRENGTH);
        if (strength != null) {
            int amplifier = strength.getAmplifier();
            damage += (amplifier + 1) * 3.0;
        }
        return damage;
    }

    public double applyWeaknessEffects(Player player, double damage) {
        PotionEffect weakness = player.getPotionEffect(PotionEffectType.WEAKNESS);
        if (weakness != null) {
            int amplifier = weakness.getAmplifier();
            // Amplifier 0 subtracts 4 and amplifier 1 subtracts 8. The result is clamped below, so
            // it never goes negative.
            damage -= (amplifier + 1) * 4.0;
        }
        return Math.max(0, damage);
    }

    /**
     * Attack cooldown multiplier matching vanilla's formula.
     *
     * Vanilla: multiplier = 0.2 + cooldown² × 0.8
     *   At 100% cooldown → 1.0  (full damage)
     *   At 50% cooldown  → 0.4  (reduced)
     *   Instant click    → 0.2  (minimum)
     *
     * Abilities can call this to scale their damage the same way vanilla does.
     *
     * @param player The player whose attack cooldown to read.
     * @return Multiplier in [0.2, 1.0].
     */
    public static double getAttackCooldownMultiplier(Player player) {
        float cooldown = player.getAttackCooldown(); // 0.0–1.0, rises to 1.0 over time
        // Squaring punishes early swings: a cooldown of 0.7 gives 0.2 + 0.49 × 0.8 = 0.592.
        return 0.2 + Math.pow(cooldown, 2.0) * 0.8;
    }

    /**
     * Returns true if the player can attack at full strength.
     * Requires the attack cooldown to be ≥ 90% recovered.
     * Use as a gate for abilities that should only fire on a full swing.
     *
     * @param player The player to check.
     * @return True if cooldown ≥ 0.9.
     */
    public static boolean isFullDamageAttack(Player player) {
        // The threshold sits below 1.0, so a swing at 0.9 passes here even though
        // getAttackCooldownMultiplier gives it only 0.848.
        return player.getAttackCooldown() >= 0.9f;
    }

    // ── Base damage lookup ─────────────────────────────────────────────────────

    public static double getBaseDamage(org.bukkit.Material material) {
        // Unlisted materials, including an empty hand and most tools, deal 1.0.
        return switch (material) {
            case WOODEN_SWORD    -> 4.0;
            case STONE_SWORD     -> 5.0;
            case IRON_SWORD      -> 6.0;
            case GOLDEN_SWORD    -> 4.0;
            case DIAMOND_SWORD   -> 7.0;
            case NETHERITE_SWORD -> 8.0;
            case WOODEN_AXE      -> 7.0;
            case STONE_AXE       -> 9.0;
            case IRON_AXE        -> 9.0;
            case GOLDEN_AXE      -> 7.0;
            case DIAMOND_AXE     -> 9.0;
            case NETHERITE_AXE   -> 10.0;
            case TRIDENT         -> 9.0;
            case NETHERITE_HOE   -> 1.0;
            default              -> 1.0;
        };
    }

    public static double getAttackSpeed(org.bukkit.Material material) {
        return switch (material) {
            case WOODEN_SWORD, STONE_SWORD, IRON_SWORD, GOLDEN_SWORD,
                 DIAMOND_SWORD, NETHERITE_SWORD -> 1.6;
            case WOODEN_AXE, STONE_AXE         -> 0.8;
            case IRON_AXE                      -> 0.9;
            case GOLDEN_AXE, DIAMOND_AXE,
                 NETHERITE_AXE                 -> 1.0;
            case TRIDENT                       -> 1.1;
            // Everything unlisted, including an empty hand, uses 4.0.
            default                            -> 4.0;
        };
    }

    // ── Enchantment helpers ────────────────────────────────────────────────────

    public static double getSharpnessDamage(org.bukkit.inventory.ItemStack item) {
        if (item == null) return 0;
        int level = item.getEnchantmentLevel(org.bukkit.enchantments.Enchantment.SHARPNESS);
        // Level 1 gives 1.0 and level 5 gives 3.0. An unenchanted item gives 0.
        return level > 0 ? 0.5 + (0.5 * level) : 0;
    }

    /**
     * Smite deals +2.5 damage per level to undead mobs.
     */
    public static double getSmiteDamage(org.bukkit.inventory.ItemStack item, LivingEntity target) {
        if (item == null || target == null) return 0;
        int level = item.getEnchantmentLevel(org.bukkit.enchantments.Enchantment.SMITE);
        if (level > 0 && isUndead(target)) {
            return 2.5 * level;
        }
        return 0;
    }

    /**
     * Bane of Arthropods deals +2.5 damage per level to arthropod mobs.
     */
    public static double getBaneDamage(org.bukkit.inventory.ItemStack item, LivingEntity target) {
        if (item == null || target == null) return 0;
        int level = item.getEnchantmentLevel(org.bukkit.enchantments.Enchantment.BANE_OF_ARTHROPODS);
        if (level > 0 && isArthropod(target)) {
            return 2.5 * level;
        }
        return 0;
    }

    private static boolean isUndead(LivingEntity entity) {
        // Matching uses enum name substrings, so any type whose name contains ZOMBIE, SKELETON,
        // WITHER or PHANTOM counts, such as ZOMBIE_VILLAGER and WITHER_SKELETON.
        String type = entity.getType().name();
        return type.contains("ZOMBIE") || type.contains("SKELETON") ||
               type.contains("WITHER") || type.contains("PHANTOM") ||
               type.equals("DROWNED") || type.equals("HUSK") || type.equals("STRAY") ||
               type.equals("ZOGLIN") || type.equals("ZOMBIFIED_PIGLIN");
    }

    private static boolean isArthropod(LivingEntity entity) {
        String type = entity.getType().name();
        // The SPIDER substring also covers CAVE_SPIDER.
        return type.contains("SPIDER") || type.equals("SILVERFISH") ||
               type.equals("ENDERMITE") || type.equals("BEE");
    }

    // ── Armor / protection scaling ─────────────────────────────────────────────

    public static double calculateArmorReduction(double damage, LivingEntity target) {
        if (target == null) return damage;
        AttributeInstance armor     = target.getAttribute(Attribute.ARMOR);
        AttributeInstance toughness = target.getAttribute(Attribute.ARMOR_TOUGHNESS);
        double armorValue     = armor     != null ? armor.getValue()     : 0;
        double toughnessValue = toughness != null ? toughness.getValue() : 0;

        // Example: damage 10, armor 20, toughness 8 gives max(4, 20 − 10/4 = 17.5) = 17.5,
        // multiplier 1 − 17.5/25 = 0.3, and a result of 3.0. Higher damage lowers the effective
        // armor, down to the armor/5 floor.
        double reduction = Math.min(20, Math.max(
                armorValue / 5,
                armorValue - damage / (2 + toughnessValue / 4)
        ));
        double multiplier = 1 - (reduction / 25);
        // Reduction is capped at 20 points, so at least 20% of the damage always gets through.
        return damage * Math.max(0.2, multiplier);
    }

    // Returns the damage unchanged; no armor reduction is applied.
    public static double calculateTrueDamage(double baseDamage) {
        return baseDamage;
    }

    // ── Damage scaling helpers ─────────────────────────────────────────────────

    public static double calculatePercentDamage(LivingEntity target, double percentage) {
        double maxHealth = target.getAttribute(Attribute.MAX_HEALTH).getValue();
        // percentage is a fraction clamped to 0–1. A value of 0.25 against 40 max health gives 10.
        return maxHealth * Math.min(1.0, Math.max(0.0, percentage));
    }

    public static double calculateExecutionDamage(LivingEntity target, double baseDamage,
                                                   double bonusPerMissingPercent) {
        double maxHealth     = target.getAttribute(Attribute.MAX_HEALTH).getValue();
        double currentHealth = target.getHealth();
        double missingHealth = maxHealth - currentHealth;
        // Example: max 20 and health 5 means 75% missing, so a bonus of 0.1 adds 7.5. A target at
        // full health gains nothing.
        double missingPercent = (missingHealth / maxHealth) * 100.0;
        return baseDamage + (missingPercent * bonusPerMissingPercent);
    }

    // ── Formatting helpers ─────────────────────────────────────────────────────

    public static String formatDamage(double damage) {
        // Whole numbers print without a decimal (7.0 gives "7"), and others get one place (7.26
        // gives "7.3").
        if (damage == (int) damage) {
            return String.valueOf((int) damage);
        }
        return String.format("%.1f", damage);
    }

    public static String getDamageColor(double damage) {
        // Checked from the top down, so each threshold is a lower bound: 12 gets the colour for
        // 10–15.
        if (damage >= 20.0) return "§4";
        if (damage >= 15.0) return "§c";
        if (damage >= 10.0) return "§6";
        if (damage >= 5.0)  return "§e";
        return "§7";
    }

    public static String createDamageIndicator(double damage, boolean isCritical) {
        String color    = getDamageColor(damage);
        // Crits get a marker before the coloured number, for example "✦ 12 ❤" with colour codes.
        String critMark = isCritical ? "§c✦ " : "";
        return critMark + color + formatDamage(damage) + " ❤";
    }
}
