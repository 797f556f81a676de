/*
 * Shows the screen seen after a trial or subscription ends, choosing its wording from the
 * EXPIRATION_TYPE_KEY extra. onCreate first shows the trial layout as a default, then overrides it
 * by type: first versus second trial, read from a shared preference; subscription; used trial; or
 * opening the visit address and finishing. The no-thanks handlers of the trial layouts switch the
 * same screen in place to a visit layout whose button goes to ExpiredBrowserClickListener. Clicks
 * routed to onClick close the screen or open the quick tour.
 */
package com.talbebex.privatewifi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.privatewifi.datacompress.hybrid.R;

import config.AppConfig;
import app.ui.BaseActivity;
import app.ui.ExpiredBrowserClickListener;
import app.ui.ExpiredCloseClickListener;

public class ExpiredActivity extends FragmentActivity {

    /*
     *  Statics
     */

    public static boolean expirationHandled;

    /*
     *  Lifecycle
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expired);

        if (getResources().getBoolean(R.bool.isTablet)) {
            // Hide the action bar from the sign in layout in tablet
            getActionBar().hide();
        }

        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            // Uses BaseActivity's static helper because this class extends FragmentActivity rather
            // than BaseActivity.
            BaseActivity.setScreenOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Default is trial expired layout
        showTrialLayout();

        // With no extras, or with a type matching no branch, the default trial layout set above
        // stays on screen.
        if (getIntentExtras() != null) {

            // The constant string is the receiver of equals, so a missing key, which yields null,
            // simply fails each test.
            if ("TRIAL_EXPIRED".equals(getIntentExtras().getString("EXPIRATION_TYPE_KEY"))) {

                SharedPreferences sharedPreferences = AppConfig.context.getSharedPreferences("TALBEBEX_PREFS", Context.MODE_PRIVATE);
                // The flag defaults to false, so a device with no stored value is treated as on
                // its first trial.
                boolean isTrial1Used = sharedPreferences.getBoolean("ALREADY_USED_TRIAL_ON_DEVICE_SP_KEY", false);

                if (!isTrial1Used) { // 1st trial expired
                    showTrialLayout();
                } else { // 2nd trial expired
                    showUsedTrialLayout();
                }
            } else if ("SUBSCRIPTION_EXPIRED".equals(getIntentExtras().getString("EXPIRATION_TYPE_KEY"))) { // Subscription expired

                // Subscription expiry keeps the quick tour button but wires no-thanks to
                // ExpiredCloseClickListener instead of the visit layout used by the trial paths.
                findViewById(R.id.expired_quicktour_button).setVisibility(View.VISIBLE);

                if (!getResources().getBoolean(R.bool.isTablet)) {
                    ((TextView) findViewById(R.id.expired_title)).setText(R.string.expired_1_day_subscription_title);
                    ((TextView) findViewById(R.id.expired_subtitle)).setText(R.string.expired_1_day_subscription_subtitle);
                } else {
                    ((TextView) findViewById(R.id.expired_title)).setText(R.string.expired_1_day_subscription_title_tablet);
                    ((TextView) findViewById(R.id.expired_subtitle)).setText(R.string.expired_1_day_subscription_subtitle_tablet);
                }

                // No thanks button
                findViewById(R.id.expired_no_thanks_button).setOnClickListener(new ExpiredCloseClickListener(this));
            } else if ("USED_1_TRIAL_EXPIRED".equals(getIntentExtras().getString("EXPIRATION_TYPE_KEY"))) { // 2nd Trial expired
                showUsedTrialLayout();
            } else if ("START_BROWSER_AND_EXIT_EXPIRED".equals(getIntentExtras().getString("EXPIRATION_TYPE_KEY"))) { // Open the visit address and close without showing the expired layout

                // Open the visit address in a browser
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The layout and default trial texts are already set before this branch runs;
                // finish right after startActivity closes this screen behind the browser.
                intent.setData(Uri.parse(getString(R.string.expired_visit_address)));

                startActivity(intent);

                finish();
            }
        }
    }

    /*
     *  Actions
     */

