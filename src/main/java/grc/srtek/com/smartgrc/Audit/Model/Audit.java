/*
 * Holds one audit's data in a single process-wide instance. The private constructor blocks direct
 * creation, so callers reach the object through getSingletonInstance, which builds it on first use
 * and returns the same object afterwards. Every field is set and read through plain accessors with
 * no checks, so values written by one caller stay visible to any later caller until overwritten.
 * Scores, dates and statuses are held as strings; sections, super sections and attachments are
 * held as lists whose references are stored as given. The schedule window, business unit and
 * responsible persons sit alongside a nested MyCalendarModel.
 */
package grc.srtek.com.smartgrc.Audit.Model;

import java.util.ArrayList;

public class Audit {
    /**
     * Null until the first getSingletonInstance call, and never reset here. A new audit therefore
     * reuses the same object, and any field not overwritten keeps the earlier audit's value.
     */
    private static  Audit singletonInstance;

    String mAuditID;
    String mAuditTitle;
    String mAuditPass;
    /**
     * Null until setmSectionsList is called. The setter keeps the caller's list itself, so later
     * changes to that list show through the getter.
     */
    ArrayList<Section> mSectionsList;
    ArrayList<SuperSections> mSuperSectionsList;
    String mTotalPoints;
    String mAuditVisitDate;
    String mAuditEvaluator;
    ArrayList<AttachmentModel >mAttachmentList;
    String mStoreStatus;
    String mAdditionalComments;
    String mPercentage;
    String mPointsGOT;
    String mAuditEvaluatorName;
    String mAuditStatus;
    String mRejectedComments;
    /**
     * Unlike its neighbours this field has no m prefix, so its setter can assign it without this
     * because the parameter name auditEndDate differs.
     */
    String AuditEndDate;
    /**
     * Holds the open, mid and close values for each weekday; null until setMyCalendarModel is
     * called.
     */
    MyCalendarModel myCalendarModel;
    String mBusinessUnit;
    String mPrimaryPersons;
    String mSecondaryPerson;
    /**
     * Defaults to "Question" when the instance is built. Since the instance is reused, a value set
     * for one audit remains for the next unless it is set again.
     */
    String mScoreCalculationLevel = "Question";

    public String getmScheduleId() {
        return mScheduleId;
    }

    public void setmScheduleId(String mScheduleId) {
        this.mScheduleId = mScheduleId;
    }

    public String getmPlannedStartTime() {
        return mPlannedStartTime;
    }

    public void setmPlannedStartTime(String mPlannedStartTime) {
        this.mPlannedStartTime = mPlannedStartTime;
    }

    public String getmPlannedEndTime() {
        return mPlannedEndTime;
    }

    public void setmPlannedEndTime(String mPlannedEndTime) {
        this.mPlannedEndTime = mPlannedEndTime;
    }

    public String getmPlannedStartDate() {
        return mPlannedStartDate;
    }

    public void setmPlannedStartDate(String mPlannedStartDate) {
        this.mPlannedStartDate = mPlannedStartDate;
    }

    public String getmPlannedEndDate() {
        return mPlannedEndDate;
    }

    public void setmPlannedEndDate(String mPlannedEndDate) {
        this.mPlannedEndDate = mPlannedEndDate;
    }

    /**
     * The schedule fields are declared after their accessors, which Java allows, and like the rest
     * they start null.
     */
    String mScheduleId;

    String mPlannedStartTime;
    String mPlannedEndTime;
    String mPlannedStartDate;
    String mPlannedEndDate;

    String mBusinessUnitCode;

    public String getmBusinessUnitCode() {
        return mBusinessUnitCode;
    }

    public void setmBusinessUnitCode(String mBusinessUnitCode) {
        this.mBusinessUnitCode = mBusinessUnitCode;
    }

    public String getmPrimaryPersons() {
        return mPrimaryPersons;
    }

    public void setmPrimaryPersons(String mPrimaryPersons) {
        this.mPrimaryPersons = mPrimaryPersons;
    }

    public String getmSecondaryPerson() {
        return mSecondaryPerson;
    }

    public void setmSecondaryPerson(String mSecondaryPerson) {
        this.mSecondaryPerson = mSecondaryPerson;
    }

    public String getmScoreCalculationLevel() {
        return mScoreCalculationLevel;
    }

