package smartgrc.server;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import grc.srtek.com.smartgrc.Constant;

/**
 * Stand-in server endpoints of the calendar area: the daily schedule of an area coach (get, save
 * as EmpDailySch XML, task-status update), activity types, area-coach stores, and the VSA audit
 * schedules (month calendar and today's list).
 *
 * Seed (03-schedules.json):
 * - dailySchedules: {ID, UserID, EventDate yyyy-MM-dd or DayOffset (days from the server's start
 *   day), Slot open|mid|close, Activity, Points, StartTime/EndTime HH:mm, ActivityStatus,
 *   Comments, Other, StoreId, StoreName, ActivityMode}
 * - activityTypes: {Name, Domain (empty = every domain)}, in list order
 * - areaCoachStores: {UserID, StoreId (a BusinessUnits ID; numeric: the app puts it into SQL
 *   unquoted), StoreName (default: the unit's Title)}
 * - schedules (VSA audit schedules; AuditEndpoints marks one Executed when its audit is
 *   submitted): {ID, UserID, Name, EventDate or DayOffset, StartTime/EndTime HH:mm,
 *   Status Scheduled|Executed, Audit_Syn_Key (the audit an executed schedule produced),
 *   AuditTemplateID, BusinessUnitID}
 */
class CalendarEndpoints {

    static final String DAILY = "dailySchedules";
    static final String ACTIVITIES = "activityTypes";
    static final String STORES = "areaCoachStores";
    static final String VSA = "schedules";

    static void register(StandInServer s) {
        resolveDates(s, DAILY);
        resolveDates(s, VSA);
        s.on(Constant.mgetUserDailySchedule, c -> dailySchedule(s, c));
        s.on(Constant.mSaveUserDailySchedule, c -> saveDailySchedule(s, c));
        s.on(Constant.mUpdateEmployee_Daily_Schedule, c -> updateTaskStatus(s, c));
        s.on(Constant.mgetActivitytypes, c -> activityTypes(s, c));
        // The app puts the user id before the token: .../getAreaCoachStores/{userId}/{token}
        s.onOpen(Constant.mgetAreaCoachStores, c -> areaCoachStores(s, c));
        // These two carry their own path (api/GRCAudit/...); the core dispatches on the last part.
        s.on(name(Constant.mCalendarMethod), c -> scheduleCalendar(s, c));
        s.on(name(Constant.mGetAllSchedules), c -> allSchedules(s, c));
    }

    static String name(String pPath) {
        return pPath.substring(pPath.lastIndexOf('/') + 1);
    }

    // ---- daily schedule ----

    /** {StartTime, EndTime (yyyy-MM-dd), Email}: the caller's tasks in that range, as Data[[task]]. */
    static Object dailySchedule(StandInServer s, StandInServer.Call c) throws Exception {
        JSONObject lBody = c.json();
        String lFrom = isoDate(lBody.optString("StartTime"));
        String lTo = isoDate(lBody.optString("EndTime"));
        if (lFrom == null || lTo == null) {
            return StandInServer.envelope(false, "StartTime and EndTime must be dates (yyyy-MM-dd)", null);
        }
        if (!isCaller(c.user, lBody.optString("Email"))) {
            return StandInServer.envelope(false, "Email does not match the signed-in user", null);
        }
        List<JSONObject> lRows = new ArrayList<>();
        for (JSONObject t : s.rows(DAILY, "UserID", c.user.optString("ID"))) {
            String d = t.optString("EventDate");
            if (d.compareTo(lFrom) >= 0 && d.compareTo(lTo) <= 0) {
                lRows.add(t);
            }
        }
        lRows.sort((a, b) -> (a.optString("EventDate") + slotOrder(a) + a.optString("StartTime"))
                .compareTo(b.optString("EventDate") + slotOrder(b) + b.optString("StartTime")));
        JSONArray lTasks = new JSONArray();
        for (JSONObject t : lRows) {
            lTasks.put(taskJson(t));
        }
        return StandInServer.envelope(true, lTasks.length() == 0 ? "No Task for this period." : "Success",
                new JSONArray().put(lTasks));
    }

