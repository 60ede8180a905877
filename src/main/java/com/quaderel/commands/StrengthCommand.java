/*
 * Handles the /strength command and its tab completion. A bare call or "gui" opens the strength
 * GUI for players. Other subcommands show a player's strength, a leaderboard or server statistics,
 * or let admins set, add, remove or reset strength. onCommand checks the permission for each
 * subcommand, validates the argument count and hands off to one private helper per action. The
 * helpers parse typed amounts, find online players by exact name, call the shared StrengthManager,
 * then message the sender and target, play a sound and log admin changes. formatStrength and
 * createStrengthBar are shared by every display so numbers and bars look the same everywhere.
 */
package com.quaderel.commands;

import com.quaderel.QuadeRelSMP;
import com.quaderel.enums.WeaponClass;
import com.quaderel.gui.StrengthGUI;
import com.quaderel.managers.ConfigManager;
import com.quaderel.managers.StrengthManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Main strength command handler.
 */
public class StrengthCommand implements CommandExecutor, TabCompleter {

    private final QuadeRelSMP plugin;
    private final StrengthManager strengthManager;
    private final ConfigManager configManager;
    private final StrengthGUI strengthGUI;

    /**
     * Manager references are read from the plugin once here and kept for the life of this handler,
     * so the plugin must already hold its StrengthManager and ConfigManager when this is built.
     * One GUI instance is created here and reused for every open.
     */
    public StrengthCommand(QuadeRelSMP plugin) {
        this.plugin = plugin;
        this.strengthManager = plugin.getStrengthManager();
        this.configManager = plugin.getConfigManager();
        this.strengthGUI = new StrengthGUI(plugin);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments a player with the base permission gets the GUI, while the console
        // cannot open an inventory and gets the usage list instead.
        if (args.length == 0) {
            if (sender instanceof Player) {
                Player player = (Player) sender;
                if (!player.hasPermission("ussmp.strength")) {
                    player.sendMessage("§8[§c⚔§8] §cYou don't have permission!");
                    return true;
                }
                strengthGUI.open(player);
            } else {
                sendUsage(sender);
            }
            return true;
        }

        // Lower-casing the first word makes subcommand matching case-insensitive, so CHECK and
        // check take the same branch.
        String subCommand = args[0].toLowerCase();

        switch (subCommand) {
            case "check":
                // Without a name, check shows the sender's own stats; the console has no stats of
                // its own, so it must name a player.
                if (args.length < 2) {
                    if (sender instanceof Player) {
                        Player player = (Player) sender;
                        if (!player.hasPermission("ussmp.strength")) {
                            player.sendMessage("§8[§c⚔§8] §cYou don't have permission!");
                            return true;
                        }
                        showStrength(player, player);
                    } else {
                        sender.sendMessage("§cUsage: /strength check <player>");
                    }
                } else {
                    // Naming a player goes through checkOtherPlayer, which runs its own permission
                    // check when a player looks at someone else.
                    checkOtherPlayer(sender, args[1]);
                }
                break;

            case "set":
                if (!sender.hasPermission("ussmp.admin.strength.set")) {
                    sender.sendMessage("§8[§c⚔§8] §cYou don't have permission!");
                    return true;
                }
                if (args.length < 3) {
                    sender.sendMessage("§cUsage: /strength set <player|all> <amount>");
                    return true;
                }
                // The word all may come before or after the amount, so /strength set all 5 and
                // /strength set 5 all both update every online player; any other pair is read as
                // player then amount.
                if (args[1].equalsIgnoreCase("all")) {
                    setStrengthAll(sender, args[2]);
                } else if (args[2].equalsIgnoreCase("all")) {
                    setStrengthAll(sender, args[1]);
                } else {
                    setStrength(sender, args[1], args[2]);
                }
                break;

            case "add":
                if (!sender.hasPermission("ussmp.admin.strength.add")) {
                    sender.sendMessage("§8[§c⚔§8] §cYou don't have permission!");
                    return true;
                }
                if (args.length < 3) {
                    sender.sendMessage("§cUsage: /strength add <player> <amount>");
                    return true;
                }
                addStrength(sender, args[1], args[2]);
                break;

            case "remove":
                if (!sender.hasPermission("ussmp.admin.strength.remove")) {
                    sender.sendMessage("§8[§c⚔§8] §cYou don't have permission!");
                    return true;
                }
                if (args.length < 3) {
                    sender.sendMessage("§cUsage: /strength remove <player> <amount>");
                    return true;
                }
                removeStrength(sender, args[1], args[2]);
                break;

            case "top":
            case "leaderboard":
                if (!sender.hasPermission("ussmp.strength")) {
                    sender.sendMessage("§8[§c⚔§8] §cYou don't have permission!");
                    return true;
                }
                // The count is passed on as text, defaulting to 10, and is parsed and clamped
                // inside showLeaderboard.
                showLeaderboard(sender, args.length > 1 ? args[1] : "10");
                break;

            case "reset":
                if (!sender.hasPermission("ussmp.admin.strength.reset")) {
                    sender.sendMessage("§8[§c⚔§8] §cYou don't have permission!");
                    return true;
                }
                if (args.length < 2) {
                    sender.sendMessage("§cUsage: /strength reset <player>");
                    return true;
                }
                resetStrength(sender, args[1]);
                break;

            case "stats":
                if (!sender.hasPermission("ussmp.strength")) {
                    sender.sendMessage("§8[§c⚔§8] §cYou don't have permission!");
                    return true;
                }
                showStats(sender);
                break;

            case "gui":
                if (sender instanceof Player) {
                    Player player = (Player) sender;
                    if (!player.hasPermission("ussmp.strength")) {
                        player.sendMessage("§8[§c⚔§8] §cYou don't have permission!");
                        return true;
                    }
                    strengthGUI.open(player);
                } else {
                    sender.sendMessage("§cOnly players can use the GUI.");
                }
                break;

            default:
                // An unknown first word is treated as a player name, so /strength Steve acts like
                // /strength check Steve for senders holding either others permission; everyone
                // else sees the usage list.
                if (sender.hasPermission("ussmp.admin.strength.others")
                        || sender.hasPermission("ussmp.strength.others")) {
                    checkOtherPlayer(sender, args[0]);
                } else {
                    sendUsage(sender);
                }
                break;
        }

        return true;
    }

