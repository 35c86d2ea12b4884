/*
 * Holds the name of the app's C2D_MESSAGE permission as a constant.
 */
package in.melradex.djbuva;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "in.melradex.djbuva.permission.C2D_MESSAGE";
    }
}
