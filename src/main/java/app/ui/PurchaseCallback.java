/*
 * Serves three host types, each chosen by a constructor: a tooltip anchor view, a BillingActivity
 * whose purchases are observed, or an event source. The tooltip path removes the tooltip and
 * clears the anchor's tag. The observer path matches a purchase against the app's known SKUs and
 * runs a PurchaseRequest while a blocking progress dialog shows. Each method casts host to the
 * type it expects, so a callback must be registered only where its host type matches.
 */
package app.ui;

import android.app.ProgressDialog;
import android.view.View;

import billing.BillingActivity;
import billing.UpdatePurchaseListener;
import app.subscription.PurchaseRequest;

import com.privatewifi.datacompress.hybrid.R;

import events.EventSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import tooltip.ToolTipView;

public final class PurchaseCallback implements ToolTipView.OnToolTipClickedListener, androidx.lifecycle.Observer, EventSource.Listener {

    public final Object host;

    public PurchaseCallback(View host) {
        this.host = host;
    }

    public PurchaseCallback(BillingActivity host) {
        this.host = host;
    }

    public PurchaseCallback(EventSource host) {
        this.host = host;
    }

    /**
     * Closes the tooltip and clears the tag of its anchor, the host view.
     */
    @Override
    public void onToolTipClicked(ToolTipView toolTipView) {
        // Clearing the tag matters because TooltipClickListener treats a non-null tag as an open
        // tooltip.
        toolTipView.remove();
        ((View) host).setTag(null);
    }

    @Override
    public void onChanged(Object purchaseOperation) {
        BillingActivity activity = (BillingActivity) host;
        com.android.billingclient.api.Purchase purchase = (com.android.billingclient.api.Purchase) purchaseOperation;
        Set<Integer> set = BillingActivity.skuResIds;

        // The dialog is kept on the activity instead of locally, and the user cannot cancel it.
        activity.progressDialog = new ProgressDialog(activity);
        activity.progressDialog.setMessage(activity.getString(R.string.update_purchase_dialog_title));
        activity.progressDialog.setIndeterminate(true);
        activity.progressDialog.setCancelable(false);
        activity.progressDialog.show();

        ArrayList<String> skus = purchase.getSkus();

        // Turns each SKU string resource id into its string, so it can be compared with the
        // purchase's SKU names.
        Set<String> supportedSkus = new HashSet<>();
        Iterator iterator = set.iterator();

        while (iterator.hasNext()) {
            int k = ((Integer) iterator.next()).intValue();

            supportedSkus.add(activity.getString(k));
        }

        Set<String> targetSkus = new HashSet<>();
        iterator = skus.iterator();

        while (iterator.hasNext()) {
            String k = (String) iterator.next();

            if (supportedSkus.contains(k)) {
                targetSkus.add(k);
            }
        }

        String targetSku = null;
        String[] skuArray = (String[]) targetSkus.toArray(new String[0]);
        // A purchase may match at most one known SKU: more than one throws, and none leaves
        // targetSku null. For example, skus ["a","b"] with only "b" known gives targetSku "b".
        if (skuArray.length > 1) {
            throw new RuntimeException("Too much skus for one purchase" + Arrays.toString(skuArray));
        } else if (skuArray.length > 0) {
            targetSku = skuArray[0];
        }

        PurchaseRequest request = new PurchaseRequest(purchase, targetSku);
        // The request runs through the activity's SpiceManager, and its result goes to
        // UpdatePurchaseListener.
        activity.getSpiceManager().execute(request, new UpdatePurchaseListener(activity, true));
    }

}
