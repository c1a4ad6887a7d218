/*
 * Builds EmpDailySch XML strings: from locally stored tasks for a week of given dates or for every
 * day of a month, or around a single status-update row. Each public set method opens the document
 * on the instance's serializer, delegates each Row to addRowTag or addTaskUpdateRowTag, closes it
 * and returns the writer's text. The serializer and writer are created once per instance and every
 * call writes into that same writer, so an instance should build only one document. Exceptions are
 * swallowed, so a failure returns whatever text had been written before it.
 */
package grc.srtek.com.smartgrc.Audit;

import android.content.Context;
import android.database.Cursor;
import android.util.Xml;

import grc.srtek.com.smartgrc.Audit.Model.TaskModel;
import grc.srtek.com.smartgrc.Audit.database.DataBase_Adapter;

import java.io.StringWriter;
import java.util.Calendar;

import org.xmlpull.v1.XmlSerializer;

public class MyCalUtility {

    /**
     * Shared output state for every set method; setOutput points the serializer at the writer,
     * which keeps any text already written.
     */
    XmlSerializer xmlSerializer = Xml.newSerializer();
    StringWriter writer = new StringWriter();

    /**
     * Created on the first addRowTag call and reused for each later day.
     */
    DataBase_Adapter mDataBase;

    /**
     * Writes rows for the seven dates in argument order, lDate first, each tagged with
     * ActivityMode Week.
     */
    public String setWeeklyTaskSubmitXML(Context lContext, String lId, String lDate, String date1, String date2, String date3, String date4, String date5, String date6) {
        String lMode = "Week";

        try {
            xmlSerializer.setOutput(writer);
            xmlSerializer.startDocument("utf-8", true);
            xmlSerializer.startTag("", "EmpDailySch");

            addRowTag(lId, lDate, lContext, lMode);
            addRowTag(lId, date1, lContext, lMode);
            addRowTag(lId, date2, lContext, lMode);
            addRowTag(lId, date3, lContext, lMode);
            addRowTag(lId, date4, lContext, lMode);
            addRowTag(lId, date5, lContext, lMode);
            addRowTag(lId, date6, lContext, lMode);
            xmlSerializer.endTag("", "EmpDailySch");
            xmlSerializer.endDocument();

        } catch (Exception e) {

        }
        return writer.toString();
    }

    /**
     * Appends one Row per task stored for the given user and day, and nothing for a day without
     * tasks; it must run between the start and end tags of EmpDailySch.
     */
    private void addRowTag(String lId, String lDate, Context lContext, String mode) {
        Cursor c1 = null;
        try {

            if (mDataBase == null) {
                mDataBase = new DataBase_Adapter(lContext);
            }


            // Day-first dates with a one-digit day are padded to ten characters, e.g. "5-06-" plus
            // a four-digit year (9 characters) becomes "05-06-" plus the year before the lookup.
            if (lDate != null && lDate.length() < 10) {
                lDate = "0" + lDate;
            }

            mDataBase.open();
            c1 = mDataBase.fetchTasksOfTheDay(lId, lDate);
            mDataBase.close();

            if (c1 != null) {
                if (c1.moveToFirst()) {
                    // Column indexes are resolved once per day; a missing column throws before any
                    // row is written, and the catch drops that day.
                    int activityTaskIndex = c1.getColumnIndexOrThrow("Activity_Task");
                    int startTimeIndex = c1.getColumnIndexOrThrow("start_time");
                    int endTimeIndex = c1.getColumnIndexOrThrow("end_time");
                    int shiftIndex = c1.getColumnIndexOrThrow("shift");
                    int pointsIndex = c1.getColumnIndexOrThrow("Points");
                    int statusIndex = c1.getColumnIndexOrThrow("Status");
                    int dateIndex = c1.getColumnIndexOrThrow("task_date");
                    int othersIndex = c1.getColumnIndexOrThrow("Others");
                    int storeIdIndex = c1.getColumnIndexOrThrow("StoreId");
                    int storeNameIndex = c1.getColumnIndexOrThrow("StoreName");


                    do {
                        String lActivityTask = c1.getString(activityTaskIndex);
                        String lStartTime = c1.getString(startTimeIndex);
                        String lEndTime = c1.getString(endTimeIndex);
                        String lShift = c1.getString(shiftIndex);
                        String lPoints = c1.getString(pointsIndex);
                        // Status, Others, StoreId and StoreName fall back to empty strings when
                        // null, so their attributes are written as text.
                        String lStatus = c1.isNull(statusIndex) ? "" : c1.getString(statusIndex);

                        String lTaskDate = c1.getString(dateIndex);
                        String lOthers = c1.isNull(othersIndex) ? "" : c1.getString(othersIndex);
                        String lStoreId = c1.isNull(storeIdIndex) ? "" : c1.getString(storeIdIndex);
                        String lStoreName = c1.isNull(storeNameIndex) ? "" : c1.getString(storeNameIndex);

                        if (lTaskDate != null && lTaskDate.length() > 0) {
                            // The three dash-separated parts are written in reverse order with a T
                            // appended, so dd-MM-yyyy becomes yyyy-MM-ddT; a value with fewer than
                            // three parts throws and the catch ends that day's rows.
                            String[] lDates = lTaskDate.split("-");
                            if (lDates != null && lDates.length > 0) {
                                lTaskDate = lDates[2] + "-" + lDates[1] + "-" + lDates[0] + "T";
                            }
                        }

                        // Four-character times get a leading zero, so "9:30" becomes "09:30" and
                        // StartTime reads yyyy-MM-ddT09:30:00.503.
                        if (lStartTime != null && lStartTime.length() == 4) {
                            lStartTime = "0" + lStartTime;
                        }

                        if (lEndTime != null && lEndTime.length() == 4) {
                            lEndTime = "0" + lEndTime;
                        }

                        xmlSerializer.startTag("", "Row");
                        xmlSerializer.attribute("", "EmployeeEmailID", lId);
                        xmlSerializer.attribute("", "Activity", lActivityTask);
                        xmlSerializer.attribute("", "Slot", lShift);
                        xmlSerializer.attribute("", "Points", lPoints);
                        xmlSerializer.attribute("", "StartTime", lTaskDate + "" + lStartTime + ":00.503");//Split '-' Yyyy-Mm-Dd
                        xmlSerializer.attribute("", "EndTime", lTaskDate + "" + lEndTime + ":00.503");
                        // EventDate is the task date at midnight, with the same .503 fraction as
                        // the times.
                        xmlSerializer.attribute("", "EventDate", lTaskDate + "00:00:00.503");
                        xmlSerializer.attribute("", "ActivityStatus", lStatus);
                        xmlSerializer.attribute("", "Other", lOthers);
                        xmlSerializer.attribute("", "ActivityMode", mode);
                        xmlSerializer.attribute("", "StoreId", lStoreId);
                        xmlSerializer.attribute("", "StoreName", lStoreName);
                        xmlSerializer.endTag("", "Row");
                    }
                    while (c1.moveToNext());
                }
                // The finally block closes the cursor only when this line was skipped, e.g. after
                // an exception mid-loop.
                c1.close();
            }
        } catch (Exception e) {

        } finally {
            if (c1 != null && !c1.isClosed()) {
                c1.close();
            }
        }
    }

