/*
 * Abstract callback that holds a fixed int range, lower and upper, set at construction, and
 * receives a SupportSQLiteDatabase in onResult.
 */
package app.callback;

import androidx.sqlite.db.SupportSQLiteDatabase;

public abstract class RangeCallback
{
    public final int lower;

    public final int upper;

    public RangeCallback(int lower, int upper)
    {
        this.lower = lower;
        this.upper = upper;
    }

    public abstract void onResult(SupportSQLiteDatabase done);
}
