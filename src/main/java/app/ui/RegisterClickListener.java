/*
 * Handles LoginFragment's continue button. It checks the password and device name, stores the name
 * in Session, and starts an EncryptPasswordRequest through the activity's SpiceManager, with
 * RegistrationResponseListener handling the reply. Any check that fails shows an error through the
 * activity and stops the request.
 */
package app.ui;

import android.text.TextUtils;
import android.view.View;

import com.talbebex.privatewifi.RegistrationActivity;
import com.talbebex.services.MobileService;
import com.talbebex.services.pojo.BaseResponse;
import com.privatewifi.datacompress.hybrid.R;

import app.network.Session;

import java.util.Objects;

public class RegisterClickListener implements View.OnClickListener {
    public final LoginFragment fragment;

    public RegisterClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {

        RegistrationActivity activity = (RegistrationActivity) this.fragment.getActivity();
        String deviceName = this.fragment.nameField.getText().toString();
        String password = validateAndGetPassword();
        Objects.requireNonNull(activity);

        // A null or empty password means validateAndGetPassword has already shown its error, so
        // nothing more happens.
        if (!TextUtils.isEmpty(password)) {
            String warning = null;
            // Names that are empty or only whitespace are rejected, as are names longer than 30
            // characters; a 31-character name shows the length error with 30 filled in.
            if (TextUtils.isEmpty(deviceName) || deviceName.trim().isEmpty()) {
                warning = activity.getString(R.string.NeedDeviceNameErrorMessage);
            } else if (deviceName.length() > 30) {
                warning = activity.getString(R.string.alert_device_name_length_error, new Object[] {Integer.valueOf(30)});
            }

            if (warning == null) {
                // The name is saved in the session before the request starts.
                Session.setDeviceName(deviceName);
                activity.progressDialog.setMessage(activity.getString(R.string.connecting_text));
                activity.progressDialog.setCancelable(false);
                activity.progressDialog.show();
                activity.getSpiceManager().execute(new EncryptPasswordRequest(activity, BaseResponse.class, MobileService.class, password),
                        new RegistrationResponseListener(activity));
            } else {
                activity.showErrorMessage(warning);
            }
        }
    }

    /**
     * Returns the password, or null after showing an error. The match check runs only when the
     * confirm field exists and needs an exact match. An empty password that matches its
     * confirmation still fails the length check.
     */
    private String validateAndGetPassword() {
        String password = this.fragment.passwordField.getText().toString();
        if (this.fragment.confirmField != null && this.fragment.confirmField.getText().toString().compareTo(password) != 0) {
            ((RegistrationActivity) this.fragment.getActivity()).showErrorMessage(this.fragment.getString(R.string.MatchPasswordErrorMessage));
            password = null;
        } else if (password.length() <= 0) {
            ((RegistrationActivity) this.fragment.getActivity()).showErrorMessage(this.fragment.getString(R.string.NeedPasswordErrorMessage));
            password = null;
        }

        return password;
    }
}
