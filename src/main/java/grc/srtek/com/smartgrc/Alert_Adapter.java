/*
 * Shows a list of Alert_Model items as rows of three text views (detail, date-time and person),
 * with the medium font on the detail and the regular font on the others. getView inflates
 * alert_row for the position, reads the model from mList and passes each field to setText, which
 * writes the value or hides the view.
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

import java.util.ArrayList;

import grc.srtek.com.smartgrc.model.Alert_Model;

/**
 * Rows of the alerts: the alert's title (detail), its date and the user name. Taps are handled by
 * Alert_Fragment.
 */
public class Alert_Adapter extends ArrayAdapter<Alert_Model> {

    Context mContext;
    ArrayList<Alert_Model> mList;

    public Alert_Adapter(Context pContext, ArrayList<Alert_Model> pList) {
        // The -1 layout resource is never used, because getView inflates alert_row itself.
        super(pContext, -1, pList);
        this.mContext = pContext;
        // getView reads rows from mList by position, so it must be the same list whose size the
        // adapter reports.
        this.mList = pList;
    }

    /**
     * Each row is freshly inflated; an empty value hides its view.
     */
    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.alert_row, null);

        TextView lTitle_TV = (TextView) v.findViewById(R.id.Title_TV);
        TextView lDateTime_TV = (TextView) v.findViewById(R.id.DateTime_TV);
        TextView lPerson_TV = (TextView) v.findViewById(R.id.Person_TV);

        Typeface mMediumTF = Utility.getMediumFont(mContext);
        Typeface mRegularTF = Utility.getRegularFont(mContext);
        lTitle_TV.setTypeface(mMediumTF);
        lDateTime_TV.setTypeface(mRegularTF);
        lPerson_TV.setTypeface(mRegularTF);

        Alert_Model lModel = mList.get(position);
        setText(lTitle_TV, lModel.getDetail());
        setText(lDateTime_TV, lModel.getDateTime());
        setText(lPerson_TV, lModel.getPerson());
        return v;
    }

    private void setText(TextView pView, String pText) {
        // The literal text "null" in any case counts as empty, so a field that holds "NULL" hides
        // its view instead of showing the word.
        if (!TextUtils.isEmpty(pText) && !pText.equalsIgnoreCase("null")) {
            pView.setText(pText);
        } else {
            pView.setVisibility(View.GONE);
        }
    }
}
