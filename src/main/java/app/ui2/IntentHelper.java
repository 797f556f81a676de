/*
 * Starts external activities: a store page for this app, and an email chooser addressed to the
 * support address.
 */
package app.ui2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.privatewifi.datacompress.hybrid.R;

public class IntentHelper {
    /**
     * rate app
     */
    public static void rateApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The app's package name is appended directly to the string resource, so the resource must
        // end exactly where the package name belongs.
        intent.setData(Uri.parse(activity.getString(R.string.market_inapp_rate_url) + activity.getApplicationContext().getPackageName()));
        activity.startActivity(intent);
    }



    public static void contactSupport(Activity activity){
        // ACTION_SENDTO with a mailto URI targets email apps. setData runs after setType and
        // clears the type, so only the URI is used to find a match.
        final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        final Uri mailto = Uri.parse("mailto:" + activity.getString(R.string.contact_support_email));
        final String mimetype = "plain/text";
        emailIntent.setType(mimetype);
        emailIntent.setData(mailto);
        activity.startActivity(Intent.createChooser(emailIntent, activity.getString(R.string.contact_customer_support_text)));
    }

}
