/*
 * Checks that ConnectivityChecker.checkConnectivity reports a connection only when the confirm URL
 * answers with the confirmation body, and that it waits for a slow reply. It also checks that a
 * sign-in page or a redirect counts as no connection. Before each test the HTTPS check is blocked,
 * so the result rests on the URL given to pointAt. After each test the local server is stopped.
 */
package app.network;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import testing.AppTest;

public class ConnectivityCheckerTest extends AppTest {
    /**
     * Created inside the test, so it stays null if the test fails earlier, which is why restore
     * checks it.
     */
    private HttpServer portal;

    @Before
    public void blockGoogleCheck() throws Exception {
        blockHttpsCheck();
    }

    @After
    public void restore() {
        if (portal != null) {
            portal.stop(0);
        }
    }

    /**
     * Each call gets a new lock object, and its monitor is held for the whole call.
     */
    private static boolean check() {
        Object lock = new Object();
        synchronized (lock) {
            return ConnectivityChecker.checkConnectivity(lock);
        }
    }

    @Test
    public void onlyAConfirmationCountsAndASlowOneIsAwaited() throws Exception {
        // A slow network that confirms, and a captive portal that answers the confirm URL with
        // its sign-in page or redirects to it.
        portal = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        portal.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Paths under /slow/ get the confirmation body; every other path gets the sign-in
            // page.
            byte[] page = (path.startsWith("/slow/") ? "confirmed\n" : "<html>Sign in to the hotel Wi-Fi</html>")
                    .getBytes(StandardCharsets.UTF_8);
            // A 302 with length -1 sends no body, only a Location, so the checker sees a redirect
            // rather than content.
            if (path.startsWith("/redirect/")) {
                exchange.getResponseHeaders().set("Location", "http://127.0.0.1/login");
                exchange.sendResponseHeaders(302, -1);
            } else {
                if (path.startsWith("/slow/")) {
                    try {
                        // The half-second delay makes this the late answer that the first
                        // assertion must wait for.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag so the server thread can still see it.
                        Thread.currentThread().interrupt();
                    }
                }
                exchange.sendResponseHeaders(200, page.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(page);
                }
            }
            // Closing the exchange on every path, the redirect included, ends each response.
            exchange.close();
        });
        portal.start();
        String portalUrl = "http://127.0.0.1:" + portal.getAddress().getPort() + "/";
        // Google's check fails first; the server's later confirmation still counts.
        pointAt(portalUrl + "slow/");
        assertTrue(check());
        pointAt(portalUrl + "page/");
        assertFalse(check());
        pointAt(portalUrl + "redirect/");
        assertFalse(check());
    }
}
