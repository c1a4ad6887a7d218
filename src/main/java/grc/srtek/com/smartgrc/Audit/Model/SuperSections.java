/*
 * Groups a list of Section objects under one super-section name and holds the values kept for it:
 * several points values as strings, including the Ops variants, plus int question and answer
 * counts. There is no constructor, so unlike Section, the completion and deviation flags start as
 * null rather than false. Callers that read them as boolean must set them first.
 */
package grc.srtek.com.smartgrc.Audit.Model;

import java.util.ArrayList;

public class SuperSections {
    String mSuperSectionName;
    ArrayList<Section> mSectionsList;
    /**
     * Null until set; unboxing a null value into a boolean throws NullPointerException.
     */
    Boolean mIsComplete , mHasDeviations ;
    String mPrevPoints,mPointsEarned,mPrevScoreForOps,mPointsGotForOps;
    String mPoints;
    /**
     * Default to 0 and are not computed from mSectionsList; callers set them.
     */
    int mQusCount,mAnsCount;

    public int getmQusCount() {
        return mQusCount;
    }

    public void setmQusCount(int mQusCount) {
        this.mQusCount = mQusCount;
    }

    public int getmAnsCount() {
        return mAnsCount;
    }

    public void setmAnsCount(int mAnsCount) {
        this.mAnsCount = mAnsCount;
    }

    public String getmPointsGotForOps() {
        return mPointsGotForOps;
    }

    public void setmPointsGotForOps(String mPointsGotForOps) {
        this.mPointsGotForOps = mPointsGotForOps;
    }

    public String getmPrevScoreForOps() {
        return mPrevScoreForOps;
    }

    public void setmPrevScoreForOps(String mPrevScoreForOps) {
        this.mPrevScoreForOps = mPrevScoreForOps;
    }

    public String getmPointsEarned() {
        return mPointsEarned;
    }

    public void setmPointsEarned(String mPointsEarned) {
        this.mPointsEarned = mPointsEarned;
    }

    public String getmPrevPoints() {
        return mPrevPoints;
    }

    public void setmPrevPoints(String mPrevPoints) {
        this.mPrevPoints = mPrevPoints;
    }

    public Boolean getmHasDeviations() {
        return mHasDeviations;
    }

    public void setmHasDeviations(Boolean mHasDeviations) {
        this.mHasDeviations = mHasDeviations;
    }

    public Boolean getmIsComplete() {
        return mIsComplete;
    }

    public void setmIsComplete(Boolean mIsComplete) {
        this.mIsComplete = mIsComplete;
    }

    public String getmSuperSectionName() {
        return mSuperSectionName;
    }

    public void setmSuperSectionName(String mSuperSectionName) {
        this.mSuperSectionName = mSuperSectionName;
    }

    public ArrayList<Section> getmSectionsList() {
        return mSectionsList;
    }

    /**
     * Stores the given list reference, so the caller and this object share one list.
     */
    public void setmSectionsList(ArrayList<Section> mSectionsList) {
        this.mSectionsList = mSectionsList;
    }

    public String getmPoints() {
        return mPoints;
    }

    public void setmPoints(String mPoints) {
        this.mPoints = mPoints;
    }
}