    // ==================== SET ALL ====================

    /**
     * Sets strength for ALL online players to a specific amount.
     */
    private void setStrengthAll(CommandSender sender, String amountStr) {
        // The amount is parsed before any player is touched, so a bad number such as abc changes
        // nothing and only the sender is told.
        double amount;
        try {
            amount = Double.parseDouble(amountStr);
        } catch (NumberFormatException e) {
            sender.sendMessage("§8[§c⚔§8] §cInvalid amount: §e" + amountStr);
            return;
        }

        Collection<? extends Player> onlinePlayers = Bukkit.getOnlinePlayers();
        // An empty server is reported early, so the summary never claims that zero players were
        // updated.
        if (onlinePlayers.isEmpty()) {
            sender.sendMessage("§8[§c⚔§8] §7No players are online.");
            return;
        }

        // Each online player is set, told and given a sound; the running count feeds both the
        // sender's summary and the log line.
        int count = 0;
        for (Player target : onlinePlayers) {
            strengthManager.setStrength(target, amount);
            target.sendMessage("§8[§c⚔§8] §7Your strength was set to §e" + formatStrength(amount) + " §7by an admin.");
            target.playSound(target.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.0f);
            count++;
        }

        sender.sendMessage("§8[§c⚔§8] §aSet strength to §e" + formatStrength(amount) + " §afor §e" + count + " §aplayer(s).");
        plugin.getLogger().info("Admin " + sender.getName() + " set ALL players' strength to " + amount + " (" + count + " players)");
    }

