/* Stand-in for the Cocos Analytics SDK's logger (outside SDK, not served): writes to logcat. */
package com.cocos.analytics.log;

import android.util.Log;

public class CALogUtil {
    private static final String TAG = "CocosAnalytics";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void logException(Exception e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
