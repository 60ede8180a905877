/*
 * Handles the /class command and its tab completion for the weapon class system. onCommand runs
 * three gates in order: the feature must be enabled, the sender must be a player, and the player
 * needs the base permission. It then routes the first argument to a handler, and any other word
 * that parses as a class shows that class's details. Handlers read class, cost and cooldown data
 * from the plugin's managers and write only through WeaponClassManager or by opening
 * ClassSelectorGUI. Class-change cost is only compared against the player's strength here; nothing
 * in this class subtracts strength.
 */
package com.quaderel.commands;

import com.quaderel.QuadeRelSMP;
import com.quaderel.enums.WeaponClass;
import com.quaderel.gui.ClassSelectorGUI;
import com.quaderel.managers.ConfigManager;
import com.quaderel.managers.CooldownManager;
import com.quaderel.managers.StrengthManager;
import com.quaderel.managers.WeaponClassManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Command handler for weapon classes and ultimate abilities
 */
public class ClassCommand implements CommandExecutor, TabCompleter {

    private final QuadeRelSMP plugin;
    /**
     * The managers are fetched once, when the command is constructed, so the plugin must have
     * created them before building this handler; the cooldown manager is not cached and is fetched
     * from the plugin on each use instead.
     */
    private final WeaponClassManager weaponClassManager;
    private final StrengthManager strengthManager;
    private final ConfigManager configManager;

    public ClassCommand(QuadeRelSMP plugin) {
        this.plugin = plugin;
        this.weaponClassManager = plugin.getWeaponClassManager();
        this.strengthManager = plugin.getStrengthManager();
        this.configManager = plugin.getConfigManager();
    }

