/*
 * Shows a dashboard of audit and observation counts and lets the user narrow them by date range,
 * business units and auditors. Each time the view is created, it restores the kept selection,
 * adjusts the host activity's header icons and starts three background requests: the business-unit
 * list, the auditor list and the tile counts. The two lists feed multi-select dialogs whose OK
 * buttons rebuild comma-separated id and name buffers, and Apply posts those ids with the chosen
 * dates to reload the counts. Tapping a tile replaces the container with a drill-down fragment
 * that gets the same dates and ids. The selection fields sit on the fragment object, so they are
 * still there when Back recreates the view.
 */
package grc.srtek.com.smartgrc.opsManager;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import grc.srtek.com.smartgrc.Audit.Model.BusinessUnitModel;
import grc.srtek.com.smartgrc.Constant;
import grc.srtek.com.smartgrc.HomeActivity;
import grc.srtek.com.smartgrc.R;
import grc.srtek.com.smartgrc.SmartGRCApplication;
import grc.srtek.com.smartgrc.Utility;
import grc.srtek.com.smartgrc.model.Auditor_Model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The filter state is held between view recreations because the four StringBuffer fields and the
 * model lists belong to the fragment object, not to its view. A drill-down that is popped with
 * Back therefore finds them as they were when onCreateView runs again.
 */
public class Audit_Status_Fragment extends Fragment
{

    /**
     * Root of the inflated layout. Every view lookup goes through it and it anchors the snackbars,
     * so it must be set before instantiateViews runs.
     */
    View mRootView;
    /**
     * The host activity, stored in onCreateView. It is cast to HomeActivity for the header icons
     * and its application context is cast to SmartGRCApplication for the session values. It is
     * also passed to the loader, toast and snackbar helpers.
     */
    Context mContext;

   // Intialize views

    TextView mAuditClosedTV,mTotalObservationTV,mRecievedTV,mNonRecievedTV;
    TextView mClosedTV,mOpenTV,mPendingTV,mObservationClosedLastWeekTV,mObservationClosedLastMonthTV;
    TextView mObservationsTobeLastWeekTV,mObservationTobeLastMonthTV,mStartDateTV,mEndDateTV,mBusinessUnitTV;
    TextView mAuditorTV;
    LinearLayout mMainLayout,mObservationCountLayout,mAuditStatusCountLayout;
    LinearLayout mLastWeekClosedLayout,mLastMonthClosedLayout;
    LinearLayout mNextWeekDueClosedCountLayout;
    LinearLayout mNextMonthDueClosedCountLayout,mreceivedActionPlanCountLayout,mNotreceivedActionPlanCountLayout;

    /**
     * The filter panel with the date fields, selection labels and Apply/Cancel buttons. The header
     * filter icon shows it, and Cancel or any parsed count response hides it again.
     */
    RelativeLayout mFilterLayout;
    Button mApplyBtn,mCancelBtn;

    //calender
    Calendar myCalendar = Calendar.getInstance();

    /**
     * Each dialog is rebuilt on every tap of its label, so the search box starts empty. The fields
     * let the OK, close and search listeners show or dismiss the current dialog.
     */
    Dialog dialogMulti,dialogAuditor;

    //Array lists
    ArrayList<Auditor_Model> mAuditorModelList,mAuditorSearchModel_List;
    /**
     * mBusinessUnitModelList is replaced only when the business-unit response has at least one
     * entry. mUsersSearch_LogActivity_Model_List is the filtered list shown while the search box
     * has text, and it holds the same model objects rather than copies. The auditor pair above
     * works the same way.
     */
    ArrayList<BusinessUnitModel> mUsersSearch_LogActivity_Model_List,mBusinessUnitModelList;


    /**
     * Selection state shared by the dialogs, the request bodies and the drill-down arguments. The
     * name buffers start as the literal All, which the list parsers treat as no explicit pick; in
     * that state the id buffer is filled with every loaded id, such as 1,2,3, with a bare comma. A
     * dialog pick instead writes comma-space separated entries such as 4, 9, with a trailing
     * separator.
     */
    StringBuffer mSelectedBusinessUnitNames,mSelectedAuditorNames,mSelectedAuditorId,mSelectedBusinessUnitId;

    /**
     * mToken is a path segment in every request URL; mUserId goes into the URLs and the JSON
     * bodies. Both stay null if the application object is null.
     */
    String mUserId,mToken,mUserType;

