/*
 * Holds one usage record as a mutable value object: an id, a millisecond timestamp, traffic,
 * duration, a serial string, an active flag, savings and an ad-blocked count. The constructors
 * fill different subsets of these fields, the setters change every field except the id, and clone
 * gives a field-by-field copy.
 */
package com.talbebex.services.pojo;

import java.util.Date;

public class UsageSession implements Cloneable {
    private long mId;
    private long mDate;
    private double mTraffic;
    private long mDuration;
    private String mSerial;
    private int mActive;
    private double mSavings;
    private int mAdBlocked;

    public UsageSession() {
        // Delegates with zeros and an empty serial rather than null, so getSerial returns "" on a
        // fresh object, and savings and the ad-blocked count stay at 0.
        this(0, 0, 0D, 0, "", 0);
    }

    /**
     * Leaves mSavings and mAdBlocked at their default 0.
     */
    public UsageSession(long pId, long pDate, double pTraffic, long pDuration, String pSerial, int pActive) {
        mId = pId;
        mDate = pDate;
        mTraffic = pTraffic;
        mDuration = pDuration;
        mSerial = pSerial;
        mActive = pActive;
    }

    /**
     * Repeats the six assignments instead of chaining, then also sets savings. mAdBlocked is still
     * 0 here and is set only through setAdBlocked.
     */
    public UsageSession(long pId, long pDate, double pTraffic, long pDuration, String pSerial, int pActive,
                        double pSavings) {
        mId = pId;
        mDate = pDate;
        mTraffic = pTraffic;
        mDuration = pDuration;
        mSerial = pSerial;
        mActive = pActive;
        mSavings = pSavings;
    }


    public int getActive() {
        return mActive;
    }

    public int getAdBlocked() {
        return mAdBlocked;
    }

    public long getDate() {
        return mDate;
    }

    public long getDuration() {
        return mDuration;
    }

    public long getId() {
        return mId;
    }

    public double getSavings() {
        return mSavings;
    }

    public String getSerial() {
        return mSerial;
    }

    public double getTraffic() {
        return mTraffic;
    }

    public void setActive(int pActive) {
        mActive = pActive;
    }

    public void setAdBlocked(int pAdBlocked) {
        mAdBlocked = pAdBlocked;
    }

    public void setDate(long pDate) {
        mDate = pDate;
    }

    public void setDuration(long pDuration) {
        mDuration = pDuration;
    }

    public void setSavings(double pSavings) {
        mSavings = pSavings;
    }

    public void setSerial(String pSerial) {
        mSerial = pSerial;
    }

    public void setTraffic(double pTraffic) {
        mTraffic = pTraffic;
    }

    @Override
    public String toString() {
        return "UsageSession{" +
                "mId=" + mId +
                ", mDate=" + mDate +
                ", Date=" + new Date(mDate) +
                ", mTraffic=" + mTraffic +
                ", mDuration=" + mDuration +
                ", mSerial='" + mSerial + '\'' +
                ", mActive=" + mActive +
                ", mSavings=" + mSavings +
                ", mAdBlocked=" + mAdBlocked +
                '}';
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies each field, so the copy shares the same mSerial reference.
        return super.clone();
    }
}