    /**
     * Every path returns true, so Bukkit never falls back to the plugin.yml usage text; each error
     * is reported through its own message instead. The enabled check comes first, so console
     * senders also see the disabled notice rather than the players-only one.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Check if weapon class system is enabled
        if (!configManager.isWeaponClassEnabled()) {
            sender.sendMessage("§8[§c⚔§8] §cWeapon classes are disabled on this server.");
            return true;
        }

        if (!(sender instanceof Player)) {
            sender.sendMessage("§cThis command can only be used by players.");
            return true;
        }

        Player player = (Player) sender;

        // This base permission covers every subcommand; set and remove then also need their own
        // admin permissions.
        if (!player.hasPermission("ussmp.class")) {
            player.sendMessage("§8[§c⚔§8] §cYou don't have permission to use this command.");
            return true;
        }

        // No arguments - show class info
        if (args.length == 0) {
            showClassInfo(player);
            return true;
        }

        // The subcommand is lowercased so "LIST" and "list" behave the same; arguments beyond what
        // a handler reads are ignored.
        String subCommand = args[0].toLowerCase();

        switch (subCommand) {
            case "info":
                showClassInfo(player);
                break;

            case "list":
                listAllClasses(player);
                break;

            case "abilities":
                showAbilities(player);
                break;

            case "change":
                handleClassChange(player);
                break;

            case "select":
                // select needs the class name as a second argument, so a bare "/class select"
                // stops here with usage text.
                if (args.length < 2) {
                    player.sendMessage("§cUsage: /class select <class_name>");
                    return true;
                }
                selectClass(player, args[1]);
                break;

            case "set":
                if (!player.hasPermission("ussmp.admin.class.set")) {
                    player.sendMessage("§8[§c⚔§8] §cYou don't have permission!");
                    return true;
                }
                if (args.length < 3) {
                    player.sendMessage("§cUsage: /class set <player> <class>");
                    return true;
                }
                // args[1] is the target player's name and args[2] the class name; the admin set
                // path skips the cost and change-allowed checks that select applies.
                setPlayerClass(player, args[1], args[2]);
                break;

            case "remove":
                if (!player.hasPermission("ussmp.admin.class.remove")) {
                    player.sendMessage("§8[§c⚔§8] §cYou don't have permission!");
                    return true;
                }
                if (args.length < 2) {
                    player.sendMessage("§cUsage: /class remove <player>");
                    return true;
                }
                removePlayerClass(player, args[1]);
                break;

            // Both words fall through to the same distribution view.
            case "stats":
            case "distribution":
                showClassStats(player);
                break;

            default:
                // Check if it's a class name for quick info
                WeaponClass wc = parseWeaponClass(args[0]);
                if (wc != null) {
                    showClassDetails(player, wc);
                } else {
                    sendUsage(player);
                }
        }

        return true;
    }

    /**
     * Show player's current class info
     */
    private void showClassInfo(Player player) {
        WeaponClass playerClass = weaponClassManager.getPlayerClass(player);

        player.sendMessage("");
        player.sendMessage("§8[§c⚔§8] §e§lYour Weapon Class");
        player.sendMessage("");

        // A null class means the player has never picked one; the method returns early so no
        // cooldown or cost lines are shown.
        if (playerClass == null) {
            player.sendMessage("§7You don't have a class assigned yet!");
            player.sendMessage("§7Use §f/class change §7to select one.");
            player.sendMessage("");
            return;
        }

        player.sendMessage("§7Class: §b" + playerClass.getDisplayName() + " " + playerClass.getIcon());
        player.sendMessage("");
        player.sendMessage("§7" + playerClass.getDescription());
        player.sendMessage("");
        player.sendMessage("§e§lPASSIVE ABILITY:");
        player.sendMessage("§7" + playerClass.getPassiveDescription());
        player.sendMessage("");
        player.sendMessage("§6§lULTIMATE ABILITY:");
        player.sendMessage("§7" + playerClass.getUltimateDescription());
        player.sendMessage("");

        // Show weapon types
        String weaponTypes = playerClass.getWeaponMaterials().stream()
                .map(Enum::name)
                .map(name -> name.replace("_", " "))
                .collect(Collectors.joining(", "));
        // Each weapon material's enum name has underscores turned into spaces, so a name such as
        // DIAMOND_AXE would read "DIAMOND AXE", and the names are joined with commas.
        player.sendMessage("§7Weapon Types: §f" + weaponTypes);
        player.sendMessage("");

        // Show cooldown status
        CooldownManager cooldownManager = plugin.getCooldownManager();
        // The cooldown manager derives the ultimate's cooldown key from the class, and the same
        // key is used to read this player's formatted remaining time.
        String ultimateKey = cooldownManager.getUltimateKey(playerClass);
        String cooldownStatus = cooldownManager.getFormattedCooldown(player, ultimateKey);
        player.sendMessage("§7Ultimate Status: " + cooldownStatus);
        player.sendMessage("");

        player.sendMessage("§8Use §f/class abilities §8for detailed ability info");

        // The change hint appears only when the config allows changing; formatStrength prints a
        // cost of 50.0 as "50".
        if (configManager.isClassChangeAllowed()) {
            double cost = configManager.getClassChangeCost();
            player.sendMessage("§8Use §f/class change §8to switch (Cost: " + formatStrength(cost) + " Strength)");
        }

        player.sendMessage("");
    }

    /**
     * List all available classes
     */
    private void listAllClasses(Player player) {
        player.sendMessage("");
        player.sendMessage("§8[§c⚔§8] §e§lAll Weapon Classes");
        player.sendMessage("");

        // If the player has no class, currentClass is null and no entry gets the CURRENT marker.
        WeaponClass currentClass = weaponClassManager.getPlayerClass(player);

        for (WeaponClass wc : WeaponClass.values()) {
            String current = (wc == currentClass) ? " §a§l(CURRENT)" : "";
            player.sendMessage("§b" + wc.getIcon() + " §f" + wc.getDisplayName() + current);
            player.sendMessage("§7  " + wc.getDescription());
            player.sendMessage("");
        }

        player.sendMessage("§7Click on a class name or use §f/class <name> §7for details.");
        player.sendMessage("");
    }

