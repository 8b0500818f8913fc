/*
 * A two-button notice with fixed text. Confirm opens the CERTIFICATION dialog through
 * DialogController. Cancel dismisses and reports PAY_FAIL to the pay callback from
 * CallbackRegistry.
 */
package com.veldanix.pay.ui.dialog;

import android.app.Activity;

import com.veldanix.pay.model.bean.ErrorCode;
import com.veldanix.pay.model.centre.DialogController;
import com.veldanix.pay.model.centre.PayCentreManager;
import com.veldanix.pay.result.CallbackRegistry;

/**
 * Paying needs a verified real name: verify now, or give the payment up.
 */
public class PayTipDialog extends NoticeDialog {

    public PayTipDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected String title() {
        return "温馨提示";
    }

    @Override
    protected String content() {
        return "根据相关规定，完成实名认证后才能充值";
    }

    @Override
    protected String confirmLabel() {
        return "去实名";
    }

    @Override
    protected String cancelLabel() {
        return "取消";
    }

    @Override
    protected void onConfirm() {
        // Unlike onCancel, this does not call dismissDialog itself.
        DialogController.getInstance().showDialog(activity, DialogController.DIALOG_TYPE.CERTIFICATION);
    }

    @Override
    protected void onCancel() {
        DialogController.getInstance().dismissDialog();
        PayCentreManager.getInstance().notifyFailure(CallbackRegistry.getPayCallback(), ErrorCode.PAY_FAIL, "未完成实名认证");
    }
}
