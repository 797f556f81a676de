/*
 * Provides a bar of three buttons inflated from bar_share: share, like and rate. Share builds a
 * chooser dialog from installed apps that accept plain-text sends, filtered by a fixed list of
 * package-name fragments. Like opens a page in a native app when its package is installed, or in
 * the browser otherwise. Rate hands off to IntentHelper.rateApp. Every listener also checks the
 * clicked id and casts getContext() to Activity, so the bar must be inflated with an Activity
 * context.
 */
package com.talbebex.privatewifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.privatewifi.datacompress.hybrid.R;

import app.log.AppLog;
import app.ui2.AppListAdapter;
import app.ui2.DismissClickListener;
import app.ui2.FontUtils;
import app.ui2.IntentHelper;
import app.ui2.ShareClickListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ShareBar extends LinearLayout {

    /**
     * Kept as fields so callers can reach them after setupView; the share button is only a local.
     */
    public Button rateButton, likeButton;

    public ShareBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    /**
     * Inflates with attachToRoot true so the layout's views become children of this bar and
     * findViewById works on it. The listener fields are set by their initializers, which run
     * before the constructor body, so they are non-null here.
     */
    public void setupView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.bar_share, this, true);

        rateButton = (Button) findViewById(R.id.share_bar_rate_button);
        likeButton = (Button) findViewById(R.id.share_bar_like_button);
        Button shareButton = (Button) findViewById(R.id.share_bar_share_button);

        shareButton.setOnClickListener(shareClickListener);
        likeButton.setOnClickListener(likeClickListener);
        rateButton.setOnClickListener(rateClickListener);
    }

    public OnClickListener shareClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.share_bar_share_button) {
                Activity activity = (Activity) getContext();
                String[] shareablePackages = new String[]{"com.facebook", "android.mail", "com.google.android.gm", "com.twitter.android", "com.android.mms", "com.google.android.talk"};
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // Lists every activity that accepts ACTION_SEND with text/plain. An empty result
                // leaves the filtered list empty, and the dialog then offers only the cancel
                // button.
                List<ResolveInfo> resInfos = activity.getPackageManager().queryIntentActivities(share, 0);
                List<ResolveInfo> shareableResInfos = new ArrayList<>();
                if (!resInfos.isEmpty()) {
                    for (ResolveInfo resInfo : resInfos) {
                        String packageName = resInfo.activityInfo.packageName;
                        AppLog.verbose(packageName);
                        // Substring match: a package is kept when its name contains any entry, so
                        // one entry covers related packages. The break stops after the first hit
                        // so no app is added twice.
                        for (String packageToShare : shareablePackages) {
                            if (packageName.contains(packageToShare)) {
                                shareableResInfos.add(resInfo);
                                break;
                            }
                        }
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.select_app_to_share_text);
                AppListAdapter adapter = new AppListAdapter(activity, R.layout.share_list_item, shareableResInfos.toArray());
                // The dialog's adapter is also handed to ShareClickListener, along with the
                // activity passed both as Activity and as Context.
                DialogInterface.OnClickListener onClickListener = new ShareClickListener(adapter, activity, activity);
                builder.setAdapter(adapter, onClickListener);
                builder.setNegativeButton(R.string.share_dialog_cancel_button_title, new DismissClickListener());
                AlertDialog dialog = builder.create();
                // Outside taps do not close the dialog; only a list choice or the cancel button
                // does.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
    };

    public OnClickListener likeClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.share_bar_like_button) {
                Activity activity = (Activity) getContext();
                // We try to find the facebook application. If not, start up in the browser.
                try {
                    activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + activity.getString(R.string.facebook_app_id))));
                } catch (Exception e) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.facebook_URI))));
                }

            }
        }
    };

    public OnClickListener rateClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.share_bar_rate_button) {
                IntentHelper.rateApp((Activity) getContext());
            }
        }
    };

}
