/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package grc.srtek.com.smartgrc;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE =
                "grc.srtek.com.smartgrc.permission.C2D_MESSAGE";
    }
}
