/*
 * Builder-style helper for an activity's status bar. Setters store choices in fields, and apply()
 * then works in a fixed order. It makes the bar translucent, tints it with a color and/or a
 * drawable, sets fitsSystemWindows on the root view, and pads the content view. Tinting happens
 * only on API 19 and up. The tint paths that rebuild the layout assume the content root is a
 * DrawerLayout containing the view whose id is toolbarId.
 */
package com.veldanix.pay.model.utils;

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

public class StatusBarTinter {
    /**
     * When true, the tint paths move the toolbar into a wrapper with the status-bar strip, and
     * apply() makes the root view fit system windows.
     */
    private boolean fitSystemWindows;
    private boolean translucentStatus;
    /**
     * -1 marks "no color" and is checked in apply(). As an ARGB int, -1 is also opaque white, so
     * that color is never passed to applyStatusBarColor.
     */
    private int statusBarColor = -1;
    private Activity activity;
    /**
     * Id of the toolbar that the tint paths move. With fitSystemWindows set, findViewById must
     * find it before its layout params are read.
     */
    private int toolbarId;
    private Drawable backgroundDrawable;

    public StatusBarTinter(Activity activity) {
        super();
        this.activity = activity;

    }

    /**
     * 获取actionbar高度
     */
    public static int getActionBarHeight(Context c) {
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            TypedValue tv = new TypedValue();
            c.getTheme().resolveAttribute(
                    android.R.attr.actionBarSize, tv, true);
            result = TypedValue.complexToDimensionPixelSize(tv.data, c
                    .getResources().getDisplayMetrics());
        }
        return result;
    }

    public static StatusBarTinter of(Activity activity) {
        return new StatusBarTinter(activity);
    }

    /**
     * With fitSystemWindows, a colored strip of status-bar height and the toolbar go into a
     * vertical LinearLayout, placed first in the DrawerLayout. Otherwise the content view is
     * padded down by the bar height. The window's own bar color is set on API 21+, or a colored
     * strip is added to the decor view on API 19–20.
     */
    private void applyStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 版本>=4.4,需要定制title
            if (isFitSystemWindows()) {
                // 使用某些属性,例如 clipToPadding 在android版本>=4.4的时候
                // 需要自己包含statusBar的空间
                ViewGroup contentFrameLayout = (ViewGroup) activity
                        .findViewById(android.R.id.content);
                View parentView = contentFrameLayout.getChildAt(0);

                // 去掉Toolbar,把它和状态栏View一起放在另一个LinearLayout里
                LinearLayout extraLayout = new LinearLayout(activity);

                extraLayout.setOrientation(LinearLayout.VERTICAL);
                View view = new View(activity);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        getStatusBarHeight(activity));
                // カラー
                view.setBackgroundColor(color);
                extraLayout.addView(view, params);

                // toolbar
                View toolbar = activity.findViewById(toolbarId);
                ((DrawerLayout) parentView).removeView(toolbar);
                // The toolbar is removed from the drawer first because a view can have only one
                // parent. Its existing layout params are reused in the wrapper.
                extraLayout.addView(toolbar, toolbar.getLayoutParams());

                // 设置内容
                ((DrawerLayout) parentView).addView(extraLayout, 0);
            } else {
                ViewGroup decorView = (ViewGroup) this.activity.getWindow()
                        .getDecorView();
                ViewGroup contentView = (ViewGroup) decorView
                        .findViewById(android.R.id.content);
                // Top padding equal to the bar height keeps content from drawing under the status
                // bar.
                contentView.setPadding(0, getStatusBarHeight(this.activity),
                        0, 0);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // すでに Android OS 5.x以降のみ実装可
                    activity.getWindow().setStatusBarColor(color);
                } else {
                    // statusbarを表示
                    View view = new View(activity);

                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            getStatusBarHeight(activity));
                    view.setBackgroundColor(color);
                    decorView.addView(view, params);
                }
            }
        }
    }

    /**
     * Makes the content root apply window insets as padding (API 14+). A DrawerLayout root also
     * stops clipping children to that padding, so they can still draw under the bar.
     */
    private void applyFitSystemWindows(Activity activity) {
        ViewGroup decorViewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
        View rootView = decorViewGroup.getChildAt(0);
        if (rootView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            rootView.setFitsSystemWindows(true);
            if (rootView instanceof DrawerLayout) {
                ((DrawerLayout) rootView).setClipToPadding(false);
            }
        }
    }

    /**
     * 获取statusBar高度
     */
    public static int getStatusBarHeight(Activity activity) {
        int statusBarHeight = 0;
        //获取status_bar_height资源的ID
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        }
        Log.e("getStatusBarHeight", statusBarHeight + "");
        return statusBarHeight;
    }

    /**
     * Always the first step of apply(). On API 21+ it clears the translucent flag, lays content
     * out full screen behind a stable bar, and draws a transparent bar background. On API 19–20 it
     * sets a flag bit on the window attributes directly. Below API 19 it does nothing.
     */
    private void applyTranslucentStatus(Activity activity) {
        // 使statusBar透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                // 5.x以上の場合のAPIは通常通りに使う
                View mContentView = window.getDecorView();
                // FLAG_TRANSLUCENT_STATUSを解除
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                mContentView
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                // ステータスバーを透明にする
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                // 5.x未満はFLAG_TRANSLUCENT_STATUSを直接設定する

                Window w = activity.getWindow();
                WindowManager.LayoutParams attrParams = w.getAttributes();
                attrParams.flags |= 0x04000000;
                // setAttributes is needed so the window applies the changed flags.
                w.setAttributes(attrParams);
            }
        }
    }

    /**
     * 给statusBar设置背景
     */
    public StatusBarTinter setBackgroundDrawable(Drawable colorDrawable) {
        backgroundDrawable = colorDrawable;
        return this;
    }

    /**
     * Same layout cases as applyStatusBarColor, but the strip shows a drawable; setBackground
     * needs API 16. Without fitSystemWindows, the strip goes on the decor view and the content is
     * padded, even on API 21+.
     */
    private void applyStatusBarDrawable(Activity activity, Drawable colorDrawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View statusBarTintView = new View(activity);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    getStatusBarHeight(activity));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                statusBarTintView.setBackground(colorDrawable);
            } else {
                statusBarTintView.setBackgroundDrawable(colorDrawable);
            }
            // 使用某些属性,例如 clipToPadding 在android版本>=4.4的时候
            // 需要自己包含statusBar的空间
            if (isFitSystemWindows()) {
                ViewGroup contentFrameLayout = (ViewGroup) activity
                        .findViewById(android.R.id.content);
                View parentView = contentFrameLayout.getChildAt(0);

                // 去掉Toolbar,把它和状态栏View一起放在另一个LinearLayout里
                LinearLayout extraLayout = new LinearLayout(activity);
                extraLayout.setOrientation(LinearLayout.VERTICAL);
                extraLayout.addView(statusBarTintView, params);

                View toolbar = activity.findViewById(toolbarId);
                ((DrawerLayout) parentView).removeView(toolbar);
                extraLayout.addView(toolbar, toolbar.getLayoutParams());

                // 设置内容
                ((DrawerLayout) parentView).addView(extraLayout, 0);
            } else {
                ViewGroup decorView = (ViewGroup) this.activity.getWindow()
                        .getDecorView();
                decorView.addView(statusBarTintView, params);

                ViewGroup contentView = (ViewGroup) this.activity.getWindow()
                        .getDecorView().findViewById(android.R.id.content);
                contentView.setPadding(0, getStatusBarHeight(this.activity), 0,
                        0);

            }
        }
    }

    public StatusBarTinter setTranslucentStatus(boolean translucentStatus) {
        this.translucentStatus = translucentStatus;
        return this;
    }

    public boolean isFitSystemWindows() {
        return fitSystemWindows;
    }

    public boolean isTranslucentStatus() {
        return translucentStatus;
    }

    /**
     * Each step adds views or sets padding, so calling this twice adds a second strip or wrapper.
     * With translucentStatus, the top padding becomes status bar plus action bar height, replacing
     * any earlier padding: 24 px + 56 px gives 80 px.
     */
    public void apply() {
        applyTranslucentStatus(activity);
        if (statusBarColor != -1)
            applyStatusBarColor(activity, statusBarColor);
        if (backgroundDrawable != null) {
            applyStatusBarDrawable(activity, backgroundDrawable);
        }

        if (isFitSystemWindows()) {
            applyFitSystemWindows(activity);
        }
        if (isTranslucentStatus()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //透明状态栏
                ViewGroup decorView = (ViewGroup) this.activity.getWindow()
                        .getDecorView();
                ViewGroup contentView = (ViewGroup) decorView
                        .findViewById(android.R.id.content);
                contentView.setPadding(0,
                        getStatusBarHeight(this.activity) + getActionBarHeight(activity),
                        0, 0);
            }
        }
    }
}
