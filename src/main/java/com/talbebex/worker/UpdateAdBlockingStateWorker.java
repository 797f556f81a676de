/*
 * Sends the ad-blocking setting to the server through ServiceUpdateHelper.callSetupConnection. An
 * ok response gives success, a non-ok response gives failure, and any exception gives a retry.
 */
package com.talbebex.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import app.ui2.ServicePrefs;
import app.log.AppLog;
import com.talbebex.services.MobileService;
import com.talbebex.services.ServiceUpdateHelper;
import com.talbebex.services.SetServicesRequest;
import com.talbebex.services.pojo.BaseResponse;
import androidx.core.util.Pair;

public class UpdateAdBlockingStateWorker extends BaseWorker {
    public UpdateAdBlockingStateWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        AppLog.debug(">>doWork()");
        // Stays null when no enabled-service entry has the ad-blocking id; in that case the input
        // value is never read and null is passed to the helper.
        Boolean isEnabled = null;
        for (Pair<String, Boolean> service : ServicePrefs.getEnabledServices()) {
            if (SetServicesRequest.AD_BLOCKING_SERVICE_ID.equals(service.first)) {
                // a value in the input data overrides the stored state
                isEnabled = getInputData().getBoolean("isEnabled", service.second);
                // Only the first matching entry is used.
                break;
            }
        }
        try {
            MobileService service = createMobileService();
            // Makes the same call as UpdateServicesSettingsWorker, but passes the resolved flag
            // instead of null.
            BaseResponse response = ServiceUpdateHelper.callSetupConnection(service, isEnabled);
            if (response.isOk()) {
                return Result.success();
            } else {
                return Result.failure();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return Result.retry();
        }
    }
}
