/*
 * Runs a connection setup call in fixed steps. It refreshes the stored cluster and server lists
 * when the two saved locations are far apart, lets the subclass resolve hostName, validates the
 * account profile, lets the subclass supply service parameters, then sends setupConnection. A
 * server list returned by that call replaces the stored one. A non-success result triggers a
 * second profile check, which separates profile problems (requestErrorType 1) from setup failures
 * (requestErrorType 2). On success the client IP is saved and the raw response is wrapped in a
 * success response.
 */
package com.talbebex.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import app.ui2.ClusterPrefs;
import app.ui2.ProfileHolder;

import com.talbebex.services.pojo.InitResponse;
import com.talbebex.services.pojo.ProfileResponse;
import com.talbebex.services.pojo.SetupConnectionRawResponse;
import com.talbebex.services.pojo.SetupConnectionResponse;
import com.talbebex.utilities.ErrorReporter;

import config.AppConfig;

import app.log.AppLog;

import errors.ResponseException;

import com.octo.android.robospice.SpiceManager;

import java.util.List;
import java.util.Map;

import com.octo.android.robospice.retrofit2.RetrofitSpiceRequest;

import com.privatewifi.datacompress.hybrid.R;

import app.network.Session;

public abstract class SetupConnectionRequest extends RetrofitSpiceRequest<SetupConnectionResponse, MobileService> {

    public static final String TAG = SetupConnectionRequest.class.getSimpleName();

    /**
     * Set by obtainServerHostName and passed to setupConnection. It is read only after that call
     * has returned true.
     */
    public String hostName;
    /**
     * Filled by the subclass when host resolution fails, then copied into the fail response.
     */
    public String errorMessage;

    public SpiceManager spiceManager;

    /**
     * Resolves {@link #hostName}; on failure sets {@link #errorMessage} and returns false.
     */
    public abstract boolean obtainServerHostName();

    /**
     * Holds the outcome of validateProfile: result true with deviceInfo set when the check passes,
     * otherwise a filled failedProfileValidationResponse. The private constructor limits creation
     * to this class.
     */
    public static class ProfileValidationResult {
        public ProfileResponse.Device deviceInfo;
        public SetupConnectionResponse failedProfileValidationResponse;
        public boolean result;

        private ProfileValidationResult() {}
    }

    public SetupConnectionRequest(SpiceManager spiceManager) {
        super(SetupConnectionResponse.class, MobileService.class);
        this.spiceManager = spiceManager;
    }

    public Context getApplicationContext() {
        return AppConfig.context;
    }

    /**
     * Code 9907 marks the case where no server host could be obtained. The message comes from the
     * caller.
     */
    public SetupConnectionResponse createFailResponse(String message) {
        SetupConnectionResponse ret = new SetupConnectionResponse();
        ret.setStatus("fail");
        ret.setMessage(message);
        ret.setCode("9907");
        return ret;
    }

    /**
     * Map of form field names to values sent with setupConnection. It is called only after the
     * first profile validation has passed.
     */
    public abstract Map<String, String> setupServices();

    /**
     * Returns null when the profile passes so loadDataFromNetwork can continue; otherwise returns
     * the fail response to hand back unchanged. A cached profile whose status is "success" is
     * reused without a network call. A passing profile is cached in ProfileHolder, and its device
     * name goes into Session.
     */
    private SetupConnectionResponse doFirstProfileValidation() {
        ProfileResponse profile = ProfileHolder.profile;
        // if profile is not cached - request it
        if (!"success".equals(profile.getStatus())) {
            profile = requestProfile();
        }

        ProfileValidationResult profileValidationResult = validateProfile(profile);
        if (!profileValidationResult.result) {
            return profileValidationResult.failedProfileValidationResponse;
        } else {
            ProfileHolder.profile = profile;
            Session.setDeviceName(profileValidationResult.deviceInfo.getDeviceName());
            return null;
        }
    }

    private ProfileResponse requestProfile() {
        return getService().profile(Session.getEmail(), Session.getEncryptedPassword(), Session.getOrCreateDeviceId(), Session.getApplicationId());
    }

