package com.talbebex.privatewifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.work.WorkInfo;

import app.network.Session;
import app.ui2.ServicePrefs;

import com.privatewifi.datacompress.hybrid.R;
import com.talbebex.services.DnsService;
import com.talbebex.services.ShadowVpnServiceBuilder;
import com.talbebex.worker.NewWork;
import com.talbebex.worker.StartDnsWorker;
import com.talbebex.worker.UpdateAdBlockingStateWorker;
import com.talbebex.worker.UpdateServicesSettingsWorker;

import events.AdBlockingStateEvent;
import events.DnsStateEvent;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowVpnService;

import testing.AppTest;

/** The home-screen widget, placed and tapped as a user would, against the replacement server. */
@Config(shadows = ShadowVpnServiceBuilder.class)
public class SquareVpnAppWidgetTest extends AppTest {
    private static final String START_DNS = StartDnsWorker.class.getName(),
            SETTINGS = UpdateServicesSettingsWorker.class.getName(), AD_BLOCKING = UpdateAdBlockingStateWorker.class.getName();
    private final Application context = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
    private NewWork work;

    @Before
    public void clearEvents() {
        EventBus.getDefault().removeAllStickyEvents();
        ShadowVpnServiceBuilder.dnsServer = null;
        work = new NewWork(context, START_DNS, SETTINGS, AD_BLOCKING);
    }

    /** A registered account with this device, signed in, whose services home has fetched. */
    static void signedInWithServices(String email, boolean adBlocking) {
        server.addAccount(email, "secret6", "subscription", 3);
        signIn(email, "secret6");
        server.addDevice(email, Session.getOrCreateDeviceId(), "Phone");
        ServicePrefs.saveServices(Set.of(new Pair<>("10", true), new Pair<>("100000", adBlocking),
                new Pair<>("1000000", true), new Pair<>("10000000", true)));
    }

    /** Taps a widget button and returns the broadcast it sent, once the widget has handled it. */
    private Intent tap(int widgetId, int buttonId) {
        int before = shadowOf(context).getBroadcastIntents().size();
        widgets.getViewFor(widgetId).findViewById(buttonId).performClick();
        idleUntil(() -> shadowOf(context).getBroadcastIntents().size() > before);
        return shadowOf(context).getBroadcastIntents().get(before);
    }

