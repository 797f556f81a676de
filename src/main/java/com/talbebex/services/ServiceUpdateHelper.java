/*
 * Pushes the user's service choices to the backend and to background work. callSetupConnection
 * builds the setup_connection call from Session and ServicePrefs, and setupServices turns the
 * stored service states into query entries. The other methods queue WorkManager jobs: ad-blocking
 * updates, settings updates under a tag that can be cancelled together, and a DNS start that runs
 * a settings update first. While the enabled-service set is still null, jobs are appended to the
 * unique "initWork" chain, so they run after the work already queued there. Ad-blocking changes
 * are also posted as a sticky EventBus event and broadcast to the home-screen widget.
 */
package com.talbebex.services;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import androidx.work.ExistingWorkPolicy;

import app.network.Session;

import com.talbebex.privatewifi.SquareVpnAppWidget;
import com.talbebex.services.pojo.SetupConnectionRawResponse;
import com.talbebex.worker.StartDnsWorker;
import com.talbebex.worker.UpdateAdBlockingStateWorker;
import com.talbebex.worker.UpdateServicesSettingsWorker;

import compression.CompressionLevel;

import events.AdBlockingStateEvent;
import events.DnsStateEvent;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkContinuation;
import androidx.work.WorkManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.log.AppLog;

import app.ui2.ServicePrefs;

import androidx.core.util.Pair;

import org.greenrobot.eventbus.EventBus;

public class ServiceUpdateHelper {
    private static final String TAG_UPDATE_SERVICES_SETTINGS = "tuss";

    /**
     * The first-launch flag defaults to true, so a missing entry counts as not logged in.
     */
    public static boolean isLoggedIn() {
        return !ServicePrefs.prefs.getBoolean("com.talbebex.utilities.PrefsManager.isFirstLaunch", true);
    }

    /**
     * ovpn_android is always 1, and the stored dns ip is sent as vpnhost, which Retrofit omits
     * when it is null. A null enableAdBlocking keeps the stored ad-blocking state.
     */
    public static SetupConnectionRawResponse callSetupConnection(MobileService service, Boolean enableAdBlocking) {
        return service.setupConnection(
                Session.getApplicationId(),
                Session.getEmail(),
                Session.getEncryptedPassword(),
                Session.getOrCreateDeviceId(),
                1,
                ServicePrefs.prefs.getString("com.talbebex.utilities.PrefsManager.dnsIp", null),
                Session.getServerListVersion(),
                Session.getServerIp(),
                setupServices(enableAdBlocking));
    }

    /**
     * Turns each enabled-service pair into a query entry "services[<id>]" with a value of "on" or
     * "off". A non-null enableAdBlocking overrides the stored state of service "100000".
     * Throws if getEnabledServices returns null.
     */
    private static Map<String, String> setupServices(Boolean enableAdBlocking) {
        Set<Pair<String, Boolean>> enabledServices = ServicePrefs.getEnabledServices();
        // Each pair yields one entry; two pairs with the same id but different flags would leave
        // only whichever is put last.
        Map<String, String> result = new HashMap<>(enabledServices.size());
        for (Pair<String, Boolean> enabledService : enabledServices) {
            String key = enabledService.first;

            String value;
            if (SetServicesRequest.VIDEO_OPTIMIZATION_SERVICE_ID.equals(key)) {
                // This service carries the stored compression level instead of an on/off state
                int index = ServicePrefs.prefs.getInt("com.talbebex.utilities.PrefsManager.compressionLevel", 1);
                // The value is "0:" followed by the upper-cased toString of the CompressionLevel
                // constant at the stored index, which defaults to 1.
                value = "0:" + CompressionLevel.values()[index].toString().toUpperCase(Locale.US);
            } else {
                boolean enabled;
                if (enableAdBlocking != null && SetServicesRequest.AD_BLOCKING_SERVICE_ID.equals(key)) {
                    enabled = enableAdBlocking;
                } else {
                    enabled = enabledService.second;
                }
                value = enabled ? "on" : "off";
            }

            // For example, key "100000" with enableAdBlocking set to false gives services[100000]
            // = off.
            result.put("services[" + key + "]", value);
        }
        return result;
    }

