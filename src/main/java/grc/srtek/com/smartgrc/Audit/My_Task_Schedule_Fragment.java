/*
 * Lists today's audit schedules for the signed-in user and opens the one tapped. onCreateView sets
 * the shared HomeActivity header, reads the token, puts today's date in the section header and
 * starts AsyncForGETSchedules. That task posts a one-day JSON date range to the schedules
 * endpoint. onPostExecute extracts the data array, parseScheduleData flattens it into
 * mTaskModelList and setScheduleSpinner binds that list to the ListView. A tap opens
 * Start_Audit_Screen with the tapped row's schedule id, so the click handler relies on the list
 * and the adapter sharing one order.
 */
package grc.srtek.com.smartgrc.Audit;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import grc.srtek.com.smartgrc.Audit.Model.TaskModel;
import grc.srtek.com.smartgrc.Audit.QuickAudit.Start_Audit_Screen;
import grc.srtek.com.smartgrc.Constant;
import grc.srtek.com.smartgrc.HomeActivity;
import grc.srtek.com.smartgrc.R;
import grc.srtek.com.smartgrc.SmartGRCApplication;
import grc.srtek.com.smartgrc.Utility;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class My_Task_Schedule_Fragment extends Fragment {

    Context mContext;
    View mRootView;
    String mToken, mUserId;
    TextView mHeaderTV;
    ListView mMyTaskListView;
    /**
     * Null until the first response is parsed, then rebuilt on each parse; ListView row positions
     * index straight into it.
     */
    ArrayList<TaskModel> mTaskModelList;
    String mCurrentDate;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.my_task_fragment, container, false);
        mContext = getActivity();

        mMyTaskListView = (ListView)mRootView.findViewById(R.id.alertsList);
        mHeaderTV = (TextView)mRootView.findViewById(R.id.sectionText);

        // Requires a HomeActivity host; the header widgets changed below are static fields shared
        // across fragments.
        HomeActivity lActivity = (HomeActivity)mContext;
        if(lActivity != null)
        {
            if(HomeActivity.mBackIcon != null)
            {
                HomeActivity.mBackIcon.setVisibility(View.VISIBLE);
            }
            if(HomeActivity.mHeaderTV != null)
            {
                HomeActivity.mHeaderTV.setVisibility(View.VISIBLE);
                HomeActivity.mHeaderTV.setText("My Task");
            }
            if(HomeActivity.mProfileIcon != null)
            {
                HomeActivity.mProfileIcon.setVisibility(View.VISIBLE);
            }

            if(HomeActivity.mNoRecordLayout!=null)
            {
                HomeActivity.mNoRecordLayout.setVisibility(View.GONE);
            }

            if(HomeActivity.mLocationIcon!=null)
            {
                HomeActivity.mLocationIcon.setVisibility(View.GONE);
            }
            if(HomeActivity.mFilterICON!=null)
            {
                HomeActivity.mFilterICON.setVisibility(View.GONE);
            }
        }


        SmartGRCApplication lApp = (SmartGRCApplication)mContext.getApplicationContext();
        if(lApp!=null)
        {
            mToken = lApp.getToken();
            // mUserId is stored, but the request built later carries only the token and the dates.
            mUserId = lApp.getUserID();
        }

        // Shown as returned; createScheduleJSONtoPost reads the same method's value as
        // "dd-MM-yyyy".
        mCurrentDate = Utility.getCurrentDate();
        mHeaderTV.setText("My Today's Task ( "+mCurrentDate+" )");

        // The empty-string argument is not used; doInBackground builds its own request body.
        new AsyncForGETSchedules().execute("");


        if(mMyTaskListView!=null)
        {
            mMyTaskListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    try
                    {

                        // Replaces whatever is in containerView and adds the change to the back
                        // stack, so Back returns to this list.
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        Start_Audit_Screen frag = new Start_Audit_Screen();

                        Bundle args = new Bundle();
                        // Valid because the adapter was built from this same list in this order,
                        // so the position maps to the tapped TaskModel.
                        args.putString("CalScheduleId",mTaskModelList.get(position).getmId());

                        frag.setArguments(args);

                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                        fragmentTransaction.replace(R.id.containerView, frag,"Start_Audit_Screen").commit();

                    }catch (Exception ex){

                    }


                }
            });
        }

        return mRootView;
    }

    /**
     * AsynTask to call Web API and getScheduleData.
     */
    private class AsyncForGETSchedules extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {

            Utility.setLoader(mContext,"Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {

            String lResponse = null;

            try {

                // If building the JSON failed the body is empty, the network call is skipped and
                // the response is "", which onPostExecute ignores.
                String lJsonData = createScheduleJSONtoPost();

                if(!TextUtils.isEmpty(lJsonData))
                {
                    URL url = new URL(Constant.sURL+"/"+Constant.mGetAllSchedules+"/"+mToken);
                    // Only IOException is caught; then the response stays null, which
                    // onPostExecute handles like an empty one.
                    lResponse = Utility.postDataWithoutToken(String.valueOf(url),lJsonData);
                }
                else
                {
                    lResponse = "";
                }

            } catch (IOException e) {
            }
            return lResponse;
        }

        @Override
        protected void onPostExecute(String strResponse) {

            // "Unable to connect" comes back as the response text, not an exception; it only shows
            // a snackbar.
            if(!TextUtils.isEmpty(strResponse) && strResponse.equalsIgnoreCase("Unable to connect"))
            {

                Utility.showSnackBar(mRootView,mContext,Utility.getVisibleFragment(mContext));

            }

            if((!TextUtils.isEmpty(strResponse)) && !strResponse.equalsIgnoreCase("Unable to connect")) {
                try {
                    if (!TextUtils.isEmpty(strResponse)) {
                        // Returns the data array or null; on null the list is left as it was.
                        JSONArray lData = Utility.parseWebResponseAndGetDataArr(strResponse,mContext);
                        if(lData!=null)
                        {
                            parseScheduleData(lData);
                        }
                    }
                } catch (Exception e) {

                }

            }

            // Closed only after parsing and binding, so the loader stays up while the list is
            // built on the UI thread.
            Utility.dismissLoader(mContext);
        }

    }

    /**
     * Create Json Object for today to display Schedules.
     */
    private String createScheduleJSONtoPost()
    {
        String lJson = "";

        try
        {
            JSONObject lMainObj  = new JSONObject();

            // Start and end are both today, so the request covers a single day; the date is
            // reordered from "dd-MM-yyyy" to "yyyy/MM/dd".
            lMainObj.put("TStartDate", Utility.parseScheduleDate(Utility.getCurrentDate(),"dd-MM-yyyy","yyyy/MM/dd"));
            lMainObj.put("TEndDate",  Utility.parseScheduleDate(Utility.getCurrentDate(),"dd-MM-yyyy","yyyy/MM/dd"));

            // On any exception lJson stays "", which makes doInBackground skip the request.
            lJson = lMainObj.toString();
        }
        catch (Exception e)
        {

        }

        return lJson;
    }

    /**
     * Parsing Schedule data from Array
     */
    private void parseScheduleData(JSONArray lData)
    {
        try
        {
            if(lData!=null)
            {

                // A fresh list on each parse, so a repeated load replaces rows instead of
                // appending duplicates.
                mTaskModelList = new ArrayList<TaskModel>();

                for(int i=0;i<lData.length();i++)
                {
                    JSONObject lJsonObj = lData.optJSONObject(i);

                    if(lJsonObj!=null)
                    {
                        // Each top-level element is a group whose "members" array holds the
                        // schedules; non-object entries and groups without that array add nothing.
                        JSONArray lMembersArr = lJsonObj.optJSONArray("members");
                        if(lMembersArr!=null)
                        {
                            // Flattens groups in order: groups with 2 and 1 members give rows 0, 1
                            // and 2, row 2 being the only member of the second group.
                            for(int j=0;j<lMembersArr.length();j++)
                            {
                                JSONObject lMemberObj =  lMembersArr.optJSONObject(j);


                                if(lMemberObj!=null)
                                {
                                    String lScheduleName = "";
                                    String lScheduleId = "";

                                    // optString returns "" for a missing key, so a member lacking
                                    // either field still becomes a row with an empty name or id.
                                    lScheduleName = lMemberObj.optString("ScheduleName");
                                    lScheduleId = lMemberObj.optString("scheduleId");


                                    TaskModel lMod = new TaskModel();

                                    lMod.setmId(lScheduleId);
                                    lMod.setmActivity(lScheduleName);

                                    mTaskModelList.add(lMod);
                                }
                            }
                        }
                    }
                }
            }

            // Runs even when lData was null, so with no earlier list the user gets the no-task
            // toast.
            setScheduleSpinner();

        }
        catch (Exception e)
        {

        }
    }



    /**
     * Bind the schedule data to the task list
     */
    private void setScheduleSpinner()
    {
        try
        {

            // Cleared first so an empty result removes rows from an earlier load instead of
            // leaving them.
            mMyTaskListView.setAdapter(null);

            if(mTaskModelList!=null && mTaskModelList.size()>0) {

                // simple_list_item_1 is only passed through; how rows look is up to
                // My_Task_Schedule_Adapter.
                My_Task_Schedule_Adapter adapter = new My_Task_Schedule_Adapter(mContext,android.R.layout.simple_list_item_1,mTaskModelList);
                mMyTaskListView.setAdapter(adapter);

            }
            else
            {
                Utility.showToast("No Task for today.",mContext);
            }


        }
        catch (Exception e)
        {
        }
    }


}
