/*
 * Exposes game data to PlaceholderAPI under the identifier "quaderel", so text like
 * %quaderel_strength% resolves for each player. onRequest answers "N/A" for offline players,
 * lowercases the parameter, and switches on it. Each case reads from the strength, weapon class,
 * config or stats manager, which are fetched from the plugin on every request. Unknown names
 * return null, which PlaceholderAPI treats as an unrecognized placeholder. Private helpers turn
 * strength, class and stats values into strings carrying § color codes.
 */
package com.quaderel.integrations;

import com.quaderel.QuadeRelSMP;
import com.quaderel.enums.WeaponClass;
import com.quaderel.managers.ConfigManager;
import com.quaderel.managers.StrengthManager;
import com.quaderel.managers.WeaponClassManager;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PlaceholderAPI expansion for QuadeRelSMP.
 * Provides placeholders for strength, class, elimination status, and more.
 */
public class StrengthPlaceholder extends PlaceholderExpansion {

    private final QuadeRelSMP plugin;

    public StrengthPlaceholder(QuadeRelSMP plugin) {
        this.plugin = plugin;
    }

    @Override
    @NotNull
    public String getIdentifier() {
        // Forms the prefix of every placeholder handled here, as in %quaderel_kills%.
        return "quaderel";
    }

    @Override
    @NotNull
    public String getAuthor() {
        // Joins the author list from the plugin description, for example two authors become "A,
        // B".
        return String.join(", ", plugin.getDescription().getAuthors());
    }

