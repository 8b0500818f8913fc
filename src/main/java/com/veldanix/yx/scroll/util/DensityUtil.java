/*
 * Converts dp values to pixels using the display density rounded up to one of the buckets 1, 1.5,
 * 2 or 3.
 */
package com.veldanix.yx.scroll.util;

import android.content.Context;

public class DensityUtil {
    
    static private float normalizeDensity(float density) {

        float newDensity = density;

        // Example: 0.75 becomes 1 and 2.625 becomes 3, while densities above 3, such as 3.5, pass
        // through unchanged.
        if (newDensity <= 1) {
        	newDensity = 1;
        } else if (newDensity <= 1.5) {
        	newDensity = 1.5f;
        } else if (newDensity <= 2) {
        	newDensity = 2f;
        } else if (newDensity <= 3) {
        	newDensity = 3f;
        }
        return newDensity;
    }
    
    static private float getDensity(Context context) {

        return normalizeDensity(context.getResources().getDisplayMetrics().density);

    }
    
    /**
     * Converts density independent pixels to the actual pixel value.
     */
    public static int dipToPx(Context context, float dipValue) {

        // Adding 0.5 before the int cast rounds halves up for positive values: 7 dp at density 1.5
        // gives 10.5 + 0.5, which yields 11 px.
        return (int) (dipValue * getDensity(context) + 0.5f);
    }
    
}
