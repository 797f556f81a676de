package billing;

import com.google.gson.Gson;
import com.talbebex.services.DefaultRequestListener;
import com.talbebex.services.ProfileRequestHelper;
import com.talbebex.services.pojo.BaseResponse;

import app.ui.ErrorDialogFragment;

/**
 * Handles the server's answer to a purchase: closes the activity's progress dialog, then reloads
 * the profile after a success, or shows the server's error.
 */
public class UpdatePurchaseListener extends DefaultRequestListener<BaseResponse> {

    public final BillingActivity activity;
    /**
     * Whether a refused purchase shows the error dialog.
     */
    public final boolean showErrors;

    public UpdatePurchaseListener(BillingActivity activity, boolean showErrors) {
        this.activity = activity;
        this.showErrors = showErrors;
    }

    @Override
    public void onRequestFailure(BaseResponse response) {
        dismissProgressDialog();
        // A cancelled request carries no message to show.
        if (showErrors && !"canceled".equals(response.getStatus())) {
            ErrorDialogFragment.newInstanceWithJson(new Gson().toJson(response))
                    .show(activity.getSupportFragmentManager(), "ErrorDialogFragment");
        }
    }

    @Override
    public void onRequestStatusSuccess(BaseResponse response) {
        dismissProgressDialog();
        activity.getSpiceManager().execute(new ProfileRequestHelper.ProfileRequest(true),
                new ProfileRequestHelper.ProfilePendingRequestListener());
    }

    public void dismissProgressDialog() {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }
}
