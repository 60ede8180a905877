/*
 * Handles the /withdraw command, which turns a player's strength into a Strength Dust item.
 * onCommand runs its checks in a fixed order: feature toggle, player sender, permission, argument
 * parse, positive amount, then min/max limits, cooldown and the StrengthManager allowance, and
 * finally a free inventory slot. Only when every check passes does performWithdraw take the
 * strength, hand over dust worth amount times the configured multiplier, and start the cooldown.
 * Players holding either bypass permission skip the limits, the cooldown and the allowance check,
 * but not the slot check. The per-player cooldown map is shared by hasCooldown,
 * getRemainingCooldown, setCooldown and sendUsage.
 */
package com.quaderel.commands;

import com.quaderel.QuadeRelSMP;
import com.quaderel.managers.ConfigManager;
import com.quaderel.managers.ItemManager;
import com.quaderel.managers.StrengthManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Withdraw Command - /withdraw <amount>
 * Convert strength into physical strength dust item
 */
public class WithdrawCommand implements CommandExecutor, TabCompleter {

    private final QuadeRelSMP plugin;
    private final StrengthManager strengthManager;
    private final ItemManager itemManager;
    private final ConfigManager configManager;

    // Cooldown tracking
    private final Map<UUID, Long> cooldowns = new HashMap<>();

    /**
     * The managers are read from the plugin once, here, so the plugin must have built them before
     * it constructs this command.
     */
    public WithdrawCommand(QuadeRelSMP plugin) {
        this.plugin = plugin;
        this.strengthManager = plugin.getStrengthManager();
        this.itemManager = plugin.getItemManager();
        this.configManager = plugin.getConfigManager();
    }

