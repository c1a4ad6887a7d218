/*
 * Fills a month grid with day cells and links the cells to a list of audit schedules. The
 * constructor moves the given calendar to day 1, and refreshDays builds day_string: yyyy-MM-dd
 * strings padded with the end of the previous month and the start of the next, so the grid holds
 * whole weeks. getView draws each cell, lets setEventView colour days that have a schedule, and
 * greys days outside the month. Tapping a day passes its date to setList, which keeps the
 * schedules for that date and has setData rebuild the rows in the layout given to the constructor.
 * Tapping a row opens either the audit start screen or the audit overview.
 */
package grc.srtek.com.smartgrc.Calendar;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import grc.srtek.com.smartgrc.Audit.Add_Schedule_Fragment;
import grc.srtek.com.smartgrc.Audit.QuickAudit.Start_Audit_Screen;
import grc.srtek.com.smartgrc.Audit.database.DataBase_Adapter;
import grc.srtek.com.smartgrc.HomeActivity;
import grc.srtek.com.smartgrc.R;
import grc.srtek.com.smartgrc.Utility;
import grc.srtek.com.smartgrc.opsManager.Audit_Overview;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class CalendarScheduleAdapter extends BaseAdapter {
    /**
     * The last highlighted cell, which the next setSelected call resets to white.
     */
    private View previousView;
    /**
     * Schedules whose start dates decide which cells get coloured and which rows appear when a day
     * is tapped.
     */
    public ArrayList<Calendar_Schedule_Model> date_collection_arr;
    /**
     * This is the same object as the calendar passed to the constructor, so moving it to day 1
     * also changes the caller's calendar.
     */
    private Calendar month;
    public GregorianCalendar pmonth;
    /** calendar instance for previous month for getting complete view */
    public GregorianCalendar pmonthmaxset;
    /**
     * The copy is taken before the move to day 1, so it keeps the day the caller passed in.
     */
    private GregorianCalendar selectedDate;
    /**
     * Weekday of the 1st, from 1 for Sunday to 7 for Saturday; the 1st sits at grid position
     * firstDay - 1.
     */
    int firstDay;
    int maxWeeknumber;
    int maxP;
    int calMaxP;
    int lastWeekDay;
    int leftDays;
    /**
     * Number of grid cells: week rows times 7.
     */
    int mnthlength;
    String itemvalue, curentDateString;
    DateFormat df;
    private ArrayList<String> items;
    /**
     * The list is static, so every instance reads the same list of cell dates, and each
     * constructor replaces it.
     */
    public static List<String> day_string;
    private Context context;
    HomeActivity mParentActivity;
    ArrayList<Calendar_Schedule_Model> mCalModelList;
    LinearLayout mCal_AuditLayout;
    Context mContext;

    // date_collection_arr---->used for add the events infornt of calender(which date have add icon)
    public CalendarScheduleAdapter(Context context, GregorianCalendar monthCalendar,ArrayList<Calendar_Schedule_Model> date_collection_arr, LinearLayout lCalAuditLayout) {
        // Replacing the shared list here means any older adapter now reads this adapter's cells.
        CalendarScheduleAdapter.day_string = new ArrayList<String>();
        // This sets the default locale for the whole process, not only for this adapter.
        Locale.setDefault(Locale.US);
        month = monthCalendar;
        // The clone must come before the set below, or the chosen day would be lost.
        selectedDate = (GregorianCalendar) monthCalendar.clone();
        this.context = context;
        mParentActivity = (HomeActivity)context;

        // refreshDays relies on month being on day 1, so that DAY_OF_WEEK gives the weekday the
        // month starts on.
        month.set(GregorianCalendar.DAY_OF_MONTH, 1);
        this.items = new ArrayList<String>();
        df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // getView and setSelected compare cells against this string to pick out the passed day.
        curentDateString = df.format(selectedDate.getTime());
        this.date_collection_arr = date_collection_arr;
        mCal_AuditLayout = lCalAuditLayout;
        mContext = context;
        refreshDays();
    }

    /**
     * Pads one-character entries with a leading zero, so "5" becomes "05". The list passed in is
     * changed in place and then kept.
     */
    public void setItems(ArrayList<String> items) {
        for (int i = 0; i != items.size(); i++) {
            if (items.get(i).length() == 1) {
                items.set(i, "0" + items.get(i));
            }
        }
        this.items = items;
    }

    public int getCount() {
        return day_string.size();
    }

    public Object getItem(int position) {
        return day_string.get(position);
    }

    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    // create a new view for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A view is inflated only when there is no recycled one to reuse.
        if (convertView == null) {

            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.cal_item, null);

        }
        TextView dayView = (TextView) v.findViewById(R.id.date);
        // A recycled cell starts again from cal_item's own look, as a new one does.
        dayView.setTextColor(context.getResources().getColor(R.color.dark_TextColor));
        dayView.setClickable(false);
        dayView.setFocusable(false);
        dayView.setTextSize(12);
        if (day_string != null && day_string.size() > 0 && position < day_string.size())
            dayView.setTag(day_string.get(position));
        // Takes the third part of the date and strips its leading zeros, so a cell ending in "-05"
        // shows "5".
        String gridvalue = day_string.get(position).split("-")[2].replaceFirst("^0*", "");

        if (day_string.get(position).equals(curentDateString)) {
            v.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            v.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        dayView.setText(gridvalue);
        String date = day_string.get(position);
        if (date.length() == 1) {
            date = "0" + date;
        }
        String monthStr = "" + (month.get(GregorianCalendar.MONTH) + 1);
        if (monthStr.length() == 1) {
            monthStr = "0" + monthStr;
        }

        // This runs before the grey-out below, so an out-of-month day that has a schedule keeps
        // its coloured background but gets grey text.
        setEventView(v, position, dayView);
        // Cells before position firstDay that show a number above 1 belong to the previous month.
        // For a month starting on a Friday (firstDay 6), positions 0 to 4 turn grey, and position
        // 5 shows 1 and stays dark. Cells past position 28 with a number below 7 belong to the
        // next month.
        if (Integer.parseInt(gridvalue) > 1 && position < firstDay) {
            dayView.setTextColor(Color.GRAY);
            dayView.setClickable(false);
            dayView.setFocusable(false);
        } else if (Integer.parseInt(gridvalue) < 7 && position > 28) {
            dayView.setTextColor(Color.GRAY);
            dayView.setClickable(false);
            dayView.setFocusable(false);
        }
        return v;
    }

    /**
     * Converts the date from yyyy-MM-dd to dd-MM-yyyy once, then offers open, mid and close
     * buttons. Each button opens the schedule form for its shift with points "0" and dismisses the
     * dialog. Because the dialog is not cancelable, back presses and outside touches do not close
     * it. An empty date shows no dialog, and exceptions are swallowed.
     */
    private void openShiftDialog(final String lDate) {
        try
        {
            if(!TextUtils.isEmpty(lDate))
            {
                final String lDate1 = Utility.parseScheduleDate(lDate,"yyyy-MM-dd","dd-MM-yyyy");
                final Dialog dialog = new Dialog(mParentActivity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.cal_shift_dialog);

                TextView openTV =(TextView)dialog.findViewById(R.id.openTV);
                TextView midTV =(TextView)dialog.findViewById(R.id.midTV);
                TextView closeTV =(TextView)dialog.findViewById(R.id.closeTV);
                TextView cancelTV =(TextView)dialog.findViewById(R.id.cancelTV);

                cancelTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                openTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try
                        {
                            openScheduleClass("open",lDate1,"0");
                            dialog.dismiss();
                        }
                        catch (Exception e)
                        {}
                    }
                });

                midTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try
                        {
                            openScheduleClass("mid",lDate1,"0");
                            dialog.dismiss();
                        }
                        catch (Exception e)
                        {}
                    }
                });

                closeTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try
                        {
                            openScheduleClass("close",lDate1,"0");
                            dialog.dismiss();
                        }
                        catch (Exception e)
                        {}
                    }
                });
                dialog.show();
            }
        }
        catch (Exception e)
        {}
    }

    /**
     * Replaces the content of containerView with the schedule form and adds the step to the back
     * stack, so back returns to the calendar. From here the "calendar" argument is always "Month".
     */
    private void openScheduleClass(String shift, String ldate, String points)
    {
        try
        {
            FragmentTransaction fragmentTransaction = mParentActivity.getSupportFragmentManager().beginTransaction();
            Add_Schedule_Fragment frag = new Add_Schedule_Fragment();
            Bundle args = new Bundle();
            args.putString("shift", shift);
            args.putString("task_date", ldate);
            args.putString("Points", points);
            args.putString("calendar" ,"Month");
            frag.setArguments(args);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.setCustomAnimations(R.anim.slide_in,R.anim.exit_right);
            fragmentTransaction.replace(R.id.containerView, frag,"Add_Schedule_Fragment").commit();
        }
        catch (Exception e)
        {}
    }

    /**
     * The new cell gets the rounded drawable, which overrides the colour set just before it, and
     * the previous cell goes back to white. A cell holding curentDateString is never stored as
     * previous, so the next selection does not clear its highlight.
     */
    public View setSelected(View view, int pos) {
        if (previousView != null) {
            previousView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        view.setBackgroundColor(Color.parseColor("#FFFFFF"));
        view.setBackgroundResource(R.drawable.rounded_calender_item);
        int len = day_string.size();
        if (len > pos) {
            if (!day_string.get(pos).equals(curentDateString)) {
                previousView = view;
            }
        }
        return view;
    }

    public void refreshDays() {
        // clear items
        items.clear();
        day_string.clear();
        Locale.setDefault(Locale.US);
        // pmonth must be cloned before getMaxP runs, because getMaxP moves pmonth back one month.
        pmonth = (GregorianCalendar) month.clone();
        // month start day. ie; sun, mon, etc
        firstDay = month.get(GregorianCalendar.DAY_OF_WEEK);
        // finding number of weeks in current month.
        maxWeeknumber = month.getActualMaximum(GregorianCalendar.WEEK_OF_MONTH);
        // allocating maximum row number for the gridview.
        mnthlength = maxWeeknumber * 7;
        maxP = getMaxP();
        // calculating maximum position for the gridview
        calMaxP = maxP - (firstDay - 1);

        pmonthmaxset = (GregorianCalendar) pmonth.clone();
        // setting the start date as previous month's required date.
        pmonthmaxset.set(GregorianCalendar.DAY_OF_MONTH, calMaxP + 1);

        // filling calendar gridview.
        for (int n = 0; n < mnthlength; n++) {
            // Each pass stores the date and then steps one day. Adding to DATE rolls over month
            // and year ends, so six week rows give 42 cells running into the next month.
            itemvalue = df.format(pmonthmaxset.getTime());
            pmonthmaxset.add(GregorianCalendar.DATE, 1);
            day_string.add(itemvalue);
        }
    }

    /**
     * Counts the day's task rows by walking the cursor, opening and closing its own
     * DataBase_Adapter on each call. Any exception makes it return 0.
     */
    private int getTaskCount(String lDate)
    {
        int count=0;
        try
        {
            DataBase_Adapter   mDBAdapter = new DataBase_Adapter(context);
            mDBAdapter.open();
            Cursor lTaskCursor = mDBAdapter.fetchTasksOfTheDay(lDate);
            if (lTaskCursor != null && lTaskCursor.moveToFirst())
            {
                do
                {
                    count = count + 1;
                }
                while (lTaskCursor.moveToNext());
            }
            lTaskCursor.close();
            mDBAdapter.close();
        }
        catch (Exception e)
        {
            count = 0;
        }
        return count;
    }

    /**
     * Moves pmonth to the previous month and returns that month's length. January is handled
     * separately: pmonth goes to day 1 of December of the year before, while any other month just
     * steps MONTH back by one. Because pmonth is already on day 1, the step back never spills over
     * a short month.
     */
    private int getMaxP() {
        int maxP;
        if (month.get(GregorianCalendar.MONTH) == month
                .getActualMinimum(GregorianCalendar.MONTH)) {
            pmonth.set((month.get(GregorianCalendar.YEAR) - 1),
                    month.getActualMaximum(GregorianCalendar.MONTH), 1);
        } else {
            pmonth.set(GregorianCalendar.MONTH,
                    month.get(GregorianCalendar.MONTH) - 1);
        }
        maxP = pmonth.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);

        return maxP;
    }

    /**
     * Compares every schedule with this cell's date, so a day with several schedules is styled by
     * the last one in the list.
     */
    public void setEventView(View v, int pos, TextView txt) {
        if(date_collection_arr !=null) {
            for (int i = 0; i < date_collection_arr.size(); i++) {
                String date = date_collection_arr.get(i).getStartDate();
                if(!TextUtils.isEmpty(date)) {
                    // Start dates arrive as MM/dd/yyyy hh:mm:ss a and are reduced to yyyy-MM-dd so
                    // they compare with day_string entries.
                    date = Utility.parseScheduleDate(date, "MM/dd/yyyy hh:mm:ss a", "yyyy-MM-dd");
                }
                String CalendarType = date_collection_arr.get(i).getCalendarType();
                int len1 = day_string.size();
                if (len1 > pos) {
                    if (day_string.get(pos).equals(date)) {
                        txt.setTag(date);
                        // "Scheduled" gets the blue drawable and every other type gets the plain
                        // rounded one. In both cases the drawable replaces the black colour set
                        // just before.
                        if(CalendarType.equalsIgnoreCase("Scheduled"))
                        {
                            v.setBackgroundColor(Color.parseColor("#000000"));
                            v.setBackgroundResource(R.drawable.blue_rounded_calender_item);
                            txt.setTextColor(Color.WHITE);
                        }
                        else
                        {
                            v.setBackgroundColor(Color.parseColor("#000000"));
                            v.setBackgroundResource(R.drawable.rounded_calender_item);
                            txt.setTextColor(Color.WHITE);
                        }

                    }
                }
            }
            // The listener is set on every cell whenever the schedule list exists, not only on
            // coloured cells. Tapping a day with no schedule gives an empty list, and setData then
            // clears the rows.
            txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view != null && view.getTag() != null)
                        setList(view.getTag().toString());
                }
            });
        }
    }

    /**
     * Rebuilds mCalModelList with only the schedules whose reformatted start date equals the
     * tapped date, then hands them to setData. Any exception stops the update silently.
     */
    private void setList(String lClickedDate)
    {
        try
        {
            if(date_collection_arr !=null) {
                mCalModelList = new ArrayList<Calendar_Schedule_Model>();
                for (int i = 0; i < date_collection_arr.size(); i++) {
                    Calendar_Schedule_Model lCalModel = date_collection_arr.get(i);
                    if(lCalModel !=null)
                    {
                        String lDate = lCalModel.getStartDate();
                        if(!TextUtils.isEmpty(lDate)) {
                            lDate = Utility.parseScheduleDate(lDate, "MM/dd/yyyy hh:mm:ss a", "yyyy-MM-dd");
                        }
                        if(!TextUtils.isEmpty(lDate) && !TextUtils.isEmpty(lClickedDate)) {
                            if (lDate.equals(lClickedDate))
                                mCalModelList.add(lCalModel);
                        }
                    }
                }
            }

            setData();
        }
        catch (Exception e)
        {}
    }

    /**
     * Clears the row layout and adds one inflated row for each matching schedule. Each row shows
     * the schedule's name and its unconverted start date, and its tag holds the model for the
     * click handler.
     */
    private void setData()
    {
        try
        {

            final HomeActivity lParentActivity = (HomeActivity)mContext;
            if(mCalModelList !=null && mCalModelList.size()>0)
            {
                mCal_AuditLayout.removeAllViews();
                for(int i=0;i<mCalModelList.size();i++)
                {
                    final Calendar_Schedule_Model lModel = mCalModelList.get(i);
                    if(lModel !=null)
                    {
                        View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cal_list_row, null);
                        if(v !=null)
                        {
                            v.setTag(lModel);
                            LinearLayout lRowLayout = (LinearLayout) v.findViewById(R.id.calRowLayout);
                            TextView lScheduleTV = (TextView) v.findViewById(R.id.scheduleNameTV);
                            TextView lScheduleDateTV  =  (TextView) v.findViewById(R.id.schedulePlannedDateTV);
                            lScheduleTV.setText(lModel.getmScheduleName());
                            lScheduleDateTV.setText(lModel.getStartDate());

                            String lType = lModel.getCalendarType();
                            // "Executed" rows are orange; every other type, including a missing
                            // one, is dark blue.
                            if(!TextUtils.isEmpty(lType) && lType.equalsIgnoreCase("Executed"))
                            {
                                lRowLayout.setBackgroundColor(mContext.getResources().getColor(R.color.orange));
                            }
                            else
                            {
                                lRowLayout.setBackgroundColor(mContext.getResources().getColor(R.color.darkBlue));
                            }

                            v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    try
                                    {
                                        if(view.getTag() !=null)
                                        {
                                            // The tag is the same model as lModel, which is set on
                                            // the row above.
                                            Calendar_Schedule_Model lCalModel = (Calendar_Schedule_Model) view.getTag();
                                            String lSchId = "";
                                            String lCalType = "";
                                            if(lCalModel !=null)
                                            {
                                                lSchId = lCalModel.getmScheduleId();
                                                lCalType = lCalModel.getCalendarType();
                                            }
                                            // Scheduled entries open the audit start screen with
                                            // their schedule id. Every other type opens the
                                            // overview, found by the server sync key with local
                                            // key "0".
                                            if(!TextUtils.isEmpty(lCalType) && lCalType.equalsIgnoreCase("Scheduled"))
                                            {
                                                FragmentTransaction fragmentTransaction = lParentActivity.getSupportFragmentManager().beginTransaction();
                                                Start_Audit_Screen frag = new Start_Audit_Screen();
                                                Bundle args = new Bundle();
                                                args.putString("CalScheduleId",lSchId);
                                                frag.setArguments(args);
                                                fragmentTransaction.addToBackStack(null);
                                                fragmentTransaction.setCustomAnimations(R.anim.slide_in,R.anim.exit_right);
                                                fragmentTransaction.replace(R.id.containerView, frag, "Start_Audit_Screen").commit();
                                            }
                                            else
                                            {
                                                FragmentTransaction fragmentTransaction = lParentActivity.getSupportFragmentManager().beginTransaction();
                                                Audit_Overview frag = new Audit_Overview();
                                                Bundle lBundle = new Bundle();
                                                lBundle.putString(
                                                        "CurrentAuditKey","0");
                                                lBundle.putString("auditCreatorID","0");
                                                lBundle.putString("AuditorName","");
                                                lBundle.putString("PhoneNumber","");
                                                lBundle.putString("IsSupervisor","");
                                                lBundle.putString("ServerAuditSyncKey",lModel.getmAuditSyncKey());
                                                frag.setArguments(lBundle);
                                                fragmentTransaction.addToBackStack(null);
                                                fragmentTransaction.setCustomAnimations(R.anim.slide_in,R.anim.exit_right);
                                                fragmentTransaction.replace(R.id.containerView, frag, "Audit_Overview").commit();
                                            }
                                        }
                                    }
                                    catch (Exception e)
                                    {}
                                }
                            });
                            mCal_AuditLayout.addView(v);
                        }
                    }
                }
            }
            else
            {
                // A day with no matches still clears the rows left from the previously tapped day.
                mCal_AuditLayout.removeAllViews();
            }
        }
        catch (Exception e)
        {}
    }
}