    @Override
    @NotNull
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        // Without this, PlaceholderAPI would drop the expansion on its own reload, and the plugin
        // would have to register it again.
        return true; // Prevents the placeholder from being unregistered on reload
    }

    @Override
    @Nullable
    public String onRequest(OfflinePlayer offlinePlayer, @NotNull String params) {
        // All data below comes from online Player objects, so offline players get "N/A" rather
        // than stored values.
        if (offlinePlayer == null || !offlinePlayer.isOnline()) {
            return "N/A";
        }

        Player player = offlinePlayer.getPlayer();
        // Second guard, because getPlayer can still return null even after the online check.
        if (player == null) return "N/A";

        StrengthManager strengthManager = plugin.getStrengthManager();
        WeaponClassManager weaponClassManager = plugin.getWeaponClassManager();
        ConfigManager configManager = plugin.getConfigManager();

        // Lowercased so names match regardless of case; %quaderel_KDR% resolves as kdr.
        switch (params.toLowerCase()) {
            // Core Strength Placeholders
            case "strength":
                return String.format("%.1f", strengthManager.getStrength(player));

            case "strength_raw":
                // Prints the full double, for example 12.25 stays "12.25" instead of the rounded
                // "12.3".
                return String.valueOf(strengthManager.getStrength(player));

            case "strength_formatted":
                return formatStrength(strengthManager.getStrength(player));

            case "strength_integer":
                // The cast truncates toward zero, for example 12.9 becomes "12".
                return String.valueOf((int) strengthManager.getStrength(player));

            case "strength_hearts":
                // Approximate hearts (2 strength points ≈ 1 heart)
                double hearts = strengthManager.getStrength(player) / 2.0;
                // For example, strength 15.0 gives "7.5❤".
                return String.format("%.1f❤", hearts);

            case "total_damage":
                return String.format("%.1f", strengthManager.getTotalAttackDamage(player));

            case "total_damage_hearts":
                return String.format("%.1f❤", strengthManager.getTotalAttackDamage(player) / 2.0);

            case "max_cap":
                return String.format("%.1f", configManager.getMaxStrengthCap());

            case "min_cap":
                return String.format("%.1f", configManager.getMinStrengthCap());

            case "percent_to_max":
                double current = strengthManager.getStrength(player);
                double max = configManager.getMaxStrengthCap();
                // For example, current 30 and max 120 give "25%"; %.0f rounds to a whole percent.
                // A max cap of 0 makes the division produce Infinity or NaN.
                return String.format("%.0f%%", (current / max) * 100);

            case "is_max":
                return strengthManager.isAtMaxCap(player) ? "Yes" : "No";

            // Weapon Class Placeholders
            case "class":
            // Both names fall through to the same branch, which returns the enum constant name
            // rather than the display name.
            case "weapon_class":
                WeaponClass weaponClass = weaponClassManager.getPlayerClass(player);
                return weaponClass != null ? weaponClass.name() : "None";

            case "class_display":
                WeaponClass weaponClassDisplay = weaponClassManager.getPlayerClass(player);
                return weaponClassDisplay != null ? weaponClassDisplay.getDisplayName() : "None";

            case "class_formatted":
                WeaponClass weaponClassFormatted = weaponClassManager.getPlayerClass(player);
                // Unlike class_display, this adds the class color code and icon, and uses a gray
                // fallback.
                return weaponClassFormatted != null ? formatClassName(weaponClassFormatted) : "§7None";

            case "class_icon":
                WeaponClass weaponClassIcon = weaponClassManager.getPlayerClass(player);
                return weaponClassIcon != null ? weaponClassIcon.getIcon() : "❓";

            case "class_short":
                WeaponClass weaponClassShort = weaponClassManager.getPlayerClass(player);
                return weaponClassShort != null ? weaponClassShort.getShortInfo() : "§7None";

            // Elimination Placeholders
            case "elimination_threshold":
                return String.format("%.1f", configManager.getEliminationThreshold());

            case "can_be_eliminated":
                // Red warning when the strength manager reports the player is at elimination
                // level, green otherwise.
                return strengthManager.shouldBeEliminated(player) ? "§c⚠ DANGER" : "§aSafe";

            case "lives_remaining":
                // Calculate approximate lives based on current strength and loss per death
                double threshold = configManager.getEliminationThreshold();
                double lossPerDeath = configManager.getPerDeathLoss();
                double currentStrength = strengthManager.getStrength(player);
                // For example, strength 20, threshold 5 and 4 loss per death give floor(15 / 4) =
                // 3. Strength below the threshold gives a negative count, which the next line
                // clamps to 0.
                int lives = (int) Math.floor((currentStrength - threshold) / lossPerDeath);
                return String.valueOf(Math.max(0, lives));

            // Stats Placeholders
            case "kills":
                return String.valueOf(plugin.getStatsManager().getKills(player));

            case "deaths":
                return String.valueOf(plugin.getStatsManager().getDeaths(player));

            case "kdr":
                // Formatting is left to the stats manager; kdr_raw below prints the unformatted
                // double.
                return plugin.getStatsManager().getKDRFormatted(player);

            case "kdr_raw":
                return String.valueOf(plugin.getStatsManager().getKDR(player));

            case "killstreak":
                return String.valueOf(plugin.getStatsManager().getKillstreak(player));

            case "best_killstreak":
                return String.valueOf(plugin.getStatsManager().getBestKillstreak(player));

            case "kdr_colored":
                double kdr = plugin.getStatsManager().getKDR(player);
                // Tiers are checked from highest to lowest, so the first match wins; for example,
                // a KDR of 2.5 returns "§62.50".
                if (kdr >= 3.0) return "§c" + String.format("%.2f", kdr);
                if (kdr >= 2.0) return "§6" + String.format("%.2f", kdr);
                if (kdr >= 1.0) return "§e" + String.format("%.2f", kdr);
                return "§7" + String.format("%.2f", kdr);

            // Utility Placeholders
            case "rank":
                return getRank(player);

            case "status":
                return getStatus(player);

            default:
                return null; // Placeholder not found
        }
    }

    /**
     * Formats strength with color based on thresholds
     */
    private String formatStrength(double strength) {
        // Bands run from highest to lowest, and each bound is inclusive, so exactly 50.0 is yellow
        // and 9.99 is gray.
        if (strength >= 100.0) {
            return "§c" + String.format("%.1f", strength); // Red for high strength
        } else if (strength >= 50.0) {
            return "§e" + String.format("%.1f", strength); // Yellow for medium
        } else if (strength >= 10.0) {
            return "§a" + String.format("%.1f", strength); // Green for low
        } else {
            return "§7" + String.format("%.1f", strength); // Gray for minimum
        }
    }

    /**
     * Formats class name with color
     */
    private String formatClassName(WeaponClass weaponClass) {
        if (weaponClass == null) return "§7None";
        // The color code comes first so that it tints both the icon and the name.
        return weaponClass.getColorCode() + weaponClass.getIcon() + " " + weaponClass.getDisplayName();
    }

    /**
     * Gets player's rank based on strength
     */
    private String getRank(Player player) {
        double strength = plugin.getStrengthManager().getStrength(player);

        // Checked from highest to lowest, so the first match wins; for example, strength 60 fails
        // the 100 and 75 checks and returns WARRIOR.
        if (strength >= 100.0) return "§c§lLEGEND";
        if (strength >= 75.0) return "§6§lCHAMPION";
        if (strength >= 50.0) return "§e§lWARRIOR";
        if (strength >= 25.0) return "§a§lFIGHTER";
        if (strength >= 10.0) return "§7NOVICE";
        return "§8WEAK";
    }

    /**
     * Gets player's overall status
     */
    private String getStatus(Player player) {
        StrengthManager strengthManager = plugin.getStrengthManager();

        // The max cap is checked before elimination, so a player who meets both conditions shows
        // MAXED.
        if (strengthManager.isAtMaxCap(player)) {
            return "§c§lMAXED";
        }

        if (strengthManager.shouldBeEliminated(player)) {
            return "§4§l⚠ DANGER";
        }

        return "§aActive";
    }
}
