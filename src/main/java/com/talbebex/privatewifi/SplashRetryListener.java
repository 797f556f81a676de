/*
 * Handles the retry button of the splash error dialog: it starts a fresh WifiAuthorizationTask on
 * the activity, then closes the dialog through SplashActivity.dismissErrorDialog.
 */
package com.talbebex.privatewifi;

import android.content.DialogInterface;

public class SplashRetryListener implements DialogInterface.OnClickListener {
    public final SplashActivity activity;

    public SplashRetryListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.new WifiAuthorizationTask().execute();
        SplashActivity.dismissErrorDialog(activity, dialog);
    }
}
