/*
 * Opens ExpiredActivity with each EXPIRATION_TYPE_KEY value and checks its title, subtitle and
 * button visibility, each button's effect, and the browser hand-off for
 * START_BROWSER_AND_EXIT_EXPIRED. The trial-used flag is written to the app's shared preferences
 * before each open, because the TRIAL_EXPIRED title depends on it. No thanks switches the screen
 * to a website prompt. Its Visit button relaunches the activity in a new, cleared task with the
 * browser type.
 */
package com.talbebex.privatewifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.privatewifi.datacompress.hybrid.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testing.AppTest;

/** The expired screen: the texts of each expiration type and what each button does. */
public class ExpiredActivityTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds and resumes a new activity instance for the given type on each call.
     */
    private ExpiredActivity open(String type) {
        Intent intent = new Intent(context, ExpiredActivity.class).putExtra("EXPIRATION_TYPE_KEY", type);
        return Robolectric.buildActivity(ExpiredActivity.class, intent).setup().get();
    }

    private static String text(ExpiredActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Writes the flag recording a trial already used on this device; commit stores it
     * synchronously, so it is in place before the next activity is built.
     */
    private static void setTrialUsed(boolean used) {
        RuntimeEnvironment.getApplication().getSharedPreferences("TALBEBEX_PREFS", Context.MODE_PRIVATE).edit()
                .putBoolean("ALREADY_USED_TRIAL_ON_DEVICE_SP_KEY", used).commit();
    }

    @Test
    public void eachExpirationTypeShowsItsTexts() {
        // Each row holds type, trial-used flag, title and subtitle; TRIAL_EXPIRED with the flag
        // true shows the same second-trial title as USED_1_TRIAL_EXPIRED without it.
        String[][] cases = {
                {"TRIAL_EXPIRED", "false", "Your free trial has ended", "Subscribe to keep using the service."},
                {"TRIAL_EXPIRED", "true", "Your second free trial has ended", "Subscribe to keep using the service."},
                {"USED_1_TRIAL_EXPIRED", "false", "Your second free trial has ended", "Subscribe to keep using the service."},
                {"SUBSCRIPTION_EXPIRED", "false", "Your subscription has ended", "Renew it to keep using the service."},
        };
        for (String[] c : cases) {
            setTrialUsed(Boolean.parseBoolean(c[1]));
            ExpiredActivity activity = open(c[0]);
            // The type is the assertion message, so a failing row names itself.
            assertEquals(c[0], c[2], text(activity, R.id.expired_title));
            assertEquals(c[0], c[3], text(activity, R.id.expired_subtitle));
            // Every row shows the quick tour button and hides Visit.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.expired_quicktour_button).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.expired_visit_button).getVisibility());
        }

        // This type opens the browser and finishes during setup, before any tap.
        ExpiredActivity browser = open("START_BROWSER_AND_EXIT_EXPIRED");
        Intent view = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(context.getString(R.string.expired_visit_address), view.getDataString());
        assertTrue(browser.isFinishing());
    }

    @Test
    public void buttonsBuyTourAndNoThanksThenVisit() {
        ExpiredActivity buy = open("TRIAL_EXPIRED");
        // Buy now finishes the screen without starting any activity.
        buy.findViewById(R.id.expired_buy_now_button).performClick();
        assertTrue(buy.isFinishing());
        assertNull(shadowOf(buy).getNextStartedActivity());

        ExpiredActivity tour = open("TRIAL_EXPIRED");
        tour.findViewById(R.id.expired_quicktour_button).performClick();
        assertEquals(QuickstartTourActivity.class.getName(),
                shadowOf(tour).getNextStartedActivity().getComponent().getClassName());
        // The quick tour opens on top, leaving the expired screen in place.
        assertFalse(tour.isFinishing());

        for (String type : new String[]{"TRIAL_EXPIRED", "USED_1_TRIAL_EXPIRED", "SUBSCRIPTION_EXPIRED"}) {
            ExpiredActivity activity = open(type);
            activity.findViewById(R.id.expired_no_thanks_button).performClick();
            // After No thanks the title and subtitle are the same for every type.
            assertEquals(type, "Subscribe on our website", text(activity, R.id.expired_title));
            assertEquals("Tap Visit to open the subscription page in your browser.", text(activity, R.id.expired_subtitle));
            for (int id : new int[]{R.id.expired_buy_now_button, R.id.expired_quicktour_button, R.id.expired_no_thanks_button}) {
                assertEquals(View.GONE, activity.findViewById(id).getVisibility());
            }
            assertEquals(View.VISIBLE, activity.findViewById(R.id.expired_visit_button).getVisibility());

            activity.findViewById(R.id.expired_visit_button).performClick();
            Intent relaunch = shadowOf(activity).getNextStartedActivity();
            assertEquals(ExpiredActivity.class.getName(), relaunch.getComponent().getClassName());
            assertEquals("START_BROWSER_AND_EXIT_EXPIRED", relaunch.getStringExtra("EXPIRATION_TYPE_KEY"));
            // Both flags are checked through a mask, so other flags on the relaunch intent don't
            // matter.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                    relaunch.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    }
}
