/*
 * Loads alerts from the server, shows them in a searchable list and, when a MobileAudit or PER
 * Audit alert is tapped, opens Audit_Overview for that alert's id. The alert path runs
 * onCreateView, then AsyncForAlert, then parseData, then setData, while the search box and close
 * button swap between the full list and a filtered one. A second path runs
 * AsyncForSupervisorAuditJSON, then parseSupervisorAuditData, which fills the shared Audit
 * singleton and the static Constant ids. It then stores an attempted audit, its answers and its
 * comments in the local database and opens a supervisor or section screen. Helper calls depend on
 * fields set earlier, above all mCurrentAuditKey.
 */
package grc.srtek.com.smartgrc;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import grc.srtek.com.smartgrc.Audit.Model.AttachmentModel;
import grc.srtek.com.smartgrc.Audit.Model.Audit;
import grc.srtek.com.smartgrc.Audit.Model.Comments;
import grc.srtek.com.smartgrc.Audit.Model.Question;
import grc.srtek.com.smartgrc.Audit.Model.Qus_Choice_Type;
import grc.srtek.com.smartgrc.Audit.Model.Qus_Observation;
import grc.srtek.com.smartgrc.Audit.Model.Section;
import grc.srtek.com.smartgrc.Audit.QuickAudit.Sections_Listing_Screen;
import grc.srtek.com.smartgrc.Audit.Supervisor_Screen;
import grc.srtek.com.smartgrc.Audit.database.DataBase_Adapter;
import grc.srtek.com.smartgrc.model.Alert_Model;
import grc.srtek.com.smartgrc.opsManager.Audit_Overview;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fields belong to the fragment instance, not to its view. They survive when the view is
 * destroyed and rebuilt on return from the back stack, which lets onCreateView reuse an already
 * loaded list.
 */
public class Alert_Fragment extends Fragment{

    View mRootView;
    /**
     * The session token from the application object. The request URLs use it as a path segment.
     */
    String mToken;
    Context mContext;
    ListView mAlertLV,mAlertSearchLV;
    /**
     * The first list holds every parsed alert and feeds mAlertLV. The second holds only the alerts
     * that match the search text and feeds mAlertSearchLV. Each list position must line up with
     * its own list.
     */
    ArrayList<Alert_Model> mActionListModelList,mActionModelSearchList;
    String mUserId,mUserName,mHeader;
    Typeface mMediumTF,mBoldTF,mRegularTF;
    LinearLayout mMainLayout,mSearchLAyout;
    Audit mAuditModel;
    /**
     * mCurrentAuditKey is the _id of the local attempted-audit row. addAttemptedAudit or
     * fetchAttemptedAudit set it, and saveQuestion, createComment and openQuestionScreen read it.
     */
    String mAuditName,mStoreID,mStoreName,mVisitDate,mCurrentAuditKey;
    /**
     * mServerAuditSyncKey comes from the server field auditSynKey. A tap in the main list sets
     * mAuditType, and openQuestionScreen later reads it to pick the target screen.
     */
    String mServerAuditSyncKey,mStoreStatus,mAuditType,mSupervisorAudiId;
    EditText mSearchET;
    ImageView mSearchIV;
    /**
     * Created only when first needed and shared by the database helpers. The finally block of
     * addAttemptedAudit closes it and sets it back to null.
     */
    DataBase_Adapter mDBAdapter;
    HomeActivity mParentActivity;
    /**
     * Builds the view, reads the session values and sets up the shared header icons. It then
     * either shows the alerts already held or starts a fetch, and wires the search box, close
     * button and list taps.
     */
    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mRootView = inflater.inflate(R.layout.alert_fragment, container, false);
        mContext=getActivity();
        // This must run after inflation and after mContext is set, because it looks views up in
        // mRootView and loads fonts through mContext. The listeners below also need mSearchET,
        // mSearchIV and both lists to be present.
        instantiateViews();

        // Stores the optional Header argument. The toolbar title set below is the fixed text
        // smartGRC either way.
        if(getArguments() != null)
        {
            mHeader=getArguments().getString("Header");
        }
        // The token, user id and user name come from the application object. The fetch URL and the
        // local audit rows both depend on them.
        SmartGRCApplication lApp = (SmartGRCApplication) mContext.getApplicationContext();
        if(lApp != null)
        {
            mToken=lApp.getToken();
            mUserId=lApp.getUserID();
            mUserName=lApp.getUserName();
        }

        // The cast fails if the host activity is not HomeActivity. The header views are static
        // fields on HomeActivity, so each one is null-checked before use.
        HomeActivity lActivity = (HomeActivity)mContext;

        mParentActivity=lActivity;
        if(lActivity != null)
        {
            if(HomeActivity.mBackIcon != null)
                HomeActivity.mBackIcon.setVisibility(View.VISIBLE);

            if(HomeActivity.mHeaderTV != null)
            {
                HomeActivity.mHeaderTV.setVisibility(View.VISIBLE);
                HomeActivity.mHeaderTV.setText("smartGRC");
            }

            if(HomeActivity.mProfileIcon != null)
                HomeActivity.mProfileIcon.setVisibility(View.VISIBLE);

            if(HomeActivity.mNoRecordLayout != null)
                HomeActivity.mNoRecordLayout.setVisibility(View.GONE);

            if(HomeActivity.mLocationIcon != null)
                HomeActivity.mLocationIcon.setVisibility(View.GONE);

            if(HomeActivity.mFinalAssesmentICON != null)
                HomeActivity.mFinalAssesmentICON.setVisibility(View.GONE);

            if(HomeActivity.mFilterICON != null)
                HomeActivity. mFilterICON.setVisibility(View.GONE);
        }

