/*
 * Adapts the union SDK's calls onto the Game15YXSDK singleton and turns that SDK's asynchronous
 * results back into UnionImpl notifications. init must run first: it stores the activity,
 * registers one VeldanixCallBackManager listener per operation, reads appId and cpLoginKey from
 * the Base64 extension of UnionImpl's init data, and starts the SDK. Two flags shared by the
 * methods gate the calls: initialized is set only by the init success callback, and loggedIn is
 * set on sign-in success and cleared on sign-out or switch success. A gated call that fails its
 * check returns silently without any callback.
 */
package com.veldanix.unionSdk.union.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.veldanix.unionSdk.union.UnionImpl;
import com.veldanix.unionSdk.union.callback.UnionApiCallback;
import com.veldanix.unionSdk.union.callback.UnionCallBackManager;
import com.veldanix.unionSdk.union.log.LogUtil;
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
import java.util.Map;

public class VeldanixBridge {

    /**
     * Created lazily by getInstance and shared by both adapters, so they see the same flags and
     * SDK handle.
     */
    private static VeldanixBridge instance;
    /**
     * Filled by parseExtension; stays empty, as does cpLoginKey, if the decoded extension lacks
     * the key.
     */
    private String appId = "";
    private String cpLoginKey = "";
    /**
     * Set by init; exit checks it for null to skip calls made before init.
     */
    private Activity activity;
    private Game15YXSDK sdk;
    /**
     * True only after the SDK reports init success; signIn, pay, uploadGame, signOut and
     * switchAccount all require it.
     */
    private boolean initialized;
    /**
     * Public, and toggled only from the sign-in, sign-out and switch callbacks below; pay,
     * uploadGame, signOut and switchAccount also require it.
     */
    public boolean loggedIn;

    private VeldanixBridge() {
        sdk = Game15YXSDK.getInstance();
        initialized = false;
        loggedIn = false;

    }

    /**
     * 从初始化数据的扩展字段中拆分出appId和cpLoginKey
     */
    private void parseExtension() {
        // Reads the extension string from UnionImpl's init data; it must be Base64 text of a flat
        // object of quoted keys and values.
        String extension = unionImpl.getInitData().optString("extension");
        String deString = new String(Base64.decode(extension.getBytes(), Base64.DEFAULT));
        LogUtil.e("extension=====> decoded");
        Map<String, String> map = new HashMap<>();
        // Worked example: a decoded {"appid":"100","cpLoginKey":"k"} loses its first and last
        // characters, then its quotes, giving appid:100,cpLoginKey:k, which splits into two pairs.
        // A value holding a comma or colon is cut at that character.
        deString = deString.substring(1, deString.length() - 1);
        deString = deString.replaceAll("\"", "");
        String[] modelMsgs = deString.split(",");
        for (String modleMsg : modelMsgs) {
            // An entry with no colon leaves kvs with one element, so kvs[1] throws
            // ArrayIndexOutOfBoundsException.
            String[] kvs = modleMsg.split(":");
            // A repeated key overwrites its earlier value.
            map.put(kvs[0], kvs[1]);
        }
        if (map.containsKey("appid")) {
            appId = map.get("appid");
        }
        if (map.containsKey("cpLoginKey")) {
            cpLoginKey = map.get("cpLoginKey");
        }
    }

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static VeldanixBridge getInstance() {
        if (instance == null) {
            instance = new VeldanixBridge();
        }
        return instance;
    }

    /**
     * Does nothing until init has stored an activity; the SDK's answer arrives in exitCallback,
     * which calls UnionImpl.onExit on success.
     */
    public void exit() {
        if (activity != null) {
            sdk.exit();
        }
    }

