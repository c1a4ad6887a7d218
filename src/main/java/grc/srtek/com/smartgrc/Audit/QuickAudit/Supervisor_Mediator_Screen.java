/*
 * Shows the audit currently held in the Audit singleton and lets the user continue from it.
 * onCreateView reads the four argument keys, sets up HomeActivity's shared header views, fills the
 * text from the singleton and wires the three buttons. The Sections button passes the same keys on
 * to Sections_Listing_Screen. Approve and Reject both go through AsyncForReview, which posts the
 * comment and, when the reply has a data array, deletes the audit's local rows and then swaps in
 * the dashboard.
 */
package grc.srtek.com.smartgrc.Audit.QuickAudit;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import grc.srtek.com.smartgrc.Audit.Model.Audit;
import grc.srtek.com.smartgrc.Audit.database.DataBase_Adapter;
import grc.srtek.com.smartgrc.Constant;
import grc.srtek.com.smartgrc.Dashboard_Home_Fragment;
import grc.srtek.com.smartgrc.HomeActivity;
import grc.srtek.com.smartgrc.R;
import grc.srtek.com.smartgrc.SmartGRCApplication;
import grc.srtek.com.smartgrc.Utility;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Review of a server audit that Dashboard_Drilldown_Detail_Fragment has loaded into the Audit
 * singleton and the local tables (keys CurrentAuditKey, IsSupervisor, ServerAuditSyncKey,
 * position). It shows the audit's status and comments and opens its sections with the same keys.
 * For a supervisor (IsSupervisor "yes" in any case) it also posts Approve or Reject with a
 * comment; a rejection needs one. Auditor_Mediator_Screen is this screen for the auditor of a
 * rejected audit (IsSupervisor ""), who reads the rejection comments and reworks the sections.
 */
public class Supervisor_Mediator_Screen extends Fragment {

