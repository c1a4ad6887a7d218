package smartgrc.server;

import grc.srtek.com.smartgrc.Constant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in server endpoints for taking an audit: the templates of the caller's domain, one
 * template by id, the audit submission and the audit by its sync key. Data: the tables "templates", "audits" and
 * "auditAttachments" (seed/04-audits.json, whose "_schema" describes the fields), "BusinessUnits"
 * and "users". A submitted audit is kept in "audits" in the shape mgetSupervisorAuditMethod hands
 * audits back; its photos go to "auditAttachments".
 */
class AuditEndpoints {

    static void register(StandInServer s) {
        // GET getAllTemplate/{token}: Data[0] = the templates of the caller's domain, each whole.
        s.on(Constant.mGetAllTemplate, c -> StandInServer.ok(new JSONArray().put(templates(s, c.domain()))));

        // GET getAudit/{token}/{templateId}: Data = [the template].
        s.on(Constant.mgetAuditMethod, c -> {
            JSONObject t = template(s, c.arg(1), c.domain());
            if (t == null) {
                return StandInServer.envelope(false, "Audit template not found", null);
            }
            return StandInServer.ok(new JSONArray().put(t));
        });

        // POST submitAudit/{token}: the audit with its answers; Data = [{ID, auditSynKey, scores, status}].
        s.on(Constant.mSubmitAuditMethod, c -> submit(s, c));

        // GET getSupervisorAudit/{token}/{auditSynKey}: Data = [the audit as it is held now].
        s.on(Constant.mgetSupervisorAuditMethod, c -> {
            JSONObject a = s.find("audits", "auditSynKey", c.arg(1));
            if (a == null || !inDomain(a, c.domain())) {
                return StandInServer.envelope(false, "Audit not found", null);
            }
            return StandInServer.ok(new JSONArray().put(a));
        });
    }

    static JSONArray templates(StandInServer s, String domain) {
        JSONArray out = new JSONArray();
        for (JSONObject t : s.rows("templates", null, null)) {
            if (inDomain(t, domain)) {
                out.put(t);
            }
        }
        return out;
    }

    static JSONObject template(StandInServer s, String id, String domain) {
        JSONObject t = s.find("templates", "ID", id);
        return t != null && inDomain(t, domain) ? t : null;
    }

    private static boolean inDomain(JSONObject row, String domain) {
        String d = row.optString("Domain");
        return d.isEmpty() || d.equalsIgnoreCase(domain);
    }

    static boolean isYes(String v) {
        return v != null && (v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("true") || v.equals("1"));
    }

