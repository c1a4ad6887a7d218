package grc.srtek.com.smartgrc.Audit.QuickAudit;

import android.support.v4.app.Fragment;

/**
 * Supervisor's review of an audit.
 */
public class Supervisor_Mediator_Screen extends Fragment {
}
