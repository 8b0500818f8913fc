/*
 * Entry point for game code. Each action call first stores its callback in UnionCallBackManager
 * and then starts the matching UnionCore operation, so a result reported during that call already
 * finds its callback. Lifecycle, permission, intent and configuration events are passed straight
 * to the core. Init also attaches the activity to the core 200 ms later. The OAID is set up
 * through OaIdHelper but read back from Game15YXSDK.
 */
package com.veldanix.unionSdk.union.facade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

import com.veldanix.unionSdk.union.UnionCore;
import com.veldanix.unionSdk.union.callback.UnionApiCallback;
import com.veldanix.unionSdk.union.callback.UnionCallBackManager;
import com.veldanix.unionSdk.union.param.EventParams;
import com.veldanix.unionSdk.union.param.InitParams;
import com.veldanix.unionSdk.union.param.PayParams;
import com.veldanix.unionSdk.union.param.UploadGameParams;
import com.veldanix.unionSdk.union.token.UnionToken;
import com.veldanix.unionSdk.union.utils.OaIdHelper;
import com.veldanix.yx.Game15YXSDK;

public class SdkFacade {

    private static SdkFacade instance;

    private SdkFacade() {
    }

    public static SdkFacade getInstance() {
        if (instance == null) {
            // The instance is created lazily on the first call and reused after that.
            instance = new SdkFacade();
        }
        return instance;
    }

    /**
     * Called only by the public init after the init callback is registered.
     */
    private void init(Activity activity, InitParams params) {
        UnionCore.getInstance().init(activity, params);
    }

    /**
     * 初始化OaId
     */
    public void initOaid(Context context, int appId) {
        OaIdHelper.getInstance().init(context, appId);
    }

    /**
     * 返回OAID的信息
     */
    public String getOaid() {
        return Game15YXSDK.getInstance().getOaid();
    }

    public void init(final Activity activity,
                      InitParams params,
                      UnionApiCallback<Void> callback) {
        UnionCallBackManager.setInitCallback(callback);
        init(activity, params);
        // new Handler() binds to the calling thread's Looper, so init must run on a thread that
        // has one, such as the main thread. The runnable keeps a reference to the activity until
        // it runs 200 ms later, after init has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                UnionCore.getInstance().attachActivity(activity);
            }
        }, 200);
    }

    public void login(UnionApiCallback<UnionToken> callback) {
        // The callback is registered before signIn so the core can deliver the token to it.
        UnionCallBackManager.setSignInCallback(callback);
        UnionCore.getInstance().signIn();
    }
    /**
     * Forwards the outgoing state bundle to the core.
     */
    public void onSaveInstanceState(Bundle outState) {
        UnionCore.getInstance().onSaveInstanceState(outState);
    }

    public void exit(UnionApiCallback<Void> callback) {
        UnionCallBackManager.setExitCallback(callback);
        UnionCore.getInstance().exit();
    }

    public void submitEvent(EventParams params) {
        UnionCore.getInstance().submitEvent(params);
    }

    public void pay(PayParams params, UnionApiCallback<String> callback) {
        // pay, payOrder and payCheckout all register through setPayCallback and differ only in the
        // core method they call.
        UnionCallBackManager.setPayCallback(callback);
        UnionCore.getInstance().pay(params);
    }

    public void payOrder(PayParams params, UnionApiCallback<String> callback) {
        UnionCallBackManager.setPayCallback(callback);
        UnionCore.getInstance().requestPayOrder(params);
    }

    public void payCheckout(PayParams params, UnionApiCallback<String> callback) {
        UnionCallBackManager.setPayCallback(callback);
        UnionCore.getInstance().requestPayOrderWithUnion(params);
    }

    public void uploadGameData(UploadGameParams params,
                               UnionApiCallback<Void> callback) {
        UnionCallBackManager.setUploadGameCallback(callback);
        UnionCore.getInstance().uploadGameData(params);
    }

    public void logout(UnionApiCallback<Void> callback) {
        UnionCallBackManager.setSignOutCallback(callback);
        UnionCore.getInstance().signOut();
    }

    public void switchAccount(UnionApiCallback<Void> callback) {
        UnionCallBackManager.setSwitchCallback(callback);
        // Switching accounts registers the switch callback and then opens the core's user center
        // rather than signing out directly.
        UnionCore.getInstance().showUserCenter();
    }

    public void setIdVerificationEnabled(boolean enabled) {
        // The flag is passed to the core's setDebugMode.
        UnionCore.getInstance().setDebugMode(enabled);
    }

    public void onStart(Activity activity) {
        UnionCore.getInstance().onStart(activity);
    }

    public void onCreate(Activity activity) {
        UnionCore.getInstance().onCreate(activity);
    }

    public void onResume(Activity activity) {
        UnionCore.getInstance().onResume(activity);
    }

    public void onPause(Activity activity) {
        UnionCore.getInstance().onPause(activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UnionCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        UnionCore.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onRestart(Activity activity) {
        UnionCore.getInstance().onRestart(activity);
    }

    public void onDestroy(Activity activity) {
        UnionCore.getInstance().onDestroy(activity);
    }

    public void onStop(Activity activity) {
        UnionCore.getInstance().onStop(activity);
    }

    public void onBackPressed(Activity activity) {
       UnionCore.getInstance().onBackPressed(activity);
    }

    public void onNewIntent(Intent intent) {
        UnionCore.getInstance().onNewIntent(intent);
    }

    public void onConfigurationChanged(Configuration newConfiguration) {
        UnionCore.getInstance().onConfigurationChanged(newConfiguration);
    }

    public void onWindowFocusChanged(Activity activity) {
        // Only the activity is forwarded; the focus flag from the framework callback is not passed
        // on.
        UnionCore.getInstance().onWindowFocusChanged(activity);
    }

    /**
     * 获得渠道信息
     */
    public String getChannelName() {
        // The channel name is taken from the core's getOrderId.
        return UnionCore.getInstance().getOrderId();
    }
}
