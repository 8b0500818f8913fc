/*
 * Drives an EasyPermission request and EasyPermissionHelper's result handling through
 * Robolectric's shadow activity, and records in calls which EasyPermissionResult callbacks fire
 * and in what order. request builds a request with code 8 for two permissions and asserts that the
 * shadow saw exactly that request. Each test then passes a result back through the helper
 * singleton with the same code and activity, as the system would. A full grant gives one access
 * callback. A partial refusal runs through onDismissAsk and, depending on its answer and the
 * rationale flag, on to onPermissionsDismiss.
 */
package com.veldanix.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class EasyPermissionTest {
    private static final String[] PERMS = {"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Each entry names the callback and its code or list size, so a test can compare the whole
     * sequence as one string.
     */
    private final List<String> calls = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * dismissAskAnswer becomes onDismissAsk's return value, which lets a test choose whether the
     * denied callback is suppressed.
     */
    private void request(final boolean dismissAskAnswer) {
        EasyPermission.build().mRequestCode(8).mContext(activity).mPerms(PERMS).mResult(new EasyPermissionResult() {
            @Override
            public void onPermissionsAccess(int requestCode) {
                super.onPermissionsAccess(requestCode);
                calls.add("access " + requestCode);
            }

            @Override
            public void onPermissionsDismiss(int requestCode, List<String> perms) {
                super.onPermissionsDismiss(requestCode, perms);
                calls.add("dismiss " + perms.size());
            }

            @Override
            public boolean onDismissAsk(int requestCode, List<String> perms) {
                // Records the size of perms before answering; with one of the two permissions
                // refused, the tests expect 1.
                calls.add("ask " + perms.size());
                return dismissAskAnswer;
            }
        }).requestPermission();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(8, asked.requestCode);
        assertArrayEquals(PERMS, asked.requestedPermissions);
    }

    @Test
    public void grantedRequestEndsInAccess() {
        assertFalse(EasyPermission.build().hasPermission(activity, PERMS));
        request(true);
        // The shadow application grants the permissions before the result arrives, so
        // hasPermission afterwards finds them held.
        shadowOf(activity.getApplication()).grantPermissions(PERMS);
        EasyPermissionHelper.getInstance().onRequestPermissionsResult(8, PERMS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}, activity);
        assertTrue(EasyPermission.build().hasPermission(activity, PERMS));
        assertEquals("[access 8]", calls.toString());
    }

    @Test
    public void refusedRequestTakesDeniedPath() {
        // Only the second permission is refused, so the denied list has one entry and the lines
        // read "ask 1" and "dismiss 1".
        int[] refused = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};
        // "don't ask again": onDismissAsk answers true, which suppresses onPermissionsDismiss
        request(true);
        EasyPermissionHelper.getInstance().onRequestPermissionsResult(8, PERMS, refused, activity);
        assertEquals("[ask 1]", calls.toString());
        // answer false: the denied callback follows
        calls.clear();
        request(false);
        EasyPermissionHelper.getInstance().onRequestPermissionsResult(8, PERMS, refused, activity);
        assertEquals("[ask 1, dismiss 1]", calls.toString());
        // the system will ask again: only the denied callback
        calls.clear();
        // No new request is made here, so this result goes to the callbacks that request(false)
        // registered. With the rationale flag set for the refused permission, onDismissAsk is
        // skipped and only the denied callback follows.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PERMS[1], true);
        EasyPermissionHelper.getInstance().onRequestPermissionsResult(8, PERMS, refused, activity);
        assertEquals("[dismiss 1]", calls.toString());
    }
}
