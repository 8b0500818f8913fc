package com.veldanix.permission;

import java.util.List;

/**
 * Default hooks only log; subclasses override the ones they need. Granted is reported only when
 * all permissions in a request were granted.
 */
public abstract class EasyPermissionResult {

    public EasyPermissionResult() {

    }

    /**
     * 所有权限都已授权
     *
     * @param requsetCode 请求码
     */
    public void onPermissionsAccess(int requsetCode) {
        // Called only after every permission in the request was granted, never for a partial
        // grant.
        PermissionLogUtils.log("onPermissionsAccess：code =" + requsetCode);
    }

    /**
     * 反馈授权失败
     *
     * @param requestCode 请求码
     * @param perms       被拒绝且不再提示的权限
     * @return true 不再执行onPermissionsDismiss  false 继续执行onPermissionsDismiss
     */
    public boolean onDismissAsk(int requestCode, List<String> perms) {
        // Receives only the permissions refused for good, or all of them when no result array came
        // back.
        PermissionLogUtils.log("onDismissAsk：code =" + requestCode + " " + perms.toString());
        // Returning false lets onPermissionsDismiss run afterwards for the denied permissions.
        return false;
    }

    /**
     * 一个或多个权限被拒绝时回调
     *
     * @param requsetCode 请求码
     * @param perms       被拒绝的权限
     */
    public void onPermissionsDismiss(int requsetCode, List<String> perms) {
        //一个或多个权限被拒绝，则回调
        PermissionLogUtils.log("onPermissionsDismiss：" + "code =" + requsetCode + " " + perms.toString());
    }

}