    // ==================== SHOW STRENGTH ====================

    private void showStrength(CommandSender sender, Player target) {
        // Only called with the sender as its own target, which is why the heading says Your.
        // Strength, threshold, cap and total damage are read once so every line below uses the
        // same values.
        double strength = strengthManager.getStrength(target);
        double threshold = configManager.getEliminationThreshold();
        double maxCap = configManager.getMaxStrengthCap();
        double totalDamage = strengthManager.getTotalAttackDamage(target);

        sender.sendMessage("");
        sender.sendMessage("§8[§c⚔§8] §e§lYour Strength Stats");
        sender.sendMessage("");
        sender.sendMessage("§7Strength: §e" + formatStrength(strength));
        sender.sendMessage("§7Total Attack Damage: §c" + formatStrength(totalDamage));
        sender.sendMessage("");

        // Visual Progress Bar (Gradient)
        String bar = createStrengthBar(strength, threshold, maxCap);
        sender.sendMessage("§7Progress: " + bar);
        sender.sendMessage("§8         " + formatStrength(threshold) + "                    " + formatStrength(maxCap));
        sender.sendMessage("");

        // Status messages
        if (strength >= maxCap) {
            sender.sendMessage("§a§l✓ Maximum Strength Reached!");
        } else if (strength <= threshold + 3) {
            sender.sendMessage("§c§l⚠ WARNING: Critical Strength Level!");
            sender.sendMessage("§7  Elimination at: §c" + formatStrength(threshold));
        } else {
            double toMax = maxCap - strength;
            double toElim = strength - threshold;
            sender.sendMessage("§7To Max: §a+" + formatStrength(toMax) + " §8| §7To Elimination: §c-" + formatStrength(toElim));
        }

        sender.sendMessage("");
        sender.sendMessage("§8Tip: Use §f/strength gui §8for a visual interface");
        sender.sendMessage("");
    }

    private void checkOtherPlayer(CommandSender sender, String targetName) {
        // Only online players whose name matches exactly are found; anyone offline is reported as
        // not found.
        Player target = Bukkit.getPlayerExact(targetName);
        if (target == null) {
            sender.sendMessage("§8[§c⚔§8] §cPlayer not found or not online: §e" + targetName);
            return;
        }

        // Only player senders are gated, and only when the target is someone else; the console
        // passes straight through to the stats.
        if (sender instanceof Player) {
            Player player = (Player) sender;
            if (!player.equals(target)
                    && !player.hasPermission("ussmp.admin.strength.others")
                    && !player.hasPermission("ussmp.strength.others")) {
                sender.sendMessage("§8[§c⚔§8] §cYou can't check other players' strength!");
                return;
            }
        }

        double strength = strengthManager.getStrength(target);
        double threshold = configManager.getEliminationThreshold();
        double maxCap = configManager.getMaxStrengthCap();
        double totalDamage = strengthManager.getTotalAttackDamage(target);

        sender.sendMessage("");
        sender.sendMessage("§8[§c⚔§8] §e§lStrength Stats: §f" + target.getName());
        sender.sendMessage("");
        sender.sendMessage("§7Strength: §e" + formatStrength(strength));
        sender.sendMessage("§7Total Attack Damage: §c" + formatStrength(totalDamage));

        String bar = createStrengthBar(strength, threshold, maxCap);
        sender.sendMessage("§7Progress: " + bar);

        // Weapon class and elimination state are extra lines for holders of ussmp.admin; a player
        // with no class shows None.
        if (sender.hasPermission("ussmp.admin")) {
            WeaponClass weaponClass = plugin.getWeaponClassManager().getPlayerClass(target);
            sender.sendMessage("§7Weapon Class: §b" + (weaponClass != null ? weaponClass.getDisplayName() : "None"));
            sender.sendMessage("§7Eliminated: " + (plugin.getEliminationManager().isEliminated(target.getUniqueId()) ? "§cYes" : "§aNo"));
        }
        sender.sendMessage("");
    }