    View mRootView;
    Context mContext;
    /**
     * mToken is read once in onCreateView and only used as the last path segment of the review
     * URL.
     */
    String mToken, mCurrentAuditKey, mIsSupervisor, mServerAuditSyncKey;
    /**
     * -1 marks "no position given" and is passed on unchanged to the sections screen.
     */
    int mPosition = -1;
    TextView mTitleTV, mStatusTV, mDetailsTV, mCommentsTV;
    Button mSectionsBtn, mApproveBtn, mRejectBtn;
    EditText mCommentET;
    LinearLayout mApprovalLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.review_mediator_screen, container, false);
        mContext = getActivity();
        // This must run before setData and the listeners, since both use the view fields it
        // assigns.
        instantiateViews();

        SmartGRCApplication lApp = (SmartGRCApplication) mContext.getApplicationContext();
        if (lApp != null) {
            mToken = lApp.getToken();
        }
        // Without arguments all keys stay null and mPosition stays -1, so isSupervisor() is false
        // and the auditor layout is shown.
        if (getArguments() != null) {
            mCurrentAuditKey = getArguments().getString("CurrentAuditKey");
            mIsSupervisor = getArguments().getString("IsSupervisor");
            mServerAuditSyncKey = getArguments().getString("ServerAuditSyncKey");
            mPosition = getArguments().getInt("position", -1);
        }

        // These header views are static fields on HomeActivity and can be null, so each one is
        // checked on its own before it is changed.
        if (HomeActivity.mBackIcon != null)
            HomeActivity.mBackIcon.setVisibility(View.VISIBLE);
        if (HomeActivity.mHeaderTV != null) {
            HomeActivity.mHeaderTV.setVisibility(View.VISIBLE);
            HomeActivity.mHeaderTV.setText("smartGRC");
        }
        if (HomeActivity.mNoRecordLayout != null)
            HomeActivity.mNoRecordLayout.setVisibility(View.GONE);
        if (HomeActivity.mFinalAssesmentICON != null)
            HomeActivity.mFinalAssesmentICON.setVisibility(View.GONE);
        if (HomeActivity.mLocationIcon != null)
            HomeActivity.mLocationIcon.setVisibility(View.GONE);
        if (HomeActivity.mFilterICON != null)
            HomeActivity.mFilterICON.setVisibility(View.GONE);

        // setData must come after the arguments are read, because its choice of layout depends on
        // mIsSupervisor.
        setData();

        mSectionsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSections();
            }
        });
        mApproveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Approve sends the trimmed comment even when it is empty.
                new AsyncForReview().execute(Constant.mApproveAuditMethod, mCommentET.getText().toString().trim());
            }
        });
        mRejectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lComment = mCommentET.getText().toString().trim();
                // The check runs on the trimmed text, so a comment of only spaces counts as empty
                // and nothing is posted.
                if (TextUtils.isEmpty(lComment)) {
                    Utility.showToast("Please enter the reason for rejection", mContext);
                } else {
                    new AsyncForReview().execute(Constant.mRejectAuditMethod, lComment);
                }
            }
        });
        return mRootView;
    }

    private void instantiateViews() {
        mTitleTV = (TextView) mRootView.findViewById(R.id.mediatorTitleTV);
        mStatusTV = (TextView) mRootView.findViewById(R.id.mediatorStatusTV);
        mDetailsTV = (TextView) mRootView.findViewById(R.id.mediatorDetailsTV);
        mCommentsTV = (TextView) mRootView.findViewById(R.id.mediatorCommentsTV);
        mSectionsBtn = (Button) mRootView.findViewById(R.id.mediatorSectionsBtn);
        mApprovalLayout = (LinearLayout) mRootView.findViewById(R.id.mediatorApprovalLayout);
        mCommentET = (EditText) mRootView.findViewById(R.id.mediatorCommentET);
        mApproveBtn = (Button) mRootView.findViewById(R.id.mediatorApproveBtn);
        mRejectBtn = (Button) mRootView.findViewById(R.id.mediatorRejectBtn);
    }

    /** "yes", "Yes" and "YES" all mean the supervisor; "" or null the auditor. */
    private boolean isSupervisor() {
        return !TextUtils.isEmpty(mIsSupervisor) && mIsSupervisor.equalsIgnoreCase("yes");
    }

    /** The status, details and comments of the audit in the singleton. */
    private void setData() {
        Audit lAudit = Audit.getSingletonInstance();
        mTitleTV.setText(lAudit.getmAuditTitle() + " - " + lAudit.getmBusinessUnit());
        mStatusTV.setText(Html.fromHtml("<b>Status : </b>" + lAudit.getmAuditStatus()));
        mDetailsTV.setText(Html.fromHtml("<b>Auditor : </b>" + lAudit.getmAuditEvaluatorName()
                + "<br/><b>Audit Date : </b>" + lAudit.getmAuditVisitDate()
                + "<br/><b>Score : </b>" + lAudit.getmPointsGOT() + " out of " + lAudit.getmTotalPoints()
                + " with " + lAudit.getmPercentage() + " %"));
        String lComments;
        // The role decides three things: which comment field is shown, which label the sections
        // button gets, and whether the Approve/Reject area is visible.
        if (isSupervisor()) {
            lComments = "<b>" + Utility.getLabelNames("Additional Comments") + " : </b>" + Start_Audit_Screen.nonNull(lAudit.getmAdditionalComments());
            mSectionsBtn.setText(R.string.review_view_sections);
            mApprovalLayout.setVisibility(View.VISIBLE);
        } else {
            lComments = "<b>Rejection Comments : </b>" + Start_Audit_Screen.nonNull(lAudit.getmRejectedComments());
            mSectionsBtn.setText(R.string.review_rework_sections);
            // Hiding the approval area for the auditor also hides the Approve and Reject buttons.
            mApprovalLayout.setVisibility(View.GONE);
        }
        mCommentsTV.setText(Html.fromHtml(lComments));
    }

    /** The audit's sections (the answering screens) with the keys this screen got. */
    private void openSections() {
        // getActivity() returns null when the fragment is detached; the exception is swallowed, so
        // in that case the tap does nothing.
        try {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            Sections_Listing_Screen frag = new Sections_Listing_Screen();
            Bundle lBundle = new Bundle();
            lBundle.putString("CurrentAuditKey", mCurrentAuditKey);
            lBundle.putString("IsSupervisor", mIsSupervisor);
            lBundle.putString("ServerAuditSyncKey", mServerAuditSyncKey);
            // The position is forwarded as received, including -1 when none was given.
            lBundle.putInt("position", mPosition);
            frag.setArguments(lBundle);
            // The transaction is added to the back stack, so Back returns to this review screen.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
            fragmentTransaction.replace(R.id.containerView, frag, "Sections_Listing_Screen").commit();
        } catch (Exception ignored) {
        }
    }

    /**
     * Posts {auditSynKey, Comments} to the method in params[0]. On success the local copy of the
     * audit is dropped and the dashboard opens with fresh counts; otherwise the server's message
     * shows.
     */
    private class AsyncForReview extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {
            // lResult stays null if building the JSON or posting throws; onPostExecute then only
            // dismisses the loader.
            String lResult = null;
            try {
                JSONObject lJson = new JSONObject();
                lJson.put("auditSynKey", mServerAuditSyncKey);
                lJson.put("Comments", params[1]);
                // The method name and the token are path segments, so method M and token T give
                // sURL + "/api/GRCAudit/M/T".
                URL url = new URL(Constant.sURL + "/api/GRCAudit/" + params[0] + "/" + mToken);
                // The body carries only the sync key and the comment; the token travels in the
                // path.
                lResult = Utility.postDataWithoutToken(url.toString(), lJson.toString());
            } catch (Exception ignored) {
            }
            return lResult;
        }

        @Override
        protected void onPostExecute(String result) {
            // The loader is dismissed first, whatever the outcome.
            Utility.dismissLoader(mContext);
            // The literal "Unable to connect", matched in any letter case, shows the connection
            // snackbar instead of parsing the reply.
            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            } else if (!TextUtils.isEmpty(result)) {
                JSONArray lData = Utility.parseWebResponseAndGetDataArr(result, mContext);
                // Only a non-null data array counts as success; otherwise the local rows and the
                // current screen are left as they are.
                if (lData != null) {
                    try {
                        // The Message is read from the top-level reply object; if that read fails,
                        // only the toast is skipped, and deletion and navigation still run.
                        Utility.showToast(new JSONObject(result).optString("Message"), mContext);
                    } catch (Exception ignored) {
                    }
                    // The local rows are deleted before the dashboard replaces this screen.
                    deleteLocalAudit();
                    openDashboard();
                }
            }
        }
    }

    /** The reviewed audit's local rows (attempt, answers, comments) are no longer needed. */
    private void deleteLocalAudit() {
        DataBase_Adapter lDBAdapter = new DataBase_Adapter(mContext);
        // close() runs in finally, so the adapter is released even if open or the delete throws.
        try {
            lDBAdapter.open();
            // The delete is keyed by mCurrentAuditKey, not the server sync key; a null or empty
            // key skips it.
            if (!TextUtils.isEmpty(mCurrentAuditKey))
                lDBAdapter.deleteAttemptedAuditBySyncKey(mCurrentAuditKey);
        } catch (Exception ignored) {
        } finally {
            lDBAdapter.close();
        }
    }

    private void openDashboard() {
        try {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            Dashboard_Home_Fragment frag = new Dashboard_Home_Fragment();
            // The dashboard is also pushed onto the back stack, so Back from it leads to this
            // screen.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
            fragmentTransaction.replace(R.id.containerView, frag, "Dashboard_Home_Fragment").commit();
        } catch (Exception ignored) {
        }
    }
}