    static JSONObject taskJson(JSONObject t) throws Exception {
        JSONObject o = new JSONObject();
        o.put("ID", t.optString("ID"));
        o.put("Activity", t.optString("Activity"));
        o.put("Slot", t.optString("Slot"));
        o.put("Points", t.optString("Points", "0"));
        o.put("StartTime", usDateTime(t.optString("EventDate"), t.optString("StartTime")));
        o.put("EndTime", usDateTime(t.optString("EventDate"), t.optString("EndTime")));
        o.put("EventDate", t.optString("EventDate"));
        o.put("ActivityStatus", t.optString("ActivityStatus", "Pending"));
        o.put("Comments", t.optString("Comments"));
        o.put("Other", t.optString("Other"));
        JSONObject lStore = new JSONObject();
        if (!t.optString("StoreId").isEmpty()) {
            lStore.put("StoreName", t.optString("StoreName"));
            lStore.put("StoreId", t.optString("StoreId"));
        }
        o.put("Store", lStore);
        return o;
    }

    /**
     * {Email, xmlData "<EmpDailySch><Row .../></EmpDailySch>", TStartDate, TEndDate, Mode}, the mode
     * also after the token in the path. Every row must lie in the range. The rows become the
     * caller's tasks of their days: a row that matches a stored task (date, slot, activity, times)
     * keeps its ID and comments, stored tasks of those days that are not posted again are removed
     * (Leave / Day Off replace a day's tasks on the device).
     */
    static Object saveDailySchedule(StandInServer s, StandInServer.Call c) throws Exception {
        JSONObject lBody = c.json();
        String lMode = lBody.optString("Mode", c.arg(1));
        String lFrom = isoDate(lBody.optString("TStartDate"));
        String lTo = isoDate(lBody.optString("TEndDate"));
        if (lFrom == null || lTo == null || lFrom.compareTo(lTo) > 0) {
            return StandInServer.envelope(false, "TStartDate and TEndDate must give a date range", null);
        }
        if (!lMode.equalsIgnoreCase("week") && !lMode.equalsIgnoreCase("month")) {
            return StandInServer.envelope(false, "Mode must be Week or Month", null);
        }
        if (!isCaller(c.user, lBody.optString("Email"))) {
            return StandInServer.envelope(false, "Email does not match the signed-in user", null);
        }
        List<Element> lRows;
        try {
            lRows = rows(lBody.optString("xmlData"));
        } catch (Exception e) {
            return StandInServer.envelope(false, "Unable to read the schedule data", null);
        }
        if (lRows.isEmpty()) {
            return StandInServer.envelope(false, "No tasks in the schedule data", null);
        }
        String lUserId = c.user.optString("ID");
        List<JSONObject> lPosted = new ArrayList<>();
        for (Element r : lRows) {
            if (!isCaller(c.user, r.getAttribute("EmployeeEmailID"))) {
                return StandInServer.envelope(false, "Tasks must belong to the signed-in user", null);
            }
            String lDate = isoDate(r.getAttribute("EventDate"));
            String lSlot = r.getAttribute("Slot").toLowerCase(Locale.US);
            String lStart = time(r.getAttribute("StartTime"));
            String lEnd = time(r.getAttribute("EndTime"));
            String lActivity = r.getAttribute("Activity").trim();
            if (lDate == null || lStart == null || lEnd == null || lActivity.isEmpty()
                    || !(lSlot.equals("open") || lSlot.equals("mid") || lSlot.equals("close"))) {
                return StandInServer.envelope(false, "Each task needs an activity, a slot (open, mid, close), a date and times", null);
            }
            if (lDate.compareTo(lFrom) < 0 || lDate.compareTo(lTo) > 0) {
                return StandInServer.envelope(false, "Task on " + lDate + " is outside the submitted range", null);
            }
            JSONObject t = new JSONObject();
            t.put("UserID", lUserId);
            t.put("EventDate", lDate);
            t.put("Slot", lSlot);
            t.put("Activity", lActivity);
            t.put("Points", r.getAttribute("Points").isEmpty() ? "0" : r.getAttribute("Points"));
            t.put("StartTime", lStart);
            t.put("EndTime", lEnd);
            t.put("ActivityStatus", r.getAttribute("ActivityStatus").isEmpty() ? "Pending" : r.getAttribute("ActivityStatus"));
            t.put("Comments", "");
            t.put("Other", r.getAttribute("Other"));
            t.put("StoreId", r.getAttribute("StoreId"));
            t.put("StoreName", r.getAttribute("StoreName"));
            t.put("ActivityMode", r.getAttribute("ActivityMode").isEmpty() ? lMode : r.getAttribute("ActivityMode"));
            lPosted.add(t);
        }
        // Stored tasks of the posted days: matched ones are updated in place, the rest removed.
        // Days of the range without posted tasks stay as they are (the device may not hold them).
        List<String> lDays = new ArrayList<>();
        for (JSONObject p : lPosted) {
            lDays.add(p.optString("EventDate"));
        }
        List<JSONObject> lOld = new ArrayList<>();
        for (JSONObject t : s.rows(DAILY, "UserID", lUserId)) {
            if (lDays.contains(t.optString("EventDate"))) {
                lOld.add(t);
            }
        }
        int lNew = 0;
        for (JSONObject p : lPosted) {
            JSONObject lMatch = null;
            for (JSONObject o : lOld) {
                if (key(o).equals(key(p))) {
                    lMatch = o;
                    break;
                }
            }
            if (lMatch != null) {
                lOld.remove(lMatch);
                for (Iterator<String> it = p.keys(); it.hasNext(); ) {
                    String k = it.next();
                    if (!k.equals("Comments")) {
                        lMatch.put(k, p.get(k));
                    }
                }
            } else {
                p.put("ID", String.valueOf(s.nextId(DAILY)));
                s.add(DAILY, p);
                lNew++;
            }
        }
        JSONArray lTable = s.table(DAILY);
        for (JSONObject o : lOld) {
            for (int i = lTable.length() - 1; i >= 0; i--) {
                if (lTable.opt(i) == o) {
                    lTable.remove(i);
                }
            }
        }
        return StandInServer.envelope(true, "Schedule submitted successfully (" + lPosted.size() + " tasks, "
                + lNew + " new)", null);
    }

