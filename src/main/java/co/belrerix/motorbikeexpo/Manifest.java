package co.belrerix.motorbikeexpo;

public final class Manifest {
    public static final class permission {
        /**
         * Permission name prefixed with the app package, as the C2D_MESSAGE permission requires.
         */
        public static final String C2D_MESSAGE="co.belrerix.motorbikeexpo.permission.C2D_MESSAGE";
    }
}
