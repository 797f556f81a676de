/*
 * On any broadcast delivered to it, hands the context to ServiceStarter.applyConnectionSettings;
 * neither the intent nor its action is inspected.
 */
package com.talbebex.privatewifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.network.ServiceStarter;

/**
 * BootCompletedReceiver
 */
public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Handle the boot completed broadcast
        ServiceStarter.applyConnectionSettings(context);
    }

}
