/*
 * Shows the details of one action-plan task and leads to its observation screen. onCreateView
 * binds the views, reads the task ID, item name and header from the arguments, and reads the token
 * and user type from the application. It then sets the button label, adjusts HomeActivity's static
 * toolbar views and starts AsyncForDashboardGetUploadData. When that request returns, parseData
 * fills the model returned by ActionPlan_AuditModel.getSingletonInstance() and the summary views,
 * then builds the approval-history rows. When the schedule flag is set, it also starts
 * AsyncForPlannedDate, whose reply fills the planned dates and times. The button does nothing
 * until parseData has assigned mAuditModel.
 */
package grc.srtek.com.smartgrc;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import grc.srtek.com.smartgrc.Audit.Model.Action_Plan_History_Model;
import grc.srtek.com.smartgrc.Audit.Model.AttachmentModel;
import grc.srtek.com.smartgrc.Audit.Model.Question;
import grc.srtek.com.smartgrc.Audit.Model.Qus_Choice_Type;
import grc.srtek.com.smartgrc.Audit.Model.Qus_Observation;
import grc.srtek.com.smartgrc.Audit.Model.Section;
import grc.srtek.com.smartgrc.model.ActionPlan_AuditModel;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment whose state is filled in two phases: the view and argument fields during onCreateView,
 * and the model and data views only after the background request's reply is parsed on the UI
 * thread.
 */
public class ActionPlan_Fragment extends Fragment {

    /**
     * Heading views (the ones named with Heading) get the bold font and value views get the medium
     * font in instantiateViews; parseData writes only into the value views.
     */
    TextView mAuditStartDateHeading_TV,mAuditEndDateHeading_TV,mBusinessUnitHeading_TV,mAuditTypeHeading_TV
            ,mAuditorHeading_TV,mDOSubmissionHeading_TV,mAuditEndDate_TV
            ,mAdditionalAttachmentHeading_TV,mAuditStartDate_TV,mBusinessUnit_TV,mAuditType_TV,mAuditor_TV
            ,mDOSubmission_TV,mAdditionalAttachment_TV;
    /**
     * Outer history container: addHistoryLayout makes it visible once it adds a row, and hides it
     * when the history list is null or empty.
     */
    LinearLayout mHistoryLayout;

    Button mStart_BT;

    /**
     * Set to the hosting activity in onCreateView before instantiateViews, which needs it to load
     * fonts; both AsyncTasks also use it for the loader and for parsing replies.
     */
    Context mContext;
    /**
     * Loaded once per view creation in instantiateViews and reused for every view styled there.
     */
    Typeface mMediumTF,mBoldTF,mRegularTF;
    View mRootView;
    /**
     * Stays null until parseData fetches the singleton; the button's click handler checks it, so a
     * tap before the first reply arrives is ignored.
     */
    ActionPlan_AuditModel mAuditModel;

    /**
     * Taken from SmartGRCApplication and put straight into the URL path of both requests, not into
     * a header.
     */
    String mToken;

    String JSON ="";
    String mHeader;
    /**
     * Both come from the fragment arguments. mItemName picks the request type in
     * AsyncForDashboardGetUploadData, and an empty item name means no request is sent at all.
     */
    String mTaskID="",mItemName= "";
    String mPlannedStartDate,mPlannedEndDate;
    TextView mPlannedStartDateTV,mPlannedEndDateTV,mPlannedStartTimeTV,mPlannedEndTimeTV,
            mPrimaryPersonTV,mSecondaryPersonTV,mBusinseeUnitCodeTV;
    /**
     * mScheduleDetailsLayout starts with the visibility given by Constant.isScheduleScreenVisible,
     * and parsePlannedData can later make it visible; mPERLayout is set only once, in
     * instantiateViews.
     */
    LinearLayout mPERLayout,mScheduleDetailsLayout;
    String mIsSupervisor = "";
    /**
     * Set from the audit master's Name while parsing.
     */
    String mAuditName;
    /**
     * Holds one inflated row per approval-history entry; addHistoryLayout empties it before adding
     * rows.
     */
    LinearLayout mRejectedHistoryLayout,mMainLayout;
    /**
     * Falls back to "Auditor" when the application returns no user type, so the GSM check below
     * never runs on null.
     */
    String mUserType = "";

    /**
     * Header argument; it chooses the button label and is passed on unchanged to the observation
     * screen.
     */
    String mHeaderNEw;
    /**
     * Builds the screen, then starts the detail request. Views must exist before the request
     * starts, because parseData writes into them on the UI thread when the reply arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.action_plan_fragment, container, false);
        // Must come before instantiateViews, which loads the fonts from this context.
        mContext = getActivity();

        instantiateViews();


        // Without arguments, mTaskID and mItemName keep their "" defaults. With arguments, a
        // missing key makes Bundle.getString return null.
        if(getArguments() != null){
            mTaskID = getArguments().getString("ID");
            mItemName = getArguments().getString("ItemName");

            // The header is copied only when present, so mHeaderNEw stays null otherwise; the
            // later checks go through TextUtils.isEmpty, which treats null as empty.
            if(getArguments().getString("Header") !=null) {
                mHeaderNEw = getArguments().getString("Header");


            }

        }

        // The cast assumes the application class is SmartGRCApplication; the token and user type
        // read here are used by both requests.
        SmartGRCApplication lApp =(SmartGRCApplication) mContext.getApplicationContext();
        if(lApp != null){
            mToken = lApp.getToken();
            mUserType = lApp.getUserType();
        }
        // An empty string and null both fall back here, e.g. a null user type becomes "Auditor"
        // and then takes the non-GSM branch below.
        if(TextUtils.isEmpty(mUserType)){
            mUserType = "Auditor";
        }


        // Label choice: a GSM user with header "Pending Approval" gets the approval label, a GSM
        // user with any other header gets the submission label, and every other user type gets the
        // approval label. All comparisons ignore case.
        if(mUserType.equalsIgnoreCase("GSM")){
            if(!TextUtils.isEmpty(mHeaderNEw) && mHeaderNEw.equalsIgnoreCase("Pending Approval")) {

                mStart_BT.setText(getContext().getResources().getString(R.string.continue_to_action_plan_approval));
            }else{
                mStart_BT.setText(getContext().getResources().getString(R.string.continue_to_Action_Plan_Submission));

            }

        }else {
            mStart_BT.setText(getContext().getResources().getString(R.string.continue_to_action_plan_approval));

        }

        /** Condition for Waiting approval **/
        if (!TextUtils.isEmpty(mHeaderNEw) && (mHeaderNEw.equalsIgnoreCase("waiting approval"))) {
            // Runs after the user-type choice and overwrites it. For example, a GSM user whose
            // header is "Waiting Approval" sees this literal text instead of either string
            // resource.
            mStart_BT.setText("Continue to action plan");
        }
        // HomeActivity's toolbar views are static fields and may not exist yet, so each one is
        // null-checked. This screen shows the back icon, title and profile icon, and hides the
        // no-record layout and the location, final-assessment and filter icons.
        HomeActivity lActivity = (HomeActivity) mContext;
        if (lActivity != null) {
            if (HomeActivity.mBackIcon != null) {
                HomeActivity.mBackIcon.setVisibility(View.VISIBLE);
            }
            if (HomeActivity.mHeaderTV != null) {
                HomeActivity.mHeaderTV.setVisibility(View.VISIBLE);
                HomeActivity.mHeaderTV.setText("smartGRC");
            }

            if (HomeActivity.mProfileIcon != null) {
                HomeActivity.mProfileIcon.setVisibility(View.VISIBLE);

            }

            if (HomeActivity.mNoRecordLayout != null) {
                HomeActivity.mNoRecordLayout.setVisibility(View.GONE);

            }
            if (HomeActivity.mLocationIcon != null) {
                HomeActivity.mLocationIcon.setVisibility(View.GONE);

            }

            if (HomeActivity.mFinalAssesmentICON != null) {
                HomeActivity.mFinalAssesmentICON.setVisibility(View.GONE);

            }
            if (HomeActivity.mFilterICON != null) {
                HomeActivity.mFilterICON.setVisibility(View.GONE);

            }
        }


