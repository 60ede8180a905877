/*
 * Bootstraps the plugin by building every manager and listener in a fixed order and exposing them
 * through getters. Other code reaches them through the static instance. onEnable builds the
 * managers first, then registers listeners and commands that read them, then recipes, the
 * PlaceholderAPI hook and a scheduled refresh of online players' attributes. onDisable saves and
 * tears down in reverse spirit, checking each field for null. reload re-reads configuration into
 * the existing objects rather than rebuilding them.
 */
package com.quaderel;

import com.quaderel.abilities.sword.DualWieldUltimate;
import com.quaderel.commands.AdminCommand;
import com.quaderel.commands.ClassCommand;
import com.quaderel.commands.EliminateCommand;
import com.quaderel.commands.HelpCommand;
import com.quaderel.commands.NotificationsCommand;
import com.quaderel.commands.RecipesCommand;
import com.quaderel.commands.ReviveCommand;
import com.quaderel.commands.StatsCommand;
import com.quaderel.commands.StrengthCommand;
import com.quaderel.commands.UltimateCommand;
import com.quaderel.commands.WithdrawCommand;
import com.quaderel.data.PlayerDataManager;
import com.quaderel.gui.AdminPlayerGUI;
import com.quaderel.integrations.DiscordManager;
import com.quaderel.integrations.StrengthPlaceholder;
import com.quaderel.items.CustomItemFactory;
import com.quaderel.listeners.AdminGUIListener;
import com.quaderel.listeners.CustomItemListener;
import com.quaderel.listeners.DualWieldInventoryListener;
import com.quaderel.listeners.GUIListener;
import com.quaderel.listeners.LegendaryItemListener;
import com.quaderel.listeners.PlayerDeathListener;
import com.quaderel.listeners.PlayerJoinListener;
import com.quaderel.listeners.WeaponAbilityListener;
import com.quaderel.listeners.WeaponDamageListener;
import com.quaderel.managers.ConfigManager;
import com.quaderel.managers.CooldownManager;
import com.quaderel.managers.EliminationManager;
import com.quaderel.managers.ItemManager;
import com.quaderel.managers.MessagesManager;
import com.quaderel.managers.NotificationManager;
import com.quaderel.managers.RecipeManager;
import com.quaderel.managers.StatsManager;
import com.quaderel.managers.StrengthManager;
import com.quaderel.managers.WeaponClassManager;
import com.quaderel.utils.FoliaScheduler;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class QuadeRelSMP extends JavaPlugin {

    /**
     * Set at the start of onEnable and cleared at the end of onDisable, so getInstance returns
     * null outside the enabled lifetime.
     */
    private static QuadeRelSMP instance;

    private ConfigManager configManager;
    private StrengthManager strengthManager;
    private WeaponClassManager weaponClassManager;
    private CooldownManager cooldownManager;
    private ItemManager itemManager;
    private RecipeManager recipeManager;
    private EliminationManager eliminationManager;
    private StatsManager statsManager;
    private MessagesManager messagesManager;
    private PlayerDataManager playerDataManager;
    private AdminPlayerGUI adminPlayerGUI;
    private DiscordManager discordManager;
    private NotificationManager notificationManager;
    private WeaponAbilityListener weaponAbilityListener;
    private LegendaryItemListener legendaryItemListener;
    private PlayerDeathListener playerDeathListener;
    private DualWieldInventoryListener dualWieldInventoryListener;
    private DualWieldUltimate dualWieldUltimate;
    private StrengthPlaceholder placeholderExpansion;

    @Override
    public void onEnable() {
        instance = this;

        getLogger().info("========================================");
        getLogger().info("  QuadeRelSMP - Starting...");
        getLogger().info("  Version: " + getDescription().getVersion());
        getLogger().info("  Author: sampleauthor");
        getLogger().info("  Folia: " + (FoliaScheduler.isFolia() ? "YES" : "NO"));
        getLogger().info("========================================");

        // Runs first because the listeners, commands and recipe check below all read the fields it
        // fills.
        initializeManagers();
        // These three are built after initializeManagers but still before registerListeners, so
        // the quit listener's notificationManager and the command executors find them already
        // assigned.
        statsManager = new StatsManager(this);
        getLogger().info("[Managers] StatsManager loaded");
        messagesManager = new MessagesManager(this);
        getLogger().info("[Managers] MessagesManager loaded");
        notificationManager = new NotificationManager(this);
        getLogger().info("[Managers] NotificationManager loaded");

        registerListeners();
        registerCommands();

        // Safe to query here because initializeManagers already called loadConfig.
        if (configManager.isRecipesEnabled()) {
            recipeManager.registerAllRecipes();
        }

        registerPlaceholders();

        // Players already online when the plugin enables get no join event, so their attributes
        // are refreshed here. The work is handed to FoliaScheduler instead of looping inline.
        FoliaScheduler.runTask(this, () -> {
            Bukkit.getOnlinePlayers().forEach(player ->
                    strengthManager.updatePlayerAttributes(player));
        });

        getLogger().info("========================================");
        getLogger().info("  QuadeRelSMP - Enabled!");
        getLogger().info("  Loaded " + Bukkit.getOnlinePlayers().size() + " player(s)");
        getLogger().info("========================================");
    }

    @Override
    public void onDisable() {
        if (discordManager != null) discordManager.sendServerStop();
        if (notificationManager != null) notificationManager.shutdown();
        if (dualWieldUltimate != null) dualWieldUltimate.clearAll();
        // Strength and stats are saved only for players online at shutdown; each save is per
        // player.
        if (strengthManager != null) Bukkit.getOnlinePlayers().forEach(p -> strengthManager.savePlayerStrength(p));
        if (statsManager != null) Bukkit.getOnlinePlayers().forEach(p -> statsManager.savePlayerStats(p));
        if (eliminationManager != null) eliminationManager.saveEliminatedPlayers();
        if (recipeManager != null) recipeManager.unregisterAllRecipes();
        if (placeholderExpansion != null) placeholderExpansion.unregister();

        if (playerDataManager != null) {
            // Attribute modifiers are stripped before saveAll, so the saved data is written after
            // the cleanup.
            playerDataManager.cleanupAllAttributeModifiers();
            playerDataManager.saveAll();
        }

        getLogger().info("QuadeRelSMP - Disabled!");
        instance = null;
    }

    /**
     * ConfigManager is loaded right after PlayerDataManager and before the remaining managers are
     * constructed. Any of them that read settings in their constructor therefore see loaded
     * values.
     */
    private void initializeManagers() {
        playerDataManager = new PlayerDataManager(this);
        getLogger().info("[Managers] PlayerDataManager loaded");

        configManager = new ConfigManager(this);
        configManager.loadConfig();
        getLogger().info("[Managers] ConfigManager loaded");

        itemManager = new ItemManager(this);
        getLogger().info("[Managers] ItemManager loaded");

        strengthManager = new StrengthManager(this);
        getLogger().info("[Managers] StrengthManager loaded");

        weaponClassManager = new WeaponClassManager(this);
        getLogger().info("[Managers] WeaponClassManager loaded");

        cooldownManager = new CooldownManager(this);
        getLogger().info("[Managers] CooldownManager loaded");

        eliminationManager = new EliminationManager(this);
        getLogger().info("[Managers] EliminationManager loaded");

        recipeManager = new RecipeManager(this);
        getLogger().info("[Managers] RecipeManager loaded");

        adminPlayerGUI = new AdminPlayerGUI(this);
        getLogger().info("[Managers] AdminPlayerGUI loaded");

        discordManager = new DiscordManager(this);
        getLogger().info("[Managers] DiscordManager loaded");
    }

    private void registerListeners() {
        PluginManager pm = getServer().getPluginManager();

        playerDeathListener = new PlayerDeathListener(this);
        pm.registerEvents(playerDeathListener, this);
        pm.registerEvents(new PlayerJoinListener(this), this);
        pm.registerEvents(new AdminGUIListener(this), this);

        weaponAbilityListener = new WeaponAbilityListener(this);
        pm.registerEvents(weaponAbilityListener, this);
        // One DualWieldUltimate is owned by WeaponAbilityListener and handed to the death listener
        // and the inventory listener. All three therefore share the same state, and onDisable
        // clears that single instance.
        dualWieldUltimate = weaponAbilityListener.getDualWieldUltimate();
        playerDeathListener.setDualWieldUltimate(dualWieldUltimate);

        getServer().getPluginManager().registerEvents(dualWieldInventoryListener = new DualWieldInventoryListener(this, dualWieldUltimate), this);

        legendaryItemListener = new LegendaryItemListener(this);
        pm.registerEvents(legendaryItemListener, this);
        // The cleanup task starts only after the listener is registered.
        legendaryItemListener.startDuplicateCleanupTask();
        getLogger().info("[Listeners] Started duplicate sword cleanup task");

        pm.registerEvents(new WeaponDamageListener(this), this);
        pm.registerEvents(new CustomItemListener(this), this);
        pm.registerEvents(new GUIListener(this), this);
        // An inline listener that forwards quits to NotificationManager. notificationManager is
        // read when each event fires, not when the listener is created.
        pm.registerEvents(new Listener() {
            @EventHandler
            public void onQuit(PlayerQuitEvent e) {
                notificationManager.onPlayerQuit(e.getPlayer());
            }
        }, this);

        getLogger().info("[Listeners] Registered 8 event listeners");
    }

    /**
     * Each name must be declared in the plugin descriptor; otherwise getCommand returns null and
     * setExecutor fails, stopping enable.
     */
    private void registerCommands() {
        getCommand("withdraw").setExecutor(new WithdrawCommand(this));
        getCommand("revive").setExecutor(new ReviveCommand(this));
        getCommand("eliminate").setExecutor(new EliminateCommand(this));
        getCommand("strength").setExecutor(new StrengthCommand(this));
        getCommand("recipes").setExecutor(new RecipesCommand(this));
        getCommand("class").setExecutor(new ClassCommand(this));
        getCommand("ussmp").setExecutor(new HelpCommand(this));
        getCommand("stats").setExecutor(new StatsCommand(this));
        getCommand("ultimate").setExecutor(new UltimateCommand(this));
        getCommand("admin").setExecutor(new AdminCommand(this));
        // A single instance serves as both executor and tab completer, so both see the same object
        // state.
        NotificationsCommand notifCmd = new NotificationsCommand(this);
        getCommand("notifications").setExecutor(notifCmd);
        getCommand("notifications").setTabCompleter(notifCmd);

        getLogger().info("[Commands] Registered 11 commands");
    }

    /**
     * Also announces server start through DiscordManager before the PlaceholderAPI hook.
     * PlaceholderAPI is optional: when it is absent, only a warning is logged and
     * placeholderExpansion stays null, which onDisable checks.
     */
    private void registerPlaceholders() {
        discordManager.sendServerStart();

        // getPlugin returns null when no plugin with that name is loaded.
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            placeholderExpansion = new StrengthPlaceholder(this);
            // register reports success as a boolean. A false result is logged, but the field still
            // holds the expansion, so onDisable will call unregister on it.
            if (placeholderExpansion.register()) {
                getLogger().info("[Integration] PlaceholderAPI hooked successfully!");
            } else {
                getLogger().warning("[Integration] Failed to register PlaceholderAPI expansion!");
            }
        } else {
            getLogger().warning("[Integration] PlaceholderAPI not found.");
        }
    }

    /**
     * Reloads settings into the existing managers without reconstructing them. Config is loaded
     * first so the components reloaded after it read the new values.
     */
    public void reload() {
        configManager.loadConfig();
        messagesManager.reload();
        if (discordManager != null) discordManager.reload();
        if (weaponAbilityListener != null) weaponAbilityListener.reload();
        if (notificationManager != null) notificationManager.reload();
        // Recipes are always removed first, so turning the setting off drops them. Turning it on,
        // or leaving it on, re-registers them from scratch, and the same recipes are not added on
        // top of existing ones.
        recipeManager.unregisterAllRecipes();
        if (configManager.isRecipesEnabled()) {
            recipeManager.registerAllRecipes();
        }
        // Attribute changes from the new config reach online players through the same scheduled
        // refresh used at enable.
        FoliaScheduler.runTask(this, () -> {
            Bukkit.getOnlinePlayers().forEach(p -> strengthManager.updatePlayerAttributes(p));
        });
        getLogger().info("Configuration reloaded!");
    }

    /**
     * Returns null before onEnable runs and after onDisable finishes.
     */
    public static QuadeRelSMP getInstance() {
        return instance;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public StrengthManager getStrengthManager() {
        return strengthManager;
    }

    public WeaponClassManager getWeaponClassManager() {
        return weaponClassManager;
    }

    public CooldownManager getCooldownManager() {
        return cooldownManager;
    }

    public ItemManager getItemManager() {
        return itemManager;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public EliminationManager getEliminationManager() {
        return eliminationManager;
    }

    public StatsManager getStatsManager() {
        return statsManager;
    }

    public MessagesManager getMessagesManager() {
        return messagesManager;
    }

    public PlayerDataManager getPlayerDataManager() {
        return playerDataManager;
    }

    public AdminPlayerGUI getAdminPlayerGUI() {
        return adminPlayerGUI;
    }

    public DiscordManager getDiscordManager() {
        return discordManager;
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    public WeaponAbilityListener getWeaponAbilityListener() {
        return weaponAbilityListener;
    }

    public LegendaryItemListener getLegendaryItemListener() {
        return legendaryItemListener;
    }

    public PlayerDeathListener getPlayerDeathListener() {
        return playerDeathListener;
    }

    public DualWieldInventoryListener getDualWieldInventoryListener() {
        return dualWieldInventoryListener;
    }

    public DualWieldUltimate getDualWieldUltimate() {
        return dualWieldUltimate;
    }

    /**
     * Delegates to ItemManager, so it is usable only after initializeManagers has assigned
     * itemManager.
     */
    public CustomItemFactory getCustomItemFactory() {
        return itemManager.getItemFactory();
    }
}
