package app.ui;

import app.network.Session;

import com.octo.android.robospice.retrofit2.RetrofitSpiceRequest;
import com.talbebex.privatewifi.ChangePasswordActivity;
import com.talbebex.services.MobileService;

/**
 * Asks the service to encrypt the new password for the stored account; the reply carries the
 * encrypted password that ChangePasswordEncryptListener stores.
 */
public class ChangePasswordRequest extends RetrofitSpiceRequest {
    public final String password;

    public ChangePasswordRequest(ChangePasswordActivity activity, Class<?> clazz,
                                 Class<?> service, String password) {
        super(clazz, service);
        this.password = password;
    }

    @Override
    public Object loadDataFromNetwork() {
        return ((MobileService) getService()).encryptPassword(
                Session.getApplicationId(), Session.getEmail(), password);
    }
}
