package grc.srtek.com.smartgrc.Audit;

import grc.srtek.com.smartgrc.Audit.QuickAudit.Supervisor_Overview_Screen;

/**
 * Read-only overview for the supervisor, opened by Alert_Fragment with the keys CurrentAuditKey,
 * IsSupervisor and ServerAuditSyncKey: Supervisor_Overview_Screen, which reads the same keys.
 */
public class Supervisor_Screen extends Supervisor_Overview_Screen {
}
