/*
 * Checks that requests reach the replacement backend. A profile request run through a started
 * SpiceManager returns the account's device list, and GetServicesWorker, run by WorkManager,
 * stores the server's services.
 */
package com.talbebex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.network.Session;
import app.ui2.ServicePrefs;

import com.talbebex.services.pojo.ProfileResponse;
import com.talbebex.worker.GetServicesWorker;

import org.junit.Test;

import testing.AppTest;

public class RequestsReachServerTest extends AppTest {

    @Test
    public void profileRequestRunsThroughStartedSpiceManager() {
        // A trial account with a limit of three devices is signed in locally, with this device
        // listed as Phone, so the profile should report one existing device.
        server.addAccount("ann@example.com", "secret1", "trial", 3);
        signIn("ann@example.com", "secret1");
        server.addDevice("ann@example.com", Session.getOrCreateDeviceId(), "Phone");

        ProfileResponse profile = (ProfileResponse) runRequest(new ProfileRequestHelper.ProfileRequest(true));
        assertEquals("0712", profile.getCode());
        assertEquals(Integer.valueOf(1), profile.getExisting_device_count());
        assertEquals("Phone", profile.getDevlist().get(0).getDeviceName());
    }

    @Test
    public void getServicesWorkerStoresTheServerServices() throws Exception {
        server.addAccount("bob@example.com", "secret2", "subscription", 3);
        signIn("bob@example.com", "secret2");
        server.addDevice("bob@example.com", Session.getOrCreateDeviceId(), "Tablet");

        Context context = RuntimeEnvironment.getApplication();
        OneTimeWorkRequest request = OneTimeWorkRequest.from(GetServicesWorker.class);
        WorkManager.getInstance(context).enqueue(request);
        // The work finishes asynchronously, so the main looper is run until WorkManager reports a
        // finished state, for at most ten seconds.
        idleUntil(() -> stateOf(context, request).isFinished());

        assertEquals(WorkInfo.State.SUCCEEDED, stateOf(context, request));
        assertTrue(ServicePrefs.getEnabledServices().size() >= 4);
    }

    /**
     * Reads the work's current state by blocking on WorkManager's future; its checked exceptions
     * become an AssertionError, so the method can be called inside the idleUntil lambda.
     */
    private static WorkInfo.State stateOf(Context context, OneTimeWorkRequest request) {
        try {
            return WorkManager.getInstance(context).getWorkInfoById(request.getId()).get().getState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
