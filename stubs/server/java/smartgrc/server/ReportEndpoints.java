package smartgrc.server;

import grc.srtek.com.smartgrc.Constant;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in server endpoints of the audit reports (see StandInServer): the audits summary tiles and
 * their drills, recent audits, least-scored stores, the store-audit summary, the total-audits chart
 * and the section summary. Every figure is computed at the time of the request from the audits the
 * server holds ("audits", seed 04-audits.json, plus those submitted from the app), from the tasks
 * ("tasks", 02-tasks.json) and from seed 06-reports.json:
 * <ul>
 * <li>"areaCoaches" [{ManagerID, AuditorID}]: the auditors a manager sees (getAuditors). A user with
 * no rows sees himself when he is an Auditor, else every Auditor of his domain.</li>
 * <li>"observationStates" [{AuditSynKey, ObservationID, Status Open|Pending|Closed, TargetDate,
 * ClosedOn (yyyy-MM-dd), TaskID}]: how far the store has got with an observation picked in an
 * audit. When TaskID names a task of "tasks", that task decides (State Due/Overdue/Rejected Open,
 * PendingApproval Pending, Approved Closed; DueDate) and its ID is the row's ID (the observation
 * drill opens the task with it). An observation without a row follows the audit's action plan the
 * same way, the plan's ID as its row's (Open and no ID without one), due 14 days after the visit;
 * a row without TaskID has no task, and no ID.</li>
 * <li>"storeAuditSchedules" [{ID, Domain, BusinessUnitID, AuditorID, AuditTemplateID, ScheduledDate
 * yyyy-MM-dd}]: the store audits planned. A schedule is completed by a closed audit whose ScheduleId
 * is its ID, or by a closed audit of the same unit and auditor on the scheduled day.</li>
 * </ul>
 * Rules: an audit is closed once submitted and not sent back (audit_Status other than Rejected). The
 * observations of a closed audit are the ones picked in its questions (auditEvalComments with an
 * OtherCommentsID other than "0") and its "Audit Observation" tasks (tasks.AuditSynKey). An audit has
 * an action plan when it has an "Action plan" task; the plan is received once that task has been
 * submitted (PendingApproval or Approved). Audits with observations but no plan count as not
 * received.
 * Filters: the request's BusinessUnit and Auditor are id lists ("4,9,", "4, 9, " or "" for all), an
 * empty StartDate/EndDate is no bound; dates bound the audit's visit day. The auditors default to
 * the caller's area coaches, everything stays in the caller's domain.
 */
class ReportEndpoints {

    private static final String DAY = "yyyy-MM-dd";

