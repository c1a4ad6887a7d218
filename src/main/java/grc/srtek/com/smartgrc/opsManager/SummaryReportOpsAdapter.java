/*
 * Binds each SummaryReportOps_Model in the list to a summary_report_row view for the summary
 * ListView. It writes the section name, available points, earned points and percentage into the
 * row's text views.
 */
package grc.srtek.com.smartgrc.opsManager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import grc.srtek.com.smartgrc.R;
import grc.srtek.com.smartgrc.model.SummaryReportOps_Model;

import java.util.ArrayList;

public class SummaryReportOpsAdapter extends ArrayAdapter<SummaryReportOps_Model> {
    private ArrayList<SummaryReportOps_Model> mSectorModelList;
    private Context mContext;
    public SummaryReportOpsAdapter(Context context, ArrayList<SummaryReportOps_Model> lModelList){
        // The -1 resource is never used to inflate rows, because getView inflates
        // summary_report_row itself.
        super(context, -1 ,lModelList);
        mContext = context;
        mSectorModelList = lModelList;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new row; convertView is not reused.
        View v = inflater.inflate(R.layout.summary_report_row, null);
        TextView sectionTextView = (TextView) v.findViewById(R.id.secName);
        TextView AvlPoints = (TextView) v.findViewById(R.id.secAvlPoints);
        TextView EarnedPoints = (TextView) v.findViewById(R.id.secGotPoints);
        TextView Percentage = (TextView) v.findViewById(R.id.secPercentage);
        TextView previous = (TextView) v.findViewById(R.id.previous);
        TextView ratingView = (TextView) v.findViewById(R.id.rating);

        String lSectionName = mSectorModelList.get(position).getSectionName();
        String lPercentage = mSectorModelList.get(position)
                .getPercentage();
        String lPoint = mSectorModelList.get(position).getPoint();
        String lPointGot = mSectorModelList.get(position)
                .getPointGot();
        String lTotalPoint= mSectorModelList.get(position)
                .getTotalPoint();

        // An empty or null string leaves that view's text as the row layout defines it.
        if (!TextUtils.isEmpty(lSectionName)) {
            sectionTextView.setText(lSectionName);
        }

        if (!TextUtils.isEmpty(lPercentage)) {
            Percentage.setText(lPercentage);
        }
        // Available points come from totalPoint, not from point.
        if (!TextUtils.isEmpty(lTotalPoint)) {
            AvlPoints.setText(lTotalPoint);
        }
        if (!TextUtils.isEmpty(lPointGot)) {
            EarnedPoints.setText(lPointGot);
        }

        if (!TextUtils.isEmpty(lSectionName)) {
            sectionTextView.setText(lSectionName);
        }

                return v;
    }
}
