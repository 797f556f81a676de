/*
 * Fetches the account's serial and then usage data from the mobile service, and caches the parsed
 * sessions as Gson JSON in the default SharedPreferences. The constructor's request type picks one
 * of two paths. The active path asks for one session and keeps or clears the stored active
 * session. The other path asks for 30 days and then 6 months of usage and writes four date-sorted
 * lists. The static getters read these keys back for the UI. The first response whose status is
 * not "success" is returned at once, so later calls and writes are skipped.
 */
package com.talbebex.services;

import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talbebex.services.pojo.BaseResponse;
import com.talbebex.services.pojo.SerialResponse;
import com.talbebex.services.pojo.UsageResponse;
import com.talbebex.services.pojo.UsageSession;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import app.log.AppLog;
import app.network.Session;
import com.octo.android.robospice.retrofit2.RetrofitSpiceRequest;
import config.AppConfig;

public class UsageRequestUIV2 extends RetrofitSpiceRequest<BaseResponse, MobileService> {

    /**
     * Any value other than REQUEST_TYPE_ACTIVE takes the days-and-months branch, not just
     * REQUEST_TYPE_ALL.
     */
    public static final int REQUEST_TYPE_ACTIVE = 0;
    public static final int REQUEST_TYPE_ALL = 1;

    /**
     * Written into each UsageSession's serial field to tag which list it came from; the serial
     * returned by the server is never stored.
     */
    public static final String SERIAL_THIS_DEVICE = "thisDeviceSerial";
    public static final String SERIAL_ALL_DEVICES = "allDevicesSerial";

    /**
     * Sent as the span unit next to the SPAN_* counts, e.g. "days" with 30.
     */
    public static final String SPAN_FLAG_SESSIONS = "sessions";
    public static final String SPAN_FLAG_DAYS = "days";
    public static final String SPAN_FLAG_MONTHS = "months";

    public static final String SP_KEY_ACTIVE_SESSION = "SP_KEY_ACTIVE_SESSION";      // stored only when active
    /**
     * Each key holds a JSON array sorted by date, read back through getStoredUsageSessions.
     */
    public static final String SP_KEY_THIS_DEVICE_30_DAYS = "SP_KEY_THIS_DEVICE_30_DAYS";
    public static final String SP_KEY_ALL_DEVICES_30_DAYS = "SP_KEY_ALL_DEVICES_30_DAYS";
    public static final String SP_KEY_THIS_DEVICE_6_MONTHS = "SP_KEY_THIS_DEVICE_6_MONTHS";
    public static final String SP_KEY_ALL_DEVICES_6_MONTHS = "SP_KEY_ALL_DEVICES_6_MONTHS";

    public static final String ERROR_CODE_DEVICE_NOT_REGISTERED = "0014";

    public static final int SPAN_1 = 1; // sessions usage request time span
    public static final int SPAN_30 = 30; // days usage request time span
    public static final int SPAN_6 = 6; // months usage request time span

    /**
     * Returns null when nothing is stored, which after a successful refresh means no session was
     * active.
     */
    public static UsageSession getStoredActiveSession() {
        String json = PreferenceManager.getDefaultSharedPreferences(AppConfig.context).getString(SP_KEY_ACTIVE_SESSION, null);
        return json != null ? new Gson().fromJson(json, UsageSession.class) : null;
    }

    /**
     * The type argument is one of the SP_KEY_* list keys; when the key is absent, a new empty list
     * is returned rather than null.
     */
    public static List<UsageSession> getStoredUsageSessions(String type) {
        List<UsageSession> result = new ArrayList<>();
        String json = PreferenceManager.getDefaultSharedPreferences(AppConfig.context).getString(type, null);
        if (json != null) {
            // The anonymous TypeToken subclass keeps the generic element type, which erasure would
            // otherwise lose, so Gson builds UsageSession items.
            Type t = new TypeToken<ArrayList<UsageSession>>() {
            }.getType();
            result.addAll(new Gson().<List<UsageSession>>fromJson(json, t));
        }
        return result;
    }

    private final int requestType;

