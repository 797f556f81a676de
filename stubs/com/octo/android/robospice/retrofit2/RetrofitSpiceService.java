/*
 * Stand-in for RoboSpice's Retrofit 2 service, which was never released: a SpiceService that
 * builds one Retrofit from the subclass's builder, creates each registered interface's proxy on
 * first use and hands it to every RetrofitSpiceRequest before the request runs.
 */
package com.octo.android.robospice.retrofit2;

import android.app.Application;

import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class RetrofitSpiceService extends SpiceService {
    private final Set<Class<?>> retrofitInterfaces = new HashSet<>();
    private final Map<Class<?>, Object> services = new HashMap<>();
    private Retrofit retrofit;

    public abstract String getServerUrl();

    public Retrofit.Builder createRestAdapterBuilder() {
        return new Retrofit.Builder().baseUrl(getServerUrl()).addConverterFactory(getConverterFactory());
    }

    public Converter.Factory getConverterFactory() {
        return GsonConverterFactory.create();
    }

    protected void addRetrofitInterface(Class<?> serviceClass) {
        retrofitInterfaces.add(serviceClass);
    }

    @Override
    public CacheManager createCacheManager(Application application) {
        return new CacheManager();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void addRequest(CachedSpiceRequest<?> request, Set<RequestListener<?>> listeners) {
        if (request.getSpiceRequest() instanceof RetrofitSpiceRequest) {
            RetrofitSpiceRequest retrofitSpiceRequest = (RetrofitSpiceRequest) request.getSpiceRequest();
            retrofitSpiceRequest.setService(getRetrofitService(retrofitSpiceRequest.getRetrofitedInterfaceClass()));
        }
        super.addRequest(request, listeners);
    }

    protected synchronized <S> S getRetrofitService(Class<S> serviceClass) {
        if (!retrofitInterfaces.contains(serviceClass)) {
            throw new IllegalArgumentException(serviceClass + " is not registered with addRetrofitInterface");
        }
        if (retrofit == null) {
            retrofit = createRestAdapterBuilder().build();
        }
        Object service = services.get(serviceClass);
        if (service == null) {
            service = retrofit.create(serviceClass);
            services.put(serviceClass, service);
        }
        return serviceClass.cast(service);
    }
}
