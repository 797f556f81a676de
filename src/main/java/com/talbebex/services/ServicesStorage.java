/*
 * Persists per-key connection settings as Gson JSON strings, and a single auto-connection flag, in
 * the app's default SharedPreferences, reached through the static AppConfig.context. Loading a key
 * that was never stored yields a new ConnectionSettings filled from the two private default
 * builders rather than null, so callers can read the options right away. Writes use apply(), which
 * updates the in-memory preferences at once and flushes them to disk in the background.
 */
package com.talbebex.services;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import config.AppConfig;

public final class ServicesStorage {

    public static final String AUTO_STATE_KEY = "AUTO_STATE_KEY";
    public static final String SECURE_WIFI_SETTING_TYPE = "SECURE_WIFI_SETTING_TYPE";
    public static final String UNSECURE_WIFI_SETTING_TYPE = "UNSECURE_WIFI_SETTING_TYPE";
    public static final String CELLULAR_SETTING_TYPE = "CELLULAR_SETTING_TYPE";

    /**
     * Returns the deserialized object when the key holds JSON. A missing key gives defaults that
     * are not written back, so only a later store call persists them.
     */
    public static ConnectionSettings loadConnectionSettingsFromSharedPreferences(String connectionSettingsKey) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AppConfig.context);
        String jSonStored = settings.getString(connectionSettingsKey, null);
        ConnectionSettings connectionSettings;
        if (jSonStored != null) {
            connectionSettings = new Gson().fromJson(jSonStored, ConnectionSettings.class);
        } else {
            connectionSettings = new ConnectionSettings();
            // default setting
            connectionSettings.setEncryptionConnectionOptions(getDefaultEncryptionConnectionOptions());
            connectionSettings.setCompressionConnectionOptions(getDefaultCompressionConnectionOptions());
        }
        return connectionSettings;
    }

    public static void storeConnectionSettingsFromSharedPreferences(String connectionSettingsKey, ConnectionSettings connectionSettings) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AppConfig.context);
        Gson gson = new Gson();
        String jSon = gson.toJson(connectionSettings);
        settings.edit().putString(connectionSettingsKey, jSon).apply();
    }

    /**
     * Defaults to true, so auto-connection stays on until storeAutoConnectionSettings(false) has
     * been called.
     */
    public static boolean loadAutoConnectionSettings() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AppConfig.context);
        return settings.getBoolean(AUTO_STATE_KEY, true);
    }

    public static void storeAutoConnectionSettings(boolean newState) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AppConfig.context);
        settings.edit().putBoolean(AUTO_STATE_KEY, newState).apply();
    }

    private static ConnectionSettings.ServiceConnectionOptions getDefaultEncryptionConnectionOptions() {
        ConnectionSettings.ServiceConnectionOptions options = new ConnectionSettings.ServiceConnectionOptions();
        options.setSecureWiFiState(false);
        options.setUnsecureWiFiState(false);
        options.setCellularState(false);
        return options;
    }

    /**
     * Encryption defaults are off on all three network types, but compression starts on for
     * cellular only.
     */
    private static ConnectionSettings.ServiceConnectionOptions getDefaultCompressionConnectionOptions() {
        ConnectionSettings.ServiceConnectionOptions options = new ConnectionSettings.ServiceConnectionOptions();
        options.setSecureWiFiState(false);
        options.setUnsecureWiFiState(false);
        options.setCellularState(true);
        return options;
    }
}
