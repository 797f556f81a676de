/*
 * Exercises HomeActivity and its HybridHomeFragment against the server, with a
 * ShadowVpnServiceBuilder shadow whose dnsServer holds the address a started DnsService
 * configured. Static process state the app keeps between screens is reset before each test,
 * because it outlives a single test: the held profile, the services response, sticky EventBus
 * events and WorkManager's queue. Most tests create an account, sign in, register this device and
 * open home through home and open. Those wait until the server's profile for that email is held
 * and the information header has text. Helpers then take started activities and services off
 * Robolectric's queues by class.
 */
package com.talbebex.privatewifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.network.Session;
import app.ui.ErrorDialogFragment;
import app.ui.FaqFragment;
import app.ui.LogTags;
import app.ui.QuickstartTourFragment;
import app.ui.ServiceSettingsFragment;
import app.ui2.ProfileHolder;
import app.ui2.ServicePrefs;
import app.usage.UsageFragment;
import params.ServiceParams;
import ui.AccountFragment;

import com.google.gson.Gson;
import com.privatewifi.datacompress.hybrid.R;
import com.octo.android.robospice.SpiceManager;
import com.talbebex.services.BgService;
import com.talbebex.services.DnsService;
import com.talbebex.services.GetServicesRequest;
import com.talbebex.services.ShadowVpnServiceBuilder;
import com.talbebex.services.pojo.ProfileResponse;
import com.talbebex.services.spice.PwfRetrofitSpiceService;
import com.talbebex.worker.StartDnsWorker;

import events.AdBlockingStateEvent;
import events.DnsStateEvent;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import testing.AppTest;

/**
 * The home screen against the replacement server: plan and network messages, back, the intents
 * it acts on, the side menu, the VPN and ad-blocking switches and the foreground notifications.
 */
