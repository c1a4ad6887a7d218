/*
 * Shows the audits of one auditor, whose id and name come from the fragment arguments, and lets
 * the user narrow the list by a date range and a set of business units chosen in a filter panel.
 * onCreateView wires the views and listeners, then starts AsyncForAuditListing with a request body
 * from createJSON, and starts AsyncForOutlets at most once at a time to load business units into
 * mBusinessUnitModelList. Listing results pass through parseData into mOpsAuditModelList and then
 * setDataToLayout, which binds the adapter and toggles the activity's static no-record layout.
 * Filter state lives in fields, so a recreated view restores it and repeats the last search.
 * Tapping a row opens Audit_Overview for that audit's sync key.
 */
package grc.srtek.com.smartgrc.opsManager;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import grc.srtek.com.smartgrc.Audit.Model.BusinessUnitModel;
import grc.srtek.com.smartgrc.Constant;
import grc.srtek.com.smartgrc.HomeActivity;
import grc.srtek.com.smartgrc.R;
import grc.srtek.com.smartgrc.SmartGRCApplication;
import grc.srtek.com.smartgrc.Utility;
import grc.srtek.com.smartgrc.model.OpsAuditModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpsAuditListing extends Fragment {

    View mRootView;
    Context mContext;
    LinearLayout mMainLayout;
    ListView mAreaCoachLV;
    TextView mHeaderTV;

    Button mHomeButton;
    Button mHomeImgButton;

    /**
     * Sent as the "Auditor" value in every request body built by createJSON.
     */
    String mAreaCoachId;
    String mToken, mUserId, mACName;

    OpsAuditModel mOpsAuditModel;
    /**
     * Rebuilt on each parseData call and handed to the adapter; row clicks index into it by
     * position, so it must stay the same list the adapter shows.
     */
    ArrayList<OpsAuditModel> mOpsAuditModelList;
    /**
     * Holds the latest result of performSearch, shown in the dialog's search list; the close icon
     * sets it back to null.
     */
    ArrayList<BusinessUnitModel> mUsersSearch_LogActivity_Model_List;


    RelativeLayout mFilterLayout;
    TextView mCancelTV, mSearchTV;
    TextView mBusinessUnitTV;
    TextView mFromDateTV, mToDateTV;

    /**
     * Set to "Search" only after a validated search, so onCreateView can repeat the filtered
     * request when the view is recreated.
     */
    String mSearchBy = "";
    /**
     * Ids and display names of the chosen business units; ids are separated by "," when filled by
     * parseDataOutlets and by ", " when filled by the OK button.
     */
    StringBuffer mSelectedBusinessUnitId, mSelectedBusinessUnitNames;
    Calendar myCalendar = Calendar.getInstance();

    Typeface mMediumTF, mBoldTF, mRegularTF;
    /**
     * Filled by parseDataOutlets; the OK button reads each model's isSelected flag from it.
     */
    ArrayList<BusinessUnitModel> mBusinessUnitModelList;

    String mHeader, mStartDate, mEndDate;
    Dialog dialogMulti;
    /**
     * Kept so onCreateView starts a new business-unit load only when none exists or the last one
     * has finished.
     */
    AsyncForOutlets mOutletsTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.ops_areacoach_listing, container, false);

        // mContext has to be set before instantiateViews, because that method loads the typefaces
        // from it.
        mContext = getActivity();
        instantiateViews();

        // Token and user id are read before either task starts, since both requests put mToken in
        // the URL path.
        SmartGRCApplication lApp = (SmartGRCApplication) mContext.getApplicationContext();
        if(lApp != null){
            mToken = lApp.getToken();
            mUserId = lApp.getUserID();
        }

        // Without arguments mAreaCoachId stays null and goes into the request body as it is, and
        // the header keeps its layout text.
        if (getArguments() != null) {
            mAreaCoachId = getArguments().getString("AreaCoachId");
            mACName = getArguments().getString("AreaCoachName");
            mHeaderTV.setText(mACName);
        }

        // These fields live on the fragment instance, so the null checks keep earlier choices when
        // the view is recreated; on first creation the names read "All" and the ids stay empty
        // until parseDataOutlets appends every unit id.
        if (mSelectedBusinessUnitNames == null) {
            mSelectedBusinessUnitNames = new StringBuffer();
            mSelectedBusinessUnitNames.append("All");
        }
        if (mSelectedBusinessUnitId == null) {
            mSelectedBusinessUnitId = new StringBuffer();
        }
        mBusinessUnitTV.setText(mSelectedBusinessUnitNames);

        // The cast assumes the host is HomeActivity; its header widgets are static fields,
        // switched here to set the shared toolbar up for this screen.
        HomeActivity lActivity = (HomeActivity)mContext;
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
            if(HomeActivity.mNoRecordLayout != null) {
                HomeActivity.mNoRecordLayout.setVisibility(View.GONE);
            }
            if(HomeActivity.mLocationIcon != null) {
                HomeActivity.mLocationIcon.setVisibility(View.GONE);
            }
            if(HomeActivity.mFinalAssesmentICON != null) {
                HomeActivity.mFinalAssesmentICON.setVisibility(View.GONE);
            }
            // The filter icon only reveals the panel; createJSON hides it again whenever a request
            // is built.
            if(HomeActivity.mFilterICON != null){
                HomeActivity.mFilterICON.setVisibility(View.VISIBLE);
                HomeActivity.mFilterICON.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            mFilterLayout.setVisibility(View.VISIBLE);
                        } catch (Exception ex) {
                        }
                    }
                });
            }
        }

        if(mAreaCoachLV != null){
            // pos indexes mOpsAuditModelList, the list given to the adapter in setDataToLayout;
            // only the server sync key carries row data, while the other keys are sent as "0" or
            // empty.
            mAreaCoachLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                    try{
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        Audit_Overview frag = new Audit_Overview();

                        Bundle lBundle = new Bundle();
                        lBundle.putString("CurrentAuditKey", "0");
                        lBundle.putString("auditCreatorID", "0");
                        lBundle.putString("AuditorName", "");
                        lBundle.putString("PhoneNumber", "");
                        lBundle.putString("IsSupervisor","");
                        lBundle.putString("ServerAuditSyncKey", mOpsAuditModelList.get(pos).getAuditSynKey());
                        frag.setArguments(lBundle);

                        // The back stack entry lets Back return here, which runs onCreateView
                        // again and reloads the listing with the saved filter.
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);

                        fragmentTransaction.replace(R.id.containerView, frag, "Supervisor_Overview_Screen").commit();

                    } catch (Exception ex){}
                }
            });
        }

        // Restores dates picked before the view was recreated.
        if (!TextUtils.isEmpty(mStartDate)) {
            mFromDateTV.setText(mStartDate);
        }
        if (!TextUtils.isEmpty(mEndDate)) {
            mToDateTV.setText(mEndDate);
        }
        // The picker opens on today's date, not on the date already shown; the chosen value goes
        // to startdate, which checks it against the end date.
        mFromDateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFromDateTV.setError(null);

                final Calendar c = Calendar.getInstance();
                int yy = c.get(Calendar.YEAR);
                int mm = c.get(Calendar.MONTH);
                int dd = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog lDatePickerDialog = new DatePickerDialog(getActivity(), startdate, yy, mm, dd);
                lDatePickerDialog.show();
            }
        });
        // Same as the from-date picker, but the result goes to enddate.
        mToDateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mToDateTV.setError(null);

                final Calendar c = Calendar.getInstance();
                int yy = c.get(Calendar.YEAR);
                int mm = c.get(Calendar.MONTH);
                int dd = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog lDatePickerDialog = new DatePickerDialog(getActivity(), enddate, yy, mm, dd);
                lDatePickerDialog.show();
            }
        });
        if (mSearchTV != null) {
            mSearchTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Checks run in order (from date, end date, business unit ids) and only
                        // the first missing one is reported; the ids are empty if OK was pressed
                        // with nothing ticked.
                        if (mFromDateTV.getText() != null && !TextUtils.isEmpty(mFromDateTV.getText())) {
                            if (mToDateTV.getText() != null && !TextUtils.isEmpty(mToDateTV.getText())) {
                                if (!TextUtils.isEmpty(mSelectedBusinessUnitId)) {
                                    // mSearchBy is set before the request so that a later view
                                    // recreation repeats this filtered search.
                                    mSearchBy = "Search";
                                new AsyncForAuditListing().execute(createJSON(mSearchBy));
                            } else {
                                    Utility.showToast("Please select business unit", mContext);
                                }
                            } else {
                                Utility.showToast("Please enter end date", mContext);
                            }
                        } else {
                            Utility.showToast("Please enter from date", mContext);
                        }
                    } catch (Exception ex) {

                    }
                }
            });
        }
        // Each tap builds a fresh selection dialog over the loaded units.
        if (mBusinessUnitTV != null) {
            mBusinessUnitTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        fillCustomDropDown();
                    } catch (Exception ex) {
                    }
                }
            });
        }
        if (mCancelTV != null) {
            mCancelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        mFilterLayout.setVisibility(View.GONE);
                    } catch (Exception ex) {
                    }
                }
            });
        }

        if (!TextUtils.isEmpty(mSelectedBusinessUnitNames)) {
            if (!mSelectedBusinessUnitNames.toString().equalsIgnoreCase("All")) {
            mBusinessUnitTV.setText(mSelectedBusinessUnitNames);
        }
        }

        // First display sends an empty filter; after a search, the saved dates and ids are sent
        // again.
        if (!TextUtils.isEmpty(mSearchBy) && mSearchBy.equalsIgnoreCase("Search")) {
            new AsyncForAuditListing().execute(createJSON(mSearchBy));
        } else {
            new AsyncForAuditListing().execute(createJSON(""));
        }

        // Business units load only when none are held and no load is running; the empty list is
        // created first so parseDataOutlets has a list to add to, and a load that returned nothing
        // is retried on the next view creation.
        if ((mBusinessUnitModelList == null || mBusinessUnitModelList.size() <= 0)
                && (mOutletsTask == null || mOutletsTask.getStatus() == AsyncTask.Status.FINISHED)) {
                mBusinessUnitModelList = new ArrayList<>();
            mOutletsTask = new AsyncForOutlets();
            mOutletsTask.execute("");
        }

        return mRootView;
    }




    /**
     * Builds a d/M/yyyy string without zero padding, adding one to the zero-based month, so
     * dayOfMonth 5 with monthOfYear 2 gives "5/3/" followed by the year. With no end date yet the
     * start is taken as it is; otherwise it is taken only when isDateAfter says the end is on or
     * after it.
     */
    DatePickerDialog.OnDateSetListener startdate = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DATE, dayOfMonth);
            String StartDate = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;

            if (TextUtils.isEmpty(mToDateTV.getText())) {
                mFromDateTV.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                mStartDate = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
            } else {
                String EndDate = mToDateTV.getText().toString();
                boolean lResult = isDateAfter(StartDate, EndDate);
                if (lResult) {
                    mFromDateTV.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                    mStartDate = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                } else {
                    Utility.showToast("Start Date must be before End Date", mContext);
                }
            }
        }
    };

    /**
     * Mirrors startdate: the end date is kept when no start date is set, or when it falls on or
     * after the shown start date. Equal dates are accepted.
     */
    DatePickerDialog.OnDateSetListener enddate = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DATE, dayOfMonth);
            String EndDate = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
            if (TextUtils.isEmpty(mFromDateTV.getText())) {
                mToDateTV.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                mEndDate = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
            } else {
                String StartDate = mFromDateTV.getText().toString();
                boolean lResult = isDateAfter(StartDate, EndDate);
                if (lResult) {
                    mToDateTV.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                    mEndDate = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                } else {
                    Utility.showToast("Start Date must be before End Date", mContext);
                }
            }
        }
    };

    /**
     * Parses both strings with d/M/yyyy, which also reads two-digit day fields, and returns true
     * when the end date is the same as or later than the start date. For example, start "5/3/Y"
     * and end "12/3/Y" give true. Null or unparsable input lands in the catch and returns false,
     * which both listeners treat as a rejection.
     */
    public static boolean isDateAfter(String startDate,String endDate)
    {
        try
        {
            String myFormatString = "d/M/yyyy";
            SimpleDateFormat df = new SimpleDateFormat(myFormatString);
            Date date1 = df.parse(endDate);
            Date startingDate = df.parse(startDate);

            if (date1.after(startingDate) || date1.equals(startingDate))
                return true;
            else
                return false;
        }
        catch (Exception e)
        {
            return false;
        }
    }




    /**
     * Must run after mRootView is inflated, since every lookup goes through it.
     */
    private void instantiateViews() {
        mMainLayout = (LinearLayout) mRootView.findViewById(R.id.MainLayout);
        mAreaCoachLV = (ListView) mRootView.findViewById(R.id.areaCoachList);
        mHeaderTV = (TextView) mRootView.findViewById(R.id.headerText);
        mHomeButton = (Button) mRootView.findViewById(R.id.homeBtn);
        mHomeImgButton = (Button) mRootView.findViewById(R.id.homeBtnImg);
        mFilterLayout = (RelativeLayout) mRootView.findViewById(R.id.filterLayout);
        mFromDateTV = (TextView) mRootView.findViewById(R.id.AuditStartDate_TV);
        mToDateTV = (TextView) mRootView.findViewById(R.id.AuditEndDate_TV);
        mBusinessUnitTV = (TextView) mRootView.findViewById(R.id.BusinessUnitSpinner);
        mSearchTV = (TextView) mRootView.findViewById(R.id.searchTV);
        mCancelTV = (TextView) mRootView.findViewById(R.id.cancelTV);

        mMediumTF = Utility.getMediumFont(mContext);
        mBoldTF = Utility.getBoldFont(mContext);
        mRegularTF = Utility.getRegularFont(mContext);
    }

    /**
     * Builds the POST body for AsyncForAuditListing and, as a side effect, hides the filter panel.
     * For "Search" it converts the shown dates with Utility.parseScheduleDate from pattern
     * dd/M/yyyy to yyyy-MM-dd and sends the id buffer as BusinessUnit; otherwise every filter
     * value is an empty string. If anything throws, lStr stays null and that null becomes the
     * request body.
     */
    private String createJSON(String isSearched) {
        String lStr = null;
        try {
            mFilterLayout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(isSearched) && isSearched.equalsIgnoreCase("Search")) {
                JSONObject lMainObj = new JSONObject();
                lMainObj.put("Auditor", mAreaCoachId);
                lMainObj.put("StartDate", Utility.parseScheduleDate(mFromDateTV.getText().toString(), "dd/M/yyyy", "yyyy-MM-dd"));
                lMainObj.put("EndDate", Utility.parseScheduleDate(mToDateTV.getText().toString(), "dd/M/yyyy", "yyyy-MM-dd"));
                lMainObj.put("BusinessUnit", mSelectedBusinessUnitId);
                lStr = lMainObj.toString();
            } else {
                JSONObject lMainObj = new JSONObject();
                lMainObj.put("Auditor", mAreaCoachId);
                lMainObj.put("StartDate", "");
                lMainObj.put("EndDate", "");
                lMainObj.put("BusinessUnit", "");
                lStr = lMainObj.toString();
            }
        } catch (Exception e) {

        }
        return lStr;
    }


    /**
     * The adapter is cleared first so the old rows never show next to the new mOpsAuditModelList.
     * The audits are expected in the first element of the data array, itself an array of objects.
     * BusinessUnit and auditMaster are read with getJSONObject, so a record missing either throws,
     * and the catch ends the whole parse without calling setDataToLayout.
     */
    private void parseData(final JSONArray lData) {
        try {
            mAreaCoachLV.setAdapter(null);
            mOpsAuditModelList = new ArrayList<OpsAuditModel>();

            if (lData != null) {
                JSONArray lJSONArr = lData.getJSONArray(0);
                if (lJSONArr != null && lJSONArr.length() > 0) {
                    for (int i = 0; i < lJSONArr.length(); i++) {
                        JSONObject lJSONObj = lJSONArr.getJSONObject(i);

                        if (lJSONObj != null && lJSONObj.length() > 0) {
                            mOpsAuditModel = new OpsAuditModel();
                            mOpsAuditModel.setAuditSynKey(lJSONObj.optString("auditSynKey").toString());
                            mOpsAuditModel.setAuditVisitDate(lJSONObj.optString("auditVisitDate").toString());

                            JSONObject lJSONBusinessUnit = lJSONObj.getJSONObject("BusinessUnit");
                            if (lJSONBusinessUnit != null && lJSONBusinessUnit.length() > 0) {
                                mOpsAuditModel.setBUName(lJSONBusinessUnit.optString("name").toString());
                            }

                            JSONObject lJSONAuditMaster = lJSONObj.getJSONObject("auditMaster");
                            if (lJSONAuditMaster != null && lJSONAuditMaster.length() > 0) {
                                mOpsAuditModel.setAuditName(lJSONAuditMaster.optString("auditName").toString());
                                mOpsAuditModel.setAuidtID(lJSONAuditMaster.optString("auidtID").toString());
                            }

                            if (mOpsAuditModelList != null) {
                                mOpsAuditModelList.add(mOpsAuditModel);
                            }
                        }
                    }
                }
                // Only reached when the response had a data array; with a null array the list
                // keeps whatever visibility it had.
                setDataToLayout();
            }
        } catch (Exception e) {
        }
    }

    /**
     * A non-empty list gets a new adapter and hides the activity's shared no-record layout; an
     * empty list hides the ListView and shows that layout instead.
     */
    private void setDataToLayout() {
        try {
            if (mOpsAuditModelList != null && mOpsAuditModelList.size() > 0) {

                mAreaCoachLV.setVisibility(View.VISIBLE);
                OpsAuditListingAdapter mAdapter = new OpsAuditListingAdapter(getActivity(), mOpsAuditModelList);
                mAreaCoachLV.setAdapter(mAdapter);

                HomeActivity lActivity = (HomeActivity)mContext;
                if(lActivity != null) {
                    HomeActivity.mNoRecordLayout.setVisibility(View.GONE);
                }
            } else {
                mAreaCoachLV.setVisibility(View.GONE);

                HomeActivity lActivity = (HomeActivity)mContext;
                if(lActivity != null) {
                    HomeActivity.mNoRecordLayout.setVisibility(View.VISIBLE);
                }

            }
        } catch (Exception ex) {
        }
    }


    /**
     * Posts the JSON body in params[0] to getAuditsByAuditor with the token in the path, behind a
     * loader.
     */
    private class AsyncForAuditListing extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {
            String lResponse = null;
            try {
                lResponse = Utility.postDataWithoutToken(Constant.sURL + "/api/GRC/getAuditsByAuditor/" + mToken, params[0]);
            } catch (Exception e) {

            }
            return lResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);

            // The exact text "Unable to connect" from Utility marks a failed connection and shows
            // a snackbar; any other non-empty text is parsed; a null or empty response only
            // dismisses the loader.
            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            } else if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {
                JSONArray lData = Utility.parseWebResponseAndGetDataArr(result, mContext);
                parseData(lData);
            }
        }
    }



    /**
     * GETs the business units for the current user, with the token and a fixed path segment,
     * behind the same loader used by the listing task.
     */
    private class AsyncForOutlets extends AsyncTask<String, Integer, String> {
        String NextBU_Name = null;
        String BU_Index;

        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {
            String lResponse = null;
            try {

                lResponse = Utility.getDataWithoutToken(Constant.sURL + "/api/GRCAudit/" + Constant.mGetAllBusinessUnitBasedOnType + "/" + mToken + "/8/" + mUserId);
            } catch (Exception e) {

            }
            return lResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);

            // Uses the same response handling as the listing task, but hands the data array to
            // parseDataOutlets.
            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            } else if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {
                JSONArray lData = Utility.parseWebResponseAndGetDataArr(result, mContext);
                parseDataOutlets(lData);
            }
        }
    }
    /**
     * Each object becomes a BusinessUnitModel with its trimmed Title and its ID. Ids are appended
     * to the existing buffer with a trailing comma, so ids 4 and 9 give "4,9,". getString throws
     * on a missing key, which ends the loop, and the units added before that stay in the list.
     */
    private void parseDataOutlets(JSONArray lData) {
        try {
            if (lData != null && lData.length() > 0) {
                for (int i = 0; i < lData.length(); i++) {

                    BusinessUnitModel lModel = new BusinessUnitModel();
                    JSONObject lJSONObj = lData.optJSONObject(i);

                    if (lJSONObj != null) {
                        String lTitle = lJSONObj.getString("Title");
                        if (!TextUtils.isEmpty(lTitle)) {
                            lTitle = lTitle.trim();
                        }
                        lModel.setlName(lTitle);
                        lModel.setlId(lJSONObj.getString("ID"));
                        // Every loaded business unit is part of the default ("All") selection
                        mSelectedBusinessUnitId.append(lJSONObj.getString("ID") + ",");
                        mBusinessUnitModelList.add(lModel);
                    }
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * The selection lives in the BusinessUnitModel objects themselves, and only the OK button
     * turns it into the id and name buffers. The dialog holds two lists: the full list of units
     * and a filtered search list, with one shown at a time.
     */
    private void fillCustomDropDown() {
        dialogMulti = new Dialog(getActivity());
        dialogMulti.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialogMulti.setContentView(R.layout.dialog_checkbox);
        TextView lHeaderTV = (TextView) dialogMulti.findViewById(R.id.headerText);
        lHeaderTV.setText("Select Business Unit");
        Button lOkButton = (Button) dialogMulti.findViewById(R.id.okBtn);

        final ListView lActivityListView = (ListView) dialogMulti.findViewById(R.id.customDropDownList);
        final ListView lActivitySearchListView = (ListView) dialogMulti.findViewById(R.id.customDropDownSearchList);
        LinearLayout layout = (LinearLayout) dialogMulti.findViewById(R.id.searchLayout);
        final EditText lSearchET = (EditText) dialogMulti.findViewById(R.id.searchET);
        ImageView lCloseIV = (ImageView) dialogMulti.findViewById(R.id.closeBtn);

        lActivityListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // Clearing the text fires afterTextChanged, which fills the search list with every unit;
        // the code then sets a full-list adapter on the main list and shows it in place of the
        // search list.
        lCloseIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                lSearchET.setText("");
                mUsersSearch_LogActivity_Model_List = null;
                lActivitySearchListView.setVisibility(View.GONE);
                MultiSelectBusinessUnitSpinnerAdapter adapter = new MultiSelectBusinessUnitSpinnerAdapter(getActivity(), android.R.layout.simple_list_item_1, mBusinessUnitModelList);
                lActivityListView.setAdapter(adapter);
                    lActivityListView.setVisibility(View.VISIBLE);
                lActivitySearchListView.setVisibility(View.GONE);

                dialogMulti.show();
                } catch (Exception ex) {}

            }
        });
        lSearchET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence c, int i, int i1, int i2) {
            }

            @Override
            public void beforeTextChanged(CharSequence c, int i, int i1,
                                          int i2) {
            }

            @Override
            public void afterTextChanged(Editable c) {
                // Empty text returns the whole unit list and any other text returns
                // case-insensitive matches; each time, the search list is shown and the main list
                // hidden.
                mUsersSearch_LogActivity_Model_List = performSearch(lSearchET);
                if (mUsersSearch_LogActivity_Model_List != null) {
                    MultiSelectBusinessUnitSpinnerAdapter adapter = new MultiSelectBusinessUnitSpinnerAdapter(getActivity(), android.R.layout.simple_list_item_1, mUsersSearch_LogActivity_Model_List);
                    lActivitySearchListView.setAdapter(adapter);
                    dialogMulti.show();
                    lActivityListView.setVisibility(View.GONE);
                    lActivitySearchListView.setVisibility(View.VISIBLE);
                }
            }
        });
        MultiSelectBusinessUnitSpinnerAdapter adapter = new MultiSelectBusinessUnitSpinnerAdapter(getActivity(), android.R.layout.simple_list_item_1, mBusinessUnitModelList);
        lActivityListView.setAdapter(adapter);
        dialogMulti.show();

        // Rebuilds both buffers from the ticked models, each entry followed by ", ". Ticking units
        // "A" (id 4) and "B" (id 9) gives names "A, B, " and ids "4, 9, ". With nothing ticked
        // both stay empty and the label is left blank, so Search then asks for a business unit. No
        // request is sent here.
        lOkButton.setOnClickListener(new View.OnClickListener() {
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
                    if (!TextUtils.isEmpty(mSelectedBusinessUnitNames)) {
                        mBusinessUnitTV.setText(mSelectedBusinessUnitNames);
                    }
                }
                dialogMulti.dismiss();
            }
        });
    }
    /**
     * Returns its result and also stores it in mUsersSearch_LogActivity_Model_List. With non-empty
     * text but no loaded units, the field keeps its earlier value and that value is returned. An
     * exception returns null, and afterTextChanged then leaves the dialog as it is.
     */
    private ArrayList<BusinessUnitModel> performSearch(EditText mSearchET) {
        ArrayList<BusinessUnitModel> mSearchModel = null;
        try {
            if (mSearchET.getText() != null && mSearchET.getText().toString().length() > 0) {
                String lStrToSearch = mSearchET.getText().toString();
                if (mBusinessUnitModelList != null && mBusinessUnitModelList.size() > 0) {
                    mUsersSearch_LogActivity_Model_List = new ArrayList<BusinessUnitModel>();
                    for (int i = 0; i < mBusinessUnitModelList.size(); i++) {
                        BusinessUnitModel lModel = mBusinessUnitModelList.get(i);
                        if (lModel != null) {
                            String lTitle = lModel.getlName();

                            // Substring match ignoring case, so "cen" matches "Central Store";
                            // units with an empty name never match.
                            if (!TextUtils.isEmpty(lTitle) && lTitle.toLowerCase().contains(lStrToSearch.toLowerCase())) {
                                mUsersSearch_LogActivity_Model_List.add(lModel);
                            }
                        }
                    }
                }
            } else {
                mUsersSearch_LogActivity_Model_List = mBusinessUnitModelList;
            }
            mSearchModel = mUsersSearch_LogActivity_Model_List;
        } catch (Exception e) {

        }
        return mSearchModel;
    }




}
