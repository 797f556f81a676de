/*
 * Turns a service list into a set of (id, active) pairs and hands that set to
 * ServicePrefs.saveServices.
 */
package cache;

import androidx.core.util.Pair;

import com.talbebex.services.pojo.GetServicesResponse;

import java.util.HashSet;
import java.util.Set;

import app.ui2.ServicePrefs;

/**
 * Stores each service of a list as an (id, active) pair in ServicePrefs.
 */
public class PrefsServicesCache implements ServicesCache {

    @Override
    public void save(GetServicesResponse response) {
        // The set is sized to the list. Pair compares by content, so two services with the same id
        // and state collapse into one entry.
        Set<Pair<String, Boolean>> services = new HashSet<>(response.getServices().size());
        for (GetServicesResponse.Service service : response.getServices()) {
            services.add(new Pair<>(service.getId(), service.getActive()));
        }
        ServicePrefs.saveServices(services);
    }

    public void saveServices(GetServicesResponse response) {
        save(response);
    }
}
