package config;

import android.content.Context;

import com.privatewifi.datacompress.hybrid.R;

/**
 * Build settings and the application context, set once by PrivateWifiApplication.onCreate.
 */
public class AppConfig {

    public static Context context;

    /**
     * False: the application id follows the app_id string resource, not a stored value.
     */
    public static final boolean useStoredAppId = false;

    /**
     * Debug builds log whole HTTP bodies.
     */
    public static boolean isDebug;

    /**
     * The is_from_store boolean resource: the build is installed from the Play Store.
     */
    public static boolean playStoreBuild;

    /**
     * The 1-device and 3-device plans are both sold.
     */
    public static final boolean multiDeviceEnabled = true;

    public static boolean isRestrictedBuild() {
        return false;
    }

    public static String getAppName(Context ctx) {
        return ctx.getString(R.string.app_name);
    }

    /**
     * The brand name to show in titles; null, as this build has no branding, keeps the layout's
     * title.
     */
    public static String getDisplayName() {
        return null;
    }
}
