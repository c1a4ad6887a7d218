/*
 * Shows a stacked bar chart of total against completed audits per area coach, filtered by a date
 * range, business units and auditors. When the view is built, two background loads start, one for
 * business units and one for auditors. Each parsed list also fills its id buffer with every id, so
 * a request sent without using a dialog covers all entries. The two multi-select dialogs read the
 * selected flags off those model lists and rebuild the id and name buffers on OK. Apply checks
 * both dates, packs the filters into JSON and starts the chart request, whose reply is parsed into
 * coach models and drawn by setChartData.
 */
package grc.srtek.com.smartgrc.opsManager;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

import grc.srtek.com.smartgrc.Audit.Model.Area_Coach_Audits_Model;
import grc.srtek.com.smartgrc.Audit.Model.BusinessUnitModel;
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

/**
 * All filter state lives in this fragment's fields, so the dialogs, the date listeners, the Apply
 * handler and the three background tasks share it directly rather than passing it between them.
 */
public class TotalAuditCharts extends Fragment {

    /**
     * Inflated layout; instantiateViews looks up every widget through it, and the tasks use it as
     * the anchor for the connection snackbar.
     */
    View mRootView;
    /**
     * Set from getActivity() at the start of onCreateView and used for toasts, loaders and color
     * lookups; it is null until the view is first built.
     */
    Context mContext;
    LinearLayout mListLayout, mHeaderLayout;
    TextView mStartDateTV, mEndDateTV, mBusinessUnitTV, mAuditorTV;
    Calendar myCalendar = Calendar.getInstance();
    Button mApplyBtn, mCancelBtn;
    /**
     * Selected filter values. The id buffers go straight into the chart request and the name
     * buffers into the two filter text views. Ids start empty and names start as All, until a list
     * load or a dialog OK rebuilds them.
     */
    StringBuffer mSelectedBusinessUnitNames, mSelectedBusinessUnitId, mSelectedAuditorNames, mSelectedAuditorId;
    //Data Lists
    ArrayList<BusinessUnitModel> mBusinessUnitModelList, mUsersSearch_LogActivity_Model_List;
    /**
     * Full auditor list from the server and the current search subset; the subset holds the same
     * model objects, so a selected flag set through it also shows in the full list.
     */
    ArrayList<Auditor_Model> mAuditorModelList, mAuditorSearchModel_List;
    /**
     * Rows of the last chart reply, one per area coach, rebuilt by parseChartData on each apply.
     */
    ArrayList<Area_Coach_Audits_Model> mAreaCoachAuditsModelList;
    //Custom Multi Select dialog.
    Dialog dialogMulti, dialogAuditor;
    /**
     * Read from the application object and placed in every request path; both stay null if the
     * application object is null.
     */
    String mToken, mUserId;
    BarChart barChartView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.total_audit_chart, container, false);
        mContext = getActivity();

        instantiateViews();
        SmartGRCApplication lApp = (SmartGRCApplication) mContext.getApplicationContext();
        if (lApp != null) {
            mToken = lApp.getToken();
            mUserId = lApp.getUserID();
        }
        //get parent activity
        final HomeActivity lActivity = (HomeActivity) mContext;
        // The cast above needs the host to be a HomeActivity, or it throws. The header widgets are
        // static fields on that activity, and each is null-checked because it may not have been
        // set.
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
            if (lActivity != null) {
                if (HomeActivity.mFilterICON != null) {
                    HomeActivity.mFilterICON.setVisibility(View.GONE);
                }
            }
        }

        // These fields outlive the view when the same fragment instance builds its view again, so
        // the empty-id and All defaults are set only on the first build, and an earlier selection
        // shows again in the text views.
        if (mSelectedAuditorId == null) {
            mSelectedAuditorId = new StringBuffer();
        }
        if (mSelectedBusinessUnitId == null) {
            mSelectedBusinessUnitId = new StringBuffer();
        }
        if (mSelectedBusinessUnitNames == null) {
            mSelectedBusinessUnitNames = new StringBuffer();
            mSelectedBusinessUnitNames.append("All");
        }
        if (mSelectedAuditorNames == null) {
            mSelectedAuditorNames = new StringBuffer();
            mSelectedAuditorNames.append("All");
        }
        mAuditorTV.setText(mSelectedAuditorNames);
        mBusinessUnitTV.setText(mSelectedBusinessUnitNames);
        // Both pickers open on today's date, and the listener then decides whether the picked date
        // is kept. Clearing the error first removes any marker left on the field.
        mStartDateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStartDateTV.setError(null);
                final Calendar calendar = Calendar.getInstance();
                int yy = calendar.get(Calendar.YEAR);
                int mm = calendar.get(Calendar.MONTH);
                int dd = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog lDatePickerDialog = new DatePickerDialog(getActivity(), startdate, yy, mm, dd);
                lDatePickerDialog.show();
            }
        });
        mEndDateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEndDateTV.setError(null);
                final Calendar calendar = Calendar.getInstance();
                int yy = calendar.get(Calendar.YEAR);
                int mm = calendar.get(Calendar.MONTH);
                int dd = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog lDatePickerDialog = new DatePickerDialog(getActivity(), enddate, yy, mm, dd);
                lDatePickerDialog.show();
            }
        });

        if (mBusinessUnitTV != null) {
            mBusinessUnitTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // A fresh dialog is built on every tap, and any exception while building
                        // it is swallowed, so the tap just does nothing.
                        fillCustomDropDown();
                    } catch (Exception e) {

                    }
                }
            });
        }

        if (mAuditorTV != null) {
            mAuditorTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        fillAuditorCustomDropDown();
                    } catch (Exception e) {

                    }
                }
            });
        }

        if (mApplyBtn != null) {
            mApplyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        // Both dates are required. The start check runs first, so when both are
                        // empty only the start-date toast shows.
                        if (mStartDateTV.getText() != null && !TextUtils.isEmpty(mStartDateTV.getText())) {
                            if (mEndDateTV.getText() != null && !TextUtils.isEmpty(mEndDateTV.getText())) {
                                //Create Main json
                                JSONObject lMainJsonObj = new JSONObject();
                                // The fields hold unpadded day/month/year text built by the
                                // listeners, for example month index 2 written as 3.
                                // Utility.parseScheduleDate is given the display pattern and the
                                // request pattern for the conversion.
                                lMainJsonObj.put("StartDate", Utility.parseScheduleDate(mStartDateTV.getText().toString(), "dd/M/yyyy", "yyyy-MM-dd"));
                                lMainJsonObj.put("EndDate", Utility.parseScheduleDate(mEndDateTV.getText().toString(), "dd/M/yyyy", "yyyy-MM-dd"));
                                // Until a dialog OK replaces them, the id buffers hold every id
                                // from the list loads, each followed by a comma. After OK they
                                // hold only the checked ids, each followed by a comma and a space,
                                // and they are empty if nothing was checked.
                                lMainJsonObj.put("BusinessUnit", mSelectedBusinessUnitId);
                                lMainJsonObj.put("Status", "");
                                lMainJsonObj.put("Auditor", mSelectedAuditorId);

                                // A JSONException while building the object lands in the silent
                                // catch below, and then no request starts.
                                new AsyncForData().execute(lMainJsonObj.toString());

                            } else {
                                Utility.showToast("Please enter end date", mContext);
                            }
                        } else {
                            Utility.showToast("Please enter from date", mContext);
                        }

                    } catch (Exception e) {

                    }
                }
            });
        }

        if (mCancelBtn != null) {
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Cancel leaves the screen through Utility.popFragment with the host
                        // activity; any failure there is swallowed.
                        Utility.popFragment(lActivity);
                    } catch (Exception e) {

                    }
                }
            });
        }
        // Both list loads start together on every view build. Each shows a loader, and its parser
        // replaces the matching model list and id buffer when the reply arrives.
        new AsyncForOutlets().execute("");
        new AsyncForAreaCoachListing().execute("");
        return mRootView;
    }
    //Start Date select
    DatePickerDialog.OnDateSetListener startdate = new DatePickerDialog.OnDateSetListener() {
        // Keeps the picked start date only if no end date is set or the end is on or after it;
        // otherwise the old text stays and a toast shows. The month is shown one-based, so day 7
        // in month index 0 becomes 7/1/ followed by the year.
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            String StartDate = (dayOfMonth) + "/" + (monthOfYear + 1) + "/" + year;
            if (TextUtils.isEmpty(mEndDateTV.getText())) {
                mStartDateTV.setText((dayOfMonth) + "/" + (monthOfYear + 1) + "/" + year);
            } else {
                String EndDate = mEndDateTV.getText().toString();
                if (isDateAfter(StartDate, EndDate)) {
                    mStartDateTV.setText((dayOfMonth) + "/" + (monthOfYear + 1) + "/" + year);
                } else {
                    Utility.showToast("Start Date must be before End Date", mContext);
                }
            }
        }
    };
    /**
     * Mirror of the start listener: the picked end date is kept only when the start is empty or
     * not later than it, so equal start and end dates are accepted.
     */
    DatePickerDialog.OnDateSetListener enddate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            String EndDate = (dayOfMonth) + "/" + (monthOfYear + 1) + "/" + year;
            if (TextUtils.isEmpty(mStartDateTV.getText())) {
                mEndDateTV.setText((dayOfMonth) + "/" + (monthOfYear + 1) + "/" + year);
            } else {
                String StartDate = mStartDateTV.getText().toString();
                if (isDateAfter(StartDate, EndDate)) {
                    mEndDateTV.setText((dayOfMonth) + "/" + (monthOfYear + 1) + "/" + year);
                } else {
                    Utility.showToast("Start Date must be before End Date", mContext);
                }
            }
        }
    };
    //Compare Dates
    public static boolean isDateAfter(String startDate, String endDate) {
        // Despite the name, this returns true when endDate is on or after startDate, compared at
        // day precision. The d/M/yyyy pattern also reads the unpadded text the listeners build.
        // Any parse failure returns false, so the caller rejects the pick and shows the toast.
        try {
            String myFormatString = "d/M/yyyy";
            SimpleDateFormat df = new SimpleDateFormat(myFormatString);
            Date date1 = df.parse(endDate);
            Date startingDate = df.parse(startDate);

            if (date1.after(startingDate) || date1.equals(startingDate))
                return true;
            else
                return false;
        } catch (Exception e) {
            return false;
        }
    }

    private void instantiateViews() {
        // Must run before onCreateView attaches its listeners, since they are set on these fields.
        // A failed cast is swallowed and leaves the rest unassigned.
        try {
            mListLayout = (LinearLayout) mRootView.findViewById(R.id.listLayout);
            mStartDateTV = (TextView) mRootView.findViewById(R.id.AuditStartDate_TV);
            mEndDateTV = (TextView) mRootView.findViewById(R.id.AuditEndDate_TV);
            mApplyBtn = (Button) mRootView.findViewById(R.id.applyBtn);
            mBusinessUnitTV = (TextView) mRootView.findViewById(R.id.BusinessUnitSpinner);
            mAuditorTV = (TextView) mRootView.findViewById(R.id.auditorSpinner);
            mCancelBtn = (Button) mRootView.findViewById(R.id.cancelBtn);
            barChartView = (BarChart) mRootView.findViewById(R.id.chartConsumptionGraph);
        } catch (Exception e) {

        }
    }

    //Select Business Units
    private void fillCustomDropDown() {
        // Each tap builds a new dialog with two ListViews: the full business unit list and the
        // search results. Only one of the two is visible at a time.
        dialogMulti = new Dialog(getActivity());
        dialogMulti.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMulti.setContentView(R.layout.dialog_checkbox);
        TextView lHeader = (TextView) dialogMulti.findViewById(R.id.headerText);
        lHeader.setText("Select Business Unit");
        Button lOkButton = (Button) dialogMulti.findViewById(R.id.okBtn);
        ListView lActivityListView = (ListView) dialogMulti.findViewById(R.id.customDropDownList);
        ListView lActivitySearchListView = (ListView) dialogMulti.findViewById(R.id.customDropDownSearchList);

        LinearLayout layout = (LinearLayout) dialogMulti.findViewById(R.id.searchLayout);
        final EditText lSearchET = (EditText) dialogMulti.findViewById(R.id.searchET);
        ImageView lCloseIV = (ImageView) dialogMulti.findViewById(R.id.closeBtn);
        //Changing the spinner to multi-select mode
        lActivityListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // setText("") fires the watcher below at once, which shows the search list holding the
        // full list. The steps after it then hide the search list and restore the main one, so
        // they must come after the clear.
        lCloseIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    lSearchET.setText("");
                    mUsersSearch_LogActivity_Model_List = null;
                    lActivitySearchListView.setVisibility(View.GONE);
                    MultiSelectBusinessUnitSpinnerAdapter mAdapter = new MultiSelectBusinessUnitSpinnerAdapter(getActivity(), android.R.layout.simple_list_item_1, mBusinessUnitModelList);
                    lActivityListView.setAdapter(mAdapter);
                    lActivityListView.setVisibility(View.VISIBLE);
                    lActivitySearchListView.setVisibility(View.GONE);
                    dialogMulti.show();
                } catch (Exception e) {

                }
            }
        });

        // Every edit filters again. The search list replaces the main list whenever a result comes
        // back, even for empty text, where performSearch returns the full list.
        lSearchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence c, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence c, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable c) {
                mUsersSearch_LogActivity_Model_List = performSearch(lSearchET);
                if (mUsersSearch_LogActivity_Model_List != null) {
                    MultiSelectBusinessUnitSpinnerAdapter mAdapter = new MultiSelectBusinessUnitSpinnerAdapter(getActivity(), android.R.layout.simple_list_item_1, mUsersSearch_LogActivity_Model_List);
                    lActivitySearchListView.setAdapter(mAdapter);
                    dialogMulti.show();

                    lActivityListView.setVisibility(View.GONE);
                    lActivitySearchListView.setVisibility(View.VISIBLE);
                }
            }
        });
        // The initial contents are the full list, which is still null if the business unit load
        // has not returned yet.
        MultiSelectBusinessUnitSpinnerAdapter mAdapter = new MultiSelectBusinessUnitSpinnerAdapter(getActivity(), android.R.layout.simple_list_item_1, mBusinessUnitModelList);
        lActivityListView.setAdapter(mAdapter);
        dialogMulti.show();
        // Rebuilds both buffers from the selected flags of the full list, not the visible one.
        // With units A and B checked, the names read A, B followed by a trailing comma and space.
        // With none checked, the text view is left blank and the id buffer is empty.
        lOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBusinessUnitTV.setText("");
                mSelectedBusinessUnitId = new StringBuffer();
                mSelectedBusinessUnitNames = new StringBuffer();
                if (mBusinessUnitModelList != null && mBusinessUnitModelList.size() > 0) {
                    //Extracting the selected item from checkbox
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

    //Filtering Business Unit
    private ArrayList<BusinessUnitModel> performSearch(EditText mSearchET) {
        // Case-insensitive substring match on the unit name, so nor matches North Zone. Empty text
        // returns the full list itself, not a copy. The result also goes into
        // mUsersSearch_LogActivity_Model_List, and if the full list is null or empty that field
        // keeps its earlier value, which is then returned.
        ArrayList<BusinessUnitModel> list = null;
        try {
            if (mSearchET.getText() != null && mSearchET.getText().toString().length() > 0) {

                String lStrToSearch = mSearchET.getText().toString();

                if (mBusinessUnitModelList != null && mBusinessUnitModelList.size() > 0) {
                    mUsersSearch_LogActivity_Model_List = new ArrayList<>();
                    for (int i = 0; i < mBusinessUnitModelList.size(); i++) {
                        BusinessUnitModel lModel = mBusinessUnitModelList.get(i);

                        if (lModel != null) {
                            String lTitle = lModel.getlName();
                            if (!TextUtils.isEmpty(lTitle)) {
                                if (lTitle.toLowerCase().contains(lStrToSearch.toLowerCase()))
                                    mUsersSearch_LogActivity_Model_List.add(lModel);
                            }
                        }
                    }
                }

            } else {
                mUsersSearch_LogActivity_Model_List = mBusinessUnitModelList;
            }
            list = mUsersSearch_LogActivity_Model_List;
        } catch (Exception e) {

        }
        return list;
    }

    //POPULATE MODEL FOR BUSINESS UNIT
    private void parseDataOutlets(JSONArray lData) {
        // Expects the data array to hold unit objects directly. Each Title is trimmed, and every
        // ID is appended with a comma, so ids 4 and 9 give 4,9, and an unfiltered apply covers
        // both. A missing Title or ID makes getString throw, which ends the loop and keeps the
        // units read so far.
        try {
            if (lData != null && lData.length() > 0) {
                // A non-empty reply replaces both the list and the id buffer, which drops any ids
                // picked earlier in the dialog. An empty reply leaves both as they were.
                mBusinessUnitModelList = new ArrayList<>();
                mSelectedBusinessUnitId = new StringBuffer();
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
                        mSelectedBusinessUnitId.append(lJSONObj.getString("ID") + ",");

                        //Adding in main list of model
                        mBusinessUnitModelList.add(lModel);
                    }
                }
            }

        } catch (JSONException e) {
        }
    }

    //PARSE AUDITOR DATA
    private void parseData(JSONArray lData) {
        // Auditors arrive nested: the first element of the data array is itself the array of
        // auditor objects. A missing id or name becomes an empty string through optString, and
        // empty objects are skipped.
        try {
            if (lData != null) {
                JSONArray lJSONArr = lData.getJSONArray(0);
                if (lJSONArr != null && lJSONArr.length() > 0) {
                    mAuditorModelList = new ArrayList<>();
                    // As with business units, every auditor id is appended with a comma, and this
                    // replaces any earlier selection.
                    mSelectedAuditorId = new StringBuffer();
                    for (int i = 0; i < lJSONArr.length(); i++) {
                        JSONObject lJSONObj = lJSONArr.getJSONObject(i);
                        if (lJSONObj != null && lJSONObj.length() > 0) {
                            Auditor_Model lAreaCoachModel = new Auditor_Model();
                            lAreaCoachModel.setlId(lJSONObj.optString("id").toString());
                            lAreaCoachModel.setlName(lJSONObj.optString("name").toString());
                            if (mAuditorModelList != null)
                                mAuditorModelList.add(lAreaCoachModel);
                            mSelectedAuditorId.append(lJSONObj.optString("id").toString() + ",");
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    //Select Auditor
    private void fillAuditorCustomDropDown() {
        // Same dialog layout and flow as the business unit picker, but wired to the auditor lists
        // and MultiSelectAuditorSpinnerAdapter.
        dialogAuditor = new Dialog(getActivity());
        dialogAuditor.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAuditor.setContentView(R.layout.dialog_checkbox);
        TextView lHeader = (TextView) dialogAuditor.findViewById(R.id.headerText);
        lHeader.setText("Select Auditors");
        Button lOkButton = (Button) dialogAuditor.findViewById(R.id.okBtn);
        ListView lActivityListView = (ListView) dialogAuditor.findViewById(R.id.customDropDownList);
        ListView lActivitySearchListView = (ListView) dialogAuditor.findViewById(R.id.customDropDownSearchList);

        LinearLayout layout = (LinearLayout) dialogAuditor.findViewById(R.id.searchLayout);
        final EditText lSearchET = (EditText) dialogAuditor.findViewById(R.id.searchET);
        ImageView lCloseIV = (ImageView) dialogAuditor.findViewById(R.id.closeBtn);
        //Changing the spinner to multi-select mode
        lActivityListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // As in the business unit dialog, clearing the text runs the watcher first, so the
        // visibility steps after it restore the main list.
        lCloseIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    lSearchET.setText("");
                    mAuditorSearchModel_List = null;
                    lActivitySearchListView.setVisibility(View.GONE);
                    MultiSelectAuditorSpinnerAdapter mAdapter = new MultiSelectAuditorSpinnerAdapter(getActivity(), android.R.layout.simple_list_item_1, mAuditorModelList);
                    lActivityListView.setAdapter(mAdapter);
                    lActivityListView.setVisibility(View.VISIBLE);
                    lActivitySearchListView.setVisibility(View.GONE);
                    dialogAuditor.show();
                } catch (Exception e) {

                }
            }
        });

        lSearchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence c, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence c, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable c) {
                mAuditorSearchModel_List = performAuditorSearch(lSearchET);
                if (mAuditorSearchModel_List != null) {
                    MultiSelectAuditorSpinnerAdapter mAdapter = new MultiSelectAuditorSpinnerAdapter(getActivity(), android.R.layout.simple_list_item_1, mAuditorSearchModel_List);
                    lActivitySearchListView.setAdapter(mAdapter);
                    dialogAuditor.show();

                    lActivityListView.setVisibility(View.GONE);
                    lActivitySearchListView.setVisibility(View.VISIBLE);
                }
            }
        });
        MultiSelectAuditorSpinnerAdapter mAdapter = new MultiSelectAuditorSpinnerAdapter(getActivity(), android.R.layout.simple_list_item_1, mAuditorModelList);
        lActivityListView.setAdapter(mAdapter);
        dialogAuditor.show();
        // Same rebuild as the business unit OK: the selected flags of the full auditor list set
        // the ids and names, and an empty selection leaves the text view blank.
        lOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAuditorTV.setText("");
                mSelectedAuditorId = new StringBuffer();
                mSelectedAuditorNames = new StringBuffer();
                if (mAuditorModelList != null && mAuditorModelList.size() > 0) {
                    //Extracting the selected item from checkbox
                    for (int i = 0; i < mAuditorModelList.size(); i++) {
                        if (mAuditorModelList.get(i).getSelected()) {
                            mSelectedAuditorNames.append(mAuditorModelList.get(i).getlName());
                            mSelectedAuditorNames.append(", ");
                            mSelectedAuditorId.append(mAuditorModelList.get(i).getlId());
                            mSelectedAuditorId.append(", ");
                        }
                    }

                    if (!TextUtils.isEmpty(mSelectedAuditorNames)) {
                        mAuditorTV.setText(mSelectedAuditorNames);
                    }
                }
                dialogAuditor.dismiss();
            }
        });
    }

    //Filtering Auditors
    private ArrayList<Auditor_Model> performAuditorSearch(EditText mSearchET) {
        // Same matching rules as performSearch, applied to auditor names; with empty text it
        // returns the full auditor list itself.
        ArrayList<Auditor_Model> list = null;
        try {
            if (mSearchET.getText() != null && mSearchET.getText().toString().length() > 0) {

                String lStrToSearch = mSearchET.getText().toString();

                if (mAuditorModelList != null && mAuditorModelList.size() > 0) {
                    mAuditorSearchModel_List = new ArrayList<>();
                    for (int i = 0; i < mAuditorModelList.size(); i++) {
                        Auditor_Model lModel = mAuditorModelList.get(i);

                        if (lModel != null) {
                            String lTitle = lModel.getlName();
                            if (!TextUtils.isEmpty(lTitle)) {
                                if (lTitle.toLowerCase().contains(lStrToSearch.toLowerCase()))
                                    mAuditorSearchModel_List.add(lModel);
                            }
                        }
                    }
                }

            } else {
                mAuditorSearchModel_List = mAuditorModelList;
            }
            list = mAuditorSearchModel_List;
        } catch (Exception e) {

        }
        return list;
    }

    /////////////////////////Set Chart Data/////////////////////////////
    private void setChartData() {
        try {
            // An empty or missing list clears the chart.
            if (mAreaCoachAuditsModelList != null && mAreaCoachAuditsModelList.size() > 0) {

                Float groupSpace = 12f;
                Float barSpace = 1.5f;
                Float barWidth = 0.5f;
                Float perWidth = .05f;

                ArrayList<String> xAxisValues = new ArrayList<>();
                ArrayList<BarEntry> yValueGroup1 = new ArrayList<>();
                ArrayList<BarEntry> yValueGroup2 = new ArrayList<>();
                // A placeholder label fills index 0 because the first bar sits at x = 1.
                // IndexAxisValueFormatter maps x = 1 to the first coach name, x = 2 to the second,
                // and so on.
                xAxisValues.add("abc");
                float count = 1;

                for (int i = 0; i < mAreaCoachAuditsModelList.size(); i++) {
                    Area_Coach_Audits_Model lModel = mAreaCoachAuditsModelList.get(i);
                    // Each bar is one stack of total minus completed, then completed, so total 10
                    // and completed 4 give segments 6 and 4 with a bar height of 10. x and the
                    // label list advance only for non-null models, which keeps them aligned. An
                    // empty count string makes Float.parseFloat throw, ending in the catch below
                    // with the chart unchanged.
                    if (lModel != null) {
                        xAxisValues.add(lModel.getmAreaCoachName());
                        yValueGroup1.add(new BarEntry(count,
                                new float[]{Float.parseFloat(lModel.getmTotalAudits()) - Float.parseFloat(lModel.getmCompleteAudits()), Float.parseFloat(lModel.getmCompleteAudits())}));
                        count = count + 1;
                    }
                }
                // The chart width grows with the coach count, 100 pixels per coach plus 300, so 5
                // coaches give 800. A width past the screen relies on the surrounding layout to
                // scroll.
                int lWidthOfBar = 100;
                int lWidth = (mAreaCoachAuditsModelList.size() * lWidthOfBar) + lWidthOfBar + 200;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(lWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                barChartView.setLayoutParams(lp);

                barChartView.getDescription().setEnabled(false);
                // create 1 DataSet
                BarDataSet barDataSet1 = new BarDataSet(yValueGroup1, "");

                // The two colors apply in order to the two stack segments: dark blue for the lower
                // segment and orange for the completed one.
                barDataSet1.setColors(new int[]{getContext().getResources().getColor(R.color.darkBlue), getContext().getResources().getColor(R.color.orange)});
                barDataSet1.setDrawIcons(false);

                barDataSet1.setDrawValues(true);

                BarData barData = new BarData(barDataSet1);

                /** Legend Setting **/
                Legend legend = barChartView.getLegend();
                legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
                legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
                legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
                legend.setDrawInside(false);

                ArrayList<LegendEntry> legenedEntries = new ArrayList<>();
                // The legend is set by hand with one square per stack color, in the same order as
                // the colors on the data set.
                legenedEntries.add(new LegendEntry("Total Audits", Legend.LegendForm.SQUARE, 8f, 8f, null, getContext().getResources().getColor(R.color.darkBlue)));
                legenedEntries.add(new LegendEntry("Completed Audits", Legend.LegendForm.SQUARE, 8f, 8f, null, getContext().getResources().getColor(R.color.orange)));
                legend.setCustom(legenedEntries);
                legend.setYOffset(2f);
                legend.setXOffset(2f);
                legend.setYEntrySpace(0f);
                legend.setTextSize(8f);
                XAxis xAxis = barChartView.getXAxis();
                xAxis.setTextSize(3f);

                xAxis.setDrawLabels(true);
                // One axis label per coach is requested, to match the one bar each coach gets.
                xAxis.setLabelCount(mAreaCoachAuditsModelList.size());
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

                xAxis.setValueFormatter(new IndexAxisValueFormatter(xAxisValues));

                // Setting new data replaces whatever chart the previous apply drew.
                barChartView.setData(barData);
            } else {
                barChartView.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //PARSE CHART DATA
    private void parseChartData(JSONArray lJsonArr) {
        try {
            mAreaCoachAuditsModelList = new ArrayList<>();
            if (lJsonArr != null && lJsonArr.length() > 0) {
                // The chart rows sit in the first element of the data array. Each field is read
                // with optString, so a missing one comes through as an empty string and is only
                // converted to a number in setChartData.
                JSONArray lArr = lJsonArr.optJSONArray(0);
                // The model list is emptied before parsing. setChartData still runs afterwards,
                // so an empty reply clears the chart.
                if (lArr != null && lArr.length() > 0) {
                    for (int i = 0; i < lArr.length(); i++) {
                        JSONObject lJSONObj = lArr.optJSONObject(i);
                        if (lJSONObj != null) {
                            Area_Coach_Audits_Model lModel = new Area_Coach_Audits_Model();
                            lModel.setmAreaCoachName(lJSONObj.optString("Title"));
                            lModel.setmCompleteAudits(lJSONObj.optString("CompleteAudits"));
                            lModel.setmTotalAudits(lJSONObj.optString("TotalAudits"));
                            mAreaCoachAuditsModelList.add(lModel);
                        }
                    }
                }
            }
            //Set chart DATA
            setChartData();
        } catch (Exception e) {

        }
    }

    /**
     * Posts the JSON filter body that the Apply handler passes as params[0]; a new instance is
     * needed for each apply, since an AsyncTask runs only once.
     */
    private class AsyncForData extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {
            String lStrForData = null;

            //URL
            try {
                // Any exception in the request leaves the result null, which onPostExecute then
                // ignores apart from closing the loader.
                lStrForData = Utility.postDataWithoutToken(Constant.sURL + "/api/GRC/" + Constant.mgetChartTotalAudits + "/" + mToken, params[0]);
            } catch (Exception e) {

            }
            return lStrForData;
        }

        @Override
        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);
            // A reply of exactly Unable to connect, in any letter case, shows the snackbar. A null
            // or empty reply only closes the loader, and anything else is parsed into the chart.
            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            } else if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {
                JSONArray lData = Utility.parseWebResponseAndGetDataArr(result, mContext);
                parseChartData(lData);
            }
        }
    }

    //Get Auditor List
    private class AsyncForAreaCoachListing extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {
            String lStrForData = null;

            //URL
            try {
                // Auditors are requested for the current user, with the token and user id in the
                // path. The reply is handled the same way as the chart reply but parsed by
                // parseData.
                lStrForData = Utility.getDataWithoutToken(Constant.sURL + "/api/GRC/getAuditors/" + mToken + "/" + mUserId);
            } catch (Exception e) {

            }
            return lStrForData;
        }

        @Override
        protected void onPostExecute(String result) {
            // Each task closes the loader it opened, before the reply is checked, so a failed
            // request does not leave it showing.
            Utility.dismissLoader(mContext);
            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            } else if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {
                JSONArray lData = Utility.parseWebResponseAndGetDataArr(result, mContext);
                parseData(lData);
            }
        }
    }
    //Get Business Unit List
    private class AsyncForOutlets extends AsyncTask<String, Integer, String> {
        String BU_Index, NextBU_Name;

        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {
            String lStrData = null;
            try {
                // Business units are requested for the current user; the path carries the fixed
                // segment 8 between the token and the user id.
                lStrData = Utility.getDataWithoutToken(Constant.sURL + "/api/GRCAudit/"
                        + Constant.mGetAllBusinessUnitBasedOnType + "/" + mToken + "/8/" + mUserId);
            } catch (Exception e) {

            }
            return lStrData;
        }

        @Override
        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);
            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            } else if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {
                JSONArray lData = Utility.parseWebResponseAndGetDataArr(result, mContext);
                // A reply that yields a null or empty array leaves the business unit list and id
                // buffer untouched.
                parseDataOutlets(lData);
            }
        }
    }

}
