/*
 * Runs SDK initialization behind a loading message. onCreate makes the window transparent and
 * undimmed, shows "初始化..." and starts InitThread. The thread checks the channel and app
 * parameters, loads saved accounts, fills DeviceInfo and calls the activate request. Every outcome
 * ends in one message to handler2, 1 for success and 2 for any failure, with errorMessage set
 * first. handler2 closes the dialogs and then either completes initialization on the session
 * manager or reports the failure to the init callback.
 */
package com.veldanix.yx.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.veldanix.yx.callback.LoadCallback;
import com.veldanix.yx.channel.ChannelInfo;
import com.veldanix.yx.model.bean.DeviceInfo;
import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.login.NetworkManager2;
import com.veldanix.yx.model.utils.DisplayHelper;
import com.veldanix.yx.model.utils.SpUtils;

/**
 * 初始化Dialog
 *
 */

public class InitDialog extends BaseDialog {

    private Activity activity;
    private UserInfo accountInfo;
    /**
     * Set by the worker thread or by the failure callback before message 2 is sent; handler2 then
     * reads it as the failure text.
     */
    private String errorMessage = "";
    /**
     * 初始化Handler
     */
    private Handler handler2 = new Handler() {
        public void handleMessage(Message msg) {
            // The dialogs are closed before either outcome is handled, so neither branch has to
            // clean up.
            DialogController.hideDelayedToast().dismissDialog();
            DialogController.hideDelayedToast().getInstance();
            // A what of 1 means success; any other value, including the 2 the thread sends, is
            // reported to the init callback with code -1 and errorMessage.
            if (msg.what == 1) {
                //初始化成功
                SdkSessionManager.onInitSuccess().isInitialized();
                SdkSessionManager.onInitSuccess().release();

            } else {
                //初始化失败
                SdkSessionManager.onInitSuccess().dispatchFailure(VeldanixCallBackManager.getInitCallback(),-1,errorMessage);

            }

        };
    };

    public InitDialog(final UserInfo accountInfo, final Activity activity) {
        super(activity);
        this.accountInfo=accountInfo;
        this.activity=activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dim of zero and a ColorDrawable of 0xffffff, whose alpha byte is zero, leave the
        // screen behind fully visible around the loading message.
        getWindow().setDimAmount(0);
        getWindow().setBackgroundDrawable(new ColorDrawable(0xffffff));
        DialogController.hideDelayedToast().showDelayedToast("初始化...");
        // Initialization runs off the UI thread, and its results come back only through handler2.
        new InitThread().start();
    }

    /**
     * 初始化线程（异步）
     *
     */
    public class InitThread extends Thread {

        @Override
        public void run() {
            try {
                // A short pause before the checks; an interrupt is only logged and initialization
                // carries on.
                Thread.sleep(300L);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            String appId = ChannelInfo.getInstance().getAppId();
            String appName = ChannelInfo.getInstance().getAppName();
            // A missing channel is checked first and fails with its own message before the app
            // parameters are examined.
            if (TextUtils.isEmpty(ChannelInfo.getInstance().getChannel())) {
                errorMessage = "获取包ID失败";
                handler2.sendEmptyMessage(2);
                return;
            }
            if (activity == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(appName)) {
                errorMessage = "请传入初始化参数！";
                handler2.sendEmptyMessage(2);
                return;
            }
            DisplayHelper.init(activity);
            // The last saved account becomes the current one; a null or empty list leaves
            // currentAccount as it was.
            accountInfo.accountList = SpUtils.getAccountList(activity);
            if (accountInfo.accountList != null && accountInfo.accountList.size() > 0) {
                accountInfo.currentAccount = accountInfo.accountList.get(accountInfo.accountList.size() - 1);
            }
            // The token is reset on every initialization, so a token from an earlier session is
            // not carried over.
            accountInfo.token = "";
            int version = Build.VERSION.SDK_INT;// 获取设备的API的Level
            String release = Build.VERSION.RELEASE; // 获取设备的系统版本
            String manufacturer = Build.MANUFACTURER; // 获取设备的厂商
            String model = Build.MODEL; // 获取设备的机型
            DeviceInfo info = DeviceInfo.getInstance();
            info.setOsVersion(release);
            info.setManufacturer(manufacturer);
            info.setModel(model);
            // The activate result decides the outcome; its callbacks only send messages to
            // handler2, so it does not matter which thread they run on.
            NetworkManager2.getInstance().activate(activity, new LoadCallback<Void>() {
                @Override
                public void onFailure2(int code, String message, String script) {
                    errorMessage = message;
                    handler2.sendEmptyMessage(2);
                }

                @Override
                public void onSuccess2(Void response) {
                    handler2.sendEmptyMessage(1);

                }
            });
        }

    }
}
