/*
 * Keeps one process-wide set of audit fields in a lazily created single instance, so one screen
 * can fill the values and another can read them without passing the object around. Callers reach
 * it only through getSingletonInstance, then use the plain setters and getters, which store and
 * return values unchanged with no parsing or checks. Scores, dates and times are all held as
 * strings, so any numeric or date handling is left to callers. Nothing here clears a field, so a
 * value set for one audit stays visible until a caller overwrites it.
 */
package grc.srtek.com.smartgrc.model;

import grc.srtek.com.smartgrc.Audit.Model.Action_Plan_History_Model;
import grc.srtek.com.smartgrc.Audit.Model.AttachmentModel;
import grc.srtek.com.smartgrc.Audit.Model.MyCalendarModel;
import grc.srtek.com.smartgrc.Audit.Model.Section;

import java.util.ArrayList;

import org.json.JSONArray;

public class ActionPlan_AuditModel {
    /**
     * The one shared instance. It stays null until getSingletonInstance is first called and is
     * then kept for the life of the class.
     */
    private static ActionPlan_AuditModel singletonInstance;
    /**
     * Every field starts as null and holds whatever string its setter was given, including null or
     * an empty string. mTotalPoints and mTotalPoint are separate fields with separate accessors,
     * as are mAuditEndDate and AuditEndDate, so setting one of a pair leaves the other unchanged.
     */
    String mAuditID, mAuditTitle, mAuditPass, mTotalPoints, mStoreName, mAuditEndDate, mTotalPoint, mAuditName, mBusinessUnitCode, mPrimaryPerson, mSecondaryPerson,mAuditStatus,mRejectedComments,mAuditVisitDate,mAuditEvaluator,mAuditEvaluatorName
            ,mStoreStatus,mPointsGOT,mPercentage,mAdditionalComments,mPlannedStartDate,mPlannedEndDate,mScheduleId,mPlannedStartTime,mPlannedEndTime;
    /**
     * Holds the array reference as given, and the getter returns that same object, so a change
     * made on either side shows in both.
     */
    JSONArray lDataArr;
    MyCalendarModel myCalendarModel;
    String AuditEndDate;
    /**
     * The three lists are stored by reference in their setters and returned as they are by their
     * getters, so a caller that adds to a returned list changes the shared instance's list. Each
     * stays null until it is set.
     */
    ArrayList<Section> mSectionsList;
    ArrayList<AttachmentModel> mAttachmentList;
    ArrayList<Action_Plan_History_Model> mActionPlanHistoryList;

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

    public String getmScheduleId() {
        return mScheduleId;
    }

    public void setmScheduleId(String mScheduleId) {
        this.mScheduleId = mScheduleId;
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

    public ArrayList<Action_Plan_History_Model> getmActionPlanHistoryList() {
        return mActionPlanHistoryList;
    }

    public void setmActionPlanHistoryList(ArrayList<Action_Plan_History_Model> mActionPlanHistoryList) {
        this.mActionPlanHistoryList = mActionPlanHistoryList;
    }

    public String getmBusinessUnitCode() {
        return mBusinessUnitCode;
    }

    public void setmBusinessUnitCode(String mBusinessUnitCode) {
        this.mBusinessUnitCode = mBusinessUnitCode;
    }

    public String getmPrimaryPerson() {
        return mPrimaryPerson;
    }

    public void setmPrimaryPerson(String mPrimaryPerson) {
        this.mPrimaryPerson = mPrimaryPerson;
    }

    public String getmSecondaryPerson() {
        return mSecondaryPerson;
    }

    public void setmSecondaryPerson(String mSecondaryPerson) {
        this.mSecondaryPerson = mSecondaryPerson;
    }

    public String getmAuditName() {
        return mAuditName;
    }

    public void setmAuditName(String mAuditName) {
        this.mAuditName = mAuditName;
    }

    public String getmStoreName() {
        return mStoreName;
    }

    public void setmStoreName(String mStoreName) {
        this.mStoreName = mStoreName;
    }

    public String getmAuditEndDate() {
        return mAuditEndDate;
    }

    public void setmAuditEndDate(String mAuditEndDate) {
        this.mAuditEndDate = mAuditEndDate;
    }

    /**
     * Reads mTotalPoint, not mTotalPoints. The two are independent, so a value written with
     * setmTotalPoints is not seen here.
     */
    public String getmTotalPoint() {
        return mTotalPoint;
    }

    public void setmTotalPoint(String mTotalPoint) {
        this.mTotalPoint = mTotalPoint;
    }

    public JSONArray getlDataArr() {
        return lDataArr;
    }

    public void setlDataArr(JSONArray lDataArr) {
        this.lDataArr = lDataArr;
    }

    public MyCalendarModel getMyCalendarModel() {
        return myCalendarModel;
    }

    public void setMyCalendarModel(MyCalendarModel myCalendarModel) {
        this.myCalendarModel = myCalendarModel;
    }

    /**
     * Reads AuditEndDate, which is separate from the mAuditEndDate field behind getmAuditEndDate.
     */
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
     * Private, so outside code cannot make a second instance and must share the one from
     * getSingletonInstance.
     */
    private ActionPlan_AuditModel() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call, so
     * fields set through it are seen by every caller.
     */
    public static ActionPlan_AuditModel getSingletonInstance() {
        if (singletonInstance == null) {
            singletonInstance = new ActionPlan_AuditModel();
        }
        return singletonInstance;
    }

    /**
     * mTotalPoints here is distinct from mTotalPoint, which has its own getter and setter.
     */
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

    /**
     * Returns the stored list itself, or null if setmSectionsList was never called.
     */
    public ArrayList<Section> getmSectionsList() {
        return mSectionsList;
    }

    public void setmSectionsList(ArrayList<Section> mSectionsList) {
        this.mSectionsList = mSectionsList;
    }
}
