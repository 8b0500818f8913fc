/*
 * Three buttons share one click handler. Bind opens the BINDING dialog and returns. Later and
 * never both dismiss and call handlePaySuccess with the session state. Never first calls setTip on
 * the current login and saves the savedLogins list through SdkUtils.
 */
package com.veldanix.pay.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.veldanix.pay.dialog.BaseDialog;
import com.veldanix.pay.model.bean.UserData;
import com.veldanix.pay.model.centre.DialogController;
import com.veldanix.pay.model.centre.PayCentreManager;
import com.veldanix.pay.model.utils.ResourceUtil;
import com.veldanix.pay.model.utils.SdkUtils;

/**
 * After a sign-in whose phone is not bound: bind it now, or finish the sign-in without it, once or
 * for good.
 */
public class PromptDialog extends BaseDialog implements View.OnClickListener {
    private final Activity activity;
    private View bindButton;
    private View laterButton;
    private View neverButton;

    public PromptDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(activity, "pay_dialog_bind_tip"));
        bindButton = findViewById(ResourceUtil.getViewId(activity, "pay_bt_bind_tip_bind"));
        laterButton = findViewById(ResourceUtil.getViewId(activity, "pay_bt_bind_tip_later"));
        neverButton = findViewById(ResourceUtil.getViewId(activity, "pay_bt_bind_tip_never"));
        bindButton.setOnClickListener(this);
        laterButton.setOnClickListener(this);
        neverButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read up front because both the never branch and the shared ending below use it.
        UserData userData = PayCentreManager.getInstance().getBaseInfo();
        if (v == bindButton) {
            DialogController.getInstance().showDialog(activity, DialogController.DIALOG_TYPE.BINDING);
            // Returns early so binding skips the finishing steps below; BindingDialog calls
            // handlePaySuccess itself on bind or skip.
            return;
        }
        if (v == neverButton) {
            userData.currentLogin.setTip();
            // setTip runs first, so the list is written after the current login has changed.
            SdkUtils.saveAccounts(activity, userData.savedLogins);
        }
        DialogController.getInstance().dismissDialog();
        PayCentreManager.getInstance().handlePaySuccess(userData.sessionState);
    }
}
