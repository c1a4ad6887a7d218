/*
 * Builds each dashboard tile from a menu model: a title, an optional count, and a header bar
 * colour plus icon chosen by the exact title text. getView reads the model at the given position,
 * sets the medium font on both texts, fills them, then looks the title up in a switch of fixed
 * labels. A new tile is inflated from dashboard_cell_item on every call, so the colour and icon
 * come from that call alone. Several titles share a colour, such as purple for Calendar and LTO
 * Audit, while each listed title has its own icon.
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
import android.widget.ImageView;
import android.widget.TextView;

import grc.srtek.com.smartgrc.model.Dashboard_Model;

import java.util.ArrayList;

public class Dashboard_Adapter extends ArrayAdapter<Dashboard_Model> {
    private Context mContext;
    private ArrayList<Dashboard_Model> mSectorModelList;

    public Dashboard_Adapter(Context c, ArrayList<Dashboard_Model> lModelList) {
        // Resource id -1 is passed because getView inflates its own tile layout and never uses
        // ArrayAdapter's default row.
        super(c, -1, lModelList);
        this.mContext = c;
        this.mSectorModelList = lModelList;

    }

    @Override
    @NonNull
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Get rowView from inflater

        View v = inflater.inflate(R.layout.dashboard_cell_item, null);
        // Get icon,title & counter views from the rowView
        TextView lMenuTitle_TV = (TextView) v.findViewById(R.id.menuTitle);
        TextView lMenuCount_TV = (TextView) v.findViewById(R.id.menu_countTV);
        ImageView lMenuImgView = (ImageView) v.findViewById(R.id.menuIV);
        View lheaderBarView = (View) v.findViewById(R.id.headerView);
        Typeface mMediumTF = Utility.getMediumFont(mContext);
        // Set the typeface of the TextViews
        lMenuTitle_TV.setTypeface(mMediumTF);
        lMenuCount_TV.setTypeface(mMediumTF);

        String lTitle = mSectorModelList.get(position).getmMenuTitle();
        String lMenuCount = mSectorModelList.get(position).getmMenuCount();

        if (!TextUtils.isEmpty(lTitle)) {
            lMenuTitle_TV.setText(lTitle);
        }
        // The count view is collapsed with GONE rather than left blank, so a tile without a count
        // takes no space for it; an empty count string is handled the same as null.
        if (!TextUtils.isEmpty(lMenuCount)) {
            lMenuCount_TV.setText(lMenuCount);
            lMenuCount_TV.setVisibility(View.VISIBLE);
        } else {
            lMenuCount_TV.setVisibility(View.GONE);
        }

        // The title must be non-null here: a switch on a null String throws NullPointerException,
        // even though the setText guard above tolerates null. Matching is exact and
        // case-sensitive, so "calendar" or a title with trailing spaces hits no case, and the tile
        // keeps the header colour and icon from the inflated layout.
        switch (lTitle) {

            case "Calendar":
                // The icon is set as the ImageView background, not its image source, so any scale
                // type on the view does not apply to it.
                lheaderBarView.setBackgroundColor(getContext().getResources().getColor(R.color.purple));
                lMenuImgView.setBackgroundResource(R.drawable.calendar_new);
                break;

            case "My Task For Today":
                lheaderBarView.setBackgroundColor(getContext().getResources().getColor(R.color.orange_red));
                lMenuImgView.setBackgroundResource(R.drawable.today_task);
                break;

            case "Start Audit":
                lheaderBarView.setBackgroundColor(getContext().getResources().getColor(R.color.darkBlue));
                lMenuImgView.setBackgroundResource(R.drawable.start_audit);
                break;

            case "In Progress Audit":
                lheaderBarView.setBackgroundColor(getContext().getResources().getColor(R.color.golden_yellow));
                lMenuImgView.setBackgroundResource(R.drawable.inprogress);
                break;

            case "Product Audit":
                lheaderBarView.setBackgroundColor(getContext().getResources().getColor(R.color.dark_green));
                lMenuImgView.setBackgroundResource(R.drawable.product_audit);
                break;

            case "LTO Audit":
                lheaderBarView.setBackgroundColor(getContext().getResources().getColor(R.color.purple));
                lMenuImgView.setBackgroundResource(R.drawable.lto_audit);
                break;

            case "Audits Summary":
                lheaderBarView.setBackgroundColor(getContext().getResources().getColor(R.color.orange));
                lMenuImgView.setBackgroundResource(R.drawable.audit_summary);
                break;

            case "Alerts":
                lheaderBarView.setBackgroundColor(getContext().getResources().getColor(R.color.golden_yellow));
                lMenuImgView.setBackgroundResource(R.drawable.alerts);
                break;
            case "Pending Approval":
                lheaderBarView.setBackgroundColor(getContext().getResources().getColor(R.color.orange_red));
                lMenuImgView.setBackgroundResource(R.drawable.pending_approval);
                break;
            case "Recent Audits":
                lheaderBarView.setBackgroundColor(getContext().getResources().getColor(R.color.green));
                lMenuImgView.setBackgroundResource(R.drawable.recent_audit);
                break;
            case "Due Tasks":
                lheaderBarView.setBackgroundColor(getContext().getResources().getColor(R.color.lightRed));
                lMenuImgView.setBackgroundResource(R.drawable.due);
                break;
            case "Overdue Tasks":
                lheaderBarView.setBackgroundColor(getContext().getResources().getColor(R.color.sea_blue));
                lMenuImgView.setBackgroundResource(R.drawable.overduetask);
                break;

            case "Rejected Tasks":
                lheaderBarView.setBackgroundColor(getContext().getResources().getColor(R.color.green));
                lMenuImgView.setBackgroundResource(R.drawable.rejected_tasks);
                break;

            case "Waiting Approval":
                lheaderBarView.setBackgroundColor(getContext().getResources().getColor(R.color.darkBlue));
                lMenuImgView.setBackgroundResource(R.drawable.waiting_approval);
                break;

            case "Reports":
                lheaderBarView.setBackgroundColor(getContext().getResources().getColor(R.color.orange_red));
                lMenuImgView.setBackgroundResource(R.drawable.reports);
                break;
                // Total Audits is the last label; a new dashboard title needs its own case here to
                // get a colour and icon.
                case "Total Audits":
                lheaderBarView.setBackgroundColor(getContext().getResources().getColor(R.color.green));
                lMenuImgView.setBackgroundResource(R.drawable.total_audits);
                break;


        }
        return v;
    }
}
