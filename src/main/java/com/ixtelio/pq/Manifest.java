package com.ixtelio.pq;

/**
 * Custom permission names declared by this app package.
 */
public final class Manifest {
    public static final class permission {
        /**
         * The permission name for receiving GCM messages.
         */
        public static final String C2D_MESSAGE="com.ixtelio.pq.permission.C2D_MESSAGE";
    }
}
