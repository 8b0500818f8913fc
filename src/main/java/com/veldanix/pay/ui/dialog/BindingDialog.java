/*
 * Every click first reads the session's UserData and the trimmed phone and code, then routes. Skip
 * dismisses and calls handlePaySuccess with the session state. Send asks ApiClient for an SMS
 * code. The remaining button calls bindMobile with the current login's getU value. An empty phone
 * blocks both send and bind; an empty code blocks only bind.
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
 * Binds a phone to the signed-in account with an SMS code, then finishes the sign-in; skipping
 * finishes it without binding.
 */
public class BindingDialog extends BaseDialog implements View.OnClickListener {
    private final Activity activity;
    private EditText phoneInput;
    private EditText codeInput;
    private View sendButton;
    private View bindButton;
    private View skipButton;

    public BindingDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(activity, "pay_dialog_bind_phone"));
        phoneInput = findViewById(ResourceUtil.getViewId(activity, "pay_et_bind_phone"));
        codeInput = findViewById(ResourceUtil.getViewId(activity, "pay_et_bind_code"));
        sendButton = findViewById(ResourceUtil.getViewId(activity, "pay_bt_bind_send"));
        bindButton = findViewById(ResourceUtil.getViewId(activity, "pay_bt_bind_confirm"));
        skipButton = findViewById(ResourceUtil.getViewId(activity, "pay_bt_bind_skip"));
        sendButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Captured final before the branch, so the bind callback updates this same UserData after
        // the request returns.
        final UserData userData = PayCentreManager.getInstance().getBaseInfo();
        String phone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        // Checked before any input check, so skipping works with empty fields.
        if (v == skipButton) {
            DialogController.getInstance().dismissDialog();
            PayCentreManager.getInstance().handlePaySuccess(userData.sessionState);
        } else if (TextUtils.isEmpty(phone)) {
            showToast("手机号不能为空");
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
        } else if (TextUtils.isEmpty(code)) {
            showToast("验证码不能为空");
        } else {
            // Reached only when both the phone and the code are non-empty and the click came from
            // neither skip nor send.
            ApiClient.getInstance().bindMobile(activity, userData.currentLogin.getU(), phone, code, new StatusCallback<Void>() {
                @Override
                public void onSuccess(Void data) {
                    // The success work is posted through the dialog's handler rather than run on
                    // the callback's thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Set before dismissing, so the flag is already in place when
                            // handlePaySuccess runs.
                            userData.adult = true;
                            DialogController.getInstance().dismissDialog();
                            PayCentreManager.getInstance().handlePaySuccess(userData.sessionState);
                        }
                    });
                }

                @Override
                public void onError(int code, String msg, String others) {
                    showToast(msg);
                }
            });
        }
    }
}
