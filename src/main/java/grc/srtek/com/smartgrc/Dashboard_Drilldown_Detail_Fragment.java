/*
 * Shows one dashboard drill-down list and routes a tapped item to the next screen. The header and
 * item name arrive as arguments, and a GET request picks one endpoint per header. parseData keeps
 * only the group whose name matches the item name, and setData binds it to the main list. Typing
 * filters item titles into a second list, and each list's click handler chooses a fragment from
 * the header, the item's audit type and the item name. For a PER item, the task's supervisor audit
 * is fetched and parsed into the shared Audit singleton and into local database rows under an
 * attempted-audit key, optionally gets planned dates, and then openQuestionScreen picks the next
 * screen.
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

import grc.srtek.com.smartgrc.Audit.GSM.GSM_ApprovalScreen;
import grc.srtek.com.smartgrc.Audit.Model.AttachmentModel;
import grc.srtek.com.smartgrc.Audit.Model.Audit;
import grc.srtek.com.smartgrc.Audit.Model.Comments;
import grc.srtek.com.smartgrc.Audit.Model.Question;
import grc.srtek.com.smartgrc.Audit.Model.Qus_Choice_Type;
import grc.srtek.com.smartgrc.Audit.Model.Qus_Observation;
import grc.srtek.com.smartgrc.Audit.Model.Section;
import grc.srtek.com.smartgrc.Audit.New_Audit_Fragment;
import grc.srtek.com.smartgrc.Audit.QuickAudit.Auditor_Mediator_Screen;
import grc.srtek.com.smartgrc.Audit.QuickAudit.Supervisor_Mediator_Screen;
import grc.srtek.com.smartgrc.Audit.database.DataBase_Adapter;
import grc.srtek.com.smartgrc.model.Dashboard_Drilldown_Detail_Model;
import grc.srtek.com.smartgrc.opsManager.Audit_Overview;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All state lives in fields of the fragment instance. A list parsed once therefore survives a
 * return from the back stack, when onCreateView runs again on the same instance. The activity is
 * cast to HomeActivity and the application context to SmartGRCApplication, so a host where either
 * cast fails throws a ClassCastException when the view is created.
 */
public class Dashboard_Drilldown_Detail_Fragment extends Fragment {

    View mRootView;
    Context mContext;
    /**
     * Session values copied from SmartGRCApplication in onCreateView. mToken is a path segment in
     * every request URL built here. mUserId and mUserType select the local attempted-audit rows,
     * and mUserId also keys the required-action lookup.
     */
    String mToken, mUserId, mUserName, mUserType;
    /**
     * mHeader selects the endpoint and the first level of click routing. mItemName picks the group
     * out of the response and refines the routing. mAuditName is filled from the audit master's
     * Name and stored with a newly created attempted-audit record.
     */
    String mItemName, mHeader, mAuditName;
    /**
     * mServerAuditSyncKey holds the fetched audit's sync key from the server. mCurrentAuditKey is
     * the _id of the local attempted-audit row that questions and comments are stored under; it
     * stays empty until addAttemptedAudit or fetchAttemptedAudit fills it. mStoreName, mStoreID
     * and mEndDate come from the supervisor audit response.
     */
    String mServerAuditSyncKey, mCurrentAuditKey = "", mStoreName, mStoreID, mEndDate;
    /**
     * Two lists share one layout: the first shows every parsed item, the second shows search
     * results. performSearch, the close icon and setData switch which one is visible.
     */
    ListView mDashboardDrill_DetailLV, mDashboardSearchLV;
    TextView mHeaderOne, mHeaderTwo;
    Typeface mBoldTF, mMediumTF, mRegularTF;
    /**
     * The full list is rebuilt by each parseData call. The search list is a fresh subset of it
     * built on each search, and is set to null when the close icon is tapped. Click positions
     * index whichever of the two lists was tapped.
     */
    ArrayList<Dashboard_Drilldown_Detail_Model> mActionListModelList, mSearchActionMoelList;
    EditText mSearchET;
    LinearLayout mSearchLAyout;
    ImageView mSearchIV;
    /**
     * The visit date after reformatting in parseSupervisorAuditData. When a new attempted-audit
     * record is created, it is joined to mEndDate with a '~'.
     */
    String mVisitDate;
    /**
     * Set to the Audit singleton by addAttemptedAudit. AsyncForPlannedDate reads the schedule id
     * from it, and parsePlannedData writes the planned dates and times into it.
     */
    Audit mAuditModel;
    /**
     * One adapter is shared by the database helpers, and each opens and closes it around its own
     * work. Most helpers create it when it is null, createComment does not, and addAttemptedAudit
     * closes and replaces it in its finally block.
     */
    DataBase_Adapter mDBAdapter;

