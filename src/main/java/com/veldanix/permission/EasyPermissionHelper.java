/*
 * Maps runtime permission requests to EasyPermissionResult callbacks by request code, kept in one
 * static SparseArray. requestPermissionsWithCallback stores the callback before asking
 * ActivityCompat. The host later passes the result to onRequestPermissionsResult, which finds the
 * callback by the same code. It sorts permissions into granted, denied and no-rationale lists and
 * calls onDismissAsk, onPermissionsDismiss and onPermissionsAccess in that order, as the lists
 * allow.
 */
package com.veldanix.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EasyPermissionHelper {

    /**
     * Created lazily on first registration, so onRequestPermissionsResult must cope with it still
     * being null.
     */
    private static volatile SparseArray<EasyPermissionResult> callbacks;
    /**
     * Guarded by double-checked locking in getInstance; volatile makes the fully built object
     * visible to other threads.
     */
    private static volatile EasyPermissionHelper instance;

    private EasyPermissionHelper() {
    }

    public static EasyPermissionHelper getInstance() {
        if (instance == null) {
            synchronized (EasyPermissionHelper.class) {
                if (instance == null) {
                    instance = new EasyPermissionHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Uses the same double-checked pattern as getInstance; the array starts with capacity 1 and
     * grows as codes are appended, and appending a code that already exists replaces the old
     * callback.
     */
    private static SparseArray<EasyPermissionResult> getCallbacks() {
        if (callbacks == null) {
            synchronized (EasyPermissionHelper.class) {
                if (callbacks == null) {
                    callbacks = new SparseArray<>(1);
                }
            }
        }
        return callbacks;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, @Nullable int[] grantResults, Activity activity) {
        if (requestCode == 0) {//请求码为0，不处理
            return;
        }
        if (callbacks == null || callbacks.size() == 0) {
            return;
        }
        // The callback is looked up but not removed, so another result with the same code reaches
        // it again.
        EasyPermissionResult callback = callbacks.get(requestCode);
        if (callback == null) {
            return;
        }
        if (permissions.length <= 0) {
            return;
        }

        //grantResults:授权时 值为0  拒绝时值为-1
        if (grantResults == null) {
            // With no result array every requested permission counts as refused: onDismissAsk
            // runs first, and onPermissionsDismiss follows only if it returns false.
            boolean showRationale = callback.onDismissAsk(requestCode, Arrays.asList(permissions));
            if (!showRationale) {
                callback.onPermissionsDismiss(requestCode, Arrays.asList(permissions));
            }
            return;
        }

        // A result array shorter than the permissions is dropped without any callback, since
        // indexing it below would run past its end.
        if (grantResults.length < permissions.length) {
            return;
        }

        List<String> granteds = new ArrayList<>();
        List<String> rationales = new ArrayList<>();//不再提示的
        List<String> denieds = new ArrayList<>();
        // Example: permissions [A, B], results [GRANTED, DENIED], no rationale for B gives
        // granteds [A], denieds [B], rationales [B]; onDismissAsk gets [B], onPermissionsDismiss
        // gets [B] if that returns false, and onPermissionsAccess is skipped because 1 is not 2.
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granteds.add(permission);
            } else {
                denieds.add(permission);
                // Only denied permissions are checked, and a false answer means the system would
                // not show a rationale for it now.
                boolean showRationale = shouldShowRationale(activity, permission);
                if (!showRationale) {//不再提示，则 反馈
                    rationales.add(permission);
                }
            }
        }
        boolean showRationaEnable = false;//反馈是否拒绝
        if (!rationales.isEmpty()) {
            // If the callback returns true, onPermissionsDismiss is not called for this result.
            showRationaEnable = callback.onDismissAsk(requestCode, rationales);// 反馈失败回调
        }

        // denieds also holds every rationales entry, so both callbacks can receive the same
        // permission.
        if (!showRationaEnable) {
            if (!denieds.isEmpty()) {//失败回调
                callback.onPermissionsDismiss(requestCode, denieds);
            }
        }

        // Access fires only when every requested permission was granted; any denial suppresses it
        // even if other entries passed.
        if (!granteds.isEmpty() && granteds.size() == permissions.length) {//所有权限都同意，则 回调
            // 请求已被接受的时候调用
            callback.onPermissionsAccess(requestCode);
        }

    }

    // 添加回调申请
    protected void requestPermissionsWithCallback(Activity activity, int requestCode, EasyPermissionResult permissionCallback, String... permissions) {
        if (requestCode != 0 || permissionCallback != null) {
            getCallbacks().append(requestCode, permissionCallback);
        }
        // The request is sent whether or not a callback was stored.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    protected void requestPermissions(Activity activity, String... permissions) {
        // Request code 0 means onRequestPermissionsResult skips this result.
        ActivityCompat.requestPermissions(activity, permissions, 0);
    }

    protected boolean shouldShowRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Stops at the first missing permission; with an empty perms array the loop never runs and the
     * result is true.
     */
    protected boolean hasPermissions(@NonNull Context context, @Size(min = 1) @NonNull String... perms) {
        // Always return true for SDK < M, let the system deal with the permissions
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String perm : perms) {
            boolean hasPerm = (ContextCompat.checkSelfPermission(context, perm) ==
                    PackageManager.PERMISSION_GRANTED);
            if (!hasPerm) {
                return false;
            }
        }
        return true;
    }

}
