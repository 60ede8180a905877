/*
 * Lets a player fire their class ultimate by command, but only when the config key
 * ultimate-activation.mode is COMMAND. Checks run in order: the sender must be a player, the mode
 * must match, a class must be assigned, and the class weapon must be held. When all pass, the
 * weapon ability listener performs the actual activation.
 */
package com.quaderel.commands;

import com.quaderel.QuadeRelSMP;
import com.quaderel.enums.WeaponClass;
import com.quaderel.managers.ConfigManager;
import com.quaderel.managers.WeaponClassManager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Command to activate ultimate ability when in COMMAND mode.
 */
public class UltimateCommand implements CommandExecutor {

    private final QuadeRelSMP plugin;
    private final WeaponClassManager weaponClassManager;
    private final ConfigManager configManager;

    public UltimateCommand(QuadeRelSMP plugin) {
        this.plugin = plugin;
        this.weaponClassManager = plugin.getWeaponClassManager();
        this.configManager = plugin.getConfigManager();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cThis command can only be used by players!");
            return true;
        }

        // Check if ultimate activation mode is set to COMMAND
        String mode = configManager.getConfig().getString("ultimate-activation.mode", "CLICK");
        if (!mode.equalsIgnoreCase("COMMAND")) {
            player.sendMessage("§8[§c⚔§8] §cUltimate activation is set to §e" + mode + " §cmode!");
            player.sendMessage("§8[§c⚔§8] §7Ask an admin to change it to COMMAND mode in config.");
            return true;
        }

        // Get player's class
        WeaponClass playerClass = weaponClassManager.getPlayerClass(player);
        if (playerClass == null) {
            player.sendMessage("§8[§c⚔§8] §cYou don't have a weapon class assigned!");
            return true;
        }

        // Check if holding class weapon in either hand
        ItemStack mainHand = player.getInventory().getItemInMainHand();
        ItemStack offHand = player.getInventory().getItemInOffHand();

        // Either hand counts; playerClass.matchesItem decides whether an item is the class weapon.
        boolean holdingClassWeapon = playerClass.matchesItem(mainHand) || playerClass.matchesItem(offHand);

        if (!holdingClassWeapon) {
            player.sendMessage("§8[§c⚔§8] §cYou must be holding your class weapon to use this!");
            player.sendMessage("§8[§c⚔§8] §7Your class: §e" + playerClass.getDisplayName());
            return true;
        }

        // Trigger ultimate via WeaponAbilityListener
        plugin.getWeaponAbilityListener().triggerUltimate(player, playerClass);

        return true;
    }
}