    private String text(int widgetId, int id) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(id)).getText().toString();
    }

    /** The last setup_connection the server received for this account. */
    static Map<String, String> lastSetup(String email) {
        List<Map<String, String>> all = server.setupConnections();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (email.equals(all.get(i).get("email"))) {
                return all.get(i);
            }
        }
        return null;
    }

    @Test
    public void placedSignedOutOffersStartAndSendsAdBlockingToHome() {
        int id = widgets.createWidget(SquareVpnAppWidget.class, R.layout.square_vpn_app_widget);
        assertEquals("Off", text(id, R.id.vpn_status_button));
        assertEquals("Off", text(id, R.id.ad_block_status_button));
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.vpn_connection_progress).getVisibility());

        // Never logged in: Start does nothing.
        assertEquals("com.talbebex.privatewifi.VpnAppWidget.START_VPN_ACTION", tap(id, R.id.vpn_status_button).getAction());
        assertTrue(work.of(SETTINGS).isEmpty());

        // No user data: ad blocking opens home with its warning.
        assertEquals("com.talbebex.privatewifi.VpnAppWidget.ON_AD_BLOCKING_ACTION",
                tap(id, R.id.ad_block_status_button).getAction());
        Intent home = shadowOf(context).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(HomeActivity.VPN_SHOW_AD_BLOCKING_WARNING_ACTION, home.getAction());
        assertTrue(work.of(AD_BLOCKING).isEmpty());

        // Signed in and home opened since, the same Start button starts DNS through the settings
        // chain, which the server refuses, so DNS is not started.
        String email = "w12-start@example.com";
        signedInWithServices(email, false);
        ServicePrefs.prefs.edit().putBoolean("com.talbebex.utilities.PrefsManager.isFirstLaunch", false).commit();
        ShadowVpnService.setPrepareResult(null); // VPN consent given on the home screen
        tap(id, R.id.vpn_status_button);
        assertEquals(WorkInfo.State.FAILED, work.finished(START_DNS));
        assertEquals(WorkInfo.State.FAILED, work.finished(SETTINGS));
        assertEquals("on", lastSetup(email).get("services[10]"));
        assertNull(shadowOf(context).getNextStartedService());
    }

    @Test
    public void signedInUpdateOffersAdBlockingOffAndStopWhileDnsRuns() {
        String email = "w12-stop@example.com";
        signedInWithServices(email, true);
        int id = widgets.createWidget(SquareVpnAppWidget.class, R.layout.square_vpn_app_widget);
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(context, SquareVpnAppWidget.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        idleUntil(() -> "On".equals(text(id, R.id.ad_block_status_button)));
        assertEquals("Off", text(id, R.id.vpn_status_button)); // DNS is not running yet

        // Ad blocking off: posted at once, shown on the widget, and sent to the server, which
        // refuses the connection.
        assertEquals("com.talbebex.privatewifi.VpnAppWidget.OFF_AD_BLOCKING_ACTION",
                tap(id, R.id.ad_block_status_button).getAction());
        assertFalse(EventBus.getDefault().getStickyEvent(AdBlockingStateEvent.class).enabled);
        assertEquals(WorkInfo.State.FAILED, work.finished(AD_BLOCKING));
        assertEquals("Off", text(id, R.id.ad_block_status_button));
        assertEquals("off", lastSetup(email).get("services[100000]"));
        // Tapped again, it is back on.
        work = new NewWork(context, AD_BLOCKING);
        assertEquals("com.talbebex.privatewifi.VpnAppWidget.ON_AD_BLOCKING_ACTION",
                tap(id, R.id.ad_block_status_button).getAction());
        assertEquals(WorkInfo.State.FAILED, work.finished(AD_BLOCKING));
        assertEquals("On", text(id, R.id.ad_block_status_button));

        // DNS started without VPN consent gets no tunnel: it is not running and Start stays.
        ServicePrefs.prefs.edit().putString("com.talbebex.utilities.PrefsManager.dnsIp", "10.8.0.1").commit();
        ServiceController<DnsService> dns = Robolectric.buildService(DnsService.class,
                new Intent(context, DnsService.class).setAction("start")).create().startCommand(0, 1);
        assertEquals("10.8.0.1", ShadowVpnServiceBuilder.dnsServer);
        assertNull(EventBus.getDefault().getStickyEvent(DnsStateEvent.class));
        idleUntil(() -> true);
        assertEquals("Off", text(id, R.id.vpn_status_button));

        // With consent, given once home has opened, the next start runs DNS, and the widget offers Stop.
        ServicePrefs.prefs.edit().putBoolean("com.talbebex.utilities.PrefsManager.isFirstLaunch", false).commit();
        ShadowVpnService.setPrepareResult(null);
        dns.startCommand(0, 2);
        assertTrue(EventBus.getDefault().getStickyEvent(DnsStateEvent.class).connected);
        idleUntil(() -> "On".equals(text(id, R.id.vpn_status_button)));
        while (shadowOf(context).getNextStartedService() != null) {
            // drop the background service's start
        }
        assertEquals("com.talbebex.privatewifi.VpnAppWidget.STOP_VPN_ACTION", tap(id, R.id.vpn_status_button).getAction());
        Intent stop = shadowOf(context).getNextStartedService();
        assertEquals(DnsService.class.getName(), stop.getComponent().getClassName());
        dns.withIntent(stop).startCommand(0, 3);
        assertFalse(EventBus.getDefault().getStickyEvent(DnsStateEvent.class).connected);

        // Stopped, the button offers Start again, which sends the settings to start DNS.
        idleUntil(() -> "Off".equals(text(id, R.id.vpn_status_button)));
        work = new NewWork(context, START_DNS);
        assertEquals("com.talbebex.privatewifi.VpnAppWidget.START_VPN_ACTION", tap(id, R.id.vpn_status_button).getAction());
        assertEquals(WorkInfo.State.FAILED, work.finished(START_DNS));
    }
}
