/*
 * Handles the plugin's top-level command and its tab completion. The first argument is lowercased
 * and routed to a subcommand. Players asking for help get the HelpGUI, and console senders get the
 * same topics as chat text. Any first argument that is not a known subcommand is treated as a help
 * topic name. Strength limits, feature flags and the class-change line are read from ConfigManager
 * on each call, so the text follows the current configuration. Tab completion offers the same
 * subcommand and topic names, filtered by prefix, sender type and the ussmp.admin permission.
 */
package com.quaderel.commands;

import com.quaderel.QuadeRelSMP;
import com.quaderel.gui.HelpGUI;
import com.quaderel.managers.ConfigManager;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Help Command - /ussmp help
 * Shows plugin help and information
 */
public class HelpCommand implements CommandExecutor, TabCompleter {

    /**
     * Shared plugin instance, used to build the GUI, trigger reload and read live counts from the
     * elimination and recipe managers.
     */
    private final QuadeRelSMP plugin;
    /**
     * Looked up once in the constructor and never refreshed, so getConfigManager must already
     * return a usable instance when this command is constructed.
     */
    private final ConfigManager configManager;

    /**
     * The constructor only stores references, so constructing this command has no side effects
     * beyond the getConfigManager call.
     */
    public HelpCommand(QuadeRelSMP plugin) {
        this.plugin = plugin;
        this.configManager = plugin.getConfigManager();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments the switch is skipped and the sender-type branch near the end of the
        // method decides between the GUI and the main help text.
        if (args.length > 0) {
            // Lowercasing makes "HELP" or "Reload" match the cases below; the lowercased value is
            // also what the default branch passes on as a topic.
            String subCommand = args[0].toLowerCase();

            switch (subCommand) {
                // A player always gets the GUI and any second argument is ignored. A console
                // sender gets text for the topic in args[1], or the main help when there is none.
                case "help" -> {
                    if (sender instanceof Player player) {
                        HelpGUI helpGUI = new HelpGUI(plugin);
                        helpGUI.open(player);
                    } else {
                        // Show text help for console
                        showHelp(sender, args.length > 1 ? args[1] : null);
                    }
                }
                // The permission is checked before reloadPlugin runs. The early return of true
                // prevents Bukkit from also printing the command's usage line.
                case "reload" -> {
                    if (!sender.hasPermission("ussmp.admin")) {
                        sender.sendMessage("§8[§c⚔§8] §cYou don't have permission!");
                        return true;
                    }
                    reloadPlugin(sender);
                }
                // Has no permission check, so any sender can view the plugin counts and feature
                // flags.
                case "info" -> showPluginInfo(sender);
                // Unlike "help", this subcommand has no text fallback and refuses console senders
                // outright.
                case "gui" -> {
                    if (sender instanceof Player player) {
                        HelpGUI helpGUI = new HelpGUI(plugin);
                        helpGUI.open(player);
                    } else {
                        sender.sendMessage("§cThis command can only be used by players.");
                    }
                }
                case "about" -> showAbout(sender);
                // An unmatched first argument is treated as a topic. For example, "/ussmp combat"
                // prints combat help, while "/ussmp foo" reaches the unknown-topic message in
                // showHelp.
                default -> showHelp(sender, subCommand);
            }
            // Every handled path returns true, so Bukkit never shows the usage text for this
            // command.
            return true;
        }

        // Open GUI for players
        if (sender instanceof Player player) {
            // A bare command opens the GUI for players; console falls back to the main text
            // overview.
            HelpGUI helpGUI = new HelpGUI(plugin);
            helpGUI.open(player);
        } else {
            showHelp(sender, null);
        }
        return true;
    }

