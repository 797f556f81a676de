/*
 * Runs each Retrofit call synchronously on the calling thread and returns only the response body.
 * An IOException is rethrown unchecked, and a non-2xx response gives a null body.
 */
package com.talbebex.services;

import java.io.IOException;
import java.lang.reflect.Type;

import retrofit2.CallAdapter;

import retrofit2.Call;

class BodyCallAdapter<T> implements CallAdapter<T, T> {

    private final Type type;

    @Override
    public Type responseType() {
        return type;
    }

    @Override
    public T adapt(Call<T> call) {
        try {
            return call.execute().body();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public BodyCallAdapter(Type type) {
        this.type = type;
    }
}
