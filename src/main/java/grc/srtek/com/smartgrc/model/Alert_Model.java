package grc.srtek.com.smartgrc.model;

/**
 * One alert: its type, id, date, title (detail) and user name. All are Strings kept as given and
 * start null.
 */
public class Alert_Model {

    String AuditType, Id, DateTime, Detail, Person;

    public String getAuditType() {
        return AuditType;
    }

    public void setAuditType(String auditType) {
        AuditType = auditType;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getDateTime() {
        return DateTime;
    }

    public void setDateTime(String dateTime) {
        DateTime = dateTime;
    }

    public String getDetail() {
        return Detail;
    }

    public void setDetail(String detail) {
        Detail = detail;
    }

    public String getPerson() {
        return Person;
    }

    public void setPerson(String person) {
        Person = person;
    }
}
