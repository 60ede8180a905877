/*
 * Tracks sword combos per player and turns them into a forced-crit buff, which multiplies hit
 * damage until a timer or a hit limit ends it, plus a separate ultimate-ready flag. onHit is the
 * entry point. A non-sword main hand clears everything. An active buff scales the damage event and
 * counts toward its limit. Otherwise a valid attack raises the combo through ComboTracker, which
 * may set the ultimate flag or start the buff. Buff state sits in three UUID-keyed collections
 * that activateForcedCrits fills and deactivateForcedCrits clears together. initialize must run
 * before anything else, because it supplies the managers and the cached config.
 */
package com.quaderel.abilities.sword;

import com.quaderel.QuadeRelSMP;
import com.quaderel.abilities.AbilityHandler;
import com.quaderel.combat.ComboTracker;
import com.quaderel.enums.WeaponClass;
import com.quaderel.managers.ConfigManager;
import com.quaderel.managers.CooldownManager;
import com.quaderel.managers.NotificationManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.scheduler.BukkitTask;

/**
 * Sword weapon handler.
 *
 * Passive behavior (chained):
 *   1. Consecutive valid hits build a combo counter via ComboTracker.
 *   2. At required combo count, Forced Crits activate for a configurable
 *      DURATION and/or MAX HIT COUNT (whichever triggers first).
 *   3. Crits are always active while Forced Crit buff is live.
 *   4. A separate cooldown begins after the Forced Crit buff ends.
 */
public class SwordPassive implements AbilityHandler {

    /**
     * Null until initialize assigns it; every notification goes through it.
     */
    private QuadeRelSMP plugin;
    private ConfigManager configManager;
    private CooldownManager cooldownManager;
    private ComboTracker comboTracker;

    // Forced crit buff state
    private final Set<UUID> forcedCritActive = new HashSet<>();
    /**
     * Hits landed during the current buff. It is set to 0 on activation and only incremented while
     * forcedCritMaxHits is positive.
     */
    private final Map<UUID, Integer> forcedCritHits = new HashMap<>();
    /**
     * At most one pending auto-end timer per player. Deactivation cancels it so a stale timer
     * cannot end a later buff.
     */
    private final Map<UUID, BukkitTask> forcedCritEndTasks = new HashMap<>();

    // Ultimate ready flag
    private final Set<UUID> ultimateReady = new HashSet<>();

    // Forced crit cooldown key (separate from ultimate cooldown)
    private static final String FORCED_CRIT_COOLDOWN_KEY = "sword_forced_crit";

    // Config values
    private int requiredComboHits;
    /**
     * Combo count that sets the ultimate flag; it is also passed to incrementCombo on every valid
     * hit.
     */
    private int ultimateComboHits;
    /**
     * Zero or less schedules no timer, so the buff then ends only by the hit limit or an explicit
     * deactivation.
     */
    private int forcedCritDurationSeconds;
    /**
     * Zero or less disables the hit limit and the "hits left" display.
     */
    private int forcedCritMaxHits;
    private double forcedCritMultiplier;
    /**
     * Applied only when a buff ends by timer or hit limit, never when another path ends it.
     */
    private int forcedCritCooldownSeconds;
    private boolean forcedCritParticles;

    @Override
    public WeaponClass getWeaponClass() {
        return WeaponClass.SWORD;
    }

    /**
     * Creates a fresh ComboTracker, so combo state is owned by this handler instance, then caches
     * config. Config is read after the managers are assigned because loadConfig needs
     * configManager.
     */
    @Override
    public void initialize(QuadeRelSMP plugin) {
        this.plugin = plugin;
        this.configManager = plugin.getConfigManager();
        this.cooldownManager = plugin.getCooldownManager();
        this.comboTracker = new ComboTracker(plugin);
        loadConfig();
    }

    /**
     * Values are cached, so config edits take effect only through reload.
     */
    private void loadConfig() {
        this.requiredComboHits = configManager.getSwordComboCount();
        this.ultimateComboHits = configManager.getSwordUltimateCombo();
        this.forcedCritDurationSeconds = configManager.getSwordForcedCritDuration();
        this.forcedCritMaxHits = configManager.getSwordForcedCritMaxHits();
        this.forcedCritMultiplier = configManager.getSwordForcedCritMultiplier();
        this.forcedCritCooldownSeconds = configManager.getSwordForcedCritCooldown();
        this.forcedCritParticles = configManager.isSwordForcedCritParticles();
    }