    /**
     * Used only as a presence check before the filter-icon updates. Those updates reach the icon
     * through the static HomeActivity.mFilterICON field.
     */
    HomeActivity mParentActivity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.audit_status_fragment,container,false);
        mContext = getActivity();

         // Must run before the label setText calls below. Any failed lookup is swallowed, which
         // leaves later view fields null, and the null checks further down then skip attaching
         // their listeners.
         instantiateViews();

        // Buffers are created only when missing, so a view recreated after Back keeps the earlier
        // pick. On first creation the ids are empty and both labels read All.
        if(mSelectedAuditorId == null)
        {
            mSelectedAuditorId = new StringBuffer();
        }

        if(mSelectedBusinessUnitId == null)
        {
            mSelectedBusinessUnitId = new StringBuffer();
        }

        if(mSelectedBusinessUnitNames == null)
        {
            mSelectedBusinessUnitNames = new StringBuffer();
            mSelectedBusinessUnitNames.append("All");
        }
        if(mSelectedAuditorNames == null)
        {
            mSelectedAuditorNames = new StringBuffer();
            mSelectedAuditorNames.append("All");

        }
        mAuditorTV.setText(mSelectedAuditorNames);
        mBusinessUnitTV.setText(mSelectedBusinessUnitNames);


        // Assumes the host is HomeActivity; any other host throws ClassCastException here, before
        // any listener is attached.
        final HomeActivity lActivity = (HomeActivity)mContext;

        // Kept so that setFilterLayout and parseAndSetData, which run from listeners after this
        // method returns, can check for a host.
        mParentActivity = lActivity;

        if (lActivity != null)
        {

            if (lActivity.mBackIcon != null)
            {
                lActivity.mBackIcon.setVisibility(View.VISIBLE);
            }

            if (lActivity.mHeaderTV != null)
            {
                lActivity.mHeaderTV.setVisibility(View.VISIBLE);
                lActivity.mHeaderTV.setText("smartGRC");
            }

            if (lActivity.mProfileIcon != null)
            {
                lActivity.mProfileIcon.setVisibility(View.VISIBLE);
            }

            if (lActivity.mNoRecordLayout != null)
            {
                lActivity.mNoRecordLayout.setVisibility(View.GONE);
            }

            if (lActivity.mLocationIcon != null)
            {
                lActivity.mLocationIcon.setVisibility(View.GONE);
            }

            // This first icon listener only reveals the filter panel over the tiles. The listener
            // installed by Cancel also hides the tiles, so the icon's behaviour depends on which
            // listener was set last.
            if(lActivity.mFilterICON != null)
            {
                lActivity.mFilterICON.setVisibility(View.VISIBLE);
                lActivity.mFilterICON.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        try
                        {
                            mFilterLayout.setVisibility(View.VISIBLE);

                            // Hides the header filter icon while the panel is open. It stays
                            // hidden until Cancel or a parsed count response shows it again.
                            setFilterLayout();

                        }
                        catch (Exception e)
                        {

                        }

                    }
                });
            }
        }


        // Read once per view creation. The request tasks read mToken and mUserId inside
        // doInBackground, so they must be set before the execute calls at the end of this method.
        SmartGRCApplication lApp = (SmartGRCApplication) mContext.getApplicationContext();
        if (lApp != null)
        {

            mToken = lApp.getToken();
            mUserId = lApp.getUserID();
            mUserType = lApp.getUserType();
        }


        mStartDateTV.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                //Resetting error on UI when user clicks
                mStartDateTV.setError(null);
                // The picker always opens on today's date, not on the value already in the field;
                // the startdate listener validates what the user chooses.
                Calendar calendar = Calendar.getInstance();
                int yy = calendar.get(Calendar.YEAR);
                int mm = calendar.get(Calendar.MONTH);
                int dd = calendar.get(Calendar.DAY_OF_MONTH);

                // Start date picker dialog
                DatePickerDialog lDatePickerDialog = new DatePickerDialog(getActivity(), startdate, yy, mm, dd);
                lDatePickerDialog.show();
            }
        });

        mEndDateTV.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                //Resetting error on UI when user clicks
                mEndDateTV.setError(null);
                // As with the start date, the picker opens on today, and the enddate listener
                // checks the result against the start field.
                Calendar calendar = Calendar.getInstance();
                int yy = calendar.get(Calendar.YEAR);
                int mm = calendar.get(Calendar.MONTH);
                int dd = calendar.get(Calendar.DAY_OF_MONTH);

                // End date picker dialog
                DatePickerDialog lDatePickerDialog = new DatePickerDialog(getActivity(), enddate, yy, mm, dd);
                lDatePickerDialog.show();
            }
        });

        if(mBusinessUnitTV != null)
        {
            mBusinessUnitTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try
                    {
                        // Builds and shows the multi-select dialog. An exception while building it
                        // is swallowed, so the tap then has no visible effect.
                        fillCustomDropDown();
                    }
                    catch (Exception e)
                    {

                    }
                }
            });
        }

        if (mAuditorTV != null)
        {
            mAuditorTV.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        fillAuditorCustomDropDown();

                    }
                    catch (Exception e)
                    {

                    }

                }
            });
        }

        if(mApplyBtn != null)
        {
            mApplyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        // Both dates are required, and the start date is checked first, so with
                        // both fields empty only the from-date toast appears. The id buffers need
                        // no check because they are never null here, though they may be empty.
                        if (mStartDateTV.getText() != null && !TextUtils.isEmpty(mStartDateTV.getText()))
                        {
                            if (mEndDateTV.getText() != null && !TextUtils.isEmpty(mEndDateTV.getText()))
                            {


                                    JSONObject lMainJsonObj = new JSONObject();

                                    // The displayed day/month/year text is passed to
                                    // Utility.parseScheduleDate with dd/M/yyyy as the source
                                    // pattern and yyyy-MM-dd as the target.
                                    lMainJsonObj.put("StartDate", Utility.parseScheduleDate(mStartDateTV.getText().toString(), "dd/M/yyyy", "yyyy-MM-dd"));
                                    lMainJsonObj.put("EndDate", Utility.parseScheduleDate(mEndDateTV.getText().toString(), "dd/M/yyyy", "yyyy-MM-dd"));
                                    // The buffers are put as they stand at this moment, for
                                    // example 4, 9, after a dialog pick or every loaded id in the
                                    // default state.
                                    lMainJsonObj.put("BusinessUnit",mSelectedBusinessUnitId);
                                    lMainJsonObj.put("Status", "");
                                    lMainJsonObj.put("Auditor", mSelectedAuditorId);
                                    lMainJsonObj.put("UserId", mUserId);

                                    // A new task is needed for each request because an AsyncTask
                                    // instance can be executed only once. Its response refills the
                                    // tiles and also closes the filter panel.
                                    AsyncForGetCounts asyForGetCounts = new  AsyncForGetCounts() ;
                                    asyForGetCounts.execute(lMainJsonObj.toString());
                                }

                            else
                            {
                              Utility.showToast("Please enter end date",mContext);
                            }
                        }
                        else
                        {
                            Utility.showToast("Please enter from date",mContext);
                        }

                    }
                    catch (Exception e)
                    {

                    }

                }
            });
        }

        if(mCancelBtn != null)
        {
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try
                    {
                        // Cancel returns to the tiles without resetting dates or selections, so
                        // the next Apply or drill-down still uses whatever was left in the panel.
                        mMainLayout.setVisibility(View.VISIBLE);
                        mFilterLayout.setVisibility(View.GONE);

                        if(lActivity != null)
                        {
                            if(lActivity.mFilterICON != null)
                            {
                                lActivity.mFilterICON.setVisibility(View.VISIBLE);

                                // Replaces the icon listener with one that also hides the tiles
                                // while the panel is open. It stays until parseAndSetData installs
                                // its own listener after a count response.
                                lActivity.mFilterICON.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View view)
                                    {
                                        try
                                        {
                                            mMainLayout.setVisibility(View.GONE);
                                            mFilterLayout.setVisibility(View.VISIBLE);

                                            setFilterLayout();

                                        }
                                        catch (Exception e)
                                        {

                                        }

                                    }
                                });
                            }

                        }



                    }
                    catch (Exception e)
                    {

                    }

                }
            });
        }


        if(mObservationCountLayout != null)
        {
            mObservationCountLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A tile drills down only once its count text is non-empty, meaning after a
                    // count response has filled it. This tile passes an empty Type, unlike the
                    // Open, Closed and Pending tiles.
                    String lTotalObservation = mTotalObservationTV.getText().toString();
                    if(!TextUtils.isEmpty(lTotalObservation))
                    {
                        openObservationStatus_Drill("");
                    }


                }
            });
        }

        if(mAuditStatusCountLayout != null)
        {
            mAuditStatusCountLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Tapping before the counts arrive, or after a response with no AUDIT STATUS
                    // entry, does nothing.
                    String lAuditClosedCount = mAuditClosedTV.getText().toString();
                    if(!TextUtils.isEmpty(lAuditClosedCount))
                    {
                        openAuditStatus_Drill();
                    }


                }
            });
        }



        // The status tiles pass their own status word as Type, and the clickable view is the count
        // text itself rather than a surrounding layout.
        if(mOpenTV != null)
        {
            mOpenTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String lOpen = mOpenTV.getText().toString();
                    if(!TextUtils.isEmpty(lOpen))
                    {
                        openObservationStatus_Drill("Open");
                    }
                }
            });
        }


        if(mClosedTV != null)
        {
            mClosedTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String lClosed = mClosedTV.getText().toString();
                    if(!TextUtils.isEmpty(lClosed))
                    {
                        openObservationStatus_Drill("Closed");
                    }
                }
            });
        }


        if(mPendingTV != null)
        {
            mPendingTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String lPending = mPendingTV.getText().toString();
                    if(!TextUtils.isEmpty(lPending))
                    {
                        openObservationStatus_Drill("Pending");
                    }
                }
            });
        }


        // The four week and month tiles share one drill-down fragment and differ only in their
        // Type string. Each one is gated on its own count text.
        if(mLastWeekClosedLayout != null)
        {
            mLastWeekClosedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String lCount = mObservationClosedLastWeekTV.getText().toString();
                    if(!TextUtils.isEmpty(lCount))
                    {
                        openClosedDueWeekMonthObservation_Drill("ClosedLastWeek");
                    }

                }
            });
        }

        if(mLastMonthClosedLayout != null)
        {
            mLastMonthClosedLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {

                    String lCount = mObservationClosedLastMonthTV.getText().toString();
                    if(!TextUtils.isEmpty(lCount))
                    {
                        openClosedDueWeekMonthObservation_Drill("ClosedLastMonth");
                    }

                }
            });
        }

        // This layout shows the OBSERVATION DUE IN 1 WEEK count and passes DueLastWeek as the
        // Type.
        if(mNextWeekDueClosedCountLayout != null)
        {
            mNextWeekDueClosedCountLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {

                    String lCount = mObservationsTobeLastWeekTV.getText().toString();
                    if(!TextUtils.isEmpty(lCount))
                    {
                        openClosedDueWeekMonthObservation_Drill("DueLastWeek");
                    }

                }
            });
        }

        if(mNextMonthDueClosedCountLayout != null)
        {
            mNextMonthDueClosedCountLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {

                    String lCount = mObservationTobeLastMonthTV.getText().toString();
                    if(!TextUtils.isEmpty(lCount))
                    {
                        openClosedDueWeekMonthObservation_Drill("DueLastMonth");
                    }

                }
            });
        }


        // The action-plan tiles are not gated on their counts, so they open the drill-down even
        // before any count is shown. They choose the starting tab with received or notreceived.
        if(mreceivedActionPlanCountLayout != null)
        {
            mreceivedActionPlanCountLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try
                    {
                        openReceivedLayout("received");
                    }
                    catch (Exception e)
                    {

                    }

                }
            });
        }


        if(mNotreceivedActionPlanCountLayout != null)
        {
            mNotreceivedActionPlanCountLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try
                    {
                        openReceivedLayout("notreceived");
                    }
                    catch (Exception e)
                    {

                    }

                }
            });
        }






        // All three requests start every time the view is created, including when returning from a
        // drill-down. Counts are first requested with no dates and the kept ids from createJSON.
        AsyncForOutlets asyncForOutlets = new AsyncForOutlets();
        asyncForOutlets.execute("");

        AsyncForAreaCoachListing lAsyncForAreaCoachListing = new AsyncForAreaCoachListing();
        lAsyncForAreaCoachListing.execute("");

        AsyncForGetCounts asyForGetCounts = new  AsyncForGetCounts() ;
        // The createJSON argument is built at this call, before either list response is parsed. On
        // first creation this request therefore carries empty id buffers, not the full lists the
        // parsers fill in later.
        asyForGetCounts.execute(createJSON());








        return mRootView;
    }


    /**
     * API to show Observation status drill fragment
     * Passes certain parameter to show data as per user requirement
     * @param Type
     */
    private void openObservationStatus_Drill(String Type)
    {
        // getActivity is dereferenced without a check, so this only works while the fragment is
        // attached.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        ObservationStatus_Drill_Fragment frag = new ObservationStatus_Drill_Fragment();

        String lOpenStatusCount="";
        String lClosedStatusCount = "";
        String lPendingApprovalCount = "";

        // Copies the three counts as they are shown, using an empty string for any tile that has
        // not been filled yet.
        if (!TextUtils.isEmpty(mOpenTV.getText().toString()))
        {
            lOpenStatusCount = mOpenTV.getText().toString();
        }
        if (!TextUtils.isEmpty(mClosedTV.getText().toString()))
        {
            lClosedStatusCount = mClosedTV.getText().toString();

        }
        if (!TextUtils.isEmpty(mPendingTV.getText().toString()))
        {
            lPendingApprovalCount = mPendingTV.getText().toString();

        }


        Bundle args = new Bundle();
        args.putString("Type", Type);
        args.putString("OpenStatusCount",lOpenStatusCount);
        args.putString("ClosedStatusCount",lClosedStatusCount);
        args.putString("PendingApprovalCount", lPendingApprovalCount);

        // Dates and ids come from the current filter fields and buffers at the moment of the tap.
        args.putString("StartDate",Utility.parseScheduleDate( mStartDateTV.getText().toString(),"dd/M/yyyy","yyyy-MM-dd"));
        args.putString("EndDate",Utility.parseScheduleDate(mEndDateTV.getText().toString(),"dd/M/yyyy","yyyy-MM-dd"));
        args.putString("BusinessUnit",mSelectedBusinessUnitId.toString());
        args.putString("Auditor",mSelectedAuditorId.toString());


        frag.setArguments(args);

        // addToBackStack keeps this fragment instance, so Back recreates its view with the same
        // selection fields. setCustomAnimations applies only to operations added after it, so it
        // must come before replace.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
        fragmentTransaction.replace(R.id.containerView, frag, "ObservationStatus_Drill_Fragment").commit();

    }


    /**
     *
     * Audit status drill fragment
     */
    private void openAuditStatus_Drill()
    {
        // Builds the same date and id arguments as the other drill-downs but passes no counts and
        // no Type.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();

        AuditStatus_Drill_Fragment frag = new AuditStatus_Drill_Fragment();

        Bundle args = new Bundle();
        args.putString("StartDate",Utility.parseScheduleDate( mStartDateTV.getText().toString(),"dd/M/yyyy","yyyy-MM-dd"));
        args.putString("EndDate",Utility.parseScheduleDate(mEndDateTV.getText().toString(),"dd/M/yyyy","yyyy-MM-dd"));
        args.putString("BusinessUnit",mSelectedBusinessUnitId.toString());
        args.putString("Auditor",mSelectedAuditorId.toString());



        frag.setArguments(args);

        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
        fragmentTransaction.replace(R.id.containerView, frag, "AuditStatus_Drill_Fragment").commit();
    }


    /**
     * Drill for observations closed or due in the last week / month
     *
     * @param Type
     */
    private void openClosedDueWeekMonthObservation_Drill(String Type)
    {
        // Type is ClosedLastWeek, ClosedLastMonth, DueLastWeek or DueLastMonth, as passed by the
        // four week and month tiles.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        ClosedDueWeekMonthObservation_Drill_Fragment frag = new ClosedDueWeekMonthObservation_Drill_Fragment();
        Bundle args = new Bundle();
        args.putString("Type", Type);
        args.putString("StartDate",Utility.parseScheduleDate( mStartDateTV.getText().toString(),"dd/M/yyyy","yyyy-MM-dd"));
        args.putString("EndDate",Utility.parseScheduleDate(mEndDateTV.getText().toString(),"dd/M/yyyy","yyyy-MM-dd"));
        args.putString("BusinessUnit",mSelectedBusinessUnitId.toString());
        args.putString("Auditor",mSelectedAuditorId.toString());

        frag.setArguments(args);

        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
        fragmentTransaction.replace(R.id.containerView, frag, "ClosedDueWeekMonthObservation_Drill_Fragment").commit();

    }


    ///to pass tab to received and not received fragment
    private void openReceivedLayout(String lSelectedTab)
    {
        // Unlike the other drill-down openers, any failure here, such as a detached fragment, is
        // swallowed. mSelected_Tab carries received or notreceived from the action-plan tiles.
        try
        {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            Received_NotReceived_AuditStatud_Fragment frag = new Received_NotReceived_AuditStatud_Fragment();
            Bundle args = new Bundle();
            args.putString("StartDate", Utility.parseScheduleDate(mStartDateTV.getText().toString(), "dd/M/yyyy", "yyyy-MM-dd"));
            args.putString("EndDate", Utility.parseScheduleDate(mEndDateTV.getText().toString(), "dd/M/yyyy", "yyyy-MM-dd"));
            args.putString("BusinessUnit", mSelectedBusinessUnitId.toString());
            args.putString("Auditor", mSelectedAuditorId.toString());
            args.putString("mSelected_Tab", lSelectedTab);

            frag.setArguments(args);

            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
            fragmentTransaction.replace(R.id.containerView, frag, "Received_NotReceived_AuditStatud_Fragment").commit();
        }
        catch (Exception e)
        {

        }

    }

    /**
     *
     * Date comparisons
     * @param startDate
     * @param endDate
     * @return
     */
    public static boolean isDateAfter(String startDate,String endDate)
    {
        try
        {
            // The pattern d/M/yyyy matches the unpadded text the date listeners write. Any parse
            // failure, such as an empty or malformed string, returns false, so the caller rejects
            // the pick.
            String myFormatString = "d/M/yyyy";
            SimpleDateFormat df = new SimpleDateFormat(myFormatString);
            Date date1 = df.parse(endDate);
            Date startingDate = df.parse(startDate);

            // Equal dates count as valid, so a one-day range is allowed. For the same year, a
            // start of day 5 month 3 with an end of day 5 month 3 gives true, and an end of day 4
            // month 3 gives false.
            if (date1.after(startingDate)||date1.equals(startingDate))
                return true;
            else
                return false;
        }
        catch (Exception e)
        {
            return false;
        }

    }


    /**
     * API to manage filter layout: hides the filter icon
     *
     */

    private void setFilterLayout()
    {
      try
      {
          // The icon is static on HomeActivity, so this check only skips the update when there is
          // no HomeActivity host; it does not choose which icon is hidden.
          if(mParentActivity != null)
          {

              if (HomeActivity.mFilterICON != null)
              {
                  HomeActivity.mFilterICON.setVisibility(View.GONE);

              }
          }

      }
      catch (Exception e)
      {

      }


    }

    /**
     *
     * Creates json to pass to get counts
     * @return
     */
    private String createJSON()
    {
        // Returns an empty string if building the object throws, and the count task would then
        // post that as its body.
        String lJSONStr = "";

        try
        {
            JSONObject lMainJsonObj = new JSONObject();
            lMainJsonObj.put("UserId",mUserId);

            // Empty dates are sent here, whereas Apply refuses to send unless both dates are
            // filled.
            lMainJsonObj.put("StartDate","");
            lMainJsonObj.put("EndDate","");
            // The kept ids (empty on first creation, meaning all), so after Back the counts match the labels.
            lMainJsonObj.put("BusinessUnit",mSelectedBusinessUnitId);
            lMainJsonObj.put("Status","");
            lMainJsonObj.put("Auditor",mSelectedAuditorId);
            lJSONStr = lMainJsonObj.toString();


        }
        catch (Exception e)
        {

        }


        return lJSONStr;
    }

    /**
     * API to intiatize views
     */

    private void instantiateViews()
    {
        // All lookups share one try block, so if one cast fails, every field after it in the block
        // stays null.
        try
        {
            //TextViews

            mAuditClosedTV  = (TextView)mRootView.findViewById(R.id.auditClosedCountTV);
            mTotalObservationTV = (TextView)mRootView.findViewById(R.id.onservationTotalCountTV);
            mRecievedTV = (TextView)mRootView.findViewById(R.id.receivedActionPlanCountTV);
            mNonRecievedTV = (TextView)mRootView.findViewById(R.id.notreceivedActionPlanCountTV);
            mOpenTV = (TextView)mRootView.findViewById(R.id.openStatusCountTV);
            mClosedTV = (TextView)mRootView.findViewById(R.id.closedStatusCountTV);
            mPendingTV = (TextView)mRootView.findViewById(R.id.pendingapprovalCountTV);
            mObservationClosedLastWeekTV = (TextView)mRootView.findViewById(R.id.lastWeekClosedCountTV);
            mObservationClosedLastMonthTV = (TextView)mRootView.findViewById(R.id.lastMonthClosedCountTV);
            mObservationsTobeLastWeekTV = (TextView)mRootView.findViewById(R.id.lastWeektobeClosedCountTV);
            mObservationTobeLastMonthTV = (TextView)mRootView.findViewById(R.id.lastMonthtobeClosedCountTV);

            //Main layout

            mMainLayout = (LinearLayout)mRootView.findViewById(R.id.mainLayout);

            //search layout filter

            mFilterLayout = (RelativeLayout)mRootView.findViewById(R.id.filterLayout);
            mStartDateTV = (TextView)mRootView.findViewById(R.id.AuditStartDate_TV);
            mEndDateTV = (TextView)mRootView.findViewById(R.id.AuditEndDate_TV);


            mApplyBtn = (Button)mRootView.findViewById(R.id.applyBtn);
            mBusinessUnitTV = (TextView) mRootView.findViewById(R.id.BusinessUnitSpinner);
            mAuditorTV = (TextView) mRootView.findViewById(R.id.auditorSpinner);
            mCancelBtn = (Button)mRootView.findViewById(R.id.cancelBtn);

            // layoutMain
            mObservationCountLayout = (LinearLayout)mRootView.findViewById(R.id.observationCountLayout);
            mAuditStatusCountLayout = (LinearLayout)mRootView.findViewById(R.id.auditStatusCountLayout);
            mLastWeekClosedLayout = (LinearLayout)mRootView.findViewById(R.id.lastWeekClosedCountLayout);
            mLastMonthClosedLayout = (LinearLayout)mRootView.findViewById(R.id.lastMonthClosedCountLayout);
            mNextWeekDueClosedCountLayout = (LinearLayout)mRootView.findViewById(R.id.lastWeektobeClosedCountLayout);
            mNextMonthDueClosedCountLayout =(LinearLayout) mRootView.findViewById(R.id.lastMonthtobeClosedCountLayout);

            mreceivedActionPlanCountLayout = (LinearLayout)mRootView.findViewById(R.id.receivedActionPlanCountLayout);
            mNotreceivedActionPlanCountLayout = (LinearLayout)mRootView.findViewById(R.id.notreceivedActionPlanCountLayout);
        }
        catch (Exception e)
        {

        }

    }


    /**
     *
     * API to parse count json and display data
     * @param lData
     */
    private void parseAndSetData(JSONArray lData)
    {

        try
        {
            // Any non-null data array closes the filter panel and shows the tiles, even when no
            // name matches, and this is how Apply returns to the dashboard.
            if(lData !=null)
            {

                mFilterLayout.setVisibility(View.GONE);
                mMainLayout.setVisibility(View.VISIBLE);

                if(mParentActivity != null)
                {

                    // Restores the icon hidden by setFilterLayout and installs a listener that
                    // reopens the panel without hiding the tiles.
                    if (HomeActivity.mFilterICON != null)
                    {
                        HomeActivity.mFilterICON.setVisibility(View.VISIBLE);

                        HomeActivity.mFilterICON.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                try
                                {
                                    mFilterLayout.setVisibility(View.VISIBLE);

                                    setFilterLayout();

                                }
                                catch (Exception e)
                                {

                                }

                            }
                        });
                    }
                }

                // The tile entries are read from the first element of the data array, which should
                // be an array of Name/Value objects. optJSONArray yields null when that element is
                // missing or not an array, and then no tile changes.
                JSONArray lArray = lData.optJSONArray(0);
                if(lArray != null)
                {
                    for(int i=0;i<lArray.length();i++)
                    {
                        JSONObject lJSONObj = lArray.optJSONObject(i);
                        if(lJSONObj !=null)
                        {
                            // optString gives an empty string for a missing key. An entry without
                            // Value therefore blanks its tile and disables that tile's drill-down
                            // until a later response fills it.
                            String lName = lJSONObj.optString("Name");
                            String lValue = lJSONObj.optString("Value");
                            if(!TextUtils.isEmpty(lName))
                            {
                                // Names are matched ignoring case; for example, Name observation
                                // open with Value 12 sets the Open tile to 12. Unknown names are
                                // skipped, and a tile whose name is absent keeps the text from the
                                // previous response.
                                if(lName.equalsIgnoreCase("AUDIT STATUS"))
                                {
                                    mAuditClosedTV.setText(lValue);
                                }
                                else if(lName.equalsIgnoreCase("TOTAL OBSERVATION"))
                                {
                                    mTotalObservationTV.setText(lValue);
                                }
                                else if(lName.equalsIgnoreCase("Action Plan Received"))
                                {
                                    mRecievedTV.setText(lValue);
                                }
                                else if(lName.equalsIgnoreCase("Action Plan Not Received"))
                                {
                                    mNonRecievedTV.setText(lValue);
                                }
                                else if(lName.equalsIgnoreCase("OBSERVATION PENDING"))
                                {
                                    mPendingTV.setText(lValue);
                                }
                                else if(lName.equalsIgnoreCase("OBSERVATION CLOSED"))
                                {
                                    mClosedTV.setText(lValue);
                                }
                                else if(lName.equalsIgnoreCase("OBSERVATION OPEN"))
                                {
                                    mOpenTV.setText(lValue);
                                }
                                else if(lName.equalsIgnoreCase("OBSERVATION CLOSED IN 1 WEEK"))
                                {
                                    mObservationClosedLastWeekTV.setText(lValue);
                                }
                                else if(lName.equalsIgnoreCase("OBSERVATION CLOSED IN 1 MONTH"))
                                {
                                    mObservationClosedLastMonthTV.setText(lValue);
                                }
                                else if(lName.equalsIgnoreCase("OBSERVATION DUE IN 1 WEEK"))
                                {
                                    mObservationsTobeLastWeekTV.setText(lValue);
                                }
                                else if(lName.equalsIgnoreCase("OBSERVATION DUE IN 1 MONTH"))
                                {
                                    mObservationTobeLastMonthTV.setText(lValue);
                                }

                            }

                        }
                    }
                }

            }
        }
        catch (Exception e)
        {

        }


    }

    /**
     * Enable BU check box for select page
     */


    private void fillCustomDropDown()
    {
        // Each call builds a new dialog from dialog_checkbox, which holds a full list and a search
        // list stacked together; the code keeps only one of them visible at a time.
        dialogMulti = new Dialog(getActivity());
        dialogMulti.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMulti.setContentView(R.layout.dialog_checkbox);
        TextView lHeaderTV = (TextView) dialogMulti.findViewById(R.id.headerText);

        lHeaderTV.setText("Select Business Unit");

        Button lOkButton = (Button)dialogMulti.findViewById(R.id.okBtn);

        final ListView lActivityListView = (ListView) dialogMulti
                .findViewById(R.id.customDropDownList);

        final ListView lActivitySearchListView = (ListView) dialogMulti
                .findViewById(R.id.customDropDownSearchList);

        LinearLayout layout = (LinearLayout)dialogMulti.findViewById(R.id.searchLayout);

        final EditText lSearchET = (EditText) dialogMulti.findViewById(R.id.searchET);

        ImageView lCloseIV = (ImageView) dialogMulti.findViewById(R.id.closeBtn);

        // The choice mode is set only on the full list. When OK is pressed, the ticks are read
        // from the model objects' selected flags, not from the ListView.
        lActivityListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);



        // Clearing the search text fires afterTextChanged, which switches to the search list
        // holding the full list. The lines after setText then hide it again and rebind the full
        // list, so they must stay after it. The close button leaves the dialog open.
        lCloseIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try
                {
                    lSearchET.setText("");
                    mUsersSearch_LogActivity_Model_List = null;
                    lActivitySearchListView.setVisibility(View.GONE);
                    final MultiSelectBusinessUnitSpinnerAdapter adapter = new MultiSelectBusinessUnitSpinnerAdapter(getActivity(),android.R.layout.simple_list_item_1, mBusinessUnitModelList);
                    lActivityListView.setAdapter(adapter);

                    lActivityListView.setVisibility(View.VISIBLE);
                    lActivitySearchListView.setVisibility(View.GONE);
                    dialogMulti.show();
                }
                catch (Exception e)
                {

                }
            }
        });

        /*
        | ----------------------------------------------------------------------------
        | search functionality in the popup
        | ----------------------------------------------------------------------------
        */

        lSearchET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence c, int arg1, int arg2,
                                      int arg3)
            {


            }

            @Override
            public void beforeTextChanged(CharSequence c, int arg1, int arg2,
                                          int arg3)
            {


            }

            @Override
            public void afterTextChanged(Editable c) {

                // Each edit refilters and switches to the search list; clearing the text shows the
                // whole list, but still in the search list view. A null result from performSearch
                // leaves the lists as they are.
                mUsersSearch_LogActivity_Model_List  =  performSearch(lSearchET);
                if(mUsersSearch_LogActivity_Model_List !=null)
                {
                    final MultiSelectBusinessUnitSpinnerAdapter adapter = new MultiSelectBusinessUnitSpinnerAdapter(getActivity(),android.R.layout.simple_list_item_1, mUsersSearch_LogActivity_Model_List);
                    lActivitySearchListView.setAdapter(adapter);
                    dialogMulti.show();

                    lActivityListView.setVisibility(View.GONE);
                    lActivitySearchListView.setVisibility(View.VISIBLE);


                }



            }
        });


        // Bound to the list reference held when the dialog opens. A business-unit response that
        // arrives later replaces the field with a new list, so the dialog must be reopened to show
        // it.
        final MultiSelectBusinessUnitSpinnerAdapter adapter = new MultiSelectBusinessUnitSpinnerAdapter(getActivity(),android.R.layout.simple_list_item_1, mBusinessUnitModelList);
        lActivityListView.setAdapter(adapter);

        dialogMulti.show();

        lOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Rebuilds both buffers from the full list's selected flags, whichever list was
                // visible; the search list holds the same objects, so ticks made there count. With
                // ids 4 and 9 selected, the id buffer becomes 4, 9, with a trailing separator. If
                // nothing is selected, the label and both buffers end up empty, and the next
                // parseDataOutlets treats that as a pick that ticks nothing.
                mBusinessUnitTV.setText("");
                mSelectedBusinessUnitId = new StringBuffer();
                mSelectedBusinessUnitNames = new StringBuffer();
                if(mBusinessUnitModelList != null && mBusinessUnitModelList.size() > 0)
                {
                    for(int i=0;i<mBusinessUnitModelList.size();i++)
                    {
                        if(mBusinessUnitModelList.get(i).isSelected())
                        {


                            mSelectedBusinessUnitNames.append(mBusinessUnitModelList.get(i).getlName());
                            mSelectedBusinessUnitNames.append(", ");

                            mSelectedBusinessUnitId.append(mBusinessUnitModelList.get(i).getlId());
                            mSelectedBusinessUnitId.append(", ");

                        }
                    }

                    // True only when at least one unit was selected; otherwise the label stays
                    // blank as cleared above.
                    if(!TextUtils.isEmpty(mSelectedBusinessUnitNames))
                    {
                        mBusinessUnitTV.setText(mSelectedBusinessUnitNames);
                    }




                }

                dialogMulti.dismiss();

            }
        });
    }


    /**
     * Collects the models whose name contains the search text, ignoring case; for example, nor
     * matches North and Northern. Empty text returns the full list itself. The result is also
     * stored in mUsersSearch_LogActivity_Model_List, and when text is present but no units are
     * loaded, that field is returned unchanged.
     */
    private ArrayList<BusinessUnitModel>  performSearch(EditText mSearchET)
    {
        try
        {
            if(mSearchET.getText() != null && mSearchET.getText().toString().length() >0)
            {
                String lStrToSearch = mSearchET.getText().toString();
                if(mBusinessUnitModelList !=null && mBusinessUnitModelList.size() > 0)
                {
                    mUsersSearch_LogActivity_Model_List = new ArrayList<BusinessUnitModel>();
                    for(int i=0;i<mBusinessUnitModelList.size();i++)
                    {
                        BusinessUnitModel  lModel =  mBusinessUnitModelList.get(i);
                        if(lModel != null)
                        {
                            String lTitle = lModel.getlName();
                            if(!TextUtils.isEmpty(lTitle) )
                            {
                                if(lTitle.toLowerCase().contains(lStrToSearch.toLowerCase()))
                                {
                                    mUsersSearch_LogActivity_Model_List.add(lModel);
                                }

                            }
                        }
                    }
                }
            }
            else
            {
                // The search field now refers to the full list itself, not a copy.
                mUsersSearch_LogActivity_Model_List = mBusinessUnitModelList;
            }

            return  mUsersSearch_LogActivity_Model_List;
        }
        catch (Exception e)
        {

        }


        // Reached only after a caught exception; afterTextChanged ignores a null result.
        return null;
    }




    /**
     *
     * API call to get auditors
     */

    private class AsyncForAreaCoachListing extends AsyncTask<String,Integer,String>
    {
        @Override
        protected void onPreExecute()
        {
            Utility.setLoader(mContext,"Please wait..");
        }

        @Override
        protected String doInBackground(String... params)
        {
            String lResultStr = null;

            try
            {
                // Token and user id are path segments of a GET. A null result, left when the
                // helper call throws, makes onPostExecute skip both the snackbar and the parsing.
                String lURL = Constant.sURL + "/api/GRC/getAuditors/"+mToken+"/"+mUserId;
                lResultStr = Utility.getDataWithoutToken(lURL);
            }
            catch (Exception e)
            {

            }

            return lResultStr;
        }


        @Override
        protected void onPostExecute(String result)
        {
            Utility.dismissLoader(mContext);
            // The helper's Unable to connect text is checked first so a connection failure shows a
            // snackbar instead of being parsed. Any other non-empty text goes to
            // parseWebResponseAndGetDataArr.
            if(!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect"))
            {
                Utility.showSnackBar(mRootView,mContext, Utility.getVisibleFragment(mContext));

            }
            else
            {
                if(!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect"))
                {
                    JSONArray lData = Utility.parseWebResponseAndGetDataArr(result,mContext);

                    // parseData checks for null, so a response the helper cannot turn into an
                    // array leaves the auditor list as it was.
                    parseData(lData);
                }
            }


        }
    }


    /**
     *
     * API Call for outlets
     */
    private class AsyncForOutlets extends AsyncTask<String,Integer,String>
    {
        String BU_Index,NextBU_Name;
        @Override
        protected void onPreExecute()
        {
            Utility.setLoader(mContext,"Please wait..");
        }

        @Override
        protected String doInBackground(String... params)
        {
            String lResultStr = null;

            try
            {
                // The path carries the endpoint name from Constant, the token, a fixed 8 and the
                // user id.
                String lURL = Constant.sURL + "/api/GRCAudit/"+Constant.mGetAllBusinessUnitBasedOnType+"/"+mToken+"/8/"+mUserId;
                lResultStr = Utility.getDataWithoutToken(lURL);
            }
            catch (Exception e)
            {

            }

            return lResultStr;
        }


        @Override
        protected void onPostExecute(String result)
        {
            Utility.dismissLoader(mContext);
            if(!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect"))
            {
                Utility.showSnackBar(mRootView,mContext, Utility.getVisibleFragment(mContext));

            }
            else
            {
                if(!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect"))
                {
                    JSONArray lData = Utility.parseWebResponseAndGetDataArr(result,mContext);

                    // Business units and auditors load independently, so either dialog can be
                    // opened before its response has arrived.
                    parseDataOutlets(lData);
                }
            }


        }
    }
    /**
     * Posts a filter body to the tile-count endpoint and passes the parsed array to
     * parseAndSetData. Both callers create a new instance and pass one JSON string to execute.
     */
    private class  AsyncForGetCounts extends AsyncTask<String,Integer,String>
    {
        @Override
        protected void onPreExecute()
        {
            Utility.setLoader(mContext,"Please wait..");
        }

        @Override
        protected String doInBackground(String... params)
        {
            String lResultStr = null;

            try
            {
                // params[0] is either the createJSON body from view creation or the body built by
                // Apply.
                String lURL = Constant.sURL + "/api/GRC/" + Constant.mgetTilesDetails + "/" + mToken;

                lResultStr = Utility.postDataWithoutToken(lURL,params[0]);
            }
            catch(Exception e)
            {

            }
            return lResultStr;
        }

        @Override
        protected void onPostExecute(String result)
        {
            Utility.dismissLoader(mContext);

            if(!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect"))
            {
                // Uses the short snackbar variant, unlike the two list tasks.
                Utility.showSnackBarShort(mRootView,mContext, Utility.getVisibleFragment(mContext));
            }
            else
            {
                if(!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect"))
                {
                    JSONArray lData = Utility.parseWebResponseAndGetDataArr(result,mContext);
                    // Skipped for a null array, so an unparseable response leaves the filter panel
                    // open and the tiles unchanged.
                    if(lData !=null)
                    {
                        parseAndSetData(lData);
                    }

                }

            }
        }
    }



    /**
     *
     * Parse data of business units
     * @param lData
     */
    private void parseDataOutlets(JSONArray lData)
    {
        // Expects objects with Title and ID. getString throws for a missing key, and the catch
        // then ends the loop, keeping the units added so far and, in the default state, the ids
        // appended so far.
        try
        {
            if(lData !=null && lData.length() >0)
            {
                // Only a non-empty response replaces the list; a null or empty one keeps the
                // previous list and buffers.
                mBusinessUnitModelList = new ArrayList<BusinessUnitModel>();
                // A pick made before a drill-down (label other than "All") is kept and ticked again.
                String lPicked = "All".contentEquals(mSelectedBusinessUnitNames) ? null : ", " + mSelectedBusinessUnitId;
                // In the default state, the id buffer is rebuilt from this response so that All
                // stands for every loaded unit. After a pick, the buffer is left alone.
                if(lPicked == null) mSelectedBusinessUnitId = new StringBuffer();
                for(int i=0;i<lData.length();i++)
                {
                    BusinessUnitModel lModel = new BusinessUnitModel();
                    JSONObject lJSONObj = lData.optJSONObject(i);


                        if(lJSONObj != null)
                        {
                            String lTitle = lJSONObj.getString("Title");
                            if(!TextUtils.isEmpty(lTitle))
                            {
                                lTitle = lTitle.trim();
                            }
                            lModel.setlName(lTitle);
                            lModel.setlId(lJSONObj.getString("ID"));
                            // The leading comma-space and the trailing comma make each match a
                            // whole id. With a kept buffer of 4, 9, lPicked is , 4, 9, so ID 9
                            // matches through , 9, while ID 49 does not match.
                            lModel.setSelected(lPicked != null && lPicked.contains(", " + lJSONObj.getString("ID") + ","));

                            // Default ids are joined with a bare comma, such as 1,2,3, for three
                            // units, which differs from the comma-space a dialog pick writes.
                            if(lPicked == null) mSelectedBusinessUnitId.append(lJSONObj.getString("ID")+",");
                            mBusinessUnitModelList.add(lModel);
                        }
                }
            }
        }
        catch (JSONException e)
        {

        }

    }

    /**
     * The auditor entries sit in the first element of the data array. getJSONArray throws when
     * that element is missing or not an array, and the catch then leaves the previous auditor list
     * in place.
     */
    private void parseData(JSONArray lData)
    {
        if(lData != null)
        {

            try
            {
                JSONArray lJSONArr = lData.getJSONArray(0);
                if(lJSONArr !=null && lJSONArr.length() > 0)
                {
                    mAuditorModelList = new ArrayList<Auditor_Model>();
                    String lPicked = "All".contentEquals(mSelectedAuditorNames) ? null : ", " + mSelectedAuditorId;
                    if(lPicked == null) mSelectedAuditorId = new StringBuffer();
                    for(int i=0;i<lJSONArr.length();i++)
                    {
                        JSONObject lJSONObj = lJSONArr.getJSONObject(i);

                        // Empty objects are skipped. optString gives an empty id or name for a
                        // missing key, so such an auditor is listed with blank values instead of
                        // ending the loop.
                        if(lJSONObj != null && lJSONObj.length()>0)
                        {
                            Auditor_Model lAreaCoachModel= new Auditor_Model();
                            lAreaCoachModel.setlId(lJSONObj.optString("id").toString());
                            lAreaCoachModel.setlName(lJSONObj.optString("name").toString());
                            // Uses the same whole-id match as the business units, so a kept buffer
                            // of 4, 9, ticks only those two auditors.
                            lAreaCoachModel.setSelected(lPicked != null && lPicked.contains(", " + lJSONObj.optString("id") + ","));
                            if(mAuditorModelList != null)
                            {
                                mAuditorModelList.add(lAreaCoachModel);

                            }
                            // As with business units, every loaded auditor id becomes the default
                            // selection, unless a pick was made before.
                            if(lPicked == null) mSelectedAuditorId.append(lJSONObj.optString("id").toString()+",");
                        }
                    }
                }

            }
            catch (Exception e)
            {

            }


        }
    }



    /**
     * Enable auditor check box for select page
     */


    private void fillAuditorCustomDropDown()
    {
        // Same structure as the business-unit dialog, but bound to the auditor lists and
        // dialogAuditor; both dialogs use the dialog_checkbox layout and its view ids.
        dialogAuditor = new Dialog(getActivity());
        dialogAuditor.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAuditor.setContentView(R.layout.dialog_checkbox);
        TextView lHeaderTV = (TextView) dialogAuditor.findViewById(R.id.headerText);

        lHeaderTV.setText("Select Auditors");

        Button lOkButton = (Button)dialogAuditor.findViewById(R.id.okBtn);

        final ListView lActivityListView = (ListView) dialogAuditor
                .findViewById(R.id.customDropDownList);

        final ListView lActivitySearchListView = (ListView) dialogAuditor
                .findViewById(R.id.customDropDownSearchList);

        LinearLayout layout = (LinearLayout)dialogAuditor.findViewById(R.id.searchLayout);

        final EditText lSearchET = (EditText) dialogAuditor.findViewById(R.id.searchET);

        ImageView lCloseIV = (ImageView) dialogAuditor.findViewById(R.id.closeBtn);

        lActivityListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);



        // As in the business-unit dialog, setText triggers the search watcher first, and the lines
        // after it undo its switch to the search list.
        lCloseIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try
                {
                    lSearchET.setText("");
                    mAuditorSearchModel_List = null;
                    lActivitySearchListView.setVisibility(View.GONE);
                    final MultiSelectAuditorSpinnerAdapter adapter = new MultiSelectAuditorSpinnerAdapter(getActivity(),android.R.layout.simple_list_item_1, mAuditorModelList);
                    lActivityListView.setAdapter(adapter);

                    lActivityListView.setVisibility(View.VISIBLE);
                    lActivitySearchListView.setVisibility(View.GONE);
                    dialogAuditor.show();
                }
                catch (Exception e)
                {

                }
            }
        });

        /*
        | ----------------------------------------------------------------------------
        | search functionality in the popup
        | ----------------------------------------------------------------------------
        */

        lSearchET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence c, int arg1, int arg2,
                                      int arg3)
            {


            }

            @Override
            public void beforeTextChanged(CharSequence c, int arg1, int arg2,
                                          int arg3)
            {


            }

            @Override
            public void afterTextChanged(Editable c) {

                mAuditorSearchModel_List  =  performAuditorSearch(lSearchET);
                if(mAuditorSearchModel_List !=null)
                {
                    final MultiSelectAuditorSpinnerAdapter adapter = new MultiSelectAuditorSpinnerAdapter(getActivity(),android.R.layout.simple_list_item_1, mAuditorSearchModel_List);
                    lActivitySearchListView.setAdapter(adapter);
                    dialogAuditor.show();

                    lActivityListView.setVisibility(View.GONE);
                    lActivitySearchListView.setVisibility(View.VISIBLE);


                }



            }
        });


        final MultiSelectAuditorSpinnerAdapter adapter = new MultiSelectAuditorSpinnerAdapter(getActivity(),android.R.layout.simple_list_item_1, mAuditorModelList);
        lActivityListView.setAdapter(adapter);

        dialogAuditor.show();

        // Reads getSelected on the full auditor list. The resulting ids, such as 4, 9, replace the
        // default list of every loaded id, and clearing every tick leaves the label and both
        // buffers empty.
        lOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mAuditorTV.setText("");
                mSelectedAuditorId = new StringBuffer();
                mSelectedAuditorNames = new StringBuffer();
                if(mAuditorModelList != null && mAuditorModelList.size() > 0)
                {
                    for(int i=0;i<mAuditorModelList.size();i++)
                    {
                        if(mAuditorModelList.get(i).getSelected())
                        {


                            mSelectedAuditorNames.append(mAuditorModelList.get(i).getlName());
                            mSelectedAuditorNames.append(", ");

                            mSelectedAuditorId.append(mAuditorModelList.get(i).getlId());
                            mSelectedAuditorId.append(", ");

                        }
                    }

                    if(!TextUtils.isEmpty(mSelectedAuditorNames))
                    {
                        mAuditorTV.setText(mSelectedAuditorNames);
                    }




                }

                dialogAuditor.dismiss();

            }
        });
    }


    /**
     * Same rules as performSearch: a case-insensitive substring match on the name, the full list
     * itself for empty text, and the stored field returned unchanged when text is present but no
     * auditors are loaded.
     */
    private ArrayList<Auditor_Model>  performAuditorSearch(EditText mSearchET)
    {
        try
        {
            if(mSearchET.getText() != null && mSearchET.getText().toString().length() >0)
            {
                String lStrToSearch = mSearchET.getText().toString();
                if(mAuditorModelList !=null && mAuditorModelList.size() > 0)
                {
                    mAuditorSearchModel_List = new ArrayList<Auditor_Model>();
                    for(int i=0;i<mAuditorModelList.size();i++)
                    {
                        Auditor_Model  lModel =  mAuditorModelList.get(i);
                        if(lModel != null)
                        {
                            String lTitle = lModel.getlName();
                            if(!TextUtils.isEmpty(lTitle) )
                            {
                                if(lTitle.toLowerCase().contains(lStrToSearch.toLowerCase()))
                                {
                                    mAuditorSearchModel_List.add(lModel);
                                }

                            }
                        }
                    }
                }
            }
            else
            {
                mAuditorSearchModel_List = mAuditorModelList;
            }

            return  mAuditorSearchModel_List;
        }
        catch (Exception e)
        {

        }


        return null;
    }







    /**
     * Field initialisers run before the views exist, but this listener reads mEndDateTV only when
     * a date is chosen, after onCreateView has set it. The picker's month is zero-based, so one is
     * added: day 5 of month index 2 is written as 5/3/ followed by the year, without zero padding.
     */
    DatePickerDialog.OnDateSetListener startdate = new DatePickerDialog.OnDateSetListener() {


        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth)
        {

            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            int myEndMonth = monthOfYear + 1;
            int myEndYear = year;

            String StartDate = dayOfMonth + "/" + myEndMonth + "/" + myEndYear;
            // With no end date yet, any start is accepted. Otherwise isDateAfter must find the end
            // on or after the new start, and a rejected pick leaves the previous start text in
            // place.
            if (TextUtils.isEmpty(mEndDateTV.getText())) {



                mStartDateTV.setText(dayOfMonth + "/" + myEndMonth + "/" + myEndYear);
            } else {
                String EndDate = mEndDateTV.getText().toString();
                boolean condition = isDateAfter(StartDate, EndDate);

                if (condition) {

                    mStartDateTV.setText(dayOfMonth + "/" + myEndMonth + "/" + myEndYear);
                } else {

                    Utility.showToast("Start Date must be before End Date", mContext);

                }

            }


        }
    };

    /**
     * Mirrors startdate with the roles swapped: the new end is accepted when the start field is
     * empty or the start is on or before it, and the same toast is shown otherwise.
     */
    DatePickerDialog.OnDateSetListener enddate = new DatePickerDialog.OnDateSetListener() {


        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            int myEndMonth = monthOfYear + 1;
            int myEndYear = year;

            String EndDate = dayOfMonth + "/" + myEndMonth + "/" + myEndYear;
            if (TextUtils.isEmpty(mStartDateTV.getText())) {



                mEndDateTV.setText(dayOfMonth + "/" + myEndMonth + "/" + myEndYear);
            } else {
                String StartDate = mStartDateTV.getText().toString();
                boolean condition = isDateAfter(StartDate, EndDate);

                if (condition) {

                    mEndDateTV.setText(dayOfMonth + "/" + myEndMonth + "/" + myEndYear);

                } else {

                    Utility.showToast("Start Date must be before End Date", mContext);
                }

            }





        }
    };

}
