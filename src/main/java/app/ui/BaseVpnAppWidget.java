/*
 * Home-screen widget provider that shows two toggle buttons, one for the DNS service and one for
 * ad blocking, and reacts to their clicks. onReceive first sets the shared adBlockingEnabled field
 * from an intent extra or from the saved enabled services. It then runs the custom button actions,
 * or hands any other broadcast to the superclass, which is how standard widget update broadcasts
 * reach onUpdate. onUpdate builds the layout for each widget id and picks each button's label and
 * click action from the sticky DnsStateEvent and from adBlockingEnabled.
 */
package app.ui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.talbebex.app.PrivateWifiApplication;
import com.talbebex.privatewifi.HomeActivity;
import com.talbebex.privatewifi.SquareVpnAppWidget;
import com.talbebex.services.DnsService;
import com.talbebex.services.ServiceUpdateHelper;
import com.talbebex.services.SetServicesRequest;
import com.privatewifi.datacompress.hybrid.R;

import java.util.Set;

import app.ui2.ServicePrefs;
import config.AppConfig;
import events.DnsStateEvent;

import org.greenrobot.eventbus.EventBus;
import androidx.core.util.Pair;

public abstract class BaseVpnAppWidget extends AppWidgetProvider
{
    /**
     * Set at the start of every onReceive call and read by setAdBlockButton, so it must be
     * resolved before onUpdate or setAdBlockButton runs.
     */
    public boolean adBlockingEnabled;
    /**
     * The button sends the action that flips the current state: while enabled it reads "on" and
     * sends OFF_AD_BLOCKING_ACTION, otherwise it reads "off" and sends ON_AD_BLOCKING_ACTION.
     */
    public final void setAdBlockButton(Context context, RemoteViews views, Class<? extends BaseVpnAppWidget> widgetClass) {
        if(adBlockingEnabled)
        {
            views.setTextViewText(R.id.ad_block_status_button, context.getText(R.string.button_widget_on));
            Intent turnOffAdBlockingIntent = new Intent(context, widgetClass);
            turnOffAdBlockingIntent.setAction("com.talbebex.privatewifi.VpnAppWidget.OFF_AD_BLOCKING_ACTION");
            // All widget PendingIntents share request code 0, but their intents carry different
            // actions, so each action keeps its own PendingIntent. FLAG_UPDATE_CURRENT refreshes
            // an existing one in place.
            PendingIntent offAdBlockingPendingIntent = PendingIntent.getBroadcast(context, 0, turnOffAdBlockingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.ad_block_status_button, offAdBlockingPendingIntent);
        }
        else
        {
            views.setTextViewText(R.id.ad_block_status_button, context.getText(R.string.button_widget_off));
            Intent turnOnAdBlockingIntent = new Intent(context, widgetClass);
            turnOnAdBlockingIntent.setAction("com.talbebex.privatewifi.VpnAppWidget.ON_AD_BLOCKING_ACTION");
            PendingIntent onAdBlockingPendingIntent = PendingIntent.getBroadcast(context, 0, turnOnAdBlockingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.ad_block_status_button, onAdBlockingPendingIntent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // Without user data, the saved services are not consulted and ad blocking defaults to off.
        final boolean userDataExists = ((PrivateWifiApplication)context.getApplicationContext()).userDataExists;
        boolean defaultAdBlockState = false;
        if (userDataExists) {
            // Looks for the ad-blocking entry among the saved services. A null set or a missing
            // entry leaves it false, and only the first entry with a matching id counts.
            Set<Pair<String, Boolean>> enabledServices = ServicePrefs.getEnabledServices();
            // if we have services get the adblocking service
            boolean adBlockingServiceEnabled = false;
            if (enabledServices != null) {
                for (Pair<String, Boolean> service : enabledServices) {
                    if (SetServicesRequest.AD_BLOCKING_SERVICE_ID.equals(service.first)) {
                        adBlockingServiceEnabled = service.second;
                        break;
                    }
                }
            }
            defaultAdBlockState = adBlockingServiceEnabled;
        }
        // An explicit extra overrides the stored state. For example, stored state true with no
        // extra gives true, while an extra of false gives false.
        adBlockingEnabled = intent.getBooleanExtra("com.talbebex.privatewifi.VpnAppWidget.adBlockingState", defaultAdBlockState);

        // A broadcast with a null action skips the whole switch, including the superclass
        // handling.
        if(action != null)
        switch (action)
        {
            case "com.talbebex.privatewifi.VpnAppWidget.START_VPN_ACTION":
                // The start click does nothing unless the user is logged in.
                if (ServiceUpdateHelper.isLoggedIn()) {
                    ServiceUpdateHelper.startDns(context);
                }
                break;
            case "com.talbebex.privatewifi.VpnAppWidget.STOP_VPN_ACTION":
                // Stopping is not gated on login or on user data.
                DnsService.stop(context);
                break;
            case "com.talbebex.privatewifi.VpnAppWidget.ON_AD_BLOCKING_ACTION":
                // Turning ad blocking on needs user data. Without it, HomeActivity is opened with
                // the warning action instead.
                if (userDataExists) {
                    ServiceUpdateHelper.updateAdBlocking(context, true);
                }
                else
                {
                    // The activity is started from the application context held in AppConfig, so
                    // FLAG_ACTIVITY_NEW_TASK is required. CLEAR_TOP reuses an existing
                    // HomeActivity by clearing the activities above it.
                    Context applicationContext = AppConfig.context;
                    Intent startHomeActivityIntent = new Intent(applicationContext, HomeActivity.class);
                    startHomeActivityIntent.setAction(HomeActivity.VPN_SHOW_AD_BLOCKING_WARNING_ACTION);
                    startHomeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startHomeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    applicationContext.startActivity(startHomeActivityIntent);
                }
                break;
            case "com.talbebex.privatewifi.VpnAppWidget.OFF_AD_BLOCKING_ACTION":
                // Turning ad blocking off is not gated on user data.
                ServiceUpdateHelper.updateAdBlocking(context, false);
                break;
            default:
                // Standard widget broadcasts such as updates go to AppWidgetProvider, which
                // dispatches them to onUpdate and the other callbacks.
                super.onReceive(context, intent);
                break;
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        // Each widget instance gets its own RemoteViews built the same way.
        for (int appWidgetId : appWidgetIds)
        {
            // Construct the RemoteViews object
            RemoteViews views;


            // The VPN button shows "on" while user data exists and the DNS service is running.
            final boolean userDataExists = ((PrivateWifiApplication)context.getApplicationContext()).userDataExists;
            // This is the most recently posted sticky DNS state. It is null if none has been
            // posted yet, and that case counts as not connected.
            DnsStateEvent dnsState = EventBus.getDefault().getStickyEvent(DnsStateEvent.class);
            Class<? extends BaseVpnAppWidget> widgetClass = this.getClass();

            // Only the square subclass has a layout here. Any other subclass makes onUpdate throw.
            if (widgetClass == SquareVpnAppWidget.class)
            {
                views = new RemoteViews(context.getPackageName(), R.layout.square_vpn_app_widget);

                // The button shows "on" and offers STOP only when user data exists, a DNS state is
                // known, and that state reports connected.
                if(userDataExists && dnsState != null && dnsState.connected)
                {
                    views.setTextViewText(R.id.vpn_status_button, context.getText(R.string.button_widget_on));

                    Intent stopServiceIntent = new Intent(context, widgetClass);
                    stopServiceIntent.setAction("com.talbebex.privatewifi.VpnAppWidget.STOP_VPN_ACTION");
                    PendingIntent offPendingIntent = PendingIntent.getBroadcast(context, 0, stopServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    views.setOnClickPendingIntent(R.id.vpn_status_button, offPendingIntent);
                }
                else
                {
                    views.setTextViewText(R.id.vpn_status_button, context.getText(R.string.button_widget_off));
                    Intent startServiceIntent = new Intent(context, widgetClass);
                    startServiceIntent.setAction("com.talbebex.privatewifi.VpnAppWidget.START_VPN_ACTION");
                    PendingIntent onPendingIntent = PendingIntent.getBroadcast(context, 0, startServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    views.setOnClickPendingIntent(R.id.vpn_status_button, onPendingIntent);
                }
            }
            else
            {
                throw new IllegalArgumentException("Can't update widget of this class.");
            }

            // The ad-block button uses the adBlockingEnabled value resolved in onReceive for this
            // broadcast.
            setAdBlockButton(context, views, widgetClass);
            // hide the connection progress
            views.setViewVisibility(R.id.vpn_connection_progress, View.GONE);

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