    /**
     * Builds the screen and attaches every listener each time the view is created. If the full
     * list already holds items, as after returning from a fragment opened by a click, it is bound
     * again without a network call; otherwise the list for the current header is fetched.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.dashboard_drilldown_detail_fragment, container, false);
        mContext = getActivity();
        // Must follow the inflate and the context assignment: the view lookups need mRootView, and
        // the fonts are loaded through mContext.
        instantiateViews();
        // Reset on every view creation, so a key left by an earlier PER audit is not reused before
        // addAttemptedAudit looks it up again.
        mCurrentAuditKey = "";

        // Both arguments may be missing. The header texts are set only when non-empty, and the
        // routing checks mHeader for emptiness before use. With no header the fetch returns an
        // empty string, so nothing is parsed.
        if (getArguments() != null) {
            mItemName = getArguments().getString("Name");
            mHeader = getArguments().getString("Header");
        }

        if (!TextUtils.isEmpty(mItemName))
            mHeaderTwo.setText(mItemName);

        if (!TextUtils.isEmpty(mHeader))
            mHeaderOne.setText(mHeader);

        // The activity's shared toolbar and status views are static fields on HomeActivity, so
        // each one is null-checked before use. This screen shows the back icon, the title (set to
        // the fixed app title) and the profile icon, and hides the no-record, location and filter
        // views.
        HomeActivity lActivity = (HomeActivity) mContext;
        if (lActivity != null) {
            if (lActivity.mBackIcon != null)
                HomeActivity.mBackIcon.setVisibility(View.VISIBLE);
            if (HomeActivity.mHeaderTV != null) {
                HomeActivity.mHeaderTV.setVisibility(View.VISIBLE);
                HomeActivity.mHeaderTV.setText("smartGRC");
            }

            if (HomeActivity.mProfileIcon != null)
                HomeActivity.mProfileIcon.setVisibility(View.VISIBLE);

            if (HomeActivity.mNoRecordLayout != null)
                HomeActivity.mNoRecordLayout.setVisibility(View.GONE);

            //Hide location icon
            if (HomeActivity.mLocationIcon != null)
                HomeActivity.mLocationIcon.setVisibility(View.GONE);

            if (HomeActivity.mFilterICON != null)
                HomeActivity.mFilterICON.setVisibility(View.GONE);

        }


        // Read before the fetch below starts, because that task's background work builds its
        // request URL from mToken.
        SmartGRCApplication lApp = (SmartGRCApplication) mContext.getApplicationContext();
        if (lApp != null) {
            mToken = lApp.getToken();
            mUserId = lApp.getUserID();
            mUserName = lApp.getUserName();
            mUserType = lApp.getUserType();
        }

        // An empty or null list always triggers a fetch, so a header whose group has no items is
        // fetched again on every view creation.
        if (mActionListModelList != null && mActionListModelList.size() > 0) {
            setData();
        } else
            new AsyncForDashboardDrillCount().execute(createTokenObject());

        // Every edit reruns the search, including the clearing done by the close icon. An empty
        // query returns without changing the lists.
        mSearchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                performSearch();
            }
        });

        // Resets the search. Clearing the text fires the watcher with an empty query, which
        // changes nothing; the search list is then dropped and hidden, and setData shows the full
        // list again.
        mSearchIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    hideKeyBoard();
                    mSearchET.setText("");
                    mSearchActionMoelList = null;
                    mDashboardSearchLV.setVisibility(View.GONE);
                    setData();
                } catch (Exception ignored) {

                }
            }
        });

        // Handles the keyboard's search key by hiding the keyboard and searching at once.
        // Returning true consumes that action; any other action returns false and falls through to
        // the default handling.
        mSearchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyBoard();
                    performSearch();
                    return true;
                }
                return false;
            }
        });

        // Routes a tapped item by three keys checked in order: the header, then the item's audit
        // type, then mItemName. Any exception in the routing, such as a URL that does not split as
        // expected, is swallowed and the tap does nothing.
        if (mDashboardDrill_DetailLV != null) {
            mDashboardDrill_DetailLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Positions index the full list, which is this view's adapter data. The
                        // bound check stops a position outside that list from reaching get().
                        if (mActionListModelList != null && mActionListModelList.size() > 0 && position < mActionListModelList.size()) {
                            Dashboard_Drilldown_Detail_Model lModel = mActionListModelList.get(position);

                            if (lModel != null) {
                                if (!TextUtils.isEmpty(mHeader)) {
                                    // Task headers: audit and survey items open the audit form,
                                    // the two action-plan item names open the action plan by task
                                    // id, and everything else opens the upload form with a filter
                                    // derived further down.
                                    if (mHeader.equalsIgnoreCase("Due Tasks") || mHeader.equalsIgnoreCase("Overdue Tasks") || mHeader.equalsIgnoreCase("Rejected Tasks")) {

                                        String lAuditType = lModel.getAuditType(), lSchedulerId = lModel.getSchedularID();
                                        // The item's audit type is compared ignoring case and is
                                        // checked before mItemName, so an Audit or Survey item
                                        // opens the audit form even under an action-plan item
                                        // name.
                                        if ((!TextUtils.isEmpty(lAuditType) && lAuditType.equalsIgnoreCase("Audit"))
                                                || ((!TextUtils.isEmpty(lAuditType) && lAuditType.equalsIgnoreCase("Survey")))) {

                                            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                            New_Audit_Fragment frag = new New_Audit_Fragment();
                                            Bundle args = new Bundle();
                                            // The whole list item goes in as a parcelable together
                                            // with its scheduler id. The AuditType key carries
                                            // mItemName, not the item's own audit type.
                                            args.putParcelable("Model", lModel);
                                            args.putString("AuditType", mItemName);
                                            args.putString("SchedulerID", lSchedulerId);
                                            frag.setArguments(args);
                                            fragmentTransaction.addToBackStack(null);
                                            fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                                            fragmentTransaction.replace(R.id.containerView, frag, "New_Audit_Fragment").commit();

                                        } else if (!TextUtils.isEmpty(mItemName) && mItemName.equalsIgnoreCase("Audit action plan")) {
                                            // The two action-plan branches build identical
                                            // arguments: the item's task id as ID, plus mItemName.
                                            // Only the item name they match differs.
                                            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                            ActionPlan_Fragment frag = new ActionPlan_Fragment();
                                            fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                                            Bundle args = new Bundle();
                                            String lTaskId = lModel.getTaskID();
                                            args.putString("ID", lTaskId);
                                            args.putString("ItemName", mItemName);
                                            frag.setArguments(args);
                                            fragmentTransaction.addToBackStack(null);
                                            fragmentTransaction.replace(R.id.containerView, frag, "ActionPlan_Fragment").commit();

                                        } else if (!TextUtils.isEmpty(mItemName) && mItemName.equalsIgnoreCase("Rejected action plan")) {
                                            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                            ActionPlan_Fragment frag = new ActionPlan_Fragment();
                                            fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                                            Bundle args = new Bundle();
                                            String lTaskId = lModel.getTaskID();
                                            args.putString("ID", lTaskId);
                                            args.putString("ItemName", mItemName);
                                            frag.setArguments(args);
                                            fragmentTransaction.addToBackStack(null);
                                            fragmentTransaction.replace(R.id.containerView, frag, "ActionPlan_Fragment").commit();

                                        } else {
                                            // Upload-form fallback. Filter and SubDate stay empty
                                            // when the item has no URL, and ModuleType stays empty
                                            // when the item has no group name.
                                            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                            Upload_Form_Fragment frag = new Upload_Form_Fragment();
                                            Bundle args = new Bundle();

                                            String lFilter = "", ModuleType = "", lSubDate = "";
                                            if (!TextUtils.isEmpty(mActionListModelList.get(position).getURL())) {

                                                // Under Rejected Tasks, a PER item leaves through
                                                // the supervisor audit fetch instead of opening a
                                                // fragment. The return skips the upload form, and
                                                // the next screen is chosen once the fetch
                                                // completes.
                                                if (mHeader.equalsIgnoreCase("Rejected Tasks")) {
                                                    if (!TextUtils.isEmpty(lAuditType) && lAuditType.equalsIgnoreCase("PER")) {
                                                        new AsyncForSupervisorAuditJSON().execute(lModel.getTaskID());
                                                        return;
                                                    } else {
                                                        // Takes the value of the URL's first query
                                                        // parameter. For page?ID=42&tab=2, splitting on '?'
                                                        // gives ID=42&tab=2, splitting on '&' gives ID=42,
                                                        // and splitting on '=' gives 42. A URL with no '?',
                                                        // or a first parameter with no '=', throws here, and
                                                        // the outer catch ends the tap.
                                                        lFilter = mActionListModelList.get(position).getURL().split("\\?")[1].split("&")[0].split("=")[1];
                                                        lSubDate = mActionListModelList.get(position).getSubDate();
                                                    }

                                                } else {
                                                    // Risk and remediation groups take the filter from
                                                    // the URL. Other groups use the submission date as
                                                    // both the filter and SubDate, and leave both empty
                                                    // when it is missing.
                                                    if (mItemName.equalsIgnoreCase("Risk") || mItemName.equalsIgnoreCase("Risks") || mItemName.equalsIgnoreCase("Remediation in Progress")) {
                                                        lFilter = mActionListModelList.get(position).getURL().split("\\?")[1].split("&")[0].split("=")[1];
                                                        lSubDate = mActionListModelList.get(position).getSubDate();
                                                    } else if (!TextUtils.isEmpty(mActionListModelList.get(position).getSubDate())) {
                                                        lFilter = mActionListModelList.get(position).getSubDate();
                                                        lSubDate = mActionListModelList.get(position).getSubDate();
                                                    }
                                                }
                                            }

                                            if (!TextUtils.isEmpty(mActionListModelList.get(position).getGroupName()))
                                                ModuleType = mActionListModelList.get(position).getGroupName();

                                            // SubDate is sent only from this task branch; the
                                            // approval branch below passes Filter, Header,
                                            // ItemName and ModuleType without a date.
                                            args.putString("Filter", lFilter);
                                            args.putString("SubDate", lSubDate);
                                            args.putString("Header", mHeader);
                                            args.putString("ItemName", mItemName);
                                            args.putString("ModuleType", ModuleType);
                                            frag.setArguments(args);
                                            fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                                            fragmentTransaction.addToBackStack(null);
                                            fragmentTransaction.replace(R.id.containerView, frag, "Upload_Form_Fragment").commit();
                                        }


                                    } else if (mHeader.equalsIgnoreCase("Pending Approval") || mHeader.equalsIgnoreCase("Waiting Approval")) {

                                        // Approval headers. Action-plan approvals open the action
                                        // plan with the header passed along, ASM items open the
                                        // approval screen, PER items go through the supervisor
                                        // audit fetch, and the rest open the approval form
                                        // filtered by the URL's first query value.
                                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                        Upload_Form_Approval_Fragment frag = new Upload_Form_Approval_Fragment();
                                        Bundle args = new Bundle();

                                        String lFilter = "", ModuleType = "";

                                        if (mHeader.equalsIgnoreCase("Pending Approval") || mHeader.equalsIgnoreCase("waiting approval")) {
                                            String lAuditType = lModel.getAuditType(), lSchedulerId = lModel.getSchedularID();
                                            String lTaskId = lModel.getTaskID();
                                            // The item name is checked before the audit type, so
                                            // an action-plan approval opens the action plan
                                            // whatever its audit type is.
                                            if (!TextUtils.isEmpty(mItemName) && mItemName.equalsIgnoreCase("Action plan approval")) {
                                                FragmentTransaction fragmentTransaction1 = getActivity().getSupportFragmentManager().beginTransaction();
                                                ActionPlan_Fragment frag1 = new ActionPlan_Fragment();
                                                fragmentTransaction1.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                                                Bundle args1 = new Bundle();
                                                args1.putString("ID", lTaskId);
                                                args1.putString("ItemName", mItemName);
                                                args1.putString("Header", mHeader);
                                                frag1.setArguments(args1);
                                                fragmentTransaction1.addToBackStack(null);
                                                fragmentTransaction1.replace(R.id.containerView, frag1, "ActionPlan_Fragment").commit();
                                                return;
                                            } else if (!TextUtils.isEmpty(lAuditType) && lAuditType.equalsIgnoreCase("ASM")) {
                                                FragmentTransaction fragmentTransaction1 = getActivity().getSupportFragmentManager().beginTransaction();
                                                GSM_ApprovalScreen frag1 = new GSM_ApprovalScreen();
                                                Bundle args1 = new Bundle();
                                                args1.putParcelable("Model", lModel);
                                                args1.putString("AuditType", mItemName);
                                                args1.putString("SchedulerID", lSchedulerId);
                                                frag1.setArguments(args1);
                                                fragmentTransaction1.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                                                fragmentTransaction1.addToBackStack(null);
                                                fragmentTransaction1.replace(R.id.containerView, frag1, "GSM_ApprovalScreen").commit();
                                                return;
                                            } else if (!TextUtils.isEmpty(lAuditType) && lAuditType.equalsIgnoreCase("PER")) {
                                                // Fetches the supervisor audit by task id. Parsing
                                                // and the choice of the next screen happen in the
                                                // task's onPostExecute, and the return keeps this
                                                // handler from also opening the approval form.
                                                new AsyncForSupervisorAuditJSON().execute(lTaskId);
                                                return;
                                            } else {
                                                // Uses the same first-query-parameter extraction as
                                                // the task branch; without a URL, the approval form
                                                // opens with an empty Filter.
                                                if (!TextUtils.isEmpty(mActionListModelList.get(position).getURL()))
                                                    lFilter = mActionListModelList.get(position).getURL().split("\\?")[1].split("&")[0].split("=")[1];
                                            }
                                        } else {
                                            if (!TextUtils.isEmpty(mActionListModelList.get(position).getTaskID()))
                                                lFilter = mActionListModelList.get(position).getTaskID();
                                        }

                                        if (!TextUtils.isEmpty(mActionListModelList.get(position).getGroupName()))
                                            ModuleType = mActionListModelList.get(position).getGroupName();

                                        args.putString("Filter", lFilter);
                                        args.putString("Header", mHeader);
                                        args.putString("ItemName", mItemName);
                                        args.putString("ModuleType", ModuleType);
                                        frag.setArguments(args);
                                        fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                                        fragmentTransaction.addToBackStack(null);
                                        fragmentTransaction.replace(R.id.containerView, frag, "Upload_Form_Approval_Fragment").commit();
                                    }

                                }
                            }
                        }
                    } catch (Exception ignored) {

                    }
                }
            });
        }


        if (mDashboardSearchLV != null) {
            // Mirrors the full list's routing step for step but reads items from the search
            // results, because positions in this list index mSearchActionMoelList. Any change to
            // routing must be made in both handlers, or taps on a filtered item and the same item
            // in the full list will go to different places.
            mDashboardSearchLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    try {
                        // The search list is null after the close icon is tapped; these checks
                        // make a tap that arrives then, or at a position outside the current
                        // results, do nothing.
                        if (mSearchActionMoelList != null && mSearchActionMoelList.size() > 0 && position < mSearchActionMoelList.size()) {
                            Dashboard_Drilldown_Detail_Model lModel = mSearchActionMoelList.get(position);

                            if (lModel != null) {
                                if (!TextUtils.isEmpty(mHeader)) {
                                    if (mHeader.equalsIgnoreCase("Due Tasks") || mHeader.equalsIgnoreCase("Overdue Tasks") || mHeader.equalsIgnoreCase("Rejected Tasks")) {

                                        String lAuditType = lModel.getAuditType(), lSchedulerId = lModel.getSchedularID();
                                        if ((!TextUtils.isEmpty(lAuditType) && lAuditType.equalsIgnoreCase("Audit"))
                                                || ((!TextUtils.isEmpty(lAuditType) && lAuditType.equalsIgnoreCase("Survey")))) {

                                            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                            New_Audit_Fragment frag = new New_Audit_Fragment();
                                            Bundle args = new Bundle();
                                            args.putParcelable("Model", lModel);
                                            args.putString("AuditType", mItemName);
                                            args.putString("SchedulerID", lSchedulerId);
                                            frag.setArguments(args);
                                            fragmentTransaction.addToBackStack(null);
                                            fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                                            fragmentTransaction.replace(R.id.containerView, frag, "New_Audit_Fragment").commit();

                                        } else if (!TextUtils.isEmpty(mItemName) && mItemName.equalsIgnoreCase("Audit action plan")) {
                                            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                            ActionPlan_Fragment frag = new ActionPlan_Fragment();
                                            fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                                            Bundle args = new Bundle();
                                            String lTaskId = lModel.getTaskID();
                                            args.putString("ID", lTaskId);
                                            args.putString("ItemName", mItemName);
                                            frag.setArguments(args);
                                            fragmentTransaction.addToBackStack(null);
                                            fragmentTransaction.replace(R.id.containerView, frag, "ActionPlan_Fragment").commit();

                                        } else if (!TextUtils.isEmpty(mItemName) && mItemName.equalsIgnoreCase("Rejected action plan")) {
                                            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                            ActionPlan_Fragment frag = new ActionPlan_Fragment();
                                            fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                                            Bundle args = new Bundle();
                                            String lTaskId = lModel.getTaskID();
                                            args.putString("ID", lTaskId);
                                            args.putString("ItemName", mItemName);
                                            frag.setArguments(args);
                                            fragmentTransaction.addToBackStack(null);
                                            fragmentTransaction.replace(R.id.containerView, frag, "ActionPlan_Fragment").commit();

                                        } else {
                                            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                            Upload_Form_Fragment frag = new Upload_Form_Fragment();
                                            Bundle args = new Bundle();

                                            String lFilter = "", ModuleType = "", lSubDate = "";
                                            if (!TextUtils.isEmpty(mSearchActionMoelList.get(position).getURL())) {

                                                if (mHeader.equalsIgnoreCase("Rejected Tasks")) {
                                                    if (!TextUtils.isEmpty(lAuditType) && lAuditType.equalsIgnoreCase("PER")) {
                                                        new AsyncForSupervisorAuditJSON().execute(lModel.getTaskID());
                                                        return;
                                                    } else {
                                                        lFilter = mSearchActionMoelList.get(position).getURL().split("\\?")[1].split("&")[0].split("=")[1];
                                                        lSubDate = mSearchActionMoelList.get(position).getSubDate();
                                                    }

                                                } else {
                                                    if (mItemName.equalsIgnoreCase("Risk") || mItemName.equalsIgnoreCase("Risks") || mItemName.equalsIgnoreCase("Remediation in Progress")) {
                                                        lFilter = mSearchActionMoelList.get(position).getURL().split("\\?")[1].split("&")[0].split("=")[1];
                                                        lSubDate = mSearchActionMoelList.get(position).getSubDate();
                                                    } else if (!TextUtils.isEmpty(mSearchActionMoelList.get(position).getSubDate())) {
                                                        lFilter = mSearchActionMoelList.get(position).getSubDate();
                                                        lSubDate = mSearchActionMoelList.get(position).getSubDate();
                                                    }
                                                }
                                            }

                                            if (!TextUtils.isEmpty(mSearchActionMoelList.get(position).getGroupName()))
                                                ModuleType = mSearchActionMoelList.get(position).getGroupName();

                                            args.putString("Filter", lFilter);
                                            args.putString("SubDate", lSubDate);
                                            args.putString("Header", mHeader);
                                            args.putString("ItemName", mItemName);
                                            args.putString("ModuleType", ModuleType);
                                            frag.setArguments(args);
                                            fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                                            fragmentTransaction.addToBackStack(null);
                                            fragmentTransaction.replace(R.id.containerView, frag, "Upload_Form_Fragment").commit();
                                        }


                                    } else if (mHeader.equalsIgnoreCase("Pending Approval") || mHeader.equalsIgnoreCase("Waiting Approval")) {

                                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                        Upload_Form_Approval_Fragment frag = new Upload_Form_Approval_Fragment();
                                        Bundle args = new Bundle();

                                        String lFilter = "", ModuleType = "";

                                        // Both approval headers pass this test, as in the full list.
                                        if (mHeader.equalsIgnoreCase("Pending Approval") || mHeader.equalsIgnoreCase("waiting approval")) {
                                            String lAuditType = lModel.getAuditType(), lSchedulerId = lModel.getSchedularID();
                                            String lTaskId = lModel.getTaskID();
                                            if (!TextUtils.isEmpty(mItemName) && mItemName.equalsIgnoreCase("Action plan approval")) {
                                                FragmentTransaction fragmentTransaction1 = getActivity().getSupportFragmentManager().beginTransaction();
                                                ActionPlan_Fragment frag1 = new ActionPlan_Fragment();
                                                fragmentTransaction1.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                                                Bundle args1 = new Bundle();
                                                args1.putString("ID", lTaskId);
                                                args1.putString("ItemName", mItemName);
                                                args1.putString("Header", mHeader);
                                                frag1.setArguments(args1);
                                                fragmentTransaction1.addToBackStack(null);
                                                fragmentTransaction1.replace(R.id.containerView, frag1, "ActionPlan_Fragment").commit();
                                                return;
                                            } else if (!TextUtils.isEmpty(lAuditType) && lAuditType.equalsIgnoreCase("ASM")) {
                                                FragmentTransaction fragmentTransaction1 = getActivity().getSupportFragmentManager().beginTransaction();
                                                GSM_ApprovalScreen frag1 = new GSM_ApprovalScreen();
                                                Bundle args1 = new Bundle();
                                                args1.putParcelable("Model", lModel);
                                                args1.putString("AuditType", mItemName);
                                                args1.putString("SchedulerID", lSchedulerId);
                                                frag1.setArguments(args1);
                                                fragmentTransaction1.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                                                fragmentTransaction1.addToBackStack(null);
                                                fragmentTransaction1.replace(R.id.containerView, frag1, "GSM_ApprovalScreen").commit();
                                                return;
                                            } else if (!TextUtils.isEmpty(lAuditType) && lAuditType.equalsIgnoreCase("PER")) {
                                                new AsyncForSupervisorAuditJSON().execute(lTaskId);
                                                return;
                                            } else {
                                                if (!TextUtils.isEmpty(mSearchActionMoelList.get(position).getURL()))
                                                    lFilter = mSearchActionMoelList.get(position).getURL().split("\\?")[1].split("&")[0].split("=")[1];
                                            }
                                        } else {
                                            if (!TextUtils.isEmpty(mSearchActionMoelList.get(position).getTaskID()))
                                                lFilter = mSearchActionMoelList.get(position).getTaskID();
                                        }

                                        if (!TextUtils.isEmpty(mSearchActionMoelList.get(position).getGroupName()))
                                            ModuleType = mSearchActionMoelList.get(position).getGroupName();

                                        args.putString("Filter", lFilter);
                                        args.putString("Header", mHeader);
                                        args.putString("ItemName", mItemName);
                                        args.putString("ModuleType", ModuleType);
                                        frag.setArguments(args);
                                        fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                                        fragmentTransaction.addToBackStack(null);
                                        fragmentTransaction.replace(R.id.containerView, frag, "Upload_Form_Approval_Fragment").commit();
                                    }

                                }
                            }
                        }
                    } catch (Exception ignored) {

                    }
                }
            });
        }

        return mRootView;
    }

    /**
     * Loads one supervisor audit by task id and turns it into local state before leaving the
     * screen. Only the request runs off the main thread; parsing, database writes and navigation
     * all run in onPostExecute on the main thread.
     */
    private class AsyncForSupervisorAuditJSON extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        protected String doInBackground(String... params) {
            String lResult = null;
            try {
                // The token and the task id are path segments, so params[0] must be the task id.
                // Any failure leaves the result null.
                lResult = Utility.getDataWithoutToken(Constant.sURL + "/api/GRCAudit/" + Constant.mgetSupervisorAuditMethod + "/" + mToken + "/" + params[0]);

            } catch (Exception ignored) {
            }
            return lResult;
        }

        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);
            // The literal 'Unable to connect' is treated as a connection failure and only shows a
            // snackbar. A null or empty result matches neither branch, so the loader closes and
            // the user stays on the list.
            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            } else if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {
                JSONArray lData = Utility.parseWebResponseAndGetDataArr(result, mContext);
                // Parsing fills the Audit singleton and, for every header except Waiting Approval,
                // the local attempted-audit, question and comment rows, and it sets
                // mCurrentAuditKey before the next screen is given it.
                parseSupervisorAuditData(lData);
                // When the global schedule flag is set, planned dates are fetched first and that
                // task opens the screen; otherwise the screen opens at once.
                if (Constant.isScheduleScreenVisible) {
                    new AsyncForPlannedDate().execute();
                } else {
                    openQuestionScreen();
                }
            }
        }
    }

    /**
     * Fetches the schedule data for the audit just parsed, copies the planned dates and times into
     * it, and then opens the question screen. Only a connection failure stops the navigation.
     */
    private class AsyncForPlannedDate extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        protected String doInBackground(String... params) {
            String lResult = null;
            try {
                String lInputJson = "";
                try {
                    JSONObject lJson = new JSONObject();
                    // mAuditModel is set only by addAttemptedAudit, which the Waiting Approval
                    // path never reaches. If it is still null, this line throws, the body stays
                    // empty, no request is sent and the result is null.
                    lJson.put("ID", mAuditModel.getmScheduleId());
                    lInputJson = lJson.toString();
                } catch (Exception ignored) {
                }
                // The body is the single-key object {"ID": schedule id}, posted only when it could
                // be built.
                if (!TextUtils.isEmpty(lInputJson)) {
                    URL url = new URL(Constant.sURL + "/api/GRC/getScheduleData/" + mToken);
                    lResult = Utility.postDataWithoutToken(url.toString(), lInputJson);
                }

            } catch (Exception ignored) {
            }

            return lResult;
        }

        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);
            // An empty, null or unparsable result still opens the question screen, using whatever
            // planned values the audit already held.
            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            } else {

                if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {
                    JSONArray lData = Utility.parseWebResponseAndGetDataArr(result, mContext);
                    parsePlannedData(lData);
                }

                openQuestionScreen();
            }

        }
    }

    /**
     * Uses the fragment view's window token. If the fragment has no view or activity at that
     * moment, the exception is swallowed and the keyboard stays open.
     */
    private void hideKeyBoard() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        } catch (Exception ignored) {

        }
    }

    /**
     * Each element's 'term' array holds internalName/value pairs. Only four internal names are
     * recognised, and their values are copied into the audit as strings. Unknown names are
     * skipped, and when a name repeats, the last value read wins.
     */
    private void parsePlannedData(JSONArray lData) {
        try {
            if (lData != null) {
                for (int i = 0; i < lData.length(); i++) {
                    JSONObject lObj = lData.optJSONObject(i);
                    if (lObj != null) {
                        JSONArray lTermsArr = lObj.optJSONArray("term");
                        if (lTermsArr != null) {
                            for (int j = 0; j < lTermsArr.length(); j++) {
                                JSONObject lTermObj = lTermsArr.optJSONObject(j);
                                if (lTermObj != null) {
                                    String lInternalName = lTermObj.optString("internalName");
                                    if (!TextUtils.isEmpty(lInternalName)) {
                                        if (lInternalName.equalsIgnoreCase("Start_x0020_Date"))
                                            mAuditModel.setmPlannedStartDate(lTermObj.optString("value"));
                                        else if (lInternalName.equalsIgnoreCase("End_x0020_Date"))
                                            mAuditModel.setmPlannedEndDate(lTermObj.optString("value"));
                                        else if (lInternalName.equalsIgnoreCase("StartTime"))
                                            mAuditModel.setmPlannedStartTime(lTermObj.optString("value"));
                                        else if (lInternalName.equalsIgnoreCase("EndTime"))
                                            mAuditModel.setmPlannedEndTime(lTermObj.optString("value"));
                                    }
                                }
                            }
                        }

                    }
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Walks the response and copies each element's header fields, approval history, audit master,
     * evaluator, business unit, attachments and sections into the Audit singleton, writing answers
     * and comments to the database as it goes. Audit id, store, dates and sync key also go into
     * instance fields or Constant, because addAttemptedAudit and the database helpers read them
     * from there. Any exception stops the walk where it occurred and is only printed, which can
     * leave the singleton partly filled.
     */
    private void parseSupervisorAuditData(JSONArray lData) {
        try {
            if (lData != null) {
                Audit mAudit = Audit.getSingletonInstance();
                if (mAudit != null) {
                    String mAuditID, mAuditTitle, lAuditSyncKey, lAuditVisitDate, lAuditStatus, lComment, lTotalPoints, lPercentage, lScheduleId, lauditPointGot, lAuditEndDate;
                    // Every element writes the same singleton fields and instance keys, so with
                    // several elements the last element's values remain.
                    for (int i = 0; i < lData.length(); i++) {
                        JSONObject lMainObj = lData.optJSONObject(i);
                        if (lMainObj != null) {
                            lAuditSyncKey = lMainObj.optString("auditSynKey");
                            lAuditVisitDate = lMainObj.optString("auditVisitDate");
                            lAuditEndDate = lMainObj.optString("auditEndDate");
                            lAuditStatus = lMainObj.optString("audit_Status");
                            lComment = lMainObj.optString("aduitAdditionalCmt");
                            lauditPointGot = lMainObj.optString("auditPointGot");
                            lTotalPoints = lMainObj.optString("auditTotalPoint");
                            lPercentage = lMainObj.optString("auditPercentage");
                            lScheduleId = lMainObj.optString("ScheduleId");

                            mAudit.setmScheduleId(lScheduleId);
                            mAudit.setmTotalPoints(lTotalPoints);
                            mAudit.setmPointsGOT(lauditPointGot);
                            mAudit.setmPercentage(lPercentage);
                            mAudit.setmAuditStatus(lAuditStatus);
                            mAudit.setmAdditionalComments(lComment);
                            // The visit date is cut at the first 'T', and its date part is passed
                            // to Utility.parseScheduleDate with the patterns yyyy-MM-dd and
                            // dd/MM/yyyy. A value without a 'T', including an empty one, is kept
                            // as received.
                            if (!TextUtils.isEmpty(lAuditVisitDate) && lAuditVisitDate.contains("T")) {
                                String[] lDateArr = lAuditVisitDate.split("T");
                                if (lDateArr != null && lDateArr.length > 0)
                                    mVisitDate = Utility.parseScheduleDate(lDateArr[0],"yyyy-MM-dd", "dd/MM/yyyy");
                                else
                                    mVisitDate = lAuditVisitDate;
                            } else
                                mVisitDate = lAuditVisitDate;

                            mAudit.setmAuditVisitDate(mVisitDate);

                            // The end date goes through the same cut and reformat as the visit
                            // date, then lands in the singleton and in mEndDate for the
                            // attempted-audit record.
                            if (!TextUtils.isEmpty(lAuditEndDate) && lAuditEndDate.contains("T")) {
                                String[] lDateArr = lAuditEndDate.split("T");
                                if (lDateArr != null && lDateArr.length > 0)
                                    mEndDate = Utility.parseScheduleDate(lDateArr[0],"yyyy-MM-dd", "dd/MM/yyyy");
                                else
                                    mEndDate = lAuditEndDate;
                            } else
                                mEndDate = lAuditEndDate;

                            mAudit.setAuditEndDate(mEndDate);
                            // Stored before the Waiting Approval return, so openQuestionScreen can
                            // hand the sync key to the overview even though nothing below this
                            // point runs.
                            mServerAuditSyncKey = lAuditSyncKey;

                            // Waiting Approval needs only the header fields read above. It returns
                            // (onPostExecute opens the overview once) before rejection history, attachments,
                            // sections and the local attempted-audit record are touched, and only
                            // the first array element is read.
                            if (mHeader.equalsIgnoreCase("Waiting Approval")) {
                                return;
                            }

                            JSONArray lHistoryArr = lMainObj.optJSONArray("auditEvalApprovalHistory");
                            if (lHistoryArr != null && lHistoryArr.length() > 0) {
                                // Only the first history entry is read; its Comments become the
                                // audit's rejected comments.
                                JSONObject lHistoryObj = lHistoryArr.optJSONObject(0);
                                if (lHistoryObj != null) {
                                    String lRejectedComments = lHistoryObj.optString("Comments");
                                    mAudit.setmRejectedComments(lRejectedComments);
                                }
                            }

                            JSONObject lAuditMasterObj = lMainObj.optJSONObject("auditMaster");
                            if (lAuditMasterObj != null) {
                                mAuditID = lAuditMasterObj.optString("ID");
                                mAudit.setmAuditID(mAuditID);
                                // The audit id here, and the store id and name below, are also
                                // written to Constant, from which addAttemptedAudit and every
                                // question, section and comment write read them.
                                Constant.sAuditId = mAuditID;
                                mAuditTitle = lAuditMasterObj.optString("Name");
                                mAuditName = mAuditTitle;
                                mAudit.setmAuditTitle(mAuditTitle);
                            }

                            JSONObject lAuditEvaluatorObj = lMainObj.optJSONObject("auditEvaluator");
                            if (lAuditEvaluatorObj != null) {
                                String lAuditEvaluaId = lAuditEvaluatorObj.optString("id");
                                mAudit.setmAuditEvaluator(lAuditEvaluaId);
                                String lAuditorName = lAuditEvaluatorObj.optString("name");
                                mAudit.setmAuditEvaluatorName(lAuditorName);
                            }

                            JSONObject lBusinessUnitObj = lMainObj.optJSONObject("BusinessUnit");
                            if (lBusinessUnitObj != null) {
                                mStoreID = lBusinessUnitObj.optString("ID");
                                String mStoreTitle = lBusinessUnitObj.optString("name");
                                mStoreName = mStoreTitle;
                                mAudit.setmBusinessUnit(mStoreName);
                                Constant.sStoreID = mStoreID;
                                Constant.sStoreName = mStoreName;

                                try {
                                    // Business-unit terms are Title/Value pairs. Three titles fill
                                    // the store code and the two responsible persons, and other
                                    // titles are ignored. A separate catch keeps a malformed term
                                    // list from stopping the rest of the parse.
                                    JSONArray lTermsArr = lBusinessUnitObj.optJSONArray("terms");
                                    if (lTermsArr != null) {
                                        for (int j = 0; j < lTermsArr.length(); j++) {
                                            JSONObject lObj = lTermsArr.optJSONObject(j);
                                            if (lObj != null) {
                                                String lTitle = lObj.optString("Title");
                                                String lValue = lObj.optString("Value");
                                                if (!TextUtils.isEmpty(lTitle)) {
                                                    if (lTitle.equalsIgnoreCase("Primary Store Code"))
                                                        mAudit.setmBusinessUnitCode(lValue);
                                                    else if (lTitle.equalsIgnoreCase("Primary Responsible Person"))
                                                        mAudit.setmPrimaryPersons(lValue);
                                                    else if (lTitle.equalsIgnoreCase("Secondary Responsible Person"))
                                                        mAudit.setmSecondaryPerson(lValue);
                                                }
                                            }
                                        }
                                    }

                                } catch (Exception ignored) {
                                }
                            }

                            JSONArray lMainAttachmentArr = lMainObj.optJSONArray("attachments");
                            // A new list is set even when the response has no attachments, so the
                            // previous audit's attachments do not stay in the singleton.
                            ArrayList<AttachmentModel> lAttachmentArrayList = new ArrayList<>();
                            if (lMainAttachmentArr != null) {
                                for (int k = 0; k < lMainAttachmentArr.length(); k++) {
                                    JSONObject lObj = lMainAttachmentArr.optJSONObject(k);
                                    if (lObj != null) {
                                        AttachmentModel lmodel = new AttachmentModel();
                                        lmodel.setName(lObj.optString("fileName"));
                                        lmodel.setId(lObj.optString("id"));
                                        lmodel.setAttachmentUniqueID(lObj.optString("attachmentUniqueID"));
                                        lAttachmentArrayList.add(lmodel);
                                    }
                                }
                            }

                            mAudit.setmAttachmentList(lAttachmentArrayList);
                            String lStoreStatus = lMainObj.optString("StoreStatus");
                            mAudit.setmStoreStatus(lStoreStatus);

                            //Save audit in attempted table
                            addAttemptedAudit();

                            // Sections are read only after addAttemptedAudit, because
                            // saveQuestion, updateSection and both comment writers key their rows
                            // by the mCurrentAuditKey it sets. That call in turn needs the audit,
                            // store, dates and sync key set above it.
                            JSONArray lSecArr = lMainObj.optJSONArray("auditEvalSection");
                            if (lSecArr != null) {
                                ArrayList<Section> lSecList = new ArrayList<>();
                                // A Section is added for every array element, even one that is not
                                // an object; such a section carries no id and no questions.
                                for (int j = 0; j < lSecArr.length(); j++) {
                                    Section lSection = new Section();
                                    JSONObject lObj = lSecArr.optJSONObject(j);
                                    if (lObj != null) {
                                        String lSecId, lSecName, lSecTotalPoints, lSecGotPoints;
                                        lSecId = lObj.optString("sectionID");
                                        lSecName = lObj.optString("sectionName");
                                        lSecTotalPoints = lObj.optString("totalPoint");
                                        lSecGotPoints = lObj.optString("pointGot");
                                        lSection.setmSectionId(lSecId);
                                        lSection.setmPoints(lSecTotalPoints);
                                        lSection.setmSectionText(lSecName);
                                        lSection.setmPointsGot(lSecGotPoints);

                                        JSONObject lProcessObjct = lObj.optJSONObject("process");
                                        if (lProcessObjct != null) {
                                            String lProcessId = lProcessObjct.optString("ID");
                                            String lProcessTitle = lProcessObjct.optString("Title");
                                            lSection.setmProcessId(lProcessId);
                                            lSection.setmProcessName(lProcessTitle);
                                        }

                                        JSONArray lQusArr = lObj.optJSONArray("questions");
                                        if (lQusArr != null) {
                                            ArrayList<Question> lQuesList = new ArrayList<>();
                                            for (int k = 0; k < lQusArr.length(); k++) {
                                                Question lQuestion = new Question();
                                                String lOtherComments = "";

                                                JSONObject lQuesObject = lQusArr.optJSONObject(k);
                                                if (lQuesObject != null) {
                                                    String lQusId = lQuesObject.optString("iD");
                                                    String lQusName = lQuesObject.optString("name");
                                                    String lPoints = lQuesObject.optString("point");
                                                    String lAnswer = lQuesObject.optString("answer");
                                                    String lSectionId = lQuesObject.optString("sectionID");
                                                    String lTotalPoint = lQuesObject.optString("Totalpoint");
                                                    lQuestion.setmTotalPoints(lTotalPoint);

                                                    // A question with exactly this text, ignoring case,
                                                    // has its answer forced to the id '0'. Its answer
                                                    // text and points then come only from a choice whose
                                                    // id is '0', and without one the question is saved
                                                    // as unanswered.
                                                    if (!TextUtils.isEmpty(lQusName) && lQusName.equalsIgnoreCase("Are invoices matching with the system invoice ?")) {
                                                        lAnswer = "0";
                                                    }

                                                    String lQusActualOrder = lQuesObject.optString("actualQuestOrder");
                                                    if (!TextUtils.isEmpty(lQusActualOrder))
                                                        lQuestion.setmActualQuesOrder(lQusActualOrder);

                                                    ArrayList<AttachmentModel> lAttachmentsList = new ArrayList<>();
                                                    JSONArray lAttachmentArr = lQuesObject.optJSONArray("attachments");
                                                    String lUniqueId = "";
                                                    // Builds the question's attachment key string. Each
                                                    // entry is attachmentUniqueID~id~name, and entries
                                                    // are joined with '@': two attachments u1/5/a.jpg
                                                    // and u2/6/b.png give u1~5~a.jpg@u2~6~b.png. An
                                                    // element that is not an object adds an empty model
                                                    // to the list but nothing to the string.
                                                    if (lAttachmentArr != null) {
                                                        for (int o = 0; o < lAttachmentArr.length(); o++) {
                                                            AttachmentModel lmodel = new AttachmentModel();
                                                            JSONObject lAttchmentObj = lAttachmentArr.optJSONObject(o);
                                                            if (lAttchmentObj != null) {
                                                                lmodel.setName(lAttchmentObj.optString("name"));
                                                                lmodel.setId(lAttchmentObj.optString("id"));
                                                                lmodel.setAttachmentUniqueID(lAttchmentObj.optString("attachmentUniqueID"));
                                                                lmodel.setUrl(lAttchmentObj.optString("url"));
                                                                if (o == 0)
                                                                    lUniqueId = lUniqueId + lAttchmentObj.optString("attachmentUniqueID") + "~" + lAttchmentObj.optString("id") + "~" + lAttchmentObj.optString("name");
                                                                else
                                                                    lUniqueId = lUniqueId + "@" + lAttchmentObj.optString("attachmentUniqueID") + "~" + lAttchmentObj.optString("id") + "~" + lAttchmentObj.optString("name");
                                                            }
                                                            lAttachmentsList.add(lmodel);
                                                        }
                                                    }

                                                    lQuestion.setAttachmentModelList(lAttachmentsList);
                                                    lQuestion.setmQuestionId(lQusId);
                                                    lQuestion.setmQuestionText(lQusName);
                                                    lQuestion.setmPoints(lPoints);
                                                    lQuestion.setmSectionID(lSectionId);

                                                    String lAnsText = "", lAnsPoint = "";
                                                    ArrayList<Qus_Observation> lObservationsList = new ArrayList<>();
                                                    JSONArray lObservationArr = lQuesObject.optJSONArray("QuestionObservation");
                                                    // An observation model is added for every element,
                                                    // including an empty one for an element that is not
                                                    // an object, so the list length always matches the
                                                    // array length.
                                                    if (lObservationArr != null) {
                                                        for (int m = 0; m < lObservationArr.length(); m++) {
                                                            Qus_Observation lModel = new Qus_Observation();
                                                            JSONObject lObj1 = lObservationArr.optJSONObject(m);
                                                            if (lObj1 != null) {
                                                                lModel.setlID(lObj1.optString("ID"));
                                                                lModel.setlTitle(lObj1.optString("Title"));
                                                            }
                                                            lObservationsList.add(lModel);
                                                        }
                                                    }
                                                    lQuestion.setmObservationNodelList(lObservationsList);

                                                    JSONArray lChoiceArr = lQuesObject.optJSONArray("questionChocieType");
                                                    if (lChoiceArr != null) {
                                                        ArrayList<Qus_Choice_Type> lQusChoiceList = new ArrayList<>();
                                                        for (int n = 0; n < lChoiceArr.length(); n++) {
                                                            Qus_Choice_Type lModel = new Qus_Choice_Type();
                                                            String lChoiceId, lChoiceText, lChoicePoints, lIsCmtReq;
                                                            Boolean lIsSubmitToIncharge;

                                                            JSONObject lChoiceObj = lChoiceArr.optJSONObject(n);
                                                            if (lChoiceObj != null) {
                                                                lChoiceId = lChoiceObj.optString("ID");
                                                                lChoiceText = lChoiceObj.optString("Title");
                                                                lChoicePoints = lChoiceObj.optString("points");
                                                                lIsCmtReq = lChoiceObj.optString("IsCmtReq");
                                                                lIsSubmitToIncharge = lChoiceObj.optBoolean("IsSubmitToManagerIncharge");

                                                                // The stored answer id is compared with each choice
                                                                // id, ignoring case. On a match, the choice's title
                                                                // and points become the question's answer text and
                                                                // points got.
                                                                if (!TextUtils.isEmpty(lAnswer) && lAnswer.equalsIgnoreCase(lChoiceId)) {
                                                                    lQuestion.setmAnswerText(lChoiceText);
                                                                    lQuestion.setmPointsGot(lChoicePoints);
                                                                }

                                                                lModel.setTitle(lChoiceText);
                                                                lModel.setIsCmtReq(lIsCmtReq);
                                                                lModel.setPoints(lChoicePoints);
                                                                lModel.setId(lChoiceId);
                                                                lModel.setlIsSubmitToIncharge(lIsSubmitToIncharge);
                                                                lQusChoiceList.add(lModel);
                                                            }
                                                        }

                                                        lQuestion.setmQusChoiceList(lQusChoiceList);
                                                        // getAnsTextAndPoint repeats that match to get the
                                                        // values written to the database. For answer id 3
                                                        // and a choice 3 titled Yes worth 5 points, it
                                                        // returns Yes~5, giving text Yes and point 5. With
                                                        // no match, both stay empty and saveQuestion writes
                                                        // nothing.
                                                        String lAnsDetails = getAnsTextAndPoint(lAnswer, lQusChoiceList);
                                                        if (!TextUtils.isEmpty(lAnsDetails) && lAnsDetails.contains("~")) {
                                                            String[] lAns = lAnsDetails.split("~");
                                                            if (lAns.length > 0) {
                                                                lAnsText = lAns[0];
                                                                // A choice without points leaves no second part
                                                                lAnsPoint = lAns.length > 1 ? lAns[1] : "";
                                                            }
                                                        }
                                                    }

                                                    // Comments are joined for the overview with a <br/>
                                                    // after each one, so comments A and B give
                                                    // A<br/>B<br/>. A comment with a non-zero
                                                    // OtherCommentsID is stored as an observation under
                                                    // the attempted audit; every other comment becomes a
                                                    // plain comment on the question and in its list.
                                                    // lOtherComments keeps only the last comment's
                                                    // value.
                                                    JSONArray lCommentArr = lQuesObject.optJSONArray("auditEvalComments");
                                                    String lCommentForOverview = "";
                                                    if (lCommentArr != null) {
                                                        ArrayList<Comments> lCommentsList = new ArrayList<>();
                                                        for (int l = 0; l < lCommentArr.length(); l++) {
                                                            Comments lCmtModel = new Comments();
                                                            String lQuesId;
                                                            JSONObject lCmtObj = lCommentArr.optJSONObject(l);
                                                            if (lCmtObj != null) {
                                                                lQuesId = lCmtObj.optString("questID");
                                                                String lComments = lCmtObj.optString("Comments");
                                                                lOtherComments = lCmtObj.optString("OtherComments");
                                                                String lOtherCommentsId = lCmtObj.optString("OtherCommentsID");
                                                                lCommentForOverview = lCommentForOverview + lComments + "<br/>";
                                                                if (!TextUtils.isEmpty(lOtherCommentsId) && !lOtherCommentsId.equalsIgnoreCase("0"))
                                                                    createObservation(lOtherCommentsId, lComments, lQusId, mCurrentAuditKey);
                                                                else {
                                                                    lCmtModel.setmCommentText(lComments);
                                                                    lCommentsList.add(lCmtModel);
                                                                    createComment(lComments, lQusId, lSectionId);
                                                                }
                                                            }
                                                        }

                                                        lQuestion.setmCommentsForOverView(lCommentForOverview);
                                                        lQuestion.setmCommentsList(lCommentsList);
                                                    }

                                                    //save question answer in db
                                                    saveQuestion(lAnsText, lAnswer, lAnsPoint, lSectionId, lQusId, lTotalPoint, lUniqueId, lOtherComments);

                                                    //update section answered count
                                                    updateSection(lAnsText, lAnswer, lAnsPoint, lSectionId, lQusId, lTotalPoint, lUniqueId, lOtherComments);

                                                    lQuesList.add(lQuestion);
                                                }
                                            }

                                            lSection.setmQuestionsList(lQuesList);
                                        }
                                    }

                                    lSecList.add(lSection);
                                }

                                mAudit.setmSectionsList(lSecList);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recounts the section's stored answers after each question is handled.
     * fetchAuditQuestionCount returns a CNT column for the store, audit, section and attempted
     * audit, and the last row's value is written back as the section's count. It runs for every
     * question, answered or not, and the count is passed on as the string read from the cursor.
     */
    private void updateSection(String mAnswerText, String mAnswerID, String mAnswerPoint, String mSectionId, String mQuestionId, String mQuestionPoint, String mUniqueID, String lOtherComments) {
        if (mDBAdapter == null)
            mDBAdapter = new DataBase_Adapter(mContext);

        mDBAdapter.open();
        Cursor cx = mDBAdapter.fetchAuditQuestionCount(Constant.sStoreID, Constant.sAuditId, mSectionId, mCurrentAuditKey);

        int iCountId = cx.getColumnIndexOrThrow("CNT");
        String sCompletedSectionCount = "";

        if (cx != null && cx.moveToFirst()) {
            do {
                sCompletedSectionCount = cx.getString(iCountId);

            } while (cx.moveToNext());
        }
        cx.close();
        mDBAdapter.close();

        System.out.println("AuditQues:" + sCompletedSectionCount);

        mDBAdapter.open();
        mDBAdapter.updateAuditSectionACount(Constant.sStoreID, Constant.sAuditId, mSectionId, sCompletedSectionCount, mCurrentAuditKey);
        mDBAdapter.close();
    }

    /**
     * Writes one answered question. An empty answer text means no choice matched, and the call
     * then does nothing. The existing row for the same store, audit, section, question and
     * attempted-audit key is deleted first, so parsing the same audit again replaces its answers
     * instead of duplicating them.
     */
    private void saveQuestion(String mAnswerText, String mAnswerID, final String mAnswerPoint, final String mSectionId, final String mQuestionId, String mQuestionPoint, String mUniqueID, String lOtherComments) {

        if ((mAnswerText != null && mAnswerText.length() != 0)) {
            if (mDBAdapter == null)
                mDBAdapter = new DataBase_Adapter(mContext);

            mDBAdapter.open();
            try {
                // The delete needs every key as a long. A non-numeric id throws, the delete is
                // skipped with a printed message, and the insert below still runs.
                mDBAdapter.deleteAuditQuestion(Long.parseLong(Constant.sStoreID),
                        Long.parseLong(Constant.sAuditId), Long.parseLong(mSectionId),
                        Long.parseLong(mQuestionId), Long.parseLong(mCurrentAuditKey));
                mDBAdapter.close();
            } catch (Exception ex) {
                System.out.println("Error:" + ex.getMessage().toString());
            }


            if (mDBAdapter == null)
                mDBAdapter = new DataBase_Adapter(mContext);

            mDBAdapter.open();
            try {

                // The question's total point fills both point arguments, the literal 'Yes' is
                // passed, and the attachment key string built during the parse goes last, after
                // the attempted-audit key.
                mDBAdapter.createAuditQuestion(Constant.sStoreID, Constant.sAuditId,
                        mSectionId, mQuestionId, mQuestionPoint, mQuestionPoint, mAnswerID, mAnswerPoint
                        , mAnswerText, "",lOtherComments,"Yes", mCurrentAuditKey,mUniqueID);
                mDBAdapter.close();

            } catch (Exception ex) {
                System.out.println("Error:" + ex.getMessage().toString());
            }
        }
    }

    /**
     * Stores a plain comment against the current attempted audit with the type 'Custom' and the id
     * '0'; empty comments are skipped. It opens mDBAdapter without creating it, so it depends on
     * addAttemptedAudit having left a non-null adapter, which both of that method's paths do.
     */
    private void createComment(String mComment, String mQuestionId, String mSectionId) {
        try {
            if (!TextUtils.isEmpty(mComment)) {
                mDBAdapter.open();
                mDBAdapter.createAuditComment(Constant.sStoreID,
                        Constant.sAuditId, mSectionId, mQuestionId, mCurrentAuditKey, mComment, "Custom", "0");
                mDBAdapter.close();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Stores a comment that refers to a predefined observation. It uses the four-argument
     * createAuditComment, which takes the audit key, text, observation id and question id instead
     * of store, audit and section.
     */
    private void createObservation(String lCmtId, String lCmtText, String lQusId, String lAuditKey) {
        try {
            if (mDBAdapter == null)
                mDBAdapter = new DataBase_Adapter(mContext);

            mDBAdapter.open();
            mDBAdapter.createAuditComment(lAuditKey, lCmtText, lCmtId, lQusId);
            mDBAdapter.close();
        }catch (Exception ignored){

        }
    }

    /**
     * Chooses the next screen from mHeader. Rejected Tasks goes to the auditor screen with the
     * local attempted-audit key. Waiting Approval goes to the overview keyed only by the server
     * sync key, with '0' as the local key, since that path writes no local rows. Any other header
     * goes to the supervisor screen with IsSupervisor set to 'yes'.
     */
    private void openQuestionScreen(){
        try {
            if (mHeader.equalsIgnoreCase("Rejected Tasks")){
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                Auditor_Mediator_Screen frag = new Auditor_Mediator_Screen();
                Bundle lBundle = new Bundle();
                lBundle.putString("CurrentAuditKey", mCurrentAuditKey);
                lBundle.putString("auditCreatorID", "0");
                lBundle.putString("AuditorName", "");
                lBundle.putString("PhoneNumber", "");
                lBundle.putString("IsSupervisor", "");
                lBundle.putString("ServerAuditSyncKey", mServerAuditSyncKey);
                lBundle.putInt("position", -1);
                frag.setArguments(lBundle);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                fragmentTransaction.replace(R.id.containerView, frag, "Auditor_Mediator_Screen").commit();
            }else if (mHeader.equalsIgnoreCase("Waiting Approval")){

                String lId = mServerAuditSyncKey;
                String[] lParams = {lId};

                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                Audit_Overview frag = new Audit_Overview();
                Bundle lBundle = new Bundle();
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
            }else {
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                Supervisor_Mediator_Screen frag = new Supervisor_Mediator_Screen();
                Bundle lBundle = new Bundle();
                lBundle.putString("CurrentAuditKey", mCurrentAuditKey);
                lBundle.putString("auditCreatorID", "0");
                lBundle.putString("AuditorName", "");
                lBundle.putString("PhoneNumber", "");
                lBundle.putString("IsSupervisor", "yes");
                lBundle.putString("ServerAuditSyncKey", mServerAuditSyncKey);
                lBundle.putInt("position", -1);
                frag.setArguments(lBundle);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                fragmentTransaction.replace(R.id.containerView, frag, "Supervisor_Mediator_Screen").commit();
            }
        }catch (Exception ignored){

        }

    }

    /**
     * Returns the matching choice's title and points joined by '~'. It returns an empty string
     * when the answer id is empty, when nothing matches, or when the list is null and the loop
     * throws.
     */
    private String getAnsTextAndPoint(String lAnsID, ArrayList<Qus_Choice_Type> lQusList) {
        try {
            if (!TextUtils.isEmpty(lAnsID)) {
                for (int i = 0; i < lQusList.size(); i++) {
                    Qus_Choice_Type lQusObj = lQusList.get(i);
                    if (lQusObj != null) {
                        String lQusID = lQusObj.getId();
                        if (!TextUtils.isEmpty(lQusID) && lQusID.equalsIgnoreCase(lAnsID)) {
                            return lQusObj.getTitle() + "~" + lQusObj.getPoints();
                        }
                    }
                }
            }
        } catch (Exception ignored) {

        }

        return "";
    }

    /**
     * Reads the most recent attempted-audit row without any filter and returns its _id, also
     * storing it in mCurrentAuditKey; if the cursor has several rows, the last one wins. Unless
     * the global PER flag is set, it also replaces Constant.sAuditId with that row's audit id. Any
     * failure leaves the result empty.
     */
    private String fetchAttemptedAudit() {

        String lCurrentAuditLKey = "";
        try {
            if (mDBAdapter == null)
                mDBAdapter = new DataBase_Adapter(mContext);

            if (mDBAdapter != null) {

                mDBAdapter.open();
                Cursor lAuditCursor = mDBAdapter.fetchLatestAttemptedAudit();
                if (lAuditCursor != null && lAuditCursor.moveToFirst()) {
                    int id = lAuditCursor.getColumnIndexOrThrow("_id");
                    int lAuditId = lAuditCursor.getColumnIndexOrThrow("AUDIT_ID");

                    do {
                        lCurrentAuditLKey = lAuditCursor.getString(id);
                        mCurrentAuditKey = lCurrentAuditLKey;
                        if (!Constant.sIsPer)
                            Constant.sAuditId = lAuditCursor.getString(lAuditId);
                    }
                    while (lAuditCursor.moveToNext());
                }

                lAuditCursor.close();
                mDBAdapter.close();
            }
        } catch (Exception e) {
        }

        return lCurrentAuditLKey;
    }

    /**
     * Finds or creates the local attempted-audit record for this audit and sets mCurrentAuditKey
     * to its _id. The lookup matches audit, store, user id and user type, and is narrowed by the
     * server sync key when one is known.
     */
    private void addAttemptedAudit() {
        try {

            mAuditModel = Audit.getSingletonInstance();
            if (mAuditModel != null) {

                if (mDBAdapter == null)
                    mDBAdapter = new DataBase_Adapter(mContext);

                if (mDBAdapter != null) {

                    // Save attempted audit
                    mDBAdapter.open();
                    // Cleared, so that only a row found by this lookup, or the row inserted below,
                    // can supply the key.
                    mCurrentAuditKey = "";
                    Cursor cx;
                    if (!TextUtils.isEmpty(mServerAuditSyncKey))
                        cx = mDBAdapter.fetchSuperVisorAttemptedAuditByUserType(Constant.sAuditId, Constant.sStoreID, mUserId, mUserType, mServerAuditSyncKey);
                    else
                        cx = mDBAdapter.fetchSuperVisorAttemptedAuditByUserType(Constant.sAuditId, Constant.sStoreID, mUserId, mUserType);


                    int iCountId = cx.getColumnIndexOrThrow("_id");
                    if (cx != null && cx.moveToFirst()) {
                        do {
                            // With several matching rows, the last row's _id is kept.
                            mCurrentAuditKey = cx.getString(iCountId);

                        } while (cx.moveToNext());
                    }
                    cx.close();
                    mDBAdapter.close();

                    if (TextUtils.isEmpty(mCurrentAuditKey)) {
                        mDBAdapter.open();
                        // A new record is opened with the visit and end dates joined by '~', for
                        // example d1~d2. It also carries the evaluator id, the strings 'No' and
                        // 'Open', the user id and the sync key; the remaining columns get empty
                        // strings.
                        mDBAdapter.createAttemptedAudit(Constant.sAuditId
                                , mAuditName, Constant.sStoreID, Constant.sStoreName
                                , mUserType, "", mAuditModel.getmAuditEvaluator()
                                , mVisitDate + "~" + mEndDate, "", "No", "Open", "", mUserId, "", "", mServerAuditSyncKey, "", "");
                        mDBAdapter.close();
                    } else {
                        // The record is reused: its comments are read in again from the
                        // response, so the stored ones are cleared first.
                        mDBAdapter.open();
                        mDBAdapter.deleteSpecificAuditComment(mCurrentAuditKey);
                        mDBAdapter.close();
                    }

                }

            }
        } catch (Exception ignored) {

        } finally {
            // Runs even after an exception, closing and dropping the adapter so the key lookup
            // below starts with a fresh one.
            if ((mDBAdapter != null)) {
                mDBAdapter.close();
                mDBAdapter = null;
            }

            // fetchLatestAttemptedAudit takes no audit, store or user arguments, so it is read only
            // after an insert; a record found above keeps its key, its comments cleared, and gets
            // the adapter that createComment needs to store them anew.
            if (TextUtils.isEmpty(mCurrentAuditKey))
                mCurrentAuditKey = fetchAttemptedAudit();
            else
                mDBAdapter = new DataBase_Adapter(mContext);
        }
    }

    /**
     * Filters the full list by a case-insensitive substring match on each item's title and shows
     * the matches in the search list. For the query stor, the titles Store Audit and MAIN STORE
     * match and Risk Review does not. No match hides both lists and shows the no-record layout; an
     * empty query returns at once and leaves whatever is on screen.
     */
    private void performSearch() {
        try {
            if (mSearchET.getText() != null && mSearchET.getText().toString().length() > 0) {
                String lStrToSearch = mSearchET.getText().toString();
                if (mActionListModelList != null && mActionListModelList.size() > 0) {
                    // A new list is built each time, so results never pile up across keystrokes.
                    // When the full list is empty, the previous results stay in place.
                    mSearchActionMoelList = new ArrayList<>();
                    for (int i = 0; i < mActionListModelList.size(); i++) {
                        Dashboard_Drilldown_Detail_Model lModel = mActionListModelList.get(i);
                        if (lModel != null) {
                            String lTitle = lModel.getTitle();
                            if (!TextUtils.isEmpty(lTitle) && lTitle.toLowerCase().contains(lStrToSearch.toLowerCase())) {
                                mSearchActionMoelList.add(lModel);
                            }
                        }
                    }
                }
                if (mSearchActionMoelList != null) {
                    if (mSearchActionMoelList != null && mSearchActionMoelList.size() > 0) {
                        mDashboardDrill_DetailLV.setVisibility(View.GONE);
                        mDashboardSearchLV.setVisibility(View.VISIBLE);
                        Dashboard_Drilldown_Detail_Adapter mAdapter = new Dashboard_Drilldown_Detail_Adapter(getActivity(), mSearchActionMoelList);
                        mDashboardSearchLV.setAdapter(mAdapter);
                        HomeActivity lActivity = (HomeActivity) mContext;
                        if (lActivity != null)
                            HomeActivity.mNoRecordLayout.setVisibility(View.GONE);
                    } else {
                        mDashboardDrill_DetailLV.setVisibility(View.GONE);
                        mDashboardSearchLV.setVisibility(View.GONE);
                        HomeActivity lActivity = (HomeActivity) mContext;
                        if (lActivity != null)
                            HomeActivity.mNoRecordLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Binds the two lists, the two header texts and the search controls from the inflated layout,
     * and gives the headers the bold and medium fonts.
     */
    private void instantiateViews() {
        mDashboardDrill_DetailLV = (ListView) mRootView.findViewById(R.id.DashboardDrill_DetailLV);
        mDashboardSearchLV = (ListView) mRootView.findViewById(R.id.DashboardDrill_DetailSearchLV);
        mHeaderOne = (TextView) mRootView.findViewById(R.id.HeaderOne);
        mHeaderTwo = (TextView) mRootView.findViewById(R.id.HeaderTwo);
        mMediumTF = Utility.getMediumFont(mContext);
        mBoldTF = Utility.getBoldFont(mContext);
        mRegularTF = Utility.getRegularFont(mContext);
        mHeaderOne.setTypeface(mBoldTF);
        mHeaderTwo.setTypeface(mMediumTF);

        mSearchET = (EditText) mRootView.findViewById(R.id.searchET);
        mSearchLAyout = (LinearLayout) mRootView.findViewById(R.id.searchLayout);
        mSearchIV = (ImageView) mRootView.findViewById(R.id.closeBtn);
    }

    /**
     * Wraps the session token into the one-element array passed to execute; if mToken is null, the
     * array holds a null.
     */
    private String[] createTokenObject() {
        String[] ss = null;
        try {
            ss = new String[]{mToken};

        } catch (Exception ignored) {

        }
        return ss;
    }

    /**
     * Fetches the drill-down data for the current header. Five header names map to five endpoints.
     * Any other header, or an empty one, returns an empty string, and onPostExecute then leaves
     * the lists untouched; an exception returns null with the same effect.
     */
    private class AsyncForDashboardDrillCount extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        protected String doInBackground(String... params) {
            String lResult;
            try {
                lResult = "";
                if (!TextUtils.isEmpty(mHeader)) {
                    if (mHeader.equalsIgnoreCase("Due Tasks")) {
                        lResult = Utility.getDataWithoutToken(Constant.sURL + "/api/GRC/" + Constant.mGetDashboardDrillDueTasks + "/" + mToken);
                    } else if (mHeader.equalsIgnoreCase("Overdue Tasks")) {
                        lResult = Utility.getDataWithoutToken(Constant.sURL + "/api/GRC/" + Constant.mGetDashboardDrillOverDueTasks + "/" + mToken);
                    } else if (mHeader.equalsIgnoreCase("Pending Approval")) {
                        lResult = Utility.getDataWithoutToken(Constant.sURL + "/api/GRC/" + Constant.mGetDashboardDrillPendingApprovals + "/" + mToken);
                    } else if (mHeader.equalsIgnoreCase("Waiting Approval")) {
                        lResult = Utility.getDataWithoutToken(Constant.sURL + "/api/GRC/" + Constant.mGetDashboardDrillWaitingApprovals + "/" + mToken);
                    } else if (mHeader.equalsIgnoreCase("Rejected Tasks")) {
                        lResult = Utility.getDataWithoutToken(Constant.sURL + "/api/GRC/" + Constant.mGetDashboardDrillRejectedTasks + "/" + mToken);
                    }
                }

            } catch (Exception ignored) {
                lResult = null;
            }
            return lResult;
        }

        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);
            // As in the other tasks, the 'Unable to connect' literal only raises a snackbar, and
            // any other non-empty text is parsed.
            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            } else if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {
                JSONArray lData = Utility.parseWebResponseAndGetDataArr(result, mContext);
                parseData(lData);
            }
        }
    }

    /**
     * Keeps only the items of the group whose groupName equals mItemName, ignoring case. getString
     * throws on a missing key, so one item missing any required key ends the parse there: the list
     * is emptied and setData shows the no-record layout, as it does for a null array.
     */
    private void parseData(JSONArray data) {
        try {
            // Reset before the loop, so items from an earlier fetch never mix with this one.
            mActionListModelList = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject lJSONObj = data.getJSONObject(i);
                // Only groups whose groupName matches mItemName are expanded; if several groups
                // match, their items are appended in response order.
                if (!TextUtils.isEmpty(mItemName) && !TextUtils.isEmpty(lJSONObj.getString("groupName")) && mItemName.equalsIgnoreCase(lJSONObj.getString("groupName"))) {
                    JSONArray lGroupData = lJSONObj.optJSONArray("groupData");
                    for (int j = 0; j < lGroupData.length(); j++) {
                        Dashboard_Drilldown_Detail_Model lDashboard_Drilldown_Detail_Model = new Dashboard_Drilldown_Detail_Model();
                        JSONObject lJSONGroupObj = lGroupData.getJSONObject(j);

                        lDashboard_Drilldown_Detail_Model.setTitle(lJSONGroupObj.getString("title"));
                        lDashboard_Drilldown_Detail_Model.setAuditID(lJSONGroupObj.getString("AuditTemplateID"));
                        lDashboard_Drilldown_Detail_Model.setAuditType(lJSONGroupObj.getString("auditType"));
                        lDashboard_Drilldown_Detail_Model.setAuditName(lJSONGroupObj.getString("BusinessUnit"));
                        lDashboard_Drilldown_Detail_Model.setDistId(lJSONGroupObj.getString("BUID"));
                        lDashboard_Drilldown_Detail_Model.setDistributorName(lJSONGroupObj.getString("BusinessUnit"));
                        lDashboard_Drilldown_Detail_Model.setURL(lJSONGroupObj.getString("URL"));
                        lDashboard_Drilldown_Detail_Model.setSchedularID(lJSONGroupObj.getString("auditSchedulerID"));

                        // Risk groups also fill location and description, so only for them are the
                        // Process key and the second BusinessUnit read required.
                        if (mItemName.equalsIgnoreCase("Risk") || mItemName.equalsIgnoreCase("Risks")) {
                            lDashboard_Drilldown_Detail_Model.setLocation(lJSONGroupObj.getString("BusinessUnit"));
                            lDashboard_Drilldown_Detail_Model.setDescription(lJSONGroupObj.getString("Process"));
                        }

                        lDashboard_Drilldown_Detail_Model.setGroupName(lJSONGroupObj.getString("groupName"));
                        lDashboard_Drilldown_Detail_Model.setSubDate(lJSONGroupObj.getString("subDate"));

                        // TaskID is read inside its own try, so an item without it is still
                        // listed, just without a task id or an entry flag.
                        try {
                            String lTaskId = lJSONGroupObj.getString("TaskID");
                            lDashboard_Drilldown_Detail_Model.setTaskID(lJSONGroupObj.getString("TaskID"));
                            if (!TextUtils.isEmpty(lTaskId)) {
                                // Marks items that already have a required-action row stored
                                // locally for this task and the current user.
                                boolean isEntryExist = fetchAndsetRequiredActionFromDB(lTaskId);
                                lDashboard_Drilldown_Detail_Model.setEntryExist(isEntryExist);
                            }
                        } catch (Exception ignored) {

                        }

                        mActionListModelList.add(lDashboard_Drilldown_Detail_Model);
                    }
                }

            }
            setData();
        } catch (Exception ignored) {
            mActionListModelList = new ArrayList<>();
            setData();
        }
    }

    /**
     * Either binds the full list to a new adapter and hides the no-record layout, or hides the
     * list and shows that layout when there are no items. It never touches the search list, so
     * callers hide that themselves when needed.
     */
    private void setData() {
        try {
            if (mActionListModelList != null && mActionListModelList.size() > 0) {
                mDashboardDrill_DetailLV.setVisibility(View.VISIBLE);
                Dashboard_Drilldown_Detail_Adapter mAdapter = new Dashboard_Drilldown_Detail_Adapter(getActivity(), mActionListModelList);
                mDashboardDrill_DetailLV.setAdapter(mAdapter);
                HomeActivity lActivity = (HomeActivity) mContext;
                if (lActivity != null)
                    HomeActivity.mNoRecordLayout.setVisibility(View.GONE);
            } else {
                mDashboardDrill_DetailLV.setVisibility(View.GONE);
                HomeActivity lActivity = (HomeActivity) mContext;
                if (lActivity != null)
                    HomeActivity.mNoRecordLayout.setVisibility(View.VISIBLE);
            }


        } catch (Exception ignored) {

        }
    }


    /**
     * Returns true when the local database holds at least one required-action row for this
     * action-plan id and user. Both ids are parsed as longs, so a non-numeric task or user id,
     * like any database error, returns false.
     */
    private boolean fetchAndsetRequiredActionFromDB(String lActionPlanId) {
        boolean isEntryExist = false;
        try {
            if (mDBAdapter == null)
                mDBAdapter = new DataBase_Adapter(mContext);

            mDBAdapter.open();
            Cursor cx = mDBAdapter.fetchAuditRequiredActionPlanByActionId(Long.valueOf(lActionPlanId), Long.valueOf(mUserId));
            int iRequiredActionId = cx.getColumnIndexOrThrow("required_action");
            if (cx != null && cx.moveToFirst()) {
                cx.getString(iRequiredActionId);
                isEntryExist = true;
                cx.close();
                mDBAdapter.close();
            } else {
                cx.close();
                mDBAdapter.close();
            }
        } catch (Exception ignored) {

        }

        return isEntryExist;
    }

}