    /** "7" for 7.0, "7.5" for 7.5. */
    static String num(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    static String percent(double got, double total) {
        return String.format(Locale.US, "%.2f", total > 0 ? got * 100 / total : 0);
    }

    static double toDouble(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
    }

    private static Object submit(StandInServer s, StandInServer.Call c) throws JSONException {
        JSONObject b = c.json();
        JSONObject master = b.optJSONObject("auditMaster");
        JSONObject t = master == null ? null : template(s, master.optString("ID"), c.domain());
        if (t == null) {
            return StandInServer.envelope(false, "Audit template not found", null);
        }
        JSONObject buIn = b.optJSONObject("BusinessUnit");
        JSONObject unit = buIn == null ? null : s.find("BusinessUnits", "ID", buIn.optString("ID"));
        if (unit == null) {
            return StandInServer.envelope(false, "Business unit not found", null);
        }

        // The answered questions of the request, by question id.
        Map<String, JSONObject> answers = new HashMap<>();
        JSONArray secIn = b.optJSONArray("auditEvalSection");
        for (int i = 0; secIn != null && i < secIn.length(); i++) {
            JSONArray qs = secIn.getJSONObject(i).optJSONArray("questions");
            for (int j = 0; qs != null && j < qs.length(); j++) {
                JSONObject q = qs.getJSONObject(j);
                answers.put(q.optString("iD"), q);
            }
        }

        String sync = b.optString("auditSynKey");
        String unique = b.optString("uniqueID");
        JSONObject audit = null;
        if (!sync.isEmpty()) {
            audit = s.find("audits", "auditSynKey", sync);
            if (audit == null) {
                return StandInServer.envelope(false, "Audit not found", null);
            }
        } else if (!unique.isEmpty()) {
            // The same attempt posted again (a retry) updates the audit it made.
            audit = s.find("audits", "uniqueID", unique);
        }

        // Every question answered with one of its choices; a comment where the choice requires it.
        double got = 0, total = 0;
        JSONArray sections = new JSONArray();
        JSONArray tSecs = t.optJSONArray("Sections");
        for (int i = 0; tSecs != null && i < tSecs.length(); i++) {
            JSONObject ts = tSecs.getJSONObject(i);
            double sGot = 0, sTotal = 0;
            JSONArray questions = new JSONArray();
            JSONArray tQs = ts.optJSONArray("Questions");
            for (int j = 0; tQs != null && j < tQs.length(); j++) {
                JSONObject tq = tQs.getJSONObject(j);
                String qid = tq.optString("ID");
                JSONObject a = answers.get(qid);
                String answer = a == null ? "" : a.optString("answer");
                JSONObject choice = null;
                JSONArray choices = tq.optJSONArray("questionChoiceType");
                for (int k = 0; choices != null && k < choices.length(); k++) {
                    if (choices.getJSONObject(k).optString("ID").equals(answer)) {
                        choice = choices.getJSONObject(k);
                    }
                }
                if (choice == null) {
                    return StandInServer.envelope(false, "Please answer all the questions: " + tq.optString("Title"), null);
                }
                JSONArray comments = new JSONArray();
                boolean hasComment = false;
                JSONArray cIn = a.optJSONArray("auditEvalComments");
                for (int k = 0; cIn != null && k < cIn.length(); k++) {
                    JSONObject ci = cIn.getJSONObject(k);
                    String text = ci.optString("Comments");
                    String cid = ci.optString("OtherCommentsID", "0");
                    if (text.trim().isEmpty()) {
                        continue;
                    }
                    if (cid.isEmpty() || cid.equals("0")) {
                        hasComment = true;
                        cid = "0";
                    }
                    comments.put(new JSONObject().put("questID", qid).put("Comments", text)
                            .put("OtherComments", ci.optString("OtherComments")).put("OtherCommentsID", cid));
                }
                if (isYes(choice.optString("IsCmtReq")) && !hasComment) {
                    return StandInServer.envelope(false, "Please enter a comment for: " + tq.optString("Title"), null);
                }
                boolean na = choice.optString("Title").equalsIgnoreCase("NA");
                double qMax = na ? 0 : toDouble(tq.optString("Points"));
                double qGot = na ? 0 : toDouble(choice.optString("points"));
                sGot += qGot;
                sTotal += qMax;

                JSONObject q = new JSONObject();
                q.put("iD", qid);
                q.put("name", tq.optString("Title"));
                q.put("point", num(qGot));
                q.put("answer", answer);
                q.put("sectionID", ts.optString("Id"));
                q.put("Totalpoint", tq.optString("Points"));
                q.put("actualQuestOrder", tq.optString("actualQuestOrder"));
                q.put("attachments", attachments(s, a.optJSONArray("attachments"), qid, audit));
                q.put("QuestionObservation", tq.optJSONArray("QuestionObservation") == null ? new JSONArray() : tq.getJSONArray("QuestionObservation"));
                q.put("questionChocieType", choices);
                q.put("auditEvalComments", comments);
                questions.put(q);
            }
            got += sGot;
            total += sTotal;
            JSONObject sec = new JSONObject();
            sec.put("sectionID", ts.optString("Id"));
            sec.put("sectionName", ts.optString("Name"));
            sec.put("totalPoint", num(sTotal));
            sec.put("pointGot", num(sGot));
            sec.put("process", ts.optJSONObject("process") == null ? new JSONObject() : ts.getJSONObject("process"));
            sec.put("questions", questions);
            sections.put(sec);
        }

        boolean isNew = audit == null;
        if (isNew) {
            audit = new JSONObject();
            String id = String.valueOf(Math.max(s.nextId("audits"), 5001));
            audit.put("ID", id);
            audit.put("auditSynKey", "SK-" + id);
            audit.put("auditVisitDate", b.optString("auditVisitDate").isEmpty() ? now() : b.optString("auditVisitDate"));
            audit.put("auditEvalApprovalHistory", new JSONArray());
            audit.put("attachments", new JSONArray());
        }
        String status = b.optString("audit_Status");
        if (!status.equalsIgnoreCase("Completed")) {
            status = "Pending Approval";
        }
        audit.put("uniqueID", unique);
        audit.put("AuditTemplateID", t.optString("ID"));
        audit.put("AuditType", t.optString("AuditType"));
        audit.put("BusinessUnitID", unit.optString("ID"));
        if (isNew) {
            audit.put("AuditorID", c.user.optString("ID"));
            audit.put("Domain", c.domain());
            audit.put("auditEvaluator", new JSONObject().put("id", c.user.optString("ID")).put("name", c.user.optString("Title")));
        }
        audit.put("ScheduleId", b.optString("ScheduleId", audit.optString("ScheduleId")));
        audit.put("auditEndDate", now());
        audit.put("SubmittedOn", now());
        audit.put("audit_Status", status);
        audit.put("StoreStatus", b.optString("StoreStatus", "Open").isEmpty() ? "Open" : b.optString("StoreStatus", "Open"));
        audit.put("aduitAdditionalCmt", b.optString("aduitAdditionalCmt"));
        audit.put("auditPointGot", num(got));
        audit.put("auditTotalPoint", num(total));
        audit.put("auditPercentage", percent(got, total));
        audit.put("auditMaster", new JSONObject().put("ID", t.optString("ID")).put("Name", t.optString("Name"))
                .put("auditName", t.optString("Name")).put("auidtID", t.optString("ID")));
        audit.put("BusinessUnit", new JSONObject().put("ID", unit.optString("ID")).put("name", unit.optString("Title"))
                .put("terms", unit.optJSONArray("terms") == null ? new JSONArray() : unit.getJSONArray("terms")));
        audit.put("auditEvalSection", sections);
        // Newest first: readers take entry 0 as the latest (rejection comments).
        JSONArray history = new JSONArray().put(new JSONObject().put("Approval_Status", isNew ? "Submitted" : "Resubmitted")
                .put("Comments", "").put("CreatedOn", now()).put("CreatedBy", new JSONObject().put("name", c.user.optString("Title"))));
        JSONArray old = audit.optJSONArray("auditEvalApprovalHistory");
        for (int i = 0; old != null && i < old.length(); i++) {
            history.put(old.get(i));
        }
        audit.put("auditEvalApprovalHistory", history);
        if (isNew) {
            s.add("audits", audit);
        }
        markScheduleExecuted(s, audit);
        closeTasks(s, audit, c.user.optString("ID"));
        ReviewEndpoints.submitted(s, audit);

        JSONObject r = new JSONObject();
        r.put("ID", audit.optString("ID"));
        r.put("auditSynKey", audit.optString("auditSynKey"));
        r.put("auditPointGot", audit.optString("auditPointGot"));
        r.put("auditTotalPoint", audit.optString("auditTotalPoint"));
        r.put("auditPercentage", audit.optString("auditPercentage"));
        r.put("audit_Status", status);
        return StandInServer.envelope(true, "Audit is successfully submitted.", new JSONArray().put(r));
    }

    /**
     * The question's photos: a new one ({name, attachmentUniqueID, fileContent base64}) is stored in
     * "auditAttachments" under a new id; one that already has an id (a resubmitted audit) is kept.
     */
    private static JSONArray attachments(StandInServer s, JSONArray in, String qid, JSONObject audit) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; in != null && i < in.length(); i++) {
            JSONObject a = in.getJSONObject(i);
            JSONObject row;
            String content = a.optString("fileContent");
            if (!content.isEmpty()) {
                row = new JSONObject();
                String id = String.valueOf(Math.max(s.nextId("auditAttachments"), 7001));
                row.put("ID", id);
                row.put("name", a.optString("name"));
                row.put("attachmentUniqueID", a.optString("attachmentUniqueID"));
                row.put("QuestionID", qid);
                row.put("Base64", content);
                s.add("auditAttachments", row);
            } else {
                row = s.find("auditAttachments", "ID", a.optString("id"));
                if (row == null) {
                    continue;
                }
            }
            out.put(new JSONObject().put("name", row.optString("name")).put("id", row.optString("ID"))
                    .put("attachmentUniqueID", row.optString("attachmentUniqueID"))
                    .put("url", "/api/GRC/" + Constant.mGetAttachemntById + "/{token}/" + row.optString("ID") + "/final"));
        }
        return out;
    }

    /**
     * The caller's open audit or survey task ("tasks", seed 02) of this template and unit is done:
     * it waits for approval (Pending Approval) or is closed (Completed).
     */
    private static void closeTasks(StandInServer s, JSONObject audit, String userId) throws JSONException {
        for (JSONObject t : s.rows("tasks", "Owner", userId)) {
            String kind = t.optString("Kind"), state = t.optString("State");
            if ((kind.equalsIgnoreCase("Audit") || kind.equalsIgnoreCase("Survey"))
                    && t.optString("AuditTemplateID").equals(audit.optString("AuditTemplateID"))
                    && t.optString("BUID").equals(audit.optString("BusinessUnitID"))
                    && (state.equals("Due") || state.equals("Overdue") || state.equals("Rejected"))) {
                t.put("State", audit.optString("audit_Status").equals("Completed") ? "Approved" : "PendingApproval");
                t.put("SubmittedOn", audit.optString("SubmittedOn").substring(0, 10));
                t.put("AuditSynKey", audit.optString("auditSynKey"));
            }
        }
    }

    /** The VSA schedule ("schedules", seed 03) the audit was taken for shows as executed, with its sync key. */
    private static void markScheduleExecuted(StandInServer s, JSONObject audit) throws JSONException {
        String id = audit.optString("ScheduleId");
        if (id.isEmpty()) {
            return;
        }
        for (JSONObject row : s.rows("schedules", "ID", id)) {
            row.put("Status", "Executed");
            row.put("Audit_Syn_Key", audit.optString("auditSynKey"));
        }
    }
}
