package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.talbebex.app.PrivateWifiApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import testing.AppTest;

public class SessionTest extends AppTest {

    @Test
    public void storedIdentityIsMadeOnceAndFollowsTheStoredAccount() {
        PrivateWifiApplication app = (PrivateWifiApplication) RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();

        // The HYBRID build (app_id) installed from the store (is_from_store) gets the store's id.
        assertEquals("APP_ID_PLACEHOLDER_2", Session.getApplicationId());

        // The device id is made once from ANDROID_ID and then kept, even if ANDROID_ID changes.
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        String deviceId = Session.getOrCreateDeviceId();
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "0f0e0d0c0b0a0908");
        assertEquals(deviceId, Session.getOrCreateDeviceId());
        // A new install (no stored id) on that other device gets another id.
        app.getSharedPreferences("TALBEBEX_PREFS", Context.MODE_PRIVATE).edit().remove("deviceid_key").commit();
        assertNotEquals(deviceId, Session.getOrCreateDeviceId());

        // Registration's stored e-mail and password are what requests send; both make the user data.
        assertFalse(app.userDataExists);
        signIn("s2-identity@example.com", "secret9");
        assertEquals("s2-identity@example.com", Session.getEmail());
        assertEquals(BackendServer.encryptPassword("s2-identity@example.com", "secret9"), Session.getEncryptedPassword());
        assertTrue(app.userDataExists);
        Session.setEncryptedPassword(null);
        assertFalse(app.userDataExists);
    }
}
