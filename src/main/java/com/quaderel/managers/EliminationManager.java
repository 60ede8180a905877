package com.quaderel.managers;

import com.quaderel.QuadeRelSMP;
import com.quaderel.enums.EliminationMode;
import com.quaderel.utils.FoliaScheduler;
import com.quaderel.utils.PDCUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * EliminationManager - Manages player elimination and revival system
 * 
 * ELIMINATION MODES:
 * =======================
 * 1. BAN      - Ban the player until they are revived
 * 2. SPECTATOR - Set player to spectator mode, revivable by other players
 * 3. GAMEMODE - Exclude the player from the strength system
 * 4. TEMP_BAN - Ban for a duration, auto-revive after expiry
 * 
 * REVIVAL SYSTEM:
 * ===============
 * - Players holding a Revive Beacon can revive eliminated players
 * - Online players: revived instantly
 * - Offline players: added to the pending-revive set and automatically
 *   restored when they reconnect
 * - Revived players are reset to reviveStrength and optionally sent to spawn
 */
public class EliminationManager {

    private final QuadeRelSMP plugin;
    private final ConfigManager configManager;

    /** UUIDs that are "fully eliminated" (all elimination modes) */
    private final Set<UUID> eliminatedPlayers = new HashSet<>();

    /** UUIDs that are excluded from the strength system (GAMEMODE mode) */
    private final Set<UUID> gamemodeEliminated = new HashSet<>();

    /** UUIDs whose elimination has been annulled — will be restored on next login */
    private final Set<UUID> pendingRevivedPlayers = new HashSet<>();

    /** Temp-ban expiry times: UUID → expiry epoch millis */
    private final Map<UUID, Long> tempBanExpiry = new HashMap<>();

    /** Pending auto-revive tasks for temp-banned players */
    private final Map<UUID, FoliaScheduler.ScheduledTask> tempBanTasks = new HashMap<>();

    /** Plugin name used as the ban source for API-level bans */
    private static final String BAN_SOURCE = "QuadeRelSMP";

    private File dataFile;
    private FileConfiguration dataConfig;

    public EliminationManager(QuadeRelSMP plugin) {
        this.plugin = plugin;
        this.configManager = plugin.getConfigManager();
        this.dataFile = new File(plugin.getDataFolder(), "elimination-data.yml");
        this.dataConfig = YamlConfiguration.loadConfiguration(dataFile);
        loadEliminatedPlayers();
    }

    // ─── Core API ────────────────────────────────────────────────────────────

    /**
     * Eliminate a player using the configured {@link EliminationMode}.
     *
     * @param player The player to eliminate
     */
    public void eliminatePlayer(Player player) {
        // When elimination is disabled nothing is recorded, broadcast or saved, so the player
        // stays fully in play.
        if (!configManager.isEliminationEnabled()) return;

        UUID uuid = player.getUniqueId();
        EliminationMode mode = configManager.getEliminationMode();

        // Mark as eliminated regardless of mode
        eliminatedPlayers.add(uuid);
        // The persistent data flag travels with the player, separately from the data file.
        PDCUtils.setBoolean(plugin, player, "eliminated", true);

        // Broadcast
        if (configManager.isBroadcastElimination()) {
            String msg = configManager.getConfig()
                .getString("elimination.broadcast-message",
                    "&c☠ &e{player} &chas been &4ELIMINATED &cfrom the SMP!")
                .replace("{player}", player.getName());
            plugin.getNotificationManager().broadcast(NotificationManager.Notif.ELIMINATION_BROADCAST, plugin.getMessagesManager().colorize(msg));
        }

        // Apply elimination mode
        switch (mode) {
            // The switch follows the mode configured now. handlePlayerJoin also reads the current
            // mode, so changing the config re-applies a different mode to players already
            // eliminated.
            case BAN      -> eliminateBan(player);
            case SPECTATOR -> eliminateSpectator(player);
            case GAMEMODE -> eliminateGamemode(player);
            case TEMP_BAN -> eliminateTempBan(player);
        }

        // The save comes after the switch, so it writes the temp-ban expiry with the eliminated
        // and pending-revive sets. The auto-revive tasks are scheduled again from the expiry times
        // at load; the GAMEMODE set is kept in memory only.
        saveEliminatedPlayers();

        // Discord message
        plugin.getDiscordManager().sendEliminationMessage(
            player.getName(),
            plugin.getStrengthManager().getStrength(player),
            configManager.getEliminationThreshold(),
            mode.name()
        );

        plugin.getLogger().info("Player " + player.getName() + " eliminated. Mode: " + mode.name());
    }

