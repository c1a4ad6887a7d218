/*
 * Plain data holder for one calendar schedule row. The scheduling fragment's response parser
 * builds it, and the fragment reads it back when it draws and handles its list rows. Every field
 * is a package-private String that stays null until set, except the calendar type, which starts
 * with a fixed default. The getters and setters only store and return values, with no checks.
 */
package grc.srtek.com.smartgrc.Calendar;

public class Calendar_Schedule_Model {
    String mScheduleId;
    String mScheduleName;
    String mBusinessUnitId;
    String mBusinessUnitName;
    String mAudit;
    String mAuditor;
    String mAuditorId;
    String mAuditId;

    public String getmAuditSyncKey() {
        return mAuditSyncKey;
    }

    public void setmAuditSyncKey(String mAuditSyncKey) {
        this.mAuditSyncKey = mAuditSyncKey;
    }

    /**
     * Copied from the response's "Audit_Syn_Key". The fragment opens the audit overview only when
     * this is non-empty; otherwise it shows an in-progress toast.
     */
    String mAuditSyncKey;
    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    /**
     * Holds the "Start_x0020_Date" term and is shown as the row's planned date.
     */
    String StartDate;

    public String getCalendarType() {
        return CalendarType;
    }

    public void setCalendarType(String calendarType) {
        CalendarType = calendarType;
    }

    /**
     * Replaced by the "Status" term's value when one is present. The fragment colours "Executed"
     * rows orange and sends "Scheduled" rows to the start-audit screen, so this default falls into
     * neither case.
     */
    String CalendarType="ResultCalendar";
    public Calendar_Schedule_Model(){}

    public String getmScheduleId() {
        return mScheduleId;
    }

    public void setmScheduleId(String mScheduleId) {
        this.mScheduleId = mScheduleId;
    }

    public String getmScheduleName() {
        return mScheduleName;
    }

    public void setmScheduleName(String mScheduleName) {
        this.mScheduleName = mScheduleName;
    }

    public String getmBusinessUnitId() {
        return mBusinessUnitId;
    }

    public void setmBusinessUnitId(String mBusinessUnitId) {
        this.mBusinessUnitId = mBusinessUnitId;
    }

    public String getmBusinessUnitName() {
        return mBusinessUnitName;
    }

    public void setmBusinessUnitName(String mBusinessUnitName) {
        this.mBusinessUnitName = mBusinessUnitName;
    }

    public String getmAudit() {
        return mAudit;
    }

    public void setmAudit(String mAudit) {
        this.mAudit = mAudit;
    }

    public String getmAuditId() {
        return mAuditId;
    }

    public void setmAuditId(String mAuditId) {
        this.mAuditId = mAuditId;
    }

    public String getmAuditorId() {
        return mAuditorId;
    }

    public void setmAuditorId(String mAuditorId) {
        this.mAuditorId = mAuditorId;
    }

    public String getmAuditor() {
        return mAuditor;
    }

    public void setmAuditor(String mAuditor) {
        this.mAuditor = mAuditor;
    }
}
