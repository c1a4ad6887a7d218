/*
 * Holds six strings for one observation-status drill-down row: ID, question, title, audit date,
 * audit name and store name. Each setter stores its argument as given and each getter returns it.
 * AuditDate is plain text and is never parsed, and every field is null until set.
 */
package grc.srtek.com.smartgrc.model;

public class ObservationStatus_Drill_Model {
    String ID,Ques,Title,AuditDate,AuditName,StoreName;

    public String getStoreName() {
        return StoreName;
    }

    public void setStoreName(String storeName) {
        StoreName = storeName;
    }

    public String getAuditDate() {
        return AuditDate;
    }

    public void setAuditDate(String auditDate) {
        AuditDate = auditDate;
    }

    public String getAuditName() {
        return AuditName;
    }

    public void setAuditName(String auditName) {
        AuditName = auditName;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getQues() {
        return Ques;
    }

    public void setQues(String ques) {
        Ques = ques;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }
}
