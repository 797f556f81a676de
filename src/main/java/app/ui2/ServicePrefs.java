/*
 * Persists which services are enabled or disabled as two string sets. The shared preferences
 * instance must be assigned to prefs before either method is called.
 */
package app.ui2;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import androidx.core.util.Pair;

public class ServicePrefs {
    public static SharedPreferences prefs;

    /**
     * Returns null when no enabled set was ever stored, even if a disabled set exists. Otherwise
     * each name becomes a pair with TRUE or FALSE, and a name found in both sets yields two
     * distinct pairs.
     */
    public static Set<Pair<String, Boolean>> getEnabledServices() {
        final Set<String> enabledServices = prefs.getStringSet("com.talbebex.utilities.PrefsManager.enabledServices", null);

        if (enabledServices == null) {
            return null;
        }

        final Set<Pair<String, Boolean>> servicePairs = new HashSet<>(enabledServices.size());
        for (final String s : enabledServices) {
            servicePairs.add(new Pair<>(s, Boolean.TRUE));
        }

        final Set<String> disabledServices = prefs.getStringSet("com.talbebex.utilities.PrefsManager.disabledServices", null);
        if (disabledServices != null) {
            for (final String s : disabledServices) {
                servicePairs.add(new Pair<>(s, Boolean.FALSE));
            }
        }

        return servicePairs;
    }

    public static void saveServices(final Set<Pair<String, Boolean>> selectServices) {
        final Set<String> enabledServices = new HashSet<>();
        final Set<String> disabledServices = new HashSet<>();

        for (final Pair<String, Boolean> selectService : selectServices) {
            (selectService.second ? enabledServices : disabledServices).add(selectService.first);
        }

        // Both keys are rewritten together. After an empty input, getEnabledServices returns an
        // empty set instead of null.
        prefs.edit()
                .putStringSet("com.talbebex.utilities.PrefsManager.enabledServices", enabledServices)
                .putStringSet("com.talbebex.utilities.PrefsManager.disabledServices", disabledServices)
                .apply();
    }
}
