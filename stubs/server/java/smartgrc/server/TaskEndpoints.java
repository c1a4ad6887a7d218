package smartgrc.server;

import grc.srtek.com.smartgrc.Constant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in server endpoints of tasks and action plans (see StandInServer): the task details of
 * the five drill lists, approve / reject (submitApprovals), task submission (submitTask), the
 * comment history, attachments by id, the action plan behind a task, its schedule, and saving,
 * approving and rejecting an action plan.
 *
 * Data: the "tasks" rows (02-tasks.json, DashboardEndpoints.list decides which list a task is in;
 * only State changes here, with SubmittedOn and Comments on a submission), and 05-task-details.json:
 * "taskDetails", "taskHistory", "taskAttachments", "actionPlans" (described under its
 * "_schema_tasks" key). Attachments are also looked up in the audits' "auditAttachments".
 */
class TaskEndpoints {

    static final String DETAILS = "taskDetails", HISTORY = "taskHistory", FILES = "taskAttachments",
            PLANS = "actionPlans";

    static void register(StandInServer s) {

        // GET get{Due|Overdue|PendingApproval|WaitingApproval|Rejected}TaskDetails/{token}/{type}/{filter}
        s.on(Constant.mGetDueTaskDetails, c -> details(s, c, DashboardEndpoints.DUE));
        s.on(Constant.mGetOverdueTaskDetails, c -> details(s, c, DashboardEndpoints.OVERDUE));
        s.on(Constant.mGetPendingApprovalTaskDetails, c -> details(s, c, DashboardEndpoints.PENDING));
        s.on(Constant.mGetWaitingApprovalTaskDetails, c -> details(s, c, DashboardEndpoints.WAITING));
        s.on(Constant.mGetRejectedTaskDetails, c -> details(s, c, DashboardEndpoints.REJECTED));

        // POST submitApprovals/{token} {actionIDOrBUControlID, type, status Approve|Reject, taskid, comments}
        s.on(Constant.mSubmitApprovals, c -> approve(s, c));

        // POST submitTask/{token} {taskid, type, actionIDOrBUControlID, comments, subDate, attachments[{fileName, fileContent}]}
        s.on(Constant.mSubmitTask, c -> submit(s, c));

        // GET getCommentHistory/{token}/{type}/{taskid|0}/{buControlID|0}: Data:[{CommentHistory:[..]}]
        s.on(Constant.mGetCommentHistory, c -> {
            JSONObject t = findTask(s, c, c.arg(2));
            if (t == null) {
                for (JSONObject d : s.rows(DETAILS, "BuControlid", c.arg(3))) {
                    t = findTask(s, c, d.optString("TaskID"));
                }
            }
            JSONArray lHistory = t == null ? new JSONArray() : history(s, t.optString("ID"));
            return StandInServer.ok(new JSONArray().put(new JSONObject().put("CommentHistory", lHistory)));
        });

        // GET getAttachemntById/{token}/{id}/{status}: the file as bare base64 text, "null" when unknown.
        s.on(Constant.mGetAttachemntById, c -> {
            JSONObject f = file(s, c.arg(1));
            return f == null ? "null" : f.optString("Base64");
        });

        // POST getScheduleData/{token} {"ID": scheduleId} (the app names it literally)
        s.on("getScheduleData", c -> scheduleData(s, c.json().optString("ID")));

        // POST api/GRCAudit/{saveActionPlan|saveAuditPlanApproval|rejectActionPlan}/{token}: the plan's Data[0]
        s.on(Constant.mSaveActionPlan, c -> savePlan(s, c, "Submitted"));
        s.on(Constant.mSaveAuditPlanApproval, c -> savePlan(s, c, "Approved"));
        s.on(Constant.mRejectActionPlan, c -> savePlan(s, c, "Rejected"));
    }

    // ---- task details ----

