/*
 * Looks up resource IDs by name in the given context's own package, with shorthands for layouts,
 * view IDs and drawables.
 */
package com.veldanix.pay.model.utils;

import android.content.Context;
import android.content.res.Resources;

public class ResourceUtil {

    /**
     * getIdentifier returns 0 when nothing matches, so callers must check for 0 before inflating a
     * layout or finding a view.
     */
    public static int getResourceId(Context context, String name, String defType) {
        String package_name = context.getPackageName();
        Resources resources = context.getResources();
        return resources.getIdentifier(name, defType, package_name);
    }

    public static int getLayoutId(Context context, String name) {
        return ResourceUtil.getResourceId(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return ResourceUtil.getResourceId(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return ResourceUtil.getResourceId(context, name, "drawable");
    }
}
