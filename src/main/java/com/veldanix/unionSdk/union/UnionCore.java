/*
 * Drives the union SDK from one shared instance. Init fetches the agreement, shows it on the main
 * thread, checks phone-state and storage permissions and then bootstraps against the server. The
 * bootstrap result unlocks the user plugin and also supplies the SDK parameters and the pay
 * extension. Sign-in starts in the user plugin; the plugin's login data then signs in to the union
 * server, and the token feeds LoginInfo2 and orders. Placed orders store their id in one shared
 * field that the pay callbacks report. Role uploads start a repeating heartbeat that sign-out,
 * exit and destroy stop.
 */
package com.veldanix.unionSdk.union;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.veldanix.permission.EasyPermission;
import com.veldanix.permission.EasyPermissionHelper;
import com.veldanix.permission.EasyPermissionResult;
import com.veldanix.unionSdk.union.callback.UnionApiCallback;
import com.veldanix.unionSdk.union.callback.UnionCallBackManager;
import com.veldanix.unionSdk.union.dialog.AgreementDialog;
import com.veldanix.unionSdk.union.dialog.InitAgreementDialog;
import com.veldanix.unionSdk.union.e.PaySubmitter;
import com.veldanix.unionSdk.union.facade.LoginInfo2;
import com.veldanix.unionSdk.union.interfaces.Func;
import com.veldanix.unionSdk.union.log.LogUtil;
import com.veldanix.unionSdk.union.manager.NetworkManager;
import com.veldanix.unionSdk.union.param.AgreeBean;
import com.veldanix.unionSdk.union.param.EventParams;
import com.veldanix.unionSdk.union.param.InitParams;
import com.veldanix.unionSdk.union.param.OrderParams;
import com.veldanix.unionSdk.union.param.PayParams;
import com.veldanix.unionSdk.union.param.ReturnErrorCode;
import com.veldanix.unionSdk.union.param.SDKParams;
import com.veldanix.unionSdk.union.param.UploadGameParams;
import com.veldanix.unionSdk.union.plugin.PayManager;
import com.veldanix.unionSdk.union.plugin.UserManager;
import com.veldanix.unionSdk.union.token.UnionToken;
import com.veldanix.unionSdk.union.utils.DeviceUtils;

import org.json.JSONObject;

import java.net.NetworkInterface;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The union core behind SdkFacade and UnionImpl: holds the activity, debug flag, meta-data, config
 * channel ids and bootstrap result; runs agreement, permissions, bootstrap and plugin init; signs in
 * through the user plugin and then the union server; places orders and pays through the pay plugin
 * or the pay SDK; uploads role data, heartbeats and events; answers the UnionCallBackManager slots.
 */
public class UnionCore {
    public static final String SDK_VERSION = "1.0.0";
    /**
     * Heartbeat period: 60 * 1000 = 60000 ms, one minute.
     */
    private static final long HEARTBEAT_MS = 60 * 1000;
    private static final UnionCore INSTANCE = new UnionCore();

    /**
     * Main-looper handler: agreement results are posted through it, and the heartbeat and the
     * sign-in retry are scheduled on it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private boolean debugMode;
    private Bundle metaBundle;
    /**
     * Application context set by loadConfig; configValue, getGameVersion and getNetworkInfo read
     * through it.
     */
    private Context config;
    /**
     * Bootstrap response: null until NetworkManager.initialize succeeds and reset by each init, so
     * user() returns null in that window.
     */
    private JSONObject initResult;
    private UnionToken unionToken;
    /**
     * Plugin login data last sent to the union server; toOrder copies it into every order and
     * clearLogin clears it.
     */
    private String ysdkLoginData;
    /**
     * Id of the most recently placed order, written by OrderFunc before placed runs and read by
     * the pay flows, notifyPaySuccess and getOrderId.
     */
    private String orderId;
    /**
     * Set by signIn even when that call fails; nothing in this class resets it.
     */
    private boolean signInRequested;
    /**
     * Role data from the last successful upload, which each heartbeat sends.
     */
    private UploadGameParams roleParams;
    /**
     * Sends the current role data, then re-posts itself, so once started it repeats every
     * HEARTBEAT_MS until removeCallbacks is called with it.
     */
    private final Runnable heartbeat = new Runnable() {
        @Override
        public void run() {
            NetworkManager.getInstance().sendHeartbeat(activity, roleParams, null);
            mainHandler.postDelayed(this, HEARTBEAT_MS);
        }
    };

