/*
 * Thin wrappers over android.util.Log that write under the tag UnionSDK only while UnionCore
 * reports debug mode.
 */
package com.veldanix.unionSdk.union.log;

import android.util.Log;

import com.veldanix.unionSdk.union.UnionCore;

public class LogUtil {
    public static void v(String message) {
        // Debug mode is read again on every call, so toggling it takes effect immediately, and
        // UnionCore's instance must be obtainable wherever logging happens.
        if (UnionCore.getInstance().isDebugMode()) {
            Log.v("UnionSDK", message);
        }
    }

    public static void d(String message) {
        if (UnionCore.getInstance().isDebugMode()) {
            Log.d("UnionSDK", message);
        }
    }

    public static void i(String message) {
        if (UnionCore.getInstance().isDebugMode()) {
            Log.i("UnionSDK", message);
        }
    }

    public static void w(String message) {
        if (UnionCore.getInstance().isDebugMode()) {
            Log.w("UnionSDK", message);
        }
    }

    public static void e(String message) {
        if (UnionCore.getInstance().isDebugMode()) {
            Log.e("UnionSDK", message);
        }
    }
}
