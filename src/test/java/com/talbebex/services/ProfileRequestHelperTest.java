package com.talbebex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.network.Session;
import app.ui2.ProfileHolder;

import com.privatewifi.datacompress.hybrid.R;
import com.talbebex.services.pojo.ProfileResponse;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import testing.AppTest;

public class ProfileRequestHelperTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Runs a registration-checking profile request as the splash and home screens do. */
    private ProfileResponse profile() {
        return (ProfileResponse) runRequest(new ProfileRequestHelper.ProfileRequest(true));
    }

    @Test
    public void onlyAListedDeviceOfAnExistingAccountNeedsNoRegistration() {
        ProfileResponse empty = new ProfileResponse();
        ProfileHolder.profile = empty;
        assertTrue(ProfileRequestHelper.noCredentialsStored());

        // An unknown account answers 0015 as it is: no account, so register.
        signIn("p2-nobody@example.com", "secret3");
        ProfileResponse unknown = profile();
        assertEquals("0015", unknown.getCode());
        assertTrue(ProfileRequestHelper.needToRegister(unknown));

        // The account exists but lists only another device: 9908, and the profile is not kept.
        String email = "p2-unlisted@example.com";
        server.addAccount(email, "secret3", "subscription", 3);
        signIn(email, "secret3");
        server.addDevice(email, "p2-other-device", "Laptop");
        ProfileResponse unlisted = profile();
        assertEquals("fail", unlisted.getStatus());
        assertEquals("9908", unlisted.getCode());
        assertEquals(context.getString(R.string.error_device_not_registered), unlisted.getMessage());
        assertTrue(ProfileRequestHelper.needToRegister(unlisted));
        assertNotSame(unlisted, ProfileHolder.profile);

        // Listed (ids match in any case): the server's answer is kept with this device's name.
        server.addDevice(email, Session.getOrCreateDeviceId().toUpperCase(Locale.US), "Phone");
        ProfileResponse listed = profile();
        assertEquals("0712", listed.getCode());
        assertFalse(ProfileRequestHelper.needToRegister(listed));
        assertSame(listed, ProfileHolder.profile);
        assertEquals("Phone", Session.getDeviceName());
    }

    @Test
    public void deviceLimitCountsThisDeviceOnlyWhenActivating() {
        String email = "p2-limit@example.com";
        server.addAccount(email, "secret4", "subscription", 2);
        signIn(email, "secret4");
        server.addDevice(email, Session.getOrCreateDeviceId(), "Phone");
        server.addDevice(email, "p2-limit-tablet", "Tablet");
        profile();
        // Two of two: this device activates within the limit, one more device would pass it.
        assertFalse(ProfileRequestHelper.isDeviceLimitExceeded(true));
        assertTrue(ProfileRequestHelper.isDeviceLimitExceeded(false));

        String unlimited = "p2-unlimited@example.com";
        server.addAccount(unlimited, "secret4", "subscription", 0);
        signIn(unlimited, "secret4");
        server.addDevice(unlimited, Session.getOrCreateDeviceId(), "Phone");
        server.addDevice(unlimited, "p2-unlimited-tablet", "Tablet");
        profile();
        assertFalse(ProfileRequestHelper.isDeviceLimitExceeded(false));
    }
}