    public static UnionCore getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the manifest meta-data and the context the config values are read through.
     */
    public void loadConfig(Context context) {
        // The application context outlives any one activity, so keeping it in this singleton does
        // not hold an activity.
        config = context.getApplicationContext();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // ApplicationInfo.metaData is null when the manifest declares none; on
            // NameNotFoundException metaBundle keeps its previous value.
            metaBundle = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The value is trimmed; a missing context or a null or empty value gives the fallback, so " 7
     * " gives "7". A value of only spaces is not empty and trims to an empty string rather than
     * the fallback.
     */
    private String configValue(String key, String fallback) {
        String value = config == null ? null : DeviceUtils.getConfigValue(config, key);
        return TextUtils.isEmpty(value) ? fallback : value.trim();
    }

    /**
     * The user plugin, once the bootstrap has initialised it (asked earlier, the manager would keep
     * the fallback adapter for good).
     */
    private UserManager user() {
        return initResult == null ? null : UserManager.getInstance(activity);
    }

    // ---- init: agreement -> permissions -> bootstrap -> plugin init ----

    public void init(Activity activity, InitParams params) {
        this.activity = activity;
        // Clearing the bootstrap result means user() is null until this init's bootstrap succeeds,
        // so plugin-facing calls take their no-plugin branch meanwhile.
        initResult = null;
        loadConfig(activity);
        // Both agreement outcomes are posted to the main looper, where the dialogs are shown and
        // the failure callback runs.
        NetworkManager.getInstance().getAgreement(activity, new Func<AgreeBean>() {
            @Override
            public void onSuccess(final AgreeBean bean) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showAgreement(bean);
                    }
                });
            }

