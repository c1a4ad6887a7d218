/*
 * Checks the business user's report screens against figures counted from the server's tables. Each
 * test starts with openTile, which logs in afresh, stores the dashboard in mHome and taps a tile.
 * Later steps move by taps and Back on that activity and look fragments up by tag. audits and
 * closedAudits narrow the server's audits to domain01 and the coach ids in COACHES, and newest
 * picks one of them by visit date. The wait helpers poll the screen, the server log or fragment
 * fields. pickDate, pick, text and texts act and read as a user would.
 */
package grc.srtek.com.smartgrc;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;

import grc.srtek.com.smartgrc.model.AreaCoachModel;
import grc.srtek.com.smartgrc.model.ObservationStatus_Drill_Model;
import grc.srtek.com.smartgrc.model.OpsAuditModel;
import grc.srtek.com.smartgrc.opsManager.ActionPlan_OverView_Fragment;
import grc.srtek.com.smartgrc.opsManager.AuditStatus_Drill_Fragment;
import grc.srtek.com.smartgrc.opsManager.Audit_Overview;
import grc.srtek.com.smartgrc.opsManager.Audit_Status_Fragment;
import grc.srtek.com.smartgrc.opsManager.LastVisited_StoreAudits;
import grc.srtek.com.smartgrc.opsManager.Least_Scored_Stores_Reports;
import grc.srtek.com.smartgrc.opsManager.ObservationStatus_Drill_Fragment;
import grc.srtek.com.smartgrc.opsManager.OpsAreaCoachListing;
import grc.srtek.com.smartgrc.opsManager.OpsAuditListing;
import grc.srtek.com.smartgrc.opsManager.Received_NotReceived_AuditStatud_Fragment;
import grc.srtek.com.smartgrc.opsManager.Submenu_OPS;
import grc.srtek.com.smartgrc.opsManager.SummaryReportOps;
import grc.srtek.com.smartgrc.opsManager.TotalAuditCharts;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Audit reports. A business user (business1, domain01; his area coaches are auditor1 and
 * supervisor1) reaches every report from his dashboard tiles. Expected figures are counted here from
 * the server's tables, not taken from the report endpoints.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest extends AppTestBase {

    /**
     * These are the auditor ids of the two area coaches. An audit by any other auditor counts
     * toward no expected figure.
     */
    private static final Set<String> COACHES = new HashSet<>(Arrays.asList("101", "102"));

    /**
     * openTile sets this, each call replacing it, and every later navigation step uses it.
     */
    private HomeActivity mHome;

    // ---- audits summary counts and a drill ----

    @Test
    public void auditsSummaryShowsCountsAndOpensTheirDrills() throws Exception {
        Audit_Status_Fragment f = openTile("Audits Summary", "Audit_Status_Fragment", Audit_Status_Fragment.class);
        List<JSONObject> lClosed = closedAudits(a -> true);
        // The counts fill in asynchronously, so the test waits for the expected closed count
        // before reading the others.
        waitFor(() -> text(f, R.id.auditClosedCountTV).equals(String.valueOf(lClosed.size())), 15000);
        int lOpen = Integer.parseInt(text(f, R.id.openStatusCountTV));
        int lClosedObs = Integer.parseInt(text(f, R.id.closedStatusCountTV));
        int lPending = Integer.parseInt(text(f, R.id.pendingapprovalCountTV));
        // The observation total must equal its three parts, e.g. 3 open, 2 closed and 1 pending
        // give 6.
        assertEquals(lOpen + lClosedObs + lPending, Integer.parseInt(text(f, R.id.onservationTotalCountTV)));
        // A non-zero pending count is needed so that the Pending drill below has a row to open.
        assertTrue(lPending > 0);

        // AUDIT STATUS lists the closed audits, newest first
        f.getView().findViewById(R.id.auditStatusCountLayout).performClick();
        AuditStatus_Drill_Fragment d = fragment(mHome, "AuditStatus_Drill_Fragment", AuditStatus_Drill_Fragment.class);
        ListView lList = (ListView) d.getView().findViewById(R.id.areaCoachList);
        waitFor(() -> lList.getAdapter() != null && lList.getAdapter().getCount() == lClosed.size(), 15000);
        // Only row 0 is checked, against newest, which orders by visit date text.
        assertEquals(newest(lClosed).getString("auditSynKey"), ((OpsAuditModel) lList.getAdapter().getItem(0)).getAuditSynKey());

        // back, and the Pending count opens the Pending tab; a row opens the observation task
        mHome.onBackPressed();
        Audit_Status_Fragment f2 = fragment(mHome, "Audit_Status_Fragment", Audit_Status_Fragment.class);
        // After Back the summary is looked up and its pending count waited for again before the
        // tap.
        waitFor(() -> text(f2, R.id.pendingapprovalCountTV).equals(String.valueOf(lPending)), 15000);
        f2.getView().findViewById(R.id.pendingapprovalCountTV).performClick();
        ObservationStatus_Drill_Fragment o = fragment(mHome, "ObservationStatus_Drill_Fragment", ObservationStatus_Drill_Fragment.class);
        ListView lObs = (ListView) o.getView().findViewById(R.id.areaCoachList);
        waitFor(() -> lObs.getAdapter() != null && lObs.getAdapter().getCount() == lPending, 15000);
        // The tab label embeds the count, e.g. four pending rows give Pending (4).
        assertEquals("Pending (" + lPending + ")", text(o, R.id.Pending_TV));
        // Rows with an empty ID cannot name a task, so the first row with an ID is used.
        int lRow = waitPosition(lObs, i -> !((ObservationStatus_Drill_Model) i).getID().isEmpty());
        String lId = ((ObservationStatus_Drill_Model) lObs.getAdapter().getItem(lRow)).getID();
        lObs.performItemClick(null, lRow, 0);
        Fragment u = fragment(mHome, "Upload_Form_Approval_Fragment", Fragment.class);
        // The form's Filter argument carries the tapped row's task ID.
        assertEquals(lId, u.getArguments().getString("Filter"));
        assertEquals("Audit Observation", u.getArguments().getString("ItemName"));
        // the row's task shows, although it is not among the manager's own tasks
        JSONObject lTask = mServer.find("tasks", "ID", lId);
        // The expected owner text is the Title of the user whose ID is the task's Owner.
        String lOwner = mServer.find("users", "ID", lTask.getString("Owner")).getString("Title");
        // optString gives an empty string when the task has no BusinessUnit, and containsAll must
        // then find an empty text.
        waitFor(() -> texts(u.getView()).containsAll(Arrays.asList(lTask.optString("BusinessUnit"), lOwner)), 15000);
    }

    // ---- audit overview ----

    @Test
    public void auditOverviewShowsTheAuditItsPhotoAndItsSummary() throws Exception {
        Audit_Overview ov = openOverviewFromDrill("SK-5001");
        View v = ov.getView();
        // The wait keys on the business-unit line, which shows once the overview's reply is drawn.
        waitFor(() -> texts(v).contains("Business Unit : Andheri Store"), 15000);
        List<String> lTexts = texts(v);
        assertTrue(lTexts.toString(), lTexts.contains("Auditor : Asha Rao"));
        // 25 out of 35 gives 71.43 %: 25 / 35 = 0.714285…, shown with two decimals.
        assertTrue(lTexts.toString(), lTexts.contains("Total Score : 25 out of 35 with 71.43 %"));
        // Section points show a decimal, 10.0, while the section total stays whole, 20.
        assertTrue(lTexts.toString(), lTexts.contains("Food Safety (10.0 out of 20)"));
        assertTrue(lTexts.toString(), lTexts.contains("Title : Is food stored at the right temperature?"));
        assertTrue(lTexts.toString(), lTexts.contains("Answer : Yes"));

        // the photo link opens the picture full screen; the cross closes it
        TextView lLink = find(v, t -> t.getText().toString().equals("fridge.png"));
        // The photo link is the TextView whose text is the attachment's file name.
        lLink.performClick();
        View lFull = v.findViewById(R.id.fullAttchmentLayout);
        waitFor(() -> lFull.getVisibility() == View.VISIBLE, 15000);
        // A non-null drawable shows that the picture was loaded into the full-screen view.
        assertNotNull(((ImageView) v.findViewById(R.id.AttachImageIV)).getDrawable());
        v.findViewById(R.id.crossIV).performClick();
        // The cross sets GONE straight away, so no wait is needed before this check.
        assertEquals(View.GONE, lFull.getVisibility());

        // the button opens the points per section
        v.findViewById(R.id.cancel_Button).performClick();
        SummaryReportOps sr = fragment(mHome, "SummaryReportOps", SummaryReportOps.class);
        ListView lSections = (ListView) sr.getView().findViewById(R.id.sumReportList);
        JSONObject lAudit = mServer.find("audits", "auditSynKey", "SK-5001");
        int lCount = lAudit.getJSONArray("auditEvalSection").length();
        // The list has one row per section of the audit on the server.
        waitFor(() -> lSections.getAdapter() != null && lSections.getAdapter().getCount() == lCount, 15000);
        // Totals are compared as strings, so the shown text must match the server's value exactly.
        assertEquals(lAudit.getString("auditTotalPoint"), text(sr, R.id.totalAP));
        assertEquals(lAudit.getString("auditPointGot"), text(sr, R.id.totalEP));
    }

    // ---- recent audits ----

    @Test
    public void recentAuditsListsTheCoachesAndTheirAudits() throws Exception {
        OpsAreaCoachListing c = openTile("Recent Audits", "OpsAreaCoachListing", OpsAreaCoachListing.class);
        ListView lCoaches = (ListView) c.getView().findViewById(R.id.areaCoachList);
        // Exactly two rows, one for each coach in COACHES.
        waitFor(() -> lCoaches.getAdapter() != null && lCoaches.getAdapter().getCount() == 2, 15000);
        // The row is found by the coach's name, and the click then opens that coach's audits.
        int lAsha = position(lCoaches, i -> ((AreaCoachModel) i).getName().equals("Asha Rao"));
        lCoaches.performItemClick(null, lAsha, 0);

        OpsAuditListing l = fragment(mHome, "OpsAuditListing", OpsAuditListing.class);
        ListView lAudits = (ListView) l.getView().findViewById(R.id.areaCoachList);
        // The count uses audits rather than closedAudits, so all of coach 101's audits count,
        // rejected ones included.
        int lAll = audits(a -> a.optString("AuditorID").equals("101")).size();
        waitFor(() -> lAudits.getAdapter() != null && lAudits.getAdapter().getCount() == lAll, 15000);
        assertEquals("Asha Rao", text(l, R.id.headerText));
        assertEquals(View.VISIBLE, l.getView().findViewById(R.id.headerText).getVisibility());

        // filter November 2026
        HomeActivity.mFilterICON.performClick();
        // pickDate takes months 1–12, so 11 is November, and 30 is its last day.
        pickDate((TextView) l.getView().findViewById(R.id.AuditStartDate_TV), 2026, 11, 1);
        pickDate((TextView) l.getView().findViewById(R.id.AuditEndDate_TV), 2026, 11, 30);
        // Opening the filter loads the business units once; waiting for that reply keeps Search
        // from being tapped before it is handled.
        waitCalls(Constant.mGetAllBusinessUnitBasedOnType, 1);
        l.getView().findViewById(R.id.searchTV).performClick();
        // Visit dates are matched by text prefix, so 2026-11 selects November 2026.
        int lNov = audits(a -> a.optString("AuditorID").equals("101") && a.optString("auditVisitDate").startsWith("2026-11")).size();
        // The range must drop some audits but not all; otherwise the count would not show whether
        // the filter was applied.
        assertTrue(lNov > 0 && lNov < lAll);
        waitFor(() -> lAudits.getAdapter() != null && lAudits.getAdapter().getCount() == lNov, 15000);

        lAudits.performItemClick(null, 0, 0);
        // The key is read from filtered row 0, the row tapped just above.
        String lKey = ((OpsAuditModel) lAudits.getAdapter().getItem(0)).getAuditSynKey();
        Audit_Overview ov = fragment(mHome, "Supervisor_Overview_Screen", Audit_Overview.class);
        String lUnit = mServer.find("audits", "auditSynKey", lKey).getJSONObject("BusinessUnit").getString("name");
        waitFor(() -> texts(ov.getView()).contains("Business Unit : " + lUnit), 15000);
    }

    // ---- reports ----

    @Test
    public void reportsListLeastScoredStoresAndTheStoreAuditSummary() throws Exception {
        Submenu_OPS m = openTile("Reports", "Submenu_OPS", Submenu_OPS.class);
        m.getView().findViewById(R.id.leastReportLayout).performClick();
        Least_Scored_Stores_Reports r = fragment(mHome, "Least_Scored_Stores_Reports", Least_Scored_Stores_Reports.class);
        pickDate((TextView) r.getView().findViewById(R.id.AuditStartDate_TV), 2026, 1, 1);
        pickDate((TextView) r.getView().findViewById(R.id.AuditEndDate_TV), 2026, 12, 31);
        // Apply reads these lists, so they must be loaded before the tap.
        waitLists(r, "mBusinessUnitModelList", "mAuditorModelList");
        r.getView().findViewById(R.id.applyBtn).performClick();
        ViewGroup lRows = (ViewGroup) r.getView().findViewById(R.id.listLayout);
        Set<String> lStores = new HashSet<>();
        // Rows are expected per distinct store among the closed audits, so several audits of one
        // store make one row.
        for (JSONObject a : closedAudits(a -> true)) {
            lStores.add(a.getString("BusinessUnitID"));
        }
        waitFor(() -> lRows.getChildCount() == lStores.size(), 15000);
        // Starting at -1 lets any non-negative first score pass; each next score must be at least
        // the one before, e.g. 40, 55, 55 passes and 55, 40 fails.
        double lPrev = -1;
        for (int i = 0; i < lRows.getChildCount(); i++) {
            String lScore = ((TextView) lRows.getChildAt(i).findViewById(R.id.scoreTV)).getText().toString();
            // The percent sign is stripped before parsing, e.g. 71.43 % becomes 71.43.
            double lPct = Double.parseDouble(lScore.replace("%", "").trim());
            assertTrue("lowest first", lPct >= lPrev);
            lPrev = lPct;
        }
        // Row 0 holds the lowest score, so its store is the one the overview must show.
        String lLowestStore = ((TextView) lRows.getChildAt(0).findViewById(R.id.storeTV)).getText().toString();
        lRows.getChildAt(0).findViewById(R.id.rowLayout).performClick();
        Audit_Overview ov = fragment(mHome, "Supervisor_Overview_Screen", Audit_Overview.class);
        waitFor(() -> texts(ov.getView()).contains("Business Unit : " + lLowestStore), 15000);

        // store-audit summary: the counts of the range, a drill, and the last visit's overview
        mHome.onBackPressed();
        // back on the report, which reloads its lists (Back waits while the loader shows)
        waitCalls("getAuditors", 2);
        // The second load of each list marks the report's reload after Back; the next Back only
        // follows once that reload is handled.
        waitCalls(Constant.mGetAllBusinessUnitBasedOnType, 2);
        // The second Back leaves the report for the submenu.
        mHome.onBackPressed();
        Submenu_OPS m2 = fragment(mHome, "Submenu_OPS", Submenu_OPS.class);
        m2.getView().findViewById(R.id.lastVisitedStoreLayout).performClick();
        LastVisited_StoreAudits sa = fragment(mHome, "LastVisited_StoreAudits", LastVisited_StoreAudits.class);
        pickDate((TextView) sa.getView().findViewById(R.id.AuditStartDate_TV), 2026, 10, 1);
        pickDate((TextView) sa.getView().findViewById(R.id.AuditEndDate_TV), 2026, 12, 31);
        waitLists(sa, "mBusinessUnitModelList", "mAuditorModelList");
        sa.getView().findViewById(R.id.searchTV).performClick();
        waitFor(() -> sa.getView().findViewById(R.id.resultLayout).getVisibility() == View.VISIBLE, 15000);
        // Each domain01 schedule whose auditor is one of the coaches adds 1 to the expected total.
        int lScheduled = 0;
        for (JSONObject sch : mServer.rows("storeAuditSchedules", "Domain", "domain01")) {
            lScheduled += COACHES.contains(sch.getString("AuditorID")) ? 1 : 0;
        }
        assertEquals(String.valueOf(lScheduled), text(sa, R.id.TotalcountTV));
        // Completed and open audits must add up to the scheduled total.
        assertEquals(lScheduled, Integer.parseInt(text(sa, R.id.completeAuditCountTV)) + Integer.parseInt(text(sa, R.id.openAuditsCountTV)));
        // The closed count is compared with every closed audit of the coaches, whatever its date.
        assertEquals(String.valueOf(closedAudits(a -> true).size()), text(sa, R.id.auditClosedCountTV));

        sa.getView().findViewById(R.id.auditStatusCountLayout).performClick();
        AuditStatus_Drill_Fragment d = fragment(mHome, "AuditStatus_Drill_Fragment", AuditStatus_Drill_Fragment.class);
        ListView lList = (ListView) d.getView().findViewById(R.id.areaCoachList);
        waitFor(() -> lList.getAdapter() != null && lList.getAdapter().getCount() == closedAudits(a -> true).size(), 15000);
        // sa is used again after Back, so its view must be the one on screen for the next tap.
        mHome.onBackPressed();

        sa.getView().findViewById(R.id.overviewTV).performClick();
        Audit_Overview last = fragment(mHome, "Audit_Overview", Audit_Overview.class);
        // newest picks the closed audit with the latest visit date, and its store must head the
        // overview.
        String lLastStore = newest(closedAudits(a -> true)).getJSONObject("BusinessUnit").getString("name");
        waitFor(() -> texts(last.getView()).contains("Business Unit : " + lLastStore), 15000);
    }

    // ---- total audits chart ----

    @Test
    public void totalAuditsChartDrawsAStackedBarPerAuditor() throws Exception {
        TotalAuditCharts t = openTile("Total Audits", "TotalAuditCharts", TotalAuditCharts.class);
        pickDate((TextView) t.getView().findViewById(R.id.AuditStartDate_TV), 2026, 1, 1);
        pickDate((TextView) t.getView().findViewById(R.id.AuditEndDate_TV), 2026, 12, 31);
        waitLists(t, "mBusinessUnitModelList", "mAuditorModelList");
        t.getView().findViewById(R.id.applyBtn).performClick();
        BarChart lChart = (BarChart) t.getView().findViewById(R.id.chartConsumptionGraph);
        // Chart data arrives with the reply, so the test waits for getData to be non-null.
        waitFor(() -> lChart.getData() != null, 15000);
        List<BarEntry> lBars = lChart.getData().getDataSets().get(0).getEntries();
        assertEquals(2, lBars.size());
        // Labels are checked at indexes 1 and 2, one per coach; index 0 is not checked.
        assertEquals("Asha Rao", lChart.getXAxis().getFormattedLabel(1));
        assertEquals("Vikram Shah", lChart.getXAxis().getFormattedLabel(2));
        assertEquals(2, lChart.getLegend().getEntries().size());
        // the orange segment is the completed audits: every closed audit of the year
        int lDone = 0;
        for (BarEntry e : lBars) {
            // Each bar stacks two values, and the second one, at index 1, is the completed count.
            assertEquals(2, e.getYVals().length);
            // The cast drops any fraction, so 3.0 adds 3.
            lDone += (int) e.getYVals()[1];
        }
        // The sum over both bars must equal the coaches' closed audits with a 2026 visit date.
        assertEquals(closedAudits(a -> a.optString("auditVisitDate").startsWith("2026")).size(), lDone);
    }

    // ---- action plan overview ----

    @Test
    public void actionPlanOverviewShowsThePlanAndClosesItsAttachment() throws Exception {
        // auditor1 approves the store's action plans; business1 reads one not yet submitted, with evidence files
        JSONObject lPlan = null;
        // The scan keeps a task that is Due, has coach 101 as approver and whose plan has fileName
        // anywhere in its JSON. A later match replaces an earlier one, so the last matching task
        // is used.
        for (JSONObject t : mServer.rows("tasks", "Kind", "Action plan")) {
            JSONObject p = mServer.find("actionPlans", "TaskID", t.getString("ID"));
            if (t.getString("State").equals("Due") && t.getString("Approver").equals("101") && p != null
                    && p.toString().contains("fileName")) {
                lPlan = t;
            }
        }
        assertNotNull("an action plan with files", lPlan);
        // The plan's audit must exist, since its score and sections are compared below.
        assertNotNull("the plan's audit", mServer.find("audits", "auditSynKey", lPlan.getString("AuditSynKey")));
        Audit_Status_Fragment f = openTile("Audits Summary", "Audit_Status_Fragment", Audit_Status_Fragment.class);
        waitFor(() -> text(f, R.id.auditClosedCountTV).equals(String.valueOf(closedAudits(a -> true).size())), 15000);
        int lReceived = 0;
        // The expected Received count is the action-plan tasks already submitted, PendingApproval
        // or Approved, whose audit exists and is one of the coaches' closed audits.
        for (JSONObject t : mServer.rows("tasks", "Kind", "Action plan")) {
            JSONObject a = mServer.find("audits", "auditSynKey", t.optString("AuditSynKey"));
            boolean lSubmitted = t.getString("State").equals("PendingApproval") || t.getString("State").equals("Approved");
            // The inner closedAudits narrows to the one audit with that key, so a size of 1 means
            // that audit is closed and by a coach.
            lReceived += a != null && lSubmitted && closedAudits(x -> x.optString("auditSynKey").equals(a.optString("auditSynKey"))).size() == 1 ? 1 : 0;
        }
        assertTrue(lReceived > 0);
        assertEquals(String.valueOf(lReceived), text(f, R.id.receivedActionPlanCountTV));

        // Not Received, then its action plans
        f.getView().findViewById(R.id.notreceivedActionPlanCountLayout).performClick();
        Received_NotReceived_AuditStatud_Fragment r = fragment(mHome, "Received_NotReceived_AuditStatud_Fragment", Received_NotReceived_AuditStatud_Fragment.class);
        ListView lList = (ListView) r.getView().findViewById(R.id.ReceivedList);
        // The Not Received list must have loaded before the action-plan tab is tapped.
        waitFor(() -> lList.getAdapter() != null, 15000);
        // The tab swaps the list's rows; waitPosition then waits for the plan's row to appear.
        r.getView().findViewById(R.id.actionPlan_Layout).performClick();
        String lTask = lPlan.getString("ID");
        lList.performItemClick(null, waitPosition(lList, i -> ((ObservationStatus_Drill_Model) i).getID().equals(lTask)), 0);

        ActionPlan_OverView_Fragment p = fragment(mHome, "ActionPlan_OverView_Fragment", ActionPlan_OverView_Fragment.class);
        // The argument named ServerAuditSyncKey carries the task ID here, not an audit key.
        assertEquals(lTask, p.getArguments().getString("ServerAuditSyncKey"));
        String lStore = mServer.find("actionPlans", "TaskID", lTask).getJSONObject("Data").getJSONObject("BusinessUnit").getString("name");
        waitFor(() -> texts(p.getView()).contains("Business Unit : " + lStore), 15000);
        // the auditor, the score and the section points are those of the plan's audit
        JSONObject lAudit = mServer.find("audits", "auditSynKey", lPlan.getString("AuditSynKey"));
        // Only the plan's first section is checked.
        JSONObject lSection = mServer.find("actionPlans", "TaskID", lTask).getJSONObject("Data").getJSONArray("auditEvalSection").getJSONObject(0);
        String lGot = "";
        for (int i = 0; i < lAudit.getJSONArray("auditEvalSection").length(); i++) {
            JSONObject lScored = lAudit.getJSONArray("auditEvalSection").getJSONObject(i);
            // This keeps the pointGot of the audit section whose sectionID matches; with no match,
            // lGot stays empty.
            lGot = lScored.getString("sectionID").equals(lSection.getString("sectionID")) ? lScored.getString("pointGot") : lGot;
        }
        List<String> lShown = texts(p.getView());
        assertTrue(lShown.toString(), lShown.contains("Auditor : " + lAudit.getJSONObject("auditEvaluator").getString("name")));
        assertTrue(lShown.toString(), lShown.contains("Total Score : " + lAudit.getString("auditPointGot") + " out of "
                + lAudit.getString("auditTotalPoint") + " with " + lAudit.getString("auditPercentage") + " %"));
        // The expected text adds .0 to the points got, e.g. 10 becomes 10.0 out of 20.
        assertTrue(lShown.toString(), lShown.contains(lSection.getString("sectionName") + " (" + lGot + ".0 out of " + lSection.getString("point") + ")"));
        // The attachment link is the first TextView found that has a tag and some text.
        TextView lLink = find(p.getView(), tv -> tv.getTag() != null && tv.getText().length() > 0);
        assertNotNull("an attachment link", lLink);
        lLink.performClick();
        View lFull = p.getView().findViewById(R.id.fullAttchmentLayout);
        waitFor(() -> lFull.getVisibility() == View.VISIBLE, 15000);
        p.getView().findViewById(R.id.crossIV).performClick();
        assertEquals(View.GONE, lFull.getVisibility());
    }

    // ---- rules ----

    @Test
    public void auditsSummaryKeepsThePickedIdsAfterBack() throws Exception {
        Audit_Status_Fragment f = openTile("Audits Summary", "Audit_Status_Fragment", Audit_Status_Fragment.class);
        waitLists(f, "mBusinessUnitModelList", "mAuditorModelList");
        HomeActivity.mFilterICON.performClick();
        // The field lists each picked name followed by a comma and a space.
        pick(f.getView(), R.id.BusinessUnitSpinner, "Andheri Store");
        assertEquals("Andheri Store, ", text(f, R.id.BusinessUnitSpinner));
        // Unit 1041 is the picked store. Its closed audits must be some but not all, so the filter
        // visibly changes the count.
        int lAndheri = closedAudits(a -> a.optString("BusinessUnitID").equals("1041")).size();
        assertTrue(lAndheri > 0 && lAndheri < closedAudits(a -> true).size());
        // Apply with a date range refreshes the counts
        pickDate((TextView) f.getView().findViewById(R.id.AuditStartDate_TV), 2026, 1, 1);
        pickDate((TextView) f.getView().findViewById(R.id.AuditEndDate_TV), 2026, 12, 31);
        f.getView().findViewById(R.id.applyBtn).performClick();
        waitFor(() -> text(f, R.id.auditClosedCountTV).equals(String.valueOf(lAndheri)), 15000);

        // Round 1 checks the summary straight after Apply, and round 2 checks it after Back from
        // the drill.
        for (int lRound = 1; lRound <= 2; lRound++) {
            // every return to the summary reloads the lists (wait for the reloads) before the tap
            waitCalls("getAuditors", lRound);
            // Each arrival at the summary reloads both lists, so round n waits for n loads of
            // each.
            waitCalls(Constant.mGetAllBusinessUnitBasedOnType, lRound);
            Audit_Status_Fragment s = fragment(mHome, "Audit_Status_Fragment", Audit_Status_Fragment.class);
            assertEquals("Andheri Store, ", text(s, R.id.BusinessUnitSpinner));
            // the counts shown are those of the filter shown: the picked unit, and after Back no
            // dates (the date fields come back empty)
            waitCalls(Constant.mgetTilesDetails, lRound + 1);
            // The tiles request runs on the first load, on Apply and on each return, giving round
            // + 1 calls before the counts are read. Round 1 expects the start date just picked,
            // and round 2 expects empty text.
            assertEquals("round " + lRound, lRound == 1 ? "1/1/2026" : "", text(s, R.id.AuditStartDate_TV));
            assertEquals("round " + lRound, String.valueOf(lAndheri), text(s, R.id.auditClosedCountTV));
            s.getView().findViewById(R.id.auditStatusCountLayout).performClick();
            AuditStatus_Drill_Fragment d = fragment(mHome, "AuditStatus_Drill_Fragment", AuditStatus_Drill_Fragment.class);
            ListView lList = (ListView) d.getView().findViewById(R.id.areaCoachList);
            waitFor(() -> lList.getAdapter() != null, 15000);
            // The drill must list as many rows as the unit-filtered summary count.
            assertEquals("round " + lRound, lAndheri, lList.getAdapter().getCount());
            mHome.onBackPressed();
        }
        // the pick is still ticked in the dialog
        Audit_Status_Fragment s = fragment(mHome, "Audit_Status_Fragment", Audit_Status_Fragment.class);
        // The third load of business units follows the second Back, and the dropdown reads that
        // list.
        waitCalls(Constant.mGetAllBusinessUnitBasedOnType, 3);
        s.getView().findViewById(R.id.BusinessUnitSpinner).performClick();
        ListView lUnits = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.customDropDownList);
        // The dropdown rows are BusinessUnitModel items, and the picked unit's row must still be
        // marked selected.
        int lPos = position(lUnits, i -> ((grc.srtek.com.smartgrc.Audit.Model.BusinessUnitModel) i).getlName().equals("Andheri Store"));
        assertTrue(((grc.srtek.com.smartgrc.Audit.Model.BusinessUnitModel) lUnits.getAdapter().getItem(lPos)).isSelected());
    }

    @Test
    public void leastScoredKeepsThePickedAuditorAfterBack() throws Exception {
        Submenu_OPS m = openTile("Reports", "Submenu_OPS", Submenu_OPS.class);
        m.getView().findViewById(R.id.leastReportLayout).performClick();
        Set<String> lStores = new HashSet<>();
        // The distinct stores among coach 102's closed audits give the expected row count.
        for (JSONObject a : closedAudits(a -> a.optString("AuditorID").equals("102"))) {
            lStores.add(a.getString("BusinessUnitID"));
        }
        int lVikram = lStores.size();
        // Round 0 picks the auditor; round 1 comes back from the overview and checks that the pick
        // was kept.
        for (int lRound = 0; lRound < 2; lRound++) {
            Least_Scored_Stores_Reports r = fragment(mHome, "Least_Scored_Stores_Reports", Least_Scored_Stores_Reports.class);
            // Each arrival at the report loads both lists once, so round r waits for r + 1 loads.
            waitCalls("getAuditors", lRound + 1);
            waitCalls(Constant.mGetAllBusinessUnitBasedOnType, lRound + 1);
            if (lRound == 0) {
                pick(r.getView(), R.id.auditorSpinner, "Vikram Shah");
            }
            assertEquals("Vikram Shah, ", text(r, R.id.auditorSpinner));
            // back from the overview: no rows until Apply, so nothing unfiltered is shown
            assertEquals("round " + lRound, 0, ((ViewGroup) r.getView().findViewById(R.id.listLayout)).getChildCount());
            pickDate((TextView) r.getView().findViewById(R.id.AuditStartDate_TV), 2026, 1, 1);
            pickDate((TextView) r.getView().findViewById(R.id.AuditEndDate_TV), 2026, 12, 31);
            r.getView().findViewById(R.id.applyBtn).performClick();
            ViewGroup lRows = (ViewGroup) r.getView().findViewById(R.id.listLayout);
            waitFor(() -> lRows.getChildCount() > 0, 15000);
            // The row count must equal that coach's distinct stores.
            assertEquals("round " + lRound, lVikram, lRows.getChildCount());
            lRows.getChildAt(0).findViewById(R.id.rowLayout).performClick();
            fragment(mHome, "Supervisor_Overview_Screen", Audit_Overview.class);
            // Home ignores Back while its loader shows
            waitFor(() -> HomeActivity.mLoader.getVisibility() != View.VISIBLE, 15000);
            mHome.onBackPressed();
        }

        // a range without audits shows none, not the previous list
        Least_Scored_Stores_Reports r = fragment(mHome, "Least_Scored_Stores_Reports", Least_Scored_Stores_Reports.class);
        // This is the third arrival at the report, so three auditor loads are waited for.
        waitCalls("getAuditors", 3);
        ViewGroup lRows = (ViewGroup) r.getView().findViewById(R.id.listLayout);
        pickDate((TextView) r.getView().findViewById(R.id.AuditStartDate_TV), 2026, 1, 1);
        pickDate((TextView) r.getView().findViewById(R.id.AuditEndDate_TV), 2026, 12, 31);
        r.getView().findViewById(R.id.applyBtn).performClick();
        // The 2026 range first fills the rows, so the empty result below replaces a filled list.
        waitFor(() -> lRows.getChildCount() == lVikram, 15000);
        pickDate((TextView) r.getView().findViewById(R.id.AuditStartDate_TV), 2020, 1, 1);
        pickDate((TextView) r.getView().findViewById(R.id.AuditEndDate_TV), 2020, 12, 31);
        r.getView().findViewById(R.id.applyBtn).performClick();
        // The 2020 range has no audits and must leave the list empty.
        waitFor(() -> lRows.getChildCount() == 0, 15000);
    }

    @Test
    public void overviewWithAFailedReplyShowsNoPreviousAudit() throws Exception {
        Audit_Overview ov = openOverviewFromDrill("SK-5001");
        // The first overview is filled, so its texts would still show if a failed reply left the
        // view unchanged.
        waitFor(() -> texts(ov.getView()).contains("Business Unit : Andheri Store"), 15000);
        mHome.onBackPressed();

        // the next audit is gone from the server by the time its row is tapped
        AuditStatus_Drill_Fragment d = fragment(mHome, "AuditStatus_Drill_Fragment", AuditStatus_Drill_Fragment.class);
        ListView lList = (ListView) d.getView().findViewById(R.id.areaCoachList);
        // The row must be on screen before the server row is removed, so the list is built from
        // the data that still has it.
        waitFor(() -> lList.getAdapter() != null && position(lList, i -> ((OpsAuditModel) i).getAuditSynKey().equals("SK-5007")) >= 0, 15000);
        JSONArray lAudits = mServer.table("audits");
        for (int i = 0; i < lAudits.length(); i++) {
            if (lAudits.getJSONObject(i).getString("auditSynKey").equals("SK-5007")) {
                // Removing from the array returned by table changes what the server answers, so
                // the request for this key finds no audit.
                lAudits.remove(i);
                break;
            }
        }
        // The log size before the tap lets the wait detect the overview's request.
        int lRequests = mServer.log().size();
        lList.performItemClick(null, position(lList, i -> ((OpsAuditModel) i).getAuditSynKey().equals("SK-5007")), 0);
        Audit_Overview ov2 = fragment(mHome, "Supervisor_Overview_Screen", Audit_Overview.class);
        waitFor(() -> mServer.log().size() > lRequests, 15000);
        // Twenty idle rounds with 20 ms sleeps give the reply time to reach the main looper and be
        // handled before the layouts are checked.
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(20);
        }
        assertEquals(0, ((ViewGroup) ov2.getView().findViewById(R.id.businessUnitLayout)).getChildCount());
        assertEquals(0, ((ViewGroup) ov2.getView().findViewById(R.id.auditSectionLayout)).getChildCount());
        assertFalse(texts(ov2.getView()).contains("Business Unit : Andheri Store"));

        // an audit whose reply has no sections (null, as the server sends an empty list) shows
        // none of the first audit's
        mHome.onBackPressed();
        AuditStatus_Drill_Fragment d2 = fragment(mHome, "AuditStatus_Drill_Fragment", AuditStatus_Drill_Fragment.class);
        ListView lList2 = (ListView) d2.getView().findViewById(R.id.areaCoachList);
        waitFor(() -> position(lList2, i -> ((OpsAuditModel) i).getAuditSynKey().equals("SK-5002")) >= 0, 15000);
        // JSONObject.NULL writes an explicit null in place of the sections list.
        mServer.find("audits", "auditSynKey", "SK-5002").put("auditEvalSection", JSONObject.NULL);
        lList2.performItemClick(null, position(lList2, i -> ((OpsAuditModel) i).getAuditSynKey().equals("SK-5002")), 0);
        Audit_Overview ov3 = fragment(mHome, "Supervisor_Overview_Screen", Audit_Overview.class);
        waitFor(() -> texts(ov3.getView()).contains("Business Unit : Bandra Store"), 15000);
        // The new store's line shows, yet no section of the earlier audit may remain.
        assertEquals(0, ((ViewGroup) ov3.getView().findViewById(R.id.auditSectionLayout)).getChildCount());
    }

    // ---- helpers ----

    /** Logs in as business1 and taps the dashboard tile as the user does. */
    private <T extends Fragment> T openTile(String pTile, String pTag, Class<T> pClass) throws Exception {
        // Each call logs in again, so mHome holds a fresh HomeActivity.
        mHome = loginAs("business1", "pass4", "domain01", true);
        tapMenuTile(mHome, pTile);
        return fragment(mHome, pTag, pClass);
    }

    /** Audits Summary, the AUDIT STATUS drill, then the row of that audit. */
    private Audit_Overview openOverviewFromDrill(String pKey) throws Exception {
        Audit_Status_Fragment f = openTile("Audits Summary", "Audit_Status_Fragment", Audit_Status_Fragment.class);
        // Waiting for the closed count makes sure the summary has its reply before the drill is
        // opened.
        waitFor(() -> text(f, R.id.auditClosedCountTV).equals(String.valueOf(closedAudits(a -> true).size())), 15000);
        f.getView().findViewById(R.id.auditStatusCountLayout).performClick();
        AuditStatus_Drill_Fragment d = fragment(mHome, "AuditStatus_Drill_Fragment", AuditStatus_Drill_Fragment.class);
        ListView lList = (ListView) d.getView().findViewById(R.id.areaCoachList);
        // waitPosition waits for the row with that key and returns its position for the click.
        lList.performItemClick(null, waitPosition(lList, i -> ((OpsAuditModel) i).getAuditSynKey().equals(pKey)), 0);
        return fragment(mHome, "Supervisor_Overview_Screen", Audit_Overview.class);
    }

    /** Taps a date field and sets the day in its picker (month 1-12). */
    private void pickDate(TextView pField, int pYear, int pMonth, int pDay) {
        pField.performClick();
        DatePickerDialog lPicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, so November, passed as 11, is set as 10.
        lPicker.updateDate(pYear, pMonth - 1, pDay);
        lPicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's listener writes the field, and the idle runs anything it posted
        // before the check.
        idle();
        // The field is expected as day/month/year without leading zeros, e.g. 1/11/2026.
        assertEquals(pDay + "/" + pMonth + "/" + pYear, pField.getText().toString());
    }

    /** Taps a multi-select field, finds each name with the search box, ticks it and taps OK. */
    private void pick(View pRoot, int pField, String... pNames) {
        pRoot.findViewById(pField).performClick();
        Dialog lDialog = ShadowDialog.getLatestDialog();
        ListView lFound = (ListView) lDialog.findViewById(R.id.customDropDownSearchList);
        for (String lName : pNames) {
            ((EditText) lDialog.findViewById(R.id.searchET)).setText(lName.substring(1, 5).toLowerCase());
            // The search text is characters 1 to 4 of the name in lower case, e.g. Example gives
            // xamp. A name under five characters makes substring throw.
            assertEquals(View.VISIBLE, lFound.getVisibility());
            Adapter lAdapter = lFound.getAdapter();
            for (int i = 0; i < lAdapter.getCount(); i++) {
                // Each row view is built from the adapter to reach its rowId TextView, which is
                // tapped when its text equals the name exactly.
                TextView lCheck = (TextView) lAdapter.getView(i, null, lFound).findViewById(R.id.rowId);
                if (lCheck.getText().toString().equals(lName)) {
                    lCheck.performClick();
                }
            }
            lDialog.findViewById(R.id.closeBtn).performClick();
        }
        // OK is tapped once, after every name has been ticked.
        lDialog.findViewById(R.id.okBtn).performClick();
        idle();
    }

    /** Waits until the fragment has loaded its lists (the fields its dialogs and Apply read). */
    private void waitLists(Fragment pFragment, String... pFields) {
        waitFor(() -> {
            try {
                for (String lName : pFields) {
                    // getDeclaredField looks only in the fragment's own class, so the fields must
                    // be declared there; a missing one fails the test with an AssertionError.
                    java.lang.reflect.Field lField = pFragment.getClass().getDeclaredField(lName);
                    lField.setAccessible(true);
                    // A null field means that list is not loaded yet, so the wait goes on.
                    if (lField.get(pFragment) == null) {
                        return false;
                    }
                }
                return true;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }, 15000);
    }

    /** Waits until the server has answered that method n times and the app has had the replies. */
    private void waitCalls(String pMethod, int pTimes) {
        // The trailing space makes the whole method name match, so a longer name that starts with
        // it is not counted.
        waitFor(() -> mServer.log().stream().filter(x -> x.startsWith(pMethod + " ")).count() >= pTimes, 15000);
        // Ten idle rounds with 30 ms sleeps let the app handle the reply after the server has
        // logged the call.
        for (int i = 0; i < 10; i++) {
            idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** business1's audits (by his area coaches, in domain01) that pass the test. */
    private List<JSONObject> audits(Predicate<JSONObject> pTest) {
        List<JSONObject> lOut = new ArrayList<>();
        for (JSONObject a : mServer.rows("audits", "Domain", "domain01")) {
            // Both the domain and the coach id must match. A missing AuditorID reads as an empty
            // string, which is not in COACHES.
            if (COACHES.contains(a.optString("AuditorID")) && pTest.test(a)) {
                lOut.add(a);
            }
        }
        return lOut;
    }

    /** Those audits once submitted and not sent back. */
    private List<JSONObject> closedAudits(Predicate<JSONObject> pTest) {
        // Only the Rejected status is left out; any other status, or none, counts as closed.
        return audits(a -> !a.optString("audit_Status").equals("Rejected") && pTest.test(a));
    }

    private static JSONObject newest(List<JSONObject> pAudits) {
        JSONObject lOut = null;
        for (JSONObject a : pAudits) {
            // Dates compare as text, which orders them in time when they are written year first,
            // e.g. 2026-11-02 after 2026-10-30. On a tie the earlier audit in the list is kept,
            // and an empty list gives null.
            if (lOut == null || a.optString("auditVisitDate").compareTo(lOut.optString("auditVisitDate")) > 0) {
                lOut = a;
            }
        }
        return lOut;
    }

    private static String text(Fragment pFragment, int pId) {
        return ((TextView) pFragment.getView().findViewById(pId)).getText().toString();
    }

    /** Every TextView text under a view, in order. */
    private static List<String> texts(View pView) {
        List<String> lOut = new ArrayList<>();
        if (pView instanceof TextView) {
            // Texts are trimmed, and hidden views are included because visibility is not checked.
            lOut.add(((TextView) pView).getText().toString().trim());
        }
        if (pView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
                lOut.addAll(texts(((ViewGroup) pView).getChildAt(i)));
            }
        }
        return lOut;
    }

    private static TextView find(View pView, Predicate<TextView> pTest) {
        // The search is depth-first: the view is tested before its children, the first match wins,
        // and null means nothing matched.
        if (pView instanceof TextView && pTest.test((TextView) pView)) {
            return (TextView) pView;
        }
        if (pView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
                TextView t = find(((ViewGroup) pView).getChildAt(i), pTest);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
