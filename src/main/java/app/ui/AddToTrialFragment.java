package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privatewifi.datacompress.hybrid.R;
import com.talbebex.privatewifi.RegistrationActivity;

import ui.RegistrationStepFragment;

/**
 * Offers the in-app trial after registration. Accepting opens the home screen, where the in-app
 * subscription is bought; declining finishes registration through the done screen.
 */
public class AddToTrialFragment extends RegistrationStepFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_add_to_trial, container, false);
        root.findViewById(R.id.add_to_trial_accept_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((RegistrationActivity) getActivity()).goToHome();
            }
        });
        root.findViewById(R.id.add_to_trial_decline_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((RegistrationActivity) getActivity()).proceedAfterRegistration();
            }
        });
        return root;
    }
}
