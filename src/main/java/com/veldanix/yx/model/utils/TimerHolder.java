package com.veldanix.yx.model.utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The one anti-addiction poll timer of the yx SDK.
 */
public class TimerHolder {
    /**
     * A replaced Timer keeps its thread running until cancelled, so cancel the old one first.
     */
    public static Timer timer;
    public static TimerTask timerTask;
}
