/* Stand-in for Tencent's GDT attribution SDK's event helpers (outside ad service, not rebuilt): accepts the calls and logs them. */
package com.qq.gdt.action;

import android.util.Log;

public class ActionUtils {

    /**
     * The realMoney flag is accepted but left out of the log, and nothing is sent to Tencent.
     */
    public static void onCheckout(String contentType, String contentName, String contentId, int count, boolean realMoney,
                                  String virtualCurrency, String currency, boolean success) {
        Log.i(GDTAction.TAG, "checkout " + contentType + " " + contentName + " " + contentId + " x" + count + " "
                + virtualCurrency + " " + currency + " success=" + success);
    }

    public static void onRegister(String method, boolean success) {
        Log.i(GDTAction.TAG, "register " + method + " success=" + success);
    }

    public static void onPurchase(String contentType, String contentName, String contentId, int count, String channel,
                                  String currency, int amount, boolean success) {
        Log.i(GDTAction.TAG, "purchase " + contentType + " " + contentName + " " + contentId + " x" + count + " "
                + channel + " " + amount + " " + currency + " success=" + success);
    }

    public static void onCreateRole(String roleId) {
        Log.i(GDTAction.TAG, "createRole " + roleId);
    }

    public static void onUpdateLevel(int level) {
        Log.i(GDTAction.TAG, "updateLevel " + level);
    }
}
