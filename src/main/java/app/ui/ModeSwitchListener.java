/*
 * Handles the two switches on the hybrid home screen. Mode 0 is the service on/off switch. Turning
 * it on first checks the profile in ProfileHolder for an expired trial, paygo account or
 * subscription, then either reverts the switch or informs the activity through HomeStateListener.
 * Any other mode is the ad-blocking switch, which takes effect only while the service switch is
 * on.
 */
package app.ui;

import android.view.View;

import app.log.AppLog;
import app.ui2.ProfileHolder;
import com.talbebex.privatewifi.ActivationCellView;
import com.talbebex.privatewifi.HomeActivity;
import com.talbebex.privatewifi.HybridHomeFragment;
import com.talbebex.services.ServiceUpdateHelper;
import com.talbebex.services.pojo.ProfileResponse;

import java.util.Objects;

public final class ModeSwitchListener implements ActivationCellView.OnCheckedChangeListener {

    public final int mode;
    public final HybridHomeFragment host;

    public ModeSwitchListener(HybridHomeFragment host, int mode) {
        this.host = host;
        this.mode = mode;
    }

    @Override
    public final void onCheckedChanged(ActivationCellView view, boolean checked) {
        switch (mode) {
            case 0: {
                HybridHomeFragment host = this.host;
                Objects.requireNonNull(host);
                AppLog.info("Service state switched manually to %s", !checked ? "off" : "on");
                if (checked) {
                    ProfileResponse profile = ProfileHolder.profile;
                    // A true result means the account may not switch the service on.
                    boolean blocked = false;
                    // With no status nothing is checked and the service may turn on; trial 1 goes
                    // to the trial check, account type 0 to the paygo check, and any other profile
                    // to the subscription check.
                    if (profile.getStatus() != null) {
                        if (profile.getTrial().intValue() == 1) {
                            blocked = host.tryShowTrialExpired(profile, true);
                        } else if (profile.getAccount_type().intValue() == 0) {
                            blocked = host.tryShowPaygoExpired(true);
                        } else {
                            blocked = host.tryShowSubscriptionExpired(profile, true);
                        }
                    }
                    if (blocked) {
                        // Reverting the switch and hiding the ad-blocking cell leaves the screen
                        // showing the service as off.
                        host.activationCellView.setChecked(false);
                        host.adBlockingCellView.setVisibility(View.GONE);
                    } else {
                        ((HybridHomeFragment.HomeStateListener) host.getActivity()).onHomeStateChanged(true, true);
                    }
                } else {
                    ((HybridHomeFragment.HomeStateListener) host.getActivity()).onHomeStateChanged(false, true);
                }
                return;
            }
        }

        HybridHomeFragment host = this.host;
        Objects.requireNonNull(host);
        AppLog.info("Ad blocking switched manually to %s", !checked ? "off" : "on");
        // Ad blocking changes only while the service switch is checked; otherwise a warning is
        // shown and the ad-blocking switch is unchecked again.
        if (host.activationCellView.getChecked()) {
            ServiceUpdateHelper.updateAdBlocking(host.requireContext(), checked);
        } else {
            ((HomeActivity) host.requireActivity()).showAdBlockingWarning();
            host.adBlockingCellView.setChecked(false);
        }
    }
}
