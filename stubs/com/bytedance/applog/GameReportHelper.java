/* Stand-in for the ByteDance AppLog SDK's game events (outside ad service, not rebuilt): accepts the calls and logs them. */
package com.bytedance.applog;

import android.util.Log;

/**
 * Each event is only written to logcat under AppLog's tag; nothing reaches ByteDance, unlike the
 * real helper.
 */
public class GameReportHelper {

    public static void onEventCreateGameRole(String roleId) {
        Log.i(AppLog.TAG, "createGameRole " + roleId);
    }

    public static void onEventUpdateLevel(int level) {
        Log.i(AppLog.TAG, "updateLevel " + level);
    }

    public static void onEventPurchase(String type, String name, String id, int count, String channel,
                                       String currency, boolean success, int amount) {
        Log.i(AppLog.TAG, "purchase " + type + " " + name + " " + id + " x" + count + " " + channel + " "
                + amount + " " + currency + " success=" + success);
    }

    public static void onEventRegister(String method, boolean success) {
        Log.i(AppLog.TAG, "register " + method + " success=" + success);
    }

    public static void onEventLogin(String method, boolean success) {
        Log.i(AppLog.TAG, "login " + method + " success=" + success);
    }
}