    /**
     * The details of the tasks that one list holds for the user and that the filter names: the
     * filter is a task ID (the item URL's first value) or a subDate (Due/Overdue items of one due
     * date form a batch). The type (Risk, Control, Mitigation, Compliance, AuditTask,
     * controlremediation) narrows the kind. A risk answers [object], Waiting Approval [object],
     * the other kinds a batch [[object, ...]]: in Pending Approval the named task first, then the
     * approver's other pending tasks of its kind (Skip). A task ID that the list lacks answers that
     * task of the caller's domain. Actionplan / Actionplanapprover answer the action plan of the
     * task ID instead.
     */
    static Object details(StandInServer s, StandInServer.Call c, String pList) throws JSONException {
        String lType = c.arg(1), lFilter = c.arg(2);
        if (lType.equalsIgnoreCase("Actionplan") || lType.equalsIgnoreCase("Actionplanapprover")) {
            return planDetails(s, c, lFilter);
        }
        List<JSONObject> lTasks = DashboardEndpoints.list(s, c.user, pList);
        List<JSONObject> lBatch = new ArrayList<>();
        for (JSONObject t : lTasks) {
            if (ofType(t, lType) && (lFilter.equals(t.optString("ID")) || lFilter.equals(DashboardEndpoints.taskId(t))
                    || lFilter.equals(subDate(t)))) {
                lBatch.add(t);
            }
        }
        JSONArray lData = new JSONArray();
        if (lBatch.isEmpty()) {
            // One task by its ID (a report's observation row): any task of the caller's domain
            JSONObject t = s.find("tasks", "ID", lFilter);
            if (t == null || !t.optString("Domain").equals(c.domain())) {
                return StandInServer.ok(lData);
            }
            lBatch.add(t);
        }
        boolean lRisk = lType.equalsIgnoreCase("Risk") || lType.equalsIgnoreCase("Risks");
        if (lRisk || pList.equals(DashboardEndpoints.WAITING)) {
            return StandInServer.ok(lData.put(taskObject(s, lBatch.get(0))));
        }
        if (pList.equals(DashboardEndpoints.PENDING)) {
            JSONObject lFirst = lBatch.get(0);
            for (JSONObject t : lTasks) {
                if (!lBatch.contains(t) && t.optString("Kind").equals(lFirst.optString("Kind"))
                        && t.optBoolean("Remediation") == lFirst.optBoolean("Remediation")) {
                    lBatch.add(t);
                }
            }
        }
        JSONArray lInner = new JSONArray();
        for (JSONObject t : lBatch) {
            lInner.put(taskObject(s, t));
        }
        return StandInServer.ok(lData.put(lInner));
    }

    /** Whether a task is of the kind the app's type names (an unknown type takes every kind). */
    static boolean ofType(JSONObject t, String pType) {
        String lKind = t.optString("Kind");
        switch (pType.toLowerCase(Locale.US)) {
            case "risk":
            case "risks":
                return lKind.equals("Risks");
            case "control":
                return lKind.equals("CSA");
            case "mitigation":
                return lKind.equals("Mitigation");
            case "compliance":
                return lKind.equals("Compliance");
            case "audittask":
                return lKind.equals("Audit Observation");
            case "controlremediation":
                return t.optBoolean("Remediation");
            default:
                return !lKind.equals("Action plan");
        }
    }

    /** The item's subDate as the drill list gives it: DueDate while Due/Overdue, else SubmittedOn. */
    static String subDate(JSONObject t) {
        String lState = t.optString("State");
        return lState.equals("Due") || lState.equals("Overdue") ? t.optString("DueDate") : t.optString("SubmittedOn");
    }

    /** One task with every key the approval and upload screens read. */
    static JSONObject taskObject(StandInServer s, JSONObject t) throws JSONException {
        String lId = t.optString("ID");
        JSONObject d = detail(s, lId);
        boolean lRisk = t.optString("Kind").equals("Risks");
        JSONArray lTerm = new JSONArray();
        term(lTerm, "Business Unit", t.optString("BusinessUnit"));
        term(lTerm, "Title", t.optString("Title"));
        if (lRisk) {
            // A risk is shown from its terms alone
            term(lTerm, "Control Ref", t.optString("ControlRef"));
            term(lTerm, "Question", t.optString("Question"));
            term(lTerm, "Due date", t.optString("DueDate"));
            term(lTerm, "Process", t.optString("Process"));
        }
        term(lTerm, "Observation", t.optString("Observation"));
        term(lTerm, "Details", d.optString("Details"));
        JSONArray lExtra = d.optJSONArray("terms");
        for (int i = 0; lExtra != null && i < lExtra.length(); i++) {
            lTerm.put(lExtra.getJSONObject(i));
        }
        term(lTerm, "BuControlid", d.optString("BuControlid", lId));
        term(lTerm, "IsApprovalRequied", "Yes");

        JSONArray lFiles = new JSONArray();
        JSONArray lIds = d.optJSONArray("Attachments");
        for (int i = 0; lIds != null && i < lIds.length(); i++) {
            JSONObject f = file(s, lIds.optString(i));
            if (f != null) {
                lFiles.put(new JSONObject().put("id", f.optString("ID")).put("fileName", f.optString("fileName"))
                        .put("url", "/api/GRC/" + Constant.mGetAttachemntById + "/{token}/" + f.optString("ID") + "/final"));
            }
        }
        JSONArray lHistory = history(s, lId);
        JSONObject o = new JSONObject();
        o.put("taskID", lId);
        o.put("term", lTerm);
        o.put("ControlRef", t.optString("ControlRef"));
        o.put("taskOwner", userName(s, t.optString("Owner")));
        o.put("AuditorSubmissionDate", t.optString("SubmittedOn"));
        o.put("Question", t.optString("Question"));
        o.put("Management_Comment", new JSONObject().put("value", t.optString("Comments")));
        o.put("startDate", t.optString("DueDate"));
        o.put("comments", t.optString("Comments"));
        o.put("ImplementationStatus", t.optString("ImplementationStatus"));
        o.put("HistoryVisible", lHistory.length() > 0 ? "true" : "false");
        o.put("Question_Attachment", lFiles);
        o.put("assessmentHistory", lHistory);
        return o;
    }