    /**
     * Show help for specific topic
     */
    private void showHelp(CommandSender sender, String topic) {
        // A null topic comes from a bare command or from "help" with no second argument, and both
        // show the overview.
        if (topic == null) {
            showMainHelp(sender);
            return;
        }

        // The topic is matched case-insensitively, and "class" and "classes" both lead to the
        // class help.
        switch (topic.toLowerCase()) {
            case "strength" -> showStrengthHelp(sender);
            case "class", "classes" -> showClassHelp(sender);
            case "items" -> showItemsHelp(sender);
            case "recipes" -> showRecipesHelp(sender);
            case "combat" -> showCombatHelp(sender);
            case "admin" -> {
                if (sender.hasPermission("ussmp.admin")) {
                    showAdminHelp(sender);
                } else {
                    sender.sendMessage("§8[§c⚔§8] §cYou don't have permission to view admin help.");
                }
            }
            default -> {
                // The topic is echoed exactly as received. A value coming from onCommand's default
                // branch was already lowercased there, but args[1] from the console help path
                // keeps its original case.
                sender.sendMessage("§8[§c⚔§8] §cUnknown help topic: §e" + topic);
                // The topic list is built to match showHelp's cases, with "admin" appended only
                // for senders holding ussmp.admin.
                sender.sendMessage("§7Topics: strength, class, items, recipes, combat" +
                        (sender.hasPermission("ussmp.admin") ? ", admin" : ""));
            }
        }
    }

    /**
     * Sends a fixed overview of the commands and help topics, with blank lines spacing out the
     * sections in chat.
     */
    private void showMainHelp(CommandSender sender) {
        sender.sendMessage("");
        sender.sendMessage("§8§m            §r §c§lULTIMATE STRENGTH SMP §8§m            ");
        sender.sendMessage("");
        sender.sendMessage("§7A hardcore SMP where you §csteal strength §7from kills!");
        sender.sendMessage("§7Lose too much strength and you'll be §4eliminated§7.");
        sender.sendMessage("");
        sender.sendMessage("§e§lCOMMANDS:");
        sender.sendMessage("§f/strength §8- §7View your strength & stats");
        sender.sendMessage("§f/withdraw <amount> §8- §7Convert strength to item");
        sender.sendMessage("§f/class §8- §7View your weapon class");
        sender.sendMessage("§f/recipes §8- §7View custom crafting recipes");
        sender.sendMessage("§f/revive <player> §8- §7Revive an eliminated player");
        sender.sendMessage("");
        sender.sendMessage("§e§lHELP TOPICS:");
        sender.sendMessage("§f/ussmp help strength §8- §7How strength works");
        sender.sendMessage("§f/ussmp help class §8- §7Weapon class system");
        sender.sendMessage("§f/ussmp help items §8- §7Custom items info");
        sender.sendMessage("§f/ussmp help combat §8- §7Combat mechanics");
        // The admin topic line is hidden from senders who could not open it anyway.
        if (sender.hasPermission("ussmp.admin")) {
            sender.sendMessage("§f/ussmp help admin §8- §7Admin commands");
        }
        sender.sendMessage("");
        sender.sendMessage("§8§m                                                        ");
        sender.sendMessage("");
    }

    private void showStrengthHelp(CommandSender sender) {
        // All four values come from the configuration on every call, so after a reload this text
        // shows the new numbers without restarting.
        double threshold = configManager.getEliminationThreshold();
        double maxCap = configManager.getMaxStrengthCap();
        double perKill = configManager.getPerKillGain();
        double perDeath = configManager.getPerDeathLoss();

        sender.sendMessage("");
        sender.sendMessage("§8[§c⚔§8] §e§lStrength System");
        sender.sendMessage("");
        sender.sendMessage("§7Strength is your §cattack damage modifier§7.");
        sender.sendMessage("§7The more strength you have, the harder you hit!");
        sender.sendMessage("");
        sender.sendMessage("§e§lRULES:");
        sender.sendMessage("§7• §aKill a player: §f+" + perKill + " Strength");
        sender.sendMessage("§7• §cDie to a player: §f-" + perDeath + " Strength");
        // The natural-death loss is computed here by halving perDeath and is only displayed. For
        // example, perDeath 4.0 is shown as "-2.0", and doubles always print with a decimal part.
        sender.sendMessage("§7• §7Natural death: §f-" + (perDeath / 2) + " Strength");
        sender.sendMessage("");
        sender.sendMessage("§e§lLIMITS:");
        // The same threshold value is printed twice, once in the limits list and once in the
        // warning line below.
        sender.sendMessage("§7• §cElimination: §f" + threshold + " Strength");
        sender.sendMessage("§7• §aMax Cap: §f" + maxCap + " Strength");
        sender.sendMessage("");
        sender.sendMessage("§7If you reach §c" + threshold + "§7, you'll be §4§lELIMINATED§7!");
        sender.sendMessage("§7You can be revived with a §bRevive Beacon§7.");
        sender.sendMessage("");
        sender.sendMessage("§e§lCOMMANDS:");
        sender.sendMessage("§f/strength §8- §7View your strength");
        sender.sendMessage("§f/strength top §8- §7Strength leaderboard");
        sender.sendMessage("§f/withdraw <amount> §8- §7Withdraw as item");
        sender.sendMessage("");
    }

