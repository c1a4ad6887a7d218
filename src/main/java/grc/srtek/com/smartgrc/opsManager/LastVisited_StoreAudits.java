/*
 * Shows store-audit counts for a chosen date range, set of business units and set of auditors, and
 * opens drill-down screens from those counts. On view creation it sets up the shared HomeActivity
 * header, reads the token and user id from the application, wires the listeners and starts two
 * background loads that fill the business-unit and auditor models and preset the selected-id
 * buffers to every loaded id. Two date pickers keep the from date on or before the to date, and
 * two multi-select dialogs with name search rebuild the id and name buffers from each model's
 * selected flag. Search or Overview posts a JSON body built from these fields; parseSearchData
 * writes the returned name/value rows into the count views and then either reveals the results or
 * opens Audit_Overview with the returned sync key. Each count view opens a fragment that receives
 * the same dates and selected ids as arguments.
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
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state sits in instance fields, so the anonymous listeners, the dialogs and the AsyncTask
 * callbacks read and write the same selections, dates and model lists rather than copies passed
 * between them.
 */
public class LastVisited_StoreAudits extends Fragment {

    HomeActivity mParentActivity;
    Context mContext;
    View mRootView;

    /**
     * The first list is filled by parseData from the auditor response. The second holds either the
     * filtered subset from the last search keystroke or a reference to the full list when the
     * search text is empty, and is set to null when the dialog's close icon is tapped.
     */
    ArrayList<Auditor_Model> mAuditorModelList,mAuditorSearchModel_List;
    /**
     * The count views are written only by parseSearchData. The two date views hold day/month/year
     * text without zero padding, written by the date listeners, and mStoreSpinner and mAuditorTV
     * are plain text views that open the selection dialogs and show the chosen names.
     */
    TextView mAuditClosedCountTV, mObservationTotalCountTV, mReceivedActionPlanCountTV,
            mNotreceivedActionPlanCountLayout, mOpenTV, mClosedTV, mPendingTV, mFromDateTV, mToDateTV, mSearchTV, mStoreSpinner, mLastVisitOverviewTV;
    TextView mTotalAuditsTV, mCompleteAuditsTV, mopenAuditsTV;
    LinearLayout mAuditStatusCountLayout, mTotalObservationsLayout, mReceivedLayout, mNotReceivedLayout, mResultLayout;
    /**
     * Both come from SmartGRCApplication in onCreateView and form part of every request URL; they
     * stay null if the application object is null.
     */
    String mToken, mUserId;
    /**
     * The id buffers are what requests and drill-down arguments carry. Before any choice they hold
     * every loaded id, each followed by ",", for example "3,7,". After OK in a dialog they hold
     * only the ticked ids, each followed by ", ", so ticking ids 3 and 7 gives "3, 7, ". The name
     * buffers start as "All" and are shown in the two trigger views.
     */
    StringBuffer mSelectedBusinessUnitId, mSelectedBusinessUnitNames, mSelectedAuditorId, mSelectedAuditorNames;
    ArrayList<String> mBusinessUnitList;
    HashMap<String, String> mBusinessUnitHashMapList;
    /**
     * The first list is the full business-unit model list built by parseDataOutlets; the second is
     * the search subset or full-list reference produced by performSearch, handled like the auditor
     * pair.
     */
    ArrayList<BusinessUnitModel> mBusinessUnitModelList, mUsersSearch_LogActivity_Model_List;
    /**
     * Held in fields so the listeners created inside the fill methods can show and dismiss them;
     * each tap on a trigger view builds a new dialog.
     */
    Dialog dialogMulti,dialogAuditor;
    TextView mAuditorTV;
    /**
     * The first field is set to "Search" or "Overview" by whichever button sent the request, and
     * parseSearchData reads it after the response arrives to decide what to do with the result.
     * The second holds the SYN_KEY value of the latest response.
     */
    String mlastVisitOverviewSTR,mAsyncKey;

