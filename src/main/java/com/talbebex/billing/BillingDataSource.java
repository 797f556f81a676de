/*
 * Wraps the Play BillingClient in LiveData. The constructor registers every SKU and starts
 * connecting. Once setup succeeds, the subscription details are queried and posted into each SKU's
 * LiveData. When a purchase flow ends, billingFlowInProcess turns false and each purchased item is
 * set on newPurchase for the hosting activity to observe.
 */
package com.talbebex.billing;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import app.log.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the Play billing client. It connects when created, loads the details of the given
 * subscription SKUs once connected, and hands each bought purchase to newPurchase.
 */
public class BillingDataSource implements BillingClientStateListener, SkuDetailsResponseListener, PurchasesUpdatedListener {

    /**
     * One entry per SKU; its value stays null until Play has sent the SKU's details.
     */
    public final Map<String, MutableLiveData<SkuDetails>> skuDetailsLiveDataMap = new HashMap<>();
    /**
     * Set to false whenever a purchase flow returns, whether it succeeded or not.
     */
    public final MutableLiveData<Boolean> billingFlowInProcess = new MutableLiveData<>();
    public final MutableLiveData<Purchase> newPurchase = new MutableLiveData<>();
    public final BillingClient billingClient;

    /**
     * The map is filled before the client is built, so its keys are complete when setup finishes
     * and the query is made.
     */
    public BillingDataSource(Context context, List<String> skus) {
        for (String sku : skus) {
            skuDetailsLiveDataMap.put(sku, new MutableLiveData<SkuDetails>());
        }
        billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        // The connection is made asynchronously; onBillingSetupFinished runs when it is done.
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        AppLog.debug("Billing setup finished: %d %s", billingResult.getResponseCode(), billingResult.getDebugMessage());
        // On any other code nothing is queried, and every SKU's LiveData stays empty.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setType(BillingClient.SkuType.SUBS)
                    .setSkusList(new ArrayList<>(skuDetailsLiveDataMap.keySet()))
                    .build();
            billingClient.querySkuDetailsAsync(params, this);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Only logs; details that were already posted keep their values.
        AppLog.debug("Billing service disconnected");
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if (skuDetailsList == null) {
            AppLog.debug("No SkuDetails: %s", billingResult.getDebugMessage());
            return;
        }
        for (SkuDetails skuDetails : skuDetailsList) {
            // postValue hands the value to the main thread, so observers are called there whatever
            // thread this callback runs on.
            skuDetailsLiveDataMap.get(skuDetails.getSku()).postValue(skuDetails);
        }
    }

    /**
     * Ends the billing flow. Only purchases in the PURCHASED state are passed on, one by one.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        billingFlowInProcess.postValue(false);
        // A cancelled or failed flow, or an OK result with no list, ends here after the flag has
        // been cleared.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            AppLog.debug("Purchase not made: %d %s", billingResult.getResponseCode(), billingResult.getDebugMessage());
            return;
        }
        for (Purchase purchase : purchases) {
            // Pending purchases are skipped. LiveData keeps only the latest value, so an observer
            // that is not active during this loop sees just the last purchase.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                newPurchase.setValue(purchase);
            }
        }
    }
}
