/*
 * Drives the audit screens through HomeActivity the way a user does and checks three things
 * afterwards: the text on screen, the rows the app keeps in its local database (read through
 * DataBase_Adapter), and the tables and request log of the in-process server that AppTestBase
 * starts. Most tests follow the same steps: log in, then startAudit (a tile, five business-unit
 * spinners and a template spinner), then openSection or answerSection on Question_Screen, then
 * submit. Screens are shared through the static Constant fields (sStoreID, sAuditId and others),
 * which some tests read and one test overwrites. Every view is reached only after fragment() or
 * waitFor has seen the fragment attached, because requests run on a background thread.
 */
package grc.srtek.com.smartgrc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import grc.srtek.com.smartgrc.Audit.AuditSubmission;
import grc.srtek.com.smartgrc.Audit.New_Audit_Fragment;
import grc.srtek.com.smartgrc.Audit.Question_Screen;
import grc.srtek.com.smartgrc.Audit.QuickAudit.Product_Question_Screen;
import grc.srtek.com.smartgrc.Audit.QuickAudit.Super_sections_fragment;
import grc.srtek.com.smartgrc.Audit.SaveAudit_Listing;
import grc.srtek.com.smartgrc.Audit.database.DataBase_Adapter;
import grc.srtek.com.smartgrc.Audit.QuickAudit.Sections_Listing_Screen;
import grc.srtek.com.smartgrc.Audit.QuickAudit.Start_Audit_Screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Taking an audit against the stand-in server, through the app as a user does: start
 * (dashboard tile, business unit cascade, template), answer (choices, observations, required
 * comment, photo from the camera), resume from "In Progress Audit", submit; then the rules (points
 * per section, NA, comment required, submit blocked) and saved attempts.
 */
@RunWith(RobolectricTestRunner.class)
public class AuditTest extends AppTestBase {

    // ---- start ----

    @Test
    public void startFromTilePicksUnitAndTemplate() throws Exception {
        // The last argument is the per flag baked into the server key. With it set, starting this
        // template opens a sections list; the flat-screen test below passes false and gets
        // Question_Screen directly.
        HomeActivity lHome = loginAs("auditor1", "pass1", "domain01", true);
        startAudit(lHome, "Store Operations Audit");

        // fragment() waits until the fragment under this tag is attached and has a view. Reading
        // the list earlier could find no adapter.
        Sections_Listing_Screen lSections = fragment(lHome, "Sections_Listing_Screen", Sections_Listing_Screen.class);
        ListView lList = (ListView) lSections.getView().findViewById(R.id.sectionsLV);
        // This template has three sections. The indexes 0 to 2 used by answerSection in the other
        // tests refer to them.
        assertEquals(3, lList.getAdapter().getCount());
        assertEquals("Store Operations Audit", text(lSections.getView(), R.id.auditTitleTV));
        assertEquals("Andheri Store", text(lSections.getView(), R.id.auditStoreTV));
        // The template request is logged as the method name, then the user's token, then template
        // id 11. This proves the template was fetched with the logged-in session and the chosen
        // template.
        assertTrue(mServer.log().toString().contains(Constant.mgetAuditMethod + " /" + token() + "/11"));

        // the attempt row: its _id is the key of the screens
        List<ContentValues> lAttempts = attempts();
        // A single start writes a single attempt row for user 101. attempts() reads only that
        // user's rows.
        assertEquals(1, lAttempts.size());
        ContentValues a = lAttempts.get(0);
        assertEquals("11", a.getAsString("AUDIT_ID"));
        assertEquals("1041", a.getAsString("STORE_CODE"));
        assertEquals("Andheri Store", a.getAsString("StoreName"));
        assertEquals("1031", a.getAsString("Distributor_ID"));
        assertEquals("Sai Distributors", a.getAsString("AXUS_TYPE"));
        assertEquals("Auditor", a.getAsString("AUDIT_PURPOSE"));
        // "No" and "Open" mark an attempt that has not been submitted. The submit test shows the
        // row is gone once the audit reaches the server.
        assertEquals("No", a.getAsString("AUDIT_ISCOMPLETE"));
        assertEquals("Open", a.getAsString("AUDIT_ISPOSTED"));
        assertTrue(a.getAsString("Audit_Template").contains("Food Safety"));
        // The row's _id goes to the sections screen as CurrentAuditKey. Answers, comments and
        // photos below are stored and looked up under this key.
        assertEquals(a.getAsString("_id"), lSections.getArguments().getString("CurrentAuditKey"));
        // Starting an audit also leaves the store code and template id in Constant. The resume
        // test blanks these fields to prove that resuming reads the attempt row, not these
        // statics.
        assertEquals("1041", Constant.sStoreID);
        assertEquals("11", Constant.sAuditId);

        // Back: the start screen's levels are usable again, and Start takes the new pick
        lHome.getSupportFragmentManager().popBackStackImmediate();
        // After one pop the start screen is shown again. start() picks from the top level down
        // once more, so every level spinner must still respond.
        start(lHome, "Bandra Store", "Store Operations Audit");
        lSections = fragment(lHome, "Sections_Listing_Screen", Sections_Listing_Screen.class);
        assertEquals("Bandra Store", text(lSections.getView(), R.id.auditStoreTV));
        // The second store's code is 1042. The sections screen and Constant both follow the new
        // pick, not the first one.
        assertEquals("1042", Constant.sStoreID);
    }

    // ---- answer ----

