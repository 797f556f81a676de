package app.ui2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the state of the active network.
 */
public class NetworkUtils {

    /**
     * True when there is an active network that is connected.
     */
    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * -1 when not connected, 0 on a mobile network, 1 on any other (Wi-Fi) network.
     */
    public static int getConnectionType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 0 : 1;
    }

    /**
     * What DNS should do on the current network: 0 start it (a network is connected), 1 stop it.
     */
    public static int getDnsState(Context context) {
        return isConnected(context) ? 0 : 1;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }
}
