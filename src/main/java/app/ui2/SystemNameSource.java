/*
 * Reads one string from system settings, chosen by kind: 0 gives the Bluetooth name and any other
 * value gives the device name. The result is null when the setting is absent.
 */
package app.ui2;

import android.content.Context;
import android.provider.Settings;

import java.util.List;

public final class SystemNameSource implements NameSources.NameSource {
    public static final SystemNameSource BLUETOOTH_SOURCE = new SystemNameSource(0);
    public static final SystemNameSource DEVICE_SOURCE = new SystemNameSource(1);
    /**
     * kind is set once in the constructor. The switch has only case 0 and a default, so every
     * non-zero kind acts as DEVICE_SOURCE.
     */
    public final int kind;

    @Override
    public final String getName(Context context) {
        // reading SOURCES makes sure NameSources is initialised
        switch (this.kind) {
            case 0:
                List<NameSources.NameSource> list = NameSources.SOURCES;
                return Settings.System.getString(context.getContentResolver(), "bluetooth_name");
            default:
                List<NameSources.NameSource> list2 = NameSources.SOURCES;
                return Settings.System.getString(context.getContentResolver(), "device_name");
        }
    }

    public SystemNameSource(int i) {
        this.kind = i;
    }
}
