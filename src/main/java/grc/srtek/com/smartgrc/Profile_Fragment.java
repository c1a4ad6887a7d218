/*
 * Shows the signed-in user's profile and handles logout. onCreateView binds the views, reads the
 * session token from SmartGRCApplication, adjusts the shared HomeActivity header, wires the logout
 * dialog and starts AsyncForProfile. The profile reply passes through
 * Utility.parseWebResponseAndGetDataArr. parseData then fills the name, the designation and the
 * parallel term lists, which setData and setDynamic render as rows. Confirming logout runs
 * AsyncForDeleteToken, and parseDataDeleteToken checks its reply before clearing the stored user
 * and returning to Login_Activity. Both tasks build their URL from Constant.sURL and mToken, so
 * mToken must be set before either starts.
 */
package grc.srtek.com.smartgrc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Profile_Fragment extends Fragment {



    /**
     * Inflated layout. It is set first in onCreateView because instantiateViews looks up views in
     * it and both tasks anchor their snackbar on it.
     */
    View mRootView;
    Context mContext;

    /**
     * Session token copied from SmartGRCApplication; it becomes the last path segment of both web
     * API URLs.
     */
    String mToken;
    /**
     * Filled by parseData from the "Title" and "Profile" terms. They stay null when those terms
     * are absent, and setData then leaves the matching text views untouched.
     */
    String mUsername, mUserDesignation;

    LinearLayout mMainLayout, mProfileListLayout, mLogoutLayout;
    TextView mUserName_TV, mUserDesignation_TV;

    Typeface mRegularTF, mMediumTF;


    /**
     * Parallel lists: the value at index i belongs to the name at index i. They stay null until
     * parseData reaches an array element, and null lists make setDynamic hide the list section.
     */
    ArrayList<String> mTermNameList, mTermValueList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.profile_fragment, container, false);

        // mContext must be set before instantiateViews, which loads the fonts with it.
        mContext = getActivity();

        instantiateViews();

        SmartGRCApplication lApp = (SmartGRCApplication) mContext.getApplicationContext();
        if (lApp != null) {

            mToken = lApp.getToken();

        }

        // The cast requires the fragment to be hosted by HomeActivity. The header views toggled
        // below are static fields of that activity, shared by every screen that touches them.
        HomeActivity lActivity = (HomeActivity) mContext;
        if (lActivity != null) {

            // Profile header: the back arrow and the "smartGRC" title are shown, while the
            // profile, location and final-assessment icons and the no-record view are hidden.
            if(HomeActivity.mBackIcon != null) {
                HomeActivity.mBackIcon.setVisibility(View.VISIBLE);
            }
            if(HomeActivity.mHeaderTV != null) {
                HomeActivity.mHeaderTV.setVisibility(View.VISIBLE);
                HomeActivity.mHeaderTV.setText("smartGRC");
            }
            if(HomeActivity.mProfileIcon != null) {
                HomeActivity.mProfileIcon.setVisibility(View.GONE);
            }
            if(HomeActivity.mNoRecordLayout != null){
                HomeActivity.mNoRecordLayout.setVisibility(View.GONE);
            }
            if(HomeActivity.mLocationIcon != null){
                HomeActivity.mLocationIcon.setVisibility(View.GONE);
            }
            if (HomeActivity.mFinalAssesmentICON != null) {
                HomeActivity.mFinalAssesmentICON.setVisibility(View.GONE);
            }

        }


        //Logout
        if (mLogoutLayout != null) {
            // Logout asks for confirmation first. The dialog is not cancelable, so only Yes or No
            // closes it.
            mLogoutLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

                    alertDialogBuilder.setTitle("Are you sure you want to logout?");

                    alertDialogBuilder
                            .setCancelable(false)
                            .setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            // Yes starts the token deletion. The stored user is
                                            // cleared only after the server confirms, in
                                            // parseDataDeleteToken.
                                            new AsyncForDeleteToken().execute(createTokenObject());

                                        }
                                    })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();

                    alertDialog.show();

                }
            });
        }


        //Call Web API
        new AsyncForProfile().execute(createTokenObject());


        return mRootView;
    }

    /*String Token*/
    private String[] createTokenObject() {
        // Wraps the token as the one-element varargs array that AsyncTask.execute takes; a null
        // mToken gives {null}, not a null array.
        String[] lTokenForWeb = null;
        try {
            lTokenForWeb = new String[]{mToken};
        } catch (Exception e) {
        }
        return lTokenForWeb;
    }

    /**
     * Reads the "Terms" name/value pairs of each array element. The term lists are re-created for
     * every element, so only the last element's terms reach setDynamic. Title and Profile keep
     * whichever value was seen last. Any JSON error, or a null array, stops the whole parse, and
     * setData is then never called. A JSON error shows a toast; a null array, which the reply's
     * own check has already reported, shows none.
     */
    private void parseData(JSONArray lData) {

        try {

            for (int i = 0; i < lData.length(); i++) {


                // Each element must carry a "Terms" array. A missing key throws and ends the parse
                // through the outer catch.
                JSONArray lArrTerms = lData.getJSONObject(i).getJSONArray("Terms");

                mTermNameList = new ArrayList<>();
                mTermValueList = new ArrayList<>();

                for (int j = 0; j < lArrTerms.length(); j++) {

                    JSONObject lJSONObjTerms = lArrTerms.getJSONObject(j);

                    String lName = null;
                    boolean await;
                    // Term keys may be capitalised or lower-case: "Name" is tried first and "name"
                    // after a failure. The while loop runs at most once, and if "name" is also
                    // missing, its exception leaves the whole parse.
                    try {
                        lName = lJSONObjTerms.getString("Name");

                        await = false;
                    } catch (Exception e) {
                        await = true;
                    }

                    while (await) {
                        lName = lJSONObjTerms.getString("name");
                        await = false;
                    }

                    String lValue;
                    // Same fallback for the value: "Value" first, then "value".
                    try {
                        lValue = lJSONObjTerms.getString("Value");

                    } catch (Exception e) {
                        lValue = lJSONObjTerms.getString("value");
                    }

                    // A term with an empty name or an empty value is dropped entirely and produces
                    // no row.
                    if (!TextUtils.isEmpty(lName) && !TextUtils.isEmpty(lValue)) {

                        if (lName.equalsIgnoreCase("Title"))
                            mUsername = lValue;
                        else if (lName.equalsIgnoreCase("Profile"))
                            mUserDesignation = lValue;
                        else {
                            // The "Account" term is shown under the label "Login ID" with its
                            // value kept unchanged, even when that value is the text "null".
                            if (lName.equalsIgnoreCase("Account")) {
                                mTermNameList.add("Login ID");
                                mTermValueList.add(lValue);
                            } else {
                                mTermNameList.add(lName);

                                // A value that is the literal text "null", in any case, is stored
                                // as an empty string, so its row shows a blank value.
                                if (lValue.equalsIgnoreCase("null"))
                                    mTermValueList.add("");
                                else
                                    mTermValueList.add(lValue);
                            }
                        }
                    }
                }
            }

            // Reached only when every element parsed without error; this is the only place the
            // views get filled.
            setData();
        } catch (Exception e) {
            if (lData != null) {
                Utility.showToast("Not able to load profile! Try after sometime.", mContext);
            }
        }

    }

    private void setData() {

        // MainLayout is made visible here, only after a successful parse.
        mMainLayout.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(mUsername))
            mUserName_TV.setText(mUsername);

        if (!TextUtils.isEmpty(mUserDesignation))
            mUserDesignation_TV.setText(mUserDesignation);

        setDynamic();

    }

    private void setDynamic() {

        // Null lists mean the reply had no array elements, so the list section is hidden instead
        // of drawn.
        if (mTermNameList != null) {

            mProfileListLayout.setVisibility(View.VISIBLE);

            for (int j = 0; j < mTermNameList.size(); j++) {

                String lTermName = mTermNameList.get(j);
                String lTermValue = mTermValueList.get(j);

                // "User Type" and "ID" terms, in any case, are not shown. && binds tighter than
                // ||, so a row is drawn when the name is empty or matches neither; parseData never
                // stores an empty name.
                if (TextUtils.isEmpty(lTermName) || !lTermName.equalsIgnoreCase("User Type") && !lTermName.equalsIgnoreCase("ID")) {

                    // Each row is a vertical wrapper around a horizontal line. Both children have
                    // width 0 with weights 4 and 6, so the name gets 40% of the width and the
                    // value 60%.
                    LinearLayout lLayout = new LinearLayout(mContext);
                    LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lLayout.setGravity(Gravity.CENTER);
                    lLayout.setLayoutParams(lp0);
                    lLayout.setOrientation(LinearLayout.VERTICAL);

                    LinearLayout lLayoutVertical = new LinearLayout(mContext);
                    LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 4f);
                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 6f);
                    LinearLayout.LayoutParams lpDivider;
                    lLayoutVertical.setGravity(Gravity.CENTER);
                    lLayoutVertical.setLayoutParams(lp0);
                    // setPadding takes raw pixels, so this 40/30 padding is not scaled for screen
                    // density.
                    lLayoutVertical.setPadding(40, 30, 40, 30);
                    lLayoutVertical.setOrientation(LinearLayout.HORIZONTAL);

                    TextView lTermNameTV = new TextView(mContext);
                    lTermNameTV.setLayoutParams(lp1);
                    lTermNameTV.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    if (!TextUtils.isEmpty(lTermName))
                        lTermNameTV.setText(lTermName);
                    lTermNameTV.setTypeface(mRegularTF);
                    lTermNameTV.setTextColor(mContext.getResources().getColor(R.color.dark_TextColor));
                    // setTextSize(float) is in sp: 12 for the name and 13 for the value.
                    lTermNameTV.setTextSize(12);

                    lLayoutVertical.addView(lTermNameTV);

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


                    // A 1-pixel-high black line with 10/5 pixel margins separates rows.
                    View lDivider = new View(mContext);

                    lpDivider = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    lpDivider.setMargins(10, 5, 10, 5);
                    lDivider.setLayoutParams(lpDivider);
                    lDivider.setBackgroundColor(Color.BLACK);


                    mProfileListLayout.addView(lLayout);

                    // The divider is added unless j is the last list index. For three shown terms
                    // the order is row, divider, row, divider, row.
                    if (j != mTermNameList.size() - 1)
                        mProfileListLayout.addView(lDivider);
                }
            }
        } else
            mProfileListLayout.setVisibility(View.GONE);

    }

    /**
     * Logout reply handling. The "Success" field must contain the substring "true"
     * (case-sensitive). Success deletes the stored user and opens Login_Activity with Registration
     * "False". Any other reply, or a parse error, shows a toast.
     */
    private void parseDataDeleteToken(String lData) {

        // Empty replies and the "Unable to connect" marker are ignored here; the task has already
        // shown a snackbar for the marker.
        if (!TextUtils.isEmpty(lData) && !lData.equalsIgnoreCase("Unable to connect")) {

            try {

                JSONObject lJSONObj = new JSONObject(lData);
                String lSuccess = lJSONObj.getString("Success");

                if (lSuccess.contains("true")) {

                    DBHelper_SmartGRC lDBHelper = new DBHelper_SmartGRC(mContext);
                    if (lDBHelper != null) {
                        lDBHelper.deleteUser();

                        lDBHelper.close();
                    }

                    Utility.showToast("Logged out successfully", mContext);

                    Intent myIntent = new Intent(mContext, Login_Activity.class);
                    myIntent.putExtra("Registration", "False");
                    // NEW_TASK combined with CLEAR_TASK ends the current task, so Back cannot
                    // return to HomeActivity after logout.
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mContext.startActivity(myIntent);

                } else {
                    Utility.showToast("Not able to logout! Try after sometime.", mContext);
                }

            } catch (Exception e) {
                Utility.showToast("Not able to logout! Try after sometime.", mContext);
            }
        }

    }

    private void instantiateViews(){

        // These lookups need mRootView already inflated.
        mMainLayout = (LinearLayout) mRootView.findViewById(R.id.MainLayout);
        mProfileListLayout = (LinearLayout) mRootView.findViewById(R.id.ProfileListLayout);

        mUserName_TV = (TextView) mRootView.findViewById(R.id.UserName_TV);
        mUserDesignation_TV = (TextView) mRootView.findViewById(R.id.UserDesignation_TV);

        mLogoutLayout = (LinearLayout) mRootView.findViewById(R.id.LogoutLayout);

        // Fonts are loaded once here and reused for every row that setDynamic builds.
        mRegularTF = Utility.getRegularFont(mContext);
        mMediumTF = Utility.getMediumFont(mContext);

    }


    /*Async For Profile Details*/
    private class AsyncForProfile extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {

            // The loader is dismissed at the start of onPostExecute on every path.
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... par) {

            // Any exception leaves lGetData null. onPostExecute then skips both branches and only
            // dismisses the loader.
            String lStringURL, lGetData = null;

            try {

                // URL shape: base URL, "/api/GRC/", the user-details segment from Constant, then
                // the token.
                lStringURL = Constant.sURL + "/api/GRC/" + Constant.mUserDetails + "/" + mToken;

                lGetData = Utility.getDataWithoutToken(lStringURL);

            } catch (Exception e) {

            }
            return lGetData;
        }

        @Override
        protected void onPostExecute(String lGetData) {

            Utility.dismissLoader(mContext);

            // A reply equal to "Unable to connect", ignoring case, shows the connectivity
            // snackbar. Any other non-empty reply is treated as the profile payload.
            if (!TextUtils.isEmpty(lGetData) && lGetData.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));
            } else if (!TextUtils.isEmpty(lGetData) && !lGetData.equalsIgnoreCase("Unable to connect")) {
                // Can return null for a rejected reply; parseData then stops without a toast, as
                // its comment describes.
                JSONArray lData = Utility.parseWebResponseAndGetDataArr(lGetData, mContext);
                parseData(lData);
            }
        }
    }

    /*Async For Delete Token*/
    private class AsyncForDeleteToken extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            Utility.setLoader(mContext, "Please wait..");
        }

        @Override
        protected String doInBackground(String... par) {

            String lStringURL, lGetData = null;

            try {

                // Same URL shape as the profile call, with the delete-token segment in place of
                // the user-details one.
                lStringURL = Constant.sURL + "/api/GRC/" + Constant.mDeleteToken + "/" + mToken;

                lGetData = Utility.getDataWithoutToken(lStringURL);

            } catch (Exception e) {

            }
            return lGetData;
        }

        @Override
        protected void onPostExecute(String lGetData) {

            Utility.dismissLoader(mContext);

            if (!TextUtils.isEmpty(lGetData) && lGetData.equalsIgnoreCase("Unable to connect")) {
                Utility.showSnackBar(mRootView, mContext, Utility.getVisibleFragment(mContext));

            } else if (!TextUtils.isEmpty(lGetData) && !lGetData.equalsIgnoreCase("Unable to connect")) {

                parseDataDeleteToken(lGetData.toString());
            }

        }
    }


}
