/*
 * Shows a per-section score summary for one audit. onCreateView reads the session token from the
 * application and the audit key from the fragment arguments, sets the shared HomeActivity header
 * views, and starts AsyncForSummaryReport. That task fetches the audit details in the background.
 * parseData then turns the nested JSON rows into SummaryReportOps_Model objects and sums available
 * and earned points into the footer totals. setData hands the rows to SummaryReportOpsAdapter, or
 * shows HomeActivity's no-record layout when there are none, and the close button swaps this
 * fragment for the dashboard.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import grc.srtek.com.smartgrc.Constant;
import grc.srtek.com.smartgrc.Dashboard_Home_Fragment;
import grc.srtek.com.smartgrc.HomeActivity;
import grc.srtek.com.smartgrc.R;
import grc.srtek.com.smartgrc.SmartGRCApplication;
import grc.srtek.com.smartgrc.Utility;
import grc.srtek.com.smartgrc.model.SummaryReportOps_Model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SummaryReportOps extends Fragment{
    Typeface mMediumTF , mBoldTF, mRegularTF ;
    Button mCloseBtn;
    ListView mSummaryList;
    View mRootView;
    Context mContext;
    String mToken;
    String mAuditSynKey;
    /**
     * Rows built by parseData; this stays null until a non-empty inner data array arrives, and
     * setData treats null the same as an empty list.
     */
    ArrayList<SummaryReportOps_Model> mSummaryReportOps_Model_List;
    LinearLayout mMainLayout;
    /**
     * mTotAp, mTotPE and mTotPer receive the summed available points, summed earned points and the
     * whole-number percentage from parseData.
     */
    TextView mTotPS, mTotAp, mTotPE, mTotPer;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.summary_report, container,
                false);
        // mContext must be set before instantiateViews, which loads the fonts through it.
        mContext = getActivity();
        instantiateViews();
        SmartGRCApplication lApp = (SmartGRCApplication) mContext.getApplicationContext();
        if (lApp != null) {
            mToken =  lApp.getToken();
        }
        // Without arguments mAuditSynKey stays null, and string concatenation then puts the text
        // "null" into the request path.
        if (getArguments() != null) {
            mAuditSynKey = getArguments().getString("AuditSynKey");
        }
        // The host activity must be a HomeActivity, or this cast throws ClassCastException.
        HomeActivity lActivity = (HomeActivity) mContext;
        if (lActivity != null) {
            // The header controls are static fields on HomeActivity shared across screens, so each
            // is null-checked and set to this screen's state: back, title and profile shown;
            // no-record, location, final assessment and filter hidden.
            if(HomeActivity.mBackIcon != null)
                HomeActivity.mBackIcon.setVisibility(View.VISIBLE);
            if(HomeActivity.mHeaderTV != null) {
                HomeActivity.mHeaderTV.setVisibility(View.VISIBLE);
                HomeActivity.mHeaderTV.setText("smartGRC");
            }
            if(HomeActivity.mProfileIcon != null)
                HomeActivity.mProfileIcon.setVisibility(View.VISIBLE);
            if(HomeActivity.mNoRecordLayout != null)
                HomeActivity.mNoRecordLayout.setVisibility(View.GONE);

            if(HomeActivity.mLocationIcon != null)
                HomeActivity.mLocationIcon.setVisibility(View.GONE);
            if(HomeActivity.mFinalAssesmentICON != null)
                HomeActivity.mFinalAssesmentICON.setVisibility(View.GONE);
            if(HomeActivity.mFilterICON != null)
                HomeActivity.mFilterICON.setVisibility(View.GONE);

        }
        // Started only after the views, token and audit key are in place, because the request URL
        // and the result handling use them.
        new AsyncForSummaryReport().execute("");
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the fragment in R.id.containerView with a new dashboard using slide
                // animations; no back stack entry is added, so Back does not return to this
                // summary.
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager()
                        .beginTransaction();
                Dashboard_Home_Fragment frag = new Dashboard_Home_Fragment();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                fragmentTransaction.replace(R.id.containerView, frag, "Dashboard_Home_Fragment").commit();

            }
        });
        return mRootView;
    }
    /**
     * Looks up the views that parseData and setData write to; it must run after mRootView is
     * inflated.
     */
    private void instantiateViews(){
        mMainLayout = (LinearLayout) mRootView.findViewById(R.id.MainLayout);
        mSummaryList = (ListView) mRootView.findViewById(R.id.sumReportList);
        mCloseBtn = (Button) mRootView.findViewById(R.id.closeBtn);
        mTotAp = (TextView) mRootView.findViewById(R.id.totalAP);
        mTotPE = (TextView) mRootView.findViewById(R.id.totalEP);
        mTotPer = (TextView) mRootView.findViewById(R.id.totalPercentage);
        mTotPS = (TextView) mRootView.findViewById(R.id.totalPS);

        mMediumTF = Utility.getMediumFont(mContext);
        mBoldTF = Utility.getBoldFont(mContext);
        mRegularTF = Utility.getRegularFont(mContext);




    }
    String mJSON = "{\"Success\":true,"
            + "\"Message\":\"\","
            + "\"Data\":[["
            + "{\"sectionID\":102,\"sectionName\":\"Non Negotiable\",\"point\":16.00,\"percentage\":100.00,\"pointGot\":16.00,\"totalPoint\":16.00,\"questions\":null,\"isDirty\":false,\"process\":{\"subProcess\":null,\"SplitDate\":null,\"SplitParent\":null,\"businessunit\":null,\"id\":10,\"name\":null,\"term\":null,\"isDirty\":false}},"
            + "{\"sectionID\":103,\"sectionName\":\"Fire Detection System\",\"point\":7.00,\"percentage\":71.43,\"pointGot\":5.00,\"totalPoint\":7.00,\"questions\":null,\"isDirty\":false,\"process\":{\"subProcess\":null,\"SplitDate\":null,\"SplitParent\":null,\"businessunit\":null,\"id\":10,\"name\":null,\"term\":null,\"isDirty\":false}},"
            + "{\"sectionID\":104,\"sectionName\":\"Fire Suppression System\",\"point\":9.00,\"percentage\":77.78,\"pointGot\":7.00,\"totalPoint\":9.00,\"questions\":null,\"isDirty\":false,\"process\":{\"subProcess\":null,\"SplitDate\":null,\"SplitParent\":null,\"businessunit\":null,\"id\":10,\"name\":null,\"term\":null,\"isDirty\":false}},"
            + "{\"sectionID\":105,\"sectionName\":\"Gas Bank\",\"point\":11.00,\"percentage\":72.73,\"pointGot\":8.00,\"totalPoint\":11.00,\"questions\":null,\"isDirty\":false,\"process\":{\"subProcess\":null,\"SplitDate\":null,\"SplitParent\":null,\"businessunit\":null,\"id\":10,\"name\":null,\"term\":null,\"isDirty\":false}},"
            + "{\"sectionID\":106,\"sectionName\":\"CCTV\",\"point\":7.00,\"percentage\":100.00,\"pointGot\":7.00,\"totalPoint\":7.00,\"questions\":null,\"isDirty\":false,\"process\":{\"subProcess\":null,\"SplitDate\":null,\"SplitParent\":null,\"businessunit\":null,\"id\":10,\"name\":null,\"term\":null,\"isDirty\":false}},"
            + "{\"sectionID\":107,\"sectionName\":\"Signages\",\"point\":6.00,\"percentage\":100.00,\"pointGot\":6.00,\"totalPoint\":6.00,\"questions\":null,\"isDirty\":false,\"process\":{\"subProcess\":null,\"SplitDate\":null,\"SplitParent\":null,\"businessunit\":null,\"id\":10,\"name\":null,\"term\":null,\"isDirty\":false}},"
            + "{\"sectionID\":108,\"sectionName\":\"Safety Hygiene\",\"point\":23.00,\"percentage\":86.96,\"pointGot\":20.00,\"totalPoint\":23.00,\"questions\":null,\"isDirty\":false,\"process\":{\"subProcess\":null,\"SplitDate\":null,\"SplitParent\":null,\"businessunit\":null,\"id\":10,\"name\":null,\"term\":null,\"isDirty\":false}},"
            + "{\"sectionID\":109,\"sectionName\":\"People and Process\",\"point\":19.00,\"percentage\":100.00,\"pointGot\":19.00,\"totalPoint\":19.00,\"questions\":null,\"isDirty\":false,\"process\":{\"subProcess\":null,\"SplitDate\":null,\"SplitParent\":null,\"businessunit\":null,\"id\":10,\"name\":null,\"term\":null,\"isDirty\":false}},"
            + "{\"sectionID\":110,\"sectionName\":\"Other Store Specific Risks\",\"point\":0.00,\"percentage\":0.00,\"pointGot\":0.00,\"totalPoint\":0.00,\"questions\":null,\"isDirty\":false,\"process\":{\"subProcess\":null,\"SplitDate\":null,\"SplitParent\":null,\"businessunit\":null,\"id\":10,\"name\":null,\"term\":null,\"isDirty\":false}}"
            + "]]}";

    /**
     * Expects the first element of lData to be itself an array of section objects. If that element
     * is missing or not an array, getJSONArray throws and the catch still calls setData. A null
     * lData returns without touching any view.
     */
    private void parseData(JSONArray lData){
        if(lData != null){
            try{
                JSONArray lJSONArr = lData.getJSONArray(0);
                if(lJSONArr != null && lJSONArr.length() > 0){
                    // A fresh list replaces the earlier one only when the inner array has
                    // elements; an empty inner array leaves whatever list was there for setData.
                    mSummaryReportOps_Model_List = new ArrayList<>();
                    // The sums are ints and each addition is truncated: adding a totalPoint of 7.5
                    // twice gives (int)7.5 = 7, then (int)(7 + 7.5) = 14, not 15.
                    int sumTotAP= 0, sumTotPE =0;
                    for(int i=0; i < lJSONArr.length(); i++){
                        JSONObject lJSONObj = lJSONArr.getJSONObject(i);
                        // Empty objects are skipped and add nothing to the list or to the totals.
                        if(lJSONObj != null && lJSONObj.length() > 0){
                            SummaryReportOps_Model lSummaryReportOps_Model = new SummaryReportOps_Model();
                            // Model fields keep the raw JSON values as strings; only the two
                            // totals are read as numbers.
                            lSummaryReportOps_Model.setPercentage(lJSONObj.optString("percentage"));
                            lSummaryReportOps_Model.setPoint(lJSONObj.optString("point"));
                            lSummaryReportOps_Model.setPointGot(lJSONObj.optString("pointGot"));
                            lSummaryReportOps_Model.setSectionID(lJSONObj.optString("sectionID"));
                            lSummaryReportOps_Model.setSectionName(lJSONObj.optString("sectionName"));
                            lSummaryReportOps_Model.setTotalPoint(lJSONObj.optString("totalPoint"));
                            // A missing or null "totalPoint" or "pointGot" adds 0 to its total.
                            sumTotAP = (int) (sumTotAP + lJSONObj.optDouble("totalPoint", 0));
                            sumTotPE = (int) (sumTotPE + lJSONObj.optDouble("pointGot", 0));
                            mSummaryReportOps_Model_List.add(lSummaryReportOps_Model);
                        }
                    }
                    // Earned over available points as a percentage, truncated by shortValue: 12
                    // earned of 16 available gives 75.0, shown as "75". With 0 of 0 the division
                    // gives NaN, which shortValue turns into 0.
                    Double per = (Double.valueOf(sumTotPE) / Double.valueOf(sumTotAP)) *100;
                    mTotAp.setText(String.valueOf(sumTotAP));
                    mTotPE.setText(String.valueOf(sumTotPE));
                    mTotPer.setText(String.valueOf(per.shortValue()));
                }
                setData();
            }catch (Exception e){
                e.printStackTrace();
                setData();
            }
        }
    }
    private void setData(){
        try {
            // With rows, the summary layout and the list are shown and given a new adapter;
            // otherwise the list is hidden and HomeActivity's shared no-record layout is shown.
            // mMainLayout is made visible only here.
            if (mSummaryReportOps_Model_List != null && mSummaryReportOps_Model_List.size() > 0) {
                mMainLayout.setVisibility(View.VISIBLE);
                mSummaryList.setVisibility(View.VISIBLE);
                SummaryReportOpsAdapter mAdapter = new SummaryReportOpsAdapter(getActivity(),
                        mSummaryReportOps_Model_List);
                mSummaryList.setAdapter(mAdapter);
                HomeActivity lActivity = (HomeActivity) mContext;
                if (lActivity != null) {
                    HomeActivity.mNoRecordLayout.setVisibility(View.GONE);
                }
            } else {
                mSummaryList.setVisibility(View.GONE);
                HomeActivity lActivity = (HomeActivity) mContext;
                if (lActivity != null) {
                    HomeActivity.mNoRecordLayout.setVisibility(View.VISIBLE);
                }
            }

             }catch(Exception e){}
    }
    /**
     * Runs the request off the main thread; onPreExecute and onPostExecute run on the UI thread,
     * where the loader is shown before the request and dismissed after it.
     */
    private class AsyncForSummaryReport extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {


            Utility.setLoader(mContext, "Please wait..");

        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null if the request throws; for a null or empty result, onPostExecute only
            // dismisses the loader.
            String response = null;

            try {

                // The token and the audit key travel as path segments of the URL.
                response = Utility.getDataWithoutToken(Constant.sURL + "/api/GRC/getAuditorAuditDetails/" + mToken + "/" + mAuditSynKey);

            } catch (Exception e) {

            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {

            Utility.dismissLoader(mContext);
            // A result equal to "Unable to connect", ignoring case, shows a snackbar. Any other
            // non-empty text is parsed as a web response and passed on to parseData.
            if (!TextUtils.isEmpty(result)
                    && result.equalsIgnoreCase("Unable to connect")) {

                Utility.showSnackBar(mRootView, mContext,
                        Utility.getVisibleFragment(mContext));

            } else if (!TextUtils.isEmpty(result)
                    && !result.equalsIgnoreCase("Unable to connect")) {
                JSONArray lData = Utility.parseWebResponseAndGetDataArr(result,
                        mContext);
                parseData(lData);
            }
        }
    }

}
