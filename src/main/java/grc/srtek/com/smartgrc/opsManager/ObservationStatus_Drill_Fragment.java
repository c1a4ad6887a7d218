/*
 * Shows a drill-down list of audit observations for one status tab (Open, Closed or Pending),
 * using date, business-unit and auditor filters and status counts passed in its arguments.
 * onCreateView reads the arguments and the app's token and user id, then adjusts the host
 * HomeActivity's shared header widgets and picks the starting tab from "Type". Each tab method
 * restyles the three tab headers and records the tab in the static mSelected_Tab. It then starts
 * an AsyncForAuditListing whose JSON body comes from createJSON. The server reply goes through
 * parseData into mDashboard_Drilldown_Detail_ModelList and through setDataToLayout into the
 * ListView. Tapping a row opens Upload_Form_Approval_Fragment, filtered by that row's ID.
 */
package grc.srtek.com.smartgrc.opsManager;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import grc.srtek.com.smartgrc.Constant;
import grc.srtek.com.smartgrc.HomeActivity;
import grc.srtek.com.smartgrc.R;
import grc.srtek.com.smartgrc.SmartGRCApplication;
import grc.srtek.com.smartgrc.Upload_Form_Approval_Fragment;
import grc.srtek.com.smartgrc.Utility;
import grc.srtek.com.smartgrc.model.ObservationStatus_Drill_Model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObservationStatus_Drill_Fragment extends Fragment {

    ListView mAreaCoachLV;
    View mRootView;
    Typeface mMediumTF, mBoldTF, mRegularTF;
    LinearLayout mMainLayout, mOpen_Layout, mClosed_Layout, mPending_Layout;
    TextView mOpen_TV, mClosed_TV, mPending_TV;
    View mOpen_View, mClosed_View, mPending_View;

    Context mContext;
    /**
     * Rebuilt on every parseData call; the row click listener indexes it by list position, so it
     * must stay in step with the adapter currently set on mAreaCoachLV.
     */
    ArrayList<ObservationStatus_Drill_Model> mDashboard_Drilldown_Detail_ModelList;
    /**
     * A reference that parseData reuses per row; a new model object is created for each row, so
     * list entries are distinct objects.
     */
    ObservationStatus_Drill_Model mDashboard_Drilldown_Detail_Model;

    String mStartDate, mEndDate, mBusinessUnit, mAuditor, mToken, mUserId;
    /**
     * Counts arrive as strings from the arguments and are shown verbatim inside the tab labels,
     * e.g. "Open (12)".
     */
    String mOpenStatusCount, mClosedStatusCount, mPendingApprovalCount;

    String mType;
    /**
     * Static, so every instance shares this one value. createJSON sends it as the Status field, so
     * each tab method sets it before building the request.
     */
    public static String mSelected_Tab = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.observation_status_drill_fragment, container, false);
        // Assigned before instantiateViews, because loading the fonts there needs the context.
        mContext = getActivity();
        instantiateViews();

        // With no arguments, the filters stay null and createJSON sends them as empty strings. The
        // tab labels also keep their layout text.
        if (getArguments() != null) {
            mType = getArguments().getString("Type");
            mStartDate = getArguments().getString("StartDate");
            mEndDate = getArguments().getString("EndDate");
            mBusinessUnit = getArguments().getString("BusinessUnit");
            mAuditor = getArguments().getString("Auditor");

            mOpenStatusCount = getArguments().getString("OpenStatusCount");
            mClosedStatusCount = getArguments().getString("ClosedStatusCount");
            mPendingApprovalCount = getArguments().getString("PendingApprovalCount");

            mOpen_TV.setText("Open" + " (" + mOpenStatusCount + ")");
            mClosed_TV.setText("Closed" + " (" + mClosedStatusCount + ")");
            mPending_TV.setText("Pending" + " (" + mPendingApprovalCount + ")");
        }

        // The token later becomes the last path segment of the request URL, and the user id goes
        // into the JSON body.
        SmartGRCApplication lApp = (SmartGRCApplication) mContext.getApplicationContext();
        if (lApp != null) {
            mToken = lApp.getToken();
            mUserId = lApp.getUserID();
        }

        // Assumes the host is HomeActivity; the header widgets are static fields, so they are
        // changed through the class. The null check only skips this block when getActivity
        // returned null.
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

        if (mAreaCoachLV != null) {

            // Maps the tapped position to the model built by the latest parseData and opens the
            // approval screen for that observation.
            mAreaCoachLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {

                    try {
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        Upload_Form_Approval_Fragment frag = new Upload_Form_Approval_Fragment();
                        Bundle args = new Bundle();
                        String lFilter = "";
                        // A null or empty ID leaves the filter as an empty string rather than
                        // null.
                        if (!TextUtils.isEmpty(mDashboard_Drilldown_Detail_ModelList.get(pos).getID())) {
                            lFilter = mDashboard_Drilldown_Detail_ModelList.get(pos).getID();
                        }
                        args.putString("Filter", lFilter);
                        args.putString("Header", "Waiting Approval");
                        args.putString("ItemName", "Audit Observation");
                        args.putString("ModuleType", null);
                        frag.setArguments(args);
                        fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                        // Added to the back stack so Back returns to this drill-down list.
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.replace(R.id.containerView, frag, "Upload_Form_Approval_Fragment").commit();

                    } catch (Exception e) {

                    }
                }
            });
        }

        // An empty Type defaults to the Open tab. Any value other than Open, Closed or Pending,
        // ignoring case, selects no tab and sends no request, while mSelected_Tab keeps "Open"
        // from instantiateViews.
        if (!TextUtils.isEmpty(mType)) {

            if (mType.equalsIgnoreCase("Open")) {
                openOpenListing();
            } else if (mType.equalsIgnoreCase("Closed")) {
                openClosedListing();
            } else if (mType.equalsIgnoreCase("Pending")) {
                openPendingListing();
            }
        } else {
            openOpenListing();
        }

        // Each tap reloads from the server, even when the tab is already selected.
        mOpen_Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                openOpenListing();
            }
        });

        mClosed_Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                openClosedListing();
            }
        });

        mPending_Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                openPendingListing();
            }
        });

        return mRootView;
    }

    private void instantiateViews() {

        // Default tab, set before the arguments are read and before any listing is opened.
        mSelected_Tab = "Open";

        mMainLayout = (LinearLayout) mRootView.findViewById(R.id.mainLayout);

        mAreaCoachLV = (ListView) mRootView.findViewById(R.id.areaCoachList);
        mOpen_TV = mRootView.findViewById(R.id.Open_TV);
        mClosed_TV = mRootView.findViewById(R.id.Closed_TV);
        mPending_TV = mRootView.findViewById(R.id.Pending_TV);
        mOpen_View = mRootView.findViewById(R.id.Open_View);
        mClosed_View = mRootView.findViewById(R.id.Closed_View);
        mPending_View = mRootView.findViewById(R.id.Pending_View);
        mOpen_Layout = mRootView.findViewById(R.id.Open_Layout);
        mClosed_Layout = mRootView.findViewById(R.id.Closed_Layout);
        mPending_Layout = mRootView.findViewById(R.id.Pending_Layout);

        mMediumTF = Utility.getMediumFont(mContext);
        mBoldTF = Utility.getBoldFont(mContext);
        mRegularTF = Utility.getRegularFont(mContext);
    }

    /**
     * Highlights Open with a dark blue background and white bold text, resets the other two
     * headers to a border with dark medium text, then fetches. Any exception is swallowed, so a
     * failure while styling also skips the request.
     */
    private void openOpenListing() {

        try {

            // Must be set before createJSON, which reads it as the Status value.
            mSelected_Tab = "Open";

            mOpen_TV.setTextColor(getResources().getColor(R.color.whitetextColor));
            mOpen_Layout.setBackgroundColor(getResources().getColor(R.color.darkBlue));

            mClosed_Layout.setBackgroundResource(R.drawable.edittext_border);
            mClosed_TV.setTextColor(getResources().getColor(R.color.dark_TextColor));

            mPending_Layout.setBackgroundResource(R.drawable.edittext_border);
            mPending_TV.setTextColor(getResources().getColor(R.color.dark_TextColor));

            if (mMediumTF != null && mBoldTF != null) {
                mOpen_TV.setTypeface(mBoldTF);
                mClosed_TV.setTypeface(mMediumTF);
                mPending_TV.setTypeface(mMediumTF);
            }

            // The three indicator views are hidden whichever tab is selected.
            mOpen_View.setVisibility(View.GONE);
            mClosed_View.setVisibility(View.GONE);
            mPending_View.setVisibility(View.GONE);

            new AsyncForAuditListing().execute(createJSON(""));

        } catch (Exception e) {

        }
    }

    /**
     * Same steps as openOpenListing, with Closed highlighted and Status sent as "Closed".
     */
    private void openClosedListing() {

        try {

            mSelected_Tab = "Closed";

            mOpen_TV.setTextColor(getResources().getColor(R.color.dark_TextColor));
            mOpen_Layout.setBackgroundResource(R.drawable.edittext_border);

            mClosed_Layout.setBackgroundColor(getResources().getColor(R.color.darkBlue));
            mClosed_TV.setTextColor(getResources().getColor(R.color.whitetextColor));

            mPending_Layout.setBackgroundResource(R.drawable.edittext_border);
            mPending_TV.setTextColor(getResources().getColor(R.color.dark_TextColor));

            if (mMediumTF != null && mBoldTF != null) {
                mOpen_TV.setTypeface(mMediumTF);
                mClosed_TV.setTypeface(mBoldTF);
                mPending_TV.setTypeface(mMediumTF);
            }

            mOpen_View.setVisibility(View.GONE);
            mClosed_View.setVisibility(View.GONE);
            mPending_View.setVisibility(View.GONE);

            new AsyncForAuditListing().execute(createJSON(""));

        } catch (Exception e) {

        }
    }

    /**
     * Same steps as openOpenListing, with Pending highlighted and Status sent as "Pending".
     */
    private void openPendingListing() {

        try {

            mSelected_Tab = "Pending";

            mOpen_TV.setTextColor(getResources().getColor(R.color.dark_TextColor));
            mOpen_Layout.setBackgroundResource(R.drawable.edittext_border);

            mPending_Layout.setBackgroundColor(getResources().getColor(R.color.darkBlue));
            mPending_TV.setTextColor(getResources().getColor(R.color.whitetextColor));

            mClosed_Layout.setBackgroundResource(R.drawable.edittext_border);
            mClosed_TV.setTextColor(getResources().getColor(R.color.dark_TextColor));

            if (mMediumTF != null && mBoldTF != null) {
                mOpen_TV.setTypeface(mMediumTF);
                mClosed_TV.setTypeface(mMediumTF);
                mPending_TV.setTypeface(mBoldTF);
            }

            mOpen_View.setVisibility(View.GONE);
            mClosed_View.setVisibility(View.GONE);
            mPending_View.setVisibility(View.GONE);

            new AsyncForAuditListing().execute(createJSON(""));

        } catch (Exception e) {

        }
    }

    /**
     * Builds the request body, e.g.
     * {"UserId":"u1","StartDate":"","EndDate":"","BusinessUnit":"","Auditor":"","Status":"Closed"}.
     * A null or empty filter is always sent as "". Returns null if building throws.
     */
    private String createJSON(String isSearched) {

        String lIssueStr = null;
        try {

            JSONObject lMainObj = new JSONObject();

            // With org.json, putting a null value removes the key, so UserId is left out when no
            // user id was read.
            lMainObj.put("UserId", mUserId);

            if (!TextUtils.isEmpty(mStartDate)) {
                lMainObj.put("StartDate", mStartDate);
            } else {
                lMainObj.put("StartDate", "");
            }

            if (!TextUtils.isEmpty(mEndDate)) {
                lMainObj.put("EndDate", mEndDate);
            } else {
                lMainObj.put("EndDate", "");
            }

            if (!TextUtils.isEmpty(mBusinessUnit)) {
                lMainObj.put("BusinessUnit", mBusinessUnit);
            } else {
                lMainObj.put("BusinessUnit", "");
            }

            if (!TextUtils.isEmpty(mAuditor)) {
                lMainObj.put("Auditor", mAuditor);
            } else {
                lMainObj.put("Auditor", "");
            }

            lMainObj.put("Status", mSelected_Tab);

            lIssueStr = lMainObj.toString();

        } catch (Exception e) {

        }
        return lIssueStr;
    }

    /**
     * Posts the request off the UI thread. A loader is shown before the call and dismissed on the
     * UI thread afterwards, and the result goes to parseData.
     */
    private class AsyncForAuditListing extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {

            String lWsResponse = null;

            try {

                // params[0] is the JSON from createJSON; the token is appended as the final URL
                // path segment.
                lWsResponse = Utility.postDataWithoutToken(Constant.sURL + "/api/GRC/getClosedAuditsObservations" + "/" + mToken, params[0]);

            } catch (Exception e) {

            }
            // Null when the call throws. onPostExecute then only dismisses the loader, leaving the
            // previous list on screen.
            return lWsResponse;
        }

        @Override
        protected void onPostExecute(String result) {

            Utility.dismissLoader(mContext);

            // The exact text "Unable to connect", ignoring case, shows a snackbar. Any other
            // non-empty reply is parsed, and a null or empty reply changes nothing.
            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            } else if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {

                JSONArray lData = Utility.parseWebResponseAndGetDataArr(result, mContext);
                parseData(lData);
            }
        }
    }

    /**
     * Clears the adapter and starts a fresh list first, so rows from the previous tab never
     * remain. It expects the data array's first element to be the row array, e.g.
     * [[{"ID":"7","Title":"..."}]]. Exceptions, such as an empty lData making getJSONArray(0)
     * throw, are swallowed. That leaves the ListView without an adapter and the no-record layout
     * unchanged.
     */
    private void parseData(JSONArray lData) {

        try {

            mAreaCoachLV.setAdapter(null);
            mDashboard_Drilldown_Detail_ModelList = new ArrayList<ObservationStatus_Drill_Model>();

            if (lData != null) {

                JSONArray lJSONArr = lData.getJSONArray(0);

                if (lJSONArr != null && lJSONArr.length() > 0) {

                    for (int i = 0; i < lJSONArr.length(); i++) {

                        JSONObject lJSONObj = lJSONArr.getJSONObject(i);

                        // Null or empty row objects are skipped rather than added as blank models.
                        if (lJSONObj != null && lJSONObj.length() > 0) {

                            mDashboard_Drilldown_Detail_Model = new ObservationStatus_Drill_Model();

                            // optString returns "" for a missing key, so the model's fields are
                            // never null.
                            mDashboard_Drilldown_Detail_Model.setID(lJSONObj.optString("ID").toString());
                            mDashboard_Drilldown_Detail_Model.setTitle(lJSONObj.optString("Title").toString());
                            mDashboard_Drilldown_Detail_Model.setAuditDate(lJSONObj.optString("AuditDate").toString());
                            mDashboard_Drilldown_Detail_Model.setAuditName(lJSONObj.optString("AuditName").toString());
                            mDashboard_Drilldown_Detail_Model.setQues(lJSONObj.optString("Ques").toString());

                            if (mDashboard_Drilldown_Detail_ModelList != null) {
                                mDashboard_Drilldown_Detail_ModelList.add(mDashboard_Drilldown_Detail_Model);
                            }
                        }
                    }
                }
                // Runs even when no rows were added, so an empty reply shows the no-record layout.
                // A null lData skips it and leaves the list empty.
                setDataToLayout();
            }
        } catch (Exception e) {

        }
    }

    /**
     * With at least one row, shows the list with a new adapter and hides HomeActivity's shared
     * no-record layout. Otherwise it hides the list and shows that layout.
     */
    private void setDataToLayout() {

        try {

            if (mDashboard_Drilldown_Detail_ModelList != null && mDashboard_Drilldown_Detail_ModelList.size() > 0) {

                mAreaCoachLV.setVisibility(View.VISIBLE);

                ObservationStatus_Drill_Adapter mAdapter = new ObservationStatus_Drill_Adapter(getActivity(), mDashboard_Drilldown_Detail_ModelList);
                mAreaCoachLV.setAdapter(mAdapter);

                HomeActivity lActivity = (HomeActivity) mContext;
                if (lActivity != null) {
                    HomeActivity.mNoRecordLayout.setVisibility(View.GONE);
                }
            } else {
                mAreaCoachLV.setVisibility(View.GONE);
                HomeActivity lActivity = (HomeActivity) mContext;
                if (lActivity != null) {
                    HomeActivity.mNoRecordLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {

        }
    }
}
