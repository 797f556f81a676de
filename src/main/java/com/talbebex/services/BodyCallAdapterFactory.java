/*
 * Supplies a BodyCallAdapter for every service method return type, so each method returns its body
 * type and blocks while it runs.
 */
package com.talbebex.services;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;

public class BodyCallAdapterFactory extends CallAdapter.Factory {

    @Override
    public CallAdapter<?, ?> get(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new BodyCallAdapter<>(type);
    }
}
