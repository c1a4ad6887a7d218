/*
 * Shows a list of closed audits fetched from the server for the date range, business unit and
 * auditor handed in through the fragment arguments. onCreateView reads those arguments and the
 * token and user id from the application object, adjusts the shared header views of HomeActivity,
 * wires the row click, then starts AsyncForAuditListing with the body from createJSON. When the
 * response arrives, onPostExecute passes its data array to parseData, which rebuilds
 * mOpsAuditModelList and calls setDataToLayout to show either the list or the activity's no-record
 * layout. Tapping a row opens Audit_Overview for that row's audit sync key.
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
import grc.srtek.com.smartgrc.Utility;
import grc.srtek.com.smartgrc.model.OpsAuditModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuditStatus_Drill_Fragment extends Fragment {

    Context mContext;
    Typeface mMediumTF,mBoldTF,mRegularTF;

    View mRootView;
    LinearLayout mMainLayout;
    ListView mAreaCoachLV;
    TextView mHeaderTV;

    /**
     * Filter values are set once from the arguments and read later by createJSON; mToken is
     * appended to the request URL and mUserId goes into the body.
     */
    String mToken,mUserId,mStartDate,mEndDate,mBusinessUnit,mAuditor;
    OpsAuditModel mOpsAuditModel;
    /**
     * Rebuilt by every parseData call and used as the adapter's data, so a row position from the
     * list view indexes straight into it.
     */
    ArrayList<OpsAuditModel> mOpsAuditModelList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView =inflater.inflate(R.layout.audit_status_drill_fragment, container, false);
        mContext=getActivity();

        instantiateViews();

        // Without arguments all four filters stay null, and createJSON then sends each of them as
        // an empty string.
        if(getArguments()!=null){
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
        // The cast assumes the host activity is a HomeActivity; its header views are static
        // fields, so each one is null-checked before its visibility changes.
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
                        // Rows exist only after setDataToLayout has set an adapter built from
                        // mOpsAuditModelList, so the list is filled by the time a click arrives.
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        Audit_Overview frag=new Audit_Overview();
                        Bundle lBundle=new Bundle();
                        // Only the server sync key varies per row; the other keys get fixed values
                        // of "0" or empty strings.
                        lBundle.putString("CurrentAuditKey", "0");
                        lBundle.putString("auditCreatorID", "0");
                        lBundle.putString("AuditorName","");
                        lBundle.putString("PhoneNumber","");
                        lBundle.putString("IsSupervisor","");
                        lBundle.putString("ServerAuditSyncKey",mOpsAuditModelList.get(position).getAuditSynKey());
                        frag.setArguments(lBundle);
                        fragmentTransaction.addToBackStack(null);
                        // Custom animations apply only to operations added after this call, so it
                        // must stay before replace; the back stack entry lets the back button
                        // return to this list.
                        fragmentTransaction.setCustomAnimations(R.anim.slide_in,R.anim.exit_right);
                        fragmentTransaction.replace(R.id.containerView, frag,"Supervisor_Overview_Screen").commit();
                    }catch (Exception e){

                    }

                }
            });
        }

        // get data
        new AsyncForAuditListing().execute(createJSON(""));
        // The request runs off the main thread, so the view is returned with an empty list and the
        // rows are filled in later from onPostExecute.
        return mRootView;
    }

    private void instantiateViews() {
        mMainLayout=(LinearLayout)mRootView.findViewById(R.id.MainLayout);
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
            // The loader shown here is dismissed as the first step of onPostExecute.
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {
            String lResponse=null;
            try{
                // Any exception leaves lResponse null, and onPostExecute then does nothing beyond
                // dismissing the loader.
                lResponse= Utility.postDataWithoutToken(Constant.sURL+"/api/GRC/getClosedAudits/"+mToken, params[0]);
            }catch (Exception e){

            }
            return lResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);

            // A response equal to "Unable to connect", ignoring case, is treated as a connection
            // failure and shown as a snack bar; any other non-empty text is parsed, and a null or
            // empty result leaves the screen unchanged.
            if(!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")){
                Utility.showSnackBar(mRootView,mContext, Utility.getVisibleFragment(mContext));
            }else if(!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")){
                JSONArray lData= Utility.parseWebResponseAndGetDataArr(result,mContext);
                parseData(lData);
            }

        }
    }

    /**
     * The argument is not used. For example, with only StartDate passed in, the body holds the
     * user id, that StartDate, and empty strings for EndDate, BusinessUnit and Auditor.
     */
    private String createJSON(String isSearched){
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

            // send status always blank
            lMainObj.put("Status","");
            // If building the object throws, null is returned and passed to the task as the
            // request body.
            lJsonData=lMainObj.toString();
        }catch (Exception e){

        }
        return lJsonData;
    }

    /**
     * The adapter is cleared and the list replaced before parsing, so a new response never appends
     * to old rows; if lData is null, setDataToLayout is skipped and the screen keeps its previous
     * visibility.
     */
    private void parseData(JSONArray lData){

        try{
            // empty list view
            mAreaCoachLV.setAdapter(null);
            // initialize array
            mOpsAuditModelList=new ArrayList<OpsAuditModel>();
            if(lData!=null){

                // Rows are read from the first element of the data array, which must itself be an
                // array; for example [[{...},{...}]] yields two rows.
                JSONArray lJSONArr=lData.getJSONArray(0);
                if(lJSONArr!=null && lJSONArr.length()>0){
                    for(int i=0;i<lJSONArr.length();i++){
                        JSONObject lJSONObj=lJSONArr.getJSONObject(i);
                        // Empty objects are skipped, so the list can be shorter than the server
                        // array.
                        if(lJSONObj!=null && lJSONObj.length()>0){

                            mOpsAuditModel=new OpsAuditModel();
                            mOpsAuditModel.setAuditSynKey(lJSONObj.optString("auditSynKey").toString());
                            // getJSONObject throws when BusinessUnit or auditMaster is missing or
                            // not an object, which jumps to the outer catch and drops the whole
                            // response without calling setDataToLayout.
                            mOpsAuditModel.setAuditVisitDate(lJSONObj.optString("auditVisitDate").toString());

                            // parse BU object
                            JSONObject lJSONBusinessUnit=lJSONObj.getJSONObject("BusinessUnit");
                            if(lJSONBusinessUnit!=null && lJSONBusinessUnit.length()>0){
                                mOpsAuditModel.setBUName(lJSONBusinessUnit.optString("name").toString());
                            }

                            // parse master object
                            JSONObject lJSONAuditMaster=lJSONObj.getJSONObject("auditMaster");
                            if(lJSONAuditMaster!=null && lJSONAuditMaster.length()>0){
                                mOpsAuditModel.setAuditName(lJSONAuditMaster.optString("auditName").toString());
                                mOpsAuditModel.setAuidtID(lJSONAuditMaster.optString("auidtID").toString());
                            }

                            // add to array
                            if(mOpsAuditModelList!=null)
                                mOpsAuditModelList.add(mOpsAuditModel);
                        }
                    }

                }
                // Runs even when no rows were added, so an empty first array switches to the
                // no-record layout.
                setDataToLayout();
            }
        }catch (Exception e){

        }
    }

    private void setDataToLayout(){
        try{
            // A non-empty list shows the list view and hides the activity's no-record layout; an
            // empty one does the reverse.
            if(mOpsAuditModelList!=null && mOpsAuditModelList.size()>0) {
                mAreaCoachLV.setVisibility(View.VISIBLE);
                OpsAuditListingAdapter mAdapter = new OpsAuditListingAdapter(getActivity(),mOpsAuditModelList);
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
