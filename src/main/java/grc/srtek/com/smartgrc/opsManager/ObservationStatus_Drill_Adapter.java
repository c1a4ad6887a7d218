/*
 * Builds rows for a drill-down list of observation status entries, each showing a title, an
 * underlined audit name, an audit date and a question. Audit name, date and question rows are
 * hidden when their value is empty.
 */
package grc.srtek.com.smartgrc.opsManager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import grc.srtek.com.smartgrc.R;
import grc.srtek.com.smartgrc.Utility;
import grc.srtek.com.smartgrc.model.ObservationStatus_Drill_Model;

import java.util.ArrayList;

public class ObservationStatus_Drill_Adapter extends ArrayAdapter<ObservationStatus_Drill_Model> {
	private Context mContext;
	private ArrayList<ObservationStatus_Drill_Model> mSectorModelList;

	public ObservationStatus_Drill_Adapter(Context c, ArrayList<ObservationStatus_Drill_Model> lModelList) {
		super(c, -1, lModelList);
		mContext = c;
		mSectorModelList = lModelList;

	}

	@NonNull
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, so state from an earlier row can never carry over.
		View v = inflater.inflate(R.layout.observation_status_drill_row, null);

		TextView lTitle_TV = (TextView) v.findViewById(R.id.Title_TV);
		TextView lAuditName_TV = (TextView) v.findViewById(R.id.AuditName_TV);
		TextView lAuditDate_TV = (TextView) v.findViewById(R.id.AuditDate_TV);
		TextView lQues_TV = (TextView) v.findViewById(R.id.Ques_TV);
		v.findViewById(R.id.SeparatorView);


		Utility.getMediumFont(mContext);
		Utility.getBoldFont(mContext);
		Utility.getRegularFont(mContext);

		String lTitle = mSectorModelList.get(position).getTitle();
		String lAuditName = mSectorModelList.get(position).getAuditName();
		String lAuditDate = mSectorModelList.get(position).getAuditDate();
		String lQues = mSectorModelList.get(position).getQues();


		// An empty title leaves the layout's own text in place instead of hiding the view.
		if(!TextUtils.isEmpty(lTitle))
		{
			lTitle_TV.setText(lTitle);
		}

		if(!TextUtils.isEmpty(lAuditName))
		{
			// Html.fromHtml turns the u tags into an underline span around the audit name.
			lAuditName_TV.setText(Html.fromHtml("<u>" + lAuditName + "</u> "));
			lAuditName_TV.setVisibility(View.VISIBLE);
		}
		else {
			lAuditName_TV.setVisibility(View.GONE);
		}

		if(!TextUtils.isEmpty(lAuditDate))
		{
			// The raw date is passed to Utility.parseScheduleDate with a month/day/year input
			// pattern that includes 12-hour time and an AM/PM marker, and a day/month/year output
			// pattern without time.
			lAuditDate=Utility.parseScheduleDate(lAuditDate,"M/d/yyyy hh:mm:ss a","dd/MM/yyyy");
			lAuditDate_TV.setVisibility(View.VISIBLE);
			lAuditDate_TV.setText(lAuditDate);
		}
		else {
			lAuditDate_TV.setVisibility(View.GONE);
		}

		// Each optional field sets VISIBLE or GONE explicitly, so an empty value takes up no space
		// in the row.
		if(!TextUtils.isEmpty(lQues))
		{
			lQues_TV.setText(lQues);
			lQues_TV.setVisibility(View.VISIBLE);
		}
		else {
			lQues_TV.setVisibility(View.GONE);
		}

		return v;
	}
}
