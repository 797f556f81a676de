/*
 * Sends the password-reset call to the MobileService, using the application id and email held in
 * Session.
 */
package app.ui;

import app.network.Session;

import com.talbebex.privatewifi.ChangePasswordActivity;
import com.talbebex.services.MobileService;

import com.octo.android.robospice.retrofit2.RetrofitSpiceRequest;

/**
 * A {@link SpiceRequest} which asks the service to reset the password of the stored account.
 */
public class ResetPasswordRequest extends RetrofitSpiceRequest {

    public ResetPasswordRequest(ChangePasswordActivity activity, Class<?> clazz,
                                Class<?> service) {
        super(clazz, service);
    }

    @Override
    public Object loadDataFromNetwork() {
        // getService is cast to MobileService, so the service class given to the constructor must
        // be MobileService or a subtype.
        return ((MobileService) getService()).resetPassword(
                Session.getApplicationId(), Session.getEmail());
    }
}
