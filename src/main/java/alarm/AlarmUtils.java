/*
 * Schedules exact wake-up alarms that start the WorkManager system alarm service for one work
 * spec. Each work spec is keyed by a system id stored in WorkManager's database. setAlarm reuses
 * the stored id when there is one, cancelling any alarm already pending under it before setting
 * the new time. Otherwise it draws a fresh id from a persisted counter, records the mapping, then
 * sets the alarm. The cancel and set methods build identical service intents with the id as
 * request code, so each matches the pending intent the other made.
 */
package alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.work.impl.WorkDatabase;

import androidx.work.Logger;

import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.background.systemalarm.SystemAlarmService;

import androidx.work.impl.model.Preference;
import androidx.work.impl.model.PreferenceDao;
import androidx.work.impl.model.SystemIdInfo;
import androidx.work.impl.model.SystemIdInfoDao;

import androidx.work.impl.utils.IdGenerator;

public class AlarmUtils {

    public static final String logTag = Logger.tagWithPrefix("Alarms");

    /**
     * time is an absolute wall-clock time in milliseconds, passed straight to AlarmManager with
     * type RTC_WAKEUP.
     */
    public static void setAlarm(Context context, WorkManagerImpl workManager, String workSpecId, long time) {
        final WorkDatabase workDatabase = workManager.getWorkDatabase();
        final SystemIdInfoDao systemIdInfoDao = workDatabase.systemIdInfoDao();
        // A null result means this work spec has never been given a system id, so the else branch
        // assigns one.
        final SystemIdInfo info = systemIdInfoDao.getSystemIdInfo(workSpecId);
        if (info != null) {
            //cancel old alarm & add new alarm
            cancelExistingAlarm(context, workSpecId, info.systemId);
            setExactAlarm(context, workSpecId, info.systemId, time);
        } else {
            int id;
            // the next alarm id is read and bumped inside one locked transaction
            synchronized (IdGenerator.class) {
                workDatabase.beginTransaction();
                try {
                    final PreferenceDao preferenceDao = workDatabase.preferenceDao();
                    // The stored value is the id handed out now, and the value written back is the
                    // next one. Example: a stored 5 gives id 5 and stores 6. A missing value gives
                    // id 0 and stores 1. A stored Integer.MAX_VALUE wraps the stored value to 0.
                    final Long value = preferenceDao.getLongValue(IdGenerator.NEXT_ALARM_MANAGER_ID_KEY);
                    if (value != null) {
                        id = value.intValue();
                    } else {
                        id = 0;
                    }
                    final int nextId = id != Integer.MAX_VALUE ? (id + 1) : 0;
                    preferenceDao.insertPreference(new Preference(IdGenerator.NEXT_ALARM_MANAGER_ID_KEY, nextId));
                    workDatabase.setTransactionSuccessful();
                } finally {
                    workDatabase.endTransaction();
                }
            }
            // Saving the mapping sends later calls for the same work spec down the reuse branch,
            // with the same request code.
            systemIdInfoDao.insertSystemIdInfo(new SystemIdInfo(workSpecId, id));
            setExactAlarm(context, workSpecId, id, time);
        }
    }

    public static void cancelExistingAlarm(Context context, String workSpecId, int i) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // With FLAG_NO_CREATE, getService returns null instead of creating a pending intent when
        // none matches, so cancelling an id that was never set does nothing.
        PendingIntent service = PendingIntent.getService(context, i,
                new Intent(context, SystemAlarmService.class).setAction("ACTION_DELAY_MET").putExtra("KEY_WORKSPEC_ID", workSpecId), PendingIntent.FLAG_NO_CREATE);
        if (service != null && alarmManager != null) {
            Logger.get().debug(logTag, String.format("Cancelling existing alarm with (workSpecId, systemId) (%s, %s)", workSpecId, i));
            alarmManager.cancel(service);
        }
    }

    public static void setExactAlarm(Context context, String workSpecId, int id, long time) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_UPDATE_CURRENT keeps a matching pending intent but replaces its extras with this
        // intent's work spec id.
        PendingIntent service = PendingIntent.getService(context, id,
                new Intent(context, SystemAlarmService.class).setAction("ACTION_DELAY_MET").putExtra("KEY_WORKSPEC_ID", workSpecId), PendingIntent.FLAG_UPDATE_CURRENT);

        if (alarmManager != null) {
            // RTC_WAKEUP fires at the wall-clock time even while the device sleeps. If the alarm
            // service is unavailable, no alarm is set and nothing is reported.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, service);
        }
    }
}
