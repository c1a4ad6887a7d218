/*
 * Shows the detail overview of one audit task for action plan approval. When the view is created
 * it sets up HomeActivity's shared header views and reads the task key and token. It then fetches
 * the task details on a background thread. parseData turns the returned JSON into the audit model:
 * sections, questions, choices, observations and attachments. setData then appends text rows for
 * that model into three LinearLayouts. Tapping an attachment name fetches the file as Base64 text
 * and decodes it off the UI thread, then shows it in a zoomable full-size overlay; the cancel
 * button pushes SummaryReportOps for the same task.
 */
package grc.srtek.com.smartgrc.opsManager;

import android.content.Context;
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
import grc.srtek.com.smartgrc.Audit.Model.Question;
import grc.srtek.com.smartgrc.Audit.Model.Qus_Choice_Type;
import grc.srtek.com.smartgrc.Audit.Model.Qus_Observation;
import grc.srtek.com.smartgrc.Audit.Model.Section;
import grc.srtek.com.smartgrc.Constant;
import grc.srtek.com.smartgrc.HomeActivity;
import grc.srtek.com.smartgrc.R;
import grc.srtek.com.smartgrc.SmartGRCApplication;
import grc.srtek.com.smartgrc.Utility;
import grc.srtek.com.smartgrc.model.ActionPlan_AuditModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Fragment that owns both the audit rows and the attachment overlay; every network result comes
 * back through an AsyncTask's onPostExecute, so all view changes happen on the UI thread.
 */
public class ActionPlan_OverView_Fragment extends Fragment {

