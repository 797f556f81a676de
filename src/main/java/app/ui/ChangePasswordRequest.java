package app.ui;

import app.network.Session;

import com.octo.android.robospice.retrofit2.RetrofitSpiceRequest;
import com.talbebex.privatewifi.ChangePasswordActivity;
import com.talbebex.services.MobileService;
import com.talbebex.services.pojo.BaseResponse;
import com.talbebex.services.pojo.EncryptPasswordResponse;

/**
 * Asks the service to encrypt the new password for the stored account, then to change the
 * account's password from the stored one to it. The encryption reply, which carries the encrypted
 * password that ChangePasswordEncryptListener stores, is handed on when the change succeeded;
 * otherwise the change's own reply is.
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
        MobileService service = (MobileService) getService();
        EncryptPasswordResponse encrypted = service.encryptPassword(
                Session.getApplicationId(), Session.getEmail(), password);
        if (!"success".equalsIgnoreCase(encrypted.getStatus())) {
            return encrypted;
        }
        BaseResponse changed = service.changePassword(Session.getApplicationId(), Session.getEmail(),
                encrypted.getEncryptedPassword(), Session.getEncryptedPassword());
        return "success".equalsIgnoreCase(changed.getStatus()) ? encrypted : changed;
    }
}
