package com.quaderel.combat;

import com.quaderel.QuadeRelSMP;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Tracks per-player: melee combo hits, crit hits, and bow arrow hit count.
 * All data is runtime-only and resets on server restart.
 *
 * COMBO:    consecutive melee hits within the configured timeout
 * CRIT:     consecutive critical hits within 5 seconds of each other
 * ARROWS:   running arrow hit counter
 */
public class ComboTracker {

    private final QuadeRelSMP plugin;

    // ── Combo state ──────────────────────────────────────────────────────────
    private final Map<UUID, Integer> comboCounts    = new ConcurrentHashMap<>();
    /**
     * The last-hit timestamps sit beside the decay tasks so that reads can spot an expired chain
     * before its task has run.
     */
    private final Map<UUID, Long>    lastComboTime  = new ConcurrentHashMap<>();

    // ── Crit chain state ─────────────────────────────────────────────────────
    private final Map<UUID, Integer> critCounts     = new ConcurrentHashMap<>();
    private final Map<UUID, Long>    lastCritTime   = new ConcurrentHashMap<>();

    // ── Arrow hit state ──────────────────────────────────────────────────────
    private final Map<UUID, Integer> arrowHitCounts = new ConcurrentHashMap<>();

    // ── Decay tasks ──────────────────────────────────────────────────────────
    private final Map<UUID, BukkitTask> comboDecayTasks = new ConcurrentHashMap<>();
    /**
     * There is at most one pending task per player per chain. Each new hit cancels the previous
     * task before storing its replacement.
     */
    private final Map<UUID, BukkitTask> critDecayTasks  = new ConcurrentHashMap<>();

    // Crit chain always decays after 5 seconds regardless of config
    private static final long CRIT_DECAY_MS = 5_000L;
    private static final int  CRIT_DECAY_TICKS = 100; // 5 sec

