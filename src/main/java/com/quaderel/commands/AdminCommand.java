package com.quaderel.commands;

import com.quaderel.QuadeRelSMP;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Command handler for /admin - opens the admin player panel. It is the only way into that panel.
 */
public class AdminCommand implements CommandExecutor {

    private final QuadeRelSMP plugin;

    public AdminCommand(QuadeRelSMP plugin) {
        this.plugin = plugin;
    }

    /**
     * Always returns true, so Bukkit never prints the usage text on top of these messages.
     * Arguments are ignored.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cThis command can only be used by players.");
            return true;
        }

        // The same permission AdminGUIListener requires before it acts on a click.
        if (!player.hasPermission("ussmp.admin")) {
            player.sendMessage("§8[§c⚔§8] §cYou don't have permission to use this command.");
            return true;
        }

        // The GUI is fetched at run time rather than in the constructor, so the command does not
        // depend on the order in which the plugin builds its managers.
        plugin.getAdminPlayerGUI().openMainGUI(player);
        return true;
    }
}
