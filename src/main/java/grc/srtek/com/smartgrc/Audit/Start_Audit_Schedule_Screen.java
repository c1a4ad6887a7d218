/*
 * Shows the dashboard home layout as the start screen for a scheduled audit and sets the shared
 * HomeActivity header for it. onCreateView inflates the layout, reads the token and user ID from
 * the application object, then hides the back icon, shows the "smartGRC" title and profile icon,
 * and hides the no-record, location and filter widgets. The token and user ID are only kept in
 * fields.
 */
package grc.srtek.com.smartgrc.Audit;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import grc.srtek.com.smartgrc.HomeActivity;
import grc.srtek.com.smartgrc.R;
import grc.srtek.com.smartgrc.SmartGRCApplication;

public class Start_Audit_Schedule_Screen extends Fragment {

    Context mContext;
    View mRootView;
    String mHeader;
    LinearLayout mMainLayout;
    /**
     * mUserName holds the value of getUserID, not a display name.
     */
    String mToken,mUserName;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.dashboard_home_fragment, container, false);
        mContext = getActivity();

        // Called after the inflate so any lookups it makes can use mRootView.
        instantiateViews();

        SmartGRCApplication lApp = (SmartGRCApplication)mContext.getApplicationContext();
        if(lApp!=null)
        {
            mToken = lApp.getToken();
            mUserName = lApp.getUserID();
        }

        // Requires a HomeActivity host; unlike the attachment and task screens, the back icon is
        // hidden here, so this screen shows no back control.
        HomeActivity lActivity = (HomeActivity)mContext;
        if(lActivity != null)
        {
            if(HomeActivity.mBackIcon != null)
            {
                HomeActivity.mBackIcon.setVisibility(View.GONE);
            }
            if(HomeActivity.mHeaderTV != null)
            {
                HomeActivity.mHeaderTV.setVisibility(View.VISIBLE);
                HomeActivity.mHeaderTV.setText("smartGRC");
            }
            if(HomeActivity.mProfileIcon != null)
            {
                HomeActivity.mProfileIcon.setVisibility(View.VISIBLE);
            }

            if(HomeActivity.mNoRecordLayout!=null)
            {
                HomeActivity.mNoRecordLayout.setVisibility(View.GONE);
            }

            if(HomeActivity.mLocationIcon!=null)
            {
                HomeActivity.mLocationIcon.setVisibility(View.GONE);
            }

            if(lActivity !=null)
            {
                if(HomeActivity.mFilterICON!=null)
                {
                    HomeActivity.mFilterICON.setVisibility(View.GONE);
                }
            }

        }

        return mRootView;
    }

    private void instantiateViews()
    {
        try
        {

        }
        catch (Exception e)
        {

        }
    }


}