        // When the view is rebuilt after Back, the alerts already parsed are shown again without a
        // request. An empty list counts as not loaded and triggers a new fetch.
        if(mActionListModelList != null && mActionListModelList.size()>0)
        {
            setData();
        }

        else {
            // createTokenObject wraps mToken as the task argument. The request itself builds its
            // URL from the mToken field.
            new AsyncForAlert().execute(createTokenObject());
        }

        // Every edit runs the filter again. performSearch ignores empty text, so deleting all
        // characters leaves the current lists as they are.
        mSearchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence c, int arg1, int arg2, int arg3) {

            }
            @Override
            public void beforeTextChanged(CharSequence c, int arg1, int arg2,
                                          int arg3) {

            }
            @Override
            public void afterTextChanged(Editable c) {
                performSearch();
            }
        });

        // The close button clears the search. setText("") fires the watcher first, which does
        // nothing for empty text. The search list is then dropped and hidden, and setData shows
        // the full list again.
        mSearchIV.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    hideKeyBoard();

                    mSearchET.setText("");
                    mActionModelSearchList = null;
                    mAlertSearchLV.setVisibility(View.GONE);
                    setData();
                }catch (Exception e){}
            }});

        // The keyboard's search action hides the keyboard and filters at once. Returning true
        // consumes only that action, so other editor actions keep their default handling.
        mSearchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyBoard();
                    performSearch();
                    handled = true;
                }
                return handled;
            }
        });

        if(mAlertLV != null)
        {
            // The tapped position indexes mActionListModelList because mAlertLV's adapter is built
            // from that same list. Only the types MobileAudit and PER Audit, matched ignoring
            // case, lead anywhere; other alerts do nothing.
            mAlertLV.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int i,long arg3)
                {
                    try
                    {
                        Alert_Model lModel  = mActionListModelList.get(i);
                        if(lModel != null)
                        {
                            String lType=lModel.getAuditType();
                            mAuditType=lType;

                            if(!TextUtils.isEmpty(lType))
                            {
                                if(lType.equalsIgnoreCase("MobileAudit") || lType.equalsIgnoreCase("PER Audit"))
                                {

                                    String lId=lModel.getId();
                                    mSupervisorAudiId=lId;
                                    String[] lParaArr={lId};

                                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                    Audit_Overview frag = new Audit_Overview();
                                    Bundle lBundle=new Bundle();
                                    // The overview screen gets "0" as the local audit key and the
                                    // alert id as the server sync key. The audit is therefore
                                    // identified only by its server id.
                                    lBundle.putString("CurrentAuditKey", "0");
                                    lBundle.putString("auditCreatorID", "0");
                                    lBundle.putString("AuditorName", "");
                                    lBundle.putString("PhoneNumber", "");
                                    lBundle.putString("IsSupervisor", "");
                                    lBundle.putString("ServerAuditSyncKey", lId);
                                    frag.setArguments(lBundle);

                                    // Adding the transaction to the back stack lets Back return
                                    // here. This fragment instance is kept, so onCreateView runs
                                    // again with its lists intact.
                                    fragmentTransaction.addToBackStack(null);
                                    fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                                    fragmentTransaction.replace(R.id.containerView, frag, "Audit_Overview").commit();
                                }
                            }
                        }

                    }catch(Exception e){}
                }
            });
        }

        if(mAlertSearchLV != null)
        {
            // Here the position indexes mActionModelSearchList, the list behind mAlertSearchLV.
            // Unlike the main-list tap, this path leaves mAuditType and mSupervisorAudiId
            // unchanged.
            mAlertSearchLV.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int i,long arg3)
                {
                    try
                    {
                        Alert_Model lModel  = mActionModelSearchList.get(i);
                        if(lModel != null)
                        {
                            String lType=lModel.getAuditType();

                            if(!TextUtils.isEmpty(lType))
                            {
                                if(lType.equalsIgnoreCase("MobileAudit") || lType.equalsIgnoreCase("PER Audit"))
                                {
                                    // Hides the keyboard before the screen is replaced, using the
                                    // parent activity rather than this fragment's view.
                                    Utility.hideKeyboard(mParentActivity);
                                    String lId=lModel.getId();
                                    String[] lParaArr={lId};

                                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                    Audit_Overview frag = new Audit_Overview();
                                    Bundle lBundle=new Bundle();
                                    lBundle.putString("CurrentAuditKey", "0");
                                    lBundle.putString("auditCreatorID", "0");
                                    lBundle.putString("AuditorName", "");
                                    lBundle.putString("PhoneNumber", "");
                                    lBundle.putString("IsSupervisor", "");
                                    lBundle.putString("ServerAuditSyncKey", lId);
                                    frag.setArguments(lBundle);

                                    fragmentTransaction.addToBackStack(null);
                                    fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                                    fragmentTransaction.replace(R.id.containerView, frag, "Audit_Overview").commit();
                                }
                            }
                        }

                    }catch(Exception e){}
                }
            });
        }

        return mRootView;
    }

    /**
     * Hides the soft keyboard using the window token of this fragment's root view. Any failure,
     * such as having no attached activity or view, is ignored.
     */
    private void hideKeyBoard()
    {
        try
        {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }catch(Exception e){}
    }

    /**
     * Filters the full list by whether each alert's detail contains the search text, ignoring
     * case. For example, with the text "audit", an alert whose detail is "Store Audit Pending"
     * matches and one whose detail is "Stock check" does not. Alerts with an empty detail never
     * match.
     */
    private void performSearch()
    {
        try
        {
            if(mSearchET.getText() != null && mSearchET.getText().toString().length() > 0)
            {
                String lStrToSearch=mSearchET.getText().toString();
                // When the full list is null or empty, the search list is not rebuilt. The display
                // then keeps the previous search list, or stays unchanged if there is none.
                if(mActionListModelList != null && mActionListModelList.size()>0)
                {
                    mActionModelSearchList=new ArrayList<Alert_Model>();

                    for(int i=0;i<mActionListModelList.size();i++)
                    {
                        Alert_Model lModel=mActionListModelList.get(i);
                        if(lModel != null)
                        {
                            String lTitle=lModel.getDetail();
                            if(!TextUtils.isEmpty(lTitle) && lTitle.toLowerCase().contains(lStrToSearch.toLowerCase()))
                                mActionModelSearchList.add(lModel);

                        }
                    }
                }
                //ShowData
                if(mActionModelSearchList != null)
                {
                    // If there are matches, the search list replaces the main list and the
                    // no-record layout is hidden. If nothing matched, both lists are hidden and
                    // the shared no-record layout is shown.
                    if(mActionModelSearchList != null && mActionModelSearchList.size()>0)
                    {
                        mAlertLV.setVisibility(View.GONE);
                        mAlertSearchLV.setVisibility(View.VISIBLE);
                        Alert_Adapter mAdapter= new Alert_Adapter(getActivity(),mActionModelSearchList);
                        mAlertSearchLV.setAdapter(mAdapter);
                        HomeActivity lActivity = (HomeActivity)mContext;
                        if(lActivity != null)
                            HomeActivity.mNoRecordLayout.setVisibility(View.GONE);
                    }
                    else
                    {
                        mAlertSearchLV.setVisibility(View.GONE);
                        mAlertLV.setVisibility(View.GONE);
                        HomeActivity lActivity = (HomeActivity)mContext;
                        if(lActivity != null)
                            HomeActivity.mNoRecordLayout.setVisibility(View.VISIBLE);
                    }
                }

            }
        }catch(Exception e){}
    }

    /**
     * Looks up the layout's views and loads the three fonts. It expects mRootView to be inflated
     * and mContext to be set.
     */
    private void instantiateViews() {
        mMainLayout=(LinearLayout)mRootView.findViewById(R.id.MainLayout);
        mAlertLV=(ListView)mRootView.findViewById(R.id.AlertLV);
        mAlertSearchLV=(ListView)mRootView.findViewById(R.id.AlertSerachLV);
        mMediumTF=Utility.getMediumFont(mContext);
        mBoldTF=Utility.getBoldFont(mContext);
        mRegularTF=Utility.getRegularFont(mContext);
        mSearchET=(EditText)mRootView.findViewById(R.id.searchET);
        mSearchLAyout=(LinearLayout)mRootView.findViewById(R.id.searchLayout);
        mSearchIV=(ImageView)mRootView.findViewById(R.id.closeBtn);
    }

    /**
     * Fetches the alert list. A loader is shown before the request, the request runs off the UI
     * thread, and the result is handled back on the UI thread.
     */
    private class AsyncForAlert extends AsyncTask<String, Integer, String> {

        @SuppressWarnings("deprecation")
        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }
        @Override
        protected String doInBackground(String... params) {
            String jsonData_string = null;
            try {
                // The URL is sURL, then /api/GRC/, then the alert method name, a slash and the
                // token. Any exception leaves the result null, which onPostExecute treats as
                // nothing to show.
                jsonData_string = Utility.getDataWithoutToken(Constant.sURL+"/api/GRC/"+Constant.mGetDashboardDrillAlerts+"/"+mToken);

            } catch (Exception e) {
            }
            return jsonData_string;
        }

        @Override
        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);


            // There are three outcomes. The text "Unable to connect", matched ignoring case, shows
            // the connection snackbar. Any other non-empty text is parsed. A null or empty result
            // only dismisses the loader.
            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView, mContext,Utility.getVisibleFragment(mContext));
            }

            else if(!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect"))
            {

                // The response envelope is reduced to its data array, which parseData turns into
                // models and displays.
                JSONArray lData=Utility.parseWebResponseAndGetDataArr(result, mContext);
                parseData(lData);
            }
        }
    }

    /**
     * Wraps the current token in a one-element array, used as the argument for
     * AsyncForAlert.execute.
     */
    private String[] createTokenObject() {
        String[] lParameters= null;
        try
        {
            lParameters = new String[] {mToken};

        }catch (Exception e){}
        return lParameters;
    }

    /**
     * Replaces the full list with one model per array element. The keys map as follows: type to
     * audit type, id to id, Date to date, title to detail (the search key) and UserName to person.
     * optString gives "" for a missing key. If the array is null, the caught exception leaves an
     * empty list and skips setData, so the next onCreateView fetches again.
     */
    private void parseData(JSONArray lData) {
        try
        {
            mActionListModelList =new ArrayList<Alert_Model>();

            for(int i=0;i<lData.length();i++){
                Alert_Model lAlert_Model =new Alert_Model();
                JSONObject lJSONObj=lData.getJSONObject(i);
                lAlert_Model.setAuditType(lJSONObj.optString("type"));
                lAlert_Model.setId(lJSONObj.optString("id"));
                lAlert_Model.setDateTime(lJSONObj.optString("Date"));
                lAlert_Model.setDetail(lJSONObj.optString("title"));
                lAlert_Model.setPerson(lJSONObj.optString("UserName"));
                mActionListModelList.add(lAlert_Model);
            }
            setData();
        }catch(Exception e){

        }
    }

    /**
     * Shows the full list through a new adapter, or hides it and shows the shared no-record layout
     * when the list is null or empty. Errors are ignored, so the screen keeps its previous state.
     */
    private void setData() {
        try
        {
            if(mActionListModelList != null && mActionListModelList.size()>0)
            {
                mAlertLV.setVisibility(View.VISIBLE);
                Alert_Adapter mAdapter= new Alert_Adapter(getActivity(),mActionListModelList);
                mAlertLV.setAdapter(mAdapter);
                HomeActivity lActivity = (HomeActivity)mContext;
                if(lActivity != null)
                    HomeActivity.mNoRecordLayout.setVisibility(View.GONE);
            }
            else
            {
                mAlertLV.setVisibility(View.GONE);
                HomeActivity lActivity = (HomeActivity)mContext;
                if(lActivity != null)
                    HomeActivity.mNoRecordLayout.setVisibility(View.VISIBLE);
            }
        }catch(Exception e){

        }

    }

    /**
     * Fetches one supervisor audit. The first task argument is appended after the token as the
     * audit's server id.
     */
    private class AsyncForSupervisorAuditJSON extends AsyncTask<String, Integer, String> {

        @SuppressWarnings("deprecation")
        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }
        @Override
        protected String doInBackground(String... params) {
            String jsonData_string = null;
            try {
                // The URL is sURL, then /api/GRCAudit/, the supervisor method name, the token and
                // the audit id, each separated by slashes. A failed request leaves the result
                // null.
                jsonData_string = Utility.getDataWithoutToken(Constant.sURL+"/api/GRCAudit/"+Constant.mgetSupervisorAuditMethod+"/"+mToken+"/"+params[0]);

            } catch (Exception e) {
            }
            return jsonData_string;
        }

        @Override
        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);

            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView, mContext,Utility.getVisibleFragment(mContext));
            }

            else if(!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect"))
            {

                // Parsing runs on the UI thread. It includes database writes and the final screen
                // change in openQuestionScreen.
                JSONArray lData=Utility.parseWebResponseAndGetDataArr(result, mContext);
                parseSupervisorAuditData(lData);

            }
        }
    }

    /**
     * Ensures a local attempted-audit row exists for the current audit, store and user, and leaves
     * its _id in mCurrentAuditKey. It reads Constant.sAuditId, Constant.sStoreID, mAuditName,
     * mVisitDate, mStoreStatus and mServerAuditSyncKey, so the caller must set those first.
     */
    private void addAttemptedAudit()
    {
        {
            try {
                mAuditModel = Audit.getSingletonInstance();

                if (mAuditModel != null) {

                    if (mDBAdapter == null)
                        mDBAdapter = new DataBase_Adapter(mContext);


                    if (mDBAdapter != null) {
                        mDBAdapter.open();
                        // Queries attempted rows by the static audit and store ids and the user
                        // id. The do-while loop overwrites the key each time, so the last row
                        // returned wins.
                        Cursor cx = mDBAdapter.fetchSuperVisorAttemptedAuditByUserId(Constant.sAuditId,Constant.sStoreID,mUserId);

                        int iCountId = cx.getColumnIndexOrThrow("_id");

                        if (cx != null && cx.moveToFirst()) {
                            do {
                                mCurrentAuditKey = cx.getString(iCountId);

                            } while (cx.moveToNext());
                        }
                        cx.close();
                        mDBAdapter.close();
                        // Only an empty key leads to an insert. mCurrentAuditKey is overwritten
                        // here but never cleared, so a key already held from an earlier call also
                        // counts as found.
                        if (TextUtils.isEmpty(mCurrentAuditKey))
                        {
                            mDBAdapter.open();
                            // The new row is recorded with the role "supervisor", the flag "No",
                            // the current store status and the server sync key.
                            mDBAdapter.createAttemptedAudit(Constant.sAuditId, mAuditName, Constant.sStoreID, Constant.sStoreName, "supervisor", "", mUserName, mVisitDate, "", "No", mStoreStatus, "", mUserId, "", "", mServerAuditSyncKey, "", "");
                            mDBAdapter.close();
                            // Only the row just inserted is the latest attempted audit; a found
                            // row keeps its key. fetchAttemptedAudit also resets Constant.sAuditId.
                            mCurrentAuditKey=fetchAttemptedAudit();
                        }

                    }
                }

            } catch (Exception Ex) {

            }
            finally
            {
                // The adapter is always closed and released, even after an exception. The helpers
                // that run later then create a fresh adapter.
                if (mDBAdapter != null)
                {
                    mDBAdapter.close();
                    mDBAdapter = null;
                }
            }

        }
    }

    /**
     * Replaces one stored answer for the current attempted audit. It first deletes any row for the
     * same store, audit, section, question and audit key, then inserts the new values, so parsing
     * the same audit again does not stack answers.
     */
    private void saveQuestion(String mAnswerText,String mAnswerID,String mAnswerPoint,String mSectionId,String mQuestionId,String mQuestionPoint,String mUniqueID,String lOtherComments) {

        // Nothing is written when the answer text is null or empty, which is the case when the
        // answer id matched no choice.
        if (mAnswerText != null && mAnswerText.length() != 0)
        {
            if(mDBAdapter ==null)
                mDBAdapter = new DataBase_Adapter(mContext);
            mDBAdapter.open();
            try
            {
                // All five ids must parse as long integers. An empty or non-numeric value, such as
                // an unset mCurrentAuditKey, throws; the error is printed and the insert below is
                // still attempted.
                mDBAdapter.deleteAuditQuestion(Long.parseLong(Constant.sStoreID), Long.parseLong(Constant.sAuditId), Long.parseLong(mSectionId), Long.parseLong(mQuestionId), Long.parseLong(mCurrentAuditKey));
                mDBAdapter.close();

            }
            catch (Exception ex)
            {
                System.out.println("Error:"	+ ex.getMessage().toString());
            }

            if (mDBAdapter == null)
                mDBAdapter = new DataBase_Adapter(mContext);
            mDBAdapter.open();
            try
            {

                // The question point is passed in both point positions. The record is flagged
                // "Yes" and carries the attachment string built by parseSupervisorAuditData as its
                // unique id.
                mDBAdapter.createAuditQuestion(Constant.sStoreID, Constant.sAuditId, mSectionId, mQuestionId, mQuestionPoint,mQuestionPoint, mAnswerID, mAnswerPoint, mAnswerText, "", lOtherComments,"Yes",mCurrentAuditKey,mUniqueID);
                mDBAdapter.close();
            }
            catch (Exception ex)
            {
                System.out.println("Error:"	+ ex.getMessage().toString());
            }
        }
    }

    /**
     * Stores one comment for a question under the current audit key, marked "Custom" with "0".
     * Empty comments are skipped, and unlike saveQuestion no earlier row is removed first.
     */
    private void createComment(String mComment,String mQuestionId,String mSectionId) {
        try
        {
            if(!TextUtils.isEmpty(mComment))
            {
                if (mDBAdapter == null)
                    mDBAdapter = new DataBase_Adapter(mContext);
                mDBAdapter.open();
                mDBAdapter.createAuditComment(Constant.sStoreID, Constant.sAuditId, mSectionId, mQuestionId,mCurrentAuditKey, mComment,"Custom","0");
                mDBAdapter.close();

            }

        }catch(Exception e){}
    }

    /**
     * Opens the screen for the loaded audit, passing the local key and the server sync key. PER
     * Audit goes to Sections_Listing_Screen and every other type goes to Supervisor_Screen.
     */
    private void openQuestionScreen() {
        try
        {
            // mAuditType is set only by a tap in the main alert list. When it is empty or any
            // other type, the supervisor screen opens.
            if(!TextUtils.isEmpty(mAuditType) && mAuditType.equalsIgnoreCase("PER Audit"))
            {

                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                Sections_Listing_Screen frag = new Sections_Listing_Screen();
                Bundle lBundle=new Bundle();
                lBundle.putString("CurrentAuditKey", mCurrentAuditKey);
                lBundle.putString("auditCreatorID", "0");
                lBundle.putString("AuditorName", "");
                lBundle.putString("PhoneNumber", "");
                lBundle.putString("IsSupervisor", "Yes");
                lBundle.putString("ServerAuditSyncKey", mServerAuditSyncKey);
                // FromAlert is passed only on the section-listing path, to mark that the screen
                // was opened from this one.
                lBundle.putString("FromAlert","Yes");
                frag.setArguments(lBundle);

                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                fragmentTransaction.replace(R.id.containerView, frag, "Sections_Listing_Screen").commit();

            }
            else
            {
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                Supervisor_Screen frag = new Supervisor_Screen();
                Bundle lBundle=new Bundle();
                lBundle.putString("CurrentAuditKey",mCurrentAuditKey);
                lBundle.putString("IsSupervisor","yes");
                lBundle.putString("ServerAuditSyncKey",mServerAuditSyncKey );
                frag.setArguments(lBundle);

                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                fragmentTransaction.replace(R.id.containerView, frag, "Supervisor_Screen").commit();

            }
        }catch(Exception e){

        }
    }

    /**
     * Turns the supervisor-audit response into the Audit singleton's fields, its sections,
     * questions, choices, observations and comments, and the local database rows. It then opens
     * the next screen. Each array element overwrites the same singleton fields and instance
     * fields, so with several elements the last one determines what is opened.
     */
    private void parseSupervisorAuditData(JSONArray lData) {
        try
        {
          if(lData != null)
          {
              // The singleton is shared state that the screen opened at the end reads. A null
              // array or a null singleton skips all work, including navigation.
              Audit mAudit=Audit.getSingletonInstance();
              if(mAudit != null)
              {
                  for(int i=0;i<lData.length();i++){
                      JSONObject lMainObj=lData.optJSONObject(i);
                      if(lMainObj != null)
                      {
                          String lAuditSyncKey=lMainObj.optString("auditSynKey");
                          String lAuditVisitDate=lMainObj.optString("auditVisitDate");
                          String lAuditStatus=lMainObj.optString("audit_Status");


                          String lComment=lMainObj.optString("aduitAdditionalCmt");
                          mAudit.setmAdditionalComments(lComment);

                          // A value with a T is split there, and its date part is reformatted from
                          // yyyy-MM-dd to dd/MM/yyyy. A value without a T is stored unchanged.
                          if(!TextUtils.isEmpty(lAuditVisitDate) && lAuditVisitDate.contains("T"))
                          {
                              String[] lDateArr=lAuditVisitDate.split("T");
                              if(lDateArr != null && lDateArr.length>0)
                              {
                                  mVisitDate=Utility.parseScheduleDate(lDateArr[0], "yyyy-MM-dd", "dd/MM/yyyy");
                              }
                              else
                                  mVisitDate=lAuditVisitDate;

                          }
                          else
                              mVisitDate=lAuditVisitDate;

                          mAudit.setmAuditVisitDate(mVisitDate);

                          // The sync key, audit id, audit name, store ids, visit date and store
                          // status all have to be set before addAttemptedAudit below, which reads
                          // them to find or create the local row.
                          mServerAuditSyncKey=lAuditSyncKey;
                          JSONObject lAuditMasterObj=lMainObj.optJSONObject("auditMaster");
                          if(lAuditMasterObj != null)
                          {
                              String lAuditId=lAuditMasterObj.optString("ID");
                              mAudit.setmAuditID(lAuditId);
                              // Also written to the static Constant.sAuditId, which
                              // addAttemptedAudit, saveQuestion and createComment use as the audit
                              // id.
                              Constant.sAuditId=lAuditId;
                              mAuditName=lAuditMasterObj.optString("Name");
                              mAudit.setmAuditTitle(mAuditName);
                          }

                          JSONObject lAuditEvaluatorObj=lMainObj.optJSONObject("auditEvaluator");
                          if(lAuditEvaluatorObj != null)
                          {
                              String lAuditorId=lAuditEvaluatorObj.optString("id");
                              String lAuditorNAme=lAuditEvaluatorObj.optString("name");
                              mAudit.setmAuditEvaluator(lAuditorNAme);
                              mAudit.setmAuditTitle(mAuditName);
                          }

                          JSONObject lBusinessUnitObj=lMainObj.optJSONObject("BusinessUnit");
                          if(lBusinessUnitObj != null)
                          {
                              mStoreID=lBusinessUnitObj.optString("ID");
                              mStoreName=lBusinessUnitObj.optString("name");
                              Constant.sStoreID=mStoreID;
                              Constant.sStoreName=mStoreName;

                          }

                          // Attachments for the whole audit, as opposed to the per-question
                          // attachments handled further down. Null entries are skipped, and the
                          // list is set even when empty.
                          JSONArray lMainAttachmentArr=lMainObj.optJSONArray("attachments");
                          ArrayList<AttachmentModel> lAttachmentArrayList=new ArrayList<AttachmentModel>();
                          if(lMainAttachmentArr != null)
                          {
                              for(int k=0;k<lMainAttachmentArr.length();k++)
                              {
                                  JSONObject lObj=lMainAttachmentArr.optJSONObject(k);
                                  if(lObj != null)
                                  {
                                      AttachmentModel lmodel=new AttachmentModel();

                                      String lFileName=lObj.optString("fileName");
                                      String lId=lObj.optString("id");
                                      String lUniqueID=lObj.optString("attachmentUniqueID");

                                      lmodel.setName(lFileName);
                                      lmodel.setId(lId);
                                      lmodel.setAttachmentUniqueID(lUniqueID);
                                      lAttachmentArrayList.add(lmodel);
                                  }
                              }
                          }

                          mAudit.setmAttachmentList(lAttachmentArrayList);
                          String lStoreStatus=lMainObj.optString("StoreStatus");
                          mAudit.setmStoreStatus(lStoreStatus);

                          mStoreStatus=lStoreStatus;
                          // Must run before the sections are parsed, because saveQuestion and
                          // createComment key their rows on the mCurrentAuditKey it produces.
                          addAttemptedAudit();

                          JSONArray lSecArr=lMainObj.optJSONArray("auditEvalSection");
                          if(lSecArr != null)
                          {
                              ArrayList<Section> lSecList=new ArrayList<Section>();
                              for(int j=0;j<lSecArr.length();j++)
                              {
                                  Section lSection=new Section();
                                  JSONObject lObj=lSecArr.optJSONObject(j);
                                  if(lObj != null)
                                  {
                                      String lSecId=lObj.optString("sectionID");
                                      String lSecName=lObj.optString("sectionName");
                                      String lSecTotalPoints=lObj.optString("totalPoint");

                                      lSection.setmSectionText(lSecName);
                                      lSection.setmSectionId(lSecId);
                                      lSection.setmPoints(lSecTotalPoints);

                                      JSONObject lProcessObj=lObj.optJSONObject("process");
                                      if(lProcessObj != null)
                                      {
                                          String lProcessId=lProcessObj.optString("ID");
                                          lSection.setmProcessId(lProcessId);
                                          String lProcessName=lProcessObj.optString("Title");
                                          lSection.setmProcessName(lProcessName);
                                      }

                                      JSONArray lQusArr=lObj.optJSONArray("questions");

                                      if(lQusArr != null)
                                      {
                                          ArrayList<Question> lQuesList=new ArrayList<Question>();
                                          for(int k=0;k<lQusArr.length();k++)
                                          {
                                              Question lQuestion=new Question();
                                              String lQusId="",lQusName="",lPoints="";
                                              String lAnswer="",lAnsText="",lAnsPoint="";

                                              String lOtherComments="";


                                              JSONObject lQuesObject=lQusArr.optJSONObject(k);
                                              if(lQuesObject != null)
                                              {
                                                  lQusId=lQuesObject.optString("iD");
                                                  lQusName=lQuesObject.optString("name");
                                                  lPoints=lQuesObject.optString("point");
                                                  lAnswer=lQuesObject.optString("answer");
                                                  String lSectionId=lQuesObject.optString("sectionID");

                                                  // A question with exactly this text, matched
                                                  // ignoring case, has its answer id forced to "0"
                                                  // before the choice lookup.
                                                  if(!TextUtils.isEmpty(lQusName) && lQusName.equalsIgnoreCase("Are invoices matching with the system invoice ?"))
                                                      lAnswer="0";

                                                  // The actual order is set only when the server sends
                                                  // a non-empty value. Otherwise the question keeps
                                                  // its default order.
                                                  String lQusActualOrder=lQuesObject.optString("actualQuestOrder");
                                                  if(!TextUtils.isEmpty(lQusActualOrder))
                                                      lQuestion.setmActualQuesOrder(lQusActualOrder);

                                                  ArrayList<AttachmentModel> lAttachmentsList=new ArrayList<AttachmentModel>();
                                                  String lUniqueId="";
                                                  JSONArray lAttachmentArr=lQuesObject.optJSONArray("attachments");
                                                  if(lAttachmentArr != null)
                                                  {
                                                      for(int o=0;o<lAttachmentArr.length();o++)
                                                      {
                                                          AttachmentModel lmodel=new AttachmentModel();
                                                          JSONObject lAttchmentObj=lAttachmentArr.optJSONObject(o);
                                                          if(lAttchmentObj != null)
                                                          {
                                                              String lFileName=lAttchmentObj.optString("name");
                                                              String lId=lAttchmentObj.optString("id");
                                                              String lUniqueID=lAttchmentObj.optString("attachmentUniqueID");
                                                              String lURl=lAttchmentObj.optString("url");

                                                              lmodel.setName(lFileName);
                                                              lmodel.setId(lId);
                                                              lmodel.setAttachmentUniqueID(lUniqueID);
                                                              lmodel.setUrl(lURl);

                                                              // Builds one string of attachment triples. Each is
                                                              // uniqueID~id~name, and the triples are joined with
                                                              // @. For example, two attachments give
                                                              // u1~5~a.jpg@u2~6~b.jpg.
                                                              if(o==0)
                                                                  lUniqueId=lUniqueId+lAttchmentObj.optString("attachmentUniqueID")+"~"+lAttchmentObj.optString("id")+"~"+lAttchmentObj.optString("name");
                                                              else
                                                                  lUniqueId=lUniqueId+"@"+lAttchmentObj.optString("attachmentUniqueID")+"~"+lAttchmentObj.optString("id")+"~"+lAttchmentObj.optString("name");

                                                          }

                                                          // A null attachment entry still adds a blank model
                                                          // to the list, although it adds nothing to the
                                                          // joined string.
                                                          lAttachmentsList.add(lmodel);
                                                      }

                                                  }
                                                  lQuestion.setAttachmentModelList(lAttachmentsList);

                                                  lQuestion.setmQuestionId(lQusId);
                                                  lQuestion.setmQuestionText(lQusName);
                                                  lQuestion.setmPoints(lPoints);
                                                  lQuestion.setmSectionID(lSectionId);

                                                  String lAnsTextAndPoint="";
                                                  ArrayList<Qus_Observation> lObservationsList=new ArrayList<Qus_Observation>();
                                                  JSONArray lObservationArr=lQuesObject.optJSONArray("QuestionObservation");
                                                  if(lObservationArr != null)
                                                  {
                                                      for(int m=0;m<lObservationArr.length();m++)
                                                      {
                                                          Qus_Observation lModel=new Qus_Observation();
                                                          JSONObject lObj1=lObservationArr.optJSONObject(m);
                                                          if(lObj1 != null)
                                                          {
                                                              String lObId=lObj1.optString("ID");
                                                              String lObsTittle=lObj1.optString("Title");

                                                              lModel.setlID(lObId);
                                                              lModel.setlTitle(lObsTittle);
                                                          }

                                                          // As with attachments, a null observation entry
                                                          // still adds a blank model, so the list length
                                                          // matches the array length.
                                                          lObservationsList.add(lModel);
                                                      }

                                                  }
                                                  lQuestion.setmObservationNodelList(lObservationsList);

                                                  JSONArray lChoiceArr=lQuesObject.optJSONArray("questionChocieType");

                                                  if(lChoiceArr != null)
                                                  {
                                                      ArrayList<Qus_Choice_Type> lQusChoiceList=new ArrayList<Qus_Choice_Type>();

                                                      for(int n=0;n<lChoiceArr.length();n++)
                                                      {
                                                          Qus_Choice_Type lModel=new Qus_Choice_Type();
                                                          JSONObject lChoiceObj=lChoiceArr.optJSONObject(n);
                                                          // Null choice entries are skipped, so the choice
                                                          // list can be shorter than the array.
                                                          if(lChoiceObj != null)
                                                          {
                                                              String lChoiceId=lChoiceObj.optString("ID");
                                                              String lChoiceText=lChoiceObj.optString("Title");
                                                              String lChoicePoints=lChoiceObj.optString("points");
                                                              String lIsCmtReq=lChoiceObj.optString("IsCmtReq");
                                                              lModel.setTitle(lChoiceText);
                                                              lModel.setIsCmtReq(lIsCmtReq);
                                                              lModel.setPoints(lChoicePoints);
                                                              lModel.setId(lChoiceId);

                                                              lQusChoiceList.add(lModel);

                                                          }
                                                      }
                                                      lQuestion.setmQusChoiceList(lQusChoiceList);

                                                      // Looks up the answer id among the choices. For
                                                      // example, answer "12" with choices 11 and 12, where
                                                      // 12 has Title Yes and points 5, gives "Yes~5". That
                                                      // sets the answer text to Yes and the answer point
                                                      // to 5.
                                                      lAnsTextAndPoint=getAnsTextAndPoint(lAnswer,lQusChoiceList);
                                                      if(!TextUtils.isEmpty(lAnsTextAndPoint) && lAnsTextAndPoint.contains("~"))
                                                      {
                                                          // The limit -1 keeps a trailing empty part, so
                                                          // "Yes~" gives Yes and an empty point. Because the
                                                          // text contains "~", the split always yields at
                                                          // least two parts.
                                                          String[] lAns=lAnsTextAndPoint.split("~", -1);
                                                          if(lAns.length> 0)
                                                          {
                                                              lAnsText=lAns[0];
                                                              lAnsPoint=lAns[1];
                                                          }
                                                      }
                                                  }

                                                  JSONArray lCommentArr=lQuesObject.optJSONArray("auditEvalComments");
                                                  if(lCommentArr != null)
                                                  {
                                                      ArrayList<Comments> lCommentsList=new ArrayList<Comments>();

                                                      for(int l=0;l<lCommentArr.length();l++)
                                                      {
                                                          Comments lCmtModel=new Comments();
                                                          JSONObject lCmtObj=lCommentArr.optJSONObject(l);
                                                          if(lCmtObj != null)
                                                          {
                                                              String lQuestruD=lCmtObj.optString("questID");
                                                              String lComments=lCmtObj.optString("Comments");
                                                              // Other-comments is overwritten for each entry, so
                                                              // the last comment's value is what saveQuestion
                                                              // receives.
                                                              lOtherComments=lCmtObj.optString("OtherComments");
                                                              lCmtModel.setmCommentText(lComments);

                                                              lCommentsList.add(lCmtModel);
                                                              // Each comment is written to the database as soon as
                                                              // it is read, under this question's id and section
                                                              // id.
                                                              createComment(lComments,lQusId,lSectionId);
                                                          }
                                                      }
                                                      lQuestion.setmCommentsList(lCommentsList);
                                                  }
                                                  // Saves the question's answer after its comments. An
                                                  // answer with no matching choice leaves the text
                                                  // empty, and then nothing is saved.
                                                  saveQuestion(lAnsText,lAnswer,lAnsPoint,lSectionId,lQusId,lPoints,lUniqueId,lOtherComments);
                                                  lQuesList.add(lQuestion);

                                              }

                                          }
                                          lSection.setmQuestionsList(lQuesList);
                                      }

                                  }
                                  // The section is added even when its array entry was null, in
                                  // which case it is a blank Section.
                                  lSecList.add(lSection);
                              }
                              mAudit.setmSectionsList(lSecList);
                          }


                      }
                  }
                  // Runs once after all elements, using the instance fields left by the last one.
                  // It also runs when the array is empty, as long as the singleton exists.
                  openQuestionScreen();
              }

          }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the title and points of the first choice whose id equals the answer id, ignoring
     * case, joined as title~points. It returns "" when the answer id is empty, nothing matches or
     * the list is null.
     */
    private String getAnsTextAndPoint(String lAnsID,ArrayList<Qus_Choice_Type> lQusList) {
        try
        {
            if(!TextUtils.isEmpty(lAnsID))
            {
                for(int i=0;i<lQusList.size();i++)
                {
                    Qus_Choice_Type lQusObj=lQusList.get(i);
                    if(lQusObj != null)
                    {
                        String lQusID=lQusObj.getId();
                        if(!TextUtils.isEmpty(lQusID) && lQusID.equalsIgnoreCase(lAnsID))
                        {
                            String lText=lQusObj.getTitle();
                            String lPoint=lQusObj.getPoints();

                            return lText+"~"+lPoint;
                        }
                    }
                }
            }

        }catch(Exception e){}

        return "";
    }
    /**
     * Reads the most recent attempted-audit row. It stores the row's _id in mCurrentAuditKey and
     * its AUDIT_ID in Constant.sAuditId, then returns the _id.
     */
    private String fetchAttemptedAudit() {

        String lCurrentAuditLKey="";
        try {
            if (mDBAdapter == null)
                mDBAdapter = new DataBase_Adapter(mContext);
            if (mDBAdapter != null) {

                mDBAdapter.open();
                // The loop walks every row the cursor returns and keeps the values of the last
                // one.
                Cursor lAuditCursor = mDBAdapter.fetchLatestAttemptedAudit();

                if (lAuditCursor != null && lAuditCursor.moveToFirst()) {

                    int id = lAuditCursor.getColumnIndexOrThrow("_id");
                    int lAuditId = lAuditCursor.getColumnIndexOrThrow("AUDIT_ID");

                    do {
                            lCurrentAuditLKey = lAuditCursor.getString(id);
                            mCurrentAuditKey=lCurrentAuditLKey;
                            Constant.sAuditId=lAuditCursor.getString(lAuditId);
                    } while (lAuditCursor.moveToNext());

                }
                lAuditCursor.close();
                mDBAdapter.close();

            }
        }catch (Exception e) {

        }

        // Returns "" when no row was found or the query failed. In that case mCurrentAuditKey and
        // Constant.sAuditId are not changed here.
        return lCurrentAuditLKey;
    }

}
