/*
 * Renders each drill-down group as a row showing its name and value, with a coloured marker chosen
 * from the row position. getView reads the model at the given position from the list the
 * constructor received, applies bold and medium fonts, picks one of five colours, then fills the
 * texts. A new row is inflated from dashboard_drilldown_row on every call, so nothing from an
 * earlier row carries over into this one.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import grc.srtek.com.smartgrc.model.Dashboard_Drilldown_Model;

import java.util.ArrayList;

public class DashboardDrill_Adapter extends ArrayAdapter<Dashboard_Drilldown_Model> {
    private Context mContext;
    private ArrayList<Dashboard_Drilldown_Model> mSectorModelList;

    public DashboardDrill_Adapter(Context c, ArrayList<Dashboard_Drilldown_Model> lModelList) {
        // Resource id -1 is passed because getView inflates its own layout and never falls back to
        // the default single-TextView row of ArrayAdapter.
        super(c, -1, lModelList);
        this.mContext = c;
        this.mSectorModelList = lModelList;

    }

    @Override
    @NonNull
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dashboard_drilldown_row, null);

        LinearLayout layout = (LinearLayout) v.findViewById(R.id.RowLayout);
        TextView lName_TV = (TextView) v.findViewById(R.id.Name_TV);
        TextView lValue_TV = (TextView) v.findViewById(R.id.Value_TV);
        View lColorView = (View) v.findViewById(R.id.ColorView);

        Typeface mMediumTF = Utility.getMediumFont(mContext);
        Typeface mBoldTF = Utility.getBoldFont(mContext);
        Typeface mRegularTF = Utility.getRegularFont(mContext);

        lValue_TV.setTypeface(mBoldTF);
        lName_TV.setTypeface(mMediumTF);

        String lValue = mSectorModelList.get(position).getValue();
        String lName = mSectorModelList.get(position).getName();

        // Colour cycles through five shades based on the row number
        int lastDigit = (position + 1) % 10;

        // lastDigit runs 0 to 9, and values above 5 are shifted down by 5 so both halves land on
        // the same colours. Traced: position 0 gives 1, which only the %1 test matches, so
        // lightRed; 1 gives 2, purple; 2 gives 3, golden_yellow; 3 gives 4, darkBlue; 4 gives 5,
        // blue; 5 gives 6, shifted to 1, lightRed again; 9 gives 0, which %5 matches, so blue.
        if (lastDigit <= 5) {
            if (lastDigit % 5 == 0) {
                lColorView.setBackgroundColor(mContext.getResources().getColor(R.color.blue));
            } else if (lastDigit % 4 == 0) {
                lColorView.setBackgroundColor(mContext.getResources().getColor(R.color.darkBlue));
            } else if (lastDigit % 3 == 0) {
                lColorView.setBackgroundColor(mContext.getResources().getColor(R.color.golden_yellow));
            } else if (lastDigit % 2 == 0) {
                lColorView.setBackgroundColor(mContext.getResources().getColor(R.color.purple));
            } else if (lastDigit % 1 == 0) {
                lColorView.setBackgroundColor(mContext.getResources().getColor(R.color.lightRed));
            }
        } else {

            if ((lastDigit - 5) % 5 == 0) {
                lColorView.setBackgroundColor(mContext.getResources().getColor(R.color.blue));
            } else if ((lastDigit - 5) % 4 == 0) {
                lColorView.setBackgroundColor(mContext.getResources().getColor(R.color.darkBlue));
            } else if ((lastDigit - 5) % 3 == 0) {
                lColorView.setBackgroundColor(mContext.getResources().getColor(R.color.golden_yellow));
            } else if ((lastDigit - 5) % 2 == 0) {
                lColorView.setBackgroundColor(mContext.getResources().getColor(R.color.purple));
            } else if ((lastDigit - 5) % 1 == 0) {
                lColorView.setBackgroundColor(mContext.getResources().getColor(R.color.lightRed));
            }
        }
        // A null or empty value or name leaves that TextView as it was inflated, since nothing
        // else writes to this new row.
        if (!TextUtils.isEmpty(lValue)) {
            lValue_TV.setText(lValue);
        }
        if (!TextUtils.isEmpty(lName)) {
            // Only the name is trimmed; the value is shown exactly as received.
            lName_TV.setText(lName.trim());
        }
        return v;
    }

}
