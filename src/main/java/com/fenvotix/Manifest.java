/*
 * Declares custom permission name strings, each qualified with the com.fenvotix package prefix.
 */
package com.fenvotix;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.fenvotix.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.fenvotix.permission.MAPS_RECEIVE";
    }
}
