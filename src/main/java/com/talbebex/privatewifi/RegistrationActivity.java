/*
 * Runs the sign-up flow in one container, registration_fragment_container, where each screen is a
 * fragment swapped in and out, starting with RegisterUserNameFragment on a fresh launch. The
 * screens call the public methods here. validateEmail saves the address and queues a profile
 * request with a RegistrationProfileListener built around this activity.
 * checkDeviceLimitAndProceed chooses between the device-limit screen and sign-in, and goToHome
 * leaves for HomeActivity. A failed request ends in showRequestError, which turns the exception
 * into a BaseResponse for ErrorDialogFragment. The four public fields are flow state that survives
 * recreation through the saved-instance bundle.
 */
package com.talbebex.privatewifi;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.talbebex.app.PrivateWifiApplication;
import com.talbebex.services.GetServicesRequest;
import com.talbebex.services.ProfileRequestHelper;
import com.talbebex.services.pojo.BaseResponse;
import com.privatewifi.datacompress.hybrid.R;

import config.AppConfig;
import params.ServiceParams;
import app.ui.BaseActivity;
import app.ui.ErrorDialogFragment;
import app.ui.LoginFragment;
import app.ui.RegisterUserNameFragment;
import ui.RegistrationDoneFragment;
import app.ui.RegistrationProfileListener;
import ui.RegistrationStepFragment;
import app.ui2.NetworkUtils;

public class RegistrationActivity extends BaseActivity {

    /**
     * Dismisses the progress dialog first, then maps the failure to a code and message: a NoNetworkException
     * instance gives "9900" with the connectivity text, and anything else gives "9901" with the
     * generic network text. The initial "9900" is always overwritten by one of the branches.
     */
    public static void showRequestError(RegistrationActivity activity, SpiceException requestException) {
        activity.progressDialog.dismiss();
        BaseResponse response = new BaseResponse();
        String code = "9900";
        String message;
        if (requestException instanceof NoNetworkException) {
            code = "9900";
            message = activity.getString(R.string.InternetConnectivityError);
        } else {
            code = "9901";
            message = activity.getString(R.string.network_connection_error);
        }
        response.setCode(code);
        response.setMessage(message);
        activity.showErrorDialog(response);
    }

