package com.quaderel.listeners;

import com.quaderel.QuadeRelSMP;
import com.quaderel.enums.WeaponClass;
import com.quaderel.managers.ConfigManager;
import com.quaderel.managers.EliminationManager;
import com.quaderel.managers.StatsManager;
import com.quaderel.managers.StrengthManager;
import com.quaderel.managers.WeaponClassManager;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Handles player join events for QuadeRelSMP.
 * Loads player data, handles first-time players, shows welcome messages,
 * and checks weapon class status.
 */
public class PlayerJoinListener implements Listener {

    private final QuadeRelSMP plugin;
    private final StrengthManager strengthManager;
    private final StatsManager statsManager;
    private final WeaponClassManager weaponClassManager;
    private final EliminationManager eliminationManager;
    private final ConfigManager configManager;

    public PlayerJoinListener(QuadeRelSMP plugin) {
        this.plugin = plugin;
        this.strengthManager = plugin.getStrengthManager();
        this.statsManager = plugin.getStatsManager();
        this.weaponClassManager = plugin.getWeaponClassManager();
        this.eliminationManager = plugin.getEliminationManager();
        this.configManager = plugin.getConfigManager();
    }

    /**
     * Handles player joins.
     *
     * @param event The player join event
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // Load all player data
        loadPlayerData(player);

        // Handle elimination status
        eliminationManager.handlePlayerJoin(player);

        // If still eliminated, stop here
        if (eliminationManager.isEliminated(player)) {
            // Eliminated players get no first-join setup, sounds, status message or Discord
            // notice; everything below runs only for players who are still in play.
            return;
        }

        // Handle first-time players
        if (!player.hasPlayedBefore()) {
            handleFirstJoin(player);
        } else {
            // Handle returning players
            handleReturningPlayer(player);
        }

        // Show status message after a delay
        if (configManager.isJoinMessageEnabled() && configManager.isJoinStatusEnabled()) {
            // The delay comes from config and is counted in server ticks. Both the global
            // join-message switch and the status switch must be on.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                sendStatusMessage(player);
            }, configManager.getJoinMessageDelay());
        }

        // Send Discord webhook for player join
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Strength is read when the task runs, five ticks after the join. For a first join it
            // therefore reports the starting strength set above.
            double strength = strengthManager.getStrength(player);
            // The notice sends "None" when weapon classes are disabled or the player has no class.
            String weaponClassName = "None";
            if (configManager.isWeaponClassEnabled()) {
                WeaponClass wc = weaponClassManager.getPlayerClass(player);
                if (wc != null) {
                    weaponClassName = wc.getDisplayName();
                }
            }
            plugin.getDiscordManager().sendPlayerJoin(
                    player.getName(),
                    strength,
                    weaponClassName
            );
        }, 5L);
    }

    /**
     * Loads all player data when they join.
     *
     * @param player The player
     */
    private void loadPlayerData(Player player) {
        // Load strength
        strengthManager.loadPlayerStrength(player);

        // Load stats
        statsManager.loadPlayerStats(player);

        // Load weapon class
        weaponClassManager.loadPlayerClass(player);

        plugin.getLogger().fine("Loaded data for " + player.getName());
    }

