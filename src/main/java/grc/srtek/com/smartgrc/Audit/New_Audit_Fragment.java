package grc.srtek.com.smartgrc.Audit;

import grc.srtek.com.smartgrc.Audit.QuickAudit.Start_Audit_Screen;

/**
 * Starts (or continues) the audit or survey of a due, overdue or rejected drill-down task:
 * Start_Audit_Screen under this name, with the template, business unit and schedule of the task
 * (keys Model, AuditType, SchedulerID).
 */
public class New_Audit_Fragment extends Start_Audit_Screen {
}
