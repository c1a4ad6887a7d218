/*
 * Shows one GRC task's details for review and lets the user approve, reject or skip it.
 * onCreateView reads the ItemName, Header, Filter and ModuleType arguments, takes the session
 * token from the application and starts a background fetch whose endpoint depends on Header. The
 * JSON reply goes through parseData, then setData or setDataSkip, into drawDynamicBusinessUnit,
 * which draws title and value rows. Those steps share the parallel title and value lists, mTaskID,
 * mBUControlID and the skip list, and the approve and reject buttons read that state to build
 * their request. Tapping an attachment name opens an overlay with a Base64 image fetched by id.
 */
package grc.srtek.com.smartgrc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import grc.srtek.com.smartgrc.Audit.AlbumStorageDirFactory;
import grc.srtek.com.smartgrc.Audit.Model.AttachmentModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Expects to run inside HomeActivity, since onCreateView casts the host to that class. Every parse
 * and draw step writes into views looked up from mRootView, so the view must exist before any
 * network callback runs.
 */
public class Upload_Form_Approval_Fragment extends Fragment {

    View mRootView;
    Context mContext;
    TextView mHeaderTV, mH4, mHistory_TV, mApprove_TV, mReject_TV, mSkip_TV;
    EditText mComments_ET;
    Typeface mMediumTF, mBoldTF, mRegularTF;
    LinearLayout mMainLayout, mButtonLayout, mBusinessUnitLayout;
    RelativeLayout mFullAttachmentLayout;
    /**
     * Row values, kept index-aligned with mBusinessUnitTitle. Every add to one list has a matching
     * add to the other, because drawDynamicBusinessUnit reads both lists at the same index.
     */
    ArrayList<String> mBusinessUnitValue;
    /**
     * Row titles. Each parse and each setDataSkip call starts a new list, so rows from an earlier
     * screen are not mixed in; only records within one Waiting Approval reply share a list.
     */
    ArrayList<String> mBusinessUnitTitle;
    /**
     * mTaskID and mBUControlID hold the ids of the record on screen and are sent by
     * createApproveRejectJSON and the History button. mStatusApproveReject is set by a button just
     * before the request JSON is built.
     */
    String mStartDate, mHeader, mFilter, mItemName, mToken, mTaskID, mModuleType, mStatusApproveReject, mBUControlID;
    ScrollView mScrollLayout;
    /**
     * JSON text of each record in the last inner array of a CSA, Mitigation, Compliance, Audit,
     * observation action or Remediation reply. SkipIndex picks the record on screen and SkipLength
     * is the number of records.
     */
    ArrayList<String> SkipList;
    int SkipIndex = 0, SkipLength = 0;
    /**
     * Assessment history array as JSON text, filled only for Risk items and passed to
     * History_Fragment; it stays empty for other items.
     */
    String mAssessmentHistory = "";
    /**
     * Characters the comment box refuses; the filter at the end of the class tests typed text
     * against this set.
     */
    private String blockCharacterSet = "<>/\\";
    String mAttachmentId = "0";
    boolean mLastAttachmentFlag = false;
    String mAuditEndDate = "";
    String mFileName = "";
    int uploadCount = 0;
    String mUniqueId = "";
    private static final int SELECT_PICTURE = 1;
    int RESULT_CAMERA_IMG = 2;
    String lImgPath;
    boolean lIsGallery = false;
    HashMap<String, String> mBitmap_hash;
    ArrayList<String> uriList;
    private AlbumStorageDirFactory mAlbumStorageDirFactory = null;
    String mCurrentPhotoPath = "";
    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";
    ImageView mCancelIV, mFullIMageIV;
    String mSelectedImagePath;
    /**
     * Attachments collected from each record's Question_Attachment array in parseData and drawn by
     * setAttachment. The list is created once with the fragment, and in this class items are only
     * ever added to it.
     */
    ArrayList<AttachmentModel> mAttachmentModelList = new ArrayList<>();