    /**
     * Show detailed class info
     */
    private void showClassDetails(Player player, WeaponClass wc) {
        player.sendMessage("");
        player.sendMessage("§8[§c⚔§8] §e§lClass: §b" + wc.getDisplayName() + " " + wc.getIcon());
        player.sendMessage("");
        player.sendMessage("§7" + wc.getDescription());
        player.sendMessage("");

        player.sendMessage("§e§lPASSIVE:");
        player.sendMessage("§7" + wc.getPassiveDescription());
        player.sendMessage("");

        player.sendMessage("§6§lULTIMATE:");
        player.sendMessage("§7" + wc.getUltimateDescription());
        // The manager's duration for this class is printed with an "s" suffix, so it is shown to
        // the player as whole seconds.
        player.sendMessage("§7Cooldown: §f" + plugin.getCooldownManager().getUltimateCooldownDuration(wc) + "s");
        player.sendMessage("");

        // Show weapon types
        String weaponTypes = wc.getWeaponMaterials().stream()
                .map(Enum::name)
                .map(name -> name.replace("_", " "))
                .collect(Collectors.joining(", "));
        player.sendMessage("§7Weapon Types: §f" + weaponTypes);
        player.sendMessage("");

        // Show if it's their current class
        WeaponClass currentClass = weaponClassManager.getPlayerClass(player);
        // Three cases: this is already their class; they have none, so a free select is suggested;
        // or they hold another class, where a change hint appears only if changing is allowed.
        if (currentClass == wc) {
            player.sendMessage("§a✓ This is your current class!");
        } else if (currentClass == null) {
            // The lowercase enum name is suggested because parseWeaponClass accepts it directly.
            player.sendMessage("§7Use §f/class select " + wc.name().toLowerCase() + " §7to choose this class.");
        } else {
            if (configManager.isClassChangeAllowed()) {
                double cost = configManager.getClassChangeCost();
                player.sendMessage("§7Use §f/class change §7to switch (Cost: §e" + formatStrength(cost) + " Strength§7)");
            }
        }

        player.sendMessage("");
    }

    /**
     * Show detailed ability information
     */
    private void showAbilities(Player player) {
        WeaponClass playerClass = weaponClassManager.getPlayerClass(player);

        // With no class there are no abilities to describe, so the player is pointed to the
        // selector instead.
        if (playerClass == null) {
            player.sendMessage("§8[§c⚔§8] §cYou don't have a class assigned yet!");
            player.sendMessage("§7Use §f/class change §7to select one.");
            return;
        }

        player.sendMessage("");
        player.sendMessage("§8[§c⚔§8] §e§lAbilities: §b" + playerClass.getDisplayName());
        player.sendMessage("");

        // Passive Ability
        player.sendMessage("§e§lPASSIVE ABILITY:");
        player.sendMessage("§f" + playerClass.getPassiveName());
        player.sendMessage("§7" + playerClass.getPassiveDescription());
        player.sendMessage("");

        // Show passive config
        switch (playerClass) {
            case SWORD:
                // Each class shows its passive's tuning values read from config; the switch has no
                // default, so any class not listed prints no extra lines.
                int comboCount = configManager.getSwordComboCount();
                player.sendMessage("§7• Combo Requirement: §f" + comboCount + " hits");
                player.sendMessage("§7• Effect: §fForced critical hits");
                break;

            case AXE:
                int critCount = configManager.getAxeCritCount();
                int stunDuration = configManager.getAxeStunDuration();
                player.sendMessage("§7• Critical Hits Required: §f" + critCount);
                // Config durations here are in game ticks and are divided by 20.0 to get seconds,
                // for example 60 ticks shows as "3.0s".
                player.sendMessage("§7• Stun Duration: §f" + (stunDuration / 20.0) + "s");
                break;

            case BOW:
                int passiveCount = configManager.getBowPassiveCount();
                double multiplier = configManager.getBowDamageMultiplier();
                player.sendMessage("§7• Every §f" + passiveCount + " §7arrows");
                player.sendMessage("§7• Damage Multiplier: §f" + multiplier + "x");
                break;

            case TRIDENT:
                int lightningCd = configManager.getTridentLightningCooldown();
                double damage = configManager.getTridentLightningDamage();
                player.sendMessage("§7• Lightning Cooldown: §f" + (lightningCd / 20.0) + "s");
                player.sendMessage("§7• Lightning Damage: §f" + damage);
                break;

            case CROSSBOW:
                double pullChance = configManager.getCrossbowPullChance();
                // The pull chance is a fraction that is scaled to a percent and truncated, so
                // 0.255 shows as 25%.
                player.sendMessage("§7• Pull Chance: §f" + (int)(pullChance * 100) + "%");
                player.sendMessage("§7• Effect: §fPulls target closer");
                break;

            case SHIELD:
                int resistPercent = configManager.getShieldResistancePercent();
                int duration = configManager.getShieldResistanceDuration();
                player.sendMessage("§7• Damage Reduction: §f" + resistPercent + "%");
                player.sendMessage("§7• Duration: §f" + (duration / 20.0) + "s");
                break;
        }

        player.sendMessage("");

        // Ultimate Ability
        player.sendMessage("§6§lULTIMATE ABILITY:");
        player.sendMessage("§f" + playerClass.getUltimateName());
        player.sendMessage("§7" + playerClass.getUltimateDescription());
        player.sendMessage("");

        int cooldown = plugin.getCooldownManager().getUltimateCooldownDuration(playerClass);
        player.sendMessage("§7Cooldown: §f" + cooldown + "s");

        // Show cooldown status
        String ultimateKey = plugin.getCooldownManager().getUltimateKey(playerClass);
        // hasCooldown is checked before reading the remaining time, so "Ready!" is shown whenever
        // no cooldown is recorded under this class's key.
        if (plugin.getCooldownManager().hasCooldown(player, ultimateKey)) {
            int remaining = plugin.getCooldownManager().getRemainingCooldown(player, ultimateKey);
            player.sendMessage("§7Status: §cOn Cooldown §7(" + remaining + "s)");
        } else {
            player.sendMessage("§7Status: §a✓ Ready!");
        }

        player.sendMessage("");
    }

