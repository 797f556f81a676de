/*
 * Stand-in for RoboSpice's Retrofit 2 request, which was never released: a SpiceRequest that
 * carries the Retrofit interface it calls. RetrofitSpiceService hands it the service proxy before
 * the request runs.
 */
package com.octo.android.robospice.retrofit2;

import com.octo.android.robospice.request.SpiceRequest;

public abstract class RetrofitSpiceRequest<T, R> extends SpiceRequest<T> {
    private final Class<R> retrofitedInterfaceClass;
    private R service;

    public RetrofitSpiceRequest(Class<T> clazz, Class<R> retrofitedInterfaceClass) {
        super(clazz);
        this.retrofitedInterfaceClass = retrofitedInterfaceClass;
    }

    public Class<R> getRetrofitedInterfaceClass() {
        return retrofitedInterfaceClass;
    }

    public R getService() {
        return service;
    }

    public void setService(R service) {
        this.service = service;
    }
}