    // ==================== SET STRENGTH (SINGLE PLAYER) ====================

    private void setStrength(CommandSender sender, String targetName, String amountStr) {
        Player target = Bukkit.getPlayerExact(targetName);
        if (target == null) {
            sender.sendMessage("§8[§c⚔§8] §cPlayer not found: §e" + targetName);
            return;
        }

        double amount;
        try {
            amount = Double.parseDouble(amountStr);
        } catch (NumberFormatException e) {
            sender.sendMessage("§8[§c⚔§8] §cInvalid amount: §e" + amountStr);
            return;
        }

        // Strength is read before and after the manager call, so the messages and log report the
        // value the manager holds after the change rather than the typed amount.
        double before = strengthManager.getStrength(target);
        strengthManager.setStrength(target, amount);
        double after = strengthManager.getStrength(target);

        sender.sendMessage("§8[§c⚔§8] §aSet §e" + target.getName() + "§a's strength to §e" + formatStrength(after));
        sender.sendMessage("§8[§c⚔§8] §7Changed: §e" + formatStrength(before) + " §8→ §e" + formatStrength(after));

        target.sendMessage("§8[§c⚔§8] §7Your strength was set to §e" + formatStrength(after) + " §7by an admin.");
        target.playSound(target.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.0f);

        plugin.getLogger().info("Admin " + sender.getName() + " set " + target.getName() + " strength to " + after);
    }

    /**
     * Follows the same find, parse, change and report steps as setStrength, but the amount echoed
     * to sender and target is the typed one, while the before and after line comes from the
     * manager.
     */
    private void addStrength(CommandSender sender, String targetName, String amountStr) {
        Player target = Bukkit.getPlayerExact(targetName);
        if (target == null) {
            sender.sendMessage("§8[§c⚔§8] §cPlayer not found: §e" + targetName);
            return;
        }

        double amount;
        try {
            amount = Double.parseDouble(amountStr);
        } catch (NumberFormatException e) {
            sender.sendMessage("§8[§c⚔§8] §cInvalid amount: §e" + amountStr);
            return;
        }

        double before = strengthManager.getStrength(target);
        strengthManager.addStrength(target, amount);
        double after = strengthManager.getStrength(target);

        sender.sendMessage("§8[§c⚔§8] §aAdded §e" + formatStrength(amount) + "§a strength to §e" + target.getName());
        sender.sendMessage("§8[§c⚔§8] §7Changed: §e" + formatStrength(before) + " §8→ §e" + formatStrength(after));

        target.sendMessage("§8[§c⚔§8] §aYou received §e+" + formatStrength(amount) + " §astrength from an admin!");
        target.playSound(target.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);

        plugin.getLogger().info("Admin " + sender.getName() + " added " + amount + " strength to " + target.getName());
    }

    /**
     * Mirrors addStrength with removeStrength. The target sees the typed amount as a loss and
     * hears a quieter hurt sound at half volume.
     */
    private void removeStrength(CommandSender sender, String targetName, String amountStr) {
        Player target = Bukkit.getPlayerExact(targetName);
        if (target == null) {
            sender.sendMessage("§8[§c⚔§8] §cPlayer not found: §e" + targetName);
            return;
        }

        double amount;
        try {
            amount = Double.parseDouble(amountStr);
        } catch (NumberFormatException e) {
            sender.sendMessage("§8[§c⚔§8] §cInvalid amount: §e" + amountStr);
            return;
        }

        double before = strengthManager.getStrength(target);
        strengthManager.removeStrength(target, amount);
        double after = strengthManager.getStrength(target);

        sender.sendMessage("§8[§c⚔§8] §aRemoved §e" + formatStrength(amount) + "§a strength from §e" + target.getName());
        sender.sendMessage("§8[§c⚔§8] §7Changed: §e" + formatStrength(before) + " §8→ §e" + formatStrength(after));

        target.sendMessage("§8[§c⚔§8] §c-" + formatStrength(amount) + " §7strength (Admin action)");
        target.playSound(target.getLocation(), Sound.ENTITY_WITHER_HURT, 0.5f, 1.0f);

        plugin.getLogger().info("Admin " + sender.getName() + " removed " + amount + " strength from " + target.getName());
    }

