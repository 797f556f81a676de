/*
 * Drives SplashActivity against the server from AppTest, with blockHttpsCheck applied before each
 * test. listedDevice prepares a signed-in account that lists this device, and next advances the
 * main looper in 100 ms steps until the splash starts an activity. One test follows the normal
 * path home; the other points the app at a local address from freePort, so the captive-portal
 * dialog appears and stays until Retry.
 */
package com.talbebex.privatewifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import app.network.Session;

import com.privatewifi.datacompress.hybrid.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import testing.AppTest;

public class SplashActivityTest extends AppTest {

    @Before
    public void blockGoogleCheck() throws Exception {
        blockHttpsCheck();
    }

    /** A stored account whose devices on the server include this one. */
    private static void listedDevice(String email) {
        // The account is added before signIn, and the device is listed with the id Session
        // returns.
        server.addAccount(email, "secret5", "subscription", 3);
        signIn(email, "secret5");
        server.addDevice(email, Session.getOrCreateDeviceId(), "Phone");
    }

    /** The next activity the splash starts, letting its minimum display time pass. */
    private static Intent next(SplashActivity splash) {
        Intent[] next = new Intent[1];
        idleUntil(() -> {
            // Each poll moves the main looper clock 100 ms ahead, so the splash's delayed start is
            // reached without waiting in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return (next[0] = shadowOf(splash).getNextStartedActivity()) != null;
        });
        return next[0];
    }

    @Test
    public void listedDeviceOfStoredAccountGoesHome() {
        listedDevice("s4-home@example.com");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(HomeActivity.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The normal path shows no dialog at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void failedCaptivePortalCheckShowsItsDialogUntilRetryPasses() throws Exception {
        listedDevice("s4-portal@example.com");
        pointAt("http://127.0.0.1:" + freePort() + "/");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(splash.getString(R.string.error_wifi_authorization_dialog_title),
                shadowOf(dialog).getTitle().toString());
        // Three more seconds pass with the dialog up and still no activity starts, so the splash
        // does not move on by timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Retry checks again: still not signed in to the portal, so a new dialog asks again.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Runs the work queued by the Retry click.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Compared by identity: a different dialog object means the check ran again and failed.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
