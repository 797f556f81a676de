/*
 * Shows the signed-in account in four label/value rows and refills them each time a profile load
 * ends. onCreateView inflates the layout, finds the four cells, wires the manage button, passes
 * the view to bindViews, then fills the rows from whatever ProfileHolder.profile holds. onResume
 * asks for a new profile, and onProfileLoaded fills the rows again. The rows read the static
 * ProfileHolder.profile, not a result passed in, so the holder must be set before showProfile
 * runs.
 */
package ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privatewifi.datacompress.hybrid.R;
import com.talbebex.privatewifi.AccountCell;
import com.talbebex.services.pojo.ProfileResponse;

import app.network.Session;
import app.subscription.SubscriptionFragment;
import app.ui.ServiceSettingsClickListener;
import app.ui2.ProfileHolder;

/**
 * Account screen: the account's e-mail, plan, expiry date and devices from the stored profile,
 * the buy cells with their 1/3-device switch, and a button that manages the subscription.
 */
public class AccountFragment extends SubscriptionFragment {

    public AccountCell emailCell;
    public AccountCell planCell;
    public AccountCell expiresCell;
    public AccountCell devicesCell;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        emailCell = view.findViewById(R.id.account_email_cell);
        planCell = view.findViewById(R.id.account_plan_cell);
        expiresCell = view.findViewById(R.id.account_expires_cell);
        devicesCell = view.findViewById(R.id.account_devices_cell);
        view.findViewById(R.id.account_manage_button).setOnClickListener(new ServiceSettingsClickListener(this));
        bindViews(view);
        // This runs before any reload ends, so the rows show the stored profile at once. It needs
        // the four cells assigned above, which is why it comes after the findViewById calls.
        showProfile();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts a reload, and its answer comes back through onProfileLoaded.
        loadProfile();
    }

    @Override
    public void onProfileLoaded(boolean isSubscribe) {
        // isSubscribe is not used here: the rows are refilled from the holder whatever the result.
        showProfile();
    }

    /**
     * Fills the account rows from ProfileHolder.profile.
     */
    public void showProfile() {
        // The profile must be non-null, and so must its device list, since methods are called on
        // both.
        ProfileResponse profile = ProfileHolder.profile;
        emailCell.leftText.setText(R.string.account_email_label);
        emailCell.rightText.setText(Session.getEmail());
        planCell.leftText.setText(R.string.account_plan_label);
        planCell.rightText.setText(profile.getTariff_name());
        expiresCell.leftText.setText(R.string.account_expires_label);
        expiresCell.rightText.setText(profile.getNot_after());
        devicesCell.leftText.setText(R.string.account_devices_label);
        // The devices row shows a count, so a list of 2 entries shows "2".
        devicesCell.rightText.setText(String.valueOf(profile.getDevlist().size()));
    }
}
