package com.quaderel.abilities.axe;

import com.quaderel.QuadeRelSMP;
import com.quaderel.managers.ConfigManager;
import com.quaderel.managers.CooldownManager;
import com.quaderel.managers.NotificationManager;
import com.quaderel.utils.FoliaScheduler;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

/**
 * Axe — Ultimate: Charged Strike
 *
 * Phase 1 — CHARGING (configured duration):
 *   • Player's axe is charging up — hits deal ZERO damage during this phase.
 *   • Every hit during charging sends a reminder ("still charging, 0 dmg").
 *   • Chat + action bar countdown shows remaining charge seconds.
 *   • Cannot re-activate while already charging.
 *
 * Phase 2 — READY (waits indefinitely until the player attacks):
 *   • A "ready" effect plays (sound + particles) so the player knows it's armed.
 *   • Chat + action bar reminds them to hit an enemy.
 *   • The very next hit is a DEVASTATING STRIKE:
 *       – Multiplies the normal axe damage by the configured axe damage multiplier.
 *       – Consumed immediately on that hit.
 *       – 2-minute cooldown starts from the moment of that hit.
 *
 * Data:
 *   chargingPlayers  – players currently in the charging phase
 *   chargeReady      – players whose charge is done and axe is armed, waiting for hit
 *   chargeStartTime  – when the charge started (for action bar countdown)
 *   chargeEndTasks   – scheduled tasks that fire when the charge finishes
 */
public class ChargedStrikeUltimate {

    private final QuadeRelSMP plugin;
    private final ConfigManager       configManager;
    private final CooldownManager     cooldownManager;

    /**
     * Each UUID sits in at most one of chargingPlayers and chargeReady. chargeStartTime and
     * chargeEndTasks hold entries only while charging.
     */
    private final Set<UUID>                           chargingPlayers;
    private final Set<UUID>                           chargeReady;
    private final Map<UUID, Long>                     chargeStartTime;
    private final Map<UUID, FoliaScheduler.ScheduledTask> chargeEndTasks;

    public ChargedStrikeUltimate(QuadeRelSMP plugin) {
        this.plugin           = plugin;
        this.configManager    = plugin.getConfigManager();
        this.cooldownManager  = plugin.getCooldownManager();
        this.chargingPlayers  = ConcurrentHashMap.newKeySet();
        this.chargeReady      = ConcurrentHashMap.newKeySet();
        this.chargeStartTime  = new ConcurrentHashMap<>();
        this.chargeEndTasks   = new ConcurrentHashMap<>();
    }

    // ══════════════════════════════════════════════════════════════════════════════
    //  ACTIVATION
    // ══════════════════════════════════════════════════════════════════════════════

    public boolean activate(Player player) {
        UUID uuid = player.getUniqueId();

        // Guard: already charging
        if (chargingPlayers.contains(uuid)) {
            plugin.getNotificationManager().sendActionBar(player, NotificationManager.Notif.AXE_ACTIONBAR, "§6⚒ §cAlready charging!");
            return false;
        }

        // Guard: already ready — remind them
        if (chargeReady.contains(uuid)) {
            plugin.getNotificationManager().sendActionBar(player, NotificationManager.Notif.AXE_ACTIONBAR, "§6⚒ §aCharged! Hit an enemy!");
            return false;
        }

        // Guard: cooldown
        if (cooldownManager.isOnCooldown(player, "axe_ultimate")) {
            // The same "axe_ultimate" key is used when setting the cooldown in handleHit. The two
            // must match.
            int rem = cooldownManager.getRemainingCooldown(player, "axe_ultimate");
            plugin.getNotificationManager().send(player, NotificationManager.Notif.AXE_COOLDOWN, "§8[§6⚒§8] §cCharged Strike on cooldown! §e" + rem + "s remaining.");
            plugin.getNotificationManager().sendActionBar(player, NotificationManager.Notif.AXE_ACTIONBAR, "§6⚒ Cooldown: §c" + rem + "s");
            return false;
        }

        // The guards above run in order charging, ready, cooldown, and any of them returns false
        // with no state changed.
        startCharging(player);
        return true;
    }

    // ══════════════════════════════════════════════════════════════════════════════
    //  CHARGING PHASE
    // ══════════════════════════════════════════════════════════════════════════════

