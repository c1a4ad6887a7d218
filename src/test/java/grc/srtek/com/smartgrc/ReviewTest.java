/*
 * Robolectric tests that drive the app's review flows through the UI the way a user would, then
 * check what those flows left on the mock server (mServer) and in the app's local SQLite database.
 * Most tests start with openItem, which logs in, taps a dashboard tile, a drill group and an item,
 * and returns the screen that opens; the final-assessment tests start with openFinal,
 * pickDistributor and pickSchedule. Server-side effects are read with mServer.find or fetched over
 * HTTP with the current token(). Each login reassigns the shared mHome field, and every fragment
 * lookup depends on it. Because the app loads data asynchronously, steps wait on a condition, or
 * for HomeActivity.mLoader to be hidden, before they act.
 */
package grc.srtek.com.smartgrc;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.Supplier;

import grc.srtek.com.smartgrc.Audit.Final_Audit_Submission_Fragment;
import grc.srtek.com.smartgrc.Audit.GSM.Attachment_ViewHistory_Fragment;
import grc.srtek.com.smartgrc.Audit.GSM.GSM_ApprovalScreen;
import grc.srtek.com.smartgrc.Audit.GSM.ViewHistory;
import grc.srtek.com.smartgrc.Audit.Model.GSM_OutletModel;
import grc.srtek.com.smartgrc.Audit.Model.GSM_QusAnsModel;
import grc.srtek.com.smartgrc.Audit.QuickAudit.Auditor_Mediator_Screen;
import grc.srtek.com.smartgrc.Audit.QuickAudit.Sections_Listing_Screen;
import grc.srtek.com.smartgrc.Audit.QuickAudit.Supervisor_Mediator_Screen;
import grc.srtek.com.smartgrc.Audit.Supervisor_Screen;
import grc.srtek.com.smartgrc.model.Dashboard_Model;
import grc.srtek.com.smartgrc.opsManager.Audit_Overview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Reviewing audits (supervisor approval, rework, ASM approval, final assessment, overview). */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest extends AppTestBase {

    /**
     * The HomeActivity currently shown. It is set by loginAs, openItem and relogin and read by
     * every fragment lookup, so after a relogin any earlier reference points at the old activity.
     */
    private HomeActivity mHome;

    /** The domain03 (HCCB) logins leave the static flag set; later tests start without it. */
    @After
    public void hccbOff() {
        // JUnit runs @After methods even when the test fails, so the flag is cleared on every exit
        // path.
        Constant.isHCCBPER = false;
    }

    // ---- the supervisor reviews a pending PER audit ----

    @Test
    public void supervisorApprovesAPendingPerAudit() throws Exception {
        // The domain passed to login is read from the user's record on the mock server. The tag
        // and class decide which fragment the walk waits for and returns.
        Supervisor_Mediator_Screen m = openItem("supervisor1", "pass2", "Pending Approval", "PER Audit", "SK-5002",
                "Supervisor_Mediator_Screen", Supervisor_Mediator_Screen.class);
        // This is the local key the mediator was opened with. It is checked against the sections
        // screen below and used at the end to confirm the local row was deleted.
        String lKey = m.getArguments().getString("CurrentAuditKey");
        // texts gathers every TextView under the root, so each contains check finds a label
        // wherever it sits in the layout. Passing lText as the assertion message prints the whole
        // screen when a check fails.
        String lText = texts(m.getView());
        assertTrue(lText, lText.contains("Store Operations Audit - Bandra Store"));
        assertTrue(lText, lText.contains("Status : Pending Approval"));
        assertTrue(lText, lText.contains("Auditor : Asha Rao"));
        // The approve and reject controls are visible on the supervisor's path. On the auditor's
        // path below the same layout is GONE.
        assertEquals(View.VISIBLE, m.getView().findViewById(R.id.mediatorApprovalLayout).getVisibility());

        // its sections, read-only for the supervisor
        m.getView().findViewById(R.id.mediatorSectionsBtn).performClick();
        // The sections screen must carry both the server sync key and the same local key as the
        // mediator that opened it.
        Sections_Listing_Screen lSections = fragment(mHome, "Sections_Listing_Screen", Sections_Listing_Screen.class);
        assertEquals("SK-5002", lSections.getArguments().getString("ServerAuditSyncKey"));
        assertEquals(lKey, lSections.getArguments().getString("CurrentAuditKey"));
        // The submit button is GONE here, which keeps the supervisor's view of the sections
        // read-only.
        assertEquals(View.GONE, lSections.getView().findViewById(R.id.submitAuditBtn).getVisibility());
        // Back returns to the mediator. It is looked up again so the following steps act on the
        // fragment the manager now shows.
        mHome.getSupportFragmentManager().popBackStackImmediate();

        Supervisor_Mediator_Screen m2 = fragment(mHome, "Supervisor_Mediator_Screen", Supervisor_Mediator_Screen.class);
        ((EditText) m2.getView().findViewById(R.id.mediatorCommentET)).setText("All checks fine");
        m2.getView().findViewById(R.id.mediatorApproveBtn).performClick();
        // Approval ends on the dashboard. Waiting for the dashboard ensures the server call has
        // completed before its records are checked.
        waitFor(() -> lastFragment() instanceof Dashboard_Home_Fragment, 15000);

        JSONObject lAudit = mServer.find("audits", "auditSynKey", "SK-5002");
        assertEquals("Approved", lAudit.getString("audit_Status"));
        // Entry 0 of the approval history is expected to hold this decision, including the typed
        // comment and the approving user.
        JSONObject lEntry = lAudit.getJSONArray("auditEvalApprovalHistory").getJSONObject(0);
        assertEquals("Approved", lEntry.getString("Approval_Status"));
        assertEquals("All checks fine", lEntry.getString("Comments"));
        assertEquals("Vikram Shah", lEntry.getJSONObject("CreatedBy").getString("name"));
        // The task linked to this audit takes the same decision as the audit record.
        assertEquals("Approved", mServer.find("tasks", "ID", "1025").getString("State"));
        assertEquals("Audit is approved.", ShadowToast.getTextOfLatestToast());
        // it left the pending list, and its local copy is gone
        assertFalse(get(Constant.mGetDashboardDrillPendingApprovals).contains("SK-5002"));
        assertTrue(get(Constant.mGetDashboardDrillPendingApprovals).contains("SK-5008"));
        // Zero rows with the mediator's local key means the local copy was deleted after approval.
        assertEquals(0, localRows("AUDIT_ATTEMPTED_TB", "_id=?", lKey));
    }

    @Test
    public void supervisorRejectsAPendingPerAuditWithAComment() throws Exception {
        Supervisor_Mediator_Screen m = openItem("supervisor1", "pass2", "Pending Approval", "PER Audit", "SK-5008",
                "Supervisor_Mediator_Screen", Supervisor_Mediator_Screen.class);
        ((EditText) m.getView().findViewById(R.id.mediatorCommentET)).setText("Chiller photo is blurred");
        // A non-blank comment is present, so the reject request goes through.
        // rejectionNeedsAComment covers the blank case.
        m.getView().findViewById(R.id.mediatorRejectBtn).performClick();
        waitFor(() -> lastFragment() instanceof Dashboard_Home_Fragment, 15000);

        JSONObject lAudit = mServer.find("audits", "auditSynKey", "SK-5008");
        assertEquals("Rejected", lAudit.getString("audit_Status"));
        assertEquals("Chiller photo is blurred", lAudit.getJSONArray("auditEvalApprovalHistory").getJSONObject(0).getString("Comments"));
        // The rejection reaches the linked task as well as the audit record.
        assertEquals("Rejected", mServer.find("tasks", "ID", "1029").getString("State"));
        assertFalse(get(Constant.mGetDashboardDrillPendingApprovals).contains("SK-5008"));
    }

    // ---- the auditor reworks a rejected PER audit ----

    @Test
    public void auditorReworksARejectedPerAuditAndSubmitsItAgain() throws Exception {
        // domain03 (Mobile_HCCB Yes): supervisor3 rejected auditor3's SK-5301 (seed), task 3001 is Rejected
        Auditor_Mediator_Screen m = openItem("auditor3", "pass1", "Rejected Tasks", "PER Audit", "SK-5301",
                "Auditor_Mediator_Screen", Auditor_Mediator_Screen.class);
        String lText = texts(m.getView());
        assertTrue(lText, lText.contains("Rejection Comments : Washroom photo missing"));
        assertTrue(lText, lText.contains("Status : Rejected"));
        // On the auditor's side the approval controls are hidden, while the rejection comment and
        // status are shown as text.
        assertEquals(View.GONE, m.getView().findViewById(R.id.mediatorApprovalLayout).getVisibility());

        m.getView().findViewById(R.id.mediatorSectionsBtn).performClick();
        Sections_Listing_Screen lSections = fragment(mHome, "Sections_Listing_Screen", Sections_Listing_Screen.class);
        // The auditor's path passes an empty IsSupervisor argument. Supervisor_Screen is given
        // "yes" further down.
        assertEquals("", lSections.getArguments().getString("IsSupervisor"));
        View lSubmit = lSections.getView().findViewById(R.id.submitAuditBtn);
        // The submit button is visible to the auditor, so the reworked audit can be sent again.
        assertEquals(View.VISIBLE, lSubmit.getVisibility());
        lSubmit.performClick();
        // Resubmission is asynchronous, so both effects are polled together: the status returns to
        // Pending Approval, and the first history entry reads Resubmitted. optString returns an
        // empty string for a missing field, so the check fails quietly until the field is written.
        waitFor(() -> mServer.find("audits", "auditSynKey", "SK-5301").optString("audit_Status").equals("Pending Approval")
                && "Resubmitted".equals(mServer.find("audits", "auditSynKey", "SK-5301").optJSONArray("auditEvalApprovalHistory")
                .optJSONObject(0).optString("Approval_Status")), 15000);
        // back in the supervisor's Pending Approval, out of the auditor's Rejected Tasks
        waitFor(() -> "PendingApproval".equals(mServer.find("tasks", "ID", "3001").optString("State")), 5000);
        // The rejected list no longer holds the audit once it has been resubmitted.
        assertFalse(get(Constant.mGetDashboardDrillRejectedTasks).contains("SK-5301"));
    }

    // ---- approve an ASM audit ----

    @Test
    public void gsmApprovalShowsTheOutletAnswersAndApproves() throws Exception {
        // In the ASM group the item is identified by its task ID, not by an audit sync key.
        GSM_ApprovalScreen g = openItem("supervisor1", "pass2", "Pending Approval", "ASM Audit", "1028",
                "GSM_ApprovalScreen", GSM_ApprovalScreen.class);
        ExpandableListView lList = (ExpandableListView) g.getView().findViewById(R.id.historyListView);
        // The adapter is set only after the outlet answers have loaded. Reading it before then
        // would find null.
        waitFor(() -> lList.getExpandableListAdapter() != null, 15000);
        assertEquals("Cauvery Agencies", ((TextView) g.getView().findViewById(R.id.distributorNameTV)).getText().toString());
        // There are two outlet groups, and the checks assume the groups keep the order the server
        // returns.
        assertEquals(2, lList.getExpandableListAdapter().getGroupCount());
        assertEquals("Indiranagar Store", ((GSM_OutletModel) lList.getExpandableListAdapter().getGroup(0)).getOutletName());
        assertEquals("Koramangala Store", ((GSM_OutletModel) lList.getExpandableListAdapter().getGroup(1)).getOutletName());
        // Child 2 of group 0 is the third question of the first outlet. Its answer and first
        // attachment name are checked below.
        GSM_QusAnsModel q = (GSM_QusAnsModel) lList.getExpandableListAdapter().getChild(0, 2);
        assertEquals("Is the cooler stocked with chilled products?", q.getQuestionText());
        assertEquals("No", q.getAnswerText());
        assertEquals("chiller.png", q.getAttachmentModelList().get(0).getName());

        ((EditText) g.getView().findViewById(R.id.gsmCommentET)).setText("Visits complete");
        g.getView().findViewById(R.id.gsmApproveBtn).performClick();
        waitFor(() -> lastFragment() instanceof Dashboard_Home_Fragment, 15000);
        // The approval reaches both the task and the review scheduler record 505, and the
        // scheduler also stores the typed comment.
        assertEquals("Approved", mServer.find("tasks", "ID", "1028").getString("State"));
        JSONObject lSched = mServer.find("reviewSchedulers", "ID", "505");
        assertEquals("Approved", lSched.getString("AuditStatus"));
        assertEquals("Visits complete", lSched.getString("ReviewComments"));
        // Once this task is decided, no ASM entry remains in the supervisor's pending list.
        assertFalse(get(Constant.mGetDashboardDrillPendingApprovals).contains("ASM Audit"));
    }

    // ---- final assessment ----

    @Test
    public void auditorFinalAssessmentClosesTheSchedule() throws Exception {
        // The domain is given explicitly here because openItem, which would look it up, is not
        // used.
        mHome = loginAs("auditor1", "pass1", "domain01", true);
        Final_Audit_Submission_Fragment f = openFinal();
        pickDistributor(f, "West Zone", "Maharashtra", "Mumbai", "Sai Distributors");
        // The auditor's schedule for this distributor is chosen by its display title.
        pickSchedule(f, "ASM Visit - Sai Distributors (June)");
        // View History is hidden for the auditor. The supervisor test below finds the same layout
        // visible.
        assertEquals(View.GONE, f.getView().findViewById(R.id.viewHistoryLayout).getVisibility());

        // Submitting first makes the minimum-audit request. The logged check below confirms it was
        // sent for distributor 1031 and schedule 511.
        f.getView().findViewById(R.id.submission_Layout).performClick();
        waitFor(() -> "Audit is successfully submitted.".equals(ShadowToast.getTextOfLatestToast()), 15000);
        assertTrue(logged(Constant.mGetgetMinumAuditForDistributor + " /" + token() + "/1031/511"));
        JSONObject lSched = mServer.find("reviewSchedulers", "ID", "511");
        // The auditor's completion sets both the auditor status and the overall status of schedule
        // 511 to Completed.
        assertEquals("Completed", lSched.getString("auditorStatus"));
        assertEquals("Completed", lSched.getString("AuditStatus"));
        // closed: no longer offered to the auditor, now offered to the supervisor
        assertEquals("[]", data(getAudit(Constant.mGetAllSchedulerDetailsForAuditor, "1031")).toString());
    }

    @Test
    public void supervisorFinalAssessmentWithViewHistory() throws Exception {
        mHome = loginAs("supervisor1", "pass2", "domain01", true);
        Final_Audit_Submission_Fragment f = openFinal();
        pickDistributor(f, "West Zone", "Maharashtra", "Mumbai", "Sai Distributors");
        pickSchedule(f, "ASM Visit - Sai Distributors (May)");
        // On the supervisor's path the View History entry is visible for the chosen schedule.
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.viewHistoryLayout).getVisibility());

        // View History: the outlets' answers and their attachments
        f.getView().findViewById(R.id.viewHistoryLayout).performClick();
        ViewHistory h = fragment(mHome, "ViewHistory", ViewHistory.class);
        ExpandableListView lList = (ExpandableListView) h.getView().findViewById(R.id.historyListView);
        waitFor(() -> lList.getExpandableListAdapter() != null, 15000);
        assertEquals(2, lList.getExpandableListAdapter().getGroupCount());
        assertEquals("Andheri Store", ((GSM_OutletModel) lList.getExpandableListAdapter().getGroup(0)).getOutletName());
        assertEquals("Bandra Store", ((GSM_OutletModel) lList.getExpandableListAdapter().getGroup(1)).getOutletName());
        // getChildView is given a null convertView, so the adapter builds a fresh row for child 1
        // of outlet 0, just as the list would when it draws that row.
        View lChild = lList.getExpandableListAdapter().getChildView(0, 1, false, null, lList);
        assertTrue(texts(lChild), texts(lChild).contains("Ans: Yes"));
        // Attachment names appear as TextViews inside Attachment_Layout. Tapping the first one
        // opens the attachment viewer.
        LinearLayout lFiles = (LinearLayout) lChild.findViewById(R.id.Attachment_Layout);
        assertEquals("fridge.png", ((TextView) lFiles.getChildAt(0)).getText().toString());
        lFiles.getChildAt(0).performClick();
        fragment(mHome, "Attachment_ViewHistory_Fragment", Attachment_ViewHistory_Fragment.class);
        // The viewer requests attachment 7001 with the "final" segment. The test waits until that
        // request appears in the server log.
        waitFor(() -> logged(Constant.mGetAttachemntById + " /" + token() + "/7001/final"), 15000);
        // The loader is allowed to finish before the pops, so no load completes on a screen that
        // has already left the stack.
        waitIdleLoader();
        // Two pops are needed: the first closes the attachment viewer, the second closes View
        // History, which leaves the final form on top.
        mHome.getSupportFragmentManager().popBackStackImmediate();
        mHome.getSupportFragmentManager().popBackStackImmediate();

        // The form is looked up again after the pops rather than reusing f, so the click below
        // goes to the fragment now shown.
        Final_Audit_Submission_Fragment f2 = fragment(mHome, "Final_Audit_Submission_Fragment", Final_Audit_Submission_Fragment.class);
        f2.getView().findViewById(R.id.submission_Layout).performClick();
        waitFor(() -> "Audit is successfully submitted.".equals(ShadowToast.getTextOfLatestToast()), 15000);
        JSONObject lSched = mServer.find("reviewSchedulers", "ID", "514");
        assertEquals("Completed", lSched.getString("superVisiorStatus"));
        // The supervisor's completion moves the schedule into compliance review rather than
        // Completed. The closing approval comes from the next user.
        assertEquals("Pending Compliance Review", lSched.getString("AuditStatus"));
        // The supervisor's schedule list for distributor 1031 is now empty.
        assertEquals("[]", data(getAudit(Constant.mGetAllSchedulerDetailsForSupervisor, "1031")).toString());

        // the schedule's ASM task now waits for the supervisor's manager, who approves it
        waitFor(() -> lastFragment() instanceof Dashboard_Home_Fragment, 15000);
        // relogin logs out through Profile and logs in as the next approver, which replaces mHome.
        relogin("rgm1", "pass3");
        // The task ID is not fixed in advance, so it is found through the task's link to schedule
        // 514.
        JSONObject lTask = mServer.find("tasks", "AuditSchedulerID", "514");
        GSM_ApprovalScreen g = openItemAs("Pending Approval", "ASM Audit", lTask.getString("ID"), "GSM_ApprovalScreen", GSM_ApprovalScreen.class);
        ExpandableListView lOutlets = (ExpandableListView) g.getView().findViewById(R.id.historyListView);
        waitFor(() -> lOutlets.getExpandableListAdapter() != null, 15000);
        assertEquals("Sai Distributors", ((TextView) g.getView().findViewById(R.id.distributorNameTV)).getText().toString());
        assertEquals("Andheri Store", ((GSM_OutletModel) lOutlets.getExpandableListAdapter().getGroup(0)).getOutletName());
        g.getView().findViewById(R.id.gsmApproveBtn).performClick();
        // The test polls the schedule record it fetched earlier until the approval shows in its
        // AuditStatus, and then checks the task's state.
        waitFor(() -> "Approved".equals(lSched.optString("AuditStatus")), 15000);
        assertEquals("Approved", lTask.getString("State"));
    }

    // ---- Supervisor_Screen is the overview ----

    @Test
    public void supervisorScreenShowsTheOverview() throws Exception {
        // The mediator is opened first, so the local audit record and its key exist before the
        // overview is built from them.
        Supervisor_Mediator_Screen m = openItem("supervisor1", "pass2", "Pending Approval", "PER Audit", "SK-5002",
                "Supervisor_Mediator_Screen", Supervisor_Mediator_Screen.class);
        // as Alert_Fragment opens it
        Supervisor_Screen s = new Supervisor_Screen();
        // These are the three arguments the overview reads: the local key, IsSupervisor set to
        // "yes", and the server sync key.
        Bundle b = new Bundle();
        b.putString("CurrentAuditKey", m.getArguments().getString("CurrentAuditKey"));
        b.putString("IsSupervisor", "yes");
        b.putString("ServerAuditSyncKey", "SK-5002");
        s.setArguments(b);
        FragmentTransaction t = mHome.getSupportFragmentManager().beginTransaction();
        // Adding the transaction to the back stack is what lets Cancel return to the mediator;
        // without it there would be nothing to pop.
        t.addToBackStack(null);
        t.replace(R.id.containerView, s, "Supervisor_Screen").commit();
        Supervisor_Screen lShown = fragment(mHome, "Supervisor_Screen", Supervisor_Screen.class);
        String lText = texts(lShown.getView());
        assertTrue(lText, lText.contains("Business Unit : Bandra Store"));
        assertTrue(lText, lText.contains("Auditor : Asha Rao"));
        // The score line is the overview's own arithmetic: 30 of 40 points is 30 / 40 × 100 = 75,
        // shown with two decimals as 75.00 %.
        assertTrue(lText, lText.contains("Total Score : 30 out of 40 with 75.00 %"));
        assertTrue(lText, lText.contains("Title : Is food stored at the right temperature?"));
        // Cancel on the overview returns to the mediator that sits beneath it.
        lShown.getView().findViewById(R.id.cancel_Button).performClick();
        assertTrue(lastFragment() instanceof Supervisor_Mediator_Screen);
    }

    // ---- rules ----

    @Test
    public void rejectionNeedsAComment() throws Exception {
        Supervisor_Mediator_Screen m = openItem("supervisor1", "pass2", "Pending Approval", "PER Audit", "SK-5002",
                "Supervisor_Mediator_Screen", Supervisor_Mediator_Screen.class);
        ((EditText) m.getView().findViewById(R.id.mediatorCommentET)).setText("   ");
        m.getView().findViewById(R.id.mediatorRejectBtn).performClick();
        // idle runs the click's pending work, so the toast has been shown before it is read.
        idle();
        assertEquals("Please enter the reason for rejection", ShadowToast.getTextOfLatestToast());
        // The reject request was never sent, and the audit's status on the server is unchanged.
        assertFalse(logged(Constant.mRejectAuditMethod));
        assertEquals("Pending Approval", mServer.find("audits", "auditSynKey", "SK-5002").getString("audit_Status"));

        // the server keeps the same rule
        String lAnswer = Utility.postDataWithoutToken(Constant.sURL + "/api/GRCAudit/" + Constant.mRejectAuditMethod + "/" + token(),
                new JSONObject().put("auditSynKey", "SK-5002").put("Comments", "").toString());
        // Success comes back as the string "false", not as a JSON boolean.
        assertEquals("false", new JSONObject(lAnswer).getString("Success"));
        assertEquals("Please enter the reason for rejection", new JSONObject(lAnswer).getString("Message"));
        // and only the approver may decide
        String lOther = mServer.newToken(mServer.find("users", "ID", "103"));
        lAnswer = Utility.postDataWithoutToken(Constant.sURL + "/api/GRCAudit/" + Constant.mApproveAuditMethod + "/" + lOther,
                new JSONObject().put("auditSynKey", "SK-5002").put("Comments", "").toString());
        assertEquals("You are not the approver of this audit", new JSONObject(lAnswer).getString("Message"));
        // After both refused calls the audit is still Pending Approval.
        assertEquals("Pending Approval", mServer.find("audits", "auditSynKey", "SK-5002").getString("audit_Status"));
    }

    @Test
    public void minimumAuditsNotMetKeepsTheScheduleOpen() throws Exception {
        mHome = loginAs("auditor1", "pass1", "domain01", true);
        Final_Audit_Submission_Fragment f = openFinal();
        pickDistributor(f, "West Zone", "Maharashtra", "Mumbai", "Konkan Traders");
        pickSchedule(f, "ASM Visit - Konkan Traders (June)");
        f.getView().findViewById(R.id.submission_Layout).performClick();
        // The toast text ends with a space and is compared exactly. The server's message below has
        // no trailing space.
        waitFor(() -> "Minimum Outlets audit not submitted ".equals(ShadowToast.getTextOfLatestToast()), 15000);
        waitIdleLoader();
        // With the minimum not met, the scheduler update is never requested, and schedule 512
        // stays Pending.
        assertFalse(logged(Constant.mupdateSchedulerStatus));
        assertEquals("Pending", mServer.find("reviewSchedulers", "ID", "512").getString("auditorStatus"));
        // the server refuses the same schedule
        String lAnswer = Utility.postDataWithoutToken(Constant.sURL + "/api/GRCAudit/" + Constant.mupdateSchedulerStatus + "/" + token(),
                new JSONObject().put("id", "512").put("auditorStatus", "Completed").put("AuditStatus", "Completed").toString());
        assertEquals("Minimum Outlets audit not submitted", new JSONObject(lAnswer).getString("Message"));
        assertEquals("Pending", mServer.find("reviewSchedulers", "ID", "512").getString("auditorStatus"));
    }

    @Test
    public void anotherDistributorDropsThePreviousSchedule() throws Exception {
        mHome = loginAs("supervisor1", "pass2", "domain01", true);
        Final_Audit_Submission_Fragment f = openFinal();
        pickDistributor(f, "West Zone", "Maharashtra", "Mumbai", "Sai Distributors");
        pickSchedule(f, "ASM Visit - Sai Distributors (May)");
        // Konkan Traders has no schedule for the supervisor
        typeDistributor(f, "Konkan Traders");
        waitFor(() -> logged(Constant.mGetAllSchedulerDetailsForSupervisor + " /" + token() + "/1032"), 10000);
        waitIdleLoader();
        // An empty schedule spinner shows the schedule picked for the previous distributor was
        // dropped, not carried over.
        assertEquals(0, ((Spinner) f.getView().findViewById(R.id.schedulerSpinner)).getAdapter().getCount());
        f.getView().findViewById(R.id.submission_Layout).performClick();
        idle();
        // With no schedule selected, submission stops at this toast. The minimum-audit request is
        // never made, and schedule 514 keeps its supervisor status.
        assertEquals("Please select schedule to continue..", ShadowToast.getTextOfLatestToast());
        assertFalse(logged(Constant.mGetgetMinumAuditForDistributor));
        assertEquals("Pending", mServer.find("reviewSchedulers", "ID", "514").getString("superVisiorStatus"));
    }

    /** Waiting Approval opens the overview once (one Back returns to the list). */
    @Test
    public void waitingApprovalOpensTheOverviewOnce() throws Exception {
        // domain03 (Mobile_HCCB Yes): auditor3's SK-5302 waits for supervisor3 (task 3002)
        openItem("auditor3", "pass1", "Waiting Approval", "PER Audit", "SK-5302", "Audit_Overview", Audit_Overview.class);
        // The loader wait and idle let any later navigation run first, so a second overview would
        // be caught by the count below.
        waitIdleLoader();
        idle();
        // This counts every Audit_Overview the fragment manager holds. Exactly 1 means the item
        // opened the overview once.
        long lOverviews = mHome.getSupportFragmentManager().getFragments().stream().filter(x -> x instanceof Audit_Overview).count();
        assertEquals(1, lOverviews);
        mHome.getSupportFragmentManager().popBackStackImmediate();
        // One Back leads to the drill detail list, which shows no second overview was stacked
        // above it.
        assertTrue(lastFragment() instanceof Dashboard_Drilldown_Detail_Fragment);
    }

    /** Loading an audit again finds its own local record, not the newest row of another audit. */
    @Test
    public void reloadingAnAuditKeepsItsLocalRecord() throws Exception {
        Supervisor_Mediator_Screen m = openItem("supervisor1", "pass2", "Pending Approval", "PER Audit", "SK-5002",
                "Supervisor_Mediator_Screen", Supervisor_Mediator_Screen.class);
        // The key and the comment count of the first audit are recorded here and compared again
        // after two reloads.
        String lFirst = m.getArguments().getString("CurrentAuditKey");
        assertEquals(4, localRows("AUDIT_QUESTION_COMMENTS_TB", "AUDIT_KEY=?", lFirst));
        // Opening the other pending audit must yield a different local key.
        String lSecond = reopen("SK-5008");
        assertNotEquals(lFirst, lSecond);
        // Reopening the first audit returns its original key rather than the key of the row
        // created most recently.
        assertEquals(lFirst, reopen("SK-5002"));
        // The sync key sits in column RGM_ID, and exactly one attempted row exists for it after
        // three opens.
        assertEquals(1, localRows("AUDIT_ATTEMPTED_TB", "RGM_ID=?", "SK-5002"));
        // its comments and observations are read in again, not added a second time
        assertEquals(4, localRows("AUDIT_QUESTION_COMMENTS_TB", "AUDIT_KEY=?", lFirst));
    }

    // ---- helpers ----

    /** Back to the drill list and a tap on another of its items; returns the mediator's key. */
    private String reopen(String pTaskId) {
        // Any load must finish before the pop, so the drill list is in a settled state when it is
        // tapped.
        waitIdleLoader();
        mHome.getSupportFragmentManager().popBackStackImmediate();
        // tapTaskItem taps the drill list item with this ID.
        tapTaskItem(mHome, pTaskId);
        // Both conditions are required: the previous mediator can still be the last fragment for a
        // moment, so its sync key must match the one requested.
        waitFor(() -> lastFragment() instanceof Supervisor_Mediator_Screen
                && pTaskId.equals(lastFragment().getArguments().getString("ServerAuditSyncKey")), 15000);
        // The key returned is the local key this mediator was given.
        return lastFragment().getArguments().getString("CurrentAuditKey");
    }

    /** Logs in, taps the dashboard tile, the group and the item as a user does; returns the screen. */
    private <T extends Fragment> T openItem(String pUser, String pPassword, String pTile, String pGroup,
                                            String pTaskId, String pTag, Class<T> pClass) throws Exception {
        // The user's domain is read from that user's server record, so callers pass only the user
        // name and password.
        mHome = loginAs(pUser, pPassword, mServer.find("users", "UserName", pUser).getString("Domain"), true);
        return openItemAs(pTile, pGroup, pTaskId, pTag, pClass);
    }

    /** As the logged-in user: the dashboard tile, the group and the item; returns the screen. */
    private <T extends Fragment> T openItemAs(String pTile, String pGroup, String pTaskId, String pTag, Class<T> pClass) {
        Dashboard_Home_Fragment lDash = fragment(mHome, "Dashboard_Home_Fragment", Dashboard_Home_Fragment.class);
        AdapterView<?> lTiles = (AdapterView<?>) lDash.getView().findViewById(R.id.menuView);
        // waitPosition waits until a tile with this title is listed and returns its position in
        // the adapter.
        int lTile = waitPosition(lTiles, o -> ((Dashboard_Model) o).getmMenuTitle().equals(pTile));
        waitIdleLoader();
        // performItemClick is given a null view and id 0, so the tile's listener can only rely on
        // the position.
        lTiles.performItemClick(null, lTile, 0);
        tapDrillItem(mHome, pGroup, pTaskId);
        return fragment(mHome, pTag, pClass);
    }

    /** Profile's Logout, then Login as another user of the domain (the key is kept). */
    private void relogin(String pUser, String pPassword) {
        waitIdleLoader();
        // Logout begins from the static profile icon on HomeActivity.
        HomeActivity.mProfileIcon.performClick();
        fragment(mHome, "Profile_Fragment", Profile_Fragment.class).getView().findViewById(R.id.LogoutLayout).performClick();
        // Logout asks for confirmation, and the dialog's positive button confirms it.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Robolectric does not launch started activities by itself, so the login screen that
        // logout starts is built here from what nextStarted returns and then set up.
        Login_Activity lLogin = org.robolectric.Robolectric.buildActivity(Login_Activity.class,
                nextStarted(Login_Activity.class, 15000)).setup().get();
        typeLogin(lLogin, null, pUser, pPassword);
        // The new HomeActivity replaces mHome, and later lookups use it.
        mHome = openHome(nextStarted(HomeActivity.class, 15000));
    }

    private Final_Audit_Submission_Fragment openFinal() {
        waitIdleLoader();
        // Final assessment is reached through the static icon on HomeActivity.
        HomeActivity.mFinalAssesmentICON.performClick();
        return fragment(mHome, "Final_Audit_Submission_Fragment", Final_Audit_Submission_Fragment.class);
    }

    /** Zone, region and city from their spinners, then the distributor typed and picked. */
    private void pickDistributor(Fragment f, String pZone, String pRegion, String pCity, String pDistributor) {
        // The spinners cascade: each selection loads the options of the next one, so zone, region
        // and city must be picked in this order.
        pick(f, "Zone_4", pZone);
        pick(f, "Region_5", pRegion);
        pick(f, "City_6", pCity);
        // The test waits until the distributor field, found by its tag, exists and its adapter
        // holds more than one entry.
        waitFor(() -> {
            AutoCompleteTextView a = (AutoCompleteTextView) f.getView().findViewWithTag("Distributor_7");
            return a != null && a.getAdapter() != null && a.getAdapter().getCount() > 1;
        }, 15000);
        waitIdleLoader();
        idle();
        typeDistributor(f, pDistributor);
    }

    private void typeDistributor(Fragment f, String pDistributor) {
        AutoCompleteTextView a = (AutoCompleteTextView) f.getView().findViewWithTag("Distributor_7");
        a.setText(pDistributor);
        // setText does not fire the item-click listener, so it is called directly with position 0
        // to act as picking the first suggestion.
        a.getOnItemClickListener().onItemClick(null, a, 0, 0);
    }

    private void pick(Fragment f, String pTag, String pTitle) {
        // The supplier runs findViewWithTag again on every poll, so a spinner that appears only
        // after the previous pick is still found.
        select(() -> (Spinner) f.getView().findViewWithTag(pTag), pTitle);
    }

    private void pickSchedule(Fragment f, String pName) {
        Spinner s = (Spinner) f.getView().findViewById(R.id.schedulerSpinner);
        // The schedule spinner is found once by its id, and that same instance is used on every
        // poll.
        select(() -> s, pName);
    }

    /** Waits until the spinner (as found) offers the title, then selects it as a user does. */
    private void select(Supplier<Spinner> pSpinner, String pTitle) {
        // A one-element array lets the lambda record the position, because Java lambdas cannot
        // assign to local variables.
        int[] lPos = {-1};
        waitFor(() -> {
            Spinner s = pSpinner.get();
            if (s == null || s.getAdapter() == null) {
                return false;
            }
            // If two entries share the title, the loop keeps the last match.
            for (int i = 0; i < s.getAdapter().getCount(); i++) {
                if (pTitle.equals(String.valueOf(s.getAdapter().getItem(i)))) {
                    lPos[0] = i;
                }
            }
            // The position stays -1 until a match is seen, so the wait keeps polling until the
            // title is offered.
            return lPos[0] >= 0;
        }, 15000);
        waitIdleLoader();
        Spinner s = pSpinner.get();
        // The listener is also called directly, so the fragment reacts in this step rather than
        // waiting for the spinner to report the selection later.
        s.setSelection(lPos[0]);
        s.getOnItemSelectedListener().onItemSelected(s, null, lPos[0], lPos[0]);
    }

    private void waitIdleLoader() {
        // A null loader counts as idle.
        waitFor(() -> HomeActivity.mLoader == null || HomeActivity.mLoader.getVisibility() != View.VISIBLE, 15000);
    }

    private Fragment lastFragment() {
        List<Fragment> l = mHome.getSupportFragmentManager().getFragments();
        // This returns null when no fragment exists; otherwise it returns the last fragment in the
        // manager's list.
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    /** A drill list of the logged-in user, as the app gets it. */
    private String get(String pMethod) {
        // The token is sent as the last path segment of a GET under /api/GRC/.
        return Utility.getDataWithoutToken(Constant.sURL + "/api/GRC/" + pMethod + "/" + token());
    }

    private String getAudit(String pMethod, String pArg) {
        // This is the same kind of GET under /api/GRCAudit/, with the argument added after the
        // token.
        return Utility.getDataWithoutToken(Constant.sURL + "/api/GRCAudit/" + pMethod + "/" + token() + "/" + pArg);
    }

    private static JSONArray data(String pAnswer) throws Exception {
        // getJSONArray throws if the answer has no Data array, which fails the test.
        return new JSONObject(pAnswer).getJSONArray("Data");
    }

    /** Local rows of a table matching a condition. */
    private int localRows(String pTable, String pWhere, String pValue) {
        // The app's database file is opened as a separate read-only connection.
        SQLiteDatabase lDb = SQLiteDatabase.openDatabase(mApp.getDatabasePath("smartgrc_db.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            // The table name and condition are joined into the SQL as text, while the value is
            // bound. pWhere must therefore contain exactly one placeholder.
            Cursor c = lDb.rawQuery("SELECT * FROM " + pTable + " WHERE " + pWhere, new String[]{pValue});
            int n = c.getCount();
            c.close();
            // The cursor is closed before returning, and the finally block closes the database
            // even if the query throws.
            return n;
        } finally {
            lDb.close();
        }
    }

    /**
     * This builds the text that the screen checks search. Each TextView's text, including typed
     * EditText content, is followed by a newline.
     */
    private static String texts(View pView) {
        StringBuilder b = new StringBuilder();
        collect(pView, b);
        return b.toString();
    }

    /**
     * The walk is depth-first in child order. A TextView is read as a leaf, and other views that
     * are not ViewGroups add nothing.
     */
    private static void collect(View pView, StringBuilder b) {
        if (pView instanceof TextView) {
            b.append(((TextView) pView).getText()).append('\n');
        } else if (pView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
                collect(((ViewGroup) pView).getChildAt(i), b);
            }
        }
    }
}
