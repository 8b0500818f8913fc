/*
 * Static helpers that keep no state. compareVersion walks two dotted version strings part by part.
 * getVersionName reads the installed package's versionName. hideBar and setLightNormallyOn set
 * decor-view and window flags on the given Activity. jointStrArr joins an array with a separator.
 */
package com.ixlalia.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

/**
 * Small static helpers: versions, screen flags and string joining.
 */
public class WtUtil {

    /**
     * Compares dotted versions part by part: 1 when a is newer, 0 when equal, -1 when a is older.
     * Missing parts count as 0, so "1.2" equals "1.2.0".
     */
    public static int compareVersion(String a, String b) {
        // A null argument throws here. An empty string splits into one empty part, which fails
        // parseLong and takes the text fallback.
        String[] as = a.split("\\.");
        String[] bs = b.split("\\.");
        // Runs to the longer length and pads the shorter version with "0", so "1.2" and "1.2.0"
        // meet at every part.
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            String x = i < as.length ? as[i] : "0";
            String y = i < bs.length ? bs[i] : "0";
            int c;
            try {
                // Parts are compared as numbers first, so "1.10" against "1.9" gives 1 (10 > 9),
                // where text order would give -1.
                c = Long.compare(Long.parseLong(x), Long.parseLong(y));
            } catch (NumberFormatException e) {
                // Parts with non-digits, or too long for a long, fall back to text order. For
                // example, "0a" against "0b" gives -1.
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c > 0 ? 1 : -1;
            }
        }
        return 0;
    }

    /**
     * The app's versionName, or "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            WtLog.e("getVersionName error: ", e);
            return "";
        }
    }

    //隐藏状态栏和导航栏(沉浸式)
    public static void hideBar(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    //屏幕常亮
    public static void setLightNormallyOn(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static String jointStrArr(String[] arr, String sep) {
        StringBuilder sb = new StringBuilder();
        // An empty array gives "". The separator goes only between elements, so {"a","b"} with ","
        // gives "a,b".
        for (int i = 0; i < arr.length; i++) {
            if (i > 0) {
                sb.append(sep);
            }
            sb.append(arr[i]);
        }
        return sb.toString();
    }
}
