/*
 * Places ViewHistory's view inside an approval layout and sends the approve or reject decision.
 * onCreateView completes the arguments before the superclass reads them. It then nests the history
 * view in gsmHistoryLayout and wires both buttons to AsyncForApproval with a method name and the
 * trimmed comment. The task uses mContext, mToken and mAuditSchedulerID, which are inherited from
 * ViewHistory.
 */
package grc.srtek.com.smartgrc.Audit.GSM;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import grc.srtek.com.smartgrc.Constant;
import grc.srtek.com.smartgrc.Dashboard_Home_Fragment;
import grc.srtek.com.smartgrc.R;
import grc.srtek.com.smartgrc.Utility;
import grc.srtek.com.smartgrc.model.Dashboard_Drilldown_Detail_Model;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Approval of an ASM audit (Dashboard_Drilldown_Detail_Fragment, Pending Approval, type ASM; keys
 * Model, AuditType, SchedulerID): the schedule's outlet answers as ViewHistory shows them, headed by
 * the model's distributor name, with a comment and Approve / Reject (a rejection needs a comment).
 */
public class GSM_ApprovalScreen extends ViewHistory {

    /**
     * Read from the arguments; it supplies the distributor name and the TaskID that is posted.
     */
    Dashboard_Drilldown_Detail_Model mModel;
    /**
     * Sent unchanged as AuditType in the request.
     */
    String mAuditType;
    EditText mCommentET;
    View mApprovalRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle lArgs = getArguments();
        if (lArgs != null) {
            // With no Model in the arguments, the DistName stays unset and TaskID is sent as "".
            mModel = lArgs.getParcelable("Model");
            mAuditType = lArgs.getString("AuditType");
            // ViewHistory heads the list with DistName; FAS passes "", this screen the model's name.
            if (mModel != null && lArgs.getString("DistName") == null)
                lArgs.putString("DistName", mModel.getDistributorName());
        }
        // The superclass runs only after the arguments are complete. Its view becomes a child of
        // this screen's layout instead of the root.
        View lHistoryView = super.onCreateView(inflater, container, savedInstanceState);

        mApprovalRootView = inflater.inflate(R.layout.gsm_approval_screen, container, false);
        LinearLayout lHistoryLayout = (LinearLayout) mApprovalRootView.findViewById(R.id.gsmHistoryLayout);
        lHistoryLayout.addView(lHistoryView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mCommentET = (EditText) mApprovalRootView.findViewById(R.id.gsmCommentET);

        mApprovalRootView.findViewById(R.id.gsmApproveBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Approving sends the comment even when it is empty.
                new AsyncForApproval().execute(Constant.mApproveAuditMethod, mCommentET.getText().toString().trim());
            }
        });
        mApprovalRootView.findViewById(R.id.gsmRejectBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lComment = mCommentET.getText().toString().trim();
                // The comment is trimmed first, so a reply of only spaces counts as missing.
                if (TextUtils.isEmpty(lComment)) {
                    Utility.showToast("Please enter the reason for rejection", mContext);
                } else {
                    new AsyncForApproval().execute(Constant.mRejectAuditMethod, lComment);
                }
            }
        });
        return mApprovalRootView;
    }

    /**
     * Posts {TaskID, SchedulerID, AuditType, Comments} to the method in params[0]. Success opens
     * the dashboard with fresh counts; otherwise the server's message shows.
     */
    private class AsyncForApproval extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {
            // Any exception leaves the result null. onPostExecute then only dismisses the loader.
            String lResult = null;
            try {
                JSONObject lJson = new JSONObject();
                lJson.put("TaskID", mModel == null ? "" : mModel.getTaskID());
                lJson.put("SchedulerID", mAuditSchedulerID);
                lJson.put("AuditType", mAuditType);
                lJson.put("Comments", params[1]);
                // The approve or reject method name and the token are the last two path segments.
                URL url = new URL(Constant.sURL + "/api/GRCAudit/" + params[0] + "/" + mToken);
                lResult = Utility.postDataWithoutToken(url.toString(), lJson.toString());
            } catch (Exception ignored) {
            }
            return lResult;
        }

        @Override
        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);
            // "Unable to connect" is the connection-failure result and shows the snackbar instead
            // of any parsed message.
            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mApprovalRootView, mContext, Utility.getVisibleFragment(mContext));
            } else if (!TextUtils.isEmpty(result)) {
                JSONArray lData = Utility.parseWebResponseAndGetDataArr(result, mContext);
                // Only a non-null data array counts as success and leads to the toast and the
                // dashboard.
                if (lData != null) {
                    try {
                        // The toast shows the top-level Message of the reply.
                        Utility.showToast(new JSONObject(result).optString("Message"), mContext);
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        Dashboard_Home_Fragment frag = new Dashboard_Home_Fragment();
                        // The dashboard is added on top of the back stack, so this screen stays
                        // beneath it.
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                        fragmentTransaction.replace(R.id.containerView, frag, "Dashboard_Home_Fragment").commit();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }
}
