/*
 * Opens an email chooser for a forgot-password request, taking the support address, subject and
 * chooser title from string resources.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.privatewifi.datacompress.hybrid.R;

public class ForgotPasswordEmailClickListener implements View.OnClickListener {
    public final LoginFragment fragment;

    public ForgotPasswordEmailClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Activity activity = fragment.getActivity();
        String mailTo = activity.getString(R.string.support_forgot_password_email);
        // A SENDTO intent with a mailto URI carrying the address offers only apps that handle
        // email.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", mailTo, null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                activity.getString(R.string.forgot_pass_button_title));
        activity.startActivity(Intent.createChooser(emailIntent,
                activity.getString(R.string.support_forgot_password_title)));
    }
}
