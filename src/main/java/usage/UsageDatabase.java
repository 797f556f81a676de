/*
 * Keeps usage sessions in a SQLite table whose rows are found by date and serial. Callers open it
 * with create, then test a session with exists and pick update or insert, or clear the table with
 * deleteAllSessions. Every row method uses the db field that create sets, so create must have
 * returned non-null first.
 */
package usage;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.talbebex.services.pojo.UsageSession;

/**
 * Local store of usage sessions, one row per date and serial tag; UsageRequest refills it from the
 * server.
 */
public class UsageDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "sessions";
    /**
     * Selection shared by exists and update. whereArgs fills its two placeholders in the same
     * order: date, then serial.
     */
    private static final String WHERE_SESSION = "date = ? AND serial = ?";

    /**
     * Assigned only by create, and null until then.
     */
    private SQLiteDatabase db;

    public UsageDatabase(Context context) {
        super(context, "usage.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER, traffic REAL,"
                + " duration INTEGER, serial TEXT, active INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Opens the database for writing; null when it cannot be opened.
     */
    public UsageDatabase create() {
        // A SQLiteException is caught and turned into a null result, so callers must check the
        // return value before calling row methods.
        try {
            db = getWritableDatabase();
            return this;
        } catch (SQLiteException e) {
            return null;
        }
    }

    public void deleteAllSessions() {
        db.delete(TABLE, null, null);
    }

    public boolean exists(UsageSession session) {
        // A session exists when at least one row has both its date and its serial.
        return DatabaseUtils.queryNumEntries(db, TABLE, WHERE_SESSION, whereArgs(session)) > 0;
    }

    public void update(UsageSession session) {
        db.update(TABLE, values(session), WHERE_SESSION, whereArgs(session));
    }

    public void insert(UsageSession session) {
        db.insert(TABLE, null, values(session));
    }

    private static String[] whereArgs(UsageSession session) {
        // The date is passed as text. SQLite applies the INTEGER column's affinity to it when
        // comparing, so it still matches the stored number.
        return new String[]{String.valueOf(session.getDate()), session.getSerial()};
    }

    private static ContentValues values(UsageSession session) {
        ContentValues values = new ContentValues();
        values.put("date", session.getDate());
        values.put("traffic", session.getTraffic());
        values.put("duration", session.getDuration());
        values.put("serial", session.getSerial());
        values.put("active", session.getActive());
        return values;
    }
}