        // The model check matters because the listener is attached before any data has loaded,
        // while mAuditModel is still null.
        if(mStart_BT !=null) {
            mStart_BT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mAuditModel !=null){
                        openQuestionScreen();
                    }
                }
            });
        }

        // The "" argument is not read by doInBackground. If the user comes back here from the back
        // stack, onCreateView runs again and this request is sent again.
        new AsyncForDashboardGetUploadData().execute("");
        return mRootView;
    }

    /**
     * Binds every view from mRootView, applies fonts and sets the starting visibility of the
     * schedule and PER sections. It needs mRootView and mContext to be set already.
     */
    private void instantiateViews() {
        mMainLayout = (LinearLayout) mRootView.findViewById(R.id.MainLayout);
        mAuditStartDateHeading_TV = (TextView) mRootView.findViewById(R.id.AuditStartDateHeading_TV);
        mAuditEndDateHeading_TV = (TextView) mRootView.findViewById(R.id.AuditEndDateHeading_TV);
        mBusinessUnitHeading_TV = (TextView) mRootView.findViewById(R.id.BusinessUnitHeading_TV);
        mAuditTypeHeading_TV = (TextView) mRootView.findViewById(R.id.AuditTypeHeading_TV);
        mAuditorHeading_TV = (TextView) mRootView.findViewById(R.id.AuditorHeading_TV);
        mDOSubmissionHeading_TV = (TextView) mRootView.findViewById(R.id.DOSubmissionHeading_TV);
        mAdditionalAttachmentHeading_TV = (TextView) mRootView.findViewById(R.id.AdditionalAttachmentHeading_TV);

        mAuditStartDate_TV = (TextView) mRootView.findViewById(R.id.AuditStartDate_TV);
        mAuditEndDate_TV = (TextView) mRootView.findViewById(R.id.AuditEndDate_TV);
        mBusinessUnit_TV = (TextView) mRootView.findViewById(R.id.BusinessUnit_TV);
        mAuditType_TV = (TextView) mRootView.findViewById(R.id.AuditType_TV);
        mAuditor_TV = (TextView) mRootView.findViewById(R.id.Auditor_TV);
        mDOSubmission_TV = (TextView) mRootView.findViewById(R.id.DOSubmission_TV);
        mAdditionalAttachment_TV = (TextView) mRootView.findViewById(R.id.AdditionalAttachment_TV);

        mStart_BT = (Button) mRootView.findViewById(R.id.Start_BT);
        mBusinseeUnitCodeTV = (TextView) mRootView.findViewById(R.id.BusinessUnitCode_TV);
        mPrimaryPersonTV = (TextView) mRootView.findViewById(R.id.primaryPerson_TV);
        mSecondaryPersonTV = (TextView) mRootView.findViewById(R.id.secondaryPerson_TV);



        mHistoryLayout = (LinearLayout) mRootView.findViewById(R.id.historyLayout);
        mRejectedHistoryLayout = (LinearLayout) mRootView.findViewById(R.id.rejectedHistoryLayout);

        // Headings below get the bold face, values the medium face; the regular face is loaded but
        // not applied here.
        mMediumTF = Utility.getMediumFont(mContext);
        mBoldTF = Utility.getBoldFont(mContext);
        mRegularTF = Utility.getRegularFont(mContext);

        mAuditStartDateHeading_TV.setTypeface(mBoldTF);
        mAuditEndDateHeading_TV.setTypeface(mBoldTF);
        mBusinessUnitHeading_TV.setTypeface(mBoldTF);
        mAuditTypeHeading_TV.setTypeface(mBoldTF);
        mAuditorHeading_TV.setTypeface(mBoldTF);
        mDOSubmissionHeading_TV.setTypeface(mBoldTF);
        mAdditionalAttachmentHeading_TV.setTypeface(mBoldTF);

        mAuditStartDate_TV.setTypeface(mMediumTF);
        mAuditEndDate_TV.setTypeface(mMediumTF);
        mBusinessUnit_TV.setTypeface(mMediumTF);
        mAuditType_TV.setTypeface(mMediumTF);
        mAuditor_TV.setTypeface(mMediumTF);
        mDOSubmission_TV.setTypeface(mMediumTF);
        mAdditionalAttachment_TV.setTypeface(mMediumTF);


        mStart_BT.setTypeface(mMediumTF);

        JSON = "{\"Success\":true,\"Message\":\"\",\"Data\":[{\"auditSynKey\":4,\"auditMaster\":{\"ID\":3,\"Name\":\"Delivery Health Check\",\"Desc\":null,\"EffctDate\":\"\\/Date(-62135596800000)\\/\",\"Status\":false,\"GuideLines\":null,\"BUnitType\":null,\"AcessType\":null,\"AuditType\":0,\"typeofAudit\":null,\"Points\":0,\"Sections\":null,\"UserDefDataField\":null},\"BusinessUnit\":{\"ID\":1117051,\"name\":\"Goa Plant\",\"lastAudit\":null,\"riskRating\":null,\"contactPerson\":null,\"estimatedEfforts\":null,\"riskScore\":null,\"riskAssessmentOn\":null,\"risksCount\":null,\"controlsCount\":null,\"children\":[{\"ID\":1117001,\"name\":\"Maharashtra, Goa\",\"lastAudit\":null,\"riskRating\":null,\"contactPerson\":null,\"estimatedEfforts\":null,\"riskScore\":null,\"riskAssessmentOn\":null,\"risksCount\":null,\"controlsCount\":null,\"children\":null,\"controlSum\":null,\"SplitDate\":null,\"Auditor\":null,\"Auditee\":null,\"AuditDate\":null,\"SplitParent\":null,\"distance\":0,\"terms\":[{\"Title\":\"Title\",\"Value\":\"Goa Plant\"},{\"Title\":\"Parent Business Unit\",\"Value\":\"1117001;#Maharashtra, Goa\"},{\"Title\":\"Primary Store Code\",\"Value\":\"1234\"},{\"Title\":\"ID\",\"Value\":\"1117051\"},{\"Title\":\"Modified\",\"Value\":\"5/7/2019 6:41:35 PM\"},{\"Title\":\"Created\",\"Value\":\"1/30/2019 7:27:49 PM\"}],\"SecondaryResponsibility\":null}],\"controlSum\":null,\"SplitDate\":null,\"Auditor\":null,\"Auditee\":null,\"AuditDate\":null,\"SplitParent\":null,\"distance\":0,\"terms\":[{\"Title\":\"Title\",\"Value\":\"Goa Plant\"},{\"Title\":\"Parent Business Unit\",\"Value\":\"1117001;#Maharashtra, Goa\"},{\"Title\":\"Primary Store Code\",\"Value\":\"1234\"},{\"Title\":\"ID\",\"Value\":\"1117051\"},{\"Title\":\"Modified\",\"Value\":\"5/7/2019 6:41:35 PM\"},{\"Title\":\"Created\",\"Value\":\"1/30/2019 7:27:49 PM\"}],\"SecondaryResponsibility\":null},\"auditManager\":{\"id\":0,\"name\":\"\",\"term\":null,\"isDirty\":false},\"auditShiftManager\":null,\"auditEvaluator\":{\"id\":124,\"name\":\"abc_auditor\",\"term\":null,\"isDirty\":false},\"auditVisitDate\":\"\\/Date(1558549800000)\\/\",\"auditEndDate\":\"\\/Date(1558549800000)\\/\",\"AuditCreatedBy\":{\"id\":124,\"name\":null,\"term\":null,\"isDirty\":false},\"audit_Status\":\"Close\",\"auditPointGot\":0.00,\"auditTotalPoint\":0.00,\"auditPercentage\":0.00,\"aduitAdditionalCmt\":\"ok\",\"auditCreatedOn\":\"\\/Date(1558592924267)\\/\",\"auditApprovalStatus\":\"\",\"RGM\":null,\"auditEvalSection\":[{\"sectionID\":3,\"sectionName\":\"Delivery Health Check\",\"point\":0.00,\"percentage\":0.00,\"pointGot\":0.00,\"totalPoint\":0.00,\"questions\":[{\"iD\":9,\"name\":\"Trained and certified riders are available as per updated labor template.\",\"QOrder\":0,\"point\":0.00,\"answer\":25,\"typeID\":0,\"hasComments\":false,\"actualQuestOrder\":\"DHC-001\",\"questionChocieType\":[{\"ID\":22,\"Title\":\"NA\",\"points\":0,\"Order\":22,\"IsCmtReq\":true,\"IsSubmitToManagerIncharge\":true},{\"ID\":25,\"Title\":\"No\",\"points\":0,\"Order\":25,\"IsCmtReq\":true,\"IsSubmitToManagerIncharge\":true},{\"ID\":26,\"Title\":\"Yes\",\"points\":0,\"Order\":26,\"IsCmtReq\":false,\"IsSubmitToManagerIncharge\":false}],\"QuestionObservation\":[{\"ID\":9,\"Title\":\"Not Applicable for Depot operations.\"},{\"ID\":7,\"Title\":\"Observation 1\"},{\"ID\":8,\"Title\":\"Observation 2\"}],\"auditEvalField\":[{\"fieldName\":\"COMMENTS/OBSERVATION\",\"fieldValue\":\"\\u003cbr /\\u003eObservation 1\\u003cbr /\\u003eObservation 2\",\"risk\":\"\",\"flag\":true,\"questID\":9,\"fieldId\":0}],\"auditEvalComments\":[{\"questID\":9,\"Comments\":\"Observation 1\",\"OtherComments\":\"\",\"OtherCommentsID\":7,\"commentID\":0},{\"questID\":9,\"Comments\":\"Observation 2\",\"OtherComments\":\"\",\"OtherCommentsID\":8,\"commentID\":0},{\"questID\":9,\"Comments\":\"ok\",\"OtherComments\":\"\",\"OtherCommentsID\":0,\"commentID\":0}],\"sectionID\":3,\"isDirty\":false,\"attachments\":null,\"MatchedValue\":null,\"ShowAlert\":null,\"Tag\":0,\"TagName\":\"\"},{\"iD\":8,\"name\":\"Rider has completed Rider Workshop within 30 days of joining\",\"QOrder\":0,\"point\":0.00,\"answer\":24,\"typeID\":0,\"hasComments\":false,\"actualQuestOrder\":\"DHC-002\",\"questionChocieType\":[{\"ID\":23,\"Title\":\"NA\",\"points\":0,\"Order\":23,\"IsCmtReq\":true,\"IsSubmitToManagerIncharge\":true},{\"ID\":24,\"Title\":\"No\",\"points\":0,\"Order\":24,\"IsCmtReq\":true,\"IsSubmitToManagerIncharge\":true},{\"ID\":27,\"Title\":\"Yes\",\"points\":0,\"Order\":27,\"IsCmtReq\":false,\"IsSubmitToManagerIncharge\":false}],\"QuestionObservation\":[{\"ID\":9,\"Title\":\"Not Applicable for Depot operations.\"},{\"ID\":7,\"Title\":\"Observation 1\"},{\"ID\":8,\"Title\":\"Observation 2\"}],\"auditEvalField\":[{\"fieldName\":\"COMMENTS/OBSERVATION\",\"fieldValue\":\"\\u003cbr /\\u003eNot Applicable for Depot operations.\",\"risk\":\"\",\"flag\":true,\"questID\":8,\"fieldId\":0}],\"auditEvalComments\":[{\"questID\":8,\"Comments\":\"Not Applicable for Depot operations.\",\"OtherComments\":\"\",\"OtherCommentsID\":9,\"commentID\":0},{\"questID\":8,\"Comments\":\"no\",\"OtherComments\":\"\",\"OtherCommentsID\":0,\"commentID\":0}],\"sectionID\":3,\"isDirty\":false,\"attachments\":null,\"MatchedValue\":null,\"ShowAlert\":null,\"Tag\":0,\"TagName\":\"\"}],\"isDirty\":false,\"process\":{\"ID\":10,\"Title\":null,\"terms\":null}},{\"sectionID\":3,\"sectionName\":\"Delivery Health Check\",\"point\":0.00,\"percentage\":0.00,\"pointGot\":0.00,\"totalPoint\":0.00,\"questions\":[{\"iD\":9,\"name\":\"Trained and certified riders are available as per updated labor template.\",\"QOrder\":0,\"point\":0.00,\"answer\":25,\"typeID\":0,\"hasComments\":false,\"actualQuestOrder\":\"DHC-001\",\"questionChocieType\":[{\"ID\":22,\"Title\":\"NA\",\"points\":0,\"Order\":22,\"IsCmtReq\":true,\"IsSubmitToManagerIncharge\":true},{\"ID\":25,\"Title\":\"No\",\"points\":0,\"Order\":25,\"IsCmtReq\":true,\"IsSubmitToManagerIncharge\":true},{\"ID\":26,\"Title\":\"Yes\",\"points\":0,\"Order\":26,\"IsCmtReq\":false,\"IsSubmitToManagerIncharge\":false}],\"QuestionObservation\":[{\"ID\":9,\"Title\":\"Not Applicable for Depot operations.\"},{\"ID\":7,\"Title\":\"Observation 1\"},{\"ID\":8,\"Title\":\"Observation 2\"}],\"auditEvalField\":[{\"fieldName\":\"COMMENTS/OBSERVATION\",\"fieldValue\":\"\\u003cbr /\\u003eObservation 1\\u003cbr /\\u003eObservation 2\",\"risk\":\"\",\"flag\":true,\"questID\":9,\"fieldId\":0}],\"auditEvalComments\":[{\"questID\":9,\"Comments\":\"Observation 1\",\"OtherComments\":\"\",\"OtherCommentsID\":7,\"commentID\":0},{\"questID\":9,\"Comments\":\"Observation 2\",\"OtherComments\":\"\",\"OtherCommentsID\":8,\"commentID\":0},{\"questID\":9,\"Comments\":\"ok\",\"OtherComments\":\"\",\"OtherCommentsID\":0,\"commentID\":0}],\"sectionID\":3,\"isDirty\":false,\"attachments\":null,\"MatchedValue\":null,\"ShowAlert\":null,\"Tag\":0,\"TagName\":\"\"},{\"iD\":8,\"name\":\"Rider has completed Rider Workshop within 30 days of joining\",\"QOrder\":0,\"point\":0.00,\"answer\":24,\"typeID\":0,\"hasComments\":false,\"actualQuestOrder\":\"DHC-002\",\"questionChocieType\":[{\"ID\":23,\"Title\":\"NA\",\"points\":0,\"Order\":23,\"IsCmtReq\":true,\"IsSubmitToManagerIncharge\":true},{\"ID\":24,\"Title\":\"No\",\"points\":0,\"Order\":24,\"IsCmtReq\":true,\"IsSubmitToManagerIncharge\":true},{\"ID\":27,\"Title\":\"Yes\",\"points\":0,\"Order\":27,\"IsCmtReq\":false,\"IsSubmitToManagerIncharge\":false}],\"QuestionObservation\":[{\"ID\":9,\"Title\":\"Not Applicable for Depot operations.\"},{\"ID\":7,\"Title\":\"Observation 1\"},{\"ID\":8,\"Title\":\"Observation 2\"}],\"auditEvalField\":[{\"fieldName\":\"COMMENTS/OBSERVATION\",\"fieldValue\":\"\\u003cbr /\\u003eNot Applicable for Depot operations.\",\"risk\":\"\",\"flag\":true,\"questID\":8,\"fieldId\":0}],\"auditEvalComments\":[{\"questID\":8,\"Comments\":\"Not Applicable for Depot operations.\",\"OtherComments\":\"\",\"OtherCommentsID\":9,\"commentID\":0},{\"questID\":8,\"Comments\":\"no\",\"OtherComments\":\"\",\"OtherCommentsID\":0,\"commentID\":0}],\"sectionID\":3,\"isDirty\":false,\"attachments\":null,\"MatchedValue\":null,\"ShowAlert\":null,\"Tag\":0,\"TagName\":\"\"}],\"isDirty\":false,\"process\":{\"ID\":10,\"Title\":null,\"terms\":null}}],\"auditScheduleSurveyID\":0,\"StoreStatus\":\"Open\",\"auditorName\":\"abc_auditor\",\"auditorPhoneNumber\":\"\",\"Created\":\"23/05/2019\",\"source\":null,\"attachments\":null,\"auditEvalApprovalHistory\":[{\"ID\":4,\"Audit_syn_key\":4,\"Comments\":\"approved\",\"Approval_Status\":\"Approved\",\"Attachment\":null,\"CreatedBy\":{\"id\":124,\"name\":null,\"term\":null,\"isDirty\":false},\"CreatedOn\":\"\\/Date(1558592970473)\\/\"}],\"AuditModule\":null}]}";


        /* START : Instantiate Schedule Date Details Layout */
        mPlannedEndDateTV = (TextView) mRootView.findViewById(R.id.plannedEndDateTV);
        // Schedule views are bound here so that parsePlannedData can fill them later without
        // another lookup.
        mPlannedStartDateTV = (TextView) mRootView.findViewById(R.id.plannedStartDateTV);
        mScheduleDetailsLayout = (LinearLayout) mRootView.findViewById(R.id.scheduleDetailsLayout);
        mPlannedStartTimeTV = (TextView) mRootView.findViewById(R.id.plannedStartTimeTV);
        mPlannedEndTimeTV = (TextView) mRootView.findViewById(R.id.plannedEndTimeTV);

        // This flag also decides, in parseData, whether the planned-date request is made, so with
        // it off these views stay hidden and empty.
        if (Constant.isScheduleScreenVisible) {
            mScheduleDetailsLayout.setVisibility(View.VISIBLE);
        } else {
            mScheduleDetailsLayout.setVisibility(View.GONE);
        }

        // The PER section's visibility is decided once from Constant.isHCCBPER; nothing else in
        // this class changes it.
        mPERLayout = (LinearLayout) mRootView.findViewById(R.id.perLayout);
        if (Constant.isHCCBPER) {
            mPERLayout.setVisibility(View.VISIBLE);
        } else {
            mPERLayout.setVisibility(View.GONE);
        }
        /*END : Instantiate Schedule Date Details Layout */
    }


    /**
     * Walks each object in the reply's data array, then each entry of its "term" array, and
     * matches internalName ignoring case against four names. Each match stores the value on the
     * model, updates a view and makes the schedule section visible. Later matches overwrite
     * earlier ones, so if several objects carry a start date, the last one is shown.
     */
    private void parsePlannedData(JSONArray lData) {
        // Any exception, including one from a null mAuditModel, ends parsing silently; values
        // already applied stay on screen.
        try {
            if (lData != null) {
                for (int i = 0; i < lData.length(); i++) {
                    JSONObject lObj = lData.optJSONObject(i);
                    if (lObj != null) {
                        JSONArray lTermsArr = lObj.optJSONArray("term");
                        if (lTermsArr != null) {
                            for (int j = 0; j < lTermsArr.length(); j++) {
                                JSONObject lTermObj = lTermsArr.optJSONObject(j);
                                if (lTermObj != null) {
                                    String lInternalName = lTermObj.optString("internalName");
                                    // optString returns "" for a missing internalName, so such
                                    // terms are skipped.
                                    if (!TextUtils.isEmpty(lInternalName)) {
                                        if (lInternalName.equalsIgnoreCase("Start_x0020_Date")) {
                                            mAuditModel.setmPlannedStartDate(lTermObj.optString("value"));
                                            // Dates arrive as month/day/year with a 12-hour time
                                            // and AM/PM marker, and are shown as day/month/year
                                            // with the time dropped.
                                            mPlannedStartDateTV.setText(Utility.parseScheduleDate(mAuditModel.getmPlannedStartDate(),"MM/dd/yyyy hh:mm:ss a","dd/MM/yyyy"));
                                            mPlannedStartDateTV.setVisibility(View.VISIBLE);
                                            mScheduleDetailsLayout.setVisibility(View.VISIBLE);
                                        }else if (lInternalName.equalsIgnoreCase("End_x0020_Date")) {
                                            mAuditModel.setmPlannedEndDate(lTermObj.optString("value"));
                                            mPlannedEndDateTV.setText(Utility.parseScheduleDate(mAuditModel.getmPlannedEndDate(),"MM/dd/yyyy hh:mm:ss a","dd/MM/yyyy"));
                                            mPlannedEndDateTV.setVisibility(View.VISIBLE);
                                            mScheduleDetailsLayout.setVisibility(View.VISIBLE);
                                        }else if (lInternalName.equalsIgnoreCase("StartTime")) {
                                            mAuditModel.setmPlannedStartTime(lTermObj.optString("value"));
                                            // Start and end times are shown exactly as received,
                                            // with no reformatting.
                                            mPlannedStartTimeTV.setText(mAuditModel.getmPlannedStartTime());
                                            mScheduleDetailsLayout.setVisibility(View.VISIBLE);
                                        }else if (lInternalName.equalsIgnoreCase("EndTime")) {
                                            mAuditModel.setmPlannedEndTime(lTermObj.optString("value"));
                                            mPlannedEndTimeTV.setText(mAuditModel.getmPlannedEndTime());
                                            mScheduleDetailsLayout.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    //Parse The Data Which Stored In The Model
    private void parseData(JSONArray lDataArr) {
        // For each audit object in the array, fills the model and the summary views; fields are
        // overwritten per object, so with several objects the screen ends with the last one's
        // values. getJSONObject for "BusinessUnit" and "auditMaster" throws when either is
        // missing. A non-integer QOrder also throws. Any such exception jumps to the outer catch,
        // which skips the rest of the parse, the history rows and the planned-date request.
        try {
            if (lDataArr != null) {
                for (int i = 0; i < lDataArr.length(); i++) {
                    JSONObject lAuditObject = lDataArr.optJSONObject(i);

                    if (lAuditObject != null) {

                        // The same singleton is fetched for each audit object. Everything written
                        // below lands on that one instance and is also what the button check
                        // tests.
                        mAuditModel = ActionPlan_AuditModel.getSingletonInstance();
                        if (mAuditModel != null) {
                            String lAuditorName ="",lBusinessUnitName = "";
                            String lAuditCreatedOn = lAuditObject.optString("auditCreatedOn");
                            String lAuditEndDate = lAuditObject.optString("auditEndDate");
                            String lAuditVisitDate = lAuditObject.optString("auditVisitDate");

                            // The additional comment text is stored on the model and also shown in
                            // the view bound as AdditionalAttachment_TV.
                            mAuditModel.setmAdditionalComments(lAuditObject.optString("aduitAdditionalCmt"));
                            // getString throws when "ScheduleId" is absent. The catch then clears
                            // whatever schedule ID the singleton already held, so AsyncForPlannedDate
                            // does not send an ID from an earlier audit.
                            try {
                                mAuditModel.setmScheduleId(lAuditObject.getString("ScheduleId"));
                            }catch (Exception lEx){
                                mAuditModel.setmScheduleId(null);
                            }

                            mAdditionalAttachment_TV.setText(lAuditObject.optString("aduitAdditionalCmt"));
                            String[] lArr ;
                            // A value of the form year-month-day, a T, then a time is cut at the
                            // T, and its date part is reformatted from yyyy-MM-dd to dd-MM-yyyy. A
                            // value without a T is shown exactly as received.
                            if(!TextUtils.isEmpty(lAuditCreatedOn) && lAuditCreatedOn.contains("T")){
                                lArr = lAuditCreatedOn.split("T");
                                // split always returns at least one element, so lArr[0] is the
                                // text before the first T.
                                if(lArr !=null && lArr.length>0){
                                    lAuditCreatedOn = lArr[0];
                                }
                                lAuditCreatedOn = Utility.parseScheduleDate(lAuditCreatedOn,"yyyy-MM-dd","dd-MM-yyyy");
                            }
                            if(!TextUtils.isEmpty(lAuditEndDate) && lAuditEndDate.contains("T")){
                                lArr = lAuditEndDate.split("T");
                                if(lArr !=null && lArr.length>0){
                                    lAuditEndDate = lArr[0];
                                }
                                lAuditEndDate = Utility.parseScheduleDate(lAuditEndDate,"yyyy-MM-dd","dd-MM-yyyy");

                            }
                            if(!TextUtils.isEmpty(lAuditVisitDate) && lAuditVisitDate.contains("T")){
                                lArr = lAuditVisitDate.split("T");
                                if(lArr !=null && lArr.length>0){
                                    lAuditVisitDate = lArr[0];
                                }
                                lAuditVisitDate = Utility.parseScheduleDate(lAuditVisitDate,"yyyy-MM-dd","dd-MM-yyyy");

                            }

                            // The visit date is the one shown as the audit start date; the
                            // creation date is the one shown as the submission date.
                            mAuditStartDate_TV.setText(lAuditVisitDate);
                            mAuditEndDate_TV.setText(lAuditEndDate);
                            mDOSubmission_TV.setText(lAuditCreatedOn);

                            // With no evaluator object the name stays "", which clears any text
                            // left in the view from a previous parse.
                            JSONObject lAuditorObj = lAuditObject.optJSONObject("auditEvaluator");
                            if(lAuditorObj !=null){
                                lAuditorName = lAuditorObj.optString("name");
                            }
                            mAuditor_TV.setText(lAuditorName);

                            JSONObject lJSONObjBusinessUnit = lAuditObject.getJSONObject("BusinessUnit");

                            // An empty business-unit object skips the name and terms, leaving
                            // those views as they were.
                            if (lJSONObjBusinessUnit != null && lJSONObjBusinessUnit.length() > 0) {
                                String lBusinessUnitID = lJSONObjBusinessUnit.optString("ID");
                                lBusinessUnitName= lJSONObjBusinessUnit.optString("name");
                                mBusinessUnit_TV.setText(lBusinessUnitName);



                                // This inner catch keeps a bad terms entry from aborting the rest
                                // of the audit's parse, unlike failures elsewhere in this method.
                                try {
                                    JSONArray lTermsArr = lJSONObjBusinessUnit.optJSONArray("terms");
                                    if (lTermsArr != null) {
                                        for (int j = 0; j < lTermsArr.length(); j++) {
                                            JSONObject lObj = lTermsArr.optJSONObject(j);
                                            if (lObj != null) {
                                                String lTitle = lObj.optString("Title");
                                                String lValue = lObj.optString("Value");
                                                if (!TextUtils.isEmpty(lTitle)) {
                                                    // Titles are matched ignoring case, and only these
                                                    // three are used; any other title, such as an ID or
                                                    // timestamps, is ignored.
                                                    if (lTitle.equalsIgnoreCase("Primary Store Code")) {
                                                        mAuditModel.setmBusinessUnitCode(lValue);
                                                        mBusinseeUnitCodeTV.setText(lValue);
                                                    } else if (lTitle.equalsIgnoreCase("Primary Responsible Person")) {
                                                        mAuditModel.setmPrimaryPerson(lValue);
                                                        mPrimaryPersonTV.setText(lValue);
                                                    } else if (lTitle.equalsIgnoreCase("Secondary Responsible Person")) {
                                                        mAuditModel.setmSecondaryPerson(lValue);
                                                        mSecondaryPersonTV.setText(lValue);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }catch (Exception lEx){}
                            }


                            // The master's ID and Name become the model's audit ID and title, and
                            // the name is shown as the audit type.
                            JSONObject lJSONObjAuditMaster = lAuditObject.getJSONObject("auditMaster");
                            if(lJSONObjAuditMaster != null && lJSONObjAuditMaster.length()>0){
                                String lAuditId = lJSONObjAuditMaster.optString("ID");
                                String lAuditName = lJSONObjAuditMaster.optString("Name");
                                mAuditName = lAuditName;
                                mAuditType_TV.setText(lAuditName);
                                mAuditModel.setmAuditID(lAuditId);
                                mAuditModel.setmAuditTitle(lAuditName);
                            }


                /********** Action Plan History **********/
                            ArrayList<Action_Plan_History_Model> lActionPlanHistoryModelList = new ArrayList<>();
                            // Each approval entry becomes a history model holding the raw
                            // CreatedOn text, which addHistoryLayout reformats later. A missing
                            // CreatedBy object leaves the creator unset.
                            JSONArray lHistoryArr = lAuditObject.optJSONArray("auditEvalApprovalHistory");
                            if(lHistoryArr !=null){
                                for(int m=0;m<lHistoryArr.length();m++){
                                    JSONObject lObj = lHistoryArr.optJSONObject(m);
                                    if(lObj!=null){
                                        Action_Plan_History_Model lHistoryModel = new Action_Plan_History_Model();
                                        String lStatus = lObj.optString("Approval_Status");
                                        String lComments = lObj.optString("Comments");
                                        String lCreatedOn = lObj.optString("CreatedOn");
                                        lHistoryModel.setmStatus(lStatus);
                                        lHistoryModel.setmComments(lComments);
                                        lHistoryModel.setmCreatedOn(lCreatedOn);
                                        JSONObject lCreatebyObj = lObj.optJSONObject("CreatedBy");
                                        if(lCreatebyObj !=null){
                                            String lCreatedBy = lCreatebyObj.optString("name");
                                            lHistoryModel.setmCreatedBy(lCreatedBy);
                                        }
                                        lActionPlanHistoryModelList.add(lHistoryModel);
                                    }
                                }
                            }
                            // A new list is set even when the array is absent, so history from an
                            // earlier parse is replaced by an empty list.
                            mAuditModel.setmActionPlanHistoryList(lActionPlanHistoryModelList);


                            // Sections are built fresh for each audit object and set on the model
                            // after each section is processed.
                            ArrayList<Section> lSectionsList = new ArrayList<>();
                            JSONArray lSecArr = lAuditObject.optJSONArray("auditEvalSection");
                            if (lSecArr != null) {
                                for (int j = 0; j < lSecArr.length(); j++) {
                                    Section lSectionModel = new Section();

                                    JSONObject lSecObj = lSecArr.optJSONObject(j);
                                    if (lSecObj != null) {
                                        String lId = lSecObj.optString("sectionID");
                                        String lName = lSecObj.optString("sectionName");
                                        String lPoints = lSecObj.optString("point");

                                        lSectionModel.setmSectionId(lId);
                                        lSectionModel.setmSectionText(lName);
                                        lSectionModel.setmPoints(lPoints);

                                        JSONArray lQuesArr = lSecObj.optJSONArray("questions");
                                        ArrayList<Question> lQuestionsList = new ArrayList<>();
                                        // A section is added to the list only when its "questions"
                                        // array exists; a section without one is left out
                                        // entirely.
                                        if (lQuesArr != null) {
                                            for (int k = 0; k < lQuesArr.length(); k++) {
                                                Question lQuestion = new Question();
                                                JSONObject lQuesObject = lQuesArr.optJSONObject(k);

                                                if (lQuesObject != null) {
                                                    // Each field is read with optString, so a missing
                                                    // key gives "" instead of throwing, except that
                                                    // QOrder is then parsed as an integer.
                                                    String lQuesId = lQuesObject.optString("iD");
                                                    String lQuesTitle = lQuesObject.optString("name");
                                                    String lQuesPts = lQuesObject.optString("point");
                                                    String lQuesOrder = lQuesObject.optString("QOrder");
                                                    String lactualQuestOrder = lQuesObject.optString("actualQuestOrder");

                                                    try{
                                                        String lChoiceType = lQuesObject.optString("ChoiceType");
                                                        lQuestion.setmChoiceType(lChoiceType);
                                                    }catch (Exception lEx){}

                                                    lQuestion.setmActualQuesOrder(lactualQuestOrder);
                                                    lQuestion.setmQuestionId(lQuesId);
                                                    lQuestion.setmQuestionText(lQuesTitle);
                                                    lQuestion.setmPoints(lQuesPts);
                                                    lQuestion.setmSectionID(lId);
                                                    // "0" parses to 0, but a missing QOrder gives "" and
                                                    // throws NumberFormatException, which ends the whole
                                                    // parse.
                                                    lQuestion.setmQuestionOrder(Integer.parseInt(lQuesOrder));

                                                    ArrayList<Qus_Choice_Type> lChoiceTypeList = new ArrayList<>();
                                                    JSONArray lChoiceArr = lQuesObject.optJSONArray("questionChocieType");
                                                    // The key "questionChocieType" is tried first, and
                                                    // "questionChoiceType" is read only when the first
                                                    // is absent.
                                                    if (lChoiceArr == null) {
                                                        lChoiceArr = lQuesObject.optJSONArray("questionChoiceType");
                                                    }
                                                    if (lChoiceArr != null) {
                                                        for (int l = 0; l < lChoiceArr.length(); l++) {
                                                            Qus_Choice_Type lChoiceModel = new Qus_Choice_Type();

                                                            JSONObject lChoiceObj = lChoiceArr.optJSONObject(l);
                                                            if (lChoiceObj != null) {
                                                                String lChoiceId = lChoiceObj.optString("ID");
                                                                String lChoiceTitle = lChoiceObj.optString("Title");
                                                                String lChoicePoints = lChoiceObj.optString("points");
                                                                String lChoiceIsCmtReq = lChoiceObj.optString("IsCmtReq");

                                                                lChoiceModel.setId(lChoiceId);
                                                                lChoiceModel.setTitle(lChoiceTitle);
                                                                // IsCmtReq and points are stored as the text
                                                                // optString returns, e.g. "true" and "0", not as a
                                                                // boolean or a number.
                                                                lChoiceModel.setIsCmtReq(lChoiceIsCmtReq);
                                                                lChoiceModel.setPoints(lChoicePoints);

                                                                lChoiceTypeList.add(lChoiceModel);
                                                            }
                                                        }
                                                        // The choice list is set only when a choice array
                                                        // exists; otherwise the Question keeps its own
                                                        // default.
                                                        lQuestion.setmQusChoiceList(lChoiceTypeList);
                                                    }

                                                    // A question is added to its section only inside
                                                    // this branch, so a question with no
                                                    // QuestionObservation array is dropped, along with
                                                    // its attachments.
                                                    JSONArray lObservationArr = lQuesObject.optJSONArray("QuestionObservation");
                                                    ArrayList<Qus_Observation> lObservationModelList = new ArrayList<>();
                                                    if (lObservationArr != null) {
                                                        for (int j1 = 0; j1 < lObservationArr.length(); j1++) {
                                                            Qus_Observation lComntModel = new Qus_Observation();
                                                            JSONObject lCmntObj = lObservationArr.optJSONObject(j1);
                                                            if (lCmntObj != null) {
                                                                String lCmntId = lCmntObj.optString("ID");
                                                                String lCmntTitle = lCmntObj.optString("Title");
                                                                // COMMENTS, RGMAction and TARGETDATE fall back to ""
                                                                // when an observation lacks them.
                                                                String lCommnet = lCmntObj.optString("COMMENTS");
                                                                String lRgmAction = lCmntObj.optString("RGMAction");
                                                                String lTargetDate = lCmntObj.optString("TARGETDATE");


                                                                lComntModel.setlTargetDate(lTargetDate);
                                                                lComntModel.setlRGMAction(lRgmAction);
                                                                lComntModel.setlID(lCmntId);
                                                                lComntModel.setlTitle(lCmntTitle);
                                                                lComntModel.setlComment(lCommnet);

                                                                lObservationModelList.add(lComntModel);
                                                            }
                                                        }
                                                        lQuestion.setmObservationNodelList(lObservationModelList);

                                                        /**************Adding Images Code Here ****************/
                                                        JSONArray lAttachmentArray = lQuesObject.optJSONArray("attachments");
                                                        // Attachments are read only when the array exists;
                                                        // each keeps its id, fileName and
                                                        // attachmentUniqueID.
                                                        if (lAttachmentArray != null) {
                                                            ArrayList<AttachmentModel> lAttachmentModelList = new ArrayList<>();
                                                            for (int m = 0; m < lAttachmentArray.length(); m++) {
                                                                AttachmentModel lAttachModel = new AttachmentModel();
                                                                JSONObject lAttachmentObj = lAttachmentArray.optJSONObject(m);
                                                                if (lAttachmentObj != null) {
                                                                    String lImgId = lAttachmentObj.optString("id");
                                                                    String lImgName = lAttachmentObj.optString("fileName");
                                                                    String lUniqueId = lAttachmentObj.optString("attachmentUniqueID");

                                                                    lAttachModel.setAttachmentUniqueID(lUniqueId);
                                                                    lAttachModel.setId(lImgId);
                                                                    lAttachModel.setName(lImgName);

                                                                    lAttachmentModelList.add(lAttachModel);

                                                                }
                                                            }
                                                            lQuestion.setAttachmentModelList(lAttachmentModelList);
                                                        }

                                                        lQuestionsList.add(lQuestion);
                                                    }
                                                }
                                                // Sets the same list object again after each
                                                // question, so the section ends up holding every
                                                // question added.
                                                lSectionModel.setmQuestionsList(lQuestionsList);
                                            }
                                            lSectionsList.add(lSectionModel);
                                        }
                                    }
                                    mAuditModel.setmSectionsList(lSectionsList);
                                }
                            }
                        }
                    }
                }
                // Runs only when the reply held a data array; the whole raw array is kept on the
                // model along with the parsed pieces.
                mAuditModel.setlDataArr(lDataArr);
            }


            // mAuditModel is still null when the array held no objects, and then no history rows
            // are built.
            if(mAuditModel !=null){
                addHistoryLayout();
            }

            // The planned-date request needs the schedule ID read above, so it starts only after
            // parsing. It also runs only when the schedule screen is enabled.
            if(Constant.isScheduleScreenVisible) {
                new AsyncForPlannedDate().execute("");
            }
        } catch (Exception lEx){
        }
    }

    /**
     * Rebuilds the history rows from the model's history list: one inflated row per non-null
     * entry, labelled in bold through HTML. The outer container is shown once a row is added and
     * hidden only when the list is null or empty; a list holding only null entries leaves its
     * visibility unchanged. Exceptions are swallowed.
     */
    private void addHistoryLayout() {
        try{
            if(mAuditModel !=null){
                // Clearing first keeps rows from piling up when the history is rebuilt.
                if(mRejectedHistoryLayout !=null && mRejectedHistoryLayout.getChildCount()>0){
                    mRejectedHistoryLayout.removeAllViews();
                }
                ArrayList<Action_Plan_History_Model> lHistoryModelList = mAuditModel.getmActionPlanHistoryList();
                if(lHistoryModelList !=null && lHistoryModelList.size()>0){

                    for(int i = 0 ;i<lHistoryModelList.size();i++) {
                        Action_Plan_History_Model lModel = lHistoryModelList.get(i);
                        if(lModel !=null){
                            String lCommnet = lModel.getmComments();
                            String lCreatedBy = lModel.getmCreatedBy();
                            String lCreatedOn = lModel.getmCreatedOn();
                            String lStatus = lModel.getmStatus();

                            String[] lArr ;
                            if(!TextUtils.isEmpty(lCreatedOn) && lCreatedOn.contains("T")){
                                lArr = lCreatedOn.split("T");
                                // split never returns null, so lArr[0] is always the date part
                                // before the T.
                                if(lArr !=null){
                                    lCreatedOn = lArr[0];
                                }
                            }

                                            // Rows are inflated with a null root, so the row
                                            // layout's own root layout attributes are not used;
                                            // addView applies the container's default parameters
                                            // instead.
                                            LayoutInflater inflater = (LayoutInflater) getContext()
                                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                            LinearLayout lview = (LinearLayout) inflater.inflate(R.layout.actionplan_history_row, null);
                                            TextView lCommentsTV = (TextView) lview.findViewById(R.id.Comments);
                                            TextView lCreatedByTV = (TextView) lview.findViewById(R.id.createdBy);
                                            TextView lCreatedOnTV = (TextView) lview.findViewById(R.id.createdOn);
                                            TextView lStatusTV = (TextView) lview.findViewById(R.id.StatusTV);

                                            // Values are joined into HTML, so any markup inside a
                                            // comment or name is rendered, not shown literally.
                                            // For example, status "Approved" yields the labels
                                            // "Approved By:" and "Approved On:".
                                            lCommentsTV.setText(Html.fromHtml("<b>Comments: </b>" + lCommnet));
                                            lCreatedByTV.setText(Html.fromHtml("<b>" + lStatus + " By: </b>" + lCreatedBy));
                                            // The yyyy-MM-dd date part is shown as dd/MM/yyyy; a
                                            // value without a T is passed through to
                                            // parseScheduleDate whole.
                                            lCreatedOnTV.setText(Html.fromHtml("<b>" + lStatus + " On: </b>" + Utility.parseScheduleDate(lCreatedOn, "yyyy-MM-dd", "dd/MM/yyyy")));
                                            lStatusTV.setText(Html.fromHtml("<b>Status: </b>" + lStatus));

                                            mRejectedHistoryLayout.addView(lview);

                                            // Set inside the loop, so it runs once for each added
                                            // row.
                                            mHistoryLayout.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else {

                                    mHistoryLayout.setVisibility(View.GONE);
                                }

                            }
        }catch (Exception lEx){}
    }

    //open Audit Question
    private void openQuestionScreen() {
        // Replaces the container's content with Action_Plan_Observation_Screen. Note the task ID
        // travels under the key "ActionPlanId", not "ID". Any failure, for example a detached
        // fragment whose getActivity() is null, is swallowed and nothing happens.
        try{
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            Action_Plan_Observation_Screen frag = new Action_Plan_Observation_Screen();
            Bundle lBundle = new Bundle();
            lBundle.putString("ActionPlanId",mTaskID);
            lBundle.putString("ItemName",mItemName);
            lBundle.putString("Header",mHeaderNEw);

            frag.setArguments(lBundle);
            // With the transaction on the back stack, pressing back returns to this fragment and
            // rebuilds its view, which sends the detail request again.
            fragmentTransaction.addToBackStack(null);
            // Animations must be set before replace, because they apply only to operations added
            // after them.
            fragmentTransaction.setCustomAnimations(R.anim.slide_in,R.anim.exit_right);
            fragmentTransaction.replace(R.id.containerView, frag, "Action_Plan_Observation_Screen").commit();
        }catch (Exception lEx){}

    }


    //Call The API To Get Data On Server
    private class AsyncForDashboardGetUploadData extends AsyncTask<String, Integer, String> {

        /**
         * Runs on the UI thread before the request; the matching dismissLoader is in
         * onPostExecute.
         */
        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext,"Please wait..");

        }

        /**
         * Builds the URL as base, "/api/GRC/", the endpoint name, token, type and task ID joined
         * by slashes. For example, item name "Action Plan Approval" and task "12" end in
         * "/Actionplanapprover/12", and any other item name gives "/Actionplan/12". An empty item
         * name or an exception returns null.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                if (!TextUtils.isEmpty(mItemName)) {
                    String lType;
                    if (mItemName.equalsIgnoreCase("Action Plan Approval")) {
                        lType = "Actionplanapprover";
                    } else {
                        lType = "Actionplan";
                    }
                    return (Utility.getDataWithoutToken(Constant.sURL + "/api/GRC/" + Constant.mGetDueTaskDetails + "/" + mToken + "/" + lType + "/" + mTaskID));
                }

            } catch (Exception lEx) {
            }
            return null;
        }

        /**
         * The loader is dismissed first in every case. The literal reply "Unable to connect",
         * compared ignoring case, shows the snackbar; any other non-empty reply is reduced to its
         * data array and parsed. A null or empty reply changes nothing on screen.
         */
        @Override
        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);

            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            } else if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {
                JSONArray lData = Utility.parseWebResponseAndGetDataArr(result, mContext);
                parseData(lData);
            }
        }
    }
    /*Get Planned Date*/
    private class AsyncForPlannedDate extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext,"Please wait..");

        }

        /**
         * Posts a JSON body holding the schedule ID. When the ID is null, org.json's put removes
         * the key, so the body is "{}" and is still sent. A null model throws inside the inner
         * try, leaving the body empty, so no request is made and null is returned.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                String lInputJson = "";
                try {
                    JSONObject lJson = new JSONObject();
                    lJson.put("ID", mAuditModel.getmScheduleId());
                    lInputJson = lJson.toString();

                } catch (Exception lEx) {
                }
                if (!TextUtils.isEmpty(lInputJson)) {
                    // Building a URL object checks the address's form; a malformed address throws
                    // and is caught, so the method returns null.
                    URL url = new URL(Constant.sURL+"/api/GRC/getScheduleData/"+mToken);
                    return Utility.postDataWithoutToken(String.valueOf(url),lInputJson);
                }

            } catch (Exception lEx) {
            }
            return null;
        }

        /**
         * On a connection failure only the snackbar is shown and the main layout's visibility is
         * left as it was. For any other reply, including null, the main layout is made visible,
         * and planned data is parsed only when the reply is non-empty.
         */
        @Override
        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);
            if(!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")){
                Utility.showSnackBar(mRootView,mContext,Utility.getVisibleFragment(mContext));
            }else{
                if(!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")){
                    JSONArray lData = Utility.parseWebResponseAndGetDataArr(result,mContext);
                    parsePlannedData(lData);
                }
                mMainLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
