/*
 * Downloads the account's service list and stores each service's id and active flag through
 * ServicePrefs. An ok response gives success and a non-ok response gives failure. Any thrown
 * exception, whether from the network or from parsing, gives a retry.
 */
package com.talbebex.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import app.ui2.ServicePrefs;
import app.log.AppLog;
import app.network.Session;
import com.talbebex.services.MobileService;
import com.talbebex.services.pojo.GetServicesResponse;
import androidx.core.util.Pair;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GetServicesWorker extends BaseWorker {
    public GetServicesWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        AppLog.debug(">>doWork()");
        try {
            MobileService service = createMobileService();
            // Fetches the service list for the current app id, e-mail and device id.
            GetServicesResponse response = service.getServices(Session.getApplicationId(), Session.getEmail(), Session.getOrCreateDeviceId());
            if (response.isOk()) {
                List<GetServicesResponse.Service> recordedServices = response.getServices();
                // A set of id/active pairs: entries with the same id and the same flag collapse
                // into one, while the same id with different flags stays as two entries.
                Set<Pair<String, Boolean>> services = new HashSet<>(recordedServices.size());
                for (GetServicesResponse.Service recordedService : recordedServices) {
                    services.add(new Pair<>(recordedService.getId(), recordedService.getActive()));
                }
                // Saved only on an ok response, so a failed fetch never calls saveServices and
                // leaves the previously stored list untouched.
                ServicePrefs.saveServices(services);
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
