/*
 * Adapts the channel SDK to the union SDK. Public methods turn union parameters into channel beans
 * and forward them, while callbacks registered in init turn channel results into UnionImpl
 * notifications. Two flags gate the calls: isInit is set only by the init success callback, and
 * isLogin is set on sign-in and cleared on sign-out or account switch. signIn therefore needs
 * init, and signOut, switchAcc, pay and uploadGame also need a logged-in user. The app id and key
 * come from the base64 "extension" in UnionImpl's init data.
 */
package com.veldanix.channel.yw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.veldanix.unionSdk.union.UnionImpl;
import com.veldanix.unionSdk.union.callback.UnionApiCallback;
import com.veldanix.unionSdk.union.callback.UnionCallBackManager;
import com.veldanix.unionSdk.union.param.PayParams;
import com.veldanix.unionSdk.union.param.UploadGameParams;
import com.veldanix.yx.Game15YXSDK;
import com.veldanix.yx.model.bean.InitBean;
import com.veldanix.yx.model.bean.LoginBean;
import com.veldanix.yx.model.bean.OrderInfo;
import com.veldanix.yx.model.bean.UploadGameBean;
import com.veldanix.yx.model.callback.VeldanixApiCallback;
import com.veldanix.yx.model.callback.VeldanixCallBackManager;

import java.util.HashMap;

public class YWSDK  {

    private static YWSDK instance;

    private Activity mActivity;
    /**
     * Filled by getInitData during init; they stay empty if the decoded extension lacks the
     * matching keys.
     */
    private String mAppid = "";
    private String mAppKey = "";

    private Game15YXSDK sdk;
    private boolean isInit;
    public boolean isLogin;

    private YWSDK() {
        this.sdk = Game15YXSDK.getInstance();
        isInit = false;
        isLogin = false;
    }

    /**
     * Creates the one shared instance on first call; YWPay and YWUser both use it, so they see the
     * same flags.
     */
    public static YWSDK getInstance() {
        if (instance == null) {
            YWSDK.instance = new YWSDK();
        }

        return instance;
    }

    public  void init(Context context){
        // The cast needs an Activity; any other Context throws ClassCastException here.
        mActivity = (Activity) context;

        // A no-op certification callback is installed only when the game has not set one, so
        // realNameCallBack's failure path always has a callback to report to.
        if (UnionCallBackManager.getCertificationCallback() == null) {
            UnionCallBackManager.setCertificationCallback(realNameCallback);
        }

        VeldanixCallBackManager.setInitCallback(initCallBack);
        VeldanixCallBackManager.setSignInCallback(signInCallBack);
        VeldanixCallBackManager.setSignOutCallback(signOutCallBack);
        VeldanixCallBackManager.setPayCallback(orderCallBack);
        VeldanixCallBackManager.setCertificationCallback(realNameCallBack);
        VeldanixCallBackManager.setUploadGameCallback(uploadCallBack);
        VeldanixCallBackManager.setExitCallback(exitCallBack);
        VeldanixCallBackManager.setSwitchCallback(switchCallBack);

        // Must run before InitBean is built so that the app id and key are filled in.
        getInitData();

        InitBean initBean = new InitBean.Builder()
                .setAppId(mAppid)
                .setAppKey(mAppKey)
                .build();

        // The result arrives through initCallBack; until its onSuccess runs, every method gated on
        // isInit is ignored.
        sdk.init(mActivity,initBean);
    }

    public  void signIn() {
        if(isInit)
            sdk.signIn();
    }

    public  void signOut() {
        if(isInit&&isLogin)
            sdk.signOut();
    }

    public  void switchAcc() {
        if(isInit&&isLogin)
            sdk.switchAcc();
    }

