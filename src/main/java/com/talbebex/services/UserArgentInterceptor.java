package com.talbebex.services;

import android.content.Context;
import android.content.pm.PackageManager;

import j2.a0_2;
import j2.e0_2;
import j2.u_2;

import n2.f_2;

import session.Session;

/**
 * Replaces the User-Agent header with "<client name>/<versionCode>" on every request.
 */
public class UserArgentInterceptor implements u_2 {
    private final Context context;

    public UserArgentInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public e0_2 intercept(u_2.a_2 chain) {
        String versionString;
        try {
            versionString = Integer.toString(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return ((f_2) chain).a(((f_2) chain).e);
        }
        final a0_2 oldRequest = ((f_2) chain).e;
        final a0_2.a_2 newRequestBuilder = new a0_2.a_2(oldRequest);
        newRequestBuilder.c.a("User-Agent", Session.getClientName() + "/" + versionString);
        final a0_2 newRequest = newRequestBuilder.a();
        // The rebuilt request is passed on with the chain's other two values unchanged.
        return ((f_2) chain).b(newRequest, ((f_2) chain).b, ((f_2) chain).c);
    }
}
