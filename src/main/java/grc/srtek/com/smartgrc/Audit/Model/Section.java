/*
 * Models one audit section: its identifiers and labels, its scoring values held as strings, its
 * list of Question objects, and progress counters. The constructor sets the completion and
 * deviation flags to false so they never start as null. The int question and answer counts start
 * at 0 by the language default. Nothing here derives the counts or flags from the question list,
 * so whichever code fills the section must keep them in step through the setters.
 */
package grc.srtek.com.smartgrc.Audit.Model;

import java.util.ArrayList;

public class Section {
    String mSectionId,mSectionText,mPreStorePoints,mPointsGot,mHasComments,mPoints,mSuperSection,mProcessId,mProcessName,mSuperSectionName,mDeviation;
    /**
     * Text form of a question count, kept apart from the int mQusCount below; updating one does
     * not change the other.
     */
    String mQuiestionCount;
    /**
     * Null until setmQuestionsList runs; the setter and getter share the caller's list reference.
     */
    ArrayList<Question> mQuestionsList;
    /**
     * Boxed flags: the constructor gives them false, but a setter can still store null.
     */
    Boolean mIsComplete , mHasDeviations ;

    /**
     * Start at 0 and change only through their setters.
     */
    int mQusCount,mAnsCount;

    public String getmDeviation() {
        return mDeviation;
    }

    public void setmDeviation(String mDeviation) {
        this.mDeviation = mDeviation;
    }

    public String getmSuperSectionName() {
        return mSuperSectionName;
    }

    public void setmSuperSectionName(String mSuperSectionName) {
        this.mSuperSectionName = mSuperSectionName;
    }

    public String getmProcessId() {
        return mProcessId;
    }

    public void setmProcessId(String mProcessId) {
        this.mProcessId = mProcessId;
    }

    public String getmProcessName() {
        return mProcessName;
    }

    public void setmProcessName(String mProcessName) {
        this.mProcessName = mProcessName;
    }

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

    public String getmHasComments() {
        return mHasComments;
    }

    public void setmHasComments(String mHasComments) {
        this.mHasComments = mHasComments;
    }

    public String getmPointsGot() {
        return mPointsGot;
    }

    public void setmPointsGot(String mPointsGot) {
        this.mPointsGot = mPointsGot;
    }

    public String getmPreStorePoints() {
        return mPreStorePoints;
    }

    public void setmPreStorePoints(String mPreStorePoints) {
        this.mPreStorePoints = mPreStorePoints;
    }

    public String getmSuperSection() {
        return mSuperSection;
    }

    public void setmSuperSection(String mSuperSection) {
        this.mSuperSection = mSuperSection;
    }

    public String getmPoints() {
        return mPoints;
    }

    public void setmPoints(String mPoints) {
        this.mPoints = mPoints;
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

    /**
     * Without these assignments the Boolean getters would return null, and unboxing that result
     * into a boolean would throw NullPointerException.
     */
    public Section(){
        this.mIsComplete = false;
        this.mHasDeviations = false;
    }

    public String getmSectionId() {
        return mSectionId;
    }

    public void setmSectionId(String mSectionId) {
        this.mSectionId = mSectionId;
    }

    public String getmQuiestionCount() {
        return mQuiestionCount;
    }

    public void setmQuiestionCount(String mQuiestionCount) {
        this.mQuiestionCount = mQuiestionCount;
    }

    public String getmSectionText() {
        return mSectionText;
    }

    public void setmSectionText(String mSectionText) {
        this.mSectionText = mSectionText;
    }

    public ArrayList<Question> getmQuestionsList() {
        return mQuestionsList;
    }

    public void setmQuestionsList(ArrayList<Question> mQuestionsList) {
        this.mQuestionsList = mQuestionsList;
    }
}