    /**
     * {xmlData "<EmpDailySch><Row ID ActivityStatus Comments/></EmpDailySch>"}: sets the status of
     * the caller's tasks. Completed or Not Completed; Not Completed needs a comment.
     */
    static Object updateTaskStatus(StandInServer s, StandInServer.Call c) throws Exception {
        List<Element> lRows;
        try {
            lRows = rows(c.json().optString("xmlData"));
        } catch (Exception e) {
            return StandInServer.envelope(false, "Unable to read the task data", null);
        }
        if (lRows.isEmpty()) {
            return StandInServer.envelope(false, "No task in the request", null);
        }
        List<JSONObject> lTasks = new ArrayList<>();
        for (Element r : lRows) {
            JSONObject t = s.find(DAILY, "ID", r.getAttribute("ID"));
            if (t == null || !t.optString("UserID").equals(c.user.optString("ID"))) {
                return StandInServer.envelope(false, "No such task: " + r.getAttribute("ID"), null);
            }
            String lStatus = r.getAttribute("ActivityStatus");
            if (!lStatus.equalsIgnoreCase("Completed") && !lStatus.equalsIgnoreCase("Not Completed")) {
                return StandInServer.envelope(false, "Status must be Completed or Not Completed", null);
            }
            if (lStatus.equalsIgnoreCase("Not Completed") && r.getAttribute("Comments").trim().isEmpty()) {
                return StandInServer.envelope(false, "A comment is required for a task not completed", null);
            }
            lTasks.add(t);
        }
        for (int i = 0; i < lRows.size(); i++) {
            lTasks.get(i).put("ActivityStatus", lRows.get(i).getAttribute("ActivityStatus"));
            lTasks.get(i).put("Comments", lRows.get(i).getAttribute("Comments"));
        }
        return StandInServer.envelope(true, "Task status updated successfully", null);
    }

    /** The activity list of the caller's domain, led by the placeholder the app looks for. */
    static Object activityTypes(StandInServer s, StandInServer.Call c) {
        JSONArray lNames = new JSONArray().put("Please select activity");
        for (JSONObject a : s.rows(ACTIVITIES, null, null)) {
            String d = a.optString("Domain");
            if (d.isEmpty() || d.equals(c.domain())) {
                lNames.put(a.optString("Name"));
            }
        }
        return StandInServer.ok(new JSONArray().put(lNames));
    }

