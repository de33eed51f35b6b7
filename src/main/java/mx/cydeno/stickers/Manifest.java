/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package mx.cydeno.stickers;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="mx.cydeno.stickers.permission.C2D_MESSAGE";
    }
}
