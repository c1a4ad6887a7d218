/*
 * Shows a read-only overview of one audit evaluation that is fetched from the server by the sync
 * key passed in the fragment arguments. The JSON reply is parsed into the shared Audit singleton
 * and into static fields of Constant, and then rows are appended to three LinearLayouts.
 * onCreateView inflates and finds the views, reads the session from the application, adjusts
 * HomeActivity's static header icons and starts AsyncForSupervisorAuditJSON. That task's
 * onPostExecute calls parseSupervisorAuditData and then setData. Each attachment name becomes a
 * clickable row: AsyncForAttachment fetches a Base64 string, and AsyncForBitmap decodes it into a
 * zoomable full-screen image that the cross icon hides.
 */
package grc.srtek.com.smartgrc.opsManager;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import grc.srtek.com.smartgrc.Audit.Model.AttachmentModel;
import grc.srtek.com.smartgrc.Audit.Model.Audit;
import grc.srtek.com.smartgrc.Audit.Model.Comments;
import grc.srtek.com.smartgrc.Audit.Model.Question;
import grc.srtek.com.smartgrc.Audit.Model.Qus_Choice_Type;
import grc.srtek.com.smartgrc.Audit.Model.Qus_Observation;
import grc.srtek.com.smartgrc.Audit.Model.Section;
import grc.srtek.com.smartgrc.Audit.database.DataBase_Adapter;
import grc.srtek.com.smartgrc.Constant;
import grc.srtek.com.smartgrc.HomeActivity;
import grc.srtek.com.smartgrc.R;
import grc.srtek.com.smartgrc.SmartGRCApplication;
import grc.srtek.com.smartgrc.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The fields are shared between onCreateView, the row builders and the three AsyncTask inner
 * classes, whose onPostExecute callbacks run on the UI thread and write straight into these views.
 */
public class Audit_Overview extends Fragment{

    /**
     * The inflated fragment root, which every view lookup starts from; it also serves as the
     * anchor view for the snackbars shown when a request cannot connect.
     */
    View mRootView;
    /**
     * Row containers for the header facts, the per-section question blocks and the additional
     * comments; the code in this class only appends to them and never removes children.
     */
    LinearLayout mBusinessUnitLayout, mAuditSectionLayout, mAdditionalInformationLayout;

