/*
 * Request listener for BaseResponse replies that does nothing on failure or on success; the
 * activity given to the constructor is not kept.
 */
package app.ui;

import com.talbebex.privatewifi.HomeActivity;
import com.talbebex.services.DefaultRequestListener;
import com.talbebex.services.pojo.BaseResponse;

public class HomeRequestListener extends DefaultRequestListener<BaseResponse> {

    public HomeRequestListener(HomeActivity activity) {
    }

    @Override
    public void onRequestFailure(BaseResponse response) {
    }

    @Override
    public void onRequestStatusSuccess(BaseResponse response) {
    }
}
