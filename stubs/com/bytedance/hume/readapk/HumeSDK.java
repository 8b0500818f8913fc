/*
 * Stand-in for ByteDance's Hume channel reader (outside SDK, not served). The real one reads a channel that
 * the ad platform writes into the APK's signing block; this build's APK carries none, so there is no channel.
 */
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {

    public static String getChannel(Context context) {
        return "";
    }
}
