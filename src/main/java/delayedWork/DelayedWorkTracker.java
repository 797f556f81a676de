/*
 * Bundles a GreedyScheduler and a RunnableScheduler with a per-instance map from string keys to runnables, which
 * starts empty.
 */
package delayedWork;

import androidx.work.RunnableScheduler;
import androidx.work.impl.background.greedy.GreedyScheduler;

import androidx.work.Logger;

import java.util.HashMap;
import java.util.Map;

public class DelayedWorkTracker {
    public static final String TAG = Logger.tagWithPrefix(
        "DelayedWorkTracker"
    );

    public final GreedyScheduler workScheduler;

    public final RunnableScheduler runnableScheduler;

    /**
     * A plain HashMap: each key holds one runnable, and concurrent use needs outside locking.
     */
    public final Map<String, Runnable> runnables;

    public DelayedWorkTracker(
        final GreedyScheduler workScheduler,
        final RunnableScheduler runnableScheduler
    ) {
        this.workScheduler = workScheduler;
        this.runnableScheduler = runnableScheduler;
        this.runnables = new HashMap<>();
    }
}
