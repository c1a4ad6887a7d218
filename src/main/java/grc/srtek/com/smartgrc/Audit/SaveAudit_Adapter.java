/*
 * Binds a list of SaveAudit records to save_audit_row views for the saved-audit list. A null list
 * gives zero rows, and each row view is reused when one is offered. getView fills every field on
 * each call. The store line joins the store and distributor names, the auditor line joins the name
 * and phone and is hidden when empty, and showDate reformats ISO-style timestamps.
 */
package grc.srtek.com.smartgrc.Audit;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import grc.srtek.com.smartgrc.Audit.Model.SaveAudit;
import grc.srtek.com.smartgrc.R;
import grc.srtek.com.smartgrc.Utility;

/**
 * Rows of the saved audits (SaveAudit_Listing): audit name, business unit (and distributor), date,
 * status, and the auditor with the phone.
 */
public class SaveAudit_Adapter extends BaseAdapter {

    Context mContext;
    ArrayList<SaveAudit> mList;

    public SaveAudit_Adapter(Context pContext, ArrayList<SaveAudit> pList) {
        this.mContext = pContext;
        this.mList = pList;
    }

    @Override
    public int getCount() {
        // Because a null list reports zero rows, getItem and getView are never asked for a row of
        // a null list.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view keeps its old contents, so every text and the auditor line's visibility
        // are set again below.
        View v = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(R.layout.save_audit_row, parent, false);
        SaveAudit lAudit = mList.get(position);
        ((TextView) v.findViewById(R.id.saveAuditNameTV)).setText(lAudit.getAuditName());
        String lStore = lAudit.getStoreName() == null ? "" : lAudit.getStoreName();
        // Store "A" with distributor "B" shows "A (B)"; a null store with distributor "B" shows "
        // (B)".
        if (!TextUtils.isEmpty(lAudit.getDistName())) {
            lStore = lStore + " (" + lAudit.getDistName() + ")";
        }
        ((TextView) v.findViewById(R.id.saveAuditStoreTV)).setText("Store: " + (lStore == null ? "" : lStore));
        ((TextView) v.findViewById(R.id.saveAuditDateTV)).setText(showDate(lAudit.getAuditDate()));
        ((TextView) v.findViewById(R.id.saveAuditStatusTV)).setText(lAudit.getOutletStatus());
        String lAuditor = lAudit.getAuditorName() == null ? "" : lAudit.getAuditorName();
        // The phone is added in parentheses only when present, so a name with no phone shows the
        // bare name.
        if (!TextUtils.isEmpty(lAudit.getAuditPhnNumber())) {
            lAuditor = lAuditor + " (" + lAudit.getAuditPhnNumber() + ")";
        }
        TextView lAuditorTV = (TextView) v.findViewById(R.id.saveAuditAuditorTV);
        lAuditorTV.setText(lAuditor);
        // Visibility is set both ways, because a recycled row may have been hidden earlier.
        lAuditorTV.setVisibility(TextUtils.isEmpty(lAuditor) ? View.GONE : View.VISIBLE);
        return v;
    }

    /** "yyyy-MM-ddTHH:mm:ss" as dd/MM/yyyy; other dates as stored. */
    static String showDate(String pDate) {
        // Only strings starting with four digits, dash, two digits, dash, two digits and then "T"
        // are reformatted, using their first ten characters as yyyy-MM-dd.
        if (pDate != null && pDate.matches("\\d{4}-\\d{2}-\\d{2}T.*")) {
            String lDate = Utility.parseScheduleDate(pDate.substring(0, 10), "yyyy-MM-dd", "dd/MM/yyyy");
            // If parseScheduleDate returns null, the raw string is shown unchanged.
            return lDate == null ? pDate : lDate;
        }
        return pDate == null ? "" : pDate;
    }
}
