/*
 * Runs a VPN service that builds a tunnel with one address, one DNS server and no routes, using
 * the DNS address saved in ServicePrefs. start and stop send actions to onStartCommand, which
 * opens or closes the tunnel, posts a sticky DnsStateEvent, and then refreshes BgService and the
 * widget. isDnsWorking guards both paths, so a repeated start or stop posts no extra event.
 */
package com.talbebex.services;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;

import app.log.AppLog;

import events.DnsStateEvent;

import java.io.IOException;

import app.ui2.ServicePrefs;

import org.greenrobot.eventbus.EventBus;

public class DnsService extends VpnService {

    private static final String ACTION_STOP = "stop";

    private static final String ACTION_START = "start";

    private ParcelFileDescriptor parcelFileDescriptor;

    private boolean isDnsWorking;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY can restart the service with a null intent; in that case only the state
        // refresh below runs.
        if (intent != null) {
            switch (intent.getAction()) {
                case ACTION_START:
                    String dnsIp = ServicePrefs.prefs.getString("com.talbebex.utilities.PrefsManager.dnsIp", null);
                    startDns(dnsIp);
                    break;
                case ACTION_STOP:
                    stopDns();
                    break;
            }
        }

        // Runs for every command, so the foreground notification follows the sticky state that was
        // just posted.
        BgService.updateState(this);
        // The widget redraws its VPN button with the new state.
        sendBroadcast(ServiceUpdateHelper.widgetUpdateIntent(this));

        return START_STICKY;
    }

    public static void start(Context context) {
        context.startService(new Intent(context, DnsService.class).setAction(ACTION_START));
    }

    /**
     * establish returns null when the app has not been prepared as the active VPN app.
     */
    private void startDns(String dnsIp) {
        if (!isDnsWorking) {
            AppLog.debug("Setting DNS ip to %s", dnsIp);
            parcelFileDescriptor = new Builder()
                    .addAddress("10.0.0.1", 24)
                    .addDnsServer(dnsIp)
                    .establish();
            // Without a tunnel DNS is not marked working, so a later start tries again.
            if (parcelFileDescriptor == null) return;
            isDnsWorking = true;

            EventBus.getDefault().postSticky(new DnsStateEvent(true, SystemClock.elapsedRealtime()));
        }
    }

    @Override
    public void onDestroy() {
        // A revoked VPN, or a service destroyed without the stop command, still closes the tunnel.
        stopDns();
        super.onDestroy();
    }

    public static void stop(Context context) {
        context.startService(new Intent(context, DnsService.class).setAction(ACTION_STOP));
    }

    /**
     * Closing the descriptor tears down the tunnel. The stop event and the session maintainer
     * shutdown happen only on a real transition, but the service stops itself in every case.
     */
    private void stopDns() {
        if (isDnsWorking) {
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            isDnsWorking = false;

            EventBus.getDefault().postSticky(new DnsStateEvent(false, SystemClock.elapsedRealtime()));

            ServiceUpdateHelper.stopSessionMaintainer(this);
        }

        stopSelf();
    }
}
