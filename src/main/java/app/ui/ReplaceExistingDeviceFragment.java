package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privatewifi.datacompress.hybrid.R;
import com.talbebex.privatewifi.RegistrationActivity;

import ui.RegistrationStepFragment;

/**
 * Shown when the account's only device slot holds another device. Continue goes to sign-in, after
 * which EncryptPasswordRequest swaps that device for this one; No thanks goes back (handled by
 * RegistrationActivity.onClick).
 */
public class ReplaceExistingDeviceFragment extends RegistrationStepFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_replace_existing_device, container, false);
        root.findViewById(R.id.register_replace_device_continue_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((RegistrationActivity) getActivity()).showSignInFragment();
            }
        });
        return root;
    }
}
