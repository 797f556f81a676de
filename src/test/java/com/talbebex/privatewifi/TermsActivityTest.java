/*
 * Checks two screens with an Up item. The sign-up screen's terms link starts TermsActivity, whose
 * text and Up arrow are then checked, and HomeTabsActivity shows its account fragment; on each
 * screen, clicking the home item must finish the activity.
 */
package com.talbebex.privatewifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.widget.TextView;

import app.ui.LogTags;
import app.ui.RegisterUserNameFragment;
import app.ui2.ProfileHolder;

import com.privatewifi.datacompress.hybrid.R;
import com.talbebex.services.pojo.ProfileResponse;

import org.junit.Test;
import org.robolectric.Robolectric;

import testing.AppTest;
import ui.AccountFragment;

/** Screens with an Up item: the terms, opened from the sign-up screen, and the stand-alone account screen. */
public class TermsActivityTest extends AppTest {

    @Test
    public void theSignUpLinkOpensTheTermsAndUpGoesBack() {
        // Each test resets the shared static profile to an empty response before its activity is
        // built.
        ProfileHolder.profile = new ProfileResponse();
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // The sign-up fragment may be added after setup returns, so the main looper is run until
        // that fragment sits in the container, and only then is the link clicked.
        idleUntil(() -> registration.getSupportFragmentManager()
                .findFragmentById(R.id.registration_fragment_container) instanceof RegisterUserNameFragment);
        registration.findViewById(R.id.register_terms_link).performClick();
        // Robolectric records the started intent instead of launching it, so the test builds
        // TermsActivity itself from that same intent.
        Intent intent = shadowOf(registration).getNextStartedActivity();
        assertEquals(TermsActivity.class.getName(), intent.getComponent().getClassName());

        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class, intent).setup().get();
        String text = ((TextView) terms.findViewById(R.id.terms_textview)).getText().toString();
        assertTrue(text, text.startsWith("Terms of Service"));
        assertTrue(text, text.contains("2. Your account"));
        // The Up arrow is shown only if the DISPLAY_HOME_AS_UP bit is set among the action bar's
        // display options.
        assertTrue((terms.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(terms).clickMenuItem(android.R.id.home);
        assertTrue(terms.isFinishing());
    }

    @Test
    public void theAccountScreenShowsTheAccountAndUpGoesBack() {
        ProfileHolder.profile = new ProfileResponse();
        HomeTabsActivity account = Robolectric.buildActivity(HomeTabsActivity.class).setup().get();
        AccountFragment fragment = (AccountFragment) account.getSupportFragmentManager().findFragmentByTag(LogTags.accountTag);
        assertTrue(fragment.isVisible());
        shadowOf(account).clickMenuItem(android.R.id.home);
        assertTrue(account.isFinishing());
    }
}
