package grc.srtek.com.smartgrc.Audit.GSM;

import android.support.v4.app.Fragment;

/**
 * Approval of an ASM audit.
 */
public class GSM_ApprovalScreen extends Fragment {
}
