/*
 * Holds process-wide mutable static state: a Timer, a TimerTask and an apkPath string that starts
 * empty.
 */
package com.veldanix.pay.model.utils;

import java.util.Timer;
import java.util.TimerTask;

public class SdkState {
    public static TimerTask timerTask;
    public static Timer timer;
    public static String apkPath = "";
}
