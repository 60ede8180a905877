/*
 * Handles the /stats command and its tab completion for players only. It first checks that stats
 * are enabled and that the sender has the base permission, then treats the first argument as a
 * subcommand (leaderboard, reset, compare) or as an online player's name. Kill, death, streak and
 * K/D figures come from the stats manager and strength from the strength manager. The config's
 * strength cap and elimination threshold set the colour bands and status labels shown for
 * strength. Leaderboards, comparisons and resets work only on players who are currently online.
 */
package com.quaderel.commands;

import com.quaderel.QuadeRelSMP;
import com.quaderel.enums.WeaponClass;
import com.quaderel.managers.ConfigManager;
import com.quaderel.managers.StatsManager;
import com.quaderel.managers.StrengthManager;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Command for viewing player statistics.
 * /stats - View your own stats
 * /stats <player> - View another player's stats
 * /stats leaderboard - View kills leaderboard
 * /stats compare <player> - Compare stats with another player
 * /stats reset <player> - Reset stats (admin)
 */
public class StatsCommand implements CommandExecutor, TabCompleter {

    /**
     * These managers are read once in the constructor, so the plugin must already have created
     * them when this command is built; the weapon class and elimination managers are instead
     * looked up on each display.
     */
    private final QuadeRelSMP plugin;
    private final StatsManager statsManager;
    private final StrengthManager strengthManager;
    private final ConfigManager configManager;

    public StatsCommand(QuadeRelSMP plugin) {
        this.plugin = plugin;
        this.statsManager = plugin.getStatsManager();
        this.strengthManager = plugin.getStrengthManager();
        this.configManager = plugin.getConfigManager();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Check if stats are enabled
        if (!configManager.isStatsEnabled()) {
            // This check runs before the sender type is tested, so the console also gets this
            // message while stats are off.
            sender.sendMessage("§8[§c⚔§8] §cStats tracking is disabled on this server.");
            return true;
        }

        // Players only
        if (sender instanceof Player player) {
            // This node gates every subcommand; reset also needs the admin node checked below.
            if (!player.hasPermission("ussmp.stats")) {
                player.sendMessage("§8[§c⚔§8] §cYou don't have permission to view stats.");
                return true;
            }

            if (args.length == 0) {
                // View own stats
                displayStats(player, player);
                return true;
            }

            // Lower-casing makes subcommands case-insensitive, while the player lookup in the
            // default branch still uses the raw args[0].
            String subCommand = args[0].toLowerCase();
            switch (subCommand) {
                // The optional count is passed on as raw text and parsed in showLeaderboard;
                // without it the default is 10.
                case "leaderboard", "top", "lb" -> {
                    showLeaderboard(player, args.length > 1 ? args[1] : "10");
                }
                case "reset" -> {
                    if (!player.hasPermission("ussmp.admin.stats.reset")) {
                        player.sendMessage("§8[§c⚔§8] §cYou don't have permission to reset stats!");
                        return true;
                    }
                    if (args.length < 2) {
                        player.sendMessage("§cUsage: /stats reset <player>");
                        return true;
                    }
                    resetStats(player, args[1]);
                }
                case "compare" -> {
                    if (args.length < 2) {
                        player.sendMessage("§cUsage: /stats compare <player>");
                        return true;
                    }
                    compareStats(player, args[1]);
                }
                default -> {
                    // Try to view another player's stats
                    Player target = Bukkit.getPlayerExact(args[0]);
                    if (target == null) {
                        player.sendMessage("§8[§c⚔§8] §cPlayer not found: §e" + args[0]);
                        return true;
                    }

                    // Naming yourself is allowed without the others permission, so "/stats <own
                    // name>" behaves like a bare "/stats".
                    if (!player.hasPermission("ussmp.stats.others") && !player.equals(target)) {
                        player.sendMessage("§8[§c⚔§8] §cYou can't view other players' stats!");
                        return true;
                    }

                    displayStats(player, target);
                }
            }

            // Every branch returns true, so Bukkit never prints the command's usage text.
            return true;
        }

        // Console
        sender.sendMessage("§cThis command can only be used by players.");
        return true;
    }

