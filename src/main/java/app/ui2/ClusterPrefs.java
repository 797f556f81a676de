/*
 * Stores the cluster list, the selected cluster and the server list as Gson JSON strings in
 * default shared preferences. It also finds the selected cluster's position in the stored list by
 * comparing names.
 */
package app.ui2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.talbebex.services.pojo.InitResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ClusterPrefs {


    /**
     * Returns the index of the first stored cluster whose name equals the selected cluster's name.
     * Example: stored names A, B, C with B selected gives 1. It returns -1 when there is no list,
     * no selection, a null selected name or no match.
     */
    public static int getSelectedClusterIndex(Context context) {
        final SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        String json = p.getString("clusters", null);
        List<InitResponse.Cluster> clusters;

        if (json != null) {
            Gson gson = new Gson();
            Type type = new ClusterListTypeToken().getType();
            // Gson yields null for the JSON text null, and the null check below covers that case.
            clusters = gson.fromJson(json, type);
        } else {
            clusters = new ArrayList<>();
        }

        InitResponse.Cluster selectedCluster = ClusterPrefs.getSelectedCluster(context);

        if (clusters != null && selectedCluster != null) {
            for (int i = 0; i < clusters.size(); i++) {
                String clusterName = clusters.get(i).getName();
                String selectedClusterName = selectedCluster.getName();
                // equals is called on the selected name, so a stored cluster with a null name
                // never matches.
                if (selectedClusterName != null && selectedClusterName.equals(clusterName)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static InitResponse.Cluster getSelectedCluster(Context context) {
        final SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        // The key is absent until saveSelectedCluster has written it, so the method returns null
        // before then.
        final String json = p.getString("selected_cluster", null);

        InitResponse.Cluster selectedCluster = null;
        if (json != null) {
            Gson gson = new Gson();
            selectedCluster = gson.fromJson(json, InitResponse.Cluster.class);
        }
        return selectedCluster;
    }


    /**
     * The value is written only when the key is absent, so an existing value under that key is
     * left unchanged.
     */
    public static void putDefaultString(Context context, String key, String defaultValue) {
        final SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        if (!p.contains(key)) {
            p.edit().putString(key, defaultValue).apply();
        }
    }

    public static void saveClusters(Context context, List<InitResponse.Cluster> clusters) {
        final SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = gson.toJson(clusters);
        // apply writes to disk asynchronously, but the in-memory preferences hold the new JSON at
        // once, so an immediate read sees it.
        p.edit().putString("clusters", json).apply();
    }

    public static void saveSelectedCluster(Context context, InitResponse.Cluster selectedCluster) {
        final SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = gson.toJson(selectedCluster);
        p.edit().putString("selected_cluster", json).apply();
    }

    public static void saveServers(Context context, List<InitResponse.Server> servers) {
        final SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = gson.toJson(servers);
        p.edit().putString("servers", json).apply();
    }
}