    /**
     * Handles a player's first join ever.
     *
     * @param player The player
     */
    private void handleFirstJoin(Player player) {
        // Set starting strength
        double startingStrength = configManager.getStartingStrength();
        // This runs after loadPlayerStrength, so on a first join it replaces whatever value that
        // load produced with the configured starting strength.
        strengthManager.setStrength(player, startingStrength);

        // Send welcome message
        if (configManager.isJoinMessageEnabled() && configManager.isJoinWelcomeEnabled()) {
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                sendWelcomeMessage(player);
            }, 40L); // 2 second delay
        }

        // Handle first join weapon class selection
        if (configManager.isWeaponClassEnabled()) {
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                // The 60-tick delay is longer than the welcome's 40, so the class prompt appears
                // after the welcome text.
                weaponClassManager.handleFirstJoin(player);
            }, 60L); // 3 second delay
        }

        // Play welcome sound
        if (configManager.isSoundsEnabled()) {
            player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.0f);
        }

        plugin.getLogger().info("New player joined: " + player.getName());
    }

    /**
     * Handles a returning player's join.
     *
     * @param player The player
     */
    private void handleReturningPlayer(Player player) {
        // Check if they need to set up weapon class
        if (configManager.isWeaponClassEnabled() && !weaponClassManager.hasClass(player)) {
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                player.sendMessage("§8[§c⚔§8] §eYou need to select a weapon class!");
                // A returning player with no class goes through the same selection flow as a new
                // player.
                weaponClassManager.handleFirstJoin(player);
            }, 40L);
        }

        // Play sound
        if (configManager.isSoundsEnabled()) {
            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.5f, 1.0f);
        }
    }

    /**
     * Sends a welcome message to first-time players.
     *
     * @param player The player
     */
    private void sendWelcomeMessage(Player player) {
        player.sendMessage("");
        player.sendMessage("§8§m                                                §r");

        // Title
        String title = translateColor(configManager.getJoinWelcomeTitle());
        player.sendMessage(title);

        player.sendMessage("");

        // Welcome lines from config
        List<String> welcomeLines = configManager.getJoinWelcomeLines();
        // A null or empty list from config falls back to the built-in welcome text.
        if (welcomeLines != null && !welcomeLines.isEmpty()) {
            for (String line : welcomeLines) {
                // "{player}" is replaced before color translation, and each configured line is
                // indented by two spaces.
                String formatted = translateColor(line.replace("{player}", player.getName()));
                player.sendMessage("  " + formatted);
            }
        } else {
            // Default welcome
            player.sendMessage("§7  Welcome, §e" + player.getName() + "§7!");
            player.sendMessage("");
            player.sendMessage("§7  This is a §cStrength-based §7SMP.");
            player.sendMessage("§7  Kill players to §asteal their strength§7!");
            player.sendMessage("§7  Lose too much and you'll be §celiminated§7.");
        }

        // Commands section
        if (configManager.isJoinCommandsEnabled()) {
            player.sendMessage("");
            player.sendMessage("§e  Commands:");
            player.sendMessage("§7  • §f/ussmp help §8- §7View all commands");
            player.sendMessage("§7  • §f/withdraw <amount> §8- §7Withdraw strength as item");
            player.sendMessage("§7  • §f/class §8- §7View your weapon class");
            player.sendMessage("§7  • §f/recipes §8- §7View custom recipes");
            player.sendMessage("§7  • §f/stats §8- §7View your statistics");
        }

        player.sendMessage("");
        player.sendMessage("§8§m                                                §r");
        player.sendMessage("");
    }

    /**
     * Sends a status message to the player.
     *
     * @param player The player
     */
    private void sendStatusMessage(Player player) {
        double strength = strengthManager.getStrength(player);
        double threshold = configManager.getEliminationThreshold();
        double maxCap = configManager.getMaxStrengthCap();

        // Get stats
        int kills = statsManager.getKills(player);
        int deaths = statsManager.getDeaths(player);
        String kdr = statsManager.getKDRFormatted(player);
        int killstreak = statsManager.getKillstreak(player);

        // Create mini strength bar
        String strengthBar = createStrengthBar(strength, threshold, maxCap);

        player.sendMessage("");
        player.sendMessage("§8[§c⚔§8] §7Your Status:");
        player.sendMessage("§8[§c⚔§8] §7Strength: §e" + formatStrength(strength) + " " + strengthBar);
        player.sendMessage("§8[§c⚔§8] §7Stats: §aK:" + kills + " §cD:" + deaths + " §eKDR:" + kdr);

        // The killstreak line is left out when the streak is zero.
        if (killstreak > 0) {
            player.sendMessage("§8[§c⚔§8] §7Killstreak: §6" + killstreak);
        }

        // Weapon class info
        if (configManager.isWeaponClassEnabled()) {
            WeaponClass playerClass = weaponClassManager.getPlayerClass(player);
            // The class line is left out while the player has no class.
            if (playerClass != null) {
                player.sendMessage("§8[§c⚔§8] §7Class: §b" + playerClass.getDisplayName());
            }
        }

        // Warning if low
        if (strength <= threshold + 3 && strength > threshold) {
            player.sendMessage("§8[§c⚠§8] §c§lWARNING: §7Your strength is critically low!");
        }

        player.sendMessage("");
    }

    /**
     * Creates a mini strength bar display.
     *
     * @param current   Current strength
     * @param min       Minimum strength (elimination)
     * @param max       Maximum strength (cap)
     * @return The mini bar string
     */
    private String createStrengthBar(double current, double min, double max) {
        int barLength = 20;
        double range = max - min;
        // The bar expects max to be greater than min. With min 0, max 20 and current 15,
        // normalized is 0.75, so 15 of 20 cells are filled, all green.
        double normalized = (current - min) / range;

        int filled = (int) Math.round(normalized * barLength);
        // Strength below the threshold or above the cap gives a fraction outside 0..1. This clamp
        // keeps the filled count between 0 and 20.
        filled = Math.max(0, Math.min(barLength, filled));

        StringBuilder bar = new StringBuilder("§8[");

        for (int i = 0; i < barLength; i++) {
            if (i < filled) {
                // Color based on level
                if (normalized > 0.6) {
                    bar.append("§a█");
                } else if (normalized > 0.3) {
                    bar.append("§e█");
                } else {
                    bar.append("§c█");
                }
            } else {
                bar.append("§7░");
            }
        }

        bar.append("§8]");
        return bar.toString();
    }

    /**
     * Formats strength for display.
     */
    private String formatStrength(double value) {
        // Whole values print without a decimal, so 10.0 shows as "10". Other values get one
        // decimal place, so 10.25 shows as "10.3".
        if (value == (int) value) {
            return String.valueOf((int) value);
        }
        return String.format("%.1f", value);
    }

    /**
     * Translates color codes.
     */
    private String translateColor(String text) {
        if (text == null) return "";
        // Every '&' becomes a section sign, including one meant as literal text. A null config
        // value yields an empty line.
        return text.replace('&', '§');
    }
}
