/*
 * Stand-in for the ipaynow billing SDK (outside billing service, not rebuilt). No payment is made: pay() answers
 * on the main thread that the user closed the payment unpaid ("02"). Only a test's own call to markNextPaid()
 * makes the next pay() answer paid ("00").
 */
package com.ipaynow.plugin.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.view.IpaynowLoading;

public class IpaynowPlugin {
    private static final IpaynowPlugin instance = new IpaynowPlugin();
    private static boolean nextPaid;
    private ReceivePayResult receiver;

    public static IpaynowPlugin getInstance() {
        return instance;
    }

    /** For tests only: the next pay() answers paid. */
    public static synchronized void markNextPaid() {
        nextPaid = true;
    }

    public IpaynowPlugin init(Activity activity) {
        return this;
    }

    public void unCkeckEnvironment() {
    }

    public IpaynowLoading getDefaultLoading() {
        return new IpaynowLoading();
    }

    public IpaynowPlugin setCustomLoading(IpaynowLoading loading) {
        return this;
    }

    public IpaynowPlugin setMiniProgramEnv(int env) {
        return this;
    }

    public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
        return this;
    }

    public void pay(String payData) {
        Log.i("IpaynowPlugin", "pay " + payData);
        final ResponseParams response = new ResponseParams();
        synchronized (IpaynowPlugin.class) {
            response.respCode = nextPaid ? "00" : "02";
            nextPaid = false;
        }
        response.errorCode = "";
        response.respMsg = "00".equals(response.respCode) ? "paid" : "not paid";
        final ReceivePayResult target = receiver;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(() -> target.onIpaynowTransResult(response));
        }
    }

    public void onActivityDestroy() {
        receiver = null;
    }
}
