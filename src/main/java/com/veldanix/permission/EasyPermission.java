/*
 * Collects request settings through chained setters, then hands all of them to the shared
 * EasyPermissionHelper in one call; hasPermission only checks and never requests.
 */
package com.veldanix.permission;

import android.app.Activity;
import android.content.Context;

/**
 * Builder over EasyPermissionHelper: set the request code, activity, permissions and result, then
 * requestPermission(); the system's answer comes back through
 * EasyPermissionHelper.onRequestPermissionsResult.
 */
public class EasyPermission {

    private int requestCode;
    private Activity activity;
    private String[] perms;
    private EasyPermissionResult result;

    /**
     * Each build gives a fresh builder, so settings never carry over between requests.
     */
    public static EasyPermission build() {
        return new EasyPermission();
    }

    public boolean hasPermission(Context context, String... perms) {
        return EasyPermissionHelper.getInstance().hasPermissions(context, perms);
    }

    public EasyPermission mRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public EasyPermission mContext(Activity activity) {
        this.activity = activity;
        return this;
    }

    public EasyPermission mPerms(String... perms) {
        this.perms = perms;
        return this;
    }

    public EasyPermission mResult(EasyPermissionResult result) {
        this.result = result;
        return this;
    }

    /**
     * Unset fields keep Java defaults (request code 0, null activity, permissions and result) and
     * are passed on as they are.
     */
    public void requestPermission() {
        EasyPermissionHelper.getInstance().requestPermissionsWithCallback(activity, requestCode, result, perms);
    }
}
