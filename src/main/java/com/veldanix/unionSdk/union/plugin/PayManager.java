/*
 * Gives the app one shared pay entry point. The first getInstance call asks the plugin registry
 * for the UnionPay.PLUGIN_TYPE plugin and falls back to a PayAdapter when none comes back. Every
 * later init or pay call goes to that one object.
 */
package com.veldanix.unionSdk.union.plugin;

import android.app.Activity;

import com.veldanix.unionSdk.union.adapter.PayAdapter;
import com.veldanix.unionSdk.union.log.LogUtil;
import com.veldanix.unionSdk.union.param.PayParams;

public class PayManager {
    private static PayManager instance;
    private static Object lock = new Object();
    private UnionPay pay;

    /**
     * The Activity is used only on the first call, and later calls return the existing instance
     * and ignore their argument.
     */
    public static PayManager getInstance(Activity activity) {
        synchronized (lock) {
            if (instance == null) {
                instance = new PayManager(activity);
            }
            return instance;
        }
    }

    private PayManager(Activity activity) {
        this.pay = (UnionPay) PluginFactory.getInstance().getPlugin(UnionPay.PLUGIN_TYPE);
        // fall back to the default adapter when no pay plugin is configured
        if (pay == null) {
            pay = new PayAdapter(activity);
        }
    }

    public void init(Activity activity) {
        LogUtil.d("init plgPay");
        pay.init(activity);
    }

    public void pay(PayParams params) {
        if (pay != null) {
            LogUtil.d("pay");
            LogUtil.d("PayParams:" + params);
            pay.pay(params);
        }
    }
}