    @Test
    public void answerWithRequiredCommentObservationAndPhoto() throws Exception {
        HomeActivity lHome = loginAs("auditor1", "pass1", "domain01", true);
        startAudit(lHome, "Store Operations Audit");
        // Index 0 is the first section. Its first question is checked before anything is tapped.
        Question_Screen q = openSection(lHome, 0);
        assertEquals("Is food stored at the right temperature?", text(q.getView(), R.id.questionTV));

        // "No" asks for a comment: Next is refused until there is one
        choose(q, "No");
        // Picking "No" on this question turns its comment field into a required one. The label
        // text shows this.
        assertEquals("Comment (required)", text(q.getView(), R.id.commentLabelTV));
        // With no comment, Next shows an alert and leaves the same question on screen. The
        // assertion on the question text proves the screen did not move on.
        click(q, R.id.nextBtn);
        assertEquals("Please enter a comment for this answer.", alertMessage());
        assertEquals("Is food stored at the right temperature?", text(q.getView(), R.id.questionTV));

        ((EditText) q.getView().findViewById(R.id.qusCommentET)).setText("Chiller at 9 degrees");
        // Ticking this observation adds a second comment row for the question. Below it shows up
        // with COMMENT_ID 502, next to the typed comment.
        observe(q, "Chiller not cooling");
        // takePhoto returns an 8x8 bitmap as the camera result. The counter shows 1 once the
        // fragment has stored it.
        takePhoto(lHome, q);
        assertEquals("Photos: 1", text(q.getView(), R.id.photoCountTV));
        click(q, R.id.nextBtn);
        assertEquals("Are expiry dates checked daily?", text(q.getView(), R.id.questionTV));
        // The second question hides the camera button, so a photo can be offered per question.
        assertEquals(View.GONE, q.getView().findViewById(R.id.cameraBtn).getVisibility());
        choose(q, "Yes");
        click(q, R.id.nextBtn); // Done: back to the sections

        Sections_Listing_Screen lSections = fragment(lHome, "Sections_Listing_Screen", Sections_Listing_Screen.class);
        View lRow = row(lSections, 0);
        // Section 0 worked through: the first question is worth 10 and "No" earns 0; the second is
        // worth 10 and "Yes" earns 10. That gives 10 out of 20, which is 50.00%.
        assertTrue(text(lRow, R.id.noOfQuestTV).contains("Completed Questions: 2"));
        assertEquals("10.0 out of 20.0 with 50.00%", text(lRow, R.id.pointsScoredTV));

        // kept under the attempt's key
        String lKey = lSections.getArguments().getString("CurrentAuditKey");
        // Opening DataBase_Adapter directly on the app context reads the same tables the screens
        // wrote. It is closed at the end of the test.
        DataBase_Adapter lDb = new DataBase_Adapter(mApp).open();
        // The arguments are store code 1041, template 11, the ids 111 and 1111 (1111 is the
        // question id used by the comment and image lookups below) and the attempt key parsed to a
        // long.
        Cursor c = lDb.fetchSpecificAuditQuestion(1041, 11, 111, 1111, Long.parseLong(lKey));
        assertTrue(c.moveToFirst());
        assertEquals("No", col(c, "ANSWER_TEXT"));
        // The stored answer is the choice's id, 11112, not only its text. The submitted body later
        // carries this same id as "answer".
        assertEquals("11112", col(c, "ANSWER_ID"));
        assertEquals("0", col(c, "ANSWER_POINT"));
        assertEquals("10", col(c, "QUESTION_PT"));
        c.close();
        c = lDb.fetchAllSpecificAuditComment(lKey, "1111");
        // Both comments are kept for question 1111: the typed one and the observation.
        assertEquals(2, c.getCount());
        c.close();
        // fetchSpecificAuditComment's first row is the observation, id 502, not the typed comment.
        c = lDb.fetchSpecificAuditComment(lKey, "1111");
        assertTrue(c.moveToFirst());
        assertEquals("502", col(c, "COMMENT_ID"));
        c.close();
        c = lDb.fetchImagePerQues(lKey, "1111");
        assertEquals(1, c.getCount());
        // The photo stays in the database as bytes with status "offline" until the audit is
        // submitted.
        assertEquals("offline", col(c, "IMAGE_STATUS"));
        assertTrue(c.getBlob(c.getColumnIndexOrThrow("IMAGE_BITMAP")).length > 0);
        c.close();
        lDb.close();
    }

    // ---- resume ----

    @Test
    public void resumeFromInProgressAudit() throws Exception {
        HomeActivity lHome = loginAs("auditor1", "pass1", "domain01", true);
        startAudit(lHome, "Store Operations Audit");
        // Section 1 is answered only partly: one "No" with its comment. That lets the resumed
        // screen show a count of 1.
        Question_Screen q = openSection(lHome, 1);
        choose(q, "No");
        ((EditText) q.getView().findViewById(R.id.qusCommentET)).setText("Floor wet near counter");
        // Next moves on this time because the required comment is filled in.
        click(q, R.id.nextBtn);
        // The whole back stack is popped, so the attempt is left unfinished, with nothing of it on
        // screen.
        backToDashboard(lHome);

        // The "In Progress Audit" tile lists the open attempt rows of the logged-in user.
        tapTile(lHome, "In Progress Audit");
        SaveAudit_Listing lSaved = fragment(lHome, "SaveAudit_Listing", SaveAudit_Listing.class);
        ListView lList = (ListView) lSaved.getView().findViewById(R.id.saveAuditLV);
        assertEquals(1, lList.getAdapter().getCount());
        View lRow = lList.getAdapter().getView(0, null, lList);
        assertEquals("Store Operations Audit", text(lRow, R.id.saveAuditNameTV));
        // The store line joins the store name with the distributor held in the row's AXUS_TYPE
        // column.
        assertEquals("Store: Andheri Store (Sai Distributors)", text(lRow, R.id.saveAuditStoreTV));
        assertEquals("Open", text(lRow, R.id.saveAuditStatusTV));
        // as another audit opened since leaves them
        Constant.sStoreID = "";
        Constant.sStoreName = "Bandra Store";
        Constant.sAuditId = "";
        // After the statics are overwritten, the tap must take the store and template from the
        // attempt row itself. The next assertion expects the first store, not "Bandra Store".
        lList.performItemClick(lRow, 0, 0);

        Sections_Listing_Screen lSections = fragment(lHome, "Sections_Listing_Screen", Sections_Listing_Screen.class);
        assertEquals("Andheri Store", text(lSections.getView(), R.id.auditStoreTV));
        // The completed count of section 1 is rebuilt from the saved answers under the attempt's
        // key.
        assertTrue(text(row(lSections, 1), R.id.noOfQuestTV).contains("Completed Questions: 1"));
        q = openSection(lHome, 1);
        // Both the checked radio button and the comment text come back from the database.
        assertEquals("No", checkedChoice(q));
        assertEquals("Floor wet near counter", ((EditText) q.getView().findViewById(R.id.qusCommentET)).getText().toString());
    }

    // ---- submit ----

