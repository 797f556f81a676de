/*
 * Builds the login or registration form inside RegistrationActivity and fills it in before the
 * user types. The form changes with the activity's oldDevice flag and with the has_password
 * preference. With a saved password, the confirm field is hidden and a forgot-password link opens
 * an email. Without one, the confirm field is kept in confirmField, which RegisterClickListener
 * checks. onResume fills the device name, and attemptCount is carried across recreation through
 * the saved state bundle.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talbebex.privatewifi.LinkTextView;
import com.talbebex.privatewifi.RegistrationActivity;
import com.privatewifi.datacompress.hybrid.R;

import java.util.Hashtable;

import app.network.Session;
import app.log.AppLog;
import app.ui2.FontUtils;
import app.ui2.NameSources;

public class LoginFragment extends Fragment {

    public static final int DEFAULT_TAB = 0;
    /**
     * Saved and restored under the key attemptCountUsed; nothing in this class changes it.
     */
    public int attemptCount;
    /**
     * Stays null when has_password is true, which RegisterClickListener reads as no confirmation
     * being needed.
     */
    public EditText confirmField;
    public EditText nameField;
    public EditText passwordField;

    public LoginFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the attempt count saved in onSaveInstanceState so it survives recreation.
            this.attemptCount = savedInstanceState.getInt("attemptCountUsed");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // oldDevice switches the title and the name field's hint to the device-name wording.
        if (((RegistrationActivity) getActivity()).oldDevice) {
            TextView loginTitle = (TextView) view.findViewById(R.id.login_title);
            loginTitle.setText(R.string.login_subtitle_text);
            EditText deviceNameEdit = (EditText) view.findViewById(R.id.login_name_edit_text);
            deviceNameEdit.setHint(R.string.login_device_name_hint);
        }
        if (getResources().getBoolean(R.bool.isTablet)) {
            TextView titleTextView = (TextView) view.findViewById(R.id.register_title_tablet);
            titleTextView = (TextView) view.findViewById(R.id.login_title);
        }

        this.nameField = (EditText) view.findViewById(R.id.login_name_edit_text);
        this.nameField.setHapticFeedbackEnabled(false);
        this.passwordField = (EditText) view.findViewById(R.id.password_edit_text);
        this.passwordField.setHapticFeedbackEnabled(false);

        LinkTextView forgotPasswordLink = (LinkTextView) view.findViewById(R.id.forgot_password_link);
        // has_password defaults to false, so a missing preference shows the confirm field.
        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("has_password", false)) {
            EditText passwordEdit = (EditText) view.findViewById(R.id.password_edit_text);
            passwordEdit.setHint(R.string.login_password_hint);
            EditText confirmEdit = (EditText) view.findViewById(R.id.password_confirm_edit_text);
            // Made unfocusable as well as hidden, so it cannot take focus.
            confirmEdit.setFocusable(false);
            confirmEdit.setVisibility(View.GONE);
            View confirmPasswordView = view.findViewById(R.id.password_confirm_edit_text);
            if (confirmPasswordView != null) {
                confirmPasswordView.setVisibility(View.GONE);
            }
            if (forgotPasswordLink != null) {
                forgotPasswordLink.setLinkText(getString(R.string.pwf_forgot_password),
                        new ForgotPasswordEmailClickListener(this));
            }
        } else {
            this.confirmField = (EditText) view.findViewById(R.id.password_confirm_edit_text);
            this.confirmField.setHapticFeedbackEnabled(false);

            if (forgotPasswordLink != null) {
                forgotPasswordLink.setVisibility(View.GONE);
            }
        }


        Button startButton = (Button) view.findViewById(R.id.login_continue_button);
        // The continue button runs RegisterClickListener, which reads nameField, passwordField and
        // confirmField from this fragment.
        startButton.setOnClickListener(new RegisterClickListener(this));
        Button helpButton = (Button) view.findViewById(R.id.login_cancel_button);
        EditText userNameEdit = (EditText) view.findViewById(R.id.register_user_name_edit_text);
        // A null key listener makes the email field read-only while it still shows the session
        // email.
        userNameEdit.setKeyListener(null);
        userNameEdit.setTextColor(Color.BLACK);
        String userName = Session.getEmail();
        if (userName != null) {
            userNameEdit.setText(userName);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A device name already in the session wins; otherwise the sources are tried in the order
        // of NameSources.SOURCES.
        if (Session.getDeviceName() == null) {
            EditText nameField = this.nameField;
            Context context = getContext();
            // The first source that yields a name fills the field; failing sources are skipped.
            String name = null;
            for (NameSources.NameSource source : NameSources.SOURCES) {
                try {
                    name = source.getName(context);
                    if (name != null) {
                        break;
                    }
                } catch (Exception e) {
                    AppLog.error(e, "Failed to get user name");
                }
            }
            // If every source returns null or throws, the field is set to null and shows empty.
            nameField.setText(name);
        } else {
            this.nameField.setText(Session.getDeviceName());
        }

        // Focus moves to the password field once the name is filled in.
        this.passwordField.requestFocus();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("attemptCountUsed", this.attemptCount);
    }

}
