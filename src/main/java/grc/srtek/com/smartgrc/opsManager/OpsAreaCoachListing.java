/*
 * Shows the auditors returned for the signed-in user as a list of area coaches, and opens an audit
 * listing for the one tapped. onCreateView inflates the layout, reads the token and user id from
 * the application object, sets the shared header icons on HomeActivity, then starts
 * AsyncForAreaCoachListing. The task fetches the list off the UI thread, and its onPostExecute
 * hands the parsed Data array to parseData. parseData fills mAreaCoachModelList and calls
 * setDataToLayout, which shows either the list or HomeActivity's no-record layout. The item click
 * listener reads that same list by position, so its indexes must match the adapter's rows.
 */
package grc.srtek.com.smartgrc.opsManager;

import android.content.Context;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import grc.srtek.com.smartgrc.Constant;
import grc.srtek.com.smartgrc.HomeActivity;
import grc.srtek.com.smartgrc.R;
import grc.srtek.com.smartgrc.SmartGRCApplication;
import grc.srtek.com.smartgrc.Utility;
import grc.srtek.com.smartgrc.model.AreaCoachModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpsAreaCoachListing extends Fragment
{
    Context mContext;
    View mRootView;
    /**
     * Both are set from the application object before the task starts and go straight into the
     * request path; if the application cast gives null they stay null and the URL contains the
     * text "null".
     */
    String mToken,mUserId;
    Typeface mBoldTF, mRegularTF,mMediumTF;
    Button mHomeImgButton, mHomeButton;
    LinearLayout mMainLayout;
    ListView mAreaCoachLV;
    AreaCoachModel mAreaCoachModel;
    /**
     * Rebuilt by parseData on every load; the adapter and the click listener both read this one
     * instance, so a row position is also an index into it.
     */
    ArrayList<AreaCoachModel> mAreaCoachModelList;
    String mHeader;
    String mJSON = "{\"Success\":true,\"Message\":\"\",\"Data\":[[{\"loginName\":\"i:0#.w|devdomain\\\\sample_auditor\",\"Profile\":null,\"email\":\"auditor@company.example\",\"phoneNumber\":null,\"reportingManager\":null,\"businessUnit\":{\"LanguageCultureCode\":null,\"LanguageCulture\":null,\"businessUnitType\":null,\"parentBusinessUnit\":null,\"status\":0,\"process\":null,\"VendorCode\":null,\"SplitParent\":0,\"SplitDate\":\"\\/Date(-62135596800000)\\/\",\"StoreManager\":null,\"id\":0,\"name\":null,\"term\":null,\"isDirty\":false},\"department\":{\"id\":0,\"name\":null,\"term\":null,\"isDirty\":false},\"assignedBusinessUnit\":null,\"userType\":0,\"userRole\":{\"roleMaster\":null,\"user\":null,\"id\":0,\"name\":null,\"term\":null,\"isDirty\":false},\"rate\":0,\"status\":0,\"skills\":null,\"controlTasks\":null,\"risks\":null,\"auditActions\":null,\"activity\":null,\"iDRActivity\":null,\"AuditSurveyActivity\":null,\"PeerReviewActivity\":null,\"OEMActivity\":null,\"getDelegationData\":null,\"id\":124,\"name\":\"sample_auditor\",\"term\":[{\"title\":\"Name\",\"typeDisplayName\":null,\"internalName\":\"Title\",\"value\":\"sample_auditor\",\"type\":2,\"hidden\":false,\"termID\":null,\"ReadOnly\":false,\"IsLookupId\":true},{\"title\":\"E-Mail\",\"typeDisplayName\":null,\"internalName\":\"EMail\",\"value\":\"auditor@company.example\",\"type\":2,\"hidden\":false,\"termID\":null,\"ReadOnly\":false,\"IsLookupId\":true},{\"title\":\"Account\",\"typeDisplayName\":null,\"internalName\":\"Name\",\"value\":\"i:0#.w|devdomain\\\\sample_auditor\",\"type\":2,\"hidden\":false,\"termID\":null,\"ReadOnly\":false,\"IsLookupId\":true},{\"title\":\"ID\",\"typeDisplayName\":null,\"internalName\":\"ID\",\"value\":\"124\",\"type\":5,\"hidden\":false,\"termID\":null,\"ReadOnly\":false,\"IsLookupId\":true},{\"title\":\"Modified\",\"typeDisplayName\":null,\"internalName\":\"Modified\",\"value\":\"6/4/2019 11:30:55 AM\",\"type\":4,\"hidden\":false,\"termID\":null,\"ReadOnly\":false,\"IsLookupId\":true},{\"title\":\"Created\",\"typeDisplayName\":null,\"internalName\":\"Created\",\"value\":\"8/31/2018 5:01:32 PM\",\"type\":4,\"hidden\":false,\"termID\":null,\"ReadOnly\":false,\"IsLookupId\":true}],\"isDirty\":false}]]}";

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate (R.layout.ops_areacoach_listing,container,false);
        mContext = getActivity();
        instantiateViews();
        SmartGRCApplication lApp = (SmartGRCApplication)mContext.getApplicationContext();
        if (lApp != null)
        {
            mToken = lApp.getToken();
            mUserId = lApp.getUserID();
        }
        // The header widgets are static fields on HomeActivity shared by all screens, so each one
        // is null-checked and set here to the state this screen needs. The cast throws if the host
        // is not a HomeActivity.
        HomeActivity lActivity = (HomeActivity)mContext;
        if (lActivity != null)
        {
            if (HomeActivity.mBackIcon != null)
                HomeActivity.mBackIcon.setVisibility(View.VISIBLE);

            if (HomeActivity.mHeaderTV != null)
            {
                HomeActivity.mHeaderTV.setVisibility(View.VISIBLE);
                HomeActivity.mHeaderTV.setText("smartGRC");
            }
            if (HomeActivity.mProfileIcon != null)
                HomeActivity.mProfileIcon.setVisibility(View.VISIBLE);
            if (HomeActivity.mNoRecordLayout != null)
                HomeActivity.mNoRecordLayout.setVisibility(View.GONE);

            if (HomeActivity.mLocationIcon != null)
                HomeActivity.mLocationIcon.setVisibility(View.GONE);
            if (HomeActivity.mFinalAssesmentICON != null)
                HomeActivity.mFinalAssesmentICON.setVisibility(View.GONE);
            if (HomeActivity.mFilterICON != null)
                HomeActivity.mFilterICON.setVisibility(View.GONE);
        }
        // The task runs asynchronously and delivers results later on the UI thread, so the
        // listener below is attached before any rows exist. The empty-string argument is never
        // read by doInBackground.
        new AsyncForAreaCoachListing().execute("");
        if (mAreaCoachLV != null)
        {
            mAreaCoachLV.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id)
                {
                    // The tapped coach's id and name are passed as arguments to the next screen.
                    // It replaces this one in containerView and is put on the back stack, so Back
                    // returns here.
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    OpsAuditListing frag = new OpsAuditListing();
                    Bundle args = new Bundle();
                    args.putString("AreaCoachId", mAreaCoachModelList.get(pos).getId());
                    args.putString("AreaCoachName", mAreaCoachModelList.get(pos).getName());
                    frag.setArguments(args);
                    fragmentTransaction.addToBackStack(null);
                    // Custom animations apply only to operations added after this call, so it must
                    // stay before replace.
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.exit_right);
                    fragmentTransaction.replace(R.id.containerView, frag, "OpsAuditListing").commit();
                }
            });
        }


        return  mRootView;
    }
    /**
     * Must run after mRootView is inflated and mContext is set, because the view lookups use the
     * root view and the font loads use the context.
     */
    private void instantiateViews()
    {
        mMainLayout = (LinearLayout) this.mRootView.findViewById(R.id.MainLayout);
        mAreaCoachLV = (ListView) this.mRootView.findViewById(R.id.areaCoachList);
        mHomeButton = (Button) this.mRootView.findViewById(R.id.homeBtn);
        mHomeImgButton =  (Button) this.mRootView.findViewById(R.id.homeBtnImg);
        mMediumTF = Utility.getMediumFont(mContext);
        mBoldTF = Utility.getBoldFont(mContext);
        mRegularTF = Utility.getRegularFont(mContext);
    }

    private class AsyncForAreaCoachListing extends AsyncTask<String, Integer, String>
    {
        @Override
        protected void onPreExecute ()
        {
            // The loader stays up until onPostExecute dismisses it, whatever the outcome.
            Utility.setLoader(mContext,"Please wait..");
        }

        @Override
        protected String doInBackground(String... params)
        {
            // Any exception from the request is caught and leaves this null.
            String response = null;
            try
            {
                // The token and user id are appended as path segments, for example sURL +
                // "/api/GRC/getAuditors/abc/7" for token "abc" and user id "7".
                response = Utility.getDataWithoutToken(Constant.sURL  +"/api/GRC/getAuditors/"+mToken+"/"+mUserId);
            }
            catch (Exception e){}
            return response;
        }

        @Override
        protected void onPostExecute(String result)
        {
            Utility.dismissLoader(mContext);
            // There are three outcomes. The text "Unable to connect" (any case) shows a snackbar.
            // Any other non-empty text is parsed. A null or empty result matches neither branch,
            // so only the loader is dismissed and the screen is left as it was.
            if ((!TextUtils.isEmpty(result)) && (result.equalsIgnoreCase("Unable to connect")))
                Utility.showSnackBar(mRootView,mContext, Utility.getVisibleFragment(mContext));
            else if ((!TextUtils.isEmpty(result)) && (!result.equalsIgnoreCase("Unable to connect")))
            {
                // The parsed Data array goes to parseData, which does nothing when it is null, so
                // setDataToLayout is not called then either.
                JSONArray lData = Utility.parseWebResponseAndGetDataArr(result, mContext);
                parseData(lData);
            }
        }
    }

    private void parseData(JSONArray lData)
    {
        if (lData != null)
        {
            try
            {
                // Data is an array of arrays, and only the first inner array holds the coaches. If
                // Data is empty, getJSONArray(0) throws and the catch shows the no-record layout.
                mAreaCoachModelList = new ArrayList<AreaCoachModel>();
                JSONArray lJSONArr = lData.getJSONArray(0);
                JSONObject lJSONObj;
                AreaCoachModel lAreaCoachModel;
                if (lJSONArr != null && lJSONArr.length() > 0)
                {
                    // The list is cleared on every load, so an empty inner array leaves it empty
                    // and setDataToLayout shows the no-record layout.
                    for (int i=0; i<lJSONArr.length(); i++)
                    {
                        lJSONObj = lJSONArr.optJSONObject(i);
                        // Null or empty entries are skipped, so list positions count only the
                        // coaches actually added.
                        if (lJSONObj != null && lJSONObj.length() > 0)
                        {
                            lAreaCoachModel = new AreaCoachModel();
                            // optString returns "" for a missing key and turns a numeric value
                            // into text, so "id": 124 becomes "124".
                            lAreaCoachModel.setEmail(lJSONObj.optString("email").toString());
                            lAreaCoachModel.setId(lJSONObj.optString("id").toString());
                            lAreaCoachModel.setName(lJSONObj.optString("name").toString());
                            if (mAreaCoachModelList != null)
                                mAreaCoachModelList.add(lAreaCoachModel);
                        }
                    }
                }
                setDataToLayout();
            }
            catch (Exception e)
            {
                // Rendering still runs after a parse error, so any coaches added before the
                // exception are shown, or the no-record layout if there are none.
                setDataToLayout();
            }
        }
    }

    private void setDataToLayout()
    {
        try
        {
            // The list is non-null whenever parseData has run, so the empty check is what picks
            // between the list and the no-record layout.
            if (mAreaCoachModelList != null && mAreaCoachModelList.size() > 0)
            {
                mAreaCoachLV.setVisibility(View.VISIBLE);
                // A new adapter is built on every load, wrapping the same list instance the click
                // listener indexes.
                OpsAreaCoachArrayAdapter mAdapter = new OpsAreaCoachArrayAdapter(getActivity(), mAreaCoachModelList);
                mAreaCoachLV.setAdapter(mAdapter);
                HomeActivity lActivity = (HomeActivity)mContext;
                if (lActivity != null)
                    HomeActivity.mNoRecordLayout.setVisibility(View.GONE);
            }
            else
            {
                mAreaCoachLV.setVisibility(View.GONE);
                HomeActivity lActivity = (HomeActivity)mContext;
                if (lActivity != null)
                    HomeActivity.mNoRecordLayout.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e){}
    }
}
