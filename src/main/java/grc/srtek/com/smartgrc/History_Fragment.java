/*
 * Shows the comment history of a task or risk in a list. onCreateView reads the item type from the
 * arguments and takes either an inline JSON history string (Risk or Risks) or task and control ids
 * (other types), fetches the session token from the application, and sets the shared header views
 * on HomeActivity. If a list is already held from an earlier view, it is rebound directly.
 * Otherwise risks parse the inline string, and other types start AsyncForHistory, whose response
 * is reduced to its CommentHistory array and sent to parseData. parseData builds the models, and
 * setData either binds the adapter or shows the activity's no-record layout.
 */
package grc.srtek.com.smartgrc;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import grc.srtek.com.smartgrc.model.History_Model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment to show History data.
 */

public class History_Fragment extends Fragment{

    View mRootView;
    ListView mVersionHistoryLV;
    Context mContext;
    TextView mHeader;
    Typeface mMediumTF,mBoldTF,mRegularTF;

    /**
     * Task and control ids start empty, so createTokenObject falls back to "0" when the arguments
     * omit them.
     */
    String mBundleHistoryArray = "", mItemName, mTaskID = "", mBUControlID = "", mToken;

    /**
     * Kept as a field, so when this fragment's view is recreated, for example when Back returns
     * from the attachment screen, the loaded list is rebound without parsing or fetching again.
     */
    ArrayList<History_Model> mActionListModelList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.history_fragment, container, false);

        mContext = getActivity();

        instantiateViews();

        if(getArguments() != null) {
            if(!TextUtils.isEmpty(getArguments().getString("Type"))){
                mItemName = getArguments().getString("Type");
            }
            // Risk items carry their history inline as a JSON array string, so no ids are read for
            // them and no request is made.
            if(mItemName.equalsIgnoreCase("Risk") || mItemName.equalsIgnoreCase("Risks")){
                if(!TextUtils.isEmpty(getArguments().getString("BundleHistoryArray"))){
                    mBundleHistoryArray = getArguments().getString("BundleHistoryArray");
                }
            } else{
                if(!TextUtils.isEmpty(getArguments().getString("TaskID"))){
                    mTaskID = getArguments().getString("TaskID");
                }
                if(!TextUtils.isEmpty(getArguments().getString("BUControlID"))){
                    mBUControlID = getArguments().getString("BUControlID");
                }
            }
        }

        SmartGRCApplication lApp = (SmartGRCApplication) mContext.getApplicationContext();
        if(lApp != null){
            mToken = lApp.getToken();
        }

        // The header views are static fields shared by every fragment on HomeActivity, so each one
        // is null-checked and switched to this screen's state here.
        HomeActivity lActivity = (HomeActivity) mContext;
        if(lActivity != null){
            if(HomeActivity.mBackIcon != null){
                HomeActivity.mBackIcon.setVisibility(View.VISIBLE);
            }

            if(HomeActivity.mHeaderTV != null){
                HomeActivity.mHeaderTV.setVisibility(View.VISIBLE);
                HomeActivity.mHeaderTV.setText("smartGRC");
            }

            if(HomeActivity.mProfileIcon != null){
                HomeActivity.mProfileIcon.setVisibility(View.GONE);
            }

            if(HomeActivity.mNoRecordLayout != null){
                HomeActivity.mNoRecordLayout.setVisibility(View.GONE);
            }

            if(HomeActivity.mLocationIcon != null){
                HomeActivity.mLocationIcon.setVisibility(View.GONE);
            }

            if(HomeActivity.mFilterICON != null){
                HomeActivity.mFilterICON.setVisibility(View.GONE);
            }
        }

        // A non-empty list means data was already loaded for this fragment instance.
        if(mActionListModelList != null && mActionListModelList.size() > 0 ){
            setData();
        } else{
            if(mItemName.equalsIgnoreCase("Risk") || mItemName.equalsIgnoreCase("Risks")){
                parseData(mBundleHistoryArray);
            } else {
                AsyncForHistory AsyncForHistory = new AsyncForHistory();
                AsyncForHistory.execute(createTokenObject());
            }
        }

        return mRootView;
    }

    private void instantiateViews() {
        mVersionHistoryLV = (ListView)mRootView.findViewById(R.id.HistoryLV);
        mHeader  = (TextView) mRootView.findViewById(R.id.Header);

        mMediumTF = Utility.getMediumFont(mContext);
        mBoldTF = Utility.getBoldFont(mContext);
        mRegularTF = Utility.getRegularFont(mContext);

        mHeader.setTypeface(mBoldTF);

    }

    /**
     * Builds the four path values for the history request in URL order: token, type, task id and
     * control id. The type defaults to "audittask" and becomes the item name only when that name
     * is none of the excluded categories. For example, "Risks", "CSA", any name containing
     * "Audit", "Mitigation" or "Compliance", and "Remediation in Progress" all give "audittask",
     * while a name such as "Policy" is sent as-is. Missing ids become "0".
     */
    private String[] createTokenObject() {
        String[] lObj = null;
        try {
            String lType = "audittask";
            if(!TextUtils.isEmpty(mItemName) && !mItemName.equalsIgnoreCase("Risks") && !mItemName.equalsIgnoreCase("CSA")
                    && !mItemName.contains("Mitigation") && !mItemName.contains("Compliance") && !mItemName.contains("Audit")
                    && !mItemName.equalsIgnoreCase("Remediation in Progress") ) {
                lType = mItemName;
            }
            String lTaskID = "0";
            if(!TextUtils.isEmpty(mTaskID)) {
                lTaskID = mTaskID;
            }
            String lBUControlID = "0";
            if(!TextUtils.isEmpty(mBUControlID)) {
                lBUControlID = mBUControlID;
            }
            lObj = new String[]{mToken, lType, lTaskID, lBUControlID};
        } catch (Exception e) {}
        return lObj;
    }

    /**
     * JSON "null" values arrive as the literal string "null", so each field is copied only when it
     * is neither empty nor that string. getString throws when a key is absent, so a missing date,
     * remarks, status or owner key ends the whole parse in the outer catch, and setData is then
     * skipped.
     */
    private void parseData(String Data) {
        try {

            mActionListModelList = new ArrayList<>();
            JSONArray lArrData = new JSONArray(Data);
            for (int i = 0; i < lArrData.length() ; i++) {
                History_Model lHistory_Model = new History_Model();
                JSONObject lJSONObjHistory = lArrData.getJSONObject(i);

                if (!TextUtils.isEmpty(lJSONObjHistory.getString("createdDate")) && !lJSONObjHistory.getString("createdDate").equalsIgnoreCase("null")) {
                    lHistory_Model.setDateTime(lJSONObjHistory.getString("createdDate"));
                }
                if (!TextUtils.isEmpty(lJSONObjHistory.getString("Remarks")) && !lJSONObjHistory.getString("Remarks").equalsIgnoreCase("null")) {
                    lHistory_Model.setComment(lJSONObjHistory.getString("Remarks"));
                }
                if (!TextUtils.isEmpty(lJSONObjHistory.getString("status")) && !lJSONObjHistory.getString("status").equalsIgnoreCase("null")) {
                    lHistory_Model.setStatus(lJSONObjHistory.getString("status"));
                }
                if (!TextUtils.isEmpty(lJSONObjHistory.getString("owner")) && !lJSONObjHistory.getString("owner").equalsIgnoreCase("null")) {
                    lHistory_Model.setPerson(lJSONObjHistory.getString("owner"));
                }

                // The attachment lookup has its own try, so an entry without an "attachment" key
                // is still added with no document.
                try{
                    if (!TextUtils.isEmpty(lJSONObjHistory.getString("attachment")) && !lJSONObjHistory.getString("attachment").equalsIgnoreCase("null")) {
                        try{
                            lHistory_Model.setDocument((lJSONObjHistory.getString("attachment")));
                        }catch (Exception ignored){}
                    }
                }catch (Exception ignored){}


                mActionListModelList.add(lHistory_Model);
            }
            // The list view is bound only after every entry has been parsed.
            setData();

        } catch (Exception e) {}
    }

    /**
     * Toggles between the list and HomeActivity's shared no-record layout, depending on whether
     * any entries were parsed.
     */
    private void setData() {
        try {
            if(mActionListModelList != null && mActionListModelList.size() > 0) {
                mVersionHistoryLV.setVisibility(View.VISIBLE);
                History_Adapter mAdapter = new History_Adapter(getActivity(), mActionListModelList);
                mVersionHistoryLV.setAdapter(mAdapter);
                HomeActivity lActivity = (HomeActivity) mContext;
                if(lActivity != null) {
                    HomeActivity.mNoRecordLayout.setVisibility(View.GONE);
                }
            } else {
                mVersionHistoryLV.setVisibility(View.GONE);
                HomeActivity lActivity = (HomeActivity) mContext;
                if(lActivity != null) {
                    HomeActivity.mNoRecordLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Fetches the history as a raw response string off the main thread, then hands it to parseData
     * on the main thread.
     */
    private class AsyncForHistory extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext,"Please wait..");

        }
        @Override
        protected String doInBackground(String... params) {

            String lResult = null;

            try{
                if(params!=null){
                    // The type becomes a URL path segment, so its spaces are encoded; for example
                    // "Action Plan" becomes "Action%20Plan".
                    if (!TextUtils.isEmpty(params[1]) && params[1].contains(" ")) { params[1] = params[1].replaceAll(" " , "%20"); }

                    String[] arr = new String[]{"token", "type", "taskid", "buControlID"};
                    // The URL has the form base/api/GRC/method/token/type/taskid/buControlID, with
                    // the segments in the same order createTokenObject builds them.
                    lResult = Utility.getDataWithoutToken(Constant.sURL + "/api/GRC/" + Constant.mGetCommentHistory + "/" + params[0] + "/" + params[1] + "/" + params[2] + "/" + params[3]);
                }
            }catch (Exception e){}

            return lResult;
        }
        @Override
        protected void onPostExecute(String result) {

            // The loader is dismissed before the result is checked, so it closes on success, on
            // failure and on an empty result.
            Utility.dismissLoader(mContext);

            // "Unable to connect" is treated as a connection failure and shown as a snackbar
            // instead of being parsed.
            if(!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView,mContext,Utility. getVisibleFragment(mContext));


            } else if(!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {
                JSONArray lData = Utility.parseWebResponseAndGetDataArr(result,mContext);


                try{


                    // Each element's CommentHistory array is parsed in turn, and because parseData
                    // rebuilds the list every time, the last element's entries are the ones
                    // displayed. A null data array throws here and is caught, leaving the screen
                    // unchanged.
                    for(int i=0;i<lData.length();i++) {
                        JSONArray lArrData = lData.getJSONObject(i).getJSONArray("CommentHistory");


                    parseData(lArrData.toString());
                }}catch (Exception ignored){}
            }
        }
    }
}
