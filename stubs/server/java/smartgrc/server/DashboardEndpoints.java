package smartgrc.server;

import grc.srtek.com.smartgrc.Constant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server endpoints of the dashboard (see StandInServer): the tile counts, the domain's
 * configuration and labels, the five task drill lists and the alerts. All are computed from the
 * "tasks", "alerts", "configuration" and "labels" tables (seed 02-tasks.json, whose "_schema" key
 * describes the rows) and the submitted "audits" (04-audits.json) of the logged-in user and
 * domain, so a task whose State (or an audit whose audit_Status) changes moves between the lists
 * and the counts at once.
 */
class DashboardEndpoints {

    /** The drill lists, by the app's tile title. */
    static final String DUE = "Due Tasks", OVERDUE = "Overdue Tasks", PENDING = "Pending Approval",
            WAITING = "Waiting Approval", REJECTED = "Rejected Tasks";

    static void register(StandInServer s) {

        // GET dashboardCount/{token}: a flat object (no envelope) of counts as strings.
        s.on(Constant.mDashboardCount, c -> {
            JSONObject o = new JSONObject();
            o.put("Alert", String.valueOf(alerts(s, c.user).size()));
            o.put("DueTasks", String.valueOf(count(s, c.user, DUE)));
            o.put("OverDueTasks", String.valueOf(count(s, c.user, OVERDUE)));
            o.put("PendingApproval", String.valueOf(count(s, c.user, PENDING)));
            o.put("RejectedTasks", String.valueOf(count(s, c.user, REJECTED)));
            o.put("WaitingApproval", String.valueOf(count(s, c.user, WAITING)));
            return o;
        });

        // GET getAllConfigurationSQL_Mobile/{token}: Data:[[{Title, value}]] of the user's domain.
        s.on(Constant.mGetAllConfigurationSQL_Mobile, c -> {
            JSONArray lRows = new JSONArray();
            for (JSONObject r : s.rows("configuration", "Domain", c.domain())) {
                lRows.put(new JSONObject().put("Title", r.optString("Title")).put("value", r.optString("value")));
            }
            return StandInServer.ok(new JSONArray().put(lRows));
        });

        // GET getAllLabels/{token}: Data:[[{Name, Value}]] of the user's domain.
        s.on(Constant.mGetAllLabels, c -> {
            JSONArray lRows = new JSONArray();
            for (JSONObject r : s.rows("labels", "Domain", c.domain())) {
                lRows.put(new JSONObject().put("Name", r.optString("Name")).put("Value", r.optString("Value")));
            }
            return StandInServer.ok(new JSONArray().put(lRows));
        });

        // GET getDashboardDrill*/{token}: Data:[{groupName, groupCount, groupData:[item]}].
        s.on(Constant.mGetDashboardDrillDueTasks, c -> StandInServer.ok(groups(s, c.user, DUE)));
        s.on(Constant.mGetDashboardDrillOverDueTasks, c -> StandInServer.ok(groups(s, c.user, OVERDUE)));
        s.on(Constant.mGetDashboardDrillPendingApprovals, c -> StandInServer.ok(groups(s, c.user, PENDING)));
        s.on(Constant.mGetDashboardDrillWaitingApprovals, c -> StandInServer.ok(groups(s, c.user, WAITING)));
        s.on(Constant.mGetDashboardDrillRejectedTasks, c -> StandInServer.ok(groups(s, c.user, REJECTED)));

        // GET getDashboardDrillAlerts/{token}: Data:[{type, id, Date, title, UserName}].
        s.on(Constant.mGetDashboardDrillAlerts, c -> {
            JSONArray lData = new JSONArray();
            for (JSONObject a : alerts(s, c.user)) {
                lData.put(new JSONObject().put("type", a.optString("type")).put("id", a.optString("id"))
                        .put("Date", a.optString("Date")).put("title", a.optString("title"))
                        .put("UserName", a.optString("UserName")));
            }
            return StandInServer.ok(lData);
        });
    }

