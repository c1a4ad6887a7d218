/*
 * Shows the audits saved in the local database for the signed-in user and lets the user reopen one
 * whose status is "open". Tapping such a row stores that row's keys in fields and in Constant
 * statics. It then starts AsyncForAuditJSON, which downloads the audit template and passes it to
 * parseData. parseData fills the shared Audit singleton with sections, questions, choices and
 * observations, using setSuperSections to group sections whose name holds "(". It then replaces
 * the container with one of four screens; if the download fails or comes back empty, only the
 * question screen or a snackbar is used.
 */
package grc.srtek.com.smartgrc.Audit;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import grc.srtek.com.smartgrc.Audit.Model.Audit;
import grc.srtek.com.smartgrc.Audit.Model.Question;
import grc.srtek.com.smartgrc.Audit.Model.Qus_Choice_Type;
import grc.srtek.com.smartgrc.Audit.Model.Qus_Observation;
import grc.srtek.com.smartgrc.Audit.Model.SaveAudit;
import grc.srtek.com.smartgrc.Audit.Model.Section;
import grc.srtek.com.smartgrc.Audit.Model.SuperSections;
import grc.srtek.com.smartgrc.Audit.QuickAudit.Product_Question_Screen;
import grc.srtek.com.smartgrc.Audit.QuickAudit.Sections_Listing_Screen;
import grc.srtek.com.smartgrc.Audit.QuickAudit.Super_sections_fragment;
import grc.srtek.com.smartgrc.Audit.database.DataBase_Adapter;
import grc.srtek.com.smartgrc.Constant;
import grc.srtek.com.smartgrc.HomeActivity;
import grc.srtek.com.smartgrc.R;
import grc.srtek.com.smartgrc.SmartGRCApplication;
import grc.srtek.com.smartgrc.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fields from mAuditTemplateID down to hasSuperSections are written by the row tap or by
 * parseData. They are read later, on the UI thread, by the async task and the navigation code, so
 * they hold only the most recently tapped row and the most recently parsed audit.
 */