    private void resetStrength(CommandSender sender, String targetName) {
        Player target = Bukkit.getPlayerExact(targetName);
        if (target == null) {
            sender.sendMessage("§8[§c⚔§8] §cPlayer not found: §e" + targetName);
            return;
        }

        // The value shown to the sender is the configured starting strength, read before the
        // reset, not a value read back from the player afterwards.
        double startingStrength = configManager.getStartingStrength();
        strengthManager.resetStrength(target);

        sender.sendMessage("§8[§c⚔§8] §aReset §e" + target.getName() + "§a's strength to §e" + formatStrength(startingStrength));
        target.sendMessage("§8[§c⚔§8] §7Your strength was reset by an admin.");
        target.playSound(target.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.0f);

        plugin.getLogger().info("Admin " + sender.getName() + " reset " + target.getName() + "'s strength");
    }

    private void showLeaderboard(CommandSender sender, String countStr) {
        int count;
        try {
            count = Integer.parseInt(countStr);
            // Typed counts are clamped to 1..50, so 0 becomes 1 and 100 becomes 50; text that is
            // not a number, such as abc, falls back to 10.
            count = Math.max(1, Math.min(50, count));
        } catch (NumberFormatException e) {
            count = 10;
        }

        Map<UUID, Double> allStrength = strengthManager.getAllStrengthData();
        // Online players absent from the stored map are added with their current getStrength
        // value, so they also appear in the ranking.
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (!allStrength.containsKey(player.getUniqueId())) {
                allStrength.put(player.getUniqueId(), strengthManager.getStrength(player));
            }
        }

        // Entries are sorted by strength, highest first, then cut to count entries; with fewer
        // entries than count, all are listed, and the heading still shows the requested count.
        List<Map.Entry<UUID, Double>> sorted = allStrength.entrySet().stream()
                .sorted(Map.Entry.<UUID, Double>comparingByValue().reversed())
                .limit(count)
                .collect(Collectors.toList());

        sender.sendMessage("");
        sender.sendMessage("§8[§c⚔§8] §e§lStrength Leaderboard §7(Top " + count + ")");
        sender.sendMessage("");

        if (sorted.isEmpty()) {
            sender.sendMessage("§7No players found.");
        } else {
            int rank = 1;
            for (Map.Entry<UUID, Double> entry : sorted) {
                // Names come from the offline-player lookup so stored entries for players who are
                // not online still show; a null name becomes Unknown.
                String playerName = Bukkit.getOfflinePlayer(entry.getKey()).getName();
                if (playerName == null) playerName = "Unknown";

                double strength = entry.getValue();
                String rankColor = getRankColor(rank);
                String highlight = "";

                // The sender's own row is marked with (You), which only a player sender can match.
                if (sender instanceof Player && ((Player) sender).getUniqueId().equals(entry.getKey())) {
                    highlight = " §7(You)";
                }

                sender.sendMessage(rankColor + "#" + rank + " §f" + playerName + " §8- §e" + formatStrength(strength) + " Strength" + highlight);
                rank++;
            }
        }