    /**
     * Builds the screen, configures it from the arguments, starts the data fetch and wires the
     * buttons. It returns before any data has arrived, so the rows appear later, from the fetch's
     * onPostExecute.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.upload_form_approval_fragment, container, false);

        // mContext has to be set before instantiateViews, because that method loads the fonts
        // through it.
        mContext = getActivity();

        instantiateViews();

        // Without arguments mItemName, mHeader, mFilter and mModuleType stay null. The fetch still
        // starts, but with no Header doInBackground picks no endpoint and nothing is drawn.
        if (getArguments() != null) {
            if (!TextUtils.isEmpty(getArguments().getString("ItemName"))) {
                mItemName = getArguments().getString("ItemName");
                mHeaderTV.setText(mItemName);
                if (!TextUtils.isEmpty(mItemName)) {
                    // Risk items hide the Skip button. Every other item name leaves it visible
                    // here, and parseData may hide it again once it knows how many records came
                    // back.
                    if (mItemName.equalsIgnoreCase("Risks") || mItemName.equalsIgnoreCase("Risk")) {
                        mSkip_TV.setVisibility(View.GONE);
                    } else if (mItemName.equalsIgnoreCase("CSA") || mItemName.contains("Mitigation") || mItemName.contains("Compliance") || mItemName.contains("Audit") || mItemName.equalsIgnoreCase("Remediation in Progress")) {
                        mSkip_TV.setVisibility(View.VISIBLE);
                    } else {
                        mSkip_TV.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Waiting Approval is a read-only view: the button row, the comment box and the H4
            // label are hidden.
            if (!TextUtils.isEmpty(getArguments().getString("Header"))) {
                mHeader = getArguments().getString("Header");
                if (mHeader.equalsIgnoreCase("Waiting Approval")) {
                    mButtonLayout.setVisibility(View.GONE);
                    mComments_ET.setVisibility(View.GONE);
                    mH4.setVisibility(View.GONE);
                }
            }
            if (!TextUtils.isEmpty(getArguments().getString("Filter"))) {
                mFilter = getArguments().getString("Filter");
            }
            if (!TextUtils.isEmpty(getArguments().getString("ModuleType"))) {
                mModuleType = getArguments().getString("ModuleType");
            }
        }

        // Adjusts the host toolbar: the back icon, header text and profile icon are shown, and the
        // no-record panel, location icon and filter icon are hidden. Each view is null-checked, so
        // a missing one is skipped.
        HomeActivity lActivity = (HomeActivity) mContext;
        if (lActivity != null) {
            if (lActivity.mBackIcon != null) {
                lActivity.mBackIcon.setVisibility(View.VISIBLE);
            }
            if (lActivity.mHeaderTV != null) {
                lActivity.mHeaderTV.setVisibility(View.VISIBLE);
                lActivity.mHeaderTV.setText("smartGRC");
            }
            if (HomeActivity.mProfileIcon != null) {
                HomeActivity.mProfileIcon.setVisibility(View.VISIBLE);
            }
            if (lActivity.mNoRecordLayout != null) {
                lActivity.mNoRecordLayout.setVisibility(View.GONE);
            }
            if (HomeActivity.mLocationIcon != null) {
                HomeActivity.mLocationIcon.setVisibility(View.GONE);
            }
            if (lActivity.mFilterICON != null) {
                lActivity.mFilterICON.setVisibility(View.GONE);
            }

        }

        // The token is read once here and reused by every later request: the fetch, approve or
        // reject, and attachment downloads.
        SmartGRCApplication lApp = (SmartGRCApplication) mContext.getApplicationContext();
        if (lApp != null) {
            mToken = lApp.getToken();
        }

        // createTokenObject must run after mItemName, mFilter and mToken are set above, because it
        // copies their current values into the request parameters.
        new AsyncForDashboardGetUploadData().execute(createTokenObject());

        // History opens on top of this fragment with add, not replace, so popping the back stack
        // returns to the same record that is already drawn.
        mHistory_TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                History_Fragment frag = new History_Fragment();
                Bundle args = new Bundle();
                args.putString("Type", mItemName);
                // Risk history is already in hand as JSON text from the fetch. Other modules pass
                // the task and BU control ids of the record on screen instead.
                if (mItemName.equalsIgnoreCase("Risk") || mItemName.equalsIgnoreCase("Risks")) {
                    args.putString("BundleHistoryArray", mAssessmentHistory);
                } else {
                    String lTaskID = mTaskID;
                    args.putString("TaskID", lTaskID);
                    args.putString("BUControlID", mBUControlID);
                }
                frag.setArguments(args);
                fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.add(R.id.containerView, frag, "History_Fragment").commit();
            }
        });

        // The close icon hides the full-size attachment overlay that AsyncForBitmap opens.
        if (mCancelIV != null) {
            mCancelIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        mFullAttachmentLayout.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }
            });
        }

        mApprove_TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The status is stored before the JSON is built, because createApproveRejectJSON
                // reads it. Approve does not need a comment; an empty box is sent as "0".
                mStatusApproveReject = "Approve";
                new AsyncForApproveReject().execute(createApproveRejectJSON());

            }
        });

        mReject_TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Unlike approve, reject is blocked with a toast until the comment box has text.
                mStatusApproveReject = "Reject";
                if (!TextUtils.isEmpty(mComments_ET.getText().toString())) {
                    new AsyncForApproveReject().execute(createApproveRejectJSON());
                } else {
                    Utility.showToast("Please enter comments", mContext);
                }
            }
        });

        mSkip_TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves to the next record in SkipList. With SkipLength 3, the first tap gives
                // index 1, and 1 < 2, so the button stays. The second tap gives index 2, which
                // fails the test, so the button hides while the last record is shown and no third
                // tap is possible.
                SkipIndex = SkipIndex + 1;
                if (SkipIndex < SkipLength - 1) {
                    // Old rows are removed first because drawDynamicBusinessUnit only appends. The
                    // comment box is cleared so text typed for one record is not sent with the
                    // next.
                    mBusinessUnitLayout.removeAllViews();
                    mComments_ET.setText("");
                    setDataSkip(SkipList);
                    mScrollLayout.fullScroll(ScrollView.FOCUS_UP);
                } else {
                    mSkip_TV.setVisibility(View.GONE);
                    mBusinessUnitLayout.removeAllViews();
                    mComments_ET.setText("");
                    setDataSkip(SkipList);
                    mScrollLayout.fullScroll(ScrollView.FOCUS_UP);
                }
            }
        });

        mComments_ET.setFilters(new InputFilter[]{filter});

        return mRootView;
    }

    /**
     * Builds the body for the submit-approvals request with the keys actionIDOrBUControlID, type,
     * status, taskid and comments. Empty values default to the string "0". Any exception is
     * swallowed, and the method then returns null.
     */
    private String createApproveRejectJSON() {

        String lJson = null;
        try {
            JSONObject lMainObj = new JSONObject();

            String lActionIDOrBUControlID = "0";
            if (!TextUtils.isEmpty(mBUControlID)) {
                lActionIDOrBUControlID = mBUControlID;
            }
            lMainObj.put("actionIDOrBUControlID", lActionIDOrBUControlID);

            // Maps the item name to the server's module type, and the order of tests matters. An
            // item named "Audit Mitigation" matches contains("Mitigation") first, so it is sent as
            // mitigation, not audit. A name that matches no branch keeps "0".
            String lModuleType = "0";
            if (!TextUtils.isEmpty(mItemName)) {
                if (mItemName.equalsIgnoreCase("Risks") || mItemName.equalsIgnoreCase("Risk")) {
                    lModuleType = "riskassessment";
                } else if (mItemName.equalsIgnoreCase("CSA")) {
                    lModuleType = "control";
                } else if (mItemName.contains("Mitigation")) {
                    lModuleType = "mitigation";
                } else if (mItemName.contains("Compliance")) {
                    lModuleType = "Compliance";
                } else if (mItemName.equalsIgnoreCase("Remediation in Progress")) {
                    if (!TextUtils.isEmpty(mModuleType)) {
                        if (mModuleType.equalsIgnoreCase("Risks") || mModuleType.equalsIgnoreCase("Risk")) {
                            lModuleType = "riskassessment";
                        } else if (mModuleType.equalsIgnoreCase("CSA")) {
                            lModuleType = "control";
                        } else if (mModuleType.contains("Mitigation")) {
                            lModuleType = "mitigation";
                        } else if (mModuleType.contains("Compliance")) {
                            lModuleType = "Compliance";
                        } else if (mModuleType.contains("Audit")) {
                            lModuleType = "audit";
                        }
                    }
                } else if (mItemName.contains("Audit") || mItemName.toLowerCase().equalsIgnoreCase("observation action")) {
                    lModuleType = "audit";
                }
            }
            lMainObj.put("type", lModuleType);

            String lStatus = "0";
            if (!TextUtils.isEmpty(mStatusApproveReject)) {
                lStatus = mStatusApproveReject;
            }
            lMainObj.put("status", lStatus);

            String lTaskID;
            // Risk records never have taskID read in parseData, so the Filter argument is sent as
            // the task id. Other modules use mTaskID from the record on screen. A null mItemName
            // throws here, and the method returns null.
            if (mItemName.equalsIgnoreCase("Risk") || mItemName.equalsIgnoreCase("Risks")) {
                lTaskID = mFilter;
            } else {
                lTaskID = mTaskID;
            }
            lMainObj.put("taskid", lTaskID);

            // An empty comment is sent as the string "0", not as an empty string.
            String lComment = "0";
            if (!TextUtils.isEmpty(mComments_ET.getText().toString())) {
                lComment = mComments_ET.getText().toString();
            }
            lMainObj.put("comments", lComment);

            lJson = lMainObj.toString();
        } catch (Exception pE) {

        }
        return lJson;
    }

