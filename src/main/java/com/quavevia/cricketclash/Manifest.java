package com.quavevia.cricketclash;

/**
 * Holds the permission name constants used by this package; the nested lowercase class name lets
 * callers write Manifest.permission.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission for cloud to device messaging.
         */
        public static final String C2D_MESSAGE = "com.quavevia.cricketclash.permission.C2D_MESSAGE";
    }
}
