/*
 * Adapter for a location autocomplete field, with a case-insensitive substring filter. The
 * constructor keeps a private copy of the full list in mTempItems, so each filter pass searches
 * every location even after publishResults has replaced the adapter contents with matches.
 * ArrayAdapter keeps the passed list as its backing store, so clear and add change mSpinnerList,
 * and getView, reading mSpinnerList, shows the latest matches.
 */
package grc.srtek.com.smartgrc;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;

public class UpdateLocation_AutoComplete_Adapter extends ArrayAdapter<String> {

    Context mContext;
    int mLayoutResourceId;
    ArrayList<String> mSpinnerList;

    ArrayList<String> mTempItems;
    ArrayList<String> mSuggestions;

    public UpdateLocation_AutoComplete_Adapter(Context context, int layoutResourceId, ArrayList<String> locationsList) {
        super(context, layoutResourceId, locationsList);

        this.mContext = context;
        this.mLayoutResourceId = layoutResourceId;
        this.mSpinnerList = locationsList;

        mTempItems = new ArrayList<String>(locationsList);
        mSuggestions = new ArrayList<String>();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       View lConvertView = convertView;
        if (null == convertView) {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            lConvertView = inflater.inflate(R.layout.auto_complete_row, parent, false);
        }
        // The row text comes from mSpinnerList at this position, which holds the current matches
        // after filtering.
        if(position != -1) {
            TextView lTV = (TextView) lConvertView.findViewById(R.id.autoCompleteTV);
            String lStr = mSpinnerList.get(position);
            lTV.setText(lStr);
        }
        return lConvertView;
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    Filter nameFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return (String) resultValue;
        }

        // Example: the constraint "ain" keeps "Main Gate" and drops "North Yard". An empty
        // constraint keeps every non-empty item, and a null constraint returns empty results with
        // count 0.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            if (constraint != null) {
                // A new mSuggestions instance is created and handed out as results.values on
                // every filter pass.
                mSuggestions = new ArrayList<String>();
                for (int i = 0; i < mTempItems.size(); i++) {
                    String lItem = mTempItems.get(i);
                    if (!TextUtils.isEmpty(lItem) &&
                            lItem.toLowerCase().contains(constraint.toString().toLowerCase())) {

                        mSuggestions.add(lItem);

                    }
                }

                filterResults.values = mSuggestions;
                filterResults.count = mSuggestions.size();
            }
            else
                filterResults = new FilterResults();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<String> filterList = (ArrayList<String>) results.values;
            // Zero matches leave the current items in place, so the dropdown keeps the previous
            // matches instead of emptying.
            if (results != null && results.count > 0) {
                clear();
                for (int i = 0; i < filterList.size(); i++) {
                    add(filterList.get(i));
                    notifyDataSetChanged();
                }
            }
        }
    };



}