    private void startCharging(Player player) {
        UUID uuid           = player.getUniqueId();
        int  chargeDuration = configManager.getAxeChargeDuration();

        // The player must be in chargingPlayers before startChargingEffect runs, because the
        // effect timer stops on its first tick if the UUID is missing.
        chargingPlayers.add(uuid);
        chargeStartTime.put(uuid, System.currentTimeMillis());

        // ── Activation messages ────────────────────────────────────────────────────
        plugin.getNotificationManager().send(player, NotificationManager.Notif.AXE_CHARGE_START, "§8[§6⚒§8] §6§l⚡ CHARGED STRIKE ACTIVATED!");
        plugin.getNotificationManager().send(player, NotificationManager.Notif.AXE_CHARGE_START, "§8[§6⚒§8] §7Your axe deals §c0 damage §7for §e" + chargeDuration + "s§7.");
        // The (int) cast truncates, so 2.5 shows as 250%, and a multiplier such as 1.15 can show
        // as 114% through floating-point rounding.
        plugin.getNotificationManager().send(player, NotificationManager.Notif.AXE_CHARGE_START, "§8[§6⚒§8] §7After that, your next hit deals §c" + (int)(configManager.getAxeDamageMultiplier() * 100) + "% §7damage!");

        plugin.getNotificationManager().sendActionBar(player, NotificationManager.Notif.AXE_ACTIONBAR, "§6⚒ §cCharging... §7(" + chargeDuration + "s)");

        player.playSound(player.getLocation(), Sound.BLOCK_BEACON_ACTIVATE, 1.0f, 0.5f);

        // ── Charging particle effect ───────────────────────────────────────────────
        startChargingEffect(player, chargeDuration);

        // ── Schedule completion ────────────────────────────────────────────────────
        FoliaScheduler.ScheduledTask endTask = FoliaScheduler.runTaskLaterForEntity(plugin, player, () -> {
            // Re-checked when the task fires, so a charge cancelled before this point is never
            // completed.
            if (chargingPlayers.contains(uuid)) {
                completeCharge(player);
            }
        }, () -> {
            // This second callback drops all charging state without arming the strike, and leaves
            // chargeReady alone.
            chargingPlayers.remove(uuid);
            chargeStartTime.remove(uuid);
            chargeEndTasks.remove(uuid);
        }, (long) chargeDuration * 20);
        // Stored so that cancel, cleanup and clearAll can stop the pending completion.
        chargeEndTasks.put(uuid, endTask);
    }

    // ── Charge complete → waiting for hit ────────────────────────────────────────

    private void completeCharge(Player player) {
        UUID uuid = player.getUniqueId();

        // Safety: if player disconnected mid-charge the set was already cleaned up
        if (!chargingPlayers.remove(uuid)) return;

        chargeReady.add(uuid);
        chargeStartTime.remove(uuid);
        chargeEndTasks.remove(uuid);

        double multiplier = configManager.getAxeDamageMultiplier();

        plugin.getNotificationManager().send(player, NotificationManager.Notif.AXE_CHARGE_COMPLETE, "§8[§6⚒§8] §a§l⚡ CHARGED! §7Next hit deals §c" + (int)(multiplier * 100) + "% §7damage!");
        plugin.getNotificationManager().sendActionBar(player, NotificationManager.Notif.AXE_ACTIONBAR, "§a§l⚡ CHARGED! §7Hit an enemy now!");

        // Ready effect — two sounds + particle burst so it's obviously complete
        player.playSound(player.getLocation(), Sound.BLOCK_BEACON_POWER_SELECT, 1.0f, 2.0f);
        player.playSound(player.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 0.3f, 1.5f);
        player.getWorld().spawnParticle(
            Particle.FLAME,
            player.getLocation().add(0, 1, 0),
            50, 0.5, 0.5, 0.5, 0.1
        );
        player.getWorld().spawnParticle(
            Particle.ELECTRIC_SPARK,
            player.getLocation().add(0, 1, 0),
            30, 0.4, 0.4, 0.4, 0.1
        );
    }

    // ══════════════════════════════════════════════════════════════════════════════
    //  HIT HANDLING
    // ══════════════════════════════════════════════════════════════════════════════

    /**
     * Called on every melee hit with the axe.
     *
     * @return true  → ability is handling this hit (damage already zeroed out,
     *                  or the devastating strike was applied)
     * @return false → no charge state found; let normal damage pass through
     */
    public boolean handleHit(Player attacker, LivingEntity target, EntityDamageByEntityEvent event) {
        UUID uuid = attacker.getUniqueId();

        // ── Still charging → zero damage, remind ──────────────────────────────────
        if (chargingPlayers.contains(uuid)) {
            // Damage is zeroed rather than the event cancelled, so the hit itself still goes
            // through.
            event.setDamage(0.0);

            // If no start time is stored, this falls back to now, so remaining reads as the full
            // duration.
            long start      = chargeStartTime.getOrDefault(uuid, System.currentTimeMillis());
            // Division truncates: with a 5s charge started 3.4s ago, elapsed is 3 and remaining is
            // 2.
            int  elapsed    = (int) ((System.currentTimeMillis() - start) / 1000);
            // Clamped to 0 in case the completion task fires after the nominal end.
            int  remaining  = Math.max(0, configManager.getAxeChargeDuration() - elapsed);

            plugin.getNotificationManager().sendActionBar(attacker, NotificationManager.Notif.AXE_ACTIONBAR, "§6⚒ §cCharging... §7(" + remaining + "s) §8- §c0 damage!");

            target.getWorld().spawnParticle(Particle.SMOKE, target.getLocation().add(0, 1, 0), 8, 0.3, 0.3, 0.3, 0.02);
            return true;
        }

        // ── Charge ready → this hit is the Devastating Strike ─────────────────────
        if (chargeReady.contains(uuid)) {
            unleashChargedStrike(attacker, target, event);
            // The ready flag is cleared right after the strike, so only one hit gets the
            // multiplier.
            chargeReady.remove(uuid);

            // Cooldown starts NOW (from the moment they struck, not when activated)
            cooldownManager.setCooldown(attacker, "axe_ultimate", 120);
            // The 120 is in seconds, and the cooldown starts at the strike rather than at
            // activation.
            return true;
        }

        return false; // not our ability, pass through
    }

