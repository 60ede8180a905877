package com.quaderel.enums;

import java.util.List;

import org.bukkit.Color;
import org.bukkit.Material;

/**
 * Defines the three tiers of crafted weapons available in the plugin.
 *
 * Each tier builds on a vanilla Minecraft weapon material:
 * - REINFORCED_STEEL: Iron base (coal compression)
 * - MITHRIL: Diamond base (prismarine alloy)
 * - NETHERITE_ALPHA: Netherite base (nether star forge)
 */
public enum WeaponTier {

    /**
     * Tier 1: Reinforced Steel
     * Base material: Iron Sword/Axe
     * Concept: Iron forged with intense coal pressure for extreme hardness
     */
    REINFORCED_STEEL(
        "Reinforced Steel",
        "§7",           // Gray color for iron tier
        1,
        7.0,
        "An iron weapon reinforced with coal compression, harder than standard steel.",
        List.of(Material.IRON_SWORD, Material.IRON_AXE),
        List.of("2x Coal Block", "2x Iron Block", "1x Stick")
    ),

    /**
     * Tier 2: Mithril
     * Base material: Diamond Sword/Axe
     * Concept: Legendary alloy combining diamond with prismarine essence
     */
    MITHRIL(
        "Mithril",
        "§b",           // Cyan/aqua color for mithril
        2,
        10.0,
        "A legendary alloy of diamond and prismarine, light yet incredibly strong.",
        List.of(Material.DIAMOND_SWORD, Material.DIAMOND_AXE),
        List.of("4x Prismarine Crystals", "2x Diamond Block", "1x Blaze Rod")
    ),

    /**
     * Tier 3: Netherite Alpha
     * Base material: Netherite Sword/Axe
     * Concept: The ultimate weapon forged with nether star energy
     */
    NETHERITE_ALPHA(
        "Netherite Alpha",
        "§4",           // Dark red for netherite
        3,
        14.0,
        "The ultimate weapon forged from pure netherite and nether stars.",
        List.of(Material.NETHERITE_SWORD, Material.NETHERITE_AXE),
        List.of("4x Netherite Block", "2x Nether Star", "1x Blaze Rod")
    );

    /**
     * tierLevel must be unique per constant, because fromLevel returns the first match.
     * getTierColorChar assumes levels 1-3, and getNextTier/getPreviousTier follow the same order.
     */
    private final String displayName;
    private final String colorCode;
    private final int tierLevel;
    private final double baseDamage;
    private final String description;
    private final List<Material> baseMaterials;
    private final List<String> craftingIngredients;

    /**
     * The constants pass List.of lists, which cannot be modified, so the getters hand them out
     * directly.
     */
    WeaponTier(String displayName, String colorCode, int tierLevel, double baseDamage,
               String description, List<Material> baseMaterials, List<String> craftingIngredients) {
        this.displayName = displayName;
        this.colorCode = colorCode;
        this.tierLevel = tierLevel;
        this.baseDamage = baseDamage;
        this.description = description;
        this.baseMaterials = baseMaterials;
        this.craftingIngredients = craftingIngredients;
    }

    /**
     * Gets the raw display name without color codes.
     * Example: "Reinforced Steel"
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Gets the color code for this tier.
     * Example: "§7" for gray
     */
    public String getColorCode() {
        return colorCode;
    }

    /**
     * Gets the tier level (1-3).
     * Higher tier = better weapons.
     */
    public int getTierLevel() {
        return tierLevel;
    }

    /**
     * Gets the base damage for this tier's weapons.
     */
    public double getBaseDamage() {
        return baseDamage;
    }

    /**
     * Gets the description of this tier.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Gets the list of valid base materials for this tier.
     * Players must use one of these materials to craft the weapon.
     */
    public List<Material> getBaseMaterials() {
        return baseMaterials;
    }

    /**
     * Gets the crafting ingredients required for this tier.
     */
    public List<String> getCraftingIngredients() {
        return craftingIngredients;
    }

    /**
     * Gets the formatted tier name with color code and bold.
     * Example: "§7§lReinforced Steel"
     */
    public String getFormattedName() {
        return colorCode + "§l" + displayName;
    }

    /**
     * Gets the tier indicator for lore display.
     * Example: "[T1]" or "[T2]"
     */
    public String getTierIndicator() {
        // Example: MITHRIL gives "§7[§bT2§7]", with gray brackets around "T2" in aqua.
        return "§7[§" + getTierColorChar() + "T" + tierLevel + "§7]";
    }

