/*
 * Shows an ops submenu with two entries, each opening a report screen. onCreateView inflates the
 * layout, looks up the two entry layouts, sets HomeActivity's shared header views and attaches
 * click listeners. Each listener replaces the container's content with its report fragment and
 * puts the change on the back stack, so back returns to this menu.
 */
package grc.srtek.com.smartgrc.opsManager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import grc.srtek.com.smartgrc.HomeActivity;
import grc.srtek.com.smartgrc.R;

public class Submenu_OPS extends Fragment {
    View mRootView;
    LinearLayout mLeastScoredReportLayout,mlastVisitedStoreLayout;
    Context mContext;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.submenu_ops, container, false);
        mContext =  getActivity();

        instantiateViews();

        // The header views are static fields on HomeActivity, so they are changed through the
        // class after the cast.
        HomeActivity lActivity=(HomeActivity)mContext;
        if(lActivity!=null)
        {
            if(HomeActivity.mBackIcon!=null)
                HomeActivity.mBackIcon.setVisibility(View.VISIBLE);

            if(HomeActivity.mHeaderTV!=null)
            {
                HomeActivity.mHeaderTV.setVisibility(View.VISIBLE);
                HomeActivity.mHeaderTV.setText("smartGRC");
            }

            if(HomeActivity.mProfileIcon!=null)
                HomeActivity.mProfileIcon.setVisibility(View.VISIBLE);

            if(HomeActivity.mNoRecordLayout!=null)
                HomeActivity.mNoRecordLayout.setVisibility(View.GONE);

            if(HomeActivity.mLocationIcon!=null)
                HomeActivity.mLocationIcon.setVisibility(View.GONE);

            if(lActivity!=null && HomeActivity.mFilterICON!=null)
                HomeActivity.mFilterICON.setVisibility(View.GONE);
        }

        // instantiateViews swallows lookup errors, so each entry is null-checked before its
        // listener is attached.
        if(mLeastScoredReportLayout!=null)
        {
            mLeastScoredReportLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try
                    {
                        // Failures while opening the report are logged rather than thrown, so a
                        // bad click leaves the menu on screen.
                        openLeastScoredStores();
                    }catch (Exception ex){
                        Log.e("Submenu_OPS", "Could not open least scored stores report", ex);
                    }
                }
            });
        }

        if(mlastVisitedStoreLayout!=null)
        {
            mlastVisitedStoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try
                    {
                        openlastVisitedStore();
                    }catch (Exception ex){
                        Log.e("Submenu_OPS", "Could not open last visited store report", ex);
                    }
                }
            });
        }

        return mRootView;

    }

    private void instantiateViews()
    {
        try
        {
            mLeastScoredReportLayout=(LinearLayout)mRootView.findViewById(R.id.leastReportLayout);
            mlastVisitedStoreLayout=(LinearLayout)mRootView.findViewById(R.id.lastVisitedStoreLayout);
        }catch (Exception ex){}
    }

    /**
     * replace removes this menu from the container; addToBackStack lets back restore it. The
     * animations are set before replace because a transaction applies them only to operations
     * added after the call.
     */
    private void openLeastScoredStores()
    {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        Least_Scored_Stores_Reports frag = new Least_Scored_Stores_Reports();
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.setCustomAnimations(R.anim.slide_in,R.anim.exit_right);
        fragmentTransaction.replace(R.id.containerView, frag, "Least_Scored_Stores_Reports").commit();
    }

    /**
     * Same flow as openLeastScoredStores; the tag lets the report fragment be found again by its
     * name.
     */
    private void openlastVisitedStore()
    {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        LastVisited_StoreAudits frag = new LastVisited_StoreAudits();
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.setCustomAnimations(R.anim.slide_in,R.anim.exit_right);
        fragmentTransaction.replace(R.id.containerView, frag, "LastVisited_StoreAudits").commit();
    }
}
