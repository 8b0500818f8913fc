/*
 * Static logging switch over android.util.Log. Every method is silent until setLog(true), because
 * mIsLog starts false. The e overloads without a tag use the shared, replaceable TAG.
 */
package com.ixlalia.base;

import android.util.Log;

public class WtLog {
    public static String TAG = "IxlaLia";
    public static boolean mIsLog = false;

    public static void d(String tag, String str) {
        if(mIsLog)
            Log.d(tag, str);
    }

    public static void e(String str) {
        e(TAG, str, null);
    }

    public static void e(String str, Exception e) {
        e(TAG, str, e);
    }

    public static void e(String tag, String str) {
        e(tag, str, null);
    }

    /**
     * The exception is not passed to Log.e; its trace goes to standard error through
     * printStackTrace.
     */
    public static void e(String tag, String str, Exception e) {
        if(mIsLog) {
            Log.e(tag, str);
            if(e != null)
                e.printStackTrace();
        }
    }

    public static void setLog(boolean log) {
        mIsLog = log;
    }

    public static void setTag(String tag) {
        TAG = tag;
    }
}