public class SaveAudit_Listing extends Fragment {
    View mRootView;
    ListView mSaveAuditLV;
    HomeActivity mParentActivity;
    String mUserId, mToken, mAuditTemplateID, mAuditTitle, mCurrentAuditKey, mIsSupervisor, mRGMID, mAuditorName, mAuditorPhnNumber;
    /**
     * Row list behind the adapter. The tap handler indexes it by list position, so it must always
     * be replaced together with the adapter, as refreshListView does.
     */
    ArrayList<SaveAudit> lSaveAuditList;
    SaveAudit_Adapter mSaveAuditAdapter;
    Audit mAuditModel;
    DataBase_Adapter mDatabase;
    /**
     * Scratch state for one audit object in parseData, shared with setSuperSections. parseData
     * recreates all three before that audit's sections are read.
     */
    ArrayList<SuperSections> mSuperSectionsList;
    SuperSections mSuperSections;
    ArrayList<Section> mSectionListForSuper;
    /**
     * True when at least one section Name in the last parsed audit contained "(". parseData uses
     * it to choose between the plain section list and the super-section screen.
     */
    Boolean hasSuperSections = false;
    Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.save_audit_listing, container, false);
        mContext = getActivity();
        instantiateViews();
        mParentActivity = (HomeActivity) mContext;

        // The user id selects which saved audits are loaded; the token is later placed in the
        // template download URL.
        SmartGRCApplication lapp = ((SmartGRCApplication) mContext.getApplicationContext());
        if (lapp != null) {
            mUserId = lapp.getUserID();
            mToken = lapp.getToken();
        }

        if (mDatabase == null) {
            mDatabase = new DataBase_Adapter(mContext);
        }


        if (mDatabase != null) {
            mDatabase.open();
            // Each column named below must exist in this cursor, since getColumnIndexOrThrow
            // throws otherwise. These lookups run outside any try block, so a missing column fails
            // the whole view creation.
            Cursor cx = mDatabase.fetchAllAuditsByUser(mUserId);

            int iAuditId = cx.getColumnIndexOrThrow("AUDIT_ID");
            int iAuditName = cx.getColumnIndexOrThrow("AUDIT_NAME");
            int iStoreCode = cx.getColumnIndexOrThrow("STORE_CODE");
            int iStoreName = cx.getColumnIndexOrThrow("StoreName");
            int iDistId = cx.getColumnIndexOrThrow("Distributor_ID");
            int iDistName = cx.getColumnIndexOrThrow("AXUS_TYPE");
            int iAuditDate = cx.getColumnIndexOrThrow("AUDIT_DATE");
            int iCurrentAuditId = cx.getColumnIndexOrThrow("_id");
            int iUserType = cx.getColumnIndexOrThrow("AUDIT_PURPOSE");

            int iRGMID = cx.getColumnIndexOrThrow("RGM_ID");
            int iAuditorNameID = cx.getColumnIndexOrThrow("AUDIT_EVALUTOR");
            int iAuditorPhoneID = cx.getColumnIndexOrThrow("MANAGER_ON_SHIFT");

            int iSchedulerID = cx.getColumnIndexOrThrow("offline_schedule");
            int iDistributorID = cx.getColumnIndexOrThrow("offline_distributor");
            int iOutletID = cx.getColumnIndexOrThrow("offline_outlet");
            // This posted-status column becomes the row's outlet status, which the tap handler
            // compares with "open".
            int iOutletStatusID = cx.getColumnIndexOrThrow("AUDIT_ISPOSTED");


            // An empty cursor leaves this list empty, so the list view shows no rows and no tap
            // can occur.
            lSaveAuditList = new ArrayList<SaveAudit>();
            if (cx != null && cx.moveToFirst()) {
                do {
                    SaveAudit lSaveAudit = new SaveAudit();
                    lSaveAudit.setAuditDate(cx.getString(iAuditDate));
                    lSaveAudit.setAuditID(cx.getString(iAuditId));
                    lSaveAudit.setAuditName(cx.getString(iAuditName));
                    lSaveAudit.setDistId(cx.getString(iDistId));
                    lSaveAudit.setDistName(cx.getString(iDistName));
                    lSaveAudit.setStoreCode(cx.getString(iStoreCode));
                    lSaveAudit.setStoreName(cx.getString(iStoreName));
                    lSaveAudit.setCurrentAuditId(cx.getString(iCurrentAuditId));
                    lSaveAudit.setUserType(cx.getString(iUserType));
                    // Kept in a field until a row is tapped; the tap sets it from that row's
                    // AUDIT_PURPOSE, which the navigation code then reads.
                    mIsSupervisor = cx.getString(iUserType);
                    lSaveAudit.setRgmID(cx.getString(iRGMID));
                    lSaveAudit.setAuditorName(cx.getString(iAuditorNameID));
                    lSaveAudit.setAuditPhnNumber(cx.getString(iAuditorPhoneID));

                    lSaveAudit.setSchedule(cx.getString(iSchedulerID));
                    lSaveAudit.setDistributor(cx.getString(iDistributorID));
                    lSaveAudit.setOutlet(cx.getString(iOutletID));
                    lSaveAudit.setOutletStatus(cx.getString(iOutletStatusID));
                    // These are overwritten on every row, so after the loop they hold the last
                    // row's values.
                    mAuditorName = cx.getString(iAuditorNameID);
                    mAuditorPhnNumber = cx.getString(iAuditorPhoneID);
                    lSaveAuditList.add(lSaveAudit);
                } while (cx.moveToNext());
            }

            // Every row has already been copied into a SaveAudit, so the adapter does not depend
            // on the cursor or the open database.
            cx.close();
            mDatabase.close();

            // The header views are static fields on HomeActivity and may not exist yet, so each
            // one is null-checked on its own before being shown or hidden.
            HomeActivity lActivity = (HomeActivity) mContext;
            if (lActivity != null) {
                if (HomeActivity.mBackIcon != null) {
                    HomeActivity.mBackIcon.setVisibility(View.VISIBLE);
                }
                if (HomeActivity.mHeaderTV != null) {
                    HomeActivity.mHeaderTV.setVisibility(View.VISIBLE);
                    HomeActivity.mHeaderTV.setText("smartGRC");
                }
                if (HomeActivity.mProfileIcon != null) {
                    HomeActivity.mProfileIcon.setVisibility(View.VISIBLE);
                }
                if (HomeActivity.mNoRecordLayout != null) {
                    HomeActivity.mNoRecordLayout.setVisibility(View.GONE);
                }
                if (HomeActivity.mFinalAssesmentICON != null) {
                    HomeActivity.mFinalAssesmentICON.setVisibility(View.GONE);
                }
                if (HomeActivity.mLocationIcon != null) {
                    HomeActivity.mLocationIcon.setVisibility(View.GONE);
                }
            }


            if (lSaveAuditList != null) {
                try {
                    // If building or attaching the adapter throws, the exception is swallowed and
                    // the list stays blank.
                    mSaveAuditAdapter = new SaveAudit_Adapter(getActivity(), lSaveAuditList);
                    mSaveAuditLV.setAdapter(mSaveAuditAdapter);
                } catch (Exception e) {

                }
            }
        }
        if (mSaveAuditLV != null) {
            // The listener reads lSaveAuditList when a row is clicked, not when it is set, so it
            // follows any later replacement made by refreshListView.
            mSaveAuditLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        // Position i lines up with the adapter because both were built from the
                        // same list; an out-of-range index ends up in the catch below and does
                        // nothing.
                        SaveAudit lSaveAudit = lSaveAuditList.get(i);
                        if (lSaveAudit != null) {
                            mAuditTemplateID = lSaveAudit.getAuditID();
                            mCurrentAuditKey = lSaveAudit.getCurrentAuditId();
                            mIsSupervisor = lSaveAudit.getUserType();
                            // These process-wide values are set before the download starts, so
                            // they keep the tapped row's store and audit even when the download
                            // fails.
                            Constant.sStoreID = lSaveAudit.getStoreCode();
                            Constant.sStoreName = lSaveAudit.getStoreName();
                            Constant.sAuditId=lSaveAudit.getAuditID();
                            mRGMID = lSaveAudit.getRgmID();
                            String lStatus = lSaveAudit.getOutletStatus();
                            mAuditTitle = lSaveAudit.getAuditName();

                            // Rows whose status is empty or anything other than "open" (in any
                            // case) do nothing when tapped. Example: "Open" starts the download,
                            // while "closed" does not.
                            if (!TextUtils.isEmpty(lStatus) && lStatus.equalsIgnoreCase("open")) {
                                lSaveAudit.getAuditName();
                                new AsyncForAuditJSON().execute("");
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }
        return mRootView;
    }

    /**
     * Must run after mRootView is inflated, because it looks the list up inside that view.
     */
    private void instantiateViews() {
        mSaveAuditLV = (ListView) mRootView.findViewById(R.id.saveAuditLV);
    }

    /**
     * Runs the network fetch off the UI thread. onPreExecute and onPostExecute run on the UI
     * thread, which is why parseData and the fragment transactions can be called from
     * onPostExecute.
     */
    private class AsyncForAuditJSON extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {
            String s = null;
            try {
                String lUrl = Constant.sURL + "/api/GRCAudit/" + Constant.mgetAuditMethod + "/" + mToken + "/" + mAuditTemplateID;
                s = Utility.getDataWithoutToken(lUrl);
            } catch (Exception e) {

            }

            // Returns null when the request throws, which onPostExecute handles the same way as an
            // empty response.
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);
            // With no usable response, a supervisor gets a snackbar and stays on this list. Any
            // other user goes straight to the question screen, without a freshly parsed template.
            if (TextUtils.isEmpty(result) || result.equalsIgnoreCase("Unable to connect")) {
                if (!TextUtils.isEmpty(mIsSupervisor) && mIsSupervisor.equalsIgnoreCase("supervisor")) {
                    Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
                } else {
                    openQuestionScreen();
                }
            } else {
                // Any non-empty text other than the connect-failure string is treated as JSON;
                // parseData absorbs parse errors itself.
                parseData(result);
            }
        }
    }

    /**
     * Converts the template JSON into the Audit singleton's model tree and then navigates. Both
     * steps share one try block, so any exception thrown while parsing skips the navigation as
     * well.
     */
    private void parseData(String lJSON) {
        try {
            JSONObject lMainObj = new JSONObject(lJSON);
            // If the utility finds no data array, the method returns before touching the singleton
            // and before navigating. The loader has already been dismissed, so the tap seems to do
            // nothing.
            JSONArray lCheckArr = Utility.parseWebResponseAndGetDataArr(lJSON, mContext);
            if (lCheckArr == null || lCheckArr.length() == 0) return;
            hasSuperSections = false;
            Audit.getSingletonInstance().setmSuperSectionsList(new ArrayList<SuperSections>());
            if (lMainObj != null) {
                JSONArray lDataArr = lMainObj.optJSONArray("Data");
                if (lDataArr != null) {
                    for (int i = 0; i < lDataArr.length(); i++) {
                        JSONObject lAuditObject = lDataArr.optJSONObject(i);
                        if (lAuditObject != null) {
                            // Every Data element writes into the same singleton. With several
                            // elements, the last one's id, title, points and sections are the ones
                            // that remain.
                            mAuditModel = Audit.getSingletonInstance();
                            if (mAuditModel != null) {
                                String lAuditId = lAuditObject.optString("ID");
                                String lAuditName = lAuditObject.optString("Name");
                                String lTotalMarks = lAuditObject.optString("Points");
                                mAuditModel.setmAuditID(lAuditId);
                                mAuditModel.setmAuditTitle(lAuditName);
                                mAuditModel.setmTotalPoints(lTotalMarks);

                                try {
                                    mAuditModel.setmScoreCalculationLevel(lAuditObject.optString("ScoreCalculationLevel"));
                                } catch (Exception e) {

                                }

                                // Fresh group state for each audit object, so sections from one
                                // audit are never grouped with another's.
                                mSuperSectionsList = new ArrayList<SuperSections>();
                                mSuperSections = new SuperSections();
                                mSectionListForSuper = new ArrayList<Section>();

                                ArrayList<Section> lSectionsList = new ArrayList<Section>();
                                JSONArray lSecArr = lAuditObject.optJSONArray("Sections");
                                if (lSecArr != null) {
                                    for (int j = 0; j < lSecArr.length(); j++) {
                                        Section lSectionModel = new Section();
                                        JSONObject lSecObj = lSecArr.optJSONObject(j);
                                        if (lSecObj != null) {
                                            // optString returns "" for a missing key, so each of
                                            // these values is an empty string rather than null
                                            // when the field is absent.
                                            String lId = lSecObj.optString("Id");
                                            String lName = lSecObj.optString("Title");
                                            String lPoints = lSecObj.optString("Points");
                                            String lHasComments = lSecObj.optString("hasComments");
                                            String lSecText = lSecObj.optString("Name");
                                            // Title is only a starting value. Both branches below
                                            // replace it: the plain branch with Name, and the
                                            // grouped branch with the section part split out of
                                            // Name.
                                            lSectionModel.setmSectionText(lName);
                                            try {
                                                lSectionModel.setmDeviation(lSecObj.optString("sectionDeviation"));
                                            } catch (Exception e) {
                                            }

                                            // Example: a Name of "Floors (Kitchen)" takes the
                                            // grouping path and sets the flag, while "Floors" is
                                            // stored as is.
                                            if (!TextUtils.isEmpty(lSecText) && lSecText.contains("(")) {
                                                // parseData resets this field for each audit read,
                                                // so it holds only for this audit.
                                                hasSuperSections = true;
                                                setSuperSections(lSecText, lSectionModel);
                                            } else {
                                                lSectionModel.setmSectionText(lSecText);
                                            }


                                            lSectionModel.setmSectionId(lId);
                                            lSectionModel.setmPoints(lPoints);
                                            lSectionModel.setmHasComments(lHasComments);

                                            // The process id and title are set only when a
                                            // "process" object is present; otherwise the Section
                                            // keeps its defaults.
                                            JSONObject lProcessObjct = lSecObj.optJSONObject("process");
                                            if (lProcessObjct != null) {
                                                String lProcessId = lProcessObjct.optString("ID");
                                                String lProcessTitle = lProcessObjct.optString("Title");
                                                lSectionModel.setmProcessId(lProcessId);
                                                lSectionModel.setmProcessName(lProcessTitle);
                                            }
                                            // Each question is built independently, but every one
                                            // is tagged with its parent section's id and raw name.
                                            JSONArray lQuesArr = lSecObj.optJSONArray("Questions");
                                            ArrayList<Question> lQuestionsList = new ArrayList<Question>();
                                            if (lQuesArr != null) {
                                                for (int k = 0; k < lQuesArr.length(); k++) {
                                                    Question lQuestion = new Question();
                                                    JSONObject lQuesObject = lQuesArr.optJSONObject(k);
                                                    if (lQuesObject != null) {
                                                        String lQuesId = lQuesObject.optString("ID");
                                                        String lQuesTitle = lQuesObject.optString("Title");
                                                        String lQuesPts = lQuesObject.optString("Points");
                                                        String lHasAttachment = lQuesObject.optString("hasAttachment");
                                                        String lUserType = lQuesObject.optString("UsetType");
                                                        String lQuesOrder = lQuesObject.optString("QOrder");
                                                        String lQusActualOrder = lQuesObject.optString("actualQuestOrder");
                                                        String lTotalPt = lQuesObject.optString("TotalPoints");
                                                        lQuestion.setmTotalPoints(lTotalPt);
                                                        // The actual order is set only when present, leaving
                                                        // the Question's own default otherwise.
                                                        if (!TextUtils.isEmpty(lQusActualOrder)) {
                                                            lQuestion.setmActualQuesOrder(lQusActualOrder);
                                                        }

                                                        // This is the raw Name, including any parentheses or
                                                        // "</p>", not the split section text.
                                                        lQuestion.setmSectionName(lSecText);
                                                        lQuestion.setmSectionID(lId);
                                                        lQuestion.setmHasAttachment(lHasAttachment);
                                                        lQuestion.setmUserType(lUserType);
                                                        // optString gives "" for a missing QOrder, and
                                                        // parseInt throws on "" or any non-numeric text. The
                                                        // outer catch then stops the whole parse, leaving
                                                        // the singleton partly updated and opening no
                                                        // screen.
                                                        lQuestion.setmQuestionOrder(Integer.parseInt(lQuesOrder));
                                                        lQuestion.setmQuestionId(lQuesId);
                                                        lQuestion.setmQuestionText(lQuesTitle);
                                                        lQuestion.setmPoints(lQuesPts);

                                                        lQuestion.setmSectionID(lId);


                                                        // Each observation entry adds a model, even when its
                                                        // entry is not an object, in which case the model
                                                        // stays empty. The list length therefore always
                                                        // equals the array length.
                                                        ArrayList<Qus_Observation> lObservationsList = new ArrayList<Qus_Observation>();
                                                        JSONArray lObservationArr = lQuesObject.optJSONArray("QuestionObservation");
                                                        if (lObservationArr != null) {
                                                            for (int m = 0; m < lObservationArr.length(); m++) {
                                                                Qus_Observation lModel = new Qus_Observation();
                                                                JSONObject lObj = lObservationArr.optJSONObject(m);
                                                                if (lObj != null) {
                                                                    lModel.setlID(lObj.optString("ID"));
                                                                    lModel.setlTitle(lObj.optString("Title"));
                                                                }
                                                                lObservationsList.add(lModel);
                                                            }
                                                        }
                                                        lQuestion.setmObservationNodelList(lObservationsList);

                                                        // Unlike observations, choice entries that are not
                                                        // objects are skipped, and the list is attached only
                                                        // when the "questionChoiceType" array exists.
                                                        ArrayList<Qus_Choice_Type> lChoiceTypeList = new ArrayList<Qus_Choice_Type>();
                                                        JSONArray lChoiceArr = lQuesObject.optJSONArray("questionChoiceType");
                                                        if (lChoiceArr != null) {
                                                            for (int l = 0; l < lChoiceArr.length(); l++) {
                                                                Qus_Choice_Type lChoiceModel = new Qus_Choice_Type();
                                                                JSONObject lChoiceObj = lChoiceArr.optJSONObject(l);
                                                                if (lChoiceObj != null) {
                                                                    String lChoiceId = lChoiceObj.optString("ID");
                                                                    String lChoiceTitle = lChoiceObj.optString("Title");
                                                                    String lChoicePoints = lChoiceObj.optString("points");
                                                                    String lChoiceIsCmtReq = lChoiceObj.optString("IsCmtReq");

                                                                    // optBoolean returns false when the key is missing
                                                                    // or not a boolean.
                                                                    Boolean lIsSubmitToIncharge = lChoiceObj.optBoolean("IsSubmitToManagerIncharge");
                                                                    lChoiceModel.setlIsSubmitToIncharge(lIsSubmitToIncharge);

                                                                    lChoiceModel.setId(lChoiceId);
                                                                    lChoiceModel.setTitle(lChoiceTitle);
                                                                    lChoiceModel.setIsCmtReq(lChoiceIsCmtReq);
                                                                    lChoiceModel.setPoints(lChoicePoints);
                                                                    lChoiceTypeList.add(lChoiceModel);
                                                                }
                                                            }
                                                            lQuestion.setmQusChoiceList(lChoiceTypeList);
                                                        }
                                                        lQuestionsList.add(lQuestion);

                                                    }
                                                }
                                                // The question list is attached only when a
                                                // "Questions" array exists; otherwise the Section
                                                // keeps its own default.
                                                lSectionModel.setmQuestionsList(lQuestionsList);
                                            }


                                            // Grouped sections are added here too, so every
                                            // section appears in the flat list whether or not it
                                            // is also in a super-section.
                                            lSectionsList.add(lSectionModel);
                                        }
                                    }
                                    // The singleton's sections are replaced only when a "Sections"
                                    // array is present. When it is absent, the sections from any
                                    // earlier parse remain.
                                    mAuditModel.setmSectionsList(lSectionsList);
                                }

                                // An empty group list leaves the empty list set at the start of
                                // parseData in place.
                                if (mSuperSectionsList != null) {
                                    if (mSuperSectionsList.size() > 0) {
                                        mAuditModel.setmSuperSectionsList(mSuperSectionsList);
                                    }
                                }

                            }
                        }
                    }
                }
            }

            // When this static flag is off, the parsed content does not affect navigation; the
            // plain question screen always opens.
            if (Constant.sIsPer) {
                // The test uses mAuditTitle, the tapped row's locally stored name, not the "Name"
                // parsed from the server. Example: "Store Audit (Product)" and "LTO Check" both
                // open the product screen.
                if (!TextUtils.isEmpty(mAuditTitle) && (mAuditTitle.contains("(Product)") || mAuditTitle.contains("LTO"))) {
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    Product_Question_Screen frag = new Product_Question_Screen();
                    Bundle lBundle = new Bundle();
                    lBundle.putString("CurrentAuditKey", mCurrentAuditKey);
                    // These three screens receive "0" as the creator and empty auditor and phone
                    // values. The question screen instead receives mRGMID as the creator.
                    lBundle.putString("auditCreatorID", "0");
                    lBundle.putString("AuditorName", "");
                    lBundle.putString("PhoneNumber", "");
                    lBundle.putString("ServerAuditSyncKey", mRGMID);
                    // This screen and the section list receive the supervisor flag as lowercase
                    // "yes"; the super-section screen below receives no supervisor flag.
                    if (!TextUtils.isEmpty(mIsSupervisor) && mIsSupervisor.equalsIgnoreCase("supervisor")) {
                        lBundle.putString("IsSupervisor", "yes");
                    }
                    frag.setArguments(lBundle);
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.replace(R.id.containerView, frag, "Product_Question_Screen").commit();
                } else if (!hasSuperSections) {
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    Sections_Listing_Screen frag = new Sections_Listing_Screen();
                    Bundle lBundle = new Bundle();
                    lBundle.putString("CurrentAuditKey", mCurrentAuditKey);
                    lBundle.putString("auditCreatorID", "0");
                    lBundle.putString("AuditorName", "");
                    lBundle.putString("PhoneNumber", "");
                    lBundle.putString("ServerAuditSyncKey", mRGMID);
                    // -1 is passed as the starting position for the section list.
                    lBundle.putInt("position", -1);
                    if (!TextUtils.isEmpty(mIsSupervisor) && mIsSupervisor.equalsIgnoreCase("supervisor")) {
                        lBundle.putString("IsSupervisor", "yes");
                    }
                    frag.setArguments(lBundle);
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.replace(R.id.containerView, frag, "Sections_Listing_Screen").commit();
                } else {


                    // Reached only when Constant.sIsPer is on, the title holds neither marker, and
                    // at least one section Name contained "(".
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    Super_sections_fragment frag = new Super_sections_fragment();
                    Bundle lBundle = new Bundle();
                    lBundle.putString("CurrentAuditKey", mCurrentAuditKey);
                    lBundle.putString("auditCreatorID", "0");
                    lBundle.putString("AuditorName", "");
                    lBundle.putString("PhoneNumber", "");
                    lBundle.putString("ServerAuditSyncKey", mRGMID);
                    frag.setArguments(lBundle);
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                    fragmentTransaction.addToBackStack(null);
                    // This fragment is tagged with the same string as the section list, so a
                    // lookup by that tag finds whichever of the two is showing.
                    fragmentTransaction.replace(R.id.containerView, frag, "Sections_Listing_Screen").commit();
                }
            } else {
                // Same destination as the no-response path for non-supervisors.
                openQuestionScreen();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Splits a section Name into a section part and a super-section part, then adds the Section to
     * the matching group in mSuperSectionsList, creating the group when it is new. It must run
     * after parseData has reset the group fields for the current audit, and any exception is
     * caught here, leaving the Section with its Title text.
     */
    private void setSuperSections(String lTitile, Section lSec) {
        try {
            String lSection = "", lSuperSection = "";
            Boolean laddnew = false;
            if (lTitile != "" && lTitile.length() > 0) {
                if (lTitile.contains("</p>")) {
                    // Example: "Hygiene (Kitchen)</p> Floors" gives section "Floors". The
                    // super-section comes from "Hygiene (Kitchen)": the text after "(" with every
                    // ")" removed, which here is "Kitchen". Nothing after "</p>" gives an empty
                    // section.
                    String[] lStr = lTitile.split("</p>");
                    if (lStr != null && lStr.length > 0) {
                        lSection = lStr.length > 1 ? lStr[1].trim() : "";
                        lSuperSection = lStr[0];
                        if (!TextUtils.isEmpty(lSuperSection) && lSuperSection.contains("(")) {
                            String[] lstr1 = lSuperSection.split("\\(");
                            if (lstr1 != null && lstr1.length > 0) {
                                lSuperSection = lstr1[1];
                            }
                        }
                        if (!TextUtils.isEmpty(lSuperSection) && lSuperSection.contains(")")) {
                            lSuperSection = lSuperSection.replace(")", "");
                        }

                    }

                } else if (lTitile.contains("(")) {
                    // Example: "Floors (Kitchen)" becomes ["Floors ", "Kitchen)"], giving the
                    // section "Floors" and the super-section "Kitchen". A "~" already present in
                    // the title would also split the text.
                    String[] lStr = lTitile.replace("(", "~").split("~");
                    if (lStr != null && lStr.length > 0) {
                        lSection = lStr[0].trim();
                        // The last character is dropped whatever it is, so "Floors (Kitchen" would
                        // yield "Kitche".
                        lSuperSection = lStr[1].substring(0, lStr[1].length() - 1);// removed ")" last character
                    }

                } else {
                    // parseData only calls this method for names containing "(", so this branch
                    // does not run from there. It would make the whole title the super-section and
                    // leave the section text empty.
                    lSuperSection = lTitile;
                }

            }

            // The Section's text now becomes the split section part, replacing the Title or Name
            // set earlier.
            if (lSec != null) {
                lSec.setmSuperSection(lSuperSection);
                lSec.setmSectionText(lSection);

                if (mSectionListForSuper != null) {
                    // The first grouped section of an audit goes into the mSuperSections and
                    // mSectionListForSuper objects created in parseData.
                    if (mSuperSectionsList != null && mSuperSectionsList.size() == 0) {

                        mSectionListForSuper.add(lSec);
                        if (mSuperSections != null) {
                            mSuperSections.setmPoints(lSec.getmPoints());
                            mSuperSections.setmSuperSectionName(lSuperSection);
                            mSuperSections.setmSectionsList(mSectionListForSuper);
                        }
                        mSuperSectionsList.add(mSuperSections);

                    } else if (mSuperSectionsList != null && mSuperSectionsList.size() > 0) {
                        // Matching ignores case. A matched group is removed and appended again, so
                        // the most recently extended group moves to the end. Example: sections in
                        // groups X, Y, X give [X], then [X, Y], then [Y, X].
                        for (int i = 0; i < mSuperSectionsList.size(); i++) {
                            SuperSections lSuperSections = mSuperSectionsList.get(i);
                            if (lSuperSections.getmSuperSectionName().equalsIgnoreCase(lSuperSection)) {
                                ArrayList<Section> lSectionsList = lSuperSections.getmSectionsList();
                                lSectionsList.add(lSec);
                                lSuperSections.setmSectionsList(lSectionsList);
                                mSuperSectionsList.remove(i);
                                mSuperSectionsList.add(lSuperSections);
                                break;
                            } else if (i == mSuperSectionsList.size() - 1) {
                                laddnew = true;
                            }
                        }


                        if (laddnew) {
                            SuperSections lSuperSections = new SuperSections();
                            mSectionListForSuper = new ArrayList<Section>();
                            mSectionListForSuper.add(lSec);
                            if (lSuperSections != null) {
                                // A group's points come from the first section placed in it;
                                // sections added later do not change this value.
                                lSuperSections.setmPoints(lSec.getmPoints());
                                lSuperSections.setmSuperSectionName(lSuperSection);
                                lSuperSections.setmSectionsList(mSectionListForSuper);
                            }
                            mSuperSectionsList.add(lSuperSections);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reloads the saved audits for the current user and swaps in a new list and adapter together,
     * keeping tap positions aligned. Unlike onCreateView, it leaves the supervisor and auditor
     * fields untouched.
     */
    public void refreshListView() {
        try {
            // Stays empty if the application object is null, which then queries for the empty user
            // id.
            String lUserId = "";
        if (mDatabase == null) {
            mDatabase = new DataBase_Adapter(mContext);
        }
        if (mDatabase != null) {

            // If onCreateView has not yet set mContext, this throws. The exception is swallowed,
            // so the call does nothing.
            SmartGRCApplication lapp = ((SmartGRCApplication) mContext.getApplicationContext());
            if (lapp != null) {
                lUserId = lapp.getUserID();
            }
        }

            // Every failure from here on, including a missing column, is swallowed, leaving the
            // old list on screen.
            mDatabase.open();
            Cursor cx = mDatabase.fetchAllAuditsByUser(lUserId);

            int iAuditId = cx.getColumnIndexOrThrow("AUDIT_ID");
            int iAuditName = cx.getColumnIndexOrThrow("AUDIT_NAME");
            int iStoreCode = cx.getColumnIndexOrThrow("STORE_CODE");
            int iStoreName = cx.getColumnIndexOrThrow("StoreName");
            int iDistId = cx.getColumnIndexOrThrow("Distributor_ID");
            int iDistName = cx.getColumnIndexOrThrow("AXUS_TYPE");
            int iAuditDate = cx.getColumnIndexOrThrow("AUDIT_DATE");
            int iCurrentAuditId = cx.getColumnIndexOrThrow("_id");
            int iUserType = cx.getColumnIndexOrThrow("AUDIT_PURPOSE");

            int iRGMID = cx.getColumnIndexOrThrow("RGM_ID");
            int iAuditorNameID = cx.getColumnIndexOrThrow("AUDIT_EVALUTOR");
            int iAuditorPhoneID = cx.getColumnIndexOrThrow("MANAGER_ON_SHIFT");

            int iSchedulerID = cx.getColumnIndexOrThrow("offline_schedule");
            int iDistributorID = cx.getColumnIndexOrThrow("offline_distributor");
            int iOutletID = cx.getColumnIndexOrThrow("offline_outlet");
            int iOutletStatusID = cx.getColumnIndexOrThrow("AUDIT_ISPOSTED");

            ArrayList<SaveAudit> lSectionsList = new ArrayList<SaveAudit>();
            if (cx != null && cx.moveToFirst()) {
                do {
                    SaveAudit lSaveAudit = new SaveAudit();
                    lSaveAudit.setAuditDate(cx.getString(iAuditDate));
                    lSaveAudit.setAuditID(cx.getString(iAuditId));
                    lSaveAudit.setAuditName(cx.getString(iAuditName));
                    lSaveAudit.setDistId(cx.getString(iDistId));
                    lSaveAudit.setDistName(cx.getString(iDistName));
                    lSaveAudit.setStoreCode(cx.getString(iStoreCode));
                    lSaveAudit.setStoreName(cx.getString(iStoreName));
                    lSaveAudit.setCurrentAuditId(cx.getString(iCurrentAuditId));
                    lSaveAudit.setUserType(cx.getString(iUserType));
                    lSaveAudit.setRgmID(cx.getString(iRGMID));
                    lSaveAudit.setAuditorName(cx.getString(iAuditorNameID));
                    lSaveAudit.setAuditPhnNumber(cx.getString(iAuditorPhoneID));

                    lSaveAudit.setSchedule(cx.getString(iSchedulerID));
                    lSaveAudit.setDistributor(cx.getString(iDistributorID));
                    lSaveAudit.setOutlet(cx.getString(iOutletID));
                    lSaveAudit.setOutletStatus(cx.getString(iOutletStatusID));
                    lSectionsList.add(lSaveAudit);
                } while (cx.moveToNext());
            }

            cx.close();
            mDatabase.close();
            // The list and the adapter are replaced together, so the tap handler's index keeps
            // matching what is displayed.
            lSaveAuditList = lSectionsList;
            mSaveAuditAdapter = new SaveAudit_Adapter(getActivity(), lSaveAuditList);
            mSaveAuditLV.setAdapter(mSaveAuditAdapter);
        } catch (Exception e) {

        }
    }

    /**
     * Opens the plain question screen for the current audit key. It is used when the download
     * fails for a non-supervisor, or when Constant.sIsPer is off. If the fragment is detached,
     * getActivity() gives null and the exception is swallowed.
     */
    private void openQuestionScreen() {
        try {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            Question_Screen frag = new Question_Screen();
            Bundle lBundle = new Bundle();
            lBundle.putString("CurrentAuditKey", mCurrentAuditKey);
            lBundle.putString("ServerAuditSyncKey", mRGMID);
            if (!TextUtils.isEmpty(mIsSupervisor) && mIsSupervisor.equalsIgnoreCase("supervisor")) {
                // The supervisor flag is sent as "Yes" here, capitalised, unlike the lowercase
                // "yes" used by the screens in parseData.
                lBundle.putString("IsSupervisor", "Yes");
            }
            // The RGM id is sent both as the sync key and as the creator id.
            lBundle.putString("auditCreatorID", mRGMID);
            frag.setArguments(lBundle);
            fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.replace(R.id.containerView, frag, "Question_Screen").commit();
        }catch (Exception e){

        }
    }


}