    // ─── Elimination mode implementations ────────────────────────────────────

    private void eliminateBan(Player player) {
        String banMessage = configManager.getConfig()
            .getString("elimination.ban-message", "&c&lELIMINATED!\n&7Your strength dropped below {threshold}.")
            .replace("{threshold}", String.valueOf(configManager.getEliminationThreshold()));
        String formatted = plugin.getMessagesManager().colorize(banMessage);

        String banReason = "§cELIMINATED from QuadeRelSMP\n§7Your strength fell too low.\n§7Ask another player to revive you.";
        // A null expiry makes this ban permanent. It lasts until revivePlayer pardons the name.
        Bukkit.getBanList(BanList.Type.NAME).addBan(player.getName(), banReason, null, BAN_SOURCE);
        // The kick comes after the ban so the player cannot rejoin before the ban entry exists.
        player.kickPlayer(formatted);
    }

    private void eliminateSpectator(Player player) {
        player.setGameMode(GameMode.SPECTATOR);
        // Title timings are in ticks: 0.5 s fade in, 3.5 s stay, 1 s fade out.
        plugin.getNotificationManager().sendTitle(player, NotificationManager.Notif.ELIMINATION_SELF, "§c§lELIMINATED", "§7You are now a spectator", 10, 70, 20);
        plugin.getNotificationManager().send(player, NotificationManager.Notif.ELIMINATION_SELF, "");
        plugin.getNotificationManager().send(player, NotificationManager.Notif.ELIMINATION_SELF, "§c§lELIMINATED!");
        plugin.getNotificationManager().send(player, NotificationManager.Notif.ELIMINATION_SELF, "§7You are now in spectator mode.");
        plugin.getNotificationManager().send(player, NotificationManager.Notif.ELIMINATION_SELF, "§7Another player must revive you with a §bRevive Beacon§7.");
        plugin.getNotificationManager().send(player, NotificationManager.Notif.ELIMINATION_SELF, "");
    }

    private void eliminateGamemode(Player player) {
        // This set is not saved, so handlePlayerJoin rebuilds it from the mode or from the
        // persistent data flag.
        gamemodeEliminated.add(player.getUniqueId());
        PDCUtils.setBoolean(plugin, player, "gamemode_eliminated", true);
        plugin.getNotificationManager().sendTitle(player, NotificationManager.Notif.ELIMINATION_SELF, "§c§lELIMINATED", "§7Excluded from strength system", 10, 70, 20);
        plugin.getNotificationManager().send(player, NotificationManager.Notif.ELIMINATION_SELF, "");
        plugin.getNotificationManager().send(player, NotificationManager.Notif.ELIMINATION_SELF, "§c§lELIMINATED!");
        plugin.getNotificationManager().send(player, NotificationManager.Notif.ELIMINATION_SELF, "§7You have been excluded from the strength system.");
        plugin.getNotificationManager().send(player, NotificationManager.Notif.ELIMINATION_SELF, "§7You cannot gain or lose strength.");
        plugin.getNotificationManager().send(player, NotificationManager.Notif.ELIMINATION_SELF, "§7Use a §bRevive Beacon §7to re-enter the system.");
        plugin.getNotificationManager().send(player, NotificationManager.Notif.ELIMINATION_SELF, "");
    }

