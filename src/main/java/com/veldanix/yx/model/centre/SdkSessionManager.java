/*
 * Runs a game SDK session as one shared object. Init stores the host Activity, reads four channel
 * flags and asks for phone-state and storage permissions. Then, whatever the answer, it starts the
 * enabled attribution channels and shows the init dialog. Sign-in, payment, role upload and
 * certification each check the initialized and logged-in state first, and report failures through
 * callbacks taken from VeldanixCallBackManager. Replies from NetworkManager2 are mostly posted to
 * the main-thread handler before they touch dialogs or callbacks. The shared UserInfo session
 * carries login, order and channel state between calls. The static TimerHolder timer drives a
 * once-a-minute real-name poll, which logout, account switching and a poll result of "1" cancel.
 */
package com.veldanix.yx.model.centre;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.mobads.action.BaiduAction;
import com.veldanix.permission.EasyPermission;
import com.veldanix.permission.EasyPermissionHelper;
import com.veldanix.permission.EasyPermissionResult;
import com.veldanix.yx.KSManager;
import com.veldanix.yx.TTManager;
import com.veldanix.yx.UCManager;
import com.veldanix.yx.model.account.AccountStore;
import com.veldanix.yx.model.bean.ErrorCode;
import com.veldanix.yx.model.bean.InitBean;
import com.veldanix.yx.model.bean.LoginBean;
import com.veldanix.yx.model.bean.LoginInfo;
import com.veldanix.yx.model.bean.OrderInfo;
import com.veldanix.yx.model.bean.UploadGameBean;
import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.callback.VeldanixApiCallback;
import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.callback2.ResultCallback;
import com.veldanix.yx.model.log.GameLog;
import com.veldanix.yx.model.login.NetworkManager2;
import com.veldanix.yx.model.ui.Activity.PayActivity;
import com.veldanix.yx.model.ui.FloatButton.FloatButtonManager;
import com.veldanix.yx.model.ui.floatdialog.FloatWebDialog;
import com.veldanix.yx.model.utils.CommonUtils;
import com.veldanix.yx.model.utils.TimerHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one process-wide instance through getInstance. Most members use the Activity stored by
 * init, so init has to run before them; until then activity is null.
 */
public class SdkSessionManager {

    /**
     * Created lazily on the first getInstance call, under lock.
     */
    private static SdkSessionManager instance;

