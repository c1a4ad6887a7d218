/*
 * Robolectric tests that drive the app's calendar and daily-task screens through HomeActivity,
 * logging in as a user and tapping tiles, grid cells, dialogs and buttons. They check results in
 * three places: the views, the local DataBase_Adapter tables and the rows and call log of mServer.
 * Most tests start from openWeek, which waits until the downloaded tasks appear on the week grid.
 * Many steps are asynchronous, so the tests poll with waitFor and flush with idle before
 * asserting. Shared helpers at the end find list rows, spinner items, dialogs and server rows by
 * their visible text.
 */
package grc.srtek.com.smartgrc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import grc.srtek.com.smartgrc.Audit.Add_Schedule_Fragment;
import grc.srtek.com.smartgrc.Audit.CalendarAdapter;
import grc.srtek.com.smartgrc.Audit.Calendar_New_Fragment;
import grc.srtek.com.smartgrc.Audit.Calender_Fragment;
import grc.srtek.com.smartgrc.Audit.My_Task_Fragment;
import grc.srtek.com.smartgrc.Audit.My_Task_Schedule_Fragment;
import grc.srtek.com.smartgrc.Audit.database.DataBase_Adapter;
import grc.srtek.com.smartgrc.Calendar.CalendarScheduleAdapter;
import grc.srtek.com.smartgrc.Calendar.Calendar_Scheduling_Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Calendar and daily tasks, through the app against the stand-in server: the week grid,
 * adding a task, submitting the week, the month calendar, the VSA schedule calendar, my tasks for
 * today (both kinds), and the rules: past dates, the activity/store alerts, Prev at the year's end.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest extends AppTestBase {

    /** Cell ids per weekday (Monday first): open, mid, close, date label. */
    static final int[][] WEEK = {
            {R.id.Monopen, R.id.MonMid, R.id.MonClose, R.id.monDate},
            {R.id.TueOpen, R.id.TueMid, R.id.TueClose, R.id.tueDate},
            {R.id.WedOpen, R.id.WedMid, R.id.WedClose, R.id.wedDate},
            {R.id.ThuOpen, R.id.ThuMid, R.id.ThuClose, R.id.thuDate},
            {R.id.FriOpen, R.id.FriMid, R.id.FriClose, R.id.friDate},
            {R.id.SatOpen, R.id.SatMid, R.id.SatClose, R.id.satDate},
            {R.id.SunOpen, R.id.SunMid, R.id.SunClose, R.id.sunDate}};

    /**
     * Today's date in the dd-MM-yyyy form shown by the grid labels and passed to fetchTasks; iso
     * converts it when server rows, which use yyyy-MM-dd, must be matched.
     */
    final String mToday = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(Calendar.getInstance().getTime());
    /**
     * Maps DAY_OF_WEEK (Sunday 1 to Saturday 7) to a WEEK row with Monday first. For example,
     * Monday gives (2 + 5) % 7 = 0, Saturday gives 12 % 7 = 5 and Sunday gives 6 % 7 = 6.
     */
    final int mTodayCol = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;

    // ---- week grid, month calendar and my tasks ----

    @Test
    public void weekGridShowsTasksAndCellOpensAddSchedule() throws Exception {
        // The seeded data for auditor1 gives today one task in each shift; openWeek has already
        // waited for the open cell to read 1.
        HomeActivity lHome = loginAs("auditor1", "pass1", "domain01", true);
        View lGrid = openWeek(lHome);
        assertEquals(mToday, text(lGrid, WEEK[mTodayCol][3]));
        assertEquals("1", text(lGrid, WEEK[mTodayCol][1]));
        assertEquals("1", text(lGrid, WEEK[mTodayCol][2]));

        // Tapping today's open-shift cell opens Add_Schedule_Fragment for that date and shift,
        // listing only the one task already stored there.
        lGrid.findViewById(WEEK[mTodayCol][0]).performClick();
        View lAdd = fragment(lHome, "Add_Schedule_Fragment", Add_Schedule_Fragment.class).getView();
        assertEquals("Schedule (" + mToday + ")", text(lAdd, R.id.Header));
        LinearLayout lRows = (LinearLayout) lAdd.findViewById(R.id.addTaskActivityLayout);
        assertEquals(1, lRows.getChildCount());
        assertEquals("ASCR", text(lRows, R.id.activityName));
        assertEquals("Store : Andheri Store", text(lRows, R.id.StoreName));
        assertEquals("(09:00 - 10:30)", text(lRows, R.id.time));
    }

    @Test
    public void addTaskToADayAndShift() throws Exception {
        HomeActivity lHome = loginAs("auditor1", "pass1", "domain01", true);
        View lGrid = openWeek(lHome);
        // The mid cell holds one task, so after a successful add both the grid count and the local
        // row count for the shift must be 2.
        lGrid.findViewById(WEEK[mTodayCol][1]).performClick();
        View lAdd = fragment(lHome, "Add_Schedule_Fragment", Add_Schedule_Fragment.class).getView();
        addTask(lAdd, "SUV", "Bandra Store", "1500", "1600");

        // addTask returns to the week grid; the count updates asynchronously, so the test polls
        // rather than asserting at once.
        View lBack = fragment(lHome, "Calender_Fragment", Calender_Fragment.class).getView();
        waitFor(() -> text(lBack, WEEK[mTodayCol][1]).equals("2"), 15000);
        assertEquals(2, localTasks("mid"));
    }

    @Test
    public void submitTheWeekAndGetItBack() throws Exception {
        // a task of the week without a store comes down with an empty Store and is sent back
        mServer.find("dailySchedules", "ID", "2").put("StoreId", "").put("StoreName", "");
        // The server row is changed before login so that the download brings down the emptied
        // store fields.
        HomeActivity lHome = loginAs("auditor1", "pass1", "domain01", true);
        View lGrid = openWeek(lHome);
        // Week mode as the Week button names it; the grid gets it back from Add_Schedule_Fragment
        lGrid.findViewById(R.id.weekCal).performClick();
        // Lets the mode change settle before a cell is tapped, so the Add screen opens in the mode
        // the grid holds.
        idle();
        lGrid.findViewById(WEEK[mTodayCol][2]).performClick();
        addTask(fragment(lHome, "Add_Schedule_Fragment", Add_Schedule_Fragment.class).getView(),
                "CMM Session", "Dadar Store", "2030", "2100");
        View lWeek = fragment(lHome, "Calender_Fragment", Calender_Fragment.class).getView();
        // The close cell had one task; a count of 2 shows the CMM Session task was stored before
        // Submit is pressed.
        waitFor(() -> text(lWeek, WEEK[mTodayCol][2]).equals("2"), 15000);

        lWeek.findViewById(R.id.submitButton).performClick();
        // Submission is confirmed only by the toast; the server save call is then read from the
        // log.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Schedule submitted"), 15000);
        // The first logged save call carries the mode as the last path segment, here /week.
        assertTrue(saveCalls().get(0).endsWith("/week"));
        JSONObject lSaved = serverTask("101", "CMM Session");
        assertNotNull(lSaved);
        // The task was added from the close cell, and its start time was typed as 2030, so the
        // server holds the close slot and 20:30.
        assertEquals("close", lSaved.getString("Slot"));
        assertEquals("20:30", lSaved.getString("StartTime"));
        assertEquals("Dadar Store", lSaved.getString("StoreName"));
        assertEquals("Pending", lSaved.getString("ActivityStatus"));
        // The FER row, which had no store, went back up with an empty StoreName and was not
        // dropped or filled in.
        assertEquals("", serverTask("101", "FER").getString("StoreName"));

        // Back from the server: today's list downloads it again
        home(lHome);
        tapTile(lHome, "My Task For Today");
        // Today's list now holds four items: the three seeded tasks plus the one just submitted.
        ListView lList = myTaskList(lHome, 4);
        assertTrue(listTexts(lList, R.id.activityName).contains("CMM Session"));
    }

    @Test
    public void monthCalendarMarksDaysAndAddsInMonthMode() throws Exception {
        HomeActivity lHome = loginAs("auditor1", "pass1", "domain01", true);
        openWeek(lHome).findViewById(R.id.monthCal).performClick();
        View lMonth = fragment(lHome, "Calendar_New_Fragment", Calendar_New_Fragment.class).getView();
        GridView lGV = (GridView) lMonth.findViewById(R.id.gv_calendar);
        CalendarAdapter lAdapter = (CalendarAdapter) lGV.getAdapter();
        // The month grid pads with days from the neighbouring months so that it always holds whole
        // weeks.
        assertEquals(0, lAdapter.getCount() % 7);
        int lPos = position(lAdapter, iso(mToday));
        View lCell = lAdapter.getView(lPos, null, lGV);
        // Today has one task in each of the three shifts, so its mark reads 3 tasks.
        assertEquals("3 tasks", text(lCell, R.id.taskMark));

        // Next and back
        String lTitle = text(lMonth, R.id.tv_month);
        lMonth.findViewById(R.id.Ib_next).performClick();
        assertFalse(lTitle.equals(text(lMonth, R.id.tv_month)));
        // After Next, today's date is either absent or shown only as a grey padding cell, so
        // inMonth returns -1.
        assertEquals(-1, inMonth(lAdapter, iso(mToday)));
        lMonth.findViewById(R.id.ib_prev).performClick();
        assertEquals(lTitle, text(lMonth, R.id.tv_month));

        // A day opens the shift choice, then the day's tasks in month mode
        lAdapter.getView(lPos, null, lGV).performClick();
        Dialog lShift = ShadowDialog.getLatestDialog();
        lShift.findViewById(R.id.midTV).performClick();
        Add_Schedule_Fragment lAddFrag = fragment(lHome, "Add_Schedule_Fragment", Add_Schedule_Fragment.class);
        // The arguments tell Add_Schedule_Fragment to return to the month view and which day it
        // edits.
        assertEquals("Month", lAddFrag.getArguments().getString("calendar"));
        assertEquals(mToday, lAddFrag.getArguments().getString("task_date"));
        addTask(lAddFrag.getView(), "ROCC", "Kothrud Store", "1130", "1230");

        View lBack = fragment(lHome, "Calendar_New_Fragment", Calendar_New_Fragment.class).getView();
        CalendarAdapter lAdapter2 = (CalendarAdapter) ((GridView) lBack.findViewById(R.id.gv_calendar)).getAdapter();
        // The rebuilt month fragment has a new adapter, so it is read again; the added ROCC task
        // raises today's count to 4.
        assertEquals("4 tasks", text(lAdapter2.getView(lPos, null, null), R.id.taskMark));

        lBack.findViewById(R.id.submitButton).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Schedule submitted"), 15000);
        // In month mode the save call path ends with /Month, and each saved task records that
        // mode.
        assertTrue(saveCalls().get(0).endsWith("/Month"));
        assertEquals("Month", serverTask("101", "ROCC").getString("ActivityMode"));
    }

    @Test
    public void vsaScheduleCalendarListsTheMonth() throws Exception {
        // auditor2, user 201 on the server, gets the schedule calendar: the tile leads to
        // Calendar_Scheduling_Fragment under the same Calender_Fragment tag.
        HomeActivity lHome = loginAs("auditor2", "pass1", "domain02", true);
        tapTile(lHome, "Calendar");
        View lCal = fragment(lHome, "Calender_Fragment", Calendar_Scheduling_Fragment.class).getView();
        // Taking the first 8 characters of the yyyy-MM-dd form keeps the year, the month and the
        // trailing dash, so only rows in the current month match.
        String lMonthPrefix = iso(mToday).substring(0, 8);
        List<String> lExpected = new ArrayList<>();
        for (JSONObject v : mServer.rows("schedules", "UserID", "201")) {
            if (v.getString("EventDate").startsWith(lMonthPrefix)) {
                lExpected.add(v.getString("Name"));
            }
        }
        LinearLayout lRows = (LinearLayout) lCal.findViewById(R.id.calAuditsLayout);
        waitFor(() -> lRows.getChildCount() == lExpected.size(), 15000);
        assertTrue(rowNames(lRows).containsAll(lExpected));
        GridView lGV = (GridView) lCal.findViewById(R.id.gv_calendar);
        // The adapter keeps one entry per scheduled event of the shown month, matching the number
        // of listed rows.
        assertEquals(lExpected.size(), ((CalendarScheduleAdapter) lGV.getAdapter()).date_collection_arr.size());

        // A scheduled one starts its audit
        row(lRows, "VSA Audit - Connaught Place Store").performClick();
        // Clicking a scheduled row opens Start_Audit_Screen and passes the schedule row's ID as
        // CalScheduleId.
        Fragment lStart = added(lHome, "Start_Audit_Screen");
        assertEquals("7001", lStart.getArguments().getString("CalScheduleId"));

        // An executed one opens its overview (in its own month)
        lHome.getSupportFragmentManager().popBackStackImmediate();
        View lCal2 = fragment(lHome, "Calender_Fragment", Calendar_Scheduling_Fragment.class).getView();
        JSONObject lExecuted = mServer.find("schedules", "ID", "7003");
        // Row 7003 may lie outside the current month, so the calendar is stepped to its EventDate
        // month first.
        goToMonth(lCal2, lExecuted.getString("EventDate"));
        LinearLayout lRows2 = (LinearLayout) lCal2.findViewById(R.id.calAuditsLayout);
        waitFor(() -> rowNames(lRows2).contains("VSA Audit - Cyber City Store"), 15000);
        row(lRows2, "VSA Audit - Cyber City Store").performClick();
        Fragment lOverview = added(lHome, "Audit_Overview");
        // An executed schedule opens Audit_Overview keyed by its sync key rather than starting a
        // new audit.
        assertEquals("SK-5102", lOverview.getArguments().getString("ServerAuditSyncKey"));
    }

    @Test
    public void myTasksTodayCompletedAndNotCompleted() throws Exception {
        HomeActivity lHome = loginAs("auditor1", "pass1", "domain01", true);
        tapTile(lHome, "My Task For Today");
        // auditor1 has three tasks today, so the list is complete only when the adapter count
        // reaches 3.
        ListView lList = myTaskList(lHome, 3);
        assertEquals("My Today's Task ( " + mToday + " )",
                text(fragment(lHome, "My_Task_Fragment", My_Task_Fragment.class).getView(), R.id.sectionText));

        // The position is looked up by activity name because the test does not rely on the list
        // order.
        clickItem(lList, listTexts(lList, R.id.activityName).indexOf("ASCR"));
        ShadowDialog.getLatestDialog().findViewById(R.id.doneBtn).performClick();
        waitFor(() -> "Task status updated successfully".equals(ShadowToast.getTextOfLatestToast()), 15000);
        // Done updates server row 1 at once; the toast confirms that the call returned.
        assertEquals("Completed", mServer.find("dailySchedules", "ID", "1").getString("ActivityStatus"));

        // The list is reopened so that it is built again from the updated status.
        home(lHome);
        tapTile(lHome, "My Task For Today");
        ListView lList2 = myTaskList(lHome, 3);
        // Done ones can't change again
        clickItem(lList2, listTexts(lList2, R.id.activityName).indexOf("ASCR"));
        // A completed task shows an alert instead of the status dialog.
        assertEquals("Already Submitted", alertMessage());

        clickItem(lList2, listTexts(lList2, R.id.activityName).indexOf("FER"));
        Dialog lDialog = ShadowDialog.getLatestDialog();
        lDialog.findViewById(R.id.notDoneBtn).performClick();
        lDialog.findViewById(R.id.submitBtn).performClick();
        // Not Done requires a comment, so submitting with the field empty shows an alert and sends
        // nothing.
        assertEquals("Please Enter Comment", alertMessage());
        // closing the dialog unsent leaves the task open to report
        lDialog.dismiss();
        // Reopening FER shows that the dismissed dialog did not change its status.
        clickItem(lList2, listTexts(lList2, R.id.activityName).indexOf("FER"));
        lDialog = ShadowDialog.getLatestDialog();
        lDialog.findViewById(R.id.notDoneBtn).performClick();
        ((EditText) lDialog.findViewById(R.id.commentEdit)).setText("Store closed for repairs");
        lDialog.findViewById(R.id.submitBtn).performClick();
        // The status update goes to server row 2 asynchronously, so the test polls mServer rather
        // than the UI.
        waitFor(() -> "Not Completed".equals(mServer.find("dailySchedules", "ID", "2").optString("ActivityStatus")), 15000);
        assertEquals("Store closed for repairs", mServer.find("dailySchedules", "ID", "2").getString("Comments"));
    }

    @Test
    public void vsaTodaysSchedulesStartTheirAudit() throws Exception {
        HomeActivity lHome = loginAs("auditor2", "pass1", "domain02", true);
        tapTile(lHome, "My Task For Today");
        // For auditor2 the same tile opens the schedule list instead of the task list.
        View lView = fragment(lHome, "My_Task_Schedule_Fragment", My_Task_Schedule_Fragment.class).getView();
        ListView lList = (ListView) lView.findViewById(R.id.alertsList);
        // The poll waits until the adapter is attached and holds exactly today's two schedules.
        waitFor(() -> lList.getAdapter() != null && lList.getAdapter().getCount() == 2, 15000);
        List<String> lNames = listTexts(lList, R.id.scheduleTV);
        assertTrue(lNames.contains("VSA Audit - Connaught Place Store"));
        assertTrue(lNames.contains("VSA Audit - Karol Bagh Store"));

        clickItem(lList, lNames.indexOf("VSA Audit - Karol Bagh Store"));
        Fragment lStart = added(lHome, "Start_Audit_Screen");
        // Each of today's schedules passes its own schedule ID to the audit start screen.
        assertEquals("7002", lStart.getArguments().getString("CalScheduleId"));
    }

    // ---- rules ----

    @Test
    public void pastDatesAreRefused() throws Exception {
        HomeActivity lHome = loginAs("auditor1", "pass1", "domain01", true);
        View lGrid = openWeek(lHome);
        // Moving back one week makes every cell's date earlier than today.
        lGrid.findViewById(R.id.prevBtn).performClick();
        idle();
        // Monday of last week, close shift: no task there. The day opens, refuses and closes.
        String lMonday = text(lGrid, R.id.monDate);
        // The Monday close cell of last week has no task, so any stored row would have to come
        // from this tap.
        lGrid.findViewById(R.id.MonClose).performClick();
        waitFor(() -> "You can't add a task for back dates".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // The Add screen opens and then closes itself after the toast, which leaves the week grid
        // in place.
        waitFor(() -> lHome.getSupportFragmentManager().findFragmentByTag("Add_Schedule_Fragment") == null, 5000);
        assertTrue(lHome.getSupportFragmentManager().findFragmentByTag("Calender_Fragment").isAdded());
        DataBase_Adapter lDB = new DataBase_Adapter(mApp);
        lDB.open();
        // The Monday label is in dd-MM-yyyy form, the same form localTasks passes for today.
        Cursor c = lDB.fetchTasks("101", lMonday, "close");
        assertEquals(0, c.getCount());
        c.close();
        lDB.close();
    }

    @Test
    public void activityAndStoreAlertsStopTheSave() throws Exception {
        HomeActivity lHome = loginAs("auditor1", "pass1", "domain01", true);
        openWeek(lHome).findViewById(WEEK[mTodayCol][0]).performClick();
        View lAdd = fragment(lHome, "Add_Schedule_Fragment", Add_Schedule_Fragment.class).getView();
        Spinner lActivity = (Spinner) lAdd.findViewById(R.id.activityList);
        Spinner lStore = (Spinner) lAdd.findViewById(R.id.storeList);
        waitFor(() -> lActivity.getAdapter() != null && lStore.getAdapter() != null, 15000);
        // Opens the entry form but leaves both spinners unchanged; valid times are then typed, so
        // only the missing selections can block the save.
        lAdd.findViewById(R.id.addTaskBtn).performClick();
        ((EditText) lAdd.findViewById(R.id.startsTime)).setText("0700");
        ((EditText) lAdd.findViewById(R.id.endTime)).setText("0800");

        lAdd.findViewById(R.id.submitBtn).performClick();
        idle();
        assertEquals("Please select any Activity", alertMessage());
        // The open shift still holds only its seeded task, so the refused save wrote nothing.
        assertEquals(1, localTasks("open"));

        lActivity.setSelection(indexOf(lActivity, "SUV"));
        lAdd.findViewById(R.id.submitBtn).performClick();
        idle();
        assertEquals("Please select any Store", alertMessage());
        assertEquals(1, localTasks("open"));
        // After a refusal the Add screen stays open, so the next Submit goes to the same form.
        assertTrue(lHome.getSupportFragmentManager().findFragmentByTag("Add_Schedule_Fragment").isAdded());

        lStore.setSelection(indexOf(lStore, "Andheri Store"));
        lAdd.findViewById(R.id.submitBtn).performClick();
        idle();
        // With both an activity and a store selected, the save goes through and adds a second
        // open-shift task.
        assertEquals(2, localTasks("open"));
    }

    @Test
    public void prevAtTheYearsEndGoesBackOneWeek() throws Exception {
        HomeActivity lHome = loginAs("auditor1", "pass1", "domain01", true);
        View lGrid = openWeek(lHome);
        SimpleDateFormat lFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        // Next until the Monday after the shown week starts the week of 1 January
        Calendar lMonday = Calendar.getInstance();
        // The cap of 60 steps is more than the weeks in a year, so the loop always reaches a year
        // end and stops even if it never breaks.
        for (int i = 0; i < 60; i++) {
            // The shown Monday is read again after each Next, so the test depends on the grid's
            // own labels.
            lMonday.setTime(lFormat.parse(text(lGrid, R.id.monDate)));
            Calendar lEnd = (Calendar) lMonday.clone();
            lEnd.add(Calendar.DATE, 13);
            // lEnd is the Sunday of the following week. The loop stops at the first shown week
            // whose following week reaches into the next year, so that week lies wholly in the old
            // year and the next one contains 1 January.
            if (lEnd.get(Calendar.YEAR) > lMonday.get(Calendar.YEAR)) {
                break;
            }
            lGrid.findViewById(R.id.nextBtn).performClick();
            idle();
        }
        Calendar lExpected = (Calendar) lMonday.clone();
        // Prev must go back exactly seven days, even next to the year boundary.
        lExpected.add(Calendar.DATE, -7);
        lGrid.findViewById(R.id.prevBtn).performClick();
        idle();
        assertEquals(lFormat.format(lExpected.getTime()), text(lGrid, R.id.monDate));
    }

    // ---- helpers ----

    /** Calendar tile, then waits until the downloaded tasks are on the week grid. */
    View openWeek(HomeActivity pHome) {
        tapTile(pHome, "Calendar");
        View lGrid = fragment(pHome, "Calender_Fragment", Calender_Fragment.class).getView();
        // The seeded open-shift task for today marks the end of the download; idle then lets the
        // other cells update.
        waitFor(() -> text(lGrid, WEEK[mTodayCol][0]).equals("1"), 15000);
        idle();
        return lGrid;
    }

    void home(HomeActivity pHome) {
        // Pops every back-stack entry immediately until the activity shows its home tiles.
        while (pHome.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            pHome.getSupportFragmentManager().popBackStackImmediate();
        }
        idle();
    }

    /** Opens the entry form of Add_Schedule_Fragment, fills it and taps Submit. */
    void addTask(View pAdd, String pActivity, String pStore, String pStart, String pEnd) {
        // The spinners get their adapters only after the activity and store lists load, so the
        // helper waits for both.
        Spinner lActivity = (Spinner) pAdd.findViewById(R.id.activityList);
        Spinner lStore = (Spinner) pAdd.findViewById(R.id.storeList);
        waitFor(() -> lActivity.getAdapter() != null && lStore.getAdapter() != null, 15000);
        // Taps Add only when the entry layout is not already visible.
        if (pAdd.findViewById(R.id.schedulleActivityLayout).getVisibility() != View.VISIBLE) {
            pAdd.findViewById(R.id.addTaskBtn).performClick();
        }
        lActivity.setSelection(indexOf(lActivity, pActivity));
        lStore.setSelection(indexOf(lStore, pStore));
        // Lets the selection listeners run before the times are typed and Submit is tapped.
        idle();
        ((EditText) pAdd.findViewById(R.id.startsTime)).setText(pStart);
        ((EditText) pAdd.findViewById(R.id.endTime)).setText(pEnd);
        pAdd.findViewById(R.id.submitBtn).performClick();
        idle();
    }

    int indexOf(Spinner pSpinner, String pItem) {
        for (int i = 0; i < pSpinner.getAdapter().getCount(); i++) {
            // Items are compared through String.valueOf, so any item type whose string form
            // matches the visible text works.
            if (pItem.equals(String.valueOf(pSpinner.getAdapter().getItem(i)))) {
                return i;
            }
        }
        // Fails the test with the missing item's name instead of returning -1 to setSelection.
        throw new AssertionError(pItem + " not in the list");
    }

    /** This user's stored tasks today in one shift. */
    int localTasks(String pShift) {
        DataBase_Adapter lDB = new DataBase_Adapter(mApp);
        lDB.open();
        // Uses user 101, the ID that auditor1's tasks carry, together with today's dd-MM-yyyy date
        // and the given shift.
        Cursor c = lDB.fetchTasks("101", mToday, pShift);
        int n = c.getCount();
        c.close();
        lDB.close();
        return n;
    }

    JSONObject serverTask(String pUser, String pActivity) {
        for (JSONObject t : mServer.rows("dailySchedules", "UserID", pUser)) {
            // Matches on activity and today's ISO date, and returns the first such row of the
            // user, or null when none exists.
            if (pActivity.equals(t.optString("Activity")) && iso(mToday).equals(t.optString("EventDate"))) {
                return t;
            }
        }
        return null;
    }

    List<String> saveCalls() {
        List<String> out = new ArrayList<>();
        for (String l : mServer.log()) {
            // Keeps only log entries for the daily-schedule save call, in logged order, so index 0
            // is the first save.
            if (l.startsWith(Constant.mSaveUserDailySchedule + " ")) {
                out.add(l);
            }
        }
        return out;
    }

    ListView myTaskList(HomeActivity pHome, int pCount) {
        View lView = fragment(pHome, "My_Task_Fragment", My_Task_Fragment.class).getView();
        ListView lList = (ListView) lView.findViewById(R.id.alertsList);
        // Waits for an exact count, so a list that is still filling does not pass early.
        waitFor(() -> lList.getAdapter() != null && lList.getAdapter().getCount() == pCount, 15000);
        return lList;
    }

    List<String> listTexts(ListView pList, int pId) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < pList.getAdapter().getCount(); i++) {
            // Each row is built through getView with no convert view, so all rows are read, not
            // only those laid out on screen.
            out.add(text(pList.getAdapter().getView(i, null, pList), pId));
        }
        return out;
    }

    void clickItem(ListView pList, int pPos) {
        // indexOf returns -1 for a missing name; this turns that case into a clear failure.
        assertTrue(pPos >= 0);
        // Calls performItemClick with the position as the id, then idles so the listener's dialog
        // or fragment change is done.
        pList.performItemClick(pList.getAdapter().getView(pPos, null, pList), pPos, pPos);
        idle();
    }

    String alertMessage() {
        AlertDialog lAlert = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a missing message into the text null, so the caller's assertEquals
        // fails with readable output.
        assertNotNull(lAlert);
        return String.valueOf(shadowOf(lAlert).getMessage());
    }

    Fragment added(HomeActivity pHome, String pTag) {
        // Fragment transactions complete later, so the helper polls until the tagged fragment
        // exists and is attached.
        waitFor(() -> {
            Fragment f = pHome.getSupportFragmentManager().findFragmentByTag(pTag);
            return f != null && f.isAdded();
        }, 15000);
        return pHome.getSupportFragmentManager().findFragmentByTag(pTag);
    }

    List<String> rowNames(LinearLayout pRows) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < pRows.getChildCount(); i++) {
            // Reads each row's schedule name; the order follows the layout's children.
            out.add(text(pRows.getChildAt(i), R.id.scheduleNameTV));
        }
        return out;
    }

    View row(LinearLayout pRows, String pName) {
        // Finds the row by its name text rather than by its position.
        return pRows.getChildAt(rowNames(pRows).indexOf(pName));
    }

    /** Prev / Next on the VSA calendar until it shows the month of that yyyy-MM-dd date. */
    void goToMonth(View pCal, String pDate) {
        Calendar lNow = Calendar.getInstance();
        // Months between now and the target: the year difference times 12, plus the target's
        // one-based month minus 1, minus Calendar's zero-based current month. For example, month
        // index 2 now and a target month 05 in the same year gives 0 + 5 - 1 - 2 = 2 taps of Next.
        int lDiff = (Integer.parseInt(pDate.substring(0, 4)) - lNow.get(Calendar.YEAR)) * 12
                + Integer.parseInt(pDate.substring(5, 7)) - 1 - lNow.get(Calendar.MONTH);
        for (int i = 0; i < Math.abs(lDiff); i++) {
            // The sign of lDiff chooses Next or Prev, and idle after each tap lets the month
            // reload.
            pCal.findViewById(lDiff > 0 ? R.id.Ib_next : R.id.ib_prev).performClick();
            idle();
        }
    }

    int position(CalendarAdapter pAdapter, String pIso) {
        int p = inMonth(pAdapter, pIso);
        // Fails with the date in the message when the day is not among the shown month's own
        // cells.
        assertTrue(pIso + " not on the grid", p >= 0);
        return p;
    }

    /** The cell of that yyyy-MM-dd day among the shown month's own days (not greyed), or -1. */
    int inMonth(CalendarAdapter pAdapter, String pIso) {
        for (int i = 0; i < pAdapter.getCount(); i++) {
            if (pIso.equals(pAdapter.getItem(i))) {
                View v = pAdapter.getView(i, null, null);
                // The text colour of the date decides whether the cell belongs to the shown month.
                if (((TextView) v.findViewById(R.id.date)).getCurrentTextColor() != Color.GRAY) {
                    return i;
                }
            }
        }
        return -1;
    }

    static String iso(String pDdMmYyyy) {
        // Reorders dd-MM-yyyy into yyyy-MM-dd by slicing from index 6 for the year, 3 to 5 for the
        // month and 0 to 2 for the day; the input must be exactly in that form.
        return pDdMmYyyy.substring(6) + "-" + pDdMmYyyy.substring(3, 5) + "-" + pDdMmYyyy.substring(0, 2);
    }
}
