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

import grc.srtek.com.smartgrc.Audit.Model.Section;
import grc.srtek.com.smartgrc.Audit.database.DataBase_Adapter;
import grc.srtek.com.smartgrc.HomeActivity;
import grc.srtek.com.smartgrc.R;

import java.util.ArrayList;

/**
 * Adapter class to show listing of all the sectors in which questions are mapped and  or answered
 */
public class Section_Listing_Adapter extends ArrayAdapter<Section>
{
    /** Instance of ArrayList of Sector model */
    private ArrayList<Section> mSectorModelList;
    /** Instance of Context */
    private Context mContext;
    /** Instance of DataBase_Adapter */
    DataBase_Adapter mDatabase;

    /**
     * Constructor method
     * @param pContext  Instance of Context
     * @param pModelList   Instance of ArrayList
     */
    public Section_Listing_Adapter(Context pContext, ArrayList<Section> pModelList)
    {
        // The -1 layout id is never used because getView inflates its own row. The list also backs
        // getCount(), so positions index it directly.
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
        // A new row is inflated on every call and convertView is ignored, so no state from an
        // earlier row carries over.
        View v = layoutInflater.inflate(R.layout.sections_listing_row, null);

        // Get the instances of the view elements
        LinearLayout lRowLayout = (LinearLayout)v.findViewById(R.id.rowLayout);
        TextView lSectorNameTV = (TextView) v.findViewById(R.id.sectionTV);
        TextView lSectorPointTV = (TextView) v.findViewById(R.id.sectionMarksTV);
        TextView lPointsScoredTV = (TextView) v.findViewById(R.id.pointsScoredTV);
        TextView lTotalQuesTV = (TextView) v.findViewById(R.id.noOfQuestTV);
        TextView lDeviationTV = (TextView) v.findViewById(R.id.sectionDeviationTV);

        // Get the values from the model class object
        String lSecName = mSectorModelList.get(position).getmSectionText();
        String lPoints = mSectorModelList.get(position).getmPoints();
        String lDeviation = mSectorModelList.get(position).getmDeviation();
        int lQusCount = mSectorModelList.get(position).getmQusCount();
        int lAnsCount = mSectorModelList.get(position).getmAnsCount();
        String lSecID=mSectorModelList.get(position).getmSectionId();

        // Set data retrieved from the model class object
        lTotalQuesTV.setText(Html.fromHtml("<b>Total Questions: </b>" + lQusCount + "&nbsp;&nbsp;<b>Completed Questions: </b>"+lAnsCount));
        lTotalQuesTV.setVisibility(View.VISIBLE);

        // If the sector has no questions or no answered questions
        if(lQusCount == 0  ||  lAnsCount == 0)
        {
            // Zero questions also lands here, so an empty section never turns green.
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
            // Reached only when both counts are non-zero and answers are not fewer than questions,
            // so more answers than questions also show green.
            lRowLayout.setBackgroundResource(R.drawable.green_curve_background);
        }

        // Set the section deviation text for the sectionsListing screen
        if(!TextUtils.isEmpty(lDeviation))
        {
            lDeviationTV.setText(Html.fromHtml("<b>Deviation: </b>" + lDeviation));
            lDeviationTV.setVisibility(View.VISIBLE);
        }
        else
            lDeviationTV.setVisibility(View.GONE);

        // Set the points and question count with answered questions
        lSectorPointTV.setText(lAnsCount + " / " + lQusCount);
        // The answered/total text is set but hidden; the counts appear in the total-questions line
        // instead.
        lSectorPointTV.setVisibility(View.GONE);

        // Set the section name only if it is available
        if(!TextUtils.isEmpty(lSecName))
        {
            // Set the sector name
            lSectorNameTV.setText(Html.fromHtml("<b>" + lSecName + " </b>"));
        }

        // lPoints only decides whether the score line is filled, and the figures come from the
        // section-id lookups. When it is empty, the view keeps its layout text.
        if(!TextUtils.isEmpty(lPoints))
        {
            String lPointsGot = Sections_Listing_Screen.getSectionWisePrice(lSecID);
            // Empty results become "0.0" so parseDouble does not throw on them. Other non-numeric
            // text still throws.
            lPointsGot = TextUtils.isEmpty(lPointsGot) ? "0.0" :lPointsGot;
            String lTotalPoints = Sections_Listing_Screen.getSectionWiseQusPrice(lSecID);
            lTotalPoints =TextUtils.isEmpty(lTotalPoints) ? "0.0" : lTotalPoints;
            Double lPer = 0.0;
            // Without this check, a zero total would print NaN or Infinity instead of 0.00%.
            if(Double.parseDouble(lTotalPoints) != 0)
            {
                lPer = (Double.parseDouble(lPointsGot)*100) / (Double.parseDouble(lTotalPoints));
            }

            // For scored "7.5" and total "10" this shows "7.5 out of 10.0 with 75.00%". The
            // percent uses the default locale's decimal separator.
            lPointsScoredTV.setText(  Double.parseDouble(lPointsGot)+" out of "+ Double.parseDouble(lTotalPoints)+" with "+ String.format("%.2f" ,lPer)+"%");
        }

        return v;
    }

    /**
     * Responsible for refreshing the whole list when any changes are made in the list
     */
    private void refreshListItems()
    {
        // mContext must be a HomeActivity. Detaching and attaching the tagged fragment in one
        // transaction rebuilds its view, and so the list.
        HomeActivity lParentAct = (HomeActivity) mContext;
        Fragment lFragment  = lParentAct.getSupportFragmentManager().findFragmentByTag("Sector_Listing_Fragment");
        FragmentTransaction fragmentTransaction = lParentAct.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.detach(lFragment);
        fragmentTransaction.attach(lFragment);
        fragmentTransaction.commit();
    }

}
