/*
 * Reads and writes per-install identity and account values in the private TALBEBEX_PREFS
 * preferences through the static AppConfig.context, which must be set before any call.
 * getApplicationId picks an id from stored preferences or from build resources.
 * getOrCreateDeviceId derives a UUID once and stores it for reuse. The remaining getters and
 * setters each touch a single key.
 */
package app.network;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;

import java.util.UUID;

import androidx.core.content.ContextCompat;

import com.privatewifi.datacompress.hybrid.R;

import config.AppConfig;

public class Session
{
    /**
     * With stored ids in use, a missing APP_ID_KEY yields the first fixed fallback. Otherwise
     * R.string.app_id is matched case-insensitively: HYBRID splits on R.bool.is_from_store, the
     * other known values return the constant as spelled in code whatever the resource's case, and
     * anything else throws IllegalStateException.
     */
    public static String getApplicationId()
    {
        Context c = AppConfig.context;

        if (AppConfig.useStoredAppId)
        {
            SharedPreferences pref = c.getSharedPreferences("TALBEBEX_PREFS", Context.MODE_PRIVATE);

            String appId = pref.getString("APP_ID_KEY", null);

            return appId != null ? appId : "APP_ID_PLACEHOLDER_1";
        }
        else
        {
            if ("HYBRID".equalsIgnoreCase(c.getString(R.string.app_id)))
            {
                if (c.getResources().getBoolean(R.bool.is_from_store))
                {
                    return "APP_ID_PLACEHOLDER_2";
                }
                else
                {
                    return "APP_ID_PLACEHOLDER_3";
                }
            }
            else if ("APP_ID_PLACEHOLDER_4".equalsIgnoreCase(AppConfig.context.getString(R.string.app_id)))
            {
                return "APP_ID_PLACEHOLDER_4";
            }
            else if ("APP_ID_PLACEHOLDER_5".equalsIgnoreCase(AppConfig.context.getString(R.string.app_id)))
            {
                return "APP_ID_PLACEHOLDER_5";
            }
            else if ("APP_ID_PLACEHOLDER_6".equalsIgnoreCase(AppConfig.context.getString(R.string.app_id)))
            {
                return "APP_ID_PLACEHOLDER_6";
            }
            else
            {
                throw new IllegalStateException("Can't create Application ID");
            }
        }
    }

    /**
     * Returns the stored id if present. Otherwise it builds one; below API 29 that needs
     * READ_PHONE_STATE, and without it the method returns null and stores nothing, so a later call
     * tries again.
     */
    public static String getOrCreateDeviceId()
    {
        SharedPreferences sharedPrefs = AppConfig.context.getSharedPreferences("TALBEBEX_PREFS", Context.MODE_PRIVATE);
        String deviceId = sharedPrefs.getString("deviceid_key", null);

        if (deviceId == null)
        {
            String deviceID = "null";
            String subscriberID = "null";

            // From API 29 on, both telephony parts keep the literal text null and only ANDROID_ID
            // varies.
            if (VERSION.SDK_INT < VERSION_CODES.Q)
            {
                if (ContextCompat.checkSelfPermission(AppConfig.context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
                {
                    TelephonyManager tm = (TelephonyManager) AppConfig.context.getSystemService(Context.TELEPHONY_SERVICE);

                    //noinspection MissingPermission
                    deviceID = tm.getDeviceId() + "";
                    subscriberID = tm.getSimSerialNumber() + "";
                }
                else
                {
                    return null;
                }
            }

            String androidID = Secure.getString(
                    AppConfig.context.getContentResolver(), Secure.ANDROID_ID) + "";

            // ANDROID_ID's hash, sign-extended from int, becomes the most significant half; the
            // least significant half packs the device hash above the SIM hash. The mask stops sign
            // extension: a SIM hash of -1 becomes 0xffffffff instead of all ones, which would
            // overwrite the device hash bits.
            UUID uuid = new UUID(androidID.hashCode(), ((long) deviceID.hashCode() << 32) | (subscriberID.hashCode() & 0xffffffffL));

            deviceId = uuid.toString();
            // apply writes asynchronously; the new value is readable at once from the same
            // SharedPreferences.
            sharedPrefs.edit().putString("deviceid_key", deviceId).apply();
        }

        return deviceId;
    }

    public static int getServerListVersion()
    {
        SharedPreferences sharedPrefs = AppConfig.context.getSharedPreferences("TALBEBEX_PREFS", Context.MODE_PRIVATE);
        // 0 when no version has been stored.
        int serverListVersion = sharedPrefs.getInt("new_server_list_version", 0);
        return serverListVersion;
    }

    public static String getDeviceName()
    {
        SharedPreferences sharedPrefs = AppConfig.context.getSharedPreferences("TALBEBEX_PREFS", Context.MODE_PRIVATE);
        String deviceName = sharedPrefs.getString("device_name_key", null);
        return deviceName;
    }

    public static String getEncryptedPassword()
    {
        SharedPreferences sharedPrefs = AppConfig.context.getSharedPreferences("TALBEBEX_PREFS", Context.MODE_PRIVATE);
        String encryptedPassword = sharedPrefs.getString("encrypted_password_key", null);
        return encryptedPassword;
    }

    public static String getServerIp()
    {
        SharedPreferences sharedPrefs = AppConfig.context.getSharedPreferences("TALBEBEX_PREFS", Context.MODE_PRIVATE);
        String serverIp = sharedPrefs.getString("serverip", null);
        return serverIp;
    }

    public static String getEmail()
    {
        SharedPreferences sharedPrefs = AppConfig.context.getSharedPreferences("TALBEBEX_PREFS", Context.MODE_PRIVATE);
        String deviceEmail = sharedPrefs.getString("email_key", null);
        return deviceEmail;
    }

    /**
     * Each setter uses apply, so the disk write happens in the background and a failed write is
     * not reported.
     */
    public static void setDeviceName(String deviceName)
    {
        SharedPreferences sharedPrefs = AppConfig.context.getSharedPreferences("TALBEBEX_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEdit = sharedPrefs.edit();
        prefsEdit.putString("device_name_key", deviceName);
        prefsEdit.apply();
    }

    public static void setEncryptedPassword(String encryptedPassword)
    {
        SharedPreferences sharedPrefs = AppConfig.context.getSharedPreferences("TALBEBEX_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEdit = sharedPrefs.edit();
        prefsEdit.putString("encrypted_password_key", encryptedPassword);
        prefsEdit.apply();
    }

    public static void setServerListVersion(int serverListVersion)
    {
        SharedPreferences sharedPrefs = AppConfig.context.getSharedPreferences("TALBEBEX_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEdit = sharedPrefs.edit();
        prefsEdit.putInt("new_server_list_version", serverListVersion);
        prefsEdit.apply();
    }
}
