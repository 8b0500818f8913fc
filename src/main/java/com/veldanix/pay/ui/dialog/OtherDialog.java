/*
 * A one-button notice with fixed text. Confirming dismisses it, signs out through
 * PayCentreManager, and opens the login sign dialog, in that order.
 */
package com.veldanix.pay.ui.dialog;

import android.app.Activity;

import com.veldanix.pay.model.centre.DialogController;
import com.veldanix.pay.model.centre.PayCentreManager;

/**
 * 其他设备登录: the session is given up and the account sign-in opens again.
 */
public class OtherDialog extends NoticeDialog {

    public OtherDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected String title() {
        return "下线通知";
    }

    @Override
    protected String content() {
        return "您的账号已在其他设备登录，请重新登录";
    }

    @Override
    protected void onConfirm() {
        DialogController.getInstance().dismissDialog();
        PayCentreManager.getInstance().logout();
        DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.LOGIN);
    }
}
