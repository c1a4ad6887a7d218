package grc.srtek.com.smartgrc.Audit;

import android.support.v4.app.Fragment;

/**
 * Starts an audit.
 */
public class New_Audit_Offline_Fragment extends Fragment {
}
