/*
 * Lets the user choose a template and a business unit, then opens a local attempt of that audit.
 * Background tasks fill the pickers: the templates, which are also stored for offline use, and the
 * business-unit types, whose levels become cascading spinners through levelPicked and
 * AsyncForUnits. A task or schedule can preset the template and unit and hide their pickers. Start
 * runs startClicked, then AsyncForAuditJSON, then startAudit, which finds or creates the attempt
 * row, sets the global Constant ids, and parses the template before openAudit routes to the next
 * screen. The static parseTemplate, loadAudit and openAudit are also used by other screens to
 * rebuild and reopen an attempt.
 */
package grc.srtek.com.smartgrc.Audit.QuickAudit;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import grc.srtek.com.smartgrc.Audit.Model.Audit;
import grc.srtek.com.smartgrc.Audit.Model.Question;
import grc.srtek.com.smartgrc.Audit.Model.Qus_Choice_Type;
import grc.srtek.com.smartgrc.Audit.Model.Qus_Observation;
import grc.srtek.com.smartgrc.Audit.Model.Section;
import grc.srtek.com.smartgrc.Audit.Model.SuperSections;
import grc.srtek.com.smartgrc.Audit.Question_Screen;
import grc.srtek.com.smartgrc.Audit.database.DataBase_Adapter;
import grc.srtek.com.smartgrc.Constant;
import grc.srtek.com.smartgrc.HomeActivity;
import grc.srtek.com.smartgrc.R;
import grc.srtek.com.smartgrc.SmartGRCApplication;
import grc.srtek.com.smartgrc.Utility;
import grc.srtek.com.smartgrc.model.Dashboard_Drilldown_Detail_Model;

/**
 * Starts an audit. The user picks the business unit (one spinner per business-unit level, each
 * pick loading the next level, as Final_Audit_Submission_Fragment cascades them) and a template of
 * the audit type; a schedule ({CalScheduleId}) or a drill-down task ({Model, AuditType,
 * SchedulerID}) gives them instead. Start fetches the template (mgetAuditMethod), makes the attempt
 * row in AUDIT_ATTEMPTED_TB (its _id is the CurrentAuditKey; an open attempt of the same template,
 * unit and user is reused), parses the template into the Audit singleton and opens the audit as
 * SaveAudit_Listing routes it. The templates are kept in AUDIT_TB, so a start without a connection
 * uses the stored ones. Start_Audit_Screen_per, New_Audit_Fragment and New_Audit_Offline_Fragment
 * are this screen under their names.
 */
public class Start_Audit_Screen extends Fragment {

    View mRootView;
    Context mContext;
    LinearLayout mBusinessUnitLayout;
    Spinner mTemplateSpinner;
    TextView mPresetTV, mTemplateLabelTV;
    Button mStartBtn;
    /**
     * One adapter is shared by every task here; each use opens it and closes it in finally.
     */
    DataBase_Adapter mDatabase;

