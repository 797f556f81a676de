/*
 * Sets every subscription flag to false in default shared preferences, using the global context
 * from AppConfig. When the multi-device setting is on, four per-device-count keys are cleared.
 * When it is off, two plain keys are cleared. The keys of the other set are left as they are.
 */
package app.ui2;

import android.content.Context;
import android.preference.PreferenceManager;

import config.AppConfig;

/**
 * Reset subscription status for all built-in subscription keys
 */
public class SubscriptionPrefsReset {
    public static void resetSubscriptionKeys() {
        Context context = AppConfig.context;
        if(AppConfig.multiDeviceEnabled) {
            // Each line opens and applies its own editor. apply writes to disk asynchronously, but
            // the in-memory values change at once, so reads right after this call see false.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("MONTHLY_SUBSCRIPTION_ONE_DEVICE_KEY", false).apply();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("MONTHLY_SUBSCRIPTION_THREE_DEVICES_KEY", false).apply();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("ANNUAL_SUBSCRIPTION_ONE_DEVICE_KEY", false).apply();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("ANNUAL_SUBSCRIPTION_THREE_DEVICES_KEY", false).apply();
        } else {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("MONTHLY_SUBSCRIPTION_KEY", false).apply();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("ANNUAL_SUBSCRIPTION_KEY", false).apply();
        }
    }
}
