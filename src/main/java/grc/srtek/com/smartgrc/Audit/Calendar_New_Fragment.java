/*
 * Shows a month calendar grid and lets the user step between months with the arrow buttons or a
 * horizontal swipe, then submit that month's locally stored tasks to the server. Navigation
 * changes the shared cal_month calendar through setNextMonth or setPreviousMonth. refreshCalendar
 * then redraws the grid and copies the shown month and year into mMonthselected and mYearSelected.
 * The submit button reads those two fields and has MyCalUtility build an EmpDailySch XML document
 * for every day of that month. It wraps the XML in JSON with the month's first and last day and
 * posts it through AsyncTaskSaveCalendar, whose result leads to a connection snackbar, an error
 * toast with logout on an expired session, or a success toast.
 */
package grc.srtek.com.smartgrc.Audit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import grc.srtek.com.smartgrc.Audit.Model.Calendar_Model;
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
import java.util.GregorianCalendar;

import org.json.JSONObject;

public class Calendar_New_Fragment extends Fragment {

    View mRootView;
    ListView mCalendar_List;
    LinearLayout mMainLayout;
    /**
     * cal_month is the month being shown; navigation changes it in place, and the header text, the
     * selected month/year fields and the date-range strings are derived from it.
     */
    public GregorianCalendar cal_month, cal_month_copy;
    private CalendarAdapter cal_adapter;
    private TextView tv_month;
    private TextView mHeaderText;
    HomeActivity mParentActivity;
    private LinearLayout mCalLayout;
    private Context mContext;
    ImageButton previous, next;
    /**
     * mMonthselected and mYearSelected hold the zero-padded month (such as "06") and four-digit
     * year of the shown month; they are set in onCreateView and refreshCalendar and are what the
     * submit button sends, while mMonth holds the month name.
     */
    String mMonth, mYear, mStartDate_str, mEndDate_str, mContactID, mMethodName = "getContactCompleteSchedule", mCallMethodName = "GetCallInviteCalendar", mUserId, mToken,
            mMonthselected, mYearSelected;
    Spinner mFilter_Spinner;
    ArrayList<String> mFilter_List;
    Calendar_Model mSchedule_Model;
    GridView gridview;
    SimpleDateFormat mDateFormatter;
    String mDate;
    ArrayList<Calendar_Model> mActionListModelList;
    Button mSubmitBtn;

