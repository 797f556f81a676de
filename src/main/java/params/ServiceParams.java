package params;

import cache.PrefsServicesCache;

/**
 * Hands out the one services cache that the service requests share.
 */
public class ServiceParams {

    private static final PrefsServicesCache INSTANCE = new PrefsServicesCache();

    public static PrefsServicesCache get() {
        return INSTANCE;
    }
}
