/*
 * Static helpers for screen and resource work. dpToPx converts dp to pixels using the context's
 * display metrics. getResourceId looks up a resource ID by name in the package of the activity
 * held by PayCentreManager. createLayoutParams builds FrameLayout parameters. stringCache is a
 * shared static map that nothing in this class reads or writes.
 */
package com.veldanix.pay.model.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.veldanix.pay.model.centre.PayCentreManager;

import java.util.HashMap;

public class DisplayUtil {

	public static  HashMap<Long, String> stringCache = new HashMap<Long, String>();

	/**
	 * applyDimension scales by the screen density, and the int cast truncates toward zero: 10dp at
	 * density 2.75 gives 27.5, returned as 27.
	 */
	public static int dpToPx(float dp, Context context){
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
		return (int) px;
	}


	/**
	 * getActivity() must return a non-null context here, because its package name and resources
	 * are read at once. getIdentifier returns 0 when no resource has that name and type.
	 */
	public static int getResourceId(String name, String type) {
		Context context = PayCentreManager.getInstance().getActivity();
		String package_name = context.getPackageName();
		Resources resources = context.getResources();
		return resources.getIdentifier(name, type, package_name);
	}

	/**
	 * 创建布局参数
	 */
	public static final FrameLayout.LayoutParams createLayoutParams(int width,
																	int height) {
		FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(
				width, height);
		return localLayoutParams;
	}

	/**
	 * 读取分辨率
	 */
	@SuppressWarnings("deprecation")
	public static  void readDisplayMetrics(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getWidth();
		windowManager.getDefaultDisplay().getHeight();
		windowManager.getDefaultDisplay().getWidth();
		windowManager.getDefaultDisplay().getHeight();
		DisplayMetrics metrics = context.getApplicationContext()
				.getResources().getDisplayMetrics();
		float density = metrics.density;
		int densityDPI = metrics.densityDpi;
	}




}
