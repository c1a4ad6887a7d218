/*
 * Shows one audit scheduler's history as an expandable list, with one group per outlet and that
 * outlet's questions, answers, comments and attachments as children. onCreateView reads the
 * session token from the application object, adjusts the host activity's header icons, and reads
 * the scheduler ID and distributor name from the arguments. It then starts AsyncForViewHistory.
 * That task fetches the history as JSON in the background and passes the result on the UI thread
 * to parseAndSetJSON, which builds mMainOutletList. showList wraps that list in a
 * ViewHistory_Adapter and expands every group. The token and scheduler ID must be set before the
 * task starts, because doInBackground reads both fields.
 */
package grc.srtek.com.smartgrc.Audit.GSM;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import grc.srtek.com.smartgrc.Audit.Model.AttachmentModel;
import grc.srtek.com.smartgrc.Audit.Model.GSM_OutletModel;
import grc.srtek.com.smartgrc.Audit.Model.GSM_QusAnsModel;
import grc.srtek.com.smartgrc.Constant;
import grc.srtek.com.smartgrc.HomeActivity;
import grc.srtek.com.smartgrc.R;
import grc.srtek.com.smartgrc.SmartGRCApplication;
import grc.srtek.com.smartgrc.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewHistory extends Fragment {
    View mRootView;
    Context mContext;
    String mAuditSchedulerID, mDistName, mToken;
    TextView mDistributorTV;
    ExpandableListView mHistoryLV;
    ViewHistory_Adapter mHistoryListAdapter;
    /**
     * Rebuilt on each parse with one entry per object in the response array; it stays null until a
     * response is parsed, and showList checks for that.
     */
    ArrayList<GSM_OutletModel> mMainOutletList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.view_history_fragment, container, false);
        mContext = getActivity();

        // Must run before the distributor label is filled below; if a lookup throws, the empty
        // catch leaves the field null.
        instantiateViews();

        /** get session token frm application **/
        SmartGRCApplication lApp = (SmartGRCApplication) mContext.getApplicationContext();
        if (lApp != null) {
            // Kept in a field because doInBackground puts it in the request URL path; if the
            // application object is null the field stays null.
            mToken = lApp.getToken();
        }

        /** set up action bar header and icons **/
        HomeActivity lActivity = (HomeActivity) mContext;
        if (lActivity != null) {
            if (HomeActivity.mBackIcon != null) {
                HomeActivity.mBackIcon.setVisibility(View.VISIBLE);
            }
            if (lActivity.mHeaderTV != null) {
                lActivity.mHeaderTV.setVisibility(View.VISIBLE);
                HomeActivity.mHeaderTV.setText("smartGRC");
            }
            if (lActivity.mProfileIcon != null) {
                lActivity.mProfileIcon.setVisibility(View.VISIBLE);
            }
            if (lActivity.mNoRecordLayout != null) {
                lActivity.mNoRecordLayout.setVisibility(View.GONE);
            }
            if (lActivity.mFinalAssesmentICON != null) {
                lActivity.mFinalAssesmentICON.setVisibility(View.GONE);
            }
            if (lActivity.mLocationIcon != null) {
                lActivity.mLocationIcon.setVisibility(View.GONE);
            }
            if (lActivity.mFilterICON != null) {
                lActivity.mFilterICON.setVisibility(View.GONE);
            }
        }
        // Without arguments both the scheduler ID and the distributor name stay null.
        if (getArguments() != null) {
            mAuditSchedulerID = getArguments().getString("SchedulerID");
            mDistName = getArguments().getString("DistName");
        }
        // A missing or empty name hides the label instead of showing blank text.
        if (!TextUtils.isEmpty(mDistName)) {
            mDistributorTV.setText(mDistName);
        } else {
            mDistributorTV.setVisibility(View.GONE);
        }

        // Started only after the token and scheduler ID are set; doInBackground ignores the empty
        // string parameter.
        new AsyncForViewHistory().execute("");
        return mRootView;
    }

    /**
     * function to instantiate components
     */
    private void instantiateViews() {
        try {
            mDistributorTV = (TextView) mRootView.findViewById(R.id.distributorNameTV);
            mHistoryLV = (ExpandableListView) mRootView.findViewById(R.id.historyListView);
        } catch (Exception e) {
        }
    }

    /**
     * AsyncTask to call webService to get the audit history
     */

    public class AsyncForViewHistory extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request; onPostExecute dismisses the loader
            // whatever the result.
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                // The URL is sURL, then "/api/GRCAudit/", the history method name, the token and
                // the scheduler ID, joined by slashes; any exception leaves result null.
                result = Utility.getDataWithoutToken(Constant.sURL + "/api/GRCAudit/" + Constant.mGSMViewHistoryMethod + "/" + mToken + "/" + mAuditSchedulerID);
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);
            // Three outcomes: the literal "Unable to connect" (any case) shows a snackbar; any
            // other non-empty text is parsed; null or empty does nothing beyond dismissing the
            // loader, so the list keeps its previous contents.
            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
                /**unable to connect to server case**/
            } else if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {
                // A null array from this call reaches parseAndSetJSON, which then leaves the list
                // untouched.
                JSONArray lData = Utility.parseWebResponseAndGetDataArr(result, mContext);
                parseAndSetJSON(lData);
            }
        }
    }

    /**
     * function to parse json and set
     */
    private void parseAndSetJSON(JSONArray lData) {
        if (lData != null) {
            try {
                // The list is replaced before the loop; an exception part-way through skips
                // showList at the end, so nothing from this response is shown.
                mMainOutletList = new ArrayList<GSM_OutletModel>();
                for (int i = 0; i < lData.length(); i++) {
                    GSM_OutletModel lModel = new GSM_OutletModel();
                    // getJSONObject throws if an element is not an object, which aborts the whole
                    // parse; the nested arrays use optJSONObject and skip such elements instead.
                    JSONObject lOutletObj = lData.getJSONObject(i);
                    if (lOutletObj != null) {
                        // optString gives "" for a missing key, so model fields parsed this way
                        // are never null.
                        String lOutletName = lOutletObj.optString("OutletName");
                        // With no "History" array, the outlet is still added, with an empty
                        // question list and so no children.
                        JSONArray lQuesObjArr = lOutletObj.optJSONArray("History");
                        ArrayList<GSM_QusAnsModel> lQusModelList = new ArrayList<GSM_QusAnsModel>();
                        if (lQuesObjArr != null) {
                            for (int j = 0; j < lQuesObjArr.length(); j++) {
                                JSONObject lQusObj = lQuesObjArr.optJSONObject(j);
                                if (lQusObj != null) {
                                    GSM_QusAnsModel lQusAnsModel = new GSM_QusAnsModel();
                                    String lQuesStr = lQusObj.optString("Questions");
                                    String lAnswer = lQusObj.optString("Answer");
                                    String lComments = lQusObj.optString("Comments");
                                    String lOtherComments = lQusObj.optString("OtherComments");
                                    ArrayList<AttachmentModel> lAttachmentsList = new ArrayList<>();
                                    String lUniqueId = "";
                                    lQusAnsModel.setOtherComments(lOtherComments);
                                    JSONArray lAttachmentArr = lQusObj.optJSONArray("attachment");
                                    if (lAttachmentArr != null) {
                                        // An AttachmentModel is added for every array slot, so the
                                        // list length matches the array length; for a non-object
                                        // slot none of the model's setters is called.
                                        for (int o = 0; o < lAttachmentArr.length(); o++) {
                                            AttachmentModel lmodel = new AttachmentModel();
                                            JSONObject lAttchmentObj = lAttachmentArr.optJSONObject(o);
                                            if (lAttchmentObj != null) {
                                                lmodel.setName(lAttchmentObj.optString("name"));
                                                lmodel.setId(lAttchmentObj.optString("id"));
                                                lmodel.setAttachmentUniqueID(lAttchmentObj.optString("attachmentUniqueID"));
                                                lmodel.setUrl(lAttchmentObj.optString("url"));
                                                if (o == 0) {
                                                    lUniqueId = lUniqueId + "" + lAttchmentObj.optString("attachmentUniqueID") + "~" + lAttchmentObj.optString("id") + "~" + lAttchmentObj.optString("name");
                                                } else {
                                                    lUniqueId = lUniqueId + "@" + lAttchmentObj.optString("attachmentUniqueID") + "~" + lAttchmentObj.optString("id") + "~" + lAttchmentObj.optString("name");

                                                }

                                            }
                                            lAttachmentsList.add(lmodel);
                                        }
                                    }
                                    lQusAnsModel.setAttachmentModelList(lAttachmentsList);
                                    lQusAnsModel.setQuestionText(lQuesStr);
                                    lQusAnsModel.setAnswerText(lAnswer);
                                    lQusAnsModel.setComments(lComments);
                                    lQusModelList.add(lQusAnsModel);
                                }
                            }
                        }
                        lModel.setOutletName(lOutletName);
                        lModel.setQusAnsModelList(lQusModelList);
                        mMainOutletList.add(lModel);
                    }
                }
                // Called once, after every outlet has been added, so the adapter is built from the
                // complete list.
                showList();
            } catch (Exception e) {
            }
        }
    }

    /**
     * function to show list
     */
    private void showList() {
        try {
            // Guards the case where no response has been parsed yet.
            if (mMainOutletList != null) {
                mHistoryListAdapter = new ViewHistory_Adapter(mContext, mMainOutletList);
                mHistoryLV.setAdapter(mHistoryListAdapter);
                // Must follow setAdapter, because expandAll takes the group count from the new
                // adapter.
                expandAll();
            }
        } catch (Exception e) {
        }
    }

    /**
     * function to expand child list
     */
    private void expandAll() {
        // Needs mHistoryListAdapter to be set; showList creates it just before calling this
        // method.
        int count = mHistoryListAdapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            mHistoryLV.expandGroup(i);
        }
    }

    /**
     * function to collapse child list
     */
    private void collapseAll() {
        // Has the same precondition as expandAll: the adapter field must already be set, or this
        // line throws NullPointerException.
        int count = mHistoryListAdapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            mHistoryLV.collapseGroup(i);
        }
    }
}
