package grc.srtek.com.smartgrc.Audit.QuickAudit;

import android.os.Bundle;

import java.util.ArrayList;

import grc.srtek.com.smartgrc.Audit.Model.Audit;
import grc.srtek.com.smartgrc.Audit.Model.Section;
import grc.srtek.com.smartgrc.Audit.Model.SuperSections;

/**
 * Lists the super-sections of the audit in hand (Super_section_adapter) with the question and
 * answer counts of their sections; a tap opens Sections_Listing_Screen for that super-section
 * (position = its index), with the same keys. Header, score and Submit as Sections_Listing_Screen.
 */
public class Super_sections_fragment extends Sections_Listing_Screen {

    ArrayList<SuperSections> mSupers = new ArrayList<>();

    @Override
    protected void fillList() {
        ArrayList<SuperSections> lSupers = Audit.getSingletonInstance().getmSuperSectionsList();
        mSupers = lSupers == null ? new ArrayList<SuperSections>() : lSupers;
        for (SuperSections lSuper : mSupers) {
            int lQus = 0, lAns = 0;
            for (Section lSection : lSuper.getmSectionsList()) {
                setCounts(mContext, lSection, mCurrentAuditKey);
                lQus += lSection.getmQusCount();
                lAns += lSection.getmAnsCount();
            }
            lSuper.setmQusCount(lQus);
            lSuper.setmAnsCount(lAns);
        }
        mListView.setAdapter(new Super_section_adapter(mContext, mSupers));
    }

    @Override
    protected void onRowClick(int pPosition) {
        Sections_Listing_Screen lFrag = new Sections_Listing_Screen();
        Bundle lBundle = new Bundle();
        lBundle.putString("CurrentAuditKey", mCurrentAuditKey);
        lBundle.putString("ServerAuditSyncKey", mServerAuditSyncKey);
        lBundle.putString("IsSupervisor", mIsSupervisor);
        lBundle.putInt("position", pPosition);
        lFrag.setArguments(lBundle);
        open(lFrag, "Sections_Listing_Screen");
    }
}
