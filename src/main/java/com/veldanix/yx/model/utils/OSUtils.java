package com.veldanix.yx.model.utils;

import android.os.Build;

/** The ROM (system UI) name and version. */
public class OSUtils {
    /**
     * The device maker's name serves as the UI name.
     */
    public static String getUiName() {
        return Build.MANUFACTURER;
    }

    public static String getUiVersion() {
        return Build.DISPLAY;
    }
}
