/*
 * Shows a month calendar grid plus a list of schedule rows for the displayed month, fetched from
 * the server. The month is kept in cal_month; the prev/next buttons and horizontal flings move it
 * by one month. refreshCalendar then redraws the grid and posts the month as "MM/yyyy" on a
 * background task. The response is parsed into Calendar_Schedule_Model objects, and setData
 * rebuilds the grid adapter and inflates one coloured, clickable row per model. Tapping a row
 * opens either the start-audit screen or the audit overview, depending on the row's status and
 * sync key.
 */
package grc.srtek.com.smartgrc.Calendar;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import grc.srtek.com.smartgrc.Audit.Model.Calendar_Model;
import grc.srtek.com.smartgrc.Audit.QuickAudit.Start_Audit_Screen;
import grc.srtek.com.smartgrc.Constant;
import grc.srtek.com.smartgrc.HomeActivity;
import grc.srtek.com.smartgrc.R;
import grc.srtek.com.smartgrc.SmartGRCApplication;
import grc.srtek.com.smartgrc.Utility;
import grc.srtek.com.smartgrc.opsManager.Audit_Overview;

import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class Calendar_Scheduling_Fragment extends Fragment {
    View mRootView;
    HomeActivity mParentActivity;

    /**
     * cal_month is the month that is shown and fetched; it is moved in place by
     * setNextMonth/setPreviousMonth and handed to the grid adapter. cal_month_copy is a clone of
     * the starting month, taken once in instantiateViews.
     */
    public GregorianCalendar cal_month, cal_month_copy;

    private CalendarScheduleAdapter cal_adapter;

    private TextView tv_month;

    Typeface mBoldTF, mMediumTF;
    SimpleDateFormat mDateFormatter;

    /**
     * mCurrentMonth is the "MM/yyyy" value sent as MonthYear. mStartDate_str and mEndDate_str span
     * the displayed month as year-month-day text without zero-padding the month, e.g. "2024-2-01"
     * to "2024-2-29".
     */
    String mMonth, mYear, mDate, mCurrentMonth,mToken,mUserId, mStartDate_str, mEndDate_str;
    String mMonthselected, mYearSelected;
    LinearLayout mCalLayout, mCal_AuditLayout;

    //Filter
    ArrayList<String> mFilter_List;
    private Context mContext;
    Button mSubmitBtn;
    /**
     * mCalModelList holds the rows parsed from the latest response and is replaced whole on each
     * parse.
     */
    ArrayList<Calendar_Schedule_Model> mCalModelList,mCalSearchModelList;
    boolean isSearchEnable=false;

    ArrayList<Calendar_Model> mActionListModelList;

    ImageButton next; // Switch to next month
    ImageButton previous; // Switch to previous month
    GridView gridview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.caleander_schedule_fragment, container, false);
        mContext = getActivity();
        // The token and user id come from the application object; the token becomes the last path
        // segment of the calendar request URL.
        SmartGRCApplication lApp = (SmartGRCApplication) mContext.getApplicationContext();
        if (lApp != null) {
            mToken = lApp.getToken();
            mUserId = lApp.getUserID();
        }
        HomeActivity lActivity = (HomeActivity) mContext;
        if (lActivity != null) {
            // The header widgets are static fields on HomeActivity, so each is null-checked before
            // use: the back icon, title and profile are shown, and the no-record, assessment,
            // location and filter icons are hidden.
            if (HomeActivity.mBackIcon != null) {
                HomeActivity.mBackIcon.setVisibility(View.VISIBLE);
            }
            if (HomeActivity.mHeaderTV != null) {
                HomeActivity.mHeaderTV.setVisibility(View.VISIBLE);
                HomeActivity.mHeaderTV.setText("Calendar");
            }
            if (HomeActivity.mProfileIcon != null) {
                HomeActivity.mProfileIcon.setVisibility(View.VISIBLE);
            }
            if (HomeActivity.mNoRecordLayout != null) {
                HomeActivity.mNoRecordLayout.setVisibility(View.GONE);
            }
            if (HomeActivity.mFinalAssesmentICON != null) {
                HomeActivity.mFinalAssesmentICON.setVisibility(View.GONE);
            }
            if (HomeActivity.mLocationIcon != null) {
                HomeActivity.mLocationIcon.setVisibility(View.GONE);
            }
            if (HomeActivity.mFilterICON != null) {
                HomeActivity.mFilterICON.setVisibility(View.GONE);
            }
        }
        // Seeds the request month as "MM/yyyy" from today's "dd-MM-yyyy" date, so the first fetch
        // matches the month that instantiateViews displays.
        mCurrentMonth = Utility.parseScheduleDate(Utility.getCurrentDate(), "dd-MM-yyyy", "MM/yyyy");
        mParentActivity = lActivity;
        // Must run before the listeners below are attached, since it assigns previous, next and
        // gridview.
        instantiateViews();
        // The buttons change the month first and then refresh; reversing the order would refetch
        // the old month.
        previous.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setPreviousMonth();
                refreshCalendar();

            }
        });

        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setNextMonth();
                refreshCalendar();

            }
        });

        // Starts with no parsed rows; setData replaces this list once a response has been parsed.
        mCalModelList=null;
        // The root view and the grid both forward touches to the same detector, so a fling over
        // either area changes the month.
        mRootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture.onTouchEvent(event);
            }
        });
        gridview.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return  gesture.onTouchEvent(event);
            }
        });

        // Initial fetch for the current month; doInBackground ignores the empty argument.
        new AsyncForCalendarSchedule().execute("");
        return mRootView;
    }

    /**
     * onDown returns true so the detector keeps receiving the rest of the gesture, which it needs
     * before it can report a fling.
     */
    final GestureDetector gesture = new GestureDetector(getActivity(),
            new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2,
                                       float velocityX, float velocityY) {
                    Log.i("CALLED", "onFling has been called!");
                    final int SWIPE_MIN_DISTANCE = 120;
                    final int SWIPE_MAX_OFF_PATH = 250;
                    final int SWIPE_THRESHOLD_VELOCITY = 200;
                    try {
                        // A fling with more than 250 px of vertical drift is ignored. A
                        // right-to-left swipe of more than 120 px at over 200 px/s shows the next
                        // month, and left-to-right shows the previous one. For example, x=500 to
                        // x=300 at -900 px/s gives 200 > 120 and 900 > 200, so the next month is
                        // shown.
                        if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                            return false;
                        if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                            setNextMonth();
                            refreshCalendar();

                        } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                            setPreviousMonth();
                            refreshCalendar();

                        }
                    } catch (Exception e) {
                    }
                    return super.onFling(e1, e2, velocityX, velocityY);
                }

            });


    /**
     * Looks up the views, fonts and formatter, starts cal_month at today, and fills the selected
     * month/year strings and the month's date range. All steps share one try, so an exception
     * stops the remaining assignments and leaves those fields null.
     */
    private void instantiateViews() {
        try {
            mBoldTF = Utility.getBoldFont(mContext);
            mMediumTF = Utility.getMediumFont(mContext);
            mDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
            cal_month = (GregorianCalendar) GregorianCalendar.getInstance();
            cal_month_copy = (GregorianCalendar) cal_month.clone();
            tv_month = (TextView) mRootView.findViewById(R.id.tv_month);
            mCalLayout = (LinearLayout) mRootView.findViewById(R.id.mainCalLayout);
            mFilter_List=new ArrayList<String>();
            mFilter_List.add("All");
            mFilter_List.add("Events");
            mFilter_List.add("Call Invites");
            mFilter_List.add("Results");

            tv_month.setTypeface(mBoldTF);
            // "MM" and "yyyy" keep leading zeros: March 2024 gives "03" and "2024".
            mMonthselected = DateFormat.format("MM", cal_month).toString();
            mYearSelected = DateFormat.format("yyyy", cal_month).toString();
            tv_month.setText(DateFormat.format("MMMM, yyyy", cal_month));

            // The month label is split on its comma into name and year: "March, 2024" gives
            // "March" and "2024".
            if((DateFormat.format("MMMM, yyyy", cal_month)!=null)&&(DateFormat.format("MMMM, yyyy", cal_month).length()>0)){
                if((DateFormat.format("MMMM, yyyy", cal_month)!=null)&&(DateFormat.format("MMMM, yyyy", cal_month).toString().contains(","))){
                    String[] parts_mon_year = DateFormat.format("MMMM, yyyy", cal_month).toString().split(",");
                    mMonth=parts_mon_year[0].trim();
                    mYear=parts_mon_year[1].trim();
                    // Calendar.MONTH is zero-based, hence +1. The end day is the month's real
                    // length, so February 2024 gives "2024-2-01" to "2024-2-29".
                    String lMonth=String.valueOf(cal_month.get(Calendar.MONTH)+1);
                    String lDate=String.valueOf(cal_month.get(Calendar.DATE));
                    String lYear=String.valueOf(cal_month.get(Calendar.YEAR));
                    String lLast=String.valueOf(cal_month.getActualMaximum(Calendar.DAY_OF_MONTH));
                    mStartDate_str=lYear+"-"+lMonth+"-01";
                    mEndDate_str=lYear+"-"+lMonth+"-"+lLast;

                }
            }
            previous = (ImageButton) mRootView.findViewById(R.id.ib_prev);
            gridview = (GridView) mRootView.findViewById(R.id.gv_calendar);
            next = (ImageButton) mRootView.findViewById(R.id.Ib_next);

            // Adapter with no schedule rows, so that refreshCalendar has an adapter to act on;
            // setData replaces it once data arrives.
            cal_adapter = new CalendarScheduleAdapter(getActivity(), cal_month, null, mCal_AuditLayout);

            mCal_AuditLayout = (LinearLayout) mRootView.findViewById(R.id.calAuditsLayout);
        } catch (Exception e) {
        }
    }

    /**
     * Advances cal_month by one month and recomputes the first and last day strings of the new
     * month; add() carries December over to January of the next year.
     */
    protected void setNextMonth() {
            // add() keeps the day within the new month, unlike set() which rolls over on e.g. the 31st
            cal_month.add(GregorianCalendar.MONTH, 1);

        String lMonth=String.valueOf(cal_month.get(Calendar.MONTH)+1);
        String lDate=String.valueOf(cal_month.get(Calendar.DATE));
        String lYear=String.valueOf(cal_month.get(Calendar.YEAR));
        String lLast=String.valueOf(cal_month.getActualMaximum(Calendar.DAY_OF_MONTH));
        mStartDate_str=lYear+"-"+lMonth+"-01";
        mEndDate_str=lYear+"-"+lMonth+"-"+lLast;

    }

    /**
     * Mirror of setNextMonth going back one month; January moves to December of the previous year.
     */
    protected void setPreviousMonth() {
            cal_month.add(GregorianCalendar.MONTH, -1);
        String lMonth=String.valueOf(cal_month.get(Calendar.MONTH)+1);
        String lDate=String.valueOf(cal_month.get(Calendar.DATE));
        String lYear=String.valueOf(cal_month.get(Calendar.YEAR));
        String lLast=String.valueOf(cal_month.getActualMaximum(Calendar.DAY_OF_MONTH));
        mStartDate_str=lYear+"-"+lMonth+"-01";
        mEndDate_str=lYear+"-"+lMonth+"-"+lLast;

    }

    /**
     * Call this after cal_month has changed. The adapter recomputes its days before being told to
     * redraw; then the label and the "MM/yyyy" request month are rebuilt from cal_month and a new
     * fetch starts. With no adapter nothing happens, not even a fetch.
     */
    public void refreshCalendar() {
        if (cal_adapter != null) {
            cal_adapter.refreshDays();
            cal_adapter.notifyDataSetChanged();
            mMonthselected = DateFormat.format("MM", cal_month).toString();
            mYearSelected = DateFormat.format("yyyy", cal_month).toString();
            tv_month.setText(DateFormat.format("MMMM, yyyy", cal_month));
            mCurrentMonth = mMonthselected + "/" + mYearSelected;
            new AsyncForCalendarSchedule().execute("");
        }
    }

    /**
     * Posts the month to the server off the UI thread, then parses the result on the UI thread in
     * onPostExecute.
     */
    private class AsyncForCalendarSchedule extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            // The loader shown here is dismissed at the end of onPostExecute on every path.
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {
            String lResult = null;
            try {
                // The body is JSON such as {"MonthYear":"03/2024"}. If mCurrentMonth is empty, no
                // request is sent and an empty result is returned.
                String lInputJson="";
                try {
                    if (!TextUtils.isEmpty(mCurrentMonth)) {
                        JSONObject lJson = new JSONObject();
                        lJson.put("MonthYear", mCurrentMonth);
                        lInputJson = lJson.toString();
                    }
                } catch (Exception e) {
                }
                if(!TextUtils.isEmpty(lInputJson)) {
                    // The token travels in the URL path, not in the JSON body.
                    URL url = new URL(Constant.sURL + "/" + Constant.mCalendarMethod + "/" + mToken);
                    lResult = Utility.postDataWithoutToken(String.valueOf(url), lInputJson);
                }else{
                    lResult="";
                }
            } catch (IOException e) { }
            return lResult;
        }

        @Override
        protected void onPostExecute(String result) {
            // The text "Unable to connect" triggers a snackbar instead of parsing.
            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            }
            if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {
                try {
                    if (!TextUtils.isEmpty(result)) {
                        // Utility extracts the data array; if an exception is thrown here,
                        // parseData is skipped and the previous rows stay on screen.
                        JSONArray lData = Utility.parseWebResponseAndGetDataArr(result, mContext);
                        parseData(lData);
                    }
                } catch (Exception e) {
                }
            }
            Utility.dismissLoader(mContext);
        }
    }

    /**
     * Expects an array of arrays of schedule objects and flattens them into a fresh mCalModelList
     * in response order. id, name and Audit_Syn_Key map straight to fields, and optString turns
     * missing keys into empty strings. setData then always runs, even after an exception, and
     * draws whatever was parsed so far; a null array gives an empty list and a cleared view.
     */
    private void parseData(JSONArray iDataArr) {
        try {
            mCalModelList = new ArrayList<Calendar_Schedule_Model>();
            if (iDataArr != null) {
                for (int i = 0; i < iDataArr.length(); i++) {
                    // getJSONArray throws if an element is not an array, which ends parsing for
                    // the rest of the response.
                    JSONArray lData = iDataArr.getJSONArray(i);
                    if (lData != null) {
                        for (int j = 0; j < lData.length(); j++) {
                            JSONObject lObj = lData.optJSONObject(j);
                            if (lObj != null) {
                                Calendar_Schedule_Model lCalModel = new Calendar_Schedule_Model();
                                String lScheduleId = lObj.optString("id");
                                String lScheduleName = lObj.optString("name");
                                String lSyncKey = lObj.optString("Audit_Syn_Key");
                                lCalModel.setmAuditSyncKey(lSyncKey);
                                lCalModel.setmScheduleId(lScheduleId);
                                lCalModel.setmScheduleName(lScheduleName);
                                JSONArray lTermArr = lObj.optJSONArray("term");
                                if (lTermArr != null) {
                                    // Each term is matched case-insensitively by internalName; if
                                    // a name repeats, the last value wins.
                                    for (int k = 0; k < lTermArr.length(); k++) {
                                        JSONObject lTermObj = lTermArr.optJSONObject(k);
                                        if (lTermObj != null) {
                                            String lIntername = lTermObj.optString("internalName");
                                            if (!TextUtils.isEmpty(lIntername) && lIntername.equalsIgnoreCase("Start_x0020_Date")) {
                                                lCalModel.setStartDate(lTermObj.optString("value"));
                                            }
                                            if (!TextUtils.isEmpty(lIntername) && lIntername.equalsIgnoreCase("Status")) {
                                                lCalModel.setCalendarType(lTermObj.optString("value"));
                                            }
                                        }
                                    }
                                }
                                mCalModelList.add(lCalModel);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        setData();
    }

    /**
     * With rows, replaces the grid adapter with one built from mCalModelList and rebuilds the list
     * below the grid; with none, both are reset with no rows. Old rows are removed first so a
     * refresh does not stack rows from earlier months.
     */
    private void setData() {
        try {
            if(mCalModelList!=null&&mCalModelList.size()>0) {
                mCal_AuditLayout.removeAllViews();
                cal_adapter = new CalendarScheduleAdapter(getActivity(), cal_month, mCalModelList, mCal_AuditLayout);
                gridview.setAdapter(cal_adapter);
                for (int i = 0; i < mCalModelList.size(); i++) {
                    final Calendar_Schedule_Model lModel = mCalModelList.get(i);
                    if (lModel != null) {
                        // Each row carries its model as the view tag, which the click handler
                        // reads back.
                        final View v = getLayoutInflater().inflate(R.layout.cal_list_row, null);
                        if (v != null) {
                            v.setTag(lModel);
                            LinearLayout lRowLayout = (LinearLayout) v.findViewById(R.id.calRowLayout);
                            TextView lScheduleTV = (TextView) v.findViewById(R.id.scheduleNameTV);
                            TextView lScheduleDateTV = (TextView) v.findViewById(R.id.schedulePlannedDateTV);
                            lScheduleTV.setText(lModel.getmScheduleName());
                            lScheduleDateTV.setText(lModel.getStartDate());
                            String lType = lModel.getCalendarType();
                            // Only an "Executed" status gives orange; any other value, including
                            // the default, gives dark blue.
                            if (!TextUtils.isEmpty(lType) && lType.equalsIgnoreCase("Executed")) {
                                lRowLayout.setBackgroundColor(getResources().getColor(R.color.orange));

                            } else {
                                lRowLayout.setBackgroundColor(getResources().getColor(R.color.darkBlue));
                            }
                            v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        if (view.getTag() != null) {
                                            Calendar_Schedule_Model lCalModel = (Calendar_Schedule_Model) view.getTag();
                                            String lSchId = "";
                                            String lCalType = "";
                                            if (lCalModel != null) {
                                                lSchId = lCalModel.getmScheduleId();
                                                lCalType = lCalModel.getCalendarType();
                                            }
                                            // "Scheduled" opens the start-audit screen with the
                                            // schedule id. Any other status opens the audit
                                            // overview keyed by the server sync key, or shows a
                                            // toast when that key is empty. Both screens replace
                                            // the container content and are added to the back
                                            // stack, so Back returns here.
                                            if (!TextUtils.isEmpty(lCalType) && lCalType.equalsIgnoreCase("Scheduled")) {
                                                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                                Start_Audit_Screen frag = new Start_Audit_Screen();
                                                Bundle args = new Bundle();
                                                args.putString("CalScheduleId", lSchId);
                                                frag.setArguments(args);
                                                fragmentTransaction.addToBackStack(null);
                                                fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                                                fragmentTransaction.replace(R.id.containerView, frag, "Start_Audit_Screen").commit();
                                            } else {
                                                if (lModel != null) {
                                                    String lSyncKey = lModel.getmAuditSyncKey();
                                                    if(!TextUtils.isEmpty(lSyncKey)) {
                                                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                                        Audit_Overview frag = new Audit_Overview();
                                                        Bundle lBundle = new Bundle();
                                                        // Only ServerAuditSyncKey comes from the row; the
                                                        // other keys are passed as fixed "0" or empty
                                                        // values.
                                                        lBundle.putString("CurrentAuditKey", "0");
                                                        lBundle.putString("auditCreatorID", "0");
                                                        lBundle.putString("AuditorName", "");
                                                        lBundle.putString("PhoneNumber", "");
                                                        lBundle.putString("IsSupervisor", "");
                                                        lBundle.putString("ServerAuditSyncKey", lModel.getmAuditSyncKey());
                                                        frag.setArguments(lBundle);
                                                        fragmentTransaction.addToBackStack(null);
                                                        fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                                                        fragmentTransaction.replace(R.id.containerView, frag, "Audit_Overview").commit();
                                                    }else{
                                                        Utility.showToast("Audit is still in progress",mContext);
                                                    }

                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            mCal_AuditLayout.addView(v);
                        }
                    }
                }
            }else{
                // With no rows, the list is emptied and the grid gets an adapter without schedule
                // data, so nothing from the previous month remains in either.
                mCal_AuditLayout.removeAllViews();
                cal_adapter = new CalendarScheduleAdapter(getActivity(), cal_month, null, mCal_AuditLayout);
                gridview.setAdapter(cal_adapter);
            }
        } catch (Exception e) {
        }
    }

}
