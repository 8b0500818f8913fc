/*
 * Holds the shared log tag and the DEBUG switch that gates debug output.
 */
package com.veldanix.permission;

public class EasyPermissionConfig {

    public final static String LOG_TAG = "EasyPermissionLog";
    public static final boolean DEBUG =false;

}
