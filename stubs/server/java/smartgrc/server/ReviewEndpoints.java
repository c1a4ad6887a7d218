package smartgrc.server;

import grc.srtek.com.smartgrc.Constant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in server endpoints for reviewing audits: approval and rejection of a PER audit
 * (by its sync key) or of an ASM schedule's task, the schedules of a distributor for the auditor's
 * and the supervisor's final assessment, the minimum-audits check, the schedule's status update
 * (the supervisor's completion makes the schedule's ASM task), and the outlet answers of a
 * schedule (View History). Data: "reviewSchedulers", "reviewOutletAnswers" and "minimumAudits"
 * (seed/07-review.json, described under "_schema_review"), with "audits" (04), "tasks" (02),
 * "users" and "BusinessUnits".
 */
class ReviewEndpoints {

    static void register(StandInServer s) {
        // POST approveAudit/{token} and rejectAudit/{token}: {auditSynKey, Comments} for a PER
        // audit, {TaskID, SchedulerID, AuditType, Comments} for an ASM task. A rejection needs a
        // comment.
        s.on(Constant.mApproveAuditMethod, c -> review(s, c, true));
        s.on(Constant.mRejectAuditMethod, c -> review(s, c, false));

        // GET getAllSchedulerDetailsFor(Auditor|Supervisor)/{token}/{distributorId}: Data[{name, value}].
        s.on(Constant.mGetAllSchedulerDetailsForAuditor, c -> schedulers(s, c, false));
        s.on(Constant.mGetAllSchedulerDetailsForSupervisor, c -> schedulers(s, c, true));

        // GET getMinumAuditForDistributor/{token}/{distributorId}/{scheduleId}: Data[{TotalAudit, Limit}].
        s.on(Constant.mGetgetMinumAuditForDistributor, c -> {
            JSONObject sched = schedule(s, c.arg(2), c.domain());
            if (sched == null || !sched.optString("DistributorID").equals(c.arg(1))) {
                return StandInServer.envelope(false, "Schedule not found for this distributor", null);
            }
            JSONObject r = new JSONObject().put("TotalAudit", String.valueOf(outlets(s, sched.optString("ID")).size()))
                    .put("Limit", String.valueOf(limit(s, c.arg(1), c.domain())));
            return StandInServer.ok(new JSONArray().put(r));
        });

        // POST updateSchedulerStatus/{token}: the auditor's or the supervisor's final assessment.
        s.on(Constant.mupdateSchedulerStatus, c -> updateStatus(s, c));

        // GET gSMViewHistory/{token}/{scheduleId}: Data[{OutletName, History[{Questions, Answer,
        // Comments, OtherComments, attachment[]}]}].
        s.on(Constant.mGSMViewHistoryMethod, c -> {
            JSONObject sched = schedule(s, c.arg(1), c.domain());
            List<JSONObject> audits = scheduleAudits(s, c.arg(1), c.domain());
            if (sched == null && audits.isEmpty()) {
                return StandInServer.envelope(false, "Schedule not found", null);
            }
            JSONArray out = new JSONArray();
            for (JSONObject row : s.rows("reviewOutletAnswers", "SchedulerID", c.arg(1))) {
                JSONObject unit = s.find("BusinessUnits", "ID", row.optString("OutletID"));
                out.put(new JSONObject().put("OutletName", unit == null ? row.optString("OutletID") : unit.optString("Title"))
                        .put("History", row.optJSONArray("History") == null ? new JSONArray() : row.getJSONArray("History")));
            }
            for (JSONObject a : audits) {
                out.put(new JSONObject().put("OutletName", a.optJSONObject("BusinessUnit") == null ? ""
                        : a.getJSONObject("BusinessUnit").optString("name")).put("History", history(a)));
            }
            return StandInServer.ok(out);
        });
    }

    private static boolean inDomain(JSONObject row, String domain) {
        String d = row.optString("Domain");
        return d.isEmpty() || d.equalsIgnoreCase(domain);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
    }

    private static boolean completed(JSONObject row, String field) {
        return row.optString(field).equalsIgnoreCase("Completed");
    }

    static JSONObject schedule(StandInServer s, String id, String domain) {
        JSONObject r = s.find("reviewSchedulers", "ID", id);
        return r != null && inDomain(r, domain) ? r : null;
    }