    /**
     * Returns true only when the event damage was multiplied by an active buff; every other path
     * returns false.
     */
    @Override
    public boolean onHit(Player attacker, LivingEntity target, EntityDamageByEntityEvent event) {
        UUID uuid = attacker.getUniqueId();

        // Check held item early — if not a sword, cancel everything immediately
        if (!WeaponClass.SWORD.matchesItem(attacker.getInventory().getItemInMainHand())) {
            // Passing false ends the buff without starting its cooldown, so switching weapons
            // costs the combo and the ultimate flag but not cooldown time.
            deactivateForcedCrits(attacker, false);
            ultimateReady.remove(uuid);
            comboTracker.resetCombo(attacker);
            return false;
        }

        // If forced crits are active, apply them
        if (forcedCritActive.contains(uuid)) {
            // Hits during the buff skip combo validation and increment entirely.
            applyForcedCrit(attacker, target, event);

            // Track hit count for max-hits limit
            if (forcedCritMaxHits > 0) {
                // merge inserts 1 when absent, otherwise adds 1. With a limit of 3, the third
                // buffed hit is still multiplied and then ends the buff with cooldown.
                int hits = forcedCritHits.merge(uuid, 1, Integer::sum);
                if (hits >= forcedCritMaxHits) {
                    deactivateForcedCrits(attacker, true);
                }
            }

            showComboBar(attacker);
            return true;
        }

        // Increment combo via ComboTracker
        if (!comboTracker.isAttackValid(attacker)) {
            // An invalid attack drops the combo to zero and does not add to it.
            comboTracker.resetCombo(attacker);
            showComboBar(attacker);
            return false;
        }

        int comboCount = comboTracker.incrementCombo(attacker, ultimateComboHits);

        // Mark ultimate ready at requirement
        if (comboCount >= ultimateComboHits) {
            // The flag stays set until it is consumed, reset, cleaned up or cleared by a non-sword
            // hit.
            ultimateReady.add(uuid);
        }

        // Activate forced crits at required hits (not on cooldown)
        if (comboCount >= requiredComboHits
                && !forcedCritActive.contains(uuid)
                && !cooldownManager.isOnCooldown(attacker, FORCED_CRIT_COOLDOWN_KEY)) {
            // With requiredComboHits 5 and no cooldown running, the fifth valid hit starts the
            // buff; the buffed hits that follow go through the branch above instead.
            activateForcedCrits(attacker);
        }

        showComboBar(attacker);
        return false;
    }

    // ===== FORCED CRIT LOGIC =====

    private void activateForcedCrits(Player player) {
        UUID uuid = player.getUniqueId();

        forcedCritActive.add(uuid);
        forcedCritHits.put(uuid, 0);

        plugin.getNotificationManager().send(player, NotificationManager.Notif.SWORD_ULTIMATE_START, "§8[§c⚔§8] §a§lFORCED CRITS ACTIVATED!");

        // Show duration info
        StringBuilder info = new StringBuilder("§8[§c⚔§8] §7");
        // Only configured limits are listed. Duration 10, max hits 0 and multiplier 1.5 give
        // "Duration: 10s | Multiplier: 1.5x".
        if (forcedCritDurationSeconds > 0) {
            info.append("Duration: §e").append(forcedCritDurationSeconds).append("s §7| ");
        }
        if (forcedCritMaxHits > 0) {
            info.append("Max hits: §e").append(forcedCritMaxHits).append(" §7| ");
        }
        info.append("Multiplier: §e").append(forcedCritMultiplier).append("x");
        plugin.getNotificationManager().send(player, NotificationManager.Notif.SWORD_ULTIMATE_START, info.toString());
        if (forcedCritCooldownSeconds > 0) {
            plugin.getNotificationManager().send(player, NotificationManager.Notif.SWORD_ULTIMATE_START, 
                    "§8[§c⚔§8] §7Cooldown after: §e" + forcedCritCooldownSeconds + "s");
        }

        // Sound
        player.playSound(player.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 0.5f, 1.5f);
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.7f, 2.0f);

        // Particles
        player.getWorld().spawnParticle(Particle.CRIT,
                player.getLocation().add(0, 1, 0), 50, 0.5, 0.5, 0.5, 0.3);
        player.getWorld().spawnParticle(Particle.ENCHANT,
                player.getLocation().add(0, 1, 0), 30, 0.5, 0.5, 0.5, 0.5);