    @Test
    public void submitKeepsAuditOnServer() throws Exception {
        HomeActivity lHome = loginAs("auditor1", "pass1", "domain01", true);
        startAudit(lHome, "Store Operations Audit");
        String lKey = fragment(lHome, "Sections_Listing_Screen", Sections_Listing_Screen.class).getArguments().getString("CurrentAuditKey");
        // The count is taken before submitting, so the wait below can spot the one new server row.
        int lAudits = mServer.rows("audits", null, null).size();

        Question_Screen q = openSection(lHome, 0);
        choose(q, "No");
        ((EditText) q.getView().findViewById(R.id.qusCommentET)).setText("Chiller at 9 degrees");
        observe(q, "Chiller not cooling");
        takePhoto(lHome, q);
        click(q, R.id.nextBtn);
        choose(q, "Yes");
        click(q, R.id.nextBtn);
        // Section 1 gets "Yes" and "NA". The NA question is left out of both points and total, as
        // the rules test shows (5 out of 5).
        answerSection(lHome, 1, "Yes", "NA");
        answerSection(lHome, 2, "Yes", "Yes");

        Sections_Listing_Screen lSections = fragment(lHome, "Sections_Listing_Screen", Sections_Listing_Screen.class);
        // 10/20 from section 0, 5/5 from section 1 and 10/10 from section 2 add up to 25 out of
        // 35. 25/35 is 71.428…, shown as 71.43%.
        assertEquals("Score: 25 out of 35 (71.43%)", text(lSections.getView(), R.id.auditScoreTV));
        click(lSections, R.id.submitAuditBtn);
        // First the server must hold one more audit. Then the app must have popped back to the
        // dashboard, whose toast is read next.
        waitFor(() -> mServer.rows("audits", null, null).size() == lAudits + 1, 15000);
        waitFor(() -> lHome.getSupportFragmentManager().getBackStackEntryCount() == 0, 15000);
        assertEquals("Audit is successfully submitted.", ShadowToast.getTextOfLatestToast());

        List<JSONObject> lRows = mServer.rows("audits", null, null);
        JSONObject a = lRows.get(lRows.size() - 1);
        // 101 is auditor1's user id, the same id attempts() filters on.
        assertEquals("101", a.getString("AuditorID"));
        assertEquals("1041", a.getString("BusinessUnitID"));
        assertEquals("11", a.getString("AuditTemplateID"));
        // The server records this submission as "Pending Approval". The non-per test below expects
        // "Completed".
        assertEquals("Pending Approval", a.getString("audit_Status"));
        assertEquals("25", a.getString("auditPointGot"));
        assertEquals("35", a.getString("auditTotalPoint"));
        assertEquals("71.43", a.getString("auditPercentage"));
        assertEquals("Andheri Store", a.getJSONObject("BusinessUnit").getString("name"));
        JSONObject lQus = a.getJSONArray("auditEvalSection").getJSONObject(0).getJSONArray("questions").getJSONObject(0);
        // The first question of the first section carries answer id 11112, the "No" stored locally
        // above.
        assertEquals("11112", lQus.getString("answer"));
        JSONArray lComments = lQus.getJSONArray("auditEvalComments");
        // Both comments go out. The observation is sent by its id as OtherCommentsID, and the
        // typed text as Comments.
        assertEquals(2, lComments.length());
        String lCommentText = lComments.toString();
        assertTrue(lCommentText.contains("\"Comments\":\"Chiller at 9 degrees\""));
        assertTrue(lCommentText.contains("\"OtherCommentsID\":\"502\""));
        JSONArray lPhotos = lQus.getJSONArray("attachments");
        assertEquals(1, lPhotos.length());
        // The question only references its photo by id. The image data lives in the server's
        // auditAttachments table as Base64.
        JSONObject lPhoto = mServer.find("auditAttachments", "ID", lPhotos.getJSONObject(0).getString("id"));
        assertFalse(lPhoto.getString("Base64").isEmpty());
        // the attempt is done: no longer in progress
        assertEquals(0, attempts().size());
    }

    // ---- the other ways in and the other screens ----

    @Test
    public void superSectionsListThenTheirSections() throws Exception {
        HomeActivity lHome = loginAs("auditor1", "pass1", "domain01", true);
        // This template is built from super sections. It opens under the same tag as the plain
        // sections list, so it is fetched as a plain Fragment and its class is checked.
        startAudit(lHome, "Hygiene Audit");
        Fragment f = fragment(lHome, "Sections_Listing_Screen", Fragment.class);
        assertEquals(Super_sections_fragment.class, f.getClass());
        ListView lList = (ListView) f.getView().findViewById(R.id.sectionsLV);
        assertEquals(2, lList.getAdapter().getCount());
        assertEquals("Back of House", text(lList.getAdapter().getView(0, null, lList), R.id.sectionTV));
        assertEquals("Front of House", text(lList.getAdapter().getView(1, null, lList), R.id.sectionTV));

        // Tapping a super section swaps the fragment under the same tag. The wait compares
        // instances so that fragment() does not return the old one.
        lList.performItemClick(null, 0, 0);
        waitFor(() -> lHome.getSupportFragmentManager().findFragmentByTag("Sections_Listing_Screen") != f, 15000);
        Sections_Listing_Screen lSections = fragment(lHome, "Sections_Listing_Screen", Sections_Listing_Screen.class);
        // The new sections screen gets the tapped super section's index as "position" and lists
        // only that super section's two sections.
        assertEquals(0, lSections.getArguments().getInt("position"));
        assertEquals(2, ((ListView) lSections.getView().findViewById(R.id.sectionsLV)).getAdapter().getCount());
        // trim() is used because the row text may carry surrounding whitespace.
        assertEquals("Floors", text(row(lSections, 0), R.id.sectionTV).trim());
        assertEquals("Equipment", text(row(lSections, 1), R.id.sectionTV).trim());
    }

