/*
 * Sends info, debug and error messages to the Android log under one fixed tag, but only while
 * PayCentreManager's instance reports isBusy as true; otherwise each message is silently dropped.
 */
package com.veldanix.pay.log;

import android.util.Log;

import com.veldanix.pay.model.centre.PayCentreManager;

public class GameLog {

    public static void logInfo(String content) {
        if (PayCentreManager.getInstance().isBusy()) {
            Log.i("15game===>", content);
        }
    }

    public static void logDebug(String content) {
        if (PayCentreManager.getInstance().isBusy()) {
            Log.d("15game===>", content);
        }
    }

    public static void logError(String content) {
        if (PayCentreManager.getInstance().isBusy()) {
            Log.e("15game===>", content);
        }
    }
}
