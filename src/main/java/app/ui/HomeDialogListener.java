/*
 * Dialog button handler that turns the VPN off through the home activity, whichever button was
 * pressed.
 */
package app.ui;

import android.content.DialogInterface;

import com.talbebex.privatewifi.HomeActivity;

public class HomeDialogListener implements DialogInterface.OnClickListener {

    public final HomeActivity activity;

    public HomeDialogListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.setVpnEnabled(false);
    }
}
