/*
 * Shows one audit attempt's sections with their progress and the audit's running score.
 * onCreateView reads the keys from the arguments and copies the attempt key and an application
 * context into the statics first, because the static point sums read them. It then makes the Audit
 * singleton hold this attempt's audit through Start_Audit_Screen.loadAudit, and builds the list
 * and score from that singleton. fillList writes question and answer counts onto the singleton's
 * own Section objects. A row tap hands the keys on to Question_Screen, and Submit hands the
 * fragment and both keys to AuditSubmission.
 */
package grc.srtek.com.smartgrc.Audit.QuickAudit;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import grc.srtek.com.smartgrc.Audit.AuditSubmission;
import grc.srtek.com.smartgrc.Audit.Model.Audit;
import grc.srtek.com.smartgrc.Audit.Model.Section;
import grc.srtek.com.smartgrc.Audit.Model.SuperSections;
import grc.srtek.com.smartgrc.Audit.Question_Screen;
import grc.srtek.com.smartgrc.Audit.database.DataBase_Adapter;
import grc.srtek.com.smartgrc.Constant;
import grc.srtek.com.smartgrc.HomeActivity;
import grc.srtek.com.smartgrc.R;
import grc.srtek.com.smartgrc.Utility;

/**
 * Lists the sections of the audit in hand (or of the super-section at "position" >= 0) with their
 * question counts and points got out of total (Section_Listing_Adapter); a tap opens the section's
 * questions. Submit posts the audit once every question is answered. Keys: CurrentAuditKey,
 * ServerAuditSyncKey, IsSupervisor ("yes"/"Yes", compared ignoring case), position (-1 = not opened
 * from a super-section). A supervisor on a server audit (IsSupervisor and a sync key) reviews it:
 * the answers show read-only and there is no Submit here.
 */
public class Sections_Listing_Screen extends Fragment {

    /** The attempt the static point lookups read (set by the screen showing). */
    static String sCurrentAuditKey = "";
    static Context sContext;

