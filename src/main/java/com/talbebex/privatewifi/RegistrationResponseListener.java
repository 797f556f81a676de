/*
 * Handles the profile response for a DeviceLimitHelper, dismissing its progress dialog first on
 * both success and failure. A success with code "9908" or "0015" shows the whole response,
 * serialized to JSON, in an ErrorDialogFragment. Any other code checks the device limit again and
 * calls the helper's callback once the check returns false.
 */
package com.talbebex.privatewifi;

import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.talbebex.services.ProfileRequestHelper;
import com.talbebex.services.pojo.ProfileResponse;

import app.ui.ErrorDialogFragment;

public class RegistrationResponseListener extends ProfileRequestHelper.ProfilePendingRequestListener {
    public final DeviceLimitHelper presenter;

    public RegistrationResponseListener(DeviceLimitHelper presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onRequestSuccess(ProfileResponse result) {
        if (presenter.progressDialog != null && presenter.progressDialog.isShowing())
            presenter.progressDialog.dismiss();
        // Codes are compared with the constant on the left, so a null code falls into the else
        // branch.
        if ("9908".equals(result.getCode())
                || "0015".equals(result.getCode())) {
            FragmentManager fragmentManager = presenter.activity.getSupportFragmentManager();
            ErrorDialogFragment.newInstanceWithJson(new Gson().toJson(result)).show(fragmentManager, "ErrorDialogFragment");
            // The queued dialog is added at once, before the listener returns.
            fragmentManager.executePendingTransactions();
        } else {
            boolean b;
            // A RegistrationActivity host supplies its oldDevice value to the check; any other
            // host passes true.
            if (presenter.activity instanceof RegistrationActivity)
                b = ProfileRequestHelper.isDeviceLimitExceeded(((RegistrationActivity) presenter.activity).oldDevice);
            else
                b = ProfileRequestHelper.isDeviceLimitExceeded(true);
            // The limit counts as resolved only when the helper returns false, so a true result
            // leaves the screen unchanged.
            if (!b) {
                presenter.callback.onLimitResolved();
            }
        }
    }

    @Override
    public void onRequestFailure(SpiceException e) {
        // On failure only the dialog is dismissed; nothing else on the screen changes.
        if (presenter.progressDialog != null && presenter.progressDialog.isShowing())
            presenter.progressDialog.dismiss();
    }
}