    /**
     * Set by casting the hosting activity, so this fragment can only be hosted by HomeActivity.
     */
    HomeActivity mParentActivity;
    RelativeLayout mMainLayout, mFullAttachmentLayout;
    ImageView mCancelIV, mFullIMageIV;
    /**
     * mIsSupervisor comes from the arguments, and mEndDate holds the reformatted end date written
     * by parseSupervisorAuditData.
     */
    String mIsSupervisor, mEndDate;
    /**
     * mToken is placed as a path segment in both request URLs; mStoreID and mAuditName are filled
     * from the JSON reply, not from the arguments.
     */
    String  mCurrentAuditKey, mUserId, mStoreID, mToken, mAuditName, mUserName;
    Button mCancelButton;
    Context mContext;
    /**
     * Created lazily and reused by setAnswersAndPoints, which opens and closes it around each
     * query group.
     */
    DataBase_Adapter mDBAdapter;
    PhotoViewAttacher photoViewAttacher;
    Audit mAudit;
    /**
     * mServerAuditSyncKey starts as the argument value and is overwritten with the reply's
     * auditSynKey during parsing, so the Cancel button passes the server's key onward.
     */
    String mServerAuditSyncKey, mVisitDate, mStoreName;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.supervisor_overview_fragment, container, false);
        mContext = getActivity();
        instantiateViews();

        // The application object must be a SmartGRCApplication, or the cast throws here; the
        // token, user id and user name are copied once per view creation.
        SmartGRCApplication lApp = ((SmartGRCApplication) mContext.getApplicationContext());
        if (lApp != null) {
            mToken = lApp.getToken();
            mUserId = lApp.getUserID();
            mUserName = lApp.getUserName();
        }

        // Missing arguments leave the keys null, and Java string concatenation then puts the
        // literal text null into the request URL path.
        if (getArguments() != null) {
            mCurrentAuditKey = getArguments().getString("CurrentAuditKey");
            mIsSupervisor = getArguments().getString("IsSupervisor");
          mServerAuditSyncKey = getArguments().getString("ServerAuditSyncKey");
        }

            // A host that is not a HomeActivity makes this cast throw from onCreateView, because
            // this code sits outside any try block.
            mParentActivity = ((HomeActivity) mContext);
            if (mParentActivity != null) {
                // These header views are static fields on HomeActivity, so each one is
                // null-checked before its visibility is changed; this screen shows back, title and
                // profile and hides the location, final-assessment and filter icons.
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

        // The fetch starts every time the view is created, including when the user returns from
        // the back stack; the main layout stays hidden, as set in instantiateViews, until setData
        // reveals it.
        new AsyncForSupervisorAuditJSON().execute(mServerAuditSyncKey);

        // The button is null only if instantiateViews stopped before finding it; setData may also
        // hide it when the total score is zero.
        if(mCancelButton != null){
            mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        // Replacing containerView with addToBackStack lets Back bring this
                        // overview back, which recreates its view and repeats the fetch.
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        SummaryReportOps frag = new SummaryReportOps();
                        Bundle args = new Bundle();
                        // The receiving fragment reads the key under AuditSynKey, which is a
                        // different name from the ServerAuditSyncKey argument this fragment reads.
                        args.putString("AuditSynKey",mServerAuditSyncKey);
                        frag.setArguments(args);
                        fragmentTransaction.addToBackStack(null);
                        // Custom animations apply only to operations added after this call, so it
                        // must stay ahead of replace.
                        fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                        fragmentTransaction.replace(R.id.containerView, frag,"SummaryReportOps").commit();

                    }
                    catch (Exception e){

                    }
                }
            });
        }
        if(mCancelIV != null){
            mCancelIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        // The cross icon only closes the full-screen image viewer that
                        // AsyncForBitmap opened; it does nothing while the viewer is already
                        // hidden.
                        if(mFullAttachmentLayout.getVisibility() == View.VISIBLE){
                            mFullAttachmentLayout.setVisibility(View.GONE);
                        }
                    }
                    catch (Exception e){

                    }
                }
            });
        }

        return mRootView;
    }
    /**
     * Reads the AnsCount column for one section from the local database, keyed by the section id,
     * the static Constant store and audit ids and mCurrentAuditKey. It returns "0.0" when the
     * query has no rows, and "" when the value is null or empty or when any step throws. It uses
     * its own local adapter instead of the field, so it leaves setAnswersAndPoints' adapter
     * untouched.
     */
    public String getSectionWisePrice(String lSecId){
        String lPoints = "0.0";
        DataBase_Adapter mDBAdapter = null;
        try{
            if(mDBAdapter == null){
                mDBAdapter = new DataBase_Adapter(mContext);
            }
            if(mDBAdapter != null){
                mDBAdapter.open();
                Cursor lAuditCursor = mDBAdapter.fetchAnsPointsPerSection(lSecId, Constant.sStoreID,Constant.sAuditId,mCurrentAuditKey);
                // moveToFirst is false for an empty cursor, so lPoints keeps its "0.0" default in
                // that case.
                if (lAuditCursor != null && lAuditCursor.moveToFirst()) {
                    int lAnswerPoint = lAuditCursor.getColumnIndexOrThrow("AnsCount");
                    do{
                        // Each row overwrites lPoints, so the last row wins; rows holding "3" then
                        // "5" return "5".
                        lPoints = lAuditCursor.getString(lAnswerPoint);
                    }while (lAuditCursor.moveToNext());
                }

                lAuditCursor.close();
                mDBAdapter.close();
            }

            // A null database value makes isEmpty true, so the method falls through and returns ""
            // rather than null.
            if(!TextUtils.isEmpty(lPoints)){
                return lPoints;
            }
        }
        catch (Exception e){

        }
        return "";
    }

    /**
     * Appends a full-width grey header row for a section to mAuditSectionLayout; setData passes
     * the name with its score text already appended.
     */
    private void addSectionTextView(String lSectionText){
        try{
            TextView lTextView = new TextView(mContext);
            LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            lTextView.setLayoutParams(lParam);

            lTextView.setBackgroundColor(getResources().getColor(R.color.auditGreyColor));
            // setTextSize with a plain number uses scaled-pixel units, while setPadding takes raw
            // pixels, so the padding does not scale with screen density.
            lTextView.setTextSize(12);
            lTextView.setTextColor(Color.BLACK);
            lTextView.setPadding(10,10,10,10);
            // The section text is placed inside the HTML as it is, so any tags inside it are
            // interpreted by Html.fromHtml.
            lTextView.setText(Html.fromHtml("<b>"+lSectionText+"</b>"));

            mAuditSectionLayout.addView(lTextView);
        }
        catch (Exception e){

        }
    }
    /**
     * Inflates one labelled row, with the bold label followed by the value, and appends it to
     * lParentLayout. Because the layout is inflated without a parent, the root's layout_
     * attributes are dropped and the LinearLayout's default params apply when the row is added.
     */
    private void addTextViewInLayout(String lTextToShow, LinearLayout lParentLayout,String lType){
        try{
            View v = getLayoutInflater().inflate(R.layout.supervisor_overview_row_layout, null);

            if(v != null){
                TextView lTextView = (TextView) v.findViewById(R.id.row_Id);
                if(lTextView != null){
                    // The case-insensitive match means the "Observations" label from setData takes
                    // this branch, so multi-line observation HTML starts on its own line under the
                    // label. For example, "Dirty floor<br/>" renders as the bold label, then
                    // "Dirty floor" on the next line.
                    if(lType.equalsIgnoreCase("observations")){
                        lTextView.setText(Html.fromHtml("<b>"+ lType + " : </b><br/>" + lTextToShow));
                    }
                    else{
                        // A null lTextToShow is turned into the text null by concatenation, so
                        // missing values appear as "Label : null" rather than as an empty row.
                        lTextView.setText(Html.fromHtml("<b>"+ lType + " : </b>" + lTextToShow));
                    }
                }
                // With a null parent the row is built but silently dropped, and nothing else is
                // affected.
                if(lParentLayout != null){
                    lParentLayout.addView(v);
                }
            }
        }
        catch (Exception e){

        }
    }


    /**
     * All lookups share one try block, so if MainLayout is missing the call on it throws and the
     * later fields stay null; the listener setup in onCreateView null-checks the button and the
     * cross icon for this reason.
     */
    private void instantiateViews(){
        try{
            mMainLayout = (RelativeLayout) mRootView.findViewById(R.id.MainLayout);
            // Hidden until setData runs, so a failed fetch leaves an empty screen rather than
            // half-filled rows.
            mMainLayout.setVisibility(View.GONE);
            mBusinessUnitLayout = (LinearLayout) mRootView.findViewById(R.id.businessUnitLayout);
            mAuditSectionLayout = (LinearLayout) mRootView.findViewById(R.id.auditSectionLayout);
            mAdditionalInformationLayout = (LinearLayout) mRootView.findViewById(R.id.additional_InformationLayout);
            mCancelButton = (Button) mRootView.findViewById(R.id.cancel_Button);
            mFullAttachmentLayout = (RelativeLayout) mRootView.findViewById(R.id.fullAttchmentLayout);
            mCancelIV = (ImageView) mRootView.findViewById(R.id.crossIV);
            mFullIMageIV = (ImageView) mRootView.findViewById(R.id.AttachImageIV);

        }
        catch (Exception e){

        }
    }
    /**
     * Builds one question's block from the local database rather than from the JSON reply. It
     * appends an Answer and a Score row per stored answer, one Comments row that combines the
     * first comment row with the distinct observation rows, and then a divider. The ids must be
     * numeric strings, because Long.parseLong and Long.valueOf throw NumberFormatException
     * otherwise; that exception goes to the outer catch, and any rows already appended remain.
     */
    private void setAnswersAndPoints(String lQusId, String lSecId){
        try{
            if(mDBAdapter == null){
                mDBAdapter = new DataBase_Adapter(mContext);
            }
            mDBAdapter.open();
            Cursor c2 = null;

            // The specific-question query runs only when the section id, the question id and the
            // audit key are all non-empty; the static store and audit ids are not checked here.
            if(!TextUtils.isEmpty(lSecId) && !TextUtils.isEmpty(lQusId) && !TextUtils.isEmpty(mCurrentAuditKey)){
                c2 = mDBAdapter.fetchSpecificAuditQuestion(Long.parseLong(Constant.sStoreID),
                        Long.parseLong(Constant.sAuditId), Long.parseLong(lSecId), Long.parseLong(lQusId),
                        Long.parseLong(mCurrentAuditKey));
            }

            if(c2 == null){
                if(mDBAdapter != null){
                    mDBAdapter.close();
                }
            }

            // getColumnIndexOrThrow throws IllegalArgumentException if the query lacks a column,
            // which jumps to the outer catch before any row is added.
            int iQuesID = c2.getColumnIndexOrThrow("ANSWER_ID");
            int iAnswerText = c2.getColumnIndexOrThrow("ANSWER_TEXT");
            int iAnswerPoint = c2.getColumnIndexOrThrow("ANSWER_POINT");
            int iUniqueIndex = c2.getColumnIndexOrThrow("UniqueID");

            if (c2 != null && c2.moveToFirst()) {
                do {
                    String lAnswerId = c2.getString(iQuesID);
                    String lAnswerText = c2.getString(iAnswerText);
                    String lAnswerPoint = c2.getString(iAnswerPoint);
                    String lUniqueId = c2.getString(iUniqueIndex);

                    // Each answer row yields two layout rows in a fixed order, Answer then Score,
                    // both in the shared section layout.
                    addTextViewInLayout(lAnswerText, mAuditSectionLayout,"Answer");
                    addTextViewInLayout(lAnswerPoint, mAuditSectionLayout,"Score");

                    // UniqueID holds "uniqueId~id~name" entries joined by "@"
                    if(!TextUtils.isEmpty(lUniqueId) ){
                        // For a value such as u1~7~a.jpg@u2~8~b.jpg, splitting on @ takes
                        // u1~7~a.jpg, and splitting that on ~ takes u1, the first entry's unique
                        // id.
                        if(lUniqueId.contains("@")){
                            String[] lArr = lUniqueId.split("@");
                            if(lArr != null && lArr.length > 0){
                                String lIdStr = lArr[0];
                                if(!TextUtils.isEmpty(lIdStr) && lIdStr.contains("~")){
                                    String[] lUnique = lIdStr.split("~");
                                    if(lUnique != null && lUnique.length > 0){
                                        String lActualUniqueId = lUnique[0];
                                    }
                                }
                            }
                        }
                        else{
                            if(!TextUtils.isEmpty(lUniqueId) && lUniqueId.contains("~")){
                                String[] lUnique = lUniqueId.split("~");
                                if(lUnique != null && lUnique.length > 0){
                                    String lActualUniqueId = lUnique[0];
                                }
                            }
                        }
                    }
                } while (c2.moveToNext());
            }

            // The answers cursor and the adapter are closed before the comment query reopens the
            // same adapter instance.
            c2.close();
            mDBAdapter.close();

            ////for comments///////////
            if(mDBAdapter == null){
                mDBAdapter = new DataBase_Adapter(mContext);
            }
            mDBAdapter.open();
            String lCommentsSTR = "";
            JSONArray lCmtArr = new JSONArray();
            Cursor c = mDBAdapter.fetchSpecificAuditComment(Long.valueOf(Constant.sStoreID), Long.valueOf(Constant.sAuditId), Long.valueOf(lSecId),
                    Long.valueOf(lQusId), Long.valueOf(mCurrentAuditKey));

            int iCommenttxt = c.getColumnIndexOrThrow("COMMENT");
            int iCommentType = c.getColumnIndexOrThrow("COMMENT_TYPE");
            int iCommentID = c.getColumnIndexOrThrow("COMMENT_ID");
            // Only the first row of the comment query is read, with no loop, unlike the answers
            // and observations queries.
            if (c != null && c.moveToFirst()) {
                String lCommentId = c.getString(iCommentID);
                String lCommentType = c.getString(iCommentType);
                String lCmtSTR = c.getString(iCommenttxt);
                JSONObject lCmtObj = new JSONObject();

                // Comments whose id is empty or "0" are left out of the displayed text; an id of
                // 12 with the text Late adds "Late<br />".
                if(!TextUtils.isEmpty(lCommentId) && !lCommentId.equalsIgnoreCase("0")){
                    lCommentsSTR = lCommentsSTR + lCmtSTR + "<br />" ;
                }

                lCmtArr.put(lCmtObj);
            }

            c.close();

           ///////for observations

            if(mDBAdapter == null){
                mDBAdapter = new DataBase_Adapter(mContext);
            }
            mDBAdapter.open();

            c2 = null;

            if(!TextUtils.isEmpty(lQusId) && !TextUtils.isEmpty(mCurrentAuditKey)){
                // The distinct-comment query is keyed only by the audit key and the question id,
                // not by store, audit or section.
                c2 = mDBAdapter.fetchdistinctSpecificAuditComment(mCurrentAuditKey, lQusId);
            }

            if(c2 == null){
                if(mDBAdapter != null){
                    mDBAdapter.close();
                }
            }

            iCommenttxt = c2.getColumnIndexOrThrow("COMMENT");
            int iCommentid = c2.getColumnIndexOrThrow("COMMENT_ID");

            if (c2 != null && c2.moveToFirst()) {
                do {
                    String lCmtid = c2.getString(iCommentid);
                    String lCmtText = c2.getString(iCommenttxt);

                    JSONObject lObservationObj = new JSONObject();

                    lObservationObj.put("questID", lQusId);
                    lObservationObj.put("Comments", lCmtText);
                    lObservationObj.put("OtherCommentsID", lCmtid);
                    lObservationObj.put("OtherComments", "");

                    // The same id filter as for comments applies, and observation text is appended
                    // after the comment text. With the comment Late (id 12) and observations
                    // Broken (id 3) and x (id 0), the result is "Late<br />Broken<br />".
                    if(!TextUtils.isEmpty(lCmtid) && !lCmtid.equalsIgnoreCase("0")){
                        lCommentsSTR = lCommentsSTR + lCmtText + "<br />" ;
                    }
                    lCmtArr.put(lObservationObj);
                } while (c2.moveToNext());
            }

            c2.close();
            mDBAdapter.close();

            // One Comments row is always added, even when lCommentsSTR is still empty, in which
            // case the row shows only the label.
            addTextViewInLayout(lCommentsSTR, mAuditSectionLayout,"Comments");

            // The divider closes this question's block so that the next block is visually
            // separate.
            addViewInLayout();
        }
        catch (Exception e){
            // Any failure is logged and the method returns, leaving any rows already added in
            // place.
            e.printStackTrace();

        }
    }
    /**
     * Appends a 1-pixel-high full-width divider to the section layout; the height is in raw
     * pixels, not density-independent units.
     */
    private void addViewInLayout(){
        try{
            View lView = new View(mContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            lView.setLayoutParams(lp);

            lView.setBackgroundColor(getResources().getColor(R.color.lightTextColor));

            mAuditSectionLayout.addView(lView);
        }
        catch (Exception e){

        }
    }
    /**
     * Reveals the main layout and renders the Audit singleton. It first adds the header facts and
     * the total score, then the additional comments, and then, for each section, a header followed
     * by Title, Answer, Score and Observations rows plus attachment links for each question. It
     * relies on parseSupervisorAuditData having filled the singleton first, which is why the JSON
     * task calls it only after parsing.
     */
    private void setData(){
        try{
            // The layout is made visible before any parsing of values, so an exception further
            // down still leaves the screen shown with whatever rows were already added.
            mMainLayout.setVisibility(View.VISIBLE);
            mAudit = Audit.getSingletonInstance();
            if(mAudit != null){
                String lBussinessUnit = mAudit.getmBusinessUnit();
                String lAuditType = mAudit.getmAuditTitle();
                String lAuditStartDate = mAudit.getmAuditVisitDate();
                String lAuditEndDate = mAudit.getAuditEndDate();
                String lAuditor = mAudit.getmAuditEvaluatorName();

                String lTotalScore = mAudit.getmTotalPoints();
                String lEarnedScore = mAudit.getmPointsGOT();
                String lPercentage = mAudit.getmPercentage();

                // Double.valueOf throws for non-numeric text, which aborts the rest of setData
                // through the catch; a total of "0" or "0.0" compares equal to 0.0 and hides the
                // Cancel button that leads to the summary report.
                if(!TextUtils.isEmpty(lTotalScore)){
                    Double lDouble = Double.valueOf(lTotalScore);
                    if(lDouble == 0.0){
                        mCancelButton.setVisibility(View.GONE);
                    }
                }

                addTextViewInLayout(lBussinessUnit, mBusinessUnitLayout, "Business Unit");

                String lBUCOde = mAudit.getmBusinessUnitCode();
                String lPrimaryPerson = mAudit.getmPrimaryPersons();
                String lSecondaryPerson = mAudit.getmSecondaryPerson();

                addTextViewInLayout(lBUCOde, mBusinessUnitLayout,"Business Unit Code");
                addTextViewInLayout(lPrimaryPerson, mBusinessUnitLayout,"Primary Responsible Person");
                addTextViewInLayout(lSecondaryPerson, mBusinessUnitLayout,"Secondary Responsible Person");
                addTextViewInLayout(lAuditType, mBusinessUnitLayout,"Audit Type");
                addTextViewInLayout(lAuditStartDate, mBusinessUnitLayout,"Audit Start Date");
                addTextViewInLayout(lAuditEndDate, mBusinessUnitLayout,"Audit End Date");
                addTextViewInLayout(lAuditor, mBusinessUnitLayout,"Auditor");
                // The score is shown as plain concatenation: earned "45", total "50" and
                // percentage "90" give "45 out of 50 with 90 %".
                addTextViewInLayout(lEarnedScore + " out of "+ lTotalScore+" with " + lPercentage+" %", mBusinessUnitLayout,"Total Score");

                String lAddtionalComments = mAudit.getmAdditionalComments();
                ArrayList<AttachmentModel> lAttachmentModelList = mAudit.getmAttachmentList();
                String lAdditionalAttachments = "";
                if(lAttachmentModelList != null && lAttachmentModelList.size() > 0){
                    // Names are concatenated with no separator, so a.pdf and b.jpg become
                    // a.pdfb.jpg, and empty names are skipped.
                    for(int i = 0;i < lAttachmentModelList.size();i++){
                        String lName = lAttachmentModelList.get(i).getName();
                        if(!TextUtils.isEmpty(lName))
                            lAdditionalAttachments = lAdditionalAttachments+ lName;
                    }
                }
                // The label for the additional-comments row comes from Utility.getLabelNames
                // rather than from a literal.
                addTextViewInLayout(lAddtionalComments, mAdditionalInformationLayout, Utility.getLabelNames("Additional Comments"));

                ArrayList<Section> mSectionList = mAudit.getmSectionsList();

                if(mSectionList != null && mSectionList.size() > 0){
                    for(int i = 0;i < mSectionList.size();i++){
                        Section lSection = mSectionList.get(i);
                        if(lSection != null){
                            String lSectionName = lSection.getmSectionText();
                            String lTotalPoint = lSection.getmPoints();
                            String lPointsG = lSection.getmPointsGot();
                            // The literal ".0" follows the earned points, so the name Hygiene with
                            // 8 of 10 points renders as "Hygiene (8.0 out of 10)".
                            addSectionTextView(lSectionName+" ("+lPointsG+".0 out of "+ lTotalPoint+")");
                            ArrayList<Question> lQuestionList = lSection.getmQuestionsList();
                            if(lQuestionList != null){
                                for(int j = 0;j < lQuestionList.size();j++){
                                    Question lQuestion = lQuestionList.get(j);
                                    if(lQuestion != null){
                                        String lQuestionName = lQuestion.getmQuestionText();
                                        String lActualQuesOrder = lQuestion.getmActualQuestOrder();
                                        // The answer text and points earned are set during parsing
                                        // only when the answer id matched a choice; otherwise they
                                        // are null and the rows read null.
                                        String lQuestionAnswer = lQuestion.getmAnswerText();
                                        String lQuestionPointsGot = lQuestion.getmPointsGot();
                                        String lQuestionPoints = lQuestion.getmPoints();
                                        String lCmtStr = lQuestion.getmCommentsForOverView();
                                        addTextViewInLayout(lQuestionName, mAuditSectionLayout,"Title");
                                        addTextViewInLayout(lQuestionAnswer, mAuditSectionLayout,"Answer");
                                        addTextViewInLayout(lQuestionPointsGot, mAuditSectionLayout,"Score");
                                        // The Observations label takes the line-break branch of
                                        // addTextViewInLayout, and the value is the HTML string of
                                        // all comment texts joined with <br/> during parsing.
                                        addTextViewInLayout(lCmtStr, mAuditSectionLayout,"Observations");

                                        ArrayList<AttachmentModel> lAttachmentmodelList = lQuestion.getAttachmentModelList();
                                        // Parsing always sets a list, possibly an empty one, and
                                        // addHyperlinkTextViewInLayout adds nothing for an empty
                                        // list.
                                        if(lAttachmentmodelList != null){
                                            addHyperlinkTextViewInLayout(mAuditSectionLayout, lAttachmentmodelList);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
        catch (Exception e){

        }
    }

    /**
     * Copies each element of the reply array into the single shared Audit instance, into
     * Constant's static store and audit fields and into this fragment's fields. Every element
     * writes the same targets, so with several elements the last one wins. Missing keys come back
     * from optString as empty strings, and the section and attachment lists are rebuilt from
     * scratch on each element.
     */
    private void parseSupervisorAuditData(JSONArray lData) {
        try{
            if(lData != null){
                // This local shadows the mAudit field; setData fetches the singleton again on its
                // own, so both point to the same shared instance.
                Audit mAudit = Audit.getSingletonInstance();

                if(mAudit != null){
                    for(int i = 0 ; i < lData.length() ;i++){
                        JSONObject lMainObj = lData.optJSONObject(i);
                        if(lMainObj != null){
                            String lAuditSyncKey = lMainObj.optString("auditSynKey");
                            String lAuditVisitDate = lMainObj.optString("auditVisitDate");
                            String lAuditEndDate = lMainObj.optString("auditEndDate");
                            String lAuditStatus = lMainObj.optString("audit_Status");
                            String lComment = lMainObj.optString("aduitAdditionalCmt");
                            String lauditPointGot = lMainObj.optString("auditPointGot");
                            String lTotalPoints = lMainObj.optString("auditTotalPoint");
                            String lPercentage = lMainObj.optString("auditPercentage");

                            mAudit.setmTotalPoints(lTotalPoints);
                            mAudit.setmPointsGOT(lauditPointGot);
                            mAudit.setmPercentage(lPercentage);

                            mAudit.setmAuditStatus(lAuditStatus);
                            mAudit.setmAdditionalComments(lComment);
                            // Only a timestamp containing T is reformatted: the part before the
                            // first T is passed to Utility.parseScheduleDate with the yyyy-MM-dd
                            // input and dd/MM/yyyy output patterns, and any other value, including
                            // an empty one, is stored unchanged.
                            if(!TextUtils.isEmpty(lAuditVisitDate) && lAuditVisitDate.contains("T")){
                                String[] lDateArr = lAuditVisitDate.split("T");
                                if(lDateArr != null && lDateArr.length > 0){
                                    mVisitDate = Utility.parseScheduleDate(lDateArr[0] , "yyyy-MM-dd", "dd/MM/yyyy");
                                }
                                else{
                                    mVisitDate = lAuditVisitDate;
                                }
                            }
                            else{
                                mVisitDate = lAuditVisitDate;
                            }
                            mAudit.setmAuditVisitDate(mVisitDate);

                            if(!TextUtils.isEmpty(lAuditEndDate) && lAuditEndDate.contains("T")){
                                String[] lDateArr = lAuditEndDate.split("T");
                                if(lDateArr != null && lDateArr.length > 0){
                                    mEndDate = Utility.parseScheduleDate(lDateArr[0] , "yyyy-MM-dd", "dd/MM/yyyy");
                                }
                                else{
                                    mEndDate = lAuditEndDate;
                                }
                            }
                            else{
                                mEndDate = lAuditEndDate;
                            }
                            mAudit.setAuditEndDate(mEndDate);
                            // This replaces the key received through the arguments; a reply
                            // without auditSynKey sets it to "", which the Cancel button then
                            // passes on.
                            mServerAuditSyncKey = lAuditSyncKey;

                            JSONArray lHistoryArr = lMainObj.optJSONArray("auditEvalApprovalHistory");
                            // Only the first approval-history entry is read, and its Comments text
                            // is stored as the rejected comments.
                            if(lHistoryArr != null && lHistoryArr.length() > 0){
                                JSONObject lHistoryObj = lHistoryArr.optJSONObject(0);
                                if(lHistoryObj != null){
                                    String lRejectedComments = lHistoryObj.optString("Comments");
                                    mAudit.setmRejectedComments(lRejectedComments);

                                }
                            }
                            JSONObject lAuditMasterObj = lMainObj.optJSONObject("auditMaster");
                            if(lAuditMasterObj != null){
                                String lAuditId = lAuditMasterObj.optString("ID");
                                mAudit.setmAuditID(lAuditId);
                                // Writing the static Constant.sAuditId makes this reply's audit id
                                // the one used by the database queries in getSectionWisePrice and
                                // setAnswersAndPoints.
                                Constant.sAuditId = lAuditId;

                                mAuditName = lAuditMasterObj.optString("Name");
                                mAudit.setmAuditTitle(mAuditName);
                            }

                            JSONObject lAuditEvaluatorObj = lMainObj.optJSONObject("auditEvaluator");
                            if(lAuditEvaluatorObj != null){
                                String lId = lAuditEvaluatorObj.optString("id");
                                mAudit.setmAuditEvaluator(lId);

                                String lAuditorName = lAuditEvaluatorObj.optString("name");
                                mAudit.setmAuditEvaluatorName(lAuditorName);
                            }

                            JSONObject lBusinessUnitObj = lMainObj.optJSONObject("BusinessUnit");
                            if(lBusinessUnitObj != null){
                                mStoreID = lBusinessUnitObj.optString("ID");
                                mStoreName = lBusinessUnitObj.optString("name");


                                mAudit.setmBusinessUnit(mStoreName);
                                // The static store id and name likewise become the values used by
                                // later database lookups keyed on Constant.sStoreID.
                                Constant.sStoreID = mStoreID;
                                Constant.sStoreName = mStoreName;

                                // The inner try keeps a malformed terms array from aborting the
                                // attachments and sections parsed after it.
                                try{
                                    JSONArray lTermsArr = lBusinessUnitObj.optJSONArray("terms");
                                    if(lTermsArr != null){
                                        for(int j = 0;j < lTermsArr.length();j++){
                                            JSONObject lObj = lTermsArr.optJSONObject(j);
                                            if(lObj != null){
                                                String lTitle = lObj.optString("Title");
                                                String lValue = lObj.optString("Value");
                                                if(!TextUtils.isEmpty(lTitle)){
                                                    // Titles are matched case-insensitively; terms with
                                                    // other titles are ignored, and a repeated title
                                                    // overwrites the earlier value.
                                                    if(lTitle.equalsIgnoreCase("Primary Store Code")){
                                                        mAudit.setmBusinessUnitCode(lValue);
                                                    }
                                                    else if(lTitle.equalsIgnoreCase("Primary Responsible Person")){
                                                        mAudit.setmPrimaryPersons(lValue);
                                                    }
                                                    else if(lTitle.equalsIgnoreCase("Secondary Responsible Person")){
                                                        mAudit.setmSecondaryPerson(lValue);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                catch (Exception e){

                                }
                            }

                            JSONArray lMainAttachmentArr = lMainObj.optJSONArray("attachments");
                            // A fresh list is built and stored even when the reply has no
                            // attachments, so attachments from an earlier audit are not kept.
                            ArrayList<AttachmentModel> lAttachmentArrayList = new ArrayList<>();
                            if(lMainAttachmentArr != null){
                                for(int k = 0;k < lMainAttachmentArr.length();k++){
                                    JSONObject lObj = lMainAttachmentArr.optJSONObject(k);
                                    if(lObj != null){
                                        AttachmentModel lmodel = new AttachmentModel();
                                        lmodel.setName(lObj.optString("fileName"));
                                        lmodel.setId(lObj.optString("id"));
                                        lmodel.setAttachmentUniqueID(lObj.optString("attachmentUniqueID"));

                                        lAttachmentArrayList.add(lmodel);
                                    }
                                }
                            }
                            mAudit.setmAttachmentList(lAttachmentArrayList);

                            String lStoreStatus = lMainObj.optString("StoreStatus");
                            mAudit.setmStoreStatus(lStoreStatus);
                            // The section list is always replaced, with an empty list when
                            // "auditEvalSection" is absent, so no previous audit's sections show.
                            JSONArray lSecArr = lMainObj.optJSONArray("auditEvalSection");
                            if(lSecArr == null) lSecArr = new JSONArray();
                            if(lSecArr != null){
                                ArrayList<Section> lSecList = new ArrayList<>();

                                for(int j = 0;j < lSecArr.length();j++){
                                    // A Section is added for every index, so an entry that is not
                                    // a JSON object still yields an empty Section with no name or
                                    // questions.
                                    Section lSection = new Section();
                                    JSONObject lObj = lSecArr.optJSONObject(j);
                                    if(lObj != null){
                                        String lSecId = lObj.optString("sectionID");
                                        String lSecName = lObj.optString("sectionName");
                                        String lSecTotalPoints = lObj.optString("totalPoint");
                                        String lSecGotPoints = lObj.optString("pointGot");

                                        lSection.setmSectionId(lSecId);
                                        lSection.setmPoints(lSecTotalPoints);
                                        lSection.setmSectionText(lSecName);
                                        lSection.setmPointsGot(lSecGotPoints);

                                        JSONObject lProcessObjct = lObj.optJSONObject("process");
                                        if(lProcessObjct != null) {
                                            String lProcessId = lProcessObjct.optString("ID");
                                            String lProcessTitle = lProcessObjct.optString("Title");

                                            lSection.setmProcessId(lProcessId);
                                            lSection.setmProcessName(lProcessTitle);
                                        }

                                        JSONArray lQusArr = lObj.optJSONArray("questions");
                                        if(lQusArr != null){
                                            ArrayList<Question> lQuesList = new ArrayList<>();
                                            for(int k = 0;k < lQusArr.length();k++){
                                                // Unlike sections, a question is added only when its
                                                // entry is a JSON object, so non-object entries are
                                                // skipped.
                                                Question lQuestion = new Question();
                                                JSONObject lQuesObject = lQusArr.optJSONObject(k);
                                                if(lQuesObject != null){
                                                    String lQusId = lQuesObject.optString("iD");
                                                    String lQusName = lQuesObject.optString("name");
                                                    String lPoints = lQuesObject.optString("point");
                                                    String lAnswer = lQuesObject.optString("answer");
                                                    String lSectionId = lQuesObject.optString("sectionID");

                                                    // For a question whose text matches this exact
                                                    // wording, ignoring case, the answer id is forced to
                                                    // "0", so it can only match a choice whose ID is
                                                    // "0".
                                                    if(!TextUtils.isEmpty(lQusName) && lQusName.equalsIgnoreCase("Are invoices matching with the system invoice ?")){
                                                        lAnswer = "0";
                                                    }
                                                    String lQusActualOrder = lQuesObject.optString("actualQuestOrder");

                                                    // The actual order is set only when the reply
                                                    // provides a non-empty value.
                                                    if(!TextUtils.isEmpty(lQusActualOrder)){
                                                        lQuestion.setmActualQuesOrder(lQusActualOrder);
                                                    }

                                                    ArrayList<AttachmentModel> lAttachmentsList = new ArrayList<>();

                                                    String lUniqueId ="";
                                                    JSONArray lAttachmentArr = lQuesObject.optJSONArray("attachments");
                                                    if(lAttachmentArr != null){
                                                        for(int o = 0;o < lAttachmentArr.length();o++){
                                                            AttachmentModel lmodel = new AttachmentModel();
                                                            JSONObject lAttchmentObj = lAttachmentArr.optJSONObject(o);
                                                            if(lAttchmentObj != null){
                                                                lmodel.setName(lAttchmentObj.optString("name"));
                                                                lmodel.setId(lAttchmentObj.optString("id"));
                                                                lmodel.setAttachmentUniqueID(lAttchmentObj.optString("attachmentUniqueID"));
                                                                lmodel.setUrl(lAttchmentObj.optString("url"));

                                                                    if(o == 0){
                                                                        // The first attachment starts the string and later
                                                                        // ones are prefixed with @, so two attachments give
                                                                        // u1~7~a.jpg@u2~8~b.jpg, the same layout that
                                                                        // setAnswersAndPoints splits.
                                                                        lUniqueId = lUniqueId + ""+lAttchmentObj.optString("attachmentUniqueID") + "~" +lAttchmentObj.optString("id") + "~" +lAttchmentObj.optString("name");
                                                                    }
                                                                    else{
                                                                        lUniqueId = lUniqueId + "@"+lAttchmentObj.optString("attachmentUniqueID") + "~" +lAttchmentObj.optString("id") + "~" +lAttchmentObj.optString("name");
                                                                    }
                                                            }
                                                            // A model is added even when the entry is not an
                                                            // object, so it has no name or id and its link row
                                                            // later shows null.
                                                            lAttachmentsList.add(lmodel);
                                                        }
                                                    }
                                                    lQuestion.setAttachmentModelList(lAttachmentsList);

                                                    lQuestion.setmQuestionId(lQusId);
                                                    lQuestion.setmQuestionText(lQusName);
                                                    lQuestion.setmPoints(lPoints);
                                                    lQuestion.setmSectionID(lSectionId);

                                                    ArrayList<Qus_Observation> lObservationsList = new ArrayList<>();
                                                    JSONArray lObservationArr = lQuesObject.optJSONArray("QuestionObservation");
                                                    if(lObservationArr != null){
                                                        for(int m = 0;m < lObservationArr.length();m++){
                                                            Qus_Observation lModel = new Qus_Observation();
                                                            JSONObject lObj1 = lObservationArr.optJSONObject(m);
                                                            if(lObj1 != null){
                                                                lModel.setlID(lObj1.optString("ID"));
                                                                lModel.setlTitle(lObj1.optString("Title"));
                                                            }
                                                            // As with attachments, a non-object observation
                                                            // entry still adds an empty Qus_Observation.
                                                            lObservationsList.add(lModel);
                                                        }
                                                    }
                                                    lQuestion.setmObservationNodelList(lObservationsList);

                                                    JSONArray lChoiceArr = lQuesObject.optJSONArray("questionChocieType");
                                                    if(lChoiceArr != null){
                                                        ArrayList<Qus_Choice_Type> lQusChoiceList = new ArrayList<>();
                                                        for(int n = 0;n < lChoiceArr.length();n++){
                                                            Qus_Choice_Type lModel = new Qus_Choice_Type();
                                                            JSONObject lChoiceObj = lChoiceArr.optJSONObject(n);
                                                            if(lChoiceObj != null){
                                                                String lChoiceId = lChoiceObj.optString("ID");
                                                                String lChoiceText = lChoiceObj.optString("Title");
                                                                String lChoicePoints = lChoiceObj.optString("points");
                                                                String lIsCmtReq = lChoiceObj.optString("IsCmtReq");
                                                                // optBoolean returns false when the flag is missing
                                                                // or cannot be read as a boolean.
                                                                Boolean lIsSubmitToIncharge = lChoiceObj.optBoolean("IsSubmitToManagerIncharge");

                                                                // The answer id is compared with each choice ID
                                                                // ignoring case; the matching choice supplies the
                                                                // displayed answer text and the points earned, and
                                                                // if several match, the last one wins.
                                                                if(!TextUtils.isEmpty(lAnswer) && lAnswer.equalsIgnoreCase(lChoiceId)){
                                                                    lQuestion.setmAnswerText(lChoiceText);
                                                                    lQuestion.setmPointsGot(lChoicePoints);
                                                                }
                                                                lModel.setTitle(lChoiceText);
                                                                lModel.setIsCmtReq(lIsCmtReq);
                                                                lModel.setPoints(lChoicePoints);
                                                                lModel.setId(lChoiceId);
                                                                lModel.setlIsSubmitToIncharge(lIsSubmitToIncharge);
                                                                lQusChoiceList.add(lModel);
                                                            }
                                                        }
                                                        lQuestion.setmQusChoiceList(lQusChoiceList);
                                                    }

                                                    // Every comment's text goes into the overview
                                                    // string, but only comments whose OtherCommentsID is
                                                    // empty or "0" go into the comments list. For
                                                    // example, A with id 0 and B with id 5 give the
                                                    // overview "A<br/>B<br/>" and a list holding only A.
                                                    JSONArray lCommentArr = lQuesObject.optJSONArray("auditEvalComments");
                                                    String lCommentForOverview = "";
                                                    if(lCommentArr != null){
                                                        ArrayList<Comments> lCommentsList = new ArrayList<>();
                                                        for(int l = 0;l < lCommentArr.length();l++){
                                                            Comments lCmtModel = new Comments();
                                                            JSONObject lCmtObj = lCommentArr.optJSONObject(l);
                                                            if(lCmtObj != null){
                                                                String lQuesID = lCmtObj.optString("questID");
                                                                String lComments = lCmtObj.optString("Comments");
                                                                String lOtherComments = lCmtObj.optString("OtherComments");
                                                                String lOtherCommentsId = lCmtObj.optString("OtherCommentsID");

                                                                lCommentForOverview = lCommentForOverview +lComments+"<br/>";
                                                                if(TextUtils.isEmpty(lOtherCommentsId) || lOtherCommentsId.equalsIgnoreCase("0")){
                                                                    lCmtModel.setmCommentText(lComments);
                                                                    lCommentsList.add(lCmtModel);
                                                                }
                                                            }
                                                        }
                                                        // Both values are set only when auditEvalComments is
                                                        // present; a question without that array keeps
                                                        // whatever its Question defaults are.
                                                        lQuestion.setmCommentsForOverView(lCommentForOverview);
                                                        lQuestion.setmCommentsList(lCommentsList);
                                                    }
                                                    lQuesList.add(lQuestion);
                                                }
                                            }
                                            lSection.setmQuestionsList(lQuesList);
                                        }
                                    }
                                    lSecList.add(lSection);
                                }
                                // The section list is replaced as a whole, so the previous audit's
                                // sections do not persist in the singleton.
                                mAudit.setmSectionsList(lSecList);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e){
            // Any unexpected exception stops parsing partway, leaving the singleton partly updated
            // with this reply's values.
            e.printStackTrace();
        }
    }

    /**
     * For a non-empty list, appends a bold Attachment heading, then one underlined row per model
     * whose tag holds the attachment id, then a 2-pixel grey divider. Clicking a row starts
     * AsyncForAttachment with that id, which leads on to AsyncForBitmap and the full-screen
     * viewer.
     */
    private void addHyperlinkTextViewInLayout(LinearLayout lParentLayout, ArrayList<AttachmentModel> lAttachmentModelList){
        try{
            View v = getLayoutInflater().inflate(R.layout.supervisor_overview_row_layout, null);

            if(v != null){
                if(lAttachmentModelList != null && lAttachmentModelList.size() > 0){
                    TextView lTextView = new TextView(mContext);
                    LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    lTextView.setLayoutParams(lp1);
                    // The margins are set on the same params object already attached to the view,
                    // so they still take effect at layout time.
                    lp1.setMargins(15,0,0,0);
                    lTextView.setTextSize(12);
                    lTextView.setTextColor(getResources().getColor(R.color.dark_TextColor));
                    if(lTextView != null){
                        lTextView.setText(Html.fromHtml("<b> Attachment: </b>"));


                    }
                    if(lParentLayout != null){
                        lParentLayout.addView(lTextView);
                    }

                    if(lAttachmentModelList != null && lAttachmentModelList.size() > 0){
                        for(int j = 0;j < lAttachmentModelList.size();j++){
                            AttachmentModel lAttachmentModel = lAttachmentModelList.get(j);
                            if(lAttachmentModel != null){
                                String lImgName = lAttachmentModel.getName();
                                String lId = lAttachmentModel.getId();
                                TextView lImageTV = new TextView(mContext);
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                                lp.setMargins(20,0,0,0);
                                lImageTV.setLayoutParams(lp);
                                lImageTV.setTextSize(12);
                                lImageTV.setText(Html.fromHtml("<U>"+lImgName+"</U>"));
                                // The tag carries the attachment id to the click handler; a model
                                // with a null id leaves the tag null, so the click sends no
                                // request.
                                lImageTV.setTag(lId);
                                lImageTV.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try{
                                            if(lImageTV.getTag() != null){
                                                String lImageId = lImageTV.getTag().toString();
                                                // Each click starts a new fetch, and the loader
                                                // dialog shown in onPreExecute blocks the screen
                                                // until the reply returns.
                                                new AsyncForAttachment().execute(lImageId);
                                            }
                                        }
                                        catch (Exception e){

                                        }
                                    }
                                });
                                lParentLayout.addView(lImageTV);
                            }
                        }
                    }

                    View lView = new View(mContext);
                    // The divider height of 2 is in raw pixels.
                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,2);
                    lView.setLayoutParams(lp2);
                    lView.setBackgroundColor(getResources().getColor(R.color.auditGreyColor));
                    lParentLayout.addView(lView);
                }
            }
        }
        catch (Exception e){

        }
    }
    /**
     * Decodes the Base64 image text returned for an attachment into a Bitmap off the UI thread and
     * then shows it in the full-screen viewer.
     */
    private class AsyncForBitmap extends AsyncTask<String, Integer, Bitmap>
    {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            try {

                // Base64.decode throws IllegalArgumentException on malformed input, and
                // decodeByteArray returns null for bytes that are not an image; both cases end
                // with a null result and the placeholder image.
                byte[] bytesImage= Base64.decode(params[0], Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(bytesImage, 0, bytesImage.length);
            } catch (Exception e) {

            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if(result != null){
                BitmapDrawable background = new BitmapDrawable(result);
                mFullIMageIV.setImageDrawable(background);
            }
            else{
                // The viewer still opens with a placeholder drawable when decoding fails, so the
                // user gets a response to the tap either way.
                mFullIMageIV.setImageResource(R.drawable.test_profile);
            }

            mFullAttachmentLayout.setVisibility(View.VISIBLE);
            // A new PhotoViewAttacher is attached on each display, and update makes it recompute
            // its zoom matrix for the drawable just set.
            photoViewAttacher = new PhotoViewAttacher(mFullIMageIV);
            photoViewAttacher.update();

        }
    }

    /**
     * Fetches one attachment's content by id; the URL path carries the method name from Constant,
     * the session token, the id and a final segment.
     */
    private class AsyncForAttachment extends AsyncTask<String, Integer, String>
    {
        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {
            String response = null;
            try {
                response = Utility.getDataWithoutToken(Constant.sURL+"/api/GRC/"+ Constant.mGetAttachemntById+"/"+mToken+"/"+params[0]+"/final");
            } catch (Exception e) {

            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);
            // The exact text "Unable to connect" is treated as a connection failure and shown as a
            // short snackbar; a null or empty reply only dismisses the loader.
            if(!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")){
                Utility.showSnackBarShort(mRootView, mContext,Utility.getVisibleFragment(mContext));
            }
            else if(!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")){
                // A non-empty reply other than the literal text null is treated as Base64 image
                // data and handed to AsyncForBitmap.
                if(!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("null")){
                    new AsyncForBitmap().execute(result);
                }
            }
        }
    }

    /**
     * Fetches the audit by sync key, then parses and renders it; this is the task that
     * onCreateView starts.
     */
    private class AsyncForSupervisorAuditJSON extends AsyncTask<String, Integer, String>
    {
        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {
            String response = null;
            try {
                // params[0] is the sync key from the arguments, placed after the token in the URL
                // path.
                response = Utility.getDataWithoutToken(Constant.sURL+"/api/GRCAudit/"+ Constant.mgetSupervisorAuditMethod+"/"+mToken+"/"+params[0]);
            } catch (Exception e) {

            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);
            if(!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")){
                // A connection failure uses the long snackbar, whereas attachment fetches use the
                // short one.
                Utility.showSnackBar(mRootView, mContext,Utility.getVisibleFragment(mContext));
            }
            else if(!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")){
                // Utility.parseWebResponseAndGetDataArr extracts the data array from the reply;
                // parseSupervisorAuditData checks for null, so calling it with a null result does
                // nothing.
                JSONArray lData = Utility.parseWebResponseAndGetDataArr(result , mContext);

                parseSupervisorAuditData(lData);
                // A failed or empty reply leaves the layout hidden instead of showing the audit
                // that the singleton still holds from before.
                if(lData != null && lData.length() > 0){
                    setData();
                }
            }
        }
    }
}
