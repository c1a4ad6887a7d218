package grc.srtek.com.smartgrc.Audit;

import grc.srtek.com.smartgrc.Audit.QuickAudit.Start_Audit_Screen;

/**
 * Starts an audit without a connection: Start_Audit_Screen under this name, which falls back to
 * the templates kept in AUDIT_TB (key Header).
 */
public class New_Audit_Offline_Fragment extends Start_Audit_Screen {
}
