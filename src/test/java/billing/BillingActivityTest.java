/*
 * Tests purchase handling on HomeActivity, which extends the billing activity. Debug log lines are
 * captured to see the buy buttons asking for their SKUs. A pending purchase and a purchased one
 * are then fed straight into the billing data source's purchase listener. The fake server should
 * record only the purchased one, with its JSON and signature, and its refusal should close the
 * progress dialog and show the ErrorDialogFragment.
 */
package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import app.network.Session;
import app.ui.ErrorDialogFragment;
import app.ui2.ProfileHolder;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.privatewifi.datacompress.hybrid.R;
import com.talbebex.privatewifi.ExpiredActivity;
import com.talbebex.privatewifi.HomeActivity;
import com.talbebex.services.pojo.ProfileResponse;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import testing.AppTest;

/**
 * The home screen's buy buttons reach the billing activity it is built on; a purchase that Play
 * would hand over goes to the server, which refuses it, and the refusal is shown.
 */
public class BillingActivityTest extends AppTest {

    /**
     * Log capture starts before the activity exists so its debug lines are caught, and static
     * profile, expiry and sticky-event state from earlier tests is cleared.
     */
    @Before
    public void setUp() {
        AppLogLines.start();
        ProfileHolder.profile = new ProfileResponse();
        ExpiredActivity.expirationHandled = false;
        EventBus.getDefault().removeAllStickyEvents();
    }

    @After
    public void tearDown() {
        // Removes the capture tree so later test classes log nothing into it.
        AppLogLines.stop();
    }

    private static Purchase purchase(String sku, int state) throws Exception {
        // The order id and token include the state, so the two purchases built here differ and the
        // one the server records can be told apart. The signature is passed through unchanged.
        return new Purchase("{\"orderId\":\"GPA.10-" + state + "\",\"packageName\":\"com.privatewifi.datacompress.hybrid\","
                + "\"productId\":\"" + sku + "\",\"purchaseTime\":1700000000000,\"purchaseState\":" + state
                + ",\"purchaseToken\":\"token-" + state + "\",\"autoRenewing\":true}", "c2lnbmF0dXJl");
    }

    @Test
    public void homeBuyButtonsAskForTheirSkuAndAPurchaseIsRefusedByTheServer() throws Exception {
        String email = "a10-purchase@example.com";
        server.addAccount(email, "secret1", "subscription", 3);
        signIn(email, "secret1");
        server.addDevice(email, Session.getOrCreateDeviceId(), "Phone");
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits for the profile request to finish, shown by the profile's code, before the buttons
        // are pressed.
        idleUntil(() -> "0712".equals(ProfileHolder.profile.getCode()));

        ((Button) activity.findViewById(R.id.buy_button_monthly)).performClick();
        ((Button) activity.findViewById(R.id.buy_button_annual)).performClick();
        // No SKU details have been loaded, so each button only logs which SKU it asked for, and
        // that line identifies the SKU each button uses.
        assertTrue(AppLogLines.lines.contains("SkuDetails not found for: monthly_subscription_1_device"));
        assertTrue(AppLogLines.lines.contains("SkuDetails not found for: annual_subscription_1_device"));

        // Only purchases in the PURCHASED state are sent on; a pending one is not.
        String sku = activity.getString(R.string.sku_monthly_1_device);
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        int before = server.purchases().size();
        // Purchase states 4 and 0 are delivered together with an OK result, the same way a store
        // callback would.
        activity.billingDataSource.onPurchasesUpdated(ok, List.of(purchase(sku, 4), purchase(sku, 0)));
        // The progress dialog is shown as soon as the purchase is sent, before the server answers.
        assertTrue(activity.progressDialog.isShowing());
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("ErrorDialogFragment") != null);

        List<Map<String, String>> purchases = server.purchases();
        // Exactly one new purchase record proves that the state-4 purchase was skipped.
        assertEquals(before + 1, purchases.size());
        Map<String, String> sent = purchases.get(before);
        assertEquals(email, sent.get("email"));
        assertEquals(sku, sent.get("sku"));
        // The server receives the purchase JSON exactly as built, along with the signature, the
        // account email and the SKU.
        assertEquals(purchase(sku, 0).getOriginalJson(), sent.get("android_purchase_data"));
        assertEquals("c2lnbmF0dXJl", sent.get("android_data_signature"));
        assertEquals("0931", sent.get("code"));
        // After the server's answer the progress dialog is dismissed, and the error dialog shows
        // the server's refusal message.
        assertFalse(activity.progressDialog.isShowing());
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ErrorDialogFragment");
        assertTrue(dialog instanceof ErrorDialogFragment);
        assertEquals("The purchase could not be verified, so no plan was granted.",
                shadowOf((AlertDialog) dialog.getDialog()).getMessage().toString());
    }
}
