/*
 * Shows one week of audit tasks as a seven-day grid of open, mid and close slots, colours each
 * slot from the local task database, and lets the user submit the week to the server. onCreateView
 * first loads per-slot points from the calendar.xml asset into the shared Audit singleton, then
 * picks the week or month starting point, writes the seven dates into the date labels and paints
 * the cells; every database query, cell tap and submit reads its dates back from those labels.
 * Painting first gives slots that have stored tasks a green border and a task count, then
 * downloads the current month's schedule, updates the stored statuses and fills finished slots
 * with solid green. When the local task table is empty, the month is downloaded and inserted
 * first, and the grid is redrawn after each inserted task. Cell taps open Add_Schedule_Fragment
 * for that date and slot, and Prev and Next move a shared Calendar cursor one week at a time.
 */
package grc.srtek.com.smartgrc.Audit;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import grc.srtek.com.smartgrc.Audit.Model.Audit;
import grc.srtek.com.smartgrc.Audit.Model.MyCalendarModel;
import grc.srtek.com.smartgrc.Audit.database.DataBase_Adapter;
import grc.srtek.com.smartgrc.Constant;
import grc.srtek.com.smartgrc.HomeActivity;
import grc.srtek.com.smartgrc.Login_Activity;
import grc.srtek.com.smartgrc.R;
import grc.srtek.com.smartgrc.SmartGRCApplication;
import grc.srtek.com.smartgrc.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * All state lives in fields that onCreateView rebuilds each time the view is created, including
 * after returning from the back stack. So every screen this fragment opens leads to a fresh round
 * of database reads and a status download when the user comes back.
 */
public class Calender_Fragment extends Fragment {

    /**
     * Inflated layout. Every findViewById in instantiateViews and the snackbar in the network
     * tasks go through it, so it must be set before instantiateViews runs.
     */
    View mRootView;

    /**
     * The hosting activity, taken in onCreateView. It is cast to HomeActivity in several places,
     * so in any other host those casts throw ClassCastException.
     */
    Context mContext;

    /**
     * Prev and Next step the shown week by one and repaint after each step; they rely on the
     * calendar cursor that setWeeks or setMonth creates.
     */
    Button mPrevBtn;

    Button mNextBtn;

    Button mHomeBtn;

    Button mHomeIconBtn;

    Button mWeekBtn;

    Button mMonthBtn;

    Button mSubmitBtn;

    TextView mMon;

    TextView mTue;

    TextView mWed;

    TextView mThu;

    TextView mFri;

    TextView mSat;

    TextView mSun;

    /**
     * Each day has three slot cells: open, mid and close. clearViews resets their background and
     * text, changeBackgroundAccordingly and changeBackgroundforCompletedTask repaint them, and
     * each cell's click listener opens the schedule screen for its slot.
     */
    TextView mMonOpen;

    TextView mMonMid;

    TextView mMonClose;

    TextView mTueOpen;

    TextView mTueMid;

    TextView mTueClose;

    TextView mWedOpen;

    TextView mWedMid;

    TextView mWedClose;

    TextView mThuOpen;

    TextView mThuMid;

    TextView mThuClose;

    TextView mFriOpen;

    TextView mFriMid;

    TextView mFriClose;

    TextView mSatOpen;

    TextView mSatMid;

    TextView mSatClose;

    TextView mSunOpen;

    TextView mSunMid;

    TextView mSunClose;

    /**
     * The seven date labels hold the shown week, Monday first, as dd-MM-yyyy text written by
     * setDates. Database queries, cell taps and submit read the dates back from these labels, so
     * the labels must be filled before setTasksOnCal runs or any click is handled.
     */
    TextView mMonDate;

    TextView mTueDate;

    TextView mWedDate;

    TextView mThuDate;

    TextView mFriDate;

    TextView mSatDate;

    TextView mSunDate;

    Bundle mBundle;

    /**
     * Shared formatter with the pattern dd-MM-yyyy, created by setWeeks or setMonth. setDates
     * needs it, so one of those two methods must run before the first setDates call.
     */
    SimpleDateFormat format;

    /**
     * Week cursor. After setDates it points at the Monday that follows the shown week, and
     * setPrevWeek and setNextWeek both rely on this. It stays null until setWeeks or setMonth
     * runs, and until then the Prev and Next handlers change nothing.
     */
    Calendar calendar;

    String mShift;

    /**
     * Most query methods replace this with a new adapter. Each use opens it, runs one query or
     * write, and closes it again.
     */
    DataBase_Adapter mDBAdapter;

    /**
     * User id from the application object. It filters every database query and goes into each
     * request body as Email.
     */
    String mUserId;

    /**
     * Session token from the application object. It is appended as a path segment to every request
     * URL.
     */
    String mToken;

    /**
     * View mode, compared case-insensitively against week and Month. Only week mode lets Submit
     * send anything. The value is also passed on to Add_Schedule_Fragment and used as the last
     * path segment of the save URL.
     */
    String mCalWise = "Week";

    /**
     * Start and end of the submitted week, in yyyy-MM-ddT00:00:00.503 form. They are built on
     * Submit from the Monday and Sunday labels and sent as TStartDate and TEndDate.
     */
    String mMinDate = "";

    String mMaxDate = "";

