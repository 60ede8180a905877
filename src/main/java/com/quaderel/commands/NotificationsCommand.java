/*
 * Handles the /notifications player command, which lets a player switch their own notifications on
 * or off: all at once, a whole category, or a single notification key. onCommand checks that the
 * sender is a player with the notifications permission, then dispatches on the first argument to
 * the NotificationManager toggles and reports the new state each one returns. Both the command and
 * tab completion read category and notification keys from the values of NotificationManager's
 * Category and Notif, so new entries there show up here without edits.
 */
package com.quaderel.commands;

import com.quaderel.QuadeRelSMP;
import com.quaderel.managers.NotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * /notifications
 *
 * Usage:
 *   /notifications                        → help
 *   /notifications status                 → show all toggle states
 *   /notifications all                    → enable/disable ALL
 *   /notifications category <cat>         → toggle a whole category
 *   /notifications <key>                  → toggle one notification
 */
public class NotificationsCommand implements CommandExecutor, TabCompleter {

    private final QuadeRelSMP plugin;
    /**
     * Fetched once from the plugin at construction, so every toggle for the lifetime of this
     * command goes through that one instance.
     */
    private final NotificationManager notifManager;

    public NotificationsCommand(QuadeRelSMP plugin) {
        this.plugin         = plugin;
        this.notifManager   = plugin.getNotificationManager();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every manager call below takes a Player, so other senders are refused here before any
        // argument is read.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cPlayer only command.");
            return true;
        }

        if (!player.hasPermission("ussmp.notifications")) {
            player.sendMessage("§cYou don't have permission.");
            return true;
        }

        // With no arguments the command only shows help and changes nothing.
        if (args.length == 0) {
            sendHelp(player);
            return true;
        }

        // Lowercased once so subcommands match in any case, so "STATUS" and "status" both reach
        // the status branch. Any word that is not a subcommand falls to the default branch and is
        // tried as a notification key.
        switch (args[0].toLowerCase()) {

            case "status" -> player.sendMessage(notifManager.getStatusString(player));

            case "all" -> {
                // toggleAll returns the state after the flip, and that state is what the message
                // reports.
                boolean now = notifManager.toggleAll(player);
                player.sendMessage("§8[§c⚔§8] §7All notifications: " + (now ? "§aENABLED" : "§cDISABLED"));
            }

            // ── FULL CATEGORY COMMAND ─────────────────────────────────────────
            case "category", "cat" -> {
                // A missing category name gets the usage line plus the valid keys, so the player
                // can retry at once.
                if (args.length < 2) {
                    player.sendMessage("§cUsage: /notifications category <category>");
                    sendCategoryList(player);
                    return true;
                }
                // fromKey yields null for an unrecognised name, which is answered just below with
                // the list of valid categories.
                NotificationManager.Category cat = NotificationManager.Category.fromKey(args[1]);
                if (cat == null) {
                    player.sendMessage("§cUnknown category: §e" + args[1]);
                    sendCategoryList(player);
                    return true;
                }
                boolean now = notifManager.toggleCategory(player, cat);
                player.sendMessage("§8[§c⚔§8] " + cat.displayName + " §7notifications: "
                        + (now ? "§aENABLED" : "§cDISABLED"));
            }

            // ── INDIVIDUAL KEY ────────────────────────────────────────────────
            default -> {
                // The lowercased word is both looked up and echoed back, so "/notifications
                // HUD.Bossbar" is checked and reported as "hud.bossbar".
                String key = args[0].toLowerCase();
                NotificationManager.Notif notif = NotificationManager.Notif.fromKey(key);
                if (notif == null) {
                    player.sendMessage("§cUnknown notification: §e" + key);
                    player.sendMessage("§7Use §e/notifications status §7to see all keys.");
                    return true;
                }
                // The reply names the notification's category and description rather than its raw
                // key.
                boolean now = notifManager.toggle(player, notif);
                player.sendMessage("§8[§c⚔§8] §7[" + notif.category.displayName + "§7] §f" + notif.description + "§7: "
                        + (now ? "§aENABLED" : "§cDISABLED"));
            }
        }

        // Always true, even after error messages, so Bukkit never adds the command's generic usage
        // text to these replies.
        return true;
    }

    // ── HELP ──────────────────────────────────────────────────────────────────
    private void sendHelp(Player player) {
        player.sendMessage("§8━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━");
        player.sendMessage("§c§l⚔ Notifications  §8(/notif)");
        player.sendMessage("§8━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━");
        player.sendMessage("§e/notifications status");
        player.sendMessage("  §7Show ALL toggle states for every notification.");
        player.sendMessage("§e/notifications all");
        player.sendMessage("  §7Toggle every notification on/off at once.");
        player.sendMessage("§e/notifications category §b<category>");
        player.sendMessage("  §7Toggle all notifications in a group.");
        player.sendMessage("§e/notifications §b<key>");
        player.sendMessage("  §7Toggle one specific notification.");
        player.sendMessage("");
        // Category keys are built from the enum values at call time and joined with a grey comma,
        // so each key keeps its yellow highlight.
        player.sendMessage("§7Categories: §e" + Arrays.stream(NotificationManager.Category.values())
            .map(c -> c.key).collect(Collectors.joining("§7, §e")));
        player.sendMessage("");
        player.sendMessage("§7Example keys:");
        player.sendMessage("  §ehud.actionbar §7- Actionbar HUD");
        player.sendMessage("  §ehud.bossbar §7- Bossbar HUD");
        player.sendMessage("  §eaxe.stun.attacker §7- Stun confirmation");
        player.sendMessage("  §ebow.beam.victim §7- Bow beam (victim)");
        player.sendMessage("  §estrength.gain §7- Strength gained");
        player.sendMessage("§7Use §e/notifications status §7for the full list.");
        player.sendMessage("§8━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━");
    }

    private void sendCategoryList(Player player) {
        player.sendMessage("§7Available categories:");
        for (NotificationManager.Category cat : NotificationManager.Category.values()) {
            player.sendMessage("  §e" + cat.key + " §8- " + cat.displayName);
        }
    }

    // ── TAB COMPLETION ────────────────────────────────────────────────────────
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Non-player senders get no suggestions, in line with onCommand refusing them.
        if (!(sender instanceof Player)) return List.of();

        // First word: the three subcommands plus every notification key. The "cat" alias works in
        // onCommand but is not offered here.
        if (args.length == 1) {
            List<String> suggestions = new ArrayList<>();
            suggestions.add("status");
            suggestions.add("all");
            suggestions.add("category");
            for (NotificationManager.Notif n : NotificationManager.Notif.values()) {
                suggestions.add(n.key);
            }
            return filterStartsWith(suggestions, args[0]);
        }

        // Category keys are suggested only after "category" or "cat", checked case-insensitively
        // as onCommand does.
        if (args.length == 2 && (args[0].equalsIgnoreCase("category") || args[0].equalsIgnoreCase("cat"))) {
            List<String> cats = Arrays.stream(NotificationManager.Category.values())
                .map(c -> c.key).collect(Collectors.toList());
            return filterStartsWith(cats, args[1]);
        }

        return List.of();
    }

    /**
     * Both sides are lowercased, so typing "HUD" still offers "hud.actionbar" and "hud.bossbar".
     * An empty prefix keeps the whole list.
     */
    private List<String> filterStartsWith(List<String> list, String prefix) {
        return list.stream()
            .filter(s -> s.toLowerCase().startsWith(prefix.toLowerCase()))
            .collect(Collectors.toList());
    }
}
