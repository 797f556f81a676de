package app.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.talbebex.privatewifi.RegistrationActivity;

/**
 * The keyboard's done action on the email field checks the typed address, as the Protect button
 * does.
 */
public class RegisterUserNameEditorListener implements TextView.OnEditorActionListener {
    public final RegisterUserNameFragment fragment;

    public RegisterUserNameEditorListener(RegisterUserNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            return false;
        }
        ((RegistrationActivity) fragment.getActivity()).validateEmail(fragment.userNameEditText.getText().toString());
        return true;
    }
}