    public void setmScoreCalculationLevel(String mScoreCalculationLevel) {
        this.mScoreCalculationLevel = mScoreCalculationLevel;
    }

    public ArrayList<SuperSections> getmSuperSectionsList() {
        return mSuperSectionsList;
    }

    public void setmSuperSectionsList(ArrayList<SuperSections> mSuperSectionsList) {
        this.mSuperSectionsList = mSuperSectionsList;
    }

    public String getmBusinessUnit() {
        return mBusinessUnit;
    }

    public void setmBusinessUnit(String mBusinessUnit) {
        this.mBusinessUnit = mBusinessUnit;
    }


    public MyCalendarModel getMyCalendarModel() {
        return myCalendarModel;
    }

    public void setMyCalendarModel(MyCalendarModel myCalendarModel) {
        this.myCalendarModel = myCalendarModel;
    }

    public String getAuditEndDate() {
        return AuditEndDate;
    }

    public void setAuditEndDate(String auditEndDate) {
        AuditEndDate = auditEndDate;
    }

    public String getmRejectedComments() {
        return mRejectedComments;
    }

    public void setmRejectedComments(String mRejectedComments) {
        this.mRejectedComments = mRejectedComments;
    }

    public String getmAuditStatus() {
        return mAuditStatus;
    }

    public void setmAuditStatus(String mAuditStatus) {
        this.mAuditStatus = mAuditStatus;
    }

    public String getmAuditEvaluatorName() {
        return mAuditEvaluatorName;
    }

    public void setmAuditEvaluatorName(String mAuditEvaluatorName) {
        this.mAuditEvaluatorName = mAuditEvaluatorName;
    }

    public String getmPointsGOT() {
        return mPointsGOT;
    }

    public void setmPointsGOT(String mPointsGOT) {
        this.mPointsGOT = mPointsGOT;
    }

    public String getmPercentage() {
        return mPercentage;
    }

    public void setmPercentage(String mPercentage) {
        this.mPercentage = mPercentage;
    }

    public String getmAdditionalComments() {
        return mAdditionalComments;
    }

    public void setmAdditionalComments(String mAdditionalComments) {
        this.mAdditionalComments = mAdditionalComments;
    }

    public String getmStoreStatus() {
        return mStoreStatus;
    }

    public void setmStoreStatus(String mStoreStatus) {
        this.mStoreStatus = mStoreStatus;
    }

    public ArrayList<AttachmentModel> getmAttachmentList() {
        return mAttachmentList;
    }

    public void setmAttachmentList(ArrayList<AttachmentModel> mAttachmentList) {
        this.mAttachmentList = mAttachmentList;
    }

    public String getmAuditEvaluator() {
        return mAuditEvaluator;
    }

    public void setmAuditEvaluator(String mAuditEvaluator) {
        this.mAuditEvaluator = mAuditEvaluator;
    }

    public String getmAuditVisitDate() {
        return mAuditVisitDate;
    }

    public void setmAuditVisitDate(String mAuditVisitDate) {
        this.mAuditVisitDate = mAuditVisitDate;
    }

    /**
     * Private, so getSingletonInstance is the only way to obtain an Audit.
     */
    private Audit() {
    }
    public static Audit getSingletonInstance()
    {
        // Lazy creation: the first call builds the instance, and every later call skips this
        // branch and returns the same object.
        if(singletonInstance==null)
            singletonInstance=new Audit();


        return singletonInstance;
    }

    public String getmTotalPoints() {
        return mTotalPoints;
    }

    public void setmTotalPoints(String mTotalPoints) {
        this.mTotalPoints = mTotalPoints;
    }

    public String getmAuditID() {
        return mAuditID;
    }

    public void setmAuditID(String mAuditID) {
        this.mAuditID = mAuditID;
    }

    public String getmAuditTitle() {
        return mAuditTitle;
    }

    public String getmAuditPass() {
        return mAuditPass;
    }

    public void setmAuditPass(String mAuditPass) {
        this.mAuditPass = mAuditPass;
    }

    public void setmAuditTitle(String mAuditTitle) {
        this.mAuditTitle = mAuditTitle;
    }

    public ArrayList<Section> getmSectionsList() {
        return mSectionsList;
    }

    public void setmSectionsList(ArrayList<Section> mSectionsList) {
        this.mSectionsList = mSectionsList;
    }
}