    /**
     * Handles the submit reply, which must contain Success and Message. getString throws when
     * either is missing, and the catch then shows nothing. On success for a known module, the
     * message is shown and the dashboard replaces this fragment; on failure, only the message is
     * shown. A success for an item name outside those lists shows no toast and stays on this
     * screen.
     */
    private void parseDataApproveReject(String pResult) {

        try {
            JSONObject JSONObj = new JSONObject(pResult);
            String lSuccess = JSONObj.getString("Success");
            String lMessage = JSONObj.getString("Message");
            if (!TextUtils.isEmpty(lSuccess) && !TextUtils.isEmpty(lMessage)) {
                if (lSuccess.equalsIgnoreCase("true")) {
                    if (mItemName.equalsIgnoreCase("Risks") || mItemName.equalsIgnoreCase("Risk")) {
                        Utility.showToast(lMessage, mContext);
                        // replace, unlike the History button's add, takes this fragment out of the
                        // container. addToBackStack lets Back bring it back.
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        Dashboard_Home_Fragment frag = new Dashboard_Home_Fragment();
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                        fragmentTransaction.replace(R.id.containerView, frag, "Dashboard_Home_Fragment").commit();
                    } else if (mItemName.equalsIgnoreCase("CSA") || mItemName.contains("Mitigation") || mItemName.contains("Compliance") || mItemName.contains("Audit") || mItemName.toLowerCase().equalsIgnoreCase("observation action") || mItemName.equalsIgnoreCase("Remediation in Progress")) {
                        Utility.showToast(lMessage, mContext);
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        Dashboard_Home_Fragment frag = new Dashboard_Home_Fragment();
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                        fragmentTransaction.replace(R.id.containerView, frag, "Dashboard_Home_Fragment").commit();
                    }
                } else {
                    Utility.showToast(lMessage, mContext);
                }

            }

        } catch (Exception pE) {

        }


    }

    /**
     * Produces the three path segments for the fetch in the order token, type, filter, which is
     * how doInBackground indexes them. Unmapped names pass through unchanged, so "Risk" reaches
     * the final branch and yields "Risk", just as "Risks" does through the first branch. An empty
     * or null item name gives an empty type.
     */
    private String[] createTokenObject() {

        String[] lParamData = null;
        try {
            String Type = "";
            if (!TextUtils.isEmpty(mItemName)) {
                if (mItemName.equalsIgnoreCase("Risks")) {
                    Type = "Risk";
                } else if (mItemName.equalsIgnoreCase("CSA")) {
                    Type = "Control";
                } else if (mItemName.contains("Mitigation")) {
                    Type = "Mitigation";
                } else if (mItemName.contains("Compliance")) {
                    Type = "Compliance";
                } else if (mItemName.contains("Audit")) {
                    Type = "AuditTask";
                } else if (mItemName.equalsIgnoreCase("Remediation in Progress")) {
                    Type = "controlremediation";
                } else {
                    Type = mItemName;
                }
            }

            lParamData = new String[]{mToken, Type, mFilter};

        } catch (Exception pE) {

        }
        return lParamData;
    }

