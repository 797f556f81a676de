/*
 * Starts DnsService, then posts a sticky AdBlockingStateEvent. The event says whether the stored
 * enabled services contain the ad-blocking id paired with true, and the worker always reports
 * success.
 */
package com.talbebex.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.ui2.ServicePrefs;
import com.talbebex.services.DnsService;
import com.talbebex.services.SetServicesRequest;
import org.greenrobot.eventbus.EventBus;
import events.AdBlockingStateEvent;
import androidx.core.util.Pair;

public class StartDnsWorker extends Worker {
    public StartDnsWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        DnsService.start(getApplicationContext());
        boolean isActive = ServicePrefs.getEnabledServices().contains(new Pair<>(SetServicesRequest.AD_BLOCKING_SERVICE_ID, true));
        // Sticky, so subscribers that register after this run still receive the latest state.
        EventBus.getDefault().postSticky(new AdBlockingStateEvent(isActive));
        return Result.success();
    }
}