    /** .../{userId}/{token}: the stores of that area coach as Data[[{name, id}]], placeholder first. */
    static Object areaCoachStores(StandInServer s, StandInServer.Call c) throws Exception {
        JSONObject lCaller = s.userForToken(c.arg(1));
        if (lCaller == null) {
            return StandInServer.envelope(false, "Token has expired", null);
        }
        JSONObject lCoach = s.find("users", "ID", c.arg(0));
        if (lCoach == null || !lCoach.optString("Domain").equals(lCaller.optString("Domain"))) {
            return StandInServer.envelope(false, "No such user: " + c.arg(0), null);
        }
        JSONArray lStores = new JSONArray().put(new JSONObject().put("name", "Please select Store").put("id", "0"));
        for (JSONObject st : s.rows(STORES, "UserID", lCoach.optString("ID"))) {
            // The name comes from the business unit (01-businessunits.json) unless the row gives one.
            JSONObject lUnit = s.find("BusinessUnits", "ID", st.optString("StoreId"));
            String lName = st.optString("StoreName", lUnit == null ? "" : lUnit.optString("Title"));
            lStores.put(new JSONObject().put("name", lName).put("id", st.optString("StoreId")));
        }
        return StandInServer.ok(new JSONArray().put(lStores));
    }

    // ---- VSA schedules ----

    /** {MonthYear "MM/yyyy"}: the month's audit schedules of the caller (and of their team). */
    static Object scheduleCalendar(StandInServer s, StandInServer.Call c) throws Exception {
        String[] lParts = c.json().optString("MonthYear").split("/");
        if (lParts.length != 2 || !lParts[0].matches("\\d{1,2}") || !lParts[1].matches("\\d{4}")) {
            return StandInServer.envelope(false, "MonthYear must be MM/yyyy", null);
        }
        String lPrefix = lParts[1] + "-" + (lParts[0].length() == 1 ? "0" : "") + lParts[0] + "-";
        JSONArray lList = new JSONArray();
        for (JSONObject v : visibleSchedules(s, c.user)) {
            if (v.optString("EventDate").startsWith(lPrefix)) {
                lList.put(scheduleJson(v));
            }
        }
        return StandInServer.ok(new JSONArray().put(lList));
    }

    static JSONObject scheduleJson(JSONObject v) throws Exception {
        JSONArray lTerms = new JSONArray();
        lTerms.put(term("Start_x0020_Date", calendarDate(v.optString("EventDate"), v.optString("StartTime", "09:00"))));
        lTerms.put(term("End_x0020_Date", calendarDate(v.optString("EventDate"), v.optString("EndTime", "18:00"))));
        lTerms.put(term("Status", v.optString("Status")));
        return new JSONObject().put("id", v.optString("ID")).put("name", v.optString("Name"))
                .put("Audit_Syn_Key", v.optString("Audit_Syn_Key")).put("term", lTerms);
    }

    /**
     * {TStartDate, TEndDate (yyyy/MM/dd)}: the caller's schedules still to be carried out in that
     * range, one entry per day: Data[{Date, members[{ScheduleName, scheduleId}]}].
     */
    static Object allSchedules(StandInServer s, StandInServer.Call c) throws Exception {
        JSONObject lBody = c.json();
        String lFrom = isoDate(lBody.optString("TStartDate"));
        String lTo = isoDate(lBody.optString("TEndDate"));
        if (lFrom == null || lTo == null) {
            return StandInServer.envelope(false, "TStartDate and TEndDate must be dates (yyyy/MM/dd)", null);
        }
        List<JSONObject> lMine = new ArrayList<>();
        for (JSONObject v : s.rows(VSA, "UserID", c.user.optString("ID"))) {
            String d = v.optString("EventDate");
            if (v.optString("Status").equalsIgnoreCase("Scheduled") && d.compareTo(lFrom) >= 0 && d.compareTo(lTo) <= 0) {
                lMine.add(v);
            }
        }
        lMine.sort((a, b) -> (a.optString("EventDate") + a.optString("StartTime"))
                .compareTo(b.optString("EventDate") + b.optString("StartTime")));
        JSONArray lDays = new JSONArray();
        JSONObject lDay = null;
        for (JSONObject v : lMine) {
            if (lDay == null || !lDay.optString("Date").equals(v.optString("EventDate"))) {
                lDay = new JSONObject().put("Date", v.optString("EventDate")).put("members", new JSONArray());
                lDays.put(lDay);
            }
            lDay.getJSONArray("members").put(new JSONObject().put("ScheduleName", v.optString("Name"))
                    .put("scheduleId", v.optString("ID")));
        }
        return StandInServer.ok(lDays);
    }