    /**
     * Root of supervisor_overview_fragment; instantiateViews searches it, and the snackbars use it
     * as their anchor.
     */
    View mRootView;
    /**
     * Row containers: header facts and total score, then section and question rows, then
     * additional comments. setData and its helpers only append to them.
     */
    LinearLayout mBusinessUnitLayout, mAuditSectionLayout, mAdditionalInformationLayout;
    Context mContext;
    /**
     * mFullAttachmentLayout is the full-size image overlay that AsyncForBitmap shows and the cross
     * icon hides; mMainLayout is made visible once setData runs.
     */
    RelativeLayout mFullAttachmentLayout, mMainLayout;
    ImageView mCancelIV, mFullIMageIV;
    /**
     * Replaced with a new attacher each time an attachment image is shown, so pinch zoom acts on
     * the current drawable.
     */
    PhotoViewAttacher photoViewAttacher;
    /**
     * Filled by parseData and read back by setData; it is the object returned by
     * ActionPlan_AuditModel.getSingletonInstance.
     */
    ActionPlan_AuditModel mAuditModel;
    Button mCancelButton;
    /**
     * mTaskID comes from the "ServerAuditSyncKey" argument; it ends the details request path and
     * is handed on to SummaryReportOps.
     */
    String mTaskID, mAuditName, mEndDate, mVisitDate, mStoreName, mStoreID;
    /**
     * mToken comes from the application object and is a path segment of both the details and the
     * attachment requests; mType comes from the "Type" argument.
     */
    String mType, mUserType = "", mToken;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to its
        // container itself.
        mRootView = inflater.inflate(R.layout.supervisor_overview_fragment, container, false);
        mContext = getActivity();
        // Views are looked up before the fetch starts, so parseData and setData find every field
        // set when the response arrives.
        instantiateViews();
        // With no arguments, mTaskID stays null and the request path then carries the text null in
        // its place.
        if (getArguments() != null) {
            mTaskID = getArguments().getString("ServerAuditSyncKey");
            mType = getArguments().getString("Type");
        }
        // Token and user type are read before the AsyncTask starts, since doInBackground builds
        // its URL from mToken.
        SmartGRCApplication lApp = (SmartGRCApplication) mContext.getApplicationContext();
        if (lApp != null) {
            mToken = lApp.getToken();
            mUserType = lApp.getUserType();
        }
        // The cast requires the host activity to be HomeActivity; the header views below are
        // static fields of that class shared by every screen.
        HomeActivity lActivity = (HomeActivity) mContext;
        if (lActivity != null) {
            // Back, title and profile icons are shown; the no-record, location, final assessment
            // and filter icons are hidden. Each view is null-checked because it may not have been
            // created.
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
        // Starts the details request; the loader appears in onPreExecute, and rows are added only
        // after the response is parsed.
        new AsyncForDashboardGetUploadData().execute("");
        if (mCancelButton != null) {
            mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The transaction runs on the host's support fragment manager; any
                        // exception, for example when getActivity returns null after detach, is
                        // swallowed and the tap does nothing.
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        SummaryReportOps frag = new SummaryReportOps();
                        Bundle args = new Bundle();
                        // SummaryReportOps reads the task key under "AuditSynKey", a different key
                        // from the one this fragment reads its own key under.
                        args.putString("AuditSynKey", mTaskID);
                        frag.setArguments(args);
                        // Because of the back stack entry, pressing back removes SummaryReportOps
                        // and shows this fragment again.
                        fragmentTransaction.addToBackStack(null);
                        // Custom animations apply only to operations added after this call, so it
                        // has to come before add.
                        fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                        // add, not replace, keeps this fragment and its rows alive underneath
                        // SummaryReportOps.
                        fragmentTransaction.add(R.id.containerView, frag, "SummaryReportOps").commit();
                    } catch (Exception e) {
                    }
                }
            });
        }
        // Closes the full-size attachment overlay opened by AsyncForBitmap, as in Audit_Overview.
        if (mCancelIV != null) {
            mCancelIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hiding the overlay leaves the last bitmap in mFullIMageIV until the next
                    // AsyncForBitmap result replaces it.
                    mFullAttachmentLayout.setVisibility(View.GONE);
                }
            });
        }
        return mRootView;
    }

    private void instantiateViews() {
        // The casts must match the view types in supervisor_overview_fragment, or a
        // ClassCastException is thrown during onCreateView.
        mBusinessUnitLayout = (LinearLayout) mRootView.findViewById(R.id.businessUnitLayout);
        mAuditSectionLayout = (LinearLayout) mRootView.findViewById(R.id.auditSectionLayout);
        mAdditionalInformationLayout = (LinearLayout) mRootView.findViewById(R.id.additional_InformationLayout);
        mFullAttachmentLayout = (RelativeLayout) mRootView.findViewById(R.id.fullAttchmentLayout);
        mCancelIV = (ImageView) mRootView.findViewById(R.id.crossIV);
        mFullIMageIV = (ImageView) mRootView.findViewById(R.id.AttachImageIV);
        mMainLayout = (RelativeLayout) mRootView.findViewById(R.id.MainLayout);
        mCancelButton = (Button) mRootView.findViewById(R.id.cancel_Button);
    }


    //method used to parse the webservice data
    private void parseData(JSONArray lDataArr) {
        // Walks the response from each audit object down to its sections, each section's
        // questions, and each question's choices, observations and attachments. optString gives an
        // empty string for missing keys, so absent fields are stored as "" and not null. Any
        // exception is swallowed and leaves the screen without rows.
        try {
            if (lDataArr != null) {
                // Every audit object in the array is written through the setters of the same model
                // reference obtained on the next lines.
                for (int i = 0; i < lDataArr.length(); i++) {
                    JSONObject lAuditObject = lDataArr.optJSONObject(i);
                    if (lAuditObject != null) {
                        // The model comes from getSingletonInstance, not from a constructor, so
                        // its values can be read by other screens that use that accessor.
                        mAuditModel = ActionPlan_AuditModel.getSingletonInstance();
                        if (mAuditModel != null) {
                            String lAuditCreatedOn = lAuditObject.optString("auditCreatedOn");
                            String lAuditEndDate = lAuditObject.optString("auditEndDate");
                            String lAuditorName = lAuditObject.optString("auditorName");
                            String lAuditVisitDate = lAuditObject.optString("auditVisitDate");
                            // Scores and the additional comment are stored as the raw strings from
                            // the server; setData formats them only by concatenation.
                            mAuditModel.setmPointsGOT(lAuditObject.optString("auditPointGot"));
                            mAuditModel.setmTotalPoints(lAuditObject.optString("auditTotalPoint"));
                            mAuditModel.setmPercentage(lAuditObject.optString("auditPercentage"));
                            mAuditModel.setmAuditEvaluatorName(lAuditorName);
                            mAuditModel.setmAdditionalComments(lAuditObject.optString("aduitAdditionalCmt"));
                            if (!TextUtils.isEmpty(lAuditCreatedOn) && lAuditCreatedOn.contains("T")) {
                                String[] lArr = lAuditCreatedOn.split("T");
                                if (lArr != null && lArr.length > 0) {
                                    lAuditCreatedOn = lArr[0];
                                }
                                Utility.parseScheduleDate(lAuditCreatedOn, "yyyy-MM-dd", "dd-MM-yyyy");
                            }

                            // Keeps only the part before "T" of a value such as
                            // yyyy-MM-ddTHH:mm:ss, then reformats it from yyyy-MM-dd to
                            // dd-MM-yyyy. Without a "T" the end date is stored as it came.
                            if (!TextUtils.isEmpty(lAuditEndDate) && lAuditEndDate.contains("T")) {
                                String[] lArr = lAuditEndDate.split("T");
                                if (lArr != null && lArr.length > 0) {
                                    lAuditEndDate = lArr[0];
                                }
                                lAuditEndDate = Utility.parseScheduleDate(lAuditEndDate, "yyyy-MM-dd", "dd-MM-yyyy");
                            }
                            mAuditModel.setmAuditEndDate(lAuditEndDate);

                            // Same trimming and reformatting as the end date; a value without "T"
                            // stores the visit date as it came.
                            if (!TextUtils.isEmpty(lAuditVisitDate) && lAuditVisitDate.contains("T")) {
                                String[] lArr = lAuditVisitDate.split("T");
                                if (lArr != null && lArr.length > 0) {
                                    lAuditVisitDate = lArr[0];
                                }
                                lAuditVisitDate = Utility.parseScheduleDate(lAuditVisitDate, "yyyy-MM-dd", "dd-MM-yyyy");
                            }
                            mAuditModel.setmAuditVisitDate(lAuditVisitDate);
                            JSONObject lAuditorObj = lAuditObject.optJSONObject("auditEvaluator");
                            if (lAuditorObj != null) {
                                String lAuditorAName = lAuditorObj.optString("name");
                            }
                            // optJSONObject gives null when BusinessUnit is missing or not an
                            // object; the store name is then cleared so no earlier audit's shows.
                            JSONObject lJSONObjBusinessUnit = lAuditObject.optJSONObject("BusinessUnit");
                            if (lJSONObjBusinessUnit != null && lJSONObjBusinessUnit.length() > 0) {
                                String lId = lJSONObjBusinessUnit.optString("ID");
                                String lBusinessUnitName = lJSONObjBusinessUnit.optString("name");
                                mAuditModel.setmStoreName(lBusinessUnitName);
                            } else {
                                mAuditModel.setmStoreName("");
                            }
                            // Same rule as BusinessUnit: a missing auditMaster object clears the
                            // audit's ID and title, and the sections are still read.
                            JSONObject lJSONObjAuditMaster = lAuditObject.optJSONObject("auditMaster");
                            if (lJSONObjAuditMaster != null && lJSONObjAuditMaster.length() > 0) {
                                String lAuditId = lJSONObjAuditMaster.optString("ID");
                                String lAuditName = lJSONObjAuditMaster.optString("Name");
                                mAuditName = lAuditName;
                                mAuditModel.setmAuditID(lAuditId);
                                mAuditModel.setmAuditTitle(lAuditName);
                            } else {
                                mAuditModel.setmAuditID("");
                                mAuditModel.setmAuditTitle("");
                            }
                            // A fresh list is attached before any section is parsed, so an audit
                            // object without auditEvalSection leaves an empty list and not an
                            // earlier one. Sections added afterwards show up through the same
                            // reference.
                            ArrayList<Section> lSectionsList = new ArrayList<>();
                            mAuditModel.setmSectionsList(lSectionsList);
                            JSONArray lSecArr = lAuditObject.optJSONArray("auditEvalSection");
                            if (lSecArr != null) {
                                for (int j = 0; j < lSecArr.length(); j++) {
                                    // A Section is created for each index but added to the list
                                    // only when that entry is a JSON object.
                                    Section lSectionModel = new Section();
                                    JSONObject lSecObj = lSecArr.optJSONObject(j);
                                    if (lSecObj != null) {
                                        String lId = lSecObj.optString("sectionID");
                                        String lName = lSecObj.optString("sectionName");
                                        String lPoints = lSecObj.optString("point");
                                        lSectionModel.setmSectionId(lId);
                                        lSectionModel.setmSectionText(lName);
                                        lSectionModel.setmPoints(lPoints);
                                        lSectionModel.setmPointsGot(lSecObj.optString("pointGot"));
                                        JSONArray lQuesArr = lSecObj.optJSONArray("questions");
                                        // A new question list per section; it is attached to the
                                        // section only when the questions array exists.
                                        ArrayList<Question> lQuestionsList = new ArrayList<>();
                                        if (lQuesArr != null) {
                                            for (int k = 0; k < lQuesArr.length(); k++) {
                                                Question lQuestion = new Question();
                                                JSONObject lQuesObject = lQuesArr.optJSONObject(k);
                                                if (lQuesObject != null) {
                                                    String lQuesId = lQuesObject.optString("iD");
                                                    String lQuesTitle = lQuesObject.optString("name");
                                                    String lQuesPts = lQuesObject.optString("point");
                                                    String lactualQuestOrder = lQuesObject.optString("actualQuestOrder");
                                                    lQuestion.setmActualQuesOrder(lactualQuestOrder);
                                                    lQuestion.setmQuestionId(lQuesId);
                                                    lQuestion.setmQuestionText(lQuesTitle);
                                                    lQuestion.setmPoints(lQuesPts);
                                                    // Each question keeps the sectionID of the section
                                                    // that contains it.
                                                    lQuestion.setmSectionID(lId);

                                                    // optInt gives 0 when QOrder is missing or not
                                                    // a number.
                                                    lQuestion.setmQuestionOrder(lQuesObject.optInt("QOrder"));
                                                    // The choice list is attached only when
                                                    // questionChoiceType is an array; otherwise the
                                                    // question keeps whatever choice list Question
                                                    // starts with.
                                                    ArrayList<Qus_Choice_Type> lChoiceTypeList = new ArrayList<>();
                                                    JSONArray lChoiceArr = lQuesObject.optJSONArray("questionChoiceType");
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
                                                                lChoiceModel.setIsCmtReq(lChoiceIsCmtReq);
                                                                lChoiceModel.setPoints(lChoicePoints);

                                                                lChoiceTypeList.add(lChoiceModel);
                                                            }
                                                        }
                                                        lQuestion.setmQusChoiceList(lChoiceTypeList);
                                                    }
                                                    // Each observation keeps its ID, Title, COMMENTS and
                                                    // RGMAction. setData later shows the last three as
                                                    // the Observation, Comment and RGM Action rows.
                                                    JSONArray lObservationArr = lQuesObject.optJSONArray("QuestionObservation");
                                                    ArrayList<Qus_Observation> lObservationModelList = new ArrayList<>();
                                                    if (lObservationArr != null) {
                                                        for (int j1 = 0; j1 < lObservationArr.length(); j1++) {
                                                            Qus_Observation lComntModel = new Qus_Observation();
                                                            JSONObject lCmntObj = lObservationArr.optJSONObject(j1);
                                                            if (lCmntObj != null) {
                                                                String lCmntId = lCmntObj.optString("ID");
                                                                String lCmntTitle = lCmntObj.optString("Title");
                                                                String lCommnet = lCmntObj.optString("COMMENTS");
                                                                String lRgmAction = lCmntObj.optString("RGMAction");
                                                                lComntModel.setlRGMAction(lRgmAction);
                                                                lComntModel.setlID(lCmntId);
                                                                lComntModel.setlTitle(lCmntTitle);
                                                                lComntModel.setlComment(lCommnet);

                                                                lObservationModelList.add(lComntModel);
                                                            }
                                                        }
                                                        lQuestion.setmObservationNodelList(lObservationModelList);
                                                        // The attachment id read here becomes the view tag
                                                        // in addHyperlinkTextViewInLayout and is then the id
                                                        // sent to the attachment request.
                                                        JSONArray lAttachmentArray = lQuesObject.optJSONArray("attachments");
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
                // The raw response array is kept on the model next to the parsed fields.
                mAuditModel.setlDataArr(lDataArr);
            }
            // setData runs only if a model was obtained, which needs at least one non-null audit
            // object in the array.
            if (mAuditModel != null) {
                setData();
            }
        } catch (Exception e) {

        }
    }

    //method used to add row in the linearlayout
    private void addTextViewInLayout(String lTextToShow, LinearLayout lParentLayout, String lType) {
        // Inflates one supervisor_overview_row_layout row per call and appends it. The label is
        // bold and followed by " : ", so ("Pune", layout, "Business Unit") gives "Business Unit :
        // Pune".
        try {
            // Inflating with a null parent leaves the row without parent layout params until
            // addView gives it the parent's defaults.
            View v = getLayoutInflater().inflate(R.layout.supervisor_overview_row_layout, null);
            if (v != null) {
                TextView lTextView = (TextView) v.findViewById(R.id.row_Id);
                if (lTextView != null) {
                    // The value is passed through Html.fromHtml together with the label, so markup
                    // inside server text is interpreted as well.
                    lTextView.setText(Html.fromHtml("<b>" + lType + " : </b>" + lTextToShow));
                }
                if (lParentLayout != null) {
                    lParentLayout.addView(v);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //method used to add line in the end od observation
    private void addViewInLayout() {
        // Appends a full-width 1px divider in lightTextColor to the section layout.
        try {
            View lView = new View(mContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            lView.setLayoutParams(lp);
            lView.setBackgroundColor(getResources().getColor(R.color.lightTextColor));
            mAuditSectionLayout.addView(lView);
        } catch (Exception e) {
        }
    }

    //method used to add clickable text on Attchment
    private void addHyperlinkTextViewInLayout(LinearLayout lParentLayout, final ArrayList<AttachmentModel> lAttachmentModelList) {
        // Builds a bold "Attachment:" heading, then one underlined, clickable name per attachment,
        // then a 2px grey divider. A null or empty list adds nothing at all, not even the heading.
        try {
            View v = getLayoutInflater().inflate(R.layout.supervisor_overview_row_layout, null);
            if (v != null && lAttachmentModelList != null && lAttachmentModelList.size() > 0) {
                TextView lTextView = new TextView(mContext);
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lTextView.setLayoutParams(lp1);
                // The margin is set after setLayoutParams, but the view holds this same params
                // object, so the 15px left indent still applies at layout.
                lp1.setMargins(15, 0, 0, 0);
                lTextView.setTextSize(12f);
                lTextView.setTextColor(getResources().getColor(R.color.dark_TextColor));
                if (lTextView != null) {
                    lTextView.setText(Html.fromHtml("<b> Attachment: </b>"));
                }
                if (lParentLayout != null) {
                    lParentLayout.addView(lTextView);
                }
                if (lAttachmentModelList != null && lAttachmentModelList.size() > 0) {
                    for (int j = 0; j < lAttachmentModelList.size(); j++) {
                        AttachmentModel lAttachmentModel = lAttachmentModelList.get(j);
                        if (lAttachmentModel != null) {
                            String lImgName = lAttachmentModel.getName();
                            String lId = lAttachmentModel.getId();

                            // Each name gets its own TextView, indented 20px, so each row has its
                            // own click target.
                            final TextView lImageTV = new TextView(mContext);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            lp.setMargins(20, 0, 0, 0);
                            lImageTV.setLayoutParams(lp);
                            lImageTV.setTextSize(12f);
                            lImageTV.setText(Html.fromHtml("<U>" + lImgName + "</U>"));

                            // The attachment id is stored as the view tag; the click handler reads
                            // it back instead of capturing the model.
                            lImageTV.setTag(lId);
                            lImageTV.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        if (lImageTV.getTag() != null) {
                                            String lImageId = lImageTV.getTag().toString();
                                            // Each tap starts a new fetch, so tapping quickly
                                            // twice runs two requests and two decodes, and
                                            // whichever finishes last is shown.
                                            new AsyncForAttachment().execute(lImageId);
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                            });
                            lParentLayout.addView(lImageTV);
                        }
                    }
                }
                View lView = new View(mContext);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 2);
                lView.setLayoutParams(lp);
                lView.setBackgroundColor(getResources().getColor(R.color.auditGreyColor));
                // The grey divider closes one question's attachment block before the next
                // question's rows.
                lParentLayout.addView(lView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //method used to set the data
    private void setData() {
        try {
            // The main layout is made visible before any rows are added, so it shows even if a
            // later step throws.
            mMainLayout.setVisibility(View.VISIBLE);
            // Rows are appended and never cleared, so each call adds a full copy. Each
            // onCreateView inflates a new view and starts exactly one fetch.
            if (mAuditModel != null) {
                String lBussinessUnit = mAuditModel.getmStoreName();
                String lAuditType = mAuditModel.getmAuditTitle();
                String lAuditStartDate = mAuditModel.getmAuditVisitDate();
                String lAuditEndDate = mAuditModel.getmAuditEndDate();
                String lAuditor = mAuditModel.getmAuditEvaluatorName();
                String lTotalScore = mAuditModel.getmTotalPoints();
                String lEarnedScore = mAuditModel.getmPointsGOT();
                String lPercentage = mAuditModel.getmPercentage();
                // Double.valueOf throws on a non-numeric total; the button is then left as it is
                // and rendering goes on.
                if (!TextUtils.isEmpty(lTotalScore)) {
                    try {
                        Double lDouble = Double.valueOf(lTotalScore);
                        if (lDouble == 0.0) {
                            mCancelButton.setVisibility(View.GONE);
                        }
                    } catch (NumberFormatException e) {
                    }
                }
                // The header rows always appear in this order: business unit, audit type, start
                // (visit) date, end date, auditor, then score.
                addTextViewInLayout(lBussinessUnit, mBusinessUnitLayout, "Business Unit");
                addTextViewInLayout(lAuditType, mBusinessUnitLayout, "Audit Type");
                addTextViewInLayout(lAuditStartDate, mBusinessUnitLayout, "Audit Start Date");
                addTextViewInLayout(lAuditEndDate, mBusinessUnitLayout, "Audit End Date");
                addTextViewInLayout(lAuditor, mBusinessUnitLayout, "Auditor");
                // With pointGot 7, total 10 and percentage 70, the row reads "Total Score : 7 out
                // of 10 with 70 %".
                addTextViewInLayout(lEarnedScore + " out of " + lTotalScore + " with " + lPercentage + " " + "%", mBusinessUnitLayout, "Total Score");
                String lAddtionalComments = mAuditModel.getmAdditionalComments();
                ArrayList<AttachmentModel> lAttachmentModelList = mAuditModel.getmAttachmentList();
                String lAdditionalAttachments = "";
                if (lAttachmentModelList != null && lAttachmentModelList.size() > 0) {
                    for (int i = 0; i < lAttachmentModelList.size(); i++) {
                        String lName = lAttachmentModelList.get(i).getName();
                        if (!TextUtils.isEmpty(lName)) {
                            lAdditionalAttachments = lAdditionalAttachments + lName;
                        }
                    }
                }
                // The label text goes through Utility.getLabelNames before it is shown.
                addTextViewInLayout(lAddtionalComments, mAdditionalInformationLayout, Utility.getLabelNames("Additional Comments"));
                ArrayList<Section> mSectionList = mAuditModel.getmSectionsList();
                if (mSectionList != null && mSectionList.size() > 0) {
                    // For each section: a grey header row, then for each question a Title row,
                    // three rows for each observation, and that question's attachment block.
                    for (int i = 0; i < mSectionList.size(); i++) {
                        Section lSection = mSectionList.get(i);
                        if (lSection != null) {
                            String lSectionName = lSection.getmSectionText();
                            String lTotalPoint = lSection.getmPoints();
                            String lPointsG = lSection.getmPointsGot();
                            // ".0" is appended to the raw points-got text, so pointGot "8" with
                            // point "10" and name "Hygiene" gives "Hygiene (8.0 out of 10)".
                            addSectionTextView(lSectionName + " (" + lPointsG + ".0" + " out of " + lTotalPoint + ")");
                            ArrayList<Question> lQuestionList = lSection.getmQuestionsList();
                            if (lQuestionList != null) {
                                for (int j = 0; j < lQuestionList.size(); j++) {
                                    Question lQuestion = lQuestionList.get(j);
                                    if (lQuestion != null) {
                                        String lQuestionName = lQuestion.getmQuestionText();
                                        String lActualQuestionOrder = lQuestion.getmActualQuestOrder();
                                        String lPoints = lQuestion.getmPoints();
                                        String lCommentsTOOverViewList = lQuestion.getmCommentsForOverView();
                                        addTextViewInLayout(lQuestionName, mAuditSectionLayout, "Title");
                                        ArrayList<Qus_Observation> lObservationList = lQuestion.getmObservationNodelList();
                                        if (lObservationList != null) {
                                            for (int m = 0; m < lObservationList.size(); m++) {
                                                Qus_Observation lQusObservation = lObservationList.get(m);
                                                if (lQusObservation != null) {
                                                    String lObservation = lQusObservation.getlTitle();
                                                    String lComment = lQusObservation.getlComment();
                                                    String lRGMAction = lQusObservation.getlRGMAction();
                                                    addTextViewInLayout(lObservation, mAuditSectionLayout, "Observation");
                                                    addTextViewInLayout(lComment, mAuditSectionLayout, "Comment");
                                                    addTextViewInLayout(lRGMAction, mAuditSectionLayout, "RGM Action");
                                                }
                                            }
                                        }
                                        ArrayList<AttachmentModel> lAttachmentmodelList = lQuestion.getAttachmentModelList();
                                        // Questions whose attachment list is null get no
                                        // attachment block; the helper also skips empty lists.
                                        if (lAttachmentmodelList != null) {
                                            addHyperlinkTextViewInLayout(mAuditSectionLayout, lAttachmentmodelList);
                                        }
                                    }
                                }
                            }

                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //method used to add Section
    private void addSectionTextView(String lSectionText) {
        // Section header: full-width bold black 12sp text on auditGreyColor with 10px padding,
        // appended to mAuditSectionLayout.
        try {
            TextView lTextView = new TextView(mContext);
            LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lTextView.setLayoutParams(lParam);
            lTextView.setBackgroundColor(getResources().getColor(R.color.auditGreyColor));
            lTextView.setTextSize(12f);
            lTextView.setTextColor(Color.BLACK);
            lTextView.setPadding(10, 10, 10, 10);
            lTextView.setText(Html.fromHtml("<b>" + lSectionText + "</b>"));
            mAuditSectionLayout.addView(lTextView);
        } catch (Exception e) {

        }
    }

    //this ASynctask is used to get the data
    private class AsyncForDashboardGetUploadData extends AsyncTask<String, Integer, String> {
        /**
         * The loader is shown before the request and dismissed in onPostExecute whatever the
         * outcome.
         */
        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null if the request throws; onPostExecute then does nothing beyond dismissing
            // the loader, and no rows are shown.
            String lResponse = null;
            try {
                // The path is base URL, "/api/GRC/", the task-details endpoint, the token,
                // "Actionplanapprover" and the task key, each separated by "/".
                if (!TextUtils.isEmpty(mType) && mType.equalsIgnoreCase("received")) {
                    lResponse = Utility.getDataWithoutToken(Constant.sURL + "/api/GRC/" + Constant.mGetDueTaskDetails + "/" + mToken + "/Actionplanapprover/" + mTaskID);
                } else {
                    lResponse = Utility.getDataWithoutToken(Constant.sURL + "/api/GRC/" + Constant.mGetDueTaskDetails + "/" + mToken + "/Actionplanapprover/" + mTaskID);
                }
            } catch (Exception e) {
            }
            return lResponse;
        }

        @Override
        protected void onPostExecute(String s) {
            Utility.dismissLoader(mContext);
            // "Unable to connect" compared ignoring case shows the snackbar. Any other non-empty
            // text is unpacked into a data array and parsed, and null or empty text changes
            // nothing on screen.
            if (!TextUtils.isEmpty(s) && s.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            } else if (!TextUtils.isEmpty(s) && !s.equalsIgnoreCase("Unable to connect")) {
                // parseData accepts a null array: it skips the loop, and because mAuditModel is
                // still unset, setData is not reached.
                JSONArray lData = Utility.parseWebResponseAndGetDataArr(s, mContext);
                parseData(lData);
            }
        }
    }

    //this ASynctask is used to get the Attachment
    private class AsyncForAttachment extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {
            String lResponse = null;
            try {
                // The path is base URL, "/api/GRC/", the attachment endpoint, token, attachment id
                // and the fixed segment "final"; the response body is the file content as Base64
                // text.
                lResponse = Utility.getDataWithoutToken(Constant.sURL + "/api/GRC/" + Constant.mGetAttachemntById + "/" + mToken + "/" + params[0] + "/" + "final");
            } catch (Exception e) {
            }
            return lResponse;
        }

        @Override
        protected void onPostExecute(String s) {
            Utility.dismissLoader(mContext);
            // Connection failure shows the short snackbar; an empty body or the literal text
            // "null" is ignored.
            if (!TextUtils.isEmpty(s) && s.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBarShort(mRootView, mContext, Utility.getVisibleFragment(mContext));
            } else if (!TextUtils.isEmpty(s) && !s.equalsIgnoreCase("Unable to connect") && !TextUtils.isEmpty(s) && !s.equalsIgnoreCase("null")) {
                // Decoding is handed to a second AsyncTask, so the Base64 and bitmap work stays
                // off the UI thread.
                new AsyncForBitmap().execute(s);
            }
        }
    }

    //this ASynctask is used to convert String to Bitmap
    private class AsyncForBitmap extends AsyncTask<String, Integer, Bitmap> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            try {
                // Base64.DEFAULT accepts standard Base64 with line breaks; malformed input throws
                // IllegalArgumentException, which is caught and leaves bitmap null.
                byte[] bytesImage = Base64.decode(params[0], Base64.DEFAULT);
                // decodeByteArray returns null when the bytes are not a supported image format.
                bitmap = BitmapFactory.decodeByteArray(bytesImage, 0, bytesImage.length);
            } catch (Exception e) {
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null bitmap shows the test_profile drawable in its place; the overlay opens either
            // way.
            if (bitmap != null) {
                BitmapDrawable background = new BitmapDrawable(bitmap);
                mFullIMageIV.setImageDrawable(background);
            } else {
                mFullIMageIV.setImageResource(R.drawable.test_profile);
            }
            // The overlay opens over the rows and stays open until the cross icon hides it.
            mFullAttachmentLayout.setVisibility(View.VISIBLE);
            // A new attacher binds zoom and pan to the image view; update makes it measure the
            // drawable that was just set.
            photoViewAttacher = new PhotoViewAttacher(mFullIMageIV);
            photoViewAttacher.update();
        }
    }
}
