/*
 * Implements the /recipes command, which shows the plugin's custom crafting recipes to players as
 * a GUI, as a chat list grouped by tier, or as one recipe's ingredients and pattern, and lets
 * admins reload them. onCommand checks the config's recipes switch and the player's permission,
 * then routes the first argument to a list, info or reload helper. With no argument it opens the
 * GUI instead. The list and info helpers read the recipe manager's id-to-RecipeInfo map on every
 * call, and tiers are grouped purely by substrings of those ids. Tab completion offers the same
 * subcommands and, after info, the map's ids.
 */
package com.quaderel.commands;

import com.quaderel.QuadeRelSMP;
import com.quaderel.gui.RecipeViewerGUI;
import com.quaderel.managers.ConfigManager;
import com.quaderel.managers.RecipeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class RecipesCommand implements CommandExecutor, TabCompleter {

    private final QuadeRelSMP plugin;
    /**
     * Used for the recipes-enabled flag and for reloading; reloadRecipes calls loadConfig on this
     * same instance, so later checks see the reloaded values.
     */
    private final ConfigManager configManager;

    public RecipesCommand(QuadeRelSMP plugin) {
        this.plugin = plugin;
        this.configManager = plugin.getConfigManager();
    }

    @Override
    public boolean onCommand(CommandSender sender,
                             Command command,
                             String label,
                             String[] args) {

        // Checked before the player test, so the console also gets the disabled message rather
        // than the player-only one.
        if (!configManager.isRecipesEnabled()) {
            sender.sendMessage("§8[§c⚔§8] §cCustom recipes are disabled on this server.");
            return true;
        }

        if (sender instanceof Player player) {

            // Applies to every subcommand; reload also needs its own admin permission further
            // down.
            if (!player.hasPermission("ussmp.recipes")) {
                player.sendMessage("§8[§c⚔§8] §cYou don't have permission to view recipes.");
                return true;
            }

            if (args.length > 0) {
                String subCommand = args[0].toLowerCase();

                switch (subCommand) {
                    case "list":
                        // The filter is passed on exactly as typed. An unrecognised value such as
                        // "/recipes list foo" gets the "All Recipes" header label but matches no
                        // section, so the no-recipes line follows.
                        showRecipeList(player, args.length > 1 ? args[1] : "all");
                        return true;

                    // Material names are accepted as aliases for the tier filters that
                    // showRecipeList understands.
                    case "tier1":
                    case "steel":
                        showRecipeList(player, "tier1");
                        return true;

                    case "tier2":
                    case "mithril":
                        showRecipeList(player, "tier2");
                        return true;

                    case "tier3":
                    case "alpha":
                        showRecipeList(player, "tier3");
                        return true;

                    case "legendary":
                        showRecipeList(player, "legendary");
                        return true;

                    case "info":
                        if (args.length < 2) {
                            player.sendMessage("§cUsage: /recipes info <recipe_name>");
                            return true;
                        }
                        showRecipeInfo(player, args[1]);
                        return true;

                    case "reload":
                        if (!player.hasPermission("ussmp.admin.reload")) {
                            player.sendMessage("§8[§c⚔§8] §cYou don't have permission!");
                            return true;
                        }
                        reloadRecipes(player);
                        return true;

                    default:
                        // Any other argument is treated as a recipe name
                        showRecipeInfo(player, args[0]);
                        return true;
                }
            }

            // With no arguments a new recipe viewer GUI is built and opened for this player each
            // time.
            openRecipeGUI(player);
            return true;
        }

        sender.sendMessage("§cThis command can only be used by players.");
        return true;
    }

    private void openRecipeGUI(Player player) {
        RecipeViewerGUI gui = new RecipeViewerGUI(plugin);
        gui.open(player);
    }

    private void showRecipeList(Player player, String filter) {
        Map<String, RecipeManager.RecipeInfo> recipes = plugin.getRecipeManager().getAllRecipeInfo();

        player.sendMessage("");
        player.sendMessage("§8[§c⚔§8] §e§lCustom Recipes"
                + (filter.equals("all") ? "" : " §7(" + formatFilter(filter) + ")"));
        player.sendMessage("");

        // Incremented once per printed entry across all sections, so zero means every selected
        // section came out empty.
        int count = 0;

        if (filter.equals("all") || filter.equals("tier1")) {
            player.sendMessage("§7§lTIER 1 - Reinforced Steel:");
            for (Map.Entry<String, RecipeManager.RecipeInfo> entry : recipes.entrySet()) {
                String id = entry.getKey();
                // Tier 1 takes ids containing "reinforced" but skips those that also contain
                // "recipe", so "reinforced_sword" would be listed and "reinforced_recipe_x" would
                // not.
                if (id.contains("reinforced") && !id.contains("recipe")) {
                    player.sendMessage("  §8▪ §f" + entry.getValue().getName());
                    count++;
                }
            }
            player.sendMessage("");
        }

        if (filter.equals("all") || filter.equals("tier2")) {
            player.sendMessage("§b§lTIER 2 - Mithril:");
            for (Map.Entry<String, RecipeManager.RecipeInfo> entry : recipes.entrySet()) {
                String id = entry.getKey();
                if (id.contains("mithril")) {
                    player.sendMessage("  §8▪ §b" + entry.getValue().getName());
                    count++;
                }
            }
            player.sendMessage("");
        }

        if (filter.equals("all") || filter.equals("tier3")) {
            player.sendMessage("§4§lTIER 3 - Netherite Alpha:");
            for (Map.Entry<String, RecipeManager.RecipeInfo> entry : recipes.entrySet()) {
                String id = entry.getKey();
                // Each section tests ids on its own, so one id can appear under more than one
                // heading and be counted each time; here any id containing "alpha" is shown.
                if (!id.contains("netherite_alpha") && !id.contains("alpha")) {
                    continue;
                }
                player.sendMessage("  §8▪ §4" + entry.getValue().getName());
                count++;
            }
            player.sendMessage("");
        }

        if (filter.equals("all") || filter.equals("legendary")) {
            player.sendMessage("§5§lLEGENDARY WEAPONS:");
            for (Map.Entry<String, RecipeManager.RecipeInfo> entry : recipes.entrySet()) {
                String id = entry.getKey();
                // Legendary weapons are picked out by the substrings siphon, claymore and dagger
                // in the id.
                if (!id.contains("siphon") && !id.contains("claymore") && !id.contains("dagger")) {
                    continue;
                }
                player.sendMessage("  §8▪ §d" + entry.getValue().getName());
                count++;
            }
            player.sendMessage("");
        }

        // Special items have no filter of their own and appear only in the full list.
        if (filter.equals("all")) {
            player.sendMessage("§a§lSPECIAL ITEMS:");
            for (Map.Entry<String, RecipeManager.RecipeInfo> entry : recipes.entrySet()) {
                String id = entry.getKey();
                if (!id.contains("beacon") && !id.contains("dust")) {
                    continue;
                }
                player.sendMessage("  §8▪ §a" + entry.getValue().getName());
                count++;
            }
            player.sendMessage("");
        }

        if (count == 0) {
            player.sendMessage("§7No recipes found for filter: §e" + filter);
            player.sendMessage("");
        }

        player.sendMessage("§7Use §f/recipes §7to open the recipe viewer GUI.");
        player.sendMessage("§7Use §f/recipes info <name> §7for detailed recipe info.");
        player.sendMessage("");
    }

    private void showRecipeInfo(Player player, String recipeName) {
        Map<String, RecipeManager.RecipeInfo> recipes = plugin.getRecipeManager().getAllRecipeInfo();

        // Match ignoring case, underscores or dashes
        String matchedId = null;
        // Takes the first key the map yields that matches. Underscores and dashes are stripped in
        // separate tests, so "ReinforcedSword" finds "reinforced_sword", but "reinforced-sword"
        // does not, because neither test strips both kinds of separator.
        for (String id : recipes.keySet()) {
            if (id.equalsIgnoreCase(recipeName) || id.replace("_", "").equalsIgnoreCase(recipeName.replace("_", ""))
                    || id.replace("-", "").equalsIgnoreCase(recipeName.replace("-", ""))) {
                matchedId = id;
                break;
            }
        }

        if (matchedId == null) {
            player.sendMessage("§8[§c⚔§8] §cRecipe not found: §e" + recipeName);
            player.sendMessage("§7Use §f/recipes list §7to see all recipes.");
            return;
        }

        RecipeManager.RecipeInfo info = recipes.get(matchedId);

        player.sendMessage("");
        player.sendMessage("§8[§c⚔§8] §e§lRecipe: §f" + info.getName());
        player.sendMessage("");
        player.sendMessage("§7Ingredients:");
        for (String ingredient : info.getIngredients()) {
            player.sendMessage("  §8▪ §f" + ingredient);
        }
        player.sendMessage("");

        String pattern = info.getPattern();
        player.sendMessage("§7Crafting Pattern:");
        // Rows in the pattern are separated by '|'. The pipe is escaped because split takes a
        // regex, so "ABA|ACA|ABA" prints three trimmed rows.
        String[] rows = pattern.split("\\|");
        for (String row : rows) {
            player.sendMessage("  §f[" + row.trim() + "]");
        }
        player.sendMessage("");
        // The exact map id is shown so the player can type it directly or pick it from tab
        // completion.
        player.sendMessage("§7ID: §8" + matchedId);
        player.sendMessage("");
        player.sendMessage("§7Use §f/recipes §7to view in the crafting GUI.");
        player.sendMessage("");
    }

    private void reloadRecipes(Player player) {
        // The files are re-read first, so edited shapes and switched-off recipes take effect.
        configManager.loadConfig();
        // Everything is unregistered before re-registering, so recipes that were removed or
        // reshaped in config don't stay registered. Nothing is registered again if the reloaded
        // config turns recipes off.
        plugin.getRecipeManager().unregisterAllRecipes();
        if (configManager.isRecipesEnabled()) {
            plugin.getRecipeManager().registerAllRecipes();
        }
        // Counted after registration, so it reports what the manager holds now.
        int count = plugin.getRecipeManager().getRegisteredRecipes().size();
        player.sendMessage("§8[§c⚔§8] §aRecipes reloaded! §7(§e" + count
                + " §7recipes registered)");
        plugin.getLogger().info("Recipes reloaded by " + player.getName());
    }

    /**
     * Maps a filter to its header label; anything not listed, including "all", becomes "All
     * Recipes".
     */
    private String formatFilter(String filter) {
        String label;
        switch (filter.toLowerCase()) {
            case "tier1":
                label = "Tier 1 - Reinforced Steel";
                break;
            case "tier2":
                label = "Tier 2 - Mithril";
                break;
            case "tier3":
                label = "Tier 3 - Netherite Alpha";
                break;
            case "legendary":
                label = "Legendary Weapons";
                break;
            default:
                label = "All Recipes";
                break;
        }
        return label;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender,
                                      Command command,
                                      String alias,
                                      String[] args) {
        List<String> completions = new ArrayList<>();

        if (args.length == 1) {
            completions.add("list");
            completions.add("info");
            completions.add("tier1");
            completions.add("tier2");
            completions.add("tier3");
            completions.add("legendary");
            // reload is offered only to senders who have the permission to run it.
            if (sender.hasPermission("ussmp.admin.reload")) {
                completions.add("reload");
            }
            String typed = args[0].toLowerCase();
            // The fixed candidates are already lowercase, so only the typed text needs
            // lowercasing.
            completions.removeIf(s -> !s.startsWith(typed));
        }

        if (args.length == 2) {
            String sub = args[0].toLowerCase();
            // The second word depends on the first: filter names after list, every recipe id after
            // info, and nothing after other subcommands.
            if (sub.equals("list")) {
                completions.add("all");
                completions.add("tier1");
                completions.add("tier2");
                completions.add("tier3");
                completions.add("legendary");
            } else if (sub.equals("info")) {
                Map<String, RecipeManager.RecipeInfo> recipes = plugin.getRecipeManager().getAllRecipeInfo();
                completions.addAll(recipes.keySet());
            }
            String typed = args[1].toLowerCase();
            // Ids come from the recipe map and may contain capitals, so each candidate is
            // lowercased before the prefix test.
            completions.removeIf(s -> !s.toLowerCase().startsWith(typed));
        }

        return completions;
    }
}