    private void eliminateTempBan(Player player) {
        int durationSeconds = configManager.getConfig().getInt("elimination.temp-ban-duration", 3600);
        // The multiplier is a long so large durations do not overflow int. For example, 3600 s
        // gives 3,600,000 ms.
        long expiryTime = System.currentTimeMillis() + (durationSeconds * 1000L);
        tempBanExpiry.put(player.getUniqueId(), expiryTime);

        String banReason = "§cTemporarily ELIMINATED from QuadeRelSMP\n§7You will be automatically revived in "
            + formatDuration(durationSeconds) + ".";
        Bukkit.getBanList(BanList.Type.NAME)
            .addBan(player.getName(), banReason, new Date(expiryTime), BAN_SOURCE);
        player.kickPlayer("§c§lTEMPORARILY ELIMINATED!\n\n§7You will be automatically revived in §e"
            + formatDuration(durationSeconds) + "§7.");

        // Schedule auto-revive
        UUID uuid = player.getUniqueId();
        FoliaScheduler.ScheduledTask task = FoliaScheduler.runTaskLater(plugin, () ->
            autoReviveTempBan(uuid), durationSeconds * 20L);
        tempBanTasks.put(uuid, task);

        plugin.getLogger().info("Temp ban for " + player.getName() + " expires in " + formatDuration(durationSeconds));
    }

    private void autoReviveTempBan(UUID uuid) {
        // This guard makes a late-running task harmless when the player was already revived
        // manually or by an earlier call.
        if (!isEliminated(uuid)) return;

        OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
        // Ban entries are keyed by name, so the pardon below depends on the name being known.
        String name = offlinePlayer.getName() != null ? offlinePlayer.getName() : "Unknown";

        eliminatedPlayers.remove(uuid);
        tempBanExpiry.remove(uuid);
        tempBanTasks.remove(uuid);
        // Strength, game mode and flags are restored on the next join, as for an offline revive.
        pendingRevivedPlayers.add(uuid);

        // Remove BanList entry
        Bukkit.getBanList(BanList.Type.NAME).pardon(name);

        plugin.getNotificationManager().broadcast(NotificationManager.Notif.REVIVE_BROADCAST, "§8[§a♥§8] §e" + name + " §7has been §aautomatically revived §7after their temp ban!");
        plugin.getLogger().info("Auto-revived temp-banned player: " + name);
        saveEliminatedPlayers();
    }

    // ─── Revival ─────────────────────────────────────────────────────────────

    /**
     * Revive a player. Works whether online or offline.
     *
     * If the player is online, their elimination is cleared, strength is
     * reset to reviveStrength, and they are teleported to spawn if configured.
     *
     * If the player is offline, the elimination is cleared, the offline flag
     * is stored, and strength will be applied on next join.
     *
     * @param uuid UUID of the player to revive
     * @return true if the player was eliminated and has been revived
     */
    public boolean revivePlayer(UUID uuid) {
        // Removing the UUID first means a second call for the same player returns false.
        if (!isEliminated(uuid)) return false;

        eliminatedPlayers.remove(uuid);

        OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
        String playerName = offlinePlayer.getName();
        double reviveStrength = configManager.getReviveStrength();

        // Remove ban if API bans were used
        if (playerName != null) {
            Bukkit.getBanList(BanList.Type.NAME).pardon(playerName);
        }

        // Cancel pending auto-revive task
        FoliaScheduler.ScheduledTask pendingTask = tempBanTasks.remove(uuid);
        // Cancelling the task stops a temp ban from triggering an auto-revive broadcast after a
        // manual revive.
        if (pendingTask != null) pendingTask.cancel();
        tempBanExpiry.remove(uuid);
        gamemodeEliminated.remove(uuid);

        Player onlinePlayer = Bukkit.getPlayer(uuid);
        if (onlinePlayer != null) {
            // Immediate restoration for online players
            PDCUtils.setBoolean(plugin, onlinePlayer, "eliminated", false);
            PDCUtils.setBoolean(plugin, onlinePlayer, "gamemode_eliminated", false);

            // Only spectators are switched to survival. Any other game mode is left as it is.
            if (onlinePlayer.getGameMode() == GameMode.SPECTATOR) {
                onlinePlayer.setGameMode(GameMode.SURVIVAL);
            }

            plugin.getStrengthManager().resetStrength(onlinePlayer, reviveStrength);

            if (configManager.isTeleportToSpawn()) {
                Location spawn = onlinePlayer.getWorld().getSpawnLocation();
                // Teleporting to spawn depends on isTeleportToSpawn, and the null check covers a
                // missing spawn location.
                if (spawn != null) onlinePlayer.teleport(spawn);
            }
        } else {
            // Offline: store flag so we bring them back on next join
            pendingRevivedPlayers.add(uuid);
        }

        saveEliminatedPlayers();
        plugin.getLogger().info("Revived player: " + playerName + " | Strength set to: " + reviveStrength);
        return true;
    }

