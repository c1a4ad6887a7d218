package grc.srtek.com.smartgrc.Audit.QuickAudit;

import android.support.v4.app.Fragment;

/**
 * Questions of a product or LTO audit.
 */
public class Product_Question_Screen extends Fragment {
}