    /**
     * Loops from day 1 to the month's actual length, building day-first keys such as "1-06-" plus
     * the year, each tagged with ActivityMode Month; a non-numeric month or year makes
     * Integer.valueOf throw after the opening tag, and the method returns only the text written so
     * far.
     */
    public String setMonthlyTaskSubmitXML(Context lContext, String lId, String lMonth, String lYear) {
        String lMode = "Month";
        String lDateForSearch = "";
        try {

            xmlSerializer.setOutput(writer);
            xmlSerializer.startDocument("utf-8", true);
            xmlSerializer.startTag("", "EmpDailySch");

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, Integer.valueOf(lYear));
            calendar.set(Calendar.MONTH, Integer.valueOf(lMonth) - 1);
            calendar.set(Calendar.DATE, 1);
            int daysInMonth = calendar.getActualMaximum(Calendar.DATE);

            for (int i = 1; i <= daysInMonth; i++) {
                lDateForSearch = String.valueOf(i) + "-" + lMonth + "-" + lYear;
                addRowTag(lId, lDateForSearch, lContext, lMode);
            }

            xmlSerializer.endTag("", "EmpDailySch");
            xmlSerializer.endDocument();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return writer.toString();
    }

    /**
     * Wraps a single status-and-comment update Row for the given task in an EmpDailySch document.
     */
    public String setMyTaskUpdateXML(Context lContext, String lId, String lStatus, String lComments, TaskModel lTaskModel) {
        try {


            xmlSerializer.setOutput(writer);
            xmlSerializer.startDocument("utf-8", true);
            xmlSerializer.startTag("", "EmpDailySch");

            addTaskUpdateRowTag(lStatus, lTaskModel, lComments);
            xmlSerializer.endTag("", "EmpDailySch");
            xmlSerializer.endDocument();

        } catch (Exception e) {

        }
        return writer.toString();
    }

    /**
     * Writes ID, ActivityStatus and Comments for the task; a null task leaves EmpDailySch empty.
     */
    private void addTaskUpdateRowTag(String lStatus, TaskModel lTaskModel, String lComment) {

        if (lTaskModel != null) {
            try {
                xmlSerializer.startTag("", "Row");
                xmlSerializer.attribute("", "ID", lTaskModel.getmId());
                xmlSerializer.attribute("", "ActivityStatus", lStatus);
                xmlSerializer.attribute("", "Comments", lComment);
                xmlSerializer.endTag("", "Row");

            } catch (Exception e) {

            }
        }
    }
}