    /**
     * Handle class change command - opens GUI with proper validation
     */
    private void handleClassChange(Player player) {
        // The first selection skips both the change-allowed and the cost checks; only players who
        // already hold a class are gated.
        boolean hasClass = weaponClassManager.hasClass(player);
        boolean changeAllowed = configManager.isClassChangeAllowed();

        // First time selecting - always allowed
        if (!hasClass) {
            player.sendMessage("§8[§c⚔§8] §7Opening class selector...");
            openClassSelector(player);
            return;
        }

        // Already has class - check if changing is allowed
        if (!changeAllowed) {
            player.sendMessage("§8[§c⚔§8] §cClass changing is disabled on this server.");
            // This relies on getPlayerClass returning a class whenever hasClass is true, because
            // the display name is read without a null check.
            player.sendMessage("§8[§c⚔§8] §7You are currently a §b" + weaponClassManager.getPlayerClass(player).getDisplayName());
            player.sendMessage("§8[§c⚔§8] §7Contact an admin if you need to change your class.");
            return;
        }

        // Check cost
        double cost = configManager.getClassChangeCost();
        double currentStrength = strengthManager.getStrength(player);
        // Either of the two permissions lets the player skip the strength requirement.
        boolean canBypass = player.hasPermission("ussmp.class.bypass-cost") ||
                player.hasPermission("ussmp.admin.bypass.cost");

        // With a cost of 100 and strength 62.5 the player is blocked and told they need 37.5 more;
        // equal strength passes because the test is strictly less than.
        if (currentStrength < cost && !canBypass) {
            player.sendMessage("§8[§c⚔§8] §cYou need §e" + formatStrength(cost) + " §cstrength to change classes!");
            player.sendMessage("§8[§c⚔§8] §7Current Strength: §e" + formatStrength(currentStrength));
            player.sendMessage("§8[§c⚔§8] §7You need §c" + formatStrength(cost - currentStrength) + " §cmore strength!");
            return;
        }

        // All checks passed - open GUI
        player.sendMessage("§8[§c⚔§8] §aOpening class change menu...");

        if (!canBypass) {
            player.sendMessage("§8[§c⚔§8] §7Cost: §e" + formatStrength(cost) + " Strength");
        } else {
            player.sendMessage("§8[§c⚔§8] §7Cost: §a§lBYPASSED");
        }

        // This only opens the GUI after the checks; no strength is taken in this method.
        openClassSelector(player);
    }