    static void register(StandInServer s) {

        // GET getAuditors/{token}/{userId}: Data:[[{id, name, email}]], the user's area coaches.
        s.on("getAuditors", c -> {
            JSONArray lRows = new JSONArray();
            for (JSONObject u : auditors(s, c.user)) {
                lRows.put(new JSONObject().put("id", u.optString("ID")).put("name", u.optString("Title"))
                        .put("email", u.optString("Email")));
            }
            return StandInServer.ok(new JSONArray().put(lRows));
        });

        // POST getTilesDetails/{token} filter: Data:[[{Name, Value}]], the eleven counts.
        s.on(Constant.mgetTilesDetails, c -> {
            Filter f = new Filter(s, c);
            return StandInServer.ok(new JSONArray().put(tiles(s, f.closedAudits(s))));
        });

        // POST getClosedAudits/{token} filter: Status "" lists the closed audits (newest first);
        // "received" / "notreceived" list the action plans in that state (one row per audit).
        s.on(Constant.sgetClosedAudits, c -> {
            Filter f = new Filter(s, c);
            String lStatus = f.body.optString("Status");
            JSONArray lRows = new JSONArray();
            for (JSONObject a : f.closedAudits(s)) {
                if (lStatus.isEmpty()) {
                    lRows.put(auditRow(a));
                    continue;
                }
                JSONObject lPlan = actionPlanTask(s, a);
                if ((lPlan == null && observations(s, a).isEmpty()) || received(lPlan) != lStatus.equalsIgnoreCase("received")) {
                    continue;
                }
                // Without an action plan the submitted audit itself is listed (it opens the audit
                // overview); otherwise its action plan (it opens the plan by its task's ID).
                lRows.put(new JSONObject()
                        .put("AuditSynKey", lPlan == null ? a.optString("auditSynKey") : lPlan.optString("ID"))
                        .put("AuditName", templateName(a))
                        .put("AuditDate", longDate(a.optString("auditVisitDate")))
                        .put("_BusinessUnit", new JSONObject().put("ID", a.optString("BusinessUnitID")).put("name", unitName(a)))
                        .put("status", lPlan == null ? "Audit Submission" : "Action Plan Submission"));
            }
            return StandInServer.ok(new JSONArray().put(lRows));
        });

        // POST getClosedAuditsObservations/{token} filter, Status Open | Closed | Pending |
        // closed_WEEK | closed_MONTH (closed in the last 7 / 30 days) | OPEN_WEEK | OPEN_MONTH (not
        // closed, target date in the last 7 / 30 days): Data:[[{ID, Title, AuditDate, AuditName, Ques}]].
        s.on("getClosedAuditsObservations", c -> {
            Filter f = new Filter(s, c);
            String lStatus = f.body.optString("Status");
            JSONArray lRows = new JSONArray();
            for (JSONObject a : f.closedAudits(s)) {
                for (Obs o : observations(s, a)) {
                    if (lStatus.isEmpty() || o.is(lStatus)) {
                        lRows.put(new JSONObject().put("ID", o.id).put("Title", o.title)
                                .put("AuditDate", longDate(a.optString("auditVisitDate")))
                                .put("AuditName", templateName(a)).put("Ques", o.question));
                    }
                }
            }
            return StandInServer.ok(new JSONArray().put(lRows));
        });

        // POST getAuditsByAuditor/{token} {Auditor, StartDate, EndDate, BusinessUnit}: every audit
        // the auditor has submitted (any status), newest first.
        s.on("getAuditsByAuditor", c -> {
            Filter f = new Filter(s, c);
            JSONArray lRows = new JSONArray();
            for (JSONObject a : f.audits(s)) {
                lRows.put(auditRow(a));
            }
            return StandInServer.ok(new JSONArray().put(lRows));
        });

        // GET getAuditorAuditDetails/{token}/{key}: the audit's sections with their points. The key
        // is an audit's sync key or the ID of a task behind one (an action plan).
        s.on("getAuditorAuditDetails", c -> {
            JSONObject a = auditFor(s, c, c.arg(1));
            if (a == null) {
                return StandInServer.envelope(false, "Audit not found", null);
            }
            JSONArray lRows = new JSONArray();
            JSONArray lSections = a.optJSONArray("auditEvalSection");
            for (int i = 0; lSections != null && i < lSections.length(); i++) {
                JSONObject sec = lSections.getJSONObject(i);
                double lTotal = num(sec.optString("totalPoint", sec.optString("point")));
                double lGot = num(sec.optString("pointGot"));
                lRows.put(new JSONObject().put("sectionID", sec.optString("sectionID"))
                        .put("sectionName", sec.optString("sectionName"))
                        .put("point", points(lTotal)).put("totalPoint", points(lTotal)).put("pointGot", points(lGot))
                        .put("percentage", lTotal == 0 ? 0 : Math.round(lGot * 10000 / lTotal) / 100.0));
            }
            return StandInServer.ok(new JSONArray().put(lRows));
        });

        // POST getLeastScoreofStores/{token} filter: each store's latest closed audit, lowest
        // percentage first: Data:[[{audit_Status, auditSynKey, auditPercentage, BusinessUnit{name}}]].
        s.on(Constant.mgetLeastScoreofStores, c -> {
            Map<String, JSONObject> lLatest = new LinkedHashMap<>();
            for (JSONObject a : new Filter(s, c).closedAudits(s)) {
                lLatest.putIfAbsent(a.optString("BusinessUnitID"), a);
            }
            List<JSONObject> lAudits = new ArrayList<>(lLatest.values());
            lAudits.sort((x, y) -> Double.compare(num(x.optString("auditPercentage")), num(y.optString("auditPercentage"))));
            JSONArray lRows = new JSONArray();
            for (JSONObject a : lAudits) {
                lRows.put(new JSONObject().put("audit_Status", a.optString("audit_Status"))
                        .put("auditSynKey", a.optString("auditSynKey"))
                        .put("auditPercentage", a.optString("auditPercentage"))
                        .put("BusinessUnit", new JSONObject().put("ID", a.optString("BusinessUnitID")).put("name", unitName(a))));
            }
            return StandInServer.ok(new JSONArray().put(lRows));
        });

        // POST getStoreAuditSchedules/{token} filter: Data:[[{Name, Value}]]: Scheduled, Completed,
        // Pending (schedules in the range), the tile counts, and SYN_KEY (the last visit's audit).
        s.on(Constant.mgetStoreAuditSchedules, c -> {
            Filter f = new Filter(s, c);
            List<JSONObject> lClosed = f.closedAudits(s);
            int lScheduled = 0;
            int lCompleted = 0;
            for (JSONObject sch : f.schedules(s)) {
                lScheduled++;
                if (completedBy(sch, lClosed) != null) {
                    lCompleted++;
                }
            }
            JSONArray lRows = tiles(s, lClosed);
            lRows.put(tile("Scheduled", lScheduled)).put(tile("Completed", lCompleted))
                    .put(tile("Pending", lScheduled - lCompleted))
                    .put(new JSONObject().put("Name", "SYN_KEY").put("Value", lClosed.isEmpty() ? "" : lClosed.get(0).optString("auditSynKey")));
            return StandInServer.ok(new JSONArray().put(lRows));
        });

        // POST getChartTotalAudits/{token} filter: one row per auditor of the filter:
        // TotalAudits = schedules in the range + closed audits taken without one, CompleteAudits =
        // completed schedules + those audits: Data:[[{Title, TotalAudits, CompleteAudits}]].
        s.on(Constant.mgetChartTotalAudits, c -> {
            Filter f = new Filter(s, c);
            List<JSONObject> lClosed = f.closedAudits(s);
            List<JSONObject> lSchedules = f.schedules(s);
            JSONArray lRows = new JSONArray();
            for (JSONObject u : f.auditorUsers(s)) {
                String lId = u.optString("ID");
                int lTotal = 0;
                int lComplete = 0;
                Set<JSONObject> lUsed = new HashSet<>();
                for (JSONObject sch : lSchedules) {
                    if (lId.equals(sch.optString("AuditorID"))) {
                        lTotal++;
                        JSONObject a = completedBy(sch, lClosed);
                        if (a != null) {
                            lComplete++;
                            lUsed.add(a);
                        }
                    }
                }
                for (JSONObject a : lClosed) {
                    if (lId.equals(a.optString("AuditorID")) && !lUsed.contains(a) && scheduleOf(a, lSchedules) == null) {
                        lTotal++;
                        lComplete++;
                    }
                }
                lRows.put(new JSONObject().put("Title", u.optString("Title")).put("TotalAudits", lTotal).put("CompleteAudits", lComplete));
            }
            return StandInServer.ok(new JSONArray().put(lRows));
        });
    }

