/*
 * Adds an OkHttp interceptor that sets User-Agent to the application id and the package
 * versionCode. It reads the versionCode on every call. If the package lookup fails, the request is
 * sent unchanged with its own User-Agent.
 */
package com.talbebex.services;

import android.content.Context;
import android.content.pm.PackageManager;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

import app.network.Session;

/**
 * Replaces the User-Agent header with "<application id>/<versionCode>" on every request.
 */
public class UserAgentInterceptor implements Interceptor {
    private final Context context;

    public UserAgentInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        String versionString;
        try {
            versionString = Integer.toString(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return chain.proceed(chain.request());
        }
        final Request oldRequest = chain.request();
        final Request.Builder newRequestBuilder = oldRequest.newBuilder();
        // header() replaces any existing User-Agent value instead of adding a second one.
        newRequestBuilder.header("User-Agent", Session.getApplicationId() + "/" + versionString);
        final Request newRequest = newRequestBuilder.build();
        return chain.proceed(newRequest);
    }
}
