/* Stand-in for Tencent's GDT attribution SDK (outside ad service, not rebuilt): accepts the calls and logs them. */
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class GDTAction {
    static final String TAG = "GDTAction";

    public static void init(Context context, String appId, String secretKey) {
        Log.i(TAG, "init " + appId);
    }

    public static void logAction(String action) {
        Log.i(TAG, "logAction " + action);
    }

    public static void logAction(String action, JSONObject params) {
        Log.i(TAG, "logAction " + action + " " + params);
    }
}
