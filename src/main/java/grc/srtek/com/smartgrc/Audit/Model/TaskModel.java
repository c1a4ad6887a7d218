/*
 * Holds one task entry as ten string fields with getter and setter pairs: id, activity, slot,
 * start and end times, points, status, store name, comments and mOther. Times and points are kept
 * as unparsed text, and every field stays null until its setter runs.
 */
package grc.srtek.com.smartgrc.Audit.Model;

public class TaskModel {
    /**
     * Package-private, so classes in this package can bypass the accessors; nothing here checks
     * that the end time comes after the start time.
     */
    String mId,mActivity,mSlot,mStartTime,mEndTime,mPoints,mActivityStatus,mStoreName,mComments,mOther;


    public String getmOther() {
        return mOther;
    }

    public void setmOther(String mOther) {
        this.mOther = mOther;
    }

    public String getmStoreName() {
        return mStoreName;
    }

    public void setmStoreName(String mStoreName) {
        this.mStoreName = mStoreName;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getmActivity() {
        return mActivity;
    }

    public void setmActivity(String mActivity) {
        this.mActivity = mActivity;
    }

    public String getmSlot() {
        return mSlot;
    }

    public void setmSlot(String mSlot) {
        this.mSlot = mSlot;
    }

    public String getmPoints() {
        return mPoints;
    }

    public void setmPoints(String mPoints) {
        this.mPoints = mPoints;
    }

    public String getmStartTime() {
        return mStartTime;
    }

    public void setmStartTime(String mStartTime) {
        this.mStartTime = mStartTime;
    }

    public String getmEndTime() {
        return mEndTime;
    }

    public void setmEndTime(String mEndTime) {
        this.mEndTime = mEndTime;
    }

    public String getmActivityStatus() {
        return mActivityStatus;
    }

    public void setmActivityStatus(String mActivityStatus) {
        this.mActivityStatus = mActivityStatus;
    }

    public String getmComments() {
        return mComments;
    }

    public void setmComments(String mComments) {
        this.mComments = mComments;
    }
}
