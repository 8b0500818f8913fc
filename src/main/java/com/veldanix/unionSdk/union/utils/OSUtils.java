package com.veldanix.unionSdk.union.utils;

import android.os.Build;

/**
 * ROM vendor type and build string, as sent in the union request bodies.
 */
public class OSUtils {
    public static String getRomType() {
        // A null manufacturer is sent as "" rather than null.
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
    }

    public static String getRomInfo() {
        return Build.DISPLAY;
    }
}
