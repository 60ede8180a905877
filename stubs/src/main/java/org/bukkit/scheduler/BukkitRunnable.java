// Stand-in for Bukkit's BukkitRunnable: a task that can cancel itself.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {

    private BukkitTask task;

    /**
     * Scheduling again replaces the stored task here; Bukkit throws IllegalStateException once the
     * runnable is already scheduled.
     */
    public synchronized BukkitTask runTask(Plugin plugin) {
        return task = plugin.getServer().getScheduler().runTask(plugin, this);
    }

    public synchronized BukkitTask runTaskLater(Plugin plugin, long delay) {
        return task = plugin.getServer().getScheduler().runTaskLater(plugin, this, delay);
    }

    public synchronized BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        return task = plugin.getServer().getScheduler().runTaskTimer(plugin, this, delay, period);
    }

    public synchronized void cancel() {
        if (task == null) throw new IllegalStateException("Not scheduled yet");
        task.cancel();
    }

    public synchronized boolean isCancelled() {
        return task != null && task.isCancelled();
    }
}
