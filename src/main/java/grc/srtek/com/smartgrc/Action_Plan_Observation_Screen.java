/*
 * Shows the observations of one action plan one question at a time, lets the user type a required
 * action and optionally a target date for each question, and then submits or rejects the plan to
 * the server. setDataOnScreen flattens the sections of the shared ActionPlan_AuditModel into
 * mQuestionlist, and count marks the question on screen. onNext, onPrev, Submit and Reject each
 * first call saveRequiredAction, which stores the current text and date in the local database
 * under action plan, question and user. setDataAccordingToIndex draws a question from the model
 * and then overlays any locally saved values. On Submit or Reject the saved rows are read back
 * into the model's JSON and posted by an AsyncTask; on success the local rows are deleted and the
 * app returns to the dashboard. Attachment links download a Base64 body, write it to a file and
 * open it in an external viewer.
 */
package grc.srtek.com.smartgrc;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;


import grc.srtek.com.smartgrc.Audit.Model.AttachmentModel;
import grc.srtek.com.smartgrc.Audit.Model.Question;
import grc.srtek.com.smartgrc.Audit.Model.Qus_Observation;
import grc.srtek.com.smartgrc.Audit.Model.Section;
import grc.srtek.com.smartgrc.Audit.database.DataBase_Adapter;
import grc.srtek.com.smartgrc.model.ActionPlan_AuditModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Fragment that holds all its state in fields, so navigation, local saving and posting all work on
 * the same count and mQuestionlist.
 */
@SuppressWarnings("ALL")
public class Action_Plan_Observation_Screen extends Fragment {
    /**
     * The inflated layout; the post tasks also use it as the anchor for their connection-error
     * snackbars.
     */
    View mRootView;
    /**
     * Set from getActivity() in onCreateView; later cast to HomeActivity when the server reports
     * an expired session.
     */
    Context mContext;

    RelativeLayout mMainLayout, mFullAttachmentLayout;

    ImageView mHomeIV, mCommentIV, mObservationIV, mCancelIV, mFullIMageIV;
    TextView mQusCountTV, mQusQusOrderTV, mQusTitleTV, mCommentsTV, mObservationTV, mNextTV, mAnswerTV, mPrevTV, mEvidenceTV, mRGMActionTV, mReqActionLabel, mTargetDateTV;
    EditText mRequiredActionET;
    Button mSubmitBtn, mRejectBtn;
    LinearLayout mEvidencelayout, mTargetDateLayout;

    /**
     * mToken goes into the path of every request URL. mActionPlanId and mUserId are parsed with
     * Long.valueOf for every database key, so a non-numeric value makes the save or fetch throw,
     * and the surrounding catch swallows it. mTitle is the name used for a downloaded attachment
     * file.
     */
    String mToken, mUserId, mUserType, mActionPlanId, mItemName, mHeader, mTitle;
    /**
     * Index into mQuestionlist of the question on screen. It starts at 0, onNext raises it, onPrev
     * lowers it, and Submit and Reject save the question at this index.
     */
    int count = 0;
    /**
     * Shared singleton: its section list feeds the screen, and its JSON data array is edited in
     * place and posted.
     */
    ActionPlan_AuditModel mAuditModel;
    /**
     * All non-null questions of all sections in section order and then question order; null until
     * setDataOnScreen runs with a non-null section list.
     */
    ArrayList<Question> mQuestionlist;
    PhotoViewAttacher photoViewAttacher;
    LinearLayout mAttachmentLayout;
    DataBase_Adapter mDatabase;
    /**
     * Scratch copy of the date field's text, read just before each save.
     */
    String mTargetDate = "";
    /**
     * True when Submit acts as an approval; only then is the server's target date copied into the
     * date field.
     */
    boolean isApprovalReq = false;
    /**
     * Receives the picked year, month and day; only the date listener writes it.
     */
    Calendar myCalendar = Calendar.getInstance();

