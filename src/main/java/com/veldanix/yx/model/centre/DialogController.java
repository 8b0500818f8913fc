/*
 * Keeps at most one SDK dialog tracked at a time and swaps between dialogs for login, binding,
 * payment, web pages and the floating menu. Most show methods dismiss the tracked dialog if it is
 * on screen, build the new one for the given enum value, pass any caller map through
 * setOuterParams and show it, all under the instance lock. A separate loading toast is shown and
 * hidden through delayed posts to the main-thread handler. The real-name prompt lives in its own
 * field, so the shared slot never holds it.
 */
package com.veldanix.yx.model.centre;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.ui.BaseDialog;
import com.veldanix.yx.model.ui.LoadingDialog;
import com.veldanix.yx.model.ui.dialog.AccountLoginDialog;
import com.veldanix.yx.model.ui.dialog.AutoLoginDialog;
import com.veldanix.yx.model.ui.dialog.BindPhoneDialog;
import com.veldanix.yx.model.ui.dialog.BindTipDialog;
import com.veldanix.yx.model.ui.dialog.CertificationDialog;
import com.veldanix.yx.model.ui.dialog.ExitDialog;
import com.veldanix.yx.model.ui.dialog.ForgetPasswordDialog;
import com.veldanix.yx.model.ui.dialog.InitDialog;
import com.veldanix.yx.model.ui.dialog.LogoutTipDialog;
import com.veldanix.yx.model.ui.dialog.OtherWayDialog;
import com.veldanix.yx.model.ui.dialog.PayTipDialog;
import com.veldanix.yx.model.ui.dialog.PhoneLoginDialog;
import com.veldanix.yx.model.ui.dialog.RealNameAgreementDialog;
import com.veldanix.yx.model.ui.dialog.RealNameDialog;
import com.veldanix.yx.model.ui.dialog.RegisterDialog;
import com.veldanix.yx.model.ui.dialog.ResetPasswordDialog;
import com.veldanix.yx.model.ui.dialog.TipDialog;
import com.veldanix.yx.model.ui.floatdialog.AccountDialog;
import com.veldanix.yx.model.ui.floatdialog.FloatDialog;
import com.veldanix.yx.model.ui.floatdialog.FloatGiftDialog;
import com.veldanix.yx.model.ui.floatdialog.FloatWebDialog;
import com.veldanix.yx.model.ui.floatdialog.GiftDialog;
import com.veldanix.yx.model.ui.floatdialog.PublicAccountDialog;
import com.veldanix.yx.model.ui.floatdialog.UnbindPhoneDialog;
import com.veldanix.yx.model.ui.pay.QrCodeDialog;
import com.veldanix.yx.model.ui.pay.UrlWebDialog;
import com.veldanix.yx.model.ui.pay.WechatH5PayDialog;
import com.veldanix.yx.model.ui.web.WebDialog;

import java.util.HashMap;
import java.util.Map;

public class DialogController {
    /**
     * The real-name prompt is tracked apart from currentDialog. dismissDialog therefore never closes
     * it, and showing other dialogs does not replace it.
     */
    public RealNameDialog realNameDialog;
    /**
     * Static and shared by every caller. It keeps pointing at the last dialog created until
     * dismissDialog runs while that dialog is visible.
     */
    private static BaseDialog currentDialog = null;

    /**
     * Created lazily on the first getInstance call and reused after that; the private constructor
     * leaves getInstance as the only way to obtain it.
     */
    private static DialogController instance = null;

    /**
     * Bound to the main looper, so the toast runnables below run on the UI thread even when the
     * show or hide call comes from another thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private DialogController() {
    }

    public static DialogController getInstance() {
        if (instance == null) {
            instance = new DialogController();
        }
        return instance;
    }

    /**
     * 定义弹出框显示的种类
     */
    public enum WEB_TYPE {
        /**
         * Passed unchanged into WebDialog by showWebDialog and showTypedWebDialog.
         */
        PAY, USER, SERVICE, GAME, GIFT, STRATEGY, NEWS, BBS, USER_AGREEMENT, USER_YINSI, USER_ERTONGYINSI, ID_VERIFICATION, GET_PWD, PWD
    }

