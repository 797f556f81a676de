/*
 * Loads the account profile and answers questions about it. Two RoboSpice requests fetch the
 * profile. One uses the header-versioned overload of MobileService.profile, and the other also
 * sends a stored license number. With checkRegistration set, they publish the result to
 * ProfileHolder.profile only when the account exists and lists this device. If the account exists
 * without this device, they rewrite the result into a failure with code 9908. The static helpers
 * judge registration, device limits and the data quota from a given response or from the shared
 * profile.
 */
package com.talbebex.services;

import android.content.Context;
import android.text.TextUtils;

import app.network.Session;

import com.privatewifi.datacompress.hybrid.R;
import com.talbebex.services.pojo.ProfileResponse;

import config.AppConfig;

import java.util.Locale;

import app.ui2.ProfileHolder;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;

import com.octo.android.robospice.retrofit2.RetrofitSpiceRequest;

public class ProfileRequestHelper {
    public static final String PROFILE_REQUEST_CACHE_KEY = "profile";
    public static final long PROFILE_CACHE_DURATION = 5_000L;
    public static final String PROFILE_CODE_USER_CANCELED = "0012";
    public static final String PROFILE_CODE_USER_NOT_FOUND = "0015";
    public static final String PROFILE_CODE_ACCOUNT_EXPIRED = "0712";

