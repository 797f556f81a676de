package cache;

import com.talbebex.services.pojo.GetServicesResponse;

/**
 * Keeps the service states of the last successful service list.
 */
public interface ServicesCache {

    void save(GetServicesResponse response);
}