    private static void term(JSONArray pTerm, String pName, String pValue) throws JSONException {
        pTerm.put(new JSONObject().put("Name", pName).put("Value", pValue));
    }

    /** The task's row of taskDetails, or an empty object. */
    static JSONObject detail(StandInServer s, String pTaskId) {
        JSONObject d = s.find(DETAILS, "TaskID", pTaskId);
        return d == null ? new JSONObject() : d;
    }

    /** A task of the caller's domain by ID, or null. */
    static JSONObject findTask(StandInServer s, StandInServer.Call c, String pId) {
        for (JSONObject t : s.rows("tasks", "ID", pId)) {
            if (t.optString("Domain").equals(c.domain())) {
                return t;
            }
        }
        return null;
    }

    static String userName(StandInServer s, String pUserId) {
        JSONObject u = s.find("users", "ID", pUserId);
        return u == null ? "" : u.optString("Title");
    }

    // ---- history and files ----

    /** A task's history, newest first, as History_Fragment reads it. */
    static JSONArray history(StandInServer s, String pTaskId) throws JSONException {
        JSONArray out = new JSONArray();
        List<JSONObject> lRows = s.rows(HISTORY, "TaskID", pTaskId);
        for (int i = lRows.size() - 1; i >= 0; i--) {
            JSONObject h = lRows.get(i);
            StringBuilder lParts = new StringBuilder();
            JSONArray lIds = h.optJSONArray("Attachments");
            for (int j = 0; lIds != null && j < lIds.length(); j++) {
                // an entry without its file keeps its place, blank
                JSONObject f = file(s, lIds.optString(j));
                lParts.append(j == 0 ? "" : "&nbsp;");
                if (f != null) {
                    lParts.append(f.optString("ID")).append("~final~").append(f.optString("fileName"));
                }
            }
            out.put(new JSONObject().put("createdDate", h.optString("createdDate")).put("Remarks", h.optString("Remarks"))
                    .put("status", h.optString("status")).put("owner", h.optString("owner"))
                    .put("attachment", lParts.toString()));
        }
        return out;
    }

