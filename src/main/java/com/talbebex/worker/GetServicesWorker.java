package com.talbebex.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import app.ui2.ServicePrefs;
import diagnostics.AppLog;
import session.Session;
import com.talbebex.services.MobileService;
import com.talbebex.services.pojo.GetServicesResponse;
import util.Pair;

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
        AppLog.log(">>doWork()");
        try {
            MobileService service = createMobileService();
            // Fetches the service list for the current session token, language and device id.
            GetServicesResponse response = service.getServices(Session.getToken(), Session.getLanguage(), Session.getDeviceId());
            if (response.isOk()) {
                List<GetServicesResponse.Service> recordedServices = response.getServices();
                // Ids are stored paired with their active flag, so the same id can appear twice if
                // both flags occur.
                Set<Pair<String, Boolean>> services = new HashSet<>(recordedServices.size());
                for (GetServicesResponse.Service service1 : recordedServices) {
                    services.add(new Pair<>(service1.getId(), service1.getActive()));
                }
                ServicePrefs.saveServices(services);
                return Result.success();
            } else {
                // A response that is not ok is final; only thrown exceptions lead to a retry.
                return Result.failure();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return Result.retry();
        }
    }
}
