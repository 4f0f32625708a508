/*
 * Holds one permission name string inside a nested permission class.
 */
package com.miterix.tarot;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.miterix.tarot.permission.C2D_MESSAGE";
    }
}
