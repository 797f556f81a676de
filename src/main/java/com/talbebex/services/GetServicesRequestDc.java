/*
 * Gives read access to the services response that GetServicesRequest stores after a successful
 * load, and carries a public static syncRequested flag for other code to set and read.
 */
package com.talbebex.services;

import com.talbebex.services.pojo.GetServicesResponse;

import com.octo.android.robospice.retrofit2.RetrofitSpiceRequest;

public class GetServicesRequestDc extends RetrofitSpiceRequest<GetServicesResponse, MobileService> {

    public static String TAG = GetServicesRequest.class.getName();

    public static boolean syncRequested;

    public GetServicesRequestDc() {
        super(GetServicesResponse.class, MobileService.class);
    }

    /**
     * Returns the static field of GetServicesRequest as it is, without making any network call.
     */
    public static GetServicesResponse getGetServicesResponse() {
        return GetServicesRequest.mGetServicesResponse;
    }

    @Override
    public GetServicesResponse loadDataFromNetwork() {
        throw new UnsupportedOperationException("Not implemented");
    }
}
