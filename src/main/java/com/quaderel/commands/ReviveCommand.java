/*
 * Handles the /revive command, which returns an eliminated player to play, and tab-completes its
 * player argument. onCommand runs its checks in a fixed order: revive enabled, player sender,
 * permission, argument present, a Revive Beacon in hand or a bypass permission, target found,
 * target eliminated, and self-revive allowed. Only then does performRevive take the beacon, ask
 * the elimination manager to revive, and send chat, sound, particle, broadcast, log and Discord
 * output. The elimination, item and config managers are read from the plugin once in the
 * constructor, while the notification, messages and Discord managers are fetched on each use.
 */
package com.quaderel.commands;

import com.quaderel.QuadeRelSMP;
import com.quaderel.enums.EliminationMode;
import com.quaderel.managers.ConfigManager;
import com.quaderel.managers.EliminationManager;
import com.quaderel.managers.ItemManager;
import com.quaderel.managers.NotificationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Command handler for /revive - revives eliminated players.
 */
public class ReviveCommand implements CommandExecutor, TabCompleter {
    
    private final QuadeRelSMP plugin;
    private final EliminationManager eliminationManager;
    private final ItemManager itemManager;
    private final ConfigManager configManager;
    
    /**
     * The three manager fields are copied here and never refreshed, so the plugin must have
     * created those managers before this command is constructed.
     */
    public ReviveCommand(QuadeRelSMP plugin) {
        this.plugin = plugin;
        this.eliminationManager = plugin.getEliminationManager();
        this.itemManager = plugin.getItemManager();
        this.configManager = plugin.getConfigManager();
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Checked before the sender type, so console senders also get this message when reviving
        // is disabled.
        if (!configManager.isReviveEnabled()) {
            sender.sendMessage("§8[§c⚔§8] §cReviving is disabled on this server.");
            return true;
        }
        
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cThis command can only be used by players.");
            return true;
        }
        
        if (!player.hasPermission("ussmp.revive")) {
            player.sendMessage("§8[§c⚔§8] §cYou don't have permission to use this command.");
            return true;
        }
        
        // With no target name the player gets the usage screen, which also lists who is currently
        // eliminated.
        if (args.length < 1) {
            sendUsage(player);
            return true;
        }
        
        String targetName = args[0];
        
        // Check if player is holding a Revive Beacon
        ItemStack heldItem = player.getInventory().getItemInMainHand();
        // Only the main hand is checked, so a beacon in the off hand or elsewhere in the inventory
        // does not count.
        boolean hasBeacon = itemManager.isReviveBeacon(heldItem);
        
        // Players with a bypass permission don't need the item
        boolean canBypass = player.hasPermission("ussmp.revive.noitem") || player.hasPermission("ussmp.admin");
        
        // Bypass holders pass even with an empty hand; everyone else is refused with a sound and
        // nothing changes.
        if (!hasBeacon && !canBypass) {
            player.sendMessage("§8[§c⚔§8] §cYou must be holding a §bRevive Beacon §cto revive players!");
            player.sendMessage("§8[§c⚔§8] §7Craft one or find one in the world.");
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
            return true;
        }
        
        // Find the target player
        OfflinePlayer target = findPlayer(targetName);
        
        // Null means none of the three lookups in findPlayer matched the typed name.
        if (target == null) {
            player.sendMessage("§8[§c⚔§8] §cPlayer not found: §e" + targetName);
            return true;
        }
        
        // Check if target is eliminated
        if (!eliminationManager.isEliminated(target.getUniqueId())) {
            player.sendMessage("§8[§c⚔§8] §e" + target.getName() + " §cis not eliminated!");
            return true;
        }
        
        // SELF-REVIVE: Only allowed in GAMEMODE elimination mode
        boolean isSelfRevive = target.getUniqueId().equals(player.getUniqueId());
        if (isSelfRevive) {
            EliminationMode mode = configManager.getEliminationMode();
            // In any mode other than GAMEMODE, a player who is eliminated cannot name themselves
            // as the target.
            if (mode != EliminationMode.GAMEMODE) {
                player.sendMessage("§8[§c⚔§8] §cYou cannot revive yourself! Ask another player.");
                return true;
            }
        }
        
        // Perform the revive
        performRevive(player, target, hasBeacon && !canBypass, isSelfRevive);
        
