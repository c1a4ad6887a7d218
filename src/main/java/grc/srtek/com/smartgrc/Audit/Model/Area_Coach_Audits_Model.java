/*
 * Holds one area coach's name with total and completed audit counts, all kept as strings and
 * returned unchanged by their accessors.
 */
package grc.srtek.com.smartgrc.Audit.Model;

public class Area_Coach_Audits_Model {

    String mAreaCoachName;
    public Area_Coach_Audits_Model() {

    }

    public String getmAreaCoachName() {
        return mAreaCoachName;
    }

    public void setmAreaCoachName(String mAreaCoachName) {
        this.mAreaCoachName = mAreaCoachName;
    }

    public String getmTotalAudits() {
        return mTotalAudits;
    }

    public void setmTotalAudits(String mTotalAudits) {
        this.mTotalAudits = mTotalAudits;
    }

    public String getmCompleteAudits() {
        return mCompleteAudits;
    }

    public void setmCompleteAudits(String mCompleteAudits) {
        this.mCompleteAudits = mCompleteAudits;
    }

    /**
     * Counts are strings, so a completion ratio such as 3 of 4 needs both values parsed as numbers
     * by the caller before dividing.
     */
    String mTotalAudits;
    String mCompleteAudits;


}
