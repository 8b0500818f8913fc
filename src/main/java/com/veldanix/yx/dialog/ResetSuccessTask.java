/*
 * After a successful reset, signs in from the stored account list when userInfo.accountExists is
 * set, or otherwise logs in directly with the new password.
 */
package com.veldanix.yx.dialog;

import android.app.Activity;

import com.veldanix.yx.model.bean.LoginInfo;
import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.utils.SpUtils;

import java.util.ArrayList;

class ResetSuccessTask implements Runnable {
    final ResetCallback callback;
    final UserInfo userInfo;

    ResetSuccessTask(ResetCallback callback, UserInfo userInfo) {
        this.callback = callback;
        this.userInfo = userInfo;
    }

    public void run() {
        if (this.userInfo.accountExists) {
            this.callback.dialog.showToast("重置成功");
            DialogController.getInstance().dismissDialog();
            DialogController.getInstance().clearDialogs();
            Activity activity = this.callback.dialog.activity;
            // Saves the account list with the new password and account, then takes the last entry
            // as the current login info; an empty list leaves loginInfo unchanged.
            ArrayList accountList = this.userInfo.accountList;
            SpUtils.saveAccounts(activity, accountList, this.callback.password, this.callback.account);
            if (!this.userInfo.accountList.isEmpty()) {
                this.userInfo.loginInfo = (LoginInfo) this.userInfo.accountList.get(this.userInfo.accountList.size() - 1);
            }
            // The saved token and mobile are blanked before SdkSessionManager.signIn runs.
            SpUtils.saveString(this.callback.dialog.activity, "token", "");
            SpUtils.saveString(this.callback.dialog.activity, "mobile", "");
            SdkSessionManager.getInstance().signIn();
        } else {
            String message = "重置成功，正在为您自动登录中";
            this.callback.dialog.showToast(message);
            DialogController.getInstance().dismissDialog();
            DialogController.getInstance().showDelayedToast("登录中...");
            // Signs in through the reset dialog with the new password and the account.
            this.callback.dialog.signIn(this.callback.password, this.callback.account);
        }

        // Cleared after both branches, so the flag stays false until something sets it again.
        this.userInfo.accountExists = false;
    }
}
