/*
 * Styles the status bar of one activity, built with with and configured by chained setters before
 * apply. apply first makes the bar transparent on Lollipop and later, or translucent on KitKat. It
 * then optionally paints the bar with a color or drawable, turns on fitsSystemWindows for the
 * content root, and pads the content below the bar. The color and drawable fills use either the
 * window's own bar color or an added view as tall as the status bar. In drawer mode they rebuild
 * the DrawerLayout's first child as a vertical wrapper. The color, drawable and padding steps do
 * nothing below KitKat.
 */
package com.veldanix.yx.model.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class StatusBarTint {
    private Drawable background;
    /**
     * -1 marks that no color is set, and apply paints only when the field holds another value.
     */
    private int color = -1;
    @SuppressWarnings("FieldCanBeLocal")
    private Activity activity;
    private boolean translucent;
    /**
     * Id of the view that drawer mode moves into the wrapper under the painted bar; it must
     * resolve to a view in the activity.
     */
    private int statusBarViewId;
    private boolean drawerEnabled;

    public boolean getDrawerEnabled() {
        return drawerEnabled;
    }

    public boolean getTranslucent() {
        return translucent;
    }

    public StatusBarTint(Activity a) {
        this.activity = a;
    }

    /**
     * 初始化
     *
     * @param activity 当前窗口的Activity
     */
    public static StatusBarTint with(Activity activity) {
        return new StatusBarTint(activity);
    }

    /**
     * 设置窗口的状态栏是否透明
     */
    public StatusBarTint setTranslucent(boolean translucent) {
        this.translucent = translucent;
        return this;
    }

    /**
     * Apply color to SystemBar
     */
    public void apply() {
        // The flags go first because on Lollipop and later they set the bar color to transparent,
        // and a color applied afterwards overrides that.
        setTransparentFlags(activity);
        if (color != -1) {
            applyColor(activity, color);
        }
        if (background != null) {
            applyDrawable(activity, background);
        }
        if (getDrawerEnabled()) {
            enableFitsSystemWindows(activity);
        }
        if (getTranslucent() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final ViewGroup contentView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
            final int statusBarHeight = getStatusBarHeight(activity);
            // The top padding is the status bar height plus the action bar height, so 72px plus
            // 168px gives 240px and content starts below both.
            contentView.setPadding(0, statusBarHeight + getActionBarHeight(activity), 0, 0);
        }
    }

    private void enableFitsSystemWindows(Activity activity) {
        final ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        // Only the first child of the content frame, the layout set with setContentView, gets the
        // flag; with no child nothing changes.
        View view = contentParent.getChildAt(0);
        if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            view.setFitsSystemWindows(true);
            // A DrawerLayout also stops clipping to its padding, so its children can draw into the
            // status bar area.
            if (view instanceof DrawerLayout) {
                ((ViewGroup) view).setClipToPadding(false);
            }
        }
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Activity activity) {
        int result = 0;    //1、创建结果变量
        // This is the framework's own dimen, looked up in the "android" package; an id of 0 means
        // it was not found and the height stays 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");    //2、获得状态栏高度的资源id
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);    //3、根据资源id获取响应的尺寸值
        }
        // Logged at error level on every call.
        Log.e("getStatusBarHeight", "" + result);
        return result;
    }

    /**
     * 自定义的获取内置toolbar或类原生toolbar的控件高度
     */
    public static int getActionBarHeight(Context context) {
        int actionBarHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            TypedValue tv = new TypedValue();
            // Resolves the theme's actionBarSize attribute; below Ice Cream Sandwich the height
            // stays 0.
            context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    /**
     * 使用颜色填充状态栏背景
     */
    @SuppressWarnings("ConstantConditions")
    private void applyColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (getDrawerEnabled()) {
                final ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
                final View rootView = contentParent.getChildAt(0);
                // Builds a vertical column with the new colored bar on top and the view found by
                // statusBarViewId below it; the wrapper then becomes the drawer's child at index
                // 0.
                final LinearLayout wrapper = new LinearLayout(activity);
                wrapper.setOrientation(LinearLayout.VERTICAL);
                final View statusBarView = new View(activity);
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
                statusBarView.setBackgroundColor(color);
                wrapper.addView(statusBarView, lp);
                // Drawer mode requires the content's first child to be a DrawerLayout, or this
                // cast throws ClassCastException.
                DrawerLayout mDrawerLayout = (DrawerLayout) rootView;
                View oldStatusBarView = activity.findViewById(statusBarViewId);
                // The view must leave the drawer before it joins the wrapper, because a view can
                // have only one parent.
                mDrawerLayout.removeView(oldStatusBarView);
                wrapper.addView(oldStatusBarView, oldStatusBarView.getLayoutParams());
                mDrawerLayout.addView(wrapper, 0);
            } else {
                final ViewGroup rootView = (ViewGroup) this.activity.getWindow().getDecorView().findViewById(android.R.id.content);
                // Pushes the content down by the bar height so it does not sit under the bar that
                // the transparent flags exposed.
                rootView.setPadding(0, getStatusBarHeight(this.activity), 0, 0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // On Lollipop and later the window paints the color itself, which works
                    // because setTransparentFlags added FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
                    activity.getWindow().setStatusBarColor(color);
                } else {
                    // On KitKat a colored view as tall as the status bar is added to the decor
                    // view to stand in for the bar color.
                    final ViewGroup vg = (ViewGroup) this.activity.getWindow().getDecorView();
                    final View statusBarView = new View(activity);
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
                    statusBarView.setBackgroundColor(color);
                    vg.addView(statusBarView, lp);
                }
            }
        }
    }

    /**
     * 使用图片填充状态栏背景
     */
    private void applyDrawable(Activity activity, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final View statusBarView = new View(activity);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                statusBarView.setBackground(drawable);
            } else {
                statusBarView.setBackgroundDrawable(drawable);
            }
            // Drawer mode repeats the wrapper rebuild from applyColor, with the drawable view as
            // the top bar.
            if (getDrawerEnabled()) {
                final ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
                final View rootView = contentParent.getChildAt(0);
                final LinearLayout wrapper = new LinearLayout(activity);
                wrapper.setOrientation(LinearLayout.VERTICAL);
                wrapper.addView(statusBarView, lp);
                DrawerLayout mDrawerLayout = (DrawerLayout) rootView;
                View oldStatusBarView = activity.findViewById(statusBarViewId);
                mDrawerLayout.removeView(oldStatusBarView);
                wrapper.addView(oldStatusBarView, oldStatusBarView.getLayoutParams());
                mDrawerLayout.addView(wrapper, 0);
            } else {
                final ViewGroup vg = (ViewGroup) this.activity.getWindow().getDecorView();
                // Adds the bar view to the decor view, then pads the content below it by the same
                // height.
                vg.addView(statusBarView, lp);
                final ViewGroup rootView = (ViewGroup) this.activity.getWindow().getDecorView().findViewById(android.R.id.content);
                rootView.setPadding(0, getStatusBarHeight(this.activity), 0, 0);
            }
        }
    }

    /**
     * 设置状态栏透明
     */

    private void setTransparentFlags(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();

                View decorView = window.getDecorView();

                // setStatusBarColor has no effect while FLAG_TRANSLUCENT_STATUS is set.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); // 把半透明设置去掉
                // Lays the content out under the status bar while keeping the insets stable.
                int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                decorView.setSystemUiVisibility(option);
                // setStatusBarColor takes effect only while the window draws the system bar
                // backgrounds.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                WindowManager.LayoutParams localLayoutParams = activity.getWindow().getAttributes();
                // setStatusBarColor does not exist on KitKat, so the status bar is made translucent.
                localLayoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags;
                activity.getWindow().setAttributes(localLayoutParams);
            }
        }

    }

}
