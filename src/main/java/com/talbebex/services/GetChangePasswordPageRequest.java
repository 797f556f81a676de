/*
 * Requests a token for the account password change page and opens that page through whatever app
 * handles the link. Creating an instance submits it at once through the provided spice manager,
 * with a DefaultRequestListener that forwards to this object's callbacks. loadDataFromNetwork
 * sends the session credentials, and onRequestStatusSuccess builds the URL. Subclasses decide how
 * failures are shown, for example with showDefaultErrorDialog.
 */
package com.talbebex.services;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.talbebex.services.pojo.BaseResponse;
import com.talbebex.services.pojo.GetDeviceControlPageResponse;
import com.privatewifi.datacompress.hybrid.R;

import app.network.Session;

import app.ui.ErrorDialogFragment;

import com.octo.android.robospice.retrofit2.RetrofitSpiceRequest;

public abstract class GetChangePasswordPageRequest extends RetrofitSpiceRequest<GetDeviceControlPageResponse, MobileService> {
    private FragmentActivity activity;

    public GetChangePasswordPageRequest(FragmentActivity activity, ISpiceManagerProvider manager) {
        super(GetDeviceControlPageResponse.class, MobileService.class);

        this.activity = activity;

        // The listener calls this object's methods, so a subclass can override
        // onRequestStatusSuccess to replace the default page launch.
        manager.getSpiceManager().execute(this, new DefaultRequestListener<GetDeviceControlPageResponse>() {
            @Override
            public void onRequestFailure(BaseResponse response) {
                GetChangePasswordPageRequest.this.onRequestFailure(response);
            }

            @Override
            public void onRequestStatusSuccess(GetDeviceControlPageResponse response) {
                GetChangePasswordPageRequest.this.onRequestStatusSuccess(response);
            }
        });
    }

    @Override
    public GetDeviceControlPageResponse loadDataFromNetwork() {
        String encryptedPassword = Session.getEncryptedPassword();
        String appId = Session.getApplicationId();
        String email = Session.getEmail();
        String deviceId = Session.getOrCreateDeviceId();

        return getService().getDeviceControlPage(appId, email, encryptedPassword, deviceId);
    }

    /**
     * A base X and a token T give X/password_change?token=T. The token is appended as it is,
     * without URL encoding.
     */
    public void onRequestStatusSuccess(GetDeviceControlPageResponse response) {
        Uri address = Uri.parse(response.getAccountManagementUrl()
                + "/password_change?token="
                + response.getToken());

        activity.startActivity(new Intent(Intent.ACTION_VIEW, address));
    }

    public abstract void onRequestFailure(BaseResponse response);

    /**
     * Shows the response serialized as JSON next to the reset-password message. The activity
     * argument supplies the fragment manager, not the stored activity.
     */
    public void showDefaultErrorDialog(FragmentActivity activity, BaseResponse response) {
        ErrorDialogFragment settingsRequestFailedDialog = ErrorDialogFragment.newInstance(
                new Gson().toJson(response),
                activity.getString(R.string.reset_password_request_failed_alert_text));

        settingsRequestFailedDialog.show(activity.getSupportFragmentManager(), "ErrorDialogFragment");
    }
}
