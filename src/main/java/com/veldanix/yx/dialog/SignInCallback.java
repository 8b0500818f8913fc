/*
 * Network callback for registration that keeps the register dialog and the entered credentials. It
 * posts success to PostLoginRunnable, which signs in with them, and failure to
 * SignInResultRunnable.
 */
package com.veldanix.yx.dialog;

import com.veldanix.yx.callback.LoadCallback;

class SignInCallback implements LoadCallback<String> {

    final RegisterDialog dialog;
    final String account;
    final String password;

    SignInCallback(RegisterDialog dialog, String account, String password) {
        this.dialog = dialog;
        this.account = account;
        this.password = password;
    }

    @Override
    public void onSuccess2(String result) {
        dialog.handler.post(new PostLoginRunnable(this));
    }

    @Override
    public void onFailure2(int errorCode, String errorMessage, String result) {
        dialog.handler.post(new SignInResultRunnable(this,result,errorMessage,errorCode));
    }
}