        sender.sendMessage("");
    }

    /**
     * Ranks 1 to 3 get bold colors and every later rank gets plain gray.
     */
    private String getRankColor(int rank) {
        return switch (rank) {
            case 1 -> "§6§l"; // Gold
            case 2 -> "§7§l"; // Silver
            case 3 -> "§c§l"; // Bronze
            default -> "§7";
        };
    }

    private void showStats(CommandSender sender) {
        Map<UUID, Double> allStrength = strengthManager.getAllStrengthData();
        int eliminatedCount = plugin.getEliminationManager().getEliminatedCount();
        int onlineCount = Bukkit.getOnlinePlayers().size();

        double totalStrength = 0;
        // Max starts at the lowest double and min at the highest, so the first entry replaces
        // both. The comparisons are strict, so on a tie the first entry met in map order keeps the
        // name.
        double maxStrength = -Double.MAX_VALUE;
        double minStrength = Double.MAX_VALUE;
        String maxPlayer = "N/A";
        String minPlayer = "N/A";

        for (Map.Entry<UUID, Double> entry : allStrength.entrySet()) {
            double strength = entry.getValue();
            totalStrength += strength;

            if (strength > maxStrength) {
                maxStrength = strength;
                String name = Bukkit.getOfflinePlayer(entry.getKey()).getName();
                maxPlayer = name != null ? name : "Unknown";
            }
            if (strength < minStrength) {
                minStrength = strength;
                String name = Bukkit.getOfflinePlayer(entry.getKey()).getName();
                minPlayer = name != null ? name : "Unknown";
            }
        }

        // No tracked players: show zero instead of the search sentinels
        if (allStrength.isEmpty()) {
            maxStrength = 0;
            minStrength = 0;
        }

        // The average is guarded so an empty map gives 0 instead of dividing by zero, e.g. 30
        // total over 3 tracked players gives 10.
        double avgStrength = allStrength.isEmpty() ? 0 : totalStrength / allStrength.size();

        sender.sendMessage("");
        sender.sendMessage("§8[§c⚔§8] §e§lServer Strength Statistics");
        sender.sendMessage("");
        sender.sendMessage("§7Online Players: §e" + onlineCount);
        sender.sendMessage("§7Tracked Players: §e" + allStrength.size());
        sender.sendMessage("§7Eliminated Players: §c" + eliminatedCount);
        sender.sendMessage("");
        sender.sendMessage("§7Total Strength: §e" + formatStrength(totalStrength));
        sender.sendMessage("§7Average Strength: §e" + formatStrength(avgStrength));
        sender.sendMessage("");
        sender.sendMessage("§7Highest: §a" + formatStrength(maxStrength) + " §7(" + maxPlayer + ")");
        sender.sendMessage("§7Lowest: §c" + formatStrength(minStrength) + " §7(" + minPlayer + ")");
        sender.sendMessage("");

        // Class distribution is listed only when weapon classes are enabled in config, one line
        // per entry in the map the weapon class manager returns.
        if (configManager.isWeaponClassEnabled()) {
            Map<WeaponClass, Integer> distribution = plugin.getWeaponClassManager().getClassDistribution();
            sender.sendMessage("§7Class Distribution:");
            for (Map.Entry<WeaponClass, Integer> entry : distribution.entrySet()) {
                sender.sendMessage("§8  - §b" + entry.getKey().getDisplayName() + "§7: " + entry.getValue());
            }
            sender.sendMessage("");
        }
    }

    private void sendUsage(CommandSender sender) {
        sender.sendMessage("");
        sender.sendMessage("§8[§c⚔§8] §e§lStrength Command");
        sender.sendMessage("");
        sender.sendMessage("§7/strength §8- §7Open GUI (players only)");
        sender.sendMessage("§7/strength gui §8- §7Open GUI");
        sender.sendMessage("§7/strength check [player] §8- §7Check strength");
        sender.sendMessage("§7/strength top [count] §8- §7Leaderboard");
        sender.sendMessage("§7/strength stats §8- §7Server statistics");

        // Admin lines appear for holders of the parent permission ussmp.admin.strength; onCommand
        // checks a separate permission for each of set, add, remove and reset.
        if (sender.hasPermission("ussmp.admin.strength")) {
            sender.sendMessage("");
            sender.sendMessage("§6Admin Commands:");
            sender.sendMessage("§7/strength set <player> <amount>");
            sender.sendMessage("§7/strength set all <amount>  §8- §7Set for ALL online players");
            sender.sendMessage("§7/strength add <player> <amount>");
            sender.sendMessage("§7/strength remove <player> <amount>");
            sender.sendMessage("§7/strength reset <player>");
        }

        sender.sendMessage("");
    }

    /**
     * Creates a gradient visual progress bar for strength (Minecraft color codes).
     * Red -> Yellow -> Green gradient based on strength level.
     */
    private String createStrengthBar(double current, double min, double max) {
        // Maps current onto 20 cells between min and max. With min 0 and max 20, current 13 gives
        // normalized 0.65 and 13 filled green cells, and current 5 gives 0.25 and 5 red cells. The
        // filled count is clamped to 0..20, so values outside the range give an empty or full bar.
        int barLength = 20;
        double range = max - min;
        double normalized = (current - min) / range;
        int filled = (int) Math.round(normalized * barLength);
        filled = Math.max(0, Math.min(barLength, filled));

        StringBuilder bar = new StringBuilder("§8[");
        for (int i = 0; i < barLength; i++) {
            // Color is chosen from the overall normalized level, so all filled cells share one
            // color rather than shading along the bar; above 0.6 is green, above 0.3 yellow, the
            // rest red.
            if (i < filled) {
                // Gradient: Red -> Yellow -> Green
                if (normalized > 0.6) {
                    bar.append("§a█"); // Green
                } else if (normalized > 0.3) {
                    bar.append("§e█"); // Yellow
                } else {
                    bar.append("§c█"); // Red
                }
            } else {
                bar.append("§7░"); // Empty
            }
        }
        bar.append("§8]");

        return bar.toString();
    }

    private String formatStrength(double value) {
        // Whole values print without decimals, e.g. 5.0 gives 5; others print with one decimal
        // place using the default locale, e.g. 5.5 gives 5.5.
        if (value == (int) value) {
            return String.valueOf((int) value);
        }
        return String.format("%.1f", value);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();

        if (args.length == 1) {
            completions.add("gui");
            completions.add("check");
            completions.add("top");
            completions.add("stats");

            // Admin subcommands are suggested only to holders of the parent admin permission,
            // matching what sendUsage shows.
            if (sender.hasPermission("ussmp.admin.strength")) {
                completions.add("set");
                completions.add("add");
                completions.add("remove");
                completions.add("reset");
            }

            // Every first-word suggestion is already lower case, so lower-casing only the typed
            // text is enough for a case-insensitive prefix match.
            String typed = args[0].toLowerCase();
            completions.removeIf(s -> !s.startsWith(typed));
        }

        if (args.length == 2) {
            String sub = args[0].toLowerCase();
            // Subcommands that take a player get online names, and set also gets all, the keyword
            // that targets every online player.
            if (sub.equals("check") || sub.equals("set") || sub.equals("add") || sub.equals("remove") || sub.equals("reset")) {
                if (sub.equals("set")) {
                    completions.add("all"); // Tab-complete "all" for set command
                }
                completions.addAll(Bukkit.getOnlinePlayers().stream().map(Player::getName).collect(Collectors.toList()));
            }
            if (sub.equals("top")) {
                // These counts are hints only; showLeaderboard accepts any number from 1 to 50.
                completions.addAll(List.of("5", "10", "15", "20"));
            }
            String typed = args[1].toLowerCase();
            completions.removeIf(s -> !s.toLowerCase().startsWith(typed));
        }

        if (args.length == 3) {
            String sub = args[0].toLowerCase();
            if (sub.equals("set") || sub.equals("add") || sub.equals("remove")) {
                // Sample amounts for the three admin commands that take a number; any value
                // Double.parseDouble accepts works, including decimals.
                completions.addAll(List.of("1", "5", "10", "20"));
            }
            String typed = args[2].toLowerCase();
            completions.removeIf(s -> !s.toLowerCase().startsWith(typed));
        }

        return completions;
    }
}
