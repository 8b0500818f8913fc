/*
 * Implements the pay plugin by handing each PayParams to the shared VeldanixBridge; the
 * constructor and init do nothing, so bridge setup comes from UserAdapter.init.
 */
package com.veldanix.unionSdk.union.adapter;

import android.app.Activity;

import com.veldanix.unionSdk.union.param.PayParams;
import com.veldanix.unionSdk.union.plugin.UnionPay;

public class PayAdapter implements UnionPay {

	VeldanixBridge bridge=VeldanixBridge .getInstance();
    public PayAdapter(Activity activity) {

    }

    @Override
    public void init(Activity activity) {

    }

    @Override
    public void pay(PayParams params) {
    	bridge.pay(params);
    }
}