    /**
     * Display stats for a player.
     */
    private void displayStats(CommandSender sender, Player target) {
        // All values are read before any output, and the target must be online because only a
        // Player is accepted.
        int kills = statsManager.getKills(target);
        int deaths = statsManager.getDeaths(target);
        String kdr = statsManager.getKDRFormatted(target);
        int killstreak = statsManager.getKillstreak(target);
        int bestStreak = statsManager.getBestKillstreak(target);
        double strength = strengthManager.getStrength(target);

        WeaponClass weaponClass = plugin.getWeaponClassManager().getPlayerClass(target);
        boolean isEliminated = plugin.getEliminationManager().isEliminated(target.getUniqueId());

        // Build stats display
        sender.sendMessage("");
        sender.sendMessage("§8§m━━━━━━━━━━━━━━━━━━━━━━━━━━━━");
        sender.sendMessage("§c§lSTATS §8- §e" + target.getName());
        sender.sendMessage("");

        // Combat stats
        sender.sendMessage("  §6§lCOMBAT:");
        sender.sendMessage("  §7Kills: §a" + kills);
        sender.sendMessage("  §7Deaths: §c" + deaths);
        sender.sendMessage("  §7K/D Ratio: §e" + kdr);
        sender.sendMessage("");

        // Killstreak
        sender.sendMessage("  §e§lSTREAKS:");
        // A current streak of 5 or more gets a lightning marker, so 4 shows plain and 5 shows the
        // marker.
        sender.sendMessage("  §7Current: §6" + killstreak + (killstreak >= 5 ? " §c§l⚡" : ""));
        sender.sendMessage("  §7Best: §6" + bestStreak);
        sender.sendMessage("");

        // Strength
        sender.sendMessage("  §c§lSTRENGTH:");
        sender.sendMessage("  §7Current: " + formatStrengthColored(strength));
        sender.sendMessage("  §7Status: " + getStrengthStatus(strength));
        sender.sendMessage("");

        // Class
        if (weaponClass != null) {
            // The class block is skipped entirely when the target has no class assigned.
            sender.sendMessage("  §b§lCLASS:");
            sender.sendMessage("  " + weaponClass.getIcon() + " §f" + weaponClass.getDisplayName());
            sender.sendMessage("");
        }

        // Elimination status
        if (isEliminated) {
            sender.sendMessage("  §4§l⚠ ELIMINATED");
            sender.sendMessage("");
        }

        sender.sendMessage("§8§m━━━━━━━━━━━━━━━━━━━━━━━━━━━━");
        sender.sendMessage("");
    }

    /**
     * Show kills leaderboard.
     */
    private void showLeaderboard(Player player, String countStr) {
        int count;
        try {
            // Numeric input is clamped to 1..50, so "0" gives 1 and "200" gives 50; non-numeric
            // text such as "abc" falls back to 10, which is already in range.
            count = Integer.parseInt(countStr);
            count = Math.max(1, Math.min(50, count)); // Clamp between 1-50
        } catch (NumberFormatException e) {
            count = 10;
        }

        // Get all online players and sort by kills
        List<Player> onlinePlayers = new ArrayList<>(Bukkit.getOnlinePlayers());
        onlinePlayers.sort((p1, p2) -> {
            int kills1 = statsManager.getKills(p1);
            int kills2 = statsManager.getKills(p2);
            return Integer.compare(kills2, kills1); // Descending
        });

        player.sendMessage("");
        player.sendMessage("§8[§c⚔§8] §e§lKills Leaderboard §7(Top " + count + ")");
        player.sendMessage("");

        if (onlinePlayers.isEmpty()) {
            player.sendMessage("§7No players found.");
        } else {
            int rank = 1;
            for (Player p : onlinePlayers) {
                // Listing stops after count entries, so with count 3 and five players online only
                // ranks 1 to 3 are shown.
                if (rank > count) break;

                int kills = statsManager.getKills(p);
                int deaths = statsManager.getDeaths(p);
                String kdr = statsManager.getKDRFormatted(p);

                String rankColor = getRankColor(rank);
                // Marks the sender's own row so they can find themselves in the list.
                String highlight = p.equals(player) ? " §7(You)" : "";

                player.sendMessage(rankColor + "#" + rank + " §f" + p.getName() + highlight);
                player.sendMessage("     §7Kills: §a" + kills + " §8| §7Deaths: §c" + deaths + " §8| §7K/D: §e" + kdr);
                player.sendMessage("");

                rank++;
            }
        }

        player.sendMessage("§7Use §f/stats <player> §7to view detailed stats.");
        player.sendMessage("");
    }

