/*
 * Keeps two permission name strings as constants in a nested permission class, for reference by
 * field name.
 */
package com.example.sendcar;

public final class Manifest {
    public static final class permission {
        public static final String RECEIVE_MSG="com.example.sendcar.agency.permission.RECEIVE_MSG";
        public static final String XGPUSH_RECEIVE="com.example.sendcar.agency.permission.XGPUSH_RECEIVE";
    }
}
