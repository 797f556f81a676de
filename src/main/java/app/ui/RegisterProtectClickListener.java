package app.ui;

import android.view.View;

import com.talbebex.privatewifi.RegistrationActivity;

/**
 * The Protect button of the email step: checks the typed address.
 */
public class RegisterProtectClickListener implements View.OnClickListener {
    public final RegisterUserNameFragment fragment;

    public RegisterProtectClickListener(RegisterUserNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        ((RegistrationActivity) fragment.getActivity()).validateEmail(fragment.userNameEditText.getText().toString());
    }
}
