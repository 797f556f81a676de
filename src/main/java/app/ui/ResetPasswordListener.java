/*
 * Reports the result of the password-reset request on the change-password screen.
 */
package app.ui;

import com.google.gson.Gson;
import com.talbebex.privatewifi.ChangePasswordActivity;
import com.talbebex.services.pojo.BaseResponse;
import com.privatewifi.datacompress.hybrid.R;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

/**
 * Listener reacting to responses sent upon requesting the reset of the password.
 */
public class ResetPasswordListener implements PendingRequestListener {
    public final ChangePasswordActivity activity;

    public ResetPasswordListener(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestSuccess(Object result) {
        BaseResponse baseResponse = (BaseResponse)result;
        // Every completed reply, success or not, is shown through the dialog as JSON. The status
        // is never checked here.
        String jsonValues = new Gson().toJson(baseResponse);
        ErrorDialogFragment.newInstanceWithJson(jsonValues).show(activity.getSupportFragmentManager(), "ErrorDialogFragment");
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        // A request failure shows a fixed alert string; no server text is shown.
        activity.showErrorDialog(activity.getString(R.string.reset_password_request_failed_alert_text));
    }

    @Override
    public void onRequestNotFound() {

    }
}
