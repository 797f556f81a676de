package app.ui;

import android.app.Activity;

import app.subscription.SubscriptionFragment;

import com.talbebex.services.ISpiceManagerProvider;
import com.talbebex.services.ProfileRequestHelper;

/**
 * Checks the subscription by loading the profile again; the fragment's profile listener takes the
 * answer. It starts itself when created.
 */
public class SubscriptionCheckTask {

    public SubscriptionCheckTask(SubscriptionFragment fragment, boolean checkRegistration, Activity activity,
            ISpiceManagerProvider provider) {
        provider.getSpiceManager().execute(new ProfileRequestHelper.ProfileRequest(checkRegistration),
                fragment.profileListener);
    }
}
