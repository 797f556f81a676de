package ui;

import androidx.fragment.app.Fragment;

/**
 * A step screen of the sign-up flow between the email step and the done screen. When Back leaves
 * one, RegistrationActivity puts the app logo back on the action bar.
 */
public abstract class RegistrationStepFragment extends Fragment {
}