            @Override
            public void onFailure(final int code, final String msg) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An agreement fetch failure ends init here with INIT_FAIL and the server
                        // message; the returned code is not passed on.
                        callbackFailure(UnionCallBackManager.getInitCallback(), ReturnErrorCode.INIT_FAIL, msg);
                    }
                });
            }
        });
    }

    private void showAgreement(AgreeBean bean) {
        // While isFirstAgree is unset only the AgreementDialog is shown, and this method returns
        // without checking permissions or bootstrapping.
        if (!UnionSDKTools.getBoolean(activity, "isFirstAgree")) {
            new AgreementDialog(activity, bean).show();
            return;
        }
        // With the flag set, an agreement value of 1 also shows the notice with its content and
        // the stored agreementTime; permissions are checked either way.
        if (bean.getAgreement() == 1) {
            new InitAgreementDialog(activity, bean.getUrlContent(), UnionSDKTools.getStringKeyForValue(activity, "agreementTime")).show();
        }
        checkPermissionsAndInit();
    }

    public void attachActivity(Activity activity) {
        // Swaps the activity every later call uses, without re-running init.
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void checkPermissionsAndInit() {
        String[] perms = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // When both permissions are already held, the bootstrap starts without a prompt.
        if (EasyPermission.build().hasPermission(activity, perms)) {
            bootstrap();
            return;
        }
        // Request code 9; the three outcomes shown (granted, dismissed, declined to be asked
        // again) all call bootstrap, so none of them stops init.
        EasyPermission.build().mRequestCode(9).mContext(activity).mPerms(perms).mResult(new EasyPermissionResult() {
            @Override
            public void onPermissionsAccess(int requestCode) {
                super.onPermissionsAccess(requestCode);
                bootstrap();
            }

            @Override
            public void onPermissionsDismiss(int requestCode, List<String> permissions) {
                super.onPermissionsDismiss(requestCode, permissions);
                bootstrap();
            }

            @Override
            public boolean onDismissAsk(int requestCode, List<String> permissions) {
                bootstrap();
                return true;
            }
        }).requestPermission();
    }

    private void bootstrap() {
        // Activation is sent only while isActivate is unset, and initialize is called without
        // waiting for it.
        if (!UnionSDKTools.getBoolean(activity, "isActivate")) {
            NetworkManager.getInstance().activate(activity);
        }
        NetworkManager.getInstance().initialize(activity, new Func<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // Storing the result first makes user() non-null before both plugins initialise
                // with this activity; this branch does not answer the init callback,
                // onInitComplete does.
                initResult = data;
                UserManager.getInstance(activity).init(activity);
                PayManager.getInstance(activity).init(activity);
            }

            @Override
            public void onFailure(int code, String msg) {
                // Unlike the agreement failure, the server's own code is passed through to the
                // init callback.
                callbackFailure(UnionCallBackManager.getInitCallback(), code, msg);
            }
        });
    }

    public void onInitComplete() {
        if (UnionCallBackManager.getInitCallback() != null) {
            UnionCallBackManager.getInitCallback().onSuccess(null);
        }
    }

    // ---- sign-in, sign-out, switch ----

    public void signIn() {
        // Marked before the check, so isSignInRequested reads true even when this call fails.
        signInRequested = true;
        if (user() == null) {
            // Before the bootstrap has succeeded there is no plugin to sign in with, so the
            // sign-in callback gets SIGNIN_FAIL.
            callbackFailure(UnionCallBackManager.getSignInCallback(), ReturnErrorCode.SIGNIN_FAIL, "未初始化");
            return;
        }
        user().signIn();
    }

    /**
     * The user plugin signed in: the union server signs in with the plugin's login data.
     */
    public void loginWithYsdkData(String data) {
        // Stored before the server answers, so toOrder uses this data even if union sign-in then
        // fails.
        ysdkLoginData = data;
        NetworkManager.getInstance().signIn(activity, data, new Func<UnionToken>() {
            @Override
            public void onSuccess(UnionToken token) {
                unionToken = token;
                // Token, user id and extension are mirrored into LoginInfo2; toOrder parses this
                // user id and getExtraInfo reads the extension.
                LoginInfo2.getInstance().setToken(token.getToken());
                LoginInfo2.getInstance().setUserId(token.getUserID());
                LoginInfo2.getInstance().setExtraInfo(token.getExtension());
                if (UnionCallBackManager.getSignInCallback() != null) {
                    UnionCallBackManager.getSignInCallback().onSuccess(token);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                callbackFailure(UnionCallBackManager.getSignInCallback(), code, msg);
            }
        });
    }

    public void retryAfterDelay() {
        // Calls signIn once after 1000 ms on the main looper; each call to this method schedules
        // one more attempt.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                signIn();
            }
        }, 1000);
    }

    public void signOut() {
        // Needs both a union token and the plugin; lacking either, the sign-out callback gets
        // LOGOUT_FAIL.
        if (unionToken == null || user() == null) {
            callbackFailure(UnionCallBackManager.getSignOutCallback(), ReturnErrorCode.LOGOUT_FAIL, "未登录");
            return;
        }
        // The plugin performs the sign-out; local state is cleared only when onSignOutComplete
        // runs.
        user().signOut();
    }

    private void clearLogin() {
        unionToken = null;
        ysdkLoginData = null;
        LoginInfo2.getInstance().setToken(null);
        LoginInfo2.getInstance().setUserId(null);
        LoginInfo2.getInstance().setExtraInfo(null);
        // Stopping the heartbeat here means no role data is sent after sign-out or an account
        // switch.
        mainHandler.removeCallbacks(heartbeat);
    }

    public void onSignOutComplete() {
        clearLogin();
        if (UnionCallBackManager.getSignOutCallback() != null) {
            UnionCallBackManager.getSignOutCallback().onSuccess(null);
        }
    }

    public void showUserCenter() {
        // Without a plugin nothing happens and no callback fires.
        if (user() != null) user().switchAcc();
    }

    public void onSwitchAccount() {
        // Local login state is dropped before the switch callback fires.
        clearLogin();
        if (UnionCallBackManager.getSwitchCallback() != null) {
            UnionCallBackManager.getSwitchCallback().onSuccess(null);
        }
    }

    // ---- orders and pay ----

    private OrderParams toOrder(PayParams params) {
        OrderParams order = new OrderParams();
        try {
            // Integer.parseInt throws NumberFormatException for a null or non-numeric LoginInfo2
            // user id, and the order then goes out with uid 0.
            order.setUid(Integer.parseInt(LoginInfo2.getInstance().getUserId()));
        } catch (NumberFormatException e) {
            order.setUid(0);
        }
        order.setNums(params.getBuyNum());
        order.setMoney(params.getPrice());
        // Total is count times unit price, e.g. 3 items at 600 give 1800.
        order.setTotal(params.getBuyNum() * params.getPrice());
        order.setPayLevel(params.getPayLevel());
        order.setGameOrder(params.getOrderID());
        order.setProductID(params.getProductID());
        order.setProductName(params.getProductName());
        order.setRoleID(params.getRoleID());
        order.setRoleName(params.getRoleName());
        order.setRoleLevel(params.getRoleLevel());
        order.setServerID(params.getServerID());
        order.setServerName(params.getServerName());
        order.setNotifyUrl(params.getPayNotifyUrl());
        order.setExtension(params.getExtension());
        // The game's server order id becomes the union order, while the game's own order id goes
        // into gameOrder.
        order.setUnionOrder(params.getServerOrderID());
        // Attaches the plugin login data from the last sign-in, which is null after clearLogin.
        order.setYsdkLoginData(ysdkLoginData);
        return order;
    }

    /**
     * Shared order callback: success stores the response's orderID in the orderId field before
     * placed runs, so placed and later readers see the new id. A missing orderID gives optString's
     * empty default. Failures go to the pay callback with the server's code.
     */
    private abstract class OrderFunc implements Func<JSONObject> {
        @Override
        public void onSuccess(JSONObject data) {
            orderId = data.optString("orderID");
            placed(data);
        }

        abstract void placed(JSONObject data);

        @Override
        public void onFailure(int code, String msg) {
            callbackFailure(UnionCallBackManager.getPayCallback(), code, msg);
        }
    }

    /**
     * Places a union order only; the pay callback answers its order id.
     */
    public void pay(PayParams params) {
        NetworkManager.getInstance().createOrder(activity, toOrder(params), new OrderFunc() {
            @Override
            void placed(JSONObject data) {
                // The pay callback receives the union order id just stored by OrderFunc.
                if (UnionCallBackManager.getPayCallback() != null) {
                    UnionCallBackManager.getPayCallback().onSuccess(orderId);
                }
            }
        });
    }

    /**
     * Places a union order, then pays it through the pay plugin.
     */
    public void requestPayOrder(final PayParams params) {
        NetworkManager.getInstance().createOrder(activity, toOrder(params), new OrderFunc() {
            @Override
            void placed(JSONObject data) {
                // The game's order id in params is overwritten with the union order id before the
                // plugin pays.
                params.setOrderID(orderId);
                PayManager.getInstance(activity).pay(params);
            }
        });
    }

    /**
     * Places a server order, then pays it through the pay SDK.
     */
    public void requestPayOrderWithUnion(final PayParams params) {
        NetworkManager.getInstance().createServerOrder(activity, toOrder(params), new OrderFunc() {
            @Override
            void placed(JSONObject data) {
                // Pay method, channel and notify URL come from the server order response; missing
                // keys give optString's empty default or optInt's 0.
                new PaySubmitter(activity, data.optString("payMethod"), data.optInt("payChannel"), params,
                        orderId, data.optString("notifyUrl"), initExtension()).pay();
            }
        });
    }

    /**
     * The bootstrap result's extension, Base64 of a flat JSON object (appid, cpLoginKey, ...).
     */
    private String initExtension() {
        // Before any bootstrap result the extension read is empty; the decoded bytes become a
        // string in the platform default charset.
        String extension = initResult == null ? "" : initResult.optString("extension");
        return new String(Base64.decode(extension, Base64.DEFAULT));
    }

    /**
     * status is not read; the pay callback receives the id of the last placed order.
     */
    public void notifyPaySuccess(int status) {
        if (UnionCallBackManager.getPayCallback() != null) {
            UnionCallBackManager.getPayCallback().onSuccess(orderId);
        }
    }

    public String getOrderId() {
        return orderId;
    }

    // ---- role data, heartbeat, events ----

    public void uploadGameData(final UploadGameParams params) {
        // The plugin gets the role data first, whatever the server upload then returns.
        if (user() != null) user().uploadGame(params);
        NetworkManager.getInstance().uploadPlayerData(activity, params, new Func<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // Only a successful upload updates the heartbeat's role data and restarts it.
                // Removing first keeps a single pending chain, and the first beat comes
                // HEARTBEAT_MS later.
                roleParams = params;
                mainHandler.removeCallbacks(heartbeat);
                mainHandler.postDelayed(heartbeat, HEARTBEAT_MS);
                if (UnionCallBackManager.getUploadGameCallback() != null) {
                    UnionCallBackManager.getUploadGameCallback().onSuccess(null);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                callbackFailure(UnionCallBackManager.getUploadGameCallback(), code, msg);
            }
        });
    }

    public void submitEvent(EventParams params) {
        // The event goes to the server whatever the plugin state, and to the plugin only once it
        // is up.
        NetworkManager.getInstance().reportEvent(activity, params);
        if (user() != null) user().uploadEvent(params);
    }

    // ---- exit, certification, failures ----

    /**
     * Before the plugins are up there is nothing to close, and the game may exit at once.
     */
    public void exit() {
        if (user() != null) {
            user().exit();
        } else {
            notifyExit();
        }
    }

    public void notifyExit() {
        // The heartbeat stops before the game is told it may exit.
        mainHandler.removeCallbacks(heartbeat);
        if (UnionCallBackManager.getExitCallback() != null) {
            UnionCallBackManager.getExitCallback().onSuccess(null);
        }
    }

    public void notifyCertificationSuccess() {
        if (UnionCallBackManager.getCertificationCallback() != null) {
            UnionCallBackManager.getCertificationCallback().onSuccess(null);
        }
    }

    public void callbackFailure(UnionApiCallback callback, int code, String msg) {
        // Every failure is logged; the callback is answered only when that slot is set, so a null
        // callback is tolerated.
        LogUtil.e("failure " + code + " " + msg);
        if (callback != null) {
            callback.onFailure(code, msg);
        }
    }

    public void showToast(final String msg) {
        // Without an activity no toast is shown; the toast is posted to the UI thread, so any
        // thread may call this.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }


    // ---- lifecycle, forwarded to the user plugin once it is initialised ----

    public void onCreate(Activity activity) {
        // This and each forwarder below pass the event on only once user() is non-null, so
        // lifecycle events before a successful bootstrap are dropped.
        if (user() != null) user().onCreate(activity);
    }

    /**
     * Called with the outgoing state bundle (SdkFacade.onSaveInstanceState).
     */
    public void onSaveInstanceState(Bundle outState) {
        if (user() != null) user().onSaveInstanceState(outState);
    }

    public void onStart(Activity activity) {
        if (user() != null) user().onStart(activity);
    }

    public void onResume(Activity activity) {
        if (user() != null) user().onResume(activity);
    }

    public void onPause(Activity activity) {
        if (user() != null) user().onPause(activity);
    }

    public void onRestart(Activity activity) {
        if (user() != null) user().onRestart(activity);
    }

    public void onStop(Activity activity) {
        if (user() != null) user().onStop(activity);
    }

    public void onDestroy(Activity activity) {
        // The heartbeat is removed whatever the plugin state, so no beat runs after destroy.
        mainHandler.removeCallbacks(heartbeat);
        if (user() != null) user().onDestroy(activity);
    }

    public void onNewIntent(Intent intent) {
        if (user() != null) user().onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (user() != null) user().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Before the plugin is up, answers to this class's own request (code 9) reach
     * EasyPermissionHelper here, paired with the current activity.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // once the plugin is up, its yx SDK hands the answer to EasyPermissionHelper itself
        if (user() != null) user().onRequestPermissionsResult(requestCode, permissions, grantResults);
        else EasyPermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, activity);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (user() != null) user().onConfigurationChanged(newConfig);
    }

    public void onBackPressed(Activity activity) {
    }

    public void onWindowFocusChanged(Activity activity) {
    }

    // ---- state ----

    public void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public Bundle getMetaBundle() {
        return metaBundle;
    }

    public JSONObject getInitResult() {
        return initResult;
    }

    /**
     * The bootstrap result's values as SDK parameters.
     */
    public SDKParams getSdkParams() {
        // Every top-level key is copied as a string through optString; with no bootstrap result
        // the map is empty.
        Map<String, String> map = new HashMap<>();
        if (initResult != null) {
            for (Iterator<String> keys = initResult.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, initResult.optString(key));
            }
        }
        return new SDKParams(map);
    }

    public UnionToken getUnionToken() {
        return unionToken;
    }

    public String getUserId() {
        // Both user ids come from the union token: null before sign-in and after clearLogin.
        return unionToken == null ? null : unionToken.getUserID();
    }

    public String getSdkUserId() {
        return unionToken == null ? null : unionToken.getSdkUserID();
    }

    public String getExtraInfo() {
        return LoginInfo2.getInstance().getExtraInfo();
    }

    public boolean isSignInRequested() {
        return signInRequested;
    }

    /** The game's union channel (config ywsdk.union.channel.id). */
    public String getChannelId() {
        // Falls back to "0" when the config value is unset or empty.
        return configValue("ywsdk.union.channel.id", "0");
    }

    public String getSubChannel() {
        // The sub-channel is "0" when unset; the SDK and pay sub-channels fall back to it.
        return configValue("ywsdk.union.channel.sub", "0");
    }

    /** The channel SDK's channel (config ywsdk.union.sdkchannel.*, else the game's channel). */
    public int getSdkChannelId() {
        try {
            // Falls back to the game's channel, then to "0"; a non-numeric result returns 0. For
            // example, an unset sdkchannel.id and a channel id of "12" give 12.
            return Integer.parseInt(configValue("ywsdk.union.sdkchannel.id", getChannelId()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getSdkSubChannelId() {
        return configValue("ywsdk.union.sdkchannel.sub", getSubChannel());
    }

    /** The pay channel (config ywsdk.union.paychannel.*, else the game's channel). */
    public String getPayChannelId() {
        // Kept as text, so unlike getSdkChannelId a non-numeric value passes through unchanged.
        return configValue("ywsdk.union.paychannel.id", getChannelId());
    }

    public String getPaySubChannelId() {
        return configValue("ywsdk.union.paychannel.sub", getSubChannel());
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    public String getGameVersion() {
        try {
            // Any failure, including a null config before loadConfig, returns an empty version
            // name.
            return config.getPackageManager().getPackageInfo(config.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public String getNetworkInfo() {
        // Reads config directly, so loadConfig must have run first. No active or connected
        // network, or no type name, gives "NONE".
        ConnectivityManager cm = (ConnectivityManager) config.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getTypeName() != null ? info.getTypeName() : "NONE";
    }

    /** The wifi MAC address, "" where the device hides it. */
    public String getDeviceInfo() {
        try {
            // An absent wlan0 interface or a null hardware address gives an empty result.
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null) return "";
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                if (sb.length() > 0) sb.append(':');
                // Each byte is masked to 0..255 and printed as two lowercase hex digits, joined by
                // colons, e.g. bytes 0x0A and 0xFF give 0a:ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
