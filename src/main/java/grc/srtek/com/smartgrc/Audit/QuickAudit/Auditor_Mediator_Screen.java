package grc.srtek.com.smartgrc.Audit.QuickAudit;

import android.support.v4.app.Fragment;

/**
 * Rework of a rejected audit.
 */
public class Auditor_Mediator_Screen extends Fragment {
}
