/*
 * Holds this app's own permission name for receiving C2D messages.
 */
package com.talvalin.weddingsalon2;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.talvalin.weddingsalon2.permission.C2D_MESSAGE";
    }
}
