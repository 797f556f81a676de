/*
 * Builds the user-name step of registration. It inflates the layout, applies the Bryant font to
 * the instructions and the input, and attaches this fragment to the editor-action listener and the
 * protect-button listener. userNameEditText is assigned only in onCreateView and read in onResume
 * and by those listeners through the fragment, so the view must exist before either runs.
 */
package app.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.ui2.FontUtils;

import com.privatewifi.datacompress.hybrid.R;

import java.util.Hashtable;

public class RegisterUserNameFragment extends Fragment {

    public EditText userNameEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_register_user_name, container, false);
        TextView instructionsTextView = (TextView) v.findViewById(R.id.instructions_text);
        FontUtils.applyBryantFont(getActivity(), instructionsTextView);

        userNameEditText = (EditText) v.findViewById(R.id.register_user_name_edit_text);
        FontUtils.applyBryantFont(getActivity(), userNameEditText);

        // The editor listener gets this fragment, so it can read userNameEditText when the
        // keyboard action fires.
        userNameEditText.setOnEditorActionListener(new RegisterUserNameEditorListener(this));

        Button protectYourselfButton = (Button) v.findViewById(R.id.register_protect_button);
        protectYourselfButton.setOnClickListener(new RegisterProtectClickListener(this));
        Button quickTourButton = (Button) v.findViewById(R.id.register_quicktour_button);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Focus is requested on every resume, not only at creation, so it returns to the field
        // after coming back to the screen.
        userNameEditText.requestFocus();
    }

}