    /**
     * Builds the screen in a fixed order: views, session values, header state, mode from the
     * arguments, optional first download, points model, initial week, and then the listeners. The
     * points model has to be stored before setTasksOnCal runs, because changeBackgroundAccordingly
     * paints nothing while the Audit singleton has no MyCalendarModel.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.calender_fragment, container, false);
        mContext = getActivity();
        instantiateViews();
        // Token and user id are read here, before downloadCalendar, because the request URL and
        // body use them. If the application object were null, both would stay null.
        SmartGRCApplication lApp = (SmartGRCApplication) mContext.getApplicationContext();
        if (lApp != null) {
            mToken = lApp.getToken();
            mUserId = lApp.getUserID();
        }
        // The header belongs to HomeActivity. The back arrow, the Calendar title and the profile
        // icon are shown, while the no-record layout and the assessment, location and filter icons
        // are hidden for this screen.
        HomeActivity lActivity = (HomeActivity) mContext;
        if (lActivity != null) {
            if (lActivity.mBackIcon != null) {
                lActivity.mBackIcon.setVisibility(View.VISIBLE);
            }
            if (lActivity.mHeaderTV != null) {
                lActivity.mHeaderTV.setVisibility(View.VISIBLE);
                lActivity.mHeaderTV.setText("Calendar");
            }
            if (lActivity.mProfileIcon != null) {
                lActivity.mProfileIcon.setVisibility(View.VISIBLE);
            }
            if (lActivity.mNoRecordLayout != null) {
                lActivity.mNoRecordLayout.setVisibility(View.GONE);
            }
            if (lActivity.mFinalAssesmentICON != null) {
                lActivity.mFinalAssesmentICON.setVisibility(View.GONE);
            }
            if (lActivity.mLocationIcon != null) {
                lActivity.mLocationIcon.setVisibility(View.GONE);
            }
            if (lActivity.mFilterICON != null) {
                lActivity.mFilterICON.setVisibility(View.GONE);
            }
        }

        // The optional calendar argument selects the mode. Without arguments, mCalWise keeps its
        // default Week.
        mBundle = getArguments();
        if (mBundle != null) {
            mCalWise = mBundle.getString("calendar");
        }
        instantiateViews();

        //============================== Download Calendar Task =======================//
        downloadCalendar();
        //=============================== setting Inital Values =========================//
        parseAndSetValues();
        // Week mode and any unrecognised mode draw the current week; Month draws the week that
        // holds the same date one month ahead (see setMonth). clearViews must come first because
        // painting only adds colour to cells that have tasks.
        if (mCalWise.equalsIgnoreCase("week")) {
            clearViews();
            setWeeks();
            setTasksOnCal();
        } else if (mCalWise.equalsIgnoreCase("Month")) {
            clearViews();
            setMonth();
            setTasksOnCal();
        } else {
            clearViews();
            setWeeks();
            setTasksOnCal();
        }

        //================================== Submit Button OnClick =====================//
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Submit acts only in week mode, checked case-insensitively. In Month mode the
                // click does nothing.
                if (mCalWise.equalsIgnoreCase("week")) {

                    // MyCalUtility builds an XML reply for the seven shown dates. The reply counts
                    // as holding tasks only if it contains the text Row.
                    MyCalUtility lMyCalUtil = new MyCalUtility();
                    String lCalResponse = lMyCalUtil.setWeeklyTaskSubmitXML(mContext, mUserId, mMonDate.getText().toString(), mTueDate.getText().toString(), mWedDate.getText().toString(),
                            mThuDate.getText().toString(), mFriDate.getText().toString(), mSatDate.getText().toString(),
                            mSunDate.getText().toString());

                    String lMonth = "";
                    String lYear = "";
                    String lDate = "";
                    // The Monday label is dd-MM-yyyy, so splitting on dashes yields day, month and
                    // year, in that order. These are reordered into yyyy-MM-dd and given a fixed
                    // time suffix; for example, 04-03-YYYY becomes YYYY-03-04T00:00:00.503.
                    String[] lDates = mMonDate.getText().toString().split("-");
                    if (lDates != null && lDates.length > 0) {
                        lDate = lDates[0];
                        lMonth = lDates[1];
                        lYear = lDates[2];
                    }
                    mMinDate = lYear + "-" + lMonth + "-" + lDate + "T00:00:00.503";

                    // The Sunday label is rearranged the same way, giving the inclusive end of the
                    // submitted week.
                    lDates = mSunDate.getText().toString().split("-");
                    if (lDates != null && lDates.length > 0) {
                        lDate = lDates[0];
                        lMonth = lDates[1];
                        lYear = lDates[2];
                    }
                    mMaxDate = lYear + "-" + lMonth + "-" + lDate + "T00:00:00.503";

                    // The XML declaration is stripped before the XML is embedded as a JSON string
                    // value under xmlData.
                    if (lCalResponse != null && lCalResponse.length() > 0 && lCalResponse.contains("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>")) {
                        lCalResponse = lCalResponse.replace("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>", "");
                    }
                    // Without a Row element there is nothing to save, so the user gets an alert
                    // asking them to check the tasks and no request is sent.
                    if (lCalResponse != null && lCalResponse.length() > 0 && lCalResponse.contains("Row")) {

                        try {
                            // Request body fields: Email, xmlData, TStartDate, TEndDate and Mode.
                            // AsyncTaskSaveCalendar posts the body on a background thread and
                            // handles the reply.
                            JSONObject lJson = new JSONObject();
                            lJson.put("Email", mUserId);
                            lJson.put("xmlData", lCalResponse);
                            lJson.put("TStartDate", mMinDate);
                            lJson.put("TEndDate", mMaxDate);
                            lJson.put("Mode", mCalWise);
                            new AsyncTaskSaveCalendar().execute(lJson.toString());
                        } catch (Exception lExp) {
                        }
                    } else {
                        Utility.showAlert("Please check tasks for the dates you have submitted..", mContext);
                    }

                }

            }
        });

        //=========================== Previous Button OnClick ================================//
        mPrevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prev and Next both clear the grid, move the week and repaint. Each repaint also
                // starts a status download through setTasksOnCal, and that download always covers
                // the current month, not the shown week.
                clearViews();
                setPrevWeek();
                setTasksOnCal();
            }
        });

        //=========================== Next Button OnClick ==================================//
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearViews();
                setNextWeek();
                setTasksOnCal();
            }
        });

        //============================== Month Button OnClick================================//
        mMonthBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Month view is a separate fragment. It replaces this one and is added to the back
                // stack, so Back returns here and onCreateView rebuilds this view.
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                Calendar_New_Fragment frag = new Calendar_New_Fragment();
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                fragmentTransaction.replace(R.id.containerView, frag, "Calendar_New_Fragment").commit();
            }
        });

        //========================= Week Button OnClick ========================//
        mWeekBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Draws the current week again. mCalWise is set to week only after drawing, which
                // makes Submit active.
                clearViews();
                setWeeks();
                setTasksOnCal();
                mCalWise = "week";
            }
        });

        //======================= Monday Open OnClick =============================//
        mMonOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every slot cell follows this pattern. It takes the points text for its day and
                // slot from the Audit singleton's MyCalendarModel, or an empty string if either is
                // missing. It then opens the schedule screen with the slot name and that day's
                // date label.
                Audit lAudit = Audit.getSingletonInstance();
                MyCalendarModel lCal = null;
                String lPoints = "";
                if (lAudit != null) {
                    lCal = lAudit.getMyCalendarModel();
                }
                if (lCal != null) {
                    lPoints = lCal.getmMonOpen();
                }
                openScheduleClass("open", mMonDate.getText().toString(), lPoints);
            }
        });

        //======================== Monday Mid OnClick =============================//
        mMonMid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Monday mid cell passes the shift name mid. Together with open and close,
                // this is the set of shift values the painting methods compare against.
                Audit lAudit = Audit.getSingletonInstance();
                MyCalendarModel lCal = null;
                String lPoints = "";
                if (lAudit != null) {
                    lCal = lAudit.getMyCalendarModel();
                }
                if (lCal != null) {
                    lPoints = lCal.getmMonMid();
                }
                openScheduleClass("mid", mMonDate.getText().toString(), lPoints);
            }
        });

        //======================= Monday Close OnClick ==============================//
        mMonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close slot of each day passes the shift name close and reads the matching
                // close points from the model.
                Audit lAudit = Audit.getSingletonInstance();
                MyCalendarModel lCal = null;
                String lPoints = "";
                if (lAudit != null) {
                    lCal = lAudit.getMyCalendarModel();
                }
                if (lCal != null) {
                    lPoints = lCal.getmMonClose();
                }
                openScheduleClass("close", mMonDate.getText().toString(), lPoints);
            }
        });


        //======================== Tuesday Open OnClick =============================//
        mTueOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Tuesday cells read their date from mTueDate, so they always refer to the
                // week that setDates last wrote.
                Audit lAudit = Audit.getSingletonInstance();
                MyCalendarModel lCal = null;
                String lPoints = "";
                if (lAudit != null) {
                    lCal = lAudit.getMyCalendarModel();
                }
                if (lCal != null) {
                    lPoints = lCal.getmTueOpen();
                }
                openScheduleClass("open", mTueDate.getText().toString(), lPoints);
            }
        });


        //========================== Tuesday Mid OnClick =============================//
        mTueMid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Audit lAudit = Audit.getSingletonInstance();
                MyCalendarModel lCal = null;
                String lPoints = "";
                if (lAudit != null) {
                    lCal = lAudit.getMyCalendarModel();
                }
                if (lCal != null) {
                    lPoints = lCal.getmTueMid();
                }
                openScheduleClass("mid", mTueDate.getText().toString(), lPoints);
            }
        });

        //======================== Tuesday Close OnClick ===============================//
        mTueClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Audit lAudit = Audit.getSingletonInstance();
                MyCalendarModel lCal = null;
                String lPoints = "";
                if (lAudit != null) {
                    lCal = lAudit.getMyCalendarModel();
                }
                if (lCal != null) {
                    lPoints = lCal.getmTueClose();
                }
                openScheduleClass("close", mTueDate.getText().toString(), lPoints);
            }
        });

        //===================== Wednesday Open OnClick ================================//
        mWedOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Audit lAudit = Audit.getSingletonInstance();
                MyCalendarModel lCal = null;
                String lPoints = "";
                if (lAudit != null) {
                    lCal = lAudit.getMyCalendarModel();
                }
                if (lCal != null) {
                    lPoints = lCal.getmWedOpen();
                }
                openScheduleClass("open", mWedDate.getText().toString(), lPoints);

            }
        });

        //======================== Wednesday Mid OnClick ================================//
        mWedMid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Audit lAudit = Audit.getSingletonInstance();
                MyCalendarModel lCal = null;
                String lPoints = "";
                if (lAudit != null) {
                    lCal = lAudit.getMyCalendarModel();
                }
                if (lCal != null) {
                    lPoints = lCal.getmWedMid();
                }
                openScheduleClass("mid", mWedDate.getText().toString(), lPoints);

            }
        });

        //====================== Wednesday Close OnClick ==============================//

        mWedClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Audit lAudit = Audit.getSingletonInstance();
                MyCalendarModel lCal = null;
                String lPoints = "";
                if (lAudit != null) {
                    lCal = lAudit.getMyCalendarModel();
                }
                if (lCal != null) {
                    lPoints = lCal.getmWedClose();
                }
                openScheduleClass("close", mWedDate.getText().toString(), lPoints);
            }
        });


        //========================= Thursday Open OnClick ====================================//

        mThuOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Thursday points come from the Thur element of calendar.xml, which
                // parseAndSetValues stores through the Thu setters.
                Audit lAudit = Audit.getSingletonInstance();
                MyCalendarModel lCal = null;
                String lPoints = "";
                if (lAudit != null) {
                    lCal = lAudit.getMyCalendarModel();
                }
                if (lCal != null) {
                    lPoints = lCal.getmThuOpen();
                }
                openScheduleClass("open", mThuDate.getText().toString(), lPoints);
            }
        });

        //========================== Thursday Mid OnClick ======================================//
        mThuMid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Audit lAudit = Audit.getSingletonInstance();
                MyCalendarModel lCal = null;
                String lPoints = "";
                if (lAudit != null) {
                    lCal = lAudit.getMyCalendarModel();
                }
                if (lCal != null) {
                    lPoints = lCal.getmThuMid();
                }
                openScheduleClass("mid", mThuDate.getText().toString(), lPoints);

            }
        });
        //=========================== Thursday Close OnClick =================================//

        mThuClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Audit lAudit = Audit.getSingletonInstance();
                MyCalendarModel lCal = null;
                String lPoints = "";
                if (lAudit != null) {
                    lCal = lAudit.getMyCalendarModel();
                }
                if (lCal != null) {
                    lPoints = lCal.getmThuClose();
                }
                openScheduleClass("close", mThuDate.getText().toString(), lPoints);
            }
        });

        //=========================== Friday Open OnClick ================================//

        mFriOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Audit lAudit = Audit.getSingletonInstance();
                MyCalendarModel lCal = null;
                String lPoints = "";
                if (lAudit != null) {
                    lCal = lAudit.getMyCalendarModel();
                }
                if (lCal != null) {
                    lPoints = lCal.getmFriOpen();
                }
                openScheduleClass("open", mFriDate.getText().toString(), lPoints);
            }
        });

        //======================== Friday Mid OnClick ================================//
        mFriMid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Audit lAudit = Audit.getSingletonInstance();
                MyCalendarModel lCal = null;
                String lPoints = "";
                if (lAudit != null) {
                    lCal = lAudit.getMyCalendarModel();
                }
                if (lCal != null) {
                    lPoints = lCal.getmFriMid();
                }
                openScheduleClass("mid", mFriDate.getText().toString(), lPoints);
            }
        });

        //===================== Friday Close OnClick ====================================//

        mFriClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Audit lAudit = Audit.getSingletonInstance();
                MyCalendarModel lCal = null;
                String lPoints = "";
                if (lAudit != null) {
                    lCal = lAudit.getMyCalendarModel();
                }
                if (lCal != null) {
                    lPoints = lCal.getmFriClose();
                }
                openScheduleClass("close", mFriDate.getText().toString(), lPoints);
            }
        });

        //========================= Saturday Open OnClick ===============================//
        mSatOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Audit lAudit = Audit.getSingletonInstance();
                MyCalendarModel lCal = null;
                String lPoints = "";
                if (lAudit != null) {
                    lCal = lAudit.getMyCalendarModel();
                }
                if (lCal != null) {
                    lPoints = lCal.getmSatOpen();
                }
                openScheduleClass("open", mSatDate.getText().toString(), lPoints);

            }
        });
        //========================= Saturday Mid OnClick ===============================//
        mSatMid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Audit lAudit = Audit.getSingletonInstance();
                MyCalendarModel lCal = null;
                String lPoints = "";
                if (lAudit != null) {
                    lCal = lAudit.getMyCalendarModel();
                }
                if (lCal != null) {
                    lPoints = lCal.getmSatMid();
                }
                openScheduleClass("mid", mSatDate.getText().toString(), lPoints);

            }
        });

        //======================== Saturday Close OnClick =============================//
        mSatClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Audit lAudit = Audit.getSingletonInstance();
                MyCalendarModel lCal = null;
                String lPoints = "";
                if (lAudit != null) {
                    lCal = lAudit.getMyCalendarModel();
                }
                if (lCal != null) {
                    lPoints = lCal.getmSatClose();
                }
                openScheduleClass("close", mSatDate.getText().toString(), lPoints);

            }
        });

        //=========================== Sunday Open OnClick ==============================//
        mSunOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sunday is the last column. Its date label mSunDate is also the end date that
                // Submit sends.
                Audit lAudit = Audit.getSingletonInstance();
                MyCalendarModel lCal = null;
                String lPoints = "";
                if (lAudit != null) {
                    lCal = lAudit.getMyCalendarModel();
                }
                if (lCal != null) {
                    lPoints = lCal.getmSunOpen();
                }
                openScheduleClass("open", mSunDate.getText().toString(), lPoints);

            }
        });

        //========================== Sunday Mid OnClick ================================//
        mSunMid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Audit lAudit = Audit.getSingletonInstance();
                MyCalendarModel lCal = null;
                String lPoints = "";
                if (lAudit != null) {
                    lCal = lAudit.getMyCalendarModel();
                }
                if (lCal != null) {
                    lPoints = lCal.getmSunMid();
                }
                openScheduleClass("mid", mSunDate.getText().toString(), lPoints);

            }
        });

        //========================== Sunday Close OnClick ============================//
        mSunClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Audit lAudit = Audit.getSingletonInstance();
                MyCalendarModel lCal = null;
                String lPoints = "";
                if (lAudit != null) {
                    lCal = lAudit.getMyCalendarModel();
                }
                if (lCal != null) {
                    lPoints = lCal.getmSunClose();
                }
                openScheduleClass("close", mSunDate.getText().toString(), lPoints);

            }
        });


        return mRootView;
    }

    /**
     * Passes shift, task_date, Points and the calendar mode as arguments, then replaces the
     * container with Add_Schedule_Fragment. Adding the transaction to the back stack makes Back
     * return to this calendar, whose view is then rebuilt, so the grid is queried from the
     * database again on return.
     */
    private void openScheduleClass(String shift, String ldate, String points) {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        Add_Schedule_Fragment frag = new Add_Schedule_Fragment();
        Bundle args = new Bundle();
        args.putString("shift", shift);
        args.putString("task_date", ldate);
        args.putString("Points", points);
        args.putString("calendar", mCalWise);
        frag.setArguments(args);

        // replace fragment
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
        fragmentTransaction.replace(R.id.containerView, frag, "Add_Schedule_Fragment").commit();
    }