    public  void pay(PayParams payParams) {
        if(isInit&&isLogin){

            // The total is quantity times unit price, for example 2 items at 6 give the text of
            // 12; the exact text depends on the number types of PayParams' getters.
            String price = "" + payParams.getBuyNum() * payParams.getPrice();
            String serverId = payParams.getServerID();
            String serverName = payParams.getServerName();
            String roleName = payParams.getRoleName();
            String roleID = payParams.getRoleID();
            String roleLevel = "" + payParams.getRoleLevel();
            String goodsName = payParams.getProductName();
            String goodsID = payParams.getProductID();
            String cpOrder = payParams.getOrderID();//订单号
            String extendstr = payParams.getExtension();

            OrderInfo orderInfo = new OrderInfo.Builder()
                    .setPrice(price)
                    .setProductId(goodsID)
                    .setProductName(goodsName)
                    .setServerId(serverId)
                    .setServerName(serverName)
                    .setRoleId(roleID)
                    .setRoleName(roleName)
                    .setRoleLevel(roleLevel)
                    .setCpOrderId(cpOrder)
                    .setNotifyURL("")
                    .setExtension(extendstr)
                    .build();

            sdk.pay(orderInfo);
        }


    }

    public  void uploadGame(UploadGameParams uploadGameParams) {
        if(isInit&&isLogin){
            String type = uploadGameParams.getDataType();
            String serverID = "" + uploadGameParams.getServerID();
            String serverName = uploadGameParams.getServerName();
            String roleID = uploadGameParams.getRoleID();
            String roleName = uploadGameParams.getRoleName();
            String roleLevel = uploadGameParams.getRoleLevel();
            String payLevel = uploadGameParams.getPayLevel();
            String extension = uploadGameParams.getExtension();

            UploadGameBean uploadGameBean = new UploadGameBean.Builder()
                    .setType(type)
                    .setServerID(serverID)
                    .setServerName(serverName)
                    .setRoleID(roleID)
                    .setRoleName(roleName)
                    .setRoleLV(roleLevel)
                    .setRechargeLV(payLevel)
                    .setExtension(extension)
                    .build();

            sdk.uploadGame(uploadGameBean);
        }

    }

    public  void realName() {
        if(!isLogin)
            return;


    }

    public  void exit() {
        // Exit is forwarded whenever init has stored an activity, whether or not the channel
        // confirmed init.
        if(mActivity != null){
            sdk.exit();
        }
    }


    private VeldanixApiCallback<Void> initCallBack = new VeldanixApiCallback<Void>(){
        @Override
        public void onSuccess(Void data) {
            // Setting isInit here rather than in init means calls made before the channel confirms
            // are silently dropped.
            isInit = true;
            sdkImpl.onInitSuccess();
        }

        @Override
        public void onFailure(int code, String msg) {
            if (UnionCallBackManager.getInitCallback() != null) {
                // Init failures are reported with fixed code -10 in place of the channel's code,
                // and only when the game registered an init callback.
                sdkImpl.onFailed(UnionCallBackManager.getInitCallback(), -10, msg);
            }
        }
    };


    private VeldanixApiCallback<LoginBean> signInCallBack = new VeldanixApiCallback<LoginBean>(){
        @Override
        public void onSuccess(LoginBean data) {
            // Marks the user logged in, which unlocks pay, upload, sign-out and switching; the
            // bean's extension is handed to the game.
            isLogin =true;
            //登陆成功后的封装密文返回给游戏方
            sdkImpl.setSignInResult(data.getExtension());
        }

        @Override
        public void onFailure(int code, String msg) {
            if (UnionCallBackManager.getSignInCallback() != null) {
                // Each flow maps failure to its own fixed code (sign-in -30, pay -40, sign-out
                // -50), and the game is told only when it registered that callback.
                sdkImpl.onFailed(UnionCallBackManager.getSignInCallback(), -30, msg);
            }
        }
    };

    private VeldanixApiCallback<String> orderCallBack = new VeldanixApiCallback<String>(){
        @Override
        public void onSuccess(String orderId) {
            // 通知游戏支付结果，支付成功的话cpOrderId不返回
            sdkImpl.onPaySuccess(0);
        }

        @Override
        public void onFailure(int code, String msg) {
            if (UnionCallBackManager.getPayCallback() != null) {
                sdkImpl.onFailed(UnionCallBackManager.getPayCallback(), -40, msg);
            }
        }
    };

