package com.talbebex.worker;

import android.content.Context;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import testing.AppTest;

/**
 * Test helper: the work enqueued under some tags since it was made (WorkManager's database
 * outlives each test in the sandbox). A worker's class name is one of its tags.
 */
public class NewWork {
    private final Context context;
    private final Set<UUID> earlier = new HashSet<>();

    public NewWork(Context context, String... tags) {
        this.context = context;
        for (String tag : tags) {
            for (WorkInfo info : all(tag)) {
                earlier.add(info.getId());
            }
        }
    }

    private List<WorkInfo> all(String tag) {
        try {
            return WorkManager.getInstance(context).getWorkInfosByTag(tag).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public List<WorkInfo> of(String tag) {
        List<WorkInfo> result = new ArrayList<>();
        for (WorkInfo info : all(tag)) {
            if (!earlier.contains(info.getId())) {
                result.add(info);
            }
        }
        return result;
    }

    /** Waits for the one new work under the tag to finish and returns its final state. */
    public WorkInfo.State finished(String tag) {
        AppTest.idleUntil(() -> of(tag).size() == 1 && of(tag).get(0).getState().isFinished());
        return of(tag).get(0).getState();
    }
}
