/*
 * Maps the spice framework's success and failure callbacks onto two abstract callbacks. A
 * transport failure is turned into a synthetic BaseResponse. A delivered response whose status is
 * not success goes to the same failure callback, so subclasses handle server errors and network
 * errors in one place.
 */
package com.talbebex.services;

import com.talbebex.services.pojo.BaseResponse;

import config.AppConfig;

import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.exception.RequestCancelledException;

import com.octo.android.robospice.persistence.exception.SpiceException;

import com.octo.android.robospice.request.listener.PendingRequestListener;

import com.privatewifi.datacompress.hybrid.R;

public abstract class DefaultRequestListener<RESULT extends BaseResponse> implements PendingRequestListener<RESULT> {

    public abstract void onRequestFailure(BaseResponse response);

    public abstract void onRequestStatusSuccess(RESULT response);

    public String getString(int resId){
        return AppConfig.context.getString(resId);
    }

    /**
     * Cancellation gets the status canceled and no code. No network gets the code 9900 and any
     * other exception gets 9901, each with a localized message.
     */
    @Override
    public void onRequestFailure(SpiceException spiceException) {
        BaseResponse response = new BaseResponse();

        if(spiceException instanceof RequestCancelledException) {
            response.setStatus("canceled");
        } else {
            response.setStatus("fail");

            if (spiceException instanceof NoNetworkException) {
                response.setCode("9900");
                response.setMessage(getString(R.string.InternetConnectivityError));
            } else {
                response.setCode("9901");
                response.setMessage(getString(R.string.network_connection_error));
            }
        }

        onRequestFailure(response);
    }

    @Override
    public void onRequestNotFound() {
    }

    /**
     * The status check is case-sensitive, so "Success" or a null status goes to onRequestFailure.
     */
    @Override
    public void onRequestSuccess(RESULT response) {
        if (!"success".equals(response.getStatus())) {
            onRequestFailure(response);
        } else {
            onRequestStatusSuccess(response);
        }
    }
}
