package com.talbebex.privatewifi;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talbebex.app.PrivateWifiApplication;
import com.octo.android.robospice.SpiceManager;
import com.talbebex.services.MobileService;
import com.talbebex.services.pojo.BaseResponse;
import com.privatewifi.datacompress.hybrid.R;

import config.AppConfig;
import app.ui.BaseActivity;
import app.ui.ChangePasswordEncryptListener;
import app.ui.ChangePasswordFragment;
import app.ui.ChangePasswordRequest;
import app.ui.ErrorDialogFragment;
import app.ui2.NetworkUtils;

/**
 * Hosts ChangePasswordFragment and sends the new password through the SpiceManager, with a
 * blocking progress dialog while the request runs.
 */
public class ChangePasswordActivity extends BaseActivity {

    /*
     *  Defaults
     */

    public static final int DEFAULT_VALUE = 0;

    /*
     *  Members
     */

    public ProgressDialog progressDialog;

    /*
     *  Lifecycle
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Set the layout to the activity
        setContentView(R.layout.activity_registration);

        if (getResources().getBoolean(R.bool.isTablet)) {
            // Hide the action bar from the sign in layout in tablet
            getActionBar().hide();
        }

        // The fragment goes into the layout's own container, added under the tag
        // "ChangePasswordFragment" so onClick can look it up again by that tag.
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Put the change password fragment on screen
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.registration_fragment_container, new ChangePasswordFragment(), "ChangePasswordFragment");
        transaction.commit();

        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setScreenOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }

    }

    @Override
    public void onStop() {
        // Dismissing here keeps the dialog from outliving the window once the activity stops.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onStop();
    }

    /*
     *  Actions
     */

    /**
     * Handles the continue and cancel buttons
     * @param view the clicked view
     */
    public void onClick(View view) {

        if (R.id.change_password_name_continue_button == view.getId()) {

            // checkConnectivity returns true when the network is missing and has already shown the
            // error, so there is nothing more to do.
            if (checkConnectivity()) {
                return;
            }

            ChangePasswordFragment fragment = (ChangePasswordFragment) getSupportFragmentManager().findFragmentByTag("ChangePasswordFragment");

            String password = fragment.passwordEditText.getText().toString();

            // DEFAULT_VALUE is 0, so this test only rejects an empty password.
            if (password.length() > DEFAULT_VALUE) {
                progressDialog = new ProgressDialog(ChangePasswordActivity.this);
                String message = getString(R.string.connecting_text);
                progressDialog.setMessage(message);
                // The dialog cannot be cancelled; it has to be closed by
                // ChangePasswordEncryptListener or by onStop.
                progressDialog.setCancelable(false);
                progressDialog.show();

                SpiceManager spiceManager = getSpiceManager();
                ChangePasswordRequest request = new ChangePasswordRequest(this, BaseResponse.class, MobileService.class, password);

                ChangePasswordEncryptListener listener = new ChangePasswordEncryptListener(ChangePasswordActivity.this);

                spiceManager.execute(request, listener);
            } else {
                showErrorDialog(this.getString(R.string.NeedPasswordErrorMessage));
            }
        } else if (R.id.change_password_cancel_button == view.getId()) {
            finish();
        }
    }

    /**
     * Shows an error when there is no network connection.
     * @return true when there is no network connection
     */
    public boolean checkConnectivity() {

        // test internet connectivity
        if (!NetworkUtils.isConnected(AppConfig.context)) {
            // display dialog
            String message = getString(R.string.InternetConnectivityError);
            showErrorDialog(message);
            return true;
        }
        return false;
    }

    public final void showErrorDialog(String title) {

        ErrorDialogFragment.newInstanceWithMessage(title).show(getSupportFragmentManager(), "ErrorDialogFragment");

    }

}
