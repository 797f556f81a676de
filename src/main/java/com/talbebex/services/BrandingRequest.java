/*
 * Fetches the branding dictionary for the current session and keeps the two logo images in the app
 * cache directory, using conditional HTTP requests to avoid downloading unchanged images.
 * loadDataFromNetwork compares the new dictionary with the JSON copy stored in shared preferences.
 * Without a usable copy, every logo is fetched fresh through requestAllImages. Otherwise, each
 * logo whose URL is unchanged reuses its stored Last-Modified value. The values returned by
 * fetchImageFromCacheOrNetwork are written into the response, which is then stored as the cached
 * copy for the next run.
 */
package com.talbebex.services;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.talbebex.services.pojo.DictionaryResponse;

import app.log.AppLog;

import app.network.Session;

import config.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.octo.android.robospice.retrofit2.RetrofitSpiceRequest;

/**
 * Loads the branding dictionary and caches its logo images.
 */
public class BrandingRequest extends RetrofitSpiceRequest<DictionaryResponse, MobileService> {

    public static final String APPLICATION_LOGO_FILE_NAME = "application_logo.png";

    public static final String WELCOME_LOGO_FILE_NAME = "welcome_logo.png";

    public static final String KEY_BRANDING_DICTIONARY = "KEY_BRANDING_DICTIONARY";

    /**
     * Size of each chunk that copyLarge reads and writes: 4 KiB.
     */
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;

    public static final String TAG = BrandingRequest.class.getSimpleName();

    public BrandingRequest() {
        super(DictionaryResponse.class, MobileService.class);
    }

    @Override
    public DictionaryResponse loadDataFromNetwork() {
        String appId = Session.getApplicationId();
        String email = Session.getEmail();
        String deviceId = Session.getOrCreateDeviceId();

        DictionaryResponse dictionaryResponse = getService().dictionary(appId, email, deviceId);

        // Only a success status touches the image cache and the stored dictionary; any other
        // response is returned unchanged.
        if ("success".equals(dictionaryResponse.getStatus())) {
            Gson gson = new Gson();
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppConfig.context);

            String dictionaryString = sharedPreferences.getString(KEY_BRANDING_DICTIONARY, null);

            DictionaryResponse tempDictionaryResponse;

            // The assignment inside the condition parses the stored JSON only when it exists. A
            // stored dictionary whose value is null is handled the same way as having no cache.
            if (dictionaryString == null || (tempDictionaryResponse = gson.fromJson(dictionaryString, DictionaryResponse.class)).getValue() == null) {

                requestAllImages(dictionaryResponse);

            } else if (dictionaryResponse.getValue() != null) {
                // When the new response has no value, no image is fetched, and the response
                // overwrites the cache below without Last-Modified data.
                String application_logo = dictionaryResponse.getValue().getApplication_logo();

                String cachedLogo = tempDictionaryResponse.getValue().getApplication_logo();

                if (application_logo != null) {
                    String lastModified = null;

                    // A changed URL drops the old timestamp, so the new image is fetched
                    // unconditionally. With the same URL and a stored value X, If-Modified-Since X
                    // is sent, and a 304 keeps X.
                    if (application_logo.equals(cachedLogo)) {
                        lastModified = tempDictionaryResponse
                                .getValue()
                                .getApplicationLogoLastModified();
                    }

                    lastModified = fetchImageFromCacheOrNetwork(lastModified, application_logo, APPLICATION_LOGO_FILE_NAME);

                    // A null result means a failure or a missing header; in that case this code
                    // leaves the response field as the server sent it.
                    if (lastModified != null) {
                        dictionaryResponse.getValue().setApplicationLogoLastModified(lastModified);
                    }
                }

                // The variable is reused for the welcome logo, which follows the same rules as the
                // application logo.
                cachedLogo = tempDictionaryResponse.getValue().getWelcome_logo();

                String welcomeLogo = dictionaryResponse.getValue().getWelcome_logo();

                if (welcomeLogo != null) {
                    String lastModified = null;

                    if (welcomeLogo.equals(cachedLogo)) {
                        lastModified = tempDictionaryResponse
                                .getValue()
                                .getWelcomeLogoLastModified();
                    }

                    lastModified = fetchImageFromCacheOrNetwork(lastModified, welcomeLogo, WELCOME_LOGO_FILE_NAME);

                    if (lastModified != null) {
                        dictionaryResponse.getValue().setWelcomeLogoLastModified(lastModified);
                    }
                }
            }



            // The whole response is stored, timestamps included, so the next call can send
            // conditional requests.
            String responseString = gson.toJson(dictionaryResponse);

            sharedPreferences.edit()
                    .putString(KEY_BRANDING_DICTIONARY, responseString)
                    .apply();
        }

