/*
 * Downloads usage sessions for the account and replaces the contents of the local usage database
 * with them. It first obtains the serial, then requests usage by spanFlag and span, and on success
 * deletes all stored sessions. It then writes this device's sessions and all devices' sessions,
 * each tagged with a fixed marker string rather than a real serial. Each item is parsed from its
 * UTC date and "h:m:s" duration, and items that fail to parse or are dated too far back are
 * skipped.
 */
package com.talbebex.services;

import android.content.Context;

import com.talbebex.services.pojo.BaseResponse;
import com.talbebex.services.pojo.SerialResponse;
import com.talbebex.services.pojo.UsageResponse;
import com.talbebex.services.pojo.UsageSession;

import usage.UsageDatabase;

import app.log.AppLog;

import app.network.Session;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import com.octo.android.robospice.retrofit2.RetrofitSpiceRequest;

public class UsageRequest extends RetrofitSpiceRequest<BaseResponse, MobileService> {

    public static final String ERROR_CODE_DEVICE_NOT_REGISTERED = "0014";

    public static final String SPAN_FLAG_DAYS = "days";
    public static final String SPAN_FLAG_SESSIONS = "sessions";

    public static final String SERIAL_THIS_DEVICE = "thisDeviceSerial";
    public static final String SERIAL_ALL_DEVICES = "allDevicesSerial";

    public static final int SPAN = 30;

    private final Context applicationContext;
    private final int span;
    private final String spanFlag;

    public UsageRequest(Context applicationContext) {
        this(applicationContext, SPAN_FLAG_SESSIONS, SPAN);
    }

    /**
     * spanFlag is sent with span unchanged. The one-argument constructor sends SPAN_FLAG_SESSIONS
     * with a span of 30.
     */
    public UsageRequest(Context applicationContext, String spanFlag, int span) {
        super(BaseResponse.class, MobileService.class);
        this.applicationContext = applicationContext;
        this.span = span;
        this.spanFlag = spanFlag;
    }

    @Override
    public BaseResponse loadDataFromNetwork() {
        SerialResponse serialResponse = getService().getSerial(Session.getApplicationId(), Session.getEmail(), Session.getEncryptedPassword(), Session.getOrCreateDeviceId());
        if (!"success".equalsIgnoreCase(serialResponse.getStatus())) {
            return serialResponse;
        }

        UsageResponse usageResponse = getService().usage(Session.getApplicationId(), Session.getEmail(), Session.getEncryptedPassword(), Session.getOrCreateDeviceId(), serialResponse.getSerial(),
                                                         spanFlag, span);
        // On either failure the response is returned as is, and the local database is not touched.
        if (!"success".equalsIgnoreCase(usageResponse.getStatus())) {
            return usageResponse;
        }

        // Prepare data buffer. Create helper and database instances.
        UsageDatabase usageDb = new UsageDatabase(applicationContext);
        // If create() returns null nothing is stored, but the successful usage response is still
        // returned.
        usageDb = usageDb.create();

        if (usageDb != null) {
	        List<UsageResponse.Session> thisDeviceSessions = usageResponse.getSessions();
	        List<UsageResponse.Session> allDevicesSessions = usageResponse.getAll_sessions();

            // delete old sessions
	        usageDb.deleteAllSessions();

	        // Written after the delete above, so the stored set matches the download and sessions
	        // the server no longer reports are gone.
	        for (UsageResponse.Session s : thisDeviceSessions) {
	            storeUsageItem(usageDb, s, SERIAL_THIS_DEVICE);
	        }

	        for (UsageResponse.Session s : allDevicesSessions) {
	            storeUsageItem(usageDb, s, SERIAL_ALL_DEVICES);
	        }

            // Close database (and helper).
	        usageDb.close();
        }

        return usageResponse;
    }

    /**
     * The serial argument is one of the two marker constants and is set whatever the parse result;
     * items that parseUsageItem rejects are dropped. The exists check and the update or insert run
     * under a lock on usageDb, so they are not interleaved with another caller's on the same
     * instance.
     */
    public void storeUsageItem(UsageDatabase usageDb, UsageResponse.Session session, String serial) {
        UsageSession usageSession = new UsageSession();
        boolean canInsert = parseUsageItem(usageSession, session);
        usageSession.setSerial(serial);
        if (canInsert) {
            synchronized (usageDb) {
                if (usageDb.exists(usageSession)) {
                    usageDb.update(usageSession);
                } else {
                    usageDb.insert(usageSession);
                }
            }
        }
    }

    /**
     * Parses in UTC with English month and day names. It throws ParseException when the text does
     * not match the pattern. A new formatter per call avoids sharing SimpleDateFormat, which is
     * not thread-safe.
     */
    public static Date convertDateString(String value, String pattern) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.parse(value);
    }

    private boolean parseUsageItem(UsageSession usageSession, UsageResponse.Session session) {
        try {
            // Parse the usage date from the response (UTC).
            Date usageDate = convertDateString(session.getDate_of_usage(), "yyyy-MM-dd HH:mm:ss");

		/* Skip items whose usage year is more than 10 years before the current year. */
            boolean canInsert = true;
		    Calendar cal = Calendar.getInstance();
		    // Check usage date year value.
            cal.setTime(usageDate);
            int usYear = cal.get(Calendar.YEAR);
		    // Check current device time.
		    cal.setTimeInMillis(System.currentTimeMillis());
            int curYear = cal.get(Calendar.YEAR);
            // Only calendar years are compared, in the device time zone. A difference of 11 skips
            // the item, while 10 keeps it even if the date is nearly 11 years back.
            if ((curYear - usYear) > 10) {
                canInsert = false;
            } else {
                usageSession.setDate(usageDate.getTime());

                // "01:02:03" gives 1*3600 + 2*60 + 3 = 3723 seconds. Any other number of parts
                // leaves the duration unset, and a non-numeric part throws, so the item is
                // skipped.
                String[] d = session.getDuration().split(":");
                if (d.length == 3) {
                    usageSession.setDuration(Long.parseLong(d[0]) * 3600 + Long.parseLong(d[1]) * 60 + Long.parseLong(d[2]));
                }

                usageSession.setTraffic(session.getTraffic_mb());
                usageSession.setActive(session.getActive());
            }

            return canInsert;
        } catch (Exception e) {
            AppLog.error(e, "Can't parse usage item.");
            return false;
        }
    }
}
