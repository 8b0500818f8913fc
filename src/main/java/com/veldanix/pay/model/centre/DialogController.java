/*
 * A singleton that keeps one main dialog on screen at a time. Each main show method first closes
 * the dialog held in the static field currentDialog, then builds the new one and shows it. A
 * separate loading tip in tipDialog is shown and hidden by Runnables posted to a main-looper
 * Handler, after 100 ms and 500 ms. Methods without an Activity parameter build on
 * PayCentreManager's current activity. Every public instance method is synchronized on the single
 * instance.
 */
package com.veldanix.pay.model.centre;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import com.veldanix.pay.model.bean.UserData;
import com.veldanix.pay.dialog.AccountLoginDialog;
import com.veldanix.pay.dialog.AntiAddictionNoticeDialog;
import com.veldanix.pay.dialog.BaseDialog;
import com.veldanix.pay.ui.dialog.BindingDialog;
import com.veldanix.pay.ui.dialog.CertificationDialog;
import com.veldanix.pay.ui.dialog.ForgetPasswordDialog;
import com.veldanix.pay.ui.dialog.InfoDialog;
import com.veldanix.pay.dialog.LoadingDialog;
import com.veldanix.pay.ui.dialog.OtherDialog;
import com.veldanix.pay.ui.dialog.PayTipDialog;
import com.veldanix.pay.dialog.PhoneLoginDialog;
import com.veldanix.pay.ui.dialog.PromptDialog;
import com.veldanix.pay.dialog.RealNameVerifyDialog;
import com.veldanix.pay.dialog.RegisterDialog;
import com.veldanix.pay.dialog.ResetPasswordDialog;
import com.veldanix.pay.dialog.TipDialog;
import com.veldanix.pay.ui.dialog.UserInfoDialog;
import com.veldanix.pay.ui.dialog.pay.MessageDialog;
import com.veldanix.pay.ui.web.WxWebPayDialog;
import com.veldanix.pay.webdialog.WebDialog2;

import java.util.HashMap;
import java.util.Map;

/**
 * 控制弹窗
 */
public class DialogController {
    /**
     * Bound to the main looper, so posted Runnables run on the UI thread whichever thread calls
     * showTip or dismissTipDelayed, and they run later, outside the lock.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private static DialogController instance;
    /**
     * Read and written both by Runnables on the main thread and by synchronized methods; volatile
     * makes each write visible to the other threads.
     */
    private volatile LoadingDialog tipDialog;
    /**
     * Static, so it belongs to the class rather than the instance, and only one main dialog is
     * tracked at a time.
     */
    private static BaseDialog currentDialog;

    private DialogController() {
    }

    public static DialogController getInstance() {
        if (instance == null) {
            instance = new DialogController();
        }
        return instance;
    }


    public enum SIGN_TYPE {
        LOGIN,
        REG,
        REG_PHONE
    }

    /**
     * The reference is cleared only if the dialog was still showing; a dialog already closed stays
     * referenced until the next show replaces it.
     */
    public synchronized void dismissDialog() {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    /**
     * Forgets the tracked dialog and closes the loading tip, so the next dialog starts alone.
     */
    public synchronized void clearDialogs() {
        // Unlike dismissDialog, this drops both references even when nothing is showing, and it
        // does not dismiss currentDialog itself.
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        tipDialog = null;
        currentDialog = null;
    }

    public enum DIALOG_TYPE {
        OTHER,//其他设备登录
        FORGET,//忘记密码
        BINDING,//绑定账号
        BINDING_P,//绑定手机
        TIP,//错误提示框
        RESET,//重置账号密码
        Notice,//游戏公告
        MODIFY,//修改账户信息
        PAY_TIP,//支付提示未完成
        IDENTIFICATION,//实名认证
        IDENTIFICATIONAGREEMENT,//防沉迷协议通知
        CERTIFICATION,//自动校验实名
    }

    /**
     * showWebDialog passes this value to WebDialog2 unchanged, and nothing in this class branches
     * on it.
     */
    public enum WEB_TYPE {

        PAY,
        USER,

        SERVICE,
        GAME,
        GIFT,
        STRATEGY,
        NEWS,
        BBS,

        USER_AGREEMENT,
        ID_VERIFICATION,
        GET_PWD,
        PWD

    }

    /**
     * Closes any showing dialog, then picks the dialog class from the type. BINDING and BINDING_P
     * fall through to the same BindingDialog.
     */
    public synchronized void showDialog(Activity activity, DIALOG_TYPE tp) {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }

        switch (tp) {
            case OTHER:
                currentDialog = new OtherDialog(activity);
                break;
            case FORGET:
                currentDialog = new ForgetPasswordDialog(activity);
                break;
            case BINDING:
            case BINDING_P:
                currentDialog = new BindingDialog(activity);
                break;
            case TIP:
                currentDialog = new PromptDialog(activity);
                break;
            case RESET:
                currentDialog = new ResetPasswordDialog(activity);
                break;
            case PAY_TIP:
                currentDialog = new PayTipDialog(activity);
                break;
            case IDENTIFICATION:
                currentDialog = new RealNameVerifyDialog(activity);
                break;
            case IDENTIFICATIONAGREEMENT:
                currentDialog = new AntiAddictionNoticeDialog(activity);
                break;
            case CERTIFICATION:
                currentDialog = new CertificationDialog(activity);
                break;

        }
        currentDialog.show();
    }