        // Auto-deactivate after duration (if configured)
        if (forcedCritDurationSeconds > 0) {
            // Cancel any existing end task for this player
            BukkitTask existing = forcedCritEndTasks.remove(uuid);
            // Cancels a leftover timer before scheduling, so a player never has two end tasks.
            if (existing != null) existing.cancel();

            // Delay is in ticks at 20 per second, so 10 seconds is 200 ticks. The task removes its
            // own map entry before deactivating, so deactivate does not try to cancel it. It also
            // checks the active set, so a buff already ended another way is not ended twice.
            BukkitTask task = Bukkit.getScheduler().runTaskLater(plugin, () -> {
                forcedCritEndTasks.remove(uuid);
                if (forcedCritActive.contains(uuid)) {
                    deactivateForcedCrits(player, true);
                }
            }, forcedCritDurationSeconds * 20L);

            forcedCritEndTasks.put(uuid, task);
        }
    }

    /**
     * Can be called with no buff active. Messages, sound and cooldown run only if the player was
     * in the active set, but the combo handling at the end always runs.
     */
    private void deactivateForcedCrits(Player player, boolean startCooldown) {
        UUID uuid = player.getUniqueId();
        // Set.remove returns whether the UUID was present, which separates a real ending from a
        // no-op.
        boolean wasOn = forcedCritActive.remove(uuid);
        forcedCritHits.remove(uuid);

        // Cancel any pending end task
        BukkitTask task = forcedCritEndTasks.remove(uuid);
        if (task != null) task.cancel();

        if (wasOn) {
            plugin.getNotificationManager().send(player, NotificationManager.Notif.SWORD_ULTIMATE_END, "§8[§c⚔§8] §cForced crits ended.");
            plugin.getNotificationManager().sendActionBar(player, NotificationManager.Notif.SWORD_ACTIONBAR, "§c⚔ Forced crits ended!");
            player.playSound(player.getLocation(), Sound.BLOCK_CHAIN_BREAK, 1.0f, 1.0f);

            // Start forced crit cooldown after buff expires
            if (startCooldown && forcedCritCooldownSeconds > 0) {
                cooldownManager.setCooldown(player, FORCED_CRIT_COOLDOWN_KEY, forcedCritCooldownSeconds);
                plugin.getNotificationManager().send(player, NotificationManager.Notif.SWORD_ULTIMATE_END, "§8[§c⚔§8] §7Forced crits cooldown: §e"
                        + forcedCritCooldownSeconds + "s");
            }
        }

        // Reset combo; unless the ultimate is ready, restore it to the required level
        if (!ultimateReady.contains(uuid)) {
            // Without a ready ultimate, the combo is cleared and then passed to restoreComboTo
            // with requiredComboHits. With a ready ultimate it is only cleared.
            comboTracker.resetCombo(player);
            comboTracker.restoreComboTo(player, requiredComboHits);
        } else {
            comboTracker.resetCombo(player);
        }
    }

    /**
     * Scales the event's current damage, so 6.0 with a 1.5 multiplier becomes 9.0, shown as "9.0
     * dmg" via String.format.
     */
    private void applyForcedCrit(Player attacker, LivingEntity target, EntityDamageByEntityEvent event) {
        double original = event.getDamage();
        double critDamage = original * forcedCritMultiplier;
        event.setDamage(critDamage);

        if (forcedCritParticles) {
            target.getWorld().spawnParticle(Particle.CRIT,
                    target.getLocation().add(0, 1, 0), 20, 0.3, 0.3, 0.3, 0.2);
            target.getWorld().spawnParticle(Particle.ENCHANTED_HIT,
                    target.getLocation().add(0, 1, 0), 10, 0.3, 0.3, 0.3, 0.1);
        }

        attacker.playSound(attacker.getLocation(), Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.0f, 1.2f);

        UUID uuid = attacker.getUniqueId();
        StringBuilder bar = new StringBuilder("§c⚔ §a§lFORCED CRIT! §7(" + String.format("%.1f", critDamage) + " dmg)");
        if (forcedCritMaxHits > 0) {
            int hits = forcedCritHits.getOrDefault(uuid, 0);
            // Remaining hits are the limit minus the stored count for this buff.
            bar.append(" §8| §e").append(forcedCritMaxHits - hits).append(" hits left");
        }
        plugin.getNotificationManager().sendActionBar(attacker, NotificationManager.Notif.SWORD_ACTIONBAR, bar.toString());
    }

    // ===== COMBO BAR =====

    private void showComboBar(Player player) {
        // Action bar priority: ultimate ready and off its cooldown, then forced-crit cooldown
        // (combo shown against requiredComboHits), then plain combo shown against
        // ultimateComboHits.
        UUID uuid = player.getUniqueId();
        int comboCount = comboTracker.getCombo(player);

        if (ultimateReady.contains(uuid) && !cooldownManager.isOnCooldown(player, cooldownManager.getUltimateKey(WeaponClass.SWORD))) {
            // Compared case-insensitively; any mode other than COMMAND is displayed as
            // Right-Click.
            String trigger = configManager.getUltimateActivationMode().equalsIgnoreCase("COMMAND")
                    ? "/ultimate" : "Right-Click";
            plugin.getNotificationManager().sendActionBar(player, NotificationManager.Notif.SWORD_ACTIONBAR,
                    "§c⚔ §6§lULTIMATE READY! §7(" + trigger + ")");
        } else if (cooldownManager.isOnCooldown(player, FORCED_CRIT_COOLDOWN_KEY)) {
            int cd = cooldownManager.getRemainingCooldown(player, FORCED_CRIT_COOLDOWN_KEY);
            plugin.getNotificationManager().sendActionBar(player, NotificationManager.Notif.SWORD_ACTIONBAR,
                    "§c⚔ Combo: §e" + comboCount + "§7/" + requiredComboHits + " §8| §cForced crits cd: §e" + cd + "s");
        } else {
            // Green once the combo reaches the forced-crit threshold, yellow below it.
            String color = comboCount >= requiredComboHits ? "§a" : "§e";
            plugin.getNotificationManager().sendActionBar(player, NotificationManager.Notif.SWORD_ACTIONBAR,
                    "§c⚔ Combo: " + color + comboCount + "§7/" + ultimateComboHits);
        }
    }

    @Override
    public boolean onUltimate(Player player) {
        // Always returns false and changes no state.
        return false;
    }

    @Override
    public boolean isUltimateReady(Player player) {
        // Needs both the flag and no running ultimate cooldown; the flag alone is exposed by
        // isUltimateReadyFlag.
        return ultimateReady.contains(player.getUniqueId())
                && !plugin.getCooldownManager().isOnCooldown(player,
                        plugin.getCooldownManager().getUltimateKey(WeaponClass.SWORD));
    }

    @Override
    public int getUltimateCooldown(Player player) {
        return plugin.getCooldownManager().getRemainingCooldown(player,
                plugin.getCooldownManager().getUltimateKey(WeaponClass.SWORD));
    }

    /**
     * The flag is removed before deactivateForcedCrits runs. That method therefore takes its
     * not-ready branch, which resets the combo again and calls restoreComboTo with
     * requiredComboHits.
     */
    public void consumeUltimateReady(Player player) {
        ultimateReady.remove(player.getUniqueId());
        comboTracker.resetCombo(player);
        deactivateForcedCrits(player, false);
    }

    // ===== CLEANUP / RESET =====

    @Override
    public void cleanup(Player player) {
        // Deactivation runs while the ultimate flag may still be set, so its combo step only
        // resets; clearPlayer then drops the tracker's data for this player.
        deactivateForcedCrits(player, false);
        ultimateReady.remove(player.getUniqueId());
        comboTracker.clearPlayer(player);
    }

    @Override
    public void reset(Player player) {
        // Same order as cleanup, but it resets the combo instead of clearing the player from the
        // tracker.
        deactivateForcedCrits(player, false);
        ultimateReady.remove(player.getUniqueId());
        comboTracker.resetCombo(player);
    }

    // ===== PUBLIC HELPERS =====

    public boolean hasForcedCrits(Player player) {
        return forcedCritActive.contains(player.getUniqueId());
    }

    public boolean isUltimateReadyFlag(Player player) {
        return ultimateReady.contains(player.getUniqueId());
    }

    /**
     * Check if forced crits are on their post-activation cooldown.
     */
    public boolean isForcedCritOnCooldown(Player p) {
        return cooldownManager.isOnCooldown(p, FORCED_CRIT_COOLDOWN_KEY);
    }

    /**
     * Get remaining forced crit cooldown in seconds.
     */
    public int getForcedCritCooldownRemaining(Player p) {
        return cooldownManager.getRemainingCooldown(p, FORCED_CRIT_COOLDOWN_KEY);
    }

    public int getComboCount(Player player) {
        return comboTracker.getCombo(player);
    }

    /**
     * Callers get the live tracker, so changes they make affect this handler's combo state
     * directly.
     */
    public ComboTracker getComboTracker() { return comboTracker; }

    public void reload() {
        // Only the cached values change. Buffs already running keep their scheduled end time, but
        // their next hits use the new multiplier and hit limit.
        loadConfig();
    }
}