    // ── Apply the multiplied hit ──────────────────────────────────────────────────

    private void unleashChargedStrike(Player attacker, LivingEntity target, EntityDamageByEntityEvent event) {
        double original   = event.getDamage();
        double multiplier = configManager.getAxeDamageMultiplier();
        // Example: 8.0 base damage with multiplier 2.5 gives 20.0.
        double charged    = original * multiplier;

        event.setDamage(charged);

        plugin.getNotificationManager().send(attacker, NotificationManager.Notif.AXE_STRIKE_ATTACKER, "§8[§6⚒§8] §6§l⚡ DEVASTATING STRIKE! §7Dealt §c" + String.format("%.1f", charged) + " §7damage! (×" + multiplier + ")");
        // The "2 minutes" text is fixed and has to agree with the 120 seconds set in handleHit.
        plugin.getNotificationManager().send(attacker, NotificationManager.Notif.AXE_STRIKE_ATTACKER, "§8[§6⚒§8] §7Cooldown: §e2 minutes");
        plugin.getNotificationManager().sendActionBar(attacker, NotificationManager.Notif.AXE_ACTIONBAR, "§6⚒ §c§l⚡ DEVASTATING STRIKE! §e×" + multiplier + " §8(§c" + String.format("%.1f", charged) + " dmg§8)");

        if (target instanceof Player victim) {
            plugin.getNotificationManager().send(victim, NotificationManager.Notif.AXE_STRIKE_VICTIM, "§8[§6⚒§8] §cYou were hit by a §6§lDEVASTATING STRIKE§c!");
            plugin.getNotificationManager().sendTitle(victim, NotificationManager.Notif.AXE_STRIKE_VICTIM, "§6§l⚡ DEVASTATING STRIKE!", "§c" + String.format("%.1f", charged) + " damage", 5, 30, 10);
        }

        attacker.playSound(attacker.getLocation(), Sound.ENTITY_GENERIC_EXPLODE,           1.0f, 0.8f);
        attacker.playSound(attacker.getLocation(), Sound.ENTITY_LIGHTNING_BOLT_THUNDER,    0.7f, 1.2f);

        target.getWorld().spawnParticle(Particle.EXPLOSION,          target.getLocation().add(0, 1, 0), 3,  0.3, 0.3, 0.3, 0);
        target.getWorld().spawnParticle(Particle.FLAME,              target.getLocation().add(0, 1, 0), 60, 0.6, 0.6, 0.6, 0.12);
        target.getWorld().spawnParticle(Particle.LAVA,               target.getLocation(),              30, 0.5, 0.3, 0.5, 0);
        target.getWorld().spawnParticle(Particle.DAMAGE_INDICATOR,   target.getLocation().add(0, 1.5, 0), 20, 0.5, 0.5, 0.5, 0.2);
        target.getWorld().spawnParticle(
            Particle.DUST,
            target.getLocation().add(0, 1, 0),
            40, 0.5, 0.5, 0.5, 0,
            new Particle.DustOptions(Color.ORANGE, 1.8f)
        );
    }

    // ══════════════════════════════════════════════════════════════════════════════
    //  CHARGING PARTICLE EFFECT
    // ══════════════════════════════════════════════════════════════════════════════

