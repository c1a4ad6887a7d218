package grc.srtek.com.smartgrc.Audit;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.TextView;

import grc.srtek.com.smartgrc.Audit.Model.Calendar_Model;
import grc.srtek.com.smartgrc.Audit.database.DataBase_Adapter;
import grc.srtek.com.smartgrc.R;
import grc.srtek.com.smartgrc.SmartGRCApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Day cells of the month calendar (Calendar_New_Fragment). The grid holds whole weeks, Sunday
 * first, from the previous month's tail to the next month's head. A day of the month shows how
 * many tasks this user has stored for it (green border; filled green when none is still Pending)
 * and opens the shift choice, then Add_Schedule_Fragment in month mode. The month is the caller's
 * calendar object: the caller moves it and calls refreshDays().
 */
public class CalendarAdapter extends BaseAdapter {

    Context mContext;
    GregorianCalendar mMonth;

    /** yyyy-MM-dd of each cell, in grid order. */
    ArrayList<String> mDays = new ArrayList<String>();
    /** dd-MM-yyyy (the task_date form) of each day that has tasks, with {tasks, pending}. */
    HashMap<String, int[]> mTaskCounts = new HashMap<String, int[]>();
    String mMonthPrefix;
    String mUserId;
    /** Events handed in by the caller, or null. */
    ArrayList<Calendar_Model> mEvents;
    SimpleDateFormat mCellFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public CalendarAdapter(Context pContext, GregorianCalendar pMonth, ArrayList<Calendar_Model> pList) {
        this.mContext = pContext;
        this.mMonth = pMonth;
        this.mEvents = pList;
        // Day 1, so that the caller's set(MONTH, m + 1) cannot overflow from the 29th-31st
        mMonth.set(GregorianCalendar.DAY_OF_MONTH, 1);
        SmartGRCApplication lApp = (SmartGRCApplication) pContext.getApplicationContext();
        if (lApp != null) {
            mUserId = lApp.getUserID();
        }
        refreshDays();
    }

    @Override
    public int getCount() {
        return mDays.size();
    }