    /**
     * Created once in onCreate and reused by validateEmail for every attempt. onStop and
     * showRequestError dismiss it, so it must exist before any request starts.
     */
    public ProgressDialog progressDialog;
    /**
     * oldDevice is passed to ProfileRequestHelper.isDeviceLimitExceeded. All four fields are
     * written in onSaveInstanceState and read back in onCreate, so a new field that must survive
     * recreation needs both places.
     */
    public boolean oldDevice;
    public boolean existingDeviceReplacement;
    public boolean nonExistingAccount;
    public String oneExistingDeviceId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_registration);

        progressDialog = new ProgressDialog(this);

        // On recreation the container already holds the restored fragment, so only the fields are
        // read back. A missing key gives false or null.
        if (savedInstanceState != null) {
            oldDevice = savedInstanceState.getBoolean("isOldDevice", false);
            existingDeviceReplacement = savedInstanceState.getBoolean("isExistingDeviceReplacement", false);
            nonExistingAccount = savedInstanceState.getBoolean("isNonExistingAccount", false);
            oneExistingDeviceId = savedInstanceState.getString("oneExistingDeviceId", null);
            // Don't add a new fragment if this activity is just being recreated, e.g. when changing
            // the device language or orientation.
        } else {
            // First launch only: adds the user-name screen under the tag
            // "RegisterUserNameFragment" and commits it. Without this step the container stays
            // empty.
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            RegisterUserNameFragment firstScreen = new RegisterUserNameFragment();
            ft.add(R.id.registration_fragment_container, firstScreen, "RegisterUserNameFragment");
            ft.commit();
        }

        // Tablets hide the action bar and lock to sensor landscape; other devices are locked
        // to portrait.
        if (this.getResources().getBoolean(R.bool.isTablet)) {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setScreenOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // These keys must match the ones read in onCreate exactly, or the values come back as
        // their defaults.
        savedInstanceState.putBoolean("isOldDevice", oldDevice);
        savedInstanceState.putBoolean("isExistingDeviceReplacement", existingDeviceReplacement);
        savedInstanceState.putBoolean("isNonExistingAccount", nonExistingAccount);
        savedInstanceState.putString("oneExistingDeviceId", oneExistingDeviceId);
    }

    @Override
    public void onStop() {
        super.onStop();

        // A request started by validateEmail may still be running, so a dialog that is still
        // showing is dismissed here and does not stay attached after the activity stops.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Writes the flag under ALREADY_USED_TRIAL_ON_DEVICE_SP_KEY in TALBEBEX_PREFS through
     * AppConfig.context, so it needs no activity instance. apply() saves asynchronously.
     * SplashActivity calls it with false before opening registration.
     */
    public static void setAlreadyUsedTrialOnDevice(boolean alreadyUsedTrial) {
        SharedPreferences.Editor editor = AppConfig.context.getSharedPreferences("TALBEBEX_PREFS",
                Context.MODE_PRIVATE).edit();
        editor.putBoolean("ALREADY_USED_TRIAL_ON_DEVICE_SP_KEY",
                alreadyUsedTrial);
        editor.apply();
    }

    /**
     * Runs its checks in order: connectivity, then address format, then the request. A failing
     * check shows an error dialog and returns without touching the progress dialog. A null email
     * counts as invalid.
     */
    public void validateEmail(String email) {
        boolean isConnected = NetworkUtils.isConnected(AppConfig.context);
        if (!isConnected) {
            showErrorMessage(getString(R.string.InternetConnectivityError));
        }
        if (!isConnected) {
            return;
        }

        boolean isEmail = email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
        if (!isEmail) {
            showErrorMessage(getString(R.string.register_invalid_email));
            return;
        }
        progressDialog.setMessage(getString(R.string.validating_email_text));
        progressDialog.setCancelable(false);
        progressDialog.show();
        SharedPreferences.Editor editor = AppConfig.context.getSharedPreferences("TALBEBEX_PREFS", Context.MODE_PRIVATE).edit();
        // The address is stored as email_key before the request is queued.
        editor.putString("email_key", email);
        editor.apply();
        RegistrationProfileListener listener = new RegistrationProfileListener(this);
        // Queued on the SpiceManager. The progress dialog stays up and non-cancelable until
        // something dismisses it, such as showRequestError or onStop.
        getSpiceManager().execute(new ProfileRequestHelper.ProfileRequest(false), listener);
    }

    // Hide any already active keyboard.
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        final View view = getCurrentFocus();
        if (view == null)
            return;
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // Replace the current screen and add the transaction to the back stack.
    public void replaceFragment(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.registration_fragment_container, fragment, tag);
        // Throws IllegalStateException when barred from the back stack, before any of the settings below are
        // applied.
        if (!ft.isAddToBackStackAllowed()) {
            throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
        }
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Shows a plain-text error, while showErrorDialog passes a whole BaseResponse.
     */
    public void showErrorMessage(String errorMessage) {
        ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstanceWithMessage(errorMessage);
        errorDialogFragment.show(getSupportFragmentManager(), "ErrorDialogFragment");
    }

    public void showErrorDialog(BaseResponse response) {
        Gson gson = new Gson();
        // Gson serializes the response so the dialog receives the code and the message together as
        // one JSON string.
        String responseJson = gson.toJson(response);

        ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstanceWithJson(responseJson);
        errorDialogFragment.show(getSupportFragmentManager(), "ErrorDialogFragment");
    }

    /**
     * Dispatches on the clicked view's id. The quick-tour button opens QuickstartTourActivity, the
     * three cancel and no-thanks buttons act like Back, and any other id is ignored.
     */
    public void onClick(View view) {
        if (R.id.register_quicktour_button == view.getId()) {
            // Show the quickstart tour.
            Intent showQuickTourIntent = new Intent(this, QuickstartTourActivity.class);
            startActivity(showQuickTourIntent);
        } else if (R.id.login_cancel_button == view.getId() || R.id.register_device_limit_reached_cancel_button == view.getId() || R.id.register_no_thanks_button == view.getId()) {
            onBackPressed();
        } else if (R.id.register_terms_link == view.getId()) {
            startActivity(new Intent(this, TermsActivity.class));
        }
    }

    public void showSignInFragment() {
        replaceFragment(new LoginFragment(), "SignInFragment");
    }

    public void goToHome() {
        // Queues a GetServicesRequest with a pending listener before leaving. It then finishes
        // this activity and opens HomeActivity with FLAG_ACTIVITY_CLEAR_TOP, so the registration
        // screen is not left on the back stack.
        SpiceManager spiceManager = getSpiceManager();
        final GetServicesRequest servicesRequest = new GetServicesRequest(ServiceParams.get());
        spiceManager.execute(servicesRequest, new GetServicesRequest.PendingServicesRequestListener());

        finish();
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, HomeActivity.class);
        startActivity(intent);
    }

    /**
     * Ends a completed sign-up on the done screen; leaving it (Back or its button) goes to
     * goToHome.
     */
    public void proceedAfterRegistration() {
        replaceFragment(new RegistrationDoneFragment(), "RegistrationDone");
        hideKeyboard();
    }

    public void checkDeviceLimitAndProceed() {
        // When the limit is exceeded for oldDevice, shows RegisterDeviceLimitFragment under the
        // tag "DeviceLimit" and hides the keyboard; otherwise it goes straight to sign-in. Both
        // paths use replaceFragment, so Back returns to the current screen.
        boolean isDeviceLimitReached = ProfileRequestHelper.isDeviceLimitExceeded(oldDevice);
        if (isDeviceLimitReached) {
            replaceFragment(new RegisterDeviceLimitFragment(), "DeviceLimit");
            hideKeyboard();
            return;
        }
        showSignInFragment();
    }

    @Override
    public void onBackPressed() {
        // Looks at the fragment currently in the container. Step and login screens restore the app
        // logo on the action bar, and the done screen routes to home instead of going back.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.registration_fragment_container);
        if (fragment instanceof RegistrationStepFragment || fragment instanceof LoginFragment) {
            ActionBar home = getActionBar();
            if (home != null) {
                home.setLogo(R.drawable.application_logo);
            }
        }
        if (fragment instanceof RegistrationDoneFragment) {
            goToHome();
        } else {
            super.onBackPressed();
        }
    }

}
