/*
 * Lists business units as a multi-select dropdown, keeping each row's check mark, text colour and
 * checked state in step with the isSelected flag of its BusinessUnitModel. Taps change the flag in
 * the list handed to the constructor, and each bind repaints from that flag, so the list stays the
 * single source of the selection.
 */
package grc.srtek.com.smartgrc.opsManager;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import grc.srtek.com.smartgrc.Audit.Model.BusinessUnitModel;
import grc.srtek.com.smartgrc.HomeActivity;
import grc.srtek.com.smartgrc.R;

import java.util.ArrayList;

public class MultiSelectBusinessUnitSpinnerAdapter extends ArrayAdapter<BusinessUnitModel> {
	private Context context;
	/**
	 * Count and items both come from this list, which callers also hold to read the selection
	 * afterwards.
	 */
	ArrayList<BusinessUnitModel> mLog_Activity_Model_List;
	boolean isChecked;
	HomeActivity mMainActivity;

	/**
	 * The context must be a HomeActivity, because the cast here throws ClassCastException
	 * otherwise.
	 */
	public MultiSelectBusinessUnitSpinnerAdapter(Context context, int simpleListItem1, ArrayList<BusinessUnitModel> list) {
		super(context, -1, list);
		this.context = context;
		mLog_Activity_Model_List = list;
		mMainActivity = (HomeActivity) context;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mLog_Activity_Model_List.size();
	}

	@Override
	public BusinessUnitModel getItem(int position) {
		return mLog_Activity_Model_List.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// The ViewHolder is stored in the view's tag, so a recycled row skips inflation and the
		// findViewById lookup.
		if (convertView == null) {

			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.multiselect_dropdown_row, parent,false);


			holder.lCheckedTextView = (CheckedTextView) convertView
					.findViewById(R.id.rowId);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.lCheckedTextView.setTag(mLog_Activity_Model_List.get(position));
		// The listener is replaced on each bind and captures this call's position and holder, so
		// clicks on reused rows reach the right item.
		holder.lCheckedTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Tapping a checked row clears the model flag and shows the unchecked style;
				// tapping an unchecked one does the reverse.
				if (holder.lCheckedTextView.isChecked()) {
					mLog_Activity_Model_List.get(position).setSelected(false);
					holder.lCheckedTextView.setTextColor(Color.parseColor("#1B3663"));
					holder.lCheckedTextView.setCheckMarkDrawable(R.drawable.unchecked);
					holder.lCheckedTextView.setChecked(false);
				} else {
					mLog_Activity_Model_List.get(position).setSelected(true);
					holder.lCheckedTextView.setTextColor(Color.parseColor("#EFA731"));
					holder.lCheckedTextView.setCheckMarkDrawable(R.drawable.checked);
					holder.lCheckedTextView.setChecked(true);

				}
			}
		});

		// An empty or null name sets blank text rather than skipping, which clears text left from
		// a previous item.
		if(mLog_Activity_Model_List.get(position).getlName()!=null&&
                mLog_Activity_Model_List.get(position).getlName().length()>0)
		{
			holder.lCheckedTextView.setText(mLog_Activity_Model_List.get(position).getlName());

		} else {
			holder.lCheckedTextView.setText("");
		}

		// The flag is applied in both branches because a recycled view can still hold the other
		// state.
		if(mLog_Activity_Model_List.get(position).isSelected())
		{
			holder.lCheckedTextView.setTextColor(Color.parseColor("#EFA731"));
			holder.lCheckedTextView.setCheckMarkDrawable(R.drawable.checked);
			holder.lCheckedTextView.setChecked(true);
		}
		else
		{

			holder.lCheckedTextView.setTextColor(Color.parseColor("#1B3663"));
			holder.lCheckedTextView.setCheckMarkDrawable(R.drawable.unchecked);
			holder.lCheckedTextView.setChecked(false);
		}
		return convertView;
	}

	private static class ViewHolder {
		protected CheckedTextView lCheckedTextView;
	}
}
