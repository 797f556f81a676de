package home;

import app.subscription.SubscriptionFragment;

/**
 * Base of the home screen: a subscription screen that redraws its state whenever a profile has
 * been loaded.
 */
public abstract class BaseHomeFragment extends SubscriptionFragment {
    /** Mode of the home screen's main switch. */
    public static int mainMode;

    /**
     * Redraws the screen from the stored profile; refreshProfile tells whether the profile has
     * just been fetched.
     */
    public abstract void updateHomeState(boolean refreshProfile);

    @Override
    public void onProfileLoaded(boolean refreshProfile) {
        updateHomeState(refreshProfile);
    }
}
