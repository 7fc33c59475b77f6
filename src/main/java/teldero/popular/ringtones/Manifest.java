/*
 * Holds the package's custom C2D_MESSAGE permission name as a constant.
 */
package teldero.popular.ringtones;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "teldero.popular.ringtones.permission.C2D_MESSAGE";
    }
}