    /**
     * Without the per flag there is no sections list: all six questions are shown one after
     * another on a single Question_Screen with its own submit button.
     */
    @Test
    public void withoutPerTheFlatQuestionScreenOpensAndSubmits() throws Exception {
        HomeActivity lHome = loginAs("auditor1", "pass1", "domain01", false);
        int lAudits = mServer.rows("audits", null, null).size();
        startAudit(lHome, "Store Operations Audit");
        Question_Screen q = fragment(lHome, "Question_Screen", Question_Screen.class);
        assertEquals("Question 1 of 6", text(q.getView(), R.id.qusCountTV));
        assertEquals(View.VISIBLE, q.getView().findViewById(R.id.qusSubmitBtn).getVisibility());
        // Every question gets "Yes". Next is tapped after each one except the last, where Next is
        // hidden and the submit button takes over.
        for (int i = 0; i < 6; i++) {
            choose(q, "Yes");
            if (i < 5) {
                click(q, R.id.nextBtn);
            }
        }
        assertEquals(View.GONE, q.getView().findViewById(R.id.nextBtn).getVisibility());
        ((EditText) q.getView().findViewById(R.id.qusCommentET)).setText("Served in 4 minutes");
        // The key is read before submitting, because the local rows under it are removed
        // afterwards.
        String lKey = q.getArguments().getString("CurrentAuditKey");
        click(q, R.id.qusSubmitBtn);
        waitFor(() -> mServer.rows("audits", null, null).size() == lAudits + 1, 15000);
        waitFor(() -> lHome.getSupportFragmentManager().getBackStackEntryCount() == 0, 15000);
        JSONObject a = lastAudit();
        // Six "Yes" answers give full marks. The total for this screen is 40 points, and the
        // status is "Completed" instead of "Pending Approval".
        assertEquals("100.00", a.getString("auditPercentage"));
        assertTrue(a.toString().contains("Served in 4 minutes"));
        // nothing of the submitted attempt is left behind
        DataBase_Adapter lDb = new DataBase_Adapter(mApp).open();
        // The comment typed on the last question was posted (its text is in the server row). No
        // comment rows for question 1132 are left under the old key.
        Cursor c = lDb.fetchAllSpecificAuditComment(lKey, "1132");
        assertEquals(0, c.getCount());
        c.close();
        lDb.close();
        assertEquals("Completed", a.getString("audit_Status"));
        assertEquals("40", a.getString("auditTotalPoint"));
    }

