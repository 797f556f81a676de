/*
 * Ends sign-up with a screen whose button calls goToHome on the host RegistrationActivity.
 */
package ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.privatewifi.datacompress.hybrid.R;
import com.talbebex.privatewifi.RegistrationActivity;

/**
 * Last screen of the sign-up flow: its button, like Back, goes on to the home screen.
 */
public class RegistrationDoneFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_registration_done, container, false);
        // getActivity() is read when the button is tapped, so at that moment the fragment must be
        // attached to a RegistrationActivity or the cast throws.
        root.findViewById(R.id.registration_done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((RegistrationActivity) getActivity()).goToHome();
            }
        });
        return root;
    }
}