    private VeldanixApiCallback<Void> signOutCallBack = new VeldanixApiCallback<Void>(){
        @Override
        public void onSuccess(Void data) {
            isLogin = false;
            sdkImpl.onSignOut();
        }

        @Override
        public void onFailure(int code, String msg) {
            if (UnionCallBackManager.getSignOutCallback() != null) {
                sdkImpl.onFailed(UnionCallBackManager.getSignOutCallback(), -50, msg);
            }
        }
    };

    private VeldanixApiCallback<Void> realNameCallBack = new VeldanixApiCallback<Void>(){
        @Override
        public void onSuccess(Void data) {
           sdkImpl.onIDVerification();
        }

        @Override
        public void onFailure(int code, String msg) {
            // Unlike the other flows this keeps the channel's own code, and the callback exists
            // once init has run because init installs a default.
            sdkImpl.onFailed(UnionCallBackManager.getCertificationCallback(),code,msg);
        }
    };

    private VeldanixApiCallback<Void> switchCallBack = new VeldanixApiCallback<Void>(){
        @Override
        public void onSuccess(Void data) {
            // A switch is handled as a sign-out and then a fresh sign-in prompt, so the game gets
            // onSignOut first and later a new result through signInCallBack.
            isLogin = false;
            sdkImpl.onSignOut();
            sdk.signIn();
        }

        @Override
        public void onFailure(int code, String msg) {
            //切换失败不通知游戏
        }
    };

    // 退出sdk回调
    private VeldanixApiCallback<Void> exitCallBack = new VeldanixApiCallback<Void>(){
        @Override
        public void onSuccess(Void data) {
          sdkImpl.onExit();
        }

        @Override
        public void onFailure(int code, String msg) {
         //退出失败不通知游戏
        }
    };


    // 上传接口回调
    private VeldanixApiCallback<Void> uploadCallBack = new VeldanixApiCallback<Void>(){
        @Override
        public void onSuccess(Void data) {
         //提交成功
        }

        @Override
        public void onFailure(int code, String msg) {
         //提交失败
        }
    };

    /**
     * Default used only when the game had registered no certification callback before init.
     */
    private UnionApiCallback<Void> realNameCallback = new UnionApiCallback<Void>() {
        @Override
        public void onSuccess(Void data) {
            //do nothing here
        }

        @Override
        public void onFailure(int code, String msg) {
            //do nothing here
        }
    };


    //聚合SDK实现，统一处理回调
    private UnionImpl sdkImpl =UnionImpl.getInstance();

    /**
     * Reads "extension" from the init data, base64-decodes it and parses it as a flat object. The
     * first and last characters are cut off, double quotes are removed, and the text is split into
     * pairs on commas and each pair into key and value on colons. For example,
     * {"appid":"a1","cpLoginKey":"k2"} becomes appid=a1 and cpLoginKey=k2.
     */
    private void getInitData() {
        String ext = sdkImpl.getInitData().optString("extension");
        String extension = new String(Base64.decode(ext.getBytes(),Base64.DEFAULT));
        HashMap<String, String> kv = new HashMap<String, String>();
        String[] entries = extension.substring(1,extension.length()-1).replaceAll("\"","").split(",");
        for (String s : entries) {
            String[] keyValue = s.split(":");
            kv.put(keyValue[0],keyValue[1]);
        }

        if(kv.containsKey("appid")){
            mAppid = kv.get("appid");
        }
        if(kv.containsKey("cpLoginKey")){
            mAppKey = kv.get("cpLoginKey");
        }
    }


    /**
     * Empty lifecycle hooks exist so YWUser can forward every activity callback.
     */
    public  void onCreate(Activity activity){
    }

    public  void onCreate() {
    }

    public  void onActivityResult(int requestCode, int resultCode, Intent data){
        sdk.onActivityResult(requestCode, resultCode, data);
    }

    public  void onRestart(){

    }

    /**
     * Only destroy, resume, pause, activity results and permission results reach the channel SDK;
     * the other hooks do nothing.
     */
    public  void onDestroy(){
        sdk.onActivityDestroy();
    }

    public  void onStop(){

    }

    public  void onNewIntent(Intent newIntent){

    }

    public  void onResume(){
        sdk.onActivityResume();
    }

    public  void onPause(){
        sdk.onActivityPause();
    }

    public  void onStart(){

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