    //记录初始化状态
    private boolean initialized = false;
    /**
     * Only stored and returned by setEnabled and getEnabled; nothing else in this class reads it.
     */
    private boolean enabled = false;
    /**
     * Read and cleared only by pay's trueNameType "2" branch. When it is true, the pay tip is
     * shown once and no order is placed for that call.
     */
    private boolean payTipShown = false;
    /**
     * Guards lazy creation of instance so that two threads calling getInstance at the same time
     * cannot build two managers.
     */
    private static Object lock = new Object();
    /**
     * Shared mutable session state: channel flags, session id, login bean, current order and role
     * info. It is read and written by nearly every method here, and by callers through getSession.
     */
    UserInfo session = new UserInfo();
    Activity activity;
    private String packageName;
    /**
     * Bound to the main looper, so every runnable posted through it runs on the UI thread, even
     * when it is posted from network or timer threads.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    private SdkSessionManager() {
    }


    /**
     * The null check and the creation both sit inside the synchronized block. The return happens
     * after the block releases the lock, which is fine because instance is never reassigned once
     * set.
     */
    public static SdkSessionManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new SdkSessionManager();
            }
        }
        return instance;
    }


    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Reloads the saved account list and makes its last entry the current account. With an empty
     * or null list, currentAccount keeps whatever value it already had. The method returns false
     * when there is no current account at all.
     */
    private boolean hasLocalAccount() {
        session.accountList = CommonUtils.getAccountList(activity);
        if (session.accountList != null && session.accountList.size() > 0) {
            session.currentAccount = session.accountList.get(session.accountList.size() - 1);
        }
        return session.currentAccount != null ? (session.currentAccount.getU() != "") : false;
    }

    /**
     * Depends on session.loginBean having been filled by a login. Before that, the dereference of
     * loginBean is not guarded.
     */
    private boolean isRealNameVerified() {
        return session == null ? false : session.loginBean.isTrueName();
    }

    /**
     * Becomes true only after markInitialized is called; neither init nor onInitSuccess sets it
     * here.
     */
    public boolean isInitialized() {
        return session == null ? false : initialized;
    }

    public void markInitialized() {
        this.initialized = true;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    /**
     * Stores the app id and app key in AccountStore and caches the package name. It then reads the
     * four channel flags into the session, because startChannels and every later channel report
     * branch on them.
     */
    public void init(final Activity activity, InitBean bean) {
        this.activity = activity;
        AccountStore.getInstance().setUserId(bean.getAppId());
        AccountStore.getInstance().setSessionToken(bean.getAppKey());
        this.packageName = this.activity.getPackageName();
        this.session.touTiaoChannel = CommonUtils.readFlag(activity, "isTouTiaoChannel");
        this.session.ucChannel = CommonUtils.readFlag(activity, "isUCChannel");
        this.session.ksChannel = CommonUtils.readFlag(activity, "isKSChannel");
        this.session.baiduChannel = CommonUtils.readFlag(activity, "isBDChannel");
        // Runtime permission requests only exist from API 23 (M) on, so older devices go straight
        // to startChannels.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            GameLog.error("initSDK=====>" + Build.VERSION.SDK_INT);
            startChannels(activity);
            return;
        }
        // If both permissions are already granted, no request is made and channels start at once.
        if (EasyPermission.build().hasPermission(this.activity, new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        })) {
            startChannels(activity);
            return;
        }
        // Uses request code 8. All three result hooks call startChannels, so initialization goes
        // on whether the user grants, denies or dismisses the request.
        EasyPermission.build().mRequestCode(8).mContext(this.activity).mPerms(
                new String[]{Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }
        ).mResult(new EasyPermissionResult() {
            @Override
            public void onPermissionsAccess(int requestCode) {
                super.onPermissionsAccess(requestCode);
                SdkSessionManager.this.startChannels(activity);
            }


            @Override
            public void onPermissionsDismiss(int requestCode, List<String> permissions) {
                super.onPermissionsDismiss(requestCode, permissions);
                SdkSessionManager.this.startChannels(activity);
            }


            @Override
            public boolean onDismissAsk(int requestCode, List<String> permissions) {
                SdkSessionManager.this.startChannels(activity);
                return true;
            }

        }).requestPermission();
    }

    /**
     * The activation request is sent only while the saved "isChannelActivate" flag reads false;
     * once it reads true, this call only logs.
     */
    @SuppressLint("StaticFieldLeak")
    public void checkActivation(final Activity activity) {
        GameLog.error("isActivate: " + CommonUtils.readSavedFlag(activity, "isChannelActivate"));
        if (!CommonUtils.readSavedFlag(activity, "isChannelActivate")) {
            NetworkManager2.getInstance().activate(activity);
        }
    }

    /**
     * Does nothing at all when CommonUtils.isBlocked returns true, including no init dialog.
     * Otherwise it starts each enabled channel, runs activation and records the device id. Only
     * then does it open the init dialog, and only while not yet initialized.
     */
    private void startChannels(Activity activity) {
        if (!CommonUtils.isBlocked()) {
            if (this.session.ucChannel) {
                GameLog.error("uc launch");
                UCManager.getInstance().onLaunchApp();
            }
            if (this.session.ksChannel) {
                GameLog.error("ks init");
                String adId = CommonUtils.readString(activity, "");
                String gameName = CommonUtils.readString(activity, "ks_gameName");
                String ksChannel = CommonUtils.readString(activity, "ks_channel");
                KSManager.getInstance().init(this.activity, adId, gameName, ksChannel);
            }
            if (this.session.baiduChannel) {
                BaiduAction.setPrivacyStatus(1);
            }
            checkActivation(activity);
            // The device id stored here becomes the order uid in pay, so it must be set before any
            // payment.
            this.session.channelUid = CommonUtils.getDeviceID(this.activity);
            if (!isInitialized()) {
                NetworkManager2.getInstance().sendEventLog(activity, "2");
                DialogController.getInstance().showInitDialog(this.session, activity);
            }
        }
    }

    /**
     * The session id is the only login marker. signOut and switchAccount empty it, which makes
     * this method return false.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(this.session.sessionId);
    }

    /**
     * Does nothing when blocked. It fails through the sign-in callback when not initialized or
     * already logged in. Otherwise it picks a dialog from the saved token and mobile. For example,
     * with token "t" and mobile "m1": if the last history account is "m1", or there is no history,
     * it opens auto-login; if the last account is "m2", it opens the login dialog. With no saved
     * token, it opens the phone registration dialog when there is no local account, and the login
     * dialog when there is one.
     */
    public void signIn() {
        if (!CommonUtils.isBlocked()) {
            if (!isInitialized()) {
                // Unlike signOut and pay, the sign-in callback is not null-checked on these
                // failure paths.
                VeldanixCallBackManager.getSignInCallback().onFailure(ErrorCode.SIGNIN_FAIL, "");
            } else if (isLoggedIn()) {
                VeldanixCallBackManager.getSignInCallback().onFailure(ErrorCode.SIGNIN_FAIL, "账号已登录！");
            } else {
                String localMobile = "";
                String localToken = "";
                ArrayList<LoginInfo> loginHistory = CommonUtils.getAccountList(activity);
                if (loginHistory != null && loginHistory.size() > 0) {
                    session.currentAccount = loginHistory.get(loginHistory.size() - 1);
                    localMobile = session.currentAccount.getU();
                }
                localToken = CommonUtils.readSavedString(activity, "token");
                String toLoginMobile = CommonUtils.readSavedString(activity, "mobile");

                if (!TextUtils.isEmpty(localToken) && !TextUtils.isEmpty(toLoginMobile)) {
                    if (!TextUtils.isEmpty(localMobile)) {
                        if (toLoginMobile.equals(localMobile)) {
                            // Before the auto-login dialog opens, the saved mobile goes into
                            // AccountStore's nick name and the saved token into its avatar URL.
                            AccountStore.getInstance().setNickName(toLoginMobile);
                            AccountStore.getInstance().setAvatarUrl(localToken);
                            NetworkManager2.getInstance().sendEventLog(activity, "24");
                            DialogController.getInstance().showAutoLoginDialog(activity);
                        } else {
                            DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.LOGIN);
                        }
                    } else {
                        AccountStore.getInstance().setNickName(toLoginMobile);
                        AccountStore.getInstance().setAvatarUrl(localToken);
                        NetworkManager2.getInstance().sendEventLog(activity, "24");
                        DialogController.getInstance().showAutoLoginDialog(activity);
                    }
                } else if (!hasLocalAccount()) {
                    DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.REG_PHONE);
                } else {
                    DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.LOGIN);
                }
            }
        }
    }

    /**
     * When logged out, it only reports LOGOUT_FAIL, and only if a sign-out callback is registered.
     * When logged in, it clears the session id and stops and clears the real-name poll timer. It
     * also resets login state, the real-name flag and the pending token and mobile, hides the
     * float button and signs out of the TT channel. The saved "token" and "mobile" strings are
     * left in place, so the next signIn can take the auto-login path.
     */
    public void signOut() {
        if (!isLoggedIn()) {
            if (VeldanixCallBackManager.getSignOutCallback() != null) {
                VeldanixCallBackManager.getSignOutCallback().onFailure(ErrorCode.LOGOUT_FAIL, "");
            }
        } else {
            session.sessionId = "";
            if (TimerHolder.timer != null) {
                TimerHolder.timer.cancel();
                TimerHolder.timer = null;
            }
            if (TimerHolder.timerTask != null) {
                TimerHolder.timerTask.cancel();
                TimerHolder.timerTask = null;
            }
            session.loginState = "0";                   //注销后状态改为0
            session.realNameChecked = false;
            session.pendingToken = "";
            session.pendingMobile = "";
            hideFloatButton();
            if (this.session.touTiaoChannel) {
                TTManager.getInstance().signout();
            }
            if (VeldanixCallBackManager.getSignOutCallback() != null) {
                VeldanixCallBackManager.getSignOutCallback().onSuccess(null);
            }
        }
    }

    /**
     * Goes through the same teardown as signOut, except that pendingToken and pendingMobile are
     * kept.
     */
    public void switchAccount() {
        if (!isLoggedIn()) {
            if (VeldanixCallBackManager.getSwitchCallback() != null) {
                VeldanixCallBackManager.getSwitchCallback().onFailure(ErrorCode.LOGOUT_FAIL, "");
            }
        } else {
            session.sessionId = "";
            if (TimerHolder.timer != null) {
                TimerHolder.timer.cancel();
                TimerHolder.timer = null;
            }
            if (TimerHolder.timerTask != null) {
                TimerHolder.timerTask.cancel();
                TimerHolder.timerTask = null;
            }
            session.loginState = "0";                   //注销后状态改为0
            session.realNameChecked = false;
            hideFloatButton();
            if (this.session.touTiaoChannel) {
                TTManager.getInstance().signout();
            }
            // The saved token and mobile are cleared only when a switch callback is registered,
            // after it reports success. This keeps the next signIn off the auto-login path.
            if (VeldanixCallBackManager.getSwitchCallback() != null) {
                VeldanixCallBackManager.getSwitchCallback().onSuccess(null);
                CommonUtils.saveString(activity, "token", "");
                CommonUtils.saveString(activity, "mobile", "");
            }
        }
    }

    /**
     * Fails through the pay callback when not initialized or not logged in. Otherwise it stamps
     * the order with the login username and the device-based channelUid, and keeps it as
     * session.currentOrder for createOrder and onPaySuccess. Next come the real-name checks. If
     * they pass, it asks the server for pay ways before any order is created.
     */
    @TargetApi(11)
    public void pay(final OrderInfo orderInfo) {
        if (!isInitialized()) {
            if (VeldanixCallBackManager.getPayCallback() != null) {
                VeldanixCallBackManager.getPayCallback().onFailure(ErrorCode.PAY_FAIL, "");
            }
        } else if (!isLoggedIn()) {
            if (VeldanixCallBackManager.getPayCallback() != null) {
                VeldanixCallBackManager.getPayCallback().onFailure(ErrorCode.PAY_FAIL, "");
            }
        } else {
            String realUid = session.channelUid;
            orderInfo.setUserName(this.session.loginBean.getUsername());
            orderInfo.setUid(realUid);
            this.session.currentOrder = orderInfo;
            // In test mode the TT purchase is reported here, before any real-name check. The price
            // is rounded up with ceil, so "6.5" becomes 7. A price that is not numeric makes
            // Double.valueOf throw.
            if (this.session.isTest.equals("1")) {
                GameLog.error("头条测试付费上报");
                Double money = Double.valueOf(session.currentOrder.getPrice());
                int tPrice = (int) Math.ceil(money);
                TTManager.getInstance().pay(tPrice, orderInfo.getProductName(), orderInfo.getProductId(), orderInfo.getPay_channel());
            }
            // Gating applies only while the user is not verified. Types "4" and "3" show the pay
            // tip and stop. Type "2" stops only when payTipShown is set. Type "1" and any other
            // value fall through to the pre-order.
            if (session.loginBean.isTrueName() == false) {
                if ("4".equals(session.loginBean.getTrueNameType()) && session.loginBean.isTrueName() == false) {
                    //弹实名认证提示框
                    DialogController.getInstance().showDialog(activity, DialogController.DIALOG_TYPE.PAY_TIP);
                    return;
                } else if ("1".equals(session.loginBean.getTrueNameType())) {
                    // type 1 goes straight on to the order
                } else if ("2".equals(session.loginBean.getTrueNameType())) {
                    if (payTipShown) {
                        DialogController.getInstance().showDialog(activity, DialogController.DIALOG_TYPE.PAY_TIP);
                        payTipShown = false;
                        return;
                    }
                } else if ("3".equals(session.loginBean.getTrueNameType())) {
                    DialogController.getInstance().showDialog(activity, DialogController.DIALOG_TYPE.PAY_TIP);
                    return;
                }
            }
            //预下单
            NetworkManager2.getInstance().getPayWay(activity, orderInfo, new ResultCallback<JSONObject>() {
                @Override
                public void onSuccess(final JSONObject object) {
                    getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            int payState = object.optInt("payState");
                            // With payState 1, the keys of the payChannel object become the list
                            // of choices passed to PayActivity under "payChannel". Any other state
                            // creates the order directly.
                            if (payState == 1) {//多渠道支付状态
                                JSONObject payChannel = object.optJSONObject("payChannel");
                                Iterator iterator = payChannel.keys();
                                ArrayList<String> mArrPayChannel = new ArrayList<>();
                                while (iterator.hasNext()) {
                                    mArrPayChannel.add((String) iterator.next());
                                }
                                Bundle bundle = new Bundle();
                                bundle.putStringArrayList("payChannel", mArrPayChannel);
                                Intent intent = new Intent(activity, PayActivity.class);
                                intent.putExtras(bundle);
                                activity.startActivity(intent);
                            } else {
                                //预下单成功后创建订单
                                createOrder(orderInfo);
                            }
                        }
                    });
                }

                @Override
                public void onError(final int code, final String message, final String body) {
                    getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(body)) {
                                try {
                                    JSONObject object = new JSONObject(body);
                                    String title = object.optString("title");
                                    if (!TextUtils.isEmpty(title)) {
                                        Map<String, Object> dialogParams = new HashMap<>();
                                        dialogParams.put("title", title);
                                        dialogParams.put("content", message);
                                        dialogParams.put("type", "");
                                        DialogController.getInstance().showTipDialog(activity, dialogParams);
                                    } else {
                                        getInstance().dispatchFailure(VeldanixCallBackManager.getPayCallback(), code, message);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    getInstance().dispatchFailure(VeldanixCallBackManager.getPayCallback(), code, message);
                                }
                            } else {
                                getInstance().dispatchFailure(VeldanixCallBackManager.getPayCallback(), code, message);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * One-element arrays let the anonymous runnable assign the results while the captured
     * variables stay final. It expects session.currentOrder to have been set by pay, because the
     * returned order id is written onto it.
     */
    @TargetApi(11)
    public void createOrder(final OrderInfo orderInfo) {
        final String[] orderId = {""};
        final String[] payUrl = {""};
        NetworkManager2.getInstance().getOrderInfo(activity, orderInfo, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject object) {
                getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // optString yields an empty string for a missing key, so a reply without
                        // "order_id" or "pay_url" still opens the dialog, with empty values.
                        orderId[0] = object.optString("order_id");
                        payUrl[0] = object.optString("pay_url");
                        getInstance().getSession().currentOrder.setOrderId(orderId[0]);
                        Map<String, Object> params = new HashMap<>();
                        params.put("url", payUrl[0]);
                        params.put("order_id", orderId[0]);
                        DialogController.getInstance().showWechatH5PayDialog(activity, params);
                    }
                });

            }

            @Override
            public void onError(final int code, final String message, String body) {
                getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        getInstance().dispatchFailure(VeldanixCallBackManager.getPayCallback(), code, message);
                    }
                });
            }
        });


    }

    /**
     * Fails through the upload callback when not initialized or not logged in; those failures are
     * not null-checked. Type "3" sends a level-up to each enabled channel, and type "1" sends a
     * role creation. Every type is then uploaded to the server, and the callback result is posted
     * to the main thread.
     */
    public void uploadGameInfo(UploadGameBean bean) {
        if (!isInitialized()) {
            VeldanixCallBackManager.getUploadGameCallback().onFailure(ErrorCode.UPLOADGAME_FAIL, "");
        } else if (!isLoggedIn()) {
            VeldanixCallBackManager.getUploadGameCallback().onFailure(ErrorCode.UPLOADGAME_FAIL, "");
        } else {
            String dataType = bean.getType();
            if (dataType.equals("3") && this.session.ucChannel) {
                GameLog.error("");
                UCManager.getInstance().levelUp(bean.getRoleLV());
            }
            if (dataType.equals("3") && this.session.touTiaoChannel) {
                GameLog.error("");
                TTManager.getInstance().levelUp(bean.getRoleLV());
            }
            if (dataType.equals("3") && this.session.ksChannel) {
                GameLog.error("");
                KSManager.getInstance().levelUp(bean.getRoleLV());
            }
            if (dataType.equals("3") && this.session.baiduChannel) {
                GameLog.error("Baidu up");
                BaiduAction.logAction("UPGRADE");
            }
            if (dataType.equals("1")) {
                if (this.session.baiduChannel) {
                    GameLog.error("Baidu create");
                    BaiduAction.logAction("CREATE_ROLE");
                }
                if (this.session.touTiaoChannel) {
                    GameLog.error("tt create");
                    TTManager.getInstance().creatRole(bean.getRoleID());
                }
                if (this.session.ucChannel) {
                    GameLog.error("uc create");
                    UCManager.getInstance().creatRole();
                }
                if (this.session.ksChannel) {
                    GameLog.error("ks create");
                    KSManager.getInstance().creatRole(bean.getRoleName());
                }
            }

            String userName = session.loginBean.getUsername();
            // The upload uses session.uid, not the device-based channelUid that pay uses.
            bean.setUid(this.session.uid);
            bean.setUserName(userName);
            try {
                // The role data is cached as session.roleInfo. If a put throws, the exception is
                // only printed, and the upload still goes ahead with the bean.
                JSONObject mRolesData = new JSONObject();
                mRolesData.put("uid", bean.getUid());
                mRolesData.put("roleName", bean.getRoleName());
                mRolesData.put("userName", bean.getUserName());
                mRolesData.put("roleID", bean.getRoleID());
                mRolesData.put("roleLevel", bean.getRoleLV());
                mRolesData.put("serverID", bean.getServerID());
                mRolesData.put("serverName", bean.getServerName());
                mRolesData.put("payLevel", bean.getRechargeLV());
                session.roleInfo = mRolesData;
            } catch (JSONException e) {
                e.printStackTrace();
            }

            NetworkManager2.getInstance().uploadRoleLog(activity, bean, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (VeldanixCallBackManager.getUploadGameCallback() != null) {
                                VeldanixCallBackManager.getUploadGameCallback().onSuccess(null);
                            }
                        }
                    });
                }

                @Override
                public void onError(final int code, final String message, String body) {
                    getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (VeldanixCallBackManager.getUploadGameCallback() != null) {
                                VeldanixCallBackManager.getUploadGameCallback().onFailure(code, message);
                            }
                        }
                    });
                }
            });
        }
    }

    /****开始实名认证前的准备工作*****/
    public void certify() {

        if (!isInitialized()) { //判断SDK是否已经初始化
            if (VeldanixCallBackManager.getCertificationCallback() != null) {
                VeldanixCallBackManager.getCertificationCallback().onFailure(ErrorCode.CERTIFICATION_FAIL, "");
            }
        } else if (!isLoggedIn()) { //判断SDK是否已经登录
            if (VeldanixCallBackManager.getCertificationCallback() != null) {
                VeldanixCallBackManager.getCertificationCallback().onFailure(ErrorCode.CERTIFICATION_FAIL, "");
            }
        } else if (isRealNameVerified()) { //判断SDK是否已经进行实名验证
            if (VeldanixCallBackManager.getCertificationCallback() != null) {
                VeldanixCallBackManager.getCertificationCallback().onFailure(ErrorCode.CERTIFICATION_FAIL, "");
            }
        } else if (!isRealNameVerified()) {
            DialogController.getInstance().showCertificationDialog(activity, false);
        }

    }

    /**
     * Posts to the main thread and opens the exit dialog on the stored activity.
     */
    public void showRealNameTip() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                DialogController.getInstance().showExitDialog(activity);
            }
        });
    }

    /**
     * Both float button methods act on the activity stored by init, so they need init to have run.
     */
    public void showFloatButton() {
        FloatButtonManager.getInstance().attach(this.activity);
    }

    public void hideFloatButton() {
        FloatButtonManager.getInstance().detach(this.activity);
    }

    /**
     * Swaps in an empty LoginInfo when no current account is set, so callers can dereference it.
     * The returned object is the shared session itself, so changes made through it affect every
     * method here.
     */
    public UserInfo getSession() {
        if (this.session.currentAccount == null) {
            this.session.currentAccount = new LoginInfo();
        }
        return this.session;
    }

    /**
     * mainHandler is set when the field is created, so the first branch is taken in practice. The
     * runOnUiThread fallback needs a stored activity; otherwise the action is dropped.
     */
    public void postToMain(Runnable action) {
        if (this.mainHandler != null) {
            this.mainHandler.post(action);
        } else if (this.activity != null) {
            this.activity.runOnUiThread(action);
        }
    }

    public Activity getActivity() {
        return this.activity;
    }

    /**
     * Passes the host's resume to the KS and TT channels, each only when its flag is set.
     */
    public void onResume() {
        if (this.session.ksChannel) {
            GameLog.error("ks onResume");
            KSManager.getInstance().onResume(this.activity);
        }
        if (this.session.touTiaoChannel) {
            GameLog.error("tt onResume");
            TTManager.getInstance().onResume(this.activity);
        }

    }

    /**
     * Passes the host's pause to the same two channels, under the same flags.
     */
    public void onPause() {
        if (this.session.ksChannel) {
            GameLog.error("");
            KSManager.getInstance().onPause(this.activity);
        }
        if (this.session.touTiaoChannel) {
            GameLog.error("");
            TTManager.getInstance().onPause(this.activity);
        }
    }

    /**
     * Cancels the poll timer and task but leaves both references set in TimerHolder.
     * onLoginSuccess cancels and clears any leftovers before it schedules, so a later login still
     * starts a fresh timer.
     */
    public void release() {
        if (TimerHolder.timer != null) {
            TimerHolder.timer.cancel();
        }
        if (TimerHolder.timerTask != null) {
            TimerHolder.timerTask.cancel();
        }
        DialogController.getInstance().dismissDialog();
        DialogController.getInstance().hideDelayedToast();
    }

    /**
     * File-chooser and photo results go to FloatWebDialog. chooseBelow runs when uploadMessage is
     * pending, otherwise chooseAbove when uploadMessageAboveL is pending. If neither is pending,
     * only an empty toast is shown. Other request codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FloatWebDialog.FILE_CHOOSER_RESULT_CODE) {
            if (FloatWebDialog.uploadMessage != null) {
                FloatWebDialog.chooseBelow(resultCode, data);
            } else if (FloatWebDialog.uploadMessageAboveL != null) {
                FloatWebDialog.chooseAbove(resultCode, data);
            } else {
                showToast("");
            }
        } else if (requestCode == FloatWebDialog.PHOTO_REQUEST) {
            if (FloatWebDialog.uploadMessage != null) {
                FloatWebDialog.chooseBelow(resultCode, data);
            } else if (FloatWebDialog.uploadMessageAboveL != null) {
                FloatWebDialog.chooseAbove(resultCode, data);
            } else {
                showToast("");
            }
        }
    }

    /**
     * Hands every permission result to EasyPermissionHelper with the stored activity, and also to
     * BaiduAction when the Baidu channel is on.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        EasyPermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, this.activity);
        if (this.session.baiduChannel) {
            GameLog.error("Baidu onRequestPermissionsResult");
            BaiduAction.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Skipped when no activity is stored. Because the toast is posted to the main thread, this
     * method can be called from network or timer threads.
     */
    public void showToast(final String message) {
        if (this.activity != null) {
            getInstance().postToMain(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Both the success report and the KS app-active call happen only when an init callback is
     * registered. This method does not call markInitialized.
     */
    public void onInitSuccess() {
        if (VeldanixCallBackManager.getInitCallback() != null) {
            VeldanixCallBackManager.getInitCallback().onSuccess(null);
            if (this.session.ksChannel) {
                GameLog.error("ks onAppActive");
                KSManager.getInstance().onAppActive();
            }
        }
    }

    /**
     * Nothing happens when no sign-in callback is registered. The real-name checks read
     * session.loginBean, not the argument, so the session must already hold this login's bean. An
     * unverified user gets the certification flow. A verified user gets the bind-phone dialog when
     * there is no current account, or when the account is unbound and marked isTip.
     */
    public void onLoginSuccess(final LoginBean loginBean) {
        if (VeldanixCallBackManager.getSignInCallback() != null) {
            VeldanixCallBackManager.getSignInCallback().onSuccess(loginBean);
            showFloatButton();

            //有关实名认证逻辑
            if (this.session.loginBean.isTrueName() == false) {
                //弹出实名认证框
                getInstance().certify();
            } else {
                if (this.session.currentAccount == null
                        || (!this.session.bindMobile
                        && this.session.currentAccount.isTip())) {
                    DialogController.getInstance().showDialog(activity, DialogController.DIALOG_TYPE.BINDING_P);
                }
            }

            //防沉迷：每分钟检测一次实名状态
            if ("4".equals(session.loginBean.getTrueNameType())) {
                if (session.loginBean.isTrueName() == false || session.loginBean.isAdult() == false) {
                    if (TimerHolder.timer != null) {
                        TimerHolder.timer.cancel();
                        TimerHolder.timer = null;
                    }
                    if (TimerHolder.timerTask != null) {
                        TimerHolder.timerTask.cancel();
                        TimerHolder.timerTask = null;
                    }
                    GameLog.error("ddd:" + session.loginBean.getTrueNameType() + !session.loginBean.isTrueName() + !session.loginBean.isAdult());
                    if (TimerHolder.timer == null && TimerHolder.timerTask == null) {
                        TimerHolder.timer = new Timer();
                        TimerHolder.timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                checkRealNameStatus(activity, session.loginBean.getUsername());
                            }
                        };
                        TimerHolder.timer.schedule(TimerHolder.timerTask, 0, 60000);
                    }
                }
            }
            if (this.session.touTiaoChannel) {
                GameLog.error("tt login");
                TTManager.getInstance().signin(loginBean.getUuid(), true);
            }
            if (this.session.baiduChannel) {
                GameLog.error("baidu login");
                BaiduAction.logAction("LOGIN");
            }
        }
    }

    /**
     * Reports success to the pay callback, then reports the purchase to each enabled channel from
     * session.currentOrder, which must have been set by pay. TT gets the price rounded up, so
     * "6.01" becomes 7. UC and KS get the raw price. Nothing is reported when no pay callback is
     * registered.
     */
    public void onPaySuccess(String obj) {
        if (VeldanixCallBackManager.getPayCallback() != null) {
            VeldanixCallBackManager.getPayCallback().onSuccess(obj);
            if (this.session.touTiaoChannel) {
                Double money = Double.valueOf(session.currentOrder.getPrice());
                int tPrice = (int) Math.ceil(money);
                TTManager.getInstance().pay(tPrice, this.session.currentOrder.getProductName(), this.session.currentOrder.getProductId(), this.session.currentOrder.getPay_channel());
            }
            if (this.session.ucChannel) {
                GameLog.error("uc pay");
                UCManager.getInstance().pay(session.currentOrder.getPrice(), true);
            }
            if (this.session.ksChannel) {
                GameLog.error("ks pay");
                KSManager.getInstance().pay(session.currentOrder.getPrice());
            }
            if (this.session.baiduChannel) {
                GameLog.error("baidu pay");
                try {
                    // Baidu takes the amount in hundredths, rounded: "12.34" times 100 rounds to
                    // 1234.
                    int tPrice = (int) Math.round(Double.valueOf(this.session.currentOrder.getPrice()) * 100);
                    GameLog.error("price:" + tPrice);
                    JSONObject jsonMoney = new JSONObject();
                    jsonMoney.put("purchase_money", tPrice);
                    BaiduAction.logAction("PURCHASE", jsonMoney);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * With a null callback, nothing runs, not even the channel reports. Otherwise the callback is
     * called first. Then code -2 sends a failed register to UC and TT, -3 sends a failed sign-in
     * to TT, and -4 sends a failed UC pay with the current order's price. Other codes only reach
     * the callback.
     */
    public void dispatchFailure(VeldanixApiCallback callback, int code, String message) {
        if (callback != null) {
            callback.onFailure(code, message);
            switch (code) {
                case -2:
                    if (this.session.ucChannel) {
                        UCManager.getInstance().register(false);
                    }
                    if (this.session.touTiaoChannel) {
                        TTManager.getInstance().register("", false);
                    }
                    break;
                case -3:
                    if (this.session.touTiaoChannel) {
                        TTManager.getInstance().signin("", false);
                    }
                    break;
                case -4:
                    if (this.session.ucChannel) {
                        UCManager.getInstance().pay(this.session.currentOrder.getPrice(), false);
                    }
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Runs from the poll timer. While the login's trueNameType is still "4", it queries the
     * server. A result of "1" stops the poll and shows the real-name dialog on the main thread,
     * and any other result lets polling go on. For any other type, the poll is stopped without a
     * request.
     */
    public void checkRealNameStatus(final Activity activity, final String userName) {
        if ("4".equals(getInstance().getSession().loginBean.getTrueNameType())) {
            NetworkManager2.getInstance().getRealNameTimeout(activity, userName, new ResultCallback<String>() {
                @Override
                public void onSuccess(final String result) {
                    getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (result.equals("1")) {
                                if (TimerHolder.timer != null) {
                                    TimerHolder.timer.cancel();
                                    TimerHolder.timer = null;
                                }
                                if (TimerHolder.timerTask != null) {
                                    TimerHolder.timerTask.cancel();
                                    TimerHolder.timerTask = null;
                                }
                                DialogController.getInstance().showRealNameDialog(activity);
                            }
                        }
                    });
                }

                @Override
                public void onError(int code, final String message, String body) {
                    // An error body with a title shows the logout tip dialog. A body without a
                    // title, or an empty body, shows the message as a toast. A body that is not
                    // JSON only prints the exception. Polling goes on in every one of these cases.
                    if (!TextUtils.isEmpty(body)) {
                        try {
                            JSONObject object = new JSONObject(body);
                            final String title = object.optString("title");
                            getInstance().getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!TextUtils.isEmpty(title)) {
                                        Map<String, Object> dialogParams = new HashMap<>();
                                        dialogParams.put("title", title);
                                        dialogParams.put("content", message);
                                        DialogController.getInstance().showLogoutTipDialog(dialogParams);
                                    } else {
                                        getInstance().showToast(message);
                                    }

                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showToast(message);
                    }

                }
            });
        } else {
            if (TimerHolder.timer != null) {
                TimerHolder.timer.cancel();
                TimerHolder.timer = null;
            }
            if (TimerHolder.timerTask != null) {
                TimerHolder.timerTask.cancel();
                TimerHolder.timerTask = null;
            }
        }

    }


}
