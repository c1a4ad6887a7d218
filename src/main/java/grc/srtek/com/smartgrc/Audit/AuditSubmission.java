/*
 * Checks, packs and posts the finished audit of one attempt. submit calls missingAnswer and then
 * buildBody, marks the attempt complete and starts AsyncForSubmit, whose result decides whether
 * the attempt is deleted or reopened. The static helpers take an already open DataBase_Adapter
 * from their caller. Each method that opens one closes it in a finally block. Rows are chosen by
 * the attempt key together with the store and audit ids held in Constant, and the sections and
 * questions come from the Audit singleton.
 */
package grc.srtek.com.smartgrc.Audit;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import grc.srtek.com.smartgrc.Audit.Model.Audit;
import grc.srtek.com.smartgrc.Audit.Model.Question;
import grc.srtek.com.smartgrc.Audit.Model.Qus_Choice_Type;
import grc.srtek.com.smartgrc.Audit.Model.Section;
import grc.srtek.com.smartgrc.Audit.QuickAudit.Sections_Listing_Screen;
import grc.srtek.com.smartgrc.Audit.database.DataBase_Adapter;
import grc.srtek.com.smartgrc.Constant;
import grc.srtek.com.smartgrc.SmartGRCApplication;
import grc.srtek.com.smartgrc.Utility;

/**
 * Submits the audit of an attempt: refused (with an alert naming the question) until every
 * question is answered and has a comment where its choice requires one; then the attempt is marked
 * complete and the audit is posted (Constant.mSubmitAuditMethod) with its answers, observations,
 * comments and photos, in the shape the server hands audits back (auditEvalSection / questions /
 * auditEvalComments / attachments). Once the server keeps it, the attempt and its rows are removed
 * and the dashboard shows again. A refused post opens the attempt again (complete "No").
 */
public class AuditSubmission {

    Fragment mFragment;
    Context mContext;
    /**
     * mCurrentAuditKey selects the attempt in every lookup, update and delete. mServerAuditSyncKey
     * is sent as auditSynKey.
     */
    String mCurrentAuditKey, mServerAuditSyncKey;

    public AuditSubmission(Fragment pFragment, String pCurrentAuditKey, String pServerAuditSyncKey) {
        mFragment = pFragment;
        mContext = pFragment.getActivity();
        mCurrentAuditKey = pCurrentAuditKey;
        // A null sync key becomes "", so the body always carries a string there.
        mServerAuditSyncKey = pServerAuditSyncKey == null ? "" : pServerAuditSyncKey;
    }

    public void submit() {
        String lMissing = missingAnswer(mContext, mCurrentAuditKey);
        if (lMissing != null) {
            Utility.showAlert(lMissing, mContext);
            return;
        }
        JSONObject lBody;
        try {
            // The body is built before the attempt is marked complete, so a failure while building
            // leaves the stored attempt as it was.
            lBody = buildBody(mContext, mCurrentAuditKey, mServerAuditSyncKey);
        } catch (Exception e) {
            e.printStackTrace();
            Utility.showToast(Constant.sErrorSave, mContext);
            return;
        }
        // The flag is set before the post. A refused post sets it back to "No", and a failed
        // connection leaves it at "Yes".
        setComplete(mContext, mCurrentAuditKey, "Yes");
        new AsyncForSubmit().execute(lBody.toString());
    }

    static void setComplete(Context pContext, String pKey, String pComplete) {
        // Opens its own adapter and closes it even if the update throws.
        DataBase_Adapter lDatabase = new DataBase_Adapter(pContext);
        try {
            lDatabase.open();
            lDatabase.updateAttemptedAuditComplete(pKey, pComplete);
        } finally {
            lDatabase.close();
        }
    }

    /** {ANSWER_ID, ANSWER_POINT, UniqueID} of the answered question, or null. */
    static String[] answerOf(DataBase_Adapter pDatabase, Question q, String pKey) {
        String[] lAnswer = null;
        try {
            // Long.parseLong throws on a non-numeric id. The exception is caught below and null is
            // returned, so such a question counts as unanswered.
            Cursor c = pDatabase.fetchSpecificAuditQuestion(Long.parseLong(Constant.sStoreID), Long.parseLong(Constant.sAuditId),
                    Long.parseLong(q.getmSectionID()), Long.parseLong(q.getmQuestionId()), Long.parseLong(pKey));
            // Only the first row counts, and only when its QUESTION_ISCOMPLETE is "Yes" in any
            // case.
            if (c != null && c.moveToFirst() && "Yes".equalsIgnoreCase(c.getString(c.getColumnIndexOrThrow("QUESTION_ISCOMPLETE")))) {
                lAnswer = new String[]{c.getString(c.getColumnIndexOrThrow("ANSWER_ID")), c.getString(c.getColumnIndexOrThrow("ANSWER_POINT")),
                        c.getString(c.getColumnIndexOrThrow("UniqueID"))};
            }
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            // On any failure the result stays null: missingAnswer then reports the question as not
            // answered, and buildBody sends it with an empty answer and point.
            e.printStackTrace();
        }
        return lAnswer;
    }

