/*
 * Caches screen size, density and orientation in static fields that init fills, and offers
 * resource-id lookup, dp-to-pixel conversion and FrameLayout parameter helpers. The fields hold 0,
 * and orientation holds -1, until init runs, so readers must call init first.
 */
package com.veldanix.yx.model.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.veldanix.yx.model.centre.SdkSessionManager;

import java.util.HashMap;

public class DisplayUtils{
	
	public static int screenWidth;
	public static int screenHeight;
	public static float density;
	public static float densityDpi;

	// 0：横屏，1：竖屏
	public static int orientation = -1;
	
	public static HashMap<Long, String> idCache=new HashMap<Long, String>();
	
	public static void init(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Only a width strictly greater than the height counts as landscape (0), so a square
        // display is reported as portrait (1).
        orientation = wm.getDefaultDisplay().getWidth() > wm.getDefaultDisplay().getHeight() ? 0 : 1;
        
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        
        DisplayMetrics displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
        density=displayMetrics.density;
        // densityDpi is an int in DisplayMetrics and is widened to float here, so 480 becomes
        // 480.0.
        densityDpi=displayMetrics.densityDpi;
	}
	
	/**
	 * @return 资源文件里面所定义的资源id号
	 */
	@SuppressWarnings("deprecation")
	public static int getIdentifier(String name, String defType) {
		// The package and resources come from the activity the session manager holds, not from a
		// caller's context, and a name with no match gives 0.
		Context sdkActivity = SdkSessionManager.getInstance().getActivity();
	    String defPackage = sdkActivity.getPackageName();
	    return sdkActivity.getResources().getIdentifier(name, defType, defPackage);
	}

	/**
	 * dp转化成px
	 */
	public static int dpToPx(float dp, Context context){
	    // The cast truncates, so 10dp at density 2.75 gives 27.5, returned as 27.
	    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static final FrameLayout.LayoutParams createLayoutParams(int w , int h)
	{
	    return new FrameLayout.LayoutParams(w , h);	
	}
}
