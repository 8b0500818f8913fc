/*
 * Writes info, debug and error lines to the Android log under one tag, but only when
 * SdkSessionManager's getEnabled returns true. The check runs on every call, so toggling it takes
 * effect at once.
 */
package com.veldanix.yx.model.log;

import android.util.Log;

import com.veldanix.yx.model.centre.SdkSessionManager;

public class GameLog {
    public static void info(String log){
        if(SdkSessionManager.getInstance().getEnabled()){
            Log.i("yw_game===>",log);
        }
    }
    public static void debug(String log){
        if(SdkSessionManager.getInstance().getEnabled()){
            Log.d("yw_game===>",log);
        }
    }
    public static void error(String log){
        if(SdkSessionManager.getInstance().getEnabled()){
            Log.e("yw_game===>",log);
        }
    }

}