    /**
     * Every branch returns true, so Bukkit never prints the registered usage text; this method
     * sends its own messages instead.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The toggle is checked before the sender type, so the console also gets the disabled
        // message.
        if (!configManager.isWithdrawEnabled()) {
            sender.sendMessage("§8[§c⚔§8] §cWithdrawing strength is disabled on this server.");
            return true;
        }
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cThis command can only be used by players.");
            return true;
        }

        if (!player.hasPermission("ussmp.withdraw")) {
            player.sendMessage("§8[§c⚔§8] §cYou don't have permission to use this command.");
            return true;
        }

        if (args.length < 1) {
            sendUsage(player);
            return true;
        }

        // Parse amount
        double amount;
        try {
            // Decimal input such as "2.5" is accepted, so withdrawals are not limited to whole
            // numbers.
            amount = Double.parseDouble(args[0]);
        } catch (NumberFormatException e) {
            player.sendMessage("§8[§c⚔§8] §cInvalid amount! Please enter a valid number.");
            sendUsage(player);
            return true;
        }

        // Zero and negative amounts are refused here, before any bypass permission is considered.
        if (amount <= 0) {
            player.sendMessage("§8[§c⚔§8] §cAmount must be greater than 0!");
            return true;
        }

        // Check if player has bypass
        boolean hasUnlimited = player.hasPermission("ussmp.withdraw.unlimited") || 
                               player.hasPermission("ussmp.admin.bypass");

        // Check minimum withdraw amount
        double minWithdraw = configManager.getMinWithdrawAmount();
        // Holders of ussmp.withdraw.unlimited or ussmp.admin.bypass skip this minimum, the maximum
        // below, the cooldown and the allowance check.
        if (amount < minWithdraw && !hasUnlimited) {
            player.sendMessage("§8[§c⚔§8] §cMinimum withdraw amount is §e" + 
                formatStrength(minWithdraw) + "§c!");
            return true;
        }

        // Check maximum withdraw amount
        double maxWithdraw = configManager.getMaxWithdrawAmount();
        if (amount > maxWithdraw && !hasUnlimited) {
            player.sendMessage("§8[§c⚔§8] §cMaximum withdraw amount is §e" + 
                formatStrength(maxWithdraw) + " §cper transaction!");
            return true;
        }

        // Check cooldown
        if (!hasUnlimited && hasCooldown(player)) {
            // This is called only after hasCooldown has confirmed an entry exists, because
            // getRemainingCooldown unboxes the map value without a null check.
            long remaining = getRemainingCooldown(player);
            player.sendMessage("§8[§c⚔§8] §cYou must wait §e" + formatTime(remaining) + 
                " §cbefore withdrawing again!");
            return true;
        }

        // Check if player can withdraw this amount
        double currentStrength = strengthManager.getStrength(player);
        // The "available" figure subtracts the larger of the elimination threshold and the minimum
        // remaining. For example, current 12, threshold 3 and minimum 5 give 12 - 5 = 7. The
        // "Minimum" line shows only the minimum remaining, even when the threshold is larger.
        if (!strengthManager.canWithdraw(player, amount) && !hasUnlimited) {
            double threshold = configManager.getEliminationThreshold();
            double minimumRemaining = configManager.getWithdrawMinimumRemaining();
            double available = currentStrength - Math.max(threshold, minimumRemaining);
            
            player.sendMessage("§8[§c⚔§8] §cYou can't withdraw that much!");
            player.sendMessage("§8[§c⚔§8] §7Current: §e" + formatStrength(currentStrength));
            player.sendMessage("§8[§c⚔§8] §7Minimum: §c" + formatStrength(minimumRemaining));
            player.sendMessage("§8[§c⚔§8] §7Available: §a" + formatStrength(Math.max(0, available)));
            return true;
        }

        // Check inventory space
        if (player.getInventory().firstEmpty() == -1) {
            // firstEmpty returns -1 when there is no empty slot, so the command needs a fully free
            // slot even if the dust could stack onto an existing item.
            player.sendMessage("§8[§c⚔§8] §cYour inventory is full!");
            return true;
        }

        // Perform withdrawal
        performWithdraw(player, amount, hasUnlimited);

        return true;
    }

    /**
     * Perform the withdrawal
     */
    private void performWithdraw(Player player, double amount, boolean bypassCooldown) {
        // Strength is read before and after removal, so the message shows the change
        // StrengthManager actually applied rather than before minus amount.
        double beforeStrength = strengthManager.getStrength(player);
        
        // Remove strength from player
        strengthManager.removeStrength(player, amount);
        
        double afterStrength = strengthManager.getStrength(player);

        // Calculate dust value using config multiplier
        double multiplier = configManager.getWithdrawDustMultiplier();
        // For example, withdrawing 5 with a multiplier of 0.8 yields dust worth 4.
        double dustAmount = amount * multiplier;

        // Create strength dust item
        ItemStack strengthDust = itemManager.createStrengthDust(dustAmount);
        
        // Give item to player
        player.getInventory().addItem(strengthDust);

        // Success message
        player.sendMessage("");
        player.sendMessage("§8[§c⚔§8] §a§lWITHDRAW SUCCESSFUL!");
        player.sendMessage("§8[§c⚔§8] §7Withdrew: §e" + formatStrength(amount) + " §7Strength");
        player.sendMessage("§8[§c⚔§8] §7Strength: §e" + formatStrength(beforeStrength) + 
            " §8→ §e" + formatStrength(afterStrength));
        player.sendMessage("§8[§c⚔§8] §7You received: §c§lStrength Dust §7(§e" + 
            formatStrength(dustAmount) + "§7)");
        player.sendMessage("");

        // Effects
        player.playSound(player.getLocation(), Sound.ENTITY_ITEM_PICKUP, 1.0f, 1.0f);
        player.playSound(player.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 0.5f, 1.5f);
        
        // Particle effect
        player.getWorld().spawnParticle(
            Particle.ENCHANT,
            player.getLocation().add(0, 1, 0),
            50, 0.5, 0.5, 0.5, 0.5
        );

        // Set cooldown
        if (!bypassCooldown) {
            // The cooldown starts only after a successful withdrawal, so rejected attempts never
            // start one. Bypass holders never get a new entry.
            setCooldown(player);
        }

        plugin.getLogger().info(player.getName() + " withdrew " + amount + " strength");

        // Warning if approaching threshold
        double threshold = configManager.getEliminationThreshold();
        // The warning fires only inside the window just above the threshold. With a threshold of
        // 0, strengths from just above 0 up to 3 warn, but exactly 0 does not.
        if (afterStrength <= threshold + 3.0 && afterStrength > threshold) {
            player.sendMessage("§8[§c⚠§8] §c§lWARNING: §7Your strength is critically low!");
            player.sendMessage("§8[§c⚠§8] §7Elimination threshold: §c" + formatStrength(threshold));
            player.playSound(player.getLocation(), Sound.ENTITY_ELDER_GUARDIAN_CURSE, 0.5f, 1.0f);
        }
    }