@Config(shadows = ShadowVpnServiceBuilder.class)
public class HomeActivityTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void resetProcessState() throws Exception {
        // expirationHandled is static and, once set, keeps home from opening the expired screen
        // again; clearing it gives each test the first-open behaviour.
        ExpiredActivity.expirationHandled = false;
        ProfileHolder.profile = new ProfileResponse();
        // A services response left by an earlier test would otherwise satisfy fetchServices' wait
        // at once.
        GetServicesRequest.mGetServicesResponse = null;
        // Sticky events are delivered to every new subscriber, so earlier tests' DNS and
        // ad-blocking states are dropped before home registers.
        EventBus.getDefault().removeAllStickyEvents();
        validatedNetwork();
        // WorkManager's database outlives the test too: earlier tests' work is dropped, so that
        // "initWork" is not appended to a chain that failed under another account.
        WorkManager workManager = WorkManager.getInstance(context);
        // Both calls block on their result, so the cleanup has finished before the test starts any
        // work.
        workManager.cancelAllWork().getResult().get();
        workManager.pruneWork().getResult().get();
    }

    /** A registered account with this device, signed in, on the home screen with the server's profile. */
    private HomeActivity home(String email, String plan, Intent intent) {
        server.addAccount(email, "secret1", plan, 3);
        signIn(email, "secret1");
        // The device is added under the id Session returns for this install, so home finds it
        // registered to the account.
        server.addDevice(email, Session.getOrCreateDeviceId(), "Phone");
        return open(email, intent);
    }

    /** Opens home for the signed-in account and waits for the server's profile to show. */
    private static HomeActivity open(String email, Intent intent) {
        // Resetting the held profile means the wait below only passes on a profile fetched for
        // this open.
        ProfileHolder.profile = new ProfileResponse();
        // The empty loop drains activities queued by earlier screens, so later reads of started
        // activities see only those from this open.
        while (shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop the screens earlier tests started
        }
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // The profile must list this account's address first, so a profile still held for another
        // account can't end the wait.
        idleUntil(() -> ProfileHolder.profile.getEmaillist() != null && !ProfileHolder.profile.getEmaillist().isEmpty()
                && email.equals(ProfileHolder.profile.getEmaillist().get(0).getEmail()));
        // When an error dialog is up, the header text is not waited for.
        if (activity.getSupportFragmentManager().findFragmentByTag("ErrorDialogFragment") == null) {
            idleUntil(() -> info(activity).length() > 0);
        }
        return activity;
    }

    private static HybridHomeFragment fragment(HomeActivity activity) {
        return (HybridHomeFragment) activity.getSupportFragmentManager().findFragmentByTag("hybridFragment");
    }

    private static String info(HomeActivity activity) {
        return text(activity, R.id.hybrid_home_information_header);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The started activities of the given class, newest first, taken off the queue. */
    private static Intent started(Activity activity, Class<?> clazz) {
        Intent intent;
        // Non-matching intents read during the search are consumed, not put back; an intent
        // without a component is skipped.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(clazz.getName())) {
                return intent;
            }
        }
        return null;
    }

    private Intent startedService(Class<?> clazz) {
        Intent intent;
        // Searches the application's started-service queue in the same way, consuming the intents
        // it passes over.
        while ((intent = shadowOf((Application) context).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(clazz.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** Fetches the account's services as the splash screen does before home opens. */
    private void fetchServices() {
        // A separate SpiceManager on the application context runs the request outside any activity
        // and is told to stop once the response has arrived.
        SpiceManager spiceManager = new SpiceManager(PwfRetrofitSpiceService.class);
        spiceManager.start(context);
        spiceManager.execute(new GetServicesRequest(ServiceParams.get()), new GetServicesRequest.PendingServicesRequestListener());
        // The wait ends once the static mGetServicesResponse has been set.
        idleUntil(() -> GetServicesRequest.mGetServicesResponse != null);
        spiceManager.shouldStop();
    }

    @Test
    public void serverProfileShowsExpiredPlanAndOpensExpiredScreenOncePerProcess() {
        HomeActivity trial = home("h6-trial@example.com", "trial", null);
        // The trial's end date in the header is expected to be today's UTC date in US month-name
        // form.
        String today = LocalDate.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("MMMM dd, yyyy", Locale.US));
        assertEquals("Your free trial ended on " + today + ". Subscribe to keep using the service.", info(trial));
        assertEquals("TRIAL_EXPIRED", started(trial, ExpiredActivity.class).getStringExtra("EXPIRATION_TYPE_KEY"));
        // A second open in the same process starts no expired screen, since expirationHandled is
        // now set.
        HomeActivity again = open("h6-trial@example.com", null);
        assertNull(started(again, ExpiredActivity.class));

        // Cleared by hand so the second account's home opens the expired screen again.
        ExpiredActivity.expirationHandled = false;
        HomeActivity subscription = home("h6-subscription@example.com", "subscription", null);
        assertEquals("Your subscription has expired. Subscribe to keep using the service.", info(subscription));
        // For an expired subscription the connection header is hidden and the subscription panel
        // shown.
        assertEquals(View.GONE, subscription.findViewById(R.id.hybrid_home_connected_header).getVisibility());
        assertEquals(View.VISIBLE, subscription.findViewById(R.id.hybrid_subscription_content_layout).getVisibility());
        assertEquals("SUBSCRIPTION_EXPIRED", started(subscription, ExpiredActivity.class).getStringExtra("EXPIRATION_TYPE_KEY"));
    }

    @Test
    public void heldProfileChoosesThePlanMessage() {
        HomeActivity activity = home("h6-plans@example.com", "paygo", null);
        HybridHomeFragment home = fragment(activity);
        Gson gson = new Gson();
        // Profiles are fed straight to the fragment's listener, so the message follows the held
        // profile without a server round trip; trial 0, account_type 0 and quotalabel 1.5GB read
        // as pay-as-you-go with 1.50 left.
        home.profileListener.onRequestSuccess(gson.fromJson("{\"status\":\"success\",\"trial\":0,\"account_type\":0,"
                + "\"tariff\":{\"in_app\":false},\"quotalabel\":\"1.5GB\"}", ProfileResponse.class));
        assertEquals("You have 1.50 of data left on your pay-as-you-go plan.", info(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.hybrid_subscription_content_layout).getVisibility());

        // trial 1 with a not_after timestamp gives the trial message, 2030-03-05 10:00:00 being
        // written as March 05, 2030.
        home.profileListener.onRequestSuccess(gson.fromJson("{\"status\":\"success\",\"trial\":1,\"account_type\":1,"
                + "\"tariff\":{\"in_app\":true},\"not_after\":\"2030-03-05 10:00:00\"}", ProfileResponse.class));
        assertEquals("Your free trial ends on March 05, 2030.", info(activity));

        // With trial 0, account_type 1 and no quota, the profile reads as an active subscription,
        // and the connection header is shown again.
        home.profileListener.onRequestSuccess(gson.fromJson("{\"status\":\"success\",\"trial\":0,\"account_type\":1,"
                + "\"tariff\":{\"in_app\":true}}", ProfileResponse.class));
        assertEquals("Your subscription is active.", info(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.hybrid_subscription_content_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hybrid_home_connected_header).getVisibility());
    }

    @Test
    public void networkStateFollowsConnectivityChanges() {
        HomeActivity activity = home("h6-network@example.com", "trial", null);
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each row is a network type (null for none), the header text and the drawable resource
        // the network image should show.
        Object[][] cases = {
                {null, "No network connection", R.drawable.home_none},
                {ConnectivityManager.TYPE_MOBILE, "Connected to a cellular network", R.drawable.home_cell},
                {ConnectivityManager.TYPE_WIFI, "Connected to Wi-Fi", R.drawable.home_wifi},
        };
        for (Object[] c : cases) {
            // Every shadow network info is marked connected, so only the type changes between
            // rows.
            shadowOf(manager).setActiveNetworkInfo(c[0] == null ? null : ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, (Integer) c[0], 0, true, NetworkInfo.State.CONNECTED));
            // The broadcast followed by an idle main looper lets home react before the header and
            // image are read.
            context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[1], text(activity, R.id.hybrid_home_connected_header));
            ImageView image = (ImageView) activity.findViewById(R.id.hybrid_home_network_image);
            // getCreatedFromResId names the drawable resource the image was loaded from.
            assertEquals(c[2], shadowOf(image.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        HomeActivity activity = home("h6-back@example.com", "trial", null);
        // The first press only shows the toast.
        activity.onBackPressed();
        assertEquals("Press Back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Idling 2.1 seconds puts the next press outside the two-second window, so it counts as a
        // first press again; only the press right after it exits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void errorIntentShowsTheErrorOnce() {
        // The extra is a JSON failure body whose message field is the text the dialog must show.
        Intent intent = new Intent(context, HomeActivity.class).setAction(HomeActivity.VPN_SHOW_ERROR_ACTION)
                .putExtra(HomeActivity.KEY_ERROR_MESSAGE_JSON_EXTRA,
                        "{\"status\":\"fail\",\"code\":\"0500\",\"message\":\"The VPN could not start.\"}");
        HomeActivity activity = home("h6-error@example.com", "trial", intent);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ErrorDialogFragment");
        assertTrue(dialog instanceof ErrorDialogFragment);
        assertEquals("The VPN could not start.", shadowOf((AlertDialog) dialog.getDialog()).getMessage().toString());
        // Home clears the intent's action once the error has been shown.
        assertNull(activity.getIntent().getAction());
    }

    @Test
    public void adBlockingWarningIntentShowsDialogAndAsksServerToBlockAds() {
        String email = "h6-adwarning@example.com";
        server.addAccount(email, "secret1", "trial", 3);
        signIn(email, "secret1");
        server.addDevice(email, Session.getOrCreateDeviceId(), "Phone");
        // As the splash screen does, the service list is fetched before home opens.
        fetchServices();
        Intent intent = new Intent(context, HomeActivity.class).setAction(HomeActivity.VPN_SHOW_AD_BLOCKING_WARNING_ACTION);
        HomeActivity activity = open(email, intent);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(LogTags.adBlockingDialogTag);
        assertEquals("Ad blocking", shadowOf(dialog.getDialog()).getTitle().toString());
        // The wait ends once the server holds service 100000 as on.
        idleUntil(() -> server.services(email).get("100000"));
        // The whole map is compared, so the request must leave 1000000 off and the other three
        // services on.
        assertEquals(Map.of("10", true, "100000", true, "1000000", false, "10000000", true), server.services(email));
    }

    @Test
    public void menuRowsOpenTheirScreensOrHandOff() {
        HomeActivity activity = home("h6-menu@example.com", "trial", null);
        // Enabled services must be known before the menu rows are tapped.
        idleUntil(() -> ServicePrefs.getEnabledServices() != null);
        assertEquals("Version 1.0 (1)", text(activity, R.id.menu_padding_text));
        // Rows are menu position, the fragment it must show and the action bar title, null meaning
        // the title is hidden; position 0 comes last to return home.
        Object[][] screens = {
                {1, ServiceSettingsFragment.class, "SETTINGS"},
                {2, UsageFragment.class, "SAVINGS"},
                {3, AccountFragment.class, "ACCOUNT"},
                {5, FaqFragment.class, "FAQ"},
                {6, QuickstartTourFragment.class, "QUICK TOUR"},
                {0, HybridHomeFragment.class, null},
        };
        for (Object[] screen : screens) {
            tapMenuRow(activity, (Integer) screen[0]);
            assertEquals(screen[1], activity.currentFragment.getClass());
            assertTrue(activity.currentFragment.isVisible());
            // The menu's selected position must follow the tapped row.
            assertEquals(screen[0], activity.menuFragment.selectedPosition);
            TextView title = (TextView) activity.findViewById(R.id.actionBarTitleTextView);
            if (screen[2] != null) {
                assertEquals(screen[2], title.getText().toString());
            } else {
                assertEquals(View.GONE, title.getVisibility());
            }
        }
        // Back off the home screen returns home.
        tapMenuRow(activity, 5);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HybridHomeFragment.class, activity.currentFragment.getClass());
        assertEquals(0, activity.menuFragment.selectedPosition);

        // Rows 4 and 7 hand off to other apps and leave the current fragment unchanged: the rate
        // row views a URL ending in the package name, and the support row carries a mailto SENDTO
        // in its started intent's EXTRA_INTENT.
        tapMenuRow(activity, 4);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertTrue(rate.getDataString().endsWith(context.getPackageName()));
        tapMenuRow(activity, 7);
        Intent support = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, support.getAction());
        assertEquals("mailto:" + context.getString(R.string.contact_support_email), support.getDataString());
        assertEquals(HybridHomeFragment.class, activity.currentFragment.getClass());
    }

    private static void tapMenuRow(HomeActivity activity, int position) {
        ListView list = activity.menuFragment.getListView();
        // The row view is built from the adapter and passed to performItemClick, which calls the
        // list's item click listener as a tap would; idling the looper lets the fragment switch
        // complete.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void vpnSwitchWithExpiredPlanTurnsBackAndOpensExpiredScreen() {
        HomeActivity activity = home("h6-switch@example.com", "subscription", null);
        // Drains the expired screen the opening itself started, so the one checked below comes
        // from the switch.
        started(activity, ExpiredActivity.class);
        HybridHomeFragment home = fragment(activity);
        // Tapping the switch of an expired plan leaves it off and keeps the ad-blocking row
        // hidden.
        home.activationCellView.valueImage.performClick();
        assertFalse(home.activationCellView.getChecked());
        assertEquals(View.GONE, home.adBlockingCellView.getVisibility());
        assertEquals("SUBSCRIPTION_EXPIRED", started(activity, ExpiredActivity.class).getStringExtra("EXPIRATION_TYPE_KEY"));
        ShadowActivity.IntentForResult next;
        // No activity may have been started for result with code 1, the code the consent request
        // uses in the next test.
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            assertNotEquals("no VPN consent is asked", 1, next.requestCode);
        }
        assertNull(startedService(DnsService.class));
    }

    @Test
    public void vpnOnTakesConsentThenStartsDnsChainThatStopsAtServerRefusal() {
        String email = "h6-consent@example.com";
        HomeActivity activity = home(email, "trial", null);
        // The DNS address must be stored first, since the setup sent to the server is compared
        // with it.
        idleUntil(() -> ServicePrefs.prefs.getString("com.talbebex.utilities.PrefsManager.dnsIp", null) != null);
        activity.setVpnEnabled(true);
        // Enabling the VPN starts an activity for result with request code 1, the consent screen.
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, consent.requestCode);
        // prepare returning null means consent is held, and the OK result lets home go on to the
        // DNS chain.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null);
        WorkManager workManager = WorkManager.getInstance(context);
        // Waits until every work tagged with StartDnsWorker has finished; the first listed one
        // must have failed.
        idleUntil(() -> workInfos(workManager, StartDnsWorker.class).stream().allMatch(i -> i.getState().isFinished()));
        assertEquals(WorkInfo.State.FAILED, workInfos(workManager, StartDnsWorker.class).get(0).getState());
        List<Map<String, String>> setups = server.setupConnections();
        // The latest setup sent to the server carries this account and the stored DNS address as
        // vpnhost.
        Map<String, String> setup = setups.get(setups.size() - 1);
        assertEquals(email, setup.get("email"));
        assertEquals(ServicePrefs.prefs.getString("com.talbebex.utilities.PrefsManager.dnsIp", null), setup.get("vpnhost"));
        // The refused chain ends before DnsService is started.
        assertNull(startedService(DnsService.class));
    }

    /**
     * Work is looked up by a tag equal to the worker's class name; a failed lookup becomes an
     * AssertionError, so callers need no checked exceptions.
     */
    private static List<WorkInfo> workInfos(WorkManager workManager, Class<?> worker) {
        try {
            return workManager.getWorkInfosByTag(worker.getName()).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void startedDnsServiceShowsConnectionAndSwitchOffStopsIt() {
        HomeActivity activity = home("h6-dns@example.com", "trial", null);
        // Waits until the cluster name is stored, which the connected label shows.
        idleUntil(() -> "Local".equals(ServicePrefs.prefs.getString("com.talbebex.utilities.PrefsManager.clusterName", null)));
        ShadowVpnService.setPrepareResult(null); // VPN consent given
        // DnsService is driven directly with a start intent as start id 1; the stop intent later
        // reuses the same controller as start id 2.
        ServiceController<DnsService> dns = Robolectric.buildService(DnsService.class,
                new Intent(context, DnsService.class).setAction("start")).create().startCommand(0, 1);
        // The builder shadow recorded the DNS server the service configured, which must be the
        // stored address.
        assertEquals(ServicePrefs.prefs.getString("com.talbebex.utilities.PrefsManager.dnsIp", null),
                ShadowVpnServiceBuilder.dnsServer);
        // The connection state reaches home as a sticky DnsStateEvent.
        assertTrue(EventBus.getDefault().getStickyEvent(DnsStateEvent.class).connected);
        HybridHomeFragment home = fragment(activity);
        assertTrue(home.activationCellView.getChecked());
        assertEquals("Connected to Local", text(activity, R.id.tvConnectedTo));
        // Three idle seconds advance the shown connection time to 00:00:03.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("00:00:03", text(activity, R.id.tvConnectionTime));

        // DnsService brings the background service to the foreground with its notification.
        Intent bgIntent = startedService(BgService.class);
        // The background service is built from the intent DnsService started, so its foreground
        // notification can be checked.
        BgService bg = Robolectric.buildService(BgService.class, bgIntent).create().startCommand(0, 1).get();
        assertNotification(shadowOf(bg).getLastForegroundNotification(), "bgService");

        // Switching off does not stop the service itself but starts it with the stop action, which
        // is then fed to the same controller.
        home.activationCellView.valueImage.performClick();
        Intent stop = startedService(DnsService.class);
        assertEquals("stop", stop.getAction());
        dns.withIntent(stop).startCommand(0, 2);
        // The stop command makes the service stop itself and post a disconnected sticky event,
        // which hides the label and unchecks the switch.
        assertTrue(shadowOf(dns.get()).isStoppedBySelf());
        assertFalse(EventBus.getDefault().getStickyEvent(DnsStateEvent.class).connected);
        assertEquals(View.GONE, activity.findViewById(R.id.tvConnectedTo).getVisibility());
        assertFalse(home.activationCellView.getChecked());
    }

    @Test
    public void spiceServiceNotificationLeadsHome() {
        // Creating the spice service is enough for it to post its own foreground notification on
        // its channel.
        PwfRetrofitSpiceService service = Robolectric.buildService(PwfRetrofitSpiceService.class).create().get();
        assertNotification(shadowOf(service).getLastForegroundNotification(), "PwfRetrofitSpiceService");
    }

    /**
     * Checks the notification's channel id, that the channel was registered, the small icon, and
     * that its content intent opens HomeActivity.
     */
    private void assertNotification(Notification notification, String channel) {
        assertEquals(channel, notification.getChannelId());
        assertNotNull(context.getSystemService(NotificationManager.class).getNotificationChannel(channel));
        assertEquals(R.drawable.application_logo, notification.getSmallIcon().getResId());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void adBlockingSwitchSendsServiceWhileConnectedAndWarnsWhileOff() {
        String email = "h6-adswitch@example.com";
        HomeActivity activity = home(email, "trial", null);
        HybridHomeFragment home = fragment(activity);

        // With the VPN off, the ad-blocking switch only shows the warning dialog and stays
        // unchecked.
        home.adBlockingCellView.valueImage.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(LogTags.adBlockingDialogTag));
        assertFalse(home.adBlockingCellView.getChecked());

        idleUntil(() -> ServicePrefs.getEnabledServices() != null);
        ShadowVpnService.setPrepareResult(null); // VPN consent given
        // Starting DnsService puts the VPN in the connected state the second tap needs.
        Robolectric.buildService(DnsService.class, new Intent(context, DnsService.class).setAction("start"))
                .create().startCommand(0, 1);
        // Setups are counted first, so the wait can pick out the one this tap sends.
        int before = server.setupConnections().size();
        home.adBlockingCellView.valueImage.performClick();
        assertTrue(EventBus.getDefault().getStickyEvent(AdBlockingStateEvent.class).enabled);
        assertTrue(home.adBlockingCellView.getChecked());
        idleUntil(() -> server.setupConnections().size() > before);
        // The entry at the old size is the first new setup, which must turn service 100000 on for
        // this account.
        Map<String, String> setup = server.setupConnections().get(before);
        assertEquals(email, setup.get("email"));
        assertEquals("on", setup.get("services[100000]"));
    }
}
