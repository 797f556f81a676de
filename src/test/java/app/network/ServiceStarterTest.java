/*
 * Sends connectivity broadcasts to the receiver that ServiceStarter.register installs, and checks
 * what work each network change leads to. With an account signed in, its device added and two
 * services stored, a VPN change queues nothing, and a Wi-Fi change with auto-connect on runs the
 * DNS-start work. With auto-connect off and DNS reported connected, a mobile change runs the
 * "tuss" work, and the server receives the stored service states. freshProcess clears the static
 * registration flag and sticky events before each test.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.work.WorkInfo;

import com.talbebex.services.DnsService;
import com.talbebex.services.ServicesStorage;
import com.talbebex.services.ShadowVpnServiceBuilder;
import com.talbebex.worker.NewWork;
import com.talbebex.worker.StartDnsWorker;

import app.ui2.ServicePrefs;
import androidx.core.util.Pair;

import events.DnsStateEvent;

import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVpnService;

import testing.AppTest;

@Config(shadows = ShadowVpnServiceBuilder.class)
public class ServiceStarterTest extends AppTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() {
        // A new process: nothing registered, no DNS state yet.
        ServiceStarter.registered = false;
        // A sticky DnsStateEvent left by an earlier test would otherwise look like DNS already
        // running.
        EventBus.getDefault().removeAllStickyEvents();
    }

    private void networkChange(int type) {
        // Builds a CONNECTED, available NetworkInfo of the given type with subtype 0 and
        // broadcasts it as a connectivity change.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(
                ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED)));
        idleUntil(() -> true);
    }

    @Test
    public void connectedNetworkStartsDnsOrSendsStoredServices() {
        String email = "n12-network@example.com";
        server.addAccount(email, "secret7", "subscription", 3);
        signIn(email, "secret7");
        server.addDevice(email, Session.getOrCreateDeviceId(), "Phone");
        // Service 10 is stored off and service 100000 on. The last two assertions expect exactly
        // these states in the request the server receives.
        ServicePrefs.saveServices(Set.of(new Pair<>("10", false), new Pair<>("100000", true)));
        ServiceStarter.register(context); // as HomeActivity does on create
        // A null prepare result makes VpnService.prepare report that no consent dialog is needed.
        ShadowVpnService.setPrepareResult(null); // VPN consent given on the home screen
        String startDns = StartDnsWorker.class.getName();
        NewWork work = new NewWork(context, startDns, "tuss");

        // The VPN's own network is no reason to start anything.
        networkChange(ConnectivityManager.TYPE_VPN);
        // A VPN-type change leaves no DNS-start work recorded at all.
        assertTrue(work.of(startDns).isEmpty());

        // Auto-connect on: a connected network starts DNS work.
        networkChange(ConnectivityManager.TYPE_WIFI);
        // What matters is that the Wi-Fi change queued the DNS-start work and it ran to an end,
        // which is asserted as FAILED.
        assertEquals(WorkInfo.State.FAILED, work.finished(startDns));

        // Auto-connect off, DNS running: the stored services are sent instead.
        ServicesStorage.storeAutoConnectionSettings(false);
        ServicePrefs.prefs.edit().putString("com.talbebex.utilities.PrefsManager.dnsIp", "10.8.0.1").commit();
        Robolectric.buildService(DnsService.class, new Intent(context, DnsService.class).setAction("start"))
                .create().startCommand(0, 1);
        assertTrue(EventBus.getDefault().getStickyEvent(DnsStateEvent.class).connected);
        // Counting the requests already sent lets the check below look only at those sent after
        // the mobile change.
        int before = server.setupConnections().size();
        networkChange(ConnectivityManager.TYPE_MOBILE);
        assertEquals(WorkInfo.State.FAILED, work.finished("tuss"));
        // Still one DNS-start entry: the mobile change did not queue another.
        assertEquals(1, work.of(startDns).size());
        // Of the new requests, the first one for this account's e-mail holds the services sent.
        Map<String, String> setup = server.setupConnections().subList(before, server.setupConnections().size())
                .stream().filter(sent -> email.equals(sent.get("email"))).findFirst().orElseThrow();
        assertEquals("off", setup.get("services[10]"));
        assertEquals("on", setup.get("services[100000]"));
    }
}