    /**
     * Check if player has cooldown using config value
     */
    private boolean hasCooldown(Player player) {
        if (!cooldowns.containsKey(player.getUniqueId())) {
            return false;
        }

        long lastWithdraw = cooldowns.get(player.getUniqueId());
        long cooldownSeconds = configManager.getWithdrawCooldown();
        // Integer division truncates to whole seconds, so 59.9 seconds counts as 59.
        long elapsed = (System.currentTimeMillis() - lastWithdraw) / 1000;

        // With a 30-second cooldown, 29 elapsed seconds still blocks and 30 releases.
        return elapsed < cooldownSeconds;
    }

    /**
     * Get remaining cooldown time using config value
     */
    private long getRemainingCooldown(Player player) {
        // There is no containsKey guard here, so callers must check hasCooldown first.
        long lastWithdraw = cooldowns.get(player.getUniqueId());
        long cooldownSeconds = configManager.getWithdrawCooldown();
        long elapsed = (System.currentTimeMillis() - lastWithdraw) / 1000;

        // For example, a cooldown of 30 with 12 elapsed leaves 18. The result is at least 1
        // whenever hasCooldown returned true.
        return cooldownSeconds - elapsed;
    }

    /**
     * Set cooldown for player
     */
    private void setCooldown(Player player) {
        // The timestamp lives only in this map, so cooldowns last only as long as this command
        // object does.
        cooldowns.put(player.getUniqueId(), System.currentTimeMillis());
    }

    /**
     * Format seconds to readable time
     */
    private String formatTime(long seconds) {
        // 45 formats as "45s" and 75 as "1m 15s". Hours are not split out, so 3700 gives "61m
        // 40s".
        if (seconds < 60) {
            return seconds + "s";
        }
        long minutes = seconds / 60;
        long secs = seconds % 60;
        return minutes + "m " + secs + "s";
    }

    /**
     * Send usage message with the player's available strength and cooldown
     */
    private void sendUsage(Player player) {
        player.sendMessage("");
        player.sendMessage("§8[§c⚔§8] §e§lWithdraw Command");
        player.sendMessage("§7Converts your strength into a physical item.");
        player.sendMessage("");
        player.sendMessage("§7Usage: §f/withdraw <amount>");
        player.sendMessage("§7Example: §f/withdraw 5");
        player.sendMessage("");
        
        double currentStrength = strengthManager.getStrength(player);
        double threshold = configManager.getEliminationThreshold();
        double minimumRemaining = configManager.getWithdrawMinimumRemaining();
        // This uses the same availability formula as onCommand and onTabComplete, so the figure
        // shown matches what the limit check reports.
        double available = currentStrength - Math.max(threshold, minimumRemaining);
        
        player.sendMessage("§7Your Strength: §e" + formatStrength(currentStrength));
        player.sendMessage("§7Available to Withdraw: §a" + formatStrength(Math.max(0, available)));
        
        // The cooldown line appears while an entry is active and the player lacks
        // ussmp.withdraw.unlimited.
        if (hasCooldown(player) && !player.hasPermission("ussmp.withdraw.unlimited")) {
            player.sendMessage("§7Cooldown: §c" + formatTime(getRemainingCooldown(player)));
        }
        
        player.sendMessage("");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();

        // Non-player senders get an empty suggestion list.
        if (!(sender instanceof Player player)) {
            return completions;
        }

        if (args.length == 1) {
            double currentStrength = strengthManager.getStrength(player);
            double threshold = configManager.getEliminationThreshold();
            double minimumRemaining = configManager.getWithdrawMinimumRemaining();
            double available = Math.max(0, currentStrength - Math.max(threshold, minimumRemaining));

            // Suggest common amounts
            if (available >= 1) completions.add("1");
            if (available >= 2) completions.add("2");
            if (available >= 5) completions.add("5");
            if (available >= 10) completions.add("10");
            // The last suggestion is the whole-number part of what is available. For example, 7.6
            // available yields 1, 2, 5 and 7.
            if (available > 0) completions.add(String.valueOf((int) available));

            String typed = args[0].toLowerCase();
            // Suggestions are filtered by the typed prefix, so typing "1" keeps both "1" and "10".
            completions.removeIf(s -> !s.startsWith(typed));
        }

        return completions;
    }

    /**
     * Format strength for display
     */
    private String formatStrength(double value) {
        // Whole values print without decimals, so 5.0 gives "5". Others are rounded to one place,
        // so 2.46 gives "2.5".
        if (value == (int) value) {
            return String.valueOf((int) value);
        }
        return String.format("%.1f", value);
    }
}
