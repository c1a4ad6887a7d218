package grc.srtek.com.smartgrc.Audit;

import android.support.v4.app.Fragment;

/**
 * Questions of a section.
 */
public class Question_Screen extends Fragment {
}
