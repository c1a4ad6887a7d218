package grc.srtek.com.smartgrc.Audit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import grc.srtek.com.smartgrc.Audit.Model.SaveAudit;

/**
 * Rows of the saved audits.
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
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
}
