package grc.srtek.com.smartgrc.Audit.QuickAudit;

import android.support.v4.app.Fragment;

/**
 * Starts an audit.
 */
public class Start_Audit_Screen extends Fragment {
}
