/*
 * Shows the groups of one dashboard category, such as Due Tasks, as a grid of name-and-count
 * cells, and opens the detail screen for a tapped group. onCreateView reads the category from the
 * "Header" argument and the token from the application, sets the shared header widgets on
 * HomeActivity, then either reuses the list this instance already holds or starts
 * AsyncForDashboardDrillCount. That task fetches the category's endpoint off the main thread;
 * onPostExecute hands the JSON array to parseData, which builds mActionListModelList and calls
 * setData to bind the adapter or show the no-record layout. The click handler reads the same list,
 * so a tap before the fetch finishes does nothing.
 */
package grc.srtek.com.smartgrc;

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
import android.widget.GridView;
import android.widget.LinearLayout;

import grc.srtek.com.smartgrc.model.Dashboard_Drilldown_Model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Dashboard_Drilldown_Fragment extends Fragment {
    View mRootView;
    LinearLayout mMainLayout;
    GridView mDashboardDrillGV;
    Typeface mMediumTF, mBoldTF, mRegularTF;
    Context mContext;
    String mHeader;
    ArrayList<Dashboard_Drilldown_Model> mActionListModelList;
    String mToken;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        mRootView = inflater.inflate(R.layout.dashboard_drilldown_fragment, container, false);
        // mContext must be set before instantiateViews, which loads the fonts from it.
        mContext = getActivity();
        instantiateViews();
        if (getArguments() != null) {
            mHeader = getArguments().getString("Header");
        }
        SmartGRCApplication lApp = (SmartGRCApplication) mContext.getApplicationContext();
        if (lApp != null) {
            mToken = lApp.getToken();
        }

        // The cast assumes the host is HomeActivity; the widgets it toggles are static fields of
        // that class, so each is null-checked before use.
        HomeActivity lActivity = (HomeActivity) mContext;
        if (lActivity != null) {

            if (HomeActivity.mBackIcon != null) {
                HomeActivity.mBackIcon.setVisibility(View.VISIBLE);
            }
            if (HomeActivity.mHeaderTV != null) {
                HomeActivity.mHeaderTV.setVisibility(View.VISIBLE);
                // The header always reads "smartGRC" here, not the category held in mHeader.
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
        // A non-empty list means this instance has already loaded data, as when its view is
        // rebuilt on Back from the detail screen, so no new request is made.
        if (mActionListModelList != null && mActionListModelList.size() > 0) {
            setData();
        } else {
            AsyncForDashboardDrillCount lAsyncForDashboardDrillCount = new AsyncForDashboardDrillCount();
            lAsyncForDashboardDrillCount.execute(createTokenObject());
        }


        if (mDashboardDrillGV != null) {
            mDashboardDrillGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, final int pos, long l) {

                    try {
                        if (mActionListModelList != null && mActionListModelList.size() > 0) {
                            // The bounds check keeps a tap on a cell outside the current list from
                            // reaching get(pos).
                            if (pos < mActionListModelList.size()) {
                                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                Dashboard_Drilldown_Detail_Fragment frag = new Dashboard_Drilldown_Detail_Fragment();

                                Bundle args = new Bundle();
                                // The detail fragment receives the tapped group's name and the
                                // unchanged category, under the keys "Name" and "Header".
                                args.putString("Name", mActionListModelList.get(pos).getName());
                                args.putString("Header", mHeader);
                                frag.setArguments(args);

                                // The back stack entry lets Back return to this grid, which then
                                // takes the reuse path at the list check.
                                fragmentTransaction.addToBackStack(null);

                                // Custom animations apply only to operations added after this
                                // call, so it has to come before replace.
                                fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);

                                fragmentTransaction.replace(R.id.containerView, frag, "Dashboard_Drilldown_Detail_Fragment").commit();
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }
        return mRootView;
    }

    private void instantiateViews() {
        mMainLayout = (LinearLayout) mRootView.findViewById(R.id.MainLayout);

        mDashboardDrillGV = (GridView) mRootView.findViewById(R.id.DashboardDrillGV);

        mMediumTF = Utility.getMediumFont(mContext);
        mBoldTF = Utility.getBoldFont(mContext);
        mRegularTF = Utility.getRegularFont(mContext);
    }

    private class AsyncForDashboardDrillCount extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            // The loader shown here is dismissed first thing in onPostExecute, whatever the
            // result.
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {

            // Starts empty, so a null header or one outside the five categories below yields "",
            // and onPostExecute then only dismisses the loader.
            String lResult = "";
            try {
                if (!TextUtils.isEmpty(mHeader)) {
                    if (mHeader.equalsIgnoreCase("Due Tasks")) {
                        // Each category maps to its own endpoint under /api/GRC/ with the token as
                        // the last path segment; the params array is not read, only the mToken
                        // field.
                        lResult = Utility.getDataWithoutToken(Constant.sURL + "/api/GRC/" + Constant.mGetDashboardDrillDueTasks + "/" + mToken);
                    } else if (mHeader.equalsIgnoreCase("Overdue Tasks")) {
                        lResult = Utility.getDataWithoutToken(Constant.sURL + "/api/GRC/" + Constant.mGetDashboardDrillOverDueTasks + "/" + mToken);
                    } else if (mHeader.equalsIgnoreCase("Pending Approval")) {
                        lResult = Utility.getDataWithoutToken(Constant.sURL + "/api/GRC/" + Constant.mGetDashboardDrillPendingApprovals + "/" + mToken);
                    } else if (mHeader.equalsIgnoreCase("Waiting Approval")) {
                        lResult = Utility.getDataWithoutToken(Constant.sURL + "/api/GRC/" + Constant.mGetDashboardDrillWaitingApprovals + "/" + mToken);
                    } else if (mHeader.equalsIgnoreCase("Rejected Tasks")) {
                        lResult = Utility.getDataWithoutToken(Constant.sURL + "/api/GRC/" + Constant.mGetDashboardDrillRejectedTasks + "/" + mToken);
                    }
                }
            } catch (Exception e) {
                // A null result fails both checks in onPostExecute, so it is handled like an empty
                // one.
                lResult = null;
            }

            return lResult;
        }

        @Override
        protected void onPostExecute(String resultData) {
            Utility.dismissLoader(mContext);

            // "Unable to connect" is matched case-insensitively as a sentinel; it shows a snackbar
            // and leaves the current list untouched.
            if (!TextUtils.isEmpty(resultData) && resultData.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            } else if (!TextUtils.isEmpty(resultData) && !resultData.equalsIgnoreCase("Unable to connect")) {

                // Whatever array comes back, null included, goes to parseData, where a null array
                // throws on length() and ends as an empty list.
                JSONArray lData = Utility.parseWebResponseAndGetDataArr(resultData, mContext);
                parseData(lData);

            }
        }
    }

    /**
     * Wraps the token as the single AsyncTask argument; the task reads mToken itself, so this
     * array only fills the execute call.
     */
    private String[] createTokenObject() {
        String lParams[] = null;
        try {
            lParams = new String[]{mToken};
        } catch (Exception e) {

        }
        return lParams;
    }

    /**
     * Replaces the list with one model per group. Any parse error abandons the loop and empties the
     * list, so setData shows the no-record layout. This includes a missing "groupName" or
     * "groupData".
     */
    private void parseData(JSONArray lData) {
        try {
            mActionListModelList = new ArrayList<>();
            for (int i = 0; i < lData.length(); i++) {

                Dashboard_Drilldown_Model lDashboard_Drilldown_Model = new Dashboard_Drilldown_Model();
                JSONObject lJSONObj = lData.getJSONObject(i);

                lDashboard_Drilldown_Model.setName(lJSONObj.getString("groupName"));

                JSONArray lArrCount = lJSONObj.getJSONArray("groupData");
                // Pending Approval, Due Tasks and Overdue Tasks show the server's groupCount;
                // every other category, such as Waiting Approval, counts the groupData entries, so
                // three entries show "3".
                if (mHeader.equalsIgnoreCase("Pending Approval")) {
                    lDashboard_Drilldown_Model.setValue(lJSONObj.getString("groupCount"));
                } else if (mHeader.equalsIgnoreCase("Due Tasks")) {
                    lDashboard_Drilldown_Model.setValue(lJSONObj.getString("groupCount"));
                } else if (mHeader.equalsIgnoreCase("Overdue Tasks")) {
                    lDashboard_Drilldown_Model.setValue(lJSONObj.getString("groupCount"));
                } else {
                    lDashboard_Drilldown_Model.setValue(String.valueOf(lArrCount.length()));
                }
                mActionListModelList.add(lDashboard_Drilldown_Model);

            }
            setData();

        } catch (Exception e) {
            mActionListModelList = new ArrayList<>();
            setData();
        }
    }

    /**
     * Binds a new DashboardDrill_Adapter over the current list or, when the list is null or empty,
     * hides the grid and shows HomeActivity's shared no-record layout. Any exception is swallowed,
     * leaving whatever changes were made before it.
     */
    private void setData() {
        try {
            if (mActionListModelList != null && mActionListModelList.size() > 0) {
                mDashboardDrillGV.setVisibility(View.VISIBLE);

                DashboardDrill_Adapter mAdapter = new DashboardDrill_Adapter(getActivity(), mActionListModelList);
                mDashboardDrillGV.setAdapter(mAdapter);

                HomeActivity lActivity = (HomeActivity) mContext;
                if (lActivity != null) {
                    HomeActivity.mNoRecordLayout.setVisibility(View.GONE);
                }

            } else {
                mDashboardDrillGV.setVisibility(View.GONE);

                HomeActivity lActivity = (HomeActivity) mContext;

                if (lActivity != null) {
                    HomeActivity.mNoRecordLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {

        }

    }
}
