package grc.srtek.com.smartgrc.Audit;

import android.support.v4.app.Fragment;

/**
 * Starts an audit (PER).
 */
public class Start_Audit_Screen_per extends Fragment {
}
