/*
 * Reports a VPN error to the backend's log_vpn_error endpoint. loadDataFromNetwork collects the
 * selected cluster name, the app version and the OS release. It wraps the error with the server
 * ip, server name and a millisecond timestamp in a one-element list, serialises the list with
 * Gson, and posts it as the request body. Identity fields from Session and the stored client ip go
 * in the query.
 */
package com.talbebex.services;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.gson.Gson;
import com.talbebex.services.pojo.BaseResponse;

import app.ui2.ClusterPrefs;

import app.network.Session;

import config.AppConfig;

import java.util.ArrayList;
import java.util.List;

import com.octo.android.robospice.retrofit2.RetrofitSpiceRequest;

public class LogVpnErrorRequest extends RetrofitSpiceRequest<BaseResponse, MobileService> {

    private String error;

    public LogVpnErrorRequest(String error) {
        super(BaseResponse.class, MobileService.class);
        this.error = error;
    }

    @Override
    public BaseResponse loadDataFromNetwork() throws PackageManager.NameNotFoundException {
        String clusterName = ClusterPrefs.getSelectedCluster(AppConfig.context).getName();
        // Looking up the app's own package can throw NameNotFoundException, which is why
        // loadDataFromNetwork declares it.
        String appVersion = AppConfig.context.getPackageManager().getPackageInfo(AppConfig.context.getPackageName(), 0).versionName;
        String osVersion = Build.VERSION.RELEASE;

        String jError;
        List<ErrorInfo> errorInfos = new ArrayList<>();
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.serverip = Session.getServerIp();
        errorInfo.servername = AppConfig.context.getSharedPreferences("TALBEBEX_PREFS", Context.MODE_PRIVATE).getString("servername", null);
        errorInfo.clustername = clusterName;
        errorInfo.error = error;
        errorInfo.timestamp = String.valueOf(System.currentTimeMillis());
        errorInfos.add(errorInfo);
        Gson gson = new Gson();
        // The list is serialised, so the body is a JSON array holding one object with the five
        // public ErrorInfo fields.
        jError = gson.toJson(errorInfos);
        String appId = Session.getApplicationId();
        String distributor = getDistributor(appId);
        return getService().logVpnError(appId, Session.getOrCreateDeviceId(), distributor, Session.getEmail(), "ANDROID", osVersion, appVersion, AppConfig.context.getSharedPreferences("TALBEBEX_PREFS", Context.MODE_PRIVATE).getString("client_ip", null), jError);
    }

    /**
     * This is an inner class, so each instance belongs to a LogVpnErrorRequest, and its private
     * constructor keeps creation inside this class.
     */
    public class ErrorInfo {
        public String serverip;
        public String servername;
        public String clustername;
        public String error;
        public String timestamp;

        private ErrorInfo() {
        }
    }

    /**
     * Returns the part of the app id before its last hyphen, for example "abc-def-1" gives
     * "abc-def"; an id with no hyphen gives an empty string.
     */
    private String getDistributor(String appId) {
        int i = appId.lastIndexOf("-");
        if (i < 0) return "";
        return appId.substring(0, i);
    }
}
