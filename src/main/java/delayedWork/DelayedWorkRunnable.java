/*
 * A task that, when run, logs the work id under the tracker's tag and passes its WorkSpec to the
 * tracker's scheduler.
 */
package delayedWork;

import androidx.work.Logger;

import androidx.work.impl.model.WorkSpec;

public class DelayedWorkRunnable implements Runnable {
    public final WorkSpec workSpec;
    public final DelayedWorkTracker tracker;

    public DelayedWorkRunnable(
        final DelayedWorkTracker tracker,
        final WorkSpec workSpec
    ) {
        this.tracker = tracker;
        this.workSpec = workSpec;
    }

    @Override
    public void run() {
        Logger.get().debug(
            DelayedWorkTracker.TAG,
            String.format(
                "Scheduling work %s",
                workSpec.id
            )
        );
        // Both references are fixed at construction, so a null tracker fails here, not when the
        // task is built.
        tracker.workScheduler.schedule(
            workSpec
        );
    }
}
