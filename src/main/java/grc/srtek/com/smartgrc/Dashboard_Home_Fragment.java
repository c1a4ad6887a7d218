/*
 * Builds the home dashboard: a grid of menu tiles whose entries and count badges depend on the
 * signed-in user's type and on server configuration flags, and turns a tile tap into a fragment
 * replacement in the host container. onCreateView reads session values from the application
 * object, then either rebuilds an existing tile list or starts the count, configuration and label
 * requests. On a first visit, the configuration task builds the menu. Counts are kept as strings
 * in instance fields: a background parse writes them, and they are read when tiles are built and
 * tapped. Feature flags and labels go into static fields on Constant, which other screens share.
 */
package grc.srtek.com.smartgrc;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import grc.srtek.com.smartgrc.Audit.Calender_Fragment;
import grc.srtek.com.smartgrc.Audit.My_Task_Fragment;
import grc.srtek.com.smartgrc.Audit.My_Task_Schedule_Fragment;
import grc.srtek.com.smartgrc.Audit.New_Audit_Fragment;
import grc.srtek.com.smartgrc.Audit.New_Audit_Offline_Fragment;
import grc.srtek.com.smartgrc.Audit.QuickAudit.Start_Audit_Screen;
import grc.srtek.com.smartgrc.Audit.SaveAudit_Listing;
import grc.srtek.com.smartgrc.Audit.Start_Audit_Screen_per;
import grc.srtek.com.smartgrc.Audit.database.DataBase_Adapter;
import grc.srtek.com.smartgrc.Calendar.Calendar_Scheduling_Fragment;
import grc.srtek.com.smartgrc.model.Dashboard_Model;
import grc.srtek.com.smartgrc.opsManager.Audit_Status_Fragment;
import grc.srtek.com.smartgrc.opsManager.OpsAreaCoachListing;
import grc.srtek.com.smartgrc.opsManager.OpsAuditListing;
import grc.srtek.com.smartgrc.opsManager.Submenu_OPS;
import grc.srtek.com.smartgrc.opsManager.TotalAuditCharts;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A fragment's instance fields outlive its view. When the user comes back from a fragment pushed
 * on the back stack, onCreateView runs again on the same object, so the tile list, counts and
 * session values from the previous visit are still set.
 */
public class Dashboard_Home_Fragment extends Fragment
{
    /**
     * Root of the inflated layout. Each request task also uses it as the anchor for the connection
     * snackbar.
     */
    View mRootView;

    /**
     * Host activity, taken in onCreateView. It is cast to HomeActivity there and is the context
     * for the loader, toasts, the database adapter and the grid adapter.
     */
    Context mContext;

    /**
     * Grid of tiles. Each menu build gives it a new adapter, and its item positions index
     * mMenuItemsList.
     */
    GridView mMenuGV;

    /**
     * Tiles in display order: grid position i shows element i, and the click handler relies on
     * that. Null or empty means no menu has been built yet, which makes onCreateView fetch
     * configuration and labels as well as counts.
     */
    ArrayList<Dashboard_Model> mMenuItemsList;

    Typeface mBoldTF, mRegularTF, mMediumTF;

    /**
     * Token
     */
    String mToken;

    /**
     * Actual Data
     */
    String mUserType, mPendingApproval, mOverDueTasks, mRejectedTasks, mAlert, mDueTasks, mWaitingApproval;

    /**
     * mUserName holds the application's user ID, not a display name. It keys the in-progress audit
     * count query and is passed as AreaCoachId. mUserFullName is passed as AreaCoachName.
     */
    String mUserFullName, mUserName;

    /**
     * Created on first use by getCountAttemptedAudits or parseTemplateData, whichever runs first.
     * It is then opened and closed around each use.
     */
    DataBase_Adapter mDataBase;

    /**
     * Title of the tile last tapped. The switch sets it before calling the open method, so the
     * fragment opened next receives the current title in its Header argument.
     */
    String mHeader;

    /**
     * Of these section containers, only mMainLayout is read in this class, by setData.
     */
    LinearLayout mMainLayout, mRestLayout, mAlertLayout, mPendingApprovalLayout, mActionPlanAuditLayout, mWaitingApprovalLayout, mRejectedTaskLayout, mCalenderLayout,
    mDueTaskLayout, mOverDueTaskLayout, mReportsLayout, mOpsManagerLayout,mAuditsOverviewLayout,mTotalAuditsLayout,mCalendar_Main_Layout,mAlertsAndOverViewLayout,mAuditOverview_Layout,mStartAuditLayout, mInProgAuditLayout,
    mProductLayout, mCompleteWaitingApprovalLayout, mProductAndPendingApprovalLayout, mInProgressOfflineProduct_Layout, mLTOLayout, mDueOverDue_Layout, mAuditStatusLayout,mOverViewLayout, mOfflineLayout,mauditstatusareaCoachLayout;


    /**
     * Label pairs for the count sections. setData writes the count strings into the _Number_
     * views.
     */
    TextView mAlert_TV, mAlert_Number_TV, mDueTask_TV, mDueTask_Number_TV, mOverdueTask_TV, mOverdueTask_Number_TV,
    mPendingApproval_TV, mPendingApproval_Number_TV, mRejectedTask_TV, mRejectedTask_Number_TV, mWaitingApproval_TV, mWaitingApproval_Number_TV, mInProgressAudit_Number_TV;

    /**
     * Tile titles for the Auditor type, in display order. Each title must equal a case label in
     * the click switch exactly, because a switch on strings is case-sensitive. When
     * Constant.isHCCBPER is set, setMenuAccordingToProfile replaces this array, and the
     * replacement stays for the life of this instance.
     */
    String[] mAreaCoachMenuList = {"Calendar", "My Task For Today", "Start Audit", "In Progress Audit", "Product Audit","LTO Audit", "Alerts", "Pending Approval", "Audits Summary", "Recent Audits"};

    /**
     * Tiles for unmatched user types when Constant.isHCCBPER is off. The 'Overdue Tasks' entry
     * still receives the overdue count, because the builder compares it with equalsIgnoreCase
     * against 'OverDue Tasks'.
     */
    String[] mStoreMenuList = {"Due Tasks", "Overdue Tasks", "Waiting Approval", "Rejected Tasks", "Alerts", "Pending Approval"};

    /**
     * Tiles for BusinessUser. None of these titles is one the builder attaches a count to, so
     * these tiles carry no count.
     */
    String[] mOpsMenuList = {"Recent Audits", "Audits Summary", "Reports", "Total Audits"};

    /**
     * Tiles for Supervisor. Of these, Alerts and Pending Approval receive counts.
     */
    String[] mStoreMenuListPER = {"Alerts", "Pending Approval", "Audits Summary", "Recent Audits"};

    /**
     * Tiles for RGM. Only Pending Approval receives a count.
     */
    String[] mRGMListPER = {"Pending Approval", "Audits Summary", "Recent Audits"};

