/*
 * Pages through an ordered list of questions, built once from the Audit singleton's sections after
 * loadAudit runs, and shows the question at mIndex. Every tick, choice and photo is written to the
 * database as soon as it happens, while the comment is written only when the user leaves a
 * question (Prev, Next, Submit) or the fragment pauses. Each read or write opens mDatabase and
 * closes it again in a finally block, so helpers that themselves touch the database (storedAnswer,
 * photos, photoIds) must be called before a caller's own open, never between its open and close. A
 * photo request records its question id first, because the picture comes back later through
 * onActivityResult.
 */
package grc.srtek.com.smartgrc.Audit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import grc.srtek.com.smartgrc.Audit.Model.Audit;
import grc.srtek.com.smartgrc.Audit.Model.Question;
import grc.srtek.com.smartgrc.Audit.Model.Qus_Choice_Type;
import grc.srtek.com.smartgrc.Audit.Model.Qus_Observation;
import grc.srtek.com.smartgrc.Audit.Model.Section;
import grc.srtek.com.smartgrc.Audit.QuickAudit.Sections_Listing_Screen;
import grc.srtek.com.smartgrc.Audit.QuickAudit.Start_Audit_Screen;
import grc.srtek.com.smartgrc.Audit.database.DataBase_Adapter;
import grc.srtek.com.smartgrc.Constant;
import grc.srtek.com.smartgrc.HomeActivity;
import grc.srtek.com.smartgrc.R;
import grc.srtek.com.smartgrc.Utility;

/**
 * The questions of the audit in hand, one at a time with Prev / Next: the section's questions when
 * opened from Sections_Listing_Screen ("SectionID"), every question of the audit otherwise (the
 * flat screen SaveAudit_Listing opens). Each question shows its choices, its observations, a
 * comment (required when the chosen choice says IsCmtReq) and, where the question hasAttachment,
 * photos from the camera (the gallery when Constant.isGalleryEnable). Everything is kept at once
 * with DataBase_Adapter's answer, comment and image methods under the CurrentAuditKey. The flat
 * screen has Submit. A supervisor on a server audit (IsSupervisor and a ServerAuditSyncKey) sees
 * the answers read-only.
 */
public class Question_Screen extends Fragment {

    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result; any
     * other code is ignored there.
     */
    static final int REQUEST_CAMERA = 3101;
    static final int REQUEST_GALLERY = 3102;

    /**
     * Views and the database adapter are looked up or created once per onCreateView and reused for
     * every question shown.
     */
    View mRootView;
    Context mContext;
    TextView mSectionTV, mCountTV, mQuestionTV, mCommentLabelTV, mObservationLabelTV, mPhotoCountTV;
    RadioGroup mChoicesRG;
    LinearLayout mObservationLayout, mPhotoLayout, mAttachmentLayout;
    EditText mCommentET;
    Button mCameraBtn, mPrevBtn, mNextBtn, mSubmitBtn;
    DataBase_Adapter mDatabase;

