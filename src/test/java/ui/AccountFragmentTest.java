/*
 * Robolectric tests that put a trial account on the backend server, open HomeTabsActivity and
 * check what the account fragment shows and sends. Every test builds its screen through open,
 * which seeds the server, signs in and waits for the plan row before any assertion runs. Log lines
 * are gathered by AppLogLines, which is started before each test and stopped after it, so the
 * billing asserts read only that test's lines.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.network.Session;
import app.ui.LogTags;
import app.ui2.ProfileHolder;

import billing.AppLogLines;

import com.privatewifi.datacompress.hybrid.R;
import com.talbebex.privatewifi.BuyCell;
import com.talbebex.privatewifi.HomeTabsActivity;
import com.talbebex.services.pojo.ProfileResponse;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import testing.AppTest;

/**
 * The account screen and its buy cells: the account rows, the 1/3-device switch, and a buy tap
 * that goes through the purchase broadcast to the Play billing client, which is absent here.
 */
public class AccountFragmentTest extends AppTest {

    @Before
    public void setUp() {
        AppLogLines.start();
        // Each test starts from a fresh shared profile; the expiry assert compares the screen with
        // whatever the app has stored here after loading.
        ProfileHolder.profile = new ProfileResponse();
    }

    @After
    public void tearDown() {
        AppLogLines.stop();
    }

    /**
     * Looks the fragment up by its tag. The lookup gives null if no fragment with that tag has
     * been added, and the cast fails if another type holds the tag.
     */
    private AccountFragment account(HomeTabsActivity activity) {
        return (AccountFragment) activity.getSupportFragmentManager().findFragmentByTag(LogTags.accountTag);
    }

    /**
     * The trial account has a limit of 3, and this device's id is registered before the activity
     * starts, so the devices row is expected to read 1.
     */
    private HomeTabsActivity open(String email) {
        server.addAccount(email, "secret1", "trial", 3);
        signIn(email, "secret1");
        server.addDevice(email, Session.getOrCreateDeviceId(), "Phone");
        HomeTabsActivity activity = Robolectric.buildActivity(HomeTabsActivity.class).setup().get();
        // The rows fill in only after the profile answer arrives, so idling until the plan row
        // reads trial keeps the asserts from reading blank cells.
        idleUntil(() -> "trial".equals(account(activity).planCell.rightText.getText().toString()));
        return activity;
    }

    /**
     * The buy button's tag is the id that a buy tap broadcasts as ButtonId, as the second test
     * checks.
     */
    private static void assertCell(BuyCell cell, String left, String price, int tag) {
        assertEquals(left, cell.leftText.getText().toString());
        assertEquals(price, cell.rightText.getText().toString());
        assertEquals(tag, cell.buyButton.getTag());
    }

    @Test
    public void accountRowsAndDeviceSwitchSwapPricesAndTags() {
        String email = "a10-account@example.com";
        AccountFragment account = account(open(email));
        assertEquals(email, account.emailCell.rightText.getText().toString());
        assertEquals(ProfileHolder.profile.getNot_after(), account.expiresCell.rightText.getText().toString());
        assertEquals("1", account.devicesCell.rightText.getText().toString());

        // One-device prices carry tags 3 and 4, and three-device prices carry 1 and 2; clicking
        // back to one device must restore the first pair.
        assertCell(account.monthlyCell, "Monthly", "$2.99", 3);
        assertCell(account.annualCell, "Annual", "$29.99", 4);
        account.threeDevicesButton.performClick();
        assertCell(account.monthlyCell, "Monthly", "$4.99", 1);
        assertCell(account.annualCell, "Annual", "$49.99", 2);
        account.oneDeviceButton.performClick();
        assertCell(account.monthlyCell, "Monthly", "$2.99", 3);
        assertCell(account.annualCell, "Annual", "$29.99", 4);
    }

    @Test
    public void buyTapBroadcastsButtonIdAndBillingEndsUnpaid() {
        String email = "a10-buy@example.com";
        HomeTabsActivity activity = open(email);
        List<Integer> buttonIds = new ArrayList<>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra would appear as 0 in the list, so the later equality check also
                // catches a broadcast that has no ButtonId.
                buttonIds.add(intent.getIntExtra("ButtonId", 0));
            }
        }, new IntentFilter("AccountInAppPurchaseRequested"));
        AccountFragment account = account(activity);
        // Three devices plus annual should broadcast id 2, the same tag the first test expects on
        // that cell.
        account.threeDevicesButton.performClick();
        account.annualCell.buyButton.performClick();

        assertEquals(List.of(2), buttonIds);
        // The Play billing client answers that the service is unavailable, so no SKU details
        // arrive and the flow does not start.
        assertTrue(AppLogLines.lines.contains("Billing setup finished: 3 Billing service unavailable on device."));
        assertTrue(AppLogLines.lines.contains("SkuDetails not found for: "
                + activity.getString(R.string.sku_annual_3_devices)));
        assertNull(activity.billingDataSource.billingFlowInProcess.getValue());
        // The server records every purchase request, so an empty match shows the app never posted
        // one for this account.
        assertTrue(server.purchases().stream().noneMatch(p -> email.equals(p.get("email"))));
    }
}
