package com.talbebex.services;

import com.talbebex.services.pojo.BaseResponse;

import d1.AppConfig;

import o1.NoConnectionException;
import o1.RequestCancelledException;

import r1.RequestException;

import u1.RequestListener;

import z1.ErrorMessages;

public abstract class DefaultRequestListener<RESULT extends BaseResponse> implements RequestListener<RESULT> {

    /**
     * Receives both transport failures, converted into a BaseResponse, and server replies whose
     * status is not "success".
     */
    public abstract void onRequestFailure(BaseResponse response);

    public abstract void onRequestStatusSuccess(RESULT response);

    public String getString(int resId){
        return AppConfig.context.getString(resId);
    }

    @Override
    public void onRequestFailure(RequestException spiceException) {
        BaseResponse response = new BaseResponse();

        // A cancellation gets only the status "canceled" and no code or message, so handlers
        // should check the status before showing text.
        if(spiceException instanceof RequestCancelledException) {
            response.setStatus("canceled");
        } else {
            response.setStatus("fail");

            if (spiceException instanceof NoConnectionException) {
                // 9900 marks no connectivity and 9901 any other request failure; these are local
                // codes, not ones returned by the server.
                response.setCode("9900");
                response.setMessage(getString(ErrorMessages.InternetConnectivityError));
            } else {
                response.setCode("9901");
                response.setMessage(getString(ErrorMessages.network_connection_error));
            }
        }

        onRequestFailure(response);
    }

    @Override
    public void onRequestNotFound() {
    }

    @Override
    public void onRequestSuccess(RESULT response) {
        // A missing status also counts as a failure here.
        if (!"success".equals(response.getStatus())) {
            onRequestFailure(response);
        } else {
            onRequestStatusSuccess(response);
        }
    }
}
