/*
 * Runs the RoboSpice request service as a foreground service and builds the Retrofit client it
 * uses. On creation it registers MobileService, creates a minimum-importance notification channel
 * on Android 8 and later, and starts in the foreground with a notification whose content depends
 * on a pending intent set statically beforehand. The Retrofit builder points at the URL from
 * PWFSpiceServiceConfig and adds user-agent and logging interceptors, a body call adapter and the
 * inherited converter factory.
 */
package com.talbebex.services.spice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.os.Build;

import config.AppConfig;
import app.log.AppLog;
import app.ui2.OkHttpLogger;
import com.privatewifi.datacompress.hybrid.R;

import com.talbebex.services.BodyCallAdapterFactory;
import com.talbebex.services.MobileService;
import com.talbebex.services.UserAgentInterceptor;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import androidx.core.app.NotificationCompat;

import com.octo.android.robospice.retrofit2.RetrofitSpiceService;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.util.Objects;

public class PwfRetrofitSpiceService extends RetrofitSpiceService {
    private static final String CHANNEL_ID = "PwfRetrofitSpiceService";
    private static final int NOTIFICATION_ID = 1677486553;

    /**
     * Static, so every instance shares it; it must be set through setPendingIntent before the
     * service is created for the notification to carry content.
     */
    private static PendingIntent pendingIntent;

    @Override
    public Notification createDefaultNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        // Without a pending intent, the notification is built with no icon, title or text.
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
            builder.setSmallIcon(getApplicationInfo().icon);
            builder.setContentTitle(getString(R.string.notif_title, AppConfig.getAppName(this)));
            builder.setContentText(getText(R.string.notif_text));
        }
        return builder.build();
    }

    @Override
    public Retrofit.Builder createRestAdapterBuilder() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new OkHttpLogger());
        // Logs whole bodies in debug builds and nothing otherwise.
        logging.setLevel(AppConfig.isDebug ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        Retrofit.Builder builder = new Retrofit.Builder();
        // getServerUrl goes through PWFSpiceServiceConfig.getInstance, which throws
        // IllegalStateException if init was never called.
        builder.baseUrl(getServerUrl());

        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.addInterceptor(new UserAgentInterceptor(this));
        // OkHttp runs application interceptors in the order they were added, so the logger sees
        // each request after the user-agent interceptor has handled it.
        httpClientBuilder.addInterceptor(logging);
        builder.client(httpClientBuilder.build());

        builder.addCallAdapterFactory(new BodyCallAdapterFactory());

        Converter.Factory converterFactory = getConverterFactory();
        // Fails at once with "factory == null" if getConverterFactory returns no factory.
        Objects.requireNonNull(converterFactory, "factory == null");
        builder.addConverterFactory(converterFactory);

        return builder;
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26; on earlier versions NotificationCompat
        // ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            NotificationChannel serviceChannel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.notif_channel_request),
                    NotificationManager.IMPORTANCE_MIN
            );
            notificationManager.createNotificationChannel(serviceChannel);
        }
    }

    public static void setPendingIntent(PendingIntent pPendingIntent) {
        pendingIntent = pPendingIntent;
    }

    @Override
    public String getServerUrl() {
        return PWFSpiceServiceConfig.getInstance().getUrl();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        addRetrofitInterface(MobileService.class);
        createNotificationChannel();
        // The channel is created first because, from API 26, a foreground notification must name
        // an existing channel.
        startForeground(NOTIFICATION_ID, createDefaultNotification());
        AppLog.debug("Service started in foreground");
    }
}
