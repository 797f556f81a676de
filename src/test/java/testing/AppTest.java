package testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import androidx.work.impl.WorkManagerImpl;

import backend.BackendServer;

import com.talbebex.services.spice.PWFSpiceServiceConfig;
import com.talbebex.services.spice.PwfRetrofitSpiceService;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the app's tests: one replacement backend per test sandbox, with the app's base-URL
 * setting pointed at it, and the spice service bound as Android would bind it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static BackendServer server;

    @Before
    public void startBackend() throws Exception {
        if (server == null) {
            server = BackendServer.start(0, null);
        }
        PWFSpiceServiceConfig.init(server.baseUrl());
        // Robolectric binds no service by itself: hand the SpiceManager the real service's binder.
        Context context = RuntimeEnvironment.getApplication();
        PwfRetrofitSpiceService service = Robolectric.buildService(PwfRetrofitSpiceService.class).create().get();
        Intent intent = new Intent(context, PwfRetrofitSpiceService.class);
        shadowOf((android.app.Application) context).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(context, PwfRetrofitSpiceService.class), service.onBind(intent));
    }

    @After
    public void resetWorkManager() {
        // Each test's Application initialises WorkManager again.
        WorkManagerImpl.setDelegate(null);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores a signed-in account as registration does. */
    public static void signIn(String email, String password) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("TALBEBEX_PREFS", Context.MODE_PRIVATE).edit()
                .putString("email_key", email)
                .putString("encrypted_password_key", BackendServer.encryptPassword(email, password))
                .commit();
    }
}
