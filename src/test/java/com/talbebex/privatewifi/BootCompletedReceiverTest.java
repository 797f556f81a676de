/*
 * Checks what the app does when the device finishes booting, by sending a boot broadcast twice for
 * a signed-in account, first with a network and then without one. With a network, both the DNS
 * start worker and the settings worker are expected to end FAILED. The server must still have
 * received a setup with services[100000] on, and no service may be started. With no active
 * network, the same broadcast must instead start DnsService with the stop action.
 */
package com.talbebex.privatewifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.work.WorkInfo;

import com.talbebex.services.DnsService;
import com.talbebex.worker.NewWork;
import com.talbebex.worker.StartDnsWorker;
import com.talbebex.worker.UpdateServicesSettingsWorker;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

import testing.AppTest;

public class BootCompletedReceiverTest extends AppTest {
    /**
     * The Robolectric application that receives the broadcasts and whose shadow records the
     * services they start.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void bootWithAutoConnectStartsDnsThroughTheRefusedSettingsChain() {
        String email = "b12-boot@example.com";
        // Uses the widget test's account setup, so the same class's lastSetup can later read what
        // the server received for this email.
        SquareVpnAppWidgetTest.signedInWithServices(email, true);
        ShadowVpnService.setPrepareResult(null); // VPN consent given before the restart
        String startDns = StartDnsWorker.class.getName(), settings = UpdateServicesSettingsWorker.class.getName();
        // Built before the broadcast with both worker class names, which are later passed to
        // finished to read each worker's final state.
        NewWork work = new NewWork(context, startDns, settings);

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // FAILED is the expected end for both workers, yet the settings reached the server, as the
        // next check on the last setup shows.
        assertEquals(WorkInfo.State.FAILED, work.finished(startDns));
        assertEquals(WorkInfo.State.FAILED, work.finished(settings));
        assertEquals("on", SquareVpnAppWidgetTest.lastSetup(email).get("services[100000]"));
        // On this refused path nothing may have been queued as a started service.
        assertNull(shadowOf(context).getNextStartedService());

        // Booted with no network: auto-connect stops DNS instead.
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        // A null active network info makes the connectivity shadow report no connection at all.
        shadowOf(manager).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The always-true condition only gives pending work a pass before the started-service
        // queue is read.
        idleUntil(() -> true);
        Intent stop = shadowOf(context).getNextStartedService();
        assertEquals(DnsService.class.getName(), stop.getComponent().getClassName());
        assertEquals("stop", stop.getAction());
    }
}
