/*
 * One click listener serves three buttons, chosen by mode. Mode 0 reloads settings and goes home,
 * and mode 1 writes the controller's choices to storage and preferences, then goes home. Mode 2
 * opens subscription management and is set only by the SubscriptionFragment constructor. target is
 * cast to match the mode, so each constructor is valid only with its own modes.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.log.AppLog;
import app.subscription.SubscriptionFragment;
import androidx.core.util.Pair;
import app.ui2.ServicePrefs;

import com.talbebex.privatewifi.HomeActivity;
import com.talbebex.privatewifi.SettingsController;
import com.talbebex.services.BgService;
import com.talbebex.services.ISpiceManagerProvider;
import com.talbebex.services.ServiceUpdateHelper;
import com.talbebex.services.ServicesStorage;
import com.talbebex.services.SetServicesRequest;
import com.privatewifi.datacompress.hybrid.R;

import config.AppConfig;

import java.util.HashSet;
import java.util.Set;

final public class ServiceSettingsClickListener implements View.OnClickListener {

    /**
     * Holds either a SettingsController or a SubscriptionFragment, depending on mode.
     */
    final public Object target;
    final public int mode;

    public ServiceSettingsClickListener(SettingsController controller, int mode) {
        this.mode = mode;
        target = controller;
    }

    public ServiceSettingsClickListener(SubscriptionFragment subscriptionFragment) {
        mode = 2;
        target = subscriptionFragment;
    }

    @Override
    public final void onClick(View v) {
        // Any mode other than 0 or 1 falls to the default branch and treats target as a
        // SubscriptionFragment.
        switch (mode) {
            // Cancel
            case 0: {
                SettingsController controller = (SettingsController) target;
                // Cancel writes nothing; it only reloads settings into the controller and selects
                // the home menu icon.
                controller.loadSettings();
                ((HomeActivity)controller.getActivity()).onMenuIconSelected(R.drawable.menu_icon_home);
            }
                break;
            // Apply
            case 1: {
                SettingsController controller = (SettingsController) target;
                View fragmentView = controller.fragment.getView();
                // The scroll view is hidden and the progress bar shown during the save, then
                // swapped back at the end. All of it runs on the click thread.
                fragmentView.findViewById(R.id.service_settings_root_scrollview).setVisibility(View.GONE);
                fragmentView.findViewById(R.id.service_settings_progress_bar).setVisibility(View.VISIBLE);
                // Automatic connection is stored as true only when autoConnectMode is 0.
                ServicesStorage.storeAutoConnectionSettings(controller.autoConnectMode == 0);
                BgService.updateState(fragmentView.getContext());
                boolean dataSaving = controller.dataSavingCell.getChecked();
                final Set<Pair<String, Boolean>> savedServices = ServicePrefs.getEnabledServices();
                Set<Pair<String, Boolean>> allServices = new HashSet<Pair<String, Boolean>>(savedServices.size());
                // Each saved service is copied with its state, except id "100000", which takes the
                // data-saving cell's state. For example, a saved ("100000", false) becomes
                // ("100000", true) when the cell is checked.
                for (Pair<String, Boolean> service : savedServices) {
                    boolean serviceState = SetServicesRequest.AD_BLOCKING_SERVICE_ID.equals(service.first) ?
                            dataSaving : service.second.booleanValue();
                    allServices.add(new Pair<String, Boolean>(service.first, serviceState));
                }
                ServicePrefs.saveServices(allServices);

                // The level is stored as its enum ordinal, so the stored number depends on the
                // enum's declaration order.
                int compressionWhich = controller.selectedCompressionLevel.ordinal();
                ServicePrefs.prefs.edit()
                        .putInt("com.talbebex.utilities.PrefsManager.compressionLevel", compressionWhich).apply();
                // Services are updated again only when the compression level or data saving differ
                // from the controller's loaded values.
                if (controller.selectedCompressionLevel != controller.compressionLevel || controller.dataSaving != dataSaving) {
                    ServiceUpdateHelper.updateServicesFromPrefs(fragmentView.getContext());
                }
                fragmentView.findViewById(R.id.service_settings_root_scrollview).setVisibility(View.VISIBLE);
                fragmentView.findViewById(R.id.service_settings_progress_bar).setVisibility(View.GONE);
                ((HomeActivity)controller.getActivity()).onMenuIconSelected(R.drawable.menu_icon_home);
            }
                break;
            default: {
                SubscriptionFragment subscriptionFragment = (SubscriptionFragment) target;
                // The flag is set before either path runs, even if no screen opens.
                subscriptionFragment.subscriptionRequested = true;
                if (AppConfig.playStoreBuild) {
                    try {
                        // Play Store builds open the store's subscriptions page for this package;
                        // a missing handler is only logged.
                        subscriptionFragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?&package="
                                + subscriptionFragment.getActivity().getApplicationContext().getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        AppLog.wtf(e);
                    }
                } else {
                    FragmentActivity activity = subscriptionFragment.getActivity();
                    if (activity != null) {
                        // Other builds start SubscriptionCheckTask. The activity must implement
                        // ISpiceManagerProvider for this cast, and a detached fragment does
                        // nothing.
                        new SubscriptionCheckTask(subscriptionFragment, false, activity, (ISpiceManagerProvider) activity);
                    }
                }
            }
                break;
        }
    }
}