    public synchronized void showSignDialog(Activity activity, SIGN_TYPE tp) {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        switch (tp) {
            case REG:
                currentDialog = new RegisterDialog(activity);
                break;
            case LOGIN:
                currentDialog = new AccountLoginDialog(activity);
                break;
            case REG_PHONE:
                currentDialog = new PhoneLoginDialog(activity);
                break;
        }
        currentDialog.show();
    }

    /**
     * The login mode is passed straight to WebDialog2. The type is forwarded without being checked.
     */
    public synchronized void showWebDialog(Activity activity, WEB_TYPE type, String loginMode) {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }

        currentDialog = new WebDialog2(activity, type, loginMode);
        currentDialog.show();
    }

    /**
     * The tip dismissal is only posted and runs about 500 ms later, while dismissDialog acts at
     * once. The map reaches the new dialog through setParams before show.
     */
    public synchronized void showWxWebPayDialog(Activity activity, Map<String, Object> map) {
        dismissTipDelayed();
        dismissDialog();

        currentDialog = new WxWebPayDialog(activity);

        currentDialog.setParams(map);

        currentDialog.show();
    }

    public synchronized void showUserDialog(UserData userData, Activity activity) {
        dismissTipDelayed();
        dismissDialog();

        currentDialog = new UserInfoDialog(userData, activity);

        currentDialog.show();
    }

    public synchronized void showMessageDialog(String message) {
        dismissTipDelayed();
        dismissDialog();

        currentDialog = new MessageDialog(PayCentreManager.getInstance().getActivity(), message);

        currentDialog.show();
    }

    public synchronized void showOverlayDialog(Map<String, Object> map) {
        dismissTipDelayed();
        dismissDialog();

        currentDialog = new TipDialog(PayCentreManager.getInstance().getActivity());
        currentDialog.setParams(map);
        // TYPE_TOAST makes the window a toast-type overlay, which Android 8 and later refuse, so
        // it is only applied on older releases.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            currentDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        }
        currentDialog.show();
    }

    /**
     * Each call posts its own Runnable. The check runs 500 ms later, so a tip that showTip brings
     * up in the meantime is hidden as well. For example, showTip followed at once by this call
     * shows the tip at about 100 ms and hides it at about 500 ms.
     */
    public synchronized void dismissTipDelayed() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Setting the field to null here is what lets the next showTip build a new tip,
                // because showTip creates one only when the field is null.
                if (tipDialog != null && tipDialog.isShowing()) {
                    tipDialog.dismiss();
                    tipDialog = null;
                }
            }
        }, 500L);
    }

    /**
     * The tip is built 100 ms later on the main thread; title is final so that the anonymous
     * Runnable can capture it.
     */
    public synchronized void showTip(final String title) {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                // A tip that already exists is kept and the new title is dropped, so repeated
                // calls show at most one tip, with the first title.
                if (tipDialog == null) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("content", title);

                    tipDialog = new LoadingDialog(PayCentreManager.getInstance().getActivity());
                    tipDialog.setParams(map);
                    tipDialog.setOwnerActivity(PayCentreManager.getInstance().getActivity());
                    tipDialog.show();
                }
            }
        }, 100);
    }

    /**
     * Follows the same sequence as showOverlayDialog without the window type change: delayed tip
     * dismissal, immediate close of the current dialog, then a new InfoDialog given the map.
     */
    public synchronized void showInfoDialog(Map<String, Object> maps) {
        dismissTipDelayed();
        dismissDialog();

        currentDialog = new InfoDialog(PayCentreManager.getInstance().getActivity());
        currentDialog.setParams(maps);
        currentDialog.show();

    }
}
