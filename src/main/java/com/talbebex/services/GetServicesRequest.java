/*
 * Fetches the user's service settings from the /service/get endpoint through RoboSpice's Retrofit
 * integration, identifying the caller by the session's application id, email and device id. A
 * response whose status is "success" is kept in a static field, which GetServicesRequestDc reads
 * back, and is saved through the cache passed to the constructor. Any other response is returned
 * to the caller without being stored.
 */
package com.talbebex.services;

import com.talbebex.services.pojo.GetServicesResponse;

import cache.PrefsServicesCache;
import cache.ServicesCache;

import app.network.Session;

import com.octo.android.robospice.retrofit2.RetrofitSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

public class GetServicesRequest extends RetrofitSpiceRequest<GetServicesResponse, MobileService> {

    public static final long SERVICES_STATE_LIFETIME = 86_400_000L; // 24 hours

    private final ServicesCache prefs;

    public static class PendingServicesRequestListener implements PendingRequestListener<GetServicesResponse> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
        }

        @Override
        public void onRequestSuccess(GetServicesResponse getServicesResponse) {
        }

        @Override
        public void onRequestNotFound() {
        }

    }

    /**
     * Shared by every instance and read through GetServicesRequestDc.getGetServicesResponse; it is
     * null by default and is overwritten by each successful load.
     */
    public static GetServicesResponse mGetServicesResponse;

    /**
     * The cache must be a PrefsServicesCache, because loadDataFromNetwork casts it to that type
     * before saving.
     */
    public GetServicesRequest(ServicesCache prefs) {
        super(GetServicesResponse.class, MobileService.class);
        this.prefs = prefs;
    }

    @Override
    public GetServicesResponse loadDataFromNetwork() {
        GetServicesResponse response = getService().getServices(Session.getApplicationId(), Session.getEmail(), Session.getOrCreateDeviceId());
        // The status is compared ignoring case, so "SUCCESS" also counts as success.
        if ("success".equalsIgnoreCase(response.getStatus())) {
            mGetServicesResponse = response;
            ((PrefsServicesCache) prefs).save(response);
        }
        return response;
    }
}
