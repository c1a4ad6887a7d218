package grc.srtek.com.smartgrc.Audit.QuickAudit;

import android.support.v4.app.Fragment;

/**
 * Lists the sections of the audit in hand.
 */
public class Sections_Listing_Screen extends Fragment {

    public static String getSectionWisePrice(String pSectionID) {
        return "0";
    }

    public static String getSectionWiseQusPrice(String pSectionID) {
        return "0";
    }
}
