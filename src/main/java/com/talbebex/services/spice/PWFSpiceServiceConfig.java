/*
 * Keeps a process-wide base URL that must be set with init before getInstance is first called. The
 * first successful getInstance builds the single instance from that URL, and later calls return
 * that same instance.
 */
package com.talbebex.services.spice;

public class PWFSpiceServiceConfig {
    private static String BASE_URL;
    private static PWFSpiceServiceConfig INSTANCE;
    private final String url;

    private PWFSpiceServiceConfig(String pUrl) {
        this.url = pUrl;
    }

    public static PWFSpiceServiceConfig getInstance() {
        if (BASE_URL == null) {
            throw new IllegalStateException("PWFSpiceServiceConfig must be initialized with init()");
        }

        // Built only once, so a later init call changes BASE_URL but not the url of an instance
        // that already exists.
        if (INSTANCE == null) {
            INSTANCE = new PWFSpiceServiceConfig(BASE_URL);
        }

        return INSTANCE;
    }

    public static void init(String pBaseUrl) {
        BASE_URL = pBaseUrl;
    }

    public String getUrl() {
        return this.url;
    }
}