    /**
     * Passed straight to the SDK with no initialized check, unlike the account calls; the same
     * holds for the lifecycle methods below.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        sdk.onActivityResult(requestCode, resultCode, data);
    }


    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onCreate(Activity mainActivity) {
    }

    private UnionImpl unionImpl = UnionImpl.getInstance();

    // 注册game15yx的回调，解析扩展参数后初始化SDK
    public void init(Context activity) {
        // The Context must be an Activity, or this cast throws ClassCastException.
        this.activity = (Activity) activity;
        // Listeners are registered before sdk.init so that the init result, and every later
        // result, reaches the callbacks in this class.
        VeldanixCallBackManager.setInitCallback(this.initCallback);
        VeldanixCallBackManager.setSignInCallback(this.signInCallback);
        VeldanixCallBackManager.setSignOutCallback(this.signOutCallback);
        VeldanixCallBackManager.setPayCallback(this.payCallback);
        VeldanixCallBackManager.setCertificationCallback(this.certificationCallback);
        VeldanixCallBackManager.setUploadGameCallback(this.uploadGameCallback);
        VeldanixCallBackManager.setExitCallback(this.exitCallback);
        VeldanixCallBackManager.setSwitchCallback(this.switchCallback);
        // Must precede the builder, since it fills appId and cpLoginKey; cpLoginKey is passed to
        // the SDK as its app key.
        parseExtension();
        InitBean initBean = new InitBean.Builder()
                .setAppId(appId)
                .setAppKey(cpLoginKey)
                .build();
        // The SDK answers through initCallback, which sets initialized; until then every gated
        // call is ignored.
        sdk.init(this.activity, initBean);
    }

    public void onNewIntent(Intent mainIntent) {

    }

    /**
     * Dropped without any callback unless init succeeded and a user is signed in.
     */
    public void pay(PayParams params) {
        if (initialized && loggedIn) {
            // Total price is buy count times unit price, turned into text: buying 3 at 6 sends
            // "18".
            String price= ""+params.getBuyNum()*params.getPrice();
            String serverId=params.getServerID();
            String serverName=params.getServerName();
            String roleName=params.getRoleName();
            String roleId=params.getRoleID();
            String roleLv=""+params.getRoleLevel();
            String productName=params.getProductName();
            String productId=params.getProductID();
            String orderId=params.getOrderID();
            String extension=params.getExtension();
            // The notify URL is sent empty; the outcome comes back through payCallback.
            OrderInfo orderInfo = new OrderInfo.Builder()
                    .setPrice(price)
                    .setProductId(productId)
                    .setProductName(productName)
                    .setServerId(serverId)
                    .setServerName(serverName)
                    .setRoleId(roleId)
                    .setRoleName(roleName)
                    .setRoleLevel(roleLv)
                    .setCpOrderId(orderId)
                    .setNotifyURL("")
                    .setExtension(extension)
                    .build();
            sdk.pay(orderInfo);
        }
    }

    /**
     * Same gate as pay; the upload result callbacks below do nothing with the outcome.
     */
    public void uploadGame(UploadGameParams params) {
        if (initialized && loggedIn) {
            String type=params.getDataType();
            // Concatenating with an empty string turns the server ID into text whatever its type.
            String serverID=""+params.getServerID();
            String serverName=params.getServerName();
            String roleID=params.getRoleID();
            String roleName=params.getRoleName();
            String roleLV=params.getRoleLevel();
            String rechargeLV=params.getPayLevel();
            String extension=params.getExtension();
            UploadGameBean gameBean = new UploadGameBean.Builder()
                    .setType(type)
                    .setServerID(serverID)
                    .setServerName(serverName)
                    .setRoleID(roleID)
                    .setRoleName(roleName)
                    .setRoleLV(roleLV)
                    .setRechargeLV(rechargeLV)
		            .setExtension(extension)
                    .build();
            sdk.uploadGame(gameBean);
        }
    }

    public void onDestroy() {
        sdk.onActivityDestroy();
    }

    public void onPause() {
        sdk.onActivityPause();
    }

    public void onRestart() {

    }

