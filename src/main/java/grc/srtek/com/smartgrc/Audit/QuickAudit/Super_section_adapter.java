package grc.srtek.com.smartgrc.Audit.QuickAudit;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import grc.srtek.com.smartgrc.Audit.Model.SuperSections;
import grc.srtek.com.smartgrc.Audit.database.DataBase_Adapter;
import grc.srtek.com.smartgrc.HomeActivity;
import grc.srtek.com.smartgrc.R;

import java.util.ArrayList;

/**
 * Adapter class to show listing of all the sectors in which questions are mapped and  or answered
 */
public class Super_section_adapter extends ArrayAdapter<SuperSections>
{
    /** Instance of ArrayList of Sector model */
    private ArrayList<SuperSections> mSectorModelList;
    /** Instance of Context */
    private Context mContext;
    /** Instance of DataBase_Adapter */
    DataBase_Adapter mDatabase;

    /**
     * Constructor method
     * @param pContext  Instance of Context
     * @param pModelList   Instance of ArrayList
     */
    public Super_section_adapter(Context pContext, ArrayList<SuperSections> pModelList)
    {
        // The -1 layout id is unused since getView inflates its own row. The list passed here also
        // backs getCount().
        super(pContext, -1, pModelList);
        mContext = pContext;
        mSectorModelList = pModelList;
    }

    /**
     * Here the layout is set and populated
     * @param position          Position of the list item
     * @param convertView   Instance of View
     * @param parent    Instance of ViewGroup
     * @return Instance of View
     */
    @Override
    @NonNull
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Inflate the layout for each list row
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every call inflates a fresh row and ignores convertView.
        View v = layoutInflater.inflate(R.layout.sections_listing_row, null);

        // Get the instances of the view elements
        LinearLayout lRowLayout = (LinearLayout)v.findViewById(R.id.rowLayout);
        TextView lSectorNameTV = (TextView) v.findViewById(R.id.sectionTV);
        TextView lSectorPointTV = (TextView) v.findViewById(R.id.sectionMarksTV);
        TextView lPointsScoredTV = (TextView) v.findViewById(R.id.pointsScoredTV);


        // Get the values from the model class object
        String lSecName = mSectorModelList.get(position).getmSuperSectionName();
        mSectorModelList.get(position).getmPoints();
        int lQusCount = mSectorModelList.get(position).getmQusCount();
        int lAnsCount = mSectorModelList.get(position).getmAnsCount();


        // If the sector has no questions or no answered questions
        if(lQusCount == 0  ||  lAnsCount == 0)
        {
            // Zero questions also lands here, so an empty super section is never green.
            lRowLayout.setBackgroundResource(R.drawable.peach_curve_background);
        }
        // If some question mapped in sectors is answered and count question are more than answered
        else if(lQusCount > lAnsCount)
        {
            lRowLayout.setBackgroundResource(R.drawable.yellow_curve_background);
        }
        // If all questions mapped in sectors are answered
        else if(lAnsCount >= lQusCount)
        {
            // Reached only with both counts non-zero and answers at least equal to questions.
            lRowLayout.setBackgroundResource(R.drawable.green_curve_background);
        }


        // Set the points and question count with answered questions
        lSectorPointTV.setText(lAnsCount + " / " + lQusCount);

        // If the section name is available, set it and hide the points views
        if(!TextUtils.isEmpty(lSecName))
        {
            // Set the sector name
            lSectorNameTV.setText(Html.fromHtml("<b>" + lSecName + "</b>"));
            // With no name, both points views stay visible: sectionMarksTV shows e.g. "3 / 5" and
            // pointsScoredTV keeps its layout text.
            lSectorPointTV.setVisibility(View.GONE);
            lPointsScoredTV.setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * Responsible for refreshing the whole list when any changes are made in the list
     */
    private void refreshListItems()
    {

        // mContext must be a HomeActivity. Detaching and attaching the tagged fragment in one
        // transaction rebuilds its view and the list.
        HomeActivity lParentAct = (HomeActivity) mContext;
        Fragment lFragment  = lParentAct.getSupportFragmentManager().findFragmentByTag("Sector_Listing_Fragment");
        FragmentTransaction fragmentTransaction = lParentAct.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.detach(lFragment);
        fragmentTransaction.attach(lFragment);
        fragmentTransaction.commit();



    }

}
