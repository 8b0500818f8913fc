/*
 * A single shared manager that holds the SDK's user state (one UserData) and the activity given to
 * initSdk, and drives payment and account flows through ApiClient, DialogController and the
 * callbacks stored in CallbackRegistry. initSdk has to run first, because requests, dialogs,
 * toasts and the float button all use the stored activity. Network results are posted to
 * mainHandler before any UI work. Payment goes from pay through OrderCallback and PayStateRunnable
 * to either PayActivity or createOrder, which opens the web pay dialog. A repeating timer kept in
 * SdkState calls showAgreement, and logout and switchAccount cancel and clear it.
 */
package com.veldanix.pay.model.centre;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.veldanix.pay.callback.StatusCallback;
import com.veldanix.pay.config.ConfigStore;
import com.veldanix.pay.log.GameLog;
import com.veldanix.pay.result.CallbackRegistry;
import com.veldanix.pay.result.ResultCallback;
import com.veldanix.pay.ui.web.IpaynowMiniPayManager;
import com.veldanix.pay.ui.web.IpaynowPayManager;
import com.veldanix.pay.model.api.ApiClient;
import com.veldanix.pay.model.bean.AccountCredentials;
import com.veldanix.pay.model.bean.LoginInfo;
import com.veldanix.pay.model.bean.PayOrder;
import com.veldanix.pay.model.bean.SessionState;
import com.veldanix.pay.model.bean.UserData;
import com.veldanix.pay.model.ui.FloatButton.FloatButtonController;
import com.veldanix.pay.model.utils.SdkState;
import com.veldanix.pay.model.utils.SdkUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PayCentreManager {

    /**
     * Monitor that guards the lazy creation in getInstance.
     */
    private static Object lock = new Object();
    /**
     * Package-private so OrderCallback and PayStateRunnable can use it; it stays null until
     * initSdk stores it.
     */
    Activity activity;
    /**
     * Starts false and is set only by markInitialized; showDialogIfNeeded and checkRealName read
     * it through isInitialized.
     */
    private boolean initialized = false;
    private boolean busy = false;
    private UserData baseInfo = new UserData();
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread no matter which
     * thread an ApiClient callback arrives on.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    private PayCentreManager() {

    }


    private void onActivityReady(Activity a) {
        showDialogIfNeeded(a);

    }

    private static PayCentreManager instance;

    /**
     * The null check and the construction sit inside the same lock, so two threads calling this
     * first at the same time cannot create two instances.
     */
    public static PayCentreManager getInstance() {
        synchronized (lock) {
            if (instance == null)
                instance = new PayCentreManager();

        }
        return instance;

    }

    /**
     * Returns the logged-in flag of sessionState; checkRealName treats true as already verified
     * and reports that instead of showing the dialog.
     */
    private boolean isRealNameVerified() {
        if (baseInfo == null) {
            return false;
        }

        return baseInfo.sessionState.isLoggedIn();
    }


    /**
     * Runs only from notifyLoginSucceeded when baseInfo.minor is set; a non-empty aid that is not
     * a decimal integer makes Integer.valueOf throw NumberFormatException.
     */
    private void logAppInfo() {
        SdkUtils.getMetaData(activity, "AppLog_Debug");
        SdkUtils.getMetaData(activity, "AppLog_Host");
        String aid = SdkUtils.getMetaData(activity, "appLog_ttid");
        GameLog.logDebug("appLog_aid=" + aid);
        GameLog.logDebug("baseInfo.gChannnel:" + baseInfo.openId);
        if (TextUtils.isEmpty(aid)) {
            return;
        }
        Integer.valueOf(aid).intValue();


    }

    public Handler getMainHandler() {
        return mainHandler;
    }


    /**
     * deviceId is refreshed from the stored activity, not the argument, on every call, even when
     * the dialog is skipped; the user dialog is shown only while the manager is not initialized.
     */
    public void showDialogIfNeeded(Activity a) {
        baseInfo.deviceId = SdkUtils.getDeviceId(activity);
        if (isInitialized()) {
            return;
        }
        DialogController.getInstance().showUserDialog(baseInfo, a);
    }


    /**
     * The account and password go into ConfigStore as the token and the extra, both pay managers
     * are initialised with the activity, and onActivityReady may then show the user dialog.
     */
    public void initSdk(Activity activity, AccountCredentials accountCredentials) {
        this.activity = activity;
        ConfigStore.getInstance().setToken(accountCredentials.getAccount());
        ConfigStore.getInstance().setExtra(accountCredentials.getPassword());
        IpaynowMiniPayManager.getInstance().init(this.activity);
        IpaynowPayManager.getInstance().init(this.activity);
        this.activity.getPackageName();
        onActivityReady(activity);


    }


    /**
     * The server is asked only when the session user id is "4"; any other id just cancels the
     * timer and task. Both branches cancel without nulling the fields, which is why
     * handlePaySuccess clears them before it builds new ones.
     */
    public void showAgreement(final Activity activity, String agreement) {
        if ("4".equals(PayCentreManager.getInstance().getBaseInfo().sessionState.getUserId())) {
            ApiClient.getInstance().getLoginTimeout(activity, agreement, new StatusCallback<String>() {
                @Override
                public void onSuccess(final String s) {
                    PayCentreManager.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A reply of "1" stops the repeating check before the dialog is shown;
                            // any other reply still shows the dialog but leaves the timer running,
                            // so the check fires again a minute later.
                            if (s.equals("1")) {
                                if (SdkState.timer != null)
                                    SdkState.timer.cancel();
                                if (SdkState.timerTask != null)
                                    SdkState.timerTask.cancel();
                            }
                            DialogController.getInstance().showDialog(activity, DialogController.DIALOG_TYPE.IDENTIFICATIONAGREEMENT);
                        }
                    });
                }

                @Override
                public void onError(int code, final String msg, String o) {
                    try {
                        // The body is parsed on the callback's thread. A malformed body is only
                        // printed, so neither a dialog nor a toast appears, while an empty body
                        // gives an empty title and falls through to a toast.
                        final String title = new JSONObject(TextUtils.isEmpty(o) ? "{}" : o).optString("title");
                        PayCentreManager.this.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(title)) {
                                    Map<String, Object> map = new HashMap();
                                    map.put("title", title);
                                    map.put("content", msg);
                                    DialogController.getInstance().showInfoDialog(map);
                                } else {
                                    PayCentreManager.getInstance().showToast(msg);
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        } else {
            if (SdkState.timer != null)
                SdkState.timer.cancel();
            if (SdkState.timerTask != null)
                SdkState.timerTask.cancel();
        }

    }

    /**
     * A null callback is skipped, so the failure is dropped without any notice.
     */
    public void notifyFailure(ResultCallback callback, int code, String msg) {
        if (callback != null) {
            callback.onFailure(code, msg);
        }
    }

    /**
     * Does nothing unless an order callback is registered. When bound is true and gender is "1",
     * checkRealName runs twice, once for each condition.
     */
    public void handlePaySuccess(SessionState currentLogin) {
        if (CallbackRegistry.getOrderCallback() != null) {
            CallbackRegistry.getOrderCallback().onSuccess(currentLogin);
            showFloatButton();
            if (baseInfo.bound == true) {
                getInstance().checkRealName();
            }
            if (baseInfo.gender.equals("1")) {
                getInstance().checkRealName();
            }
            // The timer starts only for user id "4" when the session is either not logged in or
            // not set to auto-login.
            if ("4".equals(baseInfo.sessionState.getUserId()) && (!baseInfo.sessionState.isLoggedIn() || !baseInfo.sessionState.isAutoLogin())) {
                // Any existing timer is cancelled and cleared, so the null check below builds a
                // fresh one on each success.
                if (SdkState.timer != null) {
                    SdkState.timer.cancel();
                    SdkState.timer = null;
                }
                if (SdkState.timerTask != null) {
                    SdkState.timerTask.cancel();
                    SdkState.timerTask = null;
                }
                GameLog.logError("ddd:" + baseInfo.sessionState.getUserId() + !baseInfo.sessionState.isLoggedIn() + !baseInfo.sessionState.isAutoLogin());
                if (SdkState.timer == null && SdkState.timerTask == null) {
                    SdkState.timer = new Timer();
                    // The task runs on the Timer's own thread and reads activity and the session
                    // token when each run happens, not when it is scheduled; showAgreement sends
                    // its UI work back through mainHandler.
                    SdkState.timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            showAgreement(activity, baseInfo.sessionState.getToken());
                        }
                    };
                    // repeat the agreement check once a minute
                    SdkState.timer.schedule(SdkState.timerTask, 0, 60000);
                }
            }
            if (baseInfo.minor) {
            }
        }

    }

    /**
     * The one-element arrays let the inner runnable assign the values, because captured locals
     * must be effectively final. Missing order_id or pay_url keys become "".
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void createOrder(PayOrder payOrder) {
        final String[] orderId = {""};
        final String[] pay_url = {""};
        ApiClient.getInstance().getOrderInfo(activity, payOrder, new StatusCallback<JSONObject>() {

            @Override
            public void onSuccess(final JSONObject response) {
                PayCentreManager.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        orderId[0] = response.optString("order_id");
                        pay_url[0] = response.optString("pay_url");
                        // Relies on pay having stored baseInfo.payOrder first; PayStateRunnable
                        // reaches this method only after pay, which sets it.
                        PayCentreManager.getInstance().getBaseInfo().payOrder.setRemark(orderId[0]);
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("url", pay_url[0]);
                        params.put("order_id", orderId[0]);
                        DialogController.getInstance().showWxWebPayDialog(activity, params);

                    }
                });
            }

            @Override
            public void onError(final int code, final String msg, String o) {
                PayCentreManager.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PayCentreManager.getInstance().notifyFailure(CallbackRegistry.getPayCallback(), code, msg);

                    }
                });
            }
        });


    }

    /**
     * The order's id is overwritten with the device id taken in showDialogIfNeeded, and the order
     * is kept in baseInfo so createOrder can later set the server's order id as its remark.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void pay(PayOrder payOrder, String orderId, int sdkType) {
        payOrder.setOrderId(baseInfo.deviceId);
        baseInfo.payOrder = payOrder;
        ApiClient.getInstance().getPayWay(activity, payOrder, orderId, sdkType, new OrderCallback(this,payOrder));
    }


    /**
     * mainHandler is assigned when the object is built, so the first branch is the one normally
     * taken; with neither a handler nor an activity, the runnable is dropped.
     */
    public void runOnMainThread(Runnable runnable) {
        if (mainHandler != null) {
            mainHandler.post(runnable);
        } else if (activity != null) {
            activity.runOnUiThread(runnable);

        }
    }

    /**
     * Does nothing before initSdk has stored an activity; posting lets callers on any thread
     * request a toast.
     */
    public void showToast(final String msg) {

        if (activity != null)
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            });


    }

    public void notifyAccountSuccess(String username) {
        if (CallbackRegistry.getPayCallback() != null) {
            CallbackRegistry.getPayCallback().onSuccess(username);
            if (baseInfo.minor) {

            }
        }

    }

    public boolean isInitialized() {
        if (baseInfo == null) {
            return false;
        }

        return initialized;
    }

    public void markInitialized() {
        this.initialized = true;
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * A null or empty ticket both count as logged out.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(baseInfo.ticket);
    }

    /**
     * When not logged in, only the code callback hears about it, with -5. Otherwise the ticket and
     * timer are cleared and gender and bound are reset, which keeps handlePaySuccess from calling
     * checkRealName. The float button is then hidden and success is reported with null.
     */
    public void logout() {
        if (isLoggedIn() == false) {
            if (CallbackRegistry.getCodeCallback() != null) {
                CallbackRegistry.getCodeCallback().onFailure(-5, "账号尚未登录");
            }
        } else {
            baseInfo.ticket = null;

            if (SdkState.timer != null) {
                SdkState.timer.cancel();
                SdkState.timer = null;
            }
            if (SdkState.timerTask != null) {
                SdkState.timerTask.cancel();
                SdkState.timerTask = null;
            }

            baseInfo.gender = "0";
            baseInfo.bound = false;
            hideFloatButton();
            if (baseInfo.minor) {
            }
            if (CallbackRegistry.getCodeCallback() != null) {
                CallbackRegistry.getCodeCallback().onSuccess(null);
            }
        }
    }

    /**
     * Performs the same reset as logout but reports both outcomes through the login callback.
     */
    public void switchAccount() {
        if (isLoggedIn() == false) {
            if (CallbackRegistry.getLoginCallback() != null) {
                CallbackRegistry.getLoginCallback().onFailure(-5, "账号尚未登录");
            }
        } else {
            baseInfo.ticket = null;

            if (SdkState.timer != null) {
                SdkState.timer.cancel();
                SdkState.timer = null;
            }
            if (SdkState.timerTask != null) {
                SdkState.timerTask.cancel();
                SdkState.timerTask = null;
            }
            baseInfo.gender = "0";
            baseInfo.bound = false;
            hideFloatButton();
            if (baseInfo.minor) {
            }
            if (CallbackRegistry.getLoginCallback() != null) {
                CallbackRegistry.getLoginCallback().onSuccess(null);
            }
        }


    }

    /**
     * The checks run in order, and each failure sends -7 to the exit callback. For example, an
     * initialized manager with a ticket whose session is not logged in goes on to the
     * certification dialog.
     */
    public void checkRealName() {
        if (isInitialized() == false) {
            if(CallbackRegistry.getExitCallback() != null){
                CallbackRegistry.getExitCallback().onFailure(-7, "账号未登录");
            }


        } else if (isLoggedIn() == false) {
            if(CallbackRegistry.getExitCallback() != null){
                CallbackRegistry.getExitCallback().onFailure(-7, "账号未登录");
            }


        } else if (isRealNameVerified() == true) {
            if(CallbackRegistry.getExitCallback() != null){
                CallbackRegistry.getExitCallback().onFailure(-7, "账号已实名");
            }

        } else {
            DialogController.getInstance().showDialog(activity, DialogController.DIALOG_TYPE.CERTIFICATION);
        }


    }


    public void showFloatButton() {
        FloatButtonController.getInstance().attach(activity);
    }

    public void hideFloatButton() {
        FloatButtonController.getInstance().detach(activity);
    }

    /**
     * currentLogin is created on first access so callers can use it directly; the shared baseInfo
     * object itself is returned, so changes made by callers affect this manager.
     */
    public UserData getBaseInfo() {
        if (baseInfo.currentLogin == null) {
            baseInfo.currentLogin = new LoginInfo();
        }
        return baseInfo;
    }

    public Activity getActivity() {
        return activity;

    }


    /**
     * The init callback is told of success, and logAppInfo runs only when minor is set and that
     * callback exists.
     */
    public void notifyLoginSucceeded() {

        if (CallbackRegistry.getInitCallback() != null) {
            CallbackRegistry.getInitCallback().onSuccess(null);

            if (baseInfo.minor) {
                logAppInfo();
            }
        }
    }
}
