/*
 * Captures the generic type List of InitResponse.Cluster so Gson can turn a JSON array into typed
 * cluster objects.
 */
package app.ui2;

import com.google.gson.reflect.TypeToken;
import com.talbebex.services.pojo.InitResponse;

import java.util.List;

public class ClusterListTypeToken extends TypeToken<List<InitResponse.Cluster>> {
}
