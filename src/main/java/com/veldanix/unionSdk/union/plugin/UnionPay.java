/*
 * Contract a pay plugin implements, which PayManager looks up by PLUGIN_TYPE 2.
 */
package com.veldanix.unionSdk.union.plugin;

import android.app.Activity;

import com.veldanix.unionSdk.union.param.PayParams;

public interface UnionPay {

    int PLUGIN_TYPE = 2;

    void init(Activity activity);

    void pay(PayParams params);

}
