package app.subscription;

import com.android.billingclient.api.g_2;
import com.talbebex.services.MobileService;
import com.talbebex.services.pojo.BaseResponse;

import app.log.AppLog;
import app.network.Session;
import request.SpiceRequest;

public class PurchaseRequest extends SpiceRequest {
    public String skuId;
    public g_2 purchaseDetails;

    /**
     * purchaseDetails must be non-null, because its a and b fields are sent with the request.
     */
    public PurchaseRequest(final g_2 purchaseDetails, final String skuId) {
        super(BaseResponse.class, MobileService.class);
        this.purchaseDetails = purchaseDetails;
        this.skuId = skuId;
    }

    @Override
    public Object loadDataFromNetwork() {
        MobileService service = (MobileService) getService();

        // Sends the session's application id, email, encrypted password and device id along with
        // the sku. The full response is logged at verbose level.
        BaseResponse result = service.purchase(
                Session.getApplicationId(),
                Session.getEmail(),
                Session.getEncryptedPassword(),
                Session.getOrCreateDeviceId(),
                skuId,
        purchaseDetails.a,
        purchaseDetails.b);

        AppLog.verbose(result.toString());
        return result;
    }
}
