/*
 * Builds an over-limit account on the server and on the device, then follows the intent each
 * screen starts. HomeActivity leads to the limit screen, and its button opens a browser view of
 * the devices page. A direct HTTP post then removes a device, and a lifecycle restart of the limit
 * screen leads back to HomeActivity with CLEAR_TOP. nextStarted reads each started activity off
 * the application's queue, waiting until one appears.
 */
package com.talbebex.privatewifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import app.network.Session;
import app.ui2.ProfileHolder;
import app.ui2.ServicePrefs;

import com.privatewifi.datacompress.hybrid.R;
import com.talbebex.services.pojo.ProfileResponse;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testing.AppTest;

/**
 * A home screen whose account has more devices than its limit leads to the limit screen, whose
 * Manage devices button opens the server's device page; once a device is removed there, the
 * limit screen returns home.
 */
public class DeviceLimitReachedActivityTest extends AppTest {

    /**
     * Started activities are queued on the application shadow; the one-element array lets the
     * lambda store the intent it polled, since a lambda can only write through an effectively
     * final reference.
     */
    private static Intent nextStarted() {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf((Application) RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void overLimitHomeOpensLimitScreenThatReturnsHomeOnceResolved() throws Exception {
        String email = "a10-limit@example.com";
        server.addAccount(email, "secret1", "subscription", 1);
        // Two devices are registered to the account, this device's own id among them.
        server.addDevice(email, "a10-limit-tablet", "Tablet");
        server.addDevice(email, Session.getOrCreateDeviceId(), "Phone");
        signIn(email, "secret1");
        // Expiration is marked handled, the held profile reset and the first-launch flag cleared,
        // so the first screen HomeActivity starts is expected to be the limit screen.
        ExpiredActivity.expirationHandled = true;
        ProfileHolder.profile = new ProfileResponse();
        ServicePrefs.prefs.edit().putBoolean("com.talbebex.utilities.PrefsManager.isFirstLaunch", false).commit();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent limit = nextStarted();
        assertEquals(DeviceLimitReachedActivity.class.getName(), limit.getComponent().getClassName());
        assertTrue(home.isFinishing());

        ActivityController<DeviceLimitReachedActivity> controller =
                Robolectric.buildActivity(DeviceLimitReachedActivity.class, limit).setup();
        DeviceLimitReachedActivity activity = controller.get();
        assertEquals(activity.getString(R.string.home_device_limit_reached_error_text, email),
                ((TextView) activity.findViewById(R.id.device_limit_reached_error_text)).getText().toString());

        activity.findViewById(R.id.register_device_limit_reached_manage_devices_button).performClick();
        Intent page = nextStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The page URL carries a token query parameter, which the post below sends back.
        assertTrue(page.getDataString(), page.getDataString().startsWith(server.baseUrl() + "account/devices?token="));

        // In the browser the user removes the other device from the account.
        HttpURLConnection post = (HttpURLConnection) new URL(server.baseUrl() + "account/devices").openConnection();
        // setDoOutput turns the request into a POST with a body holding the page token, the device
        // to remove and the URL-encoded password.
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("token=" + page.getData().getQueryParameter("token") + "&devid=a10-limit-tablet&password="
                    + URLEncoder.encode("secret1", "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request; a 200 plus the device's absence on the server confirm
        // the removal.
        assertEquals(200, post.getResponseCode());
        assertFalse(server.devices(email).containsKey("a10-limit-tablet"));

        // Pause, stop, restart and resume mimic returning from the browser, and this cycle is
        // expected to send the now-resolved screen home.
        controller.pause().stop().restart().resume();
        Intent back = nextStarted();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP is tested through a mask, so any other flags on the intent don't matter.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }
}