    /**
     * Formats the current moment as dd-MM-yyyy and parses it back. The round trip drops the time
     * of day, leaving midnight of today in the default time zone; if parsing fails, null is
     * returned.
     */
    private Date getCurrentDate() {
        Date ldate = null;
        Calendar calendar = Calendar.getInstance();
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            String date = dateFormat.format(calendar.getTime());

            ParsePosition pos = new ParsePosition(0);
            SimpleDateFormat simpledateformat = new SimpleDateFormat("dd-MM-yyyy");

            ldate = simpledateformat.parse(date, pos);
        } catch (Exception e) {

        }

        return ldate;
    }

    /**
     * First paint layer. Each row of the task summary for the seven shown dates is mapped to a
     * weekday name through stringToDate, getDay and getDayfromint, and then to a cell. The method
     * ends with downloadCalendarforStatus, which fetches statuses and adds the second layer, so
     * every call makes one network request.
     */
    private void setTasksOnCal() {
        String lDate = "";
        int day = 0;
        String lDayName = "";
        String lShift = "";
        String lPoints = "";
        // The seven date label texts are the query keys, so setDates must have run before this
        // method.
        mDBAdapter = new DataBase_Adapter(mContext);
        mDBAdapter.open();
        Cursor lTaskCursor = mDBAdapter.fetchTaskSum(mUserId, mMonDate.getText().toString(), mTueDate.getText().toString(), mWedDate.getText().toString(),
                mThuDate.getText().toString(), mFriDate.getText().toString(), mSatDate.getText().toString(),
                mSunDate.getText().toString());
        mDBAdapter.close();

        // A null or empty cursor leaves every cell as clearViews left it. The status download
        // below still runs either way.
        if (lTaskCursor != null) {
            if (lTaskCursor.moveToFirst()) {
                int lDateIndex = lTaskCursor.getColumnIndexOrThrow("task_date");
                int lShiftIndex = lTaskCursor.getColumnIndexOrThrow("shift");
                int lPointsIndex = lTaskCursor.getColumnIndexOrThrow("Points");
                do {
                    lDate = lTaskCursor.getString(lDateIndex);
                    lShift = lTaskCursor.getString(lShiftIndex);
                    lPoints = lTaskCursor.getString(lPointsIndex);
                    // The weekday comes from the row's own date, not from its position in the
                    // cursor. For example, a task_date that falls on a Thursday yields Thu and
                    // paints a Thursday cell. stringToDate requires the dd-MM-yyyy format here.
                    day = getDay(stringToDate(lDate));
                    lDayName = getDayfromint(day);
                    changeBackgroundAccordingly(lDayName, lShift, lPoints, lDate);
                } while (lTaskCursor.moveToNext());
            }
            lTaskCursor.close();
        }

        downloadCalendarforStatus();
    }

    /**
     * Second paint layer. It checks all 21 day and slot pairs, Monday to Sunday and open, mid and
     * close within each day, and gives each finished pair the solid green drawable on top of the
     * border from the first layer. parseDataTaskListEveryTime calls it after writing the latest
     * statuses.
     */
    private void setCompletedTAsks() {
        //===========================Monday ======================================================//
        setTasksBgOnMonCal("open");
        setTasksBgOnMonCal("mid");
        setTasksBgOnMonCal("close");

        //===========================Tuesday ======================================================//

        setTasksBgOnTueCal("open");
        setTasksBgOnTueCal("mid");
        setTasksBgOnTueCal("close");

        //===================================WednesDay================================================//
        setTasksBgOnWedCal("open");
        setTasksBgOnWedCal("mid");
        setTasksBgOnWedCal("close");

        //==================================Thursday=====================================================//

        setTasksBgOnThuCal("open");
        setTasksBgOnThuCal("mid");
        setTasksBgOnThuCal("close");

        //====================================Friday ======================================================//
        setTasksBgOnFriCal("open");
        setTasksBgOnFriCal("mid");
        setTasksBgOnFriCal("close");

        //===================================Satur Day ====================================================//

        setTasksBgOnSatCal("open");
        setTasksBgOnSatCal("mid");
        setTasksBgOnSatCal("close");

        //========================================Sunday ======================================================//

        setTasksBgOnSunCal("open");
        setTasksBgOnSunCal("mid");
        setTasksBgOnSunCal("close");

    }

    /**
     * Decides whether one Monday slot is finished. Rows are scanned in cursor order: a Pending row
     * sets the result to false and stops the scan, a Completed or Not Completed row sets it to
     * true, and any other status leaves it unchanged. So Completed then Pending gives false,
     * Completed then an unknown status gives true, and no rows give false.
     */
    private void setTasksBgOnMonCal(String slot) {

        mDBAdapter = new DataBase_Adapter(mContext);
        mDBAdapter.open();
        Cursor lTaskCursor = mDBAdapter.fetchTaskofDayAndSlot(mUserId, mMonDate.getText().toString(), slot);
        mDBAdapter.close();

        boolean lIsGreen = false;
        String lDayName = "";
        String lShift = "";
        String lPoints = "";

        if (lTaskCursor != null) {
            if (lTaskCursor.moveToFirst()) {
                int lDateIndex = lTaskCursor.getColumnIndexOrThrow("task_date");
                int lShiftIndex = lTaskCursor.getColumnIndexOrThrow("shift");
                int lPointsIndex = lTaskCursor.getColumnIndexOrThrow("Points");
                int lStatusIndex = lTaskCursor.getColumnIndex("Status");

                String lDate = "";
                String lStatus = "";
                do {
                    lDate = lTaskCursor.getString(lDateIndex);
                    lShift = lTaskCursor.getString(lShiftIndex);
                    lPoints = lTaskCursor.getString(lPointsIndex);
                    lStatus = lTaskCursor.getString(lStatusIndex);
                    int day = getDay(stringToDate(lDate));
                    lDayName = getDayfromint(day);

                    // The check is case-insensitive, so pending and PENDING also count. Because of
                    // the break, a single pending task keeps the whole slot out of the finished
                    // colour.
                    if (lStatus.equalsIgnoreCase("Pending")) {
                        lIsGreen = false;
                        break;
                    } else if (lStatus.equalsIgnoreCase("Completed") || lStatus.equalsIgnoreCase("Not Completed")) {
                        lIsGreen = true;
                    }
                } while (lTaskCursor.moveToNext());
            }
            lTaskCursor.close();

        }
        // Day name, shift and points come from the last row read. All rows share the queried date
        // and slot, so these values name this cell.
        if (lIsGreen) {
            changeBackgroundforCompletedTask(lDayName, lShift, lPoints);
        }
    }

    /**
     * Applies the same finished-slot rule as setTasksBgOnMonCal, using the Tuesday date label.
     */
    private void setTasksBgOnTueCal(String slot) {

        mDBAdapter = new DataBase_Adapter(mContext);
        mDBAdapter.open();
        Cursor lTaskCursor = mDBAdapter.fetchTaskofDayAndSlot(mUserId, mTueDate.getText().toString(), slot);
        mDBAdapter.close();
        boolean lIsGreen = false;
        String lDayName = "";
        String lShift = "";
        String lPoints = "";

        if (lTaskCursor != null) {
            if (lTaskCursor.moveToFirst()) {
                int lDateIndex = lTaskCursor.getColumnIndexOrThrow("task_date");
                int lShiftIndex = lTaskCursor.getColumnIndexOrThrow("shift");
                int lPointsIndex = lTaskCursor.getColumnIndexOrThrow("Points");
                int lStatusIndex = lTaskCursor.getColumnIndex("Status");

                String lDate = "";
                String lStatus = "";
                do {
                    lDate = lTaskCursor.getString(lDateIndex);
                    lShift = lTaskCursor.getString(lShiftIndex);
                    lPoints = lTaskCursor.getString(lPointsIndex);
                    lStatus = lTaskCursor.getString(lStatusIndex);
                    int day = getDay(stringToDate(lDate));
                    lDayName = getDayfromint(day);
                    if (lStatus.equalsIgnoreCase("Pending")) {
                        lIsGreen = false;
                        break;
                    } else if (lStatus.equalsIgnoreCase("Completed") || lStatus.equalsIgnoreCase("Not Completed")) {
                        lIsGreen = true;
                    }
                } while (lTaskCursor.moveToNext());
            }
            lTaskCursor.close();
            if (lIsGreen) {
                changeBackgroundforCompletedTask(lDayName, lShift, lPoints);
            }
        }

    }

    /**
     * Applies the same finished-slot rule as setTasksBgOnMonCal, using the Wednesday date label.
     */
    private void setTasksBgOnWedCal(String slot) {

        mDBAdapter = new DataBase_Adapter(mContext);
        mDBAdapter.open();
        Cursor lTaskCursor = mDBAdapter.fetchTaskofDayAndSlot(mUserId, mWedDate.getText().toString(), slot);
        mDBAdapter.close();


        boolean lIsGreen = false;
        String lDayName = "";
        String lShift = "";
        String lPoints = "";

        if (lTaskCursor != null) {
            if (lTaskCursor.moveToFirst()) {
                int lDateIndex = lTaskCursor.getColumnIndexOrThrow("task_date");
                int lShiftIndex = lTaskCursor.getColumnIndexOrThrow("shift");
                int lPointsIndex = lTaskCursor.getColumnIndexOrThrow("Points");
                int lStatusIndex = lTaskCursor.getColumnIndex("Status");

                String lDate = "";
                String lStatus = "";
                do {
                    lDate = lTaskCursor.getString(lDateIndex);
                    lShift = lTaskCursor.getString(lShiftIndex);
                    lPoints = lTaskCursor.getString(lPointsIndex);
                    lStatus = lTaskCursor.getString(lStatusIndex);
                    int day = getDay(stringToDate(lDate));
                    lDayName = getDayfromint(day);
                    if (lStatus.equalsIgnoreCase("Pending")) {
                        lIsGreen = false;
                        break;
                    } else if (lStatus.equalsIgnoreCase("Completed") || lStatus.equalsIgnoreCase("Not Completed")) {
                        lIsGreen = true;
                    }

                } while (lTaskCursor.moveToNext());
            }
            lTaskCursor.close();
            if (lIsGreen) {
                changeBackgroundforCompletedTask(lDayName, lShift, lPoints);
            }
        }
    }

    /**
     * Applies the same finished-slot rule as setTasksBgOnMonCal, using the Thursday date label.
     */
    private void setTasksBgOnThuCal(String slot) {

        mDBAdapter = new DataBase_Adapter(mContext);
        mDBAdapter.open();
        Cursor lTaskCursor = mDBAdapter.fetchTaskofDayAndSlot(mUserId, mThuDate.getText().toString(), slot);
        mDBAdapter.close();

        boolean lIsGreen = false;
        String lDayName = "";
        String lShift = "";
        String lPoints = "";

        if (lTaskCursor != null) {
            if (lTaskCursor.moveToFirst()) {
                int lDateIndex = lTaskCursor.getColumnIndexOrThrow("task_date");
                int lShiftIndex = lTaskCursor.getColumnIndexOrThrow("shift");
                int lPointsIndex = lTaskCursor.getColumnIndexOrThrow("Points");
                int lStatusIndex = lTaskCursor.getColumnIndex("Status");

                String lDate = "";
                String lStatus = "";
                do {
                    lDate = lTaskCursor.getString(lDateIndex);
                    lShift = lTaskCursor.getString(lShiftIndex);
                    lPoints = lTaskCursor.getString(lPointsIndex);
                    lStatus = lTaskCursor.getString(lStatusIndex);
                    int day = getDay(stringToDate(lDate));
                    lDayName = getDayfromint(day);
                    if (lStatus.equalsIgnoreCase("Pending")) {
                        lIsGreen = false;
                        break;
                    } else if (lStatus.equalsIgnoreCase("Completed") || lStatus.equalsIgnoreCase("Not Completed")) {
                        lIsGreen = true;
                    }
                } while (lTaskCursor.moveToNext());
            }
            lTaskCursor.close();
            if (lIsGreen) {
                changeBackgroundforCompletedTask(lDayName, lShift, lPoints);
            }
        }
    }

    /**
     * Applies the same finished-slot rule as setTasksBgOnMonCal, using the Friday date label.
     */
    private void setTasksBgOnFriCal(String slot) {

        mDBAdapter = new DataBase_Adapter(mContext);
        mDBAdapter.open();
        Cursor lTaskCursor = mDBAdapter.fetchTaskofDayAndSlot(mUserId, mFriDate.getText().toString(), slot);
        mDBAdapter.close();
        boolean lIsGreen = false;
        String lDayName = "";
        String lShift = "";
        String lPoints = "";

        if (lTaskCursor != null) {
            if (lTaskCursor.moveToFirst()) {
                int lDateIndex = lTaskCursor.getColumnIndexOrThrow("task_date");
                int lShiftIndex = lTaskCursor.getColumnIndexOrThrow("shift");
                int lPointsIndex = lTaskCursor.getColumnIndexOrThrow("Points");
                int lStatusIndex = lTaskCursor.getColumnIndex("Status");

                String lDate = "";
                String lStatus = "";
                do {
                    lDate = lTaskCursor.getString(lDateIndex);
                    lShift = lTaskCursor.getString(lShiftIndex);
                    lPoints = lTaskCursor.getString(lPointsIndex);
                    lStatus = lTaskCursor.getString(lStatusIndex);
                    int day = getDay(stringToDate(lDate));
                    lDayName = getDayfromint(day);
                    if (lStatus.equalsIgnoreCase("Pending")) {
                        lIsGreen = false;
                        break;
                    } else if (lStatus.equalsIgnoreCase("Completed") || lStatus.equalsIgnoreCase("Not Completed")) {
                        lIsGreen = true;
                    }
                } while (lTaskCursor.moveToNext());
            }
            lTaskCursor.close();
            if (lIsGreen) {
                changeBackgroundforCompletedTask(lDayName, lShift, lPoints);
            }

        }
    }

    /**
     * Applies the same finished-slot rule as setTasksBgOnMonCal, using the Saturday date label.
     */
    private void setTasksBgOnSatCal(String slot) {

        mDBAdapter = new DataBase_Adapter(mContext);
        mDBAdapter.open();
        Cursor lTaskCursor = mDBAdapter.fetchTaskofDayAndSlot(mUserId, mSatDate.getText().toString(), slot);
        mDBAdapter.close();

        boolean lIsGreen = false;
        String lDayName = "";
        String lShift = "";
        String lPoints = "";

        if (lTaskCursor != null) {
            if (lTaskCursor.moveToFirst()) {
                int lDateIndex = lTaskCursor.getColumnIndexOrThrow("task_date");
                int lShiftIndex = lTaskCursor.getColumnIndexOrThrow("shift");
                int lPointsIndex = lTaskCursor.getColumnIndexOrThrow("Points");
                int lStatusIndex = lTaskCursor.getColumnIndex("Status");

                String lDate = "";
                String lStatus = "";
                do {
                    lDate = lTaskCursor.getString(lDateIndex);
                    lShift = lTaskCursor.getString(lShiftIndex);
                    lPoints = lTaskCursor.getString(lPointsIndex);
                    lStatus = lTaskCursor.getString(lStatusIndex);
                    int day = getDay(stringToDate(lDate));
                    lDayName = getDayfromint(day);
                    if (lStatus.equalsIgnoreCase("Pending")) {
                        lIsGreen = false;
                        break;
                    } else if (lStatus.equalsIgnoreCase("Completed") || lStatus.equalsIgnoreCase("Not Completed")) {
                        lIsGreen = true;
                    }
                } while (lTaskCursor.moveToNext());
            }
            lTaskCursor.close();
            if (lIsGreen) {
                changeBackgroundforCompletedTask(lDayName, lShift, lPoints);
            }
        }
    }

    /**
     * Applies the same finished-slot rule as setTasksBgOnMonCal, using the Sunday date label.
     */
    private void setTasksBgOnSunCal(String slot) {

        mDBAdapter = new DataBase_Adapter(mContext);
        mDBAdapter.open();
        Cursor lTaskCursor = mDBAdapter.fetchTaskofDayAndSlot(mUserId, mSunDate.getText().toString(), slot);
        mDBAdapter.close();
        boolean lIsGreen = false;
        String lDayName = "";
        String lShift = "";
        String lPoints = "";

        if (lTaskCursor != null) {
            if (lTaskCursor.moveToFirst()) {
                int lDateIndex = lTaskCursor.getColumnIndexOrThrow("task_date");
                int lShiftIndex = lTaskCursor.getColumnIndexOrThrow("shift");
                int lPointsIndex = lTaskCursor.getColumnIndexOrThrow("Points");
                int lStatusIndex = lTaskCursor.getColumnIndex("Status");

                String lDate = "";
                String lStatus = "";
                do {
                    lDate = lTaskCursor.getString(lDateIndex);
                    lShift = lTaskCursor.getString(lShiftIndex);
                    lPoints = lTaskCursor.getString(lPointsIndex);
                    lStatus = lTaskCursor.getString(lStatusIndex);
                    int day = getDay(stringToDate(lDate));
                    lDayName = getDayfromint(day);
                    if (lStatus.equalsIgnoreCase("Pending")) {
                        lIsGreen = false;
                        break;
                    } else if (lStatus.equalsIgnoreCase("Completed") || lStatus.equalsIgnoreCase("Not Completed")) {
                        lIsGreen = true;
                    }
                } while (lTaskCursor.moveToNext());
            }
            lTaskCursor.close();
            if (lIsGreen) {
                changeBackgroundforCompletedTask(lDayName, lShift, lPoints);
            }
        }

    }

    /**
     * Formats today as yyyy-MM-dd and replaces the day with 01, so YYYY-MM-17 becomes YYYY-MM-01.
     * If an exception occurs, the result is either the full formatted date or an empty string,
     * depending on where it was thrown.
     */
    private String getFirstDayOfMonth() {

        String date = "";
        Calendar calendar = Calendar.getInstance();
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            date = dateFormat.format(calendar.getTime());
            String[] dates = date.split("-");
            if (dates != null && dates.length > 0) {
                date = dates[0] + "-" + dates[1] + "-01";
            }
        } catch (Exception lExp) {
        }

        return date;
    }

    /**
     * Moves today to the month's actual last day and formats it as yyyy-MM-dd. getActualMaximum
     * handles 28-, 29-, 30- and 31-day months, including leap years.
     */
    private static String getLastDayOfMonth() {

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = dateFormat.format(cal.getTime());

        return date;
    }

    /**
     * Fetches the current month only when the local task table reports a count of zero, so an
     * existing local schedule is not reloaded on every open. The reply goes to parseDataTaskList,
     * which inserts the tasks and redraws the grid.
     */
    private void downloadCalendar() {

        int taskCount = getTaskCount();
        if (taskCount == 0) {
            String startDate = getFirstDayOfMonth();
            String endDate = getLastDayOfMonth();
            System.out.println(endDate);

            try {
                JSONObject lObj = new JSONObject();
                lObj.put("StartTime", startDate);
                lObj.put("EndTime", endDate);
                lObj.put("Email", mUserId);
                new AsyncTaskCalendar().execute(lObj.toString());
            } catch (Exception lExp) {
            }
        }
    }

    /**
     * Unlike downloadCalendar, this runs on every setTasksOnCal call, whatever the stored count.
     * The range is always the current calendar month, even when the grid shows a week in another
     * month, so statuses for shown dates outside this month are not refreshed here.
     */
    private void downloadCalendarforStatus() {

        String startDate = getFirstDayOfMonth();
        String endDate = getLastDayOfMonth();
        System.out.println(endDate);

        try {
            JSONObject lObj = new JSONObject();
            lObj.put("StartTime", startDate);
            lObj.put("EndTime", endDate);
            lObj.put("Email", mUserId);
            new AsyncTaskCalendarEveryTime().execute(lObj.toString());
        } catch (Exception lExp) {
        }

    }

    /**
     * Reads the Count column from fetchTasksCount; if several rows come back, the last one wins. A
     * null or empty cursor yields zero, which makes downloadCalendar fetch from the server.
     */
    private int getTaskCount() {
        int count = 0;
        if (mDBAdapter == null) {
            mDBAdapter = new DataBase_Adapter(mContext);
        }
        mDBAdapter.open();
        Cursor lTaskCursor = mDBAdapter.fetchTasksCount();
        mDBAdapter.close();

        if (lTaskCursor != null) {
            if (lTaskCursor.moveToFirst()) {
                int lCountIndex = lTaskCursor.getColumnIndexOrThrow("Count");
                do {
                    count = lTaskCursor.getInt(lCountIndex);
                } while (lTaskCursor.moveToNext());
            }
            lTaskCursor.close();
        }

        return count;
    }

    /**
     * First paint layer for one task row. The cell matching the day name and shift, both compared
     * case-insensitively, gets the green border and the number of tasks for that date and shift.
     * Nothing is painted unless the Audit singleton holds a MyCalendarModel, and an unknown day or
     * shift matches no branch.
     */
    private void changeBackgroundAccordingly(String day, String shift, String points, String lDate) {
        Audit lAudit = Audit.getSingletonInstance();
        if (lAudit != null) {
            MyCalendarModel lCal = lAudit.getMyCalendarModel();
            if (lCal != null) {
                // The drawable is loaded once per call and shared by whichever cell matches.
                Drawable greenDrawable = getResources().getDrawable(R.drawable.cellborder_withgreen);

                if (day.equalsIgnoreCase("mon") && shift.equalsIgnoreCase("open")) {
                    mMonOpen.setBackgroundDrawable(greenDrawable);
                    // The text is a fresh count from getTaskCount for this date and shift; for
                    // example, three stored tasks show 3. Repeated summary rows for the same slot
                    // just write the same value again.
                    mMonOpen.setText("" + getTaskCount(shift, lDate));
                }
                if (day.equalsIgnoreCase("mon") && shift.equalsIgnoreCase("mid")) {
                    mMonMid.setBackgroundDrawable(greenDrawable);
                    mMonMid.setText("" + getTaskCount(shift, lDate));
                }
                if (day.equalsIgnoreCase("mon") && shift.equalsIgnoreCase("close")) {
                    mMonClose.setBackgroundDrawable(greenDrawable);
                    mMonClose.setText("" + getTaskCount(shift, lDate));
                }
                if (day.equalsIgnoreCase("Tue") && shift.equalsIgnoreCase("open")) {
                    mTueOpen.setBackgroundDrawable(greenDrawable);
                    mTueOpen.setText("" + getTaskCount(shift, lDate));
                }
                if (day.equalsIgnoreCase("Tue") && shift.equalsIgnoreCase("mid")) {
                    mTueMid.setBackgroundDrawable(greenDrawable);
                    mTueMid.setText("" + getTaskCount(shift, lDate));
                }
                if (day.equalsIgnoreCase("Tue") && shift.equalsIgnoreCase("close")) {
                    mTueClose.setBackgroundDrawable(greenDrawable);
                    mTueClose.setText("" + getTaskCount(shift, lDate));
                }

                if (day.equalsIgnoreCase("Wed") && shift.equalsIgnoreCase("open")) {
                    mWedOpen.setBackgroundDrawable(greenDrawable);
                    mWedOpen.setText("" + getTaskCount(shift, lDate));
                }
                if (day.equalsIgnoreCase("Wed") && shift.equalsIgnoreCase("mid")) {
                    mWedMid.setBackgroundDrawable(greenDrawable);
                    mWedMid.setText("" + getTaskCount(shift, lDate));
                }

                if (day.equalsIgnoreCase("Wed") && shift.equalsIgnoreCase("close")) {
                    mWedClose.setBackgroundDrawable(greenDrawable);
                    mWedClose.setText("" + getTaskCount(shift, lDate));
                }

                if (day.equalsIgnoreCase("Thu") && shift.equalsIgnoreCase("open")) {
                    mThuOpen.setBackgroundDrawable(greenDrawable);
                    mThuOpen.setText("" + getTaskCount(shift, lDate));
                }
                if (day.equalsIgnoreCase("Thu") && shift.equalsIgnoreCase("mid")) {
                    mThuMid.setBackgroundDrawable(greenDrawable);
                    mThuMid.setText("" + getTaskCount(shift, lDate));
                }
                if (day.equalsIgnoreCase("Thu") && shift.equalsIgnoreCase("close")) {
                    mThuClose.setBackgroundDrawable(greenDrawable);
                    mThuClose.setText("" + getTaskCount(shift, lDate));
                }

                if (day.equalsIgnoreCase("Fri") && shift.equalsIgnoreCase("open")) {
                    mFriOpen.setBackgroundDrawable(greenDrawable);
                    mFriOpen.setText("" + getTaskCount(shift, lDate));
                }
                if (day.equalsIgnoreCase("Fri") && shift.equalsIgnoreCase("mid")) {
                    mFriMid.setBackgroundDrawable(greenDrawable);
                    mFriMid.setText("" + getTaskCount(shift, lDate));
                }
                if (day.equalsIgnoreCase("Fri") && shift.equalsIgnoreCase("close")) {
                    mFriClose.setBackgroundDrawable(greenDrawable);
                    mFriClose.setText("" + getTaskCount(shift, lDate));
                }

                if (day.equalsIgnoreCase("Sat") && shift.equalsIgnoreCase("open")) {
                    mSatOpen.setBackgroundDrawable(greenDrawable);
                    mSatOpen.setText("" + getTaskCount(shift, lDate));
                }
                if (day.equalsIgnoreCase("Sat") && shift.equalsIgnoreCase("mid")) {
                    mSatMid.setBackgroundDrawable(greenDrawable);
                    mSatMid.setText("" + getTaskCount(shift, lDate));
                }
                if (day.equalsIgnoreCase("Sat") && shift.equalsIgnoreCase("close")) {
                    mSatClose.setBackgroundDrawable(greenDrawable);
                    mSatClose.setText("" + getTaskCount(shift, lDate));
                }

                if (day.equalsIgnoreCase("Sun") && shift.equalsIgnoreCase("open")) {
                    mSunOpen.setBackgroundDrawable(greenDrawable);
                    mSunOpen.setText("" + getTaskCount(shift, lDate));
                }
                if (day.equalsIgnoreCase("Sun") && shift.equalsIgnoreCase("mid")) {
                    mSunMid.setBackgroundDrawable(greenDrawable);
                    mSunMid.setText("" + getTaskCount(shift, lDate));
                }
                if (day.equalsIgnoreCase("Sun") && shift.equalsIgnoreCase("close")) {
                    mSunClose.setBackgroundDrawable(greenDrawable);
                    mSunClose.setText("" + getTaskCount(shift, lDate));
                }

            }
        }
    }

    /**
     * Second layer. Day and shift are matched the same way as in changeBackgroundAccordingly, but
     * the cell gets the solid green drawable and its text is left alone, so the count from the
     * first layer stays visible.
     */
    private void changeBackgroundforCompletedTask(String day, String shift, String points) {
        Audit lAudit = Audit.getSingletonInstance();
        if (lAudit != null) {
            MyCalendarModel lCal = lAudit.getMyCalendarModel();
            if (lCal != null) {
                Drawable greenDrawable = getResources().getDrawable(R.drawable.cellborder_withgreencolor);

                if (day.equalsIgnoreCase("mon") && shift.equalsIgnoreCase("open")) {
                    mMonOpen.setBackgroundDrawable(greenDrawable);
                }
                if (day.equalsIgnoreCase("mon") && shift.equalsIgnoreCase("mid")) {
                    mMonMid.setBackgroundDrawable(greenDrawable);

                }
                if (day.equalsIgnoreCase("mon") && shift.equalsIgnoreCase("close")) {
                    mMonClose.setBackgroundDrawable(greenDrawable);

                }
                if (day.equalsIgnoreCase("Tue") && shift.equalsIgnoreCase("open")) {
                    mTueOpen.setBackgroundDrawable(greenDrawable);

                }
                if (day.equalsIgnoreCase("Tue") && shift.equalsIgnoreCase("mid")) {
                    mTueMid.setBackgroundDrawable(greenDrawable);

                }
                if (day.equalsIgnoreCase("Tue") && shift.equalsIgnoreCase("close")) {
                    mTueClose.setBackgroundDrawable(greenDrawable);

                }

                if (day.equalsIgnoreCase("Wed") && shift.equalsIgnoreCase("open")) {
                    mWedOpen.setBackgroundDrawable(greenDrawable);

                }
                if (day.equalsIgnoreCase("Wed") && shift.equalsIgnoreCase("mid")) {
                    mWedMid.setBackgroundDrawable(greenDrawable);

                }

                if (day.equalsIgnoreCase("Wed") && shift.equalsIgnoreCase("close")) {
                    mWedClose.setBackgroundDrawable(greenDrawable);

                }

                if (day.equalsIgnoreCase("Thu") && shift.equalsIgnoreCase("open")) {
                    mThuOpen.setBackgroundDrawable(greenDrawable);

                }
                if (day.equalsIgnoreCase("Thu") && shift.equalsIgnoreCase("mid")) {
                    mThuMid.setBackgroundDrawable(greenDrawable);

                }
                if (day.equalsIgnoreCase("Thu") && shift.equalsIgnoreCase("close")) {
                    mThuClose.setBackgroundDrawable(greenDrawable);

                }

                if (day.equalsIgnoreCase("Fri") && shift.equalsIgnoreCase("open")) {
                    mFriOpen.setBackgroundDrawable(greenDrawable);

                }
                if (day.equalsIgnoreCase("Fri") && shift.equalsIgnoreCase("mid")) {
                    mFriMid.setBackgroundDrawable(greenDrawable);

                }
                if (day.equalsIgnoreCase("Fri") && shift.equalsIgnoreCase("close")) {
                    mFriClose.setBackgroundDrawable(greenDrawable);

                }

                if (day.equalsIgnoreCase("Sat") && shift.equalsIgnoreCase("open")) {
                    mSatOpen.setBackgroundDrawable(greenDrawable);

                }
                if (day.equalsIgnoreCase("Sat") && shift.equalsIgnoreCase("mid")) {
                    mSatMid.setBackgroundDrawable(greenDrawable);

                }
                if (day.equalsIgnoreCase("Sat") && shift.equalsIgnoreCase("close")) {
                    mSatClose.setBackgroundDrawable(greenDrawable);

                }

                if (day.equalsIgnoreCase("Sun") && shift.equalsIgnoreCase("open")) {
                    mSunOpen.setBackgroundDrawable(greenDrawable);

                }
                if (day.equalsIgnoreCase("Sun") && shift.equalsIgnoreCase("mid")) {
                    mSunMid.setBackgroundDrawable(greenDrawable);

                }
                if (day.equalsIgnoreCase("Sun") && shift.equalsIgnoreCase("close")) {
                    mSunClose.setBackgroundDrawable(greenDrawable);

                }

            }
        }
    }

    /**
     * Maps Calendar.DAY_OF_WEEK values to the three-letter names the painting methods match
     * against. Any other number returns null.
     */
    public String getDayfromint(int day) {
        String lDay = null;
        switch (day) {
            case Calendar.SUNDAY:
                lDay = "Sun";
                break;
            case Calendar.MONDAY:
                lDay = "Mon";
                break;
            case Calendar.TUESDAY:
                lDay = "Tue";
                break;
            case Calendar.WEDNESDAY:
                lDay = "Wed";
                break;
            case Calendar.THURSDAY:
                lDay = "Thu";
                break;
            case Calendar.FRIDAY:
                lDay = "Fri";
                break;
            case Calendar.SATURDAY:
                lDay = "Sat";
                break;
        }
        return lDay;

    }

    /**
     * Returns DAY_OF_WEEK from a default Calendar, where Sunday is 1 and Saturday is 7. This
     * numbering does not depend on the Monday-first setting used for the grid.
     */
    public static int getDay(Date date) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Parses dd-MM-yyyy text. Parse errors are swallowed and null is returned.
     */
    private Date stringToDate(String strDate) {
        Date date = null;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            date = dateFormat.parse(strDate);
            System.out.println(date);
        } catch (Exception lExp) {
        }
        return date;
    }

    /**
     * Reads the calendar.xml asset and copies the Open, Mid and Close text of each day element
     * into a new MyCalendarModel, which then replaces the model on the Audit singleton. The day
     * tags are Mon, Tue, Wed, Thur, Fri, Sat and Sun, and if a tag appears more than once the last
     * element wins. If reading fails partway, the model holds only the days set so far and is
     * still stored.
     */
    private void parseAndSetValues() {

        Audit lAudit = Audit.getSingletonInstance();
        MyCalendarModel lCal = new MyCalendarModel();
        InputStream is = null;
        try {
            is = mContext.getAssets().open("calendar.xml");
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(is);

            Element element = doc.getDocumentElement();
            // normalize merges adjacent text nodes, so the first child that getValue reads holds
            // the whole text of each element.
            element.normalize();

            NodeList lScheduleList = doc.getElementsByTagName("Mon");
            for (int i = 0; i < lScheduleList.getLength(); i++) {

                Node node = lScheduleList.item(i);

                if (node.getNodeType() == Node.ELEMENT_NODE) {

                    Element element2 = (Element) node;

                    lCal.setmMonOpen(getValue("Open", element2));
                    lCal.setmMonMid(getValue("Mid", element2));
                    lCal.setmMonClose(getValue("Close", element2));

                }
            }

            lScheduleList = doc.getElementsByTagName("Tue");
            for (int i = 0; i < lScheduleList.getLength(); i++) {

                Node node = lScheduleList.item(i);

                if (node.getNodeType() == Node.ELEMENT_NODE) {

                    Element element2 = (Element) node;

                    lCal.setmTueOpen(getValue("Open", element2));
                    lCal.setmTueMid(getValue("Mid", element2));
                    lCal.setmTueClose(getValue("Close", element2));

                }
            }

            lScheduleList = doc.getElementsByTagName("Wed");
            for (int i = 0; i < lScheduleList.getLength(); i++) {

                Node node = lScheduleList.item(i);

                if (node.getNodeType() == Node.ELEMENT_NODE) {

                    Element element2 = (Element) node;

                    lCal.setmWedOpen(getValue("Open", element2));
                    lCal.setmWedMid(getValue("Mid", element2));
                    lCal.setmWedClose(getValue("Close", element2));

                }
            }
            // In the asset, Thursday's element is named Thur, unlike the three-letter names used
            // everywhere else.
            lScheduleList = doc.getElementsByTagName("Thur");
            for (int i = 0; i < lScheduleList.getLength(); i++) {

                Node node = lScheduleList.item(i);

                if (node.getNodeType() == Node.ELEMENT_NODE) {

                    Element element2 = (Element) node;

                    lCal.setmThuOpen(getValue("Open", element2));
                    lCal.setmThuMid(getValue("Mid", element2));
                    lCal.setmThuClose(getValue("Close", element2));

                }
            }
            lScheduleList = doc.getElementsByTagName("Fri");
            for (int i = 0; i < lScheduleList.getLength(); i++) {

                Node node = lScheduleList.item(i);

                if (node.getNodeType() == Node.ELEMENT_NODE) {

                    Element element2 = (Element) node;

                    lCal.setmFriOpen(getValue("Open", element2));
                    lCal.setmFriMid(getValue("Mid", element2));
                    lCal.setmFriClose(getValue("Close", element2));

                }
            }

            lScheduleList = doc.getElementsByTagName("Sat");
            for (int i = 0; i < lScheduleList.getLength(); i++) {

                Node node = lScheduleList.item(i);

                if (node.getNodeType() == Node.ELEMENT_NODE) {

                    Element element2 = (Element) node;

                    lCal.setmSatOpen(getValue("Open", element2));
                    lCal.setmSatMid(getValue("Mid", element2));
                    lCal.setmSatClose(getValue("Close", element2));

                }
            }
            lScheduleList = doc.getElementsByTagName("Sun");
            for (int i = 0; i < lScheduleList.getLength(); i++) {

                Node node = lScheduleList.item(i);

                if (node.getNodeType() == Node.ELEMENT_NODE) {

                    Element element2 = (Element) node;

                    lCal.setmSunOpen(getValue("Open", element2));
                    lCal.setmSunMid(getValue("Mid", element2));
                    lCal.setmSunClose(getValue("Close", element2));

                }
            }

        } catch (Exception lExp) {
        } finally {
            // The stream is closed in finally whether parsing succeeded or not; a failure while
            // closing is ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException lExp) {
                }
            }
        }
        lAudit.setMyCalendarModel(lCal);
    }

    /**
     * Returns the text of the first descendant element with the given tag, taken from that
     * element's first child node; for Open wrapping the text 5, it returns 5.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodeList = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodeList.item(0);
        return node.getNodeValue();
    }

    /**
     * Binds every view field to the inflated layout. It must run after mRootView is set and before
     * any listener or paint method touches a view.
     */
    private void instantiateViews() {
        mMonOpen = (TextView) mRootView.findViewById(R.id.Monopen);
        mMonMid = (TextView) mRootView.findViewById(R.id.MonMid);
        mMonClose = (TextView) mRootView.findViewById(R.id.MonClose);
        mMonDate = (TextView) mRootView.findViewById(R.id.monDate);

        mTueOpen = (TextView) mRootView.findViewById(R.id.TueOpen);
        mTueMid = (TextView) mRootView.findViewById(R.id.TueMid);
        mTueClose = (TextView) mRootView.findViewById(R.id.TueClose);
        mTueDate = (TextView) mRootView.findViewById(R.id.tueDate);

        mWedOpen = (TextView) mRootView.findViewById(R.id.WedOpen);
        mWedMid = (TextView) mRootView.findViewById(R.id.WedMid);
        mWedClose = (TextView) mRootView.findViewById(R.id.WedClose);
        mWedDate = (TextView) mRootView.findViewById(R.id.wedDate);

        mThuOpen = (TextView) mRootView.findViewById(R.id.ThuOpen);
        mThuMid = (TextView) mRootView.findViewById(R.id.ThuMid);
        mThuClose = (TextView) mRootView.findViewById(R.id.ThuClose);
        mThuDate = (TextView) mRootView.findViewById(R.id.thuDate);

        mFriOpen = (TextView) mRootView.findViewById(R.id.FriOpen);
        mFriMid = (TextView) mRootView.findViewById(R.id.FriMid);
        mFriClose = (TextView) mRootView.findViewById(R.id.FriClose);
        mFriDate = (TextView) mRootView.findViewById(R.id.friDate);

        mSatOpen = (TextView) mRootView.findViewById(R.id.SatOpen);
        mSatMid = (TextView) mRootView.findViewById(R.id.SatMid);
        mSatClose = (TextView) mRootView.findViewById(R.id.SatClose);
        mSatDate = (TextView) mRootView.findViewById(R.id.satDate);

        mSunOpen = (TextView) mRootView.findViewById(R.id.SunOpen);
        mSunMid = (TextView) mRootView.findViewById(R.id.SunMid);
        mSunClose = (TextView) mRootView.findViewById(R.id.SunClose);
        mSunDate = (TextView) mRootView.findViewById(R.id.sunDate);

        mPrevBtn = (Button) mRootView.findViewById(R.id.prevBtn);
        mNextBtn = (Button) mRootView.findViewById(R.id.nextBtn);
        mMon = (TextView) mRootView.findViewById(R.id.Mon);
        mTue = (TextView) mRootView.findViewById(R.id.Tue);
        mWed = (TextView) mRootView.findViewById(R.id.Wed);
        mThu = (TextView) mRootView.findViewById(R.id.Thu);
        mFri = (TextView) mRootView.findViewById(R.id.Fri);
        mSat = (TextView) mRootView.findViewById(R.id.Sat);
        mSun = (TextView) mRootView.findViewById(R.id.Sun);

        mHomeBtn = (Button) mRootView.findViewById(R.id.homeBtn);
        mHomeIconBtn = (Button) mRootView.findViewById(R.id.homeBtnImg);
        mWeekBtn = (Button) mRootView.findViewById(R.id.weekCal);
        mMonthBtn = (Button) mRootView.findViewById(R.id.monthCal);
        mSubmitBtn = (Button) mRootView.findViewById(R.id.submitButton);

    }

    /*****************
     * Calendar methods **********************************************************************************
     */
    private void setPrevWeek() {
        // Does nothing until setWeeks or setMonth has created the cursor.
        if (calendar != null) {
            // setDates() has already moved the calendar one week ahead
            // The calendar sits on the Monday after the shown week, so going back two weeks lands
            // on the week before the shown one, also across the start of a year.
            calendar.add(Calendar.WEEK_OF_YEAR, -2);

            calendar.get(Calendar.WEEK_OF_YEAR);
            // Setting Monday as both the first day of the week and the DAY_OF_WEEK keeps the
            // cursor on a Monday before setDates writes the seven days.
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            setDates();
        }
    }

    /**
     * setDates leaves the cursor on the next Monday, so reading and writing WEEK_OF_MONTH and
     * setting Monday keep it in place. setDates then shows the following week and advances the
     * cursor again.
     */
    private void setNextWeek() {
        if (calendar != null) {
            // setDates() has already moved the calendar to the following week
            int weekOfMonth = calendar.get(Calendar.WEEK_OF_MONTH);
            calendar.set(Calendar.WEEK_OF_MONTH, weekOfMonth);
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            setDates();
        }
    }

    /**
     * Starts from now, treats Monday as the first day of the week and moves the cursor to that
     * week's Monday. setDates then writes Monday through Sunday and leaves the cursor on the next
     * Monday.
     */
    private void setWeeks() {

        format = new SimpleDateFormat("dd-MM-yyyy");
        calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        setDates();

    }

    /**
     * Month mode starts one month after today and shows the Monday-first week containing that day.
     * Adding a month clamps the day to the target month's length, so a day 31 lands on day 30 in a
     * 30-day month.
     */
    private void setMonth() {
        mCalWise = "Month";
        format = new SimpleDateFormat("dd-MM-yyyy");
        calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, 1);
        calendar.get(Calendar.MONTH);
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        setDates();

    }

    /**
     * Writes seven consecutive days, starting at the cursor, into the Monday to Sunday labels,
     * advancing the cursor one day each time, so it ends seven days later on the next Monday.
     * Adding to DATE crosses month and year ends; a week starting on the 29th of a 31-day month
     * runs 29, 30, 31, 01, 02, 03, 04.
     */
    private void setDates() {

        String[] days = new String[7];

        for (int dayCount = 0; dayCount < days.length; dayCount++) {

            days[dayCount] = format.format(calendar.getTime());

            switch (dayCount) {
                case 0:
                    mMonDate.setText(days[dayCount]);
                    break;
                case 1:
                    mTueDate.setText(days[dayCount]);
                    break;
                case 2:
                    mWedDate.setText(days[dayCount]);
                    break;
                case 3:
                    mThuDate.setText(days[dayCount]);
                    break;
                case 4:
                    mFriDate.setText(days[dayCount]);
                    break;
                case 5:
                    mSatDate.setText(days[dayCount]);
                    break;
                case 6:
                    mSunDate.setText(days[dayCount]);
                    break;
                default:
                    break;
            }


            calendar.add(Calendar.DATE, 1);
        }
    }

    /**
     * Resets all 21 slot cells: the open and close rows get the gray border, the mid row gets the
     * plain border, and every text is emptied. Painting only adds colour, so without this call the
     * cells of the previous week would keep their green and their counts.
     */
    private void clearViews() {
        Drawable grayDrawable = getResources().getDrawable(R.drawable.cellborder_withgray);
        Drawable whiteDrawable = getResources().getDrawable(R.drawable.cellborder);
        mMonOpen.setBackgroundDrawable(grayDrawable);
        mMonOpen.setText("");
        mTueOpen.setBackgroundDrawable(grayDrawable);
        mTueOpen.setText("");
        mWedOpen.setBackgroundDrawable(grayDrawable);
        mWedOpen.setText("");
        mThuOpen.setBackgroundDrawable(grayDrawable);
        mThuOpen.setText("");
        mFriOpen.setBackgroundDrawable(grayDrawable);
        mFriOpen.setText("");
        mSatOpen.setBackgroundDrawable(grayDrawable);
        mSatOpen.setText("");
        mSunOpen.setBackgroundDrawable(grayDrawable);
        mSunOpen.setText("");

        mMonMid.setBackgroundDrawable(whiteDrawable);
        mMonMid.setText("");
        mTueMid.setBackgroundDrawable(whiteDrawable);
        mTueMid.setText("");
        mWedMid.setBackgroundDrawable(whiteDrawable);
        mWedMid.setText("");
        mThuMid.setBackgroundDrawable(whiteDrawable);
        mThuMid.setText("");
        mFriMid.setBackgroundDrawable(whiteDrawable);
        mFriMid.setText("");
        mSatMid.setBackgroundDrawable(whiteDrawable);
        mSatMid.setText("");
        mSunMid.setBackgroundDrawable(whiteDrawable);
        mSunMid.setText("");

        mMonClose.setBackgroundDrawable(grayDrawable);
        mMonClose.setText("");
        mTueClose.setBackgroundDrawable(grayDrawable);
        mTueClose.setText("");
        mWedClose.setBackgroundDrawable(grayDrawable);
        mWedClose.setText("");
        mThuClose.setBackgroundDrawable(grayDrawable);
        mThuClose.setText("");
        mFriClose.setBackgroundDrawable(grayDrawable);
        mFriClose.setText("");
        mSatClose.setBackgroundDrawable(grayDrawable);
        mSatClose.setText("");
        mSunClose.setBackgroundDrawable(grayDrawable);
        mSunClose.setText("");

    }

    class AsyncDownloadCalendarEveryTime extends AsyncTask<String, Void, String> {

        final Integer mTimeOut = 1000 * 100;
        ProgressDialog mDialog = new ProgressDialog(mContext);

        @Override
        protected void onPreExecute() {
            mDialog.setMessage("please wait.");
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null && mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }

        }
    }

    /**
     * Status refresh request. It posts the month range to the daily schedule endpoint and, when
     * Success is true, passes the reply to parseDataTaskListEveryTime, which updates the stored
     * tasks and paints finished slots.
     */
    private class AsyncTaskCalendarEveryTime extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... Url) {

            String JsonDATA = Url[0];
            String s = null;

            try {
                // The URL is the base address, /api/GRC/, the schedule method name and the session
                // token. The JSON body is sent unchanged through Utility.postDataWithoutToken. An
                // IOException, including a malformed URL, leaves the result null, which
                // onPostExecute ignores apart from hiding the loader.
                URL url = new URL(Constant.sURL + "/api/GRC/" + Constant.mgetUserDailySchedule + "/" + mToken);
                s = Utility.postDataWithoutToken(url.toString(), JsonDATA);
            } catch (IOException e) {
            }
            return s;
        }

        @Override
        protected void onPostExecute(String result) {

            // Utility reports a failed connection with the literal text Unable to connect. That
            // reply is shown as a snackbar instead of being parsed as JSON.
            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            }

            if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {
                try {
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject lJSonObj = new JSONObject(result);
                        if (lJSonObj != null) {
                            // Success is read as text, so both a JSON boolean and a string with
                            // the same text match. A missing key gives an empty string, and
                            // neither branch runs.
                            String lStatus = lJSonObj.optString("Success");
                            String lMsg = lJSonObj.optString("Message");
                            if (!TextUtils.isEmpty(lStatus) && lStatus.equalsIgnoreCase("false")) {
                                if (!TextUtils.isEmpty(lMsg)) {
                                    Utility.showToast(lMsg, mContext);
                                }

                                // A failure message containing expired, in any case, ends the
                                // session: the activity is finished and Utility.logOutExpired
                                // runs.
                                if (!TextUtils.isEmpty(lMsg) && lMsg.toLowerCase().contains("expired")) {
                                    HomeActivity lActivity = (HomeActivity) mContext;
                                    if (lActivity != null) {
                                        lActivity.finish();
                                    }
                                    Utility.logOutExpired(mContext);
                                }
                            } else if (!TextUtils.isEmpty(lStatus) && lStatus.equalsIgnoreCase("true")) {
                                parseDataTaskListEveryTime(result);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
            // Reached after any parse exception has been swallowed, so the loader shown in
            // onPreExecute is hidden even for a malformed reply.
            Utility.dismissLoader(mContext);
        }
    }

    class SoapAccessWebServiceTaskCalendar extends AsyncTask<String, Void, String> {

        final Integer mTimeOut = 1000 * 100;
        ProgressDialog mDialog = new ProgressDialog(mContext);

        @Override
        protected void onPreExecute() {
            mDialog.setMessage("please wait.");
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null && mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }

        }
    }

    /**
     * Modal message with one OK button. setCancelable(false) means Back and outside touches do not
     * close it; only OK does.
     */
    public void showAlert(String msg, Context context) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        builder1.setMessage(msg);
        builder1.setCancelable(false);
        builder1.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                });
        AlertDialog alert11 = builder1.create();
        alert11.show();

    }

    /**
     * First-load request, started by downloadCalendar only when no tasks are stored. It uses the
     * same endpoint and reply handling as AsyncTaskCalendarEveryTime, but when Success is true it
     * inserts the tasks through parseDataTaskList.
     */
    private class AsyncTaskCalendar extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... Url) {

            String JsonDATA = Url[0];
            String s = null;

            try {
                URL url = new URL(Constant.sURL + "/api/GRC/" + Constant.mgetUserDailySchedule + "/" + mToken);
                s = Utility.postDataWithoutToken(url.toString(), JsonDATA);
            } catch (IOException e) {
            }
            return s;
        }

        @Override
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
                                if (!TextUtils.isEmpty(lMsg)) {
                                    Utility.showToast(lMsg, mContext);
                                }

                                if (!TextUtils.isEmpty(lMsg) && lMsg.toLowerCase().contains("expired")) {
                                    HomeActivity lActivity = (HomeActivity) mContext;
                                    if (lActivity != null) {
                                        lActivity.finish();
                                    }
                                    Utility.logOutExpired(mContext);
                                }
                            } else if (!TextUtils.isEmpty(lStatus) && lStatus.equalsIgnoreCase("true")) {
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
     * Posts the submitted week to the save endpoint and reports the server's message either way.
     */
    private class AsyncTaskSaveCalendar extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... Url) {

            String JsonDATA = Url[0];
            String s = null;

            try {
                // The URL ends with the token and the mode. Submit only starts this task when the
                // mode is some spelling of week.
                URL url = new URL(Constant.sURL + "/api/GRC/" + Constant.mSaveUserDailySchedule + "/" + mToken + "/" + mCalWise);
                s = Utility.postDataWithoutToken(url.toString(), JsonDATA);
            } catch (IOException e) {
            }
            return s;
        }


        @Override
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
                                // Unlike the download tasks, this one shows the failure message as
                                // a toast without first checking that it is non-empty.
                                Utility.showToast(lMsg, mContext);
                                if (!TextUtils.isEmpty(lMsg) && lMsg.toLowerCase().contains("expired")) {
                                    HomeActivity lActivity = (HomeActivity) mContext;
                                    if (lActivity != null) {
                                        lActivity.finish();
                                    }
                                    Utility.logOutExpired(mContext);
                                }
                            } else if (!TextUtils.isEmpty(lStatus) && lStatus.equalsIgnoreCase("true")) {
                                // On success, the server's message is shown and
                                // Utility.popFragment is called with the host activity.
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
     * Expects Data to be an array whose first element is the task array. Each task's fields are
     * normalised and inserted with CreateTask. A missing key or a malformed time in any task
     * throws, and the outer catch then drops that task and every task after it.
     */
    private void parseDataTaskList(String lJSON) {

        try {
            JSONObject lMainObj = new JSONObject(lJSON);
            if (lMainObj != null) {

                // optJSONArray returns null when Data is missing or is not an array, and the
                // method then does nothing.
                JSONArray lDataArr = lMainObj.optJSONArray("Data");
                if (lDataArr != null) {
                    JSONArray lArr = lDataArr.optJSONArray(0);
                    if (lArr != null) {
                        for (int i = 0; i < lArr.length(); i++) {

                            JSONObject lJSONObj = lArr.optJSONObject(i);
                            if (lJSONObj != null) {

                                String lActivity = lJSONObj.getString("Activity").toString();
                                String lSlot = lJSONObj.getString("Slot").toString();
                                String lPoints = lJSONObj.getString("Points").toString();
                                String lStartTime = lJSONObj.getString("StartTime").toString();
                                String lTaskDate = "";
                                // StartTime is split on spaces into date, time and AM/PM. The date
                                // part is split on slashes and rebuilt as part3-part2-part1 for
                                // the pattern yyyy-d-M, so the first part is read as the month and
                                // the second as the day; 3/7/YYYY becomes YYYY-7-3 and then
                                // 07-03-YYYY in dd-MM-yyyy.
                                String[] lStr = lStartTime.split(" ");
                                if (lStr != null && lStr.length > 0) {
                                    String[] lStr1 = lStr[0].split("/");
                                    lTaskDate = Utility.parseScheduleDate(lStr1[2] + "-" + lStr1[1] + "-" + lStr1[0], "yyyy-d-M", "dd-MM-yyyy");
                                }
                                String[] lDates = lStartTime.split(" ");
                                if (lDates != null) {
                                    // The hour may have a single digit. 9:05:00 keeps its first
                                    // four characters, 9:05, and gains a leading zero, while
                                    // 10:30:00 keeps its first five, 10:30. The result, joined
                                    // with AM or PM, goes to Utility.parseScheduleTime with hh:mm
                                    // a as the input pattern and HH:mm as the output pattern.
                                    String[] Part = lDates[1].split(":");
                                    if (Part != null && Part.length > 0) {
                                        if (Part[0].length() < 2) {
                                            lStartTime = "0" + lDates[1].substring(0, 4);
                                        } else {
                                            lStartTime = lDates[1].substring(0, 5);
                                        }
                                        lStartTime = Utility.parseScheduleTime(lStartTime + " " + lDates[2], "hh:mm a", "HH:mm");
                                    }
                                }

                                String lEndTime = lJSONObj.getString("EndTime").toString();
                                // EndTime is normalised the same way into HH:mm; its date part is
                                // not used.
                                lDates = lEndTime.split(" ");
                                if (lDates != null) {
                                    String[] Part = lDates[1].split(":");
                                    if (Part != null && Part.length > 0) {
                                        if (Part[0].length() < 2) {
                                            lEndTime = "0" + lDates[1].substring(0, 4);
                                        } else {
                                            lEndTime = lDates[1].substring(0, 5);
                                        }
                                        lEndTime = Utility.parseScheduleTime(lEndTime + " " + lDates[2], "hh:mm a", "HH:mm");
                                    }
                                }

                                String lStatus = lJSONObj.getString("ActivityStatus").toString();
                                // Comments must be present, because getString throws without it,
                                // but its value is not kept.
                                lJSONObj.getString("Comments").toString();
                                String lOther = lJSONObj.getString("Other").toString();

                                // Store must be present as an object. An empty object leaves the
                                // store name and id null for CreateTask.
                                JSONObject lJSONObjStore = lJSONObj.getJSONObject("Store");
                                String lStoreName = null;
                                String lStoreId = null;
                                if (lJSONObjStore != null && lJSONObjStore.length() > 0) {
                                    lStoreName = lJSONObjStore.getString("StoreName").toString();
                                    lStoreId = lJSONObjStore.getString("StoreId").toString();
                                }

                                // mDBAdapter is still null if no query has run yet; in that case
                                // it is created here and then reused for the remaining tasks.
                                if (mDBAdapter == null) {
                                    mDBAdapter = new DataBase_Adapter(mContext);

                                }
                                mDBAdapter.open();
                                mDBAdapter.CreateTask(mUserId, lActivity, lTaskDate, lStartTime, lEndTime, lSlot, lPoints, lOther, lStoreName, lStoreId, lStatus);
                                mDBAdapter.close();

                                // This runs inside the loop, so the asset is reread and the whole
                                // week is rebuilt after every inserted task. Each rebuild also
                                // starts a status download through setTasksOnCal, so ten tasks
                                // mean ten rebuilds and ten downloads.
                                parseAndSetValues();
                                if (mCalWise.equalsIgnoreCase("week")) {
                                    clearViews();
                                    setWeeks();
                                    setTasksOnCal();

                                } else if (mCalWise.equalsIgnoreCase("Month")) {
                                    clearViews();
                                    setMonth();
                                    setTasksOnCal();
                                } else {
                                    clearViews();
                                    setWeeks();
                                    setTasksOnCal();
                                }

                            }

                        }

                    }
                }
            }
        } catch (Exception lExp) {

        }

    }

    /**
     * Parses the reply the same way as parseDataTaskList, but each task goes through UpdateTask to
     * refresh its stored fields such as status. The grid is not rebuilt for each task.
     */
    private void parseDataTaskListEveryTime(String lJSON) {

        try {
            JSONObject lMainObj = new JSONObject(lJSON);
            if (lMainObj != null) {

                JSONArray lDataArr = lMainObj.optJSONArray("Data");
                if (lDataArr != null) {
                    JSONArray lArr = lDataArr.optJSONArray(0);
                    if (lArr != null) {
                        for (int i = 0; i < lArr.length(); i++) {

                            JSONObject lJSONObj = lArr.optJSONObject(i);
                            if (lJSONObj != null) {

                                String lActivity = lJSONObj.getString("Activity").toString();
                                String lSlot = lJSONObj.getString("Slot").toString();
                                String lPoints = lJSONObj.getString("Points").toString();
                                String lStartTime = lJSONObj.getString("StartTime").toString();
                                String lTaskDate = "";
                                String[] lStr = lStartTime.split(" ");
                                if (lStr != null && lStr.length > 0) {
                                    String[] lStr1 = lStr[0].split("/");
                                    lTaskDate = Utility.parseScheduleDate(lStr1[2] + "-" + lStr1[1] + "-" + lStr1[0], "yyyy-d-M", "dd-MM-yyyy");
                                }
                                String[] lDates = lStartTime.split(" ");
                                if (lDates != null) {
                                    String[] Part = lDates[1].split(":");
                                    if (Part != null && Part.length > 0) {
                                        if (Part[0].length() < 2) {
                                            lStartTime = "0" + lDates[1].substring(0, 4);
                                        } else {
                                            lStartTime = lDates[1].substring(0, 5);
                                        }
                                        lStartTime = Utility.parseScheduleTime(lStartTime + " " + lDates[2], "hh:mm a", "HH:mm");
                                    }
                                }

                                String lEndTime = lJSONObj.getString("EndTime").toString();
                                lDates = lEndTime.split(" ");
                                if (lDates != null) {
                                    String[] Part = lDates[1].split(":");
                                    if (Part != null && Part.length > 0) {
                                        if (Part[0].length() < 2) {
                                            lEndTime = "0" + lDates[1].substring(0, 4);
                                        } else {
                                            lEndTime = lDates[1].substring(0, 5);
                                        }
                                        lEndTime = Utility.parseScheduleTime(lEndTime + " " + lDates[2], "hh:mm a", "HH:mm");
                                    }
                                }

                                String lStatus = lJSONObj.getString("ActivityStatus").toString();
                                lJSONObj.getString("Comments").toString();
                                String lOther = lJSONObj.getString("Other").toString();

                                JSONObject lJSONObjStore = lJSONObj.getJSONObject("Store");
                                String lStoreName = null;
                                String lStoreId = null;
                                if (lJSONObjStore != null && lJSONObjStore.length() > 0) {
                                    lStoreName = lJSONObjStore.getString("StoreName").toString();
                                    lStoreId = lJSONObjStore.getString("StoreId").toString();
                                }

                                if (mDBAdapter == null) {
                                    mDBAdapter = new DataBase_Adapter(mContext);

                                }
                                mDBAdapter.open();
                                mDBAdapter.UpdateTask(mUserId, lActivity, lTaskDate, lStartTime, lEndTime, lSlot, lPoints, lOther, lStoreName, lStoreId, lStatus);
                                mDBAdapter.close();
                            }

                        }


                    }
                    // Runs once after the loop whenever Data is an array, even if its first
                    // element is not, and repaints finished slots from the updated statuses. An
                    // exception in any task skips this repaint.
                    setCompletedTAsks();
                }
            }
        } catch (Exception lExp) {

        }

    }

    /**
     * Counts the rows fetchTasks returns for the user, date and shift by stepping through the
     * cursor; three rows give 3. Any exception, including one from a null cursor, makes the result
     * 0.
     */
    private int getTaskCount(String lShift, String lDate) {
        int count = 0;
        try {
            mDBAdapter = new DataBase_Adapter(mContext);
            mDBAdapter.open();
            Cursor lTaskCursor = mDBAdapter.fetchTasks(mUserId, lDate, lShift);
            if (lTaskCursor != null && lTaskCursor.moveToFirst()) {
                do {
                    count++;
                } while (lTaskCursor.moveToNext());
            }
            lTaskCursor.close();
            mDBAdapter.close();
        } catch (Exception lExp) {
            count = 0;
        }
        return count;
    }


}