        return dictionaryResponse;
    }

    /**
     * Downloads the image into the cache directory, sending If-Modified-Since when a
     * previous value is known.
     * @param lastModified previous Last-Modified value or null
     * @param imageUrl image address
     * @param fileName name of the file in the cache directory
     * @return the Last-Modified value to keep for the resource, or null
     */
    private String fetchImageFromCacheOrNetwork(String lastModified,
                                                 String imageUrl,
                                                 String fileName) {
        String newLastModified = null;
        HttpURLConnection connection = null;
        InputStream input = null;
        FileOutputStream output = null;

        try {
            URL url = new URL(imageUrl);

            connection = (HttpURLConnection) url.openConnection();

            connection.setDoInput(true);

            if (lastModified != null) {
                connection.setRequestProperty("If-Modified-Since", lastModified);
            } else {
                AppLog.debug("Make fresh request (without If-Modified-Since) for resource: " + imageUrl);
            }

            connection.connect();

            // getInputStream throws for status codes of 400 and above, so those cases go to the
            // catch block and return null.
            input = connection.getInputStream();

            // Any status other than 200 or 304 leaves newLastModified null.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String tempLastModified = connection
                        .getHeaderField("Last-Modified");

                // A 200 without a Last-Modified header writes no file, so the earlier cached image
                // stays and null is returned.
                if (tempLastModified != null) {
                    newLastModified = tempLastModified;

                    AppLog.debug("Update Last-Modified value with: "
                            + newLastModified
                            + " for resource: "
                            + imageUrl);

                    File outputFile = new File(AppConfig.context.getCacheDir(), fileName);

                    output = new FileOutputStream(outputFile);

                    copyLarge(input, output);

                    // Closing here lets write errors reach the catch block; closing the stream
                    // again in finally does no harm.
                    output.close();
                } else {
                    newLastModified = null;
                }
            } else if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                // 304 means the cached file is still current, so the old value is kept and nothing
                // is written.
                newLastModified = lastModified;

                AppLog.debug("Preserve Last-Modified value: "
                        + newLastModified
                        + " for resource: "
                        + imageUrl);
            }
        } catch (Exception ex) {
            // Any failure, including a malformed URL, is logged and swallowed, and the caller gets
            // null.
            AppLog.error(ex, "Can't download branding image.");
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ex) {
                    AppLog.error(ex, "Can't close stream.");
                }
            }

            if (output != null) {
                try {
                    output.close();
                } catch (IOException ex) {
                    AppLog.error(ex, "Can't close stream.");
                }
            }

            if (connection != null) {
                connection.disconnect();
            }
        }

        return newLastModified;
    }

    /**
     * Used when there is no usable cached dictionary: both logos are fetched without
     * If-Modified-Since, and each Last-Modified value returned is stored in the response.
     */
    private void requestAllImages(DictionaryResponse dictionaryResponse) {
        if (dictionaryResponse.getValue() != null) {
            String logo = dictionaryResponse.getValue().getApplication_logo();

            if (logo != null) {
                String lastModified = fetchImageFromCacheOrNetwork(null, logo, APPLICATION_LOGO_FILE_NAME);

                if (lastModified != null) {
                    dictionaryResponse.getValue().setApplicationLogoLastModified(lastModified);
                }
            }

            logo = dictionaryResponse.getValue().getWelcome_logo();

            if (logo != null) {
                String lastModified = fetchImageFromCacheOrNetwork(null, logo, WELCOME_LOGO_FILE_NAME);

                if (lastModified != null) {
                    dictionaryResponse.getValue().setWelcomeLogoLastModified(lastModified);
                }
            }
        }
    }

    /**
     * Copies until read returns -1 and returns the number of bytes copied, leaving both streams
     * open for the caller. For example, a 10000-byte image with full reads takes three reads:
     * 4096, 4096 and 1808 bytes.
     */
    public static long copyLarge(InputStream input, OutputStream output)
            throws IOException {
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];

        long count = 0;
        int n;
        while ((-1) != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }

        return count;
    }
}
