/*
 * Handles the reply to the password-encryption request made while changing a password. Both
 * callbacks first dismiss the activity's progress dialog if it is showing. A success status stores
 * the encrypted password in Session and finishes the activity. Any other status goes to an error
 * dialog, and a network failure shows the connection error text.
 */
package app.ui;

import app.network.Session;

import com.google.gson.Gson;
import com.talbebex.privatewifi.ChangePasswordActivity;
import com.talbebex.services.pojo.BaseResponse;
import com.talbebex.services.pojo.EncryptPasswordResponse;
import com.privatewifi.datacompress.hybrid.R;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

public class ChangePasswordEncryptListener implements PendingRequestListener {
    public final ChangePasswordActivity activity;

    public ChangePasswordEncryptListener(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestSuccess(Object result) {
        // The cast assumes the request returns a BaseResponse; on a success status it must also be
        // an EncryptPasswordResponse for the cast below.
        BaseResponse baseResponse = (BaseResponse)result;
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        // The match ignores case, so "Success" or "SUCCESS" also count as success here.
        if ("success".equalsIgnoreCase(baseResponse.getStatus())) {
            EncryptPasswordResponse encryptPasswordResponse = (EncryptPasswordResponse)baseResponse;
            Session.setEncryptedPassword(encryptPasswordResponse.getEncryptedPassword());
            activity.finish();
        } else {
            // The whole response goes to the dialog as a JSON string, titled with the
            // incorrect-password text.
            String jsonValues = new Gson().toJson(baseResponse);
            ErrorDialogFragment.newInstance(jsonValues,
                    activity.getResources().getString(R.string.incorrect_password_title)).show(activity.getSupportFragmentManager(), "ErrorDialogFragment");
        }
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        activity.showErrorDialog(activity.getString(R.string.network_connection_error));
    }

    @Override
    public void onRequestNotFound() {

    }
}
