package com.talbebex.services;

import android.content.Context;
import android.net.VpnService;

import androidx.work.c_2;

import session.Session;

import com.talbebex.services.pojo.SetupConnectionRawResponse;
import com.talbebex.worker.StartDnsWorker;
import com.talbebex.worker.UpdateAdBlockingStateWorker;
import com.talbebex.worker.UpdateServicesSettingsWorker;

import compression.CompressionLevel;

import events.AdBlockingEvent;
import events.ServicesEvent;

import j0.i_2;
import j0.m_2;
import j0.n_2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import logging.AppLog;

import app.ui2.ServicePrefs;

import u.b_2;

/**
 * Builds the setup-connection request and queues the WorkManager jobs that keep service settings,
 * ad blocking and DNS up to date.
 */
public class ServiceUpdateHelper {
    private static final String TAG_UPDATE_SERVICES_SETTINGS = "tuss";

    public static boolean isLoggedIn() {
        // Reads as logged in once the first-launch flag has been set to false; it defaults to not
        // logged in.
        return !ServicePrefs.prefs.getBoolean("com.talbebex.utilities.PrefsManager.isFirstLaunch", true);
    }

    public static SetupConnectionRawResponse callSetupConnection(MobileService service, Boolean enableChildrenProtection) {
        return service.setupConnection(
                Session.getAppId(),
                Session.getEmail(),
                Session.getEncryptedPassword(),
                Session.getDeviceId(),
                1,
                ServicePrefs.prefs.getString("com.talbebex.utilities.PrefsManager.dnsIp", null),
                Session.getServerListVersion(),
                Session.getServerIp(),
                setupServices(enableChildrenProtection));
    }

    /**
     * Turns each enabled-service pair into a query entry "services[<id>]" with a value of "on" or
     * "off". A non-null enableChildrenProtection overrides the stored state of service "100000".
     * Throws if getEnabledServices returns null.
     */
    private static Map<String, String> setupServices(Boolean enableChildrenProtection) {
        Set<b_2<String, Boolean>> enabledServices = ServicePrefs.getEnabledServices();
        Map<String, String> result = new HashMap<>(enabledServices.size());
        for (b_2<String, Boolean> enabledService : enabledServices) {
            String key = enabledService.a;

            String value;
            if ("10000000".equals(key)) {
                // This service carries the stored compression level instead of an on/off state
                int index = ServicePrefs.prefs.getInt("com.talbebex.utilities.PrefsManager.compressionLevel", 1);
                // The index must lie inside the CompressionLevel range or values()[index] throws.
                // Example value: "0:" followed by the level name in upper case.
                value = "0:" + CompressionLevel.values()[index].toString().toUpperCase(Locale.US);
            } else {
                boolean enabled;
                if (enableChildrenProtection != null && "100000".equals(key)) {
                    enabled = enableChildrenProtection;
                } else {
                    // Auto-unboxing throws NullPointerException if the stored flag is null.
                    enabled = enabledService.b;
                }
                value = enabled ? "on" : "off";
            }

            result.put("services[" + key + "]", value);
        }
        return result;
    }

    public static void updateAdBlocking(Context context, boolean enable) {
        AppLog.log(">> updateAdBlocking()");
        n_2.a_2 builder = new i_2.a_2(UpdateAdBlockingStateWorker.class);
        HashMap<String, Object> values = new HashMap<>();
        values.put("isEnabled", enable);
        androidx.work.b_2 inputData = new androidx.work.b_2(values);
        androidx.work.b_2.b(inputData);
        builder.b.e = inputData;
        i_2 updateAdBlockingStateWorkRequest = (i_2) builder.a();
        m_2 workManager = k0.j_2.j(context);
        // Once the service set is known the work is queued directly; before that it is appended
        // behind the unique "initWork" chain so it runs after initialisation.
        if (ServicePrefs.getEnabledServices() != null) {
            workManager.b(updateAdBlockingStateWorkRequest);
        } else {
            workManager.d("initWork", c_2.APPEND, updateAdBlockingStateWorkRequest);
        }
        // The event is posted right away, before the queued work runs.
        v2.b_2.b().j(new AdBlockingEvent(enable));
    }

    public static void updateServicesFromPrefs(Context context) {
        AppLog.log(">> updateServicesFromPrefs()");
        ServicesEvent event = v2.b_2.b().c(ServicesEvent.class);
        // Only when the sticky services event reports the services as enabled: run the task for
        // the settings tag, then queue a new settings update under that same tag.
        if (event != null && event.enabled) {
            k0.j_2 workManager = k0.j_2.j(context);
            // Run the task for the settings tag on the background executor
            t0.b_2 tagRunnable = new t0.b_2(workManager, TAG_UPDATE_SERVICES_SETTINGS);
            ((v0.b_2) workManager.d).a.execute(tagRunnable);
            n_2.a_2 builder = new i_2.a_2(UpdateServicesSettingsWorker.class);
            builder.c.add(TAG_UPDATE_SERVICES_SETTINGS);
            workManager.b(builder.a());
        }
    }

    public static void stopSessionMaintainer(Context context) {
        AppLog.log(">> stopSessionMaintainer()");
        k0.j_2 workManager = k0.j_2.j(context);
        // Run the task for the settings tag on the background executor
        t0.b_2 tagRunnable = new t0.b_2(workManager, TAG_UPDATE_SERVICES_SETTINGS);
        ((v0.b_2) workManager.d).a.execute(tagRunnable);
    }

    public static void startDns(Context context) {
        AppLog.log(">> startDns");
        // A null result from prepare means VPN permission is already granted; without it nothing
        // is queued.
        if (VpnService.prepare(context) == null) {
            i_2 startDnsWorkRequest = i_2.b(StartDnsWorker.class);
            i_2 updateServicesSettingsWorkRequest = i_2.b(UpdateServicesSettingsWorker.class);
            k0.j_2 workManager = k0.j_2.j(context);
            m_2 continuation;
            if (ServicePrefs.getEnabledServices() != null) {
                continuation = workManager.h(Collections.singletonList(updateServicesSettingsWorkRequest));
            } else {
                continuation = workManager.g("initWork", c_2.APPEND, Collections.singletonList(updateServicesSettingsWorkRequest));
            }
            // DNS starts only after the settings update, and that update follows "initWork"
            // whenever the service set is not yet known.
            continuation.f(Collections.singletonList(startDnsWorkRequest))
                    .a();
        }
    }
}
