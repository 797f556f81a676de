package com.talbebex.privatewifi;

import androidx.fragment.app.j_2;
import androidx.fragment.app.k_2;

import com.google.gson.Gson;
import com.talbebex.services.ProfileRequestHelper;
import com.talbebex.services.pojo.ProfileResponse;

import app.ui.ErrorDialogFragment;

/**
 * Handles the profile response for a device-limit check; it only closes the progress dialog and
 * chooses between an error dialog and the limit-reached view.
 */
public class RegistrationResponseListener extends ProfileRequestHelper.ProfilePendingRequestListener {
    public final DeviceLimitHelper presenter;

    public RegistrationResponseListener(DeviceLimitHelper presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onRequestSuccess(ProfileResponse result) {
        if (presenter.progressDialog != null && presenter.progressDialog.isShowing())
            presenter.progressDialog.dismiss();
        // Codes "9908" and "0015" are the only ones shown as an error dialog built from the whole
        // response; any other code goes on to the device-limit check.
        if ("9908".equals(result.getCode())
                || "0015".equals(result.getCode())) {
            j_2 fragmentManager = presenter.activity.o();
            ErrorDialogFragment.newInstanceWithJson(new Gson().toJson(result)).m0(fragmentManager, "ErrorDialogFragment");
            // The cast relies on the manager returned by the activity being a k_2; the two calls
            // after it run on that concrete manager so the dialog just queued is processed now.
            k_2 managerImpl = (k_2) fragmentManager;
            managerImpl.R();
            managerImpl.V();
        } else {
            boolean b;
            if (presenter.activity instanceof RegistrationActivity)
                b = ProfileRequestHelper.isDeviceLimitExceeded(((RegistrationActivity) presenter.activity).oldDevice);
            else
                b = ProfileRequestHelper.isDeviceLimitExceeded(true);
            // The limit-reached view is shown only when the helper returns false, so a true result
            // leaves the screen unchanged.
            if (!b) {
                presenter.callback.showDeviceLimitReached();
            }
        }
    }

    @Override
    public void onRequestFailure(r1.b_2 e) {
        if (presenter.progressDialog != null && presenter.progressDialog.isShowing())
            presenter.progressDialog.dismiss();
    }
}
