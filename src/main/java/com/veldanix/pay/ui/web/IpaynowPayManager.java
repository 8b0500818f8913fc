/*
 * Eagerly created singleton: init binds the ipaynow plugin to the given activity, calls
 * unCkeckEnvironment on it and keeps the result, replacing any earlier one.
 */
package com.veldanix.pay.ui.web;

import android.app.Activity;

import com.ipaynow.plugin.api.IpaynowPlugin;

/**
 * Readies the ipaynow payment plugin on the host activity.
 */
public class IpaynowPayManager {
    private static final IpaynowPayManager instance = new IpaynowPayManager();
    private IpaynowPlugin plugin;

    private IpaynowPayManager() {
    }

    public static IpaynowPayManager getInstance() {
        return instance;
    }

    public void init(Activity activity) {
        plugin = IpaynowPlugin.getInstance().init(activity);
        plugin.unCkeckEnvironment();
    }
}
