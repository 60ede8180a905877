/*
 * Defines six weapon classes. Each bundles text for a passive and an ultimate ability with the
 * list of item materials that count as that class's weapon. fromItem and fromMaterial scan the
 * constants in declaration order and return the first whose list contains the material. No
 * material appears in two lists, so the scan order never changes their result. The remaining
 * methods build colored chat and GUI lore strings from the same fields, and parse turns command
 * text into a class. Several switch expressions have no default, so a new constant needs a case in
 * each before it compiles.
 */
package com.quaderel.enums;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public enum WeaponClass {
    /**
     * Covers all six sword tiers, so any sword counts for matching; getPrimaryMaterial still picks
     * the diamond one.
     */
    SWORD(
        "Sword Master",
        "⚔",
        "Masters of quick, precise strikes with devastating combo potential.",
        "Combo Master",
        "After 3 combo hits while sprinting, all attacks become critical hits until you miss.",
        "Dual Wield",
        "After a 5-hit combo, gain 50% attack speed for 15 seconds.",
        Arrays.asList(
            Material.WOODEN_SWORD,
            Material.STONE_SWORD,
            Material.IRON_SWORD,
            Material.GOLDEN_SWORD,
            Material.DIAMOND_SWORD,
            Material.NETHERITE_SWORD
        )
    ),
    
    AXE(
        "Axe Berserker",
        "🪓",
        "Brutal warriors who strike with overwhelming force and stunning power.",
        "Stunning Crits",
        "After 5 verified critical hits, stun the target for 1 second (freeze + slowness).",
        "Charged Strike",
        "Deal 0 damage for 5 seconds, then unleash a 300% damage hit.",
        Arrays.asList(
            Material.WOODEN_AXE,
            Material.STONE_AXE,
            Material.IRON_AXE,
            Material.GOLDEN_AXE,
            Material.DIAMOND_AXE,
            Material.NETHERITE_AXE
        )
    ),
    
    /**
     * Bow and crossbow are distinct materials, so a crossbow never resolves to BOW.
     */
    BOW(
        "Bow Sniper",
        "🏹",
        "Precise archers who deal increasing damage with successive hits.",
        "Precision Shots",
        "Every 3rd arrow hit deals 2x damage.",
        "Piercing Arrow",
        "Every 10th arrow hit deals 3x damage.",
        Arrays.asList(Material.BOW)
    ),
    
    TRIDENT(
        "Trident Stormbringer",
        "🔱",
        "Wielders of the storm who command lightning and waves.",
        "Lightning Strike",
        "Lightning strikes the target on hit (2 second cooldown).",
        "Riding the Wave",
        "Push all nearby enemies away and launch yourself forward.",
        Arrays.asList(Material.TRIDENT)
    ),
    
    CROSSBOW(
        "Crossbow Executioner",
        "⚡",
        "Tactical marksmen who control the battlefield with precise shots.",
        "Magnetic Pull",
        "33% chance to pull the target towards you on hit.",
        "Executioner's Shot",
        "Every 10th shot deals 4x damage.",
        Arrays.asList(Material.CROSSBOW)
    ),
    
    SHIELD(
        "Shield Guardian",
        "🛡",
        "Defensive warriors who turn enemy attacks into their advantage.",
        "Defensive Stance",
        "If your shield is disabled by an axe, gain 25% damage resistance for 5 seconds.",
        "Invincibility",
        "Become completely invulnerable for 15 seconds.",
        Arrays.asList(Material.SHIELD)
    );

    private final String displayName;
    private final String icon;
    private final String description;
    private final String passiveName;
    private final String passiveDescription;
    private final String ultimateName;
    private final String ultimateDescription;
    /**
     * Holds the list passed in from the constant; Arrays.asList makes it fixed-size, so add or
     * remove throws UnsupportedOperationException while set still works. getWeaponMaterials hands
     * out this same list, so a change through it alters the class for every caller.
     */
    private final List<Material> weaponMaterials;

    WeaponClass(String displayName, String icon, String description, 
                String passiveName, String passiveDescription,
                String ultimateName, String ultimateDescription,
                List<Material> weaponMaterials) {
        this.displayName = displayName;
        this.icon = icon;
        this.description = description;
        this.passiveName = passiveName;
        this.passiveDescription = passiveDescription;
        this.ultimateName = ultimateName;
        this.ultimateDescription = ultimateDescription;
        this.weaponMaterials = weaponMaterials;
    }

    // Basic getters
    public String getDisplayName() { return displayName; }
    public String getIcon() { return icon; }
    public String getDescription() { return description; }
    public String getPassiveName() { return passiveName; }
    public String getPassiveDescription() { return passiveDescription; }
    public String getUltimateName() { return ultimateName; }
    public String getUltimateDescription() { return ultimateDescription; }
    public List<Material> getWeaponMaterials() { return weaponMaterials; }

    /**
     * Get display-friendly weapon names
     */
    public List<String> getWeaponMaterialNames() {
        // Each material goes through formatMaterialName, e.g. DIAMOND_SWORD gives "Diamond Sword";
        // Stream.toList returns an unmodifiable list.
        return weaponMaterials.stream()
            .map(WeaponClass::formatMaterialName)
            .toList();
    }

    /**
     * Check if an item matches this weapon class
     */
    public boolean matchesItem(ItemStack item) {
        if (item == null) return false;
        // Only the item type is compared, so amount, enchantments and metadata are ignored; an air
        // stack is in no list and returns false.
        return weaponMaterials.contains(item.getType());
    }

    /**
     * Check if a material matches this weapon class
     */
    public boolean matchesMaterial(Material material) {
        if (material == null) return false;
        return weaponMaterials.contains(material);
    }

    /**
     * Get weapon class from an item
     */
    public static WeaponClass fromItem(ItemStack item) {
        // Returns null instead of throwing for null or non-weapon items, so every caller must
        // check the result.
        if (item == null) return null;
        for (WeaponClass wc : values()) {
            if (wc.matchesItem(item)) {
                return wc;
            }
        }
        return null;
    }

    /**
     * Get weapon class from a material
     */
    public static WeaponClass fromMaterial(Material material) {
        if (material == null) return null;
        for (WeaponClass wc : values()) {
            if (wc.matchesMaterial(material)) {
                return wc;
            }
        }
        return null;
    }

    /**
     * Get formatted information string for display
     */
    public String getFormattedInfo() {
        // Double newlines leave blank lines between the description, passive and ultimate
        // sections; the icon comes first with no color applied.
        return icon + " §b" + displayName + "\n" +
               "§7" + description + "\n\n" +
               "§e§lPassive: §f" + passiveName + "\n" +
               "§7" + passiveDescription + "\n\n" +
               "§6§lUltimate: §f" + ultimateName + "\n" +
               "§7" + ultimateDescription;
    }

    /**
     * Get a shorter formatted info for compact displays
     */
    public String getShortInfo() {
        return icon + " " + displayName;
    }

    /**
     * Get passive and ultimate info formatted
     */
    public String getAbilityInfo() {
        return "§e§lPASSIVE: §f" + passiveName + "\n" +
               "§7" + passiveDescription + "\n\n" +
               "§6§lULTIMATE: §f" + ultimateName + "\n" +
               "§7" + ultimateDescription;
    }

    /**
     * Format material name nicely
     */
    private static String formatMaterialName(Material material) {
        // Lowercases and turns underscores into spaces, then capitalizes the first letter of each
        // word. For example NETHERITE_AXE gives "netherite axe", then "Netherite Axe". The isEmpty
        // check skips empty pieces, and trim drops the trailing space added after the last word.
        String name = material.name().toLowerCase().replace("_", " ");
        StringBuilder result = new StringBuilder();
        for (String word : name.split(" ")) {
            if (!word.isEmpty()) {
                result.append(Character.toUpperCase(word.charAt(0)))
                      .append(word.substring(1))
                      .append(" ");
            }
        }
        return result.toString().trim();
    }

    /**
     * Check if this class is melee-based
     */
    public boolean isMelee() {
        // Together with isRanged this puts each constant in exactly one group; TRIDENT counts as
        // ranged.
        return this == SWORD || this == AXE || this == SHIELD;
    }

    /**
     * Check if this class is ranged
     */
    public boolean isRanged() {
        return this == BOW || this == CROSSBOW || this == TRIDENT;
    }

    /**
     * Check if this class has defensive abilities
     */
    public boolean isDefensive() {
        // BOW, TRIDENT and CROSSBOW are neither defensive nor offensive by these two predicates.
        return this == SHIELD;
    }

    /**
     * Check if this class has offensive focus
     */
    public boolean isOffensive() {
        return this == SWORD || this == AXE;
    }

    /**
     * Get the primary material for this weapon class
     */
    public Material getPrimaryMaterial() {
        return switch (this) {
            case SWORD -> Material.DIAMOND_SWORD;
            case AXE -> Material.DIAMOND_AXE;
            case BOW -> Material.BOW;
            case TRIDENT -> Material.TRIDENT;
            case CROSSBOW -> Material.CROSSBOW;
            case SHIELD -> Material.SHIELD;
        };
    }

    /**
     * Get the color code for this weapon class
     */
    public String getColorCode() {
        // Used by getColoredName and getColoredIconName; in the latter the icon stays uncolored
        // because the code follows it.
        return switch (this) {
            case SWORD -> "§c";  // Red
            case AXE -> "§6";    // Gold
            case BOW -> "§a";    // Green
            case TRIDENT -> "§b"; // Aqua
            case CROSSBOW -> "§5"; // Purple
            case SHIELD -> "§9";  // Blue
        };
    }

    /**
     * Get the secondary color code for this weapon class
     */
    public String getSecondaryColorCode() {
        return switch (this) {
            // SWORD returns the same code here as from getColorCode, while every other class gets
            // a different secondary shade.
            case SWORD -> "§c";  // Red
            case AXE -> "§e";    // Yellow
            case BOW -> "§2";    // Dark Green
            case TRIDENT -> "§3"; // Dark Aqua
            case CROSSBOW -> "§d"; // Light Purple
            case SHIELD -> "§b";  // Aqua
        };
    }

    /**
     * Get the colored display name of this weapon class
     */
    public String getColoredName() {
        return getColorCode() + displayName;
    }

    /**
     * Get the colored icon and name
     */
    public String getColoredIconName() {
        return icon + " " + getColorCode() + displayName;
    }

    /**
     * Get a list of passive ability lore
     */
    public List<String> getPassiveLore() {
        // Arrays.asList gives a fixed-size list, so callers cannot append to it; getCompleteLore
        // instead builds a mutable ArrayList.
        return Arrays.asList(
            "§e§l▶ PASSIVE: §f" + passiveName,
            "§7" + passiveDescription
        );
    }

    /**
     * Get a list of ultimate ability lore
     */
    public List<String> getUltimateLore() {
        return Arrays.asList(
            "§6§l▶ ULTIMATE: §f" + ultimateName,
            "§7" + ultimateDescription
        );
    }

    /**
     * Get full lore for GUI display
     */
    public List<String> getCompleteLore() {
        // Divider rows frame the block, and empty strings become blank lore rows between sections.
        List<String> lore = new ArrayList<>();
        lore.add("§8━━━━━━━━━━━━━━━━━━━━━━");
        lore.add("§7" + description);
        lore.add("");
        lore.add("§e§l▶ PASSIVE: §f" + passiveName);
        lore.add("§7" + passiveDescription);
        lore.add("");
        lore.add("§6§l▶ ULTIMATE: §f" + ultimateName);
        lore.add("§7" + ultimateDescription);
        lore.add("§8━━━━━━━━━━━━━━━━━━━━━━");
        return lore;
    }

    /**
     * Get comparison with another weapon class
     */
    public String getComparisonWith(WeaponClass other) {
        // Identity comparison suffices for enum constants; a null other reaches other.isMelee()
        // and throws NullPointerException.
        if (other == this) {
            return "§7Same class";
        }
        
        List<String> differences = new ArrayList<>();
        
        // For SWORD vs BOW only the melee test differs, giving "§eMelee vs Ranged". SHIELD vs BOW
        // adds "Defensive vs Offensive" after a comma. SWORD vs AXE differs in neither and gives
        // "§7Similar playstyle". Any non-defensive class is labelled Offensive here, regardless of
        // isOffensive.
        if (this.isMelee() != other.isMelee()) {
            differences.add(isMelee() ? "Melee vs Ranged" : "Ranged vs Melee");
        }
        if (this.isDefensive() != other.isDefensive()) {
            differences.add(isDefensive() ? "Defensive vs Offensive" : "Offensive vs Defensive");
        }
        
        return differences.isEmpty() ? "§7Similar playstyle" : "§e" + String.join(", ", differences);
    }

    /**
     * Get tips for playing this weapon class
     */
    public List<String> getPlaystyleTips() {
        // Each class returns three bullet lines as a fixed-size list.
        return switch (this) {
            case SWORD -> Arrays.asList(
                "§7• Sprint while attacking to build combos",
                "§7• Maintain aggressive pressure",
                "§7• Use terrain for mobility"
            );
            case AXE -> Arrays.asList(
                "§7• Jump attacks for critical hits",
                "§7• Time your charge for maximum damage",
                "§7• Disable enemy shields strategically"
            );
            case BOW -> Arrays.asList(
                "§7• Maintain distance from enemies",
                "§7• Count your shots for bonus damage",
                "§7• Use high ground advantage"
            );
            case TRIDENT -> Arrays.asList(
                "§7• Strike from water for bonus mobility",
                "§7• Use lightning in group fights",
                "§7• Push enemies off cliffs with ultimate"
            );
            case CROSSBOW -> Arrays.asList(
                "§7• Pre-load shots before engagement",
                "§7• Pull enemies into traps",
                "§7• Use piercing for group damage"
            );
            case SHIELD -> Arrays.asList(
                "§7• Block attacks to trigger passive",
                "§7• Save ultimate for critical moments",
                "§7• Protect teammates in team fights"
            );
        };
    }

    /**
     * Get strengths and weaknesses against other classes
     */
    public String getCounterInfo() {
        return switch (this) {
            case SWORD -> "§7Strong vs: §aAxe §8| §7Weak vs: §cBow, Crossbow";
            case AXE -> "§7Strong vs: §aShield §8| §7Weak vs: §cSword, Trident";
            case BOW -> "§7Strong vs: §aMelee §8| §7Weak vs: §cShield, Crossbow";
            case TRIDENT -> "§7Strong vs: §aAxe, Sword §8| §7Weak vs: §cRanged";
            case CROSSBOW -> "§7Strong vs: §aBow §8| §7Weak vs: §cSword";
            case SHIELD -> "§7Strong vs: §aRanged §8| §7Weak vs: §cAxe";
        };
    }

    /**
     * Get difficulty rating
     */
    public String getDifficultyRating() {
        return switch (this) {
            case SWORD -> "§a⭐⭐ Easy";
            case AXE -> "§e⭐⭐⭐ Medium";
            case BOW -> "§e⭐⭐⭐ Medium";
            case TRIDENT -> "§6⭐⭐⭐⭐ Hard";
            case CROSSBOW -> "§6⭐⭐⭐⭐ Hard";
            case SHIELD -> "§c⭐⭐⭐⭐⭐ Expert";
        };
    }

    /**
     * Check if this weapon requires precise timing
     */
    public boolean requiresPreciseTiming() {
        return this == AXE || this == CROSSBOW || this == SHIELD;
    }

    /**
     * Check if weapon is beginner-friendly
     */
    public boolean isBeginnerFriendly() {
        return this == SWORD || this == BOW;
    }

    /**
     * Get recommended tier for best performance
     */
    public String getRecommendedTier() {
        // Grouped cases share one string, so SWORD and AXE, and likewise BOW and CROSSBOW, always
        // show identical text.
        return switch (this) {
            case SWORD, AXE -> "§7Best with: §4Netherite Alpha";
            case BOW, CROSSBOW -> "§7Best with: §5Enchanted Bow";
            case TRIDENT -> "§7Best with: §bLoyalty III + Riptide";
            case SHIELD -> "§7Best with: §9Any Shield + §4Netherite Sword";
        };
    }

    /**
     * Parse weapon class from string input (for commands)
     */
    public static WeaponClass parse(String input) {
        // Null or empty returns null at once. Otherwise spaces become underscores before the
        // exact-name attempt, so "shield" gives SHIELD. Hyphens are left as they are, unlike
        // EliminationMode.fromString.
        if (input == null || input.isEmpty()) return null;
        
        String normalized = input.toUpperCase().replace(" ", "_");
        
        try {
            // valueOf throws IllegalArgumentException for any unknown name, which is what routes
            // input into the fallback searches.
            return WeaponClass.valueOf(normalized);
        } catch (IllegalArgumentException e) {
            // Next, each constant is checked in declaration order for a name prefix, then for a
            // name prefix or a display-name substring. For example "cross" gives CROSSBOW, "b"
            // gives BOW before AXE ("Axe Berserker"), "storm" gives TRIDENT, and "s" gives SWORD
            // before SHIELD.
            for (WeaponClass wc : values()) if (wc.name().startsWith(normalized)) return wc;
            // The display-name test uses the raw input uppercased, keeping its spaces. So "Bow
            // Sniper" fails valueOf as "BOW_SNIPER" and matches no name prefix, but "BOW SNIPER"
            // is contained in BOW's display name.
            for (WeaponClass wc : values()) {
                if (wc.name().startsWith(normalized) || 
                    wc.displayName.toUpperCase().contains(input.toUpperCase())) {
                    return wc;
                }
            }
            // Reached only when no exact name, prefix or display-name substring matched.
            return null;
        }
    }

    /**
     * Get all class names as strings
     */
    public static List<String> getClassNames() {
        // Lowercase constant names such as "crossbow", in declaration order; parse uppercases them
        // back, so each maps to its own class.
        return Arrays.stream(values())
            .map(wc -> wc.name().toLowerCase())
            .toList();
    }

    /**
     * Get all display names
     */
    public static List<String> getDisplayNames() {
        // Display names in declaration order, as an unmodifiable list.
        return Arrays.stream(values())
            .map(WeaponClass::getDisplayName)
            .toList();
    }
}