    // ─── Queries ─────────────────────────────────────────────────────────────

    /** Check if a UUID is eliminated (any mode) */
    public boolean isEliminated(UUID uuid) {
        return eliminatedPlayers.contains(uuid);
    }

    /** Check if an online Player is eliminated */
    public boolean isEliminated(Player player) {
        return isEliminated(player.getUniqueId());
    }

    /** Check if a player by name is eliminated (looks up UUID in offline cache) */
    public boolean isEliminated(String name) {
        OfflinePlayer op = Bukkit.getOfflinePlayerIfCached(name);
        // getOfflinePlayerIfCached returns null for a name the server has not cached, and that is
        // reported as not eliminated.
        return op != null && isEliminated(op.getUniqueId());
    }

    /** Check if a UUID is excluded via GAMEMODE elimination */
    public boolean isGamemodeEliminated(UUID uuid) {
        return gamemodeEliminated.contains(uuid);
    }

    /** Check if a Player is excluded via GAMEMODE elimination */
    public boolean isGamemodeEliminated(Player player) {
        return isGamemodeEliminated(player.getUniqueId());
    }

    /**
     * Check if the player is completely excluded from the strength system.
     * In GAMEMODE mode, eliminated players cannot gain or lose strength.
     *
     * @param player The player to check
     * @return true if strength changes should be blocked for this player
     */
    public boolean isExcludedFromStrength(Player player) {
        if (!isEliminated(player)) return false;
        // This decision uses the current mode, not gamemodeEliminated. Switching the configured
        // mode away from GAMEMODE lifts the exclusion for everyone.
        return configManager.getEliminationMode() == EliminationMode.GAMEMODE;
    }

    /**
     * Check whether any strength change should be blocked for the given player.
     *
     * @param player The player to check
     * @return true if strength changes should be cancelled
     */
    public boolean shouldBlockStrengthChange(Player player) {
        return isExcludedFromStrength(player);
    }

    /** Get the remaining temp-ban time in seconds for a player (0 if none) */
    public long getTempBanRemainingSeconds(UUID uuid) {
        Long expiry = tempBanExpiry.get(uuid);
        if (expiry == null) return 0;
        // Integer division truncates, so 1,500 ms left gives 1. An expiry in the past is clamped
        // to 0.
        return Math.max(0, (expiry - System.currentTimeMillis()) / 1000);
    }

    /** Get a copy of all eliminated player UUIDs */
    public Set<UUID> getEliminatedPlayers() {
        // This returns a copy, so callers cannot change the internal set.
        return new HashSet<>(eliminatedPlayers);
    }

    /** Get the total count of eliminated players */
    public int getEliminatedCount() {
        return eliminatedPlayers.size();
    }

    // ─── Player join hook ────────────────────────────────────────────────────

