/*
 * Shows today's task schedule for the signed-in user and lets the user report a pending task as
 * completed or not completed. onCreateView reads the token and user id from SmartGRCApplication
 * and formats today's date. It then has AsyncTaskCalendar post the date range. On success,
 * parseDataTaskList fills lTaskModelList and setDataToList binds it through MyTaskAdapter. Tapping
 * a pending row opens a dialog whose choice MyCalUtility turns into XML. AsyncTaskSaveCalendar
 * posts that XML wrapped in JSON, and on success pops the fragment. Either server task closes
 * HomeActivity and logs out when a failure message contains "expired".
 */
package grc.srtek.com.smartgrc.Audit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import grc.srtek.com.smartgrc.Audit.Model.TaskModel;
import grc.srtek.com.smartgrc.Audit.database.DataBase_Adapter;
import grc.srtek.com.smartgrc.Constant;
import grc.srtek.com.smartgrc.HomeActivity;
import grc.srtek.com.smartgrc.Login_Activity;
import grc.srtek.com.smartgrc.R;
import grc.srtek.com.smartgrc.SmartGRCApplication;
import grc.srtek.com.smartgrc.Utility;

import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class My_Task_Fragment extends Fragment {

    ListView mMyTaskListView;
    /**
     * Maps task ID to Activity_Task; it is replaced by a new map on each fetchTasksofTheDayFROMDB
     * call. Being static, it is shared by every instance of this fragment.
     */
    public static HashMap<String, String> mTaskList;
    String mCurrentDate;
    TextView mHeaderTV;
    /**
     * Parallel to mTasksIDArrayList: both are appended in the same cursor order, so index i in one
     * matches index i in the other.
     */
    ArrayList<String> mTasksArrayList;
    ArrayList<String> mTasksIDArrayList;
    View mRootView;
    Context mContext;
    DataBase_Adapter mDataBase;
    /**
     * The last status picked in the dialog; it is overwritten just before each XML build.
     */
    String mStatus;
    /**
     * Put into the path of both server URLs, so it must be set before either task runs.
     */
    String mToken;
    String mUserId;
    /**
     * Stays null until the first successful parse. The row click handler indexes it by ListView
     * position, which matches because the adapter is built over this same list.
     */
    ArrayList<TaskModel> lTaskModelList = null;

    @Override

    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        mRootView = inflater.inflate(
                R.layout.my_task_fragment, container, false);

        mContext = getActivity();
        mMyTaskListView = (ListView) mRootView.findViewById(R.id.alertsList);
        mHeaderTV = (TextView) mRootView.findViewById(R.id.sectionText);

        // The host must be a HomeActivity or this cast throws. The null check covers getActivity()
        // returning null when the fragment is detached.
        HomeActivity lActivity = (HomeActivity) mContext;

        if (lActivity != null) {
            // Each of HomeActivity's static header views is null-checked, because any of them may
            // be unset when this runs.
            if (HomeActivity.mBackIcon != null) {
                HomeActivity.mBackIcon.setVisibility(View.VISIBLE);
            }

            if (HomeActivity.mHeaderTV != null) {
                HomeActivity.mHeaderTV.setVisibility(View.VISIBLE);
                HomeActivity.mHeaderTV.setText("My Task");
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

        // The token and user id are read here, before fetchTaskOfTheDayFROMSERVER, because the
        // request body and URL are built from them.
        SmartGRCApplication lApp = (SmartGRCApplication) mContext.getApplicationContext();
        if (lApp != null) {
            mToken = lApp.getToken();
            mUserId = lApp.getUserID();
        }

        // This must come before the server fetch, which splits this string to build its request.
        mCurrentDate = getCurrentDate();

        mTasksArrayList = new ArrayList<String>();
        mTasksIDArrayList = new ArrayList<String>();


        // The request runs asynchronously, so the list fills in later in onPostExecute, while the
        // header text below is set at once.
        fetchTaskOfTheDayFROMSERVER();

        mHeaderTV.setText("My Today's Task ( " + mCurrentDate + " )");

        mMyTaskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // Taps made before the server's task list has been parsed do nothing.
                if (lTaskModelList != null) {

                    String lStatus = lTaskModelList.get(position).getmActivityStatus();

                    // Only a "pending" or empty status, matched without regard to case, may be
                    // reported. Any other status shows "Already Submitted" and opens no dialog.
                    if (lStatus.equalsIgnoreCase("pending") || lStatus.equalsIgnoreCase("")) {


                        final Dialog dialog = new Dialog(mContext);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.custom_mytask_dialog);

                        Button lCompleteBtn = (Button) dialog.findViewById(R.id.doneBtn);
                        Button lNotCompletedBtn = (Button) dialog.findViewById(R.id.notDoneBtn);
                        Button lSubmitBtn = (Button) dialog.findViewById(R.id.submitBtn);


                        TextView lCommentTV = (TextView) dialog.findViewById(R.id.comment);

                        final EditText lCommentET = (EditText) dialog.findViewById(R.id.commentEdit);

                        // The Completed button sends at once, and passes along the comment text
                        // even when it is empty.
                        lCompleteBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The model is updated only while the request XML is built, then
                                // restored, so the status stays local until the server records it.
                                mStatus = "Completed";

                                String lPrevStatus = lTaskModelList.get(position).getmActivityStatus();
                                lTaskModelList.get(position).setmActivityStatus(mStatus);
                                MyCalUtility lMycal = new MyCalUtility();
                                String lXML = lMycal.setMyTaskUpdateXML(mContext, mUserId, mStatus, lCommentET.getText().toString(), lTaskModelList.get(position));
                                lTaskModelList.get(position).setmActivityStatus(lPrevStatus);

                                // Only this exact single-quoted declaration is removed; a
                                // declaration written in any other form stays in the XML string.
                                if (lXML != null && lXML.length() > 0 && lXML.contains("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>")) {
                                    lXML = lXML.replace("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>", "");
                                }

                                try {
                                    JSONObject lObj = new JSONObject();
                                    // The request body has the form {"xmlData": "<...>"}, with the
                                    // XML carried as one JSON string value.
                                    lObj.put("xmlData", lXML);
                                    // The post is asynchronous: the dialog is dismissed right
                                    // away, and the outcome is only handled in
                                    // AsyncTaskSaveCalendar.onPostExecute.
                                    new AsyncTaskSaveCalendar().execute(lObj.toString());
                                } catch (Exception e) {
                                }

                                refreshActivity();
                                dialog.dismiss();
                            }
                        });

                        // This button sends nothing. It reveals the comment field, its label and
                        // Submit, so a Not Completed report always goes through Submit.
                        lNotCompletedBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                lCommentET.setVisibility(View.VISIBLE);
                                lCommentTV.setVisibility(View.VISIBLE);
                                lSubmitBtn.setVisibility(View.VISIBLE);

                            }
                        });

                        lSubmitBtn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // An empty comment is rejected and the dialog stays open. As with
                                // Completed, the model holds the status only while the XML is built.
                                mStatus = "Not Completed";
                                // An empty comment shows an alert and leaves the dialog open, so
                                // the user can type a comment and press Submit again.
                                if (mStatus.equalsIgnoreCase("Not Completed") && (lCommentET.getText().toString() == null || lCommentET.getText().toString().length() == 0)) {
                                    Utility.showAlert("Please Enter Comment", mContext);
                                } else {

                                    String lPrevStatus = lTaskModelList.get(position).getmActivityStatus();
                                    lTaskModelList.get(position).setmActivityStatus(mStatus);

                                    MyCalUtility lMycal = new MyCalUtility();
                                    String lXML = lMycal.setMyTaskUpdateXML(mContext, mUserId, mStatus, lCommentET.getText().toString(), lTaskModelList.get(position));
                                    lTaskModelList.get(position).setmActivityStatus(lPrevStatus);

                                    if (lXML != null && lXML.length() > 0 && lXML.contains("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>")) {
                                        lXML = lXML.replace("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>", "");
                                    }

                                    try {
                                        JSONObject lObj = new JSONObject();
                                        lObj.put("xmlData", lXML);
                                        new AsyncTaskSaveCalendar().execute(lObj.toString());
                                    } catch (Exception e) {
                                    }

                                    refreshActivity();
                                    dialog.dismiss();

                                }

                            }
                        });

                        dialog.show();
                    } else {
                        Utility.showAlert("Already Submitted", mContext);
                    }
                }
            }


        });
        return mRootView;

    }

    private void refreshActivity() {

    }

    /**
     * Writes the status for one task id to the local database. The adapter is created on first use
     * and is shared with the other database helpers, and it is opened and closed around the single
     * call.
     */
    private void updateTaskStatus(String id, String status) {

        if (status.equalsIgnoreCase("not completed")) {

        }
        if (mDataBase == null) {
            mDataBase = new DataBase_Adapter(mContext);
        }
        mDataBase.open();
        mDataBase.UpdateTaskStatus(id, status);
        mDataBase.close();
    }

    /**
     * Reads the "Status" column for an id from the local database. If the cursor has several rows,
     * the last row's value is returned. A null cursor or no rows gives "".
     */
    private String fetchStatus(String id) {

        String lStatus = "";
        if (mDataBase == null) {
            mDataBase = new DataBase_Adapter(mContext);
        }
        mDataBase.open();
        Cursor c1 = mDataBase.fetchTaskById(id);
        mDataBase.close();

        if (c1 != null) {
            if (c1.moveToFirst()) {
                int statusIndex = c1.getColumnIndexOrThrow("Status");
                do {
                    lStatus = c1.getString(statusIndex);
                } while (c1.moveToNext());

            }
            c1.close();
        }
        return lStatus;
    }

    /**
     * Builds {"StartTime", "EndTime", "Email"} and starts AsyncTaskCalendar. If anything throws,
     * the empty catch means no request is sent and the loader is not shown.
     */
    private void fetchTaskOfTheDayFROMSERVER() {

        try {

            JSONObject lObj = new JSONObject();

            String lStartDate = "";
            String lEndDate = "";

            // If getCurrentDate returned "", the split yields one element. lDates[2] then throws,
            // the catch swallows it, and no fetch happens.
            String[] lDates = mCurrentDate.split("-");

            if (lDates != null && lDates.length > 0) {
                // dd-MM-yyyy reordered to yyyy-MM-dd for the server
                lStartDate = lDates[2] + "-" + lDates[1] + "-" + lDates[0];
                // Start and end are the same day, so the requested range covers only today.
                lEndDate = lDates[2] + "-" + lDates[1] + "-" + lDates[0];
            }

            lObj.put("StartTime", lStartDate);
            lObj.put("EndTime", lEndDate);
            // The user id from the application object is sent under the key "Email".
            lObj.put("Email", mUserId);

            new AsyncTaskCalendar().execute(lObj.toString());
        } catch (Exception e) {

        }
    }

    /**
     * Loads today's tasks for mCurrentDate from the local database. It replaces mTaskList, but
     * appends to the two array lists without clearing them, so calling it again adds the same rows
     * twice to those lists.
     */
    private void fetchTasksofTheDayFROMDB() {

        if (mDataBase == null) {
            mDataBase = new DataBase_Adapter(mContext);
        }
        mDataBase.open();
        Cursor c1 = mDataBase.fetchTasksOfTheDay("101", mCurrentDate);
        mDataBase.close();
        mTaskList = new HashMap<String, String>();

        if (c1 != null) {
            if (c1.moveToFirst()) {
                int idIndex = c1.getColumnIndexOrThrow("ID");
                int activityTaskIndex = c1.getColumnIndexOrThrow("Activity_Task");

                do {
                    String lid = c1.getString(idIndex);
                    String lActivity_Task = c1.getString(activityTaskIndex);

                    mTaskList.put(lid, lActivity_Task);
                    mTasksArrayList.add(lActivity_Task);
                    mTasksIDArrayList.add(lid);
                } while (c1.moveToNext());

            }
            c1.close();
        }
    }

    /**
     * Returns today in dd-MM-yyyy using the device's default locale and time zone, or "" if
     * formatting throws. fetchTaskOfTheDayFROMSERVER relies on this dash-separated layout.
     */
    private String getCurrentDate() {

        Calendar calendar = Calendar.getInstance();
        String date = "";

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            date = dateFormat.format(calendar.getTime());
        } catch (Exception e) {

        }

        return date;
    }

    /**
     * Shows a dialog that cannot be cancelled with back or outside taps; only its OK button closes
     * it.
     */
    public void showAlert(String msg, Context context) {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);

        builder1.setMessage(msg);
        builder1.setCancelable(false);
        builder1.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                });


        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * Fetches the day's schedule. onPreExecute shows the loader, and onPostExecute dismisses it on
     * every path, because parse exceptions are caught before the final dismiss.
     */
    private class AsyncTaskCalendar extends
            AsyncTask<String, Integer, String> {

        protected void onPreExecute() {

            Utility.setLoader(mContext, "Please wait..");
        }

        protected String doInBackground(String... params) {

            String JsonDATA = params[0];
            String response = null;
            try {
                // The URL is sURL + "/api/GRC/" + the schedule endpoint name + "/" + mToken.
                URL url = new URL(Constant.sURL + "/api/GRC/" + Constant.mgetUserDailySchedule + "/" + mToken);

                // The response stays null if an IOException is thrown. onPostExecute then skips
                // both branches and only dismisses the loader.
                response = Utility.postDataWithoutToken(url.toString(), JsonDATA); //calling the function to make connection to URL and send parameters.
            } catch (IOException e) {

            }
            return response;

        }

        protected void onPostExecute(String result) {

            // A response that is exactly "Unable to connect", in any case, is treated as a
            // connection failure and shown as a snackbar instead of being parsed.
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

                            // "Success" is compared as a string. "false" shows the server message,
                            // or a default text if the message is empty. "true" parses the task
                            // list. A missing or other value shows nothing.
                            if (!TextUtils.isEmpty(lStatus) && lStatus.equalsIgnoreCase("false")) {
                                if (!TextUtils.isEmpty(lMsg)) {
                                    Utility.showToast(lMsg, mContext);
                                } else {
                                    Utility.showToast("No Task for today.", mContext);
                                }

                                // A failure message containing "expired", in any case, closes
                                // HomeActivity and calls Utility.logOutExpired.
                                if (!TextUtils.isEmpty(lMsg) && lMsg.toLowerCase().contains("expired")) {
                                    HomeActivity lActivity = (HomeActivity) mContext;
                                    if (lActivity != null) {
                                        lActivity.finish();
                                    }

                                    Utility.logOutExpired(mContext);
                                }
                            } else if (!TextUtils.isEmpty(lStatus) && lStatus.equalsIgnoreCase("true")) {
                                // The raw response string is passed on and parsed again inside
                                // parseDataTaskList.
                                parseDataTaskList(result);
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
            Utility.dismissLoader(mContext);
        }
    }


    /**
     * Posts one task status update. It uses the same loader, connection-failure and expiry
     * handling as AsyncTaskCalendar, but calls the update endpoint.
     */
    private class AsyncTaskSaveCalendar extends
            AsyncTask<String, Integer, String> {

        protected void onPreExecute() {

            Utility.setLoader(mContext, "Please wait..");
        }

        protected String doInBackground(String... params) {

            String JsonDATA = params[0];
            String response = null;
            try {
                URL url = new URL(Constant.sURL + "/api/GRC/" + Constant.mUpdateEmployee_Daily_Schedule + "/" + mToken);

                response = Utility.postDataWithoutToken(url.toString(), JsonDATA); //calling the function to make connection to URL and send parameters.
            } catch (IOException e) {

            }
            return response;

        }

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

                            if (!TextUtils.isEmpty(lStatus) && lStatus.equalsIgnoreCase("false")) {
                                // Unlike the fetch task, no default text is used here; an empty
                                // "Message" gives an empty toast.
                                Utility.showToast(lMsg, mContext);

                                if (!TextUtils.isEmpty(lMsg) && lMsg.toLowerCase().contains("expired")) {
                                    HomeActivity lActivity = (HomeActivity) mContext;
                                    if (lActivity != null) {
                                        lActivity.finish();
                                    }

                                    Utility.logOutExpired(mContext);
                                }
                            } else if (!TextUtils.isEmpty(lStatus) && lStatus.equalsIgnoreCase("true")) {
                                // On success the server message is shown, and HomeActivity is
                                // passed to Utility.popFragment.
                                Utility.showToast(lMsg, mContext);
                                HomeActivity lActivity = (HomeActivity) mContext;
                                Utility.popFragment(lActivity);
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
            Utility.dismissLoader(mContext);
        }
    }


    /**
     * Expects {"Data": [[{task}, ...], ...]} and reads only the first inner array. Every task
     * object must have the keys Activity, Slot, Points, StartTime, EndTime, ActivityStatus,
     * Comments, ID, Other and a Store object. A missing key throws into the catch, which skips
     * setDataToList, so tasks already parsed stay in lTaskModelList but are not displayed.
     */
    private void parseDataTaskList(String lJSON) {

        try {

            JSONObject lMainObj = new JSONObject(lJSON);

            if (lMainObj != null) {

                JSONArray lDataArr = lMainObj.optJSONArray("Data");

                if (lDataArr != null) {

                    // If "Data" or its first element is not an array, lTaskModelList keeps its
                    // earlier value. setDataToList then shows that earlier value, or the "No Task"
                    // toast when it is null.
                    JSONArray lArr = lDataArr.optJSONArray(0);

                    if (lArr != null) {

                        // A new list replaces the earlier one, so the click handler and the new
                        // adapter see the same rows.
                        lTaskModelList = new ArrayList<TaskModel>();

                        for (int i = 0; i < lArr.length(); i++) {

                            JSONObject lJSONObj = lArr.optJSONObject(i);

                            if (lJSONObj != null) {

                                TaskModel lTaskModel = new TaskModel();
                                lTaskModel.setmActivity(lJSONObj.getString("Activity"));
                                lTaskModel.setmSlot(lJSONObj.getString("Slot").toString());
                                lTaskModel.setmPoints(lJSONObj.getString("Points").toString());
                                lTaskModel.setmStartTime(lJSONObj.getString("StartTime").toString());
                                lTaskModel.setmEndTime(lJSONObj.getString("EndTime").toString());
                                lTaskModel.setmActivityStatus(lJSONObj.getString("ActivityStatus").toString());
                                lTaskModel.setmComments(lJSONObj.getString("Comments").toString());
                                lTaskModel.setmId(lJSONObj.getString("ID").toString());
                                lTaskModel.setmOther(lJSONObj.getString("Other").toString());

                                JSONObject lJSONObjStore = lJSONObj.getJSONObject("Store");
                                // StoreName is read only from a non-empty Store object. An empty
                                // {} leaves the store name unset, and MyTaskAdapter then shows
                                // "Store : " followed by whatever that unset value prints as.
                                if (lJSONObjStore != null && lJSONObjStore.length() > 0) {
                                    lTaskModel.setmStoreName(lJSONObjStore.getString("StoreName").toString());
                                }

                                if (lTaskModelList != null) {
                                    lTaskModelList.add(lTaskModel);
                                }
                            }

                        }
                    }
                }
            }
            setDataToList();
        } catch (Exception e) {
        }

    }

    /**
     * Each call builds a new adapter. With a null or empty list it only shows a toast, and the
     * ListView keeps whatever adapter it had before.
     */
    private void setDataToList() {

        if (lTaskModelList != null && lTaskModelList.size() > 0) {

            MyTaskAdapter adapter = new MyTaskAdapter(mContext, android.R.layout.simple_list_item_1, lTaskModelList);

            mMyTaskListView.setAdapter(adapter);
        } else {
            Utility.showToast("No Task for today.", mContext);
        }

    }

}