        return true;
    }
    
    /**
     * consumeBeacon is true only for a player who holds a beacon and has no bypass permission, so
     * bypass holders never lose a held beacon. The beacon is removed before revivePlayer runs; if
     * the revive fails, a newly created beacon is added back under the same condition, so a failed
     * attempt does not cost an item.
     */
    private void performRevive(Player reviver, OfflinePlayer target, boolean consumeBeacon, boolean isSelfRevive) {
        // Consume the beacon if needed
        if (consumeBeacon && configManager.isReviveConsumeItem()) {
            ItemStack heldItem = reviver.getInventory().getItemInMainHand();
            // Takes one item from the held stack: a stack of 3 becomes 2, and a single beacon
            // empties the main hand.
            if (heldItem.getAmount() > 1) {
                heldItem.setAmount(heldItem.getAmount() - 1);
            } else {
                reviver.getInventory().setItemInMainHand(null);
            }
        }
        
        // Revive the player
        boolean success = eliminationManager.revivePlayer(target.getUniqueId());
        
        // The refund repeats the consume condition so that a beacon is only given back when one
        // was actually taken.
        if (!success) {
            reviver.sendMessage("§8[§c⚔§8] §cFailed to revive player. Please try again.");
            // Return the item
            if (consumeBeacon && configManager.isReviveConsumeItem()) {
                reviver.getInventory().addItem(itemManager.createReviveBeacon());
            }
            return;
        }
        
        // The strength is read only after a successful revive and is used in the chat messages,
        // the log line and the Discord message.
        double reviveStrength = configManager.getReviveStrength();
        
        if (isSelfRevive) {
            // Self-revive messages
            reviver.sendMessage("");
            reviver.sendMessage("§8[§a♥§8] §a§lSELF-REVIVE SUCCESSFUL!");
            reviver.sendMessage("§8[§a♥§8] §7You have re-entered the strength system.");
            reviver.sendMessage("§8[§a♥§8] §7Your strength has been set to §e" + formatStrength(reviveStrength) + "§7.");
            
            if (consumeBeacon) {
                reviver.sendMessage("§8[§a♥§8] §7Your §bRevive Beacon §7was consumed.");
            }
            reviver.sendMessage("");
            
            // Revival effects
            reviver.playSound(reviver.getLocation(), Sound.ITEM_TOTEM_USE, 1.0f, 1.0f);
            reviver.getWorld().spawnParticle(Particle.TOTEM_OF_UNDYING, 
                reviver.getLocation().add(0, 1, 0), 100, 1, 1, 1, 0.5);
        } else {
            // Normal revive messages
            reviver.sendMessage("");
            reviver.sendMessage("§8[§a♥§8] §a§lREVIVE SUCCESSFUL!");
            reviver.sendMessage("§8[§a♥§8] §7You revived §e" + target.getName() + "§7!");
            reviver.sendMessage("§8[§a♥§8] §7Their strength has been set to §e" + formatStrength(reviveStrength) + "§7.");
            
            if (consumeBeacon) {
                reviver.sendMessage("§8[§a♥§8] §7Your §bRevive Beacon §7was consumed.");
            }
            reviver.sendMessage("");
            
            // Revival effects
            reviver.playSound(reviver.getLocation(), Sound.ITEM_TOTEM_USE, 1.0f, 1.0f);
            reviver.getWorld().spawnParticle(Particle.TOTEM_OF_UNDYING, 
                reviver.getLocation().add(0, 1, 0), 100, 1, 1, 1, 0.5);
            
            // Notify the target player if online
            Player onlineTarget = target.getPlayer();
            // getPlayer returns null for an offline target, who then gets no personal notice or
            // effects; the revive itself has already happened.
            if (onlineTarget != null && onlineTarget.isOnline()) {
                // All five target lines go through the notification manager under REVIVE_SELF,
                // with blank lines at the start and end to frame the block in chat.
                plugin.getNotificationManager().send(onlineTarget, NotificationManager.Notif.REVIVE_SELF, "");
                plugin.getNotificationManager().send(onlineTarget, NotificationManager.Notif.REVIVE_SELF, "§8[§a♥§8] §a§lYOU HAVE BEEN REVIVED!");
                plugin.getNotificationManager().send(onlineTarget, NotificationManager.Notif.REVIVE_SELF, "§8[§a♥§8] §7Revived by: §e" + reviver.getName());
                plugin.getNotificationManager().send(onlineTarget, NotificationManager.Notif.REVIVE_SELF, "§8[§a♥§8] §7Your strength has been set to §e" + formatStrength(reviveStrength) + "§7.");
                plugin.getNotificationManager().send(onlineTarget, NotificationManager.Notif.REVIVE_SELF, "");
                
                // Revival effects for target
                onlineTarget.playSound(onlineTarget.getLocation(), Sound.ITEM_TOTEM_USE, 1.0f, 1.0f);
                onlineTarget.getWorld().spawnParticle(Particle.TOTEM_OF_UNDYING, 
                    onlineTarget.getLocation().add(0, 1, 0), 100, 1, 1, 1, 0.5);
            }
        }
        
        // Broadcast if enabled and not self-revive
        if (configManager.isBroadcastRevive() && !isSelfRevive) {
            // A missing config value falls back to this template; {player} and {reviver} are
            // replaced before colorize turns the & codes into chat colours.
            String message = configManager.getConfig().getString("revive.broadcast-message", 
                "&a✦ &e{player} &ahas been &2REVIVED &aby &e{reviver}&a!");
            message = message.replace("{player}", target.getName())
                           .replace("{reviver}", reviver.getName());
            // Self-revives are never broadcast, but the log and Discord calls below run for both
            // kinds of revive.
            plugin.getNotificationManager().broadcast(NotificationManager.Notif.REVIVE_BROADCAST, plugin.getMessagesManager().colorize(message));
        }
        
        // Log
        plugin.getLogger().info(reviver.getName() + " revived " + target.getName() + " (strength set to " + reviveStrength + ")" + (isSelfRevive ? " [SELF-REVIVE]" : ""));
        
        // Discord
        plugin.getDiscordManager().sendReviveMessage(target.getName(), reviver.getName(), reviveStrength);
    }
    
    /**
     * Resolves a name in three steps: an exact online player, then an offline player already
     * cached by the server, and finally a case-insensitive scan of the eliminated UUIDs by their
     * last known name. Returns null if no step matches, so a name the server has never seen can
     * still be found if it belongs to an eliminated player.
     */
    private OfflinePlayer findPlayer(String name) {
        // Try online player first
        Player online = Bukkit.getPlayerExact(name);
        if (online != null) return online;
        
        // Try cached offline player
        OfflinePlayer cached = Bukkit.getOfflinePlayerIfCached(name);
        if (cached != null) return cached;
        
        // Try to find in eliminated players list
        Set<UUID> eliminated = eliminationManager.getEliminatedPlayers();
        for (UUID uuid : eliminated) {
            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
            // Entries with no known name are skipped because they cannot be matched against the
            // typed text.
            if (offlinePlayer.getName() != null && offlinePlayer.getName().equalsIgnoreCase(name)) {
                return offlinePlayer;
            }
        }
        
        return null;
    }
    
    /**
     * Prints the command help with the configured revive strength, a self-revive note only in
     * GAMEMODE mode, and each eliminated player with an online or offline tag, or "Unknown" when
     * the server has no name for that UUID.
     */
    private void sendUsage(Player player) {
        player.sendMessage("");
        player.sendMessage("§8[§b✦§8] §b§lRevive Command");
        player.sendMessage("§7Revive an eliminated player.");
        player.sendMessage("");
        player.sendMessage("§7Usage: §f/revive <player>");
        player.sendMessage("§7Requires: §bRevive Beacon §7in hand");
        player.sendMessage("§7Revive Strength: §e" + formatStrength(configManager.getReviveStrength()));
        
        // Show self-revive info if applicable
        EliminationMode mode = configManager.getEliminationMode();
        if (mode == EliminationMode.GAMEMODE) {
            player.sendMessage("§7Self-revive: §aAllowed §8(GAMEMODE mode)");
        }
        
        player.sendMessage("");
        
        Set<UUID> eliminated = eliminationManager.getEliminatedPlayers();
        if (!eliminated.isEmpty()) {
            player.sendMessage("§7Eliminated players:");
            for (UUID uuid : eliminated) {
                OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
                String name = offlinePlayer.getName() != null ? offlinePlayer.getName() : "Unknown";
                boolean isOnline = offlinePlayer.isOnline();
                String status = isOnline ? "§a(Online)" : "§c(Offline)";
                player.sendMessage("§8 - §c" + name + " " + status);
            }
        } else {
            player.sendMessage("§7No players are currently eliminated.");
        }
        player.sendMessage("");
    }
    
    /**
     * Whole numbers drop the decimal point, so 10.0 prints as "10", while 7.5 keeps one decimal
     * and prints as "7.5".
     */
    private String formatStrength(double value) {
        if (value == (int) value) {
            return String.valueOf((int) value);
        }
        return String.format("%.1f", value);
    }
    
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        
        // Suggestions are given only for the first argument; later arguments get an empty list.
        if (args.length == 1) {
            // Suggest eliminated players
            Set<UUID> eliminated = eliminationManager.getEliminatedPlayers();
            for (UUID uuid : eliminated) {
                OfflinePlayer player = Bukkit.getOfflinePlayer(uuid);
                String name = player.getName();
                if (name != null) {
                    completions.add(name);
                }
            }
            
            String input = args[0].toLowerCase();
            // The prefix match ignores case, so typing "al" keeps "Alex" and removes "Bob".
            completions.removeIf(s -> !s.toLowerCase().startsWith(input));
        }
        
        return completions;
    }
}
