package com.veldanix.unionSdk.union.utils;

import android.content.Context;

import com.veldanix.unionSdk.union.UnionCore;

/**
 * Application start of the union layer: the core reads the meta-data and config before any activity.
 */
public class UnionAppInitializer {
    private static final UnionAppInitializer INSTANCE = new UnionAppInitializer();

    public static UnionAppInitializer getInstance() {
        return INSTANCE;
    }

    /**
     * Every call goes to loadConfig again, because this helper keeps no flag of its own.
     */
    public void init(Context context) {
        UnionCore.getInstance().loadConfig(context);
    }
}
