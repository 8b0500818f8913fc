package com.veldanix.unionSdk.union.plugin;

import android.app.Activity;
import android.text.TextUtils;

import com.veldanix.unionSdk.union.UnionConstants;
import com.veldanix.unionSdk.union.UnionCore;
import com.veldanix.unionSdk.union.log.LogUtil;
import com.veldanix.unionSdk.union.utils.DeviceUtils;

import android.util.SparseArray;

/**
 * Creates the channel plugins named in the config (ywsdk.union.plugin.user / pay),
 * each once, through its (Activity) constructor with the core's activity. A type with no class
 * configured gives null, and the managers fall back to their adapters.
 */
public class PluginFactory {
    private static final PluginFactory INSTANCE = new PluginFactory();
    private final SparseArray<Object> plugins = new SparseArray<>();

    public static PluginFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so that two threads asking for the same type build only one plugin.
     */
    public synchronized Object getPlugin(int type) {
        Object plugin = plugins.get(type);
        if (plugin != null) {
            return plugin;
        }
        Activity activity = UnionCore.getInstance().getActivity();
        String key;
        switch (type) {
            case UnionConstants.PLUGIN_TYPE_USER: key = "ywsdk.union.plugin.user"; break;
            case UnionConstants.PLUGIN_TYPE_PAY: key = "ywsdk.union.plugin.pay"; break;
            default: return null;
        }
        // With no activity yet, the result is null and nothing is cached, so a later call tries
        // again.
        String className = activity == null ? null : DeviceUtils.getConfigValue(activity, key);
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        try {
            // The configured class needs a public constructor taking one Activity. Spaces around
            // the name in the config are trimmed off.
            plugin = Class.forName(className.trim()).getConstructor(Activity.class).newInstance(activity);
            // Only a plugin that was built is cached. On a failure the error is logged, null is
            // returned, and the next call tries to build it again.
            plugins.put(type, plugin);
        } catch (Exception e) {
            LogUtil.e("plugin " + className + ": " + e);
        }
        return plugin;
    }
}
