/*
 * Every click reads the trimmed account and phone, then routes. Back returns to the login sign
 * dialog. Send asks ApiClient for an SMS code for the phone. Next, once a code is typed, stores
 * the account and phone on the shared UserData and opens the RESET dialog. The dialog keeps none
 * of these values in its own fields.
 */
package com.veldanix.pay.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.veldanix.pay.callback.StatusCallback;
import com.veldanix.pay.dialog.BaseDialog;
import com.veldanix.pay.model.api.ApiClient;
import com.veldanix.pay.model.bean.UserData;
import com.veldanix.pay.model.centre.DialogController;
import com.veldanix.pay.model.centre.PayCentreManager;
import com.veldanix.pay.model.utils.ResourceUtil;

/**
 * Account, phone and SMS code of a forgotten password; hands the account (UserData.language) and
 * phone (UserData.phone) to the reset screen.
 */
public class ForgetPasswordDialog extends BaseDialog implements View.OnClickListener {
    private final Activity activity;
    private EditText accountInput;
    private EditText phoneInput;
    private EditText codeInput;
    private View sendButton;
    private View nextButton;
    private View backView;

    public ForgetPasswordDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(activity, "pay_dialog_forget"));
        accountInput = findViewById(ResourceUtil.getViewId(activity, "pay_et_forget_acc"));
        phoneInput = findViewById(ResourceUtil.getViewId(activity, "pay_et_forget_phone"));
        codeInput = findViewById(ResourceUtil.getViewId(activity, "pay_et_forget_code"));
        sendButton = findViewById(ResourceUtil.getViewId(activity, "pay_bt_forget_send"));
        nextButton = findViewById(ResourceUtil.getViewId(activity, "pay_bt_forget_next"));
        backView = findViewById(ResourceUtil.getViewId(activity, "pay_tv_forget_back"));
        sendButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String account = accountInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        // Back is checked first, so it works with empty fields.
        if (v == backView) {
            DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.LOGIN);
        } else if (TextUtils.isEmpty(account) || TextUtils.isEmpty(phone)) {
            showToast("账号和手机号不能为空");
        } else if (v == sendButton) {
            ApiClient.getInstance().sendSmsCode(activity, phone, new StatusCallback<Integer>() {
                @Override
                public void onSuccess(Integer seconds) {
                    showToast("验证码已发送");
                }

                @Override
                public void onError(int code, String msg, String others) {
                    showToast(msg);
                }
            });
        } else if (TextUtils.isEmpty(codeInput.getText().toString().trim())) {
            showToast("验证码不能为空");
        } else {
            // Written to the shared UserData just before RESET opens, so each press of next
            // overwrites the values left by the previous one.
            UserData userData = PayCentreManager.getInstance().getBaseInfo();
            userData.language = account;
            userData.phone = phone;
            DialogController.getInstance().showDialog(activity, DialogController.DIALOG_TYPE.RESET);
        }
    }
}