    // ---- the filter of a request ----

    /** The request's filter: dates, business units and auditors, in the caller's domain. */
    static class Filter {
        final JSONObject body;
        final String domain;
        final String start;
        final String end;
        final Set<String> units;
        final Set<String> auditorIds;

        Filter(StandInServer s, StandInServer.Call c) throws Exception {
            body = c.json();
            domain = c.domain();
            start = day(body.optString("StartDate"));
            end = day(body.optString("EndDate"));
            units = ids(body.optString("BusinessUnit"));
            Set<String> lAuditors = ids(body.optString("Auditor"));
            if (lAuditors == null) {
                lAuditors = new HashSet<>();
                for (JSONObject u : auditors(s, c.user)) {
                    lAuditors.add(u.optString("ID"));
                }
            }
            auditorIds = lAuditors;
        }

        boolean inRange(String pDay) {
            return (start.isEmpty() || pDay.compareTo(start) >= 0) && (end.isEmpty() || pDay.compareTo(end) <= 0);
        }

        boolean matches(String pDomain, String pUnit, String pAuditor, String pDay) {
            return domain.equals(pDomain) && (units == null || units.contains(pUnit)) && auditorIds.contains(pAuditor)
                    && inRange(pDay);
        }

        /** The audits of the filter (any status), newest first. */
        List<JSONObject> audits(StandInServer s) {
            List<JSONObject> lOut = new ArrayList<>();
            for (JSONObject a : s.rows("audits", null, null)) {
                if (matches(a.optString("Domain"), a.optString("BusinessUnitID"), a.optString("AuditorID"),
                        day(a.optString("auditVisitDate")))) {
                    lOut.add(a);
                }
            }
            lOut.sort((x, y) -> y.optString("auditVisitDate").compareTo(x.optString("auditVisitDate")));
            return lOut;
        }

