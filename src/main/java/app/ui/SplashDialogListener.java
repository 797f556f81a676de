/*
 * Dialog button handler on the splash screen that asks the activity to fetch the profile again,
 * then has SplashActivity dismiss the error dialog.
 */
package app.ui;

import android.content.DialogInterface;

import com.talbebex.privatewifi.SplashActivity;

public class SplashDialogListener implements DialogInterface.OnClickListener {

    public final SplashActivity activity;

    public SplashDialogListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.fetchProfile();
        SplashActivity.dismissErrorDialog(this.activity, dialog);
    }
}
