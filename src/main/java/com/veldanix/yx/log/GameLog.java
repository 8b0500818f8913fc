/*
 * Writes messages to Android logcat under one shared tag at info, debug or error level, but only
 * when the session manager's markInitialized check returns true.
 */
package com.veldanix.yx.log;

import android.util.Log;

import com.veldanix.yx.model.centre.SdkSessionManager;

public class GameLog {
    public static void info(String msg){
        // The check runs on every call, so a false result drops the message with no output.
        if (SdkSessionManager.onInitSuccess().markInitialized()){
            Log.i("yw_game===>", msg);
        }
    }
    public static void debug(String msg){
        if (SdkSessionManager.onInitSuccess().markInitialized()){
            Log.d("yw_game===>", msg);
        }
    }
    public static void error(String msg){
        if (SdkSessionManager.onInitSuccess().markInitialized()){
            Log.e("yw_game===>", msg);
        }
    }
}