        /** The closed audits of the filter, newest first. */
        List<JSONObject> closedAudits(StandInServer s) {
            List<JSONObject> lOut = new ArrayList<>();
            for (JSONObject a : audits(s)) {
                if (closed(a)) {
                    lOut.add(a);
                }
            }
            return lOut;
        }

        /** The store-audit schedules of the filter. */
        List<JSONObject> schedules(StandInServer s) {
            List<JSONObject> lOut = new ArrayList<>();
            for (JSONObject sch : s.rows("storeAuditSchedules", null, null)) {
                if (matches(sch.optString("Domain"), sch.optString("BusinessUnitID"), sch.optString("AuditorID"),
                        sch.optString("ScheduledDate"))) {
                    lOut.add(sch);
                }
            }
            return lOut;
        }

        /** The users of the filter's auditor ids, in the domain, in users order. */
        List<JSONObject> auditorUsers(StandInServer s) {
            List<JSONObject> lOut = new ArrayList<>();
            for (JSONObject u : s.rows("users", "Domain", domain)) {
                if (auditorIds.contains(u.optString("ID"))) {
                    lOut.add(u);
                }
            }
            return lOut;
        }
    }

    /** An id list "4,9," / "4, 9, " as a set; "" (or only commas) is null: no filter. */
    static Set<String> ids(String pList) {
        Set<String> lOut = new HashSet<>();
        for (String p : pList.split(",")) {
            if (!p.trim().isEmpty()) {
                lOut.add(p.trim());
            }
        }
        return lOut.isEmpty() ? null : lOut;
    }

    /** The day part yyyy-MM-dd of a date "yyyy-MM-dd" or "yyyy-MM-ddTHH:mm:ss"; "" when none. */
    static String day(String pDate) {
        return pDate != null && pDate.length() >= 10 && pDate.charAt(4) == '-' ? pDate.substring(0, 10) : "";
    }

    // ---- audits, observations, action plans ----

    /** The auditors (users rows) a user sees: his area coaches. */
    static List<JSONObject> auditors(StandInServer s, JSONObject pUser) {
        List<JSONObject> lOut = new ArrayList<>();
        String lDomain = pUser.optString("Domain");
        for (JSONObject r : s.rows("areaCoaches", "ManagerID", pUser.optString("ID"))) {
            JSONObject u = s.find("users", "ID", r.optString("AuditorID"));
            if (u != null && lDomain.equals(u.optString("Domain"))) {
                lOut.add(u);
            }
        }
        if (lOut.isEmpty()) {
            if ("Auditor".equalsIgnoreCase(pUser.optString("UserType"))) {
                lOut.add(pUser);
            } else {
                for (JSONObject u : s.rows("users", "Domain", lDomain)) {
                    if ("Auditor".equalsIgnoreCase(u.optString("UserType"))) {
                        lOut.add(u);
                    }
                }
            }
        }
        return lOut;
    }

