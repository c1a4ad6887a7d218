/*
 * Runs the task-approval, task-submission, history and action-plan screens end to end under
 * Robolectric. Every test reaches its screen through openItem, directly or through
 * openPlanQuestions, which logs in and taps a tile, a group and a task. It then clicks views by
 * resource id and polls the server rows through task, history, get and observation until they
 * change. mHome holds the activity of the latest login and is shared by the helpers and by the
 * shadow lookups of started activities. texts and collect flatten the visible TextViews into one
 * string, which serves as the readiness probe, and draft reads the local table the plan screen
 * writes.
 */
package grc.srtek.com.smartgrc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import grc.srtek.com.smartgrc.Audit.GSM.Attachment_ViewHistory_Fragment;
import grc.srtek.com.smartgrc.Audit.database.DataBase_Adapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tasks and action plans through the app against the stand-in server. Each test logs
 * in, taps a dashboard tile, a group and an item as a user does, and checks the screen and the
 * server's data.
 */
@RunWith(RobolectricTestRunner.class)
public class TasksTest extends AppTestBase {

    /**
     * Set by every openItem call to the activity of that login. dashboardShown and the shadowOf
     * calls that deliver camera, gallery and viewer results read it, so they only work after a
     * screen has been opened.
     */
    private HomeActivity mHome;

    // ---- approve / reject a pending task ----

    @Test
    public void approvePendingTaskLeavesThePendingList() throws Exception {
        // A supervisor in domain01 opens task 1021 from the CSA group of the Pending Approval
        // tile; the tag is the name the fragment is looked up by.
        Upload_Form_Approval_Fragment f = openItem("supervisor1", "pass2", "domain01", "Pending Approval", "CSA", "1021",
                "Upload_Form_Approval_Fragment", Upload_Form_Approval_Fragment.class);
        View v = f.getView();
        // The control code appearing among the visible texts marks that the task details have
        // loaded; checking earlier would read an empty form.
        waitFor(() -> texts(v).contains("CTL-CM-07"), 10000);
        String lShown = texts(v);
        assertTrue(lShown, lShown.contains("Is the cash reconciled against the POS report every week?"));
        assertTrue(lShown, lShown.contains("Nisha Gupta"));
        assertTrue("the owner's comment shows as the action plan", lShown.contains("Reconciled every Monday; sheets attached"));

        // Approve is clicked with the comment box left empty and still goes through, unlike Reject
        // in the next test.
        v.findViewById(R.id.Approve_TV).performClick();
        // The server state is awaited first, then the return to the dashboard, and only then is
        // the toast read.
        waitFor(() -> "Approved".equals(task("1021").optString("State")), 10000);
        waitFor(this::dashboardShown, 10000);
        assertEquals("Task approved successfully", ShadowToast.getTextOfLatestToast());
        // Re-reads the pending drill list as raw JSON text; matching the quoted key and value
        // avoids hitting ids that merely contain 1021.
        assertFalse(get(Constant.mGetDashboardDrillPendingApprovals).contains("\"TaskID\":\"1021\""));
    }

    @Test
    public void rejectNeedsACommentThenTheOwnerSeesItRejected() throws Exception {
        Upload_Form_Approval_Fragment f = openItem("supervisor1", "pass2", "domain01", "Pending Approval", "Risks", "1022",
                "Upload_Form_Approval_Fragment", Upload_Form_Approval_Fragment.class);
        View v = f.getView();
        waitFor(() -> texts(v).contains("RSK-IN-02"), 10000);
        assertEquals("a risk has no batch", View.GONE, v.findViewById(R.id.Skip_TV).getVisibility());

        v.findViewById(R.id.Reject_TV).performClick();
        // After the click's queued work runs, the validation toast shows, no submit-approvals
        // request is logged and the state is unchanged: an empty comment stops the reject inside
        // the app.
        idle();
        assertEquals("Please enter comments", ShadowToast.getTextOfLatestToast());
        assertFalse(logged(Constant.mSubmitApprovals));
        assertEquals("PendingApproval", task("1022").optString("State"));

        ((EditText) v.findViewById(R.id.Comments_ET)).setText("Impact is understated");
        // The same button with a comment now reaches the server.
        v.findViewById(R.id.Reject_TV).performClick();
        waitFor(() -> "Rejected".equals(task("1022").optString("State")), 10000);
        // The history comes newest first, so entry 0 is the rejection just made, carrying the
        // typed comment as Remarks.
        JSONArray lHistory = history("1022");
        assertEquals("Rejected", lHistory.getJSONObject(0).getString("status"));
        assertEquals("Impact is understated", lHistory.getJSONObject(0).getString("Remarks"));
        assertEquals("Vikram Shah", lHistory.getJSONObject(0).getString("owner"));
    }

