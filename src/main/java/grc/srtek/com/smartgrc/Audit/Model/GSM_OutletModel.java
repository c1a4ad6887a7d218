/*
 * Pairs an outlet name with its list of question and answer entries.
 */
package grc.srtek.com.smartgrc.Audit.Model;

import java.util.ArrayList;

public class GSM_OutletModel {

    String OutletName;

    public String getOutletName() {
        return OutletName;
    }

    public void setOutletName(String outletName) {
        OutletName = outletName;
    }

    public ArrayList<GSM_QusAnsModel> getQusAnsModelList() {
        return QusAnsModelList;
    }

    public void setQusAnsModelList(ArrayList<GSM_QusAnsModel> qusAnsModelList) {
        this.QusAnsModelList = qusAnsModelList;
    }

    /**
     * Null until set. The setter stores the caller's list itself rather than a copy.
     */
    ArrayList<GSM_QusAnsModel> QusAnsModelList;
}
