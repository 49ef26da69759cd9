/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.talveza.apps.torrentsearchformovies;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.talveza.apps.torrentsearchformovies.permission.C2D_MESSAGE";
    }
}
