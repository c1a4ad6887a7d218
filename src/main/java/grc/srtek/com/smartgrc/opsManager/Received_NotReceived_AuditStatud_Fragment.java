/*
 * Shows a server-fetched list of audits for the date range, business unit, auditor and tab status
 * passed in the fragment arguments, with two menu buttons that switch between audit rows and
 * action plan rows. onCreateView reads the token and user id from the application, applies the
 * arguments, sets HomeActivity's shared header views, wires the listeners and then starts
 * AsyncForAuditListing with the body built by createJSON. The task's result goes to parseData,
 * which splits rows by their "status" field into mAuditSubmissionList and
 * mActionPlanSubmissionList, and setDataToLayout then picks which list to show from mSelected_Tab.
 * mSelectedMEMnu records the list currently meant to be shown, so a row click indexes that list
 * and opens the matching overview screen with the row's ID.
 */
package grc.srtek.com.smartgrc.opsManager;

import android.content.Context;
import android.graphics.Color;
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
import grc.srtek.com.smartgrc.model.ObservationStatus_Drill_Model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Received_NotReceived_AuditStatud_Fragment extends Fragment {
    View mRootView;
    Context mContext;
    ListView mReceivedListView;
    /**
     * Scratch slot for the row being built in parseData; a fresh model is created per row so list
     * entries never share one instance.
     */
    ObservationStatus_Drill_Model mDashboard_Drilldown_Detail_Model;
    /**
     * Read from SmartGRCApplication in onCreateView and appended to the request URL as its last
     * path segment.
     */
    String mToken;
    /**
     * mUserId comes from the application; the other four are filters read from the arguments and
     * sent in the request body.
     */
    String mUserId,mEndDate,mStartDate,mBusinessUnit,mAuditor;

    LinearLayout mAuditSubmissionMenu,mActionPlanSubmissionMenu,mNotReceivedHeaderLayout;
    TextView mAuditSumbissionTV,mAPlanSubmission_TV,mReceivedTextView;
    /**
     * Both stay null until parseData receives a non-null array, and both are rebuilt on every
     * parse.
     */
    ArrayList<ObservationStatus_Drill_Model> mActionPlanSubmissionList,mAuditSubmissionList;
    /**
     * "received" (any case) selects action plan rows and the received label; any other non-empty
     * value shows the not-received header; the raw value is also sent as the request's Status.
     */
    String mSelected_Tab="";
    /**
     * Case-insensitive "audit" makes a row click open the audit overview; any other value,
     * including "action plan" and "ActionPlan", opens the action plan overview.
     */
    String mSelectedMEMnu="Audit";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.received_notreceived_fragment, container, false);
        // The activity is kept as the context and later cast to HomeActivity whenever its shared
        // views are touched.
        mContext =  getActivity();

        // Must run before the argument handling below, which toggles the header views this call
        // looks up.
        instantiateViews();

        SmartGRCApplication lApp=(SmartGRCApplication)mContext.getApplicationContext();
        if(lApp!=null)
        {
            mToken=lApp.getToken();
            mUserId=lApp.getUserID();
        }

        if(getArguments()!=null)
        {
            mStartDate=getArguments().getString("StartDate");
            mEndDate=getArguments().getString("EndDate");
            mBusinessUnit=getArguments().getString("BusinessUnit");
            mAuditor=getArguments().getString("Auditor");
            mSelected_Tab=getArguments().getString("mSelected_Tab");
            // Reset to the audit default on each creation; only a "received" tab changes it.
            mSelectedMEMnu="Audit";
            if(!TextUtils.isEmpty(mSelected_Tab))
            {
                // Example: a tab of "Received" sets mSelectedMEMnu to "action plan", which does
                // not equal "audit", so row clicks go to the action plan branch.
                if(mSelected_Tab.equalsIgnoreCase("received"))
                {
                    mSelectedMEMnu="action plan";
                    mNotReceivedHeaderLayout.setVisibility(View.GONE);
                    mReceivedTextView.setVisibility(View.VISIBLE);
                }
                else
                {
                    mNotReceivedHeaderLayout.setVisibility(View.VISIBLE);
                    mReceivedTextView.setVisibility(View.GONE);
                }
            }
        }

        // HomeActivity exposes these header views as static fields, so each one is null-checked
        // and changed directly rather than through the activity instance.
        HomeActivity lActivity=(HomeActivity)mContext;
        if(lActivity!=null)
        {
            if(HomeActivity.mBackIcon!=null)
            HomeActivity.mBackIcon.setVisibility(View.VISIBLE);

            if(HomeActivity.mHeaderTV!=null)
            {
                HomeActivity.mHeaderTV.setVisibility(View.VISIBLE);
                HomeActivity.mHeaderTV.setText("smartGRC");
            }

            if(HomeActivity.mProfileIcon!=null)
            HomeActivity.mProfileIcon.setVisibility(View.VISIBLE);

            if(HomeActivity.mNoRecordLayout!=null)
            HomeActivity.mNoRecordLayout.setVisibility(View.GONE);

            if(HomeActivity.mLocationIcon!=null)
            HomeActivity.mLocationIcon.setVisibility(View.GONE);

            if(HomeActivity.mFinalAssesmentICON!=null)
            HomeActivity.mFinalAssesmentICON.setVisibility(View.GONE);

            if(HomeActivity.mFilterICON!=null)
            HomeActivity.mFilterICON.setVisibility(View.GONE);
        }

        // Setting mSelectedMEMnu before redrawing keeps row clicks in step with the list now
        // shown.
        if(mActionPlanSubmissionMenu!=null)
        {
            mActionPlanSubmissionMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try
                    {
                        mSelectedMEMnu="ActionPlan";
                        setActionPlanLayout();
                    }catch (Exception ex){}
                }
            });
        }
        
        if(mAuditSubmissionMenu!=null)
        {
            mAuditSubmissionMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try
                    {
                        mSelectedMEMnu="Audit";
                        setAuditSubmissionLayout();
                    }catch (Exception ex){}
                }
            });
        }
        
        if(mReceivedListView!=null)
        {
            mReceivedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try
                    {
                        // mSelectedMEMnu decides both which list the position i indexes and which
                        // overview screen opens.
                        if(!TextUtils.isEmpty(mSelectedMEMnu))
                        {
                            if(mSelectedMEMnu.equalsIgnoreCase("audit"))
                            {
                                if(mAuditSubmissionList!=null && mAuditSubmissionList.size()>0)
                                {
                                    // Guards the position against the audit list size before the
                                    // row's ID is read.
                                    if(i<=mAuditSubmissionList.size())
                                    {
                                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                        Audit_Overview frag = new Audit_Overview();
                                        Bundle lBundle = new Bundle();
                                        lBundle.putString("CurrentAuditKey", "0");
                                        lBundle.putString("auditCreatorID", "0");
                                        lBundle.putString("AuditorName", "");
                                        lBundle.putString("PhoneNumber", "");
                                        lBundle.putString("IsSupervisor", "");
                                        // The ID holds the row's AuditSynKey, as filled in by
                                        // parseData.
                                        lBundle.putString("ServerAuditSyncKey",mAuditSubmissionList.get(i).getID());
                                        frag.setArguments(lBundle);
                                        fragmentTransaction.addToBackStack(null);
                                        fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                                        // add keeps this fragment in the container beneath the
                                        // overview, and the back stack entry returns to it on
                                        // back.
                                        fragmentTransaction.add(R.id.containerView, frag, "Supervisor_Overview_Screen").commit();
                                    }
                                }
                            }
                            else
                            {
                                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                ActionPlan_OverView_Fragment frag = new ActionPlan_OverView_Fragment();
                                Bundle lBundle=new Bundle();
                                lBundle.putString("CurrentAuditKey","0");
                                lBundle.putString("auditCreatorID","0");
                                lBundle.putString("AuditorName","");
                                lBundle.putString("PhoneNumber","");
                                lBundle.putString("IsSupervisor","");
                                // Passes the tab through so the action plan overview knows which
                                // status list the row came from.
                                lBundle.putString("Type",mSelected_Tab);
                                lBundle.putString("ServerAuditSyncKey",mActionPlanSubmissionList.get(i).getID());
                                frag.setArguments(lBundle);
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                                fragmentTransaction.add(R.id.containerView, frag, "ActionPlan_OverView_Fragment").commit();
                            }
                        }
                    }catch (Exception ex){}
                }
            });
        }

        // Started last, after the listeners are attached; the body is null when createJSON fails
        // to build it.
        new AsyncForAuditListing().execute(createJSON());



        return mRootView;
    }

    /**
     * Highlights the audit button, dims the action plan button, then shows the audit list or, when
     * it is null or empty, hides the list and shows the shared no-record layout.
     */
    private void setAuditSubmissionLayout()
    {
        try
        {
            mAuditSubmissionMenu.setBackgroundColor(mContext.getResources().getColor(R.color.darkBlue));
            mActionPlanSubmissionMenu.setBackgroundResource(R.drawable.edittext_border);
            mAuditSumbissionTV.setTextColor(Color.WHITE);
            mAPlanSubmission_TV.setTextColor(mContext.getResources().getColor(R.color.dark_TextColor));

            if(mAuditSubmissionList!=null && mAuditSubmissionList.size()>0)
            {
                mReceivedListView.setVisibility(View.VISIBLE);
                // Clears the old adapter before the new adapter is attached over the chosen list.
                mReceivedListView.setAdapter(null);

                ObservationStatus_Drill_Adapter mAdapter=new ObservationStatus_Drill_Adapter(getActivity(),mAuditSubmissionList);
                mReceivedListView.setAdapter(mAdapter);

                HomeActivity lActivity=(HomeActivity)mContext;
                if(lActivity!=null)
                    HomeActivity.mNoRecordLayout.setVisibility(View.GONE);
            }
            else
            {
                mReceivedListView.setVisibility(View.GONE);

                HomeActivity lActivity=(HomeActivity)mContext;
                if(lActivity!=null)
                    HomeActivity.mNoRecordLayout.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception ex){}
    }

    /**
     * Mirror of setAuditSubmissionLayout for the action plan button and list.
     */
    private void setActionPlanLayout()
    {
        try
        {
            mActionPlanSubmissionMenu.setBackgroundColor(mContext.getResources().getColor(R.color.darkBlue));
            mAuditSubmissionMenu.setBackgroundResource(R.drawable.edittext_border);
            mAPlanSubmission_TV.setTextColor(Color.WHITE);
            mAuditSumbissionTV.setTextColor(mContext.getResources().getColor(R.color.dark_TextColor));

            if(mActionPlanSubmissionList!=null && mActionPlanSubmissionList.size()>0 )
            {
                mReceivedListView.setVisibility(View.VISIBLE);
                mReceivedListView.setAdapter(null);

                ObservationStatus_Drill_Adapter mAdapter=new ObservationStatus_Drill_Adapter(getActivity(),mActionPlanSubmissionList);
                mReceivedListView.setAdapter(mAdapter);

                HomeActivity lActivity=(HomeActivity)mContext;
                if(lActivity!=null)
                    HomeActivity.mNoRecordLayout.setVisibility(View.GONE);
            }
            else
            {
                mReceivedListView.setVisibility(View.GONE);

                HomeActivity lActivity=(HomeActivity)mContext;
                if(lActivity!=null)
                    HomeActivity.mNoRecordLayout.setVisibility(View.VISIBLE);
            }
        }catch (Exception ex){}
    }

    /**
     * A failed lookup leaves a field null, which the null checks in onCreateView guard against.
     */
    private void instantiateViews()
    {
        try
        {
           mReceivedListView=(ListView)mRootView.findViewById(R.id.ReceivedList);

            mAuditSubmissionMenu=(LinearLayout)mRootView.findViewById(R.id.auditSubmission_Layout);
            mActionPlanSubmissionMenu=(LinearLayout)mRootView.findViewById(R.id.actionPlan_Layout);

            mAPlanSubmission_TV=(TextView)mRootView.findViewById(R.id.actionPlanSubmission_TV);
            mAuditSumbissionTV=(TextView)mRootView.findViewById(R.id.auditSubmission_TV);

            mNotReceivedHeaderLayout=(LinearLayout)mRootView.findViewById(R.id.notReceivedHeader);
            mReceivedTextView=(TextView)mRootView.findViewById(R.id.received_TV);
        }
        catch (Exception ex){}
    }

    /**
     * Builds the request body; each empty or null filter is sent as "" so its key is always
     * present, while UserId and Status are put as they are. Example: StartDate "2020-01-01" with
     * no EndDate gives "StartDate":"2020-01-01","EndDate":"".
     */
    private String createJSON()
    {
        String Request = null;
        try
            {
                JSONObject lMainObj=new JSONObject();
                lMainObj.put("UserId",mUserId);

                if(!TextUtils.isEmpty(mStartDate))
                    lMainObj.put("StartDate",mStartDate);
                else
                    lMainObj.put("StartDate","");

                if(!TextUtils.isEmpty(mEndDate))
                    lMainObj.put("EndDate",mEndDate);
                else
                    lMainObj.put("EndDate","");

                if(!TextUtils.isEmpty(mBusinessUnit))
                    lMainObj.put("BusinessUnit",mBusinessUnit);
                else
                    lMainObj.put("BusinessUnit","");

                if(!TextUtils.isEmpty(mAuditor))
                    lMainObj.put("Auditor",mAuditor);
                else
                    lMainObj.put("Auditor","");

                lMainObj.put("Status",mSelected_Tab);

                // Request stays null if any put above throws.
                Request = lMainObj.toString();

            }
            catch (Exception ex){}
        return Request;
    }

    //**************Webservice call to fetch the closed audits listing*****************************
    private class AsyncForAuditListing extends AsyncTask<String, Integer, String> {
        /**
         * Runs on the UI thread before the request starts; onPostExecute dismisses the loader.
         */
        protected void onPreExecute() {
            Utility.setLoader(mContext,"Please wait..");
        }

        /**
         * Runs off the UI thread, posting params[0], the JSON body, to the closed-audits endpoint
         * with the token as the last path segment; any exception leaves the result null.
         */
        protected String doInBackground(String... params) {
            String result = null;

            try
            {
                result= Utility.postDataWithoutToken(Constant.sURL + "/api/GRC/" + Constant.sgetClosedAudits+"/"+mToken,params[0]);
            }
            catch (Exception ex){}

            return result;
        }

        protected void onPostExecute(String result) {
            // The loader is dismissed first so it closes whatever the result is; a null or empty
            // result does nothing more and leaves the current lists in place.
            Utility.dismissLoader(mContext);

            // The exact text "Unable to connect", in any case, shows a snackbar instead of
            // parsing.
            if(!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            }
            else if(!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect"))
            {
                // Utility turns the response into its data array; a null array makes parseData do
                // nothing.
                JSONArray lData=Utility.parseWebResponseAndGetDataArr(result, mContext);

                parseData(lData);
            }
        }
    }

    /**
     * Expects the first element of lData to be the array of audit rows; each non-empty row object
     * becomes one model in exactly one of the two lists.
     */
    private void parseData(JSONArray lData)
    {
        try
        {
            if(lData!=null)
            {
                // Fresh lists on each parse so results from a previous load do not pile up.
                mActionPlanSubmissionList=new ArrayList<>();
                mAuditSubmissionList=new ArrayList<>();

                // If the first element is not an array this throws, the catch below skips
                // setDataToLayout, and the lists stay empty.
                JSONArray lJSONArr=lData.getJSONArray(0);

                if(lJSONArr!=null && lJSONArr.length()>0)
                {
                    for(int i=0;i<lJSONArr.length();i++)
                    {
                        JSONObject lJSONObj=lJSONArr.getJSONObject(i);

                        if(lJSONObj!=null && lJSONObj.length()>0)
                        {
                            mDashboard_Drilldown_Detail_Model=new ObservationStatus_Drill_Model();

                            // optString returns "" for a missing key, so a model's fields are
                            // empty rather than null.
                            mDashboard_Drilldown_Detail_Model.setID(lJSONObj.optString("AuditSynKey").toString());

                            mDashboard_Drilldown_Detail_Model.setAuditName(lJSONObj.optString("AuditName").toString());

                            mDashboard_Drilldown_Detail_Model.setAuditDate(lJSONObj.optString("AuditDate").toString());

                            // Title is set only when _BusinessUnit is a JSON object; otherwise it
                            // stays unset on the model.
                            JSONObject lStoreObj=lJSONObj.optJSONObject("_BusinessUnit");

                            if(lStoreObj!=null)
                                mDashboard_Drilldown_Detail_Model.setTitle(lStoreObj.optString("name").toString());

                            String lStatus=lJSONObj.optString("status").toString();
                            // Example: a status of "audit submission" goes to the audit list; any
                            // other status, including a missing one read as "", goes to the action
                            // plan list.
                            if(!TextUtils.isEmpty(lStatus) && lStatus.equalsIgnoreCase("Audit Submission"))
                            {
                                if(mAuditSubmissionList!=null)
                                    mAuditSubmissionList.add(mDashboard_Drilldown_Detail_Model);
                            }
                            else
                            {
                                if(mActionPlanSubmissionList!=null)
                                    mActionPlanSubmissionList.add(mDashboard_Drilldown_Detail_Model);
                            }


                        }
                    }
                }

                // Called only after a non-null array has been parsed, so the lists it reads have
                // just been rebuilt.
                setDataToLayout();

            }
        }catch (Exception ex){}
    }

    /**
     * Picks the list from the tab rather than from mSelectedMEMnu: a non-received tab shows the
     * audit rows, a received tab shows the action plan rows, and an empty matching list shows the
     * no-record layout. Example: tab "pending" with 0 audit rows and 3 action plan rows falls to
     * the last branch, and the action plan button then shows the 3 rows.
     */
    private void setDataToLayout()
    {
        try
        {
            if(mAuditSubmissionList!=null && mAuditSubmissionList.size()>0 && !mSelected_Tab.equalsIgnoreCase("received"))
            {
                mReceivedListView.setVisibility(View.VISIBLE);
                mReceivedListView.setAdapter(null);

                ObservationStatus_Drill_Adapter mAdapter=new ObservationStatus_Drill_Adapter(getActivity(),mAuditSubmissionList);
                mReceivedListView.setAdapter(mAdapter);

                HomeActivity lActivity=(HomeActivity)mContext;
                if(lActivity!=null)
                    HomeActivity.mNoRecordLayout.setVisibility(View.GONE);
            }
            else if(mActionPlanSubmissionList!=null && mActionPlanSubmissionList.size()>0 && mSelected_Tab.equalsIgnoreCase("received"))
            {
                mReceivedListView.setVisibility(View.VISIBLE);
                mReceivedListView.setAdapter(null);

                ObservationStatus_Drill_Adapter mAdapter=new ObservationStatus_Drill_Adapter(getActivity(),mActionPlanSubmissionList);
                mReceivedListView.setAdapter(mAdapter);

                HomeActivity lActivity=(HomeActivity)mContext;
                if(lActivity!=null)
                    HomeActivity.mNoRecordLayout.setVisibility(View.GONE);
            }
            else
            {
                mReceivedListView.setVisibility(View.GONE);

                HomeActivity lActivity=(HomeActivity)mContext;
                if(lActivity!=null)
                    HomeActivity.mNoRecordLayout.setVisibility(View.VISIBLE);
            }
        }catch (Exception ex){}
    }

}
