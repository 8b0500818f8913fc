/*
 * Payment plugin for the union SDK that forwards each pay request to the shared YWSDK singleton;
 * its init does nothing.
 */
package com.veldanix.channel.yw;

import android.app.Activity;

import com.veldanix.unionSdk.union.param.PayParams;
import com.veldanix.unionSdk.union.plugin.UnionPay;

public class YWPay implements UnionPay{

    YWSDK sdk;
    public YWPay(Activity activity){
        sdk = YWSDK.getInstance();
    }

    @Override
    public void init(Activity activity) {

    }

    @Override
    public void pay(PayParams data) {
        sdk.pay(data);
    }

}
