/*
 * Listens for connectivity and Wi-Fi state broadcasts and, on a connected non-VPN network,
 * re-applies the DNS service settings. register adds a single receiver per process, guarded by a
 * static flag. onReceive logs the intent extras, checks the network info and calls
 * applyConnectionSettings, which other code can also call directly.
 */
package app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.talbebex.services.DnsService;
import com.talbebex.services.ServiceUpdateHelper;
import com.talbebex.services.ServicesStorage;

import app.log.AppLog;
import app.ui2.NetworkUtils;

public class ServiceStarter extends BroadcastReceiver
{
    /**
     * Never reset, so after the first register call later calls do nothing, even with a different
     * Context.
     */
    public static boolean registered = false;

    public static void register(Context context)
    {
        if (!registered)
        {
            registered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            context.registerReceiver(new ServiceStarter(), filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        StringBuilder builder = new StringBuilder("Extras: [");
        Bundle extras = intent.getExtras();
        for (String key : extras.keySet())
        {
            builder.append(key)
                   .append("=")
                   .append(extras.get(key));
        }
        builder.append("]");
        AppLog.notice(builder.toString());

        // Only a connected, non-VPN network triggers the update
        boolean validConnection = false;
        // A broadcast without this extra leaves validConnection false and changes nothing.
        NetworkInfo netInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        if (netInfo != null)
        {
            validConnection = true;
            final int type = netInfo.getType();
            if (type == ConnectivityManager.TYPE_VPN)
            {
                validConnection = false;
            }
            else if (netInfo.getState() != NetworkInfo.State.CONNECTED)
            {
                validConnection = false;
            }
        }

        if (validConnection)
        {
            applyConnectionSettings(context);
        }
    }

    /**
     * With auto-connection enabled, a DNS state of 0 starts DNS and any other value stops it;
     * otherwise services follow the stored preferences.
     */
    public static void applyConnectionSettings(Context context)
    {
        if (ServicesStorage.loadAutoConnectionSettings())
        {

            int state = NetworkUtils.getDnsState(context);
            if (state == 0)
            {
                AppLog.notice("Starting DNS...");
                ServiceUpdateHelper.startDns(context);
            }
            else
            {
                AppLog.notice("Stopping DNS...");
                DnsService.stop(context);
            }
        }
        else
        {
            ServiceUpdateHelper.updateServicesFromPrefs(context);
        }
    }
}
