/*
 * Starts Google Play purchase flows for a sku on behalf of the UI. launchBillingFlow reaches the
 * billing data source through the repository, reads the loaded SkuDetails for the sku, launches
 * the billing client's flow and flags a flow in progress on success. The nested factory lets
 * ViewModelProvider build the model with the repository it needs.
 */
package app.subscription;

import android.app.Activity;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.talbebex.billing.BillingDataSource;

import app.log.AppLog;

import java.util.ArrayList;

import repository.BillingRepository;

/**
 * ViewModel used for in-app billing purchase operations
 */
public class BillingViewModel extends ViewModel {
  
  public final BillingRepository repository;

    public BillingViewModel(final BillingRepository repository) {
      this.repository = repository;
    }

    /**
     * Starts the billing flow to allow the user to purchase the given sku
     *
     * @param activity the current activity
     * @param sku the product identifier to purchase
     */
  public void launchBillingFlow(final Activity activity, final String sku) {
    // The repository's data source must be a BillingDataSource, because its SkuDetails map,
    // billing client and flow flag are all used below.
    BillingDataSource billingDataSource = (BillingDataSource) this.repository.dataSource;
    final SkuDetails skuDetails = billingDataSource.skuDetailsLiveDataMap.get(sku).getValue();
    // The SkuDetails value stays null until details for this sku have loaded; in that case only a
    // debug message is logged.
    if (skuDetails != null) {
      BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails);
      BillingResult responseCode = billingDataSource
          .billingClient
          .launchBillingFlow(activity, flowParams.build());
      // 0 is BillingResponseCode.OK; postValue lets the flag be set from any thread.
      if (responseCode.getResponseCode() == 0) {
        billingDataSource.billingFlowInProcess.postValue(true);
      } else {
        AppLog.debug("Billing failed: + %s", responseCode.getDebugMessage());
      }
    } else {
      AppLog.debug("SkuDetails not found for: %s", sku);
    }
  }

    /**
     * Factory for creating [BillingViewModel] with apps repo param
     */
    public static class BillingViewModelFactory implements ViewModelProvider.Factory {

        public final BillingRepository repository;

        public BillingViewModelFactory(BillingRepository repository) {
            this.repository = repository;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // True when modelClass is BillingViewModel or one of its supertypes, so asking for
            // ViewModel.class also yields a BillingViewModel.
            if (modelClass.isAssignableFrom(BillingViewModel.class)) {
                return (T) new BillingViewModel(repository);
            }
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
    }
}
