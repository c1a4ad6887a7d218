/*
 * Hosts the main screen: a header bar of icons over one fragment container, with the signed-in
 * user's details kept in the application object. onCreate turns on crash reporting, binds the
 * header views into public static fields, copies the user id, name and token from the application,
 * and gives each icon a click listener that runs a fragment transaction. On API 23 and up it then
 * asks for any runtime permissions not yet granted. Last, it starts a background profile request.
 * When that request finishes, parseData writes the returned profile terms back to the application
 * and openDashboard shows the dashboard. While the loading overlay is shown, the back button and
 * most icons do nothing.
 */
package grc.srtek.com.smartgrc;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import grc.srtek.com.smartgrc.Audit.Final_Audit_Submission_Fragment;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity {

    Context mContext;
    /**
     * Static, so they are reachable without an activity instance; every onCreate overwrites them
     * with the views of the newest HomeActivity.
     */
    public static ImageView mProfileIcon, mHomeIcon, mLocationIcon, mFilterICON, mFinalAssesmentICON, mBackIcon;
    public static TextView mHeaderTV;
    Typeface mTypeface, mBoldTF;
    public static RelativeLayout mLoadingLayout;
    public static ProgressBar mLoader;
    public static LinearLayout mNoRecordLayout;
    ViewGroup viewgroup;
    /**
     * Request code sent with the single runtime permission request in checkAppPermissions.
     */
    final int REQUEST_PERMISSIONS = 1503;
    String mUserId;
    SmartGRCApplication lApp;
    String mUsername, mToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        // Crashlytics is registered before any other setup, so crashes later in onCreate are
        // reported too.
        final Fabric fabric = new Fabric.Builder(this)
                .kits(new Crashlytics())
                .debuggable(true)
                .build();
        Fabric.with(fabric);
        mContext = this;
        // Must run before the listeners below are attached, because each listener is guarded by a
        // null check on the field this call fills.
        instantiateViews();
        // These cached values may be stale; parseData can overwrite mUserId once the profile
        // response arrives.
        lApp = (SmartGRCApplication) mContext.getApplicationContext();
        if (lApp != null) {
            mUserId = lApp.getUserID();
            mUsername = lApp.getUserName();
            mToken = lApp.getToken();
        }

        if (mBackIcon != null) {
            mBackIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Navigation is blocked only when both the spinner and its overlay are
                        // visible; if either is hidden the tap goes through. AsyncForProfile shows
                        // both, so while the profile loads the tap is ignored. Any exception, such
                        // as a null view, is swallowed.
                        if (mLoader.getVisibility() != View.VISIBLE ||
                                mLoadingLayout.getVisibility() != View.VISIBLE) {
                            Utility.popFragment(HomeActivity.this);
                            mNoRecordLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }

        // Runtime permission checks apply only from API 23; checkSelfPermission and
        // requestPermissions on Activity need that level, and older devices grant permissions at
        // install.
        if (Build.VERSION.SDK_INT >= 23) {
            checkAppPermissions();
        }

        if (mLocationIcon != null) {
            mLocationIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the other icons, this one opens its screen even while the loading
                    // overlay is shown.
                    openUpdateLocation();
                }
            });
        }

        if (mFinalAssesmentICON != null) {
            mFinalAssesmentICON.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (mLoader.getVisibility() != View.VISIBLE ||
                                mLoadingLayout.getVisibility() != View.VISIBLE) {
                            openFinalAssessment();
                            mNoRecordLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }

        if (mProfileIcon != null) {
            mProfileIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (mLoader.getVisibility() != View.VISIBLE ||
                                mLoadingLayout.getVisibility() != View.VISIBLE) {
                            openProfile();
                            mNoRecordLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }

        // The header text and the home icon both lead to the dashboard with no loading gate;
        // openDashboard ignores repeated taps.
        if (mHeaderTV != null) {
            mHeaderTV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        openDashboard();
                    } catch (Exception e) {
                    }
                }
            });
        }

        if (mHomeIcon != null) {
            mHomeIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        openDashboard();
                    } catch (Exception e) {
                    }
                }
            });
        }

        // Started last, after the listeners are in place. The dashboard is opened only from its
        // onPostExecute, so the container stays empty until the request succeeds or fails.
        new AsyncForProfile().execute("");
    }

    /**
     * Replaces whatever is in the container with the location screen and passes the header title
     * in the arguments under "Header". Because the transaction is on the back stack, pressing back
     * restores the previous fragment.
     */
    private void openUpdateLocation() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        UpdateLocation_Fragment frag = new UpdateLocation_Fragment();
        Bundle args = new Bundle();
        args.putString("Header", "Update Location");
        frag.setArguments(args);
        fragmentTransaction.addToBackStack(null);
        // Custom animations affect only the operations added after this call, so this line must
        // stay before replace.
        fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
        fragmentTransaction.replace(R.id.containerView, frag, "UpdateLocation_Fragment").commit();
    }

    /**
     * Same pattern as openUpdateLocation, but it uses the standard open transition instead of the
     * custom slide animations.
     */
    private void openFinalAssessment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Final_Audit_Submission_Fragment frag = new Final_Audit_Submission_Fragment();
        Bundle args = new Bundle();
        args.putString("Header", "Assessment Submission");
        frag.setArguments(args);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.replace(R.id.containerView, frag, "Final_Audit_Submission_Fragment").commit();
    }

    /**
     * Collects every listed permission not yet granted and asks for them all in one system
     * request. For example, if only camera and fine location are missing, params becomes [CAMERA,
     * ACCESS_FINE_LOCATION]. INTERNET and ACCESS_NETWORK_STATE are normal permissions granted at
     * install, so they are usually already present. Any exception is swallowed, and then no
     * request is made.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkAppPermissions() {
        try {
            String lInternet = Manifest.permission.INTERNET;
            String lNetwork = Manifest.permission.ACCESS_NETWORK_STATE;
            String lCall = Manifest.permission.CALL_PHONE;
            String lSMS = Manifest.permission.SEND_SMS;
            String lReceiveSMS = Manifest.permission.RECEIVE_SMS;
            String lReadSMS = Manifest.permission.READ_SMS;
            String lExternal = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            String lReadExternal = Manifest.permission.READ_EXTERNAL_STORAGE;
            String lFineLocation = Manifest.permission.ACCESS_FINE_LOCATION;
            String lCoarseLocation = Manifest.permission.ACCESS_COARSE_LOCATION;
            String lPhoneState = Manifest.permission.READ_PHONE_STATE;
            String lCamera = Manifest.permission.CAMERA;
            int hasCameraPermission = checkSelfPermission(lCamera);
            int hasIntPermission = checkSelfPermission(lInternet);
            int hasNetPermission = checkSelfPermission(lNetwork);
            int hasCallPermission = checkSelfPermission(lCall);
            int hasReadSMSPermission = checkSelfPermission(lReadSMS);
            int hasReciveSMSPermission = checkSelfPermission(lReceiveSMS);
            int hasSMSPermission = checkSelfPermission(lSMS);
            int hasExternalPermission = checkSelfPermission(lExternal);
            int hasReadExternalPermission = checkSelfPermission(lReadExternal);
            int hasFineLocationPermission = checkSelfPermission(lFineLocation);
            int hasCoarseLocationPermission = checkSelfPermission(lCoarseLocation);
            int hasPhoneStatePermission = checkSelfPermission(lPhoneState);

            List<String> permissions = new ArrayList<>();

            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(lCamera);
            }
            if (hasFineLocationPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(lFineLocation);
            }
            if (hasCoarseLocationPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(lCoarseLocation);
            }
            if (hasPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(lPhoneState);
            }
            if (hasIntPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(lInternet);
            }
            if (hasReadSMSPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(lReadSMS);
            }
            if (hasReciveSMSPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(lReceiveSMS);
            }
            if (hasNetPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(lNetwork);
            }

            if (hasCallPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(lCall);
            }
            if (hasSMSPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(lSMS);
            }
            if (hasExternalPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(lExternal);
            }
            if (hasReadExternalPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(lReadExternal);
            }
            // An empty list means everything is already granted, so no dialog is shown.
            if (!permissions.isEmpty()) {
                String[] params = permissions.toArray(new String[permissions.size()]);
                requestPermissions(params, REQUEST_PERMISSIONS);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Binds the header and loading views. If a cast throws, the assignments after it never run and
     * the exception is swallowed, so the later fields keep their old values.
     */
    private void instantiateViews() {
        try {
            mHeaderTV = (TextView) findViewById(R.id.headerText);
            mProfileIcon = (ImageView) findViewById(R.id.profileIcon);
            mBackIcon = (ImageView) findViewById(R.id.backIcon);
            mLocationIcon = (ImageView) findViewById(R.id.updateLocationIcon);
            mFinalAssesmentICON = (ImageView) findViewById(R.id.finalAuditIcon);
            mFilterICON = (ImageView) findViewById(R.id.opsFilterIcon);

            mLoadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
            mLoader = (ProgressBar) findViewById(R.id.loading);
            mNoRecordLayout = (LinearLayout) findViewById(R.id.NoRecordLayout);
            mHomeIcon = (ImageView) findViewById(R.id.homeIcon);

            // The first child of the content frame is the root view of home_activity.
            viewgroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            mTypeface = Utility.getMediumFont(mContext);
            mBoldTF = Utility.getBoldFont(mContext);
            mHeaderTV.setTypeface(mTypeface);
        } catch (Exception e) {
        }
    }

    /**
     * Ignored while the loading overlay is fully shown. If the dashboard is the visible fragment,
     * the user must confirm exit. Otherwise the default behavior pops the last back-stack
     * transaction, or finishes the activity if the stack is empty.
     */
    @Override
    public void onBackPressed() {
        if (mLoader.getVisibility() != View.VISIBLE ||
                mLoadingLayout.getVisibility() != View.VISIBLE) {
            Dashboard_Home_Fragment myFragmentNew = (Dashboard_Home_Fragment)
                    getSupportFragmentManager().findFragmentByTag("Dashboard_Home_Fragment");
            if (myFragmentNew != null && myFragmentNew.isVisible()) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

                // set title
                alertDialogBuilder.setTitle("Do you want to exit?");

                // set dialog message
                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            // finishAffinity closes this activity and the ones below it in the
                            // task that share its affinity.
                            public void onClick(DialogInterface dialog, int id) {
                                // if this button is clicked, close
                                // current activity
                                finishAffinity();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // if this button is clicked, just close
                                // the dialog box and do nothing
                                dialog.cancel();
                            }
                        });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
            } else {
                super.onBackPressed();
                // Hides the no-record message so it does not remain over the fragment that the pop
                // restores.
                mNoRecordLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Adds the dashboard with no back-stack entry, so it is the base layer; later replace
     * transactions remove it, and popping them brings it back. The early return stops duplicate
     * dashboards from piling up on repeated taps.
     */
    private void openDashboard() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            android.support.v4.app.Fragment existing = fm.findFragmentByTag("Dashboard_Home_Fragment");
            // A fragment removed by a back-stack replace can still be found by its tag while it is
            // not added, so isAdded is checked as well.
            if (existing != null && existing.isAdded()) {
                return;
            }
            FragmentTransaction ft = fm.beginTransaction();
            Dashboard_Home_Fragment frag = new Dashboard_Home_Fragment();
            ft.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
            ft.add(R.id.containerView, frag, "Dashboard_Home_Fragment").commit();

        } catch (Exception e) {
        }
    }

    private void openProfile() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Profile_Fragment frag = new Profile_Fragment();
            ft.addToBackStack(null);
            ft.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
            ft.replace(R.id.containerView, frag, "Profile_Fragment").commit();

        } catch (Exception e) {
        }
    }

    /**
     * Shows the loading overlay, fetches the user details on a worker thread, then hides the
     * overlay, stores the parsed terms and opens the dashboard.
     */
    private class AsyncForProfile extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            mLoader.setVisibility(View.VISIBLE);
            mLoadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String lResponse = null;
            try {
                // The token is the last path segment; if mToken is null, string concatenation puts
                // the text "null" into the URL. A thrown exception leaves lResponse null.
                lResponse = Utility.getDataWithoutToken(Constant.sURL + "/api/GRC/" + Constant.mUserDetails + "/" + mToken);
            } catch (Exception localException) {
            }
            return lResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            mLoader.setVisibility(View.GONE);
            mLoadingLayout.setVisibility(View.GONE);
            // A null, empty or "Unable to connect" response (any case) skips parsing, but the
            // dashboard is still opened below.
            if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("Unable to connect")) {
                JSONArray lData = Utility.parseWebResponseAndGetDataArr(result, mContext);
                parseData(lData);
            }
            openDashboard();
        }
    }

    /**
     * Builds {"UserToken": token} and returns it as text. With a null token, org.json's put
     * removes the key, so the result is "{}". If put throws, the method returns an empty string.
     */
    private String createRequestJSON() {
        JSONObject lJSONObject;
        String lRequest = "";
        try {
            lJSONObject = new JSONObject();
            lJSONObject.put("UserToken", mToken);
            lRequest = lJSONObject.toString();
        } catch (Exception e) {
        }
        return lRequest;
    }

    /**
     * Each element of lData carries a "Terms" array of name/value pairs. Only ID, Reporting
     * Manager and User Type are kept, matched in any case. For example, {"Name":"User
     * Type","Value":"Auditor"} leads to setUserType("Auditor"). When a name appears more than
     * once, the last one wins. Pairs with an empty name or value are skipped.
     */
    private void parseData(JSONArray lData) {
        try {
            int lCount = lData.length();
            JSONArray lArrTerms;
            JSONObject lJSONObj, lJSONObjTerms;
            String lName, lValue;
            for (int i = 0; i < lCount; i++) {
                lJSONObj = lData.getJSONObject(i);
                /*Check for Profile data*/
                lArrTerms = lJSONObj.getJSONArray("Terms");
                for (int j = 0; j < lArrTerms.length(); j++) {
                    lJSONObjTerms = lArrTerms.getJSONObject(j);
                    try {
                        // getString throws when the key is missing, which triggers the lower-case
                        // fallback. If that key is also missing, the exception reaches the outer
                        // catch and parsing stops, but values already stored remain.
                        lName = lJSONObjTerms.getString("Name");
                    } catch (Exception e) {
                        lName = lJSONObjTerms.getString("name");
                    }
                    try {
                        lValue = lJSONObjTerms.getString("Value");
                    } catch (Exception e) {
                        lValue = lJSONObjTerms.getString("value");
                    }

                    // Covers the case where the cast in onCreate produced null, so the setters
                    // below have a target.
                    if (lApp == null) {
                        lApp = (SmartGRCApplication) getApplication();
                    }

                    if (!TextUtils.isEmpty(lName) && !TextUtils.isEmpty(lValue)) {

                        if (lName.equalsIgnoreCase("ID")) {
                            mUserId = lValue;
                            lApp.setUserID(mUserId);
                        }
                        if (lName.equalsIgnoreCase("Reporting Manager")) {
                            lApp.setReportingManager(lValue);
                        }
                        if (lName.equalsIgnoreCase("User Type")) {
                            lApp.setUserType(lValue);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A null lData, a missing "Terms" array or a missing key ends parsing here, and the
            // failure is printed only to standard output.
            System.out.print(e);

        }
    }
}