    /**
     * Read from the application object; mToken is placed in every request path.
     */
    String mToken, mUserId, mUserName, mUserType;
    String mAuditType = "Audit", mHeader = "Start Audit", mScheduleId = "";
    // Given by a task or schedule; otherwise picked
    String mPresetTemplateId = "", mPresetTemplateName = "", mPresetStoreId = "", mPresetStoreName = "";
    /**
     * mStoreId is set only by a pick at the last level or from a preset, and it is the value Start
     * checks.
     */
    String mStoreId, mStoreName, mDistId, mDistName;
    /**
     * Parallel lists; spinner position p maps to index p - 1 because "Select Audit" takes position
     * 0.
     */
    ArrayList<String> mTemplateIds = new ArrayList<>(), mTemplateNames = new ArrayList<>();
    // Business unit levels below the root: type ids and titles; per level the loaded {ID, Title}.
    // Started afresh with each view, as are the picks.
    ArrayList<String> mBUTypeIds, mBUTypeNames;
    /**
     * Level i is at index i of mBUTypeIds, mBUTypeNames, mLevelUnits, mLevelSpinners and
     * mLevelPicks; mLevelPicks holds the picked unit id, or "" when nothing is picked.
     */
    ArrayList<ArrayList<String[]>> mLevelUnits;
    ArrayList<Spinner> mLevelSpinners;
    ArrayList<String> mLevelPicks;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.start_audit_screen, container, false);
        mContext = getActivity();
        mBusinessUnitLayout = (LinearLayout) mRootView.findViewById(R.id.businessUnitLayout);
        mTemplateSpinner = (Spinner) mRootView.findViewById(R.id.templateSpinner);
        mTemplateLabelTV = (TextView) mRootView.findViewById(R.id.templateLabelTV);
        mPresetTV = (TextView) mRootView.findViewById(R.id.presetTV);
        mStartBtn = (Button) mRootView.findViewById(R.id.startAuditBtn);
        mDatabase = new DataBase_Adapter(mContext);
        mStoreId = mStoreName = mDistId = mDistName = "";
        mBUTypeIds = new ArrayList<>();
        mBUTypeNames = new ArrayList<>();
        mLevelUnits = new ArrayList<>();
        mLevelSpinners = new ArrayList<>();
        mLevelPicks = new ArrayList<>();

        SmartGRCApplication lApp = (SmartGRCApplication) mContext.getApplicationContext();
        if (lApp != null) {
            mToken = lApp.getToken();
            mUserId = lApp.getUserID();
            mUserName = lApp.getUserName();
            mUserType = lApp.getUserType();
        }
        // Must run before the header and preset checks below, since it sets mHeader, the presets
        // and mScheduleId.
        readArguments();
        Utility.setHeader((HomeActivity) mContext, mHeader);
        ((TextView) mRootView.findViewById(R.id.startHeaderTV)).setText(mHeader);

        String lPreset = "";
        if (!TextUtils.isEmpty(mPresetTemplateId)) {
            lPreset = "Audit: " + mPresetTemplateName;
            mTemplateSpinner.setVisibility(View.GONE);
            mTemplateLabelTV.setVisibility(View.GONE);
        } else {
            // Templates are loaded only when no template is preset.
            new AsyncForTemplates().execute();
        }
        if (!TextUtils.isEmpty(mPresetStoreId)) {
            lPreset = lPreset + (lPreset.length() > 0 ? "\n" : "") + "Business unit: " + mPresetStoreName;
            mBusinessUnitLayout.setVisibility(View.GONE);
        } else {
            // Business-unit levels are loaded only when no unit is preset.
            new AsyncForBusinessUnitTypes().execute();
        }
        mPresetTV.setText(lPreset);
        mPresetTV.setVisibility(lPreset.length() > 0 ? View.VISIBLE : View.GONE);
        // A schedule is fetched only when no template is preset, so a task model that carries a
        // template skips it.
        if (!TextUtils.isEmpty(mScheduleId) && TextUtils.isEmpty(mPresetTemplateId)) {
            new AsyncForSchedule().execute(mScheduleId);
        }

        mStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startClicked();
            }
        });
        return mRootView;
    }

    private void readArguments() {
        Bundle lArgs = getArguments();
        if (lArgs == null) {
            return;
        }
        if (!TextUtils.isEmpty(lArgs.getString("Header"))) {
            mHeader = lArgs.getString("Header");
        }
        if (!TextUtils.isEmpty(lArgs.getString("AuditType"))) {
            mAuditType = lArgs.getString("AuditType");
        }
        if (!TextUtils.isEmpty(lArgs.getString("CalScheduleId"))) {
            mScheduleId = lArgs.getString("CalScheduleId");
        }
        // When both keys are given, SchedulerID wins over CalScheduleId.
        if (!TextUtils.isEmpty(lArgs.getString("SchedulerID"))) {
            mScheduleId = lArgs.getString("SchedulerID");
        }
        Object lModelObj = lArgs.getParcelable("Model");
        if (lModelObj instanceof Dashboard_Drilldown_Detail_Model) {
            Dashboard_Drilldown_Detail_Model lModel = (Dashboard_Drilldown_Detail_Model) lModelObj;
            mPresetTemplateId = nonNull(lModel.getAuditID());
            // The model's title is preferred; its audit name is used only when the title is empty.
            mPresetTemplateName = TextUtils.isEmpty(lModel.getTitle()) ? nonNull(lModel.getAuditName()) : lModel.getTitle();
            mPresetStoreId = nonNull(lModel.getDistId());
            mPresetStoreName = nonNull(lModel.getDistributorName());
            if (!TextUtils.isEmpty(lModel.getAuditType())) {
                mAuditType = lModel.getAuditType();
            }
            // The model's scheduler id is used only when the arguments gave no schedule.
            if (TextUtils.isEmpty(mScheduleId)) {
                mScheduleId = nonNull(lModel.getSchedularID());
            }
        }
    }

    public static String nonNull(String pValue) {
        return pValue == null ? "" : pValue;
    }

    private void startClicked() {
        String lTemplateId = mPresetTemplateId;
        if (TextUtils.isEmpty(lTemplateId)) {
            // Example: position 0 ("Select Audit") gives ""; position 2 gives mTemplateIds.get(1).
            int lPos = mTemplateSpinner.getSelectedItemPosition();
            lTemplateId = lPos > 0 && lPos <= mTemplateIds.size() ? mTemplateIds.get(lPos - 1) : "";
        }
        // The unit is checked before the template, so with neither chosen only the unit alert
        // shows.
        if (TextUtils.isEmpty(mPresetStoreId) && TextUtils.isEmpty(mStoreId)) {
            Utility.showAlert("Please select the business unit.", mContext);
        } else if (TextUtils.isEmpty(lTemplateId)) {
            Utility.showAlert("Please select the audit.", mContext);
        } else {
            if (!TextUtils.isEmpty(mPresetStoreId)) {
                // A preset unit is copied in so that the attempt lookup, the new row and
                // Constant.sStoreID all use it.
                mStoreId = mPresetStoreId;
                mStoreName = mPresetStoreName;
            }
            new AsyncForAuditJSON().execute(lTemplateId);
        }
    }

    // ---------------- templates ----------------

    private class AsyncForTemplates extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {
            // Fetches every template; fillTemplates keeps only those of this screen's audit type.
            return Utility.getDataWithoutToken(Constant.sURL + "/api/GRCAudit/" + Constant.mGetAllTemplate + "/" + mToken);
        }

        @Override
        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);
            // The fragment may be detached by the time the reply arrives, so the views are left
            // alone.
            if (!isAdded()) {
                return;
            }
            // An empty reply or the text "Unable to connect" counts as offline.
            if (TextUtils.isEmpty(result) || result.equalsIgnoreCase("Unable to connect")) {
                // Offline: the templates stored by the last start
                fillTemplatesFromDB();
                return;
            }
            JSONArray lData = Utility.parseWebResponseAndGetDataArr(result, mContext);
            // The templates are the first element of the data array.
            JSONArray lTemplates = lData == null ? null : lData.optJSONArray(0);
            if (lTemplates == null) {
                return;
            }
            ArrayList<JSONObject> lList = new ArrayList<>();
            try {
                mDatabase.open();
                for (int i = 0; i < lTemplates.length(); i++) {
                    JSONObject lObj = lTemplates.optJSONObject(i);
                    if (lObj != null) {
                        // Deleting before inserting replaces each stored template. A non-numeric
                        // ID throws inside the try, which ends the loop, so only the templates
                        // before it are stored and listed.
                        mDatabase.deleteAuditTB(Long.parseLong(lObj.optString("ID")));
                        mDatabase.insertAuditTB(lObj.optString("ID"), lObj.toString(), lObj.optString("Name"));
                        lList.add(lObj);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDatabase.close();
            }
            fillTemplates(lList);
        }
    }

    private void fillTemplatesFromDB() {
        ArrayList<JSONObject> lList = new ArrayList<>();
        try {
            mDatabase.open();
            // Reads every stored template of any type; AUDIT_XML holds the template's JSON text.
            Cursor c = mDatabase.fetchAuditTB();
            if (c != null && c.moveToFirst()) {
                do {
                    lList.add(new JSONObject(c.getString(c.getColumnIndexOrThrow("AUDIT_XML"))));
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
        if (lList.isEmpty()) {
            // With nothing stored, a snackbar shows and the spinner still gets its "Select Audit"
            // entry.
            Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
        }
        fillTemplates(lList);
    }

    /** The templates of this screen's audit type, behind a "Select Audit" entry. */
    private void fillTemplates(ArrayList<JSONObject> pTemplates) {
        mTemplateIds.clear();
        mTemplateNames.clear();
        for (JSONObject lObj : pTemplates) {
            // The type comparison ignores case; mAuditType is "Audit" unless the arguments or the
            // model changed it.
            if (mAuditType.equalsIgnoreCase(lObj.optString("AuditType"))) {
                mTemplateIds.add(lObj.optString("ID"));
                mTemplateNames.add(lObj.optString("Name"));
            }
        }
        ArrayList<String> lItems = new ArrayList<>();
        lItems.add("Select Audit");
        lItems.addAll(mTemplateNames);
        setSpinnerItems(mTemplateSpinner, lItems);
    }

    void setSpinnerItems(Spinner pSpinner, ArrayList<String> pItems) {
        // A new adapter each time puts the spinner back at position 0.
        ArrayAdapter<String> lAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, pItems);
        lAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pSpinner.setAdapter(lAdapter);
    }

    // ---------------- business units ----------------

    private class AsyncForBusinessUnitTypes extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {
            return Utility.getDataWithoutToken(Constant.sURL + "/api/GRCAudit/" + Constant.mGetAllBusinessUnitType + "/" + mToken);
        }

        @Override
        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);
            if (!isAdded()) {
                return;
            }
            if (TextUtils.isEmpty(result) || result.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
                return;
            }
            JSONArray lData = Utility.parseWebResponseAndGetDataArr(result, mContext);
            JSONArray lTypes = lData == null ? null : lData.optJSONArray(0);
            // With fewer than two types there are no level spinners, so mStoreId is never set and
            // Start asks for a business unit.
            if (lTypes == null || lTypes.length() < 2) {
                return;
            }
            // Level 0 is the root (the parent "1" of the first level, as in the final assessment)
            for (int i = 1; i < lTypes.length(); i++) {
                JSONObject lType = lTypes.optJSONObject(i);
                if (lType == null) {
                    continue;
                }
                // The level is the list size rather than i, so a skipped null entry leaves no gap.
                // Example: [root, null, Region, Distributor] gives Region level 0 and Distributor
                // level 1.
                final int lLevel = mBUTypeIds.size();
                mBUTypeIds.add(lType.optString("ID"));
                mBUTypeNames.add(lType.optString("Title"));
                mLevelUnits.add(new ArrayList<String[]>());
                mLevelPicks.add("");

                TextView lLabel = new TextView(mContext);
                lLabel.setText(lType.optString("Title"));
                lLabel.setPadding(10, 20, 10, 6);
                final Spinner lSpinner = new Spinner(mContext);
                lSpinner.setTag("BU_" + lType.optString("Title"));
                // Setting an adapter makes the spinner report position 0; levelPicked ignores this
                // because the pick is already "".
                lSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        levelPicked(lLevel, position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
                mLevelSpinners.add(lSpinner);
                mBusinessUnitLayout.addView(lLabel);
                mBusinessUnitLayout.addView(lSpinner);
                setSpinnerItems(lSpinner, unitTitles(lLevel));
            }
            // Loads level 0 under parent "1".
            new AsyncForUnits().execute("0", "1");
        }
    }

    ArrayList<String> unitTitles(int pLevel) {
        ArrayList<String> lItems = new ArrayList<>();
        lItems.add("Select");
        for (String[] lUnit : mLevelUnits.get(pLevel)) {
            lItems.add(lUnit[1]);
        }
        return lItems;
    }

    /**
     * A pick at one level clears the levels below it and loads the next one for the picked unit;
     * a pick at the last level (the outlet) is the unit audited. The same pick again changes nothing.
     */
    void levelPicked(int pLevel, int pPosition) {
        // Position 0 ("Select") or a position outside the loaded units gives null, which clears
        // the pick.
        String[] lUnit = pPosition > 0 && pPosition <= mLevelUnits.get(pLevel).size() ? mLevelUnits.get(pLevel).get(pPosition - 1) : null;
        // This also absorbs the position-0 callbacks raised when the levels below are reset by
        // setSpinnerItems.
        if (mLevelPicks.get(pLevel).equals(lUnit == null ? "" : lUnit[0])) {
            return;
        }
        mLevelPicks.set(pLevel, lUnit == null ? "" : lUnit[0]);
        // Every level below loses its pick and units, since they belonged to the old parent.
        for (int i = pLevel + 1; i < mLevelSpinners.size(); i++) {
            mLevelPicks.set(i, "");
            mLevelUnits.get(i).clear();
            setSpinnerItems(mLevelSpinners.get(i), unitTitles(i));
        }
        // A level titled "Distributor" (any case) records the distributor used in the attempt
        // lookup and in the new row.
        if (mBUTypeNames.get(pLevel).equalsIgnoreCase("Distributor")) {
            mDistId = lUnit == null ? "" : lUnit[0];
            mDistName = lUnit == null ? "" : lUnit[1];
        }
        // Only a pick at the last level sets the unit; a pick above it clears mStoreId until the
        // chain is completed.
        if (pLevel == mLevelSpinners.size() - 1) {
            mStoreId = lUnit == null ? "" : lUnit[0];
            mStoreName = lUnit == null ? "" : lUnit[1];
        } else {
            mStoreId = "";
            mStoreName = "";
            if (lUnit != null) {
                // The next level is loaded with the picked unit as its parent.
                new AsyncForUnits().execute(String.valueOf(pLevel + 1), lUnit[0]);
            }
        }
    }

    /** params: level index, parent unit id. */
    private class AsyncForUnits extends AsyncTask<String, Integer, String> {
        int mLevel;

        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {
            // The level is kept on the task so onPostExecute knows which spinner to fill; the URL
            // takes that level's type id and the parent unit id.
            mLevel = Integer.parseInt(params[0]);
            return Utility.getDataWithoutToken(Constant.sURL + "/api/GRCAudit/" + Constant.mGetAllBusinessUnitBasedOnType + "/" + mToken + "/" + mBUTypeIds.get(mLevel) + "/" + params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);
            if (!isAdded()) {
                return;
            }
            if (TextUtils.isEmpty(result) || result.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
                return;
            }
            JSONArray lData = Utility.parseWebResponseAndGetDataArr(result, mContext);
            // The level's units are replaced and its pick reset; the levels below are not touched
            // here.
            mLevelUnits.get(mLevel).clear();
            mLevelPicks.set(mLevel, "");
            for (int i = 0; lData != null && i < lData.length(); i++) {
                JSONObject lObj = lData.optJSONObject(i);
                if (lObj != null) {
                    // Each unit is stored as {ID, trimmed Title}, which unitTitles and levelPicked
                    // read as [0] and [1].
                    mLevelUnits.get(mLevel).add(new String[]{lObj.optString("ID"), lObj.optString("Title").trim()});
                }
            }
            setSpinnerItems(mLevelSpinners.get(mLevel), unitTitles(mLevel));
        }
    }

    // ---------------- schedule ----------------

    /**
     * The schedule's details (POST getScheduleData {"ID"}, as the drill-down reads planned dates):
     * the terms AuditTemplateID and BusinessUnitID ("id" or "id;#name"; BusinessUnit = the unit's
     * name) give the template and the unit; without them the user picks both.
     */
    private class AsyncForSchedule extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject lJson = new JSONObject();
                lJson.put("ID", params[0]);
                return Utility.postDataWithoutToken(Constant.sURL + "/api/GRC/getScheduleData/" + mToken, lJson.toString());
            } catch (Exception e) {
                // A failure to build or post the request ends as null, and onPostExecute then does
                // nothing.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // This task shows no loader and fails silently, leaving the pickers for the user.
            if (!isAdded() || TextUtils.isEmpty(result) || result.equalsIgnoreCase("Unable to connect")) {
                return;
            }
            JSONArray lData = Utility.parseWebResponseAndGetDataArr(result, mContext);
            JSONObject lObj = lData == null ? null : lData.optJSONObject(0);
            JSONArray lTerms = lObj == null ? null : lObj.optJSONArray("term");
            String lPreset = "";
            for (int i = 0; lTerms != null && i < lTerms.length(); i++) {
                JSONObject lTerm = lTerms.optJSONObject(i);
                if (lTerm == null) {
                    continue;
                }
                String lName = lTerm.optString("internalName");
                // Example: "12;#North" gives id "12" and name "North".
                String[] lValue = splitLookup(lTerm.optString("value"));
                if (lName.equalsIgnoreCase("AuditTemplateID")) {
                    mPresetTemplateId = lValue[0];
                    mPresetTemplateName = lValue[1];
                } else if (lName.equalsIgnoreCase("BusinessUnitID")) {
                    mPresetStoreId = lValue[0];
                    mPresetStoreName = lValue[1];
                } else if (lName.equalsIgnoreCase("BusinessUnit")) {
                    // BusinessUnit sets only the name, so without BusinessUnitID the unit pickers
                    // stay shown.
                    mPresetStoreName = lValue[1];
                }
            }
            // Only the pickers are hidden; template or unit loads already started still finish in
            // the background.
            if (!TextUtils.isEmpty(mPresetTemplateId)) {
                lPreset = "Audit: " + mPresetTemplateName;
                mTemplateSpinner.setVisibility(View.GONE);
                mTemplateLabelTV.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(mPresetStoreId)) {
                lPreset = lPreset + (lPreset.length() > 0 ? "\n" : "") + "Business unit: " + mPresetStoreName;
                mBusinessUnitLayout.setVisibility(View.GONE);
            }
            mPresetTV.setText(lPreset);
            mPresetTV.setVisibility(lPreset.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /** "12;#Name" gives {"12", "Name"}; a plain value is both. */
    static String[] splitLookup(String pValue) {
        // optString never gives null, so pValue can be used directly.
        if (pValue.contains(";#")) {
            // The limit of 2 keeps any later ";#" in the name: "5;#A;#B" gives {"5", "A;#B"}.
            String[] lParts = pValue.split(";#", 2);
            return new String[]{lParts[0].trim(), lParts[1].trim()};
        }
        return new String[]{pValue.trim(), pValue.trim()};
    }

    // ---------------- start ----------------

    /** Fetches the template as SaveAudit_Listing does; without a connection the stored one is used. */
    private class AsyncForAuditJSON extends AsyncTask<String, Integer, String> {
        String mTemplateId;

        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {
            // The id is kept so the offline fallback can find the stored copy.
            mTemplateId = params[0];
            return Utility.getDataWithoutToken(Constant.sURL + "/api/GRCAudit/" + Constant.mgetAuditMethod + "/" + mToken + "/" + mTemplateId);
        }

        @Override
        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);
            if (!isAdded()) {
                return;
            }
            JSONObject lTemplate = null;
            if (TextUtils.isEmpty(result) || result.equalsIgnoreCase("Unable to connect")) {
                // When offline, the copy stored in AUDIT_TB under this id is used, if there is
                // one.
                lTemplate = storedTemplate(mTemplateId);
                if (lTemplate == null) {
                    Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
                    return;
                }
            } else {
                // A failed reply shows its message and opens nothing
                JSONArray lData = Utility.parseWebResponseAndGetDataArr(result, mContext);
                // The template is the first object of the data array.
                lTemplate = lData == null ? null : lData.optJSONObject(0);
            }
            if (lTemplate != null) {
                startAudit(mTemplateId, lTemplate);
            }
        }
    }

    JSONObject storedTemplate(String pTemplateId) {
        JSONObject lTemplate = null;
        try {
            mDatabase.open();
            Cursor c = mDatabase.fetchAuditBYID(pTemplateId);
            if (c != null && c.moveToFirst()) {
                lTemplate = new JSONObject(c.getString(c.getColumnIndexOrThrow("AUDIT_XML")));
            }
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.close();
        }
        return lTemplate;
    }

    void startAudit(String pTemplateId, JSONObject pTemplate) {
        String lName = pTemplate.optString("Name");
        // The full template JSON goes into the attempt row, where loadAudit can read it again
        // later.
        String lKey = findOrCreateAttempt(pTemplateId, lName, pTemplate.toString());
        if (TextUtils.isEmpty(lKey)) {
            // Without an attempt key nothing is set and nothing opens.
            Utility.showToast(Constant.sErrorSave, mContext);
            return;
        }
        // These globals are set before parsing and opening because the next screens, such as the
        // sections list counts and loadAudit, read them.
        Constant.sAuditId = pTemplateId;
        Constant.sStoreID = mStoreId;
        Constant.sStoreName = mStoreName;
        boolean lHasSuperSections = parseTemplate(pTemplate);
        // The sync key is empty because this attempt is local and has not been sent to the server.
        openAudit(getActivity(), lKey, lName, lHasSuperSections, mUserType, "");
    }

    /**
     * The open attempt of this template, unit and user, or a new one. The new row keeps the template
     * (Audit_Template), the schedule (offline_schedule) and a unique id for the submission.
     */
    String findOrCreateAttempt(String pTemplateId, String pName, String pTemplateJSON) {
        String lKey = "";
        try {
            mDatabase.open();
            // The lookup uses template, store, distributor and user; among the rows found, the
            // last one marked "No" for complete wins.
            Cursor c = mDatabase.fetchAttemptedAuditByUserId(pTemplateId, mStoreId, mDistId, mUserId);
            if (c != null && c.moveToFirst()) {
                do {
                    if ("No".equalsIgnoreCase(c.getString(c.getColumnIndexOrThrow("AUDIT_ISCOMPLETE")))) {
                        lKey = c.getString(c.getColumnIndexOrThrow("_id"));
                    }
                } while (c.moveToNext());
            }
            if (c != null) {
                c.close();
            }
            if (TextUtils.isEmpty(lKey)) {
                // Local time in a fixed US-locale pattern with no time zone.
                String lDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
                String lUnique = UUID.randomUUID().toString();
                long lId;
                // With a schedule, the offline variant also records the schedule id, and the
                // distributor and store a second time.
                if (TextUtils.isEmpty(mScheduleId)) {
                    lId = mDatabase.createAttemptedAudit(pTemplateId, pName, mStoreId, mStoreName, nonNull(mUserType), "", nonNull(mUserName),
                            lDate, "", "No", "Open", "", mUserId, mAuditType, mDistName, "", mDistId, lUnique, pTemplateJSON);
                } else {
                    lId = mDatabase.createAttemptedOfflineAudit(pTemplateId, pName, mStoreId, mStoreName, nonNull(mUserType), "", nonNull(mUserName),
                            lDate, "", "No", "Open", "", mUserId, mAuditType, mDistName, "", mDistId, lUnique, pTemplateJSON,
                            mScheduleId, mDistId, mStoreId);
                }
                // Only a positive id becomes the key; otherwise the key stays empty and startAudit
                // shows the save error.
                if (lId > 0) {
                    lKey = String.valueOf(lId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.close();
        }
        return lKey;
    }

    /**
     * Opens the audit as SaveAudit_Listing routes it: with Constant.sIsPer a "(Product)" or "LTO"
     * audit opens the product questions, one without super-sections the sections, one with them
     * the super-sections; otherwise the flat question screen.
     */
    public static void openAudit(FragmentActivity pActivity, String pKey, String pName, boolean pHasSuperSections, String pUserType, String pSyncKey) {
        // Supervisor means the user type "supervisor", ignoring case.
        boolean lSupervisor = !TextUtils.isEmpty(pUserType) && pUserType.equalsIgnoreCase("supervisor");
        Fragment lFrag;
        String lTag;
        Bundle lBundle = new Bundle();
        lBundle.putString("CurrentAuditKey", pKey);
        lBundle.putString("ServerAuditSyncKey", pSyncKey);
        if (Constant.sIsPer) {
            lBundle.putString("auditCreatorID", "0");
            lBundle.putString("AuditorName", "");
            lBundle.putString("PhoneNumber", "");
            if (lSupervisor) {
                // "yes" here and "Yes" below both pass Sections_Listing_Screen.isReview, which
                // ignores case.
                lBundle.putString("IsSupervisor", "yes");
            }
            // The name test comes before the super-section test. Example: "Shelf (Product)" opens
            // the product questions even when the audit has super-sections.
            if (!TextUtils.isEmpty(pName) && (pName.contains("(Product)") || pName.contains("LTO"))) {
                lFrag = new Product_Question_Screen();
                lTag = "Product_Question_Screen";
            } else if (!pHasSuperSections) {
                lFrag = new Sections_Listing_Screen();
                lBundle.putInt("position", -1);
                lTag = "Sections_Listing_Screen";
            } else {
                // The super-section screen gets no position and uses the same tag as the sections
                // list.
                lFrag = new Super_sections_fragment();
                lTag = "Sections_Listing_Screen";
            }
        } else {
            if (lSupervisor) {
                lBundle.putString("IsSupervisor", "Yes");
            }
            // Outside the sIsPer branch, auditCreatorID carries the sync key.
            lBundle.putString("auditCreatorID", pSyncKey);
            lFrag = new Question_Screen();
            lTag = "Question_Screen";
        }
        lFrag.setArguments(lBundle);
        FragmentTransaction lTransaction = pActivity.getSupportFragmentManager().beginTransaction();
        lTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
        lTransaction.addToBackStack(null);
        lTransaction.replace(R.id.containerView, lFrag, lTag).commit();
    }

    /**
     * Parses one template ({ID, Name, Points, ScoreCalculationLevel, Sections[]}) into the Audit
     * singleton, as SaveAudit_Listing parses it, and returns whether its section names carry
     * super-sections ("Super (X)</p> Section" or "Section (Super)"). The super-section list is
     * always replaced, so no groups of an earlier audit are left.
     */
    public static boolean parseTemplate(JSONObject pAudit) {
        // The singleton is overwritten in place, so every screen that reads it then sees this
        // template.
        Audit lAudit = Audit.getSingletonInstance();
        lAudit.setmAuditID(pAudit.optString("ID"));
        lAudit.setmAuditTitle(pAudit.optString("Name"));
        lAudit.setmTotalPoints(pAudit.optString("Points"));
        // A missing ScoreCalculationLevel is stored as "".
        if (!TextUtils.isEmpty(pAudit.optString("ScoreCalculationLevel"))) {
            lAudit.setmScoreCalculationLevel(pAudit.optString("ScoreCalculationLevel"));
        } else {
            lAudit.setmScoreCalculationLevel("");
        }
        ArrayList<Section> lSections = new ArrayList<>();
        ArrayList<SuperSections> lSupers = new ArrayList<>();
        JSONArray lSecArr = pAudit.optJSONArray("Sections");
        for (int j = 0; lSecArr != null && j < lSecArr.length(); j++) {
            JSONObject lSecObj = lSecArr.optJSONObject(j);
            if (lSecObj == null) {
                continue;
            }
            Section lSection = new Section();
            String lName = lSecObj.optString("Name");
            lSection.setmSectionId(lSecObj.optString("Id"));
            lSection.setmPoints(lSecObj.optString("Points"));
            lSection.setmHasComments(lSecObj.optString("hasComments"));
            lSection.setmDeviation(lSecObj.optString("sectionDeviation"));
            lSection.setmSectionText(lName);
            JSONObject lProcess = lSecObj.optJSONObject("process");
            if (lProcess != null) {
                lSection.setmProcessId(lProcess.optString("ID"));
                lSection.setmProcessName(lProcess.optString("Title"));
            }
            // Any "(" in a section name groups the section; it is still added to the flat section
            // list as well as to its group.
            if (lName.contains("(")) {
                String[] lNames = splitSuperSection(lName);
                lSection.setmSectionText(lNames[0]);
                lSection.setmSuperSection(lNames[1]);
                SuperSections lGroup = null;
                // Groups match by name ignoring case; a group is added only when none matches, so
                // at most one can match.
                for (SuperSections lSuper : lSupers) {
                    if (lSuper.getmSuperSectionName().equalsIgnoreCase(lNames[1])) {
                        lGroup = lSuper;
                    }
                }
                if (lGroup == null) {
                    lGroup = new SuperSections();
                    lGroup.setmSuperSectionName(lNames[1]);
                    // The group's points are taken from the first section placed in it.
                    lGroup.setmPoints(lSection.getmPoints());
                    lGroup.setmSectionsList(new ArrayList<Section>());
                    lSupers.add(lGroup);
                }
                lGroup.getmSectionsList().add(lSection);
            }
            ArrayList<Question> lQuestions = new ArrayList<>();
            JSONArray lQusArr = lSecObj.optJSONArray("Questions");
            for (int k = 0; lQusArr != null && k < lQusArr.length(); k++) {
                JSONObject lQusObj = lQusArr.optJSONObject(k);
                if (lQusObj == null) {
                    continue;
                }
                Question lQuestion = new Question();
                lQuestion.setmQuestionId(lQusObj.optString("ID"));
                lQuestion.setmQuestionText(lQusObj.optString("Title"));
                lQuestion.setmPoints(lQusObj.optString("Points"));
                lQuestion.setmTotalPoints(lQusObj.optString("TotalPoints"));
                lQuestion.setmHasAttachment(lQusObj.optString("hasAttachment"));
                lQuestion.setmUserType(lQusObj.optString("UsetType"));
                // The question keeps the raw section name, including the super-section part, not
                // the split text.
                lQuestion.setmSectionName(lName);
                lQuestion.setmSectionID(lSection.getmSectionId());
                if (!TextUtils.isEmpty(lQusObj.optString("actualQuestOrder"))) {
                    lQuestion.setmActualQuesOrder(lQusObj.optString("actualQuestOrder"));
                }
                try {
                    // An unparseable QOrder falls back to the question's position: the third entry
                    // gets 3.
                    lQuestion.setmQuestionOrder(Integer.parseInt(lQusObj.optString("QOrder")));
                } catch (NumberFormatException e) {
                    lQuestion.setmQuestionOrder(k + 1);
                }
                ArrayList<Qus_Observation> lObservations = new ArrayList<>();
                JSONArray lObsArr = lQusObj.optJSONArray("QuestionObservation");
                for (int m = 0; lObsArr != null && m < lObsArr.length(); m++) {
                    JSONObject lObj = lObsArr.optJSONObject(m);
                    // A null observation entry still adds an empty Qus_Observation, whereas a null
                    // choice entry is skipped.
                    Qus_Observation lObs = new Qus_Observation();
                    if (lObj != null) {
                        lObs.setlID(lObj.optString("ID"));
                        lObs.setlTitle(lObj.optString("Title"));
                    }
                    lObservations.add(lObs);
                }
                lQuestion.setmObservationNodelList(lObservations);
                ArrayList<Qus_Choice_Type> lChoices = new ArrayList<>();
                JSONArray lChoiceArr = lQusObj.optJSONArray("questionChoiceType");
                for (int l = 0; lChoiceArr != null && l < lChoiceArr.length(); l++) {
                    JSONObject lObj = lChoiceArr.optJSONObject(l);
                    if (lObj != null) {
                        Qus_Choice_Type lChoice = new Qus_Choice_Type();
                        lChoice.setId(lObj.optString("ID"));
                        lChoice.setTitle(lObj.optString("Title"));
                        lChoice.setPoints(lObj.optString("points"));
                        lChoice.setIsCmtReq(lObj.optString("IsCmtReq"));
                        // A missing IsSubmitToManagerIncharge reads as false.
                        lChoice.setlIsSubmitToIncharge(lObj.optBoolean("IsSubmitToManagerIncharge"));
                        lChoices.add(lChoice);
                    }
                }
                lQuestion.setmQusChoiceList(lChoices);
                lQuestions.add(lQuestion);
            }
            lSection.setmQuestionsList(lQuestions);
            lSections.add(lSection);
        }
        lAudit.setmSectionsList(lSections);
        lAudit.setmSuperSectionsList(lSupers);
        return !lSupers.isEmpty();
    }

    /** {section, super-section} of "Super (X)</p> Section" (super X) or "Section (Super)". */
    static String[] splitSuperSection(String pName) {
        if (pName.contains("</p>")) {
            // Example: "Super (Food)</p> Bakery" splits into "Super (Food)" and " Bakery"; the
            // text after "(" is "Food)", and removing ")" gives "Food", so the result is
            // {"Bakery", "Food"}.
            String[] lParts = pName.split("</p>", 2);
            String lSuper = lParts[0];
            if (lSuper.contains("(")) {
                lSuper = lSuper.substring(lSuper.indexOf('(') + 1);
            }
            return new String[]{lParts.length > 1 ? lParts[1].trim() : "", lSuper.replace(")", "").trim()};
        }
        // Reached only with a "(" present, so lOpen is at least 0. Example: "Bakery (Food)" gives
        // {"Bakery", "Food"}.
        int lOpen = pName.indexOf('(');
        String lSuper = pName.substring(lOpen + 1);
        if (lSuper.endsWith(")")) {
            lSuper = lSuper.substring(0, lSuper.length() - 1);
        }
        return new String[]{pName.substring(0, lOpen).trim(), lSuper.trim()};
    }

    /**
     * Makes sure the Audit singleton holds the audit of this attempt: when it holds another one (or
     * none), the template kept with the attempt (Audit_Template) is parsed. Returns false when
     * neither is there.
     */
    public static boolean loadAudit(Context pContext, String pKey) {
        Audit lAudit = Audit.getSingletonInstance();
        // The singleton is reused when it holds the audit named by Constant.sAuditId; the attempt
        // row is not read to confirm this.
        if (lAudit.getmSectionsList() != null && !TextUtils.isEmpty(lAudit.getmAuditID())
                && lAudit.getmAuditID().equals(Constant.sAuditId)) {
            return true;
        }
        DataBase_Adapter lDatabase = new DataBase_Adapter(pContext);
        String lTemplate = null;
        try {
            lDatabase.open();
            // A null or non-numeric key throws inside the try, which leaves the template empty and
            // returns false.
            Cursor c = lDatabase.fetchSpecificAttemptedAudit(Long.parseLong(pKey));
            if (c != null && c.moveToFirst()) {
                lTemplate = c.getString(c.getColumnIndexOrThrow("Audit_Template"));
                // The row's template and store fill the globals only when no audit id is set yet.
                if (TextUtils.isEmpty(Constant.sAuditId)) {
                    Constant.sAuditId = c.getString(c.getColumnIndexOrThrow("AUDIT_ID"));
                    Constant.sStoreID = c.getString(c.getColumnIndexOrThrow("STORE_CODE"));
                }
            }
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lDatabase.close();
        }
        if (TextUtils.isEmpty(lTemplate)) {
            return false;
        }
        try {
            // A template that is not valid JSON returns false, and the singleton is left as it
            // was.
            parseTemplate(new JSONObject(lTemplate));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