    static boolean closed(JSONObject pAudit) {
        return !"Rejected".equalsIgnoreCase(pAudit.optString("audit_Status"));
    }

    /**
     * The audit for a sync key, or for the ID of a task behind an audit (an action plan: its audit,
     * else the audit its plan data holds, "actionPlans" of 05-task-details.json), in the caller's
     * domain.
     */
    static JSONObject auditFor(StandInServer s, StandInServer.Call c, String pKey) {
        JSONObject a = s.find("audits", "auditSynKey", pKey);
        if (a == null) {
            JSONObject t = s.find("tasks", "ID", pKey);
            if (t != null && c.domain().equals(t.optString("Domain"))) {
                a = s.find("audits", "auditSynKey", t.optString("AuditSynKey"));
                JSONObject p = s.find("actionPlans", "TaskID", pKey);
                if (a == null && p != null && p.optJSONObject("Data") != null) {
                    return p.optJSONObject("Data");
                }
            }
        }
        return a != null && c.domain().equals(a.optString("Domain")) ? a : null;
    }

    /** One observation of an audit, with its state. */
    static class Obs {
        String id;
        String title;
        String question;
        String status = "Open";
        String target = "";
        String closedOn = "";

        /** Whether the observation falls under a drill status (compared ignoring case). */
        boolean is(String pStatus) {
            String lToday = today(0);
            switch (pStatus.toUpperCase(Locale.US)) {
                case "CLOSED_WEEK":
                    return status.equals("Closed") && within(closedOn, today(-7), lToday);
                case "CLOSED_MONTH":
                    return status.equals("Closed") && within(closedOn, today(-30), lToday);
                case "OPEN_WEEK":
                    return !status.equals("Closed") && within(target, today(-7), lToday);
                case "OPEN_MONTH":
                    return !status.equals("Closed") && within(target, today(-30), lToday);
                default:
                    return status.equalsIgnoreCase(pStatus);
            }
        }
    }

    /**
     * The observations of a closed audit, with their states: the observations picked in it, then
     * its "Audit Observation" tasks (tasks.AuditSynKey) that no picked observation is linked to.
     */
    static List<Obs> observations(StandInServer s, JSONObject pAudit) throws Exception {
        List<Obs> lOut = new ArrayList<>();
        if (!closed(pAudit)) {
            return lOut;
        }
        String lKey = pAudit.optString("auditSynKey");
        JSONObject lPlan = actionPlanTask(s, pAudit);
        Set<String> lLinked = new HashSet<>();
        JSONArray lSections = pAudit.optJSONArray("auditEvalSection");
        for (int i = 0; lSections != null && i < lSections.length(); i++) {
            JSONArray lQuestions = lSections.getJSONObject(i).optJSONArray("questions");
            for (int j = 0; lQuestions != null && j < lQuestions.length(); j++) {
                JSONObject q = lQuestions.getJSONObject(j);
                JSONArray lComments = q.optJSONArray("auditEvalComments");
                for (int k = 0; lComments != null && k < lComments.length(); k++) {
                    JSONObject cmt = lComments.getJSONObject(k);
                    String lObsId = cmt.optString("OtherCommentsID");
                    if (lObsId.isEmpty() || lObsId.equals("0")) {
                        continue;
                    }
                    Obs o = new Obs();
                    o.title = cmt.optString("Comments");
                    o.question = q.optString("name");
                    o.target = addDays(day(pAudit.optString("auditVisitDate")), 14);
                    // Without a state of its own it follows the audit's action plan, the task its
                    // row opens (no task without one).
                    o.status = lPlan == null ? "Open" : stateOf(lPlan);
                    o.id = lPlan == null ? "" : lPlan.optString("ID");
                    for (JSONObject st : s.rows("observationStates", "AuditSynKey", lKey)) {
                        if (lObsId.equals(st.optString("ObservationID"))) {
                            o.id = "";
                            o.status = st.optString("Status", o.status);
                            o.target = st.optString("TargetDate", o.target);
                            o.closedOn = st.optString("ClosedOn");
                            JSONObject t = s.find("tasks", "ID", st.optString("TaskID"));
                            if (t != null) {
                                taskState(o, t);
                                lLinked.add(o.id);
                            }
                        }
                    }
                    lOut.add(o);
                }
            }
        }
        for (JSONObject t : s.rows("tasks", "AuditSynKey", lKey)) {
            if ("Audit Observation".equalsIgnoreCase(t.optString("Kind")) && !lLinked.contains(t.optString("ID"))
                    && pAudit.optString("Domain").equals(t.optString("Domain"))) {
                Obs o = new Obs();
                o.title = t.optString("Title");
                o.question = t.optString("Question");
                taskState(o, t);
                lOut.add(o);
            }
        }
        return lOut;
    }

