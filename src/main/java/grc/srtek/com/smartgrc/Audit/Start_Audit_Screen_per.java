package grc.srtek.com.smartgrc.Audit;

import grc.srtek.com.smartgrc.Audit.QuickAudit.Start_Audit_Screen;

/**
 * Starts an audit when the configuration sets Constant.isHCCBPER: Start_Audit_Screen under this
 * name (same keys: Header, AuditType).
 */
public class Start_Audit_Screen_per extends Start_Audit_Screen {
}