    /** The caller's schedules, and those of the users who report to the caller. */
    static List<JSONObject> visibleSchedules(StandInServer s, JSONObject pUser) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject v : s.rows(VSA, null, null)) {
            JSONObject lOwner = s.find("users", "ID", v.optString("UserID"));
            if (v.optString("UserID").equals(pUser.optString("ID"))
                    || (lOwner != null && lOwner.optString("ReportingManager").equals(pUser.optString("ID")))) {
                out.add(v);
            }
        }
        return out;
    }

    // ---- helpers ----

    /** Gives every row with a DayOffset (days from today) its EventDate. */
    static void resolveDates(StandInServer s, String pTable) {
        for (JSONObject r : s.rows(pTable, null, null)) {
            if (r.has("DayOffset") && !r.has("EventDate")) {
                Calendar lDay = Calendar.getInstance();
                lDay.add(Calendar.DATE, r.optInt("DayOffset"));
                try {
                    r.put("EventDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(lDay.getTime()));
                } catch (Exception ignored) {
                }
            }
        }
    }

    static boolean isCaller(JSONObject pUser, String pId) {
        return pId.isEmpty() || pId.equals(pUser.optString("ID")) || pId.equalsIgnoreCase(pUser.optString("Email"))
                || pId.equalsIgnoreCase(pUser.optString("UserName"));
    }

    static String key(JSONObject t) {
        return t.optString("EventDate") + "|" + t.optString("Slot") + "|" + t.optString("Activity") + "|"
                + t.optString("StartTime") + "|" + t.optString("EndTime");
    }

    static String slotOrder(JSONObject t) {
        String lSlot = t.optString("Slot").toLowerCase(Locale.US);
        return lSlot.equals("open") ? "1" : lSlot.equals("mid") ? "2" : "3";
    }

    /** The Row elements of an EmpDailySch document. */
    static List<Element> rows(String pXml) throws Exception {
        Document lDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(pXml)));
        if (!lDoc.getDocumentElement().getTagName().equals("EmpDailySch")) {
            throw new IllegalArgumentException("not EmpDailySch");
        }
        NodeList lList = lDoc.getDocumentElement().getElementsByTagName("Row");
        List<Element> out = new ArrayList<>();
        for (int i = 0; i < lList.getLength(); i++) {
            out.add((Element) lList.item(i));
        }
        return out;
    }

    /** yyyy-MM-dd from a date that starts with year, month and day (any separators), or null. */
    static String isoDate(String pText) {
        String[] p = pText.trim().split("[^0-9]+");
        if (p.length < 3 || p[0].length() != 4 || p[1].isEmpty() || p[2].isEmpty()) {
            return null;
        }
        try {
            GregorianCalendar lCal = new GregorianCalendar(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]));
            lCal.setLenient(false);
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(lCal.getTime());
        } catch (Exception e) {
            return null;
        }
    }

    /** HH:mm from yyyy-MM-ddTHH:mm:ss.fff, or null. */
    static String time(String pText) {
        int t = pText.indexOf('T');
        String[] p = pText.substring(t + 1).split(":");
        if (t < 0 || p.length < 2 || !p[0].matches("\\d{1,2}") || !p[1].matches("\\d{2}")
                || Integer.parseInt(p[0]) > 23 || Integer.parseInt(p[1]) > 59) {
            return null;
        }
        return (p[0].length() == 1 ? "0" : "") + p[0] + ":" + p[1];
    }

    static Date at(String pDate, String pTime) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(pDate + " " + (pTime.isEmpty() ? "00:00" : pTime));
    }

    /** M/d/yyyy h:mm:ss AM, as the daily schedule readers split it. */
    static String usDateTime(String pDate, String pTime) throws Exception {
        return new SimpleDateFormat("M/d/yyyy h:mm:ss a", Locale.US).format(at(pDate, pTime));
    }

    /** MM/dd/yyyy hh:mm:ss a, as the schedule calendar parses it. */
    static String calendarDate(String pDate, String pTime) throws Exception {
        return new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US).format(at(pDate, pTime));
    }

    static JSONObject term(String pName, String pValue) throws Exception {
        return new JSONObject().put("internalName", pName).put("value", pValue);
    }
}