    /**
     * Writes the picked date into the target date field as day/month/year. Nothing is zero padded,
     * so single-digit days and months show as one character.
     */
    DatePickerDialog.OnDateSetListener targetdate = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // DatePicker and Calendar both count months from 0, so the calendar is set with the
            // raw value and the text gets the value plus one (January, 0, is shown as 1).
            monthOfYear = monthOfYear + 1;
            String startdate = dayOfMonth + "/"
                    + (monthOfYear) + "/" + year;
            // Both branches replace the field's text with the picked date.
            if (TextUtils.isEmpty(mTargetDateTV.getText())) {
                mTargetDateTV.setText(dayOfMonth + "/" + (monthOfYear)
                        + "/" + year);
            } else {
                String name = mTargetDateTV.getText().toString();

                mTargetDateTV.setText(dayOfMonth + "/" + (monthOfYear)
                        + "/" + year);
            }

        }
    };

    /**
     * Builds the screen in a fixed order. Views are found first, then arguments and session values
     * are read, buttons are set for the user's role, the questions are drawn, and the click
     * listeners are attached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.action_plan_observation, container, false);
        mContext = getActivity();
        // Must run before any button or text view is touched below, since every view field stays
        // null until it is found here.
        instantiateViews();

        // The arguments carry the action plan id, the item name that later picks the post
        // endpoint, and an optional Header that sets the mode. Without a Header, mHeader stays
        // null and every check on it goes through TextUtils.isEmpty first.
        if (getArguments() != null) {
            mActionPlanId = getArguments().getString("ActionPlanId");
            mItemName = getArguments().getString("ItemName");
            if (getArguments().getString("Header") != null) {
                mHeader = getArguments().getString("Header");
            }
        }

        // Token, user id and user type for the current session come from the application object.
        SmartGRCApplication lApp = (SmartGRCApplication) mContext.getApplicationContext();

        if (lApp != null) {
            mToken = lApp.getToken();
            mUserId = lApp.getUserID();
            mUserType = lApp.getUserType();
        }

        mAuditModel = ActionPlan_AuditModel.getSingletonInstance();
        // A missing user type falls back to "Auditor", which takes the last branch below, where
        // Submit reads as an approval.
        if (TextUtils.isEmpty(mUserType)) {
            mUserType = "Auditor";
        }

        // Three cases. A GSM user under the "Pending Approval" header approves, a GSM user under
        // any other header submits, and any other user type approves. Reject starts hidden in
        // every case; onNext and setDataAccordingToIndex may show it on the last question.
        if (mUserType.equalsIgnoreCase("GSM") && !TextUtils.isEmpty(mHeader) && mHeader.equalsIgnoreCase("Pending Approval")) {
            mSubmitBtn.setText(getResources().getString(R.string.Approve_action_plan));
            isApprovalReq = true;
            mRejectBtn.setVisibility(View.GONE);
        } else if (mUserType.equalsIgnoreCase("GSM")) {
            mSubmitBtn.setText(getResources().getString(R.string.Submit_action_plan));
            mRejectBtn.setVisibility(View.GONE);
            isApprovalReq = false;
        } else {
            mSubmitBtn.setText(getResources().getString(R.string.Approve_action_plan));
            isApprovalReq = true;
            mRejectBtn.setVisibility(View.GONE);
        }

        // The "waiting approval" header makes the screen read-only. Both buttons are hidden here
        // and after every later visibility change, and saveRequiredAction stores nothing in this
        // mode.
        if (!TextUtils.isEmpty(mHeader) && mHeader.equalsIgnoreCase("waiting approval")) {
            mSubmitBtn.setVisibility(View.GONE);
            mRejectBtn.setVisibility(View.GONE);
        }

        // The cross icon only hides the full-screen attachment overlay; it does not change the
        // question shown.
        if (mCancelIV != null) {
            mCancelIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (mFullAttachmentLayout.getVisibility() == View.VISIBLE) {
                            mFullAttachmentLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }

        // Without a model nothing is drawn and mQuestionlist stays null.
        if (mAuditModel != null) {
            setDataOnScreen();
        }

        // Next needs a non-empty required action. The field may already hold text from the
        // server's RGM action or from a locally saved row, so a question can pass without typing.
        if (mNextTV != null) {
            mNextTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (TextUtils.isEmpty(mRequiredActionET.getText())) {
                            Utility.showToast("Enter required action..", mContext);
                        } else {
                            onNext();
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }

        if (mPrevTV != null) {
            mPrevTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        onPrev();
                    } catch (Exception e) {
                    }
                }
            });
        }

        // Home swaps in the dashboard without popping the back stack and without posting. Rows
        // already saved locally stay in the database.
        if (mHomeIV != null) {
            mHomeIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        Dashboard_Home_Fragment frag = new Dashboard_Home_Fragment();
                        fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                        fragmentTransaction.replace(R.id.containerView, frag, "Dashboard_Home_Fragment").commit();
                    } catch (Exception e) {
                    }
                }
            });
        }

        // Submit saves the current question before posting, because the background task builds the
        // JSON from the database and not from the field. Questions never saved have no row and are
        // sent with empty strings.
        if (mSubmitBtn != null) {
            mSubmitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (TextUtils.isEmpty(mRequiredActionET.getText())) {
                            Utility.showToast("Enter required action..", mContext);
                        } else {

                            // If mQuestionlist is null, this throws, the catch swallows it and
                            // nothing is posted.
                            Question lCurrentQues = mQuestionlist.get(count);
                            if (lCurrentQues != null) {
                                saveRequiredAction(lCurrentQues.getmQuestionId());
                            }
                            new AsyncForPostRequest().execute("");

                        }
                    } catch (Exception e) {
                    }
                }
            });
        }

        // Reject only opens the comment popup; saving and posting happen from the popup's own
        // submit button.
        if (mRejectBtn != null) {
            mRejectBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (TextUtils.isEmpty(mRequiredActionET.getText())) {
                            Utility.showToast("Enter required action..", mContext);
                        } else {
                            openpopUp();
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }

        // The picker opens on today's date. setMinDate with the current time keeps earlier days
        // from being picked, and setError(null) clears any error shown on the field.
        if (mTargetDateTV != null) {
            mTargetDateTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        mTargetDateTV.setError(null);
                        Calendar calendar = Calendar.getInstance();
                        int yy = calendar.get(Calendar.YEAR);
                        int mm = calendar.get(Calendar.MONTH);
                        int dd = calendar.get(Calendar.DAY_OF_MONTH);
                        DatePickerDialog lDatePickerDialog = new DatePickerDialog(getActivity(),
                                targetdate, yy, mm, dd);
                        lDatePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
                        lDatePickerDialog.show();
                    } catch (Exception e) {
                    }
                }
            });
        }

        return mRootView;
    }


    /**
     * Flattens the model's sections into one list and draws the question at count. For example,
     * sections with 3 and 2 questions give 5 entries, and index 3 is the first question of the
     * second section.
     */
    private void setDataOnScreen() {
        try {
            ArrayList<Section> mSectionList = mAuditModel.getmSectionsList();
            if (mSectionList != null) {
                // A new list is built on each call, so calling this again does not add duplicates.
                mQuestionlist = new ArrayList<>();
                for (int i = 0; i < mSectionList.size(); i++) {
                    Section lSectionmodel = mSectionList.get(i);
                    if (lSectionmodel != null) {
                        ArrayList<Question> lQusList = lSectionmodel.getmQuestionsList();
                        if (lQusList != null) {
                            for (int j = 0; j < lQusList.size(); j++) {
                                Question lQuestion = lQusList.get(j);
                                if (lQuestion != null) {
                                    mQuestionlist.add(lQuestion);
                                }
                            }
                        }
                    }
                }
            }
            // Runs even when the section list is null; then the list stays as it was and only the
            // required action field is cleared.
            setDataAccordingToIndex(count);
        } catch (Exception e) {
        }
    }

    /**
     * Saves the current question, moves forward one, and sets the buttons for the new position
     * before drawing it. With 3 questions: count 0 becomes 1, which is not the last index 2, so
     * Submit is hidden and Next shown; count 1 becomes 2, so Submit shows and Next is hidden.
     */
    private void onNext() {
        try {
            // When the list is null or count is already past the end, nothing is saved and only
            // Submit is shown again, unless the screen is in "waiting approval" mode.
            if (mQuestionlist != null && count < mQuestionlist.size()) {
                Question lCurrentQues = mQuestionlist.get(count);
                if (lCurrentQues != null) {
                    saveRequiredAction(lCurrentQues.getmQuestionId());
                }
                count++;
                // The test uses the new count, so reaching the last question is what shows Submit
                // and hides Next.
                if (count == mQuestionlist.size() - 1) {
                    mSubmitBtn.setVisibility(View.VISIBLE);
                    // Reject visibility on the last question: a GSM user sees it only under
                    // "Pending Approval", and any other user type always sees it.
                    if (mUserType.equalsIgnoreCase("GSM") && !TextUtils.isEmpty(mHeader) && mHeader.equalsIgnoreCase("Pending Approval")) {
                        mRejectBtn.setVisibility(View.VISIBLE);
                    } else if (mUserType.equalsIgnoreCase("GSM")) {
                        mRejectBtn.setVisibility(View.GONE);
                    } else {
                        mRejectBtn.setVisibility(View.VISIBLE);
                    }

                    if (!TextUtils.isEmpty(mHeader) && mHeader.equalsIgnoreCase("waiting approval")) {
                        mSubmitBtn.setVisibility(View.GONE);
                        mRejectBtn.setVisibility(View.GONE);
                    }
                    mNextTV.setVisibility(View.GONE);
                } else {
                    mSubmitBtn.setVisibility(View.GONE);
                    mNextTV.setVisibility(View.VISIBLE);

                }
                // After the increment count is at most the list size. If it equals the size, the
                // screen is not redrawn; for example, with 3 questions a count of 2 becomes 3,
                // which fails the check.
                if (count <= mQuestionlist.size() - 1) {
                    setDataAccordingToIndex(count);
                }
            } else {
                // The "waiting approval" check comes after Submit is shown so it can hide it
                // again.
                mSubmitBtn.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(mHeader) && mHeader.equalsIgnoreCase("waiting approval")) {
                    mSubmitBtn.setVisibility(View.GONE);
                    mRejectBtn.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stores the field text and the date for one question by deleting the row for this plan,
     * question and user and then inserting a new one, all in one open and close of the database.
     * Fetches read the last row a query returns.
     */
    private void saveRequiredAction(String lQusId) {
        try {
            // Nothing is written in "waiting approval" mode, so a read-only plan leaves no local
            // rows.
            if (TextUtils.isEmpty(mHeader) || !mHeader.equalsIgnoreCase("waiting approval")) {


                if (mDatabase == null) {
                    mDatabase = new DataBase_Adapter(mContext);
                }
                // The date is read before the database work because the field is cleared right
                // after the insert.
                if (mTargetDateTV != null) {
                    mTargetDate = mTargetDateTV.getText().toString();
                }

                mDatabase.open();
                mDatabase.deleteRequiredActionObservation(Long.valueOf(mActionPlanId), Long.valueOf(lQusId), Long.valueOf(mUserId));
                // The target date is taken from the screen field on every save (empty when the
                // field is empty), and the field is cleared after it, so no date carries over.
                mDatabase.createAuditObservationAction(Long.valueOf(mActionPlanId), Long.valueOf(lQusId), Long.valueOf("0"), mTargetDate, mRequiredActionET.getText().toString(), Long.valueOf(mUserId));
                mDatabase.close();
                if (mTargetDateTV != null) {
                    mTargetDateTV.setText("");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Steps back one question. On the first question count stays 0 and the toast tells the user;
     * Submit and Reject are hidden on every backward step.
     */
    private void onPrev() {
        try {
            if (count > 0) {
                // The question being left is saved before count drops, so its text is back when
                // the user returns to it.
                Question lCurrentQues = mQuestionlist.get(count);
                if (lCurrentQues != null) {
                    saveRequiredAction(lCurrentQues.getmQuestionId());
                }
                count--;
                // Stepping back always leaves at least one question ahead, so Next is shown again
                // and Submit and Reject wait until the last question is reached.
                mNextTV.setVisibility(View.VISIBLE);
                mSubmitBtn.setVisibility(View.GONE);
                mRejectBtn.setVisibility(View.GONE);
                setDataAccordingToIndex(count);
            } else {
                count = 0;
                Utility.showToast("This is first observation", mContext);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Draws the question at index. The field is cleared first so the previous question's text does
     * not stay. It is then filled from the server's RGM action and finally from the local row.
     */
    private void setDataAccordingToIndex(int index) {
        try {
            mRequiredActionET.setText("");
            if (mQuestionlist != null) {
                // A one-question list never reaches the last-question branch in onNext, because
                // index 0 is already last. So this block shows Submit, sets Reject by role and
                // hides Next, using the same rules as onNext.
                if (mQuestionlist.size() == 1) {
                    mSubmitBtn.setVisibility(View.VISIBLE);
                    if (mUserType.equalsIgnoreCase("GSM") && !TextUtils.isEmpty(mHeader) && mHeader.equalsIgnoreCase("Pending Approval")) {
                        mRejectBtn.setVisibility(View.VISIBLE);
                    } else if (mUserType.equalsIgnoreCase("GSM")) {
                        mRejectBtn.setVisibility(View.GONE);
                    } else {
                        mRejectBtn.setVisibility(View.VISIBLE);
                    }
                    if (!TextUtils.isEmpty(mHeader) && mHeader.equalsIgnoreCase("waiting approval")) {
                        mSubmitBtn.setVisibility(View.GONE);
                        mRejectBtn.setVisibility(View.GONE);
                    }
                    mNextTV.setVisibility(View.GONE);
                }
                // A negative index is skipped and leaves the screen as it was, apart from the
                // cleared field.
                if (index <= mQuestionlist.size() && index > -1) {
                    Question lQues = mQuestionlist.get(index);
                    if (lQues != null) {
                        String lQusOrder = lQues.getmActualQuesOrder();
                        String lQusTitle = lQues.getmQuestionText();
                        ArrayList<Qus_Observation> lObservationList = lQues.getmObservationNodelList();
                        String lAnswerText = lQues.getmChoiceType();
                        // The counter is one-based: count 0 shows as 1. Callers pass count as the
                        // index, so it matches the question drawn.
                        mQusCountTV.setText(String.valueOf(count + 1));
                        mQusQusOrderTV.setText(lQusOrder);
                        mQusTitleTV.setText(lQusTitle);

                        // A literal "null" string from the server counts as no answer, and the
                        // answer line is hidden.
                        if (!TextUtils.isEmpty(lAnswerText) && !lAnswerText.equalsIgnoreCase("null")) {
                            mAnswerTV.setText(Html.fromHtml("<b>Answer: </b>" + lAnswerText));
                            mAnswerTV.setVisibility(View.VISIBLE);
                        } else {
                            mAnswerTV.setVisibility(View.GONE);
                        }


                        String lObservationStr = "";
                        String lCommentsStr = "";
                        String lRGMActionStr = "";
                        String lTargetDate = "";

                        // The evidence links are rebuilt for each question, so links from the
                        // previous question do not carry over.
                        mEvidencelayout.removeAllViews();

                        ArrayList<AttachmentModel> lAttachmentModelList = lQues.getAttachmentModelList();
                        if (lAttachmentModelList != null && lAttachmentModelList.size() > 0) {
                            mEvidenceTV.setVisibility(View.VISIBLE);
                            for (int n = 0; n < lAttachmentModelList.size(); n++) {
                                final AttachmentModel lAttachmentModel = lAttachmentModelList.get(n);
                                if (lAttachmentModel != null) {
                                    String lId = lAttachmentModel.getId();
                                    final String lName = lAttachmentModel.getName();
                                    final TextView lTV = new TextView(mContext);
                                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                    lTV.setLayoutParams(lp);
                                    lTV.setTextColor(getResources().getColor(R.color.dark_TextColor));
                                    lTV.setText(Html.fromHtml("<U>" + lName + "</U>"));
                                    // The tag holds the attachment id, which the click handler
                                    // sends as a path segment of the download request.
                                    lTV.setTag(lId);
                                    // After the loop mTitle holds the last attachment's name until
                                    // a link is clicked.
                                    mTitle = lName;
                                    lTV.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (lTV.getTag() != null) {
                                                // The downloaded file is saved under the clicked attachment's name
                                                mTitle = lName;
                                                String lImageId = lTV.getTag().toString();
                                                new AsyncForAttachment().execute(lImageId);
                                            }
                                        }
                                    });

                                    mEvidencelayout.addView(lTV);
                                }
                            }
                        } else {
                            mEvidenceTV.setVisibility(View.GONE);
                        }
                        // Only the first observation supplies comment, RGM action and target date.
                        // Later ones only add their titles, joined by "<br/> "; for example,
                        // titles A, B and C give "A<br/> B<br/> C".
                        if (lObservationList != null && lObservationList.size() > 0) {
                            for (int i = 0; i < lObservationList.size(); i++) {
                                if (i == 0) {
                                    lObservationStr = lObservationList.get(i).getlTitle();
                                    lCommentsStr = lObservationList.get(i).getlComment();
                                    lRGMActionStr = lObservationList.get(i).getlRGMAction();
                                    lTargetDate = lObservationList.get(i).getlTargetDate();
                                } else {
                                    lObservationStr = lObservationStr + "<br/> " + lObservationList.get(i).getlTitle();
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(lObservationStr)) {
                            // The regex matches the literal "</br>" and turns it into "<br />"
                            // before the text goes through Html.fromHtml.
                            lObservationStr = lObservationStr.replaceAll("\\</br>", "<br />");
                            // When Constant.isScheduleScreenVisible is set, the observations are
                            // hidden even when present.
                            if (Constant.isScheduleScreenVisible) {
                                mObservationTV.setVisibility(View.GONE);
                            } else {
                                mObservationTV.setText(Html.fromHtml("<b>" + getResources().getString(R.string.Observations) + ": </b>" + lObservationStr));
                                mObservationTV.setVisibility(View.VISIBLE);
                            }
                        }

                        // The server date has a time part after "T". The part before it, in
                        // yyyy-MM-dd form, is turned into dd/MM/yyyy. It is put in the field only
                        // when isApprovalReq is true and the conversion gives a non-empty string.
                        if (!TextUtils.isEmpty(lTargetDate) && lTargetDate.contains("T")) {
                            String[] lArr = lTargetDate.split("T");
                            if (lArr != null && lArr.length > 0) {
                                lTargetDate = lArr[0];
                                lTargetDate = Utility.parseScheduleDate(lTargetDate, "yyyy-MM-dd", "dd/MM/yyyy");
                                if (!TextUtils.isEmpty(lTargetDate) && isApprovalReq) {
                                    mTargetDateTV.setText(lTargetDate);
                                }
                            }
                        }


                        // The comment text is set only when present; both separator icons are
                        // hidden either way.
                        if (!TextUtils.isEmpty(lCommentsStr)) {
                            mCommentsTV.setText(Html.fromHtml("<b>" + getResources().getString(R.string.Comments) + ": </b>" + lCommentsStr));
                            mCommentIV.setVisibility(View.GONE);
                            mObservationIV.setVisibility(View.GONE);
                        } else {
                            mCommentIV.setVisibility(View.GONE);
                            mObservationIV.setVisibility(View.GONE);
                        }


                        // The server's RGM action pre-fills the required action field.
                        if (!TextUtils.isEmpty(lRGMActionStr)) {
                            mRequiredActionET.setText(lRGMActionStr);
                            mCommentIV.setVisibility(View.GONE);
                        } else {
                            mCommentIV.setVisibility(View.GONE);
                        }
                    }
                    // The locally saved text and target date override the server's RGM action
                    // and date shown above, so edits survive Prev and Next. The lookup runs even
                    // when lQues is null. In that case the null dereference is caught and the
                    // screen keeps whatever was set so far.
                    String lCmnt=fetchAndsetRequiredActionFromDB(lQues.getmQuestionId());
                    if(!TextUtils.isEmpty(lCmnt)){
                        mRequiredActionET.setText(lCmnt);
                    }
                    String lSavedDate=fetchAndsetTargetDateFromDB(lQues.getmQuestionId());
                    if(!TextUtils.isEmpty(lSavedDate)){
                        mTargetDateTV.setText(lSavedDate);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Writes the locally saved required action and target date of each question into the model's
     * JSON and returns it as a string. For each question object with an "iD", it sets "TargetDate"
     * on the question and sets "RGMAction" and "TARGETDATE" on each of its observations. The JSON
     * objects come from the model's array, so the model itself is changed. It returns "" when the
     * model or array is missing or empty, or when any put throws.
     */
    private String createAndPostJSONTOPOST() {
        try {
            if (mAuditModel != null) {
                JSONArray lDataArr = mAuditModel.getlDataArr();
                if (lDataArr != null && lDataArr.length() > 0) {
                    for (int i = 0; i < lDataArr.length(); i++) {
                        JSONObject lMainObj = lDataArr.optJSONObject(i);
                        if (lMainObj != null) {
                            JSONObject lCreatedBYObj = lMainObj.optJSONObject("AuditCreatedBy");
                            if (lCreatedBYObj != null) {
                                // If "AuditCreatedBy" is absent, the object is null, and putting
                                // null under a key removes that key in org.json, so the posted
                                // object then has no creator.
                                lCreatedBYObj.put("id", mUserId);
                            }
                            lMainObj.put("AuditCreatedBy", lCreatedBYObj);

                            JSONArray lSectionArr = lMainObj.optJSONArray("auditEvalSection");
                            if (lSectionArr != null) {
                                for (int j = 0; j < lSectionArr.length(); j++) {
                                    JSONObject lSectionObj = lSectionArr.optJSONObject(j);
                                    if (lSectionObj != null) {
                                        JSONArray lQuestionArr = lSectionObj.optJSONArray("questions");
                                        if (lQuestionArr != null) {
                                            for (int k = 0; k < lQuestionArr.length(); k++) {
                                                JSONObject lQuesObj = lQuestionArr.optJSONObject(k);
                                                if (lQuesObj != null) {
                                                    String lQusId = lQuesObj.optString("iD");
                                                    // Each question costs two separate database open and
                                                    // close cycles, one for the text and one for the
                                                    // date. A question id with no saved row gets "".
                                                    String lRequiredAction = fetchAndsetRequiredActionFromDB(lQusId);
                                                    String lTargetDate = fetchAndsetTargetDateFromDB(lQusId);
                                                    lQuesObj.put("TargetDate", lTargetDate);
                                                    JSONArray lObservationArr = lQuesObj.optJSONArray("QuestionObservation");
                                                    if (lObservationArr != null) {
                                                        for (int m = 0; m < lObservationArr.length(); m++) {
                                                            JSONObject lObservationObj = lObservationArr.optJSONObject(m);
                                                            if (lObservationObj != null) {
                                                                lObservationObj.put("RGMAction", lRequiredAction);
                                                                lObservationObj.put("TARGETDATE", lTargetDate);

                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                    }
                                }
                            }
                        }
                        // Returns inside the loop, so only the first non-null object of the data
                        // array is sent; any later entries are not posted.
                        return lMainObj.toString();
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Builds the rejection body. It walks the same JSON as the submit builder, but also stores the
     * reject comment under "aduitAdditionalCmt" and writes only "RGMAction", without target dates.
     * It returns "" on a missing or empty model array, and openpopUp then posts nothing and keeps
     * the dialog open.
     */
    private String createAndPostRejectionJSONTOPOST(String lComment) {
        try {
            if (mAuditModel != null) {
                JSONArray lDataArr = mAuditModel.getlDataArr();
                if (lDataArr != null && lDataArr.length() > 0) {
                    for (int i = 0; i < lDataArr.length(); i++) {
                        JSONObject lMainObj = lDataArr.optJSONObject(i);
                        if (lMainObj != null) {
                            JSONObject lCreatedBYObj = lMainObj.optJSONObject("AuditCreatedBy");
                            if (lCreatedBYObj != null) {
                                lCreatedBYObj.put("id", mUserId);
                            }
                            lMainObj.put("AuditCreatedBy", lCreatedBYObj);
                            lMainObj.put("aduitAdditionalCmt", lComment);

                            JSONArray lSectionArr = lMainObj.optJSONArray("auditEvalSection");
                            if (lSectionArr != null) {
                                for (int j = 0; j < lSectionArr.length(); j++) {
                                    JSONObject lSectionObj = lSectionArr.optJSONObject(j);
                                    if (lSectionObj != null) {
                                        JSONArray lQuestionArr = lSectionObj.optJSONArray("questions");
                                        if (lQuestionArr != null) {
                                            for (int k = 0; k < lQuestionArr.length(); k++) {
                                                JSONObject lQuesObj = lQuestionArr.optJSONObject(k);
                                                if (lQuesObj != null) {
                                                    String lQusId = lQuesObj.optString("iD");
                                                    String lRequiredAction = fetchAndsetRequiredActionFromDB(lQusId);
                                                    JSONArray lObservationArr = lQuesObj.optJSONArray("QuestionObservation");
                                                    if (lObservationArr != null) {
                                                        for (int m = 0; m < lObservationArr.length(); m++) {
                                                            JSONObject lObservationObj = lObservationArr.optJSONObject(m);
                                                            if (lObservationObj != null) {
                                                                lObservationObj.put("RGMAction", lRequiredAction);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                    }
                                }
                            }
                        }
                        return lMainObj.toString();
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }


    /**
     * Returns the "required_action" column of the last row saved for this plan, question and user.
     * It returns "" when there is no row or when anything throws, such as a non-numeric id or a
     * missing column.
     */
    private String fetchAndsetRequiredActionFromDB(String lQusId) {
        String lCmnt = "";
        try {
            if (mDatabase == null) {
                mDatabase = new DataBase_Adapter(mContext);
            }
            mDatabase.open();
            Cursor cx = mDatabase.fetchAuditRequiredAction(Long.valueOf(mActionPlanId), Long.valueOf(lQusId), Long.valueOf(mUserId));
            int iRequiredActionId = cx.getColumnIndexOrThrow("required_action");
            if (cx != null && cx.moveToFirst()) {
                do {
                    lCmnt = cx.getString(iRequiredActionId);
                } while (cx.moveToNext());
            }
            cx.close();
            mDatabase.close();
        } catch (Exception e) {
            lCmnt = "";
        }
        return lCmnt;
    }

    /**
     * Runs the same query as the required-action fetch but returns the "observation_text" column,
     * which this screen reads back as the target date. It returns "" when there is no row or on
     * any error.
     */
    private String fetchAndsetTargetDateFromDB(String lQusId) {
        String lCmnt = "";
        try {
            if (mDatabase == null) {
                mDatabase = new DataBase_Adapter(mContext);
            }
            mDatabase.open();
            Cursor cx = mDatabase.fetchAuditRequiredAction(Long.valueOf(mActionPlanId), Long.valueOf(lQusId), Long.valueOf(mUserId));
            int iRequiredActionId = cx.getColumnIndexOrThrow("observation_text");
            if (cx != null && cx.moveToFirst()) {
                do {
                    lCmnt = cx.getString(iRequiredActionId);
                } while (cx.moveToNext());
            }
            cx.close();
            mDatabase.close();
        } catch (Exception e) {
            lCmnt = "";
        }
        return lCmnt;
    }


    /*
    *        Function to instantiate UI elements.
    */
    private void instantiateViews() {
        try {
            mQusCountTV = (TextView) mRootView.findViewById(R.id.qusCountTV);
            mQusQusOrderTV = (TextView) mRootView.findViewById(R.id.qusOder);
            mQusTitleTV = (TextView) mRootView.findViewById(R.id.qusTitle);
            mCommentsTV = (TextView) mRootView.findViewById(R.id.qusComment);
            mRequiredActionET = (EditText) mRootView.findViewById(R.id.requiredActionET);
            mObservationTV = (TextView) mRootView.findViewById(R.id.observationTV);
            mAnswerTV = (TextView) mRootView.findViewById(R.id.answerTV);
            mPrevTV = (TextView) mRootView.findViewById(R.id.prevTV);
            mNextTV = (TextView) mRootView.findViewById(R.id.nextTV);

            mHomeIV = (ImageView) mRootView.findViewById(R.id.homeImg);
            mSubmitBtn = (Button) mRootView.findViewById(R.id.submitBtn);
            mRGMActionTV = (TextView) mRootView.findViewById(R.id.rgmActionTV);
            mCommentIV = (ImageView) mRootView.findViewById(R.id.commentSeperator);
            mObservationIV = (ImageView) mRootView.findViewById(R.id.onservationSeperator);
            mRejectBtn = (Button) mRootView.findViewById(R.id.rejectBtn);

            mEvidencelayout = (LinearLayout) mRootView.findViewById(R.id.evidenceLayout);
            mEvidenceTV = (TextView) mRootView.findViewById(R.id.evidenceTV);
            mReqActionLabel = (TextView) mRootView.findViewById(R.id.reqActionLabel);
            try {
                mReqActionLabel.setText(Utility.getLabelNames("Required Action"));
                mRequiredActionET.setHint("Enter " + Utility.getLabelNames("Required Action"));
            } catch (Exception e) {

            }

            mFullAttachmentLayout = (RelativeLayout) mRootView.findViewById(R.id.fullAttchmentLayout);
            mCancelIV = (ImageView) mRootView.findViewById(R.id.crossIV);
            mFullIMageIV = (ImageView) mRootView.findViewById(R.id.AttachImageIV);

            mTargetDateTV = (TextView) mRootView.findViewById(R.id.targetDate);
            mTargetDateLayout = (LinearLayout) mRootView.findViewById(R.id.targetDateLayout);
            // The target date row is shown only when Constant.isTargetDateForObservation is set.
            // Hidden or not, the field is still read on each save, so an empty field saves an
            // empty date.
            if (Constant.isTargetDateForObservation) {
                mTargetDateLayout.setVisibility(View.VISIBLE);
            } else {
                mTargetDateLayout.setVisibility(View.GONE);
            }

            if (Constant.isScheduleScreenVisible) {
                mObservationTV.setVisibility(View.GONE);
            } else {
                mObservationTV.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads one attachment by id. The response body is treated as Base64 file content and
     * handed to AsyncForBitmap.
     */
    private class AsyncForAttachment extends AsyncTask<String, Integer, String> {
        public AsyncForAttachment() {

        }

        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {

            String response = null;
            try {
                // The token and the attachment id are path segments, followed by a fixed "/final"
                // segment.
                response = Utility.getDataWithoutToken(Constant.sURL + "/api/GRC/" + Constant.mGetAttachemntById + "/" + mToken + "/" + params[0] + "/final");


            } catch (Exception e) {

            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {

            Utility.dismissLoader(mContext);
            // "Unable to connect" is the string this response check treats as a network failure.
            // An empty body or a literal "null" shows nothing. The loader is dismissed first on
            // every outcome.
            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBarShort(mRootView, mContext, Utility.getVisibleFragment(mContext));
            } else if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {
                if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("null")) {
                    new AsyncForBitmap().execute(result);
                }
            }
        }
    }

    /**
     * Decodes the Base64 content and writes it under the path from Utility.getPath, named with
     * mTitle, off the main thread. It always returns null; the file is opened from inside
     * createPdfFile, not from onPostExecute.
     */
    private class AsyncForBitmap extends AsyncTask<String, Integer, Bitmap> {
        public AsyncForBitmap() {

        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                // Invalid Base64 throws here, the catch swallows it, and no file is written or
                // opened.
                byte[] bytesImage = Base64.decode(params[0], Base64.DEFAULT);

                String lPath = Utility.getPath(mContext);
                createPdfFile(bytesImage, lPath, mTitle);


            } catch (Exception e) {


            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {


        }
    }

    /**
     * Opens a centered dialog that asks for a rejection comment. An empty comment only shows a
     * toast. Otherwise the current question is saved, the rejection JSON is built on the main
     * thread, and it is posted, with the dialog closing only when the JSON is non-empty.
     */
    private void openpopUp() {

        try {
            final Dialog mBottomSheetDialog = new Dialog(mContext, R.style.MaterialDialogSheet);
            View view = getLayoutInflater().inflate(R.layout.rejection_popup, null);
            mBottomSheetDialog.setContentView(view);
            mBottomSheetDialog.setCancelable(true);
            mBottomSheetDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mBottomSheetDialog.getWindow().setGravity(Gravity.CENTER);
            mBottomSheetDialog.show();
            if (view != null) {
                final EditText mCommentET = (EditText) view.findViewById(R.id.commentEdit);
                // This local button belongs to the dialog and hides the fragment's field of the
                // same name inside this method.
                Button mSubmitBtn = (Button) view.findViewById(R.id.submitBtn);
                Button mCancelBtn = (Button) view.findViewById(R.id.cancelBtn);

                if (mSubmitBtn != null) {
                    mSubmitBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mCommentET != null && !TextUtils.isEmpty(mCommentET.getText())) {

                                Question lCurrentQues = mQuestionlist.get(count);
                                if (lCurrentQues != null) {
                                    saveRequiredAction(lCurrentQues.getmQuestionId());
                                }
                                String lJSON = createAndPostRejectionJSONTOPOST(mCommentET.getText().toString());
                                if (!TextUtils.isEmpty(lJSON)) {
                                    new AsyncForPostRejectRequest().execute(lJSON);
                                    mBottomSheetDialog.dismiss();
                                }

                            } else {
                                Utility.showToast("Please enter comments", mContext);
                            }
                        }
                    });
                }

                if (mCancelBtn != null) {
                    mCancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                mBottomSheetDialog.dismiss();
                            } catch (Exception e) {

                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
        }

    }


    /**
     * Posts the plan with all locally saved actions and dates. The JSON is built in
     * doInBackground, so its database reads run off the main thread, and the execute argument is
     * not used.
     */
    private class AsyncForPostRequest extends AsyncTask<String, Integer, String> {

        AsyncForPostRequest() {

        }

        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... arg0) {
            String JsonDATA = createAndPostJSONTOPOST();
            String response = null;
            try {
                URL url;
                // The item name picks the endpoint: "Action Plan Approval" posts to the approval
                // endpoint, and any other name posts to the save endpoint.
                if(mItemName.equalsIgnoreCase("Action Plan Approval")){
                    url = new URL(Constant.sURL+"/api/GRCAudit/"+Constant.mSaveAuditPlanApproval+"/"+mToken);
                }else {
                    url = new URL(Constant.sURL+"/api/GRCAudit/"+Constant.mSaveActionPlan+"/"+mToken);
                }


                response=Utility.postDataWithoutToken(String.valueOf(url),JsonDATA);




            } catch (IOException e) {

            }

            return response;
        }

        /**
         * A reply of "Unable to connect" shows a snackbar. A JSON reply is read for "Success" and
         * "Message". On "false" the message is shown, and if it mentions "expired" the activity is
         * finished and the session logged out. On "true" the local rows are deleted and the app
         * returns to the dashboard. The loader is dismissed at the end in every case.
         */
        @Override
        protected void onPostExecute(String result) {

            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            }

            if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {
                try {
                    if (!TextUtils.isEmpty(result)) {
                        Log.e("Tag", result);
                        JSONObject lJSonObj = new JSONObject(result);
                        if (lJSonObj != null) {
                            String lStatus = lJSonObj.optString("Success");
                            String lMsg = lJSonObj.optString("Message");

                            if (!TextUtils.isEmpty(lStatus) && lStatus.equalsIgnoreCase("false")) {
                                Utility.showToast(lMsg, mContext);
                                if (!TextUtils.isEmpty(lMsg) && lMsg.toLowerCase().contains("expired")) {
                                    HomeActivity lActivity = (HomeActivity) mContext;
                                    if (lActivity != null) {
                                        lActivity.finish();
                                    }
                                    Utility.logOutExpired(mContext);


                                }

                            } else if (!TextUtils.isEmpty(lStatus) && lStatus.equalsIgnoreCase("true")) {
                                Utility.showToast(lMsg, mContext);

                                try {

                                    if (mDatabase == null) {
                                        mDatabase = new DataBase_Adapter(mContext);
                                    }
                                    mDatabase.open();

                                    // All local rows for this plan and user are deleted only after
                                    // the server accepts the plan, so a failed post keeps the
                                    // typed actions.
                                    mDatabase.deleteRequiredAction(Long.parseLong(mActionPlanId), Long.parseLong(mUserId));

                                    mDatabase.close();
                                } catch (Exception e) {

                                }


                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                // popBackStack only queues a pop, so the entry count stays the
                                // same during the loop and one pop is queued for each entry before
                                // the dashboard replaces the container.
                                for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                                    fm.popBackStack();
                                }

                                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                Dashboard_Home_Fragment frag = new Dashboard_Home_Fragment();
                                fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                                fragmentTransaction.replace(R.id.containerView, frag, "Dashboard_Home_Fragment").commit();
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }


            Utility.dismissLoader(mContext);
        }
    }


    /**
     * Posts a rejection. Its body was already built by openpopUp and arrives as the first execute
     * argument. The reply is handled the same way as a submit.
     */
    private class AsyncForPostRejectRequest extends AsyncTask<String, Integer, String> {

        AsyncForPostRejectRequest() {

        }

        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... arg0) {
            String JsonDATA = arg0[0];
            String response = null;

            try {


                // Any IOException leaves the response null, which onPostExecute skips apart from
                // dismissing the loader.
                URL url = new URL(Constant.sURL+"/api/GRCAudit/"+Constant.mRejectActionPlan+"/"+mToken);

                response=Utility.postDataWithoutToken(String.valueOf(url),JsonDATA);


            } catch (IOException e) {
                response = null;
            }


            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            }
            if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {
                try {
                    if (!TextUtils.isEmpty(result)) {
                        Log.e("Tag", result);
                        JSONObject lJSonObj = new JSONObject(result);
                        if (lJSonObj != null) {
                            String lStatus = lJSonObj.optString("Success");
                            String lMsg = lJSonObj.optString("Message");

                            if (!TextUtils.isEmpty(lStatus) && lStatus.equalsIgnoreCase("false")) {
                                Utility.showToast(lMsg, mContext);
                                if (!TextUtils.isEmpty(lMsg) && lMsg.toLowerCase().contains("expired")) {
                                    HomeActivity lActivity = (HomeActivity) mContext;
                                    if (lActivity != null) {
                                        lActivity.finish();
                                    }
                                    Utility.logOutExpired(mContext);


                                }

                            } else if (!TextUtils.isEmpty(lStatus) && lStatus.equalsIgnoreCase("true")) {
                                Utility.showToast(lMsg, mContext);
                                try {

                                    if (mDatabase == null) {
                                        mDatabase = new DataBase_Adapter(mContext);
                                    }
                                    mDatabase.open();

                                    // As with submit, local rows are deleted only after the server
                                    // reports success.
                                    mDatabase.deleteRequiredAction(Long.parseLong(mActionPlanId), Long.parseLong(mUserId));

                                    mDatabase.close();
                                } catch (Exception e) {

                                }


                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                                    fm.popBackStack();
                                }
                                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                Dashboard_Home_Fragment frag = new Dashboard_Home_Fragment();
                                fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                                fragmentTransaction.replace(R.id.containerView, frag, "Dashboard_Home_Fragment").commit();
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }


            Utility.dismissLoader(mContext);
        }
    }

    /**
     * Writes the downloaded bytes to a file of the given name inside the given folder, creating
     * the folder if needed, and then opens it. The name may have any extension; the viewer picks a
     * type from it.
     */
    private void createPdfFile(byte[] mbytes, String lpath, String lFileName) {
        try {
            File dir = new File(lpath);
            if (!dir.exists())
                dir.mkdirs();
            File file = new File(dir, lFileName);
            // A separator is appended so the prefix test compares whole folder names. A folder
            // "docs" would otherwise also match a sibling "docs2".
            String lDirPath = dir.getCanonicalPath();
            if (!lDirPath.endsWith(File.separator)) {
                lDirPath = lDirPath + File.separator;
            }
            // A name that resolves outside the folder, such as "../a.pdf", fails the prefix test,
            // and the method returns without writing anything.
            if (!file.getCanonicalPath().startsWith(lDirPath)) {
                return;
            }
            // An existing file of the same name is deleted and replaced, so a second download of
            // the same attachment overwrites the first.
            if (file.exists()) {
                file.delete();
                file = new File(dir, lFileName);
            }
            // The stream is closed in the finally block even when the write throws; the outer
            // catch then swallows the error and the file is not opened.
            OutputStream out = new FileOutputStream(file.getAbsoluteFile());
            try {
                out.write(mbytes);
            } finally {
                out.close();
            }

            // sFullPath holds the written file's path only while viewPdf runs and is reset to ""
            // afterwards. It is taken from the file itself, since the internal-storage folder
            // (Utility.createFolderinInternalMemory) has no trailing separator.
            Constant.sFullPath = file.getAbsolutePath();
            viewPdf(Constant.sFullPath);
            Constant.sFullPath = "";
        } catch (Exception e) {

        }
    }

    /**
     * Opens the file in an external app with a type guessed from its name. The first try uses an
     * intent with no action. If no app handles it, the second try uses ACTION_VIEW with
     * FLAG_ACTIVITY_NEW_TASK. If that also finds no app, nothing is shown to the user.
     */
    @SuppressWarnings("CallToThreadDumpStack")
    private void viewPdf(String path) {
        try {
            ActivityNotFoundException lastError;
            Intent intentAdobe;
            Uri imageUri;
            try {
                // An empty or null path returns before any intent is built.
                if (path == null || path.length() == 0) {
                    return;
                }
                File f = new File(path);
                intentAdobe = new Intent();
                if (Build.VERSION.SDK_INT >= 24) {
                    imageUri = Uri.fromFile(f);
                    if (Build.VERSION.SDK_INT >= 16) {
                        @SuppressWarnings("JavaReflectionMemberAccess") final Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                        m.invoke(null);
                    }
                    intentAdobe.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intentAdobe.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                } else {
                    imageUri = Uri.fromFile(f);
                }
                if (imageUri.toString().contains(".doc") || imageUri.toString().contains(".docx")) {
                    // Word document
                    intentAdobe.setDataAndType(imageUri, "application/msword");
                } else if (imageUri.toString().contains(".pdf")) {
                    // PDF file
                    intentAdobe.setDataAndType(imageUri, "application/pdf");
                } else if (imageUri.toString().contains(".ppt") || imageUri.toString().contains(".pptx")) {
                    // Powerpoint file
                    intentAdobe.setDataAndType(imageUri, "application/vnd.ms-powerpoint");
                } else if (imageUri.toString().contains(".xls") || imageUri.toString().contains(".xlsx")) {
                    // Excel file
                    intentAdobe.setDataAndType(imageUri, "application/vnd.ms-excel");
                } else if (imageUri.toString().contains(".jpg") || imageUri.toString().contains(".jpeg") || imageUri.toString().contains(".png")) {
                    // JPG file
                    intentAdobe.setDataAndType(imageUri, "image/jpeg");
                } else if (imageUri.toString().contains(".txt")) {
                    // Text file
                    intentAdobe.setDataAndType(imageUri, "text/plain");
                } else {
                    // Other types
                    intentAdobe.setDataAndType(imageUri, "*/*");
                }
                mContext.startActivity(intentAdobe);
            } catch (ActivityNotFoundException activityError) {
                lastError = activityError;

                // Retry as a new-task VIEW intent
                try {
                    if (path == null || path.length() == 0) {
                        return;
                    }

                    File f = new File(path);
                    // The retry builds a new intent with ACTION_VIEW and the new-task flag, then
                    // repeats the same type selection.
                    intentAdobe = new Intent(Intent.ACTION_VIEW);
                    intentAdobe.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (Build.VERSION.SDK_INT >= 24) {
                        imageUri = Uri.fromFile(f);
                        if (Build.VERSION.SDK_INT >= 16) {
                            @SuppressWarnings("JavaReflectionMemberAccess")
                            final Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                            m.invoke(null);
                        }
                        intentAdobe.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intentAdobe.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    } else {
                        imageUri = Uri.fromFile(f);
                    }
                    if (imageUri.toString().contains(".doc") || imageUri.toString().contains(".docx")) {
                        // Word document
                        intentAdobe.setDataAndType(imageUri, "application/msword");
                    } else if (imageUri.toString().contains(".pdf")) {
                        // PDF file
                        intentAdobe.setDataAndType(imageUri, "application/pdf");
                    } else if (imageUri.toString().contains(".ppt") || imageUri.toString().contains(".pptx")) {
                        // Powerpoint file
                        intentAdobe.setDataAndType(imageUri, "application/vnd.ms-powerpoint");
                    } else if (imageUri.toString().contains(".xls") || imageUri.toString().contains(".xlsx")) {
                        // Excel file
                        intentAdobe.setDataAndType(imageUri, "application/vnd.ms-excel");
                    } else if (imageUri.toString().contains(".jpg") || imageUri.toString().contains(".jpeg") || imageUri.toString().contains(".png")) {
                        // JPG file
                        intentAdobe.setDataAndType(imageUri, "image/jpeg");
                    } else if (imageUri.toString().contains(".txt")) {
                        // Text file
                        intentAdobe.setDataAndType(imageUri, "text/plain");
                    } else {
                        // Other types
                        intentAdobe.setDataAndType(imageUri, "*/*");
                    }
                    mContext.startActivity(intentAdobe);
                } catch (ActivityNotFoundException error) {
                    lastError = error;
                } catch (Exception e) {
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
