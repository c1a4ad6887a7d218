/*
 * Shows a report of audited stores with their score percentage and status for a chosen date range,
 * optionally narrowed to picked business units and auditors. When the view is created it reads the
 * session token and user id from the application, starts two background loads that fill the
 * business unit and auditor pick lists, and wires up two date pickers, two multi-select search
 * dialogs and the Apply and Cancel buttons. Apply posts the dates and the selected id buffers to
 * the server, and the reply is parsed into models and drawn as tappable rows, each opening an
 * audit overview on the back stack. Selections live in fragment fields, so they outlast the view
 * and are ticked again when the lists reload.
 */
package grc.srtek.com.smartgrc.opsManager;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import grc.srtek.com.smartgrc.Audit.Model.BusinessUnitModel;
import grc.srtek.com.smartgrc.Audit.Model.Least_Score_Store_Model;
import grc.srtek.com.smartgrc.Constant;
import grc.srtek.com.smartgrc.HomeActivity;
import grc.srtek.com.smartgrc.R;
import grc.srtek.com.smartgrc.SmartGRCApplication;
import grc.srtek.com.smartgrc.Utility;
import grc.srtek.com.smartgrc.model.Auditor_Model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Least_Scored_Stores_Reports extends Fragment{

    /**
     * The inflated layout: instantiateViews, the row builder and the snackbar calls all go through
     * it, so it must be set before instantiateViews runs.
     */
    View mRootView;
    Context mContext;
    /**
     * Read from the application in onCreateView. The token goes into every request path and the
     * user id into the two list loads; both stay null if the application object is null.
     */
    String mToken, mUserId;
    TextView mStartDateTV, mEndDateTV;
    Button mApplyBtn, mCancelBtn;
    TextView mBusinessUnitTV;
    /**
     * Full business unit list, rebuilt by parseDataOutlets. The dialog, its search and its OK
     * handler all read this same list, and each model's selected flag holds the selection.
     */
    ArrayList<BusinessUnitModel> mBusinessUnitModelList;
    /**
     * Subset of mBusinessUnitModelList made by performSearch. It holds the same model objects, so
     * a tick on a search result is a tick on the full list that OK later reads.
     */
    ArrayList<BusinessUnitModel> mUsersSearch_LogActivity_Model_List;
    /**
     * The ids are sent on Apply and take one of two forms: every loaded id as "3,7," when nothing
     * has been picked yet, or the picked ids as "3, 7, " after OK. The names start as "All", and
     * parseDataOutlets tells the two forms apart by that label.
     */
    StringBuffer mSelectedBusinessUnitId, mSelectedBusinessUnitNames;
    /**
     * Each dialog is rebuilt on every tap of its label, so it never reuses views from an earlier
     * opening.
     */
    Dialog dialogMulti, dialogAuditor;
    /**
     * Auditor counterparts of the business unit list, id and name buffers, and search subset, with
     * the same formats and rules.
     */
    ArrayList<Auditor_Model> mAuditorModelList;
    StringBuffer mSelectedAuditorId, mSelectedAuditorNames;
    ArrayList<Auditor_Model> mAuditorSearchModel_List;
    TextView mAuditorTV;
    /**
     * mListLayout receives one inflated row per result. mHeaderLayout holds the column titles and
     * is shown once a non-empty reply arrives.
     */
    LinearLayout mListLayout, mHeaderLayout;
    /**
     * Rebuilt from each store reply by parseStoreData and drawn by setData.
     */
    ArrayList<Least_Score_Store_Model> mLeastScoreModelList;
    Calendar myCalendar = Calendar.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.least_scored_store_report, container, false);
        mContext = getActivity();
        instantiateViews();
        // The token and user id must be read before the tasks started at the end of this method,
        // because their doInBackground builds URLs from them.
        SmartGRCApplication lApp = (SmartGRCApplication)mContext.getApplicationContext();
        if(lApp != null){
            mToken = lApp.getToken();
            mUserId = lApp.getUserID();
        }
        // The host activity's title bar views are static fields. For this screen the back, title
        // and profile views are shown and the no-record, location and filter views are hidden.
        HomeActivity lActivity = (HomeActivity) mContext;
        if(lActivity != null){
            if(HomeActivity.mBackIcon != null){
                HomeActivity.mBackIcon.setVisibility(View.VISIBLE);
            }
            if(HomeActivity.mHeaderTV != null){
                HomeActivity.mHeaderTV.setVisibility(View.VISIBLE);
                HomeActivity.mHeaderTV.setText("smartGRC");
            }
            if(HomeActivity.mProfileIcon != null){
                HomeActivity.mProfileIcon.setVisibility(View.VISIBLE);
            }
            if(HomeActivity.mNoRecordLayout != null){
                HomeActivity.mNoRecordLayout.setVisibility(View.GONE);
            }
            if(HomeActivity.mLocationIcon != null){
                HomeActivity.mLocationIcon.setVisibility(View.GONE);
            }
            if(lActivity != null && HomeActivity.mFilterICON != null){
                HomeActivity.mFilterICON.setVisibility(View.GONE);
            }
        }
        // Buffers are created only while still null. When the fragment returns from the back stack
        // its fields survive and only the view is rebuilt, so earlier picks and their labels are
        // kept rather than reset to "All".
        if(mSelectedAuditorId == null){
            mSelectedAuditorId = new StringBuffer();
        }
        if(mSelectedBusinessUnitId == null){
            mSelectedBusinessUnitId = new StringBuffer();
        }

        if(mSelectedBusinessUnitNames == null){
            mSelectedBusinessUnitNames = new StringBuffer();
            mSelectedBusinessUnitNames.append("All");
        }
        if(mSelectedAuditorNames == null){
            mSelectedAuditorNames = new StringBuffer();
            mSelectedAuditorNames.append("All");
        }
        mAuditorTV.setText(mSelectedAuditorNames);
        mBusinessUnitTV.setText(mSelectedBusinessUnitNames);

        // Both pickers open on today's date. The chosen value is checked against the other field
        // by the startdate and enddate listeners below.
        mStartDateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Clears any error marker left on the field before the picker opens.
                mStartDateTV.setError(null);
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR); // current year
                int mMonth = c.get(Calendar.MONTH); // current month
                int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
                DatePickerDialog lDatePickerDialog = new DatePickerDialog(getActivity(), startdate, mYear, mMonth, mDay);
                lDatePickerDialog.show();
            }
        });

        mEndDateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                mEndDateTV.setError(null);
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR); // current year
                int mMonth = c.get(Calendar.MONTH); // current month
                int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
                DatePickerDialog lDatePickerDialog = new DatePickerDialog(getActivity(), enddate, mYear, mMonth, mDay);
                lDatePickerDialog.show();
            }
        });

        // Any exception raised while building a dialog is caught and ignored, so a failed tap
        // shows nothing.
        if(mBusinessUnitTV != null){
            mBusinessUnitTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        fillCustomDropDown();
                    }catch (Exception e){

                    }
                }
            });
        }

        if(mAuditorTV != null){
            mAuditorTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        fillAuditorCustomDropDown();
                    }catch (Exception e){

                    }
                }
            });
        }

        // The dialogs open on whatever their list field holds at the moment of the tap, including
        // before its load has finished.
        if(mApplyBtn != null){
            mApplyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        // The start date is checked first, so with both fields empty only the
                        // from-date toast is shown. The dates are passed through
                        // Utility.parseScheduleDate from "dd/M/yyyy" to "yyyy-MM-dd", the id
                        // buffers are sent as they stand, and Status is sent empty.
                        if(mStartDateTV.getText() != null && !TextUtils.isEmpty(mStartDateTV.getText())){
                            if(mEndDateTV.getText() != null && !TextUtils.isEmpty(mEndDateTV.getText())){
                                JSONObject lMainJsonObj = new JSONObject();
                                lMainJsonObj.put("StartDate", Utility.parseScheduleDate(mStartDateTV.getText().toString(),"dd/M/yyyy","yyyy-MM-dd"));
                                lMainJsonObj.put("EndDate",Utility.parseScheduleDate(mEndDateTV.getText().toString(),"dd/M/yyyy","yyyy-MM-dd"));
                                lMainJsonObj.put("BusinessUnit", mSelectedBusinessUnitId);
                                lMainJsonObj.put("Status", "");
                                lMainJsonObj.put("Auditor", mSelectedAuditorId);
                                // A new task starts on each Apply and earlier ones are not
                                // cancelled, so the task that finishes last decides which rows are
                                // shown.
                                new AsyncForStoreListing().execute(new String[]{lMainJsonObj.toString()});
                            }else{
                                Utility.showToast("Please enter end date", mContext);
                            }
                        }else{
                            Utility.showToast("Please enter from date", mContext);
                        }
                    }catch (Exception e){

                    }
                }
            });
        }

        if(mCancelBtn != null){
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        // Cancel leaves the screen through Utility.popFragment on the host
                        // activity.
                        Utility.popFragment(lActivity);
                    }catch (Exception e){

                    }
                }
            });
        }

        // Both pick lists load in parallel as soon as the view exists. Each task calls setLoader
        // before and dismissLoader after on its own.
        new AsyncForOutlets().execute(new String[]{ "" });

        new AsyncForAreaCoachListing().execute(new String[]{""});

        return mRootView;
    }

    /**
     * Listener for the start picker. DatePicker months are zero-based, so picking the third month
     * gives monthOfYear 2 and text "d/3/y", with no zero padding, which fits the "d/M/yyyy"
     * pattern used by isDateAfter. A new start is kept when the end field is empty or the end is
     * on or after it; otherwise a toast is shown and the old start stays.
     */
    DatePickerDialog.OnDateSetListener startdate = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DATE, dayOfMonth);
            String StartDate = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
            if(TextUtils.isEmpty(mEndDateTV.getText())){
                mStartDateTV.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
            }else{
                String EndDate = mEndDateTV.getText().toString();
                if(isDateAfter(StartDate, EndDate)){
                    mStartDateTV.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                }else{
                    Utility.showToast("Start Date must be before End Date", mContext);
                }
            }

        }
    };
    /**
     * Mirror of startdate for the end field. The new end is kept only when the start field is
     * empty or the end is not before the start, so an end one day before the start is refused with
     * a toast.
     */
    DatePickerDialog.OnDateSetListener enddate = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DATE, dayOfMonth);
            String EndDate = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
            if(TextUtils.isEmpty(mStartDateTV.getText())){
                mEndDateTV.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
            }else{
                String StartDate = mStartDateTV.getText().toString();
                if(isDateAfter(StartDate, EndDate)){
                    mEndDateTV.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                }else{
                    Utility.showToast("Start Date must be before End Date", mContext);
                }
            }
        }
    };

    /**
     * Returns true when endDate is on or after startDate, both parsed with "d/M/yyyy". An end one
     * day earlier than the start gives false, and the same day gives true. Any parse failure,
     * including null or text in another shape, also returns false, so an unreadable date counts as
     * out of order.
     */
    public static boolean isDateAfter(String startDate,String endDate)
    {
        try
        {
            String myFormatString = "d/M/yyyy";
            SimpleDateFormat df = new SimpleDateFormat(myFormatString);
            Date date1 = df.parse(endDate);
            Date startingDate = df.parse(startDate);
            // Same day counts as valid
            if(date1.after(startingDate) || date1.equals(startingDate)){
                return true;
            }else{
                return false;
            }
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Any failure here is swallowed and leaves the remaining fields null. The null checks before
     * the listener setup in onCreateView guard those fields.
     */
    private void instantiateViews() {
        try{
            mHeaderLayout = (LinearLayout) mRootView.findViewById(R.id.headerLayout);
            mListLayout = (LinearLayout) mRootView.findViewById(R.id.listLayout);
            mStartDateTV = (TextView) mRootView.findViewById(R.id.AuditStartDate_TV);
            mEndDateTV = (TextView) mRootView.findViewById(R.id.AuditEndDate_TV);
            mApplyBtn = (Button) mRootView.findViewById(R.id.applyBtn);
            mBusinessUnitTV = (TextView) mRootView.findViewById(R.id.BusinessUnitSpinner);
            mAuditorTV = (TextView) mRootView.findViewById(R.id.auditorSpinner);
            mCancelBtn = (Button) mRootView.findViewById(R.id.cancelBtn);
        }catch (Exception e){

        }
    }

    /**
     * Posts the filter JSON built by Apply to the least-score endpoint, with the token as the last
     * path segment.
     */
    private class AsyncForStoreListing extends AsyncTask<String, Integer, String>
    {
        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");

        }

        @Override
        protected String doInBackground(String... params){
            String response= null;
            try
            {
                // If the call throws, the exception is swallowed and null is returned.
                // onPostExecute then only removes the loader.
                response = Utility.postDataWithoutToken(Constant.sURL + "/api/GRC/"
                                + Constant.mgetLeastScoreofStores +"/"+ mToken,
                        params[0]);
            }catch(Exception e){
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);
            // An "Unable to connect" reply, in any letter case, shows the retry snackbar, and any
            // other non-empty reply is parsed. A null or empty reply changes nothing on screen.
            if(!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")){
                //Display error
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            }else if(!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")){
                JSONArray lData = Utility.parseWebResponseAndGetDataArr(result, mContext);
                parseStoreData(lData);
            }
        }
    }

    /**
     * Builds one row per model, after removing the old rows (also for an empty list). Null models
     * are skipped.
     */
    private void setData(){
        try{
            if(mListLayout != null && mListLayout.getChildCount() > 0){
                mListLayout.removeAllViews();
            }
            if(mLeastScoreModelList != null && mLeastScoreModelList.size() > 0){
                // The header is only ever made visible here, never hidden. After a full reply, a
                // later empty one clears the rows but leaves the header shown.
                mHeaderLayout.setVisibility(View.VISIBLE);
                for(int i = 0; i < mLeastScoreModelList.size(); i++){
                    final Least_Score_Store_Model lModel = mLeastScoreModelList.get(i);
                    if(lModel != null){
                        String lStore = lModel.getmStoreName();
                        String lScore = lModel.getmScore();
                        String lStatus = lModel.getmStatus();
                        final String lSyncKey = lModel.getmSyncKey();
                        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View rowView = inflater.inflate(R.layout.least_score_store_row, null);
                        if(rowView != null){
                            LinearLayout lRowLayout = (LinearLayout) rowView.findViewById(R.id.rowLayout);
                            TextView lStoreTV = (TextView) rowView.findViewById(R.id.storeTV);
                            TextView lScoreTV = (TextView) rowView.findViewById(R.id.scoreTV);
                            TextView lStatusTV = (TextView) rowView.findViewById(R.id.statusTV);
                            // Empty fields leave the row's default text. A score such as "42" is
                            // shown as "42 %".
                            if(!TextUtils.isEmpty(lStore)){
                                lStoreTV.setText(lStore);
                            }
                            if(!TextUtils.isEmpty(lScore)){
                                lScoreTV.setText(lScore + " %");
                            }
                            if(!TextUtils.isEmpty(lStatus)){
                                lStatusTV.setText(lStatus);
                            }
                            if(lRowLayout != null){
                                // The sync key is captured per row, so each tap opens the overview
                                // for that row's audit.
                                lRowLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try{
                                            openOverview(lSyncKey);
                                        }catch (Exception e){

                                        }
                                    }
                                });
                            }
                            mListLayout.addView(rowView);
                        }
                    }
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * Replaces this fragment in containerView with Audit_Overview. Only ServerAuditSyncKey carries
     * the row's value; the other arguments are fixed "0" or empty strings. Adding the change to
     * the back stack lets Back return here, which runs onCreateView again while the fields keep
     * their values.
     */
    private void openOverview(String lId){
        try{
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            Audit_Overview frag = new Audit_Overview();
            Bundle lBundle = new Bundle();
            lBundle.putString("CurrentAuditKey", "0");
            lBundle.putString("auditCreatorID", "0");
            lBundle.putString("AuditorName", "");
            lBundle.putString("PhoneNumber", "");
            lBundle.putString("IsSupervisor", "");
            lBundle.putString("ServerAuditSyncKey", lId);
            frag.setArguments(lBundle);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
            fragmentTransaction.replace(R.id.containerView, frag, "Supervisor_Overview_Screen").commit();
        }catch (Exception e){

        }
    }

    private void parseStoreData(JSONArray lData){
        try{
            // Only the first element of the data array is read, as the array of audit rows. A null
            // or empty outer array changes nothing, so the previous rows stay on screen.
            if(lData != null && lData.length() > 0){
                mHeaderLayout.setVisibility(View.VISIBLE);
                JSONArray lMainArr = lData.getJSONArray(0);
                // The list is always replaced, with an empty one when that inner array has no
                // rows, so a range without audits shows none.
                mLeastScoreModelList = new ArrayList<>();
                if(lMainArr != null && lMainArr.length() > 0){
                    for(int i = 0; i < lMainArr.length(); i++){
                        Least_Score_Store_Model lModel = new Least_Score_Store_Model();
                        // optJSONObject skips entries that are not objects instead of throwing.
                        // Missing fields become empty strings, and a missing or empty BusinessUnit
                        // name leaves the store name unset.
                        JSONObject lJSONObj = lMainArr.optJSONObject(i);
                        if(lJSONObj != null){
                            String lAuditStatus = lJSONObj.optString("audit_Status");
                            String lAuditSyncKey = lJSONObj.optString("auditSynKey");
                            String lAuditScore = lJSONObj.optString("auditPercentage");
                            lModel.setmScore(lAuditScore);
                            lModel.setmStatus(lAuditStatus);
                            lModel.setmSyncKey(lAuditSyncKey);
                            JSONObject lBusinessunitObj = lJSONObj.optJSONObject("BusinessUnit");
                            if(lBusinessunitObj != null){
                                String lStoreName = lBusinessunitObj.optString("name");
                                if(!TextUtils.isEmpty(lStoreName)){
                                    lModel.setmStoreName(lStoreName);
                                }
                            }
                            mLeastScoreModelList.add(lModel);
                        }
                    }
                }
                // setData runs even when the inner array was empty, which clears the old rows.
                setData();
            }
        }catch (Exception e){

        }
    }

    /**
     * Fetches the business unit list with the token, the fixed segment 8 and the user id in the
     * path. The reply is handled the same way as the store listing and ends in parseDataOutlets.
     */
    private class AsyncForOutlets extends AsyncTask<String, Integer, String>
    {
        String BU_Index,NextBU_Name;

        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params){
            String response= null;
            try
            {
                response = Utility.getDataWithoutToken(Constant.sURL +"/api/GRCAudit/"+ Constant.mGetAllBusinessUnitBasedOnType+ "/" + mToken +"/8/"+mUserId);
            }catch(Exception e)
            {
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);
            if(!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")){
                //Display error
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            }else if(!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")){
                JSONArray lData = Utility.parseWebResponseAndGetDataArr(result, mContext);
                parseDataOutlets(lData);
            }
        }
    }

    /**
     * Opens a multi-select dialog over mBusinessUnitModelList. One layout holds two lists, the
     * full list and the search results, and only one is visible at a time. The id and name buffers
     * change only when OK is pressed.
     */
    private void fillCustomDropDown(){
        dialogMulti = new Dialog(getActivity());
        dialogMulti.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMulti.setContentView(R.layout.dialog_checkbox);
        TextView header = (TextView) dialogMulti.findViewById(R.id.headerText);
        header.setText("Select Business Unit");
        Button lOkButton = (Button) dialogMulti.findViewById(R.id.okBtn);
        ListView lActivityListView = (ListView) dialogMulti
                .findViewById(R.id.customDropDownList);

        final ListView lActivitySearchListView = (ListView) dialogMulti
                .findViewById(R.id.customDropDownSearchList);
        LinearLayout layout = (LinearLayout) dialogMulti.findViewById(R.id.searchLayout);
        final EditText lSearchET = (EditText) dialogMulti.findViewById(R.id.searchET);
        ImageView lCloseIV = (ImageView) dialogMulti.findViewById(R.id.closeBtn);
        lActivityListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Clearing the text fires the watcher below, which shows the full list in the search view.
        // The lines after setText then hide the search view again and put a fresh adapter on the
        // full list.
        lCloseIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    lSearchET.setText("");
                    mUsersSearch_LogActivity_Model_List = null;
                    lActivitySearchListView.setVisibility(View.GONE);
                    MultiSelectBusinessUnitSpinnerAdapter adapter = new MultiSelectBusinessUnitSpinnerAdapter(getActivity(),
                            android.R.layout.simple_list_item_1,
                            mBusinessUnitModelList);
                    lActivityListView.setAdapter(adapter);
                    lActivityListView.setVisibility(View.VISIBLE);
                    lActivitySearchListView.setVisibility(View.GONE);
                    dialogMulti.show();
                }catch (Exception e){

                }
            }
        });

        lSearchET.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence c, int arg1, int arg2,
                                      int arg3) {

            }

            public void beforeTextChanged(CharSequence c, int arg1, int arg2,
                                          int arg3) {

            }

            // Each edit filters the list again, shows the results in the search view and hides the
            // full list. A null result leaves the views as they were.
            public void afterTextChanged(Editable c) {
                mUsersSearch_LogActivity_Model_List = performSearch(lSearchET);
                if(mUsersSearch_LogActivity_Model_List != null) {
                    final MultiSelectBusinessUnitSpinnerAdapter adapter = new MultiSelectBusinessUnitSpinnerAdapter(getActivity(),
                            android.R.layout.simple_list_item_1,
                            mUsersSearch_LogActivity_Model_List);
                    lActivitySearchListView.setAdapter(adapter);
                    dialogMulti.show();
                    lActivityListView.setVisibility(View.GONE);
                    lActivitySearchListView.setVisibility(View.VISIBLE);

                }
            }
        });


        MultiSelectBusinessUnitSpinnerAdapter adapter = new MultiSelectBusinessUnitSpinnerAdapter(getActivity(),
                android.R.layout.simple_list_item_1, mBusinessUnitModelList);
        lActivityListView.setAdapter(adapter);
        dialogMulti.show();

        // Ok Button click
        lOkButton.setOnClickListener(new View.OnClickListener() {

            // OK rebuilds both buffers from the selected flags, with ", " after each entry. For
            // example, units A (id 3) and C (id 9) give names "A, C, " and ids "3, 9, ". With
            // nothing selected, both buffers and the label stay empty, so Apply sends no units,
            // and a later reload finds no "All" label and ticks nothing.
            @Override
            public void onClick(View v) {
                mBusinessUnitTV.setText("");
                mSelectedBusinessUnitId = new StringBuffer();
                mSelectedBusinessUnitNames = new StringBuffer();
                if (mBusinessUnitModelList != null && mBusinessUnitModelList.size() > 0) {
                    for (int i = 0; i < mBusinessUnitModelList.size(); i++) {
                        if (mBusinessUnitModelList.get(i).isSelected()) {
                            mSelectedBusinessUnitNames.append(mBusinessUnitModelList.get(i).getlName());
                            mSelectedBusinessUnitNames.append(", ");
                            mSelectedBusinessUnitId.append(mBusinessUnitModelList.get(i).getlId());
                            mSelectedBusinessUnitId.append(", ");
                        }
                    }
                    if(!TextUtils.isEmpty(mSelectedBusinessUnitNames)){
                        mBusinessUnitTV.setText(mSelectedBusinessUnitNames);
                    }
                }
                dialogMulti.dismiss();
            }
        });

    }

    /**
     * Matches the search text against unit names as a case-insensitive substring, skipping null
     * models and empty names. Empty text returns the full list itself. When the text is non-empty
     * but the full list is null or empty, the field is not rebuilt and its previous value is
     * returned.
     */
    private ArrayList<BusinessUnitModel> performSearch(EditText mSearchET){
        ArrayList<BusinessUnitModel> list = null;
        try{
            if(mSearchET.getText() != null && mSearchET.getText().toString().length() > 0){
                String lStrToSearch = mSearchET.getText().toString();
                if(mBusinessUnitModelList != null && mBusinessUnitModelList.size() > 0){
                    mUsersSearch_LogActivity_Model_List = new ArrayList<BusinessUnitModel>();
                    for(int i = 0; i < mBusinessUnitModelList.size(); i++){
                        BusinessUnitModel lModel = mBusinessUnitModelList.get(i);
                        if(lModel != null){
                            String lTitle = lModel.getlName();
                            if(!TextUtils.isEmpty(lTitle)){
                                if (lTitle.toLowerCase().contains(lStrToSearch.toLowerCase())) {
                                    mUsersSearch_LogActivity_Model_List.add(lModel);
                                }
                            }
                        }
                    }
                }
            }else{
                mUsersSearch_LogActivity_Model_List = mBusinessUnitModelList;
            }
            list = mUsersSearch_LogActivity_Model_List;
        }catch (Exception e){

        }
        return list;
    }

    private void parseDataOutlets(JSONArray lData){
        try{
            if(lData != null && lData.length() > 0){
                // The unit list is rebuilt only for a non-empty reply. Otherwise the old list and
                // buffers stay as they were.
                mBusinessUnitModelList = new ArrayList<>();
                // A pick made before (label other than "All") is kept and ticked again after Back.
                String lPicked = "All".contentEquals(mSelectedBusinessUnitNames) ? null : ", " + mSelectedBusinessUnitId;
                // With nothing picked yet, the id buffer is refilled with every loaded id, so
                // Apply covers all units by default. Units 3 and 7 give "3,7,".
                if(lPicked == null) mSelectedBusinessUnitId = new StringBuffer();
                for(int i = 0; i <  lData.length(); i++){
                    BusinessUnitModel lModel = new BusinessUnitModel();
                    JSONObject lJSONObj = lData.optJSONObject(i);
                    if(lJSONObj != null){
                        // getString throws when Title or ID is missing. The catch below then ends
                        // the loop and keeps the units added before that entry.
                        String lTitle = lJSONObj.getString("Title");
                        if(!TextUtils.isEmpty(lTitle)){
                            lTitle = lTitle.trim();
                        }
                        lModel.setlName(lTitle);
                        lModel.setlId(lJSONObj.getString("ID"));
                        // Wrapping the id as ", id," matches whole ids only. With picked ids "3,
                        // 7, " the text searched is ", 3, 7, ": unit 7 looks for ", 7," and is
                        // ticked, while unit 73 looks for ", 73," and is not.
                        lModel.setSelected(lPicked != null && lPicked.contains(", " + lJSONObj.getString("ID") + ","));
                        if(lPicked == null) mSelectedBusinessUnitId.append(lJSONObj.getString("ID")+",");
                        mBusinessUnitModelList.add(lModel);
                    }
                }
            }
        }catch (JSONException e){

        }
    }

    /**
     * Fetches the auditors for the user, with the token and user id in the path, and hands the
     * reply to parseData.
     */
    private class AsyncForAreaCoachListing extends AsyncTask<String, Integer, String>
    {

        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");

        }

        @Override
        protected String doInBackground(String... params){
            String response= null;
            try
            {
                response = Utility.getDataWithoutToken(Constant.sURL + "/api/GRC/getAuditors/"+mToken+"/"+mUserId);
            }catch(Exception e)
            {
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);
            if(!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")){
                //Display error
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            }else if(!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")){
                JSONArray lData = Utility.parseWebResponseAndGetDataArr(result, mContext);
                parseData(lData);
            }
        }
    }

    private void parseData(JSONArray lData){
        try {
            if (lData != null) {
                // The auditor rows are the first element of the data array. A null outer array
                // skips this; an empty one makes getJSONArray throw into the catch below. In both
                // cases the previous list and buffers are kept.
                JSONArray lJSONArr = lData.getJSONArray(0);
                if (lJSONArr != null && lJSONArr.length() > 0) {
                    mAuditorModelList = new ArrayList<Auditor_Model>();
                    // Same rule as for business units. "All" means nothing has been picked, so the
                    // id buffer is refilled with every auditor id; otherwise the picked auditors
                    // are ticked by the same ", id," match.
                    String lPicked = "All".contentEquals(mSelectedAuditorNames) ? null : ", " + mSelectedAuditorId;
                    if(lPicked == null) mSelectedAuditorId = new StringBuffer();
                    for (int i = 0; i < lJSONArr.length(); i++) {
                        JSONObject lJSONObj = lJSONArr.getJSONObject(i);
                        // Empty objects are skipped, and optString turns a missing id or name into
                        // an empty string rather than throwing.
                        if (lJSONObj != null && lJSONObj.length() > 0) {
                            Auditor_Model lAreaCoachModel = new Auditor_Model();
                            lAreaCoachModel.setlId(lJSONObj.optString("id").toString());
                            lAreaCoachModel.setlName(lJSONObj.optString("name").toString());
                            lAreaCoachModel.setSelected(lPicked != null && lPicked.contains(", " + lJSONObj.optString("id") + ","));
                            if (mAuditorModelList != null) {
                                mAuditorModelList.add(lAreaCoachModel);
                            }
                            if(lPicked == null) mSelectedAuditorId.append(lJSONObj.optString("id").toString() + ",");
                        }
                    }
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * Auditor version of the business unit dialog, working on mAuditorModelList with the same
     * two-list layout and the same close, search and OK behaviour.
     */
    private void fillAuditorCustomDropDown(){
        dialogAuditor = new Dialog(getActivity());
        dialogAuditor.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAuditor.setContentView(R.layout.dialog_checkbox);
        TextView header = (TextView) dialogAuditor.findViewById(R.id.headerText);
        header.setText("Select Auditors");
        Button lOkButton = (Button) dialogAuditor.findViewById(R.id.okBtn);
        ListView lActivityListView = (ListView) dialogAuditor
                .findViewById(R.id.customDropDownList);

        final ListView lActivitySearchListView = (ListView) dialogAuditor
                .findViewById(R.id.customDropDownSearchList);
        LinearLayout layout = (LinearLayout) dialogAuditor.findViewById(R.id.searchLayout);
        final EditText lSearchET = (EditText) dialogAuditor.findViewById(R.id.searchET);
        ImageView lCloseIV = (ImageView) dialogAuditor.findViewById(R.id.closeBtn);
        lActivityListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lCloseIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    lSearchET.setText("");
                    mAuditorSearchModel_List = null;
                    lActivitySearchListView.setVisibility(View.GONE);
                    MultiSelectAuditorSpinnerAdapter adapter = new MultiSelectAuditorSpinnerAdapter(getActivity(),
                            android.R.layout.simple_list_item_1,
                            mAuditorModelList);
                    lActivityListView.setAdapter(adapter);
                    lActivityListView.setVisibility(View.VISIBLE);
                    lActivitySearchListView.setVisibility(View.GONE);
                    dialogAuditor.show();
                }catch (Exception e){

                }
            }
        });

        lSearchET.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence c, int arg1, int arg2,
                                      int arg3) {

            }

            public void beforeTextChanged(CharSequence c, int arg1, int arg2,
                                          int arg3) {

            }

            public void afterTextChanged(Editable c) {
                mAuditorSearchModel_List = performAuditorSearch(lSearchET);
                if(mAuditorSearchModel_List != null) {
                    final MultiSelectAuditorSpinnerAdapter adapter = new MultiSelectAuditorSpinnerAdapter(getActivity(),
                            android.R.layout.simple_list_item_1,
                            mAuditorSearchModel_List);
                    lActivitySearchListView.setAdapter(adapter);
                    dialogAuditor.show();
                    lActivityListView.setVisibility(View.GONE);
                    lActivitySearchListView.setVisibility(View.VISIBLE);

                }
            }
        });


        MultiSelectAuditorSpinnerAdapter adapter = new MultiSelectAuditorSpinnerAdapter(getActivity(),
                android.R.layout.simple_list_item_1, mAuditorModelList);
        lActivityListView.setAdapter(adapter);
        dialogAuditor.show();

        // Ok Button click
        lOkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rebuilds the auditor id and name buffers from the selected flags, in the same ",
                // "-separated form as the unit OK handler. If nothing is picked, the label is left
                // blank.
                mAuditorTV.setText("");
                mSelectedAuditorId = new StringBuffer();
                mSelectedAuditorNames = new StringBuffer();
                if (mAuditorModelList != null && mAuditorModelList.size() > 0) {
                    for (int i = 0; i < mAuditorModelList.size(); i++) {
                        Auditor_Model lModel = mAuditorModelList.get(i);
                        if (lModel.getSelected()) {
                            mSelectedAuditorNames.append(mAuditorModelList.get(i).getlName());
                            mSelectedAuditorNames.append(", ");
                            mSelectedAuditorId.append(mAuditorModelList.get(i).getlId());
                            mSelectedAuditorId.append(", ");
                        }
                    }
                    if(!TextUtils.isEmpty(mSelectedAuditorNames)){
                        mAuditorTV.setText(mSelectedAuditorNames);
                    }
                }
                dialogAuditor.dismiss();
            }
        });

    }

    /**
     * Same filter as performSearch, applied to auditor names, with the result stored in and
     * returned through mAuditorSearchModel_List.
     */
    private ArrayList<Auditor_Model> performAuditorSearch(EditText mSearchET){
        ArrayList<Auditor_Model> list = null;
        try{
            if(mSearchET.getText() != null && mSearchET.getText().toString().length() > 0){
                String lStrToSearch = mSearchET.getText().toString();
                if(mAuditorModelList != null && mAuditorModelList.size() > 0){
                    mAuditorSearchModel_List = new ArrayList<Auditor_Model>();
                    for(int i = 0; i < mAuditorModelList.size(); i++){
                        Auditor_Model lModel = mAuditorModelList.get(i);
                        if(lModel != null){
                            String lTitle = lModel.getlName();
                            if(!TextUtils.isEmpty(lTitle)){
                                if (lTitle.toLowerCase().contains(lStrToSearch.toLowerCase())) {
                                    mAuditorSearchModel_List.add(lModel);
                                }
                            }
                        }
                    }
                }
            }else{
                mAuditorSearchModel_List = mAuditorModelList;
            }
            list = mAuditorSearchModel_List;
        }catch (Exception e){

        }
        return list;
    }
}
