/*
 * Writes messages under the shared LOG_TAG and ignores null or empty text. d prints only when
 * EasyPermissionConfig.DEBUG is true, which it is not as set, while e always prints.
 */
package com.veldanix.permission;

import android.text.TextUtils;
import android.util.Log;

public class EasyPermissionLog {

    public static void d(String logString) {
        if (TextUtils.isEmpty(logString)) {
            return;
        }
        if (EasyPermissionConfig.DEBUG) {
            Log.d(EasyPermissionConfig.LOG_TAG, logString);
        }
    }

    public static void e(String logString) {
        if (TextUtils.isEmpty(logString)) {
            return;
        }
        Log.e(EasyPermissionConfig.LOG_TAG, logString);
    }
}