    /** An observation as its task tells it: the task's ID, State, due date and close date. */
    static void taskState(Obs pObs, JSONObject pTask) {
        pObs.id = pTask.optString("ID");
        pObs.status = stateOf(pTask);
        pObs.target = pTask.optString("DueDate", pObs.target);
        pObs.closedOn = pObs.status.equals("Closed") ? pTask.optString("ClosedOn", pTask.optString("SubmittedOn")) : "";
    }

    /** A task's State as an observation status. */
    static String stateOf(JSONObject pTask) {
        switch (pTask.optString("State")) {
            case "PendingApproval":
                return "Pending";
            case "Approved":
                return "Closed";
            default:
                return "Open";
        }
    }

    /** The "Action plan" task of an audit, or null. */
    static JSONObject actionPlanTask(StandInServer s, JSONObject pAudit) {
        for (JSONObject t : s.rows("tasks", "AuditSynKey", pAudit.optString("auditSynKey"))) {
            if ("Action plan".equalsIgnoreCase(t.optString("Kind")) && pAudit.optString("Domain").equals(t.optString("Domain"))) {
                return t;
            }
        }
        return null;
    }

    /** Whether an audit's action plan has been received: its task has been submitted. */
    static boolean received(JSONObject pPlan) {
        return pPlan != null && !stateOf(pPlan).equals("Open");
    }

    /** The eleven tiles of the summary over the given closed audits. */
    static JSONArray tiles(StandInServer s, List<JSONObject> pClosed) throws Exception {
        int lObs = 0, lOpen = 0, lClosed = 0, lPending = 0, lReceived = 0, lNotReceived = 0;
        int lClosedWeek = 0, lClosedMonth = 0, lDueWeek = 0, lDueMonth = 0;
        for (JSONObject a : pClosed) {
            List<Obs> lList = observations(s, a);
            JSONObject lPlan = actionPlanTask(s, a);
            if (lPlan != null || !lList.isEmpty()) {
                if (received(lPlan)) {
                    lReceived++;
                } else {
                    lNotReceived++;
                }
            }
            for (Obs o : lList) {
                lObs++;
                lOpen += o.is("Open") ? 1 : 0;
                lClosed += o.is("Closed") ? 1 : 0;
                lPending += o.is("Pending") ? 1 : 0;
                lClosedWeek += o.is("closed_WEEK") ? 1 : 0;
                lClosedMonth += o.is("closed_MONTH") ? 1 : 0;
                lDueWeek += o.is("OPEN_WEEK") ? 1 : 0;
                lDueMonth += o.is("OPEN_MONTH") ? 1 : 0;
            }
        }
        return new JSONArray().put(tile("AUDIT STATUS", pClosed.size())).put(tile("TOTAL OBSERVATION", lObs))
                .put(tile("Action Plan Received", lReceived)).put(tile("Action Plan Not Received", lNotReceived))
                .put(tile("OBSERVATION OPEN", lOpen)).put(tile("OBSERVATION CLOSED", lClosed))
                .put(tile("OBSERVATION PENDING", lPending))
                .put(tile("OBSERVATION CLOSED IN 1 WEEK", lClosedWeek)).put(tile("OBSERVATION CLOSED IN 1 MONTH", lClosedMonth))
                .put(tile("OBSERVATION DUE IN 1 WEEK", lDueWeek)).put(tile("OBSERVATION DUE IN 1 MONTH", lDueMonth));
    }

