// Stand-in for Paper's (Folia's) ScheduledTask.
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {

    void cancel();

    boolean isCancelled();
}
