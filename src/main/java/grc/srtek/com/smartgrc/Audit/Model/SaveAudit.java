/*
 * Gathers the header details of an audit being saved into string fields behind getter and setter
 * pairs: audit identity, date, store, distributor, auditor and outlet status. No field is
 * validated or given a default, so each getter returns null until its setter is called, and the
 * date is kept as raw text.
 */
package grc.srtek.com.smartgrc.Audit.Model;

public class SaveAudit {
    /**
     * Like the fields below, declared without an access modifier, so classes in this package can
     * read and write it directly.
     */
    String auditID;
    /**
     * currentAuditId is a separate field from auditID above, and setting one never updates the
     * other. auditPhnNumber, like every other value here, is held as a string, so no number format
     * is enforced.
     */
    String currentAuditId,auditName,auditDate,storeName,storeCode,distId,distName,userType,rgmID,auditPhnNumber,auditorName,distributor,outlet,schedule,outletStatus;

    public String getOutletStatus() {
        return outletStatus;
    }

    public void setOutletStatus(String outletStatus) {
        this.outletStatus = outletStatus;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public String getDistributor() {
        return distributor;
    }

    public void setDistributor(String distributor) {
        this.distributor = distributor;
    }

    public String getOutlet() {
        return outlet;
    }

    public void setOutlet(String outlet) {
        this.outlet = outlet;
    }

    public String getAuditorName() {
        return auditorName;
    }

    public void setAuditorName(String auditorName) {
        this.auditorName = auditorName;
    }

    public String getAuditPhnNumber() {
        return auditPhnNumber;
    }

    public void setAuditPhnNumber(String auditPhnNumber) {
        this.auditPhnNumber = auditPhnNumber;
    }

    public String getRgmID() {
        return rgmID;
    }

    public void setRgmID(String rgmID) {
        this.rgmID = rgmID;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getCurrentAuditId() {
        return currentAuditId;
    }

    public void setCurrentAuditId(String currentAuditId) {
        this.currentAuditId = currentAuditId;
    }

    public String getAuditID() {
        return auditID;
    }

    public void setAuditID(String auditID) {
        this.auditID = auditID;
    }

    public String getAuditName() {
        return auditName;
    }

    public void setAuditName(String auditName) {
        this.auditName = auditName;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStoreCode() {
        return storeCode;
    }

    public void setStoreCode(String storeCode) {
        this.storeCode = storeCode;
    }

    public String getDistId() {
        return distId;
    }

    public void setDistId(String distId) {
        this.distId = distId;
    }

    public String getDistName() {
        return distName;
    }

    public void setDistName(String distName) {
        this.distName = distName;
    }

    public String getAuditDate() {
        return auditDate;
    }

    /**
     * Stores whatever text is given; no date parsing happens here, so the format depends entirely
     * on the caller.
     */
    public void setAuditDate(String auditDate) {
        this.auditDate = auditDate;
    }
}
