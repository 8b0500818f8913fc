/*
 * Back dismisses and reports CERTIFICATION_FAIL to the exit callback. Confirm checks that both
 * fields are filled, then sends them with the session token to ApiClient.verifyIdentity. On
 * success it marks the session logged in, passes the returned Boolean to setAutoLogin, dismisses,
 * and calls the exit callback's onSuccess when one is registered. On error it shows the message
 * and reports the server's code to the same callback on the main thread.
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
import com.veldanix.pay.model.bean.ErrorCode;
import com.veldanix.pay.model.bean.SessionState;
import com.veldanix.pay.model.centre.DialogController;
import com.veldanix.pay.model.centre.PayCentreManager;
import com.veldanix.pay.model.utils.ResourceUtil;
import com.veldanix.pay.result.CallbackRegistry;

/**
 * Real-name form (name and ID number); the result goes to the real-name (exit) callback.
 */
public class CertificationDialog extends BaseDialog implements View.OnClickListener {
    private final Activity activity;
    private EditText nameInput;
    private EditText idInput;
    private View confirmButton;
    private View backView;

    public CertificationDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(activity, "pay_dialog_certification"));
        nameInput = findViewById(ResourceUtil.getViewId(activity, "pay_et_cert_name"));
        idInput = findViewById(ResourceUtil.getViewId(activity, "pay_et_cert_id"));
        confirmButton = findViewById(ResourceUtil.getViewId(activity, "pay_bt_cert_confirm"));
        backView = findViewById(ResourceUtil.getViewId(activity, "pay_tv_cert_back"));
        confirmButton.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Handled before the inputs are read, so backing out works with empty fields.
        if (v == backView) {
            DialogController.getInstance().dismissDialog();
            PayCentreManager.getInstance().notifyFailure(CallbackRegistry.getExitCallback(), ErrorCode.CERTIFICATION_FAIL, "取消实名认证");
            return;
        }
        String name = nameInput.getText().toString().trim();
        String idNumber = idInput.getText().toString().trim();
        // If either field is empty, a toast shows and nothing is sent.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idNumber)) {
            showToast("姓名和身份证号不能为空");
            return;
        }
        // Captured final so the callback updates the same session object that supplied the token.
        final SessionState session = PayCentreManager.getInstance().getBaseInfo().sessionState;
        ApiClient.getInstance().verifyIdentity(activity, session.getToken(), name, idNumber, new StatusCallback<Boolean>() {
            @Override
            public void onSuccess(final Boolean adult) {
                // Session and dialog changes are posted through the dialog's handler rather than
                // run on the callback's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        session.setLoggedIn(true);
                        session.setAutoLogin(adult);
                        DialogController.getInstance().dismissDialog();
                        // The exit callback may be unset, so it is null-checked. onSuccess
                        // receives null, not the Boolean.
                        if (CallbackRegistry.getExitCallback() != null) {
                            CallbackRegistry.getExitCallback().onSuccess(null);
                        }
                    }
                });
            }

            @Override
            public void onError(final int code, final String msg, String others) {
                showToast(msg);
                // The toast is shown directly, but the failure report goes through
                // runOnMainThread, so the exit callback gets it on the main thread.
                PayCentreManager.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        PayCentreManager.getInstance().notifyFailure(CallbackRegistry.getExitCallback(), code, msg);
                    }
                });
            }
        });
    }
}
