/*
 * Lets a user view, add and edit the scheduled tasks of one date and shift, kept in a local
 * database through DataBase_Adapter, and then return to a calendar screen. On creation it reads
 * the shift, date, points and calendar mode from the arguments, takes the token and user ID from
 * the application object, starts two background requests that fill the activity and store
 * spinners, and lists the tasks already stored for the slot as tappable rows. Tapping a row loads
 * that task into the form and marks the next submit as an update; the add buttons open an empty
 * form for an insert. Submitting validates the hh:mm times and the selections, then writes through
 * updateIntoDB or insertInToDB; choosing Leave or Day Off first asks for confirmation and then
 * deletes every task of the date. Dates are "dd-MM-yyyy" strings compared at day granularity, so
 * tasks on past dates can be neither added nor edited.
 */
package grc.srtek.com.smartgrc.Audit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import grc.srtek.com.smartgrc.Audit.Model.Audit;
import grc.srtek.com.smartgrc.Audit.Model.MyCalendarModel;
import grc.srtek.com.smartgrc.Audit.database.DataBase_Adapter;
import grc.srtek.com.smartgrc.Constant;
import grc.srtek.com.smartgrc.Dashboard_Home_Fragment;
import grc.srtek.com.smartgrc.HomeActivity;
import grc.srtek.com.smartgrc.Login_Activity;
import grc.srtek.com.smartgrc.R;
import grc.srtek.com.smartgrc.SmartGRCApplication;
import grc.srtek.com.smartgrc.Utility;

