package grc.srtek.com.smartgrc.Audit;

import android.support.v4.app.Fragment;

/**
 * Starts an audit from a drill-down task.
 */
public class New_Audit_Fragment extends Fragment {
}
