/*
 * Renders one drill-down detail entry as a row with a title, an optional location and an optional
 * description. getView reads the entry at the position, styles all three texts with the medium
 * font, colours the title by whether the entry exists, and hides the location or description when
 * it is empty or holds the text "null". A new row is inflated on every call, so visibility and
 * padding changes never leak between rows.
 */
package grc.srtek.com.smartgrc;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import grc.srtek.com.smartgrc.model.Dashboard_Drilldown_Detail_Model;

import java.util.ArrayList;

public class Dashboard_Drilldown_Detail_Adapter extends ArrayAdapter<Dashboard_Drilldown_Detail_Model> {
    private Context mContext;
    private ArrayList<Dashboard_Drilldown_Detail_Model> mSectorModelList;

    public Dashboard_Drilldown_Detail_Adapter(Context c, ArrayList<Dashboard_Drilldown_Detail_Model> lModelList) {
        super(c, -1, lModelList);
        this.mContext = c;
        this.mSectorModelList = lModelList;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Get rowView from inflater

        View v = inflater.inflate(R.layout.dashboard_drilldown_detail_row, null);

        TextView lTitle_TV = (TextView) v.findViewById(R.id.Title_TV);
        TextView lLocation_TV = (TextView) v.findViewById(R.id.Location_TV);
        TextView lDescription_TV = (TextView) v.findViewById(R.id.Description_TV);
        View lSeparatorView = (View) v.findViewById(R.id.SeparatorView);

        Typeface mMediumTF = Utility.getMediumFont(mContext);
        Typeface mBoldTF = Utility.getBoldFont(mContext);
        Typeface mRegularTF = Utility.getRegularFont(mContext);

        lTitle_TV.setTypeface(mMediumTF);
        lLocation_TV.setTypeface(mMediumTF);
        lDescription_TV.setTypeface(mMediumTF);

        String lTitle = mSectorModelList.get(position).getTitle();
        String lLocation = mSectorModelList.get(position).getLocation();
        String lDescription = mSectorModelList.get(position).getDescription();
        boolean lEntryExist = mSectorModelList.get(position).isEntryExist();

        if (!TextUtils.isEmpty(lTitle)) {
            lTitle_TV.setText(lTitle);


            // Green marks an entry that exists; otherwise the dark text colour is used. Both are
            // applied only when the title is non-empty.
            if(lEntryExist){
                lTitle_TV.setTextColor(mContext.getResources().getColor(R.color.dark_green));
            }else{
                lTitle_TV.setTextColor(mContext.getResources().getColor(R.color.dark_TextColor));
            }
        }

        if (!TextUtils.isEmpty(lLocation)) {
            // The literal string "null", in any letter case, is handled the same as a missing
            // location.
            if(!lLocation.equalsIgnoreCase("null")) {
                lLocation_TV.setText(lLocation);
            }else{
                lLocation_TV.setVisibility(View.GONE);
                // With the location gone, the title gets 50 pixels of top padding (setPadding
                // takes pixels, not dp); this call also sets left, right and bottom padding to
                // zero.
                lTitle_TV.setPadding(0,50,0,0);
            }
        } else {
            lLocation_TV.setVisibility(View.GONE);
            lTitle_TV.setPadding(0,50,0,0);
        }

        if (!TextUtils.isEmpty(lDescription)) {
            if(!lDescription.equalsIgnoreCase("null")) {
                lDescription_TV.setText(lDescription);
            }else{
                // A missing description only hides its view; unlike the location case, the title
                // padding is left alone.
                lDescription_TV.setVisibility(View.GONE);
            }
        } else {
            lDescription_TV.setVisibility(View.GONE);
        }


        return v;
    }
}
