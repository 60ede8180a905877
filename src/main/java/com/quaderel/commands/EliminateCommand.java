/*
 * Runs an admin-only command whose subcommands force-eliminate, revive, list, inspect, reset or
 * mass-revive players, and offers tab completion for it. onCommand checks the permission and
 * dispatches on the first argument, where several spellings share one handler. Each handler
 * resolves its target, leaves the actual state changes to EliminationManager and StrengthManager,
 * and then reports back through sender messages, server broadcasts and the plugin log. Most
 * handlers look up targets among online players by exact name. Revive instead searches the
 * eliminated UUID set by name, so it also works for players who are offline.
 */
package com.quaderel.commands;

import com.quaderel.QuadeRelSMP;
import com.quaderel.enums.EliminationMode;
import com.quaderel.enums.WeaponClass;
import com.quaderel.managers.ConfigManager;
import com.quaderel.managers.EliminationManager;
import com.quaderel.managers.StrengthManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class EliminateCommand implements CommandExecutor, TabCompleter {

    private final QuadeRelSMP plugin;
    private final EliminationManager eliminationManager;
    private final StrengthManager strengthManager;
    private final ConfigManager configManager;

    /**
     * The three manager references are read once here and kept in final fields, so the plugin must
     * already have created them when this command is built. The weapon class manager is instead
     * fetched on every use.
     */
    public EliminateCommand(QuadeRelSMP plugin) {
        this.plugin = plugin;
        this.eliminationManager = plugin.getEliminationManager();
        this.strengthManager = plugin.getStrengthManager();
        this.configManager = plugin.getConfigManager();
    }

    /**
     * Always returns true, including after usage or error messages, so Bukkit never prints its own
     * usage text for this command.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Check permission
        if (!sender.hasPermission("ussmp.admin.eliminate")) {
            sender.sendMessage("§8[§c⚔§8] §cYou don't have permission to use this command.");
            return true;
        }

        if (args.length < 1) {
            sendUsage(sender);
            return true;
        }

        // Lowercasing makes subcommands case-insensitive, and paired case labels fall through to
        // the same branch. For example, "BAN" becomes "ban" and runs eliminatePlayer.
        String subCommand = args[0].toLowerCase();

        switch (subCommand) {
            case "player":
            case "ban":
                if (args.length < 2) {
                    sender.sendMessage("§8[§c⚔§8] §cUsage: /eliminate player <name>");
                    return true;
                }
                eliminatePlayer(sender, args[1]);
                break;

            case "revive":
            case "unban":
                if (args.length < 2) {
                    sender.sendMessage("§8[§c⚔§8] §cUsage: /eliminate revive <name>");
                    return true;
                }
                revivePlayer(sender, args[1]);
                break;

            case "list":
            case "show":
                listEliminated(sender);
                break;

            case "check":
            case "info":
                if (args.length < 2) {
                    sender.sendMessage("§8[§c⚔§8] §cUsage: /eliminate check <name>");
                    return true;
                }
                checkPlayer(sender, args[1]);
                break;

            case "reset":
                if (args.length < 2) {
                    sender.sendMessage("§8[§c⚔§8] §cUsage: /eliminate reset <name>");
                    return true;
                }
                resetPlayer(sender, args[1]);
                break;

            case "clearall":
            case "clear":
                // The confirm word is matched ignoring case. A missing or different second word
                // only prints the warning, so nothing is revived by accident.
                if (args.length < 2 || !args[1].equalsIgnoreCase("confirm")) {
                    sender.sendMessage("§8[§c⚔§8] §c§lWARNING: This will revive ALL eliminated players!");
                    sender.sendMessage("§8[§c⚔§8] §7Type: §f/eliminate clearall confirm §7to proceed.");
                    return true;
                }
                clearAllEliminated(sender);
                break;

            default:
                sender.sendMessage("§8[§c⚔§8] §cUnknown subcommand: §e" + subCommand);
                sendUsage(sender);
                break;
        }

        return true;
    }

    private void eliminatePlayer(CommandSender sender, String targetName) {
        // getPlayerExact needs the full name of an online player, so offline players cannot be
        // force-eliminated here.
        Player target = Bukkit.getPlayerExact(targetName);

        if (target == null) {
            sender.sendMessage("§8[§c⚔§8] §cPlayer not found or not online: §e" + targetName);
            return;
        }

        // This guard stops a second elimination and a second broadcast for a player who is already
        // out.
        if (eliminationManager.isEliminated(target)) {
            sender.sendMessage("§8[§c⚔§8] §e" + target.getName() + " §cis already eliminated!");
            return;
        }

        eliminationManager.eliminatePlayer(target);
        sender.sendMessage("§8[§c⚔§8] §a§lELIMINATED §c" + target.getName());
        // The command reports the current configured mode. How elimination is applied is left to
        // EliminationManager.
        sender.sendMessage("§8[§c⚔§8] §7Mode: §e" + configManager.getEliminationMode().name());

        // Broadcast
        Bukkit.broadcastMessage("§8[§c☠§8] §e" + target.getName() + " §cwas §4eliminated §cby an admin!");

        // Log
        plugin.getLogger().info("Admin " + sender.getName() + " eliminated " + target.getName());
    }

    private void revivePlayer(CommandSender sender, String targetName) {
        // Find by name in eliminated list
        UUID targetUUID = null;
        String foundName = null;

        // Scans every eliminated UUID and resolves its stored name, and the first case-insensitive
        // match wins. Entries whose name resolves to null are skipped, so those players cannot be
        // revived by name.
        for (UUID uuid : eliminationManager.getEliminatedPlayers()) {
            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
            if (offlinePlayer.getName() != null && offlinePlayer.getName().equalsIgnoreCase(targetName)) {
                targetUUID = uuid;
                foundName = offlinePlayer.getName();
                break;
            }
        }

        if (targetUUID == null) {
            sender.sendMessage("§8[§c⚔§8] §cPlayer not found in eliminated list: §e" + targetName);
            sender.sendMessage("§7Use §f/eliminate list §7to see eliminated players.");
            return;
        }

        boolean success = eliminationManager.revivePlayer(targetUUID);

        if (success) {
            sender.sendMessage("§8[§a♥§8] §a§lREVIVED §e" + foundName);
            Bukkit.broadcastMessage("§8[§a♥§8] §e" + foundName + " §awas §2revived §aby an admin!");

            plugin.getLogger().info("Admin " + sender.getName() + " revived " + foundName);
        } else {
            // Echoes the name as typed rather than the resolved one, because this branch is
            // reached only after a match was found but the manager reported failure.
            sender.sendMessage("§8[§c⚔§8] §cFailed to revive §e" + targetName);
        }
    }

    private void listEliminated(CommandSender sender) {
        Set<UUID> eliminated = eliminationManager.getEliminatedPlayers();
        EliminationMode mode = configManager.getEliminationMode();

        sender.sendMessage("");
        sender.sendMessage("§8[§c⚔§8] §e§lEliminated Players §7(" + eliminated.size() + ") §8[Mode: " + mode.getFormattedName() + "§8]");
        sender.sendMessage("");

        if (eliminated.isEmpty()) {
            sender.sendMessage("§7No players are currently eliminated.");
        } else {
            int index = 1;
            for (UUID uuid : eliminated) {
                OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
                String name = offlinePlayer.getName() != null ? offlinePlayer.getName() : "Unknown";

                // Check if online/available
                boolean isOnline = offlinePlayer.isOnline();

                // A switch expression over the enum must cover every constant, so adding a new
                // EliminationMode stops this from compiling until a status is added. Only TEMP_BAN
                // asks the manager for timing, and only the two online-dependent modes use
                // isOnline.
                String status = switch (mode) {
                    case BAN -> "§c[Banned]";
                    case TEMP_BAN -> {
                        long remainingSeconds = eliminationManager.getTempBanRemainingSeconds(uuid);
                        // The remaining time is narrowed to int for formatting. For example, 5400
                        // seconds shows as "1h".
                        String timeLeft = formatDuration((int) remainingSeconds);
                        yield "§6[Temp Banned - " + timeLeft + " left]";
                    }
                    case SPECTATOR -> isOnline ? "§7[Online - Spectator]" : "§c[Offline]";
                    case GAMEMODE -> isOnline ? "§e[Online - No Strength]" : "§c[Offline]";
                };

                sender.sendMessage("§7" + index + ". §c" + name + " " + status);
                sender.sendMessage("   §8UUID: " + uuid);
                index++;
            }
        }

        sender.sendMessage("");
        sender.sendMessage("§7Use §f/eliminate revive <name> §7to revive a player.");
        sender.sendMessage("");
    }

    // Shortens a second count to its largest whole unit (s, m, h or d)
    private String formatDuration(int seconds) {
        if (seconds < 60) {
            return seconds + "s";
        }
        if (seconds < 3600) {
            // Integer division truncates, so 150 seconds gives "2m" and 3599 gives "59m".
            return seconds / 60 + "m";
        }
        if (seconds < 86400) {
            return seconds / 3600 + "h";
        }
        // For example, 200000 seconds is 2 whole days plus a remainder that is dropped, giving
        // "2d".
        return seconds / 86400 + "d";
    }

    private void checkPlayer(CommandSender sender, String targetName) {
        Player target = Bukkit.getPlayerExact(targetName);

        if (target == null) {
            sender.sendMessage("§8[§c⚔§8] §cPlayer not found or not online: §e" + targetName);
            return;
        }

        // Everything shown here is read-only. Nothing in this method changes strength or
        // elimination state.
        double strength = strengthManager.getStrength(target);
        double threshold = configManager.getEliminationThreshold();
        double maxCap = configManager.getMaxStrengthCap();
        boolean isEliminated = eliminationManager.isEliminated(target);
        WeaponClass weaponClass = plugin.getWeaponClassManager().getPlayerClass(target);

        sender.sendMessage("");
        sender.sendMessage("§8[§c⚔§8] §e§lPlayer Info: §f" + target.getName());
        sender.sendMessage("");
        sender.sendMessage("§7Status: " + (isEliminated ? "§c§lELIMINATED" : "§a§lACTIVE"));
        sender.sendMessage("§7Strength: §e" + formatStrength(strength) + " §7(Threshold: §c" +
                formatStrength(threshold) + "§7, Cap: §a" + formatStrength(maxCap) + "§7)");
        // The comparison is inclusive, so a strength exactly equal to the threshold reports YES.
        sender.sendMessage("§7Would be eliminated: " + (strength <= threshold ? "§cYES" : "§aNo"));

        // A player with no assigned class gets a null result from the class manager, which is
        // shown as "None assigned".
        if (weaponClass != null) {
            sender.sendMessage("§7Weapon Class: §b" + weaponClass.getDisplayName());
        } else {
            sender.sendMessage("§7Weapon Class: §7None assigned");
        }

        // Visual strength bar
        String bar = createStrengthBar(strength, threshold, maxCap);
        sender.sendMessage("§7Strength Bar: " + bar);

        sender.sendMessage("");
    }

    private void resetPlayer(CommandSender sender, String targetName) {
        Player target = Bukkit.getPlayerExact(targetName);

        if (target == null) {
            sender.sendMessage("§8[§c⚔§8] §cPlayer not found or not online: §e" + targetName);
            return;
        }

        double startingStrength = configManager.getStartingStrength();
        // Strength is restored first, so a player who is revived right after already has the
        // starting value.
        strengthManager.setStrength(target, startingStrength);

        // Also revive if eliminated
        if (eliminationManager.isEliminated(target)) {
            // The revive result is ignored here. The confirmation message below is sent whether or
            // not the revive succeeded.
            eliminationManager.revivePlayer(target.getUniqueId());
        }

        sender.sendMessage("§8[§c⚔§8] §aReset §e" + target.getName() + "§a to starting strength (" +
                formatStrength(startingStrength) + ")");

        target.sendMessage("§8[§c⚔§8] §7Your strength has been reset by an admin.");
        target.playSound(target.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);

        plugin.getLogger().info("Admin " + sender.getName() + " reset " + target.getName());
    }

    private void clearAllEliminated(CommandSender sender) {
        // Iterating over a copy keeps the loop independent of any change the manager makes to its
        // own set while revivePlayer runs.
        ArrayList<UUID> eliminated = new ArrayList<>(eliminationManager.getEliminatedPlayers());
        // The count is taken before reviving, so the reported number is how many revives were
        // attempted, not how many succeeded.
        int count = eliminated.size();

        if (count == 0) {
            sender.sendMessage("§8[§c⚔§8] §7No players are currently eliminated.");
            return;
        }

        for (UUID uuid : eliminated) {
            eliminationManager.revivePlayer(uuid);
        }

        sender.sendMessage("§8[§c⚔§8] §a§lSUCCESS!");
        sender.sendMessage("§8[§c⚔§8] §aRevived §e" + count + " §aplayers!");

        Bukkit.broadcastMessage("§8[§a♥§8] §a§lAll eliminated players have been revived!");

        plugin.getLogger().info("Admin " + sender.getName() + " revived all eliminated players (" + count + ")");
    }

    private void sendUsage(CommandSender sender) {
        sender.sendMessage("");
        sender.sendMessage("§8[§c⚔§8] §e§lEliminate Command §7(Admin)");
        sender.sendMessage("");
        sender.sendMessage("§7/eliminate player <name> §8- §7Force eliminate a player");
        sender.sendMessage("§7/eliminate revive <name> §8- §7Revive an eliminated player");
        sender.sendMessage("§7/eliminate list §8- §7List all eliminated players");
        sender.sendMessage("§7/eliminate check <name> §8- §7Check player status");
        sender.sendMessage("§7/eliminate reset <name> §8- §7Reset player strength & revive");
        sender.sendMessage("§7/eliminate clearall confirm §8- §7Revive ALL players");
        sender.sendMessage("");
    }

    /**
     * Maps current onto a 20-cell bar spanning min (the threshold) to max (the cap). With min 0,
     * max 20 and current 13, normalized is 0.65 and 13 cells are filled in green. With current 5,
     * normalized is 0.25 and 5 cells are filled in red. Values below min clamp to an empty bar,
     * and values above max clamp to a full one.
     */
    private String createStrengthBar(double current, double min, double max) {
        int barLength = 20;
        double range = max - min;
        double normalized = (current - min) / range;
        int filled = (int) Math.round(normalized * barLength);
        filled = Math.max(0, Math.min(barLength, filled));

        StringBuilder bar = new StringBuilder("§8[");
        for (int i = 0; i < barLength; i++) {
            if (i < filled) {
                // The colour depends on the overall fraction, not on the cell position, so every
                // filled cell shares one colour.
                if (normalized > 0.6) bar.append("§a█");
                else if (normalized > 0.3) bar.append("§e█");
                else bar.append("§c█");
            } else {
                bar.append("§7░");
            }
        }
        bar.append("§8]");
        return bar.toString();
    }

    private String formatStrength(double value) {
        // Whole values print without a decimal part, so 7.0 shows as "7". Other values are rounded
        // to one decimal in the default locale, so 12.25 shows as "12.3".
        if (value == (int) value) {
            return String.valueOf((int) value);
        }
        return String.format("%.1f", value);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();

        // Senders without the admin permission get an empty list, so the subcommands are not
        // revealed to them.
        if (!sender.hasPermission("ussmp.admin.eliminate")) {
            return completions;
        }

        // Only the primary subcommand names are offered. Aliases such as "ban" or "show" still
        // work but are never suggested.
        if (args.length == 1) {
            completions.add("player");
            completions.add("revive");
            completions.add("list");
            completions.add("check");
            completions.add("reset");
            completions.add("clearall");

            String input = args[0].toLowerCase();
            // The input is already lowercased and every candidate is lowercase, so this prefix
            // filter ignores case.
            completions.removeIf(s -> !s.startsWith(input));
        }

        if (args.length == 2) {
            String subCommand = args[0].toLowerCase();

            // Only primary names get second-argument suggestions. Aliases, "list" and unknown
            // words fall through with an empty list.
            switch (subCommand) {
                case "player":
                case "check":
                case "reset":
                    // Suggest online players
                    completions.addAll(Bukkit.getOnlinePlayers().stream()
                            .map(Player::getName)
                            .collect(Collectors.toList()));
                    break;

                case "revive":
                    // Suggest eliminated players
                    for (UUID uuid : eliminationManager.getEliminatedPlayers()) {
                        OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
                        if (offlinePlayer.getName() != null) {
                            completions.add(offlinePlayer.getName());
                        }
                    }
                    break;

                case "clearall":
                    completions.add("confirm");
                    break;
            }

            String input = args[1].toLowerCase();
            // Player names are lowercased before the prefix test, so typing "st" matches a player
            // named "Steve".
            completions.removeIf(s -> !s.toLowerCase().startsWith(input));
        }

        return completions;
    }
}
