/*
 * Runs once per process, before any activity or service. It fills the static AppConfig and
 * ServicePrefs fields, points the Spice service at the server base URL, and sets up WorkManager on
 * one shared thread. It also keeps userDataExists in step with the stored credentials by listening
 * to the TALBEBEX_PREFS file.
 */
package com.talbebex.app;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.preference.PreferenceManager;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.privatewifi.datacompress.hybrid.R;
import com.talbebex.privatewifi.HomeActivity;
import com.talbebex.services.spice.PWFSpiceServiceConfig;
import com.talbebex.services.spice.PwfRetrofitSpiceService;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.network.Session;
import app.ui2.ServicePrefs;
import config.AppConfig;

/**
 * Sets the shared context, preferences and server URL, and starts WorkManager, before any other
 * component runs.
 */
public class PrivateWifiApplication extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * One background thread for WorkManager's own tasks and the workers.
     */
    static final Executor WORK = Executors.newSingleThreadExecutor();

    /**
     * True while an e-mail and an encrypted password are stored.
     */
    public boolean userDataExists;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so these statics hold their values before any other code of the app can
        // read them.
        AppConfig.context = getApplicationContext();
        AppConfig.isDebug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        AppConfig.playStoreBuild = getResources().getBoolean(R.bool.is_from_store);
        ServicePrefs.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        PWFSpiceServiceConfig.init(getString(R.string.server_base_url));
        // Manual init: the manifest has no androidx.startup provider.
        WorkManager.initialize(this, new Configuration.Builder()
                .setExecutor(WORK)
                .setTaskExecutor(WORK)
                .build());
        PwfRetrofitSpiceService.setPendingIntent(PendingIntent.getActivity(this, 0,
                new Intent(this, HomeActivity.class), 0));

        // Computed here and again on every change to TALBEBEX_PREFS, so readers get the current
        // credential state without asking Session themselves.
        userDataExists = Session.getEmail() != null && Session.getEncryptedPassword() != null;
        getSharedPreferences("TALBEBEX_PREFS", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Runs for every key; it reads Session again instead of looking at which key changed.
        userDataExists = Session.getEmail() != null && Session.getEncryptedPassword() != null;
    }
}