    @Test
    public void waitingApprovalIsReadOnly() throws Exception {
        // The owner's account opens the same task from Waiting Approval; that screen loads through
        // the waiting-approval details request and offers no actions or comment box.
        Upload_Form_Approval_Fragment f = openItem("store1", "pass5", "domain01", "Waiting Approval", "CSA", "1021",
                "Upload_Form_Approval_Fragment", Upload_Form_Approval_Fragment.class);
        View v = f.getView();
        waitFor(() -> texts(v).contains("CTL-CM-07"), 10000);
        assertEquals(View.GONE, v.findViewById(R.id.ButtonLayout).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.Comments_ET).getVisibility());
        assertTrue(logged(Constant.mGetWaitingApprovalTaskDetails));
        // the task has history: its link shows outside the hidden buttons
        assertTrue(v.findViewById(R.id.History_TV).isShown());
    }

    @Test
    public void skipShowsTheNextPendingTaskOfTheKindAndApprovesThatOne() throws Exception {
        // Moves task 1002 to pending on the server before login, so the CSA pending group holds
        // two tasks; the test relies on this edit of the server's row being seen when the lists
        // load.
        task("1002").put("State", "PendingApproval").put("SubmittedOn", "2024-05-20").put("Comments", "Exits cleared");
        Upload_Form_Approval_Fragment f = openItem("supervisor1", "pass2", "domain01", "Pending Approval", "CSA", "1021",
                "Upload_Form_Approval_Fragment", Upload_Form_Approval_Fragment.class);
        View v = f.getView();
        waitFor(() -> texts(v).contains("CTL-CM-07"), 10000);
        // With a second pending task of the kind, Skip is offered.
        assertEquals(View.VISIBLE, v.findViewById(R.id.Skip_TV).getVisibility());

        // Skip swaps the form to task 1002 after the click's queued work, with no polling wait.
        v.findViewById(R.id.Skip_TV).performClick();
        idle();
        assertTrue(texts(v).contains("CTL-FS-04"));
        assertFalse(texts(v).contains("CTL-CM-07"));
        assertEquals("the last item hides Skip", View.GONE, v.findViewById(R.id.Skip_TV).getVisibility());

        // Approve acts on the task now shown, not the one first opened: 1002 becomes Approved
        // while 1021 stays pending.
        v.findViewById(R.id.Approve_TV).performClick();
        waitFor(() -> "Approved".equals(task("1002").optString("State")), 10000);
        assertEquals("PendingApproval", task("1021").optString("State"));
    }

    @Test
    public void observationAttachmentIsListedAndTappingShowsTheImage() throws Exception {
        // domain02 (VSA) lists observation attachments
        Upload_Form_Approval_Fragment f = openItem("supervisor2", "pass2", "domain02", "Pending Approval", "Audit Observation", "2002",
                "Upload_Form_Approval_Fragment", Upload_Form_Approval_Fragment.class);
        View v = f.getView();
        LinearLayout lList = (LinearLayout) v.findViewById(R.id.observationAttachment_Layout);
        // Rows are added once the details arrive; in each row the first child is the file-name
        // TextView.
        waitFor(() -> lList.getChildCount() > 0, 10000);
        assertEquals(1, lList.getChildCount());
        TextView lName = (TextView) ((ViewGroup) lList.getChildAt(0)).getChildAt(0);
        assertEquals("signage.jpg", lName.getText().toString());

        // Tapping the name requests attachment 9004 with the final part; the logged text is the
        // method name, a space, then the token and the id path.
        lName.performClick();
        View lFull = v.findViewById(R.id.fullAttchmentLayout);
        waitFor(() -> lFull.getVisibility() == View.VISIBLE, 10000);
        assertTrue(logged(Constant.mGetAttachemntById + " /" + token() + "/9004/final"));
        assertNotNull("the image is shown", v.findViewById(R.id.AttachImageIV).getBackground());
        // The cross hides the full-size overlay again.
        v.findViewById(R.id.crossIV).performClick();
        assertEquals(View.GONE, lFull.getVisibility());
    }

    // ---- submit a due task ----

    @Test
    public void submitDueTaskWithACameraPictureMovesItToWaitingApproval() throws Exception {
        // The owner opens due task 1002, which shares a batch with 1003.
        Upload_Form_Fragment f = openItem("store1", "pass5", "domain01", "Due Tasks", "CSA", "1002",
                "Upload_Form_Fragment", Upload_Form_Fragment.class);
        View v = f.getView();
        waitFor(() -> texts(v).contains("CTL-FS-04"), 10000);
        assertTrue(texts(v).contains("Are fire exits clear and extinguishers within their service date?"));
        assertEquals("1002 and 1003 share their due date: a batch", View.VISIBLE, v.findViewById(R.id.Skip_TV).getVisibility());
        assertEquals("domain01 has the gallery off", View.GONE, v.findViewById(R.id.Gallery_TV).getVisibility());

        // the camera: the screen asks for a picture, the test hands it back as the camera would
        v.findViewById(R.id.Camera_TV).performClick();
        // getNextStartedActivityForResult takes the capture intent the screen started, and
        // receiveResult answers it as a camera app does, with the thumbnail Bitmap under the data
        // extra, where ACTION_IMAGE_CAPTURE puts it when no output URI is given.
        ShadowActivity lShadow = shadowOf(mHome);
        ShadowActivity.IntentForResult lAsked = lShadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, lAsked.intent.getAction());
        // A small bitmap filled red, so the picture is not blank.
        Bitmap lPicture = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        lPicture.eraseColor(Color.RED);
        lShadow.receiveResult(lAsked.intent, Activity.RESULT_OK, new Intent().putExtra("data", lPicture));
        idle();
        LinearLayout lList = (LinearLayout) v.findViewById(R.id.observationAttachment_Layout);
        assertEquals(1, lList.getChildCount());
        String lFileName = ((TextView) ((ViewGroup) lList.getChildAt(0)).getChildAt(0)).getText().toString();
        // Only the prefix and suffix of the generated name are checked, since the test does not
        // fix the rest.
        assertTrue(lFileName, lFileName.startsWith("IMG_") && lFileName.endsWith(".jpg"));

        ((EditText) v.findViewById(R.id.Comments_ET)).setText("All exits clear, extinguishers serviced");
        v.findViewById(R.id.Submit_TV).performClick();
        // Submitting moves only 1002 to PendingApproval; its batch mate 1003 stays Due.
        waitFor(() -> "PendingApproval".equals(task("1002").optString("State")), 10000);
        assertEquals("Due", task("1003").optString("State"));
        assertEquals("All exits clear, extinguishers serviced", task("1002").optString("Comments"));
        JSONObject lFile = null;
        // Keeps the last matching row, so if several uploads exist the last one in list order is
        // compared.
        for (JSONObject r : mServer.rows("taskAttachments", "TaskID", "1002")) {
            lFile = r;
        }
        assertNotNull(lFile);
        assertEquals(lFileName, lFile.getString("fileName"));
        // The uploaded Base64 must decode to at least one byte.
        assertTrue(Base64.getDecoder().decode(lFile.getString("Base64")).length > 0);
        JSONObject lEntry = history("1002").getJSONObject(0);
        assertEquals("Submitted", lEntry.getString("status"));
        // The history entry links the file as ID~final~fileName, the same three-part form the
        // history viewer later receives as AttachmentParts.
        assertEquals(lFile.getString("ID") + "~final~" + lFileName, lEntry.getString("attachment"));
        // the owner now waits for approval, the approver has it pending
        assertTrue(get(Constant.mGetDashboardDrillWaitingApprovals).contains("\"TaskID\":\"1002\""));
        // After a submit the app returns to the dashboard.
        waitFor(this::dashboardShown, 10000);
    }

    @Test
    public void submitNeedsACommentAndARemovedPictureIsNotSent() throws Exception {
        Upload_Form_Fragment f = openItem("store1", "pass5", "domain01", "Overdue Tasks", "Risk Mitigation", "1011",
                "Upload_Form_Fragment", Upload_Form_Fragment.class);
        View v = f.getView();
        waitFor(() -> texts(v).contains("MIT-PC-03"), 10000);

        // Submitting with an empty comment only shows the toast; no submit-task request is logged.
        v.findViewById(R.id.Submit_TV).performClick();
        idle();
        assertEquals("Please enter comments", ShadowToast.getTextOfLatestToast());
        assertFalse(logged(Constant.mSubmitTask));

        v.findViewById(R.id.Camera_TV).performClick();
        ShadowActivity lShadow = shadowOf(mHome);
        ShadowActivity.IntentForResult lAsked = lShadow.getNextStartedActivityForResult();
        // A 2x2 thumbnail is enough, since only the row count matters before it is removed.
        lShadow.receiveResult(lAsked.intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)));
        idle();
        LinearLayout lList = (LinearLayout) v.findViewById(R.id.observationAttachment_Layout);
        assertEquals(1, lList.getChildCount());
        // Remove takes it off the list again
        ((ViewGroup) lList.getChildAt(0)).getChildAt(1).performClick();
        assertEquals(0, lList.getChildCount());
        // a cancelled camera adds nothing
        v.findViewById(R.id.Camera_TV).performClick();
        lAsked = lShadow.getNextStartedActivityForResult();
        // A cancelled result with null data must add no row.
        lShadow.receiveResult(lAsked.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(0, lList.getChildCount());

        ((EditText) v.findViewById(R.id.Comments_ET)).setText("Vendor treated the dry store");
        v.findViewById(R.id.Submit_TV).performClick();
        waitFor(() -> "PendingApproval".equals(task("1011").optString("State")), 10000);
        // The only picture was removed before submitting, so the server holds no attachment row
        // for 1011.
        assertTrue(mServer.rows("taskAttachments", "TaskID", "1011").isEmpty());
    }

    /** Sets domain01's configuration entry of that title to "Yes" on the server. */
    private void enableSetting(String pTitle) throws Exception {
        // Changes every domain01 configuration row whose Title matches and none otherwise; the
        // tests call it before openItem, so the value is in place when the app loads its settings.
        for (JSONObject r : mServer.rows("configuration", "Domain", "domain01")) {
            if (r.optString("Title").equals(pTitle)) {
                r.put("value", "Yes");
            }
        }
    }

    @Test
    public void riskSubmitsWithAGalleryPictureWhenTheDomainEnablesTheGallery() throws Exception {
        // Turns the gallery on, which makes the Gallery button show for this domain.
        enableSetting("Mobile_EnableGallery");
        Upload_Form_Fragment f = openItem("store1", "pass5", "domain01", "Due Tasks", "Risks", "1001",
                "Upload_Form_Fragment", Upload_Form_Fragment.class);
        View v = f.getView();
        waitFor(() -> texts(v).contains("RSK-CM-01"), 10000);
        assertTrue("the risk's ratings show", texts(v).contains("High"));
        assertEquals(View.VISIBLE, v.findViewById(R.id.Gallery_TV).getVisibility());

        // Reuses the bytes of server attachment 9006 as the gallery file, so the upload can be
        // compared with that row's Base64 text.
        byte[] lPng = Base64.getDecoder().decode(mServer.find("taskAttachments", "ID", "9006").getString("Base64"));
        android.net.Uri lUri = android.net.Uri.parse("content://media/external/images/media/shelf.png");
        // The shadow content resolver answers reads of this URI with those bytes; the expected
        // upload name, shelf.png, is the URI's last segment.
        shadowOf(mApp.getContentResolver()).registerInputStream(lUri, new java.io.ByteArrayInputStream(lPng));
        v.findViewById(R.id.Gallery_TV).performClick();
        ShadowActivity lShadow = shadowOf(mHome);
        ShadowActivity.IntentForResult lAsked = lShadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, lAsked.intent.getAction());
        // The picker's reply carries only the chosen URI as its data.
        lShadow.receiveResult(lAsked.intent, Activity.RESULT_OK, new Intent().setData(lUri));
        idle();

        ((EditText) v.findViewById(R.id.Comments_ET)).setText("Likelihood possible, impact moderate");
        v.findViewById(R.id.Submit_TV).performClick();
        waitFor(() -> "PendingApproval".equals(task("1001").optString("State")), 10000);
        List<JSONObject> lFiles = mServer.rows("taskAttachments", "TaskID", "1001");
        assertEquals(1, lFiles.size());
        assertEquals("shelf.png", lFiles.get(0).getString("fileName"));
        // Equal Base64 text shows the picture went up unchanged.
        assertEquals(mServer.find("taskAttachments", "ID", "9006").getString("Base64"), lFiles.get(0).getString("Base64"));
    }

    // ---- history and its attachments ----

    @Test
    public void historyListsAttachmentsAndEachOpens() throws Exception {
        Upload_Form_Approval_Fragment f = openItem("supervisor1", "pass2", "domain01", "Pending Approval", "CSA", "1021",
                "Upload_Form_Approval_Fragment", Upload_Form_Approval_Fragment.class);
        View v = f.getView();
        waitFor(() -> texts(v).contains("CTL-CM-07"), 10000);
        assertEquals(View.VISIBLE, v.findViewById(R.id.History_TV).getVisibility());
        // The History link opens History_Fragment for the task.
        v.findViewById(R.id.History_TV).performClick();

        History_Fragment h = fragment(mHome, "History_Fragment", History_Fragment.class);
        ListView lHistory = (ListView) h.getView().findViewById(R.id.HistoryLV);
        // Waits until the adapter exists and holds the one entry; the logged path carries
        // audittask, the task id and a second id.
        waitFor(() -> lHistory.getAdapter() != null && lHistory.getAdapter().getCount() == 1, 10000);
        assertTrue(logged(Constant.mGetCommentHistory + " /" + token() + "/audittask/1021/3021"));
        // Builds the first row straight from the adapter rather than searching the list's
        // children.
        View lRow = lHistory.getAdapter().getView(0, null, lHistory);
        String lRowText = texts(lRow);
        assertTrue(lRowText, lRowText.contains("Reconciled every Monday; sheets attached"));
        assertTrue(lRowText, lRowText.contains("Submitted"));
        TextView lDocument = (TextView) lRow.findViewById(R.id.Document_TV);
        assertEquals("Open Attachment (4)", lDocument.getText().toString());

        // the blank entry is left out, the file without a name gets one
        lDocument.performClick();
        Attachment_Fragment a = fragment(mHome, "Attachment_Fragment", Attachment_Fragment.class);
        ListView lParts = (ListView) a.getView().findViewById(R.id.AttachmentLV);
        assertEquals(3, lParts.getAdapter().getCount());
        assertEquals("cash_sheet.png", lParts.getAdapter().getItem(0));
        assertEquals("pos_report.jpg", lParts.getAdapter().getItem(1));
        // The unnamed file is labelled by its place among the parts, as Attachment 3.
        assertEquals("Attachment 3", lParts.getAdapter().getItem(2));

        // Position 1 picks the second part; the viewer gets its ID~final~name string and fetches
        // the file by that id.
        lParts.performItemClick(null, 1, 1);
        Attachment_ViewHistory_Fragment lView = fragment(mHome, "Attachment_ViewHistory_Fragment", Attachment_ViewHistory_Fragment.class);
        assertEquals("9002~final~pos_report.jpg", lView.getArguments().getString("AttachmentParts"));
        waitFor(() -> logged(Constant.mGetAttachemntById + " /" + token() + "/9002/final"), 10000);
        ImageView lImage = (ImageView) lView.getView().findViewById(R.id.AttachmentIV);
        // Waits until the fetched image is decoded into a BitmapDrawable on the ImageView.
        waitFor(() -> lImage.getDrawable() instanceof android.graphics.drawable.BitmapDrawable, 10000);
    }

    // ---- action plans ----

    @Test
    public void submitActionPlanWithRequiredActions() throws Exception {
        // Makes plan target dates editable, so the date field below can be picked.
        enableSetting("Action_Plan_Date_Editable_Mobile");
        ActionPlan_Fragment p = openItem("store1", "pass5", "domain01", "Due Tasks", "Audit action plan", "1004",
                "ActionPlan_Fragment", ActionPlan_Fragment.class);
        View pv = p.getView();
        // Waits for the plan header to be filled, probed through the business-unit field.
        waitFor(() -> "Andheri Store".equals(text(pv, R.id.BusinessUnit_TV)), 10000);
        assertEquals("Asha Rao", ((TextView) pv.findViewById(R.id.Auditor_TV)).getText().toString());
        assertEquals("05-10-2026", ((TextView) pv.findViewById(R.id.AuditStartDate_TV)).getText().toString());
        assertEquals("Store Operations Audit", text(pv, R.id.AuditType_TV));
        // Plan details come from the due-task details request with the Actionplan kind; the
        // approver path below uses Actionplanapprover.
        assertTrue(logged(Constant.mGetDueTaskDetails + " /" + token() + "/Actionplan/1004"));

        pv.findViewById(R.id.Start_BT).performClick();
        Action_Plan_Observation_Screen o = fragment(mHome, "Action_Plan_Observation_Screen", Action_Plan_Observation_Screen.class);
        View ov = o.getView();
        assertEquals("Are expiry dates checked daily?", text(ov, R.id.qusTitle));
        EditText lAction = (EditText) ov.findViewById(R.id.requiredActionET);

        assertEquals("Submit only on the last question", View.GONE, ov.findViewById(R.id.submitBtn).getVisibility());
        lAction.setText("Check expiry dates at opening every day");
        // Next keeps the typed action as a draft of that question and loads the next one, as the
        // draft check further down shows.
        ov.findViewById(R.id.nextTV).performClick();
        assertEquals("Is food stored at the right temperature?", text(ov, R.id.qusTitle));
        assertEquals(View.GONE, ov.findViewById(R.id.submitBtn).getVisibility());
        lAction.setText("Log the chiller temperature every four hours");
        // a target date for this question only, picked as a user does
        ov.findViewById(R.id.targetDate).performClick();
        // updateDate counts months from zero, so month 5 shows as 6 in the day/month/year field
        // and is sent as the sixth month in the ISO form checked after submit.
        android.app.DatePickerDialog lPicker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        lPicker.updateDate(2031, 5, 15);
        lPicker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("15/6/2031", text(ov, R.id.targetDate));
        ov.findViewById(R.id.nextTV).performClick();
        assertEquals("Are the floors clean?", text(ov, R.id.qusTitle));
        assertEquals(View.VISIBLE, ov.findViewById(R.id.submitBtn).getVisibility());
        // back to the dated question and on again: its date, and what was typed here, come back
        lAction.setText("Mop the billing area every hour");
        ov.findViewById(R.id.prevTV).performClick();
        assertEquals("15/6/2031", text(ov, R.id.targetDate));
        ov.findViewById(R.id.nextTV).performClick();
        assertEquals("Are the floors clean?", text(ov, R.id.qusTitle));
        assertEquals("Mop the billing area every hour", lAction.getText().toString());
        // drafts are kept per question
        assertEquals("Check expiry dates at opening every day", draft(1004, 1112, 105));

        ov.findViewById(R.id.submitBtn).performClick();
        waitFor(() -> "PendingApproval".equals(task("1004").optString("State")), 10000);
        // The saved plan keeps its JSON under Data; observation picks one entry out of it by
        // question and observation id.
        JSONObject lPlan = mServer.find("actionPlans", "TaskID", "1004").getJSONObject("Data");
        assertEquals("Mop the billing area every hour", observation(lPlan, "1121", "504").getString("RGMAction"));
        assertEquals("Log the chiller temperature every four hours", observation(lPlan, "1111", "502").getString("RGMAction"));
        assertEquals("2031-06-15T00:00:00", observation(lPlan, "1111", "502").getString("TARGETDATE"));
        assertEquals("no date picked: none, not the previous question's", "", observation(lPlan, "1121", "504").getString("TARGETDATE"));
        // Approval history is newest first, so entry 0 is this submission.
        assertEquals("Submitted", lPlan.getJSONArray("auditEvalApprovalHistory").getJSONObject(0).getString("Approval_Status"));
        // the app clears its drafts of the plan and goes home
        waitFor(() -> draft(1004, 1112, 105) == null && draft(1004, 1121, 105) == null, 10000);
        waitFor(this::dashboardShown, 10000);
    }

    @Test
    public void prevOnTheFirstQuestionStaysThereAndNextStillWorks() throws Exception {
        // Opens the plan's first question as the owner.
        Action_Plan_Observation_Screen o = openPlanQuestions("store1", "pass5", "Due Tasks", "Audit action plan", "1004");
        View ov = o.getView();
        ov.findViewById(R.id.prevTV).performClick();
        // Prev on the first question only shows the toast; the counter stays at 1.
        assertEquals("This is first observation", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(ov, R.id.qusCountTV));
        assertEquals("Are expiry dates checked daily?", text(ov, R.id.qusTitle));

        ((EditText) ov.findViewById(R.id.requiredActionET)).setText("Daily check");
        ov.findViewById(R.id.nextTV).performClick();
        assertEquals("2", text(ov, R.id.qusCountTV));
        assertEquals("Is food stored at the right temperature?", text(ov, R.id.qusTitle));
        // and back again shows the saved draft
        ov.findViewById(R.id.prevTV).performClick();
        // Going back fills the field from the draft saved by Next.
        assertEquals("Daily check", text(ov, R.id.requiredActionET));
    }

    @Test
    public void approverApprovesActionPlan() throws Exception {
        // The auditor opens plan 1023 as its approver, which loads the details with the
        // Actionplanapprover kind.
        Action_Plan_Observation_Screen o = openPlanQuestions("auditor1", "pass1", "Pending Approval", "Action plan approval", "1023");
        View ov = o.getView();
        assertTrue(logged(Constant.mGetDueTaskDetails + " /" + token() + "/Actionplanapprover/1023"));
        // The approver sees the owner's required action in the same field.
        assertEquals("the owner's action shows", "Vendor to replace the door seal", text(ov, R.id.requiredActionET));
        ov.findViewById(R.id.nextTV).performClick();
        // One Next reaches the last question of this plan, where Submit shows.
        assertEquals(View.VISIBLE, ov.findViewById(R.id.submitBtn).getVisibility());
        ov.findViewById(R.id.submitBtn).performClick();
        waitFor(() -> "Approved".equals(task("1023").optString("State")), 10000);
        assertTrue(logged(Constant.mSaveAuditPlanApproval));
        JSONObject lPlan = mServer.find("actionPlans", "TaskID", "1023").getJSONObject("Data");
        JSONObject lLast = lPlan.getJSONArray("auditEvalApprovalHistory").getJSONObject(0);
        assertEquals("Approved", lLast.getString("Approval_Status"));
        // The newest history entry records approval, with CreatedBy holding the approving user's
        // name.
        assertEquals("Asha Rao", lLast.getJSONObject("CreatedBy").getString("name"));
        // The observation's target date is read back from the stored plan after approval.
        assertEquals("2026-12-28T00:00:00", observation(lPlan, "1111", "502").getString("TARGETDATE"));
    }

    @Test
    public void approverRejectsActionPlanWithAComment() throws Exception {
        Action_Plan_Observation_Screen o = openPlanQuestions("auditor1", "pass1", "Pending Approval", "Action plan approval", "1023");
        View ov = o.getView();
        ov.findViewById(R.id.nextTV).performClick();
        assertEquals(View.VISIBLE, ov.findViewById(R.id.rejectBtn).getVisibility());
        // Reject opens a dialog for the comment instead of sending at once.
        ov.findViewById(R.id.rejectBtn).performClick();
        idle();
        Dialog lDialog = ShadowDialog.getLatestDialog();
        assertNotNull(lDialog);
        // The dialog's send button shares the submitBtn id with the screen's button, so it is
        // looked up inside the dialog.
        Button lSend = (Button) lDialog.findViewById(R.id.submitBtn);
        // Sending with no comment shows the toast and logs no reject request.
        lSend.performClick();
        assertEquals("Please enter comments", ShadowToast.getTextOfLatestToast());
        assertFalse(logged(Constant.mRejectActionPlan));

        ((EditText) lDialog.findViewById(R.id.commentEdit)).setText("Dates must be within two weeks");
        lSend.performClick();
        waitFor(() -> "Rejected".equals(task("1023").optString("State")), 10000);
        // The newest history entry holds the rejection and its comment.
        JSONObject lLast = mServer.find("actionPlans", "TaskID", "1023").getJSONObject("Data")
                .getJSONArray("auditEvalApprovalHistory").getJSONObject(0);
        assertEquals("Rejected", lLast.getString("Approval_Status"));
        assertEquals("Dates must be within two weeks", lLast.getString("Comments"));
    }

    @Test
    public void evidenceFileOpensFromInternalStorage() throws Exception {
        // With external storage reported removed, the evidence file must be written under the
        // app's internal files directory, in a GRC folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Action_Plan_Observation_Screen o = openPlanQuestions("store1", "pass5", "Due Tasks", "Audit action plan", "1004");
        View ov = o.getView();
        LinearLayout lEvidence = (LinearLayout) ov.findViewById(R.id.evidenceLayout);
        // The plan shows two evidence entries, the first labelled with its file name.
        assertEquals(2, lEvidence.getChildCount());
        assertEquals("expired_stock.jpg", ((TextView) lEvidence.getChildAt(0)).getText().toString());
        lEvidence.getChildAt(0).performClick();

        Intent[] lView = new Intent[1];
        // Drains every started activity and keeps the last one that has a data URI, so intents
        // without data are skipped.
        waitFor(() -> {
            Intent i;
            while ((i = shadowOf(mApp).getNextStartedActivity()) != null) {
                if (i.getData() != null) {
                    lView[0] = i;
                }
            }
            return lView[0] != null;
        }, 10000);
        // The viewer intent's URI path is the written file.
        File lFile = new File(lView[0].getData().getPath());
        assertEquals(new File(new File(mApp.getFilesDir(), "GRC"), "expired_stock.jpg").getAbsolutePath(), lFile.getAbsolutePath());
        assertTrue("the file it opens exists", lFile.isFile());
        assertEquals("image/jpeg", lView[0].getType());
        byte[] lExpected = Base64.getDecoder().decode(mServer.find("taskAttachments", "ID", "9005").getString("Base64"));
        // Matching the byte length of the decoded server attachment 9005 shows the whole file was
        // written.
        assertEquals(lExpected.length, lFile.length());
    }

    // ---- helpers ----

    private Action_Plan_Observation_Screen openPlanQuestions(String pUser, String pPassword, String pTile, String pGroup,
                                                             String pTaskId) throws Exception {
        // Opens the plan in domain01 and presses Start once its header has loaded, returning the
        // question screen.
        ActionPlan_Fragment p = openItem(pUser, pPassword, "domain01", pTile, pGroup, pTaskId, "ActionPlan_Fragment", ActionPlan_Fragment.class);
        waitFor(() -> "Andheri Store".equals(text(p.getView(), R.id.BusinessUnit_TV)), 10000);
        p.getView().findViewById(R.id.Start_BT).performClick();
        return fragment(mHome, "Action_Plan_Observation_Screen", Action_Plan_Observation_Screen.class);
    }

    /** Logs in, taps the dashboard tile, the group and the task as a user does; returns the screen. */
    private <T extends Fragment> T openItem(String pUser, String pPassword, String pDomain, String pTile, String pGroup,
                                            String pTaskId, String pTag, Class<T> pClass) throws Exception {
        // Each call logs in afresh and replaces mHome.
        mHome = loginAs(pUser, pPassword, pDomain, true);
        tapMenuTile(mHome, pTile);
        tapDrillItem(mHome, pGroup, pTaskId);
        return fragment(mHome, pTag, pClass);
    }

    /** A drill list (or any GET without further path) of the logged-in user, as the app gets it. */
    private String get(String pMethod) {
        // Builds the same URL form the app uses, the method name followed by the current token,
        // and returns the raw body.
        return Utility.getDataWithoutToken(Constant.sURL + "/api/GRC/" + pMethod + "/" + token());
    }

    /** A task's comment history, newest first, as the app gets it. */
    private JSONArray history(String pTaskId) throws Exception {
        // Asks for the task's history with 0 as the last path segment, where the app's own request
        // in the history test sends another id.
        String lBody = Utility.getDataWithoutToken(Constant.sURL + "/api/GRC/" + Constant.mGetCommentHistory + "/" + token()
                + "/audittask/" + pTaskId + "/0");
        // The entries sit in the first element of Data, under CommentHistory.
        return new JSONObject(lBody).getJSONArray("Data").getJSONObject(0).getJSONArray("CommentHistory");
    }

    /** An observation of a plan's question. */
    private static JSONObject observation(JSONObject pPlan, String pQuestion, String pObservation) throws Exception {
        // Walks every section and question of the plan.
        JSONArray lSections = pPlan.getJSONArray("auditEvalSection");
        for (int i = 0; i < lSections.length(); i++) {
            JSONArray lQuestions = lSections.getJSONObject(i).getJSONArray("questions");
            for (int j = 0; j < lQuestions.length(); j++) {
                JSONObject q = lQuestions.getJSONObject(j);
                JSONArray lObs = q.getJSONArray("QuestionObservation");
                // The question-id test sits in the loop condition, so observations are only
                // scanned in the matching question; questions key their id as iD, observations as
                // ID.
                for (int k = 0; q.optString("iD").equals(pQuestion) && k < lObs.length(); k++) {
                    if (lObs.getJSONObject(k).optString("ID").equals(pObservation)) {
                        return lObs.getJSONObject(k);
                    }
                }
            }
        }
        // No match fails the test and names both ids.
        throw new AssertionError("no observation " + pObservation + " in question " + pQuestion);
    }

    /** The dashboard is the screen shown again (a new one replaced the task screen). */
    private boolean dashboardShown() {
        // Looks the dashboard up by its tag; isAdded is false for a fragment found but not
        // attached.
        Fragment f = mHome.getSupportFragmentManager().findFragmentByTag("Dashboard_Home_Fragment");
        return f != null && f.isAdded();
    }

    private JSONObject task(String pId) {
        // The server's row of the task, read fresh on each call so polling sees changes.
        return mServer.find("tasks", "ID", pId);
    }

    /** The texts of every shown TextView under the view, a line each. */
    private static String texts(View pView) {
        // Probed repeatedly by waitFor, so it rebuilds the text on every call.
        StringBuilder b = new StringBuilder();
        collect(pView, b);
        return b.toString();
    }

    private static void collect(View pView, StringBuilder b) {
        // A null view or any view not VISIBLE ends the walk for its whole subtree, so a visible
        // child of a hidden parent is left out too.
        if (pView == null || pView.getVisibility() != View.VISIBLE) {
            return;
        }
        if (pView instanceof TextView) {
            // EditText and Button extend TextView, so typed text and button labels are collected
            // as well.
            b.append(((TextView) pView).getText()).append('\n');
        }
        if (pView instanceof ViewGroup) {
            // Recurses into every child in order, so texts appear in layout order.
            for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
                collect(((ViewGroup) pView).getChildAt(i), b);
            }
        }
    }

    /** The stored draft required action of a plan's question, or null. */
    private String draft(long pPlan, long pQuestion, long pUser) {
        // Opens its own connection on each call, so it sees what the screen has saved so far.
        DataBase_Adapter lDb = new DataBase_Adapter(mApp).open();
        Cursor c = lDb.fetchAuditRequiredAction(pPlan, pQuestion, pUser);
        // moveToFirst is false on an empty cursor, which gives null; only the first row is read.
        String lText = c.moveToFirst() ? c.getString(c.getColumnIndex("required_action")) : null;
        // The cursor is closed before the database it came from.
        c.close();
        lDb.close();
        return lText;
    }
}
