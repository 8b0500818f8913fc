package com.veldanix.yx.model.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    /** The active network's type name (WIFI, MOBILE...), or "" when there is none. */
    public static String getNetworkType(Context context) {
        // Not checked for being connected, so a network that is still connecting also gives its
        // name.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info == null ? "" : info.getTypeName();
    }
}
