/*
 * Requests a token for the device control page and opens the returned URL with it. Construction
 * submits the request straight away through a spice manager, either from the BaseActivity or from
 * a separate ISpiceManagerProvider. A DefaultRequestListener relays the outcome to this object's
 * callbacks. The registration flag decides whether the stored encrypted password is sent; failures
 * are left to subclasses, which can use showDefaultErrorDialog.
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

import app.ui.BaseActivity;
import app.ui.ErrorDialogFragment;

import com.octo.android.robospice.retrofit2.RetrofitSpiceRequest;

public abstract class GetDeviceControlPageRequest extends RetrofitSpiceRequest<GetDeviceControlPageResponse, MobileService> {
    private FragmentActivity activity;

    private boolean isFromRegistrationActivity;

    /**
     * The BaseActivity is used both to launch the page and as the provider of the spice manager.
     */
    public GetDeviceControlPageRequest(boolean isFromRegistrationActivity, BaseActivity activity) {
        this(isFromRegistrationActivity, activity, activity);
    }

    public GetDeviceControlPageRequest(boolean isFromRegistrationActivity,
                                       FragmentActivity activity,
                                       ISpiceManagerProvider manager) {
        super(GetDeviceControlPageResponse.class, MobileService.class);

        this.isFromRegistrationActivity = isFromRegistrationActivity;
        this.activity = activity;

        // The listener calls this object's methods, so subclass overrides of either callback take
        // effect.
        manager.getSpiceManager().execute(this, new DefaultRequestListener<GetDeviceControlPageResponse>() {
            @Override
            public void onRequestFailure(BaseResponse response) {
                GetDeviceControlPageRequest.this.onRequestFailure(response);
            }

            @Override
            public void onRequestStatusSuccess(GetDeviceControlPageResponse response) {
                GetDeviceControlPageRequest.this.onRequestStatusSuccess(response);
            }
        });
    }

    @Override
    public GetDeviceControlPageResponse loadDataFromNetwork() {
        // Requests from registration are sent without the encrypted password.
        String encryptedPassword = isFromRegistrationActivity ? null : Session.getEncryptedPassword();
        String appId = Session.getApplicationId();
        String email = Session.getEmail();
        String deviceId = Session.getOrCreateDeviceId();

        return getService().getDeviceControlPage(appId, email, encryptedPassword, deviceId);
    }

    /**
     * The URL comes from getUrl with only ?token= added, so a URL U and a token T open U?token=T.
     */
    public void onRequestStatusSuccess(GetDeviceControlPageResponse response) {
        String maintenanceUrl = response.getUrl() + "?token=" + response.getToken();

        Uri address = Uri.parse(maintenanceUrl);

        activity.startActivity(new Intent(Intent.ACTION_VIEW, address));
    }

    public abstract void onRequestFailure(BaseResponse response);

    /**
     * Serializes the response to JSON for the dialog and shows it with the given activity's
     * fragment manager under the tag ErrorDialogFragment.
     */
    public void showDefaultErrorDialog(FragmentActivity activity, BaseResponse response) {
        ErrorDialogFragment settingsRequestFailedDialog = ErrorDialogFragment.newInstance(
                new Gson().toJson(response),
                activity.getString(R.string.reset_password_request_failed_alert_text));

        settingsRequestFailedDialog.show(activity.getSupportFragmentManager(), "ErrorDialogFragment");
    }
}
