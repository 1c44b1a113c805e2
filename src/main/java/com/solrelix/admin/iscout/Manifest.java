/*
 * Holds the permission name string this app uses for cloud-to-device messages.
 */
package com.solrelix.admin.iscout;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.solrelix.admin.iscout.permission.C2D_MESSAGE";
    }
}