    private void startChargingEffect(Player player, int durationSeconds) {
        UUID uuid = player.getUniqueId();
        // At 20 ticks per second, a 5s charge gives 100 ticks.
        int totalTicks = durationSeconds * 20;

        // Single-element arrays let the lambda change counters that must be effectively final.
        int[] ticks  = {0};
        double[] angle = {0.0};

        // The timer needs its own handle to cancel itself, but it only gets one after scheduling
        // returns. This is why the check below tests it for null.
        FoliaScheduler.ScheduledTask[] taskRef = {null};

        taskRef[0] = FoliaScheduler.runTaskTimerForEntity(plugin, player, () -> {
            // completeCharge removes the UUID from chargingPlayers, so the effect ends with the
            // charge or after totalTicks, whichever comes first.
            if (!chargingPlayers.contains(uuid) || ticks[0] >= totalTicks) {
                if (taskRef[0] != null) taskRef[0].cancel();
                return;
            }

            // Two particles sit opposite each other on a 0.8-block circle. A π/8 step makes one
            // full turn every 16 ticks.
            double x = Math.cos(angle[0]) * 0.8;
            double z = Math.sin(angle[0]) * 0.8;
            // Height rises from 0.0 to 1.9 over each 20 ticks, then resets.
            double y = (ticks[0] % 20) / 10.0;

            Location pLoc = player.getLocation();
            pLoc.getWorld().spawnParticle(
                Particle.DUST,
                pLoc.clone().add(x, y, z),
                1, new Particle.DustOptions(Color.ORANGE, 1.2f)
            );
            pLoc.getWorld().spawnParticle(
                Particle.DUST,
                pLoc.clone().add(-x, y, -z),
                1, new Particle.DustOptions(Color.RED, 1.0f)
            );

            // Action bar countdown — updates every second
            if (ticks[0] % 20 == 0) {
                // For a 5s charge this shows 5 at tick 0, 4 at tick 20 and 1 at tick 80. 1 is
                // green, 2 is yellow and anything higher is red.
                int rem = durationSeconds - (ticks[0] / 20);
                String col = rem <= 1 ? "§a" : rem <= 2 ? "§e" : "§c";
                plugin.getNotificationManager().sendActionBar(player, NotificationManager.Notif.AXE_ACTIONBAR, "§6⚒ §7Axe charging: " + col + rem + "s §8| §c0 damage until charged!");
            }

            angle[0] += Math.PI / 8;
            ticks[0]++;
        }, () -> {}, 0L, 1L);
    }

    // ══════════════════════════════════════════════════════════════════════════════
    //  PUBLIC QUERY METHODS
    // ══════════════════════════════════════════════════════════════════════════════

    /** True while the charge timer is still running (0-damage phase). */
    public boolean isCharging(Player player) {
        return chargingPlayers.contains(player.getUniqueId());
    }

    /** True while the charge is done and the player is waiting to deliver the hit. */
    public boolean isChargeReady(Player player) {
        return chargeReady.contains(player.getUniqueId());
    }

    public int getChargeDurationSeconds() {
        return configManager.getAxeChargeDuration();
    }

    public int getChargeSecondsRemaining(Player player) {
        UUID uuid = player.getUniqueId();
        // Also returns 0 once the charge is ready, since that player is no longer in
        // chargingPlayers.
        if (!chargingPlayers.contains(uuid)) return 0;
        long start   = chargeStartTime.getOrDefault(uuid, System.currentTimeMillis());
        int  elapsed = (int)((System.currentTimeMillis() - start) / 1000);
        return Math.max(0, configManager.getAxeChargeDuration() - elapsed);
    }

    // ══════════════════════════════════════════════════════════════════════════════
    //  CLEANUP
    // ══════════════════════════════════════════════════════════════════════════════

    /** Cancel an active (charging or ready) charge early. */
    public void cancel(Player player) {
        UUID uuid = player.getUniqueId();
        // The non-short-circuit | makes both removals run; with || a charging player's removal
        // would skip clearing chargeReady, although the two never hold the same player at once.
        boolean had = chargingPlayers.remove(uuid) | chargeReady.remove(uuid);
        chargeStartTime.remove(uuid);
        FoliaScheduler.ScheduledTask t = chargeEndTasks.remove(uuid);
        if (t != null) t.cancel();
        if (had) {
            player.sendMessage("§8[§6⚒§8] §cCharged Strike cancelled.");
            player.playSound(player.getLocation(), Sound.BLOCK_FIRE_EXTINGUISH, 1.0f, 1.0f);
        }
    }

    /** Full cleanup for a player — no message sent. */
    public void cleanup(Player player) {
        UUID uuid = player.getUniqueId();
        chargingPlayers.remove(uuid);
        chargeReady.remove(uuid);
        chargeStartTime.remove(uuid);
        FoliaScheduler.ScheduledTask t = chargeEndTasks.remove(uuid);
        if (t != null) t.cancel();
    }

    public void clearAll() {
        chargingPlayers.clear();
        chargeReady.clear();
        chargeStartTime.clear();
        // Only completion tasks are held here. The particle timers stop on their own once
        // chargingPlayers is empty.
        chargeEndTasks.values().forEach(FoliaScheduler.ScheduledTask::cancel);
        chargeEndTasks.clear();
    }
}