    /**
     * Gets the color character for the tier number display.
     */
    private char getTierColorChar() {
        // The returned characters match each tier's colorCode without its leading section sign, so
        // the number in the indicator takes the tier's own color. The default case is reached only
        // by a tier whose level lies outside 1-3; keep this switch in step with colorCode when
        // adding a tier.
        return switch (tierLevel) {
            case 1 -> '7';  // Gray
            case 2 -> 'b';  // Aqua
            case 3 -> '4';  // Dark red
            default -> 'f'; // White
        };
    }

    /**
     * Checks if a material is a valid base for this tier.
     */
    public boolean isValidBaseMaterial(Material material) {
        return baseMaterials.contains(material);
    }

    /**
     * Gets the appropriate sword material for this tier.
     */
    public Material getSwordMaterial() {
        // This switch has no default and covers every constant, so a new tier will not compile
        // until a case is added here. The result is also one of the tier's baseMaterials.
        return switch (this) {
            case REINFORCED_STEEL -> Material.IRON_SWORD;
            case MITHRIL -> Material.DIAMOND_SWORD;
            case NETHERITE_ALPHA -> Material.NETHERITE_SWORD;
        };
    }

    /**
     * Gets the appropriate axe material for this tier.
     */
    public Material getAxeMaterial() {
        return switch (this) {
            case REINFORCED_STEEL -> Material.IRON_AXE;
            case MITHRIL -> Material.DIAMOND_AXE;
            case NETHERITE_ALPHA -> Material.NETHERITE_AXE;
        };
    }

    /**
     * Gets a WeaponTier by its tier level.
     */
    public static WeaponTier fromLevel(int level) {
        // Returns null for any level without a tier, such as 0 or 4.
        for (WeaponTier tier : values()) {
            if (tier.tierLevel == level) {
                return tier;
            }
        }
        return null;
    }

    /**
     * Gets a WeaponTier by its name (case-insensitive).
     */
    public static WeaponTier fromName(String name) {
        if (name == null) return null;
        for (WeaponTier tier : values()) {
            // Three spellings match, ignoring case. "NETHERITE_ALPHA", "Netherite Alpha" and
            // "netherite_alpha" all return the same tier. Unmatched or null input returns null.
            if (tier.name().equalsIgnoreCase(name) ||
                tier.displayName.equalsIgnoreCase(name) ||
                tier.displayName.replace(" ", "_").equalsIgnoreCase(name)) {
                return tier;
            }
        }
        return null;
    }

    /**
     * Gets the damage info string for lore display.
     * Example: "§77.0 §7+ Strength"
     */
    public String getDamageInfo() {
        // Concatenating a double always shows a decimal place, so 14.0 renders as "14.0" and not
        // "14".
        return colorCode + baseDamage + " §7+ Strength";
    }

    /**
     * Gets the lore lines describing this tier.
     */
    public List<String> getLoreLines() {
        // The list cannot be modified; callers must copy it before adding lines. The empty strings
        // become blank lore lines.
        return List.of(
            "§7━━━━━━━━━━━━━━━━━━━━━━━━━",
            getTierIndicator() + " " + getFormattedName(),
            "",
            "§7" + description,
            "",
            "§e§lDAMAGE: " + getDamageInfo(),
            "§7━━━━━━━━━━━━━━━━━━━━━━━━━"
        );
    }

    /**
     * Checks if this tier is higher than another tier.
     */
    public boolean isHigherThan(WeaponTier other) {
        // A null argument counts as lower, so any tier beats no tier. Equal levels return false.
        if (other == null) return true;
        return this.tierLevel > other.tierLevel;
    }

    /**
     * Gets the next tier (upgrade path).
     * Returns null if already at max tier.
     */
    public WeaponTier getNextTier() {
        // The upgrade path runs in tierLevel order; NETHERITE_ALPHA has no successor.
        return switch (this) {
            case REINFORCED_STEEL -> MITHRIL;
            case MITHRIL -> NETHERITE_ALPHA;
            case NETHERITE_ALPHA -> null;
        };
    }

    /**
     * Gets the previous tier.
     * Returns null if at lowest tier.
     */
    public WeaponTier getPreviousTier() {
        return switch (this) {
            case REINFORCED_STEEL -> null;
            case MITHRIL -> REINFORCED_STEEL;
            case NETHERITE_ALPHA -> MITHRIL;
        };
    }

    /**
     * Gets a color representation for particle effects.
     */
    public Color getParticleColor() {
        return switch (this) {
            case REINFORCED_STEEL -> Color.GRAY;
            case MITHRIL -> Color.AQUA;
            case NETHERITE_ALPHA -> Color.fromRGB(139, 0, 0); // Dark red
        };
    }
}
