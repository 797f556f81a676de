/*
 * Tests the settings screen that HomeActivity shows in its fragment container. A signed-in account
 * is launched and the test waits until GetServicesWorker has stored the enabled services. Settings
 * is then opened through the menu list, and its SettingsController's cells are driven directly.
 * Apply is checked against stored preferences, the background service it starts and the setup
 * request the fake server records. Cancel is checked for restoring the stored state and sending
 * nothing. The tooltip hints and the account screen's manage-subscription intent are tested as
 * well.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.util.Pair;
import androidx.work.WorkManager;

import app.network.Session;
import app.ui2.ProfileHolder;
import app.ui2.ServicePrefs;

import com.privatewifi.datacompress.hybrid.R;
import com.talbebex.privatewifi.ActivationCellView;
import com.talbebex.privatewifi.ExpiredActivity;
import com.talbebex.privatewifi.HomeActivity;
import com.talbebex.privatewifi.HybridHomeFragment;
import com.talbebex.privatewifi.MenuFragment;
import com.talbebex.privatewifi.SettingsController;
import com.talbebex.services.BgService;
import com.talbebex.services.ServicesStorage;
import com.talbebex.services.pojo.ProfileResponse;

import events.DnsStateEvent;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testing.AppTest;
import tooltip.ToolTipView;

/**
 * The settings screen opened from the menu's Settings row in HomeActivity: its cells, Apply, Cancel,
 * the tooltips, and the account screen's manage-subscription button.
 */
public class ServiceSettingsFragmentTest extends AppTest {
    /**
     * The application context, used for shared preferences, WorkManager and the record of started
     * services.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * These statics live for the whole process. Without this reset, a profile, an expiry flag or a
     * sticky DNS event left by an earlier test would shape this test's screens.
     */
    @Before
    public void resetProcessState() {
        ExpiredActivity.expirationHandled = false;
        ProfileHolder.profile = new ProfileResponse();
        EventBus.getDefault().removeAllStickyEvents();
        // A validated network, which GetServicesWorker's network constraint waits for.
        validatedNetwork();
    }

    /** A signed-in account on the home screen, once GetServicesWorker has stored its services. */
    private HomeActivity home(String email) {
        server.addAccount(email, "secret1", "subscription", 3);
        signIn(email, "secret1");
        server.addDevice(email, Session.getOrCreateDeviceId(), "Phone");
        // The stored service list is removed before launch so that the wait below can only pass
        // once this launch's worker has stored a new list. A leftover list from an earlier test
        // would let it pass at once.
        ServicePrefs.prefs.edit().remove("com.talbebex.utilities.PrefsManager.enabledServices").commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Blocks until the services are stored. The settings cells are loaded from them, so
        // opening settings earlier would show an empty state.
        idleUntil(() -> ServicePrefs.getEnabledServices() != null);
        return home;
    }

    /** Taps the menu row with the given position (1 = Settings, 3 = Account). */
    private static void tapMenuRow(HomeActivity home, int position) {
        // The menu is a list fragment in the top menu frame. A tap is simulated by building the
        // row's view from the adapter and firing an item click, with the position also used as the
        // row id.
        MenuFragment menu = (MenuFragment) home.getSupportFragmentManager().findFragmentById(R.id.top_menu_frame);
        ListView list = menu.getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idleUntil(() -> true);
    }

    /**
     * Opening settings through row 1 makes HomeActivity put ServiceSettingsFragment into the
     * fragment container. The controller it holds owns the cells the tests drive.
     */
    private static SettingsController openSettings(HomeActivity home) {
        tapMenuRow(home, 1);
        ServiceSettingsFragment fragment = (ServiceSettingsFragment) home.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        return fragment.serviceSettingsController;
    }

    /**
     * Only the value image of a cell reacts to taps, so the tap goes there rather than to the cell
     * view.
     */
    private static void tap(ActivationCellView cell) {
        cell.valueImage.performClick();
    }

    private static boolean isHome(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HybridHomeFragment;
    }

    /**
     * Keeps only the setup requests sent for this email, so requests from other tests' accounts
     * are ignored.
     */
    private static List<Map<String, String>> setupConnectionsOf(String email) {
        List<Map<String, String>> all = server.setupConnections();
        all.removeIf(received -> !email.equals(received.get("email")));
        return all;
    }