    public ComboTracker(QuadeRelSMP plugin) {
        this.plugin = plugin;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Derived decay windows from config
    // ─────────────────────────────────────────────────────────────────────────

    private long comboDecayMs() {
        // Read from config on every call, so a reload changes the window from the next hit on. A
        // 2.5 s timeout gives 2500 ms.
        double seconds = plugin.getConfigManager().getComboTimeout();
        return (long)(seconds * 1000.0);
    }

    private int comboDecayTicks() {
        double seconds = plugin.getConfigManager().getComboTimeout();
        // The same timeout in server ticks at 20 per second, truncated: 2.5 s gives 50 ticks and
        // 0.04 s gives 0.
        return (int)(seconds * 20.0);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Melee combo API
    // ─────────────────────────────────────────────────────────────────────────

    public boolean isAttackValid(Player player) {
        // Without the sprint requirement every attack is accepted.
        if (plugin.getConfigManager().isRequireSprintingForCombo()) {
            return player.isSprinting();
        }
        return true;
    }

    /**
     * Increment the melee combo for the player, respecting the given max cap.
     * If the time since the last hit exceeds the configured timeout, the combo
     * resets to 0 before incrementing.
     *
     * @param player   The attacking player.
     * @param maxCap   Maximum combo to count to.
     * @return The current combo count after this hit.
     */
    public int incrementCombo(Player player, int maxCap) {
        UUID uuid = player.getUniqueId();
        long now  = System.currentTimeMillis();

        // If the last hit was long ago, reset
        Long last = lastComboTime.get(uuid);
        // The stale count is zeroed before it is read, so a late hit starts a new combo at 1
        // instead of extending the old one.
        if (last != null && (now - last) > comboDecayMs()) {
            comboCounts.put(uuid, 0);
        }

        int current = comboCounts.getOrDefault(uuid, 0);
        // At the cap the count holds, but the timestamp and timer below still refresh, so hitting
        // at the cap keeps the combo alive. A cap of 0 or less keeps a fresh count at 0.
        if (current < maxCap) {
            current++;
        }
        comboCounts.put(uuid, current);
        lastComboTime.put(uuid, now);
        scheduleComboDecay(player);
        return current;
    }

    /** Overload using a default cap of 999 (uncapped in practice). */
    public int incrementCombo(Player player) {
        return incrementCombo(player, 999);
    }

    /**
     * Get the current melee combo count.
     * Returns 0 (and clears the count) if the timeout has expired.
     */
    public int getCombo(Player player) {
        UUID uuid = player.getUniqueId();
        Long last = lastComboTime.get(uuid);
        // Covers the gap between the timeout passing and the decay task running, for example under
        // server lag. The timestamp stays in place, so later reads keep returning 0 until the next
        // hit.
        if (last != null && (System.currentTimeMillis() - last) > comboDecayMs()) {
            comboCounts.put(uuid, 0);
            return 0;
        }
        return comboCounts.getOrDefault(uuid, 0);
    }

    public void resetCombo(Player player) {
        UUID uuid = player.getUniqueId();
        // Cancelling the task means a manual reset never shows the "expired" message.
        comboCounts.put(uuid, 0);
        lastComboTime.remove(uuid);
        BukkitTask t = comboDecayTasks.remove(uuid);
        if (t != null) t.cancel();
    }

    public boolean hasCombo(Player player, int count) {
        return getCombo(player) >= count;
    }

    private void scheduleComboDecay(Player player) {
        UUID uuid = player.getUniqueId();
        BukkitTask old = comboDecayTasks.get(uuid);
        // Cancel first, so an older task cannot fire mid-combo and wipe a count that was just
        // refreshed.
        if (old != null) old.cancel();

        // Runs on the server thread after the delay. The player may have left by then, so they are
        // looked up again by UUID and only messaged while online.
        BukkitTask task = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            comboCounts.put(uuid, 0);
            lastComboTime.remove(uuid);
            comboDecayTasks.remove(uuid);
            Player online = Bukkit.getPlayer(uuid);
            if (online != null && online.isOnline()) {
                online.sendActionBar("§c⚔ Combo expired!");
            }
        }, comboDecayTicks());
        comboDecayTasks.put(uuid, task);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Crit chain API
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Increment the crit hit chain counter, capped at maxCap.
     * Resets to 0 first if the last crit was more than 5 seconds ago.
     */
    public int incrementCrit(Player player, int maxCap) {
        UUID uuid = player.getUniqueId();
        long now  = System.currentTimeMillis();

        Long last = lastCritTime.get(uuid);
        // A fixed 5 second window, independent of the configured combo timeout.
        if (last != null && (now - last) > CRIT_DECAY_MS) {
            critCounts.put(uuid, 0);
        }

        int current = critCounts.getOrDefault(uuid, 0);
        if (current < maxCap) current++;
        critCounts.put(uuid, current);
        lastCritTime.put(uuid, now);
        scheduleCritDecay(player);
        return current;
    }

    /** Overload using default cap of 999. */
    public int incrementCrit(Player player) {
        return incrementCrit(player, 999);
    }

    /**
     * Get the current consecutive crit count.
     * Returns 0 (and clears the count) if the timeout has expired.
     */
    public int getCritCount(Player player) {
        UUID uuid = player.getUniqueId();
        Long last = lastCritTime.get(uuid);
        if (last != null && (System.currentTimeMillis() - last) > CRIT_DECAY_MS) {
            critCounts.put(uuid, 0);
            return 0;
        }
        return critCounts.getOrDefault(uuid, 0);
    }

    public void resetCrit(Player player) {
        UUID uuid = player.getUniqueId();
        critCounts.put(uuid, 0);
        lastCritTime.remove(uuid);
        BukkitTask t = critDecayTasks.remove(uuid);
        if (t != null) t.cancel();
    }

    public boolean hasCrits(Player player, int count) {
        return getCritCount(player) >= count;
    }

    private void scheduleCritDecay(Player player) {
        UUID uuid = player.getUniqueId();
        BukkitTask old = critDecayTasks.get(uuid);
        if (old != null) old.cancel();

        BukkitTask task = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            critCounts.put(uuid, 0);
            lastCritTime.remove(uuid);
            critDecayTasks.remove(uuid);
            Player online = Bukkit.getPlayer(uuid);
            if (online != null && online.isOnline()) {
                online.sendActionBar("§6⚔ Crit chain expired!");
            }
        }, CRIT_DECAY_TICKS);
        critDecayTasks.put(uuid, task);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Arrow hit counter
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Increment the player's running arrow-hit count and return the new value.
     * Never expires on a timer.
     */
    public int incrementArrowHit(Player player) {
        // Unlike combo and crit, this count never expires. Only resetArrowHits, clearPlayer and
        // clearAll lower it.
        UUID uuid = player.getUniqueId();
        int next = arrowHitCounts.getOrDefault(uuid, 0) + 1;
        arrowHitCounts.put(uuid, next);
        return next;
    }

