package testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.trackers.NetworkStateTracker;
import androidx.work.impl.constraints.trackers.Trackers;

import backend.BackendServer;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.talbebex.services.spice.PWFSpiceServiceConfig;
import com.talbebex.services.spice.PwfRetrofitSpiceService;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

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
        pointAt(server.baseUrl());
        // Robolectric binds the app's own services for real, so every SpiceManager, even one whose
        // bind callback runs late, gets the spice service's real binder.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @After
    public void resetWorkManager() {
        // Each test's Application initialises WorkManager again.
        WorkManagerImpl.setDelegate(null);
    }

    @After
    public void clearHttpsProxy() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    /** The app reads its base URL once per process; this points it at another address. */
    protected static void pointAt(String baseUrl) {
        PWFSpiceServiceConfig.init(baseUrl);
        ReflectionHelpers.setStaticField(PWFSpiceServiceConfig.class, "INSTANCE", null);
    }

    /** A local port where nothing listens. */
    protected static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Sends https through a port where nothing listens, so Google's check fails here as offline. */
    protected static void blockHttpsCheck() throws IOException {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(freePort()));
    }

    /**
     * Marks the device's network validated, which WorkManager's network constraint waits for; its
     * tracker outlives the test that made it, so it is told of the state again.
     */
    protected static void validatedNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
        NetworkStateTracker tracker = Trackers.getInstance(context,
                WorkManagerImpl.getInstance(context).getWorkTaskExecutor()).getNetworkStateTracker();
        tracker.setState(tracker.getInitialState());
    }

    /** Runs one request through a started SpiceManager; returns its result or its SpiceException. */
    protected static <T> Object runRequest(SpiceRequest<T> request) {
        SpiceManager spiceManager = new SpiceManager(PwfRetrofitSpiceService.class);
        spiceManager.start(RuntimeEnvironment.getApplication());
        AtomicReference<Object> result = new AtomicReference<>();
        spiceManager.execute(request, new RequestListener<T>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                result.set(e);
            }

            @Override
            public void onRequestSuccess(T response) {
                result.set(response);
            }
        });
        idleUntil(() -> result.get() != null);
        spiceManager.shouldStop();
        return result.get();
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