    /**
     * Turns the fetched array into rows, and the Header decides the shape. Waiting Approval merges
     * every record into one set of rows. Otherwise, Risk items are drawn from their term arrays,
     * and the other modules are loaded into SkipList for one-at-a-time review. With no Header,
     * nothing but attachments can be drawn.
     */
    private void parseData(JSONArray pResult) {
        if (!TextUtils.isEmpty(mHeader)) {
            if (mHeader.equalsIgnoreCase("Waiting Approval")) {
                try {
                    mBusinessUnitTitle = new ArrayList<>();
                    mBusinessUnitValue = new ArrayList<>();

                    // The lists are not reset for each record, so with several records all their
                    // rows are appended together. drawDynamicBusinessUnit keeps the last value for
                    // each known title, so the final record's fields are shown, and mTaskID also
                    // ends as the last record's id.
                    for (int i = 0; i < pResult.length(); i++) {

                        JSONObject lJSONObj = pResult.getJSONObject(i);
                        if (mItemName.equalsIgnoreCase("Risks") || mItemName.equalsIgnoreCase("Risk")) {
                        } else {
                            mTaskID = lJSONObj.getString("taskID");
                        }
                        // optJSONArray returns null when term is absent. lArrTerm.length() then
                        // throws into the outer catch, so a record without term stops the parse
                        // and nothing is drawn.
                        JSONArray lArrTerm = lJSONObj.optJSONArray("term");
                        for (int j = 0; j < lArrTerm.length(); j++) {
                            JSONObject lJSONBUTerm = lArrTerm.getJSONObject(j);
                            try {
                                // A term may use Name/Value or title/value. When Name is missing,
                                // get throws and the catch adds title instead. Terms named
                                // BuControlid or IsApprovalRequied are kept out of both lists, and
                                // since both lists use the same test they stay aligned. For
                                // example, {"title":"Process","value":"P1"} adds Process/P1
                                // through the two catches.
                                if (!lJSONBUTerm.get("Name").toString().equalsIgnoreCase("BuControlid") && !lJSONBUTerm.get("Name").toString().equalsIgnoreCase("IsApprovalRequied")) {
                                    mBusinessUnitTitle.add(lJSONBUTerm.get("Name").toString());
                                }
                            } catch (Exception pE) {
                                mBusinessUnitTitle.add(lJSONBUTerm.get("title").toString());
                            }
                            try {
                                if (!lJSONBUTerm.get("Name").toString().equalsIgnoreCase("BuControlid") && !lJSONBUTerm.get("Name").toString().equalsIgnoreCase("IsApprovalRequied")) {
                                    mBusinessUnitValue.add(lJSONBUTerm.get("Value").toString());
                                }
                            } catch (Exception pE) {
                                mBusinessUnitValue.add(lJSONBUTerm.get("value").toString());
                            }

                            try {
                                // Captures the BuControlid value for approve, reject and History.
                                // For example, {"Name":"BuControlid","Value":"17"} adds no row but
                                // sets mBUControlID to 17. Its own catch lets title-style terms
                                // pass without effect.
                                if (!TextUtils.isEmpty(lJSONBUTerm.get("Name").toString()) && lJSONBUTerm.get("Name").toString().equalsIgnoreCase("BuControlid")) {
                                    if (!TextUtils.isEmpty(lJSONBUTerm.get("Value").toString())) {
                                        mBUControlID = lJSONBUTerm.get("Value").toString();
                                    }
                                }
                            } catch (Exception pE) {

                            }
                        }
                        // For Risk, the assessment history is kept as text for the History button.
                        // A record without it makes optJSONArray return null, and toString then
                        // throws into the outer catch.
                        if (!TextUtils.isEmpty(mItemName)) {
                            if (mItemName.equalsIgnoreCase("Risks") || mItemName.equalsIgnoreCase("Risk")) {
                                JSONArray lArrHistory = lJSONObj.optJSONArray("assessmentHistory");
                                mAssessmentHistory = lArrHistory.toString();
                            }
                        }
                        // Fixed fields are added with display titles that drawDynamicBusinessUnit
                        // recognises. optString gives an empty string for absent keys, so these
                        // lines never throw.
                        String lControlRef = lJSONObj.optString("ControlRef");
                        mBusinessUnitTitle.add("Control Ref");
                        mBusinessUnitValue.add(lControlRef);
                        String ltaskOwner = lJSONObj.optString("taskOwner");
                        mBusinessUnitTitle.add("Owner");
                        mBusinessUnitValue.add(ltaskOwner);
                        String lAuditorSubmissionDate = lJSONObj.optString("AuditorSubmissionDate");
                        mBusinessUnitTitle.add("Submission Date");
                        mBusinessUnitValue.add(lAuditorSubmissionDate);
                        String lQuestion = lJSONObj.optString("Question");
                        mBusinessUnitTitle.add("Question");
                        mBusinessUnitValue.add(lQuestion);

                        // getJSONObject throws when Management_Comment is absent or is not an
                        // object, which ends the whole parse without drawing; the null test below
                        // therefore never sees null. An empty object adds no row.
                        JSONObject lJSONObjManagement_Comment = lJSONObj.getJSONObject("Management_Comment");
                        if (lJSONObjManagement_Comment != null) {
                            if (lJSONObjManagement_Comment.length() > 0) {
                                String lvalue = lJSONObjManagement_Comment.optString("value");
                                mBusinessUnitTitle.add("Management Comments");
                                mBusinessUnitValue.add(lvalue);
                            }
                        }

                        String lDueDate = lJSONObj.optString("startDate");
                        mBusinessUnitTitle.add("Due date");
                        mBusinessUnitValue.add(lDueDate);
                        String lComments = lJSONObj.optString("comments");
                        mBusinessUnitTitle.add("Action Plan");
                        mBusinessUnitValue.add(lComments);

                        // HistoryVisible toggles the History button only for the text true or
                        // false, in any case. Any other value leaves the button as it was.
                        String lHistoryVisible = lJSONObj.optString("HistoryVisible");
                        if (!TextUtils.isEmpty(lHistoryVisible)) {
                            if (lHistoryVisible.equalsIgnoreCase("true")) {
                                mHistory_TV.setVisibility(View.VISIBLE);
                            } else if (lHistoryVisible.equalsIgnoreCase("false")) {
                                mHistory_TV.setVisibility(View.GONE);
                            }
                        }
                    }
                    // Drawn once, after all records have been merged.
                    setData();
                } catch (Exception e) {
                    System.out.print(e);
                }

            } else {

                if (!TextUtils.isEmpty(mItemName)) {
                    if (mItemName.equalsIgnoreCase("Risks") || mItemName.equalsIgnoreCase("Risk")) {
                        try {
                            mBusinessUnitTitle = new ArrayList<>();
                            mBusinessUnitValue = new ArrayList<>();

                            // Risk rows come only from the term arrays: fixed fields such as Owner
                            // are not added in this case, and BuControlid is filtered out but not
                            // captured.
                            for (int i = 0; i < pResult.length(); i++) {

                                JSONObject lJSONObj = pResult.getJSONObject(i);
                                JSONArray lArrTerm = lJSONObj.optJSONArray("term");
                                for (int j = 0; j < lArrTerm.length(); j++) {
                                    JSONObject lJSONBUTerm = lArrTerm.getJSONObject(j);
                                    try {
                                        if (!lJSONBUTerm.get("Name").toString().equalsIgnoreCase("BuControlid") && !lJSONBUTerm.get("Name").toString().equalsIgnoreCase("IsApprovalRequied")) {
                                            mBusinessUnitTitle.add(lJSONBUTerm.get("Name").toString());
                                        }
                                    } catch (Exception pE) {
                                        mBusinessUnitTitle.add(lJSONBUTerm.get("title").toString());
                                    }
                                    try {
                                        if (!lJSONBUTerm.get("Name").toString().equalsIgnoreCase("BuControlid") && !lJSONBUTerm.get("Name").toString().equalsIgnoreCase("IsApprovalRequied")) {
                                            mBusinessUnitValue.add(lJSONBUTerm.get("Value").toString());
                                        }
                                    } catch (Exception pE) {
                                        mBusinessUnitValue.add(lJSONBUTerm.get("value").toString());
                                    }
                                }

                                JSONArray lArrHistory = lJSONObj.optJSONArray("assessmentHistory");
                                mAssessmentHistory = lArrHistory.toString();
                            }
                            setData();
                        } catch (Exception e) {
                            System.out.print(e);
                        }

                    } else if (mItemName.equalsIgnoreCase("CSA") || mItemName.contains("Mitigation") || mItemName.contains("Compliance") || mItemName.contains("Audit") || mItemName.toLowerCase().contains("observation action") || mItemName.equalsIgnoreCase("Remediation in Progress")) {
                        try {
                            // The reply here is an array of arrays, and only the last inner array
                            // survives this loop. An empty reply leaves JSONArr null,
                            // JSONArr.length() throws into the catch, and nothing is shown.
                            JSONArray JSONArr = null;
                            for (int i = 0; i < pResult.length(); i++) {
                                JSONArr = pResult.getJSONArray(i);
                            }

                            // Skip state is reset for the new list. The button shows only when at
                            // least two records exist; for example, SkipLength 1 gives 0 < 0,
                            // which is false, so the button hides.
                            SkipList = new ArrayList<>();
                            SkipIndex = 0;
                            SkipLength = JSONArr.length();

                            if (SkipIndex < SkipLength - 1) {
                                mSkip_TV.setVisibility(View.VISIBLE);
                            } else {
                                mSkip_TV.setVisibility(View.GONE);
                            }

                            for (int i = 0; i < JSONArr.length(); i++) {
                                JSONObject JSONObj = JSONArr.getJSONObject(i);
                                try {
                                    // Attachments of every record in the list go into one shared
                                    // list, not only those of the record on screen. A failure here
                                    // is caught per record, so the record is still added to
                                    // SkipList.
                                    JSONArray lAttachmentArr = JSONObj.optJSONArray("Question_Attachment");
                                    if (lAttachmentArr != null) {
                                        for (int j = 0; j < lAttachmentArr.length(); j++) {
                                            JSONObject lAttachmentObj = lAttachmentArr.optJSONObject(j);
                                            if (lAttachmentObj != null) {
                                                AttachmentModel lModel = new AttachmentModel();
                                                lModel.setId(lAttachmentObj.optString("id"));
                                                lModel.setName(lAttachmentObj.optString("fileName"));
                                                lModel.setUrl(lAttachmentObj.optString("url"));
                                                mAttachmentModelList.add(lModel);
                                            }
                                        }
                                    }
                                } catch (Exception e) {

                                }
                                // Records are stored as JSON text and parsed again by setDataSkip
                                // each time one is shown.
                                SkipList.add(JSONObj.toString());
                            }
                            // The record at SkipIndex 0 is shown first.
                            setDataSkip(SkipList);
                        } catch (Exception e) {
                            System.out.print(e);
                        }
                    }
                }
            }
        }
        // Attachments are drawn only when Constant.isScheduleScreenVisible is set, whichever
        // branch ran above. The same flag hides the Observation row in drawDynamicBusinessUnit.
        if (Constant.isScheduleScreenVisible) {
            setAttachment();
        }
    }

