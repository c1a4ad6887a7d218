/*
 * Fetches one task or a batch of tasks on an AsyncTask, using the endpoint chosen by the Header
 * argument. A risk is parsed as one object; other kinds are parsed into a list of JSON strings.
 * Either way the result becomes title/value rows drawn into the details layout. mTaskID and
 * mBUControlID are cleared and refilled for each batch element shown, so the submit body built by
 * createSubmitJSON carries the IDs of the task on screen. It also carries the comment and the
 * base64 pictures kept in mBitmap_hash. Fields outlive the view, which lets onCreateView redraw
 * loaded data instead of fetching again.
 */
package grc.srtek.com.smartgrc;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Submits a task: a Due, Overdue or Rejected item of the dashboard drill-down (risk, CSA,
 * mitigation, compliance, audit task or remediation). Dashboard_Drilldown_Detail_Fragment passes
 * "Filter", "SubDate", "Header", "ItemName" and "ModuleType". The details come from the same call
 * Upload_Form_Approval_Fragment makes for the header (token/type/filter): a risk is one object, the
 * other kinds a batch (an array in the array) stepped through with Skip. The user writes a comment,
 * adds pictures from the camera (and the gallery when Constant.isGalleryEnable) and submits the
 * item shown; on the server it then waits for approval.
 */
public class Upload_Form_Fragment extends Fragment {

    View mRootView;
    Context mContext;
    TextView mHeaderTV, mHistory_TV, mSubmit_TV, mSkip_TV, mCamera_TV, mGallery_TV;
    EditText mComments_ET;
    Typeface mMediumTF, mRegularTF;
    LinearLayout mMainLayout, mBusinessUnitLayout, mAttachmentLayout;
    ScrollView mScrollLayout;
    /**
     * mFilter is also the URL's third path segment, and for a risk it is sent as the taskid.
     * mTaskID and mBUControlID hold the IDs of the task currently shown.
     */
    String mHeader, mFilter = "", mSubDate = "", mItemName = "", mModuleType, mToken, mTaskID, mBUControlID;
    String mAssessmentHistory = "";
    /**
     * Parallel lists: a title and its value share one index, and addRow always adds to both
     * together.
     */
    ArrayList<String> mBusinessUnitTitle, mBusinessUnitValue;
    /**
     * Each element is one batch entry as a JSON string. It stays null for a risk, and setData uses
     * that null to choose which layout to draw.
     */
    ArrayList<String> SkipList;
    /**
     * Position in SkipList of the task on screen. It only moves forward through the Skip button
     * and is reset to 0 when a new batch is parsed.
     */
    int SkipIndex = 0;
    /**
     * Characters checked by the comment field's InputFilter.
     */
    private String blockCharacterSet = "<>/\\";
    private static final int SELECT_PICTURE = 1;
    /**
     * The request codes let onActivityResult tell a camera result from a gallery result.
     */
    int RESULT_CAMERA_IMG = 2;
    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";
    // The pictures to send, in the order added: file name -> base64 of the file's bytes.
    LinkedHashMap<String, String> mBitmap_hash = new LinkedHashMap<>();

