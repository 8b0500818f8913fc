/*
 * Runs on the register dialog's handler after registration succeeds. It saves the dialog's
 * screenshot and marks the profile logged in. It then calls register on each manager whose flag is
 * set on the profile, swaps the progress dialog for a "登录中..." toast, and signs in with the
 * account and password held by the callback.
 */
package com.veldanix.yx.dialog;

import com.veldanix.yx.BaiduManager;
import com.veldanix.yx.KSManager;
import com.veldanix.yx.TTManager;
import com.veldanix.yx.UCManager;
import com.veldanix.yx.common.Param;
import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.centre.DialogController;

class PostLoginRunnable implements Runnable {
    final SignInCallback callback;

    PostLoginRunnable(SignInCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.dialog.saveScreenshot();
        UserInfo userInfo = callback.dialog.userProfile;
        userInfo.loggedIn = true;
        if (userInfo.bdRegister) {
            Param.log("bd register");
            BaiduManager.getInstance().register();
        }
        if (callback.dialog.userProfile.ttRegister) {
            Param.log("tt register");
            // The tt manager is given the app id from the profile's ttConfig, so that config must
            // be present whenever ttRegister is set.
            TTManager.getInstance().register(callback.dialog.userProfile.ttConfig.getAppId(),true);
        }
        if (callback.dialog.userProfile.ucRegister) {
            Param.log("uc register");
            UCManager.getInstance().register(true);
        }
        if (callback.dialog.userProfile.ksRegister) {
            Param.log("ks register");
            KSManager.getInstance().register();
        }
        DialogController.getInstance().dismissDialog();
        DialogController.getInstance().showDelayedToast("登录中...");
        // The sign-in comes last, after every register call and the dialog swap above.
        callback.dialog.signIn(callback.account, callback.password);
    }
}
