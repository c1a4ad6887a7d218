/*
 * Lets the user pick one business unit through a chain of dependent selection levels, shows the
 * device's current latitude and longitude, and posts the chosen unit's ID with those coordinates
 * to a location-update endpoint. On creation it fetches the list of unit types and builds one row
 * per type. It then loads level 1, and each pick in a row fetches the options for the next row. A
 * pick in the last autocomplete row also fetches that unit's details, which are drawn as key/value
 * rows. Location comes from a Google API client connected in onStart and disconnected in onStop,
 * and each fix is written into the two coordinate TextViews. The ID in mSelectedItem_ID and those
 * TextViews are the state that the update button turns into the posted JSON.
 */
package grc.srtek.com.smartgrc;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import grc.srtek.com.smartgrc.Audit.Model.KEYVALUE_Model;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the Google API connection callback and the fused-location listener, so connection events
 * and location fixes arrive at this same object. All of these callbacks, the click handlers and
 * every AsyncTask onPostExecute run on the main thread, so they read and write the shared fields
 * without locking.
 */
public class UpdateLocation_Fragment extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    View mRootView;
    Context mContext;
    /**
     * mToken is read from the application object and appended as a path segment to every request
     * URL below.
     */
    String mHeader, mToken;
    Typeface mRegularTF, mMediumTF, mBoldTF;

    LinearLayout mMainLayout, mBusinessUnitLayout;
    TextView mLatitude_TV, mLongitude_TV;

    /**
     * Seeded with "Select"/"0" and then appended to by every level response, and never cleared, so
     * mBig_Hashmap maps every title seen at any level to its ID. If a title repeats in a later
     * response, the later ID replaces the earlier one.
     */
    ArrayList<String> mBig_List, mBig_ID_List;
    HashMap<String, String> mBig_Hashmap;

    private ArrayList<KEYVALUE_Model> mOutletDetailsModelList;

    /**
     * "Check" means no unit picked yet, and makeJSONData refuses to build a payload while it holds
     * that value. It is replaced only by an ID other than "0".
     */
    String mSelectedItem_ID = "Check";
    private Location mLocation;

    private LocationManager mLocationManager;
    private LocationRequest mLocationRequest;
    // Google client to interact with Google API
    private GoogleApiClient mGoogleApiClient;
    private LocationListener listener;
    private long UPDATE_INTERVAL = 2 * 1000;  /* 2 secs */
    private long FASTEST_INTERVAL = 2000; /* 2 sec */
    private LocationManager locationManager;

    /**
     * mBU_List and mBU_ID_List hold the unit types in row order, so index j is row j. The mSpinner
     * lists are rebuilt for each level response and stay aligned, with position i in one matching
     * position i in the others.
     */
    ArrayList<String> mBU_List, mBU_ID_List, mSpinner_List, mSpinnerID_List;
    HashMap<String, String> mBU_Hashmap, mSpinner_Hashmap;
    /**
     * Maps a row index to the ID list bound to that row's spinner. The spinner listener then
     * resolves a selected position to an ID without looking up by title.
     */
    HashMap<Integer, ArrayList<String>> mLevelID_Map = new HashMap<Integer, ArrayList<String>>();

    LinearLayout mUpdateLocation_Layout;

    private LinearLayout mDynamicDetailsLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework attaches the returned view itself.
        mRootView = inflater.inflate(R.layout.updatelocation_fragment, container, false);

        // The host activity is later cast to HomeActivity for the toolbar and after a post, so
        // this fragment must run inside a HomeActivity.
        mContext = getActivity();

        //TODO: Instantiate Views
        instantiateViews();

        //TODO: Initialize Google
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(LocationServices.API).build();

        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        //TODO: Get Bundle Data
        if (getArguments() != null)
        {
            // The "Header" argument is kept in mHeader; the toolbar title set below is fixed text.
            mHeader = getArguments().getString("Header");
        }

        //TODO: Get Token
        SmartGRCApplication lApp = (SmartGRCApplication) mContext.getApplicationContext();
        if (lApp != null)
        {
            mToken = lApp.getToken();
        }

        //TODO: Set Header on Toolbar
        HomeActivity lActivity = (HomeActivity) mContext;
        // The toolbar views are static fields on HomeActivity and are null-checked one by one.
        // This screen shows back, title and profile, and hides the no-record view and the
        // assessment, location and filter icons.
        if (lActivity != null)
        {
            if (HomeActivity.mBackIcon != null)
                HomeActivity.mBackIcon.setVisibility(View.VISIBLE);

            if (HomeActivity.mHeaderTV != null) {
                HomeActivity.mHeaderTV.setVisibility(View.VISIBLE);
                HomeActivity.mHeaderTV.setText("smartGRC");
            }

            if (HomeActivity.mProfileIcon != null)
                HomeActivity.mProfileIcon.setVisibility(View.VISIBLE);

            if (HomeActivity.mNoRecordLayout != null)
                HomeActivity.mNoRecordLayout.setVisibility(View.GONE);

            if (HomeActivity.mFinalAssesmentICON != null)
                HomeActivity.mFinalAssesmentICON.setVisibility(View.GONE);

            if (HomeActivity.mLocationIcon != null)
                HomeActivity.mLocationIcon.setVisibility(View.GONE);

            if (HomeActivity.mFilterICON != null)
                HomeActivity.mFilterICON.setVisibility(View.GONE);
        }

        //TODO: HIT FIRST API OF DISTRIBUTOR API
        new AsyncForDistributor().execute();

        // Tapping posts only once a fix exists and a unit is selected. The fetch chain started
        // just above fills the selection rows while the location client fills the coordinates.
        mUpdateLocation_Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // mLocation is set from the last known location or a location update. Until one
                // arrives, tapping asks the user to turn location on instead of posting.
                if (mLocation != null)
                {
                    JSONObject post_data = new JSONObject();
                    post_data = makeJSONData();

                    // makeJSONData returns null, after it has already shown a toast, when nothing
                    // is selected or building fails, so this check only decides whether to post.
                    if (post_data != null && post_data.length() > 0) {
                        new AsyncForPostRequest().execute(String.valueOf(post_data));
                    }
                }else

                    showAlert();

            }
        });

        return mRootView;
    }

    /**
     * Must run right after inflation, before any row is drawn, because drawDynamicBusinessUnit
     * uses these fonts and layouts. The "Select"→"0" seed makes the placeholder resolve to "0",
     * which every selection handler ignores.
     */
    private void instantiateViews() {

        mMainLayout = (LinearLayout) mRootView.findViewById(R.id.MainLayout);
        mLatitude_TV = (TextView) mRootView.findViewById(R.id.Latitude_TV);
        mLongitude_TV = (TextView) mRootView.findViewById(R.id.Longitude_TV);
        mBusinessUnitLayout = (LinearLayout) mRootView.findViewById(R.id.BusinessUnitLayout);
        mUpdateLocation_Layout = (LinearLayout) mRootView.findViewById(R.id.UpdateLocation_Layout);

        mRegularTF = Utility.getRegularFont(mContext);
        mMediumTF = Utility.getMediumFont(mContext);
        mBoldTF = Utility.getBoldFont(mContext);

        mBig_List = new ArrayList<>();
        mBig_ID_List = new ArrayList<>();
        mBig_Hashmap = new HashMap<>();

        mBig_List.add("Select");
        mBig_ID_List.add("0");
        mBig_Hashmap.put("Select", "0");

        mDynamicDetailsLayout = (LinearLayout) mRootView.findViewById(R.id.dynamicDetailLayout);
    }

    /**
     * Example payload:
     * {"ID":"42","terms":[{"Title":"Latitude","Value":"12.97"},{"Title":"Longitude","Value":"77.59"}]}.
     * The values are copied as text from the coordinate TextViews, so they match what the user
     * sees.
     */
    private JSONObject makeJSONData() {

        JSONObject jsonObj = new JSONObject();
        try {
            // Builds the payload only after a real selection has replaced the "Check" default.
            if (mSelectedItem_ID != null & !mSelectedItem_ID.equalsIgnoreCase("Check")) {

                jsonObj.put("ID", mSelectedItem_ID);

                JSONArray jsonArrTerms = new JSONArray();
                //TODO: Data For Latitude
                JSONObject jsonObjectOne = new JSONObject();
                jsonObjectOne.put("Title", "Latitude");
                jsonObjectOne.put("Value", mLatitude_TV.getText().toString());
                //TODO: Data For Longitude
                JSONObject jsonObjectTwo = new JSONObject();
                jsonObjectTwo.put("Title", "Longitude");
                jsonObjectTwo.put("Value", mLongitude_TV.getText().toString());

                jsonArrTerms.put(jsonObjectOne);
                jsonArrTerms.put(jsonObjectTwo);

                jsonObj.put("terms", jsonArrTerms);
            } else {
                // Returning null, rather than an empty object, tells the click handler to skip the
                // post.
                Utility.showToast("Please select to update!", mContext);
                jsonObj = null;
            }
        } catch (JSONException ex) {
            // A JSON build failure also yields null, so nothing is posted.
            jsonObj = null;
        }

        return jsonObj;
    }

    /**
     * Takes the first element of the response data, which is itself the array of unit types, and
     * fills the three mBU collections in response order. A JSONException discards the rest
     * silently and draws no rows.
     */
    private void parseDataDistributor(JSONArray lData) {

        try {
            if (lData != null && lData.length() > 0) {

                JSONArray lJSONArr = lData.getJSONArray(0);
                mBU_List = new ArrayList<>();
                mBU_ID_List = new ArrayList<>();
                mBU_Hashmap = new HashMap<>();

                for (int i = 0; i < lJSONArr.length(); i++) {
                    JSONObject lJSONObj = lJSONArr.getJSONObject(i);

                    mBU_List.add(lJSONObj.getString("Title"));
                    mBU_ID_List.add(lJSONObj.getString("ID"));

                    // Title→ID lookup for the types; a duplicate title keeps the last ID.
                    mBU_Hashmap.put(lJSONObj.getString("Title"), lJSONObj.getString("ID"));
                }

                // Rows are drawn only when the data array is non-empty; otherwise the layout keeps
                // whatever it had.
                drawDynamicBusinessUnit();
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Builds one row per unit type. Each row gets a title, a spinner and an autocomplete field,
     * but only one of the two inputs is attached. Every input is wired to fetch the next row's
     * options when a real item is picked.
     */
    private void drawDynamicBusinessUnit() {
        if (mBU_List != null) {
            mBusinessUnitLayout.setVisibility(View.VISIBLE);

            // BU_Index grows in step with j, so it always equals j. finalBU_Index + 1 below is
            // therefore the next row's index.
            int BU_Index = -1;
            for (int j = 0; j < mBU_List.size(); j++) {
                String lBUName = mBU_List.get(j);
                final String lBU_ID = mBU_ID_List.get(j);
                BU_Index = BU_Index + 1;

                LinearLayout lSecondLayout = new LinearLayout(mContext);
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lSecondLayout.setLayoutParams(lp2);
                lSecondLayout.setOrientation(LinearLayout.VERTICAL);

                //TODO: Create BUNameTV
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                TextView lBUNameTV = new TextView(mContext);
                lBUNameTV.setLayoutParams(lp);
                lBUNameTV.setPadding(10, 26, 10, 10);
                lBUNameTV.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                if (!TextUtils.isEmpty(lBUName))
                    lBUNameTV.setText(lBUName);
                lBUNameTV.setTypeface(mBoldTF);
                lBUNameTV.setTextColor(mContext.getResources().getColor(R.color.dark_TextColor));
                lBUNameTV.setTextSize(13);

                // A row whose name matches this excluded name gets no title, and below it no
                // spinner either, so that row is added empty.
                if (!lBUName.equalsIgnoreCase("HCCB")) {
                    lSecondLayout.addView(lBUNameTV);
                }

                //TODO: Create Spinner
                LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp3.setMargins(0, 30, 0, 0);

                LinearLayout lSpinnerLayout = new LinearLayout(mContext);
                lSpinnerLayout.setLayoutParams(lp3);
                lSpinnerLayout.setOrientation(LinearLayout.HORIZONTAL);
                lSpinnerLayout.setBackgroundResource(R.drawable.edittext_border);
                lSpinnerLayout.setPadding(30, 15, 30, 15);

                LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                final Spinner lBUSpinner = new Spinner(mContext);
                lBUSpinner.setLayoutParams(lp4);
                lBUSpinner.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                // The tag is name_ID, the same key that bindSpinner and bindAutoComplete rebuild
                // from mBU_List and mBU_ID_List to find this widget later.
                lBUSpinner.setTag(lBUName + "_" + lBU_ID);
                lSpinnerLayout.addView(lBUSpinner);

                //TODO: Create AutoCompleteTV
                LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp5.setMargins(0, 30, 0, 0);

                LinearLayout lAutoCompleteLayout = new LinearLayout(mContext);
                lAutoCompleteLayout.setLayoutParams(lp5);
                lAutoCompleteLayout.setOrientation(LinearLayout.HORIZONTAL);
                lAutoCompleteLayout.setBackgroundResource(R.drawable.edittext_border);
                lAutoCompleteLayout.setPadding(30, 0, 30, 0);

                LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                lp6.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                final AutoCompleteTextView lBUAutoComplete_TV = new AutoCompleteTextView(mContext);
                lBUAutoComplete_TV.setLayoutParams(lp6);
                lBUAutoComplete_TV.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                lBUAutoComplete_TV.setTextSize(14);
                lBUAutoComplete_TV.setTag(lBUName + "_" + lBU_ID);
                lBUAutoComplete_TV.setBackground(null);
                lBUAutoComplete_TV.setHint("Enter Value");
                lBUAutoComplete_TV.setTypeface(mMediumTF);
                lAutoCompleteLayout.addView(lBUAutoComplete_TV);

                // "Distributor" and "Outlet" rows take free text with suggestions; other rows use
                // a spinner. Both widgets share one tag, but only the attached one is in the view
                // tree, so findViewWithTag finds that one.
                if (lBUName.equalsIgnoreCase("Distributor")
                        || lBUName.equalsIgnoreCase("Outlet")) {
                    lSecondLayout.addView(lAutoCompleteLayout);
                } else {
                    if (!lBUName.equalsIgnoreCase("HCCB")) {
                        lSecondLayout.addView(lSpinnerLayout);
                    }
                }


                // The last row has no next name, which passes null to parseDataOutlets, so its
                // response binds no widget.
                String lNextBU_Name = null;
                if ((j + 1) < mBU_List.size()) {
                    lNextBU_Name = mBU_List.get(j + 1);
                }

                final String finalLNextBU_Name = lNextBU_Name;
                final int finalBU_Index = BU_Index;
                final int finalJ = j;
                lBUSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // The ID is taken by position from the ID list bound with this level's
                        // adapter.
                        ArrayList<String> lLevelIDs = mLevelID_Map.get(finalJ);
                        // Example: if row 2's list is ["0","17","23"], picking position 2 gives
                        // "23". The title lookup in mBig_Hashmap is used only when no ID list was
                        // stored for this row.
                        String lSelect_BU_ID = (lLevelIDs != null && position >= 0 && position < lLevelIDs.size()) ? lLevelIDs.get(position) : mBig_Hashmap.get(lBUSpinner.getSelectedItem().toString());
                        // Setting an adapter selects position 0, "Select", and fires this
                        // listener. Its ID "0" is ignored here, so binding a row neither changes
                        // the selection nor fetches anything.
                        if (lSelect_BU_ID != null && !lSelect_BU_ID.equalsIgnoreCase("0")) {
                            mSelectedItem_ID = lSelect_BU_ID;
                        }

                        // Fetches the next row's options, with this row's picked ID as the parent,
                        // only while a next row exists.
                        if ((finalJ + 1) < mBU_ID_List.size()) {
                            String lBU_ID = mBU_ID_List.get(finalJ + 1);
                            if (lSelect_BU_ID != null && !lSelect_BU_ID.equalsIgnoreCase("0")) {
                                // The parameters are, in order: the next type's ID, the next row's
                                // index, the parent ID, and the next row's name, which picks
                                // spinner or autocomplete binding.
                                new AsyncForOutlets().execute(lBU_ID, String.valueOf(finalBU_Index + 1), lSelect_BU_ID, finalLNextBU_Name);
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                lBUAutoComplete_TV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View arg1, int pos, long id) {

                        // Resolves the typed text by exact title in mBig_Hashmap, which holds
                        // titles from all levels. Text that does not exactly match a known title
                        // gives null and changes nothing.
                        String lSelect_BU_ID = mBig_Hashmap.get(lBUAutoComplete_TV.getText().toString());
                        if (lSelect_BU_ID != null && !lSelect_BU_ID.equalsIgnoreCase("0")) {
                            mSelectedItem_ID = lSelect_BU_ID;
                        }

                        if ((finalJ + 1) < mBU_ID_List.size()) {
                            String lBU_ID = mBU_ID_List.get(finalJ + 1);
                            if (lSelect_BU_ID != null && !lSelect_BU_ID.equalsIgnoreCase("0")) {
                                new AsyncForOutlets().execute(lBU_ID, String.valueOf(finalBU_Index + 1), lSelect_BU_ID, finalLNextBU_Name);
                            }
                        }

                        if(mBU_List.size() > 0)
                        {
                            // Only the last row's pick fetches the detail rows. It passes
                            // mSelectedItem_ID, the latest non-"0" ID from any row.
                            if(finalJ ==  mBU_ID_List.size() - 1)
                            {
                                new AsyncForOutletsDetails().execute(mSelectedItem_ID);
                            }
                        }

                    }
                });


                mBusinessUnitLayout.addView(lSecondLayout);
            }

            // Index 1 requires at least two unit types. Row 0 is never fetched. Row 1 is loaded
            // with parent ID "1" and next name "Zone", so its response is bound to a spinner.
            String BUTypeID = mBU_ID_List.get(1);
            new AsyncForOutlets().execute(BUTypeID, String.valueOf(1), "1", "Zone");

        } else {
            mBusinessUnitLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the details area from mOutletDetailsModelList, with one horizontal key/value row per
     * model and a divider between rows. With no list, the area is hidden.
     */
    private void setDynamic() {

        if(mOutletDetailsModelList!= null)
        {
            // Clears the previous unit's rows first, so a second lookup replaces the details
            // instead of appending to them.
            mDynamicDetailsLayout.removeAllViews();
            mDynamicDetailsLayout.setVisibility(View.VISIBLE);
            String lTermName = null;
            String lTermValue = null;
            for (int j = 0; j < mOutletDetailsModelList.size(); j++) {

                KEYVALUE_Model lModel = mOutletDetailsModelList.get(j);
                // A null model stops drawing there, keeping the rows already added.
                if (lModel == null)
                    return;

                lTermName = lModel.getKey();
                lTermValue = lModel.getValue();

                //TODO: Create Dynamic Layout
                LinearLayout lLayout = new LinearLayout(mContext);
                LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lLayout.setGravity(Gravity.CENTER);
                lLayout.setLayoutParams(lp0);
                lLayout.setOrientation(LinearLayout.VERTICAL);

                //TODO: Create Vertical Layout
                LinearLayout lLayoutVertical = new LinearLayout(mContext);
                // Weights 4 and 6 with zero width split the row 40% key, 60% value.
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 4.0f);
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 6.0f);
                lLayoutVertical.setGravity(Gravity.CENTER);
                lLayoutVertical.setLayoutParams(lp0);
                lLayoutVertical.setPadding(40, 30, 40, 30);
                lLayoutVertical.setOrientation(LinearLayout.HORIZONTAL);


                //TODO: TermName
                TextView lTermNameTV = new TextView(mContext);
                lTermNameTV.setLayoutParams(lp1);
                lTermNameTV.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                if (!TextUtils.isEmpty(lTermName))
                    lTermNameTV.setText(lTermName);
                lTermNameTV.setTypeface(mRegularTF);
                lTermNameTV.setTextColor(mContext.getResources().getColor(R.color.dark_TextColor));
                lTermNameTV.setTextSize(12);

                lLayoutVertical.addView(lTermNameTV);

                //TODO: TermValue
                TextView lTermValueTV = new TextView(mContext);
                lTermValueTV.setLayoutParams(lp2);
                lTermValueTV.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                if (!TextUtils.isEmpty(lTermValue))
                    lTermValueTV.setText(lTermValue);
                lTermValueTV.setTypeface(mMediumTF);
                lTermValueTV.setTextColor(mContext.getResources().getColor(R.color.dark_TextColor));
                lTermValueTV.setTextSize(13);

                lLayoutVertical.addView(lTermValueTV);

                lLayout.addView(lLayoutVertical);

                //TODO: Create Divider
                View lDivider = new View(mContext);
                LinearLayout.LayoutParams lpDivider = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                lpDivider.setMargins(10, 5, 10, 5);
                lDivider.setLayoutParams(lpDivider);
                lDivider.setBackgroundColor(Color.BLACK);

                mDynamicDetailsLayout.addView(lLayout);

                // The divider is added only between rows, never after the last one.
                if (j != mOutletDetailsModelList.size() - 1) {

                    mDynamicDetailsLayout.addView(lDivider);
                }
            }
        }else
        {
            mDynamicDetailsLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Flattens each object's "terms" array into key/value models in response order, then redraws.
     */
    private void parseDataOutletDetails(JSONArray lData) {

        if (lData != null) {

            if (lData != null) {
                try {
                    mOutletDetailsModelList = new ArrayList<>();
                    for (int i = 0; i < lData.length(); i++) {

                        JSONObject lObj = lData.optJSONObject(i);
                        if (lObj != null) {

                            // getJSONArray throws when "terms" is missing. The catch then skips
                            // setDynamic, leaving the previous details on screen.
                            JSONArray ltermsArr = lObj.getJSONArray("terms");
                            if (ltermsArr != null) {

                                for (int j = 0; j < ltermsArr.length(); j++) {

                                    JSONObject lTermsObj = ltermsArr.optJSONObject(j);
                                    if (lTermsObj != null) {

                                        // optString yields "" for a missing Title or Value, and
                                        // setDynamic leaves such text views blank.
                                        String lkey = lTermsObj.optString("Title");
                                        String lvalue = lTermsObj.optString("Value");

                                        KEYVALUE_Model lModel = new KEYVALUE_Model();
                                        lModel.setKey(lkey);
                                        lModel.setValue(lvalue);
                                        mOutletDetailsModelList.add(lModel);
                                    }
                                }
                            }
                        }
                    }

                    setDynamic();
                } catch (Exception e) {

                }

            }

        }
    }

    /**
     * Rebuilds the current level's lists, always starting with "Select"/"0" so position 0 is the
     * placeholder, and also adds every item to the mBig collections. It then binds the widget of
     * row BU_Index.
     */
    private void parseDataOutlets(JSONArray lData, String BU_Index, String NextBU_Name) {

        try {
            mSpinner_List = new ArrayList<>();
            mSpinnerID_List = new ArrayList<>();
            mSpinner_Hashmap = new HashMap<>();

            mSpinner_List.add("Select");
            mSpinnerID_List.add("0");
            mSpinner_Hashmap.put("Select", "0");

            if (lData != null && lData.length() > 0) {

                for (int i = 0; i < lData.length(); i++) {
                    JSONObject lJSONObj = lData.optJSONObject(i);
                    String lTitle = null;
                    if (lJSONObj != null) {
                        lTitle = lJSONObj.optString("Title");

                        // Titles are trimmed so exact-match lookups from the autocomplete text do
                        // not fail on padding.
                        if (!TextUtils.isEmpty(lTitle))
                            lTitle = lTitle.trim();

                        mSpinner_List.add(lTitle);
                        mSpinnerID_List.add(lJSONObj.getString("ID"));
                        mSpinner_Hashmap.put(lTitle, lJSONObj.getString("ID"));

                        mBig_List.add(lTitle);
                        mBig_ID_List.add(lJSONObj.getString("ID"));
                        mBig_Hashmap.put(lTitle, lJSONObj.getString("ID"));

                    }
                }
            }

            // If the response is empty, binding still runs, with only "Select" in the list.
            if (NextBU_Name != null) {
                // NextBU_Name is the name of row BU_Index itself. The same names that chose the
                // attached widget in drawDynamicBusinessUnit choose the binding here, so the cast
                // in each bind method matches the widget.
                if (NextBU_Name.equalsIgnoreCase("Distributor")
                        || NextBU_Name.equalsIgnoreCase("Outlet")) {

                    bindAutoComplete(BU_Index);

                } else {

                    bindSpinner(BU_Index);
                }

            }

        } catch (JSONException e) {
        }
    }


    /**
     * Attaches the current level's list to row BU_Index's spinner and records that level's ID list
     * so the spinner listener can map positions to IDs.
     */
    private void bindSpinner(String BU_Index) {

        if (mSpinner_List != null && mSpinner_List.size() > 0) {

            ArrayAdapter adapter = new ArrayAdapter(mContext, R.layout.spinner_header_layout, mSpinner_List);
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);

            // Rebuilds the name_ID tag of row BU_Index to find its spinner in the view tree.
            Spinner lSpn = (Spinner) mRootView.findViewWithTag(mBU_List.get(Integer.parseInt(BU_Index)) +
                    "_" + mBU_ID_List.get(Integer.parseInt(BU_Index)));

            lSpn.setAdapter(adapter);
            // mSpinnerID_List is a new list on each parse, so the stored list stays tied to this
            // adapter even after later levels load.
            mLevelID_Map.put(Integer.parseInt(BU_Index), mSpinnerID_List);

        }

    }

    UpdateLocation_AutoComplete_Adapter adapter;

    /**
     * Gives row BU_Index's autocomplete field the current level's titles as suggestions. The
     * picked title is later mapped to an ID through mBig_Hashmap, not through a per-level ID list.
     */
    private void bindAutoComplete(String BU_Index) {

        if (mSpinner_List != null && mSpinner_List.size() > 0) {

            AutoCompleteTextView lAutoComp = (AutoCompleteTextView) mRootView.findViewWithTag(mBU_List.get(Integer.parseInt(BU_Index)) +
                    "_" + mBU_ID_List.get(Integer.parseInt(BU_Index)));

            adapter = new UpdateLocation_AutoComplete_Adapter(mContext, R.layout.activity_main, mSpinner_List);

            // Clears any earlier text so a stale title from a previous parent is not left in the
            // field.
            lAutoComp.setText("");
            // Threshold 1 shows suggestions after the first typed character.
            lAutoComp.setThreshold(1);
            lAutoComp.setAdapter(adapter);

        }

    }

    /**
     * Fetches all unit types with a loader shown. Its result feeds parseDataDistributor, which
     * starts the whole selection chain.
     */
    private class AsyncForDistributor extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {

            String result = null;
            try {

                // URL shape: base + "/api/GRCAudit/" + endpoint + "/" + token. Any exception
                // leaves result null, so onPostExecute does nothing beyond hiding the loader.
                result = Utility.getDataWithoutToken(Constant.sURL + "/api/GRCAudit/" + Constant.mGetAllBusinessUnitType +
                        "/" + mToken);
            } catch (Exception e) {

            }

            return result;
        }

        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);

            // A reply equal to "Unable to connect" shows a snackbar instead of being parsed. A
            // null or empty reply is ignored.
            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {

                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            }

            if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {

                JSONArray lData = Utility.parseWebResponseAndGetDataArr(result, mContext);

                parseDataDistributor(lData);

            }
        }
    }

    /**
     * Fetches the options of one level for a given parent ID and hands them to parseDataOutlets
     * with the row index and name it was started with.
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

            String result = null;
            try {
                // These fields are set on the background thread and read in onPostExecute;
                // AsyncTask makes them visible there.
                BU_Index = params[1];
                NextBU_Name = params[3];

                // URL shape: .../endpoint/token/typeID/parentID, for example .../token/5/17 for
                // type 5 under parent 17.
                result = Utility.getDataWithoutToken(Constant.sURL + "/api/GRCAudit/" + Constant.mGetAllBusinessUnitBasedOnType +
                        "/" + mToken + "/" + params[0] + "/" + params[2]);

            } catch (Exception e) {

            }

            return result;
        }

        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);

            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {

                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            }

            if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {

                JSONArray lData = Utility.parseWebResponseAndGetDataArr(result, mContext);

                parseDataOutlets(lData, BU_Index, NextBU_Name);

            }
        }
    }

    /**
     * Fetches the detail terms of one unit, by the ID in params[0], and passes them to
     * parseDataOutletDetails.
     */
    private class AsyncForOutletsDetails extends AsyncTask<String, Integer, String> {

        String BU_Index;
        String NextBU_Name;

        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {

            String result = null;
            try {

                // This request uses the "/api/GRC/" path, not "/api/GRCAudit/" like the other
                // three.
                result = Utility.getDataWithoutToken(Constant.sURL + "/api/GRC/" + Constant.mgetBusinessUnitDetails +
                        "/" + mToken + "/" + params[0]);

            } catch (Exception e) {

            }

            return result;
        }

        protected void onPostExecute(String result) {
            Utility.dismissLoader(mContext);

            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {

                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            }

            if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {

                JSONArray lData = Utility.parseWebResponseAndGetDataArr(result, mContext);

                parseDataOutletDetails(lData);

            }
        }
    }

    /**
     * Posts the JSON string in params[0] and interprets the reply's "Success" and "Message"
     * fields.
     */
    private class AsyncForPostRequest extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... params) {

            String JsonDATA = params[0];

            String result = null;
            URL url;
            try {
                // new URL can throw MalformedURLException, an IOException; the catch then leaves
                // result null, and nothing but the loader dismissal happens.
                url = new URL(Constant.sURL + "/api/GRCAudit/" + Constant.mUpdateLocation + "/" + mToken);
                result = Utility.postDataWithoutToken(String.valueOf(url), JsonDATA);
            } catch (IOException e) {
            }

            return result;
        }

        protected void onPostExecute(String result) {

            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("Unable to connect")) {

                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            }

            if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {

                try {
                    if (!TextUtils.isEmpty(result)) {

                        JSONObject lJSonObj = new JSONObject(result);
                        if (lJSonObj != null) {
                            // optString turns a boolean true into "true", so the string
                            // comparisons below work for either form.
                            String lStatus = lJSonObj.optString("Success");
                            String lMsg = lJSonObj.optString("Message");

                            if (!TextUtils.isEmpty(lStatus) && lStatus.equalsIgnoreCase("false")) {
                                Utility.showToast(lMsg, mContext);

                                // A failure whose message contains "expired" closes the host
                                // activity and runs the expired-session logout.
                                if (!TextUtils.isEmpty(lMsg) && lMsg.toLowerCase().contains("expired")) {
                                    HomeActivity lActivity = (HomeActivity) mContext;
                                    if (lActivity != null) {
                                        lActivity.finish();
                                    }

                                    Utility.logOutExpired(mContext);
                                }

                            } else if (!TextUtils.isEmpty(lStatus) && lStatus.equalsIgnoreCase("true")) {
                                // On success the message is shown and this fragment is popped,
                                // returning to the previous screen.
                                Utility.showToast(lMsg, mContext);

                                HomeActivity lActivity = (HomeActivity) mContext;

                                //TODO: Call Back on Previous Screen
                                Utility.popFragment(lActivity);

                            }

                        }
                    }

                } catch (Exception e) {
                }
            }

            // The loader is dismissed last, after every branch, including an empty or failed
            // reply.
            Utility.dismissLoader(mContext);

        }
    }

    /**
     * Runs after connect() in onStart succeeds, and only with fine or coarse location permission;
     * without it mLocation stays null and a tap shows the alert.
     */
    @Override
    public void onConnected(Bundle bundle) {

        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // Registers this fragment for location updates before reading the last known fix.
            startLocationUpdates();

            // Whether this fix is null decides the branch below; a later update can still arrive
            // through onLocationChanged.
            mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

            // Note that this can be NULL if last location isn't already known.
            if (mLocation == null) {
                // Begin polling for new location updates.
                startLocationUpdates();
            }
            // With no fix the user is prompted to enable location. With one, it is pushed through
            // onLocationChanged so the TextViews fill right away.
            if (mLocation == null) {
                showAlert();
            } else {
                onLocationChanged(mLocation);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i("ContentValues", "Connection Suspended");
        // Reconnects at once after a suspension; onConnected then runs again and re-requests
        // updates.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i("ContentValues", "Connection failed. Error: " + connectionResult.getErrorCode());
    }

    /**
     * The client is built in onCreateView, which runs before onStart, and each start reconnects
     * it.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Disconnecting on stop ends location delivery while the fragment is off screen.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Builds a high-accuracy request and subscribes this fragment, only when either location
     * permission is granted.
     */
    protected void startLocationUpdates() {
        // Create the location request
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Request location updates
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            Log.d("reque", "--->>>>");
        }
    }


    @Override
    public void onLocationChanged(Location location) {

        // mLocation and the TextViews are updated together. The posted payload reads these
        // TextViews.
        mLocation = location;
        // String.valueOf on a double gives text such as "12.9716", which makeJSONData later sends
        // unchanged.
        mLatitude_TV.setText(String.valueOf(location.getLatitude()));
        mLongitude_TV.setText(String.valueOf(location.getLongitude()));

        LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());

    }

    /**
     * Shows the enable-location dialog when neither GPS nor the network provider is on, then
     * returns a fresh read of the same check.
     */
    private boolean checkLocation() {
        if (!isLocationEnabled())
            showAlert();
        return isLocationEnabled();
    }


    /**
     * A non-blocking dialog. "Location Settings" opens the system location settings screen, and
     * "Cancel" only closes the dialog.
     */
    private void showAlert() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setTitle("Enable Location")
                .setMessage("Your Locations Settings is set to 'Off'.\nPlease Enable Location to " +
                        "use this app")
                .setPositiveButton("Location Settings", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        // Opens the system screen where providers are toggled. A fix only arrives
                        // through the listener after the user returns.
                        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(myIntent);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {

                    }
                });
        dialog.show();
    }


    /**
     * True when either the GPS or the network provider is enabled. It re-fetches the system
     * LocationManager on each call.
     */
    private boolean isLocationEnabled() {
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

}
