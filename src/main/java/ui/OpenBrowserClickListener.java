package ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.privatewifi.datacompress.hybrid.R;
import com.talbebex.privatewifi.SplashActivity;

/**
 * Opens a plain-http page in the browser, so a Wi-Fi login portal can step in, then closes the
 * splash's authorization dialog.
 */
public class OpenBrowserClickListener implements DialogInterface.OnClickListener {
    public final SplashActivity activity;

    public OpenBrowserClickListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.wifi_authorization_page_url)));
        activity.startActivity(intent);
        SplashActivity.dismissErrorDialog(activity, dialog);
    }
}
