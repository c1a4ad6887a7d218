package grc.srtek.com.smartgrc.Audit.QuickAudit;

/**
 * Rework of a rejected audit (Dashboard_Drilldown_Detail_Fragment, Rejected Tasks, type PER): the
 * same screen as Supervisor_Mediator_Screen, which with IsSupervisor "" shows the rejection
 * comments and opens the sections to change, from where the audit is submitted again.
 */
public class Auditor_Mediator_Screen extends Supervisor_Mediator_Screen {
}
