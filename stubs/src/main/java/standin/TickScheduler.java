// Part of the stand-in server: the scheduler of a Paper server, run by ticks; Folia's schedulers hand on to it.
package standin;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * One tick-driven queue backs the Bukkit and Folia scheduler interfaces alike, so every task runs
 * on the caller's thread when tick is called, never on region or async threads.
 */
public class TickScheduler implements BukkitScheduler, GlobalRegionScheduler, RegionScheduler, AsyncScheduler,
        EntityScheduler {

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private int nextId = 1;

    /** A task waiting for its tick; period 0 runs once. */
    public final class Task implements BukkitTask, ScheduledTask {

        private final int id = nextId++;
        private final Plugin plugin;
        private final Runnable body;
        private final long period;
        private long due;
        private boolean cancelled;

        private Task(Plugin plugin, Runnable body, long delay, long period) {
            this.plugin = plugin;
            this.body = body;
            this.period = period;
            this.due = currentTick + Math.max(1, delay);
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }

    public long getCurrentTick() {
        return currentTick;
    }

    /** Runs one tick: every task due now, in the order they were scheduled. */
    public void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.cancelled || task.due > currentTick) continue;
            if (task.period > 0) task.due += task.period; else task.cancelled = true;
            try {
                task.body.run();
            } catch (Throwable t) {
                Logger.getLogger("Server").log(Level.WARNING,
                        "Task #" + task.id + " for " + task.plugin.getName() + " generated an exception", t);
            }
        }
        tasks.removeIf(task -> task.cancelled);
    }

    /** Drops every task of a disabled plug-in. */
    public void cancelTasks(Plugin plugin) {
        tasks.forEach(task -> {
            if (task.plugin == plugin) task.cancelled = true;
        });
        tasks.removeIf(task -> task.cancelled);
    }

    private Task schedule(Plugin plugin, Runnable body, long delay, long period) {
        Task task = new Task(plugin, body, delay, period);
        tasks.add(task);
        return task;
    }

    private Task schedule(Plugin plugin, Consumer<ScheduledTask> body, long delay, long period) {
        Task[] self = new Task[1];
        self[0] = schedule(plugin, () -> body.accept(self[0]), delay, period);
        return self[0];
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    /** The stand-in has one thread: "asynchronous" tasks run on the next tick too. */
    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, 0);
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, 0);
    }

    @Override
    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task) {
        return schedule(plugin, task, 0, 0);
    }

    @Override
    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delayTicks) {
        return schedule(plugin, task, delayTicks, 0);
    }

    @Override
    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long delayTicks,
                                       long periodTicks) {
        return schedule(plugin, task, delayTicks, Math.max(1, periodTicks));
    }

    @Override
    public ScheduledTask run(Plugin plugin, Location location, Consumer<ScheduledTask> task) {
        // The location is ignored: the task joins the one queue instead of the region that owns
        // that location, as it would on Folia.
        return run(plugin, task);
    }

    @Override
    public ScheduledTask runDelayed(Plugin plugin, Location location, Consumer<ScheduledTask> task,
                                    long delayTicks) {
        return runDelayed(plugin, task, delayTicks);
    }

    @Override
    public ScheduledTask runAtFixedRate(Plugin plugin, Location location, Consumer<ScheduledTask> task,
                                       long delayTicks, long periodTicks) {
        return runAtFixedRate(plugin, task, delayTicks, periodTicks);
    }

    @Override
    public ScheduledTask runNow(Plugin plugin, Consumer<ScheduledTask> task) {
        // Folia runs this at once on an async thread; here it waits for the next tick like any
        // other task.
        return run(plugin, task);
    }

    @Override
    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delay, TimeUnit unit) {
        // Wall-clock time becomes ticks of 50 ms, rounded down with a floor of one, so 120 ms
        // gives 2 ticks.
        return runDelayed(plugin, task, Math.max(1, unit.toMillis(delay) / 50));
    }

    @Override
    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
        // The retired callback is ignored and never runs, whereas Folia calls it when the entity
        // is removed.
        return run(plugin, task);
    }

    @Override
    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired,
                                    long delayTicks) {
        return runDelayed(plugin, task, delayTicks);
    }

    @Override
    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired,
                                       long delayTicks, long periodTicks) {
        return runAtFixedRate(plugin, task, delayTicks, periodTicks);
    }
}
