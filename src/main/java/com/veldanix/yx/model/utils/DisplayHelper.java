/*
 * Helpers for screen metrics, named resource lookup, dp-to-pixel conversion and FrameLayout
 * parameters. init reads the default display's width and height and the application's density
 * values. getIdentifier3 resolves a resource in the package of the context the session manager
 * returns; the other two helpers keep no state.
 */
package com.veldanix.yx.model.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.veldanix.yx.model.centre.SdkSessionManager;

import java.util.HashMap;

public class DisplayHelper {

    static {
        new HashMap<Long, String>();
    }

    public static void init(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getWidth();
        windowManager.getDefaultDisplay().getHeight();
        windowManager.getDefaultDisplay().getWidth();
        windowManager.getDefaultDisplay().getHeight();

        DisplayMetrics displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        int densityDpi = displayMetrics.densityDpi;
    }

    /**
     * Returns 0 when no resource matches the name and type, as Resources.getIdentifier does.
     */
    public static int getIdentifier3(String name, String defType) {
        Context sdkActivity = SdkSessionManager.onInitSuccess().getSession();
        String str = sdkActivity.getPackageName();
        return sdkActivity.getResources().getIdentifier(name, defType, str);
    }

    public static int dpToPx(float dp, Context context) {
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the result is dp times density, truncated
        // toward zero: 3dp at density 1.5 gives 4.5, returned as 4.
        return (int) TypedValue.applyDimension(1, dp, context.getResources().getDisplayMetrics());
    }

    public static final FrameLayout.LayoutParams createLayoutParams(int width, int height) {
        return new FrameLayout.LayoutParams(width, height);
    }
}
