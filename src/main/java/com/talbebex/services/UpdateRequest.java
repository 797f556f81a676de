/*
 * Reports the installed app version to the backend once per version change. checkForVersionUpdate
 * compares the current "versionName(versionCode)" string with the one saved in the TALBEBEX_PREFS
 * file. When they differ, it runs the request through the given SpiceManager. The new version is
 * saved only from the success callback, so a failed report is sent again the next time the check
 * runs. The request first fetches the account serial and passes it to update.
 */
package com.talbebex.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.talbebex.services.pojo.BaseResponse;
import com.talbebex.services.pojo.SerialResponse;

import config.AppConfig;

import com.octo.android.robospice.SpiceManager;

import com.octo.android.robospice.retrofit2.RetrofitSpiceRequest;

import app.log.AppLog;

import app.network.Session;

public class UpdateRequest extends RetrofitSpiceRequest<BaseResponse, MobileService> {

    public static String APPLICATION_VERSION_SP_KEY = "app_version";
    public static final String OS_ANDROID = "android";

    public UpdateRequest() {
        super(BaseResponse.class, MobileService.class);
    }

    @Override
    public BaseResponse loadDataFromNetwork() {
        SerialResponse serialResponse = getService().getSerial(Session.getApplicationId(), Session.getEmail(), Session.getEncryptedPassword(), Session.getOrCreateDeviceId());
        // A failed serial lookup is returned as the result, and update is not called.
        if (!"success".equalsIgnoreCase(serialResponse.getStatus())) {
            return serialResponse;
        }

        String appVersion = getApplicationVersion();
        return getService().update(Session.getApplicationId(), OS_ANDROID, serialResponse.getSerial(), appVersion);
    }

    /**
     * True when the current version is known and differs from the stored one, including when
     * nothing has been stored yet. False when the version cannot be read, so no request is sent in
     * that case.
     */
    public static boolean shouldUpdateVersion() {
        String appVersion = getApplicationVersion();
        if (appVersion != null) {
            if (!appVersion.equals(getStoredApplicationVersion())) {
                return true;
            }
        }
        return false;
    }

    public static void checkForVersionUpdate(SpiceManager spiceManager) {
        if (UpdateRequest.shouldUpdateVersion()) {
            // send request
            UpdateRequest updateRequest = new UpdateRequest();

            DefaultRequestListener<BaseResponse> defaultRequestListener = new DefaultRequestListener<BaseResponse>() {

                @Override
                public void onRequestStatusSuccess(BaseResponse result) {
                    // Stores the version read at callback time, which comes from the same
                    // installed package as the one sent.
                    UpdateRequest.storeApplicationVersion(getApplicationVersion());
                    AppLog.debug("UpdateRequest", "Application version was updated.");
                }

                @Override
                public void onRequestFailure(BaseResponse result) {
                    // Concatenates the four fields without separators into a single warning line.
                    String msg = "Message: " + result.getMessage();
                    String code = "Code: " + result.getCode();
                    String status = "Status: " + result.getStatus();
                    String statusMsg = "Status message: " + result.getStatusmsg();
                    AppLog.warn(null, "Can't update application version." + msg + code + status + statusMsg);
                }
            };
            spiceManager.execute(updateRequest, defaultRequestListener);
        }
    }

    /**
     * Returns, for example, "2.1(45)" for versionName 2.1 and versionCode 45. Any exception while
     * reading package info is logged and yields null.
     */
    public static String getApplicationVersion() {
        String version = null;
        try {
            Context context = AppConfig.context;
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
            version = version + "(" + info.versionCode + ")";
        } catch (Exception e) {
            AppLog.error(e, "Can't fetch package name.");
        }
        return version;
    }

    public static void storeApplicationVersion(String version) {
        // Uses the same private preferences file that the connection setup reads its coordinates
        // from, under its own key.
        SharedPreferences.Editor editor = AppConfig.context.getSharedPreferences("TALBEBEX_PREFS", Context.MODE_PRIVATE).edit();
        editor.putString(APPLICATION_VERSION_SP_KEY, version);
        editor.apply();
    }

    public static String getStoredApplicationVersion() {
        return AppConfig.context.getSharedPreferences("TALBEBEX_PREFS", Context.MODE_PRIVATE).getString(APPLICATION_VERSION_SP_KEY, null);
    }
}
