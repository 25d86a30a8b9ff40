/*
 * Exposes the app's custom permission name as a nested string constant.
 */
package it.fenronor.lanottedellataranta;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "it.fenronor.lanottedellataranta.permission.C2D_MESSAGE";
    }
}