    public static void updateAdBlocking(Context context, boolean enable) {
        AppLog.debug(">> updateAdBlocking()");
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(UpdateAdBlockingStateWorker.class);
        HashMap<String, Object> values = new HashMap<>();
        // The flag reaches UpdateAdBlockingStateWorker as input data under the key isEnabled.
        values.put("isEnabled", enable);
        Data inputData = new Data.Builder().putAll(values).build();
        builder.setInputData(inputData);
        OneTimeWorkRequest updateAdBlockingStateWorkRequest = builder.build();
        WorkManager workManager = WorkManager.getInstance(context);
        // Once the enabled services are loaded, the job runs on its own; otherwise it is appended
        // to the unique "initWork" chain and starts only after the work already there finishes.
        if (ServicePrefs.getEnabledServices() != null) {
            workManager.enqueue(updateAdBlockingStateWorkRequest);
        } else {
            workManager.enqueueUniqueWork("initWork", ExistingWorkPolicy.APPEND, updateAdBlockingStateWorkRequest);
        }
        // Posted as sticky, so subscribers that register later still receive the latest state.
        EventBus.getDefault().postSticky(new AdBlockingStateEvent(enable));
        // The widget redraws its ad-blocking button with the new state.
        context.sendBroadcast(widgetUpdateIntent(context).putExtra("com.talbebex.privatewifi.VpnAppWidget.adBlockingState", enable));
    }

    /** An update of every placed SquareVpnAppWidget. */
    public static Intent widgetUpdateIntent(Context context) {
        // An explicit intent aimed at the widget's provider class, carrying the ids that
        // AppWidgetManager reports for that same class.
        return new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, context, SquareVpnAppWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(context)
                        .getAppWidgetIds(new ComponentName(context, SquareVpnAppWidget.class)));
    }

    public static void updateServicesFromPrefs(Context context) {
        AppLog.debug(">> updateServicesFromPrefs()");
        DnsStateEvent event = EventBus.getDefault().getStickyEvent(DnsStateEvent.class);
        // Only while the sticky DNS state reports the service connected: cancel the work under
        // the settings tag, then queue a new settings update under that same tag.
        if (event != null && event.connected) {
            WorkManager workManager = WorkManager.getInstance(context);
            // Replaces any queued or running job with this tag by a fresh one, so repeated calls
            // do not stack up settings updates.
            workManager.cancelAllWorkByTag(TAG_UPDATE_SERVICES_SETTINGS);
            OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(UpdateServicesSettingsWorker.class);
            builder.addTag(TAG_UPDATE_SERVICES_SETTINGS);
            workManager.enqueue(builder.build());
        }
    }

    /**
     * Cancels only jobs tagged by updateServicesFromPrefs; the jobs that startDns queues carry no
     * such tag and are not affected.
     */
    public static void stopSessionMaintainer(Context context) {
        AppLog.debug(">> stopSessionMaintainer()");
        WorkManager workManager = WorkManager.getInstance(context);
        workManager.cancelAllWorkByTag(TAG_UPDATE_SERVICES_SETTINGS);
    }

    public static void startDns(Context context) {
        AppLog.debug(">> startDns");
        // VpnService.prepare returns null only when VPN permission has already been granted;
        // otherwise nothing is queued.
        if (VpnService.prepare(context) == null) {
            OneTimeWorkRequest startDnsWorkRequest = OneTimeWorkRequest.from(StartDnsWorker.class);
            OneTimeWorkRequest updateServicesSettingsWorkRequest = OneTimeWorkRequest.from(UpdateServicesSettingsWorker.class);
            WorkManager workManager = WorkManager.getInstance(context);
            WorkContinuation continuation;
            // The settings update runs first, followed by StartDnsWorker, which WorkManager starts
            // only after the first job succeeds.
            if (ServicePrefs.getEnabledServices() != null) {
                continuation = workManager.beginWith(Collections.singletonList(updateServicesSettingsWorkRequest));
            } else {
                continuation = workManager.beginUniqueWork("initWork", ExistingWorkPolicy.APPEND, Collections.singletonList(updateServicesSettingsWorkRequest));
            }
            continuation.then(Collections.singletonList(startDnsWorkRequest))
                    .enqueue();
        }
    }
}
