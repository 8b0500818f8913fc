package com.veldanix.yx.model.utils;

import android.content.Context;

/** The package's channel id, from the config value "channel". */
public class ChannelUtils {
    /**
     * Null when the config file has no "channel" key.
     */
    public static String getChannel(Context context) {
        return CommonUtils.getConfigValue(context, "channel");
    }
}