    @Override
    public BaseResponse loadDataFromNetwork() {

        MobileService service = getService();

        SerialResponse serialResponse = service.getSerial(
                Session.getApplicationId(),
                Session.getEmail(),
                Session.getEncryptedPassword(),
                Session.getOrCreateDeviceId());

        // Uses a case-insensitive check, unlike BaseResponse.isOk; a null status also counts as
        // failure, and the serial response itself is returned to the caller.
        if (!"success".equalsIgnoreCase(serialResponse.getStatus())) {
            return serialResponse;
        }


        if (requestType == REQUEST_TYPE_ACTIVE) {

            UsageResponse response = service.usage(
                    Session.getApplicationId(),
                    Session.getEmail(),
                    Session.getEncryptedPassword(),
                    Session.getOrCreateDeviceId(),
                    serialResponse.getSerial(),
                    SPAN_FLAG_SESSIONS,
                    SPAN_1);

            // On failure the stored active session is kept.
            if (!"success".equalsIgnoreCase(response.getStatus())) {
                return response;
            }

            boolean active = false;

            // Only the first session is examined; on success getSessions() is expected to be
            // non-null.
            if (response.getSessions().size() > 0) {
                // A null result means the date was too old or the item failed to parse, and it is
                // treated as not active.
                UsageSession session = convertUsageItem(response.getSessions().get(0), SERIAL_THIS_DEVICE);
                if (session != null && session.getActive() == 1) {
                    active = true;
                    storeSessionInSP(SP_KEY_ACTIVE_SESSION, session);
                }
            }

            // Clears the key for an empty list, an unparseable item or an inactive session, so the
            // key exists only while a session is active.
            if (!active) {
                PreferenceManager.getDefaultSharedPreferences(AppConfig.context).edit().remove(SP_KEY_ACTIVE_SESSION).apply();
            }

            return response;

        } else {

            UsageResponse daysResponse = service.usage(
                    Session.getApplicationId(),
                    Session.getEmail(),
                    Session.getEncryptedPassword(),
                    Session.getOrCreateDeviceId(),
                    serialResponse.getSerial(),
                    SPAN_FLAG_DAYS,
                    SPAN_30);

            if (!"success".equalsIgnoreCase(daysResponse.getStatus())) {
                return daysResponse;
            }

            // Passing false lets the 30-day list also refresh or clear the active-session key.
            storeUsage(daysResponse.getSessions(), daysResponse.getAll_sessions(), SP_KEY_THIS_DEVICE_30_DAYS, SP_KEY_ALL_DEVICES_30_DAYS, false);

            // Runs only after the 30-day caches are written, so a months failure still leaves
            // fresh 30-day data stored.
            UsageResponse monthsResponse = service.usage(
                    Session.getApplicationId(),
                    Session.getEmail(),
                    Session.getEncryptedPassword(),
                    Session.getOrCreateDeviceId(),
                    serialResponse.getSerial(),
                    SPAN_FLAG_MONTHS,
                    SPAN_6);

            if (!"success".equalsIgnoreCase(monthsResponse.getStatus())) {
                return monthsResponse;
            }

            // Uses the aggregated lists; true keeps the months data from touching the
            // active-session key.
            storeUsage(monthsResponse.getAggregated_sessions(), monthsResponse.getAggregated_all_sessions(), SP_KEY_THIS_DEVICE_6_MONTHS, SP_KEY_ALL_DEVICES_6_MONTHS, true);

            // The days response is returned even though the months call also succeeded.
            return daysResponse;
        }
    }

