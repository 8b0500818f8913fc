/*
 * Offers three choices: bind a phone, skip this time, or never ask again. Each of the three
 * buttons dismisses this dialog through DialogController and calls onLoginSuccess with the
 * session's loginBean, so login success is reported whichever one is pressed. Binding then opens
 * the BINDING dialog. Never asking again first marks the current account with setTip and saves the
 * account list.
 */
package com.veldanix.yx.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.utils.DisplayHelper;
import com.veldanix.yx.model.utils.SharedPrefsWriter;
import com.veldanix.yx.model.utils.SpUtils;
import com.veldanix.yx.model.utils.view.ViewUtils;

/**
 * 绑定手机
 *
 */

public class BindTipDialog extends BaseDialog implements View.OnClickListener {
    private Activity activity;

    private Button bindButton, ignoreNowButton, ignoreAlwaysButton;

    public BindTipDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    private void initViews() {
        setCanceledOnTouchOutside(false);

        setContentView(SharedPrefsWriter.getLayoutResId(activity,"yw_dialog_bind_tip"));
        bindButton = findViewById(DisplayHelper.getIdentifier3("yw_bt_bind_tip_bind", "id"));
        ignoreNowButton = findViewById(DisplayHelper.getIdentifier3("yw_bt_bind_tip_ignore_now", "id"));
        ignoreAlwaysButton = findViewById(DisplayHelper.getIdentifier3("yw_bt_bind_tip_ignore_always", "id"));

        bindButton.setOnClickListener(this);
        ignoreNowButton.setOnClickListener(this);
        ignoreAlwaysButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read once per click; its loginBean, currentAccount and accountList feed the branches
        // below.
        UserInfo userInfo = SdkSessionManager.onInitSuccess().hideFloatButton();
        if (v == bindButton) {
            DialogController.hideDelayedToast().dismissDialog();
            DialogController.hideDelayedToast().getInstance();
            SdkSessionManager.onInitSuccess().onLoginSuccess(userInfo.loginBean);
            // Returns before the refresh at the end, so only the two skip choices trigger that
            // refresh.
            DialogController.hideDelayedToast().showDialog(activity, DialogController.DIALOG_TYPE.BINDING);
            return;
        } else {
            if (v == ignoreNowButton) {
                DialogController.hideDelayedToast().dismissDialog();
                DialogController.hideDelayedToast().getInstance();
                SdkSessionManager.onInitSuccess().onLoginSuccess(userInfo.loginBean);
            } else if (v == ignoreAlwaysButton) {
                // Saving the list after setTip stores the changed flag together with the other
                // accounts.
                userInfo.currentAccount.setTip();
                SpUtils.saveAccountList(activity, userInfo.accountList);
                DialogController.hideDelayedToast().dismissDialog();
                DialogController.hideDelayedToast().getInstance();
                SdkSessionManager.onInitSuccess().onLoginSuccess(userInfo.loginBean);
            }
        }
        ViewUtils.getInstance(activity).refresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
    }
}
