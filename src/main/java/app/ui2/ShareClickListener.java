/*
 * Handles a choice from a dialog list of share targets by sending plain text straight to the
 * chosen app's activity. The adapter supplies the ResolveInfo at the clicked position. The message
 * copy is chosen by matching substrings of that app's package name.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.privatewifi.datacompress.hybrid.R;

import app.log.AppLog;

public class ShareClickListener implements DialogInterface.OnClickListener {
    public final AppListAdapter adapter;
    public final Context context;
    public final Activity activity;

    public ShareClickListener(AppListAdapter adapter, Context context, Activity activity) {
        this.adapter = adapter;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the clicked position, so the adapter must hold ResolveInfo items in the same
        // order the dialog shows them.
        ResolveInfo info = (ResolveInfo) adapter.getItem(which);
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Setting the class name makes the intent explicit, so it goes to that activity without a
        // chooser.
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        intent.setType("text/plain");

        StringBuilder string = null;
        String packageName = info.activityInfo.packageName;
        // Checks run in order and the first match wins. contains matches any package name holding
        // the substring, not only an exact name.
        if (packageName.contains("com.facebook")) {
            string = new StringBuilder(context.getString(R.string.facebook_share_copy));
        } else if (packageName.contains("android.mail")) {
            AppLog.verbose("BODY = " + context.getString(R.string.email_share_copy_body));
            string = new StringBuilder(context.getString(R.string.email_share_copy_body));
            // Only the two email branches add a subject line.
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.email_share_copy_subject));
        } else if (packageName.contains("com.google.android.gm")) {
            AppLog.verbose("BODY = " + context.getString(R.string.email_share_copy_body));
            string = new StringBuilder(context.getString(R.string.email_share_copy_body));
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.email_share_copy_subject));
        } else if (packageName.contains("com.twitter.android")) {
            string = new StringBuilder(context.getString(R.string.twitter_share_copy));
        } else if (packageName.contains("com.android.mms") || packageName.contains("com.google.android.talk")) {
            string = new StringBuilder(context.getString(R.string.sms_share_copy));
        } else {
            // Fallback for apps that match no branch: the store URL resource with this app's
            // package name appended.
            string = new StringBuilder(context.getString(R.string.market_share_url) + activity.getApplicationContext().getPackageName());
        }
        // The builder only ever holds the single string chosen above.
        intent.putExtra(Intent.EXTRA_TEXT, string.toString());
        ((Activity) context).startActivity(intent);
    }
}