    /**
     * Fills the attachment section with one underlined file name per collected attachment. The
     * heading and container are shown even when the list is empty. Old rows are cleared first, so
     * a second call does not duplicate them.
     */
    private void setAttachment() {
        try {
            if (mAttachmentModelList != null) {
                LinearLayout ll = (LinearLayout) mRootView.findViewById(R.id.observationAttachment_Layout);
                TextView lLabelHeading = (TextView) mRootView.findViewById(R.id.observationattachments);
                lLabelHeading.setVisibility(View.VISIBLE);
                ll.setVisibility(View.VISIBLE);
                if (ll.getChildCount() > 0) {
                    ll.removeAllViews();
                }
                if (mAttachmentModelList != null && mAttachmentModelList.size() > 0) {
                    for (int j = 0; j < mAttachmentModelList.size(); j++) {
                        LinearLayout layout = new LinearLayout(getActivity());
                        LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layout.setLayoutParams(lParam);
                        layout.setOrientation(LinearLayout.HORIZONTAL);

                        AttachmentModel lAttachmodel = mAttachmentModelList.get(j);
                        String lFilename = lAttachmodel.getName();

                        lAttachmodel.getName();

                        TextView attachmentNameTv = new TextView(getActivity());
                        LinearLayout.LayoutParams lParamBtn = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lParamBtn.weight = 1;
                        attachmentNameTv.setLayoutParams(lParamBtn);
                        attachmentNameTv.setSingleLine(true);
                        attachmentNameTv.setEllipsize(TextUtils.TruncateAt.END);
                        String newText = lFilename;
                        attachmentNameTv.setText(Html.fromHtml("<u>" + newText + "</u>"));
                        attachmentNameTv.setTypeface(mMediumTF);
                        // The id travels in the view's tag. A name without an id gets no tag, and
                        // tapping it does nothing.
                        if (!TextUtils.isEmpty(lAttachmodel.getId())) {
                            attachmentNameTv.setTag(lAttachmodel.getId());

                        }

                        attachmentNameTv.setTextSize(11f);
                        attachmentNameTv.setTextColor(mContext.getResources().getColor(R.color.dark_TextColor));
                        attachmentNameTv.setPadding(0, 10, 0, 10);
                        // Tapping fetches that attachment by id. AsyncForAttachment then hands the
                        // reply to AsyncForBitmap, which opens the full-size overlay.
                        attachmentNameTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    TextView lV = (TextView) view;
                                    if (lV != null) {
                                        if (lV.getTag() != null) {
                                            String attachmentToRemove = lV.getTag().toString();
                                            new AsyncForAttachment().execute(attachmentToRemove);
                                        }
                                    }
                                } catch (Exception pE) {

                                }

                            }
                        });


                        layout.addView(attachmentNameTv);
                        ll.addView(layout);
                        ll.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception pE) {

        }
    }

    /**
     * Builds the rows for the record at SkipIndex in the given list, so SkipIndex must be in range
     * before the call. Unlike the Waiting Approval path, it starts fresh lists each time and also
     * adds ImplementationStatus. It reads taskID with getString, which throws when taskID is
     * missing, so nothing is drawn. The order of adds does not affect the display, since
     * drawDynamicBusinessUnit places rows by title.
     */
    private void setDataSkip(ArrayList<String> pResult) {
        try {
            mBusinessUnitTitle = new ArrayList<>();
            mBusinessUnitValue = new ArrayList<>();

            JSONObject lJSONObj = new JSONObject(pResult.get(SkipIndex));
            mTaskID = lJSONObj.getString("taskID");

            String lControlRef = lJSONObj.optString("ControlRef");
            mBusinessUnitTitle.add("Control Ref");
            mBusinessUnitValue.add(lControlRef);
            String ltaskOwner = lJSONObj.optString("taskOwner");
            mBusinessUnitTitle.add("Owner");
            mBusinessUnitValue.add(ltaskOwner);
            String lAuditorSubmissionDate = lJSONObj.optString("AuditorSubmissionDate");
            mBusinessUnitTitle.add("Submission Date");
            mBusinessUnitValue.add(lAuditorSubmissionDate);
            String lQuestion = lJSONObj.optString("Question");
            mBusinessUnitTitle.add("Question");
            mBusinessUnitValue.add(lQuestion);

            // As in parseData, a missing Management_Comment object throws and ends the method
            // before setData, while an empty object adds no row.
            JSONObject lJSONObjManagement_Comment = lJSONObj.getJSONObject("Management_Comment");
            if (lJSONObjManagement_Comment != null) {
                if (lJSONObjManagement_Comment.length() > 0) {
                    String lvalue = lJSONObjManagement_Comment.optString("value");
                    mBusinessUnitTitle.add("Management Comments");
                    mBusinessUnitValue.add(lvalue);
                }
            }

            // Uses the same term handling as parseData: Name/Value or title/value, with
            // BuControlid captured rather than drawn. A missing term array throws into the outer
            // catch, and nothing is drawn.
            JSONArray lArrTerm = lJSONObj.optJSONArray("term");
            for (int j = 0; j < lArrTerm.length(); j++) {
                JSONObject lJSONBUTerm = lArrTerm.getJSONObject(j);
                try {

                    if (!lJSONBUTerm.get("Name").toString().equalsIgnoreCase("BuControlid") && !lJSONBUTerm.get("Name").toString().equalsIgnoreCase("IsApprovalRequied")) {
                        mBusinessUnitTitle.add(lJSONBUTerm.get("Name").toString());
                    }
                } catch (Exception pE) {
                    mBusinessUnitTitle.add(lJSONBUTerm.get("title").toString());
                }
                try {
                    if (!lJSONBUTerm.get("Name").toString().equalsIgnoreCase("BuControlid") && !lJSONBUTerm.get("Name").toString().equalsIgnoreCase("IsApprovalRequied")) {
                        mBusinessUnitValue.add(lJSONBUTerm.get("Value").toString());
                    }
                } catch (Exception pE) {
                    mBusinessUnitValue.add(lJSONBUTerm.get("value").toString());
                }

                try {
                    if (!TextUtils.isEmpty(lJSONBUTerm.get("Name").toString()) && lJSONBUTerm.get("Name").toString().equalsIgnoreCase("BuControlid")) {
                        if (!TextUtils.isEmpty(lJSONBUTerm.get("Value").toString())) {
                            mBUControlID = lJSONBUTerm.get("Value").toString();
                        }
                    }
                } catch (Exception pE) {

                }
            }

            String lDueDate = lJSONObj.optString("startDate");
            mBusinessUnitTitle.add("Due date");
            mBusinessUnitValue.add(lDueDate);
            String lComments = lJSONObj.optString("comments");
            mBusinessUnitTitle.add("Action Plan");
            mBusinessUnitValue.add(lComments);

            // Only this path adds ImplementationStatus, which drawDynamicBusinessUnit relabels as
            // "Implementation Status".
            String lImplementationStatus = lJSONObj.optString("ImplementationStatus");
            mBusinessUnitTitle.add("ImplementationStatus");
            mBusinessUnitValue.add(lImplementationStatus);

            String lHistoryVisible = lJSONObj.optString("HistoryVisible");
            if (!TextUtils.isEmpty(lHistoryVisible)) {
                if (lHistoryVisible.equalsIgnoreCase("true")) {
                    mHistory_TV.setVisibility(View.VISIBLE);
                } else if (lHistoryVisible.equalsIgnoreCase("false")) {
                    mHistory_TV.setVisibility(View.GONE);
                }
            }

            setData();
        } catch (Exception e) {
            System.out.print(e);
        }
    }

    /**
     * Shows the main layout and draws the rows. Drawing errors are swallowed, so the layout can
     * stay visible with only some rows added.
     */
    private void setData() {
        try {
            mMainLayout.setVisibility(View.VISIBLE);
            drawDynamicBusinessUnit();
        } catch (Exception pE) {

        }
    }

    /**
     * Draws one title/value block per recognised title, in an order fixed by array slot rather
     * than by list order. Slots 0 to 9 hold Business Unit, Due date, Control Ref, Question,
     * Observation, Details (shown as Comments), Management Comments (shown as Action Plan), Owner,
     * Submission Date and ImplementationStatus. Any other title is not drawn. When a title occurs
     * twice, the later entry takes the slot.
     */
    private void drawDynamicBusinessUnit() {
        if (mBusinessUnitTitle != null) {

            mBusinessUnitLayout.setVisibility(View.VISIBLE);

            // There are twenty slots, but only 0 to 9 are ever filled. The rest stay null and are
            // skipped by the isEmpty test below.
            String[] lSortedUnitTitle = new String[20];
            String[] lSortedUnitValue = new String[20];
            // mBusinessUnitValue must be at least as long as the title list, since the same index
            // is read from both.
            for (int j = 0; j < mBusinessUnitTitle.size(); j++) {

                String lBusinessUnitTitle = mBusinessUnitTitle.get(j);
                if (lBusinessUnitTitle.equalsIgnoreCase("Business Unit")) {
                    lSortedUnitTitle[0] = mBusinessUnitTitle.get(j);
                    lSortedUnitValue[0] = mBusinessUnitValue.get(j);
                }
                if (lBusinessUnitTitle.equalsIgnoreCase("Due date")) {
                    lSortedUnitTitle[1] = mBusinessUnitTitle.get(j);
                    lSortedUnitValue[1] = mBusinessUnitValue.get(j);
                }
                if (lBusinessUnitTitle.equalsIgnoreCase("Control Ref")) {
                    lSortedUnitTitle[2] = mBusinessUnitTitle.get(j);
                    lSortedUnitValue[2] = mBusinessUnitValue.get(j);
                }
                if (lBusinessUnitTitle.equalsIgnoreCase("Question")) {
                    lSortedUnitTitle[3] = mBusinessUnitTitle.get(j);
                    lSortedUnitValue[3] = mBusinessUnitValue.get(j);
                }
                if (lBusinessUnitTitle.equalsIgnoreCase("Observation")) {
                    lSortedUnitTitle[4] = "Observation";
                    lSortedUnitValue[4] = mBusinessUnitValue.get(j);
                }
                if (lBusinessUnitTitle.equalsIgnoreCase("Details")) {
                    lSortedUnitTitle[5] = "Comments";
                    lSortedUnitValue[5] = mBusinessUnitValue.get(j);
                }
                if (lBusinessUnitTitle.equalsIgnoreCase("Management Comments")) {
                    lSortedUnitTitle[6] = "Action Plan";
                    lSortedUnitValue[6] = mBusinessUnitValue.get(j);
                }
                if (lBusinessUnitTitle.equalsIgnoreCase("Owner")) {
                    lSortedUnitTitle[7] = mBusinessUnitTitle.get(j);
                    lSortedUnitValue[7] = mBusinessUnitValue.get(j);
                }
                if (lBusinessUnitTitle.equalsIgnoreCase("Submission Date")) {
                    lSortedUnitTitle[8] = mBusinessUnitTitle.get(j);
                    lSortedUnitValue[8] = mBusinessUnitValue.get(j);
                }
                if (lBusinessUnitTitle.equalsIgnoreCase("ImplementationStatus")) {
                    lSortedUnitTitle[9] = "Implementation Status";
                    lSortedUnitValue[9] = mBusinessUnitValue.get(j);
                }

            }

            List<String> lSortedUnitTitleList = Arrays.asList(lSortedUnitTitle);
            List<String> lSortedUnitValueList = Arrays.asList(lSortedUnitValue);
            for (int j = 0; j < lSortedUnitTitleList.size(); j++) {
                String lBusinessUnitTitle = lSortedUnitTitleList.get(j);
                String lBusinessUnitValue = lSortedUnitValueList.get(j);
                // Slot 4, Observation, is left out when the schedule screen flag is set.
                if (Constant.isScheduleScreenVisible && j == 4) {

                } else if (TextUtils.isEmpty(lBusinessUnitTitle)
                        || lBusinessUnitTitle.equalsIgnoreCase("ID")
                        || lBusinessUnitTitle.equalsIgnoreCase("AuditSynKey")
                        || lBusinessUnitTitle.equalsIgnoreCase("Observation Status")
                        || lBusinessUnitTitle.equalsIgnoreCase("Observation Type")
                        || lBusinessUnitTitle.equalsIgnoreCase("Repeat Issue")
                        || lBusinessUnitTitle.equalsIgnoreCase("Process")
                        || lBusinessUnitTitle.equalsIgnoreCase("Business")
                        || lBusinessUnitTitle.equalsIgnoreCase("TempObservationID")
                        || lBusinessUnitTitle.equalsIgnoreCase("QuestId")
                        || lBusinessUnitTitle.equalsIgnoreCase("Content Type")
                        || lBusinessUnitTitle.equalsIgnoreCase("Modified")
                        || lBusinessUnitTitle.equalsIgnoreCase("Created")
                        || lBusinessUnitTitle.equalsIgnoreCase("Created By")
                        || lBusinessUnitTitle.equalsIgnoreCase("Modified By")
                        || lBusinessUnitTitle.equalsIgnoreCase("Title")) {

                } else {
                    // Each row is a vertical block: a grey title bar, then a WebView or a TextView
                    // for the value.
                    LinearLayout lLayout = new LinearLayout(mContext);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lLayout.setLayoutParams(lp);
                    lLayout.setOrientation(LinearLayout.VERTICAL);

                    TextView lBusinessUnitTitleTV = new TextView(mContext);
                    lBusinessUnitTitleTV.setLayoutParams(lp);
                    if (!TextUtils.isEmpty(lBusinessUnitTitle)) {
                        lBusinessUnitTitleTV.setText(lBusinessUnitTitle);
                    }
                    lBusinessUnitTitleTV.setTypeface(mMediumTF);
                    lBusinessUnitTitleTV.setTextColor(mContext.getResources().getColor(R.color.dark_TextColor));
                    lBusinessUnitTitleTV.setTextSize(13.0f);
                    lBusinessUnitTitleTV.setPadding(30, 15, 30, 15);
                    lBusinessUnitTitleTV.setBackgroundColor(mContext.getResources().getColor(R.color.auditGreyColor));
                    lLayout.addView(lBusinessUnitTitleTV);

                    TextView lBusinessUnitValueTV = new TextView(mContext);
                    lBusinessUnitValueTV.setLayoutParams(lp);
                    lBusinessUnitValueTV.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    if (!TextUtils.isEmpty(lBusinessUnitValue)) {
                        lBusinessUnitValueTV.setText(lBusinessUnitValue);
                    }
                    lBusinessUnitValueTV.setTypeface(mRegularTF);
                    lBusinessUnitValueTV.setTextColor(mContext.getResources().getColor(R.color.dark_TextColor));
                    lBusinessUnitValueTV.setTextSize(12.0f);
                    lBusinessUnitValueTV.setPadding(30, 15, 30, 15);

                    // A non-empty value is wrapped in a minimal HTML page. An empty value loads
                    // nothing, leaving the WebView blank.
                    WebView lBusinessUnitValueWebView = new WebView(mContext);
                    String lCheckHTMLString = lBusinessUnitValue;
                    lBusinessUnitValueWebView.setLayoutParams(lp);
                    if (!TextUtils.isEmpty(lBusinessUnitValue)) {
                        lBusinessUnitValue = "<html><head></head><body>" + lBusinessUnitValue + "</body></html>";
                        lBusinessUnitValueWebView.loadDataWithBaseURL("", lBusinessUnitValue, "text/html", "UTF-8", null);
                    }
                    lBusinessUnitValueWebView.setPadding(30, 15, 30, 15);

                    // A value containing "<" is treated as HTML and shown in the WebView, as with
                    // "<b>High</b>"; plain text such as "High" uses the TextView. Risk rating
                    // titles always use the WebView. Both views are added and one is hidden, so
                    // the WebView always comes before the TextView.
                    if (lBusinessUnitTitle.equalsIgnoreCase("Inherent Risk Rating") || lBusinessUnitTitle.equalsIgnoreCase("Residual Risk Rating")) {
                        lBusinessUnitValueWebView.setVisibility(View.VISIBLE);
                        lBusinessUnitValueTV.setVisibility(View.GONE);
                    } else {
                        if (lCheckHTMLString.contains("<")) {
                            lBusinessUnitValueWebView.setVisibility(View.VISIBLE);
                            lBusinessUnitValueTV.setVisibility(View.GONE);
                        } else {
                            lBusinessUnitValueWebView.setVisibility(View.GONE);
                            lBusinessUnitValueTV.setVisibility(View.VISIBLE);
                        }
                    }

                    lLayout.addView(lBusinessUnitValueWebView);
                    lLayout.addView(lBusinessUnitValueTV);
                    mBusinessUnitLayout.addView(lLayout);
                }
            }
        } else {
            // A null title list hides the whole rows section.
            mBusinessUnitLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the views in mRootView and loads the three fonts. It must run after the layout is
     * inflated and mContext is set, and before anything else touches these fields.
     */
    private void instantiateViews() {
        mMainLayout = (LinearLayout) mRootView.findViewById(R.id.MainLayout);
        mHeaderTV = (TextView) mRootView.findViewById(R.id.Header);
        mComments_ET = (EditText) mRootView.findViewById(R.id.Comments_ET);
        mH4 = (TextView) mRootView.findViewById(R.id.H4);
        mHistory_TV = (TextView) mRootView.findViewById(R.id.History_TV);
        mApprove_TV = (TextView) mRootView.findViewById(R.id.Approve_TV);
        mReject_TV = (TextView) mRootView.findViewById(R.id.Reject_TV);
        mSkip_TV = (TextView) mRootView.findViewById(R.id.Skip_TV);
        mButtonLayout = (LinearLayout) mRootView.findViewById(R.id.ButtonLayout);
        mBusinessUnitLayout = (LinearLayout) mRootView.findViewById(R.id.BusinessUnitLayout);
        mMediumTF = Utility.getMediumFont(mContext);
        mBoldTF = Utility.getBoldFont(mContext);
        mRegularTF = Utility.getRegularFont(mContext);
        mScrollLayout = (ScrollView) mRootView.findViewById(R.id.ScrollLayout);

        mFullAttachmentLayout = (RelativeLayout) mRootView.findViewById(R.id.fullAttchmentLayout);
        mCancelIV = (ImageView) mRootView.findViewById(R.id.crossIV);
        mFullIMageIV = (ImageView) mRootView.findViewById(R.id.AttachImageIV);

    }

    /**
     * Fetches the task detail. The parameters are token, type and filter, as built by
     * createTokenObject, and the endpoint is chosen by mHeader.
     */
    private class AsyncForDashboardGetUploadData extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... pParam) {
            String result = null;
            try {
                String[] TokenDetails = {"token", "type", "filter"};
                if (pParam != null) {
                    if (!TextUtils.isEmpty(pParam[1])) {
                        // Spaces in the type are encoded as %20 because the value goes into the
                        // URL path; for example, "observation action" becomes
                        // "observation%20action".
                        if (pParam[1].contains(" ")) {
                            pParam[1] = pParam[1].replaceAll(" ", "%20");
                        }
                    }
                }
                // Five headers select an endpoint. Any other header leaves result null, and
                // onPostExecute then only dismisses the loader.
                if (!TextUtils.isEmpty(mHeader)) {
                    if (mHeader.equalsIgnoreCase("Due Tasks")) {
                        result = Utility.getDataWithoutToken(Constant.sURL + "/api/GRC/" + Constant.mGetDueTaskDetails + "/" + pParam[0] + "/" + pParam[1] + "/" + pParam[2]);
                    } else if (mHeader.equalsIgnoreCase("Overdue Tasks")) {
                        result = Utility.getDataWithoutToken(Constant.sURL + "/api/GRC/" + Constant.mGetOverdueTaskDetails + "/" + pParam[0] + "/" + pParam[1] + "/" + pParam[2]);
                    } else if (mHeader.equalsIgnoreCase("Pending Approval")) {
                        result = Utility.getDataWithoutToken(Constant.sURL + "/api/GRC/" + Constant.mGetPendingApprovalTaskDetails + "/" + pParam[0] + "/" + pParam[1] + "/" + pParam[2]);
                    } else if (mHeader.equalsIgnoreCase("Waiting Approval")) {
                        result = Utility.getDataWithoutToken(Constant.sURL + "/api/GRC/" + Constant.mGetWaitingApprovalTaskDetails + "/" + pParam[0] + "/" + pParam[1] + "/" + pParam[2]);
                    } else if (mHeader.equalsIgnoreCase("Rejected Tasks")) {
                        result = Utility.getDataWithoutToken(Constant.sURL + "/api/GRC/" + Constant.mGetRejectedTaskDetails + "/" + pParam[0] + "/" + pParam[1] + "/" + pParam[2]);
                    }
                }
            } catch (Exception pE) {

            }
            return result;
        }

        @Override
        protected void onPostExecute(String pResult) {
            Utility.dismissLoader(mContext);
            // A reply of exactly "Unable to connect" from Utility shows a snackbar. A null or
            // empty reply does nothing beyond dismissing the loader.
            if (!TextUtils.isEmpty(pResult) && pResult.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            } else if (!TextUtils.isEmpty(pResult) && !pResult.equalsIgnoreCase("Unable to connect")) {
                // Utility extracts the data array from the server reply before parseData walks it.
                JSONArray lData = Utility.parseWebResponseAndGetDataArr(pResult, mContext);
                parseData(lData);
            }
        }
    }

    /**
     * Posts the JSON from createApproveRejectJSON to the submit-approvals endpoint, with the token
     * in the URL path rather than in the body.
     */
    private class AsyncForApproveReject extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... pParam) {
            String result = null;
            try {
                result = Utility.postDataWithoutToken(Constant.sURL + "/api/GRC/" + Constant.mSubmitApprovals + "/" + mToken, pParam[0]);
            } catch (Exception pE) {

            }
            return result;
        }

        @Override
        protected void onPostExecute(String pResult) {
            Utility.dismissLoader(mContext);
            // Uses the same reply handling as the fetch, but with the short snackbar; any other
            // non-empty reply goes to parseDataApproveReject.
            if (!TextUtils.isEmpty(pResult) && pResult.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBarShort(mRootView, mContext, Utility.getVisibleFragment(mContext));
            } else if (!TextUtils.isEmpty(pResult) && !pResult.equalsIgnoreCase("Unable to connect")) {
                parseDataApproveReject(pResult);
            }
        }
    }

    /**
     * Decodes a Base64 image string off the main thread and shows it in the full-screen attachment
     * overlay. If decoding fails, the result is null and the placeholder image is shown instead;
     * the overlay opens either way.
     */
    private class AsyncForBitmap extends AsyncTask<String, Integer, Bitmap> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Bitmap doInBackground(String... pParam) {
            Bitmap lBitMap = null;
            try{
                // Base64.decode throws on malformed input, and the catch then leaves lBitMap null.
                // decodeByteArray also returns null for bytes that are not an image.
                byte[] bytesImage = Base64.decode(pParam[0],Base64.DEFAULT);
                lBitMap = BitmapFactory.decodeByteArray(bytesImage, 0, bytesImage.length);
            }catch (Exception pE){

            }

            return lBitMap;
        }

        @Override
        protected void onPostExecute(Bitmap pResult) {
            if (pResult != null) {
                // The decoded bitmap is set as the background, so any foreground image set
                // earlier, such as the placeholder, is cleared first; otherwise it would cover the
                // bitmap.
                mFullIMageIV.setImageURI(null);

                BitmapDrawable d = new BitmapDrawable(pResult);
                mFullIMageIV.setBackgroundDrawable(d);
            } else {
                mFullIMageIV.setImageResource(R.drawable.test_profile);
            }
            mFullAttachmentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches one attachment by id from the final-attachment endpoint. The reply body is treated
     * as the Base64 image itself.
     */
    private class AsyncForAttachment extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... pParam) {
            String result = null;
            try {
                result = Utility.getDataWithoutToken(Constant.sURL + "/api/GRC/" + Constant.mGetAttachemntById + "/" + mToken + "/" + pParam[0] + "/final");

            } catch (Exception e) {

            }
            return result;
        }

        @Override
        protected void onPostExecute(String pResult) {
            Utility.dismissLoader(mContext);
            if (!TextUtils.isEmpty(pResult) && pResult.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBarShort(mRootView, mContext, Utility.getVisibleFragment(mContext));
            } else if (!TextUtils.isEmpty(pResult) && !pResult.equalsIgnoreCase("Unable to connect")) {
                if (!TextUtils.isEmpty(pResult)) {
                    // A reply whose text is exactly "null" opens no overlay.
                    if (!pResult.equalsIgnoreCase("null")) {
                        new AsyncForBitmap().execute(pResult);
                    }
                }
            }
        }
    }

    // Rejects input consisting of any of the blocked characters
    private InputFilter filter = new InputFilter() {

        // Called for each edit: returning "" drops the inserted text, and returning null keeps it.
        // The test checks whether the inserted text appears inside blockCharacterSet, so a single
        // typed <, >, / or \ is dropped.
        public CharSequence filter(CharSequence source, int start,
                                   int end, Spanned dest, int dstart, int dend) {

            if (source != null && blockCharacterSet.contains(("" + source))) {
                return "";
            }
            return null;
        }
    };

}