    /**
     * After Apply, automatic activation is off, the compression level is 2, and the data-saving
     * service "100000" is on. BgService is started with actionStart, the screen returns home, and
     * a setup request carries the chosen services.
     */
    @Test
    public void applyStoresEachChoiceAndSendsTheServicesToTheServer() {
        String email = "s7-apply@example.com";
        HomeActivity home = home(email);
        // Auto-connect is stored as on, and the compression level is removed so that the
        // controller falls back to its default, which the assertions below show as the low cell.
        ServicesStorage.storeAutoConnectionSettings(true);
        ServicePrefs.prefs.edit().remove("com.talbebex.utilities.PrefsManager.compressionLevel").commit();
        SettingsController settings = openSettings(home);

        // Loaded: moderate compression, automatic activation, ad blocking as the server has it (off).
        assertTrue(settings.compressionLowCell.getChecked());
        assertFalse(settings.compressionHighCell.getChecked());
        assertTrue(settings.autoConnectOnCell.getChecked());
        assertFalse(settings.autoConnectOffCell.getChecked());
        assertFalse(settings.dataSavingCell.getChecked());

        // The pairs act as radio buttons: a tap on the chosen cell keeps it chosen.
        tap(settings.compressionHighCell);
        // Tapping the already chosen high cell again must not uncheck it, because each pair
        // behaves as a radio group.
        tap(settings.compressionHighCell);
        assertTrue(settings.compressionHighCell.getChecked());
        assertFalse(settings.compressionLowCell.getChecked());
        tap(settings.autoConnectOffCell);
        assertFalse(settings.autoConnectOnCell.getChecked());
        tap(settings.dataSavingCell);

        // DNS is up, as DnsService reports it, so the changed services go to the server.
        EventBus.getDefault().postSticky(new DnsStateEvent(true, SystemClock.elapsedRealtime()));
        // Drains every service start made before Apply, so the next started service seen is the
        // one Apply itself starts.
        while (shadowOf((Application) context).getNextStartedService() != null) {
            // the services the screens started before
        }
        home.findViewById(R.id.services_apply_button).performClick();

        // The default passed here is true and the one below is 1, so reading false and 2 can only
        // come from values Apply wrote.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(ServicesStorage.AUTO_STATE_KEY, true));
        assertEquals(2, ServicePrefs.prefs.getInt("com.talbebex.utilities.PrefsManager.compressionLevel", 1));
        assertTrue(ServicePrefs.getEnabledServices().contains(new Pair<>("100000", true)));
        assertFalse(ServicePrefs.getEnabledServices().contains(new Pair<>("100000", false)));
        // Apply restarts the background service with its start action once the choices are stored.
        Intent bgService = shadowOf((Application) context).getNextStartedService();
        assertEquals(BgService.class.getName(), bgService.getComponent().getClassName());
        assertEquals("actionStart", bgService.getAction());
        idleUntil(() -> isHome(home));

        // The setup request goes out asynchronously after home is shown, so the test waits for it
        // before reading the fields.
        idleUntil(() -> !setupConnectionsOf(email).isEmpty());
        Map<String, String> sent = setupConnectionsOf(email).get(0);
        // The high-compression choice goes out as "0:MAX" under the service key "10000000", and
        // each enabled service is sent as "on".
        assertEquals("0:MAX", sent.get("services[10000000]"));
        assertEquals("on", sent.get("services[100000]"));
        assertEquals("on", sent.get("services[10]"));
    }

    /**
     * Cancel discards the tapped changes and returns home with the stored level and services
     * untouched. Reopening settings reuses the same controller, and an Apply with nothing changed
     * schedules no new "tuss" work and sends no setup request. The method throws Exception because
     * the WorkManager futures are awaited with get.
     */
    @Test
    public void cancelReloadsAndAnUnchangedApplySendsNothing() throws Exception {
        String email = "s7-cancel@example.com";
        HomeActivity home = home(email);
        // Level 1 and services "10" and "100000" are stored as on, so the screen should open with
        // low compression and data saving checked.
        ServicePrefs.prefs.edit().putInt("com.talbebex.utilities.PrefsManager.compressionLevel", 1).commit();
        ServicePrefs.saveServices(Set.of(new Pair<>("10", true), new Pair<>("100000", true)));
        EventBus.getDefault().postSticky(new DnsStateEvent(true, SystemClock.elapsedRealtime()));
        SettingsController settings = openSettings(home);
        assertTrue(settings.dataSavingCell.getChecked());

        tap(settings.compressionHighCell);
        tap(settings.dataSavingCell);
        // Cancel has to reload the cells from storage, not merely navigate home, for the checks
        // below to pass.
        home.findViewById(R.id.services_cancel_button).performClick();
        idleUntil(() -> isHome(home));
        assertTrue(settings.compressionLowCell.getChecked());
        assertTrue(settings.dataSavingCell.getChecked());
        assertEquals(1, ServicePrefs.prefs.getInt("com.talbebex.utilities.PrefsManager.compressionLevel", -1));
        assertEquals(Set.of(new Pair<>("10", true), new Pair<>("100000", true)), ServicePrefs.getEnabledServices());

        // Opened again, the same controller serves the new view; Apply with nothing changed sends nothing.
        assertSame(settings, openSettings(home));
        // The reused controller holds three hint views once the new view is bound to it.
        assertEquals(3, settings.hintViews.size());
        // Counts the work tagged "tuss" before Apply. If the count stays equal afterwards, Apply
        // scheduled no update for an unchanged screen.
        int updates = WorkManager.getInstance(context).getWorkInfosByTag("tuss").get().size();
        home.findViewById(R.id.services_apply_button).performClick();
        idleUntil(() -> isHome(home));
        assertEquals(updates, WorkManager.getInstance(context).getWorkInfosByTag("tuss").get().size());
        // An empty list shows that no setup request reached the server for this account.
        assertTrue(setupConnectionsOf(email).isEmpty());
    }

