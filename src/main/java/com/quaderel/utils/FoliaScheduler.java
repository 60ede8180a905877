package com.quaderel.utils;

import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Scheduler compatibility layer for Paper and Folia.
 *
 * On plain Paper: routes all calls to the traditional BukkitScheduler.
 * On Folia:        routes to the appropriate region-based or async scheduler,
 *                  ensuring thread-safe access per the Folia threading model.
 *
 * Detection is done once at class-load time.
 *
 * Usage:
 *   FoliaScheduler.runTaskAtLocation(plugin, location, () -> { ... });
 *   FoliaScheduler.runTaskTimerAtLocation(plugin, location, task, 0L, 20L);
 *   FoliaScheduler.runTaskForEntity(plugin, entity, task, retireTask);
 *   FoliaScheduler.runAsync(plugin, task);
 *   FoliaScheduler.runTask(plugin, task);          // global (time/weather/world-level)
 *   FoliaScheduler.runTaskLater(plugin, task, 20L);
 *   FoliaScheduler.runTaskTimer(plugin, task, 0L, 20L);
 *
 * Folia's global and region schedulers reject a delay below one tick, so runTaskLater and the
 * global and location timers raise it to one tick there: the task starts on the next tick, as
 * on Paper.
 */
public class FoliaScheduler {

    /**
     * Fixed at class load and never re-checked, so every method takes the same branch for the
     * server's lifetime.
     */
    private static final boolean FOLIA;

    static {
        boolean folia;
        try {
            // This class exists only on Folia servers. If it is absent, every call goes to the
            // plain Bukkit scheduler.
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            folia = true;
        } catch (ClassNotFoundException e) {
            folia = false;
        }
        FOLIA = folia;
    }

    public static boolean isFolia() {
        return FOLIA;
    }

    // ── Global tasks (world-time, weather, non-entity operations) ────────────

    /**
     * Runs a one-shot task on the global region (or the main thread on Paper).
     */
    public static ScheduledTask runTask(Plugin plugin, Runnable task) {
        // On Paper the task runs on the main thread.
        if (FOLIA) {
            return wrap(Bukkit.getGlobalRegionScheduler().run(plugin, t -> task.run()));
        }
        return wrap(Bukkit.getScheduler().runTask(plugin, task));
    }

    /**
     * Runs a delayed one-shot task on the global region.
     */
    public static ScheduledTask runTaskLater(Plugin plugin, Runnable task, long delayTicks) {
        if (FOLIA) {
            return wrap(Bukkit.getGlobalRegionScheduler().runDelayed(plugin,
                    t -> task.run(), Math.max(1L, delayTicks)));
        }
        return wrap(Bukkit.getScheduler().runTaskLater(plugin, task, delayTicks));
    }

    /**
     * Runs a repeating task on the global region.
     */
    public static ScheduledTask runTaskTimer(Plugin plugin, Runnable task, long delayTicks, long periodTicks) {
        if (FOLIA) {
            return wrap(Bukkit.getGlobalRegionScheduler().runAtFixedRate(plugin,
                    t -> task.run(), Math.max(1L, delayTicks), periodTicks));
        }
        return wrap(Bukkit.getScheduler().runTaskTimer(plugin, task, delayTicks, periodTicks));
    }

    // ── Location-based tasks (block manipulation, skills, world effects) ─────

    /**
     * Runs a one-shot task on the region that owns the given location.
     * On Folia, schedules on the appropriate RegionScheduler — thread-safe.
     * On Paper, calls the main-thread scheduler instead.
     *
     * @param plugin   owning plugin
     * @param location world location used to determine the owning region
     * @param task     the work to execute
     */
    public static ScheduledTask runTaskAtLocation(Plugin plugin, Location location, Runnable task) {
        // On Paper the location is ignored and the task simply runs on the main thread. This is
        // the same for the delayed and repeating variants below.
        if (FOLIA) {
            return wrap(Bukkit.getRegionScheduler().run(plugin, location, t -> task.run()));
        }
        return wrap(Bukkit.getScheduler().runTask(plugin, task));
    }

    /**
     * Runs a delayed one-shot task on the region that owns the given location.
     * On Paper, uses the BukkitScheduler's plain runTaskLater(); the location
     * only matters on Folia.
     */
    public static ScheduledTask runTaskLaterAtLocation(Plugin plugin, Location location,
                                                        Runnable task, long delayTicks) {
        if (FOLIA) {
            return wrap(Bukkit.getRegionScheduler().runDelayed(plugin, location,
                    t -> task.run(), delayTicks));
        }
        return wrap(Bukkit.getScheduler().runTaskLater(plugin, task, delayTicks));
    }