    /**
     * The class list is fixed text; only the change command depends on configuration.
     */
    private void showClassHelp(CommandSender sender) {
        sender.sendMessage("");
        sender.sendMessage("§8[§c⚔§8] §e§lWeapon Class System");
        sender.sendMessage("");
        sender.sendMessage("§7Each player has a §bweapon class §7that grants");
        sender.sendMessage("§7special §epassive §7and §6ultimate §7abilities!");
        sender.sendMessage("");
        sender.sendMessage("§e§lCLASSES:");
        sender.sendMessage("§b⚔ SWORD §8- §7Combo attacks & forced crits");
        sender.sendMessage("§b🪓 AXE §8- §7Critical stuns & charged strikes");
        sender.sendMessage("§b🏹 BOW §8- §7Bonus damage every few arrows");
        sender.sendMessage("§b🔱 TRIDENT §8- §7Lightning strikes & wave push");
        sender.sendMessage("§b⚡ CROSSBOW §8- §7Pull enemies & piercing shots");
        sender.sendMessage("§b🛡 SHIELD §8- §7Defense boost & invincibility");
        sender.sendMessage("");
        sender.sendMessage("§e§lCOMMANDS:");
        sender.sendMessage("§f/class §8- §7View your class");
        sender.sendMessage("§f/class list §8- §7List all classes");
        sender.sendMessage("§f/class <name> §8- §7View class details");
        // The class-change command is listed only when the configuration allows changing class, so
        // the help never advertises a disabled command.
        if (configManager.isClassChangeAllowed()) {
            sender.sendMessage("§f/class change §8- §7Change your class (costs strength)");
        }
        sender.sendMessage("");
    }

    /**
     * Fixed descriptive text; none of it reads configuration or checks whether items are enabled.
     */
    private void showItemsHelp(CommandSender sender) {
        sender.sendMessage("");
        sender.sendMessage("§8[§c⚔§8] §e§lCustom Items");
        sender.sendMessage("");
        sender.sendMessage("§c§lStrength Dust");
        sender.sendMessage("§7• Obtained by using §f/withdraw");
        sender.sendMessage("§7• Right-click to absorb strength");
        sender.sendMessage("§7• Can be traded or stored");
        sender.sendMessage("");
        sender.sendMessage("§b§lRevive Beacon");
        sender.sendMessage("§7• Crafted from rare materials");
        sender.sendMessage("§7• Hold and use §f/revive <player>");
        sender.sendMessage("§7• Brings back eliminated players");
        sender.sendMessage("");
        sender.sendMessage("§5§lLegendary Weapons");
        sender.sendMessage("§7• §cStrength Siphon §8- §7Steal strength on hit");
        sender.sendMessage("§7• §6Titan Claymore §8- §7Earthquake knockup");
        sender.sendMessage("§7• §5Assassin Dagger §8- §7Teleport behind target");
        sender.sendMessage("");
        sender.sendMessage("§7Use §f/recipes §7to view crafting recipes!");
        sender.sendMessage("");
    }