    /**
     * Checks run in order. An existing account whose device list lacks this device fails with
     * 9908. A successful profile over the device limit fails with 9905. A non-success profile
     * copies its own message, code and dialog. Each of these failures sets requestErrorType 1.
     */
    private ProfileValidationResult validateProfile(ProfileResponse profile) {
        ProfileValidationResult result = new ProfileValidationResult();

        result.failedProfileValidationResponse = new SetupConnectionResponse();
        if (ProfileRequestHelper.isExistingAccount(profile)) {
            // check if current device registered
            ProfileResponse.Device currentDevice = ProfileRequestHelper.getDescriptionForThisDevice(profile);
            if (currentDevice == null) {
                createDeviceNotRegisteredFailResponse(result.failedProfileValidationResponse);
                result.result = false;
                return result;
            }
            result.result = true;
            result.deviceInfo = currentDevice;
        }

        // Reached both for existing accounts whose device matched and for other profiles, so the
        // device limit is checked in either case.
        if (profile.getStatus().equals("success")) {
            // check for connections count
            if (ProfileRequestHelper.isDeviceLimitExceeded(true)) {
                result.failedProfileValidationResponse.setStatus("fail");
                result.failedProfileValidationResponse.setMessage(
                        getApplicationContext().getString(R.string.home_device_limit_reached_error_text, Session.getEmail())
                );
                result.failedProfileValidationResponse.setCode("9905");
                result.failedProfileValidationResponse.setRequestErrorType(1);
                result.result = false;
                return result;
            }
        } else {
            result.failedProfileValidationResponse.setStatus("fail");
            result.failedProfileValidationResponse.setMessage(profile.getStatusmsg());
            result.failedProfileValidationResponse.setCode(profile.getCode());
            result.failedProfileValidationResponse.setDialog(profile.getDialog());
            result.failedProfileValidationResponse.setRequestErrorType(1);
            result.result = false;
            return result;
        }
        return result;
    }

    private void createDeviceNotRegisteredFailResponse(SetupConnectionResponse setupConnectionResponse) {
        setupConnectionResponse.setStatus("fail");
        setupConnectionResponse.setMessage(getApplicationContext().getString(R.string.error_device_not_registered));
        setupConnectionResponse.setCode("9908");
        setupConnectionResponse.setRequestErrorType(1);
    }

