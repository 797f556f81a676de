/*
 * Runs the app's workers through WorkManager against the replacement backend and checks what they
 * store or send. IpResolver saves the DNS address and cluster name from the server's settings, and
 * the two settings workers post a setup_connection built from the stored account, services and
 * preferences. Each run enqueues one request and idles until it finishes; lastSetup then reads
 * back the newest setup_connection the server recorded for the account.
 */
package com.talbebex.worker;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.core.util.Pair;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.network.Session;
import app.ui2.ServicePrefs;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import testing.AppTest;

public class WorkersTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Enqueues the request, runs the main looper until the work is finished (for at most ten
     * seconds), then returns its final state.
     */
    private WorkInfo.State run(OneTimeWorkRequest request) throws Exception {
        WorkManager.getInstance(context).enqueue(request);
        idleUntil(() -> state(request).isFinished());
        return state(request);
    }

    /**
     * Blocks on WorkManager's future; checked exceptions become an AssertionError, so the lambda
     * in run can call this method.
     */
    private WorkInfo.State state(OneTimeWorkRequest request) {
        try {
            return WorkManager.getInstance(context).getWorkInfoById(request.getId()).get().getState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The last setup_connection the server received for this account. */
    private static Map<String, String> lastSetup(String email) {
        List<Map<String, String>> all = server.setupConnections();
        // Scans from the end, so when the server holds several setups for the email, as it does
        // after both workers here, the newest one wins.
        for (int i = all.size() - 1; i >= 0; i--) {
            if (email.equals(all.get(i).get("email"))) {
                return all.get(i);
            }
        }
        throw new AssertionError("no setup_connection for " + email);
    }

    @Test
    public void ipResolverStoresTheDnsAddressAndClusterFromInit() throws Exception {
        server.setting("vpnclosesthost", "10.8.0.53");
        try {
            assertEquals(WorkInfo.State.SUCCEEDED, run(OneTimeWorkRequest.from(IpResolver.class)));
        } finally {
            server.setting("vpnclosesthost", "127.0.0.1");
        }
        assertEquals("10.8.0.53", ServicePrefs.prefs.getString("com.talbebex.utilities.PrefsManager.dnsIp", null));
        assertEquals("Local", ServicePrefs.prefs.getString("com.talbebex.utilities.PrefsManager.clusterName", null));
    }

    @Test
    public void settingsWorkersSendTheStoredServicesAndFailOnTheRefusal() throws Exception {
        String email = "w2-services@example.com";
        server.addAccount(email, "secret2", "subscription", 3);
        signIn(email, "secret2");
        server.addDevice(email, Session.getOrCreateDeviceId(), "Phone");
        ServicePrefs.saveServices(Set.of(new Pair<>("10", true), new Pair<>("100000", false),
                new Pair<>("1000000", false), new Pair<>("10000000", true)));
        // commit writes synchronously, so the compression level and DNS address are stored before
        // the worker reads them; the DNS address is expected back as vpnhost.
        ServicePrefs.prefs.edit().putInt("com.talbebex.utilities.PrefsManager.compressionLevel", 2)
                .putString("com.talbebex.utilities.PrefsManager.dnsIp", "10.1.2.3").commit();

        // The worker is expected to end FAILED on the server's refusal, yet the server has still
        // recorded the setup it sent.
        assertEquals(WorkInfo.State.FAILED, run(OneTimeWorkRequest.from(UpdateServicesSettingsWorker.class)));
        Map<String, String> setup = lastSetup(email);
        assertEquals(Session.getApplicationId(), setup.get("appid"));
        assertEquals(Session.getOrCreateDeviceId(), setup.get("devid"));
        assertEquals(Session.getEncryptedPassword(), setup.get("encrypted_password"));
        assertEquals("10.1.2.3", setup.get("vpnhost"));
        // Stored services become these values: true for 10 gives on, false gives off, and true for
        // 10000000 gives 0:MAX.
        assertEquals("on", setup.get("services[10]"));
        assertEquals("off", setup.get("services[100000]"));
        assertEquals("off", setup.get("services[1000000]"));
        assertEquals("0:MAX", setup.get("services[10000000]"));

        // The ad-blocking worker's input overrides the stored ad-blocking state only.
        OneTimeWorkRequest adBlocking = new OneTimeWorkRequest.Builder(UpdateAdBlockingStateWorker.class)
                .setInputData(new Data.Builder().putBoolean("isEnabled", true).build()).build();
        assertEquals(WorkInfo.State.FAILED, run(adBlocking));
        setup = lastSetup(email);
        assertEquals("on", setup.get("services[100000]"));
        assertEquals("off", setup.get("services[1000000]"));
        assertEquals("0:MAX", setup.get("services[10000000]"));
    }
}
