package grc.srtek.com.smartgrc.Audit.QuickAudit;

import android.support.v4.app.Fragment;

/**
 * Lists the super-sections of the audit in hand.
 */
public class Super_sections_fragment extends Fragment {
}
