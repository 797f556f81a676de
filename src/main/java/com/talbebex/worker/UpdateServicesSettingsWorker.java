/*
 * Pushes the service settings to the server via ServiceUpdateHelper.callSetupConnection and passes
 * no ad-blocking flag. An ok response gives success, a non-ok response gives failure, and any
 * exception gives a retry.
 */
package com.talbebex.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import app.log.AppLog;
import com.talbebex.services.MobileService;
import com.talbebex.services.ServiceUpdateHelper;
import com.talbebex.services.pojo.BaseResponse;

public class UpdateServicesSettingsWorker extends BaseWorker {
    public UpdateServicesSettingsWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        AppLog.debug(">>doWork()");
        try {
            // Any exception, including one thrown while building the service, is caught below and
            // leads to a retry.
            MobileService service = createMobileService();
            BaseResponse response = ServiceUpdateHelper.callSetupConnection(service, null);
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