    /**
     * The tier names and damage numbers are literal text and are not read from any recipe data.
     */
    private void showRecipesHelp(CommandSender sender) {
        sender.sendMessage("");
        sender.sendMessage("§8[§c⚔§8] §e§lCustom Recipes");
        sender.sendMessage("");
        sender.sendMessage("§7This server has custom weapon tiers and items!");
        sender.sendMessage("");
        sender.sendMessage("§e§lWEAPON TIERS:");
        sender.sendMessage("§7§l• Reinforced Steel §8- §7Iron/Coal theme (7 dmg)");
        sender.sendMessage("§b§l• Mithril §8- §7Diamond/Prismarine theme (10 dmg)");
        sender.sendMessage("§4§l• Netherite Alpha §8- §7Ultimate power (14 dmg)");
        sender.sendMessage("");
        sender.sendMessage("§7Use §f/recipes §7to open the recipe viewer GUI!");
        sender.sendMessage("§7Or §f/recipes list §7for a text list.");
        sender.sendMessage("");
    }

    /**
     * Fixed text; the thresholds it quotes, such as 90% cooldown, 3 combos and 5 crits, are
     * written out here and not read from the configuration.
     */
    private void showCombatHelp(CommandSender sender) {
        sender.sendMessage("");
        sender.sendMessage("§8[§c⚔§8] §e§lCombat Mechanics");
        sender.sendMessage("");
        sender.sendMessage("§e§lCOMBO HITS (Sword Class):");
        sender.sendMessage("§7• Must be §asprinting");
        sender.sendMessage("§7• Attack cooldown must be §a>90%");
        sender.sendMessage("§7• 3 combos = Forced critical hits!");
        sender.sendMessage("");
        sender.sendMessage("§e§lCRITICAL HITS (Axe Class):");
        sender.sendMessage("§7• Must be §afalling §7(not on ground)");
        sender.sendMessage("§7• Not in water/lava/climbing");
        sender.sendMessage("§7• No Slow Falling or Blindness");
        sender.sendMessage("§7• 5 crits = Stun effect!");
        sender.sendMessage("");
        sender.sendMessage("§e§lULTIMATES:");
        sender.sendMessage("§7• Right-click with class weapon");
        sender.sendMessage("§7• Some require combo buildup");
        sender.sendMessage("§7• Have cooldown timers");
        sender.sendMessage("");
    }

    /**
     * Reached only through showHelp's admin case, which has already checked ussmp.admin.
     */
    private void showAdminHelp(CommandSender sender) {
        sender.sendMessage("");
        sender.sendMessage("§8[§c⚔§8] §6§lAdmin Commands");
        sender.sendMessage("");
        sender.sendMessage("§e§lSTRENGTH:");
        sender.sendMessage("§f/strength set <player> <amount>");
        sender.sendMessage("§f/strength add <player> <amount>");
        sender.sendMessage("§f/strength remove <player> <amount>");
        sender.sendMessage("§f/strength reset <player>");
        sender.sendMessage("");
        sender.sendMessage("§e§lELIMINATION:");
        sender.sendMessage("§f/eliminate player <name>");
        sender.sendMessage("§f/eliminate revive <name>");
        sender.sendMessage("§f/eliminate list");
        sender.sendMessage("§f/eliminate clearall confirm");
        sender.sendMessage("");
        sender.sendMessage("§e§lCLASS:");
        sender.sendMessage("§f/class set <player> <class>");
        sender.sendMessage("§f/class remove <player>");
        sender.sendMessage("");
        sender.sendMessage("§e§lPLUGIN:");
        sender.sendMessage("§f/ussmp reload §8- §7Reload configuration");
        sender.sendMessage("§f/ussmp info §8- §7Plugin information");
        sender.sendMessage("");
    }

    /**
     * onCommand has already checked the permission before this runs.
     */
    private void reloadPlugin(CommandSender sender) {
        // The reload runs before the confirmation message is sent. The log line records which
        // sender triggered it, using getName, which also works for the console.
        plugin.reload();
        sender.sendMessage("§8[§c⚔§8] §aPlugin configuration reloaded!");
        plugin.getLogger().info("Config reloaded by " + sender.getName());
    }

