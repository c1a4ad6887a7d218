/*
 * Renders each AreaCoachModel as a single text row showing its name in the app's medium font.
 */
package grc.srtek.com.smartgrc.opsManager;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import grc.srtek.com.smartgrc.R;
import grc.srtek.com.smartgrc.Utility;
import grc.srtek.com.smartgrc.model.AreaCoachModel;

import java.util.ArrayList;

public class OpsAreaCoachArrayAdapter extends ArrayAdapter<AreaCoachModel> {

    private Context mContext;
    private ArrayList<AreaCoachModel> mSectorModelList;

    public OpsAreaCoachArrayAdapter(Context c, ArrayList<AreaCoachModel> values) {
        // Passes -1 as the row layout resource because getView inflates its own layout.
        super(c, -1, values);
        mContext = c;
        mSectorModelList = values;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.sections_row, null);

        Typeface mMediumTF = Utility.getMediumFont(mContext);
        TextView lActivityTextView = (TextView) v.findViewById(R.id.rowId);
        lActivityTextView.setTypeface(mMediumTF);

        String lTitle = mSectorModelList.get(position).getName();

        // An empty or null name leaves the text from the layout unchanged.
        if (!TextUtils.isEmpty(lTitle)) {
            lActivityTextView.setText(lTitle);
        }

        return v;
    }
}
