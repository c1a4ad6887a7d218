/*
 * Plain holder for one outlet's id, code, primary manager and secondary manager. All are strings
 * that start null and are stored and returned unchanged through paired accessors.
 */
package grc.srtek.com.smartgrc.Audit.Model;

public class Outlet_Model {

    /**
     * Id and code are separate fields; nothing here derives one from the other or checks either
     * for uniqueness.
     */
    String lOutletID;
    String lOutletCode;
    String lOutletPrimaryManager;
    String lOutletSecondaryManager;

    public String getlOutletID() {
        return lOutletID;
    }

    public void setlOutletID(String lOutletID) {
        this.lOutletID = lOutletID;
    }

    public String getlOutletCode() {
        return lOutletCode;
    }

    public void setlOutletCode(String lOutletCode) {
        this.lOutletCode = lOutletCode;
    }

    public String getlOutletPrimaryManager() {
        return lOutletPrimaryManager;
    }

    public void setlOutletPrimaryManager(String lOutletPrimaryManager) {
        this.lOutletPrimaryManager = lOutletPrimaryManager;
    }

    public String getlOutletSecondaryManager() {
        return lOutletSecondaryManager;
    }

    public void setlOutletSecondaryManager(String lOutletSecondaryManager) {
        this.lOutletSecondaryManager = lOutletSecondaryManager;
    }
}
