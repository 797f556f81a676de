/*
 * Stores the selected program code in the default shared preferences, and defines a background
 * request that asks the mobile service for application init data. getAolProgram and setAolProgram
 * share the key SP_KEY_AOL_PROGRAM and need AppConfig.context to be set before they are called.
 * The request reads only the session e-mail and a fixed platform value when the spice framework
 * runs loadDataFromNetwork.
 */
package com.talbebex.services;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talbebex.services.pojo.AolApplicationInitResponse;

import app.network.Session;

import config.AppConfig;

import com.octo.android.robospice.retrofit2.RetrofitSpiceRequest;

public class AolApplicationInitRequest extends RetrofitSpiceRequest<AolApplicationInitResponse, MobileService> {
    public static final String TAG = AolApplicationInitRequest.class.getSimpleName();

    public static final String AOL_PROGRAM_LIF = "LIF";

    public static final String AOL_PROGRAM_ACC = "ACC";

    public static final String SP_KEY_AOL_PROGRAM = "SP_KEY_AOL_PROGRAM";

    private static final String PLATFORM = "android";

    /**
     * Returns ACC when nothing has been stored yet, so callers get a program value even before
     * setAolProgram has ever run.
     */
    public static String getAolProgram() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppConfig.context);
        return sharedPreferences.getString(SP_KEY_AOL_PROGRAM, AOL_PROGRAM_ACC);
    }

    public static void setAolProgram(String program) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppConfig.context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SP_KEY_AOL_PROGRAM, program);
        // apply writes to disk asynchronously, but the new value is visible to getAolProgram
        // straight away.
        editor.apply();
    }

    /**
     * Passes the result type and the Retrofit interface that getService() is built from.
     */
    public AolApplicationInitRequest() {
        super(AolApplicationInitResponse.class, MobileService.class);
    }

    @Override
    public AolApplicationInitResponse loadDataFromNetwork() {
        // The platform is always sent as "android" together with the stored e-mail address.
        return getService().aolApplicationInit(PLATFORM, Session.getEmail());
    }
}