    static JSONObject tile(String pName, int pValue) throws Exception {
        return new JSONObject().put("Name", pName).put("Value", String.valueOf(pValue));
    }

    /** The closed audit that completes a schedule, or null. */
    static JSONObject completedBy(JSONObject pSchedule, List<JSONObject> pClosed) {
        for (JSONObject a : pClosed) {
            if (pSchedule.optString("ID").equals(a.optString("ScheduleId"))
                    || (pSchedule.optString("BusinessUnitID").equals(a.optString("BusinessUnitID"))
                    && pSchedule.optString("AuditorID").equals(a.optString("AuditorID"))
                    && pSchedule.optString("ScheduledDate").equals(day(a.optString("auditVisitDate"))))) {
                return a;
            }
        }
        return null;
    }

    /** The schedule an audit completes, or null. */
    static JSONObject scheduleOf(JSONObject pAudit, List<JSONObject> pSchedules) {
        for (JSONObject sch : pSchedules) {
            if (completedBy(sch, Collections.singletonList(pAudit)) != null) {
                return sch;
            }
        }
        return null;
    }

    /** A row of the audit lists: {auditSynKey, auditVisitDate, BusinessUnit{ID,name}, auditMaster}. */
    static JSONObject auditRow(JSONObject a) throws Exception {
        return new JSONObject().put("auditSynKey", a.optString("auditSynKey"))
                .put("auditVisitDate", a.optString("auditVisitDate"))
                .put("audit_Status", a.optString("audit_Status"))
                .put("BusinessUnit", new JSONObject().put("ID", a.optString("BusinessUnitID")).put("name", unitName(a)))
                .put("auditMaster", new JSONObject().put("ID", a.optString("AuditTemplateID")).put("Name", templateName(a))
                        .put("auditName", templateName(a)).put("auidtID", a.optString("AuditTemplateID")));
    }

    static String unitName(JSONObject a) {
        JSONObject bu = a.optJSONObject("BusinessUnit");
        return bu == null ? "" : bu.optString("name");
    }

    static String templateName(JSONObject a) {
        JSONObject m = a.optJSONObject("auditMaster");
        return m == null ? "" : m.optString("Name", m.optString("auditName"));
    }

    // ---- numbers and dates ----

    static double num(String pValue) {
        try {
            return Double.parseDouble(pValue.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Points as an integer when whole (the app appends ".0" to some of them), else as they are. */
    static Object points(double pValue) {
        return pValue == Math.rint(pValue) ? (Object) (long) pValue : (Object) pValue;
    }

    /** "yyyy-MM-ddTHH:mm:ss" as "M/d/yyyy hh:mm:ss a", the form the drills read. */
    static String longDate(String pDate) {
        try {
            return new SimpleDateFormat("M/d/yyyy hh:mm:ss a", Locale.US)
                    .format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(pDate));
        } catch (Exception e) {
            return "";
        }
    }

    static String today(int pDays) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, pDays);
        return new SimpleDateFormat(DAY, Locale.US).format(cal.getTime());
    }

    static String addDays(String pDay, int pDays) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(DAY, Locale.US);
            Calendar cal = Calendar.getInstance();
            cal.setTime(f.parse(pDay));
            cal.add(Calendar.DATE, pDays);
            return f.format(cal.getTime());
        } catch (Exception e) {
            return "";
        }
    }

    static boolean within(String pDay, String pFrom, String pTo) {
        return !pDay.isEmpty() && pDay.compareTo(pFrom) >= 0 && pDay.compareTo(pTo) <= 0;
    }
}
