/*
 * Renders each OpsAuditModel row with the audit name, visit date and store name. The date keeps
 * only the part before "T" and is reordered from yyyy-MM-dd to dd-MM-yyyy. "-amp-" in the name
 * becomes "&", and the store name is shown underlined through HTML. A new row view is inflated on
 * every call instead of reusing convertView.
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
import grc.srtek.com.smartgrc.model.OpsAuditModel;

import java.util.ArrayList;

public class OpsAuditListingAdapter extends ArrayAdapter<OpsAuditModel>
{
    private Context mContext;
    private ArrayList<OpsAuditModel> mSectorModelList;
     public OpsAuditListingAdapter(Context context,ArrayList<OpsAuditModel> lModelList)
    {
        // The resource id is passed as -1 because getView inflates its own row layout and never
        // uses it.
        super (context, -1,lModelList);
        mContext = context;
        mSectorModelList = lModelList;
    }

    @NonNull
    @Override
    public View getView (int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate (R.layout.ops_audit_listing_row, null);
        TextView lActivityTextView = (TextView) v.findViewById (R.id.rowId);
        TextView lActivityDateTV = (TextView) v.findViewById(R.id.rowPoint);
        TextView lActivityStoreTV = (TextView) v.findViewById(R.id.rowStore);
        String lActivityDate = mSectorModelList.get(position).getAuditVisitDate();
        if (lActivityDate != null && lActivityDate.length() > 0) {
            // For a value shaped like yyyy-MM-ddThh:mm:ss, the split keeps yyyy-MM-dd. The reorder
            // below then expects at least three dash-separated parts.
            String[] lDates = lActivityDate.split("T");
            if (lDates != null) {
                lActivityDate = lDates[0];
                // Reorder yyyy-MM-dd to dd-MM-yyyy
                String[] lFormat = lActivityDate.split("-");
                if (lFormat != null) {
                    lActivityDate = lFormat[2] + "-" + lFormat[1] + "-" + lFormat[0];
                }
            }
        }
        String lAuditName = mSectorModelList.get(position).getAuditName();
        // replaceAll treats "-amp-" as a regex, but it has no special characters, so it matches
        // literally: "Health -amp- Safety" becomes "Health & Safety".
        if (!TextUtils.isEmpty(lAuditName) && lAuditName.contains("-amp-"))
            lAuditName = lAuditName.replaceAll("-amp-","&");
        lActivityTextView.setText(lAuditName);
        lActivityDateTV.setText(lActivityDate);
        // The store name goes inside <u> so Html.fromHtml underlines it. A null name is
        // concatenated as the text "null".
        String Text = "Store: <u>"+mSectorModelList.get(position).getBUName()+"</u> ";
        lActivityStoreTV.setText(Html.fromHtml(Text));
        return v;
    }
}
