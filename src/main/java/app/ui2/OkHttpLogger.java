/*
 * Forwards OkHttp logging-interceptor lines to the app log, setting the tag OkHttp on every
 * registered log tree before each message.
 */
package app.ui2;

import app.log.AppLog;

import okhttp3.logging.HttpLoggingInterceptor;

public class OkHttpLogger implements HttpLoggingInterceptor.Logger {

    @Override
    public void log(String message) {
        for(AppLog.LogTree tree: AppLog.trees){
            tree.tag.set("OkHttp");
        }
        AppLog.info(message);
    }

}
