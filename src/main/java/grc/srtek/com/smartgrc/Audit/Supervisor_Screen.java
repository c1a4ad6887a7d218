package grc.srtek.com.smartgrc.Audit;

import android.support.v4.app.Fragment;

/**
 * Read-only overview for the supervisor.
 */
public class Supervisor_Screen extends Fragment {
}
