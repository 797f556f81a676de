/*
 * Defines how to read a device name from a Context and lists four sources in a fixed order: two
 * Bluetooth-name sources, then the device name, then the lock screen owner text.
 */
package app.ui2;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class NameSources {
    public interface NameSource {
        String getName(Context context);
    }

    public static final List<NameSource> SOURCES = Arrays.asList(new NameSource[]{SystemNameSource.BLUETOOTH_SOURCE, SecureNameSource.BLUETOOTH_SOURCE, SystemNameSource.DEVICE_SOURCE, SecureNameSource.LOCK_SCREEN_SOURCE});
}