    // Term titles that are not shown (the same as the approval screen hides).
    private static final List<String> HIDDEN_TITLES = Arrays.asList("isapprovalrequied", "id",
            "auditsynkey", "observation status", "observation type", "repeat issue", "process", "business",
            "tempobservationid", "questid", "content type", "modified", "created", "created by", "modified by", "title");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.upload_form_fragment, container, false);
        mContext = getActivity();
        // Must run before the arguments are read, because mHeaderTV is written right after.
        instantiateViews();

        if (getArguments() != null) {
            // A missing or empty ItemName leaves mItemName as "", so isRisk and the type mapping
            // never see null.
            if (!TextUtils.isEmpty(getArguments().getString("ItemName"))) {
                mItemName = getArguments().getString("ItemName");
                mHeaderTV.setText(mItemName);
            }
            mHeader = getArguments().getString("Header");
            if (!TextUtils.isEmpty(getArguments().getString("Filter"))) {
                mFilter = getArguments().getString("Filter");
            }
            if (!TextUtils.isEmpty(getArguments().getString("SubDate"))) {
                mSubDate = getArguments().getString("SubDate");
            }
            mModuleType = getArguments().getString("ModuleType");
        }

        // The host must be HomeActivity or this cast fails. Each static view of HomeActivity is
        // checked separately, since any of them may still be null.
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
            if (HomeActivity.mFilterICON != null) {
                HomeActivity.mFilterICON.setVisibility(View.GONE);
            }
        }

        // The token is read before createTokenObject runs below, because it becomes the first path
        // segment of the fetch URL.
        SmartGRCApplication lApp = (SmartGRCApplication) mContext.getApplicationContext();
        if (lApp != null) {
            mToken = lApp.getToken();
        }

        mGallery_TV.setVisibility(Constant.isGalleryEnable ? View.VISIBLE : View.GONE);

        // The view is made again on return from History_Fragment: the loaded batch is reused.
        if (SkipList != null || mBusinessUnitTitle != null) {
            // Redraws from the fields already held, so pictures in mBitmap_hash and the current
            // SkipIndex are kept.
            setData();
        } else {
            new AsyncForGetTaskData().execute(createTokenObject());
        }

        mHistory_TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // add() rather than replace() keeps this fragment and its fields underneath, so
                // going back returns to the same task.
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                History_Fragment frag = new History_Fragment();
                Bundle args = new Bundle();
                args.putString("Type", mItemName);
                // A risk hands over its history as the raw assessmentHistory JSON text. Other
                // kinds hand over the IDs, which History_Fragment uses instead.
                if (isRisk()) {
                    args.putString("BundleHistoryArray", mAssessmentHistory);
                } else {
                    args.putString("TaskID", mTaskID);
                    args.putString("BUControlID", mBUControlID);
                }
                frag.setArguments(args);
                fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.add(R.id.containerView, frag, "History_Fragment").commit();
            }
        });

        mCamera_TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPicker(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), RESULT_CAMERA_IMG);
            }
        });

        mGallery_TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent lIntent = new Intent(Intent.ACTION_GET_CONTENT);
                lIntent.setType("image/*");
                openPicker(lIntent, SELECT_PICTURE);
            }
        });

        mSubmit_TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: a non-blank comment first, then a task ID for non-risk
                // items. optString gives "" for a missing taskID, so isEmpty catches that case
                // too. A risk needs no task ID because it submits mFilter.
                if (TextUtils.isEmpty(mComments_ET.getText().toString().trim())) {
                    Utility.showToast("Please enter comments", mContext);
                } else if (!isRisk() && TextUtils.isEmpty(mTaskID)) {
                    Utility.showToast("No task to submit", mContext);
                } else {
                    new AsyncForSubmitTask().execute(createSubmitJSON());
                }
            }
        });

        mSkip_TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Advances only while a later element exists. With 3 elements, Skip works from
                // index 0 and 1; at index 2 setDataSkip has already hidden the button.
                if (SkipList != null && SkipIndex < SkipList.size() - 1) {
                    SkipIndex = SkipIndex + 1;
                    mComments_ET.setText("");
                    // Comment and pictures are cleared so they are not submitted against the next
                    // task.
                    mBitmap_hash.clear();
                    setDataSkip();
                    mScrollLayout.fullScroll(ScrollView.FOCUS_UP);
                }
            }
        });

        mComments_ET.setFilters(new InputFilter[]{filter});

        return mRootView;
    }

    private boolean isRisk() {
        // Case-insensitive, so "RISKS" and "risk" both count. mItemName is never null.
        return mItemName.equalsIgnoreCase("Risks") || mItemName.equalsIgnoreCase("Risk");
    }

    private void instantiateViews() {
        mHeaderTV = (TextView) mRootView.findViewById(R.id.Header);
        mMainLayout = (LinearLayout) mRootView.findViewById(R.id.MainLayout);
        mBusinessUnitLayout = (LinearLayout) mRootView.findViewById(R.id.BusinessUnitLayout);
        mAttachmentLayout = (LinearLayout) mRootView.findViewById(R.id.observationAttachment_Layout);
        mComments_ET = (EditText) mRootView.findViewById(R.id.Comments_ET);
        mHistory_TV = (TextView) mRootView.findViewById(R.id.History_TV);
        mSubmit_TV = (TextView) mRootView.findViewById(R.id.Submit_TV);
        mSkip_TV = (TextView) mRootView.findViewById(R.id.Skip_TV);
        mCamera_TV = (TextView) mRootView.findViewById(R.id.Camera_TV);
        mGallery_TV = (TextView) mRootView.findViewById(R.id.Gallery_TV);
        mScrollLayout = (ScrollView) mRootView.findViewById(R.id.ScrollLayout);
        mMediumTF = Utility.getMediumFont(mContext);
        mRegularTF = Utility.getRegularFont(mContext);
        mHeaderTV.setTypeface(Utility.getBoldFont(mContext));
    }

    /** {token, type, filter}, the type named as the approval screen names it. */
    private String[] createTokenObject() {
        // Checks run in order, and the contains checks are case-sensitive. "Compliance Tasks"
        // gives "Compliance"; a name containing both "Mitigation" and "Audit" gives "Mitigation",
        // because that check comes first. "Remediation in Progress" contains none of the earlier
        // words, so it reaches its own check. Any unmatched name is sent unchanged.
        String Type;
        if (isRisk()) {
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
        return new String[]{mToken, Type, mFilter};
    }

    /** The module type as submitApprovals takes it; remediation follows its group (ModuleType). */
    private String getModuleType() {
        // For remediation the group comes from ModuleType: ModuleType "Mitigation" gives
        // "mitigation", and a null ModuleType becomes "", which falls through to "0". Any other
        // unmatched name also gives "0".
        String lName = mItemName;
        if (mItemName.equalsIgnoreCase("Remediation in Progress")) {
            lName = TextUtils.isEmpty(mModuleType) ? "" : mModuleType;
        }
        if (lName.equalsIgnoreCase("Risks") || lName.equalsIgnoreCase("Risk")) {
            return "riskassessment";
        } else if (lName.equalsIgnoreCase("CSA")) {
            return "control";
        } else if (lName.contains("Mitigation")) {
            return "mitigation";
        } else if (lName.contains("Compliance")) {
            return "Compliance";
        } else if (lName.contains("Audit") || lName.equalsIgnoreCase("observation action")) {
            return "audit";
        }
        return "0";
    }

    private String createSubmitJSON() {
        // Stays null if any put throws, and that null is what the caller then passes on.
        String lJson = null;
        try {
            JSONObject lMainObj = new JSONObject();
            lMainObj.put("taskid", isRisk() ? mFilter : mTaskID);
            lMainObj.put("type", getModuleType());
            // "0" stands in for a task that carries no BuControlid term.
            lMainObj.put("actionIDOrBUControlID", TextUtils.isEmpty(mBUControlID) ? "0" : mBUControlID);
            lMainObj.put("comments", mComments_ET.getText().toString().trim());
            lMainObj.put("subDate", mSubDate);
            JSONArray lAttachments = new JSONArray();
            // LinkedHashMap keeps the pictures in the order they were added, and the attachments
            // array follows that order.
            for (String lName : mBitmap_hash.keySet()) {
                JSONObject lObj = new JSONObject();
                lObj.put("fileName", lName);
                lObj.put("fileContent", mBitmap_hash.get(lName));
                lAttachments.put(lObj);
            }
            lMainObj.put("attachments", lAttachments);
            lJson = lMainObj.toString();
        } catch (Exception pE) {

        }
        return lJson;
    }

    private void parseData(JSONArray pResult) {
        try {
            // On an empty or missing result the no-record layout is shown. Fields from an earlier
            // load are left as they were.
            if (pResult == null || pResult.length() == 0) {
                if (HomeActivity.mNoRecordLayout != null) {
                    HomeActivity.mNoRecordLayout.setVisibility(View.VISIBLE);
                }
                return;
            }
            if (isRisk()) {
                // Only the last element is read, so an array holding several risk objects shows
                // just the final one.
                JSONObject lJSONObj = pResult.getJSONObject(pResult.length() - 1);
                mBusinessUnitTitle = new ArrayList<>();
                mBusinessUnitValue = new ArrayList<>();
                addTerms(lJSONObj.optJSONArray("term"));
                JSONArray lArrHistory = lJSONObj.optJSONArray("assessmentHistory");
                if (lArrHistory != null) {
                    mAssessmentHistory = lArrHistory.toString();
                }
            } else {
                // The last inner array is the batch, as in the approval screen.
                JSONArray lBatch = pResult.getJSONArray(pResult.length() - 1);
                SkipList = new ArrayList<>();
                SkipIndex = 0;
                for (int i = 0; i < lBatch.length(); i++) {
                    SkipList.add(lBatch.getJSONObject(i).toString());
                }
            }
            // Drawing happens only after the parse has succeeded.
            setData();
        } catch (Exception e) {
            System.out.print(e);
        }
    }

    private void setData() {
        // The main layout is made visible only once data is available to draw.
        mMainLayout.setVisibility(View.VISIBLE);
        if (SkipList != null) {
            setDataSkip();
        } else {
            // A risk: its history travels with it (assessmentHistory)
            mHistory_TV.setVisibility(!TextUtils.isEmpty(mAssessmentHistory) && !mAssessmentHistory.equals("[]") ? View.VISIBLE : View.GONE);
            mSkip_TV.setVisibility(View.GONE);
            drawDetails();
            // Attachments are redrawn after the details so that on a return visit the picture list
            // matches mBitmap_hash.
            setAttachmentList();
        }
    }

    /** Shows the batch element at SkipIndex. */
    private void setDataSkip() {
        try {
            mBusinessUnitTitle = new ArrayList<>();
            mBusinessUnitValue = new ArrayList<>();
            // Both IDs are cleared first, so a task without a BuControlid or taskID does not
            // inherit the previous task's values.
            mBUControlID = null;
            mTaskID = null;
            // An empty batch draws no rows and leaves mTaskID null; 0 < -1 is false, so Skip is
            // hidden, and Submit shows "No task to submit".
            if (SkipList.size() > 0) {
                JSONObject lJSONObj = new JSONObject(SkipList.get(SkipIndex));
                mTaskID = lJSONObj.optString("taskID");
                // Term rows are added before the fixed rows, so they appear first on screen.
                addTerms(lJSONObj.optJSONArray("term"));
                addRow("Control Ref", lJSONObj.optString("ControlRef"));
                addRow("Question", lJSONObj.optString("Question"));
                addRow("Owner", lJSONObj.optString("taskOwner"));
                addRow("Due date", lJSONObj.optString("startDate"));
                JSONObject lManagement_Comment = lJSONObj.optJSONObject("Management_Comment");
                if (lManagement_Comment != null) {
                    addRow("Action Plan", lManagement_Comment.optString("value"));
                }
                addRow("Implementation Status", lJSONObj.optString("ImplementationStatus"));
                // Only the text "true", in any case, shows the History link.
                mHistory_TV.setVisibility(lJSONObj.optString("HistoryVisible").equalsIgnoreCase("true") ? View.VISIBLE : View.GONE);
            }
            // Example: size 3 at index 2 gives 2 < 2, false, so Skip is hidden on the last
            // element.
            mSkip_TV.setVisibility(SkipIndex < SkipList.size() - 1 ? View.VISIBLE : View.GONE);
            drawDetails();
            setAttachmentList();
        } catch (Exception e) {
            System.out.print(e);
        }
    }

    /** Term rows come as {Name, Value} or {title, value}; "BuControlid" gives the BU control ID. */
    private void addTerms(JSONArray pTerms) {
        if (pTerms == null) {
            return;
        }
        for (int j = 0; j < pTerms.length(); j++) {
            JSONObject lTerm = pTerms.optJSONObject(j);
            if (lTerm == null) {
                continue;
            }
            // The shape is chosen per row by whether "Name" is present, so one array may mix both
            // shapes.
            String lTitle = lTerm.has("Name") ? lTerm.optString("Name") : lTerm.optString("title");
            String lValue = lTerm.has("Name") ? lTerm.optString("Value") : lTerm.optString("value");
            // The BU control row is never drawn. An empty value does not overwrite an ID already
            // found, so the last non-empty one wins.
            if (lTitle.equalsIgnoreCase("BuControlid")) {
                if (!TextUtils.isEmpty(lValue)) {
                    mBUControlID = lValue;
                }
            } else if (!HIDDEN_TITLES.contains(lTitle.toLowerCase(Locale.ENGLISH))) {
                addRow(lTitle, lValue);
            }
        }
    }

    private void addRow(String pTitle, String pValue) {
        // optString turns a JSON null into the text "null", which is dropped here along with empty
        // values.
        if (!TextUtils.isEmpty(pValue) && !pValue.equalsIgnoreCase("null")) {
            mBusinessUnitTitle.add(pTitle);
            mBusinessUnitValue.add(pValue);
        }
    }

    private void drawDetails() {
        // Views are cleared first, so redrawing after a skip replaces the rows instead of stacking
        // them.
        mBusinessUnitLayout.removeAllViews();
        if (mBusinessUnitTitle == null) {
            return;
        }
        for (int j = 0; j < mBusinessUnitTitle.size(); j++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            TextView lTitleTV = new TextView(mContext);
            lTitleTV.setLayoutParams(lp);
            lTitleTV.setText(mBusinessUnitTitle.get(j));
            lTitleTV.setTypeface(mMediumTF);
            lTitleTV.setTextColor(mContext.getResources().getColor(R.color.dark_TextColor));
            lTitleTV.setTextSize(13.0f);
            lTitleTV.setPadding(30, 15, 30, 15);
            lTitleTV.setBackgroundColor(mContext.getResources().getColor(R.color.auditGreyColor));
            mBusinessUnitLayout.addView(lTitleTV);

            // Values with markup (risk ratings and the like) are shown as formatted text.
            String lValue = mBusinessUnitValue.get(j);
            TextView lValueTV = new TextView(mContext);
            lValueTV.setLayoutParams(lp);
            // Any "<" in the value makes it parse as HTML. Plain values are set as they are.
            lValueTV.setText(lValue.contains("<") ? Html.fromHtml(lValue) : lValue);
            lValueTV.setTypeface(mRegularTF);
            lValueTV.setTextColor(mContext.getResources().getColor(R.color.dark_TextColor));
            lValueTV.setTextSize(12.0f);
            lValueTV.setPadding(30, 15, 30, 15);
            mBusinessUnitLayout.addView(lValueTV);
        }
    }

    /** One row per picture to send: its name and a link that takes it off the list. */
    private void setAttachmentList() {
        mAttachmentLayout.removeAllViews();
        // The loop runs over a copy of the keys, so the remove handler can change the map while
        // rows are being built.
        for (final String lName : new ArrayList<>(mBitmap_hash.keySet())) {
            LinearLayout lRow = new LinearLayout(mContext);
            lRow.setOrientation(LinearLayout.HORIZONTAL);

            TextView lNameTV = new TextView(mContext);
            LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            lParam.weight = 1;
            lNameTV.setLayoutParams(lParam);
            lNameTV.setSingleLine(true);
            lNameTV.setEllipsize(TextUtils.TruncateAt.END);
            lNameTV.setText(lName);
            lNameTV.setTypeface(mMediumTF);
            lNameTV.setTextColor(mContext.getResources().getColor(R.color.dark_TextColor));
            lNameTV.setPadding(0, 10, 0, 10);
            lRow.addView(lNameTV);

            TextView lRemoveTV = new TextView(mContext);
            lRemoveTV.setText(Html.fromHtml("<u>" + getString(R.string.tasks_remove) + "</u>"));
            lRemoveTV.setTextColor(mContext.getResources().getColor(R.color.orange_red));
            lRemoveTV.setPadding(20, 10, 0, 10);
            lRemoveTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removing an entry redraws the whole list from the map, and the row
                    // disappears with it.
                    mBitmap_hash.remove(lName);
                    setAttachmentList();
                }
            });
            lRow.addView(lRemoveTV);

            mAttachmentLayout.addView(lRow);
        }
    }

    private void openPicker(Intent pIntent, int pRequestCode) {
        try {
            // With no app able to handle the intent, the start throws ActivityNotFoundException,
            // and the user gets a toast instead of a crash.
            startActivityForResult(pIntent, pRequestCode);
        } catch (ActivityNotFoundException pE) {
            Utility.showToast("No app found to take a picture", mContext);
        }
    }

    /**
     * The camera returns its picture as the "data" extra (a Bitmap), the gallery the picture's
     * Uri. Either way the picture joins the list as a JPEG (camera) or as its own bytes (gallery).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result with no data, returns without a message.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        try {
            String lStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
            // Example: with two pictures already listed, the next is named IMG_<stamp>_3.jpg. The
            // stamp uses the English locale so its digits stay ASCII.
            String lFileName = JPEG_FILE_PREFIX + lStamp + "_" + (mBitmap_hash.size() + 1) + JPEG_FILE_SUFFIX;
            byte[] lBytes = null;
            if (requestCode == RESULT_CAMERA_IMG && data.getExtras() != null) {
                // ACTION_IMAGE_CAPTURE with no output file returns a small thumbnail Bitmap in the
                // "data" extra. It is re-encoded as JPEG at quality 90.
                Bitmap lBitmap = (Bitmap) data.getExtras().get("data");
                if (lBitmap != null) {
                    ByteArrayOutputStream lOut = new ByteArrayOutputStream();
                    lBitmap.compress(Bitmap.CompressFormat.JPEG, 90, lOut);
                    lBytes = lOut.toByteArray();
                }
            } else if (requestCode == SELECT_PICTURE && data.getData() != null) {
                Uri lUri = data.getData();
                InputStream lIn = mContext.getContentResolver().openInputStream(lUri);
                if (lIn != null) {
                    ByteArrayOutputStream lOut = new ByteArrayOutputStream();
                    byte[] lBuf = new byte[8192];
                    int n;
                    // read returns -1 at end of stream, so the loop stops there and copies the
                    // whole file in 8 KB chunks.
                    while ((n = lIn.read(lBuf)) > 0) {
                        lOut.write(lBuf, 0, n);
                    }
                    lIn.close();
                    lBytes = lOut.toByteArray();
                }
                String lLast = lUri.getLastPathSegment();
                // The Uri's own name is used only if its last segment contains a dot; otherwise
                // the generated IMG_ name is kept. If the segment has no '/', lastIndexOf gives -1
                // and the whole segment is used.
                if (!TextUtils.isEmpty(lLast) && lLast.contains(".")) {
                    lFileName = lLast.substring(lLast.lastIndexOf('/') + 1);
                }
            }
            if (lBytes != null && lBytes.length > 0) {
                // NO_WRAP keeps the base64 on one line inside the JSON string. A second picture
                // with the same name replaces the first entry.
                mBitmap_hash.put(lFileName, Base64.encodeToString(lBytes, Base64.NO_WRAP));
                setAttachmentList();
            } else {
                // An empty or unreadable picture adds nothing to the list.
                Utility.showToast("Unable to read the picture", mContext);
            }
        } catch (Exception pE) {
            Utility.showToast("Unable to read the picture", mContext);
        }
    }

    private void parseDataSubmit(String pResult) {
        try {
            JSONObject JSONObj = new JSONObject(pResult);
            String lSuccess = JSONObj.optString("Success");
            String lMessage = JSONObj.optString("Message");
            // The server's Message is shown whether the submit succeeded or not.
            Utility.showToast(lMessage, mContext);
            // Success is compared as text, so "True" and "true" both lead back to the dashboard.
            if (lSuccess.equalsIgnoreCase("true")) {
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                Dashboard_Home_Fragment frag = new Dashboard_Home_Fragment();
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                // replace() drops this screen. The dashboard is placed on the back stack.
                fragmentTransaction.replace(R.id.containerView, frag, "Dashboard_Home_Fragment").commit();
            }
        } catch (Exception pE) {

        }
    }

    /**
     * Takes the three-element array from createTokenObject as its path segments.
     */
    private class AsyncForGetTaskData extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... pParam) {
            String result = null;
            try {
                String lMethod = null;
                // Only these three headers map to an endpoint. Any other header makes no call,
                // returns null, and onPostExecute then only dismisses the loader.
                if (!TextUtils.isEmpty(mHeader)) {
                    if (mHeader.equalsIgnoreCase("Due Tasks")) {
                        lMethod = Constant.mGetDueTaskDetails;
                    } else if (mHeader.equalsIgnoreCase("Overdue Tasks")) {
                        lMethod = Constant.mGetOverdueTaskDetails;
                    } else if (mHeader.equalsIgnoreCase("Rejected Tasks")) {
                        lMethod = Constant.mGetRejectedTaskDetails;
                    }
                }
                if (lMethod != null) {
                    // Example: Header "Due Tasks", a risk, and filter 12 give sURL +
                    // "/api/GRC/getDueTaskDetails/<token>/Risk/12".
                    result = Utility.getDataWithoutToken(Constant.sURL + "/api/GRC/" + lMethod + "/" + pParam[0] + "/" + pParam[1] + "/" + pParam[2]);
                }
            } catch (Exception pE) {

            }
            return result;
        }

        @Override
        protected void onPostExecute(String pResult) {
            Utility.dismissLoader(mContext);
            // "Unable to connect" is the text returned in place of data, and it brings up the
            // snackbar. Any other non-empty text goes to the data array Utility extracts.
            if (!TextUtils.isEmpty(pResult) && pResult.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            } else if (!TextUtils.isEmpty(pResult)) {
                JSONArray lData = Utility.parseWebResponseAndGetDataArr(pResult, mContext);
                parseData(lData);
            }
        }
    }

    /**
     * Posts the body from createSubmitJSON; the token goes in the URL path, not the body.
     */
    private class AsyncForSubmitTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... pParam) {
            String result = null;
            try {
                // Exceptions are swallowed and leave result null, so onPostExecute only dismisses
                // the loader.
                result = Utility.postDataWithoutToken(Constant.sURL + "/api/GRC/" + Constant.mSubmitTask + "/" + mToken, pParam[0]);
            } catch (Exception pE) {

            }
            return result;
        }

        @Override
        protected void onPostExecute(String pResult) {
            Utility.dismissLoader(mContext);
            if (!TextUtils.isEmpty(pResult) && pResult.equalsIgnoreCase("Unable to connect")) {
                // Same sentinel check as the fetch task, but it uses the short snackbar.
                Utility.showSnackBarShort(mRootView, mContext, Utility.getVisibleFragment(mContext));
            } else if (!TextUtils.isEmpty(pResult)) {
                parseDataSubmit(pResult);
            }
        }
    }

    // Rejects input consisting of any of the blocked characters
    private InputFilter filter = new InputFilter() {

        // The whole inserted text is checked as a substring of the blocked set. Typing "<" alone
        // is rejected because "<>/\\" contains "<"; a pasted "a<b" is not, because the set does
        // not contain that string.
        public CharSequence filter(CharSequence source, int start,
                                   int end, Spanned dest, int dstart, int dend) {

            // Returning "" drops the insertion; null keeps the text as typed.
            if (source != null && blockCharacterSet.contains(("" + source))) {
                return "";
            }
            return null;
        }
    };
}