    public int getArrowHitCount(Player player) {
        return arrowHitCounts.getOrDefault(player.getUniqueId(), 0);
    }

    public void resetArrowHits(Player player) {
        arrowHitCounts.put(player.getUniqueId(), 0);
    }

    /**
     * Returns true if the current arrow hit count is a positive
     * multiple of `multiple`.
     */
    public boolean isArrowHitMultiple(Player player, int multiple) {
        // multiple must not be 0, or the remainder throws ArithmeticException. With multiple 3,
        // counts 3, 6 and 9 return true, and 0 never does.
        int count = getArrowHitCount(player);
        return count > 0 && (count % multiple == 0);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Cleanup
    // ─────────────────────────────────────────────────────────────────────────

    public void clearPlayer(Player player) {
        // Removes the entries entirely instead of storing 0. It also cancels both timers, so no
        // expiry message is later sent for this player.
        UUID uuid = player.getUniqueId();
        comboCounts.remove(uuid);
        lastComboTime.remove(uuid);
        BukkitTask ct = comboDecayTasks.remove(uuid);
        if (ct != null) ct.cancel();

        critCounts.remove(uuid);
        lastCritTime.remove(uuid);
        BukkitTask cr = critDecayTasks.remove(uuid);
        if (cr != null) cr.cancel();

        arrowHitCounts.remove(uuid);
    }

    public void clearAll() {
        comboCounts.clear();
        lastComboTime.clear();
        critCounts.clear();
        lastCritTime.clear();
        arrowHitCounts.clear();
        // Tasks are cancelled before their maps are cleared, because clearing first would lose the
        // only references to them.
        comboDecayTasks.values().forEach(BukkitTask::cancel);
        comboDecayTasks.clear();
        critDecayTasks.values().forEach(BukkitTask::cancel);
        critDecayTasks.clear();
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Convenience / display helpers
    // ─────────────────────────────────────────────────────────────────────────

    public double getComboTimeRemaining(Player player) {
        Long last = lastComboTime.get(player.getUniqueId());
        if (last == null) return 0;
        // With a 3 s timeout and the last hit 1200 ms ago this gives 1.8. It is clamped at 0 once
        // expired, and it is also 0 after a reset because the timestamp is gone.
        return Math.max(0, (comboDecayMs() - (System.currentTimeMillis() - last)) / 1000.0);
    }

    public double getCritTimeRemaining(Player player) {
        Long last = lastCritTime.get(player.getUniqueId());
        if (last == null) return 0;
        return Math.max(0, (CRIT_DECAY_MS - (System.currentTimeMillis() - last)) / 1000.0);
    }

    /**
     * The count shows green once it reaches required and yellow before that, followed by the
     * seconds left, for example 3/5 (1.8s) with colour codes.
     */
    public String getComboStatus(Player player, int required) {
        int c = getCombo(player);
        if (c == 0) return "§7No combo";
        return (c >= required ? "§a" : "§e") + c + "§7/§a" + required
                + " §8(§7" + String.format("%.1f", getComboTimeRemaining(player)) + "s§8)";
    }

    public String getCritStatus(Player player, int required) {
        int c = getCritCount(player);
        if (c == 0) return "§7No crits";
        return (c >= required ? "§a" : "§6") + c + "§7/§a" + required
                + " §8(§7" + String.format("%.1f", getCritTimeRemaining(player)) + "s§8)";
    }
    /**
     * Counts of 0 or less are ignored. No cap is applied, and the timeout restarts from now as if
     * a hit had just landed.
     */
    public void restoreComboTo(Player player, int count) {
        if (count <= 0) return;
        UUID uuid = player.getUniqueId();
        comboCounts.put(uuid, count);
        lastComboTime.put(uuid, System.currentTimeMillis());
        scheduleComboDecay(player);
    }
}