    /**
     * Called when a player joins.
     *
     * Handles two scenarios:
     * 1. pendingRevivedPlayers contains the player → they were revived offline → restore them
     * 2. Still in eliminatedPlayers → re-apply correct state based on elimination mode
     *
     * @param player The joining player
     */
    public void handlePlayerJoin(Player player) {
        UUID uuid = player.getUniqueId();

        // ── Offline revive (revived while offline) ──────────────────────
        if (pendingRevivedPlayers.remove(uuid)) {
            double reviveStrength = configManager.getReviveStrength();
            PDCUtils.setBoolean(plugin, player, "eliminated", false);
            PDCUtils.setBoolean(plugin, player, "gamemode_eliminated", false);

            // Strength is reset before the game mode and teleport changes, the same order as an
            // online revive.
            plugin.getStrengthManager().resetStrength(player, reviveStrength);

            if (player.getGameMode() == GameMode.SPECTATOR) {
                player.setGameMode(GameMode.SURVIVAL);
            }

            if (configManager.isTeleportToSpawn()) {
                Location spawn = player.getWorld().getSpawnLocation();
                if (spawn != null) player.teleport(spawn);
            }

            plugin.getNotificationManager().sendTitle(player, NotificationManager.Notif.REVIVE_SELF, "§a§lREVIVED", "§7Welcome back!", 10, 70, 20);
            plugin.getNotificationManager().send(player, NotificationManager.Notif.REVIVE_SELF, "");
            plugin.getNotificationManager().send(player, NotificationManager.Notif.REVIVE_SELF, "§8[§a♥§8] §a§lYOU HAVE BEEN REVIVED!");
            plugin.getNotificationManager().send(player, NotificationManager.Notif.REVIVE_SELF, "§8[§a♥§8] §7Your strength has been set to §e" + formatStrength(reviveStrength) + "§7.");
            plugin.getNotificationManager().send(player, NotificationManager.Notif.REVIVE_SELF, "");
            player.playSound(player.getLocation(), Sound.ITEM_TOTEM_USE, 1.0f, 1.0f);
            // The save persists the removal from the pending set.
            saveEliminatedPlayers();
            return;
        }

        // ── Still eliminated from a previous session ────────────────────
        if (isEliminated(uuid)) {
            EliminationMode mode = configManager.getEliminationMode();

            switch (mode) {
                case BAN -> {
                    // Check if temp ban has expired
                    Long expiry = tempBanExpiry.get(uuid);
                    if (expiry != null && System.currentTimeMillis() >= expiry) {
                        // autoReviveTempBan queues the revive, which this join then carries out.
                        autoReviveTempBan(uuid);
                        handlePlayerJoin(player);
                        return;
                    }
                    player.kickPlayer("§c§lSTILL ELIMINATED!\n§7Ask another player to revive you.");
                }
                case SPECTATOR -> {
                    // The spectator mode is set again on every join while the player is
                    // eliminated.
                    player.setGameMode(GameMode.SPECTATOR);
                    player.sendMessage("§8[§c☠§8] §7You are eliminated. Waiting for revival...");
                    player.sendMessage("§8[§c☠§8] §7Another player must use a §bRevive Beacon §7on you.");
                }
                case GAMEMODE -> {
                    // The GAMEMODE set is rebuilt here on each join because it is not saved.
                    gamemodeEliminated.add(uuid);
                    player.sendMessage("§8[§c☠§8] §7You are excluded from the strength system.");
                    player.sendMessage("§8[§c☠§8] §7Another player must use a §bRevive Beacon §7on you.");
                }
                case TEMP_BAN -> {
                    // An expiry missing from memory and the data file counts as passed: the
                    // server's own ban entry kept the player out until then.
                    Long expiry = tempBanExpiry.get(uuid);
                    if (expiry == null || System.currentTimeMillis() >= expiry) {
                        autoReviveTempBan(uuid);
                        handlePlayerJoin(player);
                        return;
                    }
                    long remaining = getTempBanRemainingSeconds(uuid);
                    player.kickPlayer("§c§lSTILL TEMPORARILY ELIMINATED!\n§7Time remaining: §e"
                        + formatDuration((int) remaining));
                }
            }
            return;
        }

        // ── Restore GAMEMODE flag from PDC if data file was lost ────────
        if (PDCUtils.getBoolean(plugin, player, "gamemode_eliminated", false)) {
            gamemodeEliminated.add(uuid);
            eliminatedPlayers.add(uuid);
            player.sendMessage("§8[§c☠§8] §7You are excluded from the strength system.");
            player.sendMessage("§8[§c☠§8] §7Ask another player to revive you.");
        }
    }

