/*
 * Connects each hosting activity to Play billing. onCreate builds a BillingDataSource for the
 * SKUs, wraps it in a view model and observes its purchases. A receiver registered only between
 * onResume and onPause maps a tapped button's ButtonId to a SKU and launches the flow. onDestroy
 * closes the billing connection.
 */
package billing;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.privatewifi.datacompress.hybrid.R;
import com.talbebex.billing.BillingDataSource;

import app.subscription.BillingViewModel;
import app.ui.BaseActivity;
import app.ui.PurchaseCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import repository.BillingRepository;

/**
 * Base of the activities that host buy buttons. While resumed it receives the
 * "AccountInAppPurchaseRequested" broadcast and starts the Play billing flow for the SKU of the
 * tapped button; each bought purchase goes to PurchaseCallback, which sends it to the server.
 */
public class BillingActivity extends BaseActivity {

    /**
     * The app's four SKU string resources.
     */
    public static Set<Integer> skuResIds = new HashSet<>(Arrays.asList(
            R.string.sku_monthly_3_devices,
            R.string.sku_annual_3_devices,
            R.string.sku_monthly_1_device,
            R.string.sku_annual_1_device));

    /**
     * UpdatePurchaseListener checks this dialog for null and dismisses it when the server answers.
     */
    public ProgressDialog progressDialog;
    public BillingDataSource billingDataSource;
    public BillingViewModel billingViewModel;

    /**
     * Kept in a field for the life of the activity, so the same instance is registered in onResume
     * and unregistered in onPause.
     */
    public final BroadcastReceiver purchaseRequestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without ButtonId reads as 0, for which skuResId throws
            // IllegalArgumentException; ButtonId 2, for example, resolves to the annual 3-device
            // SKU string.
            String sku = getString(skuResId(intent.getIntExtra("ButtonId", 0)));
            billingViewModel.launchBillingFlow(BillingActivity.this, sku);
        }
    };

    /**
     * ButtonId 1 is monthly for 3 devices, 2 annual for 3 devices, 3 monthly for 1 device and 4
     * annual for 1 device.
     */
    public static int skuResId(int buttonId) {
        switch (buttonId) {
            case 1:
                return R.string.sku_monthly_3_devices;
            case 2:
                return R.string.sku_annual_3_devices;
            case 3:
                return R.string.sku_monthly_1_device;
            case 4:
                return R.string.sku_annual_1_device;
            default:
                throw new IllegalArgumentException("Unknown ButtonId " + buttonId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The set's order is unspecified, but the data source keys its map by SKU, so the order
        // does not matter.
        List<String> skus = new ArrayList<>();
        for (int skuResId : skuResIds) {
            skus.add(getString(skuResId));
        }
        billingDataSource = new BillingDataSource(getApplicationContext(), skus);
        billingViewModel = new BillingViewModel(new BillingRepository(billingDataSource));
        // With the activity as owner, purchases arrive only while it is started, and the observer
        // is dropped when the activity is destroyed.
        billingDataSource.newPurchase.observe(this, new PurchaseCallback(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(purchaseRequestReceiver,
                new IntentFilter("AccountInAppPurchaseRequested"));
    }

    @Override
    protected void onPause() {
        // Unregistered before the activity leaves the foreground, so a BillingActivity in the
        // background never starts a billing flow.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(purchaseRequestReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Each activity owns its own data source, so its billing connection is closed here.
        billingDataSource.billingClient.endConnection();
        super.onDestroy();
    }
}