    //无或可以多类型弹窗
    public enum DIALOG_TYPE {
        /**
         * Chooses the dialog that showDialog builds; BINDING and BINDING_P both lead to
         * BindPhoneDialog.
         */
        OTHER, FORGET, BINDING, BINDING_P, TIP, RESET, Notice, MODIFY, PAY_TIP, IDENTIFICATIONAGREEMENT
    }

    public enum SIGN_TYPE {
        LOGIN, REG, REG_PHONE
    }

    public enum FLOAT_DIALOG_TYPE {
        /**
         * SERVICE, GAME, GONGGAO, VIP and NOTICE all open FloatWebDialog, which also receives the
         * value itself; each of the other values maps to its own dialog class.
         */
        FLOAT, ACC, GIFT, GIFT_GET, SERVICE, GAME, GONGZHONGHAO, GONGGAO, UNBIND, NOTICE, VIP
    }

    public synchronized void dismissDialog() {
        // The slot is cleared only when the dialog was showing. A hidden dialog stays referenced
        // until the next show method overwrites it.
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    public synchronized void showWebDialog(Activity activity, WEB_TYPE type, String loginMode) {
        // Only a visible dialog needs dismissing; a hidden one is simply replaced by the
        // assignment below.
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        currentDialog = new WebDialog(activity, type, loginMode);
        currentDialog.show();
    }
    public synchronized void showTypedWebDialog(Activity activity, WEB_TYPE type, String loginMode) {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        currentDialog = new WebDialog(activity, type, loginMode);
        currentDialog.show();
    }

    //Auto
    public synchronized void showAutoLoginDialog(Activity activity) {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        currentDialog = new AutoLoginDialog(activity);
        currentDialog.show();
    }

    //注册 登录 手机注册
    public synchronized void showSignDialog(Activity activity, SIGN_TYPE type) {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        switch (type) {
            case REG:
                currentDialog = new RegisterDialog(activity);
                break;
            case LOGIN:
                currentDialog = new AccountLoginDialog(activity);
                break;
            case REG_PHONE:
                currentDialog = new PhoneLoginDialog(activity);
                break;
            default:
                break;
        }
        currentDialog.show();
    }

    //其它登录 忘记密码 手机绑定 绑定提示 重置密码 借口都可以混用
    public synchronized void showDialog(Activity activity, DIALOG_TYPE type) {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        switch (type) {
            case OTHER:
                currentDialog = new OtherWayDialog(activity);
                break;
            case FORGET:
                currentDialog = new ForgetPasswordDialog(activity);
                break;
            case BINDING:
            case BINDING_P:
                currentDialog = new BindPhoneDialog(activity);
                break;
            case TIP:
                currentDialog = new BindTipDialog(activity);
                break;
            case PAY_TIP:
                currentDialog = new PayTipDialog(activity);
                break;
            case IDENTIFICATIONAGREEMENT:
                currentDialog = new RealNameAgreementDialog(activity);
                break;
            case RESET:
                currentDialog = new ResetPasswordDialog(activity);
                break;
            default:
                break;
        }
        currentDialog.show();
    }

    public synchronized void showFloatDialog(Activity activity, FLOAT_DIALOG_TYPE type, Map<String, Object> map) {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        switch (type) {
            case FLOAT:
                currentDialog = new FloatDialog(activity);
                break;
            case ACC:
                currentDialog = new AccountDialog(activity);
                break;
            case GIFT:
                currentDialog = new GiftDialog(activity);
                break;
            case GIFT_GET:
                currentDialog = new FloatGiftDialog(activity);
                break;
            case SERVICE:
            case GAME:
            case GONGGAO:
            case VIP:
            case NOTICE:
                currentDialog = new FloatWebDialog(activity, type);
                break;
            case GONGZHONGHAO:
                currentDialog = new PublicAccountDialog(activity);
                break;
            case UNBIND:
                currentDialog = new UnbindPhoneDialog(activity);
                break;

            default:
                break;
        }
        // Every floating dialog type gets the same caller map, set before it is shown; a null map
        // is passed on as it is.
        currentDialog.setOuterParams(map);
        currentDialog.show();
    }

    public synchronized void showCertificationDialog(Activity activity, boolean isLogin) {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        currentDialog = new CertificationDialog(activity, isLogin);
        currentDialog.show();
    }

    public synchronized void showRealNameDialog(Activity activity) {
        // Clears the shared slot and schedules the toast to close, so neither the tracked dialog
        // nor the loading toast stays open alongside the prompt.
        dismissDialog();
        hideDelayedToast();
        // A prompt already on screen is kept instead of being stacked with a second one. A prompt
        // that was dismissed is rebuilt for the given activity.
        if (realNameDialog == null || !realNameDialog.isShowing()) {
            realNameDialog = new RealNameDialog(activity);
            realNameDialog.show();
        }
    }

    public synchronized void showUrlWebDialog(Activity activity, String url) {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        currentDialog = new UrlWebDialog(activity, url);
        currentDialog.show();
    }

    public synchronized void showTipDialog(Activity activity, Map<String, Object> map) {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        currentDialog = new TipDialog(activity);
        currentDialog.setOuterParams(map);
        currentDialog.show();
    }

    public synchronized void showExitDialog(Activity activity) {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        currentDialog = new ExitDialog(activity);
        currentDialog.show();
    }

    public synchronized void showLogoutTipDialog(Map<String, Object> map) {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        // Takes no activity parameter; the dialog is built on the activity that SdkSessionManager
        // currently returns.
        currentDialog = new LogoutTipDialog(SdkSessionManager.getInstance().getActivity());
        currentDialog.setOuterParams(map);
        currentDialog.show();
    }

    public synchronized void showInitDialog(UserInfo user, Activity activity) {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        currentDialog = new InitDialog(user, activity);
        currentDialog.show();
    }

    public synchronized void showWechatH5PayDialog(Activity activity, Map<String, Object> map) {
        // The toast close is only scheduled here, 500 ms later, so a loading toast can still be
        // visible briefly over the new payment page.
        hideDelayedToast();
        dismissDialog();
        currentDialog = new WechatH5PayDialog(activity);
        currentDialog.setOuterParams(map);
        currentDialog.show();
    }

    public synchronized void showQrCodeDialog(Activity activity, Map<String, Object> map) {
        hideDelayedToast();
        dismissDialog();
        currentDialog = new QrCodeDialog(activity);
        currentDialog.setOuterParams(map);
        currentDialog.show();
    }

    /**
     * Volatile because it is written inside main-thread runnables that run after the synchronized
     * methods have returned and released the lock.
     */
    private volatile LoadingDialog toastDialog;

    public synchronized void showDelayedToast(final String content) {
        // Runs 100 ms later on the main thread. When show and hide are called back to back, the
        // show runs at 100 ms and the hide at 500 ms, so the toast is seen for about 400 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // While a toast exists, later calls do nothing, and their new content text is
                // ignored too.
                if (toastDialog == null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("content", content);
                    toastDialog = new LoadingDialog(SdkSessionManager.getInstance().getActivity());
                    toastDialog.setOuterParams(map);
                    // Both the window context and the owner come from the session's current
                    // activity, not from a parameter.
                    toastDialog.setOwnerActivity(SdkSessionManager.getInstance().getActivity());
                    toastDialog.show();
                }
            }
        }, 100);
    }

    public synchronized void hideDelayedToast() {
        // The 500 ms delay is longer than the 100 ms show delay, so a hide issued right after a
        // show still finds the toast created and closes it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The reference is dropped only after a visible toast is dismissed, which lets the
                // next showDelayedToast create a fresh one.
                if (toastDialog != null && toastDialog.isShowing()) {
                    toastDialog.dismiss();
                    toastDialog = null;
                }
            }
        }, 500);
    }
}