import java.io.IOException;
import java.net.URL;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Add_Schedule_Fragment extends Fragment{
    View mRootView;
    Context mContext;
    HomeActivity mParentActivity;

    /**
     * Session token from the application object; it is appended as the last path segment of both
     * web requests.
     */
    String  mToken;
    Bundle mBundle;
    Button mCancelButton;
    /**
     * End times of the slot's stored tasks as hh.mm decimals, filled by setData; "17:45" is kept
     * as 17.45, and getMaxEndTimeFromList reads the largest value.
     */
    ArrayList<Double> mEndTimeList;

    /**
     * Re-entry guard shared by both time watchers; it is set while a watcher rewrites its own
     * field, so the setText that fires the watcher again does not rewrite a second time.
     */
    Boolean flag = false;
    EditText mCommentsText;
    /**
     * Comment text saved with the task; it is read from the FERCER field only when the chosen
     * activity is not Others, otherwise it keeps its previous value.
     */
    String mFERCERComments = "";
    /**
     * ID of the task loaded by forUpdateTask; updateIntoDB writes its values to this row.
     */
    String mCurrentTaskId = "";

    DataBase_Adapter mDBAdapter;
    String mShift;
    Button mSubmitBtn;
    Spinner mActivitySpinner;
    TextView mTaskDate;
    String mDate;
    String mShiftPoints;
    Button mHomeBtn;
    Button mHomeIconBtn;
    /**
     * Points written for a new task. It starts as the "Points" argument, becomes "0" when Leave or
     * Day Off is selected, and is replaced by the stored value when a task is loaded for editing.
     */
    String mPoints;
    public static ArrayList<String> mActivityList;
    EditText mStartsTime;
    EditText mEndTime;
    Button mAddTaskBtn;
    Button mAddTaskImgBtn;
    String mComment;
    LinearLayout mOtherCommentLayout;
    LinearLayout mScheduleActivityLayout;
    LinearLayout mAddTaskLayout;
    TextView mHeaderTV;
    ArrayList<String> mdropDownActivityList = null;
    /**
     * Calendar mode from the arguments; "month" in any case returns to Calendar_New_Fragment, and
     * anything else, including null, returns to Calender_Fragment.
     */
    String mCalWise;
    /**
     * Maps activity labels to numeric activity IDs; addActivityListValues builds it before any
     * spinner selection can fire.
     */
    HashMap<String, Integer> mActivityListHashMap = null;
    /**
     * ID of the selected activity, looked up in mActivityListHashMap; it becomes null when the
     * server sends a label that the table lacks.
     */
    Integer mSelectedActivityId = 1;
    LinearLayout mFERCEROthersLayout;
    /**
     * View ID for the next dynamically added row; it is incremented after each row, so rows get
     * distinct IDs counting up from this start value.
     */
    int id = 1234;
    EditText mFERCERText;
    LinearLayout mBottomMenuLayout;
    /**
     * True once forUpdateTask has loaded a stored task, so submit updates that task instead of
     * inserting one; the Leave/Day Off path resets it to force an insert.
     */
    Boolean mTaskIdExist = false;

    /**
     * Activity labels from the server in spinner order; forUpdateTask finds the position of a
     * stored activity here.
     */
    ArrayList<String> mActivityListArray;
    Spinner mStoreSpinner;
    /**
     * Store names in spinner order; the same names are the keys of mStoresHashMap.
     */
    ArrayList<String> mStoresArrayList;
    String  mStore;
    /**
     * Maps store names to store IDs; when two stores share a name, the last ID received wins.
     */
    HashMap<String,String> mStoresHashMap;
    String mStoreId;
    String mUserId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.add_schedule_fragment, container, false);
        mContext = getActivity();
        // The host is assumed to be HomeActivity; any other activity makes this cast throw
        // ClassCastException.
        mParentActivity = (HomeActivity)mContext;

        // mShiftPoints and mPoints both take the same "Points" argument; mShift and mDate select
        // which stored tasks are shown and written.
        if(getArguments()!=null) {
            mShift = getArguments().getString("shift");
            mDate = getArguments().getString("task_date");
            mShiftPoints = getArguments().getString("Points");
            mPoints = getArguments().getString("Points");
            mCalWise = getArguments().getString("calendar");
        }

        // The user ID and token feed the store request URL and the task queries; without the
        // application object both stay null.
        SmartGRCApplication lApp = (SmartGRCApplication)mContext.getApplicationContext();
        if(lApp!=null) {
            mToken = lApp.getToken();
            mUserId = lApp.getUserID();
        }

        getCurrentDate();

        // Views must be bound before setData and the listeners below touch them.
        instantiateViews();

        // Both spinners fill asynchronously: their adapters are set in onPostExecute, which runs
        // only after this method has returned, so the form first appears with empty spinners.
        fillStoreSpinner();

        // The label-to-ID table has to exist before the activity adapter is set, because the
        // selection listener reads it as soon as an item is selected.
        addActivityListValues();
        fillActivitySpinner();
        // Loads the stored tasks for the user, date and shift, and decides whether the task list
        // or the empty form is shown.
        setData();

        if(mDate!=null) {
            mTaskDate.setText(mDate);
            mHeaderTV.setText("Schedule (" + mDate+")");
        }

        mStartsTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (! s.equals("")) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Four digits typed without a colon become hh:mm
                String lTimeStr = mStartsTime.getText().toString();
                // Example: typing "0930" yields "09:30"; text of three or five characters, or text
                // already holding a colon, is left as typed.
                if(lTimeStr!=null && lTimeStr.length()==4 && !lTimeStr.contains(":")) {
                    lTimeStr = lTimeStr.substring(0,2)+":"+lTimeStr.substring(2,4);
                    // setText fires this watcher again from inside itself; the flag stops that
                    // nested call from rewriting the field once more.
                    if (!flag) {
                        flag = true;
                        mStartsTime.setText(lTimeStr);
                        flag = false;
                    }
                }
                System.out.println("lTimeStr: "+lTimeStr);
            }
        });
        mEndTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (! s.equals("")) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String lTimeStr = mEndTime.getText().toString();
                // Same four-digit rewrite as the start field; "1745" becomes "17:45".
                if(lTimeStr!=null && lTimeStr.length()==4 && !lTimeStr.contains(":")) {
                    lTimeStr = lTimeStr.substring(0,2)+":"+lTimeStr.substring(2,4);
                    if (!flag) {
                        flag = true;
                        mEndTime.setText(lTimeStr);
                        flag = false;
                    }
                    System.out.println("lTimeStr: "+lTimeStr);
                }
            }
        });

        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no selection while the activity request has not yet filled the spinner.
                if (mActivitySpinner.getSelectedItem() == null) {
                    Utility.showAlert("Please select any Activity", mContext);
                    return;
                }
                // For Others, the free-text comment becomes the stored activity text. For any
                // other activity the label itself is stored and the FERCER field is captured as
                // the comments.
                if (mActivitySpinner.getSelectedItem().toString().equalsIgnoreCase("others")) {
                    mComment =  mCommentsText.getText().toString();
                } else {
                    mComment = mActivitySpinner.getSelectedItem().toString();
                    mFERCERComments = mFERCERText.getText().toString();
                }

                // Checks run in order and stop at the first failure: length 5, numeric hour and
                // minute around the colon, the activity placeholder, the store placeholder, empty
                // fields, and then the 24-hour ranges.
                if (mStartsTime.getText() == null || (mStartsTime != null && mStartsTime.getText().length() != 5)) {
                    Utility.showAlert("Please enter start time in hh:mm format", mContext);
                } else if (mEndTime.getText() == null || (mEndTime != null && mEndTime.getText().length() != 5)) {
                    Utility.showAlert("Please enter end time in hh:mm format", mContext);
                } else {
                    String lTimeStr = mStartsTime.getText().toString();
                    // Rejects a five-character value with a colon whose hour or minute part is not
                    // all digits; "9:305" fails because "9:" is not numeric. Five characters with
                    // no colon pass this check and are caught later by timeValidation.
                    if (lTimeStr != null && lTimeStr.length() == 5 && lTimeStr.contains(":") && (!lTimeStr.substring(0, 2).matches("\\d+") || !lTimeStr.substring(3, 5).matches("\\d+"))) {
                        Utility.showAlert("Please enter start time in hh:mm format", mContext);
                    } else {
                        lTimeStr = mEndTime.getText().toString();
                        if (lTimeStr != null && lTimeStr.length() == 5 && lTimeStr.contains(":") && (!lTimeStr.substring(0, 2).matches("\\d+") || !lTimeStr.substring(3, 5).matches("\\d+"))) {
                            Utility.showAlert("Please enter end time in hh:mm format", mContext);
                        } else {
                            // The placeholder test is a case-sensitive substring match on the
                            // spinner text.
                            if (mActivitySpinner.getSelectedItem().toString().contains("select activity")) {
                                Utility.showAlert("Please select any Activity", mContext);
                                return;
                            }
                            // The store check runs only when the store spinner has a selection; if
                            // the store request failed or has not returned, saving goes ahead with
                            // mStore and mStoreId unchanged.
                            if (mStoreSpinner != null && mStoreSpinner.getSelectedItem() != null) {
                                if (mStoreSpinner.getSelectedItem().toString().contains("select Store") || mStoreSpinner.getSelectedItem().toString().equalsIgnoreCase("") || mStoreSpinner.getSelectedItem().toString() == null) {
                                    Utility.showAlert("Please select any Store", mContext);
                                    return;
                                } else {
                                    mStore = mStoreSpinner.getSelectedItem().toString();
                                    if (mStoresHashMap != null) {
                                        // A name that is missing from the map gives a null store
                                        // ID.
                                        mStoreId = mStoresHashMap.get(mStore);
                                    }
                                }
                            }
                            // && short-circuits, so at most one alert appears: empty times first,
                            // then the start range, then the end range.
                            if (textValidation() && timeValidation(mStartsTime.getText().toString()) && timeValidation(mEndTime.getText().toString())) {
                                Boolean lValidate = fnValidate();
                                if (lValidate) {
                                    // Leave and Day Off are saved only from the dialog's Yes
                                    // button, and that path always returns to Calender_Fragment
                                    // whatever the calendar mode is.
                                    if (mActivitySpinner.getSelectedItem().toString().equalsIgnoreCase("Leave") || mActivitySpinner.getSelectedItem().toString().equalsIgnoreCase("Day Off")) {
                                        AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
                                        builder1.setMessage("Are you sure ? if you are choosing Leave or Day Off all tasks of that day are deleted ...");
                                        builder1.setPositiveButton(
                                                "Yes",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // Forces an insert even when a task was loaded for
                                                        // editing.
                                                        mTaskIdExist = false;
                                                        deleteExistingTasksForTheDay();
                                                    }
                                                });

                                        builder1.setNegativeButton(
                                                "No",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.dismiss();
                                                    }
                                                });

                                        // Nothing is written until Yes is pressed; No only closes
                                        // the dialog.
                                        AlertDialog alert11 = builder1.create();
                                        alert11.show();
                                    } else {
                                        // The write runs synchronously in the click handler,
                                        // before the fragment is replaced.
                                        if (mTaskIdExist) {
                                            updateIntoDB();
                                        } else {
                                            insertInToDB();
                                        }
                                        // Returns to the calendar view chosen by mCalWise; the
                                        // replace is added to the back stack, so Back reverses it
                                        // and shows this fragment again.
                                        if (!TextUtils.isEmpty(mCalWise) && mCalWise.equalsIgnoreCase("month")) {
                                            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                            Calendar_New_Fragment frag = new Calendar_New_Fragment();
                                            Bundle args = new Bundle();
                                            args.putString("calendar", mCalWise);
                                            frag.setArguments(args);
                                            fragmentTransaction.addToBackStack(null);
                                            fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                                            fragmentTransaction.replace(R.id.containerView, frag, "Calendar_New_Fragment");
                                            fragmentTransaction.commit();
                                        } else {
                                            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                            Calender_Fragment frag = new Calender_Fragment();
                                            Bundle args = new Bundle();
                                            args.putString("calendar", mCalWise);
                                            frag.setArguments(args);
                                            fragmentTransaction.addToBackStack(null);
                                            fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                                            fragmentTransaction.replace(R.id.containerView, frag, "Calender_Fragment");
                                            fragmentTransaction.commit();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same return navigation as a successful save, with nothing written.
                if(!TextUtils.isEmpty(mCalWise) && mCalWise.equalsIgnoreCase("month")) {
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    Calendar_New_Fragment frag = new Calendar_New_Fragment();
                    Bundle args = new Bundle();
                    args.putString("calendar",mCalWise);
                    frag.setArguments(args);
                    fragmentTransaction.addToBackStack( null);
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                    fragmentTransaction.replace(R.id.containerView, frag, "Calendar_New_Fragment");
                    fragmentTransaction.commit();
                } else {
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    Calender_Fragment frag = new Calender_Fragment();
                    Bundle args = new Bundle();
                    args.putString("calendar",mCalWise);
                    frag.setArguments(args);
                    fragmentTransaction.addToBackStack( null);
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                    fragmentTransaction.replace(R.id.containerView, frag, "Calender_Fragment");
                    fragmentTransaction.commit();
                }
            }
        });

        mHomeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike the calendar returns, the dashboard replace is not added to the back
                // stack.
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                Dashboard_Home_Fragment frag = new Dashboard_Home_Fragment();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                fragmentTransaction.replace(R.id.containerView, frag, "Dashboard_Home_Fragment");
                fragmentTransaction.commit();
            }
        });

        mHomeIconBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                Dashboard_Home_Fragment frag = new Dashboard_Home_Fragment();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                fragmentTransaction.replace(R.id.containerView, frag, "Dashboard_Home_Fragment");
                fragmentTransaction.commit();
            }
        });

        mAddTaskBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding is blocked for dates before today; when allowed, the empty form replaces
                // the task list, the add buttons and the bottom menu.
                if(isAbleTOADDTASK()) {
                    mAddTaskLayout.setVisibility(View.GONE);
                    mAddTaskBtn.setVisibility(View.GONE);
                    mAddTaskImgBtn.setVisibility(View.GONE);
                    mBottomMenuLayout.setVisibility(View.GONE);

                    mScheduleActivityLayout.setVisibility(View.VISIBLE);
                } else {
                    Utility.showToast("You can't add a task for back dates",mContext);
                }
            }
        });

        mAddTaskImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Behaves the same as the text add button.
                if(isAbleTOADDTASK()) {
                    mAddTaskLayout.setVisibility(View.GONE);
                    mAddTaskBtn.setVisibility(View.GONE);
                    mAddTaskImgBtn.setVisibility(View.GONE);
                    mBottomMenuLayout.setVisibility(View.GONE);

                    mScheduleActivityLayout.setVisibility(View.VISIBLE);
                } else {
                    Utility.showToast("You can't add a task for back dates",mContext);
                }
            }
        });

        mActivitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, final View arg1, int arg2, long arg3) {
                // Stores the label as the pending comment; submit sets it again from the spinner
                // or from the Others field.
                String lStr = mActivitySpinner.getSelectedItem().toString();
                mComment = lStr;

                // mSelectedActivityId is a boxed Integer, so an unknown label simply stores null
                // here.
                mSelectedActivityId = mActivityListHashMap.get(lStr);
                // Leave and Day Off fix both times at "00:00", lock the time fields and zero the
                // points, which lets submit's length, digit and range checks pass without any
                // typing.
                if (mActivitySpinner.getSelectedItem().toString().equalsIgnoreCase("Day Off")) {
                    mFERCEROthersLayout.setVisibility(View.GONE);
                    mOtherCommentLayout.setVisibility(View.GONE);
                    mStartsTime.setText("00:00");
                    mEndTime.setText("00:00");
                    mStartsTime.setEnabled(false);
                    mEndTime.setEnabled(false);
                    mPoints = "0";
                } else if (mActivitySpinner.getSelectedItem().toString().equalsIgnoreCase("Leave")) {
                    mFERCEROthersLayout.setVisibility(View.GONE);
                    mOtherCommentLayout.setVisibility(View.GONE);
                    mStartsTime.setText("00:00");
                    mEndTime.setText("00:00");
                    mStartsTime.setEnabled(false);
                    mEndTime.setEnabled(false);
                    mPoints = "0";
                } else if (!mActivitySpinner.getSelectedItem().toString().equalsIgnoreCase("others") && !mActivitySpinner.getSelectedItem().toString().equalsIgnoreCase("14")) {
                    mFERCEROthersLayout.setVisibility(View.VISIBLE);
                    mStartsTime.setEnabled(true);
                    mEndTime.setEnabled(true);
                    mOtherCommentLayout.setVisibility(View.GONE);
                } else {
                    mOtherCommentLayout.setVisibility(View.VISIBLE);
                    mFERCEROthersLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        return mRootView;
    }

    /**
     * Formats the current time as "dd-MM-yyyy" and parses it back, which drops the time of day, so
     * the result is today at midnight in the default time zone. A task date parsed the same way
     * then compares as not before today. Returns null if parsing fails.
     */
    private Date getCurrentDate() {

        Date ldate = null;
        try {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            String date = dateFormat.format(calendar.getTime());

            ParsePosition pos = new ParsePosition(0);
            SimpleDateFormat simpledateformat = new SimpleDateFormat("dd-MM-yyyy");
            ldate  = simpledateformat.parse(date, pos);

        } catch (Exception e) {

        }
        return ldate;
    }

    /**
     * Turns a "dd-MM-yyyy" date into the three-letter day name that getCalPoints combines with the
     * shift. Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so a Monday gives 2
     * and "Mon".
     */
    private String dayFromDate(String lDate) {

        String s = "";
        Calendar c = Calendar.getInstance();
        Date lD = null;
        lD = stringToDate(lDate);
        c.setTime(lD);
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);

        switch (dayOfWeek) {
            case 1:  s = "Sun";
                break;
            case 2:  s = "Mon";
                break;
            case 3:  s = "Tue";
                break;
            case 4:  s = "Wed";
                break;
            case 5:  s= "Thu";
                break;
            case 6:  s = "Fri";
                break;
            case 7:  s = "Sat";
                break;
        }
        return s;

    }

    /**
     * The ParsePosition form of parse returns null instead of throwing when the text does not
     * match; null input also gives null.
     */
    private Date stringToDate(String strDate) {
        Date date = null;
        if (strDate != null) {
            try {
                ParsePosition pos = new ParsePosition(0);
                SimpleDateFormat simpledateformat = new SimpleDateFormat("dd-MM-yyyy");
                date = simpledateformat.parse(strDate, pos);
            } catch (Exception e) {
            }
        }
        return date;
    }

    /**
     * Runs after the Leave/Day Off confirmation. If any task exists on mDate, it deletes the tasks
     * of that date through calls that take only the date, not the user or shift. It then saves the
     * new task and returns to Calender_Fragment whatever the calendar mode is.
     */
    private void deleteExistingTasksForTheDay() {

        Boolean lNeedToDeleteTasks = false;

        if(mDBAdapter == null) {
            mDBAdapter = new DataBase_Adapter(mContext);
        }
        mDBAdapter.open();
        Cursor c1 = mDBAdapter.fetchTasksOfTheDay(mDate.trim());
        mDBAdapter.close();
        if (c1 != null) {
            if(c1.moveToFirst()) {
                // These lookups throw IllegalArgumentException if the query lacks the columns; the
                // loop itself only records that at least one row exists.
                c1.getColumnIndexOrThrow("ID");
                c1.getColumnIndexOrThrow("Activity_Task");
                c1.getColumnIndexOrThrow("Points");
                do {
                    lNeedToDeleteTasks = true;
                }
                while (c1.moveToNext());
            }
            c1.close();
        }
        if(lNeedToDeleteTasks) {
            if(mDBAdapter == null) {
                mDBAdapter = new DataBase_Adapter(mContext);
            }
            mDBAdapter.open();
            mDBAdapter.deleteTasksOfTheDay(mDate);
            mDBAdapter.close();
        }

        // The dialog sets mTaskIdExist to false before calling here, so this takes the insert
        // branch.
        if(mTaskIdExist) {
            updateIntoDB();
        } else {
            insertInToDB();
        }

        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        Calender_Fragment frag = new Calender_Fragment();
        Bundle args = new Bundle();
        args.putString("calendar",mCalWise);
        frag.setArguments(args);
        fragmentTransaction.addToBackStack( null);
        fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
        fragmentTransaction.replace(R.id.containerView, frag, "Calender_Fragment");
        fragmentTransaction.commit();

    }

    /**
     * Always returns true, so the save step depends only on the checks before it.
     */
    private Boolean fnValidate() {

        return true;
    }

    /**
     * Builds one row for each stored task of the user, date and shift, and records each end time.
     * If there are rows, the list and the add button show and the form hides. If there are none,
     * or the cursor is null, the empty form opens directly when the date is today or later; for a
     * past date a toast shows and the fragment is popped after 200 ms.
     */
    private void setData() {
        mDBAdapter = new DataBase_Adapter(mContext);
        mDBAdapter.open();
        Cursor lTaskCursor = mDBAdapter.fetchTasks(mUserId,mDate,mShift);
        // Both lists are recreated each time the view is built, so end times from an earlier view
        // do not carry over.
        mActivityList = new ArrayList<String>();
        mEndTimeList = new ArrayList<Double>();
        if (lTaskCursor != null) {
            if (lTaskCursor.moveToFirst()) {
                mAddTaskBtn.setVisibility(View.VISIBLE);
                mAddTaskImgBtn.setVisibility(View.GONE);
                mAddTaskLayout.setVisibility(View.VISIBLE);
                mBottomMenuLayout.setVisibility(View.VISIBLE);
                mScheduleActivityLayout.setVisibility(View.GONE);

                int IDIndex = lTaskCursor.getColumnIndexOrThrow("ID");
                int ActivityIndex = lTaskCursor.getColumnIndexOrThrow("Activity_Task");
                int starttimeIndex = lTaskCursor.getColumnIndexOrThrow("start_time");
                int endtimeIndex = lTaskCursor.getColumnIndexOrThrow("end_time");
                int othersIndex = lTaskCursor.getColumnIndexOrThrow("Others");
                int storeIndex = lTaskCursor.getColumnIndexOrThrow("StoreName");
                int statusIndex = lTaskCursor.getColumnIndexOrThrow("Status");
                // getColumnIndex returns -1 rather than throwing when task_date is absent, unlike
                // the lookups above it.
                int taskdateIndex = lTaskCursor.getColumnIndex("task_date");

                do {
                    String Activity = lTaskCursor.getString(ActivityIndex);
                    String lStartTime = lTaskCursor.getString(starttimeIndex);
                    String lEndTime = lTaskCursor.getString(endtimeIndex);
                    String lOthers = lTaskCursor.getString(othersIndex);
                    String lStoreName = lTaskCursor.getString(storeIndex);
                    String lActivityId = lTaskCursor.getString(IDIndex);
                    String lStatus = lTaskCursor.getString(statusIndex);
                    String lTaskDate = lTaskCursor.getString(taskdateIndex);

                    addLayoutsDynamically(Activity, lActivityId, lStartTime, lEndTime, lOthers, lStoreName, lStatus, lTaskDate);

                    // hh:mm becomes a decimal for the maximum comparison; "17:45" is stored as
                    // 17.45.
                    lEndTime = lEndTime.replace(":", ".");
                    mEndTimeList.add(Double.valueOf(lEndTime));
                    // Each row overwrites these visibilities, so only the last row decides them:
                    // the add button and menu hide when that row is Day Off or Leave.
                    if(!Activity.toString().equalsIgnoreCase("day off") && !Activity.toString().equalsIgnoreCase("leave")) {
                        mAddTaskBtn.setVisibility(View.VISIBLE);
                        mAddTaskImgBtn.setVisibility(View.GONE);
                        mBottomMenuLayout.setVisibility(View.VISIBLE);
                    } else {
                        mAddTaskBtn.setVisibility(View.GONE);
                        mAddTaskImgBtn.setVisibility(View.GONE);
                        mBottomMenuLayout.setVisibility(View.GONE);
                    }
                } while (lTaskCursor.moveToNext());

                if(mActivityList != null){
                }
            } else {
                if(isAbleTOADDTASK()) {
                    mAddTaskBtn.setVisibility(View.GONE);
                    mAddTaskImgBtn.setVisibility(View.GONE);
                    mAddTaskLayout.setVisibility(View.GONE);
                    mBottomMenuLayout.setVisibility(View.GONE);
                    mScheduleActivityLayout.setVisibility(View.VISIBLE);
                } else {
                    Utility.showToast("You can't add a task for back dates",mContext);
                    // A Handler on the main looper runs the pop after the delay, so the pop
                    // happens only after onCreateView has returned.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Utility.popFragment(mParentActivity);
                        }
                    }, 200);
                }
            }
        } else {
            if(isAbleTOADDTASK()) {
                mAddTaskBtn.setVisibility(View.GONE);
                mAddTaskImgBtn.setVisibility(View.GONE);
                mAddTaskLayout.setVisibility(View.GONE);
                mBottomMenuLayout.setVisibility(View.GONE);
                mScheduleActivityLayout.setVisibility(View.VISIBLE);
            } else {
                Utility.showToast("You can't add a task for back dates",mContext);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Utility.popFragment(mParentActivity);
                    }
                }, 200);
            }
        }
        lTaskCursor.close();
        mDBAdapter.close();
    }

    /**
     * True when mDate is today or later. With today taken at midnight, yesterday's date is before
     * it and gives false, while today's date is equal and gives true. Any exception gives true: a
     * null mDate throws in parse, and an unparseable one gives a null date that throws in
     * before().
     */
    private Boolean isAbleTOADDTASK() {

        Boolean b;
        try {
            ParsePosition pos = new ParsePosition(0);
            SimpleDateFormat simpledateformat = new SimpleDateFormat("dd-MM-yyyy");
            Date ldate = simpledateformat.parse(mDate, pos);
            Date lCurrentDate = getCurrentDate();
            b= ldate.before(lCurrentDate) ? false:true ;
        }catch (Exception e){
            b=true;
        }

        return b;
    }

    /**
     * Returns the largest recorded end time as a string, or "0.0" when there is none; end times of
     * 13.3 and 17.45 give "17.45".
     */
    private String getMaxEndTimeFromList() {
        Double maxim = 0.0;
        if(mEndTimeList != null && mEndTimeList.size() > 0) {
            maxim = Collections.max(mEndTimeList);
        }
        return String.valueOf(maxim);
    }

    /**
     * Passes only if both the new start and the new end are at or after the latest stored end
     * time; it also passes when nothing is stored (maximum 0) or the end field is empty. With a
     * latest end of 17.45, a task from 18:00 to 19:00 gives 18.0 and 19.0 and passes, while a
     * start of 17:30 gives 17.3 and fails. Minutes always have two digits, so 9:05 as 9.05 still
     * sorts below 9:30 as 9.3.
     */
    private Boolean endtimeValidation() {
        String lEndTimeString = mEndTime.getText().toString().replace(":",".");
        String lStartTimeString = mStartsTime.getText().toString().replace(":",".");
        String lMaxString = getMaxEndTimeFromList();
        if(lMaxString!=null && lMaxString.length() > 0 && Double.valueOf(lMaxString) > 0 && lEndTimeString!= null && lEndTimeString.length() > 0) {
            if(Double.valueOf(lEndTimeString) >= Double.valueOf(lMaxString) && Double.valueOf(lStartTimeString) >= Double.valueOf(lMaxString)) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Inflates one schedule row, fills in the activity, status, time span, store and any comments,
     * and tags the row with the task ID so a tap can load it. The status text colour depends on
     * whether the status is Pending, Completed or anything else. Any exception, such as a null
     * status reaching equalsIgnoreCase, is swallowed and that row is left out.
     */
    private void addLayoutsDynamically(String lActivity,String lActivityId, String lStartTime, String lEndTime, String lOthers, String lStore, String lStatus, String lDate) {

        try {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View child = vi.inflate(R.layout.dynamic_calendar_schedule_row, null);

            final LinearLayout lRowLayout = (LinearLayout)child.findViewById(R.id.RowLayout);
            // Gives each row a distinct view ID taken from the running counter.
            lRowLayout.setId(id);
            lRowLayout.setTag(lActivityId);
            final TextView lActivityName_TV = (TextView) child.findViewById(R.id.activityName);
            final TextView lStatus_TV = (TextView) child.findViewById(R.id.status);
            final TextView lTime_TV = (TextView) child.findViewById(R.id.time);
            final TextView lStoreName_TV = (TextView) child.findViewById(R.id.StoreName);
            final TextView lComments_TV = (TextView) child.findViewById(R.id.Comments);

            lActivityName_TV.setText(lActivity);
            lStatus_TV.setText(lStatus);
            // A start of "09:00" and an end of "11:30" display as "(09:00 - 11:30)".
            lTime_TV.setText("(" + lStartTime + " - " + lEndTime + ")");
            lStoreName_TV.setText("Store : " + lStore);

            if (lOthers != null && lOthers.length() > 0) {
                lComments_TV.setText("Comments : " + lOthers);
                lComments_TV.setVisibility(View.VISIBLE);
            }

            if (lStatus.equalsIgnoreCase("Pending")) {
                lStatus_TV.setTextColor(Color.parseColor("#F6AA44"));
            } else if (!TextUtils.isEmpty(lStatus) && lStatus.equalsIgnoreCase("Completed")) {
                lStatus_TV.setTextColor(Color.parseColor("#B5E61D"));
            } else {
                lStatus_TV.setTextColor(Color.parseColor("#FF3333"));
            }

            // A task on a past date only shows an alert; otherwise the task ID from the row's tag
            // goes to forUpdateTask. Exceptions, including one from a null mDate, are printed and
            // ignored.
            lRowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ParsePosition pos = new ParsePosition(0);
                        SimpleDateFormat simpledateformat = new SimpleDateFormat("dd-MM-yyyy");
                        Date ldate = simpledateformat.parse(mDate, pos);
                        Date lCurrentDate = getCurrentDate();

                        if(ldate.before(lCurrentDate)) {
                            Utility.showAlert("You cannot edit past date task",mContext);
                        } else {
                            // The clicked view is the row layout, whose tag was set to the task ID
                            // above.
                            final LinearLayout tv = (LinearLayout)v;
                            if(tv!=null && tv.getTag()!=null) {
                                final String _id = tv.getTag().toString();
                                forUpdateTask(_id);
                            }
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            id = id + 1;
            mAddTaskLayout.addView(child);
            mAddTaskLayout.setVisibility(View.VISIBLE);
        } catch (Exception e1) { }
    }

    /**
     * Switches to the form and fills it from the stored task with the given ID, setting
     * mTaskIdExist and mCurrentTaskId so the next submit updates that row. The activity is
     * selected only when its label sits after position 0 in the server list, so a missing label
     * (-1) leaves the selection unchanged. Exceptions are printed, and the form stays shown.
     */
    private void forUpdateTask(String lActivityId) {

        try {
            mScheduleActivityLayout.setVisibility(View.VISIBLE);
            mAddTaskLayout.setVisibility(View.GONE);
            mAddTaskImgBtn.setVisibility(View.GONE);
            mAddTaskBtn.setVisibility(View.GONE);
            mBottomMenuLayout.setVisibility(View.GONE);

            if(mDBAdapter == null) {
                mDBAdapter = new DataBase_Adapter(mContext);
            }
            mDBAdapter.open();
            Cursor lTaskCursor = mDBAdapter.fetchTaskById(lActivityId);
            mDBAdapter.close();
            int activityIndex = lTaskCursor.getColumnIndexOrThrow("Activity_Task");
            lTaskCursor.getColumnIndexOrThrow("task_date");
            int taskstatrtTimeIndex = lTaskCursor.getColumnIndexOrThrow("start_time");
            int taskendTimeIndex = lTaskCursor.getColumnIndexOrThrow("end_time");
            int taskshiftIndex = lTaskCursor.getColumnIndexOrThrow("shift");
            int taskpointsIndex = lTaskCursor.getColumnIndexOrThrow("Points");
            int taskstatusIndex = lTaskCursor.getColumnIndexOrThrow("Status");
            int taskstoreIdIndex = lTaskCursor.getColumnIndexOrThrow("StoreId");
            int taskstoreNameIndex = lTaskCursor.getColumnIndexOrThrow("StoreName");
            int taskothersIndex = lTaskCursor.getColumnIndexOrThrow("Others");
            if (lTaskCursor != null) {
                if (lTaskCursor.moveToFirst()) {
                    do {
                        mTaskIdExist = true;
                        String lTask = lTaskCursor.getString(activityIndex);
                        String lStartString = lTaskCursor.getString(taskstatrtTimeIndex);
                        String lEndString = lTaskCursor.getString(taskendTimeIndex);
                        lTaskCursor.getString(taskshiftIndex);
                        String lPoints = lTaskCursor.getString(taskpointsIndex);
                        lTaskCursor.getString(taskstatusIndex);
                        lTaskCursor.getString(taskstoreIdIndex);
                        String lStoreName = lTaskCursor.getString(taskstoreNameIndex);
                        String lOthers = lTaskCursor.getString(taskothersIndex);

                        if(mActivityListArray!=null && mActivityListArray.size() > 0) {
                            int pos =mActivityListArray.indexOf(lTask);
                            if(pos > 0) {
                                mActivitySpinner.setSelection(pos);
                            }
                        }
                        if(mStoresArrayList!=null && mStoresArrayList.size() > 0) {
                            int pos =mStoresArrayList.indexOf(lStoreName);
                            mStoreSpinner.setSelection(pos);
                        }
                        // The stored points and comments replace the current ones; the same
                        // comment text fills both the FERCER field and the Others field.
                        mPoints = lPoints;
                        mComment = lOthers;
                        mCurrentTaskId = lActivityId;
                        mFERCERText.setText(lOthers);
                        // Loading stored hh:mm values does not start the watchers' rewrite, which
                        // needs four characters without a colon.
                        mStartsTime.setText(lStartString);
                        mEndTime.setText(lEndString);
                        mCommentsText.setText(lOthers);

                    } while (lTaskCursor.moveToNext());
                    lTaskCursor.close();
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Binds every view the fragment uses from mRootView and sets the starting state: FERCER
     * comment shown, text add button and bottom menu visible, image add button hidden. setData
     * changes these afterwards.
     */
    private void instantiateViews() {

        mTaskDate = (TextView) mRootView.findViewById(R.id.taskdate);
        mStartsTime = (EditText) mRootView.findViewById(R.id.startsTime);
        mEndTime = (EditText) mRootView.findViewById(R.id.endTime);
        mActivitySpinner = (Spinner) mRootView.findViewById(R.id.activityList);
        mSubmitBtn = (Button) mRootView.findViewById(R.id.submitBtn);
        mCancelButton = (Button)mRootView.findViewById(R.id.cancelBtn);
        mHomeBtn = (Button)mRootView.findViewById(R.id.homeBtn);
        mHomeIconBtn = (Button)mRootView.findViewById(R.id.homeBtnImg);
        mOtherCommentLayout = (LinearLayout)mRootView.findViewById(R.id.othersCmtLayout);
        mCommentsText = (EditText)mRootView.findViewById(R.id.othersComment);
        mAddTaskBtn = (Button)mRootView.findViewById(R.id.addTaskBtn);
        mAddTaskImgBtn = (Button)mRootView.findViewById(R.id.addTaskImgBtn);
        mScheduleActivityLayout = (LinearLayout) mRootView.findViewById(R.id.schedulleActivityLayout);
        mAddTaskLayout = (LinearLayout)mRootView.findViewById(R.id.addTaskActivityLayout);
        mHeaderTV = (TextView)mRootView.findViewById(R.id.Header);
        mFERCERText = (EditText) mRootView.findViewById(R.id.FERCCERComment);
        mFERCEROthersLayout = (LinearLayout)mRootView.findViewById(R.id.FERCERCmtLayout);
        mFERCEROthersLayout.setVisibility(View.VISIBLE);

        mStoreSpinner = (Spinner) mRootView.findViewById(R.id.storeList);


        mAddTaskImgBtn.setVisibility(View.GONE);
        mAddTaskBtn.setVisibility(View.VISIBLE);

        mBottomMenuLayout = (LinearLayout)mRootView.findViewById(R.id.bottomMenu);
        mBottomMenuLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up a task with the same user, date, shift and activity text. If one exists, it shows
     * the list and add controls again, or hides them for Day Off and Leave, then alerts "Already
     * Scheduled" and returns false without inserting. Otherwise it inserts and returns true. With
     * a null mComment nothing happens, and it still returns true.
     */
    private Boolean checkAndInsertData() {
        mDBAdapter = new DataBase_Adapter(mContext);
        if(mComment!=null) {
            mDBAdapter.open();
            Cursor lTaskCursor = mDBAdapter.fetchTask(((SmartGRCApplication) mContext).getUserID(),mDate,mShift,mComment.toString());
            int activityIndex = lTaskCursor.getColumnIndexOrThrow("Activity_Task");
            if (lTaskCursor != null) {
                if (lTaskCursor.moveToFirst()) {
                    String lTask = lTaskCursor.getString(activityIndex);
                    if(!lTask.toString().equalsIgnoreCase("day off") && !lTask.toString().equalsIgnoreCase("leave")) {
                        mAddTaskBtn.setVisibility(View.VISIBLE);
                        mAddTaskImgBtn.setVisibility(View.GONE);
                        mAddTaskLayout.setVisibility(View.VISIBLE);
                        mBottomMenuLayout.setVisibility(View.VISIBLE);
                    } else {
                        mAddTaskBtn.setVisibility(View.GONE);
                        mAddTaskImgBtn.setVisibility(View.GONE);
                        mAddTaskLayout.setVisibility(View.GONE);
                        mBottomMenuLayout.setVisibility(View.GONE);
                    }
                    Utility.showAlert("Already Scheduled", mContext);
                    return false;
                } else {
                    insertInToDB();
                    lTaskCursor.close();
                }
            } else {
                insertInToDB();
            }
            mDBAdapter.close();
        }
        return true;
    }

    /**
     * Updates task mCurrentTaskId with the form's values, but only when the slot (user, date,
     * shift) holds at least one stored task; otherwise nothing is written. When the slot's first
     * task stores points "0", the points written come from getCalPoints for that date's weekday
     * and the shift; otherwise mPoints is written.
     */
    private void updateIntoDB() {

        mDBAdapter = new DataBase_Adapter(mContext);
        mDBAdapter.open();
        Cursor lTaskCursor = mDBAdapter.fetchTaskofDayAndSlot(mUserId,mDate,mShift);
        int activityIndex = lTaskCursor.getColumnIndexOrThrow("Activity_Task");
        int pointsIndex = lTaskCursor.getColumnIndexOrThrow("Points");
        if (lTaskCursor != null && lTaskCursor.moveToFirst()) {
            lTaskCursor.getString(activityIndex);
            String lPoints = lTaskCursor.getString(pointsIndex);
            if(lPoints.equalsIgnoreCase("0") && (!mActivitySpinner.getSelectedItem().toString().equalsIgnoreCase("Leave") || !mActivitySpinner.getSelectedItem().toString().equalsIgnoreCase("Day Off"))) {
                String lDay = dayFromDate(mDate);
                String lP = getCalPoints(lDay, mShift);
                mDBAdapter.UpdateTask(mCurrentTaskId, mComment.toString(), mTaskDate.getText().toString(), mStartsTime.getText().toString(), mEndTime.getText().toString(), mShift, lP, mFERCERComments,mStore,mStoreId);
            } else {
                mDBAdapter.UpdateTask(mCurrentTaskId, mComment.toString(), mTaskDate.getText().toString(), mStartsTime.getText().toString(), mEndTime.getText().toString(), mShift, mPoints, mFERCERComments,mStore,mStoreId);
            }
        }
        lTaskCursor.close();
        mDBAdapter.close();
    }


    /**
     * Creates a task from the form and takes its points and status from the slot's first stored
     * task. If the slot already has a task, Leave or Day Off over a first task worth "0" gets the
     * calendar points and status Completed, and every other case is stored with points "0" and
     * status Pending. If the slot is empty, Leave and Day Off use the CreateTask form that takes a
     * status, with Completed, and other activities use the form without a status; both write
     * mPoints.
     */
    private void insertInToDB() {

        mDBAdapter = new DataBase_Adapter(mContext);
        mDBAdapter.open();
        Cursor lTaskCursor = mDBAdapter.fetchTaskofDayAndSlot(mUserId,mDate,mShift);
        int activityIndex = lTaskCursor.getColumnIndexOrThrow("Activity_Task");
        int pointsIndex = lTaskCursor.getColumnIndexOrThrow("Points");
        int statusIndex = lTaskCursor.getColumnIndexOrThrow("Status");
        if (lTaskCursor != null && lTaskCursor.moveToFirst()) {
            lTaskCursor.getString(activityIndex);
            String lPoints = lTaskCursor.getString(pointsIndex);
            lTaskCursor.getString(statusIndex);
            // This branch tests the selected spinner label, not mComment, so an Others entry is
            // never treated as Leave here.
            if(lPoints.equalsIgnoreCase("0") && (mActivitySpinner.getSelectedItem().toString().equalsIgnoreCase("Leave") || mActivitySpinner.getSelectedItem().toString().equalsIgnoreCase("Day Off"))) {
                String lDay = dayFromDate(mDate);
                String lP = getCalPoints(lDay, mShift);
                mDBAdapter.CreateTask(mUserId,mComment, mTaskDate.getText().toString(), mStartsTime.getText().toString(), mEndTime.getText().toString(), mShift, lP, mFERCERComments,mStore,mStoreId,"Completed");
            } else {
                // A first ASCR task in an empty slot keeps the Points argument, while a second
                // task in that slot lands here and is saved with "0".
                mDBAdapter.CreateTask(mUserId,mComment, mTaskDate.getText().toString(), mStartsTime.getText().toString(), mEndTime.getText().toString(), mShift, "0", mFERCERComments,mStore,mStoreId,"Pending");
            }
            lTaskCursor.close();
            mDBAdapter.close();
        } else {
            lTaskCursor.close();
            System.out.println("Points:"+mPoints);
            // Here the saved text mComment decides; it equals the spinner label unless Others was
            // chosen.
            if(!mComment.equalsIgnoreCase("Leave") && !mComment.equalsIgnoreCase("Day Off")) {
                mDBAdapter.CreateTask(mUserId,mComment, mTaskDate.getText().toString(), mStartsTime.getText().toString(), mEndTime.getText().toString(), mShift, mPoints, mFERCERComments,mStore,mStoreId);
                mDBAdapter.close();
            } else {
                mDBAdapter.CreateTask(mUserId,mComment, mTaskDate.getText().toString(), mStartsTime.getText().toString(), mEndTime.getText().toString(), mShift, mPoints, mFERCERComments,mStore,mStoreId,"Completed");
                mDBAdapter.close();
            }
        }
    }

    /**
     * Builds a key from "m", the three-letter day and the shift, so "Mon" and "Open" give
     * "mMonOpen", and returns the matching getter of the shared calendar model, compared without
     * regard to case. An unknown day or shift, or a missing Audit instance or calendar model,
     * returns an empty string.
     */
    private String getCalPoints(String lDay, String lShift) {
        String lMethod = "m"+lDay+lShift;
        Audit lAudit = Audit.getSingletonInstance();
        if(lAudit!=null) {
            MyCalendarModel lCal = lAudit.getMyCalendarModel();
            if (lCal != null) {
                if (lMethod.equalsIgnoreCase("mMonOpen")) {
                    return lCal.getmMonOpen();
                } else if (lMethod.equalsIgnoreCase("mMonMid")) {
                    return lCal.getmMonMid();
                } else if (lMethod.equalsIgnoreCase("mMonClose")) {
                    return lCal.getmMonClose();
                } else if (lMethod.equalsIgnoreCase("mTueOpen")) {
                    return lCal.getmTueOpen();
                } else if (lMethod.equalsIgnoreCase("mTueMid")) {
                    return lCal.getmTueMid();
                } else if (lMethod.equalsIgnoreCase("mTueClose")) {
                    return lCal.getmTueClose();
                } else if (lMethod.equalsIgnoreCase("mWedOpen")) {
                    return lCal.getmWedOpen();
                } else if (lMethod.equalsIgnoreCase("mWedMid")) {
                    return lCal.getmWedMid();
                } else if (lMethod.equalsIgnoreCase("mWedClose")) {
                    return lCal.getmWedClose();
                } else if (lMethod.equalsIgnoreCase("mThuOpen")) {
                    return lCal.getmThuOpen();
                } else if (lMethod.equalsIgnoreCase("mThuMid")) {
                    return lCal.getmThuMid();
                } else if (lMethod.equalsIgnoreCase("mThuClose")) {
                    return lCal.getmThuClose();
                } else if (lMethod.equalsIgnoreCase("mFriOpen")) {
                    return lCal.getmFriOpen();
                } else if (lMethod.equalsIgnoreCase("mFriMid")) {
                    return lCal.getmFriMid();
                } else if (lMethod.equalsIgnoreCase("mFriClose")) {
                    return lCal.getmFriClose();
                } else if (lMethod.equalsIgnoreCase("mSatOpen")) {
                    return lCal.getmSatOpen();
                } else if (lMethod.equalsIgnoreCase("mSatMid")) {
                    return lCal.getmSatMid();
                } else if (lMethod.equalsIgnoreCase("mSatClose")) {
                    return lCal.getmSatClose();
                } else if (lMethod.equalsIgnoreCase("mSunOpen")) {
                    return lCal.getmSunOpen();
                } else if (lMethod.equalsIgnoreCase("mSunMid")) {
                    return lCal.getmSunMid();
                } else if (lMethod.equalsIgnoreCase("mSunClose")) {
                    return lCal.getmSunClose();
                }
            }
        }
        return "";
    }

    /**
     * Starts the activity request; the spinner is filled later, on the main thread, in
     * onPostExecute.
     */
    private void fillActivitySpinner() {

        new fillActivityTask().execute();
    }

    /**
     * Expects the first element of the data array to be an array of activity labels, each of which
     * becomes a spinner entry in order. If that element is not an array, the list is not rebuilt;
     * any JSON error is swallowed.
     */
    private void parseAndSetActivity(JSONArray lData) {

        if(lData!=null) {
            try {

                JSONArray lJSOnArray = lData.optJSONArray(0);
                if(lJSOnArray!=null){
                    mActivityListArray = new ArrayList<String>();
                    for(int i=0;i<lJSOnArray.length();i++){
                        if(lJSOnArray.get(i)!=null) {
                            mActivityListArray.add(lJSOnArray.get(i).toString());
                        }
                    }
                }
                if(mActivityListArray!=null && mActivityListArray.size() > 0 && mActivitySpinner!=null) {
                    // spinner_header_layout draws the closed spinner, and simple_spinner_dropdown
                    // draws each open row.
                    ArrayAdapter<String> lAdapter = new ArrayAdapter<String>(mContext, R.layout.spinner_header_layout, mActivityListArray);
                    lAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
                    mActivitySpinner.setAdapter(lAdapter);
                }

            } catch(Exception e) {

            }
        }
    }

    /**
     * Starts the store request for mUserId; its results arrive in parseDataForStoreSpinner.
     */
    private void fillStoreSpinner() {

        new fillStoreSpinnerTask().execute();

    }
    /**
     * Checks a hh:mm string against 24-hour ranges, allowing an hour of at most 23 and a minute of
     * at most 59. "24:00" and "23:60" both alert and return false, while "23:59" passes. Text
     * without a colon alerts and fails; null or empty text passes because no parts are produced.
     */
    private Boolean timeValidation(String lTime) {

        String[] lTimeArray = null;
        if(lTime!=null && lTime.length() > 0) {
            if(!lTime.contains(":")) {
                Utility.showAlert("Please Enter time in 24 hr(hh:mm) format",mContext);
                return false;
            } else {
                lTimeArray = lTime.split(":");
            }
        }
        if(lTimeArray!=null && lTimeArray.length > 0) {
            // From submit this runs only after the digit checks, so Integer.valueOf receives
            // numeric text.
            if(Integer.valueOf(lTimeArray[0].toString()) > 23) {
                Utility.showAlert("Please Enter time in 24 hr(hh:mm) format",mContext);
                return false;
            } else if(Integer.valueOf(lTimeArray[1].toString()) > 59) {
                Utility.showAlert("Please Enter time in 24 hr(hh:mm) format",mContext);
                return false;
            }
        }

        return true;
    }

    /**
     * True only when both time fields are non-empty; otherwise it shows one alert and returns
     * false.
     */
    private Boolean textValidation() {

        Boolean b;
        b= (mStartsTime.getText().toString().length() != 0) && (mEndTime.getText().toString().length() != 0) ? true : false;
        if(!b) {
            Utility.showAlert("Please Enter Time",mContext);
        }
        return b;
    }

    /**
     * Fetches the activity labels from the GRC API with the session token in the path, and shows a
     * loader until the response is handled. doInBackground runs off the main thread; onPostExecute
     * runs on it and may touch views.
     */
    private class fillActivityTask extends AsyncTask<String,Integer,String>{
        protected void onPreExecute() {
            Utility.setLoader(mContext,"Please wait..");
        }

        protected String doInBackground(String... urls) {
            String result = null;
            try {
                URL url = new URL(Constant.sURL+"/api/GRC/"+Constant.mgetActivitytypes+"/"+mToken);
                // An IOException leaves result null, and onPostExecute then does nothing except
                // close the loader.
                result = Utility.getDataWithoutToken(String.valueOf(url));
            } catch (IOException e) {
            }
            return result;
        }

        protected void onPostExecute(String result) {

            // "Unable to connect" is treated as the offline marker; it shows a snackbar and is not
            // parsed.
            if(!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView,mContext, Utility.getVisibleFragment(mContext));
            }
            if(!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {
                try {
                    if(!TextUtils.isEmpty(result)) {
                        // A body that is not a JSON object throws JSONException, which is
                        // swallowed below and leaves the spinner unfilled.
                        JSONObject lJSonObj = new JSONObject(result);
                        if(lJSonObj!=null) {
                            String lStatus =  lJSonObj.optString("Success");
                            String lMsg =  lJSonObj.optString("Message");
                            // Success "false" shows the server message, and a message containing
                            // "expired" in any case also finishes HomeActivity and logs the user
                            // out. Success "true" passes the data array to parseAndSetActivity.
                            // Any other value does nothing.
                            if(!TextUtils.isEmpty(lStatus) && lStatus.equalsIgnoreCase("false")){
                                Utility.showToast(lMsg,mContext);
                                if(!TextUtils.isEmpty(lMsg) && lMsg.toLowerCase().contains("expired")) {
                                    HomeActivity lActivity = (HomeActivity) mContext;
                                    if(lActivity != null){
                                        lActivity.finish();
                                    }
                                    Utility.logOutExpired(mContext);
                                }
                            } else if(!TextUtils.isEmpty(lStatus) && lStatus.equalsIgnoreCase("true")) {
                                JSONArray lData =  Utility.parseWebResponseAndGetDataArr(result,mContext);
                                parseAndSetActivity(lData);
                            }
                        }
                    }
                } catch(Exception e) {

                }
            }
            // The loader is dismissed on every path, including the parse failures swallowed above.
            Utility.dismissLoader(mContext);
        }
    }

    /**
     * Fills a fixed label list and the label-to-ID table read by the activity selection listener.
     * The IDs do not follow list order: "Leave" maps to 15 and "Day Off" to 8. Only labels spelled
     * exactly as here resolve.
     */
    private void addActivityListValues(){

        mdropDownActivityList = new ArrayList<String>();
        mActivityListHashMap = new HashMap<String,Integer>();

        mdropDownActivityList.add("ASCR");
        mActivityListHashMap.put("ASCR",1);
        mdropDownActivityList.add("BSC review");
        mActivityListHashMap.put("BSC review",2);

        mdropDownActivityList.add("P&L review");
        mActivityListHashMap.put("P&L review",3);
        mdropDownActivityList.add("Bench Plan");
        mActivityListHashMap.put("Bench Plan",4);
        mdropDownActivityList.add("SUV");
        mActivityListHashMap.put("SUV",5);
        mdropDownActivityList.add("FER");
        mActivityListHashMap.put("FER",6);
        mdropDownActivityList.add("ROCC");
        mActivityListHashMap.put("ROCC",7);

        mdropDownActivityList.add("Leave");
        mActivityListHashMap.put("Leave",15);
        mdropDownActivityList.add("Day Off");
        mActivityListHashMap.put("Day Off",8);
        mdropDownActivityList.add("Inventory & Cash Sign off");
        mActivityListHashMap.put("Inventory & Cash Sign off",9);
        mdropDownActivityList.add("Mid month P&L");
        mActivityListHashMap.put("Mid month P&L",10);
        mdropDownActivityList.add("SOS Check");
        mActivityListHashMap.put("SOS Check",11);
        mdropDownActivityList.add("CMM Session");
        mActivityListHashMap.put("CMM Session",12);
        mdropDownActivityList.add("Daily ACSR");
        mActivityListHashMap.put("Daily ACSR",13);
        mdropDownActivityList.add("Others");
        mActivityListHashMap.put("Others",14);
        mdropDownActivityList.add("Customer Based Schedule");
        mActivityListHashMap.put("Customer Based Schedule",16);

    }

    /**
     * Fetches the stores for the current user, with the user ID and token in the path, and on
     * success passes the whole response string to parseDataForStoreSpinner. Offline, error and
     * expired-session handling are the same as in fillActivityTask.
     */
    private class fillStoreSpinnerTask extends AsyncTask<String,Integer,String>{
        protected void onPreExecute() {
            Utility.setLoader(mContext,"Please wait..");
        }

        protected String doInBackground(String... urls) {
            String result = null;
            try {
                // A null mUserId or mToken becomes the text "null" in the path.
                URL url = new URL(Constant.sURL+"/api/GRC/"+Constant.mgetAreaCoachStores + "/"+mUserId+ "/" + mToken);
                result = Utility.getDataWithoutToken(String.valueOf(url));
            } catch (IOException e) {
            }
            return result;
        }

        protected void onPostExecute(String result) {

            if(!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView,mContext, Utility.getVisibleFragment(mContext));
            }
            if(!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {
                try {
                    if(!TextUtils.isEmpty(result)) {
                        JSONObject lJSonObj = new JSONObject(result);
                        if(lJSonObj!=null) {
                            String lStatus =  lJSonObj.optString("Success");
                            String lMsg =  lJSonObj.optString("Message");
                            if(!TextUtils.isEmpty(lStatus) && lStatus.equalsIgnoreCase("false")){
                                Utility.showToast(lMsg,mContext);
                                if(!TextUtils.isEmpty(lMsg) && lMsg.toLowerCase().contains("expired")) {
                                    HomeActivity lActivity = (HomeActivity) mContext;
                                    if(lActivity != null){
                                        lActivity.finish();
                                    }
                                    Utility.logOutExpired(mContext);
                                }
                            } else if(!TextUtils.isEmpty(lStatus) && lStatus.equalsIgnoreCase("true")) {
                                // The full response string is parsed again there, not just its
                                // data part.
                                parseDataForStoreSpinner(result);
                            }
                        }
                    }
                } catch(Exception e) {
                }
            }
            Utility.dismissLoader(mContext);
        }
    }

    /**
     * Reads "Data"[0] as an array of objects with "name" and "id", building the name list and the
     * name-to-ID map. Entries that are not objects are skipped. An entry missing either key
     * throws, which stops parsing and skips setDataStoreSpinner, so no partial list is shown. A
     * repeated name appears twice in the list, while the map keeps the last ID.
     */
    private void parseDataForStoreSpinner(String lJSON) {

        try {
            JSONObject lMainObj = new JSONObject(lJSON);
            if(lMainObj!=null) {
                JSONArray lDataArr = lMainObj.optJSONArray("Data");
                JSONArray lArr;
                if(lDataArr!=null) {
                    lArr = lDataArr.optJSONArray(0);

                    if(lArr!=null) {
                        mStoresArrayList = new ArrayList<String>();
                        mStoresHashMap = new HashMap<String,String>();

                        for(int i=0;i < lArr.length();i++) {
                            JSONObject lJSONObj = lArr.optJSONObject(i);
                            if(lJSONObj!=null) {
                                String lTitle = lJSONObj.getString("name");
                                String lID = lJSONObj.getString("id");
                                if(mStoresArrayList!=null) {
                                    mStoresArrayList.add(lTitle);
                                }
                                if(mStoresHashMap!=null) {
                                    mStoresHashMap.put(lTitle,lID);
                                }
                            }
                        }
                    }
                }
            }
            setDataStoreSpinner();
        } catch(Exception e){

        }
    }

    /**
     * Sets the store adapter only when both the spinner and the list exist; without a list the
     * spinner stays empty, and submit then skips the store check.
     */
    private void setDataStoreSpinner() {

        if(mStoreSpinner!=null && mStoresArrayList!=null) {
            ArrayAdapter<String> lAdapter = new ArrayAdapter<String>(mContext, R.layout.spinner_header_layout,mStoresArrayList);
            lAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
            mStoreSpinner.setAdapter(lAdapter);
        }
    }
}