    /**
     * Compare stats with another player.
     */
    private void compareStats(Player player, String targetName) {
        // The target must be online and must differ from the requester.
        Player target = Bukkit.getPlayerExact(targetName);
        if (target == null) {
            player.sendMessage("§8[§c⚔§8] §cPlayer not found: §e" + targetName);
            return;
        }

        if (target.equals(player)) {
            player.sendMessage("§8[§c⚔§8] §cYou can't compare stats with yourself!");
            return;
        }

        int yourKills = statsManager.getKills(player);
        int theirKills = statsManager.getKills(target);
        int yourDeaths = statsManager.getDeaths(player);
        int theirDeaths = statsManager.getDeaths(target);
        // K/D is compared as a number here rather than as the formatted string used elsewhere.
        double yourKDR = statsManager.getKDR(player);
        double theirKDR = statsManager.getKDR(target);
        double yourStrength = strengthManager.getStrength(player);
        double theirStrength = strengthManager.getStrength(target);

        player.sendMessage("");
        player.sendMessage("§8[§c⚔§8] §e§lStats Comparison");
        player.sendMessage("");
        player.sendMessage("§f" + player.getName() + " §7vs §f" + target.getName());
        player.sendMessage("");
        player.sendMessage("  §7Kills: " + compareValue(yourKills, theirKills));
        // Passing true flips the colours so that fewer deaths shows green.
        player.sendMessage("  §7Deaths: " + compareValue(yourDeaths, theirDeaths, true)); // Lower is better
        player.sendMessage("  §7K/D: " + compareValue(yourKDR, theirKDR));
        player.sendMessage("  §7Strength: " + compareValue(yourStrength, theirStrength));
        player.sendMessage("");
    }

    /**
     * Reset stats for a player (admin).
     */
    private void resetStats(Player sender, String targetName) {
        // Only online players can be reset; the admin permission has already been checked in
        // onCommand.
        Player target = Bukkit.getPlayerExact(targetName);
        if (target == null) {
            sender.sendMessage("§8[§c⚔§8] §cPlayer not found: §e" + targetName);
            return;
        }

        statsManager.resetStats(target);

        sender.sendMessage("§8[§c⚔§8] §aReset stats for §e" + target.getName());
        target.sendMessage("§8[§c⚔§8] §7Your stats have been reset by an admin.");
        target.playSound(target.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.0f);

        // Log
        plugin.getLogger().info("Admin " + sender.getName() + " reset stats for " + target.getName());
    }

    /**
     * Get color code for rank.
     */
    private String getRankColor(int rank) {
        // Ranks 1 to 3 get bold highlight colours; rank 4 and below are plain gray.
        return switch (rank) {
            case 1 -> "§6§l"; // Gold
            case 2 -> "§7§l"; // Silver
            case 3 -> "§c§l"; // Bronze
            default -> "§7";
        };
    }

    /**
     * Format strength with color.
     */
    private String formatStrengthColored(double strength) {
        String color;
        // The bands are tested from the top down: at least 80% of the cap is green, 0 or more is
        // yellow, down to threshold+3 is gold, and anything lower is red. With a cap of 20 and a
        // threshold of -10, 16 is green, 5 yellow, -7 gold and -8 red.
        if (strength >= configManager.getMaxStrengthCap() * 0.8) {
            color = "§a";
        } else if (strength >= 0) {
            color = "§e";
        } else if (strength >= configManager.getEliminationThreshold() + 3) {
            color = "§6";
        } else {
            color = "§c";
        }
        return color + formatStrength(strength);
    }

