/*
 * Checks the share bar's buttons on a HomeActivity signed in against the server from AppTest. The
 * @Before step creates an account, signs in, lists this device, builds the activity and drains the
 * intents it started. The share test registers fake ACTION_SEND targets with the package manager
 * and checks the app chooser dialog and the send it starts; the like and rate test reads the
 * intents the buttons start.
 */
package com.talbebex.privatewifi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import app.network.Session;
import app.ui2.ProfileHolder;

import com.privatewifi.datacompress.hybrid.R;
import com.talbebex.services.pojo.ProfileResponse;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import testing.AppTest;

/** The share bar under the side menu: share through a chosen app, like, rate. */
public class ShareBarTest extends AppTest {
    private HomeActivity home;

    @Before
    public void openHome() {
        // The flag is static, so it is reset before each test.
        ExpiredActivity.expirationHandled = false;
        ProfileHolder.profile = new ProfileResponse();
        server.addAccount("b9-share@example.com", "secret1", "trial", 3);
        signIn("b9-share@example.com", "secret1");
        // Lists this device under the account, using the id Session returns, before HomeActivity
        // is built.
        server.addDevice("b9-share@example.com", Session.getOrCreateDeviceId(), "Phone");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // getNextStartedActivity removes each intent, so the loop empties the queue and the tests
        // see only what their own clicks start.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the quick tour of the first launch
        }
    }

    private void addSendTarget(String packageName, String activityName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = activityName;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.activityInfo.applicationInfo.nonLocalizedLabel = label;
        // Registered for a text/plain ACTION_SEND intent, the query a share list makes.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }

    @Test
    public void shareOffersTheKnownAppsAndSendsTheirTextToTheChosenOne() {
        addSendTarget("com.example.notes", "com.example.notes.Send", "Notes");
        addSendTarget("com.google.android.gm", "com.google.android.gm.Compose", "Mail");
        home.findViewById(R.id.share_bar_share_button).performClick();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView apps = dialog.getListView();
        // Two apps are registered and only one is offered: Notes is left out and Mail is listed.
        assertEquals(1, apps.getAdapter().getCount());
        assertEquals("Mail", ((android.widget.TextView) apps.getAdapter().getView(0, null, apps)
                .findViewById(R.id.application_text)).getText().toString());
        // Clicking the first row sends the share text to that app's activity.
        apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);

        Intent sent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.google.android.gm.Compose", sent.getComponent().getClassName());
        assertEquals(home.getString(R.string.email_share_copy_subject), sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(home.getString(R.string.email_share_copy_body), sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void likeOpensTheWebPageOrTheInstalledAppAndRateOpensTheStore() {
        home.findViewById(R.id.share_bar_like_button).performClick();
        // With no Facebook package installed, the button opens the web URI.
        assertEquals(home.getString(R.string.facebook_URI), shadowOf(home).getNextStartedActivity().getDataString());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(home.getPackageManager()).installPackage(facebook);
        home.findViewById(R.id.share_bar_like_button).performClick();
        assertEquals("fb://page/" + home.getString(R.string.facebook_app_id),
                shadowOf(home).getNextStartedActivity().getDataString());

        home.findViewById(R.id.share_bar_rate_button).performClick();
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate opens the store page for this app's own package name.
        assertEquals("market://details?id=" + home.getPackageName(), rate.getDataString());
    }
}