    /**
     * Order matters here: mRootView must be inflated before instantiateViews looks views up in it,
     * and mContext must be set before the application lookup and the listeners that use it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.lastvisited_storeaudits, container, false);
        mContext = getActivity();
        // The cast requires the hosting activity to be a HomeActivity; any other host throws
        // ClassCastException here, before the view is returned.
        mParentActivity = (HomeActivity) mContext;

        // The header views are static fields on HomeActivity and each may be null, so each one is
        // checked on its own. Back, title and profile are shown, while the no-record, location and
        // filter views are hidden.
        if(mParentActivity!=null){

            if(HomeActivity.mBackIcon!=null){
                HomeActivity.mBackIcon.setVisibility(View.VISIBLE);
            }
            if(HomeActivity.mHeaderTV!=null){
                HomeActivity.mHeaderTV.setVisibility(View.VISIBLE);
                HomeActivity.mHeaderTV.setText("smartGRC");
            }
            if(HomeActivity.mProfileIcon!=null){
                HomeActivity.mProfileIcon.setVisibility(View.VISIBLE);
            }
            if(HomeActivity.mNoRecordLayout!=null){
                HomeActivity.mNoRecordLayout.setVisibility(View.GONE);
            }
            if(HomeActivity.mLocationIcon!=null){
                HomeActivity.mLocationIcon.setVisibility(View.GONE);
            }
            if(HomeActivity.mFilterICON!=null){
                HomeActivity.mFilterICON.setVisibility(View.GONE);
            }
        }

        SmartGRCApplication lApp = (SmartGRCApplication) mContext.getApplicationContext();
        if (lApp != null) {
            mToken = lApp.getToken();
            mUserId = lApp.getUserID();
        }

        // Every listener below dereferences the view fields, so the views must be looked up first;
        // this call also hides the result layout until a Search response arrives.
        instantiateViews();
        // Each buffer is created only when null, so a second onCreateView on the same fragment
        // instance keeps the ids and names chosen earlier instead of resetting them to "All".
        if (mSelectedAuditorId == null) {
            mSelectedAuditorId = new StringBuffer();
        }
        if (mSelectedBusinessUnitId == null) {
            mSelectedBusinessUnitId = new StringBuffer();
        }
        if (mSelectedBusinessUnitNames == null) {
            mSelectedBusinessUnitNames = new StringBuffer();
            mSelectedBusinessUnitNames.append("All");
        }
        if (mSelectedAuditorNames == null) {
            mSelectedAuditorNames = new StringBuffer();
            mSelectedAuditorNames.append("All");
        }

        mAuditorTV.setText(mSelectedAuditorNames);
        mStoreSpinner.setText(mSelectedBusinessUnitNames);

        // Each picker opens on today's date and clears any error on the field; the startdate
        // listener decides whether the picked value is kept.
        mFromDateTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mFromDateTV.setError(null);
                Calendar calendar = Calendar.getInstance();
                int yy = calendar.get(Calendar.YEAR);
                int mm = calendar.get(Calendar.MONTH);
                int dd = calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog lDatePickerDialog = new DatePickerDialog(getActivity(), startdate, yy, mm, dd);
                lDatePickerDialog.show();
            }
        });

        // Mirrors the from-date picker but hands the result to enddate, which checks it against
        // the current from date.
        mToDateTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mToDateTV.setError(null);
                Calendar calendar = Calendar.getInstance();
                int yy = calendar.get(Calendar.YEAR);
                int mm = calendar.get(Calendar.MONTH);
                int dd = calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog lDatePickerDialog = new DatePickerDialog(getActivity(), enddate, yy, mm, dd);
                lDatePickerDialog.show();
            }
        });

        // Search needs both dates and a non-empty business-unit text. The text starts as "All" and
        // only becomes empty when OK is pressed in the unit dialog with nothing ticked, because
        // the OK handler clears it and writes names back only when some were chosen.
        if (mSearchTV != null) {

            mSearchTV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    try {

                        mlastVisitOverviewSTR="Search";

                        if (!TextUtils.isEmpty(mFromDateTV.getText())) {

                            if (!TextUtils.isEmpty(mToDateTV.getText())) {

                                if (mStoreSpinner != null && mStoreSpinner.getText()!=null && !TextUtils.isEmpty(mStoreSpinner.getText().toString())) {

                                    // createJSON returns null if building the body throws, and
                                    // that null is what the task receives as params[0].
                                    new AsyncForData().execute(createJSON());
                                } else {
                                    Utility.showToast("Please select business unit", mContext);
                                }
                            } else {
                                Utility.showToast("Please select to date", mContext);
                            }

                        } else {
                            Utility.showToast("Please select from date", mContext);
                        }

                    } catch (Exception e) {

                    }
                }
            });
        }

        if (mStoreSpinner != null) {

            mStoreSpinner.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    try {
                        fillCustomDropDown();
                    } catch (Exception e) {

                    }
                }
            });
        }

        if (mAuditorTV != null) {

            mAuditorTV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    try {
                        fillAuditorCustomDropDown();

                    } catch (Exception e) {

                    }
                }
            });
        }

        // Overview checks only the two dates and skips the business-unit check that Search
        // applies; the response handling differs through mlastVisitOverviewSTR.
        if (mLastVisitOverviewTV != null) {

            mLastVisitOverviewTV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    try {
                        mlastVisitOverviewSTR="Overview";

                        if (!TextUtils.isEmpty(mFromDateTV.getText())) {

                            if (!TextUtils.isEmpty(mToDateTV.getText())) {
                                new AsyncForData().execute(createJSON());
                            } else {
                                Utility.showToast("Please select to date", mContext);
                            }

                        } else {
                            Utility.showToast("Please select from date", mContext);
                        }

                    } catch (Exception e) {

                    }
                }
            });
        }
        if (mTotalAuditsTV != null) {

            mTotalAuditsTV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                }
            });
        }

        if (mCompleteAuditsTV != null) {

            mCompleteAuditsTV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                }
            });
        }

        if (mopenAuditsTV != null) {

            mopenAuditsTV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                }
            });
        }

        // The drill-down opens only when the closed-audit count view shows text, which
        // parseSearchData supplies from the AUDIT STATUS row.
        mAuditStatusCountLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {

                    String lAuditClosedCount = mAuditClosedCountTV.getText().toString();
                    if (!TextUtils.isEmpty(lAuditClosedCount)) {
                        openAuditStatus_Drill();
                    }

                } catch (Exception e) {

                }
            }
        });

        // An empty type string is passed so the observation drill-down receives no single status,
        // unlike the Open, Closed and Pending taps below.
        mTotalObservationsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {

                    String lTotalObservation = mObservationTotalCountTV.getText().toString();
                    if (!TextUtils.isEmpty(lTotalObservation)) {
                        openObservationStatus_Drill("");
                    }

                } catch (Exception e) {

                }
            }
        });

        // Unlike the other count taps, the received and not-received layouts open without checking
        // whether their count views hold any text.
        mReceivedLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {

                    openReceivedLayout("received");

                } catch (Exception e) {

                }
            }
        });

        mNotReceivedLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    openReceivedLayout("notreceived");
                } catch (Exception e) {

                }
            }
        });

        // Each of the three status counts opens the same observation drill-down with its own type
        // string, and only when that count view has text.
        mOpenTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {

                    String lOpen = mOpenTV.getText().toString();
                    if (!TextUtils.isEmpty(lOpen)) {
                        openObservationStatus_Drill("Open");
                    }

                } catch (Exception e) {

                }
            }
        });

        mClosedTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {

                    String lClosed = mClosedTV.getText().toString();
                    if (!TextUtils.isEmpty(lClosed)) {
                        openObservationStatus_Drill("Closed");
                    }

                } catch (Exception e) {

                }
            }
        });

        mPendingTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {

                    String lPending = mPendingTV.getText().toString();
                    if (!TextUtils.isEmpty(lPending)) {
                        openObservationStatus_Drill("Pending");
                    }

                } catch (Exception e) {

                }
            }
        });

        // Both loads run on every view creation. Until they finish, the business-unit and auditor
        // model lists stay null, so the dialogs opened before then have nothing to list.
        new AsyncForOutlets().execute("");
        new AsyncForAreaCoachListing().execute("");


        return mRootView;
    }

    /**
     * Builds a fresh auditor dialog on each tap, using the same dialog_checkbox layout as the
     * business-unit dialog. It has two lists, the full one and the search one, and only one of
     * them is visible at a time. The search list holds the very same Auditor_Model instances, not
     * copies, so the OK handler can scan only mAuditorModelList and still see selected flags on
     * items reached through the search.
     */
    private void fillAuditorCustomDropDown(){

        dialogAuditor = new Dialog(getActivity());
        dialogAuditor.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAuditor.setContentView(R.layout.dialog_checkbox);
        TextView lHeaderTV = (TextView) dialogAuditor.findViewById(R.id.headerText);
        lHeaderTV.setText("Select Auditors");
        Button lOkButton = (Button) dialogAuditor.findViewById(R.id.okBtn);
        final ListView lActivityListView = (ListView) dialogAuditor.findViewById(R.id.customDropDownList);
        final ListView lActivitySearchListView = (ListView) dialogAuditor.findViewById(R.id.customDropDownSearchList);
        final LinearLayout layout = (LinearLayout) dialogAuditor.findViewById(R.id.searchLayout);
        final EditText lSearchET = (EditText) dialogAuditor.findViewById(R.id.searchET);
        final ImageView lCloseIV = (ImageView) dialogAuditor.findViewById(R.id.closeBtn);
        lActivityListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // Clearing the text fires afterTextChanged at once, which points the search field at the
        // full list and makes the search list visible. The lines that follow then null the search
        // field and switch back to the full list view, so the final state is the unfiltered list.
        lCloseIV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    lSearchET.setText("");
                    mAuditorSearchModel_List = null;
                    lActivitySearchListView.setVisibility(View.GONE);
                    MultiSelectAuditorSpinnerAdapter adapter = new MultiSelectAuditorSpinnerAdapter(getActivity(), android.R.layout.simple_list_item_1, mAuditorModelList);
                    lActivityListView.setAdapter(adapter);
                    lActivityListView.setVisibility(View.VISIBLE);
                    lActivitySearchListView.setVisibility(View.GONE);
                    dialogAuditor.show();
                } catch (Exception e) {

                }
            }
        });


        lSearchET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence c, int start, int before, int count) {


            }

            @Override
            public void beforeTextChanged(CharSequence c, int start, int count,
                                          int after) {


            }

            @Override
            public void afterTextChanged(Editable c) {

                // Each edit filters the list again. A null result, for example empty text while
                // the auditors have not loaded, leaves both lists as they were.
                mAuditorSearchModel_List = performAuditorSearch(lSearchET);
                if (mAuditorSearchModel_List != null) {

                    MultiSelectAuditorSpinnerAdapter adapter = new MultiSelectAuditorSpinnerAdapter(getActivity(), android.R.layout.simple_list_item_1, mAuditorSearchModel_List);
                    lActivitySearchListView.setAdapter(adapter);
                    dialogAuditor.show();
                    lActivityListView.setVisibility(View.GONE);
                    lActivitySearchListView.setVisibility(View.VISIBLE);
                }

            }
        });

        // This is the initial view of the dialog: the full auditor list in multiple-choice mode,
        // with the search list still hidden.
        final MultiSelectAuditorSpinnerAdapter adapter = new MultiSelectAuditorSpinnerAdapter(getActivity(), android.R.layout.simple_list_item_1, mAuditorModelList);
        lActivityListView.setAdapter(adapter);
        dialogAuditor.show();

        // The buffers are replaced, not appended to, so each OK reflects only the current ticks.
        // Ticking auditors with ids 3 and 7 gives ids "3, 7, ". With nothing ticked, or with no
        // list loaded, both buffers stay empty and the trigger view is left blank.
        lOkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mAuditorTV.setText("");
                mSelectedAuditorId = new StringBuffer();
                mSelectedAuditorNames = new StringBuffer();
                if (mAuditorModelList != null && mAuditorModelList.size()>0) {

                    for (int i = 0; i < mAuditorModelList.size(); i++) {


                        if (mAuditorModelList.get(i).getSelected()) {
                            mSelectedAuditorNames.append(mAuditorModelList.get(i).getlName());
                            mSelectedAuditorNames.append(", ");

                            mSelectedAuditorId.append(mAuditorModelList.get(i).getlId());
                            mSelectedAuditorId.append(", ");
                        }

                    }
                    if (!TextUtils.isEmpty(mSelectedAuditorNames)) {
                        mAuditorTV.setText(mSelectedAuditorNames);
                    }
                }


                dialogAuditor.dismiss();
            }
        });


    }

    /**
     * Matching is a case-insensitive substring test on the model name, so the query "ONE" matches
     * "Auditor One". Null models and empty names are skipped. Empty text returns the full list
     * itself rather than a filtered copy. The result is also stored in mAuditorSearchModel_List,
     * and an exception returns null.
     */
    private ArrayList<Auditor_Model> performAuditorSearch(EditText mSearchET) {
        ArrayList<Auditor_Model> lSearch_Model_List = null;
        try {
            if (mSearchET.getText() != null && mSearchET.getText().toString().length() > 0) {

                String lStrToSearch = mSearchET.getText().toString();

                if (mAuditorModelList != null && mAuditorModelList.size() > 0) {

                    mAuditorSearchModel_List = new ArrayList<Auditor_Model>();

                    for (int i = 0; i < mAuditorModelList.size(); i++) {

                        Auditor_Model lModel = mAuditorModelList.get(i);
                        String lTitle = "";
                        if (lModel != null) {

                            lTitle = lModel.getlName();

                            if (!TextUtils.isEmpty(lTitle)) {

                                if (lTitle.toLowerCase().contains(lStrToSearch.toLowerCase())) {
                                    mAuditorSearchModel_List.add(lModel);
                                }
                            }
                        }
                    }
                }
            } else {
                // Empty search text means no filter, so the field points at the full list itself
                // and any flag change through it affects the original models.
                mAuditorSearchModel_List = mAuditorModelList;
            }
            lSearch_Model_List = mAuditorSearchModel_List;
        } catch (Exception e) {

        }
        return lSearch_Model_List;
    }



    DatePickerDialog.OnDateSetListener startdate = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // DatePicker months are zero-based, so monthOfYear 2 becomes 3 and day 5 becomes
            // "5/3/" followed by the year, with no zero padding, matching the d/M/yyyy pattern in
            // isDateAfter.
            int lMnth = monthOfYear + 1;
            String StartDate = "" + dayOfMonth + "/" + lMnth
                    + "/" + year;
            String EndDate = "";
            // With no to date yet there is nothing to compare, so the pick is accepted. Otherwise
            // it is kept only if isDateAfter confirms it is on or before the to date; a rejected
            // pick leaves the earlier text in place and shows a toast.
            if (TextUtils.isEmpty(mToDateTV.getText())) {
                mFromDateTV.setText(dayOfMonth + "/" + lMnth
                        + "/" + year);
            } else {

                EndDate = mToDateTV.getText().toString();

                if (isDateAfter(StartDate, EndDate) != false) {
                    mFromDateTV.setText(dayOfMonth + "/" + lMnth + "/" + year);
                } else {
                    Utility.showToast("Start Date must be before End Date", mContext);
                }
            }
        }
    };

    /**
     * Mirror of startdate for the upper bound. The new pick is compared against the current from
     * date, and the field is written only when the from date is empty or falls on or before the
     * pick.
     */
    DatePickerDialog.OnDateSetListener enddate = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            String StartDate = "";
            int lMnth = monthOfYear + 1;
            String EndDate = "" + dayOfMonth + "/" + lMnth
                    + "/" + year;

            if (TextUtils.isEmpty(mFromDateTV.getText())) {
                mToDateTV.setText(dayOfMonth + "/" + lMnth
                        + "/" + year);
            } else {

                StartDate = mFromDateTV.getText().toString();
                if (isDateAfter(StartDate, EndDate) != false) {
                    mToDateTV.setText(dayOfMonth + "/"
                            + lMnth + "/" + year);
                } else {
                Utility.showToast("Start Date must be before End Date", mContext);

                }
            }
        }
    };

    /**
     * Parses both strings with the same day/month/year pattern and compares the resulting Date
     * values. For example, start day 10 of month 3 against end day 2 of month 4 of the same year
     * gives true, and equal strings also give true. Any parse failure, such as an empty string,
     * returns false, so the calling listeners reject the pick.
     */
    public static boolean isDateAfter(String startDate, String endDate) {
        try {
            String myFormatString = "d/M/yyyy";
            SimpleDateFormat df = new SimpleDateFormat(myFormatString);
            Date date1 = df.parse(endDate);
            Date startingDate = df.parse(startDate);

            // Check if the end date is on or after the start date
            if (date1.after(startingDate) || date1.equals(startingDate))
                return true;
            else
                return false;

        } catch (Exception e) {
            return false;
        }
    }

    Calendar myCalendar = Calendar.getInstance();

    /**
     * Opens the audit-status drill-down with the two dates passed through
     * Utility.parseScheduleDate, converting from the picker's day-first text to a year-first
     * pattern, together with the current id buffers as text.
     */
    private void openAuditStatus_Drill() {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();

        AuditStatus_Drill_Fragment frag = new AuditStatus_Drill_Fragment();
        Bundle args = new Bundle();
        args.putString("StartDate", Utility.parseScheduleDate(mFromDateTV.getText().toString(), "dd/M/yyyy", "yyyy-MM-dd"));
        args.putString("EndDate", Utility.parseScheduleDate(mToDateTV.getText().toString(), "dd/M/yyyy", "yyyy-MM-dd"));
        args.putString("BusinessUnit", mSelectedBusinessUnitId.toString());
        args.putString("Auditor", mSelectedAuditorId.toString());

        frag.setArguments(args);
        // The fragment is added over this one rather than replacing it, so this screen and its
        // field values stay underneath, and Back pops the transaction to return here.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
        fragmentTransaction.add(R.id.containerView, frag, "AuditStatus_Drill_Fragment");
        fragmentTransaction.commit();
    }

    /**
     * Type is "", "Open", "Closed" or "Pending" depending on the tap. The three status counts are
     * copied from their views as text, and a blank view gives an empty string, so the drill-down
     * receives the counts the user is looking at.
     */
    private void openObservationStatus_Drill(String Type) {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        String lOpenStatusCount = "", lClosedStatusCount = "", lPendingApprovalCount = "";
        ObservationStatus_Drill_Fragment frag = new ObservationStatus_Drill_Fragment();
        if (!TextUtils.isEmpty(mOpenTV.getText().toString())) {
            lOpenStatusCount = mOpenTV.getText().toString();
        }
        if (!TextUtils.isEmpty(mClosedTV.getText().toString())) {
            lClosedStatusCount = mClosedTV.getText().toString();
        }
        if (!TextUtils.isEmpty(mPendingTV.getText().toString())) {
            lPendingApprovalCount = mPendingTV.getText().toString();
        }
        Bundle args = new Bundle();
        args.putString("Type", Type);
        args.putString("OpenStatusCount", lOpenStatusCount);
        args.putString("ClosedStatusCount", lClosedStatusCount);
        args.putString("PendingApprovalCount", lPendingApprovalCount);
        args.putString("StartDate", Utility.parseScheduleDate(mFromDateTV.getText().toString(), "dd/M/yyyy", "yyyy-MM-dd"));
        args.putString("EndDate", Utility.parseScheduleDate(mToDateTV.getText().toString(), "dd/M/yyyy", "yyyy-MM-dd"));
        args.putString("BusinessUnit", mSelectedBusinessUnitId.toString());
        args.putString("Auditor", mSelectedAuditorId.toString());

        frag.setArguments(args);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
        fragmentTransaction.add(R.id.containerView, frag, "ObservationStatus_Drill_Fragment");
        fragmentTransaction.commit();
    }

    /**
     * lSelectedTab is "received" or "notreceived" and is passed under mSelected_Tab. The dates and
     * ids travel the same way as in the other drill-downs.
     */
    private void openReceivedLayout(String lSelectedTab) {
        try {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();

            Received_NotReceived_AuditStatud_Fragment frag = new Received_NotReceived_AuditStatud_Fragment();
            Bundle args = new Bundle();
            args.putString("StartDate", Utility.parseScheduleDate(mFromDateTV.getText().toString(), "dd/M/yyyy", "yyyy-MM-dd"));
            args.putString("EndDate", Utility.parseScheduleDate(mToDateTV.getText().toString(), "dd/M/yyyy", "yyyy-MM-dd"));
            args.putString("BusinessUnit", mSelectedBusinessUnitId.toString());
            args.putString("Auditor", mSelectedAuditorId.toString());
            args.putString("mSelected_Tab", lSelectedTab);

            frag.setArguments(args);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
            fragmentTransaction.add(R.id.containerView, frag, "Received_NotReceived_AuditStatud_Fragment");
            fragmentTransaction.commit();
        } catch (Exception e) {

        }
    }

    /**
     * Opens an existing server audit by its sync key. The local audit and creator keys are passed
     * as "0" and the auditor fields as "". lId is the SYN_KEY value of the latest response, or
     * null if it had none.
     */
    private void openOverview(String lId) {
        // Uses the same add-to-back-stack pattern as the drill-downs, so closing the overview
        // returns to this screen.
        try {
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
            fragmentTransaction.add(R.id.containerView, frag, "Audit_Overview");
            fragmentTransaction.commit();
        } catch (Exception e) {

        }
    }

    /**
     * Same design as fillAuditorCustomDropDown, but for business units: the search list shares
     * BusinessUnitModel instances with mBusinessUnitModelList, and the OK handler reads isSelected
     * on the full list.
     */
    private void fillCustomDropDown(){

        dialogMulti = new Dialog(getActivity());
        dialogMulti.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMulti.setContentView(R.layout.dialog_checkbox);
        TextView lHeaderTV = (TextView) dialogMulti.findViewById(R.id.headerText);
        lHeaderTV.setText("Select Business Unit");
        Button lOkButton = (Button) dialogMulti.findViewById(R.id.okBtn);
        final ListView lActivityListView = (ListView) dialogMulti.findViewById(R.id.customDropDownList);
        final ListView lActivitySearchListView = (ListView) dialogMulti.findViewById(R.id.customDropDownSearchList);
        final LinearLayout layout = (LinearLayout) dialogMulti.findViewById(R.id.searchLayout);
        final EditText lSearchET = (EditText) dialogMulti.findViewById(R.id.searchET);
        final ImageView lCloseIV = (ImageView) dialogMulti.findViewById(R.id.closeBtn);
        lActivityListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // As in the auditor dialog, setText("") triggers afterTextChanged first, and the following
        // lines then restore the unfiltered list view.
        lCloseIV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    lSearchET.setText("");
                    mUsersSearch_LogActivity_Model_List = null;
                    lActivitySearchListView.setVisibility(View.GONE);
                    MultiSelectBusinessUnitSpinnerAdapter adapter = new MultiSelectBusinessUnitSpinnerAdapter(getActivity(), android.R.layout.simple_list_item_1, mBusinessUnitModelList);
                    lActivityListView.setAdapter(adapter);
                    lActivityListView.setVisibility(View.VISIBLE);
                    lActivitySearchListView.setVisibility(View.GONE);
                    dialogMulti.show();
                } catch (Exception e) {

                }
            }
        });


        // Each edit refilters through performSearch; a null result leaves the visible list
        // unchanged.
        lSearchET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence c, int start, int before, int count) {


            }

            @Override
            public void beforeTextChanged(CharSequence c, int start, int count,
                                          int after) {


            }

            @Override
            public void afterTextChanged(Editable c) {

                mUsersSearch_LogActivity_Model_List = performSearch(lSearchET);
                if (mUsersSearch_LogActivity_Model_List != null) {

                    MultiSelectBusinessUnitSpinnerAdapter adapter = new MultiSelectBusinessUnitSpinnerAdapter(getActivity(), android.R.layout.simple_list_item_1, mUsersSearch_LogActivity_Model_List);
                    lActivitySearchListView.setAdapter(adapter);
                    dialogMulti.show();
                    lActivityListView.setVisibility(View.GONE);
                    lActivitySearchListView.setVisibility(View.VISIBLE);
                }

            }
        });

        final MultiSelectBusinessUnitSpinnerAdapter adapter = new MultiSelectBusinessUnitSpinnerAdapter(getActivity(), android.R.layout.simple_list_item_1, mBusinessUnitModelList);
        lActivityListView.setAdapter(adapter);
        dialogMulti.show();

        // The store text is cleared first and written back only when some unit is ticked. An empty
        // selection therefore leaves it blank, which the Search button treats as no business unit.
        lOkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mStoreSpinner.setText("");
                mSelectedBusinessUnitId = new StringBuffer();
                mSelectedBusinessUnitNames = new StringBuffer();
                if (mBusinessUnitModelList != null &&  mBusinessUnitModelList.size()>0) {

                    for (int i = 0; i < mBusinessUnitModelList.size(); i++) {


                        if (mBusinessUnitModelList.get(i).isSelected()) {
                            mSelectedBusinessUnitNames.append(mBusinessUnitModelList.get(i).getlName());
                            mSelectedBusinessUnitNames.append(", ");

                            mSelectedBusinessUnitId.append(mBusinessUnitModelList.get(i).getlId());
                            mSelectedBusinessUnitId.append(", ");
                        }

                    }
                    if (!TextUtils.isEmpty(mSelectedBusinessUnitNames)) {
                        mStoreSpinner.setText(mSelectedBusinessUnitNames);
                    }
                }


                dialogMulti.dismiss();
            }
        });

    }

    /**
     * Business-unit version of performAuditorSearch, with the same case-insensitive substring test
     * on getlName. Empty text returns the full list itself, and the result is also stored in
     * mUsersSearch_LogActivity_Model_List.
     */
    private ArrayList<BusinessUnitModel> performSearch(EditText mSearchET) {
        ArrayList<BusinessUnitModel> lSearch_Model_List = null;
        try {
            if (mSearchET.getText() != null && mSearchET.getText().toString().length() > 0) {

                String lStrToSearch = mSearchET.getText().toString();

                if (mBusinessUnitModelList != null && mBusinessUnitModelList.size() > 0) {

                    mUsersSearch_LogActivity_Model_List = new ArrayList<BusinessUnitModel>();

                    for (int i = 0; i < mBusinessUnitModelList.size(); i++) {

                        BusinessUnitModel lModel = mBusinessUnitModelList.get(i);
                        String lTitle = "";
                        if (lModel != null) {

                            lTitle = lModel.getlName();

                            if (!TextUtils.isEmpty(lTitle)) {

                                if (lTitle.toLowerCase().contains(lStrToSearch.toLowerCase())) {
                                    mUsersSearch_LogActivity_Model_List.add(lModel);
                                }
                            }
                        }
                    }
                }
            } else {
                mUsersSearch_LogActivity_Model_List = mBusinessUnitModelList;
            }
            lSearch_Model_List = mUsersSearch_LogActivity_Model_List;
        } catch (Exception e) {

        }
        return lSearch_Model_List;
    }

    /**
     * Every lookup runs against mRootView, so this method must be called after inflation. The
     * field names do not always match the resource ids, so check the id when changing the layout.
     */
    private void instantiateViews() {

        mAuditClosedCountTV = (TextView) mRootView
                .findViewById(R.id.auditClosedCountTV);
        mObservationTotalCountTV = (TextView) mRootView
                .findViewById(R.id.onservationTotalCountTV);

        mReceivedActionPlanCountTV = (TextView) mRootView
                .findViewById(R.id.receivedActionPlanCountTV);

        mNotreceivedActionPlanCountLayout = (TextView) mRootView
                .findViewById(R.id.notreceivedActionPlanCountTV);

        mOpenTV = (TextView) mRootView
                .findViewById(R.id.openStatusCountTV);

        mClosedTV = (TextView) mRootView
                .findViewById(R.id.closedStatusCountTV);

        mPendingTV = (TextView) mRootView
                .findViewById(R.id.pendingapprovalCountTV);

        mFromDateTV = (TextView) mRootView
                .findViewById(R.id.AuditStartDate_TV);

        mToDateTV = (TextView) mRootView
                .findViewById(R.id.AuditEndDate_TV);

        mTotalAuditsTV = (TextView) mRootView
                .findViewById(R.id.TotalcountTV);

        mCompleteAuditsTV = (TextView) mRootView
                .findViewById(R.id.completeAuditCountTV);

        mopenAuditsTV = (TextView) mRootView
                .findViewById(R.id.openAuditsCountTV);

        mSearchTV = (TextView) mRootView
                .findViewById(R.id.searchTV);

        mStoreSpinner = (TextView) mRootView.findViewById(R.id.BusinessUnitSpinner);

        mResultLayout = (LinearLayout) mRootView.findViewById(R.id.resultLayout);

        // Results stay hidden until a Search response arrives; an Overview response keeps them
        // hidden.
        mResultLayout.setVisibility(View.GONE);

        mLastVisitOverviewTV = (TextView) mRootView.findViewById(R.id.overviewTV);

        mAuditStatusCountLayout = (LinearLayout) mRootView
                .findViewById(R.id.auditStatusCountLayout);

        mTotalObservationsLayout = (LinearLayout) mRootView
                .findViewById(R.id.observationCountLayout);

        mReceivedLayout = (LinearLayout) mRootView
                .findViewById(R.id.receivedActionPlanCountLayout);

        mNotReceivedLayout = (LinearLayout) mRootView
                .findViewById(R.id.notreceivedActionPlanCountLayout);

        mAuditorTV = (TextView) mRootView.findViewById(R.id.auditorSpinner);

    }

    /**
     * Builds the request body from the current buffers and date views, with Status always "", for
     * example {"BusinessUnit":"3,7,","StartDate":…,"EndDate":…,"Status":"","Auditor":…}. Any
     * exception returns null.
     */
    private String createJSON() {
        String lJSONDocument = null;
        try {
            JSONObject lMainObj = new JSONObject();
            lMainObj.put("BusinessUnit", mSelectedBusinessUnitId.toString());
            lMainObj.put("StartDate", Utility.parseScheduleDate(mFromDateTV.getText().toString(), "dd/M/yyyy", "yyyy-MM-dd"));
            lMainObj.put("EndDate", Utility.parseScheduleDate(mToDateTV.getText().toString(), "dd/M/yyyy", "yyyy-MM-dd"));
            lMainObj.put("Status", "");
            lMainObj.put("Auditor", mSelectedAuditorId);
            lJSONDocument = lMainObj.toString();
        } catch (Exception e) {
        }
        return lJSONDocument;
    }

    /**
     * Expects the data array's first element to be an array of {Name, Value} rows. Names are
     * matched without regard to case, rows with other names are ignored, and a repeated name
     * overwrites the earlier value. When the outer array is null or empty nothing changes: no
     * views are written and no overview opens.
     */
    private void parseSearchData(JSONArray lData) {
        try {
            if (lData != null && lData.length() > 0) {
                mAsyncKey = null;
                // optJSONArray returns null when the first element is not an array, which skips
                // the row loop but still runs the mode check below.
                JSONArray lArr = lData.optJSONArray(0);
                if (lArr != null && lArr.length() > 0) {
                    for (int i = 0; i < lArr.length(); i++) {
                        JSONObject lJsonObj = lArr.optJSONObject(i);
                        if (lJsonObj != null) {
                            String lName = lJsonObj.optString("Name");
                            String lValue = lJsonObj.optString("Value");
                            if (!TextUtils.isEmpty(lName)) {
                                if (lName.equalsIgnoreCase("Completed")) {
                                    mCompleteAuditsTV.setText(lValue);
                                } else if (lName.equalsIgnoreCase("Pending")) {
                                    mopenAuditsTV.setText(lValue);
                                } else if (lName.equalsIgnoreCase("Scheduled")) {
                                    mTotalAuditsTV.setText(lValue);
                                } else if(lName.equalsIgnoreCase("SYN_KEY")){
                                    // The sync key from this row is what the overview screen
                                    // opens. A response without it leaves no key, not an
                                    // earlier search's.
                                    mAsyncKey = lValue;
                                }  else if (lName.equalsIgnoreCase("AUDIT STATUS")) {
                                    mAuditClosedCountTV.setText(lValue);
                                } else if (lName.equalsIgnoreCase("TOTAL OBSERVATION")) {
                                    mObservationTotalCountTV.setText(lValue);
                                } else if (lName.equalsIgnoreCase("Action Plan Received")) {
                                    mReceivedActionPlanCountTV.setText(lValue);
                                } else if (lName.equalsIgnoreCase("Action Plan Not Received")) {
                                    mNotreceivedActionPlanCountLayout.setText(lValue);
                                } else if (lName.equalsIgnoreCase("OBSERVATION PENDING")) {
                                    mPendingTV.setText(lValue);
                                } else if (lName.equalsIgnoreCase("OBSERVATION CLOSED")) {
                                    mClosedTV.setText(lValue);
                                } else if (lName.equalsIgnoreCase("OBSERVATION OPEN")) {
                                    mOpenTV.setText(lValue);
                                }
                            }
                        }
                    }
                }
                // The count views are written in both modes. Overview then opens Audit_Overview
                // with whatever mAsyncKey holds, possibly null, and hides the results, while
                // Search reveals them.
                if(!TextUtils.isEmpty(mlastVisitOverviewSTR) && mlastVisitOverviewSTR.equalsIgnoreCase("Overview")){
                    openOverview(mAsyncKey);
                    mResultLayout.setVisibility(View.GONE);
                } else {
                    mResultLayout.setVisibility(View.VISIBLE);
                }

            }
        } catch (Exception e) {

        }
    }

    /**
     * Posts the createJSON body to the store-audit schedules endpoint, with the token in the path.
     * The loader is shown before the request and dismissed when it returns.
     */
    private class AsyncForData extends AsyncTask<String, Integer, String> {

        String BU_Index;
        String NextBU_Name;

        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {
            String lResult = null;
            try {
                // Any exception leaves lResult null, and onPostExecute then only dismisses the
                // loader.
                lResult = Utility.postDataWithoutToken(Constant.sURL + "/api/GRC/" + Constant.mgetStoreAuditSchedules + "/" + mToken, params[0]);
            } catch (Exception e) {
            }
            return lResult;
        }

        @Override
        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);
            // A result equal to "Unable to connect", in any case, shows a snackbar instead of
            // being parsed. Any other non-empty text goes through
            // Utility.parseWebResponseAndGetDataArr, and null or empty input does nothing more.
            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            } else if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {
                JSONArray lData = Utility.parseWebResponseAndGetDataArr(result, mContext);
                parseSearchData(lData);
            }
        }
    }

    /**
     * Rebuilds the business-unit list and resets mSelectedBusinessUnitId to every loaded ID, each
     * followed by ",", so until the user presses OK in the unit dialog, requests cover all units,
     * for example "3,7,". Titles are trimmed.
     */
    private void parseDataOutlets(JSONArray lData) {
        try {
            if (lData != null && lData.length() > 0) {
                mBusinessUnitModelList = new ArrayList<BusinessUnitModel>();
                mSelectedBusinessUnitId = new StringBuffer();
                for (int i = 0; i < lData.length(); i++) {
                    BusinessUnitModel lModel = new BusinessUnitModel();
                    JSONObject lJSONObj = lData.optJSONObject(i);
                    if (lJSONObj != null) {

                        // getString throws JSONException when Title or ID is missing. That ends
                        // the loop, and the list keeps only the rows added before the failing one.
                        String lTitle = lJSONObj.getString("Title");
                        if (!TextUtils.isEmpty(lTitle)) {
                            lTitle = lTitle.trim();
                        }
                        lModel.setlName(lTitle);
                        lModel.setlId(lJSONObj.getString("ID"));

                        mSelectedBusinessUnitId.append(lJSONObj.getString("ID") + ",");

                        mBusinessUnitModelList.add(lModel);
                    }
                }
            }
        } catch (JSONException e) {
        }
    }

    private void fillStoreDropDown(){

    }

    /**
     * Loads the business units through a GET whose path carries the token, a fixed type segment
     * and the user id; the result is handled the same way as in AsyncForData.
     */
    private class AsyncForOutlets extends AsyncTask<String, Integer, String> {
        String BU_Index;
        String NextBU_Name;

        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {
            String lResult = null;
            try {
                lResult = Utility.getDataWithoutToken(Constant.sURL + "/api/GRCAudit/" + Constant.mGetAllBusinessUnitBasedOnType + "/" + mToken + "/8/" + mUserId);
            } catch (Exception e) {
            }
            return lResult;
        }

        @Override
        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);
            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            } else if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {
                JSONArray lData = Utility.parseWebResponseAndGetDataArr(result, mContext);
                parseDataOutlets(lData);
            }
        }
    }

    /**
     * Loads the auditor list for the token and user id. Failure handling matches the other two
     * tasks, and the parsed data goes to parseData.
     */
    private class AsyncForAreaCoachListing extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {
            String lResult = null;
            try {
                lResult = Utility.getDataWithoutToken(Constant.sURL + "/api/GRC/getAuditors/" + mToken + "/" + mUserId);
            } catch (Exception e) {

            }
            return lResult;
        }

        @Override
        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);
            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            } else if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {
                JSONArray lData = Utility.parseWebResponseAndGetDataArr(result, mContext);
                parseData(lData);

            }
        }

    }

    /**
     * Takes the first element of the data array as the auditor rows. getJSONArray throws when that
     * element is missing or not an array, and the catch leaves the previous list and buffer in
     * place. optString gives "" for a missing id or name instead of throwing.
     */
    private void parseData(JSONArray data) {
        if (data != null) {
            try {
                JSONArray lJSONArr = data.getJSONArray(0);
                if (lJSONArr != null && lJSONArr.length() > 0) {
                    mAuditorModelList = new ArrayList<Auditor_Model>();
                    mSelectedAuditorId = new StringBuffer();
                    for (int i = 0; i < lJSONArr.length(); i++) {
                        JSONObject lJSONObj = lJSONArr.getJSONObject(i);
                        // Objects with no keys are skipped, so they add neither a model nor an id.
                        if (lJSONObj != null && lJSONObj.length() > 0) {
                            Auditor_Model lAreaCoachModel = new Auditor_Model();
                            lAreaCoachModel.setlId(lJSONObj.optString("id").toString());
                            lAreaCoachModel.setlName(lJSONObj.optString("name").toString());
                            if (mAuditorModelList != null) {
                                mAuditorModelList.add(lAreaCoachModel);
                            }

                            // As with business units, every loaded auditor id is appended with
                            // ",", giving "3,7," for ids 3 and 7, so requests cover all auditors
                            // until the dialog's OK narrows the choice.
                            mSelectedAuditorId.append(lJSONObj.optString("id").toString()+ ",");
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

}