    public void onResume() {
        sdk.onActivityResume();
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void realName() {
        if (loggedIn) {

        }
    }

    /**
     * Sign-in success marks the user as signed in and hands the login extension to UnionImpl;
     * failure reports code -30, but only if a union sign-in listener is registered.
     */
    private VeldanixApiCallback<LoginBean> signInCallback = new VeldanixApiCallback<LoginBean>() {
        @Override
        public void onSuccess(LoginBean data) {
            loggedIn = true;
            LogUtil.e("data:" + data.getExtension());
            unionImpl.setSignInResult(data.getExtension());
        }

        @Override
        public void onFailure(int code, String msg) {
            if (UnionCallBackManager.getSignInCallback() != null) {
                unionImpl.onFailed(UnionCallBackManager.getSignInCallback(),-30,msg);
            }
        }
    };

    /**
     * Needs only init success; the outcome arrives in signInCallback.
     */
    public void signIn() {
        if (initialized) {
            sdk.signIn();
        }
    }

    /**
     * Ignored when no user is signed in; signOutCallback clears loggedIn on success.
     */
    public void signOut() {
        if (initialized && loggedIn) {
            sdk.signOut();
        }
    }

    /**
     * Same gate as signOut; switchCallback handles the outcome.
     */
    public void switchAccount() {
        if (initialized && loggedIn) {
            sdk.switchAcc();
        }
    }

    //初始化是否成功
    private VeldanixApiCallback<Void> initCallback = new VeldanixApiCallback<Void>() {
        @Override
        public void onSuccess(Void data) {
            // The only place initialized becomes true.
            initialized = true;
            unionImpl.onInitSuccess();
        }

        @Override
        public void onFailure(int code, String msg) {
            // Failures map to the fixed code -10, dropping the SDK's own code, and are skipped if
            // no union init listener exists.
            if (UnionCallBackManager.getInitCallback() != null) {
                unionImpl.onFailed(UnionCallBackManager.getInitCallback(), -10, msg);
            }
        }
    };
    //注销是否成功
    private VeldanixApiCallback<Void> signOutCallback = new VeldanixApiCallback<Void>() {
        @Override
        public void onSuccess(Void data) {
            // A failed sign-out is reported below with -50, the same code used for a failed
            // switch.
            loggedIn = false;
            unionImpl.onSignOut();
        }

        @Override
        public void onFailure(int code, String msg) {
            if (UnionCallBackManager.getSignOutCallback() != null) {
                unionImpl.onFailed(UnionCallBackManager.getSignOutCallback(),-50,msg);
            }
        }
    };


    //支付是否成功
    private VeldanixApiCallback<String> payCallback = new VeldanixApiCallback<String>() {
        @Override
        public void onSuccess(String data) {
            // Reports a fixed 0 and ignores the string the SDK returns; failures map to -40.
            unionImpl.onPaySuccess(0);
        }

        @Override
        public void onFailure(int code, String msg) {
            if (UnionCallBackManager.getPayCallback() != null) {
                unionImpl.onFailed(UnionCallBackManager.getPayCallback(),-40,msg);
            }
        }
    };

    //切换账号是否成功
    private VeldanixApiCallback<Void> switchCallback = new VeldanixApiCallback<Void>() {
        @Override
        public void onSuccess(Void data) {
            // A switch ends the old session, so loggedIn stays false until the next sign-in
            // success.
            loggedIn=false;
            // Installs emptyCallback when the game registered no switch listener, so one is
            // present before onSwichSucc runs.
            if(UnionCallBackManager.getSwitchCallback()==null){
                UnionCallBackManager.setSwitchCallback(emptyCallback);
            }
            unionImpl.onSwichSucc();
        }

        @Override
        public void onFailure(int code, String msg) {
            if (UnionCallBackManager.getSwitchCallback() != null) {
                unionImpl.onFailed(UnionCallBackManager.getSwitchCallback(),-50, msg);
            }
        }
    };
    /**
     * No-op listener that switchCallback registers when the switch slot is empty.
     */
    private UnionApiCallback<Void> emptyCallback=new UnionApiCallback<Void>() {
        @Override
        public void onSuccess(Void data) {

        }

        @Override
        public void onFailure(int code, String msg) {

        }
    };



    //退出是否成功
    private VeldanixApiCallback<Void> exitCallback = new VeldanixApiCallback<Void>() {
        @Override
        public void onSuccess(Void data) {
           // Exit failures are ignored, so no union listener hears about them.
           unionImpl.onExit();
        }

        @Override
        public void onFailure(int code, String msg) {
        }
    };



    //上传数据是否成功
    private VeldanixApiCallback<Void> uploadGameCallback = new VeldanixApiCallback<Void>() {
        @Override
        public void onSuccess(Void data) {

        }

        @Override
        public void onFailure(int code, String msg) {

        }
    };


    //认证是否成功
    private VeldanixApiCallback<Void> certificationCallback = new VeldanixApiCallback<Void>() {
        @Override
        public void onSuccess(Void data) {
            unionImpl.onIDVerification();
        }

        @Override
        public void onFailure(int code, String msg) {
            // Unlike the other failures, this passes the SDK's own code through unchanged.
            unionImpl.onFailed(UnionCallBackManager.getCertificationCallback(),code,msg);
        }
    };
}
