/*
 * Receives the result of a password reset started from NewPasswordDialog and hands it to
 * ResetErrorTask or ResetSuccessTask through that dialog's handler, passing along the account and
 * new password needed to sign in afterwards.
 */
package com.veldanix.yx.dialog;

import com.veldanix.yx.callback.LoadCallback;
import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.centre.SdkSessionManager;

class ResetCallback implements LoadCallback<Void> {
    final String account;// 账号
    final NewPasswordDialog dialog;// 新密码
    final String password;

    ResetCallback(NewPasswordDialog dialog, String account, String password) {
        this.dialog = dialog;
        this.account = account;
        this.password = password;
    }

    @Override
    public void onFailure2(int errorCode, String msg, String data) {
        dialog.handler.post(new ResetErrorTask(this, msg));
    }

    @Override
    public void onSuccess2(Void result) {
        UserInfo userInfo = SdkSessionManager.getInstance().getUserInfo();
        // Written before posting, so the success task sees the reset account in the shared user
        // info.
        userInfo.account = account;
        dialog.handler.post(new ResetSuccessTask(this, userInfo));
    }
}
