/*
 * Custom permission names kept as string constants under Manifest.permission, so code can refer to
 * them by field instead of by literal.
 */
package com.cynovia.spinningbike;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.cynovia.spinningbike.permission.C2D_MESSAGE";
        public static final java.lang.String LINK = "com.cynovia.spinningbike.permission.LINK";
        public static final java.lang.String MAPS_RECEIVE = "in.wptrafficanalyzer.locationingooglemapv2.permission.MAPS_RECEIVE";
    }
}