    /**
     * Get strength status string.
     */
    private String getStrengthStatus(double strength) {
        // These bands match the colours in formatStrengthColored, with two extra labels: MAX CAP
        // at or above the cap, and ELIMINATED at or below the threshold. With a cap of 20 and a
        // threshold of -10, 20 is MAX CAP, 16 Very High, 0 Healthy, -7 Low, -9.5 CRITICAL and -10
        // ELIMINATED.
        double threshold = configManager.getEliminationThreshold();
        double maxCap = configManager.getMaxStrengthCap();

        if (strength >= maxCap) {
            return "§a§lMAX CAP";
        } else if (strength >= maxCap * 0.8) {
            return "§aVery High";
        } else if (strength >= 0) {
            return "§eHealthy";
        } else if (strength >= threshold + 3) {
            return "§6Low";
        } else if (strength > threshold) {
            return "§c§lCRITICAL";
        } else {
            return "§4§lELIMINATED";
        }
    }

    /**
     * Compare two values with colors.
     */
    private String compareValue(double yours, double theirs) {
        return compareValue(yours, theirs, false);
    }

    /**
     * Equal values are both yellow; otherwise the better side is green and the worse red. With
     * lowerIsBetter, yours=3 and theirs=7 shows yours green. Both sides go through formatStrength,
     * so whole counts show without decimals.
     */
    private String compareValue(double yours, double theirs, boolean lowerIsBetter) {
        String yourColor = "§e";
        String theirColor = "§e";

        if (yours > theirs) {
            yourColor = lowerIsBetter ? "§c" : "§a";
            theirColor = lowerIsBetter ? "§a" : "§c";
        } else if (yours < theirs) {
            yourColor = lowerIsBetter ? "§a" : "§c";
            theirColor = lowerIsBetter ? "§c" : "§a";
        }

        return yourColor + formatStrength(yours) + " §7vs " + theirColor + formatStrength(theirs);
    }

    /**
     * These int overloads widen to double so that kills and deaths share the same colouring and
     * formatting path.
     */
    private String compareValue(int yours, int theirs) {
        return compareValue((double) yours, (double) theirs, false);
    }

    private String compareValue(int yours, int theirs, boolean lowerIsBetter) {
        return compareValue((double) yours, (double) theirs, lowerIsBetter);
    }

    /**
     * Format strength for display.
     */
    private String formatStrength(double value) {
        // Whole values print with no decimal part, so 4.0 shows "4"; any other value gets one
        // decimal through String.format in the default locale, so 4.5 shows "4.5".
        if (value == (int) value) {
            return String.valueOf((int) value);
        }
        return String.format("%.1f", value);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();

        // The first argument offers leaderboard, compare and online names, plus reset only for
        // holders of the admin node; the lb and top aliases are not offered.
        if (args.length == 1) {
            completions.add("leaderboard");
            completions.add("compare");
            if (sender.hasPermission("ussmp.admin.stats.reset")) {
                completions.add("reset");
            }
            completions.addAll(Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .collect(Collectors.toList()));
            // Filter based on input
            String typed = args[0].toLowerCase();
            // Suggestions are kept only when they start with the typed text, ignoring case.
            completions.removeIf(s -> !s.toLowerCase().startsWith(typed));
        }

        if (args.length == 2) {
            String sub = args[0].toLowerCase();
            // The second argument offers online names after reset or compare and fixed counts
            // after leaderboard or top; after a player name it offers nothing.
            if (sub.equals("reset") || sub.equals("compare")) {
                completions.addAll(Bukkit.getOnlinePlayers().stream()
                        .map(Player::getName)
                        .collect(Collectors.toList()));
            } else if (sub.equals("leaderboard") || sub.equals("top")) {
                completions.addAll(List.of("5", "10", "15", "20", "25"));
            }
            String typed = args[1].toLowerCase();
            completions.removeIf(s -> !s.toLowerCase().startsWith(typed));
        }

        // A third or later argument gets an empty list, so no suggestions are shown.
        return completions;
    }
}
