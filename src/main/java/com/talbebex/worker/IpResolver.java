/*
 * Calls the init endpoint for the current application id and stores two values from its result in
 * ServicePrefs.prefs. These are the closest VPN host, logged as the DNS ip, and the first
 * cluster's name. A null result means failure, and any exception means retry.
 */
package com.talbebex.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import app.ui2.ServicePrefs;
import app.log.AppLog;
import app.network.Session;
import com.talbebex.services.MobileService;
import com.talbebex.services.pojo.InitResponse;

public class IpResolver extends BaseWorker {
    public IpResolver(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        AppLog.debug(">>doWork()");
        try {
            MobileService service = createMobileService();
            InitResponse response = service.init(Session.getApplicationId(), 1);
            if (response.getResult() != null) {
                String ip = response.getResult().getVpnclosesthost();
                ServicePrefs.prefs.edit().putString("com.talbebex.utilities.PrefsManager.dnsIp", ip).apply();

                // Only the first cluster is used. An empty or null cluster list throws here, and
                // the catch turns that into a retry after the host has already been saved.
                InitResponse.Cluster cluster = response.getResult().getClusters().get(0);
                String clusterName = cluster.getName();
                ServicePrefs.prefs.edit().putString("com.talbebex.utilities.PrefsManager.clusterName", clusterName).apply();

                AppLog.debug("DNS ip resolved: " + ip);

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
