/*
 * Holds one eagerly created instance whose init binds the ipaynow plugin to the given activity and
 * calls unCkeckEnvironment on it; each call replaces the stored plugin.
 */
package com.veldanix.pay.ui.web;

import android.app.Activity;

import com.ipaynow.plugin.api.IpaynowPlugin;

/**
 * Readies the ipaynow payment plugin on the host activity.
 */
public class IpaynowMiniPayManager {
    private static final IpaynowMiniPayManager instance = new IpaynowMiniPayManager();
    private IpaynowPlugin plugin;

    private IpaynowMiniPayManager() {
    }

    public static IpaynowMiniPayManager getInstance() {
        return instance;
    }

    public void init(Activity activity) {
        plugin = IpaynowPlugin.getInstance().init(activity);
        plugin.unCkeckEnvironment();
    }
}