    @Test
    public void productAuditFromItsTileWithGalleryPhoto() throws Exception {
        // auditor2 on domain02 uses a server key whose configuration enables picking photos from
        // the gallery (asserted below).
        HomeActivity lHome = loginAs("auditor2", "pass1", "domain02", true);
        tapTile(lHome, "Product Audit");
        Start_Audit_Screen lStart = fragment(lHome, "Start_Audit_Screen", Start_Audit_Screen.class);
        Spinner lTemplates = (Spinner) lStart.getView().findViewById(R.id.templateSpinner);
        // The template spinner is filled by a request. It starts with only the "Select Audit"
        // entry, so the test waits for more than one item.
        waitFor(() -> lTemplates.getAdapter() != null && lTemplates.getAdapter().getCount() > 1, 15000);
        assertEquals(2, lTemplates.getAdapter().getCount()); // "Select Audit" and the one product template
        // A different zone down to a store. pickUnit sets all five levels in order, because each
        // pick loads the next level's items.
        pickUnit(lStart, "North Zone", "Delhi NCR", "New Delhi", "Yamuna Distributors", "Connaught Place Store");
        pick(lTemplates, "Menu Check (Product)");
        lStart.getView().findViewById(R.id.startAuditBtn).performClick();

        // Product templates open their own question screen. The first of three questions belongs
        // to the "Burgers" section.
        Product_Question_Screen q = fragment(lHome, "Product_Question_Screen", Product_Question_Screen.class);
        assertEquals("Question 1 of 3", text(q.getView(), R.id.qusCountTV));
        assertEquals("Burgers", text(q.getView(), R.id.qusSectionTV));
        // Next works here with no choice made, and moves to the second question.
        click(q, R.id.nextBtn);
        assertEquals("Is the Veggie Burger available?", text(q.getView(), R.id.questionTV));

        // the gallery when the configuration enables it
        assertTrue(Constant.isGalleryEnable);
        // With the gallery enabled, the camera button sends ACTION_PICK instead of the
        // image-capture intent that takePhoto expects.
        click(q, R.id.cameraBtn);
        ShadowActivity.IntentForResult lSent = shadowOf(lHome).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, lSent.intent.getAction());
        // The result gives back a content URI. The shadow content resolver is primed to serve an
        // 8x8 PNG for it, so the fragment can decode a real image.
        Uri lUri = Uri.parse("content://media/external/images/media/42");
        ByteArrayOutputStream lPng = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, lPng);
        shadowOf(mApp.getContentResolver()).registerInputStream(lUri, new ByteArrayInputStream(lPng.toByteArray()));
        shadowOf(lHome).receiveResult(lSent.intent, Activity.RESULT_OK, new Intent().setData(lUri));
        idle();
        assertEquals("Photos: 1", text(q.getView(), R.id.photoCountTV));
    }

    @Test
    public void dueAuditTaskStartsWithItsTemplateAndUnit() throws Exception {
        // A store user with a task due. The task's template and business unit are taken from the
        // task, not picked.
        HomeActivity lHome = loginAs("store1", "pass5", "domain01", true);
        tapTile(lHome, "Due Tasks");
        // Opens the "Store Audit" group of the Due Tasks drill-down, then task 1005.
        tapDrillItem(lHome, "Store Audit", "1005");

        New_Audit_Fragment lStart = fragment(lHome, "New_Audit_Fragment", New_Audit_Fragment.class);
        // The template spinner is hidden. The preset line shows the task's business unit instead.
        assertEquals(View.GONE, lStart.getView().findViewById(R.id.templateSpinner).getVisibility());
        assertTrue(text(lStart.getView(), R.id.presetTV).contains("Business unit: Andheri Store"));
        lStart.getView().findViewById(R.id.startAuditBtn).performClick();
        fragment(lHome, "Sections_Listing_Screen", Sections_Listing_Screen.class);
        // Starting from the task sets the same store code and template id as picking them by hand.
        assertEquals("1041", Constant.sStoreID);
        assertEquals("11", Constant.sAuditId);

        answerSection(lHome, 0, "Yes", "Yes");
        answerSection(lHome, 1, "Yes", "Yes");
        answerSection(lHome, 2, "Yes", "Yes");
        click(fragment(lHome, "Sections_Listing_Screen", Sections_Listing_Screen.class), R.id.submitAuditBtn);
        // Submitting an audit that came from a task moves task 1005 on the server to
        // "PendingApproval".
        waitFor(() -> "PendingApproval".equals(mServer.find("tasks", "ID", "1005").optString("State")), 15000);
        // The audit is recorded under 105, the id the server holds for this user, not auditor1's
        // 101.
        assertEquals("105", lastAudit().getString("AuditorID"));
    }

    @Test
    public void scheduledAuditIsMarkedExecuted() throws Exception {
        HomeActivity lHome = loginAs("auditor2", "pass1", "domain02", true);
        // a "Scheduled" row of the schedule calendar or of today's schedules opens the start so
        Start_Audit_Screen lStart = new Start_Audit_Screen();
        // A CalScheduleId argument alone is enough to make Start_Audit_Screen load its template
        // and unit from schedule 7001.
        Bundle lArgs = new Bundle();
        lArgs.putString("CalScheduleId", "7001");
        lStart.setArguments(lArgs);
        // The fragment goes into the container with the tag that fragment() and other lookups use.
        // It is added to the back stack, as the app's own screens are.
        lHome.getSupportFragmentManager().beginTransaction().addToBackStack(null)
                .replace(R.id.containerView, lStart, "Start_Audit_Screen").commit();
        idle();
        // the schedule gives the template and the business unit
        TextView lPreset = lStart.getView().findViewById(R.id.presetTV);
        // The preset line becomes visible only after the schedule reply has arrived.
        waitFor(() -> lPreset.getVisibility() == View.VISIBLE, 15000);
        assertEquals("Audit: Store Operations Audit\nBusiness unit: Connaught Place Store", lPreset.getText().toString());
        lStart.getView().findViewById(R.id.startAuditBtn).performClick();
        fragment(lHome, "Sections_Listing_Screen", Sections_Listing_Screen.class);
        answerSection(lHome, 0, "Yes", "Yes");
        answerSection(lHome, 1, "Yes", "Yes");
        answerSection(lHome, 2, "Yes", "Yes");
        click(fragment(lHome, "Sections_Listing_Screen", Sections_Listing_Screen.class), R.id.submitAuditBtn);
        // After submitting, the server marks the schedule "Executed". The audit carries the
        // schedule id.
        waitFor(() -> "Executed".equals(mServer.find("schedules", "ID", "7001").optString("Status")), 15000);
        JSONObject a = lastAudit();
        assertEquals("7001", a.getString("ScheduleId"));
        // The audit's sync key is written back onto the schedule, which links the two rows.
        assertEquals(a.getString("auditSynKey"), mServer.find("schedules", "ID", "7001").getString("Audit_Syn_Key"));
    }

    @Test
    public void resubmittedRejectedAuditIsUpdatedNotCopied() throws Exception {
        // what the rework of a rejected audit posts: the audit with its sync key
        String lToken = mServer.newToken(mServer.find("users", "ID", "101"));
        // The stored audit is copied through its JSON text, so the edits below change only the
        // request body and not the server's stored object.
        JSONObject lBody = new JSONObject(mServer.find("audits", "auditSynKey", "SK-5003").toString());
        JSONObject lFloor = lBody.getJSONArray("auditEvalSection").getJSONObject(0).getJSONArray("questions").getJSONObject(0);
        lFloor.put("answer", "12111"); // "Yes" now
        // The new attachment carries fileContent in Base64 and a unique id. Below it must come
        // back stored as Base64.
        lFloor.put("attachments", new JSONArray().put(new JSONObject().put("name", "floor.jpg").put("attachmentUniqueID", "u-floor")
                .put("fileContent", "aGVsbG8=")));
        int lAudits = mServer.rows("audits", null, null).size();
        // The token goes in the URL path, not in a header, which is why the tokenless post is
        // used.
        JSONObject lReply = new JSONObject(Utility.postDataWithoutToken(mServer.getURL() + "/api/GRCAudit/" + Constant.mSubmitAuditMethod + "/" + lToken, lBody.toString()));
        // The whole reply is the assertion message, so a refusal shows its reason.
        assertEquals(lReply.toString(), "true", lReply.getString("Success"));
        assertEquals("SK-5003", lReply.getJSONArray("Data").getJSONObject(0).getString("auditSynKey"));

        // Posting an existing sync key updates that audit instead of adding a row. The count stays
        // the same.
        assertEquals(lAudits, mServer.rows("audits", null, null).size());
        JSONObject a = mServer.find("audits", "auditSynKey", "SK-5003");
        assertEquals("Pending Approval", a.getString("audit_Status"));
        assertEquals("25", a.getString("auditPointGot")); // 20 before, the floor question now scores 5
        // The newest history entry comes first: "Resubmitted", then the earlier "Rejected".
        JSONArray lHistory = a.getJSONArray("auditEvalApprovalHistory");
        assertEquals("Resubmitted", lHistory.getJSONObject(0).getString("Approval_Status"));
        assertEquals("Rejected", lHistory.getJSONObject(1).getString("Approval_Status"));
        JSONObject lPhoto = a.getJSONArray("auditEvalSection").getJSONObject(0).getJSONArray("questions").getJSONObject(0)
                .getJSONArray("attachments").getJSONObject(0);
        assertEquals("aGVsbG8=", mServer.find("auditAttachments", "ID", lPhoto.getString("id")).getString("Base64"));
        assertEquals("101", a.getString("AuditorID"));
    }

    // ---- rules ----

    @Test
    public void sectionPointsAndPercentLeaveNaOut() throws Exception {
        HomeActivity lHome = loginAs("auditor1", "pass1", "domain01", true);
        startAudit(lHome, "Store Operations Audit");
        // Section 1 answered "Yes" and "NA". The NA question's points count toward neither the
        // score nor the total.
        answerSection(lHome, 1, "Yes", "NA");
        Sections_Listing_Screen lSections = fragment(lHome, "Sections_Listing_Screen", Sections_Listing_Screen.class);
        assertEquals("5.0 out of 5.0 with 100.00%", text(row(lSections, 1), R.id.pointsScoredTV));
        // Both static lookups key on "112", the second section's id, and give 5 each.
        assertEquals("5", Sections_Listing_Screen.getSectionWisePrice("112"));
        assertEquals("5", Sections_Listing_Screen.getSectionWiseQusPrice("112"));
        // unanswered: nothing got out of nothing; the rows' colours follow the counts
        assertEquals("0.0 out of 0.0 with 0.00%", text(row(lSections, 0), R.id.pointsScoredTV));
        assertTrue(text(row(lSections, 1), R.id.noOfQuestTV).contains("Total Questions: 2"));
        // The "No" needs a comment, so Next is refused and the question screen stays open. The
        // comment is typed there before going back.
        answerSection(lHome, 0, "NA", "No");
        ((EditText) fragment(lHome, "Question_Screen", Question_Screen.class).getView().findViewById(R.id.qusCommentET)).setText("x");
        backToSections(lHome);
        lSections = fragment(lHome, "Sections_Listing_Screen", Sections_Listing_Screen.class);
        // Section 0: NA on the first 10-point question is left out, and "No" on the second earns 0
        // of 10, so 0 out of 10. Overall: 0/10 plus 5/5 plus nothing from section 2 gives 5 out of
        // 15, which is 33.33%.
        assertEquals("0.0 out of 10.0 with 0.00%", text(row(lSections, 0), R.id.pointsScoredTV));
        assertEquals("Score: 5 out of 15 (33.33%)", text(lSections.getView(), R.id.auditScoreTV));
    }

    @Test
    public void submitBlockedUntilEveryQuestionIsAnswered() throws Exception {
        HomeActivity lHome = loginAs("auditor1", "pass1", "domain01", true);
        startAudit(lHome, "Store Operations Audit");
        answerSection(lHome, 0, "Yes", "Yes");
        Sections_Listing_Screen lSections = fragment(lHome, "Sections_Listing_Screen", Sections_Listing_Screen.class);
        // Sections 1 and 2 are unanswered. The alert names the first unanswered question, which
        // opens section 1.
        click(lSections, R.id.submitAuditBtn);
        assertEquals("Please answer all the questions before submitting. Not answered: Are floors clean and dry?", alertMessage());
        // No submit request reached the server, and the attempt is still incomplete locally.
        assertFalse(mServer.log().toString().contains(Constant.mSubmitAuditMethod));
        assertEquals("No", attempts().get(0).getAsString("AUDIT_ISCOMPLETE"));
    }

    @Test
    public void requiredCommentBlocksSubmitInAppAndOnServer() throws Exception {
        HomeActivity lHome = loginAs("auditor1", "pass1", "domain01", true);
        startAudit(lHome, "Store Operations Audit");
        Question_Screen q = openSection(lHome, 0);
        choose(q, "Yes");
        click(q, R.id.nextBtn);
        choose(q, "Yes");
        // Prev goes back to the first question, and changing it to "No" makes a comment required
        // after the fact.
        click(q, R.id.prevBtn);
        choose(q, "No");
        click(q, R.id.nextBtn);
        assertEquals("Please enter a comment for this answer.", alertMessage());
        // Leaving with Back keeps "No" saved but without its comment. Submit later names the
        // question.
        backToSections(lHome); // Back leaves the question without its comment
        answerSection(lHome, 1, "Yes", "Yes");
        answerSection(lHome, 2, "Yes", "Yes");
        Sections_Listing_Screen lSections = fragment(lHome, "Sections_Listing_Screen", Sections_Listing_Screen.class);
        click(lSections, R.id.submitAuditBtn);
        assertEquals("Please enter a comment for: Is food stored at the right temperature?", alertMessage());
        assertFalse(mServer.log().toString().contains(Constant.mSubmitAuditMethod));

        // the server refuses such an audit too
        String lKey = lSections.getArguments().getString("CurrentAuditKey");
        String lToken = token();
        // buildBody assembles the submission from the local rows under the key. This posts exactly
        // what the app would have sent without its own check.
        JSONObject lBody = AuditSubmission.buildBody(mApp, lKey, "");
        JSONObject lReply = new JSONObject(Utility.postDataWithoutToken(mServer.getURL() + "/api/GRCAudit/" + Constant.mSubmitAuditMethod + "/" + lToken, lBody.toString()));
        assertEquals("false", lReply.getString("Success"));
        // The server refuses with Success "false" and the same message the app shows.
        assertEquals("Please enter a comment for: Is food stored at the right temperature?", lReply.getString("Message"));
    }

    // ---- saved attempts ----

    @Test
    public void attemptKeepsTheManagerOnShift() {
        // The three create methods take 18, 19 and 22 arguments. The 9th is kept as
        // MANAGER_ON_SHIFT and the 6th as AUDIT_MANAGER in every one, and the 13th, "101", makes
        // the rows visible to attempts().
        DataBase_Adapter lDb = new DataBase_Adapter(mApp).open();
        long a = lDb.createAttemptedAudit("11", "A", "1041", "Andheri Store", "Auditor", "Manager", "Asha Rao", "d", "9800000101",
                "No", "Open", "", "101", "", "", "", "", "u1");
        long b = lDb.createAttemptedAudit("11", "A", "1041", "Andheri Store", "Auditor", "Manager", "Asha Rao", "d", "9800000102",
                "No", "Open", "", "101", "", "", "", "", "u2", "{}");
        long c = lDb.createOfflineAttemptedAudit("11", "A", "1041", "Andheri Store", "Auditor", "Manager", "Asha Rao", "d", "9800000103",
                "No", "Open", "", "101", "", "", "", "", "u3", "{}", "", "", "");
        lDb.close();
        List<ContentValues> lRows = attempts();
        assertEquals("9800000101", byId(lRows, a).getAsString("MANAGER_ON_SHIFT"));
        assertEquals("9800000102", byId(lRows, b).getAsString("MANAGER_ON_SHIFT"));
        assertEquals("9800000103", byId(lRows, c).getAsString("MANAGER_ON_SHIFT"));
        assertEquals("Manager", byId(lRows, a).getAsString("AUDIT_MANAGER"));
    }

    @Test
    public void savedListShowsNameAndPhoneAndTheTappedRowsRole() throws Exception {
        HomeActivity lHome = loginAs("auditor1", "pass1", "domain01", true);
        // This row is inserted first and shows as row 0 of the list. Its purpose is "supervisor".
        insertAttempt("11", "Store Operations Audit", "supervisor", "Vikram Shah", "9800000102");
        insertAttempt("12", "Hygiene Audit", "Auditor", "Asha Rao", "9800000101");
        tapTile(lHome, "In Progress Audit");
        SaveAudit_Listing lSaved = fragment(lHome, "SaveAudit_Listing", SaveAudit_Listing.class);
        ListView lList = (ListView) lSaved.getView().findViewById(R.id.saveAuditLV);
        View lRow = lList.getAdapter().getView(0, null, lList);
        // The auditor line shows the evaluator's name with the phone number in parentheses.
        assertEquals("Vikram Shah (9800000102)", text(lRow, R.id.saveAuditAuditorTV));

        // the first row is the supervisor's: its role, not the last row's, goes with it
        lList.performItemClick(lRow, 0, 0);
        Sections_Listing_Screen lSections = fragment(lHome, "Sections_Listing_Screen", Sections_Listing_Screen.class);
        // The tapped row's purpose turns into IsSupervisor "yes" on the sections screen.
        assertEquals("yes", lSections.getArguments().getString("IsSupervisor"));
    }

    @Test
    public void plainAuditAfterSuperSectionAuditOpensItsSections() throws Exception {
        HomeActivity lHome = loginAs("auditor1", "pass1", "domain01", true);
        // The super-section template is inserted first and listed at position 0. The plain
        // template is listed at position 1.
        insertAttempt("12", "Hygiene Audit", "Auditor", "Asha Rao", "");
        insertAttempt("11", "Store Operations Audit", "Auditor", "Asha Rao", "");
        tapTile(lHome, "In Progress Audit");
        SaveAudit_Listing lSaved = fragment(lHome, "SaveAudit_Listing", SaveAudit_Listing.class);
        ListView lList = (ListView) lSaved.getView().findViewById(R.id.saveAuditLV);
        lList.performItemClick(null, 0, 0);
        // Row 0 opens the super-section screen. The pop brings the list back before the second
        // tap.
        assertEquals(Super_sections_fragment.class, fragment(lHome, "Sections_Listing_Screen", Fragment.class).getClass());
        lHome.getSupportFragmentManager().popBackStackImmediate();
        idle();
        lList.performItemClick(null, 1, 1);
        // The tag may briefly name no fragment or one without a view, so the wait checks both
        // before the class is compared.
        waitFor(() -> lHome.getSupportFragmentManager().findFragmentByTag("Sections_Listing_Screen") != null
                && lHome.getSupportFragmentManager().findFragmentByTag("Sections_Listing_Screen").getView() != null, 15000);
        Fragment f = lHome.getSupportFragmentManager().findFragmentByTag("Sections_Listing_Screen");
        assertEquals(Sections_Listing_Screen.class, f.getClass());
        // The plain template must open its own three sections, not the super-section screen left
        // from the first tap.
        assertEquals(3, ((ListView) f.getView().findViewById(R.id.sectionsLV)).getAdapter().getCount());
    }

    @Test
    public void failedTemplateReplyOpensNothing() throws Exception {
        HomeActivity lHome = loginAs("auditor1", "pass1", "domain01", true);
        insertAttempt("11", "Store Operations Audit", "Auditor", "Asha Rao", "");
        // The server has no template 99. Opening this attempt gets a refusal.
        insertAttempt("99", "Withdrawn Audit", "Auditor", "Asha Rao", "");
        tapTile(lHome, "In Progress Audit");
        SaveAudit_Listing lSaved = fragment(lHome, "SaveAudit_Listing", SaveAudit_Listing.class);
        ListView lList = (ListView) lSaved.getView().findViewById(R.id.saveAuditLV);
        // Opening the first attempt loads template 11, so a template is already held in memory
        // before the failing tap.
        lList.performItemClick(null, 0, 0);
        fragment(lHome, "Sections_Listing_Screen", Sections_Listing_Screen.class);
        lHome.getSupportFragmentManager().popBackStackImmediate();
        idle();

        // the previous audit is still in memory; a refused template must not open it
        lList.performItemClick(null, 1, 1);
        // The refusal shows as a toast. The container must still hold the saved-attempts list,
        // with no sections screen opened.
        waitFor(() -> "Audit template not found".equals(ShadowToast.getTextOfLatestToast()), 15000);
        assertEquals(lSaved, lHome.getSupportFragmentManager().findFragmentById(R.id.containerView));
    }

    // ---- helpers ----

    JSONObject lastAudit() {
        // The last row of the server's audits table as rows() returns it. Tests call this right
        // after a wait that saw a new row.
        List<JSONObject> lRows = mServer.rows("audits", null, null);
        return lRows.get(lRows.size() - 1);
    }

    /** An open attempt of auditor1 at Andheri Store, as the review screens or an earlier start leave one. */
    long insertAttempt(String pTemplateId, String pName, String pPurpose, String pEvaluator, String pPhone) {
        // The row is written for user 101 at store 1041 and is left incomplete and "Open", so both
        // attempts() and the In Progress tile list it. "u" plus the template id keeps the last
        // argument distinct per row.
        DataBase_Adapter lDb = new DataBase_Adapter(mApp).open();
        long lId = lDb.createAttemptedAudit(pTemplateId, pName, "1041", "Andheri Store", pPurpose, "", pEvaluator,
                "2026-12-17T10:00:00", pPhone, "No", "Open", "", "101", "Audit", "", "", "", "u" + pTemplateId);
        lDb.close();
        return lId;
    }

    static ContentValues byId(List<ContentValues> pRows, long pId) {
        for (ContentValues v : pRows) {
            // _id is compared as text, because ContentValues from the cursor holds it as a string.
            if (String.valueOf(pId).equals(v.getAsString("_id"))) {
                return v;
            }
        }
        // A missing row fails the test with the id instead of returning null.
        throw new AssertionError("no row " + pId);
    }

    void backToSections(HomeActivity pHome) {
        // A single pop, from a question screen back to its sections list.
        pHome.getSupportFragmentManager().popBackStackImmediate();
        idle();
    }

    /** Start Audit tile, Andheri Store down the business unit levels, the template, Start. */
    void startAudit(HomeActivity pHome, String pTemplate) {
        tapTile(pHome, "Start Audit");
        start(pHome, "Andheri Store", pTemplate);
    }

    /** On the start screen: a store of Sai Distributors down the levels, the template, Start. */
    void start(HomeActivity pHome, String pStore, String pTemplate) {
        // Store Operations Audit and the other templates used here all sit under this zone,
        // region, city and distributor. Only the store varies.
        Start_Audit_Screen lStart = fragment(pHome, "Start_Audit_Screen", Start_Audit_Screen.class);
        pickUnit(lStart, "West Zone", "Maharashtra", "Mumbai", "Sai Distributors", pStore);
        pick((Spinner) lStart.getView().findViewById(R.id.templateSpinner), pTemplate);
        lStart.getView().findViewById(R.id.startAuditBtn).performClick();
        // The next screen can be a sections list, a super-section list or a question screen. So
        // the wait accepts any attached fragment other than the start screen.
        waitFor(() -> {
            Fragment f = pHome.getSupportFragmentManager().findFragmentById(R.id.containerView);
            return f != null && f != lStart && f.getView() != null;
        }, 15000);
    }

    void pickUnit(Start_Audit_Screen pStart, String... pPath) {
        // Each level's spinner is tagged "BU_" plus the level name. The path is matched to levels
        // by position, so it may stop early but cannot have more than five parts.
        String[] lLevels = {"Zone", "Region", "City", "Distributor", "Outlet"};
        View lRoot = pStart.getView();
        // The outlet spinner exists only once every level spinner has been built.
        waitFor(() -> lRoot.findViewWithTag("BU_Outlet") != null, 15000);
        for (int i = 0; i < pPath.length; i++) {
            pick((Spinner) lRoot.findViewWithTag("BU_" + lLevels[i]), pPath[i]);
        }
    }

    void pick(Spinner pSpinner, String pText) {
        // Each level's items arrive after the level above is picked, so the wait is for the item,
        // not just the spinner.
        waitFor(() -> indexOf(pSpinner, pText) >= 0, 15000);
        int lPos = indexOf(pSpinner, pText);
        pSpinner.setSelection(lPos);
        // The listener is called directly so the pick takes effect at once. The idle then runs the
        // loading it posts for the next level.
        if (pSpinner.getOnItemSelectedListener() != null) {
            pSpinner.getOnItemSelectedListener().onItemSelected(pSpinner, null, lPos, lPos);
        }
        idle();
    }

    int indexOf(Spinner pSpinner, String pText) {
        Adapter a = pSpinner.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            // String.valueOf matches plain strings and also models such as ScduleModel, whose
            // toString() is the shown name.
            if (pText.equals(String.valueOf(a.getItem(i)))) {
                return i;
            }
        }
        // Also returned while the spinner has no adapter yet, which keeps pick's wait going.
        return -1;
    }

    void backToDashboard(HomeActivity pHome) {
        // A null name with the INCLUSIVE flag pops every back stack entry, leaving Home's
        // dashboard.
        pHome.getSupportFragmentManager().popBackStackImmediate(null, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        idle();
    }

    View row(Sections_Listing_Screen pScreen, int pPos) {
        ListView lList = (ListView) pScreen.getView().findViewById(R.id.sectionsLV);
        // The row is built fresh from the adapter, so this works even for rows the ListView has
        // not laid out.
        return lList.getAdapter().getView(pPos, null, lList);
    }

    /** Taps a section of the sections list; returns its question screen. */
    Question_Screen openSection(HomeActivity pHome, int pPos) {
        Sections_Listing_Screen lSections = fragment(pHome, "Sections_Listing_Screen", Sections_Listing_Screen.class);
        ListView lList = (ListView) lSections.getView().findViewById(R.id.sectionsLV);
        // The row's own view is passed, as a real tap would give it, then the question screen is
        // awaited.
        lList.performItemClick(lList.getAdapter().getView(pPos, null, lList), pPos, pPos);
        idle();
        return fragment(pHome, "Question_Screen", Question_Screen.class);
    }

    /** Answers the section's questions in order with these choices (no comments). */
    void answerSection(HomeActivity pHome, int pPos, String... pChoices) {
        // No comment is typed. A choice that needs one leaves the screen on that question instead
        // of moving on.
        Question_Screen q = openSection(pHome, pPos);
        for (String lChoice : pChoices) {
            choose(q, lChoice);
            click(q, R.id.nextBtn);
        }
    }

    void choose(Question_Screen q, String pChoice) {
        // The prefix makes the assertion say which choice text was missing.
        tapButton((ViewGroup) q.getView().findViewById(R.id.choicesRG), pChoice, "no choice ");
    }

    String checkedChoice(Question_Screen q) {
        RadioGroup lGroup = (RadioGroup) q.getView().findViewById(R.id.choicesRG);
        // With nothing checked the id is -1, no view matches, and null is returned.
        RadioButton lRB = (RadioButton) lGroup.findViewById(lGroup.getCheckedRadioButtonId());
        return lRB == null ? null : lRB.getText().toString();
    }

    void observe(Question_Screen q, String pTitle) {
        tapButton((ViewGroup) q.getView().findViewById(R.id.observationLayout), pTitle, "no observation ");
    }

    /** Taps the group's radio button or check box of that text. */
    void tapButton(ViewGroup pGroup, String pText, String pMissing) {
        for (int i = 0; i < pGroup.getChildCount(); i++) {
            // Every child is assumed to be a CompoundButton. Any other view in the group fails
            // with a ClassCastException.
            CompoundButton lButton = (CompoundButton) pGroup.getChildAt(i);
            if (pText.equals(lButton.getText().toString())) {
                // The match is on exact text. The first match is clicked, then the looper runs
                // what the click posted.
                lButton.performClick();
                idle();
                return;
            }
        }
        // No child with that text fails the test with the message prefix and the text.
        throw new AssertionError(pMissing + pText);
    }

    /** Add Photo: the camera intent goes out, the test hands back its picture as the camera's result. */
    void takePhoto(HomeActivity pHome, Question_Screen q) {
        click(q, R.id.cameraBtn);
        ShadowActivity.IntentForResult lSent = shadowOf(pHome).getNextStartedActivityForResult();
        assertNotNull(lSent);
        // Only the image-capture action is accepted here. The gallery path is tested separately
        // with ACTION_PICK.
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, lSent.intent.getAction());
        Bitmap lPicture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The bitmap travels in the "data" extra, where the camera's thumbnail result puts it.
        shadowOf(pHome).receiveResult(lSent.intent, Activity.RESULT_OK, new Intent().putExtra("data", lPicture));
        idle();
    }

    void click(Fragment pFragment, int pId) {
        // The view must exist in the fragment's layout. A wrong id fails with a
        // NullPointerException.
        pFragment.getView().findViewById(pId).performClick();
        idle();
    }

    String alertMessage() {
        // Reads the latest alert dialog shown in the process and fails when there was none.
        AlertDialog lDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(lDialog);
        return shadowOf(lDialog).getMessage().toString();
    }

    /** The attempt rows of auditor1. */
    List<ContentValues> attempts() {
        DataBase_Adapter lDb = new DataBase_Adapter(mApp).open();
        // Only rows of user id 101 are read, so attempts written under other users are not
        // counted.
        Cursor c = lDb.fetchAllAuditsByUser("101");
        List<ContentValues> lRows = new ArrayList<>();
        // An empty cursor gives an empty list. Copying each row into ContentValues lets the cursor
        // and database close before the assertions.
        if (c.moveToFirst()) {
            do {
                ContentValues v = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, v);
                lRows.add(v);
            } while (c.moveToNext());
        }
        c.close();
        lDb.close();
        return lRows;
    }

    static String col(Cursor c, String pName) {
        // getColumnIndexOrThrow fails loudly on a misspelled column instead of reading index -1.
        return c.getString(c.getColumnIndexOrThrow(pName));
    }
}
