/*
 * Drives a final audit submission screen. It fetches the list of business unit levels and builds
 * one input per level. The user drills down level by level until a distributor is picked, then
 * picks a schedule for that distributor and submits it. Each network call runs in its own
 * AsyncTask whose onPostExecute hands the reply to a parse method on the main thread, and that
 * method binds widgets or starts the next task. Level widgets are found again by a tag made of
 * title plus type ID, and fetched titles and IDs live in lists and maps shared across the
 * fragment. Submission runs in a fixed order: a schedule is chosen, the minimum audit count is
 * checked, then a status update is posted whose payload depends on the user type.
 */
package grc.srtek.com.smartgrc.Audit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import grc.srtek.com.smartgrc.Audit.GSM.ViewHistory;
import grc.srtek.com.smartgrc.Constant;
import grc.srtek.com.smartgrc.HomeActivity;
import grc.srtek.com.smartgrc.Login_Activity;
import grc.srtek.com.smartgrc.R;
import grc.srtek.com.smartgrc.SmartGRCApplication;
import grc.srtek.com.smartgrc.UpdateLocation_AutoComplete_Adapter;
import grc.srtek.com.smartgrc.Utility;
import grc.srtek.com.smartgrc.model.ScduleModel;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by HomeActivity, because the context is cast to it in onCreateView and its static
 * header views are toggled there.
 */
public class Final_Audit_Submission_Fragment extends Fragment {

    View mRootView;
    LinearLayout mMainLayout, mBusinessUnitLayout;
    LinearLayout mSubmissionLayout;
    LinearLayout mViewHistoryLayout;

    Typeface mRegularTF, mMediumTF, mBoldTF;
    Context mContext;
    HomeActivity mParentActivity;

    /**
     * The mBU_ lists hold level titles and type IDs in server order and are index-aligned. The
     * mSpinner_ lists hold the rows of the latest level fetch, led by "Select" with ID "0". The
     * mBig_ collections gather rows from every level fetch, also led by "Select"/"0", so any shown
     * or typed title can be mapped back to its ID.
     */
    ArrayList<String> mBig_List, mBig_ID_List, mBU_List, mBU_ID_List, mSpinner_List, mSpinnerID_List;
    /**
     * On duplicate titles these maps keep the ID put last, since HashMap.put overwrites the
     * earlier value.
     */
    HashMap<String, String> mBig_Hashmap, mBU_Hashmap, mSpinner_Hashmap;

    /**
     * Overwritten with each non-"0" ID picked at any level, so it holds the most recent pick,
     * whichever level it came from.
     */
    String mSelectedItem_ID = "Check";
    /**
     * Keyed by level index. Each value is the ID list bound to that level's spinner, in the same
     * order as its rows, so a selected position maps straight to its ID.
     */
    HashMap<Integer, ArrayList<String>> mLevelID_Map = new HashMap<Integer, ArrayList<String>>();
    String mToken, mUserType;
    /**
     * Autocomplete adapter for the distributor level, replaced on every bind.
     */
    UpdateLocation_AutoComplete_Adapter adapter;