    /**
     * Converts both lists, drops items that convertUsageItem rejects, and stores each list sorted
     * under its key. Only the this-device list can update the active session.
     */
    private void storeUsage(List<UsageResponse.Session> thisDeviceSessions, List<UsageResponse.Session> allDevicesSession, String spKeyThisDevice, String spKeyAllDevices, boolean isMonths) {
        List<UsageSession> thisDeviceUsageList = new ArrayList<>();
        List<UsageSession> allDevicesUsageList = new ArrayList<>();
        boolean active = false;
        for (UsageResponse.Session session : thisDeviceSessions) {
            UsageSession usageSession = convertUsageItem(session, SERIAL_THIS_DEVICE);
            if (usageSession != null) {
                thisDeviceUsageList.add(usageSession);

                // If several items are active, each one overwrites the key, so the last active
                // item in list order is the one kept.
                if (usageSession.getActive() == 1) {
                    active = true;
                    if (!isMonths) {
                        storeSessionInSP(SP_KEY_ACTIVE_SESSION, usageSession);
                    }
                }
            }
        }
        if (!active && !isMonths) {
            PreferenceManager.getDefaultSharedPreferences(AppConfig.context).edit().remove(SP_KEY_ACTIVE_SESSION).apply();
        }
        // Written even when empty, which replaces any earlier list with "[]".
        storeSortedSessionsInSP(spKeyThisDevice, thisDeviceUsageList);

        for (UsageResponse.Session session : allDevicesSession) {
            UsageSession usageSession = convertUsageItem(session, SERIAL_ALL_DEVICES);
            if (usageSession != null) {
                allDevicesUsageList.add(usageSession);
            }
        }
        storeSortedSessionsInSP(spKeyAllDevices, allDevicesUsageList);
    }

    /**
     * apply() writes asynchronously, but the in-memory preferences update at once, so a read right
     * after sees the new value.
     */
    public void storeSessionInSP(String key, UsageSession session) {
        String sessionJson = new Gson().toJson(session);
        PreferenceManager.getDefaultSharedPreferences(AppConfig.context).edit().putString(key, sessionJson).apply();
    }

    /**
     * Sorts the caller's list in place, oldest first; the sort is stable, so items with equal
     * dates keep their server order.
     */
    public void storeSortedSessionsInSP(String key, List<UsageSession> sessions) {

        Collections.sort(sessions, new Comparator<UsageSession>() {
            @Override
            public int compare(UsageSession lhs, UsageSession rhs) {
                if (lhs.getDate() > rhs.getDate()) return 1;
                if (lhs.getDate() < rhs.getDate()) return -1;
                return 0;
            }
        });

        String sessionsJson = new Gson().toJson(sessions);
        PreferenceManager.getDefaultSharedPreferences(AppConfig.context).edit().putString(key, sessionsJson).apply();
    }

    /**
     * BaseResponse.class is the declared result type, so any of the response subclasses can be
     * returned.
     */
    public UsageRequestUIV2(int requestType) {
        super(BaseResponse.class, MobileService.class);
        this.requestType = requestType;
    }

    /**
     * Fills session from src and returns false on a too-old date or any exception; the session may
     * be left partly filled, which is why convertUsageItem discards it.
     */
    private boolean parseUsageItem(UsageSession session, UsageResponse.Session src) {
        try {
            // If this throws or yields null (setTime then throws), the catch below rejects the
            // item.
            Date date = UsageRequest.convertDateString(src.getDate_of_usage(), "yyyy-MM-dd HH:mm:ss");

            // skip items dated more than ten years before the current year
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int year = calendar.get(Calendar.YEAR);
            // The same Calendar is reused to get the current year. An item from year Y-11 gives 11
            // and is dropped, while one from Y-10 gives 10 and is kept.
            calendar.setTimeInMillis(System.currentTimeMillis());
            int yearDifference = calendar.get(Calendar.YEAR) - year;
            if (yearDifference > 10) {
                return false;
            }

            session.setDate(date.getTime());

            String durationSrc = src.getDuration();
            // "01:02:03" gives 3600+120+3 = 3723 seconds. Any other part count leaves the duration
            // unset, and non-numeric parts throw and reject the item.
            String[] a = durationSrc.split(":"); // convert hh:mm:ss to seconds
            if (a.length == 3) {
                session.setDuration(60L * 60L * Long.parseLong(a[0]) + 60L * Long.parseLong(a[1]) + Long.parseLong(a[2]));
            }

            session.setTraffic(src.getTraffic_mb());
            session.setSavings(src.getSavings());
            session.setActive(src.getActive());
            session.setAdBlocked(src.getAd_hit());

            return true;
        } catch (Exception e) {
            AppLog.error(e, "Can't parse usage item.");
            return false;
        }
    }

    /**
     * The serial is set even for a rejected item, but null is returned in that case.
     */
    public UsageSession convertUsageItem(UsageResponse.Session src, String serial) {
        UsageSession result = new UsageSession();
        boolean isItemValid = parseUsageItem(result, src);
        result.setSerial(serial);
        return isItemValid ? result : null;
    }
}
