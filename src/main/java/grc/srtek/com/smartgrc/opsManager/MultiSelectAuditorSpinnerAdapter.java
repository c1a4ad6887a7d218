/*
 * Shows auditors as a multi-select dropdown, where each row's checked look mirrors the selected
 * flag of its Auditor_Model in the shared list. A tap flips both the flag and the row, so callers
 * read the choices back from the list given to the constructor.
 */
package grc.srtek.com.smartgrc.opsManager;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import grc.srtek.com.smartgrc.HomeActivity;
import grc.srtek.com.smartgrc.R;
import grc.srtek.com.smartgrc.model.Auditor_Model;

import java.util.ArrayList;

public class MultiSelectAuditorSpinnerAdapter extends ArrayAdapter<Auditor_Model> {
	private Context context;
	/**
	 * The same list is passed to super, and taps write selection changes straight into its items.
	 */
	ArrayList<Auditor_Model> mLog_Activity_Model_List;
	boolean isChecked;
	HomeActivity mMainActivity;

	/**
	 * The context is cast to HomeActivity, so any other Context makes this constructor throw
	 * ClassCastException.
	 */
	public MultiSelectAuditorSpinnerAdapter(Context context, int simpleListItem1, ArrayList<Auditor_Model> list) {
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
	public Auditor_Model getItem(int position) {
		return mLog_Activity_Model_List.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Only a fresh view is inflated and looked up; a recycled view carries its ViewHolder in
		// its tag.
		if (convertView == null) {

			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.multiselect_dropdown_row, parent, false);

			holder.lCheckedTextView = (CheckedTextView) convertView.findViewById(R.id.rowId);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The listener is set again on every bind, so a recycled row toggles the item at its
		// current position, not an earlier one.
		holder.lCheckedTextView.setTag(mLog_Activity_Model_List.get(position));
		holder.lCheckedTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The row's own checked state picks the branch, and the model is updated before
				// the view so a later repaint agrees with it.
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

		// A null or empty name clears the text, or a recycled row would keep the previous item's
		// name.
		if (mLog_Activity_Model_List.get(position).getlName() != null
				&& mLog_Activity_Model_List.get(position).getlName().length() > 0) {
			holder.lCheckedTextView.setText(mLog_Activity_Model_List.get(position).getlName());
		} else {
			holder.lCheckedTextView.setText("");
		}

		// Both branches repaint colour, check mark and state from the model, since a reused view
		// may still show another item's selection.
		if (mLog_Activity_Model_List.get(position).getSelected()) {
			holder.lCheckedTextView.setTextColor(Color.parseColor("#EFA731"));
			holder.lCheckedTextView.setCheckMarkDrawable(R.drawable.checked);
			holder.lCheckedTextView.setChecked(true);
		} else {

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
