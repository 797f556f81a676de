/*
 * Bundles a work scheduler and a g_2 with a per-instance map from string keys to runnables, which
 * starts empty.
 */
package delayedWork;

import androidx.fragment.app.g_2;

import logging.Logger;

import java.util.HashMap;
import java.util.Map;

public class DelayedWorkTracker {
    public static final String TAG = Logger.makeTag(
        "DelayedWorkTracker"
    );

    public final WorkScheduler workScheduler;

    public final g_2 alarmManager;

    /**
     * A plain HashMap: each key holds one runnable, and concurrent use needs outside locking.
     */
    public final Map<String, Runnable> runnables;

    public DelayedWorkTracker(
        final WorkScheduler workScheduler,
        final g_2 alarmManager
    ) {
        this.workScheduler = workScheduler;
        this.alarmManager = alarmManager;
        this.runnables = new HashMap<>();
    }
}