    /** The alerts rows of this user in the user's domain. */
    static List<JSONObject> alerts(StandInServer s, JSONObject user) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : s.rows("alerts", "Domain", user.optString("Domain"))) {
            if (a.optString("UserID").equals(user.optString("ID"))) {
                out.add(a);
            }
        }
        return out;
    }

    /**
     * The task rows of one drill list (a tile title) for this user and domain: Due, Overdue and
     * Rejected are the owner's tasks in that State; Pending Approval the tasks in State
     * PendingApproval that the user approves, Waiting Approval those the user owns.
     */
    static List<JSONObject> list(StandInServer s, JSONObject user, String pList) {
        String lState, lWho = "Owner";
        switch (pList) {
            case DUE: lState = "Due"; break;
            case OVERDUE: lState = "Overdue"; break;
            case REJECTED: lState = "Rejected"; break;
            case PENDING: lState = "PendingApproval"; lWho = "Approver"; break;
            case WAITING: lState = "PendingApproval"; break;
            default: return new ArrayList<>();
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : s.rows("tasks", "Domain", user.optString("Domain"))) {
            if (lState.equals(t.optString("State")) && user.optString("ID").equals(t.optString(lWho))) {
                out.add(t);
            }
        }
        return out;
    }

    /** The group a task shows under in a list; action plans are named by the list. */
    static String group(JSONObject t, String pList) {
        String lKind = t.optString("Kind");
        if (lKind.equals("Action plan")) {
            if (pList.equals(PENDING) || pList.equals(WAITING)) {
                return "Action plan approval";
            }
            return pList.equals(REJECTED) ? "Rejected action plan" : "Audit action plan";
        }
        if (!t.optString("Group").isEmpty()) {
            return t.optString("Group");
        }
        return lKind.equals("Mitigation") ? "Risk Mitigation" : lKind;
    }

    /** The TaskID the app gets: the row ID, or for a PER audit its sync key (getSupervisorAudit). */
    static String taskId(JSONObject t) {
        return t.optString("Kind").equals("PER") ? t.optString("AuditSynKey") : t.optString("ID");
    }

    /** One drill item with the keys Dashboard_Drilldown_Detail_Fragment reads. */
    static JSONObject item(JSONObject t, String pList) throws JSONException {
        boolean lOpen = t.optString("State").equals("Due") || t.optString("State").equals("Overdue");
        JSONObject o = new JSONObject();
        o.put("TaskID", taskId(t));
        o.put("title", t.optString("Title"));
        o.put("AuditTemplateID", t.optString("AuditTemplateID"));
        o.put("auditType", t.optString("Kind"));
        o.put("BusinessUnit", t.optString("BusinessUnit"));
        o.put("BUID", t.optString("BUID"));
        o.put("Process", t.optString("Process"));
        o.put("URL", "/GRC/Task?TaskID=" + t.optString("ID") + "&Type=" + t.optString("Kind").replace(" ", "%20"));
        o.put("auditSchedulerID", t.optString("AuditSchedulerID"));
        o.put("groupName", group(t, pList));
        o.put("subDate", lOpen ? t.optString("DueDate") : t.optString("SubmittedOn"));
        return o;
    }

    /**
     * The submitted audits of one list that have no PER task (a PER task row stands for its audit
     * otherwise): audit_Status "Pending Approval" is pending for the auditor's reporting manager
     * and waiting for the auditor; "Rejected" is rejected for the auditor.
     */
    static List<JSONObject> audits(StandInServer s, JSONObject user, String pList) {
        List<JSONObject> out = new ArrayList<>();
        if (!pList.equals(PENDING) && !pList.equals(WAITING) && !pList.equals(REJECTED)) {
            return out;
        }
        String lStatus = pList.equals(REJECTED) ? "Rejected" : "Pending Approval";
        for (JSONObject a : s.rows("audits", "Domain", user.optString("Domain"))) {
            if (!lStatus.equalsIgnoreCase(a.optString("audit_Status")) || hasTask(s, a)) {
                continue;
            }
            String lWho = a.optString("AuditorID");
            if (pList.equals(PENDING)) {
                JSONObject lAuditor = s.find("users", "ID", lWho);
                lWho = lAuditor == null ? "" : lAuditor.optString("ReportingManager");
            }
            if (user.optString("ID").equals(lWho)) {
                out.add(a);
            }
        }
        return out;
    }

    private static boolean hasTask(StandInServer s, JSONObject a) {
        String lKey = a.optString("auditSynKey");
        for (JSONObject t : s.rows("tasks", "AuditSynKey", lKey)) {
            if (!lKey.isEmpty() && t.optString("Kind").equals("PER") && t.optString("Domain").equals(a.optString("Domain"))) {
                return true;
            }
        }
        return false;
    }

    /** One drill item for a submitted audit: auditType PER, TaskID its sync key. */
    static JSONObject auditItem(JSONObject a) throws JSONException {
        JSONObject lMaster = a.optJSONObject("auditMaster"), lUnit = a.optJSONObject("BusinessUnit");
        String lName = lMaster == null ? "" : lMaster.optString("Name");
        String lUnitName = lUnit == null ? "" : lUnit.optString("name");
        JSONObject o = new JSONObject();
        o.put("TaskID", a.optString("auditSynKey"));
        o.put("title", lName + " - " + lUnitName);
        o.put("AuditTemplateID", a.optString("AuditTemplateID"));
        o.put("auditType", "PER");
        o.put("BusinessUnit", lUnitName);
        o.put("BUID", a.optString("BusinessUnitID"));
        o.put("Process", "");
        o.put("URL", "/GRCAudit/Audit?SynKey=" + a.optString("auditSynKey"));
        o.put("auditSchedulerID", a.optString("ScheduleId"));
        o.put("groupName", "PER Audit");
        o.put("subDate", a.optString("SubmittedOn").split("T")[0]);
        return o;
    }

    /** The number of items in one list (its tile count). */
    static int count(StandInServer s, JSONObject user, String pList) {
        return list(s, user, pList).size() + audits(s, user, pList).size();
    }

    /** The groups of one list in first-seen order (tasks, then audits), with counts and items. */
    static JSONArray groups(StandInServer s, JSONObject user, String pList) throws JSONException {
        Map<String, JSONArray> lGroups = new LinkedHashMap<>();
        for (JSONObject t : list(s, user, pList)) {
            String lName = t.optBoolean("Remediation") ? "Remediation in Progress" : group(t, pList);
            addTo(lGroups, lName, item(t, pList));
        }
        for (JSONObject a : audits(s, user, pList)) {
            addTo(lGroups, "PER Audit", auditItem(a));
        }
        JSONArray out = new JSONArray();
        for (Map.Entry<String, JSONArray> e : lGroups.entrySet()) {
            out.put(new JSONObject().put("groupName", e.getKey())
                    .put("groupCount", String.valueOf(e.getValue().length())).put("groupData", e.getValue()));
        }
        return out;
    }

    private static void addTo(Map<String, JSONArray> pGroups, String pName, JSONObject pItem) {
        JSONArray lItems = pGroups.get(pName);
        if (lItems == null) {
            lItems = new JSONArray();
            pGroups.put(pName, lItems);
        }
        lItems.put(pItem);
    }
}
