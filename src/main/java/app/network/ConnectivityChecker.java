/*
 * Decides whether the device has working network access by racing two HTTP checks on their own
 * threads. checkConnectivity starts both, then waits on a caller-supplied lock that each thread
 * notifies when it finishes, and returns true if either check succeeded. The threads share the
 * connected, done and waiting flags with the waiting caller, and done is written under the lock.
 */
package app.network;

import android.os.HandlerThread;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import app.log.AppLog;

import com.talbebex.services.spice.PWFSpiceServiceConfig;

public class ConnectivityChecker extends HandlerThread {
    protected ConnectivityChecker() {
			super(null);
	}

	/**
	 * The caller must hold lock's monitor, or Object.wait throws IllegalMonitorStateException.
	 * Both checks run in parallel; the wait ends when one succeeds or both have failed. The result
	 * is the OR of both then, so a check still running after 7 seconds counts as not connected.
	 */
	public static boolean checkConnectivity(final Object lock) {
        AppLog.verbose( "Check if data is available");

        GoogleConnectivityCheck googleConnectivityCheck = new GoogleConnectivityCheck(lock);
        ServerConnectivityCheck serverConnectivityCheck = new ServerConnectivityCheck(lock);

        googleConnectivityCheck.start();
        serverConnectivityCheck.start();

        try {
            // A failed check wakes this thread too, which then waits on for the other one. The wait
            // ends when a check succeeds, both have failed or 7 seconds have passed.
            long end = System.currentTimeMillis() + 7000;
            while (!googleConnectivityCheck.connected && !serverConnectivityCheck.connected
                    && !(googleConnectivityCheck.done && serverConnectivityCheck.done)
                    && System.currentTimeMillis() < end) {
                // The 1 ms floor matters: wait(0) would block until notified, with no time limit.
                lock.wait(Math.max(1, end - System.currentTimeMillis()));
            }
        } catch (InterruptedException e) {
            AppLog.error(e, "Check interrupted");
        }

        // Threads that finish after this point skip notify, since nothing waits any more.
        googleConnectivityCheck.waiting = false;
        serverConnectivityCheck.waiting = false;

        boolean connected = googleConnectivityCheck.connected;
        connected |= serverConnectivityCheck.connected;

        if (connected) {
            AppLog.verbose("Connectivity is ok");
        } else {
            AppLog.verbose("No connectivity.");
        }

        return connected;
    }

    /**
     * Base for one check: run stores the result, marks done under the lock and wakes the waiter.
     */
    public static abstract class ConnectivityCheckThread extends Thread {
        public final Object lock;
        /**
         * Cleared by checkConnectivity once its wait is over.
         */
        public boolean waiting = true;
        public boolean connected = false;
        public boolean done = false;

        public ConnectivityCheckThread(Object lock) {
            this.lock = lock;
        }

        public abstract boolean checkConnection();

        /**
         * If checkConnection throws, done stays false, so the waiter ends only through the other
         * check or the time limit.
         */
        @Override
        public void run() {
            try {
                connected = checkConnection();
                AppLog.verbose( getClass().getSimpleName() + " result is " + connected);
                synchronized (lock) {
                    done = true;
                    if (waiting) {
                        lock.notify();
                    }
                }
            } catch (Exception e) {
                AppLog.error(e, "Exception occured");
            }
        }
    }

    /**
     * Asks the app's own service base URL for a status page; the base must end with a slash for
     * the path to join correctly.
     */
    public static class ServerConnectivityCheck extends ConnectivityCheckThread {
        public ServerConnectivityCheck(Object lock) {
            super(lock);
        }

        @Override
        public boolean checkConnection() {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(PWFSpiceServiceConfig.getInstance().getUrl() + "status/confirm").openConnection();
                conn.setInstanceFollowRedirects(false);
                // The 5-second connect and read limits together can exceed the caller's 7-second
                // wait, after which a late success no longer counts.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.setUseCaches(false);

                // HttpURLConnection throws IOException here for 4xx and 5xx replies, which ends as
                // false through the catch.
                InputStream inputStream = conn.getInputStream();
                int responseCode = conn.getResponseCode();
                // Success needs a 200 and a first line containing confirmed; redirects are not
                // followed, so a 3xx reply takes the else branch.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
                    String content = rd.readLine();
                    if (content != null && content.contains("confirmed")) {
                        return true;
                    }
                } else return false;
            } catch (IOException e) {
                AppLog.error(e, "Connectivity check IOException.");
            } finally {
                if (conn != null)
                    conn.disconnect();
            }

            return false;
        }
    }

    /**
     * Expects an empty 204 reply from a fixed public endpoint; any other status, including an
     * unfollowed redirect, counts as not connected.
     */
    public static class GoogleConnectivityCheck extends ConnectivityCheckThread {
        public GoogleConnectivityCheck(Object lock) {
            super(lock);
        }

        @Override
        public boolean checkConnection() {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL("https://clients3.google.com/generate_204").openConnection();
                conn.setInstanceFollowRedirects(false);
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.setUseCaches(false);

                conn.getInputStream();
                return conn.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT;
            } catch (IOException e) {
                AppLog.error(e, "Connectivity check IOException.");
            } finally {
                if (conn != null)
                    conn.disconnect();
            }

            return false;
        }
    }
}
