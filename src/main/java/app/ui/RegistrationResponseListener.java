/*
 * Handles the last reply of the registration sequence. On success it either opens the trial offer
 * or calls proceedAfterRegistration. Failure codes "0914" and "0011" update the login form in
 * place and count attempts, and every other failure opens the error dialog. The success path reads
 * PrivateWifiApplication.currentProfile, which must already be loaded, as EncryptPasswordRequest
 * does before reporting success.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talbebex.app.PrivateWifiApplication;
import com.talbebex.privatewifi.RegistrationActivity;
import com.talbebex.services.pojo.BaseResponse;
import com.talbebex.services.pojo.ProfileResponse;
import com.privatewifi.datacompress.hybrid.R;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import config.AppConfig;

import app.ui2.ProfileHolder;
import ui.ViewUtils;

public class RegistrationResponseListener implements RequestListener {

    public final RegistrationActivity activity;

    public RegistrationResponseListener(RegistrationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestSuccess(Object result) {
        BaseResponse baseResponse = (BaseResponse) result;
        if ("success".equals(baseResponse.getStatus())) {
            activity.progressDialog.dismiss();
            // There is no null check on currentProfile, so a loaded profile is a precondition of
            // this branch.
            ProfileResponse profile = ProfileHolder.profile;
            // The flag is false when the key has never been written.
            boolean alreadyUsedTrial = AppConfig.context.getSharedPreferences("TALBEBEX_PREFS", Context.MODE_PRIVATE)
                    .getBoolean("ALREADY_USED_TRIAL_ON_DEVICE_SP_KEY", false);
            // Offer the trial only to new accounts on devices that have not used it yet
            if (profile.getStatus() != null && profile.getTrial() == 1 && !activity.nonExistingAccount
                    && !activity.oldDevice && profile.getTariff().getIn_app() && !alreadyUsedTrial) {
                activity.replaceFragment(new AddToTrialFragment(), "AddToTrial");
                activity.hideKeyboard();
            } else {
                activity.proceedAfterRegistration();
            }
        } else {
            Fragment fragment;
            // Only "0914" and "0011" get in-place handling, and only while a LoginFragment fills
            // the registration container. Everything else uses the error dialog.
            if (!"0914".equals(baseResponse.getCode()) && !"0011".equals(baseResponse.getCode())) {
                activity.showErrorDialog(baseResponse);
            } else {
                fragment = activity.getSupportFragmentManager().findFragmentById(R.id.registration_fragment_container);
                if (fragment instanceof LoginFragment) {
                    LoginFragment loginFragment = (LoginFragment) fragment;
                    // For example, with attemptCount at 0 the first failure raises it to 1 and the
                    // second to 2, each clearing the password. The third failure then replaces the
                    // form with the support message and button.
                    if (loginFragment.attemptCount > 1) {
                        View fragmentView = loginFragment.getView();
                        if (fragmentView != null) {
                            TextView textView = (TextView) fragmentView.findViewById(R.id.password_error_text);
                            textView.setVisibility(View.VISIBLE);
                            textView.setText(loginFragment.getString(R.string.register_password_error_message_3_times));
                            fragmentView.findViewById(R.id.email_customer_support_button).setVisibility(View.VISIBLE);
                            fragmentView.findViewById(R.id.email_customer_support_button).setOnClickListener(new OpenClickListener(loginFragment));
                            fragmentView.findViewById(R.id.email_support_notes).setVisibility(View.VISIBLE);
                            // These calls hide the title, every input field and the forgot link,
                            // leaving the error text and the support controls.
                            ViewUtils.setVisibilities(fragmentView, R.id.login_title, View.GONE, R.id.register_user_name_edit_text, View.GONE);
                            ViewUtils.setVisibilities(fragmentView, R.id.login_name_edit_text, View.GONE, R.id.password_edit_text, View.GONE);
                            ViewUtils.setVisibilities(fragmentView, R.id.password_confirm_edit_text, View.GONE, R.id.forgot_password_link, View.GONE);
                            fragmentView.findViewById(R.id.login_continue_button).setVisibility(View.GONE);
                        }
                    } else {
                        loginFragment.attemptCount++;
                        // The count goes up even when getView returns null and nothing can be
                        // redrawn.
                        View fragmentView = loginFragment.getView();
                        if (fragmentView != null) {
                            EditText passwordEditText = (EditText) fragmentView.findViewById(R.id.password_edit_text);
                            passwordEditText.setText("");
                            passwordEditText.requestFocus();
                            fragmentView.findViewById(R.id.password_error_text).setVisibility(View.VISIBLE);
                            fragmentView.findViewById(R.id.login_title).setVisibility(View.GONE);
                            fragmentView.findViewById(R.id.password_edit_text).setBackgroundResource(R.drawable.rounded_error_edittext);
                        }
                    }
                } else {
                    activity.showErrorDialog(baseResponse);
                }
            }
            // The progress dialog is dismissed on every failure path, after the views are updated.
            activity.progressDialog.dismiss();
        }
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        RegistrationActivity.showRequestError(activity, spiceException);
    }
}
