package com.talbebex.services.spice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.os.Build;

import config.AppConfig;
import log.AppLog;
import app.ui2.OkHttpLogger;
import res.R;

import com.talbebex.services.BodyCallAdapterFactory;
import com.talbebex.services.MobileService;
import com.talbebex.services.UserArgentInterceptor;

import j2.x_2;

import m.j_2;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.util.Objects;

public class PwfRetrofitSpiceService extends x1.a_2 {
    private static final String CHANNEL_ID = "PwfRetrofitSpiceService";
    private static final int NOTIFICATION_ID = 1677486553;

    /**
     * Static so setPendingIntent can be called before the service exists; every instance reads the
     * latest value.
     */
    private static PendingIntent pendingIntent;

    @Override
    public Notification createDefaultNotification() {
        // The channel id matches the channel created in createNotificationChannel.
        j_2 builder = new j_2(this, CHANNEL_ID);
        // Without a pending intent the builder gets no icon, title or text, and the notification
        // is built from the bare builder.
        if (pendingIntent != null) {
            builder.f = pendingIntent;
            builder.j.icon = getApplicationInfo().icon;
            builder.c(getString(R.string.notif_title, AppConfig.getAppName(this)));
            builder.b(getText(R.string.notif_text));
        }
        return builder.a();
    }

    @Override
    public Retrofit.Builder createRestAdapterBuilder() {
        t2.a_2 logging = new t2.a_2(new OkHttpLogger());
        // Passes 4 to the logging interceptor in debug builds and 1 otherwise.
        logging.d(AppConfig.isDebug ? 4 : 1);

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(getServerUrl());

        x_2.b_2 httpClientBuilder = new x_2.b_2();
        UserArgentInterceptor mUserAgentInterceptor = new UserArgentInterceptor(this);
        // The user-agent interceptor is added before the logging interceptor, so it runs first in
        // the chain.
        httpClientBuilder.d.add(mUserAgentInterceptor);
        httpClientBuilder.d.add(logging);
        builder.b = new x_2(httpClientBuilder);

        builder.e.add(new BodyCallAdapterFactory());

        Converter.Factory converterFactory = getConverterFactory();
        // Fails fast with "factory == null" if getConverterFactory returns null, instead of
        // failing later when Retrofit builds.
        Objects.requireNonNull(converterFactory, "factory == null");
        builder.d.add(converterFactory);

        return builder;
    }

    private void createNotificationChannel() {
        // NotificationChannel exists only from API 26; on older versions the notification is used
        // without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            // IMPORTANCE_MIN keeps the required foreground notification as unobtrusive as
            // possible.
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
        // The channel must exist before startForeground posts the notification on API 26 and
        // newer.
        createNotificationChannel();
        startForeground(NOTIFICATION_ID, createDefaultNotification());
        AppLog.log("Service started in foreground");
    }
}