    // ─── Persistence ─────────────────────────────────────────────────────────

    private void loadEliminatedPlayers() {
        if (dataFile.exists()) {
            // The constructor has already loaded this file. A missing file leaves an empty
            // configuration, so the lists and the expiry times come back empty.
            dataConfig = YamlConfiguration.loadConfiguration(dataFile);
        }

        for (String s : dataConfig.getStringList("eliminated-players")) {
            // Malformed entries are skipped with a warning instead of aborting the whole load.
            try { eliminatedPlayers.add(UUID.fromString(s)); }
            catch (IllegalArgumentException e) { plugin.getLogger().warning("Invalid UUID in eliminated-players: " + s); }
        }

        for (String s : dataConfig.getStringList("pending-revived-players")) {
            try { pendingRevivedPlayers.add(UUID.fromString(s)); }
            catch (IllegalArgumentException e) { plugin.getLogger().warning("Invalid UUID in pending-revived-players: " + s); }
        }

        // Each temp ban's auto-revive is scheduled again for the time it has left, so one that
        // ran out while the server was down runs at once.
        ConfigurationSection expiries = dataConfig.getConfigurationSection("temp-ban-expiry");
        if (expiries != null) {
            for (String s : expiries.getKeys(false)) {
                UUID uuid = UUID.fromString(s);
                tempBanExpiry.put(uuid, Long.parseLong(expiries.getString(s)));
                tempBanTasks.put(uuid, FoliaScheduler.runTaskLater(plugin, () ->
                    autoReviveTempBan(uuid), getTempBanRemainingSeconds(uuid) * 20L));
            }
        }

        plugin.getLogger().info("[Elimination] Loaded " + eliminatedPlayers.size() + " eliminated players");
        plugin.getLogger().info("[Elimination] Loaded " + pendingRevivedPlayers.size() + " pending revived players");
    }

    public void saveEliminatedPlayers() {
        List<String> eliminated = new ArrayList<>();
        for (UUID u : eliminatedPlayers) eliminated.add(u.toString());
        dataConfig.set("eliminated-players", eliminated);

        List<String> pending = new ArrayList<>();
        for (UUID u : pendingRevivedPlayers) pending.add(u.toString());
        dataConfig.set("pending-revived-players", pending);
        dataConfig.set("temp-ban-expiry", tempBanExpiry);

        // A failed save is only logged. The in-memory sets stay as they are and are written again
        // on the next save.
        try { dataConfig.save(dataFile); }
        catch (IOException e) { plugin.getLogger().severe("[Elimination] Failed to save: " + e.getMessage()); }
    }

    // ─── Helpers ─────────────────────────────────────────────────────────────

    private String formatDuration(int seconds) {
        if (seconds < 60) return seconds + " seconds";
        // Integer division truncates: 90 gives "1 minutes" and 5400 gives "1 hours".
        if (seconds < 3600) return (seconds / 60) + " minutes";
        if (seconds < 86400) return (seconds / 3600) + " hours";
        return (seconds / 86400) + " days";
    }

    private String formatStrength(double v) {
        // Whole values print without a decimal and others to one place. For example, 20.0 gives
        // "20" and 12.5 gives "12.5". The format uses the default locale.
        return v == (int) v ? String.valueOf((int) v) : String.format("%.1f", v);
    }
}