    public static class ProfilePendingRequestListener implements PendingRequestListener<ProfileResponse> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
        }

        @Override
        public void onRequestSuccess(ProfileResponse profileResponse) {
        }

        @Override
        public void onRequestNotFound() {
        }
    }

    /**
     * Fetches the profile through the four-argument overload, which carries the api-version: 2
     * header.
     */
    public static class ProfileRequestOld extends RetrofitSpiceRequest<ProfileResponse, MobileService> {

        private boolean checkRegistration;

        public ProfileRequestOld(boolean checkRegistration) {
            super(ProfileResponse.class, MobileService.class);
            this.checkRegistration = checkRegistration;
        }

        @Override
        public ProfileResponse loadDataFromNetwork() {
            Context context = AppConfig.context;
            ProfileResponse result = getService().profile(Session.getEmail(), Session.getEncryptedPassword(),
                    Session.getOrCreateDeviceId(), Session.getApplicationId());
            // When the account is not found, the result is returned untouched and
            // ProfileHolder.profile keeps its old value.
            if (checkRegistration) {
                if (isExistingAccount(result)) {
                    ProfileResponse.Device myDevice = getDescriptionForThisDevice(result);
                    if (myDevice != null) {
                        ProfileHolder.profile = result;
                        Session.setDeviceName((myDevice.getDeviceName()));
                    } else {
                        result.setStatus("fail");
                        result.setMessage(context.getString(R.string.error_device_not_registered));
                        result.setCode("9908");
                    }
                }
            } else {
                // Without the check, every result replaces the shared profile, including a failed
                // one.
                ProfileHolder.profile = result;
            }
            return result;
        }
    }

    /**
     * Same flow as ProfileRequestOld, but it uses the overload that sends license_number and has
     * no version header.
     */
    public static class ProfileRequest extends RetrofitSpiceRequest<ProfileResponse, MobileService> {

        private boolean checkRegistration;

        public ProfileRequest(boolean checkRegistration) {
            super(ProfileResponse.class, MobileService.class);
            this.checkRegistration = checkRegistration;
        }

        @Override
        public ProfileResponse loadDataFromNetwork() {
            Context context = AppConfig.context;
            String licenseNubmer = context.getSharedPreferences("TALBEBEX_PREFS", Context.MODE_PRIVATE).getString("LICENSE_NUMBER", null);
            // An empty stored number is treated as absent; null makes Retrofit leave
            // license_number out of the query.
            if (TextUtils.isEmpty(licenseNubmer)) {
                licenseNubmer = null;
            }
            ProfileResponse result = getService().profile(Session.getEmail(), Session.getEncryptedPassword(),
                    Session.getOrCreateDeviceId(), Session.getApplicationId(), licenseNubmer);
            if (checkRegistration) {
                if (isExistingAccount(result)) {
                    ProfileResponse.Device myDevice = getDescriptionForThisDevice(result);
                    if (myDevice != null) {
                        ProfileHolder.profile = result;
                        Session.setDeviceName((myDevice.getDeviceName()));
                    } else {
                        result.setStatus("fail");
                        result.setMessage(context.getString(R.string.error_device_not_registered));
                        result.setCode("9908");
                    }
                }
            } else {
                ProfileHolder.profile = result;
            }
            return result;
        }
    }

    /**
     * Returns false only when the status is exactly "fail" and the code is "0015". For example,
     * status "fail" with code "0012" still counts as existing, and so does a null status.
     */
    public static boolean isExistingAccount(ProfileResponse profile) {
        return !"fail".equals(profile.getStatus()) || !PROFILE_CODE_USER_NOT_FOUND.equals(profile.getCode());
    }

    public static boolean noCredentialsStored() {
        return Session.getEmail() == null || Session.getEncryptedPassword() == null;
    }

    /**
     * Compares each device id against the session's device id ignoring case, and returns the first
     * match or null when there is none.
     */
    public static ProfileResponse.Device getDescriptionForThisDevice(ProfileResponse result) {
        String deviceId = Session.getOrCreateDeviceId();
        for (ProfileResponse.Device device : result.getDevlist()) {
            if (device.getDevId().equalsIgnoreCase(deviceId)) {
                return device;
            }
        }
        return null;
    }

    /**
     * The checks run in order and short-circuit, so the device list is read only when credentials
     * are stored and the account exists.
     */
    public static boolean needToRegister(ProfileResponse profile) {
        return noCredentialsStored()
                || !isExistingAccount(profile)
                || getDescriptionForThisDevice(profile) == null;
    }

    /**
     * Removes ASCII letters from the quota label and parses the rest. For example, "12.5 GB"
     * becomes "12.5 ", which parses to 12.5 because parseFloat trims whitespace, while "1,024 MB"
     * fails to parse and gives 0.
     */
    public static float parseDataUsageValue(ProfileResponse response) {
        String quota = response.getQuotalabel();
        quota = stripNonNumericCharacters(quota);
        float data = 0;
        try {
            data = Float.parseFloat(quota);
        } catch (Exception ignored) {
        }
        return data;
    }

    public static String stripNonNumericCharacters(String string) {
        return string.replaceAll("[a-zA-Z]", "");
    }

    /**
     * Uses the US locale so the decimal separator is a dot, with two places; for example, 12.5f
     * gives "12.50".
     */
    public static String formatDataUsageValue(ProfileResponse response, float data) {
        return String.format(Locale.US, "%.2f", data);
    }

    /**
     * Reads the shared ProfileHolder.profile and returns false unless the status, limit and count
     * are all present; a limit of 0 always gives false. With isActivation the existing count alone
     * must exceed the limit, otherwise the count plus one must. For example, a limit of 3 with 3
     * existing devices gives false on activation and true otherwise.
     */
    public static boolean isDeviceLimitExceeded(boolean isActivation) {
        ProfileResponse prof = ProfileHolder.profile;
        String status = prof.getStatus();
        if (status != null && prof.getUser_device_limit() != null && prof.getExisting_device_count() != null) {
            if (prof.getUser_device_limit() == 0) {
                return false;
            }
            if (isActivation) {
                return prof.getExisting_device_count() > prof.getUser_device_limit();
            } else {
                return prof.getExisting_device_count() + 1 > prof.getUser_device_limit();
            }
        }
        return false;
    }

    /**
     * Sets an empty profile rather than null; isDeviceLimitExceeded reads the shared profile
     * without a null check.
     */
    public static void cleanProfile() {
        ProfileHolder.profile = new ProfileResponse();
    }

    public static class LicenseRequestException extends SpiceException {

        public LicenseRequestException(String message) {
            super(message);
        }
    }

    public static class EmailRequestException extends SpiceException {

        public EmailRequestException(String message) {
            super(message);
        }
    }
}