    public void onClick(View view) {

        // Buy now only finishes this activity and starts nothing itself.
        if (view.getId() == R.id.expired_buy_now_button) {

            // Buy now closes the screen
            finish();

        } else if (view.getId() == R.id.expired_quicktour_button) {

            // Show the quicktour
            Intent intent = new Intent(ExpiredActivity.this, QuickstartTourActivity.class);
            startActivity(intent);
        }
    }

    /*
     *  Helpers
     */

    public final Bundle getIntentExtras() {
        // Returns null when the intent carries no extras, which onCreate checks before reading the
        // type.
        return getIntent().getExtras();
    }

    /**
     * Called unconditionally in onCreate and again for a first trial, so it must be safe to
     * repeat; each call replaces the no-thanks listener.
     */
    public final void showTrialLayout() {

        findViewById(R.id.expired_quicktour_button).setVisibility(View.VISIBLE);

        if (!getResources().getBoolean(R.bool.isTablet)) {

            ((TextView) findViewById(R.id.expired_title)).setText(R.string.expired_trial_title);
            ((TextView) findViewById(R.id.expired_subtitle)).setText(R.string.expired_default_subtitle);
        } else {

            ((TextView) findViewById(R.id.expired_title)).setText(R.string.expired_trial_title_tablet);
            ((TextView) findViewById(R.id.expired_subtitle)).setText(R.string.expired_trial_subtitle_tablet);
        }

        // No thanks button
        findViewById(R.id.expired_no_thanks_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches to the visit layout in place rather than closing the activity.
                applyVisitLayout(ExpiredActivity.this);
            }
        });
    }

    /**
     * Mirrors showTrialLayout with the used-trial title; the phone subtitle is the same one the
     * first-trial case uses.
     */
    public final void showUsedTrialLayout() {

        findViewById(R.id.expired_quicktour_button).setVisibility(View.VISIBLE);

        if (!getResources().getBoolean(R.bool.isTablet)) {

            ((TextView) findViewById(R.id.expired_title)).setText(R.string.expired_used_1_trial_title);
            ((TextView) findViewById(R.id.expired_subtitle)).setText(R.string.expired_default_subtitle);
        } else {

            ((TextView) findViewById(R.id.expired_title)).setText(R.string.expired_used_1_trial_title_tablet);
            ((TextView) findViewById(R.id.expired_subtitle)).setText(R.string.expired_used_1_subtitle_tablet);
        }

        // No thanks button
        findViewById(R.id.expired_no_thanks_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyVisitLayout(ExpiredActivity.this);
            }
        });
    }

    /**
     * Hides the quick tour, buy now and no-thanks buttons and reveals the visit button, leaving
     * visiting as the only action; nothing in this class shows the hidden buttons again.
     */
    public static void applyVisitLayout(ExpiredActivity activity) {

        activity.findViewById(R.id.expired_quicktour_button).setVisibility(View.GONE);
        activity.findViewById(R.id.expired_buy_now_button).setVisibility(View.GONE);
        activity.findViewById(R.id.expired_no_thanks_button).setVisibility(View.GONE);
        activity.findViewById(R.id.expired_visit_button).setVisibility(View.VISIBLE);

        ((TextView) activity.findViewById(R.id.expired_title)).setText(R.string.expired_visit_title);

        // The title is the same on every device; only the subtitle has a tablet variant.
        if (!activity.getResources().getBoolean(R.bool.isTablet)) {

            ((TextView) activity.findViewById(R.id.expired_subtitle)).setText(R.string.expired_visit_subtitle);
        } else {

            ((TextView) activity.findViewById(R.id.expired_subtitle)).setText(R.string.expired_visit_subtitle_tablet);
        }

        // Visit button
        activity.findViewById(R.id.expired_visit_button).setOnClickListener(new ExpiredBrowserClickListener(activity));
    }
}