    /** Free comments ("Custom") and observations ("system") of the question, as auditEvalComments. */
    static JSONArray commentsOf(DataBase_Adapter pDatabase, Question q, String pKey) throws Exception {
        JSONArray lComments = new JSONArray();
        Cursor c = pDatabase.fetchAllSpecificAuditComment(pKey, q.getmQuestionId());
        if (c != null && c.moveToFirst()) {
            do {
                String lText = c.getString(c.getColumnIndexOrThrow("COMMENT"));
                if (TextUtils.isEmpty(lText)) {
                    // Inside a do-while, continue jumps to the moveToNext() test, so an empty
                    // comment row is skipped without ending the loop.
                    continue;
                }
                boolean lCustom = "Custom".equalsIgnoreCase(c.getString(c.getColumnIndexOrThrow("COMMENT_TYPE")));
                JSONObject lObj = new JSONObject();
                lObj.put("questID", q.getmQuestionId());
                lObj.put("Comments", lText);
                lObj.put("OtherComments", "");
                // Custom rows are sent with id "0", which is the mark hasFreeComment looks for.
                // Observation rows keep their COMMENT_ID.
                lObj.put("OtherCommentsID", lCustom ? "0" : c.getString(c.getColumnIndexOrThrow("COMMENT_ID")));
                lComments.put(lObj);
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
        return lComments;
    }

    static boolean hasFreeComment(JSONArray pComments) {
        for (int i = 0; i < pComments.length(); i++) {
            // Returns true as soon as one entry came from a Custom row, which is what satisfies a
            // choice that requires a comment.
            if ("0".equals(pComments.optJSONObject(i).optString("OtherCommentsID"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * null when every question of the audit is answered, with a free comment where the chosen
     * choice says IsCmtReq; otherwise the message naming the first question missing one.
     */
    public static String missingAnswer(Context pContext, String pKey) {
        ArrayList<Section> lSections = Audit.getSingletonInstance().getmSectionsList();
        // An audit with no sections is refused before the database is opened.
        if (lSections == null || lSections.isEmpty()) {
            return "This audit has no questions.";
        }
        DataBase_Adapter lDatabase = new DataBase_Adapter(pContext);
        try {
            lDatabase.open();
            for (Section lSection : lSections) {
                ArrayList<Question> lQuestions = lSection.getmQuestionsList();
                // A section whose question list is null is skipped by the loop condition.
                for (int i = 0; lQuestions != null && i < lQuestions.size(); i++) {
                    Question q = lQuestions.get(i);
                    String[] lAnswer = answerOf(lDatabase, q, pKey);
                    if (lAnswer == null) {
                        return "Please answer all the questions before submitting. Not answered: " + q.getmQuestionText();
                    }
                    // The stored ANSWER_ID selects the choice. When no choice matches, the comment
                    // rule is not applied.
                    Qus_Choice_Type lChoice = Question_Screen.choiceOf(q, lAnswer[0]);
                    // Questions are checked in section order, and the first failure ends the
                    // check, so the message names one question only.
                    if (lChoice != null && Question_Screen.isYes(lChoice.getIsCmtReq()) && !hasFreeComment(commentsOf(lDatabase, q, pKey))) {
                        return "Please enter a comment for: " + q.getmQuestionText();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception is reported as the save error, which makes submit show an alert and
            // stop.
            return Constant.sErrorSave;
        } finally {
            lDatabase.close();
        }
        return null;
    }

    /** The request body: the audit in the shape the server hands audits back. */
    public static JSONObject buildBody(Context pContext, String pKey, String pSyncKey) throws Exception {
        Audit lAudit = Audit.getSingletonInstance();
        SmartGRCApplication lApp = (SmartGRCApplication) pContext.getApplicationContext();
        JSONObject lBody = new JSONObject();
        DataBase_Adapter lDatabase = new DataBase_Adapter(pContext);
        try {
            lDatabase.open();
            // These stay "" when no attempt row is found. The store name from Constant wins, and
            // the row's StoreName is used only when Constant's is empty.
            String lVisit = "", lUnique = "", lSchedule = "", lComment = "", lStoreName = Constant.sStoreName;
            Cursor c = lDatabase.fetchAttemptedAuditByUserIdAndAuditId(pKey, lApp.getUserID());
            if (c != null && c.moveToFirst()) {
                lVisit = c.getString(c.getColumnIndexOrThrow("AUDIT_DATE"));
                lUnique = c.getString(c.getColumnIndexOrThrow("uniqueID"));
                lSchedule = c.getString(c.getColumnIndexOrThrow("offline_schedule"));
                lComment = c.getString(c.getColumnIndexOrThrow("ADDITIONAL_COMMENT"));
                if (TextUtils.isEmpty(lStoreName)) {
                    lStoreName = c.getString(c.getColumnIndexOrThrow("StoreName"));
                }
            }
            if (c != null) {
                c.close();
            }
            // Only a date the app wrote (yyyy-MM-ddTHH:mm:ss) is sent; the server keeps its own otherwise
            lBody.put("auditSynKey", pSyncKey);
            lBody.put("uniqueID", lUnique == null ? "" : lUnique);
            // A null or differently shaped date sends "". Only text that starts with four digits,
            // a dash, two digits, a dash, two digits and "T" is sent as it is.
            lBody.put("auditVisitDate", lVisit != null && lVisit.matches("\\d{4}-\\d{2}-\\d{2}T.*") ? lVisit : "");
            lBody.put("ScheduleId", lSchedule == null ? "" : lSchedule);
            lBody.put("aduitAdditionalCmt", lComment == null ? "" : lComment);
            // sIsPer chooses "Pending Approval" over "Completed".
            lBody.put("audit_Status", Constant.sIsPer ? "Pending Approval" : "Completed");
            lBody.put("StoreStatus", "Open");
            lBody.put("auditMaster", new JSONObject().put("ID", Constant.sAuditId).put("Name", lAudit.getmAuditTitle()));
            lBody.put("BusinessUnit", new JSONObject().put("ID", Constant.sStoreID).put("name", lStoreName));
            lBody.put("auditEvaluator", new JSONObject().put("id", lApp.getUserID()).put("name", lApp.getUserName()));

            double lGot = 0, lTotal = 0;
            JSONArray lSecArr = new JSONArray();
            for (Section lSection : lAudit.getmSectionsList()) {
                String lGotStr = sectionSum(lDatabase, lSection.getmSectionId(), pKey, true);
                String lTotalStr = sectionSum(lDatabase, lSection.getmSectionId(), pKey, false);
                lGot += Sections_Listing_Screen.toDouble(lGotStr);
                lTotal += Sections_Listing_Screen.toDouble(lTotalStr);
                JSONArray lQusArr = new JSONArray();
                ArrayList<Question> lQuestions = lSection.getmQuestionsList();
                for (int i = 0; lQuestions != null && i < lQuestions.size(); i++) {
                    Question q = lQuestions.get(i);
                    String[] lAnswer = answerOf(lDatabase, q, pKey);
                    JSONObject lQus = new JSONObject();
                    lQus.put("iD", q.getmQuestionId());
                    lQus.put("name", q.getmQuestionText());
                    lQus.put("sectionID", lSection.getmSectionId());
                    // An unanswered question is still sent, with "" as answer and point.
                    lQus.put("answer", lAnswer == null ? "" : lAnswer[0]);
                    lQus.put("point", lAnswer == null ? "" : lAnswer[1]);
                    lQus.put("Totalpoint", Question_Screen.maxPoints(q));
                    lQus.put("actualQuestOrder", q.getmActualQuesOrder() == null ? "" : q.getmActualQuesOrder());
                    lQus.put("auditEvalComments", commentsOf(lDatabase, q, pKey));
                    // With no answer row, no stored ids are passed, so only the new images of the
                    // question are listed.
                    lQus.put("attachments", attachmentsOf(lDatabase, q, pKey, lAnswer == null ? "" : lAnswer[2]));
                    lQusArr.put(lQus);
                }
                lSecArr.put(new JSONObject().put("sectionID", lSection.getmSectionId()).put("sectionName", lSection.getmSectionText())
                        .put("pointGot", lGotStr).put("totalPoint", lTotalStr).put("questions", lQusArr));
            }
            lBody.put("auditEvalSection", lSecArr);
            lBody.put("auditPointGot", Sections_Listing_Screen.formatPoints(lGot));
            lBody.put("auditTotalPoint", Sections_Listing_Screen.formatPoints(lTotal));
            lBody.put("auditPercentage", Sections_Listing_Screen.percent(lGot, lTotal));
        } finally {
            lDatabase.close();
        }
        return lBody;
    }

    /**
     * Returns the first column of the points query, formatted, or "0" when the cursor is empty or
     * that column is NULL. pGot picks answered points over question points.
     */
    private static String sectionSum(DataBase_Adapter pDatabase, String pSectionId, String pKey, boolean pGot) {
        String lValue = "0";
        Cursor c = pGot ? pDatabase.fetchAnsPointsPerSection(pSectionId, Constant.sStoreID, Constant.sAuditId, pKey)
                : pDatabase.fetchQusPointsPerSection(pSectionId, Constant.sStoreID, Constant.sAuditId, pKey);
        if (c != null && c.moveToFirst() && !c.isNull(0)) {
            lValue = Sections_Listing_Screen.formatPoints(c.getDouble(0));
        }
        if (c != null) {
            c.close();
        }
        return lValue;
    }

    /**
     * The question's photos: those the server already holds (ids in the question row's UniqueID,
     * "uniqueId~id~name@...") by id, the new ones (AUDIT_QUESTION_IMAGE) with their content.
     */
    static JSONArray attachmentsOf(DataBase_Adapter pDatabase, Question q, String pKey, String pUniqueIds) throws Exception {
        JSONArray lList = new JSONArray();
        // For "u1~42~a.jpg@u2~~b.jpg", only id 42 is listed, because the second entry's id is
        // empty. An empty string splits to one blank entry with fewer than three parts, so it adds
        // nothing.
        for (String lEntry : (pUniqueIds == null ? "" : pUniqueIds).split("@")) {
            String[] lParts = lEntry.split("~");
            if (lParts.length >= 3 && !lParts[1].isEmpty()) {
                lList.put(new JSONObject().put("id", lParts[1]).put("name", lParts[2]).put("attachmentUniqueID", lParts[0]));
            }
        }
        Cursor c = pDatabase.fetchImagePerQues(pKey, q.getmQuestionId());
        if (c != null && c.moveToFirst()) {
            do {
                byte[] lBytes = c.getBlob(c.getColumnIndexOrThrow("IMAGE_BITMAP"));
                JSONObject lObj = new JSONObject();
                lObj.put("name", c.getString(c.getColumnIndexOrThrow("IMAGE_NAME")));
                lObj.put("attachmentUniqueID", c.getString(c.getColumnIndexOrThrow("UniqueID")));
                // NO_WRAP keeps the Base64 text on one line inside the JSON string, and a missing
                // blob is sent as "".
                lObj.put("fileContent", lBytes == null ? "" : Base64.encodeToString(lBytes, Base64.NO_WRAP));
                lList.put(lObj);
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
        return lList;
    }

    private class AsyncForSubmit extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {
            String lToken = ((SmartGRCApplication) mContext.getApplicationContext()).getToken();
            // The session token is the last segment of the URL path.
            return Utility.postDataWithoutToken(Constant.sURL + "/api/GRCAudit/" + Constant.mSubmitAuditMethod + "/" + lToken, params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);
            // On an empty result or a connection failure, the snackbar is shown and the attempt
            // keeps complete "Yes".
            if (TextUtils.isEmpty(result) || result.equalsIgnoreCase("Unable to connect")) {
                // Stays complete in "In Progress Audit", to be submitted again
                Utility.showSnackBar(mFragment.getView(), mContext, Utility.getVisibleFragment(mContext));
                return;
            }
            JSONArray lData = Utility.parseWebResponseAndGetDataArr(result, mContext);
            // A null data array means the server refused the audit, so the attempt is opened again
            // for editing.
            if (lData == null) {
                setComplete(mContext, mCurrentAuditKey, "No");
                return;
            }
            DataBase_Adapter lDatabase = new DataBase_Adapter(mContext);
            try {
                lDatabase.open();
                // Once accepted, the attempt is deleted by its key, so it no longer appears as
                // pending.
                lDatabase.deleteAttemptedAuditBySyncKey(mCurrentAuditKey);
            } finally {
                lDatabase.close();
            }
            String lMessage = "Audit is successfully submitted.";
            try {
                // The server's Message replaces the default text. If the result is not a JSON
                // object, the default is kept.
                lMessage = new JSONObject(result).optString("Message", lMessage);
            } catch (Exception ignored) {
            }
            Utility.showToast(lMessage, mContext);
            // The task can finish after the fragment is detached, so the back stack is cleared
            // only while the fragment is added. Popping inclusively from null empties the whole
            // back stack.
            if (mFragment.isAdded()) {
                mFragment.getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }
}