    /** The audits of the domain taken on that schedule (a rejected one does not count). */
    static List<JSONObject> scheduleAudits(StandInServer s, String scheduleId, String domain) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : s.rows("audits", "ScheduleId", scheduleId)) {
            if (!scheduleId.isEmpty() && inDomain(a, domain) && !a.optString("audit_Status").equalsIgnoreCase("Rejected")) {
                out.add(a);
            }
        }
        return out;
    }

    /** The outlets audited on a schedule: those with seeded answers and those of its audits. */
    static Set<String> outlets(StandInServer s, String scheduleId) {
        Set<String> out = new LinkedHashSet<>();
        for (JSONObject row : s.rows("reviewOutletAnswers", "SchedulerID", scheduleId)) {
            out.add(row.optString("OutletID"));
        }
        JSONObject sched = s.find("reviewSchedulers", "ID", scheduleId);
        for (JSONObject a : scheduleAudits(s, scheduleId, sched == null ? "" : sched.optString("Domain"))) {
            out.add(a.optString("BusinessUnitID"));
        }
        return out;
    }

    /** The minimum number of audited outlets for a distributor's schedule (0 when none is set). */
    static int limit(StandInServer s, String distributorId, String domain) {
        for (JSONObject r : s.rows("minimumAudits", "DistributorID", distributorId)) {
            if (inDomain(r, domain)) {
                try {
                    return Integer.parseInt(r.optString("Limit").trim());
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * The auditor's dropdown: the distributor's schedules of this auditor not yet completed by
     * the auditor. The supervisor's: those the auditor completed and the supervisor has not.
     */
    private static Object schedulers(StandInServer s, StandInServer.Call c, boolean supervisor) throws JSONException {
        JSONArray out = new JSONArray();
        String me = c.user.optString("ID");
        for (JSONObject r : s.rows("reviewSchedulers", "DistributorID", c.arg(1))) {
            if (!inDomain(r, c.domain())) {
                continue;
            }
            boolean mine = supervisor
                    ? me.equals(r.optString("SupervisorID")) && completed(r, "auditorStatus") && !completed(r, "superVisiorStatus")
                    : me.equals(r.optString("AuditorID")) && !completed(r, "auditorStatus");
            if (mine) {
                out.put(new JSONObject().put("name", r.optString("Name")).put("value", r.optString("ID")));
            }
        }
        return StandInServer.ok(out);
    }

    /** Closes the caller's part of a schedule, once enough outlets are audited. */
    private static Object updateStatus(StandInServer s, StandInServer.Call c) throws JSONException {
        JSONObject b = c.json();
        JSONObject sched = schedule(s, b.optString("id"), c.domain());
        if (sched == null) {
            return StandInServer.envelope(false, "Schedule not found", null);
        }
        String me = c.user.optString("ID");
        boolean auditor = b.has("auditorStatus") && me.equals(sched.optString("AuditorID"));
        boolean supervisor = b.has("superVisiorStatus") && me.equals(sched.optString("SupervisorID"));
        if (!auditor && !supervisor) {
            return StandInServer.envelope(false, "Only the auditor or the supervisor of this schedule can submit it", null);
        }
        if (completed(sched, auditor ? "auditorStatus" : "superVisiorStatus")) {
            return StandInServer.envelope(false, "This schedule is already submitted", null);
        }
        if (supervisor && !completed(sched, "auditorStatus")) {
            return StandInServer.envelope(false, "The auditor has not submitted this schedule yet", null);
        }
        if (outlets(s, sched.optString("ID")).size() < limit(s, sched.optString("DistributorID"), c.domain())) {
            return StandInServer.envelope(false, "Minimum Outlets audit not submitted", null);
        }
        if (auditor) {
            sched.put("auditorStatus", b.optString("auditorStatus"));
            sched.put("auditorModifieDate", now());
        } else {
            sched.put("superVisiorStatus", b.optString("superVisiorStatus"));
            sched.put("SupervisiorModifieDate", now());
        }
        if (!b.optString("AuditStatus").isEmpty()) {
            sched.put("AuditStatus", b.optString("AuditStatus"));
        }
        if (supervisor && completed(sched, "superVisiorStatus")) {
            asmTask(s, sched, c.user);
        }
        return StandInServer.envelope(true, "Schedule status updated", null);
    }

    /**
     * The supervisor completed a schedule: its ASM task waits in the Pending Approval of the
     * supervisor's reporting manager (GSM_ApprovalScreen), whose decision sets the schedule's
     * status (review).
     */
    private static void asmTask(StandInServer s, JSONObject sched, JSONObject supervisor) throws JSONException {
        String approver = supervisor.optString("ReportingManager");
        if (approver.isEmpty()) {
            return;
        }
        JSONObject unit = s.find("BusinessUnits", "ID", sched.optString("DistributorID"));
        JSONObject t = pendingTask(s, sched.optString("Domain"), "ASM", supervisor.optString("ID"), approver);
        t.put("Title", sched.optString("Name"));
        t.put("BusinessUnit", unit == null ? "" : unit.optString("Title"));
        t.put("BUID", sched.optString("DistributorID"));
        t.put("AuditSchedulerID", sched.optString("ID"));
        s.add("tasks", t);
    }

    /** A new task of that kind ("ASM", "PER": its group is "... Audit"), waiting from today. */
    private static JSONObject pendingTask(StandInServer s, String domain, String kind, String owner, String approver)
            throws JSONException {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        return new JSONObject().put("ID", String.valueOf(s.nextId("tasks"))).put("Domain", domain).put("Kind", kind)
                .put("Group", kind + " Audit").put("State", "PendingApproval").put("Owner", owner)
                .put("Approver", approver).put("Comments", "").put("DueDate", today).put("SubmittedOn", today);
    }

    /** An audit's answers as View History rows. */
    private static JSONArray history(JSONObject audit) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray secs = audit.optJSONArray("auditEvalSection");
        for (int i = 0; secs != null && i < secs.length(); i++) {
            JSONArray qs = secs.getJSONObject(i).optJSONArray("questions");
            for (int j = 0; qs != null && j < qs.length(); j++) {
                JSONObject q = qs.getJSONObject(j);
                String answer = "";
                JSONArray choices = q.optJSONArray("questionChocieType");
                for (int k = 0; choices != null && k < choices.length(); k++) {
                    if (choices.getJSONObject(k).optString("ID").equals(q.optString("answer"))) {
                        answer = choices.getJSONObject(k).optString("Title");
                    }
                }
                StringBuilder comments = new StringBuilder();
                String other = "";
                JSONArray cs = q.optJSONArray("auditEvalComments");
                for (int k = 0; cs != null && k < cs.length(); k++) {
                    JSONObject cm = cs.getJSONObject(k);
                    if (comments.length() > 0) {
                        comments.append(", ");
                    }
                    comments.append(cm.optString("Comments"));
                    if (!cm.optString("OtherComments").isEmpty()) {
                        other = cm.optString("OtherComments");
                    }
                }
                out.put(new JSONObject().put("Questions", q.optString("name")).put("Answer", answer)
                        .put("Comments", comments.toString()).put("OtherComments", other)
                        .put("attachment", q.optJSONArray("attachments") == null ? new JSONArray() : q.getJSONArray("attachments")));
            }
        }
        return out;
    }

    /** The PER tasks (02-tasks) of an audit, by its sync key. */
    private static List<JSONObject> perTasks(StandInServer s, String syncKey, String domain) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : s.rows("tasks", "AuditSynKey", syncKey)) {
            if (!syncKey.isEmpty() && t.optString("Kind").equals("PER") && inDomain(t, domain)) {
                out.add(t);
            }
        }
        return out;
    }

    /**
     * Approves or rejects: a PER audit named by auditSynKey (its pending task names the approver,
     * else the auditor's reporting manager approves), or an ASM task named by TaskID (its
     * approver), whose schedule takes the same status. The item leaves the approver's Pending
     * Approval list; a rejected one shows in the owner's Rejected Tasks.
     */
    private static Object review(StandInServer s, StandInServer.Call c, boolean approve) throws JSONException {
        JSONObject b = c.json();
        String comments = b.optString("Comments").trim();
        if (!approve && comments.isEmpty()) {
            return StandInServer.envelope(false, "Please enter the reason for rejection", null);
        }
        String status = approve ? "Approved" : "Rejected";
        String me = c.user.optString("ID");
        String sync = b.optString("auditSynKey");
        if (!sync.isEmpty()) {
            JSONObject audit = s.find("audits", "auditSynKey", sync);
            if (audit == null || !inDomain(audit, c.domain())) {
                return StandInServer.envelope(false, "Audit not found", null);
            }
            if (!audit.optString("audit_Status").equalsIgnoreCase("Pending Approval")) {
                return StandInServer.envelope(false, "This audit is not waiting for approval", null);
            }
            List<JSONObject> tasks = new ArrayList<>();
            for (JSONObject t : perTasks(s, sync, c.domain())) {
                if (t.optString("State").equals("PendingApproval")) {
                    tasks.add(t);
                }
            }
            boolean allowed;
            if (!tasks.isEmpty()) {
                allowed = false;
                for (JSONObject t : tasks) {
                    allowed |= me.equals(t.optString("Approver"));
                }
            } else {
                JSONObject auditor = s.find("users", "ID", audit.optString("AuditorID"));
                allowed = auditor != null && me.equals(auditor.optString("ReportingManager"));
            }
            if (!allowed) {
                return StandInServer.envelope(false, "You are not the approver of this audit", null);
            }
            audit.put("audit_Status", status);
            JSONArray history = new JSONArray().put(new JSONObject().put("Approval_Status", status).put("Comments", comments)
                    .put("CreatedOn", now()).put("CreatedBy", new JSONObject().put("name", c.user.optString("Title"))));
            JSONArray old = audit.optJSONArray("auditEvalApprovalHistory");
            for (int i = 0; old != null && i < old.length(); i++) {
                history.put(old.get(i));
            }
            audit.put("auditEvalApprovalHistory", history);
            for (JSONObject t : tasks) {
                t.put("State", status);
                t.put("Comments", comments);
            }
            return StandInServer.envelope(true, approve ? "Audit is approved." : "Audit is rejected.", null);
        }

        JSONObject task = s.find("tasks", "ID", b.optString("TaskID"));
        if (task == null || !inDomain(task, c.domain())) {
            return StandInServer.envelope(false, "Task not found", null);
        }
        if (!task.optString("State").equals("PendingApproval")) {
            return StandInServer.envelope(false, "This audit is not waiting for approval", null);
        }
        if (!me.equals(task.optString("Approver"))) {
            return StandInServer.envelope(false, "You are not the approver of this audit", null);
        }
        task.put("State", status);
        task.put("Comments", comments);
        String schedId = b.optString("SchedulerID");
        JSONObject sched = schedule(s, schedId.isEmpty() ? task.optString("AuditSchedulerID") : schedId, c.domain());
        if (sched != null) {
            sched.put("AuditStatus", status);
            sched.put("ReviewComments", comments);
        }
        return StandInServer.envelope(true, approve ? "Audit is approved." : "Audit is rejected.", null);
    }

    /**
     * An audit was submitted (or resubmitted after a rejection): its PER task waits for approval
     * again; an audit waiting for approval that no task names (one started from the app) gets a PER
     * task for the auditor's reporting manager. Called by AuditEndpoints' submission.
     */
    static void submitted(StandInServer s, JSONObject audit) throws JSONException {
        if (!audit.optString("audit_Status").equalsIgnoreCase("Pending Approval")) {
            return;
        }
        String domain = audit.optString("Domain");
        List<JSONObject> tasks = perTasks(s, audit.optString("auditSynKey"), domain);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        for (JSONObject t : tasks) {
            t.put("State", "PendingApproval");
            t.put("SubmittedOn", today);
        }
        JSONObject auditor = s.find("users", "ID", audit.optString("AuditorID"));
        if (!tasks.isEmpty() || s.find("tasks", "AuditSynKey", audit.optString("auditSynKey")) != null
                || auditor == null || auditor.optString("ReportingManager").isEmpty()) {
            return;
        }
        JSONObject unit = audit.optJSONObject("BusinessUnit");
        JSONObject master = audit.optJSONObject("auditMaster");
        String unitName = unit == null ? "" : unit.optString("name");
        JSONObject t = pendingTask(s, domain, "PER", audit.optString("AuditorID"), auditor.optString("ReportingManager"));
        t.put("Title", (master == null ? "Audit" : master.optString("Name")) + " - " + unitName);
        t.put("BusinessUnit", unitName);
        t.put("BUID", audit.optString("BusinessUnitID"));
        t.put("AuditTemplateID", audit.optString("AuditTemplateID"));
        t.put("AuditSchedulerID", audit.optString("ScheduleId"));
        t.put("AuditSynKey", audit.optString("auditSynKey"));
        s.add("tasks", t);
    }
}
