/*
 * Base for the workers that call the mobile API directly. createMobileService builds a new
 * Retrofit proxy for MobileService on each call, pointed at the URL from the PWFSpiceServiceConfig
 * singleton. The proxy uses an OkHttp client that adds a user agent and a logging interceptor, one
 * shared Gson converter, and BodyCallAdapterFactory.
 */
package com.talbebex.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.ui2.OkHttpLogger;
import com.google.gson.Gson;
import com.talbebex.services.BodyCallAdapterFactory;
import com.talbebex.services.MobileService;
import com.talbebex.services.UserAgentInterceptor;
import com.talbebex.services.spice.PWFSpiceServiceConfig;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.converter.gson.GsonConverterFactory;

abstract class BaseWorker extends Worker {
    /**
     * Shared by every subclass and every call, so the Gson instance is created once per process.
     */
    public static final GsonConverterFactory gsonFactory = GsonConverterFactory.create(new Gson());

    public BaseWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public MobileService createMobileService() {
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(PWFSpiceServiceConfig.getInstance().getUrl());
        // The logging interceptor is set to level NONE, so nothing is logged through OkHttpLogger.
        retrofitBuilder.callFactory(new OkHttpClient.Builder()
                .addInterceptor(new UserAgentInterceptor(getApplicationContext()))
                .addInterceptor(new HttpLoggingInterceptor(new OkHttpLogger()).setLevel(HttpLoggingInterceptor.Level.NONE)).build());
        retrofitBuilder.addConverterFactory(gsonFactory);
        retrofitBuilder.addCallAdapterFactory(new BodyCallAdapterFactory());
        return retrofitBuilder.build().create(MobileService.class);
    }
}
