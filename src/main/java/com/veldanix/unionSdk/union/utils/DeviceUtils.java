/*
 * Forwards most calls to the yx CommonUtils helpers. getProduct reads Build.PRODUCT directly, and
 * getUserAgent asks WebView for its default agent string.
 */
package com.veldanix.unionSdk.union.utils;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;

import com.veldanix.yx.model.utils.CommonUtils;

/**
 * Device fields of the union request bodies and the config values, under the union's names for
 * the yx CommonUtils helpers.
 */
public class DeviceUtils {
    /**
     * Gives null when the key is missing from assets/sdk_config.properties, which CommonUtils
     * reads once and then caches.
     */
    public static String getConfigValue(Context context, String key) {
        return CommonUtils.getConfigValue(context, key);
    }

    public static String getBrand() {
        return CommonUtils.getBrand();
    }

    public static String getModel() {
        return CommonUtils.getModel();
    }

    public static String getProduct() {
        return Build.PRODUCT;
    }

    public static String getMobileVersion() {
        return CommonUtils.getOsVersion();
    }

    /**
     * "1" on wifi, "0" otherwise.
     */
    public static String isWifi(Context context) {
        return CommonUtils.getWifiFlag(context);
    }

    public static boolean isSimulator(Context context) {
        return CommonUtils.isSimulator(context);
    }

    public static String getUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            // If WebView can't give the agent, the JVM's http.agent property is used instead, or
            // "" when that property is unset.
            return System.getProperty("http.agent", "");
        }
    }
}
