/*
 * Sends the password-reset request when the link is clicked. ResetPasswordRequest runs through the
 * activity's SpiceManager, and ResetPasswordListener receives the reply.
 */
package app.ui;

import android.view.View;

import com.talbebex.privatewifi.ChangePasswordActivity;
import com.talbebex.services.MobileService;
import com.talbebex.services.pojo.BaseResponse;

import com.octo.android.robospice.SpiceManager;


public class ForgotPasswordClickListener implements View.OnClickListener {
    public final ChangePasswordFragment fragment;

    public ForgotPasswordClickListener(ChangePasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The fragment must be attached to a ChangePasswordActivity, or this cast throws.
        ChangePasswordActivity activity = (ChangePasswordActivity)fragment.getActivity();
        // The request is built and run only when checkConnectivity returns false.
        if (!activity.checkConnectivity()) {
            SpiceManager spiceManager = activity.getSpiceManager();
            ResetPasswordRequest resetPasswordRequest = new ResetPasswordRequest(
                    activity, BaseResponse.class, MobileService.class);
            ResetPasswordListener resetPasswordListener = new ResetPasswordListener(activity);
            spiceManager.execute(resetPasswordRequest, resetPasswordListener);
        }
    }
}
