/*
 * Holds permission names as string constants: the platform flashlight permission and two
 * permissions under this app's package name.
 */
package jrb.mrs.irr.desarrollo;

public final class Manifest {

    public static final class permission {
        public static final String FLASHLIGHT = "android.permission.FLASHLIGHT";
        public static final String C2D_MESSAGE = "jrb.mrs.irr.desarrollo.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "jrb.mrs.irr.desarrollo.permission.MAPS_RECEIVE";
    }
}