    @Override
    public SetupConnectionResponse loadDataFromNetwork() {
        final SetupConnectionResponse finalResponse;

        final String CLUSTER_LIST_TIMESTAMP = "cluster_list_timestamp";
        final String TALBEBEX_PREFS = "TALBEBEX_PREFS";

        SharedPreferences preferences = AppConfig.context.getSharedPreferences(TALBEBEX_PREFS, Context.MODE_PRIVATE);
        // -1 marks a missing coordinate; the distance is taken only when both pairs are stored.
        float lastLatitude = preferences.getFloat("LAT", -1);
        float lastLongitude = preferences.getFloat("LONG", -1);
        float oldLatitude = preferences.getFloat("OLD_LAT", -1);
        float oldLongitude = preferences.getFloat("OLD_LONG", -1);
        boolean isClusterListOutOfDate = false;
        if (oldLatitude != -1 && oldLongitude != -1 && lastLatitude != -1 && lastLongitude != -1) {
            Location oldLocation = new Location(LocationManager.GPS_PROVIDER);
            oldLocation.setLatitude(oldLatitude);
            oldLocation.setLongitude(oldLongitude);
            Location newLocation = new Location(LocationManager.GPS_PROVIDER);
            newLocation.setLatitude(lastLatitude);
            newLocation.setLongitude(lastLongitude);
            // distance in miles
            if (newLocation.distanceTo(oldLocation) * 0.0006214F >= 100.0F) {
                isClusterListOutOfDate = true;
            }
        }
        if (isClusterListOutOfDate) {
            AppLog.info("Cached list of clusters is out of date. Request again.");
            // Asks init for the cluster list, sending the current list version and server IP.
            InitResponse rawResponse = getService().init(Session.getApplicationId(), 1, Session.getServerListVersion(), Session.getServerIp());
            // When the result or its cluster list is missing, the problem is reported and the
            // previously stored lists stay in use. Setup continues either way.
            if ((rawResponse.getResult() == null) || (rawResponse.getResult().getClusters() == null)) {
                AppLog.info("Can't fetch cluster list. Use old.");
                ErrorReporter.reportException(getApplicationContext(), new ResponseException(rawResponse.toString()));
            } else {
                AppLog.info("Cluster list has been successfully fetched. Prepare server again.");
                Integer version = rawResponse.getResult().getNewServerListVersion();
                if (version != null) {
                    Session.setServerListVersion(version);
                }
                Context appContext = getApplicationContext();
                List<InitResponse.Cluster> clusters = rawResponse.getResult().getClusters();
                if (clusters != null) {
                    ClusterPrefs.saveClusters(appContext, clusters);
                    // An index of -1 means no cluster has been chosen yet, so the first fetched
                    // cluster becomes the selection. An existing choice is kept.
                    if (ClusterPrefs.getSelectedClusterIndex(appContext) == -1) {
                        if (clusters.size() > 0) {
                            ClusterPrefs.saveSelectedCluster(appContext, clusters.get(0));
                        }
                    }
                }
                List<InitResponse.Server> servers = rawResponse.getResult().getVpnlist();
                if (servers != null) {
                    ClusterPrefs.saveServers(appContext, servers);
                }
                if ((servers != null) && (clusters != null)) {
                    // Maps each server name to the cluster that lists it. When several clusters
                    // list the same server, the last one in list order wins, because each match
                    // overwrites the same key.
                    for (InitResponse.Server server : servers) {
                        for (InitResponse.Cluster cluster : clusters) {
                            if (cluster.getServers().contains(server.getName())) {
                                ClusterPrefs.putDefaultString(appContext, server.getName(), cluster.getName());
                            }
                        }
                    }
                }
                // Records the refresh time in default preferences, a separate store from
                // TALBEBEX_PREFS, where the coordinates are read.
                long timestamp = System.currentTimeMillis();
                SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
                SharedPreferences.Editor defaultPreferencesEditor = defaultPreferences.edit();
                defaultPreferencesEditor.putLong(CLUSTER_LIST_TIMESTAMP, timestamp).apply();
            }
        }

        // obtain server hostname
        if (!obtainServerHostName()) {
            // return correlated fail response
            return createFailResponse(errorMessage);
        }

        // make first profile validation before setupConnection request
        SetupConnectionResponse firstValidationFailResponse = doFirstProfileValidation();
        // Returning here skips setupServices and the setupConnection call, so no connection is
        // requested after a failed profile check.
        if (firstValidationFailResponse != null) {
            return firstValidationFailResponse;
        }

        // prepare services for request
        Map<String, String> services = setupServices();

        // Uses hostName from obtainServerHostName and the server list version, which the init
        // refresh above may just have updated.
        SetupConnectionRawResponse rawResponse = getService().setupConnection(
                Session.getApplicationId(),
                Session.getEmail(),
                Session.getEncryptedPassword(),
                Session.getOrCreateDeviceId(),
                1,
                hostName,
                Session.getServerListVersion(),
                Session.getServerIp(),
                services);

        Context appContext = getApplicationContext();
        // Same storage steps as the init refresh above, applied here to a server list that came
        // with the setup response.
        if (rawResponse.getNewServerList() != null) {
            List<InitResponse.Cluster> clusters = rawResponse.getNewServerList().getClusters();
            if (clusters != null) {
                ClusterPrefs.saveClusters(appContext, clusters);
                if (ClusterPrefs.getSelectedClusterIndex(appContext) == -1) {
                    if (clusters.size() > 0) {
                        ClusterPrefs.saveSelectedCluster(appContext, clusters.get(0));
                    }
                }
            }
            List<InitResponse.Server> servers = rawResponse.getNewServerList().getVpnlist();
            if (servers != null) {
                ClusterPrefs.saveServers(appContext, servers);
            }
            if ((servers != null) && (clusters != null)) {
                for (InitResponse.Server server : servers) {
                    for (InitResponse.Cluster cluster : clusters) {
                        if (cluster.getServers().contains(server.getName())) {
                            ClusterPrefs.putDefaultString(appContext, server.getName(), cluster.getName());
                        }
                    }
                }
            }
            long timestamp = System.currentTimeMillis();
            SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
            SharedPreferences.Editor defaultPreferencesEditor = defaultPreferences.edit();
            defaultPreferencesEditor.putLong(CLUSTER_LIST_TIMESTAMP, timestamp).apply();
        }

        // Handled apart from the list, so a version sent without a list still updates Session.
        if (rawResponse.getNewServerListVersion() != null) {
            Session.setServerListVersion(rawResponse.getNewServerListVersion());
        }

        finalResponse = new SetupConnectionResponse();

        // profile validation
        if (!"success".equals(rawResponse.getStatus())) {
            ProfileResponse profile = requestProfile();
            ProfileValidationResult profileValidationResult = validateProfile(profile);
            if (!profileValidationResult.result) {
                return profileValidationResult.failedProfileValidationResponse;
            } else {
                ProfileHolder.profile = profile;
                Session.setDeviceName(profileValidationResult.deviceInfo.getDeviceName());
                finalResponse.setMessage(rawResponse.getMessage());
                finalResponse.setStatusmsg(rawResponse.getStatusmsg());
                finalResponse.setCode(rawResponse.getCode());
                finalResponse.setStatus(rawResponse.getStatus());
                finalResponse.setDialog(rawResponse.getDialog());
                finalResponse.setRequestErrorType(2);
                return finalResponse;
            }
        }

        // save device local IP address
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        // Stored under client_local_ip in default preferences.
        editor.putString("client_local_ip", rawResponse.getClientIP());
        editor.apply();

        // The outer object carries only the status; callers read server details through the
        // wrapped raw response.
        finalResponse.setStatus("success");
        finalResponse.setSetupConnectionRawResponse(rawResponse);
        return finalResponse;
    }
}