    /**
     * A hint opens a ToolTipView inside the holder view, stores it in the hint's tag and places it
     * just under the hint. Only one tooltip is open at a time. A second tap on the same hint, or a
     * tap on the tooltip itself, removes the tooltip and clears the tag.
     */
    @Test
    public void aTooltipOpensBelowItsAnchorOneAtATimeAndClosesOnASecondTap() {
        HomeActivity home = home("s7-tooltip@example.com");
        SettingsController settings = openSettings(home);
        ViewGroup holder = (ViewGroup) home.findViewById(R.id.services_tool_tip_view_holder);
        View autoHint = settings.autoConnectOnCell.getHintLayout();
        View manualHint = settings.autoConnectOffCell.getHintLayout();
        assertEquals(View.VISIBLE, autoHint.getVisibility());

        // The tooltip is laid out after posted work runs, so the test idles before reading its
        // position.
        autoHint.performClick();
        idleUntil(() -> true);
        // The open tooltip is kept in the hint view's tag, and a null tag means it is closed.
        ToolTipView tip = (ToolTipView) autoHint.getTag();
        assertSame(holder, tip.getParent());
        assertEquals(home.getString(R.string.services_automatic_activation_inline_help), tip.getText().toString());
        assertTrue(autoHint.getHeight() > 0);
        int[] anchorAt = new int[2];
        int[] holderAt = new int[2];
        autoHint.getLocationInWindow(anchorAt);
        holder.getLocationInWindow(holderAt);
        // The tooltip's y equals the hint's top relative to the holder plus the hint's height. For
        // a hint at window y 300 with height 40 and a holder at y 100, y is 300 − 100 + 40 = 240,
        // with half a pixel allowed for rounding.
        assertEquals(anchorAt[1] - holderAt[1] + autoHint.getHeight(), tip.getY(), 0.5f);

        // Another hint closes the open tooltip before opening its own.
        manualHint.performClick();
        // Opening the manual hint first detached the auto tooltip and cleared its tag.
        assertNull(tip.getParent());
        assertNull(autoHint.getTag());
        ToolTipView manualTip = (ToolTipView) manualHint.getTag();
        assertSame(holder, manualTip.getParent());

        // A second tap on the same hint only closes its tooltip.
        manualHint.performClick();
        assertNull(manualTip.getParent());
        assertNull(manualHint.getTag());

        // A tap on the tooltip itself closes it too.
        autoHint.performClick();
        ToolTipView again = (ToolTipView) autoHint.getTag();
        // Clicking the tooltip view closes it just as the hint would.
        again.performClick();
        assertNull(again.getParent());
        assertNull(autoHint.getTag());
    }

    /**
     * The account screen's manage button starts a VIEW intent for the store's subscriptions page,
     * with this app's package name as the package parameter.
     */
    @Test
    public void manageSubscriptionOpensThePlaySubscriptionsPage() {
        HomeActivity home = home("s7-manage@example.com");
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the quick tour of the first launch
        }
        // Row 3 of the menu opens the account screen, which holds the manage button.
        tapMenuRow(home, 3);
        home.findViewById(R.id.account_manage_button).performClick();

        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The package parameter is built from the runtime package name, so the expected string is
        // built the same way.
        assertEquals("https://play.google.com/store/account/subscriptions?&package=" + context.getPackageName(),
                intent.getDataString());
    }
}