    static void addHistory(StandInServer s, String pTaskId, String pStatus, String pRemarks, String pOwner,
                           JSONArray pFiles) throws JSONException {
        s.add(HISTORY, new JSONObject().put("ID", String.valueOf(s.nextId(HISTORY))).put("TaskID", pTaskId)
                .put("createdDate", new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US).format(new Date()))
                .put("Remarks", pRemarks).put("status", pStatus).put("owner", pOwner)
                .put("Attachments", pFiles == null ? new JSONArray() : pFiles));
    }

    /** A file by ID: the tasks' own, else an audit's. */
    static JSONObject file(StandInServer s, String pId) {
        JSONObject f = s.find(FILES, "ID", pId);
        if (f == null) {
            JSONObject a = s.find("auditAttachments", "ID", pId);
            if (a != null) {
                f = new JSONObject();
                try {
                    f.put("ID", pId).put("fileName", a.optString("name")).put("Base64", a.optString("Base64"));
                } catch (JSONException ignored) {
                }
            }
        }
        return f;
    }

    // ---- approve, reject, submit ----

    static JSONObject approve(StandInServer s, StandInServer.Call c) throws JSONException {
        JSONObject b = c.json();
        JSONObject t = findTask(s, c, b.optString("taskid"));
        String lStatus = b.optString("status");
        String lComments = b.optString("comments").equals("0") ? "" : b.optString("comments").trim();
        if (t == null) {
            return StandInServer.envelope(false, "Task not found", null);
        }
        if (!t.optString("Approver").equals(c.user.optString("ID"))) {
            return StandInServer.envelope(false, "You are not the approver of this task", null);
        }
        if (!t.optString("State").equals("PendingApproval")) {
            return StandInServer.envelope(false, "This task is not pending approval", null);
        }
        boolean lApprove = lStatus.equalsIgnoreCase("Approve");
        if (!lApprove && !lStatus.equalsIgnoreCase("Reject")) {
            return StandInServer.envelope(false, "Unknown status " + lStatus, null);
        }
        if (!lApprove && lComments.isEmpty()) {
            return StandInServer.envelope(false, "Please enter comments", null);
        }
        t.put("State", lApprove ? "Approved" : "Rejected");
        addHistory(s, t.optString("ID"), lApprove ? "Approved" : "Rejected", lComments.isEmpty() ? (lApprove ? "Approved" : "") : lComments,
                c.user.optString("Title"), null);
        return StandInServer.envelope(true, lApprove ? "Task approved successfully" : "Task rejected successfully", null);
    }

    static JSONObject submit(StandInServer s, StandInServer.Call c) throws JSONException {
        JSONObject b = c.json();
        JSONObject t = findTask(s, c, b.optString("taskid"));
        String lComments = b.optString("comments").trim();
        if (t == null) {
            return StandInServer.envelope(false, "Task not found", null);
        }
        if (!t.optString("Owner").equals(c.user.optString("ID"))) {
            return StandInServer.envelope(false, "You are not the owner of this task", null);
        }
        String lState = t.optString("State");
        if (!lState.equals("Due") && !lState.equals("Overdue") && !lState.equals("Rejected")) {
            return StandInServer.envelope(false, "This task is not open for submission", null);
        }
        if (lComments.isEmpty() || lComments.equals("0")) {
            return StandInServer.envelope(false, "Please enter comments", null);
        }
        JSONArray lIn = b.optJSONArray("attachments");
        JSONArray lIds = new JSONArray();
        for (int i = 0; lIn != null && i < lIn.length(); i++) {
            JSONObject a = lIn.getJSONObject(i);
            String lName = a.optString("fileName").trim();
            byte[] lBytes;
            try {
                lBytes = Base64.getMimeDecoder().decode(a.optString("fileContent"));
            } catch (IllegalArgumentException e) {
                lBytes = new byte[0];
            }
            if (lName.isEmpty() || lBytes.length == 0) {
                return StandInServer.envelope(false, "Attachment " + (i + 1) + " is empty", null);
            }
            String lId = String.valueOf(Math.max(s.nextId(FILES), 9001));
            s.add(FILES, new JSONObject().put("ID", lId).put("TaskID", t.optString("ID")).put("fileName", lName)
                    .put("Base64", Base64.getEncoder().encodeToString(lBytes)));
            lIds.put(lId);
        }
        t.put("State", "PendingApproval");
        t.put("SubmittedOn", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        t.put("Comments", lComments);
        addHistory(s, t.optString("ID"), "Submitted", lComments, c.user.optString("Title"), lIds);
        return StandInServer.envelope(true, "Task submitted for approval", null);
    }

    // ---- action plans ----

    /**
     * Data:[the plan] for an action-plan task of the caller's domain: any user may read it (the
     * reports open it for managers); saving, approving and rejecting stay with owner and approver.
     * The auditor's name, the score and each section's points come from the plan's audit.
     */
    static JSONObject planDetails(StandInServer s, StandInServer.Call c, String pTaskId) throws JSONException {
        JSONObject t = findTask(s, c, pTaskId);
        JSONObject p = s.find(PLANS, "TaskID", pTaskId);
        JSONArray lData = new JSONArray();
        if (t != null && p != null) {
            JSONObject d = new JSONObject(p.getJSONObject("Data").toString());
            JSONObject a = s.find("audits", "auditSynKey", d.optString("auditSynKey"));
            if (a != null) {
                JSONObject lAuditor = a.optJSONObject("auditEvaluator");
                d.put("auditorName", lAuditor == null ? "" : lAuditor.optString("name"));
                d.put("auditPointGot", a.optString("auditPointGot"));
                d.put("auditTotalPoint", a.optString("auditTotalPoint"));
                d.put("auditPercentage", a.optString("auditPercentage"));
                JSONArray lSections = d.optJSONArray("auditEvalSection"), lScored = a.optJSONArray("auditEvalSection");
                for (int i = 0; lSections != null && i < lSections.length(); i++) {
                    JSONObject sec = lSections.getJSONObject(i);
                    for (int j = 0; lScored != null && j < lScored.length(); j++) {
                        if (lScored.getJSONObject(j).optString("sectionID").equals(sec.optString("sectionID"))) {
                            sec.put("pointGot", lScored.getJSONObject(j).optString("pointGot"));
                        }
                    }
                }
            }
            lData.put(d);
        }
        return StandInServer.ok(lData);
    }

    /**
     * Saves (owner: Due/Overdue/Rejected to PendingApproval), approves or rejects (approver:
     * PendingApproval to Approved / Rejected) the plan posted back. Every observation needs its
     * required action; a rejection needs its comment (aduitAdditionalCmt). The posted required
     * actions and target dates are kept, the step is added to the approval history.
     */
    static JSONObject savePlan(StandInServer s, StandInServer.Call c, String pStep) throws JSONException {
        JSONObject b = c.json();
        String lTaskId = b.optString("TaskID");
        JSONObject t = findTask(s, c, lTaskId);
        JSONObject p = s.find(PLANS, "TaskID", lTaskId);
        if (t == null || p == null) {
            return StandInServer.envelope(false, "Action plan not found", null);
        }
        String lUser = c.user.optString("ID"), lState = t.optString("State");
        if (pStep.equals("Submitted")) {
            if (!lUser.equals(t.optString("Owner"))) {
                return StandInServer.envelope(false, "You are not the owner of this action plan", null);
            }
            if (!lState.equals("Due") && !lState.equals("Overdue") && !lState.equals("Rejected")) {
                return StandInServer.envelope(false, "This action plan is not open for submission", null);
            }
        } else {
            if (!lUser.equals(t.optString("Approver"))) {
                return StandInServer.envelope(false, "Only the approver can " + (pStep.equals("Approved") ? "approve" : "reject") + " this action plan", null);
            }
            if (!lState.equals("PendingApproval")) {
                return StandInServer.envelope(false, "This action plan is not pending approval", null);
            }
        }
        String lComment = b.optString("aduitAdditionalCmt").trim();
        if (pStep.equals("Rejected") && lComment.isEmpty()) {
            return StandInServer.envelope(false, "Please enter comments", null);
        }
        JSONObject lData = p.getJSONObject("Data");
        String lMissing = copyActions(b, lData, !pStep.equals("Rejected"));
        if (lMissing != null) {
            return StandInServer.envelope(false, "Enter the required action for question " + lMissing, null);
        }
        t.put("State", pStep.equals("Submitted") ? "PendingApproval" : pStep);
        if (pStep.equals("Submitted")) {
            t.put("SubmittedOn", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        }
        JSONArray lOld = lData.optJSONArray("auditEvalApprovalHistory");
        JSONArray lHistory = new JSONArray();
        lHistory.put(new JSONObject().put("Approval_Status", pStep)
                .put("Comments", pStep.equals("Rejected") ? lComment : "Action plan " + pStep.toLowerCase(Locale.US))
                .put("CreatedOn", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date()))
                .put("CreatedBy", new JSONObject().put("name", c.user.optString("Title"))));
        for (int i = 0; lOld != null && i < lOld.length(); i++) {
            lHistory.put(lOld.get(i));
        }
        lData.put("auditEvalApprovalHistory", lHistory);
        return StandInServer.envelope(true, "Action plan " + pStep.toLowerCase(Locale.US) + " successfully", null);
    }

    /**
     * Copies each posted observation's RGMAction and TARGETDATE (d/M/yyyy from the app, kept as
     * yyyy-MM-ddT00:00:00) into the stored plan. Returns the actualQuestOrder of the first
     * question whose action is empty when pRequired, else null.
     */
    static String copyActions(JSONObject pPosted, JSONObject pStored, boolean pRequired) throws JSONException {
        JSONArray lSections = pPosted.optJSONArray("auditEvalSection");
        String lMissing = null;
        for (int i = 0; lSections != null && i < lSections.length(); i++) {
            JSONArray lQuestions = lSections.getJSONObject(i).optJSONArray("questions");
            for (int j = 0; lQuestions != null && j < lQuestions.length(); j++) {
                JSONObject q = lQuestions.getJSONObject(j);
                JSONObject lStoredQ = question(pStored, q.optString("iD"));
                JSONArray lObs = q.optJSONArray("QuestionObservation");
                for (int k = 0; lObs != null && k < lObs.length(); k++) {
                    JSONObject o = lObs.getJSONObject(k);
                    String lAction = o.optString("RGMAction").trim();
                    if (lAction.isEmpty() && lMissing == null && pRequired) {
                        lMissing = q.optString("actualQuestOrder");
                    }
                    JSONObject lStoredO = lStoredQ == null ? null : observation(lStoredQ, o.optString("ID"));
                    if (lStoredO != null) {
                        lStoredO.put("RGMAction", lAction);
                        lStoredO.put("TARGETDATE", isoDate(o.optString("TARGETDATE")));
                    }
                }
            }
        }
        if (lMissing != null) {
            return lMissing;
        }
        return null;
    }

    static JSONObject question(JSONObject pPlan, String pId) {
        JSONArray lSections = pPlan.optJSONArray("auditEvalSection");
        for (int i = 0; lSections != null && i < lSections.length(); i++) {
            JSONArray lQuestions = lSections.optJSONObject(i).optJSONArray("questions");
            for (int j = 0; lQuestions != null && j < lQuestions.length(); j++) {
                if (lQuestions.optJSONObject(j).optString("iD").equals(pId)) {
                    return lQuestions.optJSONObject(j);
                }
            }
        }
        return null;
    }

    static JSONObject observation(JSONObject pQuestion, String pId) {
        JSONArray lObs = pQuestion.optJSONArray("QuestionObservation");
        for (int k = 0; lObs != null && k < lObs.length(); k++) {
            if (lObs.optJSONObject(k).optString("ID").equals(pId)) {
                return lObs.optJSONObject(k);
            }
        }
        return null;
    }

    /** "d/M/yyyy" or "dd/MM/yyyy" as "yyyy-MM-ddT00:00:00"; anything else unchanged. */
    static String isoDate(String pDate) {
        String[] p = pDate.trim().split("/");
        if (p.length == 3) {
            try {
                return String.format(Locale.US, "%04d-%02d-%02dT00:00:00", Integer.parseInt(p[2]),
                        Integer.parseInt(p[1]), Integer.parseInt(p[0]));
            } catch (NumberFormatException ignored) {
            }
        }
        return pDate.trim();
    }

    // ---- schedule ----

    /**
     * Data:[{term:[{internalName, value}]}] of a VSA schedule (03-schedules.json): the planned
     * start and end as "MM/dd/yyyy hh:mm:ss a" and the times as given.
     */
    static JSONObject scheduleData(StandInServer s, String pId) throws JSONException {
        JSONArray lData = new JSONArray();
        JSONObject r = s.find(CalendarEndpoints.VSA, "ID", pId);
        if (r != null && !r.optString("EventDate").isEmpty()) {
            JSONArray lTerm = new JSONArray();
            lTerm.put(new JSONObject().put("internalName", "Start_x0020_Date").put("value", dateTime(r.optString("EventDate"), r.optString("StartTime"))));
            lTerm.put(new JSONObject().put("internalName", "End_x0020_Date").put("value", dateTime(r.optString("EventDate"), r.optString("EndTime"))));
            lTerm.put(new JSONObject().put("internalName", "StartTime").put("value", r.optString("StartTime")));
            lTerm.put(new JSONObject().put("internalName", "EndTime").put("value", r.optString("EndTime")));
            JSONObject lTemplate = s.find("templates", "ID", r.optString("AuditTemplateID"));
            JSONObject lUnit = s.find("BusinessUnits", "ID", r.optString("BusinessUnitID"));
            if (lTemplate != null) {
                lTerm.put(new JSONObject().put("internalName", "AuditTemplateID").put("value", lTemplate.optString("ID") + ";#" + lTemplate.optString("Name")));
            }
            if (lUnit != null) {
                lTerm.put(new JSONObject().put("internalName", "BusinessUnitID").put("value", lUnit.optString("ID") + ";#" + lUnit.optString("Title")));
            }
            lData.put(new JSONObject().put("ID", pId).put("term", lTerm));
        }
        return StandInServer.ok(lData);
    }

    static String dateTime(String pDate, String pTime) {
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(pDate + " " + (pTime.isEmpty() ? "00:00" : pTime));
            return new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US).format(d);
        } catch (Exception e) {
            return "";
        }
    }
}
