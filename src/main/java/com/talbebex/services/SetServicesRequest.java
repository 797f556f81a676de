/*
 * Sends the chosen service list to the backend. When that succeeds and a cache was given, it
 * fetches the resulting service state and stores it both in GetServicesRequest's static response
 * field and in the preferences cache. On that path the listener receives the refreshed
 * get-services response, not the set response.
 */
package com.talbebex.services;

import com.talbebex.services.pojo.BaseResponse;
import com.talbebex.services.pojo.GetServicesResponse;

import app.network.Session;

import cache.PrefsServicesCache;
import cache.ServicesCache;

import java.util.List;

import com.octo.android.robospice.retrofit2.RetrofitSpiceRequest;

public class SetServicesRequest extends RetrofitSpiceRequest<BaseResponse, MobileService> {

    private final List<String> services;

    /**
     * May be null. The refresh step is then skipped and the static response field is left as it
     * was.
     */
    private final ServicesCache prefs;

    public SetServicesRequest(List<String> services, ServicesCache prefs) {
        super(BaseResponse.class, MobileService.class);
        this.services = services;
        this.prefs = prefs;
    }

    @Override
    public BaseResponse loadDataFromNetwork() {
        return performSetServicesRequest(getService(), services);
    }

    private BaseResponse performSetServicesRequest(MobileService mobileService, List<String> services) {
        BaseResponse setServicesResponse = mobileService.setServices(Session.getApplicationId(), Session.getEmail(), Session.getOrCreateDeviceId(), services);
        // try to reload services if success
        if ("success".equalsIgnoreCase(setServicesResponse.getStatus())) {
            if (prefs == null) {
                return setServicesResponse;
            }

            GetServicesResponse getServicesResponse = mobileService.getServices(Session.getApplicationId(), Session.getEmail(), Session.getOrCreateDeviceId());
            // save response if success
            if ("success".equalsIgnoreCase(getServicesResponse.getStatus())) {
                // Cached only on success. A failed reload is still returned, and both caches keep
                // their earlier values.
                GetServicesRequest.mGetServicesResponse = getServicesResponse;
                // save services to shared prefs
                ((PrefsServicesCache) prefs).saveServices(getServicesResponse);
            }
            return getServicesResponse;
        }
        // A rejected set clears the static response so that it is not read as current.
        GetServicesRequest.mGetServicesResponse = null;
        return setServicesResponse;
    }

    public static final String AD_BLOCKING_SERVICE_ID = "100000";
    public static final String ENCRYPTION_SERVICE_ID = "1000000";
    public static final String COMPRESSION_SERVICE_ID = "10";
    public static final String VIDEO_OPTIMIZATION_SERVICE_ID = "10000000";
    public static final String VIDEO_OPTIMIZATION_LEVEL_SETTING_ID = "0";

    /**
     * Wraps a service id as a form-style key, e.g. "10" becomes "services[10]".
     */
    public static String createServiceName(String service) {
        return "services[" + service + "]";
    }
}
