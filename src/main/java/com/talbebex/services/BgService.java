/*
 * Runs a foreground service that shows a persistent notification while the DNS tunnel is connected
 * or auto-connect on boot is enabled. updateState is the entry point: it reads the stored
 * auto-connect setting and the last sticky DnsStateEvent, then sends the start or the stop action
 * to onStartCommand. The start action creates the notification channel before posting the
 * notification, because from Android O a notification on an unknown channel is not shown. The stop
 * action stops the service.
 */
package com.talbebex.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.talbebex.privatewifi.HomeActivity;
import com.privatewifi.datacompress.hybrid.R;

import config.AppConfig;

import events.DnsStateEvent;

import androidx.core.app.NotificationCompat;

import org.greenrobot.eventbus.EventBus;

public class BgService extends Service {

    private static final String CHANNEL_ID = "bgService";

    private static final String ACTION_STOP = "actionStop";

    private static final String ACTION_START = "actionStart";

    /**
     * Kept fixed so later calls update the same notification.
     */
    private static final int NOTIFICATION_ID = 1732766384;

    /**
     * Tapping the notification opens HomeActivity. After startForegroundService the service has to
     * call startForeground within a short time or the system raises an error, which is why the
     * start action always reaches this call.
     */
    private void startNotification() {
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, HomeActivity.class), 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(getApplicationInfo().icon);
        builder.setContentTitle(getString(R.string.notif_title, AppConfig.getAppName(this)));
        builder.setContentText(getText(R.string.notif_text));

        startForeground(NOTIFICATION_ID, builder.build());
    }

    /**
     * Example: a sticky event with connected false and auto-connect off sends the stop action,
     * while either flag being true sends start. A missing sticky event counts as not connected.
     * From Android O the start path uses startForegroundService, which obliges the service to call
     * startForeground.
     */
    public static void updateState(Context context) {
        boolean autoConnectOnBoot = ServicesStorage.loadAutoConnectionSettings();

        DnsStateEvent dnsState = EventBus.getDefault().getStickyEvent(DnsStateEvent.class);
        boolean stickyActive = dnsState != null && dnsState.connected;

        if (stickyActive || autoConnectOnBoot) {
            Intent intent = new Intent(context, BgService.class).setAction(ACTION_START);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                context.startService(intent);
            } else {
                context.startForegroundService(intent);
            }
        } else {
            context.startService(new Intent(context, BgService.class).setAction(ACTION_STOP));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        switch (intent.getAction()) {
            case ACTION_START:
                createChannel();
                startNotification();
                break;

            case ACTION_STOP:
                stopSelf();
                break;
        }

        // If the process is killed, the system restarts the service with the last intent, so the
        // last start or stop action runs again.
        return START_REDELIVER_INTENT;
    }

    private void createChannel() {
        // Creating a channel that already exists only updates it, so this can run on every start.
        // Low importance keeps the notification silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class)
                    .createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                            getString(R.string.bgService_channelName),
                            NotificationManager.IMPORTANCE_LOW));
        }
    }
}
