/*
 * A lazily created singleton that forwards each public call unchanged to the SdkFacade instance it
 * takes once in its constructor. It adds no state or checks of its own. Init, login, payment,
 * event, OAID and account calls pass their parameters and callbacks straight through, and the
 * lifecycle methods expect the host Activity to call them from the matching Android callbacks. The
 * facade's results are returned as they come.
 */
package com.veldanix.unionSdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.veldanix.unionSdk.union.callback.UnionApiCallback;
import com.veldanix.unionSdk.union.facade.SdkFacade;
import com.veldanix.unionSdk.union.param.EventParams;
import com.veldanix.unionSdk.union.param.InitParams;
import com.veldanix.unionSdk.union.param.PayParams;
import com.veldanix.unionSdk.union.param.UploadGameParams;
import com.veldanix.unionSdk.union.token.UnionToken;

public class Union15yxSDK {

    /**
     * Set by the first getInstance call; the null check there takes no lock.
     */
    private static Union15yxSDK instance;

    /**
     * Three distinct int codes; nothing in this class reads them.
     */
    public static final int OAID_V_1_0_10=1;
    public static final int OAID_V_1_0_13=2;
    public static final int OAID_V_1_0_25=3;

    /**
     * Taken once from SdkFacade.getInstance and never reassigned, so every method works on the
     * same facade object.
     */
    private SdkFacade sdk;

    private Union15yxSDK() {
        sdk = SdkFacade.getInstance();
    }

    public static Union15yxSDK getInstance() {
        if (instance == null) {
            instance = new Union15yxSDK();
        }
        return instance;
    }

    //初始化SDK
    public void unionInit(Activity activity, InitParams params, UnionApiCallback<Void> callback){
        sdk.init(activity, params, callback);
    }

    //用户注销API
    public void unionSignOut(UnionApiCallback<Void> callback){
        sdk.logout(callback);
    }


    //上报游戏数据
    public void unionUploadGame(UploadGameParams uploadGameParams, UnionApiCallback<Void> unionCallback){
        sdk.uploadGameData(uploadGameParams, unionCallback);
    }

    /**
     * Maps to payCheckout, whose callback yields a String; the related unionPay and unionOrder map
     * to payOrder and pay respectively.
     */
    public void unionPayServer(PayParams payParams, UnionApiCallback<String> unionCallback){
        sdk.payCheckout(payParams, unionCallback);
    }

    //CP调用用户登录
    public void unionSignin(UnionApiCallback<UnionToken> unionCallback){
        sdk.login(unionCallback);
    }

    //切换账号
    public void unionSwitchAcc(UnionApiCallback<Void> unionCallback){
        sdk.switchAccount(unionCallback);
    }

    //事件上报
    public void unionUploadEvent(EventParams params){
        sdk.submitEvent(params);
    }

    //获取订单号
    public String unionGetOrder(){
        // Returns whatever the facade's getChannelName gives.
        return sdk.getChannelName();
    }

    //订单支付
    public void unionPay(PayParams params, UnionApiCallback<String> callback) {
        sdk.payOrder(params,callback);
    }

    //下单
    public void unionOrder(PayParams params, UnionApiCallback<String> callback){
        sdk.pay(params,callback);
    }

    //退出
    public void unionExit(UnionApiCallback<Void> callback) {
        sdk.exit(callback);
    }

    //获取OAID信息
    public String getOaid(){
        return  sdk.getOaid();
    }

    //初始化Oaid
    public void initOaid(Context context,int param){
        // The int is handed through unchanged, with no check against the OAID_ codes above.
        sdk.initOaid(context,param);
    }

    //接入方在宿主Activity的 onStart() 回调方法里调用OnStart()接口
    public void onStart(Activity activity) {
        // Each lifecycle forwarder passes its argument straight to the facade method of the same
        // name.
        sdk.onStart(activity);
    }

    //接入方在宿主Activity或Fragment的 onNewIntent() 回调方法里调用OnNewIntent()接口：SingleTop模式启动时的Intent数据接收和处理
    public void onNewIntent(Intent intent) {
        sdk.onNewIntent(intent);
    }

    //接入方在宿主Activity或Fragment的 onRestart() 回调方法里调用OnRestart()接口：发送系统或者应用正在重启的状态给SDK
    public void onRestart(Activity activity) {
        sdk.onRestart(activity);
    }

    //接入方在宿主Activity的 onCreate() 回调方法里调用OnCreate()接口
    public void onCreate(Activity activity) {
        sdk.onCreate(activity);
    }

    //接入方在宿主Activity的 onResume() 回调方法里调用OnResume()接口
    public void onResume(Activity activity) {
        sdk.onResume(activity);
    }

    //接口-OnPause，接入方在宿主Activity或Fragment的 onPause() 回调方法里调用OnPause()接口：发送应用处于onPause的状态给SDK
    public void onPause(Activity activity) {
        sdk.onPause(activity);
    }

    //接口-OnSaveInstanceState,接入方在宿主Activity或Fragment的 onSaveInstanceState() 回调方法里调用OnSaveInstanceState()接口：发送应用处于应用即将被杀死的状态的信息给SDK
    public void onSaveInstanceState(Bundle outState) {
        sdk.onSaveInstanceState(outState);
    }

    //接口-OnActivityResult,接入方在宿主Activity或Fragment的 onActivityResult() 回调方法里调用该OnActivityResult()接口：活动期间数据结果回调获取
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three values go to the facade unchanged; request codes are not filtered here.
        sdk.onActivityResult(requestCode,resultCode,data);
    }

    //接口-OnRequestPermissionsResult，接入方在宿主Activity或Fragment的 onRequestPermissionsResult() 回调方法里调用OnRequestPermissionsResult 接口：向SDK发送运行时权限回调的状态，便于SDK针对不同权限的批准与否执行不同的操作。
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The arrays are forwarded as given, without length or null checks.
        sdk.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    //接口-OnConfigurationChanged，接入方在宿主Activity或Fragment的 onConfigurationChanged() 回调方法里调用OnConfigurationChanged()接口：当出现屏幕旋转或者输入法弹出等配置改变时发送应用配置发生改变的状态给SDK
    public void onConfigurationChanged(Configuration newConfig) {
        sdk.onConfigurationChanged(newConfig);
    }

    //接口-OnDestroy，接入方在宿主Activity或Fragment的 onDestroy() 回调方法里调用OnDestroy()接口：发送应用处于onDestroy的状态给SDK
    public void onDestroy(Activity activity) {
        sdk.onDestroy(activity);
    }

    //接口-OnStop，接入方在宿主Activity的 onStop() 回调方法里调用OnStop()接口
    public void onStop(Activity activity) {
        sdk.onStop(activity);
    }

    public void setDebug(boolean isDebug){
        // The debug flag is passed to setIdVerificationEnabled; the Application subclass calls
        // setDebug(true) during onCreate.
        sdk.setIdVerificationEnabled(isDebug);
    }

}
