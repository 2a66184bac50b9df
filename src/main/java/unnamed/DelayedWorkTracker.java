/*
 * Holds the parts of a delayed-work tracker: the GreedyScheduler it serves, a RunnableScheduler
 * used as its timer, and a map of pending entries that starts empty on construction.
 */
package unnamed;

import androidx.work.Logger;
import androidx.work.RunnableScheduler;
import androidx.work.impl.background.greedy.GreedyScheduler;

import java.util.HashMap;

public final class DelayedWorkTracker {
    public static final int INITIAL_COUNT = 0;
    public final GreedyScheduler scheduler;
    public final HashMap pending;
    public final RunnableScheduler timer;

    static {
        Logger.tagWithPrefix("DelayedWorkTracker");
    }

    public DelayedWorkTracker(GreedyScheduler scheduler, RunnableScheduler timer) {
        this.scheduler = scheduler;
        this.timer = timer;
        this.pending = new HashMap<>();
    }
}