    /**
     * Open the class selector GUI
     */
    private void openClassSelector(Player player) {
        // A new GUI object is built on each call, and hasClass is asked again to pick change mode
        // for existing holders or the first-pick screen otherwise.
        ClassSelectorGUI gui = new ClassSelectorGUI(plugin);

        if (weaponClassManager.hasClass(player)) {
            gui.openChangeMode(player);
        } else {
            gui.open(player);
        }
    }

    /**
     * Select class directly by name
     */
    private void selectClass(Player player, String className) {
        // Aliases accepted by parseWeaponClass work here too; the fallback text lists the six
        // class names as fixed strings.
        WeaponClass wc = parseWeaponClass(className);

        if (wc == null) {
            player.sendMessage("§8[§c⚔§8] §cInvalid class: §e" + className);
            player.sendMessage("§7Available: SWORD, AXE, BOW, TRIDENT, CROSSBOW, SHIELD");
            return;
        }

        WeaponClass currentClass = weaponClassManager.getPlayerClass(player);

        // Check if already has this class
        if (currentClass == wc) {
            player.sendMessage("§8[§c⚔§8] §cYou already have the " + wc.getDisplayName() + " class!");
            return;
        }

        // If changing classes (already has one)
        if (currentClass != null) {
            // Check if class changing is allowed
            if (!configManager.isClassChangeAllowed()) {
                player.sendMessage("§8[§c⚔§8] §cClass changing is disabled on this server!");
                player.sendMessage("§8[§c⚔§8] §7Use §f/class change §7to open the GUI.");
                return;
            }

            // Check cost
            double cost = configManager.getClassChangeCost();
            double currentStrength = strengthManager.getStrength(player);
            boolean canBypass = player.hasPermission("ussmp.class.bypass-cost") ||
                    player.hasPermission("ussmp.admin.bypass.cost");

            // This is the same strength-versus-cost rule as handleClassChange, including both
            // bypass permissions.
            if (currentStrength < cost && !canBypass) {
                player.sendMessage("§8[§c⚔§8] §cYou need §e" + formatStrength(cost) + " §cstrength to change classes!");
                player.sendMessage("§8[§c⚔§8] §7Current: §e" + formatStrength(currentStrength));
                return;
            }

            // changeClass reports success as a boolean; only failure is reported from here, with a
            // player message and a logged warning, and on success this method prints nothing
            // itself.
            boolean success = weaponClassManager.changeClass(player, wc);

            if (!success) {
                player.sendMessage("§8[§c⚔§8] §cFailed to change class. Please try again.");
                plugin.getLogger().warning("Failed to change class for " + player.getName() + " to " + wc.name());
            }

        } else {
            // First time selection - no cost
            weaponClassManager.setPlayerClass(player, wc);

            player.sendMessage("");
            player.sendMessage("§8[§c⚔§8] §a§lCLASS SELECTED!");
            player.sendMessage("§8[§c⚔§8] §7You are now a §b" + wc.getDisplayName() + "§a!");
            player.sendMessage("");
            player.sendMessage("§8[§c⚔§8] §7Use §f/class abilities §7to view your new abilities.");
            player.sendMessage("");

            // Play sound
            player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.0f);
        }
    }

    /**
     * Set player's class (admin command)
     */
    private void setPlayerClass(Player sender, String targetName, String className) {
        // getPlayerExact needs the exact name of an online player, so offline players cannot be
        // targeted and a partial name returns null.
        Player target = Bukkit.getPlayerExact(targetName);

        if (target == null) {
            sender.sendMessage("§8[§c⚔§8] §cPlayer not found: §e" + targetName);
            return;
        }

        WeaponClass wc = parseWeaponClass(className);

        if (wc == null) {
            sender.sendMessage("§8[§c⚔§8] §cInvalid class: §e" + className);
            sender.sendMessage("§7Available: SWORD, AXE, BOW, TRIDENT, CROSSBOW, SHIELD");
            return;
        }

        // Any existing class on the target is overwritten, with no cost and no change-allowed
        // check.
        weaponClassManager.setPlayerClass(target, wc);

        sender.sendMessage("§8[§c⚔§8] §aSet §e" + target.getName() + "§a's class to §b" + wc.getDisplayName());
        target.sendMessage("§8[§c⚔§8] §7Your class was set to §b" + wc.getDisplayName() + " §7by an admin.");

        target.playSound(target.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);

        plugin.getLogger().info("Admin " + sender.getName() + " set " + target.getName() + "'s class to " + wc.name());
    }

    /**
     * Remove player's class (admin command)
     */
    private void removePlayerClass(Player sender, String targetName) {
        Player target = Bukkit.getPlayerExact(targetName);

        if (target == null) {
            sender.sendMessage("§8[§c⚔§8] §cPlayer not found: §e" + targetName);
            return;
        }

        // There is no check that the target had a class; the confirmation messages and the log
        // line are sent either way.
        weaponClassManager.removePlayerClass(target);

        sender.sendMessage("§8[§c⚔§8] §aRemoved class from §e" + target.getName());
        target.sendMessage("§8[§c⚔§8] §7Your class was removed by an admin.");

        plugin.getLogger().info("Admin " + sender.getName() + " removed " + target.getName() + "'s class");
    }

    /**
     * Show class distribution statistics
     */
    private void showClassStats(Player player) {
        // The total is the sum of the per-class counts, so it counts only players with a class.
        Map<WeaponClass, Integer> distribution = weaponClassManager.getClassDistribution();
        int total = distribution.values().stream().mapToInt(Integer::intValue).sum();

        player.sendMessage("");
        player.sendMessage("§8[§c⚔§8] §e§lClass Distribution §7(" + total + " players)");
        player.sendMessage("");

        // Returning on zero means the percentage below never divides by zero.
        if (total == 0) {
            player.sendMessage("§7No players have selected a class yet.");
            player.sendMessage("");
            return;
        }

        for (WeaponClass wc : WeaponClass.values()) {
            // Classes missing from the map count as 0; with counts of 3 out of 8 the line shows
            // 37.5%.
            int count = distribution.getOrDefault(wc, 0);
            double percentage = total > 0 ? (count * 100.0 / total) : 0;

            String bar = createPercentageBar(percentage);

            player.sendMessage(wc.getIcon() + " §b" + wc.getDisplayName() + "§7: " +
                    count + " " + bar + " §7(" + String.format("%.1f", percentage) + "%)");
        }

        player.sendMessage("");
    }

    /**
     * Create a visual percentage bar
     */
    private String createPercentageBar(double percentage) {
        int barLength = 10;
        // The percentage is rounded to the nearest tenth of the bar, so 37.5% gives 3.75, which
        // rounds to 4 filled cells and 6 empty ones, and 45% rounds up to 5.
        int filled = (int) Math.round(percentage / 10.0);

        StringBuilder bar = new StringBuilder("§8[");
        for (int i = 0; i < barLength; i++) {
            if (i < filled) {
                bar.append("§a█");
            } else {
                bar.append("§7░");
            }
        }
        bar.append("§8]");

        return bar.toString();
    }

    /**
     * Parse weapon class from string (supports aliases)
     */
    private WeaponClass parseWeaponClass(String input) {
        // Try direct enum match
        try {
            // The input is first uppercased and tried as an exact enum name; valueOf throws
            // IllegalArgumentException on no match, which moves on to the alias loop. The loop
            // accepts the display name ignoring case, or the enum name with underscores removed
            // compared against the input with underscores removed. null is returned when nothing
            // matches, and callers print their own error.
            return WeaponClass.valueOf(input.toUpperCase());
        } catch (IllegalArgumentException e) {
            // Try alternate names
            for (WeaponClass wc : WeaponClass.values()) {
                if (wc.getDisplayName().equalsIgnoreCase(input) ||
                        wc.name().replace("_", "").equalsIgnoreCase(input.replace("_", ""))) {
                    return wc;
                }
            }
        }

        return null;
    }

    /**
     * Send usage message
     */
    private void sendUsage(Player player) {
        player.sendMessage("");
        player.sendMessage("§8[§c⚔§8] §e§lClass Command");
        player.sendMessage("");
        player.sendMessage("§7/class §8- §7View your class info");
        player.sendMessage("§7/class list §8- §7List all classes");
        player.sendMessage("§7/class <name> §8- §7View class details");
        player.sendMessage("§7/class abilities §8- §7View your abilities");
        player.sendMessage("§7/class change §8- §7Open class selector");
        player.sendMessage("§7/class select <name> §8- §7Quick select class");
        player.sendMessage("§7/class stats §8- §7View class distribution");

        // Only the set permission decides whether the admin lines are shown, even though remove
        // checks a separate permission.
        if (player.hasPermission("ussmp.admin.class.set")) {
            player.sendMessage("");
            player.sendMessage("§6Admin Commands:");
            player.sendMessage("§7/class set <player> <class>");
            player.sendMessage("§7/class remove <player>");
        }

        player.sendMessage("");
    }

    /**
     * Format strength amount
     */
    private String formatStrength(double value) {
        // Whole values print without a decimal point, so 50.0 gives "50"; other values get one
        // decimal, so 12.25 gives "12.3".
        if (value == (int) value) {
            return String.valueOf((int) value);
        }
        return String.format("%.1f", value);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // For argument counts with no branch below, the list stays empty, so the client is offered
        // no suggestions rather than a default list.
        List<String> completions = new ArrayList<>();

        if (args.length == 1) {
            // First argument - subcommands or class names
            completions.add("info");
            completions.add("list");
            completions.add("abilities");
            completions.add("change");
            completions.add("select");
            completions.add("stats");

            // Add class names
            completions.addAll(Arrays.stream(WeaponClass.values())
                    .map(wc -> wc.name().toLowerCase())
                    .collect(Collectors.toList()));

            // Admin commands
            if (sender.hasPermission("ussmp.admin.class.set")) {
                completions.add("set");
                completions.add("remove");
            }

            // Filter by current input
            String input = args[0].toLowerCase();
            // Every first-argument suggestion is already lowercase, so the lowercased input is
            // compared as is; typing "s" keeps select, stats, sword, shield and set if permitted.
            completions.removeIf(s -> !s.startsWith(input));

        } else if (args.length == 2) {
            String subCommand = args[0].toLowerCase();

            if (subCommand.equals("select")) {
                // Suggest class names
                completions.addAll(Arrays.stream(WeaponClass.values())
                        .map(wc -> wc.name().toLowerCase())
                        .collect(Collectors.toList()));
            }

            if (subCommand.equals("set") || subCommand.equals("remove")) {
                // Suggest online players
                completions.addAll(Bukkit.getOnlinePlayers().stream()
                        .map(Player::getName)
                        .collect(Collectors.toList()));
            }

            // Filter by current input
            String input = args[1].toLowerCase();
            // Suggestions are lowercased before comparing because player names can contain
            // capitals, so typing "ste" still matches a player named "Steve".
            completions.removeIf(s -> !s.toLowerCase().startsWith(input));

        } else if (args.length == 3 && args[0].equalsIgnoreCase("set")) {
            // /class set <player> <class>
            completions.addAll(Arrays.stream(WeaponClass.values())
                    .map(wc -> wc.name().toLowerCase())
                    .collect(Collectors.toList()));

            // Class names are offered as the third argument only after "set", and are filtered by
            // the typed prefix.
            String input = args[2].toLowerCase();
            completions.removeIf(s -> !s.startsWith(input));
        }

        return completions;
    }
}