    /**
     * The order of steps matters. The layout is inflated and the grid looked up before any request
     * starts, because the tasks' callbacks use mRootView and mMenuGV. Session values are read
     * before the tasks run, because each task builds its URL from mToken.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mRootView = inflater.inflate(R.layout.dashboard_home_fragment, container, false);

        /**
         * Get Context
         */
        mContext = getActivity();

        /**
         * Instantiate Views
         */
        instantiateViews();

        /**
         * get Token, UserType, Id And Username From Application Class
         */
        SmartGRCApplication lApp = (SmartGRCApplication)mContext.getApplicationContext();
        // getApplicationContext is cast to SmartGRCApplication, so the cast throws if the
        // application class is another type. The null check only covers a null result.
        if(lApp != null)
        {
            mToken = lApp.getToken();

            mUserName = lApp.getUserID();

            mUserType = lApp.getUserType();

            mUserFullName = lApp.getUserName();

            // An empty or missing type falls back to Auditor. setMenuAccordingToProfile then shows
            // the Auditor tiles instead of falling through to the unmatched-type branches.
            if(TextUtils.isEmpty(mUserType))
            {
                mUserType = "Auditor";
            }
        }

        // The header views are static fields on HomeActivity and are reset on each view creation.
        // The back arrow and filter icon are hidden, the title is fixed, the profile, location and
        // assessment icons are shown, and the no-record panel is hidden. The cast throws
        // ClassCastException if another activity hosts this fragment.
        HomeActivity lActivity = (HomeActivity)mContext;
        if(lActivity != null)
        {
            if (HomeActivity.mBackIcon != null)
            {
                HomeActivity.mBackIcon.setVisibility(View.GONE);
            }

            if (HomeActivity.mHeaderTV != null)
            {
                HomeActivity.mHeaderTV.setVisibility(View.VISIBLE);

                HomeActivity.mHeaderTV.setText("smartGRC");
            }

            if (HomeActivity.mProfileIcon != null)
            {
                HomeActivity.mProfileIcon.setVisibility(View.VISIBLE);
            }

            if (HomeActivity.mNoRecordLayout != null)
            {
                HomeActivity.mNoRecordLayout.setVisibility(View.GONE);
            }

            if (HomeActivity.mLocationIcon != null)
            {
                HomeActivity.mLocationIcon.setVisibility(View.VISIBLE);
            }

            if (HomeActivity.mFinalAssesmentICON != null)
            {
                HomeActivity.mFinalAssesmentICON.setVisibility(View.VISIBLE);
            }

            if (lActivity != null)
            {
                if (HomeActivity.mFilterICON != null)
                {
                    HomeActivity.mFilterICON.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Menu already built: rebuild it without reloading configuration and labels
         */
        if(mMenuItemsList != null && mMenuItemsList.size() > 0)
        {
            /**
             * Get Dashboard Count
             */
            new AsyncForDashboardCount().execute(createTokenObject());
            // The tiles are rebuilt at once from the counts kept from the last visit. The count
            // task started just above rebuilds them again when the new counts arrive.
            setMenuAccordingToProfile();
        }
        else
        {
            /**
             * Get Dashboard Count, Configuration And Labels
             */
            new AsyncForDashboardCount().execute(createTokenObject());
            // First visit: the configuration task builds the menu in its onPostExecute, after the
            // Constant flags are set, so tiles are filtered with current settings.
            // AsyncTask.execute uses the default serial executor, so the count request, started
            // first, has parsed its counts before the configuration request starts.
            new AsyncForConfiguration().execute("");
            // Labels fill Constant.sLabelHashMap only. Their arrival does not rebuild the menu.
            new AsyncForLabels().execute("");
        }

        if(mMenuGV != null)
        {
            // Taps are routed by the tile's title, not its position, so reordering the title
            // arrays needs no change here. A title with no case label falls to default and does
            // nothing. Any exception in the handler is swallowed, and the tap has no effect.
            mMenuGV.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l)
                {
                    try
                    {
                        if(mMenuItemsList != null && mMenuItemsList.size() > 0)
                        {
                            // pos indexes the list held now. Each rebuild replaces both this list
                            // and the grid adapter together, so positions agree with what is
                            // shown.
                            Dashboard_Model lModel = mMenuItemsList.get(pos);
                            if(lModel != null)
                            {
                                String lMenuStr = lModel.getmMenuTitle();
                                if(!TextUtils.isEmpty(lMenuStr))
                                {
                                    // Count-gated entries open their screen only when the stored
                                    // count string is non-empty and not '0'. Otherwise they show a
                                    // 'No Data!' toast. Counts are compared as text, so a value
                                    // such as '00' passes the gate.
                                    switch (lMenuStr)
                                    {
                                        case "Calendar":
                                            openCalenderFragment();
                                            break;
                                        case "My Task For Today":
                                            mHeader = "My Task For Today";
                                            openActionPlanFragment();
                                            break;
                                        case "Start Audit":
                                            mHeader = "Start Audit";
                                            openStartAudit();
                                            break;

                                        case "In Progress Audit":
                                            mHeader = "In Progress Audit";
                                            try
                                            {
                                                // The in-progress count is read from the local
                                                // database at tap time, not from the tile's stored
                                                // count. An empty result, from no row or a database
                                                // error, does nothing and shows no toast. A result
                                                // of '0' shows the toast.
                                                String lInProgressCount = getCountAttemptedAudits();
                                                if(!TextUtils.isEmpty(lInProgressCount))
                                                {
                                                    if(!TextUtils.isEmpty(lInProgressCount) && !lInProgressCount.equalsIgnoreCase("0"))
                                                    {
                                                        openSaveAudit();
                                                    }
                                                    else
                                                    {
                                                        Utility.showToast("No Data!", mContext);
                                                    }
                                                }
                                            }
                                            catch (Exception e)
                                            {}
                                            break;
                                        case "Product Audit":
                                            mHeader = "Product Audit";
                                            openProductAudit();
                                            break;
                                        case "LTO Audit":
                                            mHeader = "LTO Audit";
                                            openLTOAudit();
                                            break;

                                        case "Audits Summary":
                                            mHeader = "Audits Summary";
                                            openAuditStatusFragment();
                                            break;


                                        case "Alerts":
                                            mHeader = "Alerts";
                                            // Alerts opens its own fragment. The other gated
                                            // entries open the shared drill-down screen.
                                            if(!TextUtils.isEmpty(mAlert) && !mAlert.equalsIgnoreCase("0"))
                                            {
                                                openAlert_Fragment();
                                            }
                                            else
                                            {
                                                Utility.showToast("No Data!", mContext);
                                            }
                                            break;
                                        case "Pending Approval":
                                            mHeader = "Pending Approval";
                                            // Pending Approval, Due Tasks, Overdue Tasks, Rejected
                                            // Tasks and Waiting Approval all open the same
                                            // drill-down fragment. The mHeader value set just
                                            // before the call is the only thing passed to tell
                                            // them apart.
                                            if(!TextUtils.isEmpty(mPendingApproval) && !mPendingApproval.equalsIgnoreCase("0"))
                                            {
                                                openDashboard_Drill_Down();
                                            }
                                            else
                                            {
                                                Utility.showToast("No Data!", mContext);
                                            }
                                            break;



                                        case "Recent Audits":
                                            mHeader = "Recent Audits";
                                            // For BusinessUser and Supervisor, Recent Audits goes
                                            // to the area coach listing. For every other type it
                                            // opens the audit listing scoped to the current user,
                                            // who is passed as the area coach.
                                            if(!TextUtils.isEmpty(mUserType) && (mUserType.equalsIgnoreCase("BusinessUser") || mUserType.equalsIgnoreCase("Supervisor")))
                                            {
                                                openOpsManagerFragment();
                                            }
                                            else
                                            {
                                                openAuditOverviewFragment();
                                            }
                                            break;
                                        case "Due Tasks":
                                            mHeader = "Due Tasks";
                                            if(!TextUtils.isEmpty(mDueTasks) && !mDueTasks.equalsIgnoreCase("0"))
                                            {
                                                openDashboard_Drill_Down();
                                            }
                                            else
                                            {
                                                Utility.showToast("No Data!", mContext);
                                            }
                                            break;
                                        case "Overdue Tasks":
                                            mHeader = "Overdue Tasks";
                                            if(!TextUtils.isEmpty(mOverDueTasks) && !mOverDueTasks.equalsIgnoreCase("0"))
                                            {
                                                openDashboard_Drill_Down();
                                            }
                                            else
                                            {
                                                Utility.showToast("No Data!", mContext);
                                            }
                                            break;

                                        case "Rejected Tasks":
                                            mHeader = "Rejected Tasks";
                                            if(!TextUtils.isEmpty(mRejectedTasks) && !mRejectedTasks.equalsIgnoreCase("0"))
                                            {
                                                openDashboard_Drill_Down();
                                            }
                                            else
                                            {
                                                Utility.showToast("No Data!", mContext);
                                            }
                                            break;
                                        case "Waiting Approval":
                                            mHeader = "Waiting Approval";
                                            if(!TextUtils.isEmpty(mWaitingApproval) && !mWaitingApproval.equalsIgnoreCase("0"))
                                            {
                                                openDashboard_Drill_Down();
                                            }
                                            else
                                            {
                                                Utility.showToast("No Data!", mContext);
                                            }
                                            break;

                                        // Reports and Total Audits appear only in the BusinessUser
                                        // tile list. Neither is gated on a count.
                                        case "Reports":
                                            mHeader = "Reports";
                                            openSubMenuFragment();
                                            break;
                                        case "Total Audits":
                                            mHeader = "Total Audits";
                                            openTotalAuditCharts();
                                            break;

                                        default:

                                            break;
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {}
                }
            });
        }

        /**
         * Return Inflated View
         */
        return mRootView;
    }

    /**
     * Must run after inflation because it searches mRootView. Only the grid is looked up here.
     */
    private void instantiateViews()
    {
        mMenuGV = (GridView)mRootView.findViewById(R.id.menuView);
    }

    /**
     * Wraps the current token in a one-element array, the varargs form that AsyncTask.execute
     * takes. A null token still yields an array of length one holding null.
     */
    private String[] createTokenObject()
    {
        String[] ss = null;
        try
        {
            ss = new String[] {mToken};
        }
        catch (Exception e)
        {
        }
        return ss;
    }

    /**
     * Async For Dashboard Count
     */
    private class AsyncForDashboardCount extends AsyncTask<String, Integer, String>
    {
        @Override
        protected void onPreExecute()
        {
            // Each request task shows the shared loader before it starts and dismisses it when it
            // finishes. On a first visit, three tasks each do this.
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params)
        {
            // The URL is the base URL, then /api/GRC/, then the count endpoint name, with the
            // token from the mToken field as the last path segment.
            String lResponse = null;
            try
            {
                // parseData runs on the background thread and writes the count fields directly.
                // onPostExecute then rebuilds an already built menu with them.
                lResponse = Utility.getDataWithoutToken(Constant.sURL + "/api/GRC/" + Constant.mDashboardCount + "/" + mToken);
                parseData(lResponse);
            }
            catch (Exception e)
            {
                // An exception leaves the result null, which onPostExecute treats like an empty
                // response: no snackbar and no rebuild. A body that fails to parse still comes
                // back non-null, so the menu is rebuilt with whatever values the count fields
                // already hold.
                lResponse = null;
            }
            return lResponse;
        }

        @Override
        protected void onPostExecute(String result)
        {
            Utility.dismissLoader(mContext);
            // A whole response text of 'Unable to connect', in any case, shows the connection
            // snackbar over the visible fragment. No count is applied then.
            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect"))
            {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            }
            else if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect"))
            {
                // On a return visit the menu is rebuilt with the new counts; on the first visit
                // the configuration task builds it.
                if (mMenuItemsList != null)
                    setMenuAccordingToProfile();
            }
        }
    }

    /**
     * Async For Configuration
     */
    private class AsyncForConfiguration extends AsyncTask<String, Integer, String>
    {
        @Override
        protected void onPreExecute()
        {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params)
        {
            String lResponse = null;
            try
            {
                // Same URL shape as the count request, with the configuration endpoint name in
                // place of the count endpoint.
                lResponse = Utility.getDataWithoutToken(Constant.sURL + "/api/GRC/" + Constant.mGetAllConfigurationSQL_Mobile + "/" + mToken);
            }
            catch (Exception e)
            {}
            // An exception leaves the result null. onPostExecute then skips parsing but still
            // builds the menu from the flags Constant already holds.
            return lResponse;
        }

        @Override
        protected void onPostExecute(String result)
        {
            Utility.dismissLoader(mContext);
            // Only the connection-error text skips the menu build. An empty or null body still
            // builds the tiles, using the flag values from earlier configuration loads or their
            // defaults.
            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect"))
            {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            }
            else
            {
                if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect"))
                {
                    // Utility.parseWebResponseAndGetDataArr unwraps the body into a JSONArray, and
                    // parseConfiguration reads its first element.
                    parseConfiguration(Utility.parseWebResponseAndGetDataArr(result, mContext));
                }

                /**
                 * Set Menu According To Profile
                 */
                setMenuAccordingToProfile();
            }
        }
    }

    /**
     * Reads Title and lower-case 'value' pairs and sets static feature flags on Constant. Titles
     * are matched ignoring case, and unknown titles are skipped. optString returns an empty string
     * for a missing key, so a missing value counts as not 'yes' and clears the flag.
     * Mobile_EnableGallery is the exception: it keeps its old setting when the value is empty.
     * Example: {Title:'Mobile_EnableLTO', value:'YES'} sets isLTOEnable true, and value 'no' sets
     * it false. An exception stops the loop, and flags set before it keep their new values.
     */
    private void parseConfiguration(JSONArray lData)
    {
        try
        {
            if(lData != null && lData.length() > 0)
            {
                // Only element 0 of the outer array is read. Any further elements are ignored.
                JSONArray lDataArr = lData.optJSONArray(0);
                if(lDataArr != null)
                {
                    for(int i = 0; i < lDataArr.length(); i++)
                    {
                        JSONObject lDataObj = lDataArr.optJSONObject(i);
                        if(lDataObj != null)
                        {
                            String lTitle = lDataObj.optString("Title");
                            String lValue = lDataObj.optString("value");

                            if(!TextUtils.isEmpty(lTitle))
                            {
                                if(lTitle.equalsIgnoreCase("Mobile_EnableGallery"))
                                {
                                    if(!TextUtils.isEmpty(lValue))
                                    {
                                        if(lValue.equalsIgnoreCase("yes"))
                                        {
                                            Constant.isGalleryEnable = true;
                                        }
                                        else
                                        {
                                            Constant.isGalleryEnable = false;
                                        }
                                    }
                                }
                                else if(lTitle.equalsIgnoreCase("Mobile_BindStoreByGeo"))
                                {
                                    // This comparison and those below it ignore case, so 'Yes',
                                    // 'yes' and 'YES' all turn the flag on.
                                    if(lValue.equalsIgnoreCase("yes"))
                                    {
                                        Constant.isGeoEnable = true;
                                    }
                                    else
                                    {
                                        Constant.isGeoEnable = false;
                                    }
                                }
                                else if(lTitle.equalsIgnoreCase("Mobile_EnableLTO"))
                                {
                                    // isLTOEnable decides whether the LTO Audit tile is added for
                                    // Auditor, RGM and Supervisor.
                                    if(lValue.equalsIgnoreCase("yes"))
                                    {
                                        Constant.isLTOEnable = true;
                                    }
                                    else
                                    {
                                        Constant.isLTOEnable = false;
                                    }
                                }
                                else if(lTitle.equalsIgnoreCase("Mobile_HCCB"))
                                {
                                    // isHCCBPER changes the Auditor tile list and the label map in
                                    // setMenuAccordingToProfile. It also decides which start-audit
                                    // screen openStartAudit opens.
                                    if(lValue.equalsIgnoreCase("yes"))
                                    {
                                        Constant.isHCCBPER = true;
                                    }
                                    else
                                    {
                                        Constant.isHCCBPER = false;
                                    }
                                }
                                else if(lTitle.equalsIgnoreCase("Action_Plan_Date_Editable_Mobile"))
                                {
                                    if(lValue.equalsIgnoreCase("Yes"))
                                    {
                                        Constant.isTargetDateForObservation = true;
                                    }
                                    else
                                    {
                                        Constant.isTargetDateForObservation = false;
                                    }
                                }
                                else if(lTitle.equalsIgnoreCase("Mobile_PproductAudit_Visible"))
                                {
                                    // isProductVisible filters the Product Audit tile, but only in
                                    // the Auditor list.
                                    if(lValue.equalsIgnoreCase("Yes"))
                                    {
                                        Constant.isProductVisible = true;
                                    }
                                    else
                                    {
                                        Constant.isProductVisible = false;
                                    }
                                }
                                else if(lTitle.equalsIgnoreCase("Mobile_IsYum"))
                                {
                                    if(lValue.equalsIgnoreCase("Yes"))
                                    {
                                        Constant.isYumIndia = true;
                                    }
                                    else
                                    {
                                        Constant.isYumIndia = false;
                                    }
                                }
                                else if(lTitle.equalsIgnoreCase("Mobile_SchedulingScreen"))
                                {
                                    // Ignored here
                                }
                                else if(lTitle.equalsIgnoreCase("Mobile_SendToManager"))
                                {
                                    if(lValue.equalsIgnoreCase("Yes"))
                                    {
                                        Constant.isSubmitToManager = true;
                                    }
                                    else
                                    {
                                        Constant.isSubmitToManager = false;
                                    }
                                }
                                else if(lTitle.equalsIgnoreCase("Mobile_ProjectName"))
                                {
                                    // This flag comes from the project name, not from a yes/no
                                    // value. It is true only when the value is 'VSA', ignoring
                                    // case. openCalenderFragment and openActionPlanFragment read
                                    // it to pick their screens.
                                    if(lValue.equalsIgnoreCase("VSA"))
                                    {
                                        Constant.isScheduleScreenVisible = true;

                                    }
                                    else
                                    {
                                        Constant.isScheduleScreenVisible = false;
                                    }

                                }

                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {}
    }

    /**
     * Async For Template
     */
    private class AsyncForAllTemplates extends AsyncTask<String, Integer, String>
    {
        @Override
        protected void onPreExecute()
        {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params)
        {
            String lResponse = null;
            try
            {
                // Templates come from the /api/GRCAudit/ path, not /api/GRC/, with the token as
                // the last segment.
                lResponse = Utility.getDataWithoutToken(Constant.sURL + "/api/GRCAudit/" + Constant.mGetAllTemplate + "/" + mToken);
            }
            catch (Exception e)
            {}
            return lResponse;
        }

        @Override
        protected void onPostExecute(String result)
        {
            Utility.dismissLoader(mContext);
            // Only a non-empty body that is not the connection-error text is parsed and stored. A
            // null body does nothing after the loader is dismissed.
            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect"))
            {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            }
            else if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect"))
            {
                /**
                 * Parse Template Data
                 */
                parseTemplateData(Utility.parseWebResponseAndGetDataArr(result, mContext));
            }
        }
    }

    /**
     * Walks every inner array of the response and stores each object in the audit table, keyed by
     * its ID. The row for that ID is deleted and then the object is inserted with its Name.
     * Deleting first makes a repeated ID replace the stored template instead of adding a second
     * row. The database is opened and closed once per object.
     */
    private void parseTemplateData(JSONArray lJSONArr)
    {
        if(lJSONArr != null)
        {
            try
            {
                for(int i = 0; i < lJSONArr.length(); i++)
                {
                    JSONArray lArr = lJSONArr.optJSONArray(i);
                    if(lArr != null)
                    {
                        for(int j = 0; j < lArr.length(); j++)
                        {
                            JSONObject lAuditJSONObj = lArr.optJSONObject(j);

                            if(lAuditJSONObj != null)
                            {
                                // optString gives an empty string for a missing ID, and
                                // Long.valueOf then throws NumberFormatException. The inner catch
                                // prints the error and moves to the next object without inserting
                                // it.
                                String lAuditId = lAuditJSONObj.optString("ID");
                                String lAuditName = lAuditJSONObj.optString("Name");

                                // The stored template is the object's full JSON text from
                                // toString, passed as the XML argument of the insert.
                                String lAuditXML = lAuditJSONObj.toString();

                                /**
                                 * Insert into Db
                                 */

                                if(mDataBase == null)
                                {
                                    mDataBase = new DataBase_Adapter(mContext);
                                }
                                if(mDataBase != null)
                                {
                                    try
                                    {
                                        mDataBase.open();
                                        /**
                                         * Now delete existing Record
                                         */
                                        mDataBase.deleteAuditTB(Long.valueOf(lAuditId));

                                        /**
                                         * insert new Audit
                                         */
                                        mDataBase.insertAuditTB(lAuditId, lAuditXML, lAuditName);

                                        mDataBase.close();
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies six counts from a flat JSON object into the count fields. getString throws on a
     * missing key and turns numbers into text, so {"Alert":3,...} stores "3". Fields are assigned
     * in order: if a key is missing, the fields before it get new values and the rest keep their
     * previous ones. A null or non-JSON response changes none of them.
     */
    private void parseData(String lData)
    {
        try
        {
            JSONObject lJSONData = new JSONObject(lData);
            if(lJSONData != null)
            {
                mAlert = lJSONData.getString("Alert");

                mDueTasks = lJSONData.getString("DueTasks");

                mOverDueTasks = lJSONData.getString("OverDueTasks");

                mPendingApproval = lJSONData.getString("PendingApproval");

                mRejectedTasks = lJSONData.getString("RejectedTasks");

                mWaitingApproval = lJSONData.getString("WaitingApproval");
            }
        }
        catch (Exception e)
        {e.printStackTrace();}
    }

    /**
     * Makes mMainLayout visible and copies each non-empty count into its number label. A null or
     * empty count leaves that label's text as it was.
     */
    private void setData()
    {
        mMainLayout.setVisibility(View.VISIBLE);
        if(!TextUtils.isEmpty(mAlert))
        {
            mAlert_Number_TV.setText(mAlert);
        }

        if(!TextUtils.isEmpty(mDueTasks))
        {
            mDueTask_Number_TV.setText(mDueTasks);
        }

        if(!TextUtils.isEmpty(mOverDueTasks))
        {
            mOverdueTask_Number_TV.setText(mOverDueTasks);
        }

        if(!TextUtils.isEmpty(mPendingApproval))
        {
            mPendingApproval_Number_TV.setText(mPendingApproval);
        }

        if(!TextUtils.isEmpty(mRejectedTasks))
        {
            mRejectedTask_Number_TV.setText(mRejectedTasks);
        }

        if(!TextUtils.isEmpty(mWaitingApproval))
        {
            mWaitingApproval_Number_TV.setText(mWaitingApproval);
        }
    }

    /**
     * Every open method follows one pattern. It begins a transaction on the activity's support
     * fragment manager and adds it to the back stack, so Back returns to this dashboard. It then
     * sets slide animations and replaces the content of containerView with the new fragment under
     * a tag. setCustomAnimations has to come before replace, because it applies only to operations
     * added after it.
     */
    private void openDashboard_Drill_Down()
    {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        Dashboard_Drilldown_Fragment frag = new Dashboard_Drilldown_Fragment();
        Bundle args = new Bundle();
        args.putString("Header",mHeader);
        frag.setArguments(args);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
        fragmentTransaction.replace(R.id.containerView, frag, "Dashboard_Drilldown_Fragment").commit();
    }

    /**
     * Opens the new-audit screen with no arguments, so that screen receives no Header.
     */
    private void openNewAudit()
    {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        New_Audit_Fragment frag = new New_Audit_Fragment();
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
        fragmentTransaction.replace(R.id.containerView, frag, "New_Audit_Fragment").commit();
    }

    /**
     * Opens the saved-audit listing. The tap handler calls it only when the database reports a
     * non-empty, non-zero in-progress count.
     */
    private void openSaveAudit()
    {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        SaveAudit_Listing frag = new SaveAudit_Listing();
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
        fragmentTransaction.replace(R.id.containerView, frag, "SaveAudit_Listing").commit();
    }

    /**
     * Passes the current title as Header to the alert screen.
     */
    private void openAlert_Fragment()
    {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        Alert_Fragment frag = new Alert_Fragment();
        Bundle args = new Bundle();
        args.putString("Header",mHeader);
        frag.setArguments(args);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
        fragmentTransaction.replace(R.id.containerView, frag, "Alert_Fragment").commit();
    }

    /**
     * Chooses the start screen from Constant.isHCCBPER and passes Header and AuditType 'Audit' to
     * either one. Both variants use the tag 'Start_Audit_Screen', as do the product and LTO paths,
     * so a lookup by that tag finds whichever of them was opened last.
     */
    private void openStartAudit()
    {
        if(Constant.isHCCBPER)
        {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            Start_Audit_Screen_per frag = new Start_Audit_Screen_per();
            Bundle args = new Bundle();
            args.putString("Header",mHeader);
            args.putString("AuditType","Audit");
            frag.setArguments(args);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
            fragmentTransaction.replace(R.id.containerView, frag, "Start_Audit_Screen").commit();
        }
        else
        {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            Start_Audit_Screen frag = new Start_Audit_Screen();
            Bundle args = new Bundle();
            args.putString("Header",mHeader);
            args.putString("AuditType","Audit");
            frag.setArguments(args);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
            fragmentTransaction.replace(R.id.containerView, frag, "Start_Audit_Screen").commit();
        }
    }

    /**
     * The try swallows any failure in the transaction, for example getActivity returning null
     * after detach, and the tap then does nothing. The other open methods wrapped in try behave
     * the same way.
     */
    private void openTotalAuditCharts()
    {
        try
        {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            TotalAuditCharts frag = new TotalAuditCharts();
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
            fragmentTransaction.replace(R.id.containerView, frag, "TotalAuditCharts").commit();
        }
        catch (Exception e)
        {}
    }

    /**
     * Uses the same screen as the standard start-audit path and sets it apart with AuditType
     * 'Product'. It always uses the non-per variant, whatever isHCCBPER holds.
     */
    private void openProductAudit()
    {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        Start_Audit_Screen frag = new Start_Audit_Screen();
        Bundle args = new Bundle();
        args.putString("Header",mHeader);
        args.putString("AuditType","Product");
        frag.setArguments(args);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
        fragmentTransaction.replace(R.id.containerView, frag, "Start_Audit_Screen").commit();
    }

    /**
     * Same screen again, with AuditType 'LTO'. The tile that calls this is shown only when
     * isLTOEnable is set.
     */
    private void openLTOAudit()
    {
        try
        {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            Start_Audit_Screen frag = new Start_Audit_Screen();
            Bundle args = new Bundle();
            args.putString("Header",mHeader);
            args.putString("AuditType","LTO");
            frag.setArguments(args);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
            fragmentTransaction.replace(R.id.containerView, frag, "Start_Audit_Screen").commit();
        }
        catch (Exception e)
        {}
    }

    /**
     * Opens the offline audit screen and passes the current title as Header.
     */
    private void openOfflineAudit()
    {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        New_Audit_Offline_Fragment frag = new New_Audit_Offline_Fragment();
        Bundle args = new Bundle();
        args.putString("Header",mHeader);
        frag.setArguments(args);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
        fragmentTransaction.replace(R.id.containerView, frag, "New_Audit_Offline_Fragment").commit();
    }

    /**
     * When isScheduleScreenVisible is true, the scheduling calendar replaces the plain calendar.
     * One transaction is begun before the branch and committed in whichever branch runs. Both
     * screens use the tag 'Calender_Fragment'.
     */
    private void openCalenderFragment()
    {
        try
        {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            if(Constant.isScheduleScreenVisible)
            {
                Calendar_Scheduling_Fragment frag = new Calendar_Scheduling_Fragment();
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                fragmentTransaction.replace(R.id.containerView, frag, "Calender_Fragment").commit();
            }
            else
            {
                Calender_Fragment frag = new Calender_Fragment();
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                fragmentTransaction.replace(R.id.containerView, frag, "Calender_Fragment").commit();
            }
        }
        catch (Exception e)
        {}
    }

    /**
     * 'My Task For Today' opens the schedule-based task screen when isScheduleScreenVisible is set
     * and the plain task list otherwise. Unlike the calendar, each variant has its own tag.
     */
    private void openActionPlanFragment()
    {
        try
        {
            if(Constant.isScheduleScreenVisible)
            {
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                My_Task_Schedule_Fragment frag = new My_Task_Schedule_Fragment();
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                fragmentTransaction.replace(R.id.containerView, frag, "My_Task_Schedule_Fragment").commit();
            }
            else
            {
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                My_Task_Fragment frag = new My_Task_Fragment();
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                fragmentTransaction.replace(R.id.containerView, frag, "My_Task_Fragment").commit();
            }



        }
        catch (Exception e)
        {}
    }

    /**
     * Scopes the audit listing to the signed-in user by passing mUserName and mUserFullName as the
     * area coach id and name.
     */
    private void openAuditOverviewFragment()
    {
        try
        {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            OpsAuditListing frag = new OpsAuditListing();
            Bundle args = new Bundle();
            args.putString("AreaCoachId", mUserName);
            args.putString("AreaCoachName", mUserFullName);
            frag.setArguments(args);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
            fragmentTransaction.replace(R.id.containerView, frag, "OpsAuditListing").commit();
        }
        catch (Exception e)
        {}
    }

    /**
     * Opens the audit summary screen with no arguments. It is reached from the Audits Summary tile
     * for every user type that lists it.
     */
    private void openAuditStatusFragment()
    {
        try
        {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            Audit_Status_Fragment frag = new Audit_Status_Fragment();
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
            fragmentTransaction.replace(R.id.containerView, frag, "Audit_Status_Fragment").commit();
        }
        catch (Exception e)
        {}
    }

    /**
     * Opens the reports submenu, reached only from the BusinessUser Reports tile.
     */
    private void openSubMenuFragment()
    {
        try
        {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            Submenu_OPS frag = new Submenu_OPS();
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
            fragmentTransaction.replace(R.id.containerView, frag, "Submenu_OPS").commit();
        }
        catch (Exception e)
        {}
    }

    /**
     * Opens the area coach listing with no arguments. It is used for Recent Audits when the type
     * is BusinessUser or Supervisor.
     */
    private void openOpsManagerFragment()
    {
        try
        {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            OpsAreaCoachListing frag = new OpsAreaCoachListing();
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
            fragmentTransaction.replace(R.id.containerView, frag, "OpsAreaCoachListing").commit();
        }
        catch (Exception e)
        {}
    }

    /**
     * Returns the in-progress audit count for mUserName as text, taken from column count_col. With
     * several rows, the loop leaves the last row's value. No rows gives an empty string, and so
     * does any exception. Example: a single row with count_col 2 returns "2". The database is
     * opened and closed on each call, and every menu build that includes In Progress Audit calls
     * this.
     */
    private String getCountAttemptedAudits()
    {
        String sTotalCount = "";
        try
        {
            Cursor c1 = null;
            int iCountId = 0;
            if (mDataBase == null)
            {
                mDataBase = new DataBase_Adapter(mContext);
            }
            mDataBase.open();

            c1 = mDataBase.fetchCountOfAllAttemptedAudits(mUserName);
            // getColumnIndexOrThrow throws when the column is absent, and the outer catch turns
            // that into an empty result.
            iCountId = c1.getColumnIndexOrThrow("count_col");


            if (c1 != null && c1.moveToFirst())
            {
                do
                {
                    sTotalCount = c1.getString(iCountId);

                } while (c1.moveToNext());
            }
            c1.close();
            mDataBase.close();
        }
        catch (Exception e)
        {
            sTotalCount = "";
        }
        return sTotalCount;
    }

    /**
     * Rebuilds mMenuItemsList from scratch and sets a new adapter. The user type picks the title
     * array, ignoring case, tested in this order: Auditor, RGM, Supervisor, BusinessUser, then
     * Constant.isHCCBPER, then the default store list. For each title, a model gets the matching
     * count, then its title, and is appended unless a flag filters it out. An exception leaves the
     * grid's adapter unchanged, while mMenuItemsList may be partly built.
     */
    private void setMenuAccordingToProfile()
    {
        try
        {
            // With isHCCBPER set, the label for 'Additional Comments' is overridden in the shared
            // label map. The Auditor list is also swapped for a nine-tile list without Calendar,
            // My Task For Today or Pending Approval. For that key, the last put wins: either this
            // one or the server labels from parseLabelsData.
            if (Constant.isHCCBPER)
            {
                try
                {
                    if (Constant.sLabelHashMap == null)
                    {
                        Constant.sLabelHashMap = new HashMap<>();
                    }
                    String name = "Additional Comments";
                    String value = "Key Five Critical Observations";
                    Constant.sLabelHashMap.put(name, value);
                }
                catch (Exception e)
                {}

                String[] mAreaCoachMenuListFORPER = {"Start Audit", "In Progress Audit", "Product Audit", "LTO Audit", "Alerts", "Waiting Approval", "Rejected Tasks", "Audits Summary", "Recent Audits"};
                mAreaCoachMenuList = mAreaCoachMenuListFORPER;
            }
            /**
             * mMenuItemsList
             */
            mMenuItemsList = new ArrayList<Dashboard_Model>();

            /**
             * If UserType == Auditor
             * Call AreaCoach Menu
             */
            if (!TextUtils.isEmpty(mUserType) && mUserType.equalsIgnoreCase("Auditor"))
            {
                // Example: with isHCCBPER off, isLTOEnable false and isProductVisible true, the
                // ten Auditor titles give nine tiles, with LTO Audit dropped. In Progress Audit
                // carries the database count, and Alerts and Pending Approval carry server counts.
                if(mAreaCoachMenuList != null && mAreaCoachMenuList.length > 0)
                {
                    for(int i = 0; i < mAreaCoachMenuList.length; i++)
                    {
                        Dashboard_Model lModel = new Dashboard_Model();

                        String lMenuStr = mAreaCoachMenuList[i];

                        if(!TextUtils.isEmpty(lMenuStr))
                        {
                            if (lMenuStr.equalsIgnoreCase("Alerts"))
                            {
                                lModel.setmMenuCount(mAlert);
                            }
                            else if (lMenuStr.equalsIgnoreCase("Due Tasks"))
                            {
                                lModel.setmMenuCount(mDueTasks);
                            }
                            else if (lMenuStr.equalsIgnoreCase("OverDue Tasks"))
                            {
                                lModel.setmMenuCount(mOverDueTasks);
                            }
                            else if (lMenuStr.equalsIgnoreCase("Pending Approval"))
                            {
                                lModel.setmMenuCount(mPendingApproval);
                            }
                            else if (lMenuStr.equalsIgnoreCase("Rejected Tasks"))
                            {
                                lModel.setmMenuCount(mRejectedTasks);
                            }
                            else if (lMenuStr.equalsIgnoreCase("Waiting Approval"))
                            {
                                lModel.setmMenuCount(mWaitingApproval);
                            }
                            else if (lMenuStr.equalsIgnoreCase("In Progress Audit"))
                            {
                                // This queries the database on every build, so the count always
                                // reflects the current local audits.
                                lModel.setmMenuCount(getCountAttemptedAudits());
                            }

                            // A filtered title still creates a model, but the model is dropped
                            // without being added, so it never reaches the grid or the click
                            // handler.
                            if(!Constant.isLTOEnable && lMenuStr.equalsIgnoreCase("LTO Audit"))
                            { }
                            else if(!Constant.isProductVisible && lMenuStr.equalsIgnoreCase("Product Audit"))
                            {

                            }
                            else
                            {
                                lModel.setmMenuTitle(lMenuStr);
                                mMenuItemsList.add(lModel);
                            }
                        }
                    }
                }
            }
                        /**
                         * If UserType == RGM
                         */
            else if (!TextUtils.isEmpty(mUserType) && mUserType.equalsIgnoreCase("RGM"))
            {
                // For RGM, the three titles give three tiles, with the pending approval count on
                // the first.
                if(mRGMListPER != null && mRGMListPER.length > 0)
                {
                    for(int i = 0; i < mRGMListPER.length; i++)
                    {
                        Dashboard_Model lModel = new Dashboard_Model();

                        String lMenuStr = mRGMListPER[i];

                        if(!TextUtils.isEmpty(lMenuStr))
                        {
                            if (lMenuStr.equalsIgnoreCase("Alerts"))
                            {
                                lModel.setmMenuCount(mAlert);
                            }
                            else if (lMenuStr.equalsIgnoreCase("Due Tasks"))
                            {
                                lModel.setmMenuCount(mDueTasks);
                            }
                            else if (lMenuStr.equalsIgnoreCase("OverDue Tasks"))
                            {
                                lModel.setmMenuCount(mOverDueTasks);
                            }
                            else if (lMenuStr.equalsIgnoreCase("Pending Approval"))
                            {
                                lModel.setmMenuCount(mPendingApproval);
                            }
                            else if (lMenuStr.equalsIgnoreCase("Rejected Tasks"))
                            {
                                lModel.setmMenuCount(mRejectedTasks);
                            }
                            else if (lMenuStr.equalsIgnoreCase("Waiting Approval"))
                            {
                                lModel.setmMenuCount(mWaitingApproval);
                            }
                            else if (lMenuStr.equalsIgnoreCase("In Progress Audit"))
                            {
                                lModel.setmMenuCount(getCountAttemptedAudits());
                            }

                            if(Constant.isLTOEnable == false && lMenuStr.equalsIgnoreCase("LTO Audit")) { }
                            else
                            {
                                lModel.setmMenuTitle(lMenuStr);
                                mMenuItemsList.add(lModel);
                            }
                        }
                    }
                }
            }
                      /**
                         * If UserType == Supervisor
                         * Call Store Menu
                         */
            else if (!TextUtils.isEmpty(mUserType) && mUserType.equalsIgnoreCase("Supervisor"))
            {
                // Supervisor shows its four tiles, with counts on Alerts and Pending Approval. The
                // click handler sends this type's Recent Audits tap to the area coach listing.
                if(mStoreMenuListPER != null && mStoreMenuListPER.length > 0)
                {
                    for(int i = 0; i < mStoreMenuListPER.length; i++)
                    {
                        Dashboard_Model lModel = new Dashboard_Model();

                        String lMenuStr = mStoreMenuListPER[i];

                        if(!TextUtils.isEmpty(lMenuStr))
                        {
                            if (lMenuStr.equalsIgnoreCase("Alerts"))
                            {
                                lModel.setmMenuCount(mAlert);
                            }
                            else if (lMenuStr.equalsIgnoreCase("Due Tasks"))
                            {
                                lModel.setmMenuCount(mDueTasks);
                            }
                            else if (lMenuStr.equalsIgnoreCase("OverDue Tasks"))
                            {
                                lModel.setmMenuCount(mOverDueTasks);
                            }
                            else if (lMenuStr.equalsIgnoreCase("Pending Approval"))
                            {
                                lModel.setmMenuCount(mPendingApproval);
                            }
                            else if (lMenuStr.equalsIgnoreCase("Rejected Tasks"))
                            {
                                lModel.setmMenuCount(mRejectedTasks);
                            }
                            else if (lMenuStr.equalsIgnoreCase("Waiting Approval"))
                            {
                                lModel.setmMenuCount(mWaitingApproval);
                            }
                            else if (lMenuStr.equalsIgnoreCase("In Progress Audit"))
                            {
                                lModel.setmMenuCount(getCountAttemptedAudits());
                            }

                            if(Constant.isLTOEnable == false && lMenuStr.equalsIgnoreCase("LTO Audit")) { }
                            else
                            {
                                lModel.setmMenuTitle(lMenuStr);
                                mMenuItemsList.add(lModel);
                            }
                        }
                    }
                }
            }
                        /**
                         * If UserType == BusinessUser
                         * Call Ops Menu
                         */
            else if (!TextUtils.isEmpty(mUserType) && mUserType.equalsIgnoreCase("BusinessUser"))
            {
                // BusinessUser tiles are added with no flag filter. The separate Alerts check
                // after the chain matches no title in this list either.
                if(mOpsMenuList != null && mOpsMenuList.length > 0)
                {
                    for(int i = 0; i < mOpsMenuList.length; i++)
                    {
                        Dashboard_Model lModel = new Dashboard_Model();

                        String lMenuStr = mOpsMenuList[i];

                        if(!TextUtils.isEmpty(lMenuStr))
                        {
                            if (lMenuStr.equalsIgnoreCase("Due Tasks"))
                            {
                                lModel.setmMenuCount(mDueTasks);
                            }
                            else if (lMenuStr.equalsIgnoreCase("OverDue Tasks"))
                            {
                                lModel.setmMenuCount(mOverDueTasks);
                            }
                            else if (lMenuStr.equalsIgnoreCase("Pending Approval"))
                            {
                                lModel.setmMenuCount(mPendingApproval);
                            }
                            else if (lMenuStr.equalsIgnoreCase("Rejected Tasks"))
                            {
                                lModel.setmMenuCount(mRejectedTasks);
                            }
                            else if (lMenuStr.equalsIgnoreCase("Waiting Approval"))
                            {
                                lModel.setmMenuCount(mWaitingApproval);
                            }

                            if (lMenuStr.equalsIgnoreCase("Alerts"))
                            {
                                lModel.setmMenuCount(mAlert);
                            }

                            lModel.setmMenuTitle(lMenuStr);
                        }
                        // The add sits outside the empty-title check, so an empty entry would
                        // still add a model with no title set.
                        mMenuItemsList.add(lModel);
                    }
                }
            }
            else if (Constant.isHCCBPER)
            {
                String[] mNEWStoreMenuList = {"Due Tasks", "Overdue Tasks", "Waiting Approval", "Rejected Tasks", "Alerts", "Audits Summary"};
                if (mNEWStoreMenuList != null && mNEWStoreMenuList.length > 0)
                {
                    for (int i = 0; i < mNEWStoreMenuList.length; i++)
                    {
                        Dashboard_Model lModel = new Dashboard_Model();

                        String lMenuStr = mNEWStoreMenuList[i];

                        if (!TextUtils.isEmpty(lMenuStr))
                        {
                            if (lMenuStr.equalsIgnoreCase("Due Tasks"))
                            {
                                lModel.setmMenuCount(mDueTasks);
                            }
                            else if (lMenuStr.equalsIgnoreCase("OverDue Tasks"))
                            {
                                lModel.setmMenuCount(mOverDueTasks);
                            }
                            else if (lMenuStr.equalsIgnoreCase("Pending Approval"))
                            {
                                lModel.setmMenuCount(mPendingApproval);
                            }
                            else if (lMenuStr.equalsIgnoreCase("Rejected Tasks"))
                            {
                                lModel.setmMenuCount(mRejectedTasks);
                            }
                            else if (lMenuStr.equalsIgnoreCase("Waiting Approval"))
                            {
                                lModel.setmMenuCount(mWaitingApproval);
                            }
                            else if (lMenuStr.equalsIgnoreCase("Alerts"))
                            {
                                lModel.setmMenuCount(mAlert);
                            }

                            lModel.setmMenuTitle(lMenuStr);
                        }
                        // The title is set a second time outside the check, so every entry, empty
                        // or not, is added with its array text as the title.
                        lModel.setmMenuTitle(lMenuStr);
                        mMenuItemsList.add(lModel);
                    }
                }
            }
            else
            {
                /**
                 * Other user types
                 * Call Store Menu
                 */
                if(mStoreMenuList != null && mStoreMenuList.length > 0)
                {
                    // Default store tiles. Each one gets its count where a branch matches, and
                    // every entry is added.
                    for(int i = 0; i < mStoreMenuList.length; i++)
                    {
                        Dashboard_Model lModel = new Dashboard_Model();

                        String lMenuStr = mStoreMenuList[i];

                        if(!TextUtils.isEmpty(lMenuStr))
                        {
                            if (lMenuStr.equalsIgnoreCase("Due Tasks"))
                            {
                                lModel.setmMenuCount(mDueTasks);
                            }
                            else if (lMenuStr.equalsIgnoreCase("OverDue Tasks"))
                            {
                                lModel.setmMenuCount(mOverDueTasks);
                            }
                            else if (lMenuStr.equalsIgnoreCase("Pending Approval"))
                            {
                                lModel.setmMenuCount(mPendingApproval);
                            }
                            else if (lMenuStr.equalsIgnoreCase("Rejected Tasks"))
                            {
                                lModel.setmMenuCount(mRejectedTasks);
                            }
                            else if (lMenuStr.equalsIgnoreCase("Waiting Approval"))
                            {
                                lModel.setmMenuCount(mWaitingApproval);
                            }
                            else if (lMenuStr.equalsIgnoreCase("Alerts"))
                            {
                                lModel.setmMenuCount(mAlert);
                            }

                            lModel.setmMenuTitle(lMenuStr);
                        }
                        lModel.setmMenuTitle(lMenuStr);
                        mMenuItemsList.add(lModel);
                    }
                }
            }

            /**
             * Now Add Data To GridView
             */
            if(mMenuItemsList != null && mMenuItemsList.size() > 0)
            {
                // The adapter is replaced only for a non-empty list. An empty list leaves the
                // previous adapter in the grid.
                mMenuGV.setAdapter(new Dashboard_Adapter(mContext, mMenuItemsList));
            }
        }
        catch (Exception e)
        {}
    }

    /**
     * AsyncForLabels
     */
    private class AsyncForLabels extends AsyncTask<String, Integer, String>
    {
        @Override
        protected void onPreExecute()
        {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params)
        {
            String lResponse = null;
            try
            {
                // Same URL shape as the other /api/GRC/ requests, with the labels endpoint name.
                lResponse = Utility.getDataWithoutToken(Constant.sURL + "/api/GRC/" + Constant.mGetAllLabels + "/" + mToken);
            }
            catch (Exception e)
            {}
            return lResponse;
        }

        @Override
        protected void onPostExecute(String result)
        {
            Utility.dismissLoader(mContext);
            // Labels are parsed only for a non-empty body that is not the connection-error text.
            // Nothing rebuilds the menu afterwards.
            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect"))
            {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            }
            else if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect"))
            {
                parseLabelsData(Utility.parseWebResponseAndGetDataArr(result, mContext));
            }
        }
    }

    /**
     * Loads Name to Value pairs from the first inner array into the static Constant.sLabelHashMap,
     * creating the map if needed. Keys are the exact Name strings. A later entry with the same
     * name overwrites an earlier one, and entries already in the map that the response lacks stay
     * unchanged.
     */
    private void parseLabelsData(JSONArray lResultArr)
    {
        if(lResultArr != null)
        {
            try
            {
                JSONArray lArr = lResultArr.optJSONArray(0);
                if(lArr != null)
                {
                    if(Constant.sLabelHashMap == null)
                    {
                        Constant.sLabelHashMap = new HashMap<String, String>();
                    }

                    for(int i = 0; i < lArr.length(); i++)
                    {
                        JSONObject lObj = lArr.optJSONObject(i);
                        if(lObj != null)
                        {
                            String name = lObj.optString("Name");
                            String value = lObj.optString("Value");
                            Constant.sLabelHashMap.put(name, value);
                        }
                    }
                }
            }
            catch (Exception e)
            {}
        }
    }
}
