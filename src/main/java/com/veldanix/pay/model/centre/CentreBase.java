/*
 * An abstract base whose two methods pass account setup and order payment to the PayCentreManager
 * singleton. A subclass inherits both calls unless it overrides them.
 */
package com.veldanix.pay.model.centre;

import android.app.Activity;

import com.veldanix.pay.model.bean.AccountCredentials;
import com.veldanix.pay.model.bean.PayOrder;

/**
 * 简单的桥接模式
 */
public abstract class CentreBase {

    public void dispatchAccount(Activity activity, AccountCredentials account) {
        PayCentreManager.getInstance().initSdk(activity, account);
    }

    public void dispatchOrder(PayOrder order, String accountId, int platform) {
        PayCentreManager.getInstance().pay(order, accountId, platform);
    }
}
