/*
 * Holds an audit's identifier, sync key, visit date, business-unit name and audit name as five
 * strings with plain accessors.
 */
package grc.srtek.com.smartgrc.model;

public class OpsAuditModel {
    /**
     * The field and its accessors are spelled auidtID, so callers must use getAuidtID and
     * setAuidtID.
     */
    String auidtID;
    String auditSynKey;

    public String getAuditSynKey() {
        return auditSynKey;
    }

    public void setAuditSynKey(String auditSynKey) {
        this.auditSynKey = auditSynKey;
    }

    public String getAuidtID() {
        return auidtID;
    }

    public void setAuidtID(String auidtID) {
        this.auidtID = auidtID;
    }

    public String getAuditVisitDate() {
        return auditVisitDate;
    }

    public void setAuditVisitDate(String auditVisitDate) {
        this.auditVisitDate = auditVisitDate;
    }

    /**
     * Declared below the accessors that use it. Java allows fields anywhere in the class body, so
     * the order has no effect.
     */
    String auditVisitDate;
    String BUName;
    String auditName;

    public String getBUName() {
        return BUName;
    }

    public void setBUName(String name) {
        BUName = name;
    }

    public String getAuditName() {
        return auditName;
    }

    public void setAuditName(String auditName) {
        this.auditName = auditName;
    }
}
