package alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import androidx.work.impl.WorkDatabase;

import j0.h_2;

import k0.j_2;

import s0.d_2;
import s0.g_2;
import s0.i_2;

import t0.f_2;

/**
 * Keeps one alarm per work spec: an existing id is reused and its old alarm cancelled, otherwise a
 * fresh id is taken from the stored counter.
 */
public class AlarmUtils {

    public static final String logTag = h_2.e("Alarms");

    /**
     * time is an absolute wall-clock time in milliseconds, passed straight to AlarmManager with
     * type 0 (RTC_WAKEUP).
     */
    public static void setAlarm(Context context, j_2 workManager, String workSpecId, long time) {
        final WorkDatabase workDatabase = workManager.c;
        final i_2 systemIdInfoDao = (i_2) workDatabase.n();
        final g_2 info = systemIdInfoDao.a(workSpecId);
        if (info != null) {
            //cancel old alarm & add new alarm
            cancelExistingAlarm(context, workSpecId, info.b); //info.b is id
            setExactAlarm(context, workSpecId, info.b, time);
        } else {
            int id;
            // the next alarm id is read and bumped inside one locked transaction
            synchronized (f_2.class) {
                workDatabase.beginTransaction();
                try {
                    final s0.f_2 preferenceDao = (s0.f_2) workDatabase.m();
                    final Long value = preferenceDao.a("next_alarm_manager_id");
                    if (value != null) {
                        id = value.intValue();
                    } else {
                        // With no stored counter the first id handed out is 0 and 1 is stored.
                        id = 0;
                    }
                    // The stored counter holds the id to hand out next; after Integer.MAX_VALUE it
                    // wraps to 0 rather than overflowing to a negative id.
                    final int nextId = id != Integer.MAX_VALUE ? (id + 1) : 0;
                    final s0.f_2 preferenceDao2 = (s0.f_2) workDatabase.m();
                    final d_2 preference = new d_2("next_alarm_manager_id", nextId);
                    preferenceDao2.b(preference);
                    workDatabase.setTransactionSuccessful();
                } finally {
                    workDatabase.endTransaction();
                }
            }
            // The id is recorded only after the counter transaction commits, so two specs never
            // draw the same id while the lock holds.
            systemIdInfoDao.b(new g_2(workSpecId, id));
            setExactAlarm(context, workSpecId, id, time);
        }
    }

    public static void cancelExistingAlarm(Context context, String workSpecId, int i) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
        PendingIntent service = PendingIntent.getService(context, i,
                androidx.work.impl.background.systemalarm.a_2.c(context, workSpecId), 536870912);
        if (service != null && alarmManager != null) {
            h_2.c().a(logTag, String.format("Cancelling existing alarm with (workSpecId, systemId) (%s, %s)", workSpecId, i));
            alarmManager.cancel(service);
        }
    }

    public static void setExactAlarm(Context context, String workSpecId, int id, long time) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
        PendingIntent service = PendingIntent.getService(context, id,
                androidx.work.impl.background.systemalarm.a_2.c(context, workSpecId), 134217728);

        if (alarmManager != null) {
            alarmManager.setExact(0, time, service);
        }
    }
}