    /**
     * Arguments default to "" when a key is absent; mCurrentAuditKey must parse as a long, or
     * every storage call fails inside its catch and returns empty data.
     */
    String mCurrentAuditKey, mServerAuditSyncKey, mIsSupervisor, mSectionId;
    boolean mReadOnly;
    /**
     * mIndex always stays between 0 and mQuestions.size() - 1, because only the Prev and Next
     * handlers change it and both check the bounds first.
     */
    ArrayList<Question> mQuestions = new ArrayList<>();
    int mIndex = 0;
    /**
     * Id of the question that asked for the last photo, kept because the camera or gallery result
     * arrives after the screen may have changed.
     */
    String mPhotoQusId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.question_screen, container, false);
        mContext = getActivity();
        mDatabase = new DataBase_Adapter(mContext);
        mSectionTV = (TextView) mRootView.findViewById(R.id.qusSectionTV);
        mCountTV = (TextView) mRootView.findViewById(R.id.qusCountTV);
        mQuestionTV = (TextView) mRootView.findViewById(R.id.questionTV);
        mChoicesRG = (RadioGroup) mRootView.findViewById(R.id.choicesRG);
        mObservationLabelTV = (TextView) mRootView.findViewById(R.id.observationLabelTV);
        mObservationLayout = (LinearLayout) mRootView.findViewById(R.id.observationLayout);
        mCommentLabelTV = (TextView) mRootView.findViewById(R.id.commentLabelTV);
        mCommentET = (EditText) mRootView.findViewById(R.id.qusCommentET);
        mAttachmentLayout = (LinearLayout) mRootView.findViewById(R.id.attachmentLayout);
        mCameraBtn = (Button) mRootView.findViewById(R.id.cameraBtn);
        mPhotoCountTV = (TextView) mRootView.findViewById(R.id.photoCountTV);
        mPhotoLayout = (LinearLayout) mRootView.findViewById(R.id.photoLayout);
        mPrevBtn = (Button) mRootView.findViewById(R.id.prevBtn);
        mNextBtn = (Button) mRootView.findViewById(R.id.nextBtn);
        mSubmitBtn = (Button) mRootView.findViewById(R.id.qusSubmitBtn);

        Bundle lArgs = getArguments();
        if (lArgs != null) {
            // With no arguments bundle at all these fields stay null, and isFlat then treats the
            // screen as flat, since TextUtils.isEmpty(null) is true.
            mCurrentAuditKey = lArgs.getString("CurrentAuditKey", "");
            mServerAuditSyncKey = lArgs.getString("ServerAuditSyncKey", "");
            mIsSupervisor = lArgs.getString("IsSupervisor", "");
            mSectionId = lArgs.getString("SectionID", "");
        }
        // Worked out once, before any view is filled, because showQuestion and leaveQuestion both
        // read it to decide whether editing and saving are allowed.
        mReadOnly = Sections_Listing_Screen.isReview(mIsSupervisor, mServerAuditSyncKey);
        Utility.setHeader((HomeActivity) mContext, "");
        // Must run before questionsToShow, which reads its sections and questions from
        // Audit.getSingletonInstance().
        Start_Audit_Screen.loadAudit(mContext, mCurrentAuditKey);
        mQuestions = questionsToShow();

        mPrevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Prev saves the comment without the required-comment check, so the user can
                // always step back; on the first question it does nothing beyond saving.
                if (leaveQuestion(false) && mIndex > 0) {
                    mIndex--;
                    showQuestion();
                }
            }
        });
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Next is refused while the chosen choice needs a comment and the comment box is
                // empty.
                if (!leaveQuestion(true)) {
                    return;
                }
                if (mIndex < mQuestions.size() - 1) {
                    mIndex++;
                    showQuestion();
                } else {
                    // The last question of a section goes back to the sections
                    Utility.popFragment((HomeActivity) mContext);
                }
            }
        });
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The comment is saved and checked first, so the submission reads the comment that
                // is currently typed in the box.
                if (leaveQuestion(true)) {
                    new AuditSubmission(Question_Screen.this, mCurrentAuditKey, mServerAuditSyncKey).submit();
                }
            }
        });
        mCameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePhoto();
            }
        });
        showQuestion();
        return mRootView;
    }

    /** Flat screens (no SectionID) show every question; the product screen always does. */
    protected boolean isFlat() {
        return TextUtils.isEmpty(mSectionId);
    }

    /**
     * Walks the sections in the singleton's order and adds each matching section's questions after
     * the previous ones. For example, sections A(q2,q1) and B(q3), all with an order, give
     * q1,q2,q3 when flat and q3 alone when mSectionId is B's id.
     */
    ArrayList<Question> questionsToShow() {
        ArrayList<Question> lList = new ArrayList<>();
        ArrayList<Section> lSections = Audit.getSingletonInstance().getmSectionsList();
        for (int i = 0; lSections != null && i < lSections.size(); i++) {
            Section lSection = lSections.get(i);
            if ((isFlat() || lSection.getmSectionId().equals(mSectionId)) && lSection.getmQuestionsList() != null) {
                // Sorting a copy leaves the section's own question list in its original order.
                ArrayList<Question> lQus = new ArrayList<>(lSection.getmQuestionsList());
                boolean lOrdered = true;
                for (Question q : lQus) {
                    lOrdered = lOrdered && q.getmQuestionOrder() != null;
                }
                // Sorting only happens when every question of the section has an order value; if
                // even one is null, the stored order is kept.
                if (lOrdered) {
                    Collections.sort(lQus, Question.StuOrderNo);
                }
                lList.addAll(lQus);
            }
        }
        return lList;
    }

    Question current() {
        return mQuestions.isEmpty() ? null : mQuestions.get(mIndex);
    }

    /**
     * Returns null when no section has the question's section id, and showQuestion then shows an
     * empty section label.
     */
    static Section sectionOf(Question pQuestion) {
        ArrayList<Section> lSections = Audit.getSingletonInstance().getmSectionsList();
        for (int i = 0; lSections != null && i < lSections.size(); i++) {
            if (lSections.get(i).getmSectionId().equals(pQuestion.getmSectionID())) {
                return lSections.get(i);
            }
        }
        return null;
    }

    void showQuestion() {
        final Question q = current();
        boolean lFlat = isFlat();
        // Submit appears on every question of an editable flat screen, even when the list is
        // empty.
        mSubmitBtn.setVisibility(lFlat && !mReadOnly ? View.VISIBLE : View.GONE);
        if (q == null) {
            mQuestionTV.setText("No questions");
            mPrevBtn.setVisibility(View.GONE);
            mNextBtn.setVisibility(View.GONE);
            return;
        }
        Section lSection = sectionOf(q);
        mSectionTV.setText(lSection == null ? "" : lSection.getmSectionText());
        mCountTV.setText("Question " + (mIndex + 1) + " of " + mQuestions.size());
        mQuestionTV.setText(q.getmQuestionText());

        // Choices, the stored one checked
        String lAnswerId = storedAnswer(q)[0];
        // The listener is removed before the group is cleared and rebuilt; otherwise clearing the
        // old check and checking the stored answer would call saveAnswer again, possibly for the
        // wrong question.
        mChoicesRG.setOnCheckedChangeListener(null);
        mChoicesRG.clearCheck();
        mChoicesRG.removeAllViews();
        ArrayList<Qus_Choice_Type> lChoices = q.getmQusChoiceList();
        for (int i = 0; lChoices != null && i < lChoices.size(); i++) {
            Qus_Choice_Type lChoice = lChoices.get(i);
            RadioButton lRB = new RadioButton(mContext);
            // RadioGroup.check works by view id, so each new button gets a unique generated id
            // before it is added.
            lRB.setId(View.generateViewId());
            lRB.setText(lChoice.getTitle());
            lRB.setTag(lChoice);
            lRB.setEnabled(!mReadOnly);
            mChoicesRG.addView(lRB);
            // The stored answer is checked while no listener is attached, so showing a saved
            // answer does not rewrite it.
            if (lChoice.getId() != null && lChoice.getId().equals(lAnswerId)) {
                mChoicesRG.check(lRB.getId());
            }
        }
        mChoicesRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                RadioButton lRB = (RadioButton) radioGroup.findViewById(id);
                // findViewById can return null for an id that is no longer in the group, and only
                // the newly checked button causes a save.
                if (lRB != null && lRB.isChecked()) {
                    saveAnswer(q, (Qus_Choice_Type) lRB.getTag());
                    showCommentLabel(q);
                }
            }
        });

        // Observations, the stored ones checked
        Set<String> lObserved = storedObservations(q);
        mObservationLayout.removeAllViews();
        ArrayList<Qus_Observation> lObservations = q.getmObservationNodelList();
        mObservationLabelTV.setVisibility(lObservations != null && !lObservations.isEmpty() ? View.VISIBLE : View.GONE);
        for (int i = 0; lObservations != null && i < lObservations.size(); i++) {
            final Qus_Observation lObs = lObservations.get(i);
            CheckBox lCB = new CheckBox(mContext);
            lCB.setText(lObs.getlTitle());
            lCB.setTag(lObs.getlID());
            // Stored ticks are set before the listener is attached, so restoring them causes no
            // database writes.
            lCB.setChecked(lObserved.contains(lObs.getlID()));
            lCB.setEnabled(!mReadOnly);
            lCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    saveObservation(q, lObs, b);
                }
            });
            mObservationLayout.addView(lCB);
        }

        mCommentET.setText(storedComment(q));
        mCommentET.setEnabled(!mReadOnly);
        showCommentLabel(q);

        // The section stays visible when photos already exist, even if the question does not ask
        // for attachments or the screen is read-only; only the camera button needs both
        // hasAttachment and editing.
        mAttachmentLayout.setVisibility(isYes(q.getmHasAttachment()) || !photos(q.getmQuestionId()).isEmpty() ? View.VISIBLE : View.GONE);
        mCameraBtn.setVisibility(isYes(q.getmHasAttachment()) && !mReadOnly ? View.VISIBLE : View.GONE);
        showPhotos(q);

        mPrevBtn.setVisibility(View.VISIBLE);
        mPrevBtn.setEnabled(mIndex > 0);
        boolean lLast = mIndex == mQuestions.size() - 1;
        mNextBtn.setText(lLast ? "Done" : "Next");
        // On the last question of a flat screen Next is hidden and Submit is the way out; on a
        // section screen it reads Done and pops back to the sections.
        mNextBtn.setVisibility(lLast && lFlat ? View.GONE : View.VISIBLE);
    }

    /**
     * Case-insensitive "yes" or "true", or exactly "1", count as yes; for example "YES" gives
     * true, while "0", "" and null give false.
     */
    static boolean isYes(String pValue) {
        return pValue != null && (pValue.equalsIgnoreCase("yes") || pValue.equalsIgnoreCase("true") || pValue.equals("1"));
    }

    void showCommentLabel(Question q) {
        // The label follows the answer stored in the database, not the button on screen, so it is
        // refreshed right after saveAnswer.
        Qus_Choice_Type lChoice = choiceOf(q, storedAnswer(q)[0]);
        boolean lRequired = lChoice != null && isYes(lChoice.getIsCmtReq());
        mCommentLabelTV.setText(lRequired ? "Comment (required)" : "Comment");
    }

    static Qus_Choice_Type choiceOf(Question q, String pChoiceId) {
        ArrayList<Qus_Choice_Type> lChoices = q.getmQusChoiceList();
        for (int i = 0; lChoices != null && i < lChoices.size(); i++) {
            if (lChoices.get(i).getId() != null && lChoices.get(i).getId().equals(pChoiceId)) {
                return lChoices.get(i);
            }
        }
        return null;
    }

    /**
     * Keeps the comment; moving on (pCheck) is refused while the chosen choice requires a comment
     * and there is none.
     */
    boolean leaveQuestion(boolean pCheck) {
        Question q = current();
        // Nothing is written on a read-only screen, and an empty list always allows moving on.
        if (q == null || mReadOnly) {
            return true;
        }
        // The trimmed text is what gets stored, so a comment of only spaces is stored as nothing
        // and does not satisfy a required comment.
        String lComment = mCommentET.getText().toString().trim();
        saveComment(q, lComment);
        Qus_Choice_Type lChoice = choiceOf(q, storedAnswer(q)[0]);
        if (pCheck && lChoice != null && isYes(lChoice.getIsCmtReq()) && lComment.isEmpty()) {
            Utility.showAlert("Please enter a comment for this answer.", mContext);
            return false;
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The attempt check stops a pause that happens after submission from writing a comment
        // back under an audit key whose attempt row is gone.
        if (current() != null && !mReadOnly && attemptExists()) {
            saveComment(current(), mCommentET.getText().toString().trim());
        }
    }

    /** False once a submitted audit's attempt is removed. */
    boolean attemptExists() {
        boolean lExists = false;
        try {
            mDatabase.open();
            // A key that does not parse throws, the catch leaves lExists false, and nothing is
            // saved.
            Cursor c = mDatabase.fetchSpecificAttemptedAudit(Long.parseLong(mCurrentAuditKey));
            lExists = c != null && c.getCount() > 0;
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.close();
        }
        return lExists;
    }

    /** The question's maximum: TotalPoints, else Points. */
    static String maxPoints(Question q) {
        // An empty or null TotalPoints falls back to Points; for example TotalPoints "" with
        // Points "5" gives "5".
        return TextUtils.isEmpty(q.getmTotalPoints()) ? q.getmPoints() : q.getmTotalPoints();
    }

    // ---------------- storage ----------------

    /** {ANSWER_ID, UniqueID} of the stored answer, or {"", ""}. */
    String[] storedAnswer(Question q) {
        String[] lAnswer = {"", ""};
        try {
            mDatabase.open();
            // Every id is parsed as a long; a missing or non-numeric store, audit, section or
            // question id throws here, and the method returns {"", ""}.
            Cursor c = mDatabase.fetchSpecificAuditQuestion(Long.parseLong(Constant.sStoreID), Long.parseLong(Constant.sAuditId),
                    Long.parseLong(q.getmSectionID()), Long.parseLong(q.getmQuestionId()), Long.parseLong(mCurrentAuditKey));
            if (c != null && c.moveToFirst()) {
                lAnswer[0] = Start_Audit_Screen.nonNull(c.getString(c.getColumnIndexOrThrow("ANSWER_ID")));
                lAnswer[1] = Start_Audit_Screen.nonNull(c.getString(c.getColumnIndexOrThrow("UniqueID")));
            }
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.close();
        }
        return lAnswer;
    }

    void saveAnswer(Question q, Qus_Choice_Type pChoice) {
        // photoIds opens and closes mDatabase itself, so it must run here, before this method
        // opens the database.
        String lMax = maxPoints(q);
        String lIds = photoIds(q);
        try {
            mDatabase.open();
            // Deleting first keeps at most one answer row per question, so changing the choice
            // replaces the old answer instead of adding to it.
            mDatabase.deleteAuditQuestion(Long.parseLong(Constant.sStoreID), Long.parseLong(Constant.sAuditId),
                    Long.parseLong(q.getmSectionID()), Long.parseLong(q.getmQuestionId()), Long.parseLong(mCurrentAuditKey));
            // The question's maximum is passed twice, and the row also keeps the current photo
            // ids, so a new answer does not lose the question's photos.
            mDatabase.createAuditQuestion(Constant.sStoreID, Constant.sAuditId, q.getmSectionID(), q.getmQuestionId(), lMax, lMax,
                    pChoice.getId(), pChoice.getPoints(), pChoice.getTitle(), isYes(q.getmHasAttachment()) ? "Yes" : "", "",
                    "Yes", mCurrentAuditKey, lIds);
        } catch (Exception e) {
            e.printStackTrace();
            // Only a failed save shows a toast; a failed read elsewhere just returns empty data.
            Utility.showToast(Constant.sErrorSave, mContext);
        } finally {
            mDatabase.close();
        }
    }

    /** The free comment (COMMENT_TYPE "Custom") of the question. */
    String storedComment(Question q) {
        StringBuilder lText = new StringBuilder();
        try {
            mDatabase.open();
            Cursor c = mDatabase.fetchAllSpecificAuditComment(mCurrentAuditKey, q.getmQuestionId());
            if (c != null && c.moveToFirst()) {
                do {
                    // Only Custom rows are joined, one per line, so two rows "a" and "b" come back
                    // as "a\nb".
                    if ("Custom".equalsIgnoreCase(c.getString(c.getColumnIndexOrThrow("COMMENT_TYPE")))) {
                        lText.append(lText.length() > 0 ? "\n" : "").append(c.getString(c.getColumnIndexOrThrow("COMMENT")));
                    }
                } while (c.moveToNext());
            }
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.close();
        }
        return lText.toString();
    }

    void saveComment(Question q, String pComment) {
        // An unchanged comment is not written again; this also keeps Prev and Next from rewriting
        // rows when nothing changed.
        if (pComment.equals(storedComment(q))) {
            return;
        }
        try {
            mDatabase.open();
            // Every Custom row of the question is deleted and at most one is created, so several
            // stored rows become one, and clearing the box deletes the comment.
            mDatabase.deleteCustomAuditComment(mCurrentAuditKey, q.getmSectionID(), q.getmQuestionId());
            if (!pComment.isEmpty()) {
                mDatabase.createAuditComment(Constant.sStoreID, Constant.sAuditId, q.getmSectionID(), q.getmQuestionId(),
                        mCurrentAuditKey, pComment, "Custom", "0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.close();
        }
    }

    /** Ids of the observations (COMMENT_TYPE "system") kept for the question. */
    Set<String> storedObservations(Question q) {
        Set<String> lIds = new HashSet<>();
        try {
            mDatabase.open();
            Cursor c = mDatabase.fetchSpecificAuditComment(mCurrentAuditKey, q.getmQuestionId());
            if (c != null && c.moveToFirst()) {
                do {
                    // Only the ids are collected, so a duplicate row for the same observation has
                    // no effect on which boxes are ticked.
                    lIds.add(c.getString(c.getColumnIndexOrThrow("COMMENT_ID")));
                } while (c.moveToNext());
            }
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.close();
        }
        return lIds;
    }

    void saveObservation(Question q, Qus_Observation pObs, boolean pChecked) {
        try {
            mDatabase.open();
            // Deleting before creating keeps one row per ticked observation; unticking just
            // deletes it.
            mDatabase.deleteSingleAuditComment(mCurrentAuditKey, q.getmQuestionId(), pObs.getlID());
            if (pChecked) {
                mDatabase.createAuditComment(mCurrentAuditKey, pObs.getlTitle(), pObs.getlID(), q.getmQuestionId(), Constant.sStoreID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.close();
        }
    }

    // ---------------- photos ----------------

    void takePhoto() {
        Question q = current();
        if (q == null) {
            return;
        }
        // Saved before the intent starts, because onActivityResult needs to know which question
        // the picture belongs to.
        mPhotoQusId = q.getmQuestionId();
        try {
            if (Constant.isGalleryEnable) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
            } else {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
            }
        } catch (Exception e) {
            Utility.showToast("No camera available.", mContext);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, missing data and results from other requests are dropped without a
        // message.
        if (resultCode != Activity.RESULT_OK || data == null || TextUtils.isEmpty(mPhotoQusId)
                || (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY)) {
            return;
        }
        Bitmap lBitmap = null;
        try {
            if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
                // A capture intent with no output file returns its picture as a small bitmap in
                // the "data" extra.
                lBitmap = (Bitmap) data.getExtras().get("data");
            } else if (data.getData() != null) {
                Uri lUri = data.getData();
                BitmapFactory.Options lOpts = new BitmapFactory.Options();
                // The first decode only reads the image size; the stream is read to its end, so it
                // is opened again for the real decode.
                lOpts.inJustDecodeBounds = true;
                InputStream lIn = mContext.getContentResolver().openInputStream(lUri);
                BitmapFactory.decodeStream(lIn, null, lOpts);
                if (lIn != null) {
                    lIn.close();
                }
                int lMaxSide = Math.max(mContext.getResources().getDisplayMetrics().widthPixels,
                        mContext.getResources().getDisplayMetrics().heightPixels);
                lOpts.inSampleSize = 1;
                // Halves the image until its longer side fits the screen's longer side, using
                // integer division; for example 4000x3000 with a 1920 limit gives 4000/1 and
                // 4000/2 = 2000, both over, then 4000/4 = 1000, so inSampleSize is 4.
                while (Math.max(lOpts.outWidth, lOpts.outHeight) / lOpts.inSampleSize > lMaxSide) {
                    lOpts.inSampleSize *= 2;
                }
                lOpts.inJustDecodeBounds = false;
                lIn = mContext.getContentResolver().openInputStream(lUri);
                lBitmap = BitmapFactory.decodeStream(lIn, null, lOpts);
                if (lIn != null) {
                    lIn.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Covers a failed decode, a missing extra and any exception above, all with the same
        // toast.
        if (lBitmap == null) {
            Utility.showToast("Unable to read the photo.", mContext);
            return;
        }
        addPhoto(mPhotoQusId, lBitmap);
    }

    /** Keeps the photo (JPEG) with the question as not yet uploaded ("offline"). */
    void addPhoto(String pQusId, Bitmap pBitmap) {
        ByteArrayOutputStream lOut = new ByteArrayOutputStream();
        // JPEG at quality 80; the file name is built from the question id and the current time,
        // for example IMG_42_ followed by the milliseconds.
        pBitmap.compress(Bitmap.CompressFormat.JPEG, 80, lOut);
        String lName = "IMG_" + pQusId + "_" + System.currentTimeMillis() + ".jpg";
        try {
            mDatabase.open();
            mDatabase.insertImagePerQuestion(mCurrentAuditKey, lName, lOut.toByteArray(), "offline", pQusId, UUID.randomUUID().toString(), "");
        } finally {
            mDatabase.close();
        }
        Question q = current();
        // The question row's photo list is updated only while that question is still on screen;
        // otherwise only the image row is stored.
        if (q != null && q.getmQuestionId().equals(pQusId)) {
            // Runs after the insert and after the close above, so the new photo is already in the
            // list it reads.
            String lIds = photoIds(q);
            try {
                mDatabase.open();
                mDatabase.updateUniqueIDInQuesTable(lIds, mCurrentAuditKey, pQusId);
            } finally {
                mDatabase.close();
            }
            showPhotos(q);
            mAttachmentLayout.setVisibility(View.VISIBLE);
        }
    }

    /** {name, bytes, uniqueId, postId} of each photo of the question. */
    ArrayList<Object[]> photos(String pQusId) {
        ArrayList<Object[]> lList = new ArrayList<>();
        try {
            mDatabase.open();
            Cursor c = mDatabase.fetchImagePerQues(mCurrentAuditKey, pQusId);
            if (c != null && c.moveToFirst()) {
                do {
                    lList.add(new Object[]{c.getString(c.getColumnIndexOrThrow("IMAGE_NAME")), c.getBlob(c.getColumnIndexOrThrow("IMAGE_BITMAP")),
                            c.getString(c.getColumnIndexOrThrow("UniqueID")), c.getString(c.getColumnIndexOrThrow("image_Post_ID"))});
                } while (c.moveToNext());
            }
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.close();
        }
        return lList;
    }

    /**
     * The question row's UniqueID: "uniqueId~postId~name" of each photo, joined by "@". Entries of
     * photos the server already holds (a postId, as the drill-down stores them) are kept.
     */
    String photoIds(Question q) {
        StringBuilder lIds = new StringBuilder();
        // An empty stored value splits to one empty entry with one part, so it is skipped. Entries
        // with three parts and a non-empty postId are kept; for example "a~p1~x.jpg@b~~y.jpg"
        // keeps only "a~p1~x.jpg".
        for (String lEntry : storedAnswer(q)[1].split("@")) {
            String[] lParts = lEntry.split("~");
            if (lParts.length >= 3 && !lParts[1].isEmpty()) {
                lIds.append(lIds.length() > 0 ? "@" : "").append(lEntry);
            }
        }
        for (Object[] lPhoto : photos(q.getmQuestionId())) {
            // Photos from the image table are added next, with a null postId written as empty; a
            // photo b named y.jpg with no post id becomes "b~~y.jpg".
            lIds.append(lIds.length() > 0 ? "@" : "").append(lPhoto[2]).append("~").append(lPhoto[3] == null ? "" : lPhoto[3]).append("~").append(lPhoto[0]);
        }
        return lIds.toString();
    }

    void showPhotos(Question q) {
        mPhotoLayout.removeAllViews();
        ArrayList<Object[]> lPhotos = photos(q.getmQuestionId());
        for (Object[] lPhoto : lPhotos) {
            byte[] lBytes = (byte[]) lPhoto[1];
            ImageView lImage = new ImageView(mContext);
            // Thumbnails are 160 by 160 raw pixels, and each stored photo is decoded whole from
            // its bytes; a row with no bytes still adds an empty view and counts toward the total.
            lImage.setLayoutParams(new LinearLayout.LayoutParams(160, 160));
            lImage.setPadding(4, 4, 4, 4);
            lImage.setContentDescription((String) lPhoto[0]);
            if (lBytes != null) {
                lImage.setImageBitmap(BitmapFactory.decodeByteArray(lBytes, 0, lBytes.length));
            }
            mPhotoLayout.addView(lImage);
        }
        mPhotoCountTV.setText("Photos: " + lPhotos.size());
    }
}
