/*
 * Reads one string from secure settings, chosen by kind: 0 reads the Bluetooth name and any other
 * value reads the lock screen owner info. The result is null when the setting is absent.
 */
package app.ui2;

import android.content.Context;
import android.provider.Settings;

import java.util.List;

public final class SecureNameSource implements NameSources.NameSource {
    public static final SecureNameSource BLUETOOTH_SOURCE = new SecureNameSource(0);
    public static final SecureNameSource LOCK_SCREEN_SOURCE = new SecureNameSource(1);
    /**
     * kind is fixed at construction. Only 0 is special-cased, so every non-zero kind behaves like
     * LOCK_SCREEN_SOURCE.
     */
    public final int kind;

    @Override
    public final String getName(Context context) {
        // reading SOURCES makes sure NameSources is initialised
        switch (this.kind) {
            case 0:
                List<NameSources.NameSource> list = NameSources.SOURCES;
                return Settings.Secure.getString(context.getContentResolver(), "bluetooth_name");
            default:
                List<NameSources.NameSource> list2 = NameSources.SOURCES;
                return Settings.Secure.getString(context.getContentResolver(), "lock_screen_owner_info");
        }
    }

    public SecureNameSource(int i) {
        this.kind = i;
    }
}
