/*
 * All calls run in one background load, in this order. The encrypted password is fetched and
 * stored in Session first, because each later call reads it back from there. The activity's
 * oldDevice, existingDeviceReplacement and oneExistingDeviceId are read only when the load runs,
 * so they must be set before the request executes.
 */
package app.ui;

import app.network.Session;

import com.talbebex.app.PrivateWifiApplication;
import com.talbebex.privatewifi.RegistrationActivity;
import com.talbebex.services.MobileService;
import com.talbebex.services.pojo.BaseResponse;
import com.talbebex.services.pojo.EncryptPasswordResponse;

import com.octo.android.robospice.retrofit2.RetrofitSpiceRequest;
import app.ui2.ProfileHolder;

/**
 * A {@link SpiceRequest} which retrieves the encrypted password for the stored email and the
 * given password, then registers, renames or swaps this device and loads the profile.
 */
public class EncryptPasswordRequest extends RetrofitSpiceRequest {
    public final RegistrationActivity activity;
    public final String password;

    public EncryptPasswordRequest(RegistrationActivity activity, Class<?> clazz,
                                  Class<?> service, String password) {
        super(clazz, service);
        this.activity = activity;
        this.password = password;
    }

    @Override
    public Object loadDataFromNetwork() {
        // If this call does not succeed, its response is returned unchanged and no device call is
        // made.
        BaseResponse response = ((MobileService) getService()).encryptPassword(
                Session.getApplicationId(), Session.getEmail(), password);

        if ("success".equals(response.getStatus())) {
            EncryptPasswordResponse encryptPasswordResponse = (EncryptPasswordResponse) response;
            Session.setEncryptedPassword(encryptPasswordResponse.getEncryptedPassword());
            // oldDevice wins over existingDeviceReplacement. With neither set, the device is
            // registered as new.
            if (activity.oldDevice) {
                response = ((MobileService) getService()).devName(
                        Session.getApplicationId(),
                        Session.getEmail(),
                        Session.getEncryptedPassword(),
                        Session.getOrCreateDeviceId(),
                        Session.getDeviceName());
            } else if (activity.existingDeviceReplacement) {
                response = ((MobileService) getService()).swap(
                        Session.getApplicationId(),
                        Session.getEmail(),
                        Session.getEncryptedPassword(),
                        Session.getOrCreateDeviceId(),
                        Session.getDeviceName(),
                        activity.oneExistingDeviceId);
            } else {
                response = ((MobileService) getService()).register(
                        Session.getApplicationId(),
                        Session.getEmail(),
                        Session.getEncryptedPassword(),
                        Session.getOrCreateDeviceId(),
                        Session.getDeviceName());
            }
            // Code "0924" still counts as a completed registration
            if ("success".equals(response.getStatus()) || "0924".equals(response.getCode())) {
                // The trial flag is set only for code "0924", and the profile is still loaded in
                // that case.
                if ("0924".equals(response.getCode())) {
                    RegistrationActivity.setAlreadyUsedTrialOnDevice(true);
                }
                ProfileHolder.profile = ((MobileService) getService()).profile(Session.getEmail(), Session.getEncryptedPassword(), Session.getOrCreateDeviceId(), Session.getApplicationId());
                // The device reply is replaced by a bare success, so the listener's success path
                // never sees "0924" or the profile itself.
                response = new BaseResponse();
                response.setStatus("success");
            }
        }

        return response;
    }
}