    Typeface mBoldTF;
    Typeface mMediumTF;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.calendar_frragment, container, false);
        mContext = getActivity();

        // Token and user id come from the application object; the user id becomes the Email value
        // in the submit JSON and the token becomes a path segment of the save URL.
        SmartGRCApplication lApp = (SmartGRCApplication) mContext.getApplicationContext();
        if (lApp != null) {
            mToken = lApp.getToken();
            mUserId = lApp.getUserID();
        }

        // The hosting activity must be a HomeActivity, otherwise this cast throws
        // ClassCastException; its static header views are each null-checked before being shown or
        // hidden for the calendar screen.
        HomeActivity lActivity = (HomeActivity) mContext;
        if (lActivity != null) {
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
        mParentActivity = lActivity;

        mBoldTF = Utility.getBoldFont(mContext);
        mMediumTF = Utility.getMediumFont(mContext);

        mDateFormatter = new SimpleDateFormat("yyyy-MM-dd");

        // Starts on the current month; the clone keeps a separate calendar object holding that
        // starting point.
        cal_month = (GregorianCalendar) GregorianCalendar.getInstance();
        cal_month_copy = (GregorianCalendar) cal_month.clone();


        mSubmitBtn = (Button) mRootView.findViewById(R.id.submitButton);
        tv_month = (TextView) mRootView.findViewById(R.id.tv_month);
        mCalLayout = (LinearLayout) mRootView.findViewById(R.id.mainCalLayout);


        mFilter_List = new ArrayList<String>();
        mFilter_List.add("All");
        mFilter_List.add("Events");
        mFilter_List.add("Call Invites");
        mFilter_List.add("Results");

        tv_month.setTypeface(mBoldTF);


        // Numeric month and year of the starting month, used by the submit handler until a
        // navigation updates them through refreshCalendar.
        mMonthselected = android.text.format.DateFormat.format("MM", cal_month).toString(); //06
        mYearSelected = android.text.format.DateFormat.format("yyyy", cal_month).toString();
        tv_month.setText(android.text.format.DateFormat.format("MMMM, yyyy", cal_month));

        // Proceeds only when the formatted header contains the comma that the split below depends
        // on.
        if (android.text.format.DateFormat.format("MMMM, yyyy", cal_month) != null && android.text.format.DateFormat.format("MMMM, yyyy", cal_month).length() > 0
                && android.text.format.DateFormat.format("MMMM, yyyy", cal_month) != null
                && android.text.format.DateFormat.format("MMMM, yyyy", cal_month).toString().contains(",")) {
            // The "MMMM, yyyy" text, for example "June, " followed by the year, splits on the
            // comma so mMonth gets the month name and mYear the year.
            String[] monthYearSplit = android.text.format.DateFormat.format("MMMM, yyyy", cal_month).toString().split(",");
            mMonth = monthYearSplit[0].trim();
            mYear = monthYearSplit[1].trim();

            // The month is converted from zero-based to one-based and is not padded, so June gives
            // "6" and the range runs from year-6-01 to year-6-30, with the last day taken from
            // getActualMaximum.
            String lMonth = String.valueOf(cal_month.get(Calendar.MONTH) + 1);
            String lDay = String.valueOf(cal_month.get(Calendar.DAY_OF_MONTH));
            String lYear = String.valueOf(cal_month.get(Calendar.YEAR));
            String lLast = String.valueOf(cal_month.getActualMaximum(GregorianCalendar.DATE));
            mStartDate_str = lYear + "-" + lMonth + "-01";
            mEndDate_str = lYear + "-" + lMonth + "-" + lLast;
        }

        previous = (ImageButton) mRootView.findViewById(R.id.ib_prev);
        gridview = (GridView) mRootView.findViewById(R.id.gv_calendar);

        mMainLayout = (LinearLayout) mRootView.findViewById(R.id.LinearLayout1);

        // Both arrows move cal_month first and then redraw, so refreshCalendar formats the new
        // month.
        previous.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setPreviousMonth();
                refreshCalendar();
            }
        });
        next = (ImageButton) mRootView.findViewById(R.id.Ib_next);

        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setNextMonth();
                refreshCalendar();
            }
        });


        // Builds the month's task XML, checks it, then posts it asynchronously; the first try
        // block returns early on any failure so no request is made.
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String lCalResponse = null;
                String mMinDate = "", mMaxDate = "";

                try {

                    MyCalUtility lMyCalUtil = new MyCalUtility();
                    // These locals shadow the mMonth/mYear fields with the numeric month and year
                    // currently shown.
                    String mMonth = mMonthselected;
                    String mYear = mYearSelected;

                    // A new MyCalUtility per click is needed because its serializer and writer are
                    // instance fields that keep accumulating output.
                    lCalResponse = lMyCalUtil.setMonthlyTaskSubmitXML(mContext, mUserId, mMonth, mYear);

                    // The day is set to 1 before getActualMaximum so the computed date stays
                    // inside the target month even when today's day number exceeds that month's
                    // length; for month "06" this yields 30.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, Integer.valueOf(mYear));
                    calendar.set(Calendar.MONTH, Integer.valueOf(mMonth) - 1);
                    calendar.set(Calendar.DATE, 1);
                    int daysInMonth = calendar.getActualMaximum(Calendar.DATE);

                    // The range keeps the zero-padded month, e.g. year-06-01T00:00:00.503 to
                    // year-06-30T00:00:00.503, and is sent as TStartDate and TEndDate.
                    mMinDate = mYear + "-" + mMonth + "-" + "01" + "T" + "00:00:00.503";
                    mMaxDate = mYear + "-" + mMonth + "-" + daysInMonth + "T" + "00:00:00.503";


                    // Strips the declaration written by startDocument("utf-8", true), so only the
                    // EmpDailySch element is sent in xmlData.
                    if (lCalResponse != null && lCalResponse.length() > 0 && lCalResponse.contains("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>")) {
                        lCalResponse = lCalResponse.replace("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>", "");
                    }

                    // Nothing to submit when no task rows were generated
                    if (lCalResponse == null || lCalResponse.length() <= 0 || !lCalResponse.contains("Row")) {
                        // A month with no stored tasks yields no Row element, so the user is
                        // alerted and nothing is posted.
                        Utility.showAlert("Please check tasks for the dates you have submitted..", mContext);
                        return;
                    }

                } catch (Exception e) {
                    // Any failure while building, e.g. a non-numeric month or year in
                    // Integer.valueOf, ends the click without a request.
                    e.printStackTrace();
                    return;
                }


                try {
                    // Email carries the user id and xmlData the rows; Mode is fixed to Month,
                    // matching the URL suffix used by AsyncTaskSaveCalendar.
                    JSONObject lJson = new JSONObject();
                    lJson.put("Email", mUserId);
                    lJson.put("xmlData", lCalResponse);
                    lJson.put("TStartDate", mMinDate);
                    lJson.put("TEndDate", mMaxDate);
                    lJson.put("Mode", "Month");

                    new AsyncTaskSaveCalendar().execute(lJson.toString());

                } catch (Exception e) {

                }

            }
        });


        mActionListModelList = null;

        // The root view and the grid both feed the same detector so a swipe anywhere changes the
        // month; the grid needs its own listener because it receives the touches over its own
        // area.
        mRootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return gesture.onTouchEvent(event);
            }
        });

        gridview.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return gesture.onTouchEvent(event);
            }
        });

        // The adapter is built with cal_month, and refreshCalendar asks it to rebuild its days
        // after each navigation.
        cal_adapter = new CalendarAdapter(getActivity(), cal_month, null);
        gridview.setAdapter(cal_adapter);


        return mRootView;
    }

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
                    try {
                        // Flings drifting more than 250 pixels vertically are ignored; otherwise a
                        // horizontal travel over 120 pixels at more than 200 pixels per second
                        // changes month, e.g. a right-to-left drag of 300 pixels at 900 px/s
                        // advances one month.
                        if (Math.abs(e1.getY() - e2.getY()) > 250)
                            return false;

                        // right to left swipe .. go to next month
                        if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
                            setNextMonth();
                            refreshCalendar();
                        }
                        // left to right swipe .. go to prev month
                        else if (e2.getX() - e1.getX() > 120
                                && Math.abs(velocityX) > 200) {
                            setPreviousMonth();
                            refreshCalendar();
                        }
                    } catch (Exception e) {
                    }

                    // The default onFling returns false, so the fling is reported as unhandled
                    // even when the month changed.
                    return super.onFling(e1, e2, velocityX, velocityY);
                }

            });

    /**
     * Advances cal_month by one month, where the lenient calendar rolls month index 12 into
     * January of the next year, then recomputes the range strings with an unpadded month and that
     * month's actual last day.
     */
    protected void setNextMonth() {
        cal_month.set(GregorianCalendar.MONTH, cal_month.get(GregorianCalendar.MONTH) + 1);

        String lMonth = String.valueOf(cal_month.get(Calendar.MONTH) + 1);
        String lDay = String.valueOf(cal_month.get(Calendar.DAY_OF_MONTH));
        String lYear = String.valueOf(cal_month.get(Calendar.YEAR));
        String lLast = String.valueOf(cal_month.getActualMaximum(GregorianCalendar.DATE));
        mStartDate_str = lYear + "-" + lMonth + "-01";
        mEndDate_str = lYear + "-" + lMonth + "-" + lLast;

    }

    protected void setPreviousMonth() {

        // Month index -1 from January normalizes to December of the previous year.
        cal_month.set(GregorianCalendar.MONTH, cal_month.get(GregorianCalendar.MONTH) - 1);

        String lMonth = String.valueOf(cal_month.get(Calendar.MONTH) + 1);
        String lDay = String.valueOf(cal_month.get(Calendar.DAY_OF_MONTH));
        String lYear = String.valueOf(cal_month.get(Calendar.YEAR));
        String lLast = String.valueOf(cal_month.getActualMaximum(GregorianCalendar.DATE));
        mStartDate_str = lYear + "-" + lMonth + "-01";
        mEndDate_str = lYear + "-" + lMonth + "-" + lLast;
    }

    /**
     * Redraws the grid and updates the header and the month/year fields that submit reads; does
     * nothing until onCreateView has created the adapter.
     */
    public void refreshCalendar() {

        if (cal_adapter != null) {

            cal_adapter.refreshDays();
            cal_adapter.notifyDataSetChanged();
            mMonthselected = android.text.format.DateFormat.format("MM", cal_month).toString(); //06
            mYearSelected = android.text.format.DateFormat.format("yyyy", cal_month).toString();
            tv_month.setText(android.text.format.DateFormat.format("MMMM, yyyy", cal_month));
        }
    }

    /**
     * Posts the JSON payload off the UI thread and handles the reply; the loader shown in
     * onPreExecute is dismissed at the end of onPostExecute whatever the outcome.
     */
    private class AsyncTaskSaveCalendar extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {
            String JsonDATA = params[0];
            String result = null;
            try {
                // URL is the base URL, /api/GRC/, the save-schedule endpoint name, the session
                // token and Month; an IOException leaves the result null, which matches neither
                // branch in onPostExecute, so only the loader is dismissed.
                URL actualURL = new URL(Constant.sURL + "/api/GRC/" + Constant.mSaveUserDailySchedule + "/" + mToken + "/Month");
                result = Utility.postDataWithoutToken(actualURL.toString(), JsonDATA);
            } catch (IOException e) {

            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The literal result "Unable to connect" is treated as a network failure and shown as
            // a snackbar instead of being parsed.
            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            }

            if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {
                try {
                    if (!TextUtils.isEmpty(result)) {
                        // A reply that is not valid JSON throws here and is swallowed by the
                        // catch, leaving only the loader dismissal.
                        JSONObject lJSonObj = new JSONObject(result);
                        if (lJSonObj != null) {
                            String lStatus = lJSonObj.optString("Success");
                            String lMsg = lJSonObj.optString("Message");

                            // Success false shows the server message; a message containing
                            // "expired" in any case also finishes the activity and logs the user
                            // out.
                            if (!TextUtils.isEmpty(lStatus) && lStatus.equalsIgnoreCase("false")) {
                                Utility.showToast(lMsg, mContext);
                                if (!TextUtils.isEmpty(lMsg) && lMsg.toLowerCase().contains("expired")) {

                                    HomeActivity lActivity = (HomeActivity) mContext;
                                    if (lActivity != null) {
                                        lActivity.finish();
                                    }
                                    Utility.logOutExpired(mContext);
                                }
                            } else if (!TextUtils.isEmpty(lStatus) && lStatus.equalsIgnoreCase("true")) {
                                // Success true shows the server message, then hands the activity
                                // to Utility.popFragment.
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

}