    LinearLayout mSchedulerLayout;
    TextView mSchedulerTV;
    Spinner mScheduleSpinner;
    String mSchedulerID;
    /**
     * Schedules for the chosen distributor; schedule spinner positions index into this list.
     */
    ArrayList<ScduleModel> mScheduleModelList;
    /**
     * Set true only when a schedule row is selected, and reset when another distributor is picked.
     * The submit and history buttons check it together with mSchedulerID.
     */
    boolean isDistrubutorEntered = false;
    /**
     * mDistributorID is set when a distributor is picked and is sent with the minimum audit check.
     */
    String mDistributorID, mHeader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.final_audit_submission, container, false);
        mContext = getActivity();
        // Casting the host means this fragment only works inside HomeActivity; any other host
        // throws ClassCastException here.
        mParentActivity = (HomeActivity) mContext;
        // Views must be bound before the listeners below are attached, because the null checks
        // that follow read the fields this call fills.
        instantiateViews();

        Bundle args = getArguments();
        if (args != null) {
            mHeader = args.getString("Header");
        }
        // Token and user type are read once here. Every request URL below appends mToken, and
        // mUserType picks both the schedule endpoint and the payload fields.
        SmartGRCApplication lApp = (SmartGRCApplication) mContext.getApplicationContext();
        if (lApp != null) {
            mToken = lApp.getToken();
            mUserType = lApp.getUserType();
        }
        HomeActivity lActivity = (HomeActivity) mContext;
        if (lActivity != null) {
            // HomeActivity keeps its header widgets in static fields shared across screens. Each
            // one is null-checked and set for this screen: back, title and profile are shown, the
            // rest are hidden.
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
            if (HomeActivity.mFinalAssesmentICON != null) {
                HomeActivity.mFinalAssesmentICON.setVisibility(View.GONE);
            }
            if (HomeActivity.mLocationIcon != null) {
                HomeActivity.mLocationIcon.setVisibility(View.GONE);
            }
            if (HomeActivity.mFilterICON != null) {
                HomeActivity.mFilterICON.setVisibility(View.GONE);
            }
        }
        if (mSubmissionLayout != null) {
            // Submitting needs a chosen distributor and schedule. It first asks the server whether
            // the minimum audit count is met, and only a passing check starts the status post.
            mSubmissionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (isDistrubutorEntered) {
                            if (!TextUtils.isEmpty(mSchedulerID)) {
                                // mSchedulerID travels as params[0] and becomes the last path
                                // segment of the check URL.
                                new AsyncForgetMinumAuditForDistributor().execute(mSchedulerID);
                            } else {
                                Utility.showToast("Please select schedule to continue..", mContext);
                            }
                        } else {
                            Utility.showToast("Please select schedule to continue..", mContext);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
        // Starts empty, so the schedule listener sees size 0 and does nothing until schedules
        // load.
        mScheduleModelList = new ArrayList<>();
        if (mScheduleSpinner != null) {
            mScheduleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // The position is checked against the list because the adapter is replaced
                    // whenever a new distributor's schedules arrive.
                    if (mScheduleModelList != null && mScheduleModelList.size() > 0) {
                        if (i >= 0 && i < mScheduleModelList.size()) {
                            ScduleModel lModel = mScheduleModelList.get(i);
                            if (lModel != null) {
                                mSchedulerID = lModel.getId();
                                // Selecting any row sets the schedule and marks the distributor
                                // step done. Unlike the level spinners, this list has no "Select"
                                // placeholder row.
                                isDistrubutorEntered = true;
                                // Auditors never see the history button; every other user type
                                // does.
                                if (!TextUtils.isEmpty(mUserType) && mUserType.equalsIgnoreCase("Auditor")) {
                                    mViewHistoryLayout.setVisibility(View.GONE);
                                } else {
                                    mViewHistoryLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
        // Sets the initial history visibility by the same user type rule the schedule listener
        // applies.
        if (!TextUtils.isEmpty(mUserType) && mUserType.equalsIgnoreCase("Auditor")) {
            mViewHistoryLayout.setVisibility(View.GONE);
        } else {
            mViewHistoryLayout.setVisibility(View.VISIBLE);
        }
        if (mViewHistoryLayout != null) {
            // History opens only after a schedule is chosen, since the history screen is keyed by
            // mSchedulerID.
            mViewHistoryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (isDistrubutorEntered) {
                            if (!TextUtils.isEmpty(mSchedulerID)) {
                                openHistoryFragment();
                            } else {
                                Utility.showToast("Please select schedule to continue..", mContext);
                            }
                        } else {
                            Utility.showToast("Please select schedule to continue..", mContext);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
        // Loads the level list; everything else on the screen is driven from its result.
        new AsyncForDistributor().execute();
        return mRootView;
    }

    /**
     * Uses add rather than replace, so this fragment stays under ViewHistory and keeps its picks
     * when back pops the transaction. DistName is passed as an empty string.
     */
    private void openHistoryFragment() {
        try {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            ViewHistory frag = new ViewHistory();
            Bundle args = new Bundle();
            args.putString("SchedulerID", mSchedulerID);
            args.putString("DistName", "");
            frag.setArguments(args);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
            fragmentTransaction.add(R.id.containerView, frag, "ViewHistory").commit();
        } catch (Exception e) {
        }
    }

    /**
     * Finds the fixed views, loads the typefaces and prepares the shared lookup lists.
     */
    private void instantiateViews() {
        mMainLayout = (LinearLayout) mRootView.findViewById(R.id.MainLayout);
        mBusinessUnitLayout = (LinearLayout) mRootView.findViewById(R.id.BusinessUnitLayout);
        mViewHistoryLayout = (LinearLayout) mRootView.findViewById(R.id.viewHistoryLayout);
        mSubmissionLayout = (LinearLayout) mRootView.findViewById(R.id.submission_Layout);
        mRegularTF = Utility.getRegularFont(mContext);
        mMediumTF = Utility.getMediumFont(mContext);
        mBoldTF = Utility.getBoldFont(mContext);
        mBig_List = new ArrayList<String>();
        mBig_ID_List = new ArrayList<String>();
        mBig_Hashmap = new HashMap<String, String>();
        // Seeds the mBig_ lookup with "Select" mapped to "0", the ID every selection check treats
        // as nothing chosen.
        mBig_List.add("Select");
        mBig_ID_List.add("0");
        mBig_Hashmap.put("Select", "0");
        mSchedulerLayout = (LinearLayout) mRootView.findViewById(R.id.schedulerLayout);
        mSchedulerTV = (TextView) mRootView.findViewById(R.id.schedulerTV);
        mScheduleSpinner = (Spinner) mRootView.findViewById(R.id.schedulerSpinner);
    }

    //For Distributor
    private class AsyncForDistributor extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {
            String lData = null;
            try {
                // Fetches all business unit types. Any exception leaves lData null, and a null
                // result is ignored in onPostExecute with no message shown.
                lData = Utility.getDataWithoutToken(Constant.sURL + "/api/GRCAudit/" + Constant.mGetAllBusinessUnitType + "/" + mToken);
            } catch (Exception e) {

            }
            return lData;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed before parsing, because parsing can start the next task, which shows its
            // own loader.
            Utility.dismissLoader(mContext);
            // A result equal to "Unable to connect" shows a snackbar. Any other non-empty text
            // goes through Utility's parser, which here yields a JSONArray.
            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            } else if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {
                JSONArray lData = Utility.parseWebResponseAndGetDataArr(result, mContext);
                parseDataDistributor(lData);
            }
        }
    }

    private void parseDataDistributor(JSONArray lData) {
        try {
            if (lData != null && lData.length() > 0) {
                // The level list sits in the first element of the data array, itself an array of
                // objects with Title and ID. A missing key throws JSONException, which ends the
                // parse without drawing anything.
                JSONArray lJSONArr = lData.getJSONArray(0);
                mBU_List = new ArrayList<String>();
                mBU_ID_List = new ArrayList<String>();
                // All three are rebuilt, so a repeated fetch replaces the levels rather than
                // appending to them.
                mBU_Hashmap = new HashMap<String, String>();
                for (int i = 0; i < lJSONArr.length(); i++) {
                    JSONObject lJSONObj = lJSONArr.getJSONObject(i);
                    mBU_List.add(lJSONObj.getString("Title"));
                    mBU_ID_List.add(lJSONObj.getString("ID"));
                    mBU_Hashmap.put(lJSONObj.getString("Title"), lJSONObj.getString("ID"));
                }
                drawDynamicBusinessUnit();
            }
        } catch (JSONException e) {

        }
    }

    /**
     * For each level j, builds a vertical block with a bold title and either a spinner or an
     * autocomplete field. Both inputs get the tag title + "_" + type ID, so the bind methods can
     * find them later by tag.
     */
    private void drawDynamicBusinessUnit() {
        if (mBU_List != null) {
            mBusinessUnitLayout.setVisibility(View.VISIBLE);
            // Starts at -1 and is incremented once per pass, so it always equals j.
            int BU_Index = -1;
            for (int j = 0; j < mBU_List.size(); j++) {
                final String lBUName = mBU_List.get(j);
                final String lBU_ID = mBU_ID_List.get(j);
                ++BU_Index;
                LinearLayout lSecondLayout = new LinearLayout(mContext);
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lSecondLayout.setLayoutParams(lp2);
                lSecondLayout.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                TextView lBUNameTV = new TextView(mContext);
                lBUNameTV.setLayoutParams(lp);
                lBUNameTV.setPadding(10, 26, 10, 10);
                lBUNameTV.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                // A level titled Outlet keeps an empty title text.
                if (!TextUtils.isEmpty(lBUName) && !lBUName.equalsIgnoreCase("Outlet")) {
                    lBUNameTV.setText(lBUName);
                }
                lBUNameTV.setTypeface(mBoldTF);
                lBUNameTV.setTextColor(mContext.getResources().getColor(R.color.dark_TextColor));
                lBUNameTV.setTextSize(13);

                // The level with this title gets no title row and, below, no input either, yet
                // still gets its block and listeners.
                if (!lBUName.equalsIgnoreCase("HCCB")) {
                    lSecondLayout.addView(lBUNameTV);
                }

                LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp3.setMargins(0, 30, 0, 0);
                LinearLayout lSpinnerLayout = new LinearLayout(mContext);
                lSpinnerLayout.setLayoutParams(lp3);
                lSpinnerLayout.setOrientation(LinearLayout.HORIZONTAL);
                lSpinnerLayout.setBackgroundResource(R.drawable.edittext_border);
                lSpinnerLayout.setPadding(30, 15, 30, 15);

                // Zero width with weight 1 lets the spinner fill its bordered row.
                LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                final Spinner lBUSpinner = new Spinner(mContext);
                lBUSpinner.setLayoutParams(lp4);
                lBUSpinner.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                // The spinner and the autocomplete share this tag, but at most one is attached to
                // the layout, and findViewWithTag only searches attached views.
                lBUSpinner.setTag(lBUName + "_" + lBU_ID);
                lSpinnerLayout.addView(lBUSpinner);

                LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp5.setMargins(0, 30, 0, 0);
                LinearLayout lAutoCompleteLayout = new LinearLayout(mContext);
                lAutoCompleteLayout.setLayoutParams(lp5);
                lAutoCompleteLayout.setOrientation(LinearLayout.HORIZONTAL);
                lAutoCompleteLayout.setBackgroundResource(R.drawable.edittext_border);
                lAutoCompleteLayout.setPadding(30, 0, 30, 0);

                LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                lp6.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                final AutoCompleteTextView lBUAutoComplete_TV = new AutoCompleteTextView(mContext);
                lBUAutoComplete_TV.setLayoutParams(lp6);
                lBUAutoComplete_TV.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                lBUAutoComplete_TV.setTextSize(14);
                lBUAutoComplete_TV.setTag(lBUName + "_" + lBU_ID);
                lBUAutoComplete_TV.setBackground(null);
                lBUAutoComplete_TV.setHint("Enter Value");
                lBUAutoComplete_TV.setTypeface(mMediumTF);

                lAutoCompleteLayout.addView(lBUAutoComplete_TV);

                // Distributor gets a free-text field with suggestions and other levels get a
                // spinner. Outlet and the title tested above get neither.
                if (!lBUName.equalsIgnoreCase("Outlet")) {
                    if (lBUName.equalsIgnoreCase("Distributor")) {
                        lSecondLayout.addView(lAutoCompleteLayout);
                    } else if (!lBUName.equalsIgnoreCase("HCCB")) {
                        lSecondLayout.addView(lSpinnerLayout);
                    }
                }
                // The next level's name tells AsyncForOutlets how to bind the rows it fetches:
                // spinner, autocomplete, or nothing for Outlet. For the last level it stays null,
                // which binds nothing.
                String lNextBU_Name = null;
                if (j + 1 < mBU_List.size()) {
                    lNextBU_Name = mBU_List.get(j + 1);
                }
                // Copied into final locals so the anonymous listeners capture this pass's values.
                final int finalBU_Index = BU_Index;
                final int finalJ = j;
                final String finalLNextBU_Name = lNextBU_Name;
                lBUSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // The ID is taken by position from the ID list bound with this level's
                        // adapter. Picking "Select" maps to "0", so nothing is fetched.
                        ArrayList<String> lLevelIDs = mLevelID_Map.get(finalJ);
                        String lSelect_BU_ID = (lLevelIDs != null && i >= 0 && i < lLevelIDs.size()) ? lLevelIDs.get(i) : mBig_Hashmap.get(lBUSpinner.getSelectedItem().toString());
                        if (lSelect_BU_ID != null && !lSelect_BU_ID.equalsIgnoreCase("0")) {
                            mSelectedItem_ID = lSelect_BU_ID;
                        }
                        // A pick at level j loads level j+1. Example: picking ID 42 at level 1
                        // runs AsyncForOutlets(type ID of level 2, "2", "42", title of level 2),
                        // and its rows are bound to level 2's widget.
                        if (finalJ + 1 < mBU_ID_List.size()) {
                            String lBU_ID = mBU_ID_List.get(finalJ + 1);
                            if (lSelect_BU_ID != null && !lSelect_BU_ID.equalsIgnoreCase("0")) {
                                new AsyncForOutlets().execute(lBU_ID, String.valueOf(finalBU_Index + 1), lSelect_BU_ID, finalLNextBU_Name);
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                lBUAutoComplete_TV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View arg1, int pos,
                                            long id) {
                        // Looks the text up in the mBig_ map. Text matching no fetched title gives
                        // null and nothing happens; an exact title maps to the ID stored last for
                        // it.
                        String lSelect_BU_ID = mBig_Hashmap.get(lBUAutoComplete_TV.getText().toString());
                        if (lSelect_BU_ID != null && !lSelect_BU_ID.equalsIgnoreCase("0")) {
                            mSelectedItem_ID = lSelect_BU_ID;
                        }
                        // Runs only when another level follows the distributor level, so a
                        // distributor in the last level loads no schedules.
                        if (finalJ + 1 < mBU_ID_List.size()) {
                            String lBU_ID = mBU_ID_List.get(finalJ + 1);
                            if (lSelect_BU_ID != null && !lSelect_BU_ID.equalsIgnoreCase("0")) {
                                // Reveals the schedule picker and loads this distributor's
                                // schedules through the endpoint that matches the user type.
                                mSchedulerLayout.setVisibility(View.VISIBLE);
                                mSchedulerTV.setVisibility(View.VISIBLE);
                                mDistributorID = lSelect_BU_ID;
                                // Another distributor drops the schedule picked for the previous one.
                                mSchedulerID = null; isDistrubutorEntered = false;
                                if (!TextUtils.isEmpty(mUserType) && mUserType.equalsIgnoreCase("Auditor")) {
                                    new AsyncForScheduleForAuditor().execute(lSelect_BU_ID);
                                } else {
                                    new AsyncForScheduleForSupervisor().execute(lSelect_BU_ID);
                                }
                            }
                        }
                    }
                });

                // Blocks are appended in level order, so the screen lists levels top to bottom as
                // the server sent them.
                mBusinessUnitLayout.addView(lSecondLayout);
            }
            //Bind only Zone initially
            String BUTypeID = mBU_ID_List.get(1);
            new AsyncForOutlets().execute(BUTypeID, String.valueOf(1), "1", "Zone");
        } else {
            mBusinessUnitLayout.setVisibility(View.GONE);
        }
    }

    //For Scheduler//
    private class AsyncForScheduleForSupervisor extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {
            String lData = null;
            try {
                // The distributor ID is the last path segment, after the token.
                lData = Utility.getDataWithoutToken(Constant.sURL + "/api/GRCAudit/" + Constant.mGetAllSchedulerDetailsForSupervisor + "/" + mToken + "/" + params[0]);
            } catch (Exception e) {

            }
            return lData;
        }

        @Override
        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);
            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            } else if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {
                JSONArray lData = Utility.parseWebResponseAndGetDataArr(result, mContext);
                parseDataForSchedule(lData);
            }
        }
    }

    //For Scheduler//
    private class AsyncForScheduleForAuditor extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {
            String lData = null;
            try {
                lData = Utility.getDataWithoutToken(Constant.sURL + "/api/GRCAudit/"
                        + Constant.mGetAllSchedulerDetailsForAuditor + "/" + mToken + "/" + params[0]);
            } catch (Exception e) {
            }
            return lData;
        }

        @Override
        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);
            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            } else if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {
                JSONArray lData = Utility.parseWebResponseAndGetDataArr(result, mContext);
                parseDataForSchedule(lData);
            }
        }
    }

    /**
     * Expects an array of objects with name and value. optString turns a missing key into an empty
     * string, and non-object entries are skipped.
     */
    private void parseDataForSchedule(JSONArray lData) {
        if (lData != null) {
            if (lData != null) {
                try {
                    // The list is replaced, not appended, so schedules of an earlier distributor
                    // are dropped.
                    mScheduleModelList = new ArrayList<>();
                    for (int i = 0; i < lData.length(); i++) {
                        JSONObject lObj = lData.optJSONObject(i);
                        if (lObj != null) {
                            String lScheduleName = lObj.optString("name");
                            String lScheduleID = lObj.optString("value");
                            mScheduleModelList.add(new ScduleModel(lScheduleName, lScheduleID));
                        }
                    }
                    // Called even for an empty array, so the spinner is cleared of the previous
                    // distributor's schedules.
                    setSchedulerDropdown();
                } catch (Exception e) {

                }
            }
        }
    }

    private void setSchedulerDropdown() {
        try {
            if (mScheduleModelList != null && mScheduleModelList.size() > 0) {
                // ArrayAdapter shows each ScduleModel through its toString.
                ArrayAdapter<ScduleModel> adapter = new ArrayAdapter<ScduleModel>(mContext, R.layout.spinner_header_layout, mScheduleModelList);
                adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
                mScheduleSpinner.setAdapter(adapter);
            } else {
                // A null or empty list still gets an empty adapter, which removes stale rows from
                // the spinner.
                mScheduleModelList = new ArrayList<>();
                ArrayAdapter<ScduleModel> adapter = new ArrayAdapter<ScduleModel>(mContext, R.layout.spinner_header_layout, mScheduleModelList);
                adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
                mScheduleSpinner.setAdapter(adapter);
            }
        } catch (Exception e) {
        }
    }

    //For Dynamic Outlets
    private class AsyncForOutlets extends AsyncTask<String, Integer, String> {
        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs after
         * doInBackground returns, so each task carries its own level context.
         */
        String BU_Index, NextBU_Name;

        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {
            String lData = null;
            try {
                // params: 0 is the level type ID, 1 the index of the level to bind, 2 the parent
                // ID chosen above, 3 that level's title.
                BU_Index = params[1];
                NextBU_Name = params[3];
                // Asks for the units of the given type under the given parent ID.
                lData = Utility.getDataWithoutToken(Constant.sURL + "/api/GRCAudit/" + Constant.mGetAllBusinessUnitBasedOnType + "/" + mToken + "/" + params[0] + "/" + params[2]);
            } catch (Exception e) {
            }
            return lData;
        }

        @Override
        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);
            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            } else if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {
                JSONArray lData = Utility.parseWebResponseAndGetDataArr(result, mContext);
                parseDataOutlets(lData, BU_Index, NextBU_Name);
            }
        }
    }

    /**
     * Rebuilds the rows of the fetched level, adds them to the shared lookup, then binds them to
     * the next level's widget.
     */
    private void parseDataOutlets(JSONArray lData, String BU_Index, String NextBU_Name) {
        try {
            if (lData != null && lData.length() > 0) {
                mSpinner_List = new ArrayList<String>();
                mSpinnerID_List = new ArrayList<String>();
                mSpinner_Hashmap = new HashMap<String, String>();
                // Row 0 is the "Select" placeholder with ID "0", which keeps spinner positions
                // aligned with mSpinnerID_List.
                mSpinner_List.add("Select");
                mSpinnerID_List.add("0");
                mSpinner_Hashmap.put("Select", "0");
                for (int i = 0; i < lData.length(); i++) {
                    JSONObject lJSONObj = lData.optJSONObject(i);
                    if (lJSONObj != null) {
                        String lTitle = lJSONObj.getString("Title");
                        if (!TextUtils.isEmpty(lTitle)) {
                            // Trimmed titles are what the spinner shows and what the maps are
                            // keyed by.
                            lTitle = lTitle.trim();
                        }
                        mSpinner_List.add(lTitle);
                        mSpinnerID_List.add(lJSONObj.getString("ID"));
                        mSpinner_Hashmap.put(lTitle, lJSONObj.getString("ID"));
                        // Every level's rows also go into the mBig_ lookup, which is only created
                        // in instantiateViews, so it grows with each fetch.
                        mBig_List.add(lTitle);
                        mBig_ID_List.add(lJSONObj.getString("ID"));
                        mBig_Hashmap.put(lTitle, lJSONObj.getString("ID"));
                    }
                }
            }
            // Binding follows the next level's name passed through the task: Distributor binds the
            // autocomplete, Outlet or null binds nothing, and any other name binds a spinner.
            if (NextBU_Name != null && !NextBU_Name.equalsIgnoreCase("Outlet")) {
                if (NextBU_Name.equalsIgnoreCase("Distributor")) {
                    bindAutoComplete(BU_Index);
                } else {
                    bindSpinner(BU_Index);
                }
            }
        } catch (JSONException e) {

        }
    }

    /**
     * Finds the level's spinner by its title_typeID tag for BU_Index, sets the new rows, and
     * records the ID list under that index for the position lookup in the level listener. Example:
     * BU_Index "2" with level 2 titled Region and ID 7 looks up tag "Region_7".
     */
    private void bindSpinner(String BU_Index) {
        if (mSpinner_List != null && mSpinner_List.size() > 0) {
            ArrayAdapter adapter = new ArrayAdapter(mContext, R.layout.spinner_header_layout, mSpinner_List);
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
            Spinner lSpn = (Spinner) mRootView.findViewWithTag(mBU_List.get(Integer.parseInt(BU_Index))
                    + "_" + mBU_ID_List.get(Integer.parseInt(BU_Index)));
            lSpn.setAdapter(adapter);
            // Stores the current mSpinnerID_List object. Later fetches build new lists, so this
            // entry keeps its own rows.
            mLevelID_Map.put(Integer.parseInt(BU_Index), mSpinnerID_List);
        }
    }

    private void bindAutoComplete(String BU_Index) {
        if (mSpinner_List != null && mSpinner_List.size() > 0) {
            AutoCompleteTextView lAutoComp = (AutoCompleteTextView) mRootView.findViewWithTag(mBU_List.get(Integer.parseInt(BU_Index))
                    + "_" + mBU_ID_List.get(Integer.parseInt(BU_Index)));
            adapter = new UpdateLocation_AutoComplete_Adapter(mContext, R.layout.activity_main, mSpinner_List);
            // Clearing the text drops a distributor typed under an earlier parent.
            lAutoComp.setText("");
            // Suggestions appear after one typed character.
            lAutoComp.setThreshold(1);
            lAutoComp.setAdapter(adapter);
        }
    }

    //For checkUserwithinRange
    private class AsyncForgetMinumAuditForDistributor extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {
            String lData = null;
            try {
                // Sends the distributor chosen in the autocomplete and the schedule ID from
                // params[0].
                lData = Utility.getDataWithoutToken(Constant.sURL + "/api/GRCAudit/" + Constant.mGetgetMinumAuditForDistributor
                        + "/" + mToken + "/" + mDistributorID + "/" + params[0]);
            } catch (Exception e) {
            }
            return lData;
        }

        @Override
        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);
            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            } else if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {
                JSONArray lData = Utility.parseWebResponseAndGetDataArr(result, mContext);
                parseDataCheckUserwithinRange(lData);
            }
        }
    }

    /**
     * Each object with TotalAudit and Limit gates the submission. If TotalAudit is below Limit the
     * user is told and parsing stops; otherwise the status post starts. Example: TotalAudit 3 with
     * Limit 5 shows the toast, while 5 with 5 posts.
     */
    private void parseDataCheckUserwithinRange(JSONArray lData) {
        if (lData != null) {
            if (lData != null) {
                try {
                    for (int i = 0; i < lData.length(); i++) {
                        JSONObject lObj = lData.optJSONObject(i);
                        if (lObj != null) {
                            String lTotalAudit = lObj.optString("TotalAudit");
                            String lLimit = lObj.optString("Limit");
                            if (!TextUtils.isEmpty(lTotalAudit) && !TextUtils.isEmpty(lLimit)) {
                                try {
                                    // Non-numeric values throw NumberFormatException, caught
                                    // below, so that object neither warns nor posts.
                                    int lTotal = Integer.parseInt(lTotalAudit);
                                    int lLimitAudit = Integer.parseInt(lLimit);
                                    if (lTotal < lLimitAudit) {
                                        Utility.showToast("Minimum Outlets audit not submitted ", mContext);
                                        return;
                                    }
                                    new AsynForSubmissionPost().execute("");
                                } catch (Exception ex) {

                                }
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Posts the schedule status update and acts on the Success flag in the reply.
     */
    private class AsynForSubmissionPost extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {
            String lData = null;
            // The payload is built from mSchedulerID and mUserType as they stand when the task
            // runs.
            String JsonDATA = createJSONTOSAVE();
            try {
                URL url = new URL(Constant.sURL + "/api/GRCAudit/" + Constant.mupdateSchedulerStatus + "/" + mToken);
                // An IOException leaves lData null, which onPostExecute skips without a message.
                lData = Utility.postDataWithoutToken(String.valueOf(url), JsonDATA);
            } catch (IOException e) {

            }
            return lData;
        }

        @Override
        protected void onPostExecute(String result) {
            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            }
            if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {
                try {
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject lJSonObj = new JSONObject(result);
                        if (lJSonObj != null) {
                            String lStatus = lJSonObj.optString("Success");
                            String lMsg = lJSonObj.optString("Message");
                            // A false Success whose message mentions "expired" ends the session: a
                            // toast, finishing HomeActivity, then Utility's expiry logout. Other
                            // failures show nothing.
                            if (!TextUtils.isEmpty(lStatus) && lStatus.equalsIgnoreCase("false")) {
                                if (!TextUtils.isEmpty(lMsg) && lMsg.toLowerCase().contains("expired")) {
                                    Utility.showToast(lMsg, mContext);
                                    HomeActivity lActivity = (HomeActivity) mContext;
                                    if (lActivity != null) {
                                        lActivity.finish();
                                    }
                                    Utility.logOutExpired(mContext);
                                }
                            } else {
                                // On success this screen is popped off the back stack.
                                if (!TextUtils.isEmpty(lStatus) && lStatus.equalsIgnoreCase("true")) {
                                    Utility.showToast("Audit is successfully submitted.", mContext);
                                    Utility.popFragment(mParentActivity);
                                }
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
            // Dismissed last, after the reply is handled, unlike the other tasks, which dismiss
            // first.
            Utility.dismissLoader(mContext);
        }
    }

    /**
     * Builds the status payload, and id carries the schedule ID. Auditor marks both its own status
     * and AuditStatus Completed. SuperVisor marks its own status Completed and sets AuditStatus to
     * Pending Compliance Review. Any other user type sends only id. User types are compared
     * ignoring case, date fields go as empty strings, and the result is null if building throws.
     */
    private String createJSONTOSAVE() {
        String lJsonData = null;
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("id", mSchedulerID);
            if (!TextUtils.isEmpty(mUserType) && mUserType.equalsIgnoreCase("Auditor")) {
                jsonObj.put("auditorStatus", "Completed");
                jsonObj.put("auditorModifieDate", "");
                jsonObj.put("AuditStatus", "Completed");
            } else if (!TextUtils.isEmpty(mUserType) && mUserType.equalsIgnoreCase("SuperVisor")) {
                jsonObj.put("superVisiorStatus", "Completed");
                jsonObj.put("SupervisiorModifieDate", "");
                jsonObj.put("AuditStatus", "Pending Compliance Review");
            }
            lJsonData = jsonObj.toString();
        } catch (Exception e) {

        }
        return lJsonData;
    }
}