    View mRootView;
    Context mContext;
    ListView mListView;
    TextView mTitleTV, mStoreTV, mScoreTV;
    Button mSubmitBtn;
    String mCurrentAuditKey, mServerAuditSyncKey, mIsSupervisor;
    /**
     * Stays -1 when there are no arguments, so the whole audit's sections are listed.
     */
    int mPosition = -1;
    /**
     * Holds the Section objects themselves, not copies, so counts set here show wherever the
     * singleton's sections are read.
     */
    ArrayList<Section> mSections = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.sections_listing_screen, container, false);
        mContext = getActivity();
        mListView = (ListView) mRootView.findViewById(R.id.sectionsLV);
        mTitleTV = (TextView) mRootView.findViewById(R.id.auditTitleTV);
        mStoreTV = (TextView) mRootView.findViewById(R.id.auditStoreTV);
        mScoreTV = (TextView) mRootView.findViewById(R.id.auditScoreTV);
        mSubmitBtn = (Button) mRootView.findViewById(R.id.submitAuditBtn);

        Bundle lArgs = getArguments();
        if (lArgs != null) {
            mCurrentAuditKey = lArgs.getString("CurrentAuditKey", "");
            mServerAuditSyncKey = lArgs.getString("ServerAuditSyncKey", "");
            mIsSupervisor = lArgs.getString("IsSupervisor", "");
            mPosition = lArgs.getInt("position", -1);
        }
        // The statics must be set before fillList and showScore below, which reach the database
        // through getSectionWisePrice and getSectionWiseQusPrice.
        sCurrentAuditKey = mCurrentAuditKey;
        sContext = mContext.getApplicationContext();
        Utility.setHeader((HomeActivity) mContext, "");
        // Makes sure the title and section lists read just below belong to this attempt and not to
        // an audit loaded earlier.
        Start_Audit_Screen.loadAudit(mContext, mCurrentAuditKey);

        Audit lAudit = Audit.getSingletonInstance();
        mTitleTV.setText(lAudit.getmAuditTitle());
        mStoreTV.setText(Constant.sStoreName);
        fillList();
        showScore();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                onRowClick(i);
            }
        });
        // In review the answers are only read, so Submit is hidden.
        mSubmitBtn.setVisibility(isReview() ? View.GONE : View.VISIBLE);
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AuditSubmission(Sections_Listing_Screen.this, mCurrentAuditKey, mServerAuditSyncKey).submit();
            }
        });
        return mRootView;
    }

    /** A supervisor on an audit the server holds: read-only. */
    boolean isReview() {
        return isReview(mIsSupervisor, mServerAuditSyncKey);
    }

    public static boolean isReview(String pIsSupervisor, String pSyncKey) {
        // Example: ("Yes", "42") gives true; ("yes", "") and ("", "42") give false, so an attempt
        // not yet on the server is never a review.
        return !TextUtils.isEmpty(pIsSupervisor) && pIsSupervisor.equalsIgnoreCase("yes") && !TextUtils.isEmpty(pSyncKey);
    }

    /** The sections with their question and answer counts. */
    protected void fillList() {
        Audit lAudit = Audit.getSingletonInstance();
        ArrayList<Section> lSource = lAudit.getmSectionsList();
        ArrayList<SuperSections> lSupers = lAudit.getmSuperSectionsList();
        // A position outside the super-section list falls back to every section of the audit.
        if (mPosition >= 0 && lSupers != null && mPosition < lSupers.size()) {
            lSource = lSupers.get(mPosition).getmSectionsList();
        }
        // A null list becomes empty, so the loop and the adapter still work.
        mSections = lSource == null ? new ArrayList<Section>() : lSource;
        for (Section lSection : mSections) {
            setCounts(mContext, lSection, mCurrentAuditKey);
        }
        mListView.setAdapter(new Section_Listing_Adapter(mContext, mSections));
    }

    /** Questions of the section, and those answered under this attempt. */
    static void setCounts(Context pContext, Section pSection, String pKey) {
        // The count covers every question of the section, answered or not.
        pSection.setmQusCount(pSection.getmQuestionsList() == null ? 0 : pSection.getmQuestionsList().size());
        int lAnswered = 0;
        DataBase_Adapter lDatabase = new DataBase_Adapter(pContext);
        try {
            lDatabase.open();
            // Answers are counted per store, template, section and attempt key; the query must
            // return a column named CNT.
            Cursor c = lDatabase.fetchAuditQuestionCount(Constant.sStoreID, Constant.sAuditId, pSection.getmSectionId(), pKey);
            if (c != null && c.moveToFirst()) {
                lAnswered = c.getInt(c.getColumnIndexOrThrow("CNT"));
            }
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lDatabase.close();
        }
        // Set even when the query failed, in which case the section shows 0 answered.
        pSection.setmAnsCount(lAnswered);
    }

    protected void onRowClick(int pPosition) {
        // The row index matches mSections, the order the adapter was given.
        Section lSection = mSections.get(pPosition);
        // Every row opens the plain Question_Screen for one section; the super-section position is
        // not passed on.
        Question_Screen lFrag = new Question_Screen();
        Bundle lBundle = new Bundle();
        lBundle.putString("CurrentAuditKey", mCurrentAuditKey);
        lBundle.putString("ServerAuditSyncKey", mServerAuditSyncKey);
        lBundle.putString("IsSupervisor", mIsSupervisor);
        lBundle.putString("SectionID", lSection.getmSectionId());
        lFrag.setArguments(lBundle);
        open(lFrag, "Question_Screen");
    }

    void open(Fragment pFrag, String pTag) {
        FragmentTransaction lTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        lTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
        // Adding to the back stack lets Back return to this list.
        lTransaction.addToBackStack(null);
        lTransaction.replace(R.id.containerView, pFrag, pTag).commit();
    }

    /** Points got out of total of the whole audit (NA answers left out of the total). */
    void showScore() {
        double lGot = 0, lTotal = 0;
        // Sums over every section of the audit, even when only one super-section's sections are
        // listed.
        ArrayList<Section> lAll = Audit.getSingletonInstance().getmSectionsList();
        for (int i = 0; lAll != null && i < lAll.size(); i++) {
            lGot += toDouble(getSectionWisePrice(lAll.get(i).getmSectionId()));
            lTotal += toDouble(getSectionWiseQusPrice(lAll.get(i).getmSectionId()));
        }
        // Example: got 7 and total 10 give "Score: 7 out of 10 (70.00%)".
        mScoreTV.setText("Score: " + formatPoints(lGot) + " out of " + formatPoints(lTotal) + " (" + percent(lGot, lTotal) + "%)");
    }

    public static double toDouble(String pValue) {
        try {
            // Empty or unparseable text counts as 0; for example "abc" gives 0.
            return TextUtils.isEmpty(pValue) ? 0 : Double.parseDouble(pValue);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String formatPoints(double pValue) {
        // Whole values print without a decimal part: 7.0 gives "7", while 7.5 gives "7.5".
        return pValue == Math.rint(pValue) ? String.valueOf((long) pValue) : String.valueOf(pValue);
    }

    public static String percent(double pGot, double pTotal) {
        // Locale.US keeps the decimal point a dot; a total of 0 gives "0.00" instead of dividing
        // by zero.
        return String.format(Locale.US, "%.2f", pTotal > 0 ? pGot * 100 / pTotal : 0);
    }

    /** Points got in the section under the attempt on show: SUM(ANSWER_POINT). */
    public static String getSectionWisePrice(String pSectionID) {
        return sectionSum(pSectionID, true);
    }

    /** The section's total: SUM(QUESTION_PT) of its answered questions, NA answers left out. */
    public static String getSectionWiseQusPrice(String pSectionID) {
        return sectionSum(pSectionID, false);
    }

    private static String sectionSum(String pSectionID, boolean pGot) {
        String lValue = "";
        if (sContext == null) {
            return lValue;
        }
        DataBase_Adapter lDatabase = new DataBase_Adapter(sContext);
        try {
            lDatabase.open();
            // Both queries filter by store, template and the static attempt key, and both name
            // their result column AnsCount.
            Cursor c = pGot ? lDatabase.fetchAnsPointsPerSection(pSectionID, Constant.sStoreID, Constant.sAuditId, sCurrentAuditKey)
                    : lDatabase.fetchQusPointsPerSection(pSectionID, Constant.sStoreID, Constant.sAuditId, sCurrentAuditKey);
            // A NULL sum, as when no rows match, leaves "" so the section adds 0.
            if (c != null && c.moveToFirst() && !c.isNull(c.getColumnIndexOrThrow("AnsCount"))) {
                lValue = c.getString(c.getColumnIndexOrThrow("AnsCount"));
            }
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lDatabase.close();
        }
        return lValue;
    }
}
