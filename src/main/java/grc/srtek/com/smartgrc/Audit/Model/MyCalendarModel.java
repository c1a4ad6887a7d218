/*
 * Holds three string values for each day of the week, named open, mid and close, from Monday
 * through Sunday, twenty-one in all. Each value has its own getter and setter that store and
 * return it unchanged, with no parsing or checks, so whatever format a caller writes is what later
 * readers get. Audit keeps one of these in its myCalendarModel field.
 */
package grc.srtek.com.smartgrc.Audit.Model;

public class MyCalendarModel {

    /**
     * Fields start null. For a day whose setters were never called, all three getters return null,
     * so readers must handle that case.
     */
    String mMonOpen;
    String mMonMid;
    String mMonClose;
    String mTueOpen;
    String mTueMid;
    String mTueClose;
    String mWedOpen;
    String mWedMid;
    String mWedClose;
    String mThuOpen;
    String mThuMid;
    String mThuClose;
    String mFriOpen;
    String mFriMid;
    String mFriClose;
    String mSatOpen;
    String mSatMid;
    String mSatClose;
    String mSunOpen;
    String mSunMid;
    String mSunClose;

    /**
     * Accessors follow the field order day by day, with open before mid before close. Adding a
     * slot means adding a field plus a matching getter and setter pair.
     */
    public String getmMonOpen() {
        return mMonOpen;
    }

    public void setmMonOpen(String mMonOpen) {
        this.mMonOpen = mMonOpen;
    }

    public String getmMonMid() {
        return mMonMid;
    }

    public void setmMonMid(String mMonMid) {
        this.mMonMid = mMonMid;
    }

    public String getmMonClose() {
        return mMonClose;
    }

    public void setmMonClose(String mMonClose) {
        this.mMonClose = mMonClose;
    }

    public String getmTueOpen() {
        return mTueOpen;
    }

    public void setmTueOpen(String mTueOpen) {
        this.mTueOpen = mTueOpen;
    }

    public String getmTueMid() {
        return mTueMid;
    }

    public void setmTueMid(String mTueMid) {
        this.mTueMid = mTueMid;
    }

    public String getmTueClose() {
        return mTueClose;
    }

    public void setmTueClose(String mTueClose) {
        this.mTueClose = mTueClose;
    }

    public String getmWedOpen() {
        return mWedOpen;
    }

    public void setmWedOpen(String mWedOpen) {
        this.mWedOpen = mWedOpen;
    }

    public String getmWedMid() {
        return mWedMid;
    }

    public void setmWedMid(String mWedMid) {
        this.mWedMid = mWedMid;
    }

    public String getmWedClose() {
        return mWedClose;
    }

    public void setmWedClose(String mWedClose) {
        this.mWedClose = mWedClose;
    }

    public String getmThuOpen() {
        return mThuOpen;
    }

    public void setmThuOpen(String mThuOpen) {
        this.mThuOpen = mThuOpen;
    }

    public String getmThuMid() {
        return mThuMid;
    }

    public void setmThuMid(String mThuMid) {
        this.mThuMid = mThuMid;
    }

    public String getmThuClose() {
        return mThuClose;
    }

    public void setmThuClose(String mThuClose) {
        this.mThuClose = mThuClose;
    }

    public String getmFriOpen() {
        return mFriOpen;
    }

    public void setmFriOpen(String mFriOpen) {
        this.mFriOpen = mFriOpen;
    }

    public String getmFriMid() {
        return mFriMid;
    }

    public void setmFriMid(String mFriMid) {
        this.mFriMid = mFriMid;
    }

    public String getmFriClose() {
        return mFriClose;
    }

    public void setmFriClose(String mFriClose) {
        this.mFriClose = mFriClose;
    }

    public String getmSatOpen() {
        return mSatOpen;
    }

    public void setmSatOpen(String mSatOpen) {
        this.mSatOpen = mSatOpen;
    }

    public String getmSatMid() {
        return mSatMid;
    }

    public void setmSatMid(String mSatMid) {
        this.mSatMid = mSatMid;
    }

    public String getmSatClose() {
        return mSatClose;
    }

    public void setmSatClose(String mSatClose) {
        this.mSatClose = mSatClose;
    }

    public String getmSunOpen() {
        return mSunOpen;
    }

    public void setmSunOpen(String mSunOpen) {
        this.mSunOpen = mSunOpen;
    }

    public String getmSunMid() {
        return mSunMid;
    }

    public void setmSunMid(String mSunMid) {
        this.mSunMid = mSunMid;
    }

    public String getmSunClose() {
        return mSunClose;
    }

    /**
     * Last accessor pair. Nothing here aggregates the days, so any weekly summary must read all
     * twenty-one getters itself.
     */
    public void setmSunClose(String mSunClose) {
        this.mSunClose = mSunClose;
    }
}
