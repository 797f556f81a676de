/*
 * Gives every activity built on it one SpiceManager for the RoboSpice requests of the activity and
 * its fragments; it is started in onStart and asked to stop in onStop, so requests run against it
 * only while the activity is visible.
 */
package app.ui;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.octo.android.robospice.SpiceManager;
import com.talbebex.services.ISpiceManagerProvider;
import com.talbebex.services.spice.PwfRetrofitSpiceService;

/**
 * Base of the app's activities: owns the SpiceManager that runs their requests, started while the
 * activity is visible.
 */
public class BaseActivity extends FragmentActivity implements ISpiceManagerProvider {
    private final SpiceManager spiceManager = new SpiceManager(PwfRetrofitSpiceService.class);

    /**
     * Static helper, so code that holds any Activity can fix that activity's orientation.
     */
    public static void setScreenOrientation(Activity activity, int orientation) {
        activity.setRequestedOrientation(orientation);
    }

    @Override
    protected void onStart() {
        super.onStart();
        spiceManager.start(this);
    }

    @Override
    protected void onStop() {
        spiceManager.shouldStop();
        super.onStop();
    }

    @Override
    public SpiceManager getSpiceManager() {
        return spiceManager;
    }
}
