/*
 * Serves the activities that show the device-limit screen. It fills in the error view, wires its
 * buttons, and re-checks the limit later. limitReached links these steps: showDeviceLimitError
 * clears it, a successful device-control page request sets it, and validateDeviceLimit only sends
 * a profile request when it is set. The profile result goes to a RegistrationResponseListener
 * built with this helper. The callback is stored but never called in this class.
 */
package com.talbebex.privatewifi;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talbebex.services.GetDeviceControlPageRequest;
import com.talbebex.services.ProfileRequestHelper;
import com.talbebex.services.pojo.BaseResponse;
import com.talbebex.services.pojo.GetDeviceControlPageResponse;
import com.privatewifi.datacompress.hybrid.R;

import app.network.Session;
import app.ui.BaseActivity;

public class DeviceLimitHelper {

    public boolean limitReached;
    public BaseActivity activity;
    public ProgressDialog progressDialog;
    public DeviceLimitListener callback;

    public DeviceLimitHelper(BaseActivity parentActivity, DeviceLimitListener listener) {
        activity = parentActivity;
        callback = listener;
    }

    public interface DeviceLimitListener {
        void onLimitResolved();
    }

    public void validateDeviceLimit() {
        // Does nothing unless the manage-devices request succeeded after the error was shown.
        if (!limitReached) {
            return;
        }

        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.validating_device_limit_text));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The ProfileRequest flag is false inside RegistrationActivity, matching validateEmail
        // there, and true in every other activity.
        activity.getSpiceManager().execute(new ProfileRequestHelper.ProfileRequest(!(activity instanceof RegistrationActivity)), new RegistrationResponseListener(this));
    }

    public void showDeviceLimitError(View view) {
        limitReached = false;
        // Show the account name in the error view.
        String userId = Session.getEmail();
        // Chooses the registration or home wording by activity type. Both format strings receive
        // the session email as their argument.
        int errorMsg = (activity instanceof RegistrationActivity) ? R.string.register_device_limit_reached_error_text : R.string.home_device_limit_reached_error_text;
        TextView errorText = (TextView) view.findViewById(R.id.device_limit_reached_error_text);
        errorText.setText(activity.getString(errorMsg, userId));

        final Button manageDevicesBtn = (Button) view.findViewById(R.id.register_device_limit_reached_manage_devices_button);
        manageDevicesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is called on the request after it is created. Its overrides show the
                // default error dialog on failure and, after the superclass success handling, set
                // limitReached so the next validateDeviceLimit re-checks.
                new GetDeviceControlPageRequest((activity instanceof RegistrationActivity), activity) {

                    @Override
                    public void onRequestFailure(BaseResponse exception) {
                        showDefaultErrorDialog(DeviceLimitHelper.this.activity, exception);
                    }

                    @Override
                    public void onRequestStatusSuccess(GetDeviceControlPageResponse deviceControlResponse) {
                        super.onRequestStatusSuccess(deviceControlResponse);
                        DeviceLimitHelper.this.limitReached = true;
                    }
                };
            }
        });

        // Allow users to continue to sign-in during registration.
        if (activity instanceof RegistrationActivity) {
            // In other activities the continue button gets no listener here.
            View continueBtn = view.findViewById(R.id.register_device_limit_reached_continue_button);
            continueBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RegistrationActivity) activity).showSignInFragment();
                }
            });
        }
    }

}
