/*
 * Background request that reports a completed purchase to the app's server. The SpiceManager runs
 * loadDataFromNetwork, which sends the session's application id, email, encrypted password and
 * device id together with the sku and the purchase's original JSON and signature, then logs and
 * returns the server's BaseResponse.
 */
package app.subscription;

import com.android.billingclient.api.Purchase;
import com.talbebex.services.MobileService;
import com.talbebex.services.pojo.BaseResponse;

import app.log.AppLog;
import app.network.Session;
import com.octo.android.robospice.retrofit2.RetrofitSpiceRequest;

public class PurchaseRequest extends RetrofitSpiceRequest {
    public String skuId;
    public Purchase purchaseDetails;

    public PurchaseRequest(final Purchase purchaseDetails, final String skuId) {
        // BaseResponse is the result type and MobileService the Retrofit interface that getService
        // returns.
        super(BaseResponse.class, MobileService.class);
        this.purchaseDetails = purchaseDetails;
        this.skuId = skuId;
    }

    @Override
    public Object loadDataFromNetwork() {
        MobileService service = (MobileService) getService();

        BaseResponse result = service.purchase(
                Session.getApplicationId(),
                Session.getEmail(),
                Session.getEncryptedPassword(),
                Session.getOrCreateDeviceId(),
                skuId,
        purchaseDetails.getOriginalJson(),
        purchaseDetails.getSignature());

        AppLog.verbose(result.toString());
        return result;
    }
}
