package grc.srtek.com.smartgrc.Audit.QuickAudit;

import grc.srtek.com.smartgrc.Audit.Question_Screen;

/**
 * The questions of a product or LTO audit: Question_Screen over every question of the audit (one
 * flat list, with Submit), as SaveAudit_Listing opens it for names with "(Product)" or "LTO".
 */
public class Product_Question_Screen extends Question_Screen {

    @Override
    protected boolean isFlat() {
        return true;
    }
}
