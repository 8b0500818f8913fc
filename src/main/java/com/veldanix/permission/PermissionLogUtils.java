/*
 * Drops null or empty messages and passes the rest to EasyPermissionLog.d.
 */
package com.veldanix.permission;

import android.text.TextUtils;

public class PermissionLogUtils {

    public static void log(String str) {
        if (TextUtils.isEmpty(str)){
            return;
        }
        EasyPermissionLog.d(str);
    }
}
