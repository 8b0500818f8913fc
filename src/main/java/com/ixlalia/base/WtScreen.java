package com.ixlalia.base;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowInsets;

/**
 * Screen size and notch (display cutout) queries for the game's layout.
 */
public class WtScreen {

    //屏幕实际尺寸(像素)
    public static Point getWindowSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return size;
    }

    //是否刘海屏(API 28+ 才有 DisplayCutout)
    public static boolean hasNotchScreen(Activity activity) {
        // DisplayCutout exists only from API 28, so older devices are always reported as having no
        // notch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            // Root insets stay null until the decor view is attached, so a call made too early
            // returns false.
            return insets != null && insets.getDisplayCutout() != null;
        }
        return false;
    }
}