    @Override
    public Object getItem(int position) {
        return mDays.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.calendar_day_item, parent, false);
        }
        TextView lDayTV = (TextView) v.findViewById(R.id.date);
        TextView lMarkTV = (TextView) v.findViewById(R.id.taskMark);
        final String lDay = mDays.get(position);
        lDayTV.setText(lDay.substring(8).replaceFirst("^0", ""));
        lMarkTV.setText("");
        lMarkTV.setVisibility(View.INVISIBLE);
        v.setTag(lDay);

        if (!lDay.startsWith(mMonthPrefix)) {
            // Days of the neighbouring months: grey, no marks, not clickable
            lDayTV.setTextColor(Color.GRAY);
            v.setBackgroundResource(R.drawable.cellborder);
            v.setOnClickListener(null);
            v.setClickable(false);
            return v;
        }
        lDayTV.setTextColor(Color.BLACK);
        v.setBackgroundResource(R.drawable.cellborder);
        int[] lCount = mTaskCounts.get(toTaskDate(lDay));
        if (lCount != null && lCount[0] > 0) {
            lMarkTV.setText(lCount[0] + (lCount[0] == 1 ? " task" : " tasks"));
            lMarkTV.setVisibility(View.VISIBLE);
            v.setBackgroundResource(lCount[1] == 0 ? R.drawable.cellborder_withgreencolor : R.drawable.cellborder_withgreen);
        }
        // The grid's own touch listener takes the gestures, so each cell handles its tap itself
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openShiftDialog(toTaskDate(lDay));
            }
        });
        return v;
    }

    /**
     * Rebuilds the cells for the month the calendar now shows, and counts the stored tasks of each
     * day of it. Events handed in (UpdatedDate dd-MM-yyyy) count on their day as well.
     */
    public void refreshDays() {
        mDays.clear();
        mTaskCounts.clear();
        GregorianCalendar lFirst = (GregorianCalendar) mMonth.clone();
        lFirst.set(GregorianCalendar.DAY_OF_MONTH, 1);
        mMonthPrefix = mCellFormat.format(lFirst.getTime()).substring(0, 8);
        int lLead = lFirst.get(GregorianCalendar.DAY_OF_WEEK) - GregorianCalendar.SUNDAY;
        int lMonthDays = lFirst.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
        int lCells = ((lLead + lMonthDays + 6) / 7) * 7;

        GregorianCalendar lDay = (GregorianCalendar) lFirst.clone();
        lDay.add(GregorianCalendar.DATE, -lLead);
        for (int i = 0; i < lCells; i++) {
            mDays.add(mCellFormat.format(lDay.getTime()));
            lDay.add(GregorianCalendar.DATE, 1);
        }

        DataBase_Adapter lDB = new DataBase_Adapter(mContext);
        lDB.open();
        for (String lCell : mDays) {
            if (!lCell.startsWith(mMonthPrefix)) {
                continue;
            }
            String lTaskDate = toTaskDate(lCell);
            Cursor c = lDB.fetchTasksOfTheDay(mUserId, lTaskDate);
            if (c != null) {
                if (c.moveToFirst()) {
                    int[] lCount = new int[2];
                    int lStatusIndex = c.getColumnIndexOrThrow("Status");
                    do {
                        lCount[0]++;
                        if (c.getString(lStatusIndex) == null || c.getString(lStatusIndex).equalsIgnoreCase("Pending")) {
                            lCount[1]++;
                        }
                    } while (c.moveToNext());
                    mTaskCounts.put(lTaskDate, lCount);
                }
                c.close();
            }
        }
        lDB.close();
        if (mEvents != null) {
            for (Calendar_Model lEvent : mEvents) {
                int[] lCount = mTaskCounts.get(lEvent.getUpdatedDate());
                if (lCount == null) {
                    lCount = new int[2];
                    mTaskCounts.put(lEvent.getUpdatedDate(), lCount);
                }
                // An event has no status, so it counts as pending, like a task without one
                lCount[0]++;
                lCount[1]++;
            }
        }
    }

    private String toTaskDate(String lCellDate) {
        return lCellDate.substring(8, 10) + "-" + lCellDate.substring(5, 7) + "-" + lCellDate.substring(0, 4);
    }

    /**
     * Shift choice for a day (dd-MM-yyyy); the choice opens Add_Schedule_Fragment for it.
     */
    private void openShiftDialog(final String lDate) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.cal_shift_dialog);

        View.OnClickListener lShiftClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (view.getId() == R.id.openTV) {
                    openScheduleClass("open", lDate);
                } else if (view.getId() == R.id.midTV) {
                    openScheduleClass("mid", lDate);
                } else if (view.getId() == R.id.closeTV) {
                    openScheduleClass("close", lDate);
                }
            }
        };
        dialog.findViewById(R.id.openTV).setOnClickListener(lShiftClick);
        dialog.findViewById(R.id.midTV).setOnClickListener(lShiftClick);
        dialog.findViewById(R.id.closeTV).setOnClickListener(lShiftClick);
        dialog.findViewById(R.id.cancelTV).setOnClickListener(lShiftClick);
        dialog.show();
    }

    /**
     * Opens the day's tasks for one shift in month mode, so that Submit and Cancel come back to
     * the month screen.
     */
    private void openScheduleClass(String shift, String ldate) {
        FragmentTransaction fragmentTransaction = ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction();
        Add_Schedule_Fragment frag = new Add_Schedule_Fragment();
        Bundle args = new Bundle();
        args.putString("shift", shift);
        args.putString("task_date", ldate);
        args.putString("Points", "0");
        args.putString("calendar", "Month");
        frag.setArguments(args);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
        fragmentTransaction.replace(R.id.containerView, frag, "Add_Schedule_Fragment").commit();
    }
}
