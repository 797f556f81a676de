/*
 * Click handler that opens the contact-support flow from the login fragment's activity.
 */
package app.ui;

import android.view.View;

import app.ui2.IntentHelper;

public class OpenClickListener implements View.OnClickListener {
    public final LoginFragment fragment;

    public OpenClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        IntentHelper.contactSupport(this.fragment.getActivity());
    }
}
