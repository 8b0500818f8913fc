/*
 * Sends debug lines to the Android log under one fixed tag; logDebugIf writes only when its flag
 * is true, so callers need no if-check of their own.
 */
package com.veldanix.yx.model.cachewebviewlib;

import android.util.Log;

class CacheLog {
    private static final String TAG = "CacheWebView";

    public static void logDebug(String debugInfo) {
        Log.d(TAG, debugInfo);
    }


    public static void logDebugIf(String debugInfo, boolean shouldLog) {
        if (shouldLog) {
            logDebug(debugInfo);
        }
    }
}