    /**
     * Runs a repeating task on the region that owns the given location.
     * On Paper, uses the BukkitScheduler's plain runTaskTimer().
     */
    public static ScheduledTask runTaskTimerAtLocation(Plugin plugin, Location location,
                                                        Runnable task, long delayTicks, long periodTicks) {
        if (FOLIA) {
            return wrap(Bukkit.getRegionScheduler().runAtFixedRate(plugin, location,
                    t -> task.run(), Math.max(1L, delayTicks), periodTicks));
        }
        return wrap(Bukkit.getScheduler().runTaskTimer(plugin, task, delayTicks, periodTicks));
    }

    // ── Entity-based tasks (damage, attack, cooldowns tied to one entity) ────

    /**
     * Runs a one-shot task on the region currently owning the given entity.
     * The {@code retired} callback is invoked if the entity is removed from
     * the world before the task runs (e.g. it was killed or despawned).
     *
     * @param plugin  owning plugin
     * @param entity  the entity this operation belongs to
     * @param task    the work to execute
     * @param retired runs instead of {@code task} if the entity no longer exists
     */
    public static ScheduledTask runTaskForEntity(Plugin plugin, Entity entity,
                                                  Runnable task, Runnable retired) {
        // retired is only used on Folia. On Paper it is never called, and the task runs even if
        // the entity is gone.
        if (FOLIA) {
            return wrap(entity.getScheduler().run(plugin, t -> task.run(), retired));
        }
        // Paper: retired semantics don't apply; run directly on main thread
        return wrap(Bukkit.getScheduler().runTask(plugin, task));
    }

    /**
     * Runs a delayed one-shot task tied to an entity's scheduler.
     */
    public static ScheduledTask runTaskLaterForEntity(Plugin plugin, Entity entity,
                                                       Runnable task, Runnable retired,
                                                       long delayTicks) {
        if (FOLIA) {
            return wrap(entity.getScheduler().runDelayed(plugin, t -> task.run(), retired, delayTicks));
        }
        return wrap(Bukkit.getScheduler().runTaskLater(plugin, task, delayTicks));
    }

    /**
     * Runs a repeating task tied to an entity's scheduler.
     */
    public static ScheduledTask runTaskTimerForEntity(Plugin plugin, Entity entity,
                                                       Runnable task, Runnable retired,
                                                       long delayTicks, long periodTicks) {
        if (FOLIA) {
            return wrap(entity.getScheduler().runAtFixedRate(
                    plugin, t -> task.run(), retired, delayTicks, periodTicks));
        }
        return wrap(Bukkit.getScheduler().runTaskTimer(plugin, task, delayTicks, periodTicks));
    }

    // ── Async tasks (off-main-thread, no Bukkit API access inside task) ──────

    /**
     * Runs a task asynchronously. Do NOT interact with the Bukkit API inside
     * an async task — get data first, then schedule the Bukkit-touching part
     * with one of the region scheduler methods above.
     */
    public static ScheduledTask runAsync(Plugin plugin, Runnable task) {
        // Both branches run off the main thread, so the task must not touch world or entity state
        // directly.
        if (FOLIA) {
            return wrap(Bukkit.getAsyncScheduler().runNow(plugin, t -> task.run()));
        }
        return wrap(Bukkit.getScheduler().runTaskAsynchronously(plugin, task));
    }

    /**
     * Runs an async task after a delay (in ticks; converted to ms for Folia).
     */
    public static ScheduledTask runAsyncLater(Plugin plugin, Runnable task, long delayTicks) {
        if (FOLIA) {
            // One tick is 50 ms at 20 ticks per second, so 20 ticks becomes 1000 ms. Folia's async
            // scheduler counts wall-clock time, so server lag does not lengthen this delay;
            // Paper's tick-based delay does lengthen.
            long millis = delayTicks * 50L;
            return wrap(Bukkit.getAsyncScheduler().runDelayed(plugin, t -> task.run(),
                    millis, TimeUnit.MILLISECONDS));
        }
        return wrap(Bukkit.getScheduler().runTaskLaterAsynchronously(plugin, task, delayTicks));
    }

    // ── Unified task handle ───────────────────────────────────────────────────

    /**
     * Unified handle for a scheduled task on either platform.
     * Call {@link #cancel()} to stop the task; {@link #isCancelled()} to query state.
     */
    public interface ScheduledTask {
        void cancel();
        boolean isCancelled();
    }

    /**
     * Two overloads are needed because Paper's task type and BukkitTask share no common interface.
     * The fully qualified name keeps it apart from the nested ScheduledTask.
     */
    private static ScheduledTask wrap(io.papermc.paper.threadedregions.scheduler.ScheduledTask t) {
        return new ScheduledTask() {
            @Override public void cancel() { t.cancel(); }
            @Override public boolean isCancelled() { return t.isCancelled(); }
        };
    }

    private static ScheduledTask wrap(BukkitTask t) {
        return new ScheduledTask() {
            @Override public void cancel() { t.cancel(); }
            @Override public boolean isCancelled() { return t.isCancelled(); }
        };
    }
}
