/*
 * Holds one audit question's data in plain fields behind getter and setter pairs, and supplies a
 * static comparator that sorts questions by their numeric order value. The question links to its
 * own lists of comments, options, choice types, observations and attachments. These lists are
 * stored and returned by reference, so a list passed to a setter stays shared with the caller.
 * Every reference field is null until its setter runs; only the primitive selection flag starts
 * with a value, false.
 */
package grc.srtek.com.smartgrc.Audit.Model;

import java.util.ArrayList;
import java.util.Comparator;

public class Question {

    String mQuestionText;
    ArrayList<Comments> mCommentsList;
    ArrayList<Option> mOptionList;
    /**
     * Declared without an access modifier, these fields can be read and written directly by other
     * classes in the same package, not only through the accessors.
     */
    String mQuestionId, mQuestionNo, mPoints,mQuestionType,mCamera,mSectionID,mUserType,mHasAttachment;
    ArrayList<Qus_Choice_Type> mQusChoiceList;
    ArrayList<Qus_Observation> mObservationNodelList;
    /**
     * Boxed, so it can be null; the comparator unboxes it and fails if it is.
     */
    Integer mQuestionOrder;
    /**
     * Primitive, so a new question starts unselected (false) without any setter call.
     */
    boolean mIsSelected;
    /**
     * Boxed and never initialised here, so it reads null until setmIsVisible runs; getmIsVisible
     * and ismIsVisible both return this same value.
     */
    Boolean mIsVisible;
    ArrayList<AttachmentModel> attachmentModelList;
    /**
     * mActualQuestOrder and mActualQuesOrder are two separate fields with their own accessors;
     * writing one leaves the other unchanged.
     */
    String  mAnswerText,mPointsGot,mSectionName,mActualQuestOrder,mActualQuesOrder;
    /**
     * Totals and points are kept as text, so any arithmetic on them needs parsing first.
     */
    String mTotalPoints,mCommentsForOverView,mChoiceType;



    public String getmChoiceType() {
        return mChoiceType;
    }

    public void setmChoiceType(String mChoiceType) {
        this.mChoiceType = mChoiceType;
    }

    public String getmTotalPoints() {
        return mTotalPoints;
    }

    public void setmTotalPoints(String mTotalPoints) {
        this.mTotalPoints = mTotalPoints;
    }

    public String getmCommentsForOverView() {
        return mCommentsForOverView;
    }

    public void setmCommentsForOverView(String mCommentsForOverView) {
        this.mCommentsForOverView = mCommentsForOverView;
    }

    public String getmSectionName() {
        return mSectionName;
    }

    public void setmSectionName(String mSectionName) {
        this.mSectionName = mSectionName;
    }

    public String getmPointsGot() {
        return mPointsGot;
    }

    public void setmPointsGot(String mPointsGot) {
        this.mPointsGot = mPointsGot;
    }

    public String getmAnswerText() {
        return mAnswerText;
    }

    public void setmAnswerText(String mAnswerText) {
        this.mAnswerText = mAnswerText;
    }

    public String getmActualQuestOrder() {
        return mActualQuestOrder;
    }

    public void setmActualQuestOrder(String mActualQuestOrder) {
        this.mActualQuestOrder = mActualQuestOrder;
    }

    public String getmActualQuesOrder() {
        return mActualQuesOrder;
    }

    public void setmActualQuesOrder(String mActualQuesOrder) {
        this.mActualQuesOrder = mActualQuesOrder;
    }

    public ArrayList<AttachmentModel> getAttachmentModelList() {
        return attachmentModelList;
    }

    /**
     * Keeps the given list itself, not a copy, so later changes made by the caller show up here.
     */
    public void setAttachmentModelList(ArrayList<AttachmentModel> attachmentModelList) {
        this.attachmentModelList = attachmentModelList;
    }

    public ArrayList<Qus_Observation> getmObservationNodelList() {
        return mObservationNodelList;
    }

    public void setmObservationNodelList(ArrayList<Qus_Observation> mObservationNodelList) {
        this.mObservationNodelList = mObservationNodelList;
    }

    public Boolean getmIsVisible() {
        return mIsVisible;
    }

    /**
     * Sorts questions in ascending mQuestionOrder. For orders 3 and 5, compare returns 3 - 5 = -2,
     * so the order-3 question comes first; equal orders return 0. Both questions need a non-null
     * order, because assigning a null Integer to an int throws NullPointerException.
     */
    public static Comparator<Question> StuOrderNo = new Comparator<Question>() {

        public int compare(Question s1, Question s2) {
            int rollno1 = s1.getmQuestionOrder();
            int rollno2 = s2.getmQuestionOrder();

            /*For ascending order*/
            return rollno1-rollno2;
        }};

    public Integer getmQuestionOrder() {
        return mQuestionOrder;
    }

    public void setmQuestionOrder(Integer mQuestionOrder) {
        this.mQuestionOrder = mQuestionOrder;
    }


    public Boolean ismIsVisible() {
        return mIsVisible;
    }

    public void setmIsVisible(Boolean mIsVisible) {
        this.mIsVisible = mIsVisible;
    }

    public String getmUserType() {
        return mUserType;
    }

    public void setmUserType(String mUserType) {
        this.mUserType = mUserType;
    }

    public String getmHasAttachment() {
        return mHasAttachment;
    }

    public void setmHasAttachment(String mHasAttachment) {
        this.mHasAttachment = mHasAttachment;
    }

    public String getmSectionID() {
        return mSectionID;
    }

    public void setmSectionID(String mSectionID) {
        this.mSectionID = mSectionID;
    }

    public ArrayList<Qus_Choice_Type> getmQusChoiceList() {
        return mQusChoiceList;
    }

    public void setmQusChoiceList(ArrayList<Qus_Choice_Type> mQusChoiceList) {
        this.mQusChoiceList = mQusChoiceList;
    }

    public String getmCamera() {
        return mCamera;
    }

    public void setmCamera(String mCamera) {
        this.mCamera = mCamera;
    }

    public String getmQuestionType() {
        return mQuestionType;
    }

    public void setmQuestionType(String mQuestionType) {
        this.mQuestionType = mQuestionType;
    }

    public boolean ismIsSelected() {
        return mIsSelected;
    }

    public void setmIsSelected(boolean mIsSelected) {
        this.mIsSelected = mIsSelected;
    }

    public String getmQuestionNo() {
        return mQuestionNo;
    }

    public void setmQuestionNo(String mQuestionNo) {
        this.mQuestionNo = mQuestionNo;
    }

    public String getmPoints() {
        return mPoints;
    }

    public void setmPoints(String mPoints) {
        this.mPoints = mPoints;
    }

    public ArrayList<Option> getmOptionList() {
        return mOptionList;
    }

    public void setmOptionList(ArrayList<Option> mOptionList) {
        this.mOptionList = mOptionList;
    }

    public String getmQuestionId() {
        return mQuestionId;
    }

    public void setmQuestionId(String mQuestionId) {
        this.mQuestionId = mQuestionId;
    }

    public String getmQuestionText() {
        return mQuestionText;
    }

    public void setmQuestionText(String mQuestionText) {
        this.mQuestionText = mQuestionText;
    }

    public ArrayList<Comments> getmCommentsList() {
        return mCommentsList;
    }

    public void setmCommentsList(ArrayList<Comments> mCommentsList) {
        this.mCommentsList = mCommentsList;
    }
}
