/*
 * Lists audit observations closed, or due to be closed, in the last week or month, fetched from
 * the server under the filters passed in as fragment arguments. onCreateView reads the Type
 * argument with the date range, business unit and auditor, takes the token and user id from the
 * application object, adjusts HomeActivity's shared header views and wires the row click. The Type
 * value then picks the header text and the Status sent by createJSON, and AsyncForAuditListing
 * posts the request. Its result flows through parseData into mDashboard_Drilldown_Detail_ModelList
 * and setDataToLayout, and tapping a row opens Upload_Form_Approval_Fragment filtered by that
 * row's ID.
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

public class ClosedDueWeekMonthObservation_Drill_Fragment extends Fragment {

    Context mContext;
    Typeface mMediumTF,mBoldTF,mRegularTF;

    View mRootView;
    LinearLayout mMainLayout;
    ListView mAreaCoachLV;
    TextView mHeaderTV;

    String mToken,mUserId,mStartDate,mEndDate,mBusinessUnit,mAuditor;
    /**
     * Read once from the arguments; only the four values checked near the end of onCreateView
     * start a request.
     */
    String mType;
    ObservationStatus_Drill_Model mDashboard_Drilldown_Detail_Model;
    /**
     * Replaced by every parseData call and used both as the adapter's data and for row clicks, so
     * a list position indexes straight into it.
     */
    ArrayList<ObservationStatus_Drill_Model> mDashboard_Drilldown_Detail_ModelList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView =inflater.inflate(R.layout.closed_due_week_month_observation_drill_fragment, container, false);
        mContext=getActivity();

        instantiateViews();

        // Missing arguments leave every filter null; createJSON would then send empty strings, but
        // with mType null no request is made at all.
        if(getArguments()!=null){
            mType=getArguments().getString("Type");
            mStartDate=getArguments().getString("StartDate");
            mEndDate=getArguments().getString("EndDate");
            mBusinessUnit=getArguments().getString("BusinessUnit");
            mAuditor=getArguments().getString("Auditor");
        }

        // get token for api from application class
        SmartGRCApplication lApp = (SmartGRCApplication) mContext.getApplicationContext();
        if(lApp!=null){
            mToken = lApp.getToken();
            mUserId=lApp.getUserID();

        }

        // change header of contained activity
        HomeActivity lActivity=(HomeActivity)mContext;
        // The cast assumes a HomeActivity host; its header views are static fields, so each is
        // null-checked before its visibility changes.
        if(lActivity!=null){
            if(HomeActivity.mBackIcon!=null){
                HomeActivity.mBackIcon.setVisibility(View.VISIBLE);
            }

            if(HomeActivity.mHeaderTV!=null){
                HomeActivity.mHeaderTV.setVisibility(View.VISIBLE);
                HomeActivity.mHeaderTV.setText("smartGRC");
            }

            if(HomeActivity.mProfileIcon!=null){
                HomeActivity.mProfileIcon.setVisibility(View.VISIBLE);
            }
            if(HomeActivity.mNoRecordLayout!=null){
                HomeActivity.mNoRecordLayout.setVisibility(View.GONE);
            }

            if(HomeActivity.mLocationIcon!=null){
                HomeActivity.mLocationIcon.setVisibility(View.GONE);
            }

            if(HomeActivity.mFinalAssesmentICON!=null){
                HomeActivity.mFinalAssesmentICON.setVisibility(View.GONE);
            }

            if(HomeActivity.mFilterICON!=null){
                HomeActivity.mFilterICON.setVisibility(View.GONE);
            }
        }

        // set on click lisitener
        if(mAreaCoachLV!=null){
            mAreaCoachLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    try{
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        Upload_Form_Approval_Fragment frag = new Upload_Form_Approval_Fragment();
                        Bundle args = new Bundle();
                        String lFilter="";

                        // An observation with an empty or null ID leads to an empty Filter string
                        // rather than a null one.
                        if(!TextUtils.isEmpty(mDashboard_Drilldown_Detail_ModelList.get(position).getID())){
                            lFilter=mDashboard_Drilldown_Detail_ModelList.get(position).getID();
                        }

                        args.putString("Filter", lFilter);
                        // Header and ItemName are the same for every row; ModuleType is stored as
                        // an explicit null.
                        args.putString("Header", "Waiting Approval");
                        args.putString("ItemName", "Audit Observation");
                        args.putString("ModuleType", null);
                        frag.setArguments(args);
                        // Custom animations affect only operations added after this call, so it
                        // stays before replace; the back stack entry lets back return to this
                        // list.
                        fragmentTransaction.setCustomAnimations(R.anim.slide_in,R.anim.exit_right);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.replace(R.id.containerView, frag,"Upload_Form_Approval_Fragment").commit();
                    }catch (Exception e){

                    }

                }
            });
        }

        // Type is matched ignoring case; for example "DueLastMonth" sets the last-month due header
        // and sends Status "OPEN_MONTH". Any other value, or an empty one, leaves the header as
        // inflated and sends no request, so no rows and no loader appear.
        if(!TextUtils.isEmpty(mType)){
            if(mType.equalsIgnoreCase("ClosedLastWeek")){
                mHeaderTV.setText("Observation Closed in Last Week");
                new AsyncForAuditListing().execute(createJSON("closed_WEEK"));
            }else if(mType.equalsIgnoreCase("ClosedLastMonth")){
                mHeaderTV.setText("Observation Closed in Last Month");
                new AsyncForAuditListing().execute(createJSON("closed_MONTH"));
            }else if(mType.equalsIgnoreCase("DueLastWeek")){
                mHeaderTV.setText("Observation due to be Closed in Last Week");
                new AsyncForAuditListing().execute(createJSON("OPEN_WEEK"));
            }else if(mType.equalsIgnoreCase("DueLastMonth")){
                mHeaderTV.setText("Observation due to be Closed in Last Month");
                new AsyncForAuditListing().execute(createJSON("OPEN_MONTH"));
            }
        }

        // Any request started above completes asynchronously, so the list is filled after this
        // view is returned.
        return mRootView;
    }

    private void instantiateViews() {
        mMainLayout=(LinearLayout)mRootView.findViewById(R.id.mainLayout);
        mAreaCoachLV=(ListView)mRootView.findViewById(R.id.areaCoachList);
        mHeaderTV=(TextView)mRootView.findViewById(R.id.headerText);

        // assign type faces to view
        mMediumTF= Utility.getMediumFont(mContext);
        mBoldTF= Utility.getBoldFont(mContext);
        mRegularTF=Utility.getRegularFont(mContext);

    }

    // Async for audit list
    private class  AsyncForAuditListing extends AsyncTask<String,Integer,String> {

        @Override
        protected void onPreExecute() {
            // The loader is dismissed as the first step of onPostExecute.
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {
            String lResponse=null;
            try{
                // Same request shape as the closed audit list but to getClosedAuditsObservations;
                // on an exception the null response makes onPostExecute only dismiss the loader.
                lResponse= Utility.postDataWithoutToken(Constant.sURL+"/api/GRC/getClosedAuditsObservations/"+mToken, params[0]);
            }catch (Exception e){

            }
            return lResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);

            // "Unable to connect", ignoring case, shows the snack bar; other non-empty text is
            // parsed, and a null or empty result changes nothing on screen.
            if(!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")){
                Utility.showSnackBar(mRootView,mContext, Utility.getVisibleFragment(mContext));
            }else if(!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")){
                JSONArray lData= Utility.parseWebResponseAndGetDataArr(result,mContext);
                parseData(lData);
            }

        }
    }

    /**
     * StatusType becomes the Status field unchanged; every other field is sent as its argument
     * value or an empty string. For example, "closed_WEEK" with only EndDate set gives StartDate,
     * BusinessUnit and Auditor as "" and Status "closed_WEEK".
     */
    private String createJSON(String StatusType){
        String lJsonData=null;
        try {
            JSONObject lMainObj=new JSONObject();
            lMainObj.put("UserId",mUserId);

            if(!TextUtils.isEmpty(mStartDate)){
                lMainObj.put("StartDate",mStartDate);
            }else {
                lMainObj.put("StartDate","");
            }

            if(!TextUtils.isEmpty(mEndDate)){
                lMainObj.put("EndDate",mEndDate);
            }else {
                lMainObj.put("EndDate","");
            }

            if(!TextUtils.isEmpty(mBusinessUnit)){
                lMainObj.put("BusinessUnit",mBusinessUnit);
            }else {
                lMainObj.put("BusinessUnit","");
            }

            if(!TextUtils.isEmpty(mAuditor)){
                lMainObj.put("Auditor",mAuditor);
            }else {
                lMainObj.put("Auditor","");
            }

            lMainObj.put("Status",StatusType);
            // On any exception null is returned and posted as the request body.
            lJsonData=lMainObj.toString();
        }catch (Exception e){

        }
        return lJsonData;
    }

    /**
     * The list view is cleared and the list recreated before parsing, so rows never pile up across
     * responses; a null lData skips setDataToLayout and keeps the earlier visibility.
     */
    private void parseData(JSONArray lData){

        try{
            // empty list view
            mAreaCoachLV.setAdapter(null);

            // initialize array
            mDashboard_Drilldown_Detail_ModelList=new ArrayList<ObservationStatus_Drill_Model>();
            if(lData!=null){

                // Observations come from the first element of the data array, which must be an
                // array; for example [[{...},{...},{}]] produces two rows because the empty object
                // is skipped.
                JSONArray lJSONArr=lData.getJSONArray(0);
                if(lJSONArr!=null && lJSONArr.length()>0){
                    for(int i=0;i<lJSONArr.length();i++){
                        JSONObject lJSONObj=lJSONArr.getJSONObject(i);
                        if(lJSONObj!=null && lJSONObj.length()>0){

                            mDashboard_Drilldown_Detail_Model=new ObservationStatus_Drill_Model();
                            // optString yields an empty string for a missing key, so absent fields
                            // never throw here, unlike the nested getJSONObject lookups in the
                            // audit list.
                            mDashboard_Drilldown_Detail_Model.setID(lJSONObj.optString("ID").toString());
                            mDashboard_Drilldown_Detail_Model.setTitle(lJSONObj.optString("Title").toString());
                            mDashboard_Drilldown_Detail_Model.setAuditDate(lJSONObj.optString("AuditDate").toString());
                            mDashboard_Drilldown_Detail_Model.setAuditName(lJSONObj.optString("AuditName").toString());
                            mDashboard_Drilldown_Detail_Model.setQues(lJSONObj.optString("Ques").toString());

                            // add to array
                            if(mDashboard_Drilldown_Detail_ModelList!=null)
                                mDashboard_Drilldown_Detail_ModelList.add(mDashboard_Drilldown_Detail_Model);
                        }
                    }

                }
                // Called even with zero rows, so an empty first array switches to the no-record
                // layout.
                setDataToLayout();
            }
        }catch (Exception e){

        }
    }

    private void setDataToLayout(){
        try{
            // Rows make the list visible and hide the activity's no-record layout; an empty list
            // hides the list and shows that layout instead.
            if(mDashboard_Drilldown_Detail_ModelList!=null && mDashboard_Drilldown_Detail_ModelList.size()>0) {
                mAreaCoachLV.setVisibility(View.VISIBLE);
                ObservationStatus_Drill_Adapter mAdapter = new ObservationStatus_Drill_Adapter(getActivity(), mDashboard_Drilldown_Detail_ModelList);
                mAreaCoachLV.setAdapter(mAdapter);

                // hide no record layout of contained activity
                HomeActivity lActivity=(HomeActivity)mContext;
                if(lActivity!=null)
                    HomeActivity.mNoRecordLayout.setVisibility(View.GONE);
            }else {
                mAreaCoachLV.setVisibility(View.GONE);

                // show no record layout of contained activity
                HomeActivity lActivity=(HomeActivity)mContext;
                if(lActivity!=null)
                    HomeActivity.mNoRecordLayout.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
        }

    }
}