    private void showPluginInfo(CommandSender sender) {
        sender.sendMessage("");
        sender.sendMessage("§8[§c⚔§8] §e§lPlugin Information");
        sender.sendMessage("");
        sender.sendMessage("§7Name: §fQuadeRelSMP");
        // The version comes from the plugin's descriptor at runtime, not from a constant.
        sender.sendMessage("§7Version: §f" + plugin.getDescription().getVersion());
        sender.sendMessage("§7API: §fPaperMC 1.21.x");
        sender.sendMessage("");
        // The online, eliminated and recipe counts are all gathered live each time info is
        // requested.
        sender.sendMessage("§7Online Players: §f" + plugin.getServer().getOnlinePlayers().size());
        sender.sendMessage("§7Eliminated: §f" + plugin.getEliminationManager().getEliminatedCount());
        sender.sendMessage("§7Registered Recipes: §f" + plugin.getRecipeManager().getRegisteredRecipes().size());
        sender.sendMessage("");
        sender.sendMessage("§e§lFEATURES ENABLED:");
        // Each feature line maps a configuration flag to a check or cross mark.
        sender.sendMessage("§7• Weapon Classes: " + (configManager.isWeaponClassEnabled() ? "§a✓" : "§c✗"));
        sender.sendMessage("§7• Custom Recipes: " + (configManager.isRecipesEnabled() ? "§a✓" : "§c✗"));
        sender.sendMessage("§7• Legendary Items: " + (configManager.isLegendaryItemsEnabled() ? "§a✓" : "§c✗"));
        sender.sendMessage("§7• Withdrawal: " + (configManager.isWithdrawEnabled() ? "§a✓" : "§c✗"));
        sender.sendMessage("§7• Revive System: " + (configManager.isReviveEnabled() ? "§a✓" : "§c✗"));
        sender.sendMessage("§7• Elimination: " + (configManager.isEliminationEnabled() ? "§a✓" : "§c✗"));
        sender.sendMessage("");
    }

    /**
     * Fixed text with no dependency on configuration or sender.
     */
    private void showAbout(CommandSender sender) {
        sender.sendMessage("");
        sender.sendMessage("§c§lULTIMATE STRENGTH SMP");
        sender.sendMessage("§7A custom hardcore SMP experience");
        sender.sendMessage("");
        sender.sendMessage("§7Steal strength from your enemies,");
        sender.sendMessage("§7master your weapon class, and");
        sender.sendMessage("§7become the strongest player!");
        sender.sendMessage("");
        sender.sendMessage("§7§oDeveloped with ♥");
        sender.sendMessage("");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command,
                                      String alias, String[] args) {
        // If neither branch below applies, for example with three or more arguments, this empty
        // list is returned and no suggestions are shown.
        List<String> completions = new ArrayList<>();

        // Completions for the first argument follow onCommand's routing: "gui" is offered only to
        // players and "reload" only to admins.
        if (args.length == 1) {
            completions.add("help");
            completions.add("info");
            completions.add("about");
            if (sender instanceof Player) {
                completions.add("gui");
            }
            if (sender.hasPermission("ussmp.admin")) {
                completions.add("reload");
            }

            String typed = args[0].toLowerCase();
            // The typed text is lowercased and every candidate is lowercase, so matching ignores
            // case. For example, "RE" leaves only "reload" for an admin.
            completions.removeIf(s -> !s.startsWith(typed));
        }

        // Topic suggestions appear only after "help" in any case. They mirror showHelp's topics
        // but leave out the "classes" alias.
        if (args.length == 2 && args[0].equalsIgnoreCase("help")) {
            completions.add("strength");
            completions.add("class");
            completions.add("items");
            completions.add("recipes");
            completions.add("combat");
            if (sender.hasPermission("ussmp.admin")) {
                completions.add("admin");
            }

            String typed = args[1].toLowerCase();
            // This uses the same prefix filter as the first argument. An empty second argument
            // keeps every topic.
            completions.removeIf(s -> !s.startsWith(typed));
        }

        return completions;
    }
}
