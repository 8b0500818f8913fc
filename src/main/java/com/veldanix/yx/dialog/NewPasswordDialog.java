/*
 * Lets a user set a new password by typing it twice, then resets it on the server for the
 * session's account. submit validates both fields with checkPasswords. When the flow began from
 * the float menu, it takes the account from the login bean, then sends the reset with a
 * ResetCallback holding this dialog, the password and the account. signIn logs in with a given
 * name and password and either completes login in the session or routes the failure to a tip or
 * sign-in dialog.
 */
package com.veldanix.yx.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldanix.yx.callback.LoadCallback;
import com.veldanix.yx.log.GameLog;
import com.veldanix.yx.model.bean.LoginBean;
import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.login.NetworkManager2;
import com.veldanix.yx.model.utils.DisplayHelper;
import com.veldanix.yx.model.utils.DisplayUtils;
import com.veldanix.yx.model.utils.SharedPrefsWriter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewPasswordDialog extends BaseDialog implements View.OnClickListener {
    Activity activity;

    private TextView backView;
    private EditText pwdEdit, confirmEdit;
    private ImageView pwdEyeView, confirmEyeView;
    private Button confirmButton;
    /**
     * Captured once at construction; the dialog reads and changes fromFloat, account and loginBean
     * on this shared object.
     */
    private UserInfo userData = SdkSessionManager.onInitSuccess().getUserInfo();

    public NewPasswordDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        setCanceledOnTouchOutside(false);
        setContentView(SharedPrefsWriter.getLayoutId(activity, "yw_dialog_newpass"));
        backView = findViewById(DisplayHelper.getIdentifier3("yw_tv_new_pass_back", "id"));
        pwdEdit = findViewById(DisplayHelper.getIdentifier3("yw_et_new_pass_new_pass", "id"));
        confirmEdit = findViewById(DisplayHelper.getIdentifier3("yw_et_new_pass_new_pass_ag", "id"));
        confirmButton = findViewById(DisplayHelper.getIdentifier3("yw_bt_new_pass_confirm", "id"));
        pwdEyeView = findViewById(DisplayHelper.getIdentifier3("yw_iv_new_pass_eye1", "id"));
        confirmEyeView = findViewById(DisplayHelper.getIdentifier3("yw_iv_new_pass_eye2", "id"));

        confirmButton.setOnClickListener(this);
        pwdEyeView.setOnClickListener(this);
        confirmEyeView.setOnClickListener(this);
        backView.setOnClickListener(this);

        // Both fields start with input type 129; the eye toggles below swap each field between
        // that type and the visible-password type.
        confirmEdit.setInputType(129);
        pwdEdit.setInputType(129);
    }

    /**
     * One-element arrays act as mutable flags; true means the next tap on that eye switches its
     * field to the visible-password type and the open-eye icon.
     */
    final boolean[] pwdVisible = {true};
    final boolean[] confirmVisible = {true};

    @Override
    public void onClick(View v) {
        if (v == backView) {
            // fromFloat marks a flow started from the float menu; in that case back returns to the
            // float dialog's account page.
            if (userData.fromFloat) {
                DialogController.hideDelayedToast().showFloatDialog(activity, DialogController.FLOAT_DIALOG_TYPE.ACC, null);
            } else {
                DialogController.hideDelayedToast().showDialog(activity, DialogController.DIALOG_TYPE.FORGET);
            }
            // Cleared after either route, so a later back tap with no float entry goes to the
            // forget-password dialog.
            userData.fromFloat = false;
        } else if (v == confirmButton) {
            submit();
        } else if (v == pwdEyeView) {
            if (pwdVisible[0]) {
                // The text class with the visible-password variation shows the text in plain
                // form.
                pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                pwdEyeView.setImageResource(DisplayHelper.getIdentifier3("yw_icon_eye_open", "drawable"));
                pwdVisible[0] = false;
            } else {
                pwdEdit.setInputType(129);
                pwdEyeView.setImageResource(DisplayHelper.getIdentifier3("yw_icon_eye_close", "drawable"));
                pwdVisible[0] = true;
            }
        } else if (v == confirmEyeView) {
            if (confirmVisible[0]) {
                confirmEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                confirmEyeView.setImageResource(DisplayHelper.getIdentifier3("yw_icon_eye_open", "drawable"));
                confirmVisible[0] = false;
            } else {
                confirmEdit.setInputType(129);
                confirmEyeView.setImageResource(DisplayHelper.getIdentifier3("yw_icon_eye_close", "drawable"));
                confirmVisible[0] = true;
            }
        }
    }

    /**
     * 密码校验
     */
    private String checkPasswords(String pwd, String confirmPwd) {
        SdkSessionManager.onInitSuccess().getUserInfo();

        // Returns null when the pair passes, otherwise the first failing message. If only one
        // field is empty, it fails the length check below with length 0.
        if (TextUtils.isEmpty(pwd) && TextUtils.isEmpty(confirmPwd)) {
            return "密码不能为空！";
        }
        int pwd_len = pwd.length();
        int confirmPwd_len = confirmPwd.length();
        // Length is checked before equality, so "abc12" and "abc123" get the six-character
        // message, not the mismatch one.
        if (pwd_len < 6 || confirmPwd_len < 6) {
            return "密码不能低于6位字符";
        }
        try {
            if (!TextUtils.equals(pwd, confirmPwd)) {
                return "两次输入密码不一致";
            }
            // submit trims both inputs, so leading and trailing spaces never reach this check.
            if (DisplayUtils.containsSpace(pwd) || DisplayUtils.containsSpace(confirmPwd)) {
                return "密码中不能包含空格";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "密码输入错误";
        }

        return null;
    }

    /**
     * 提交新密码
     */
    private void submit() {
        // Both inputs are trimmed before validation and before being sent.
        String pwd = pwdEdit.getText().toString().trim();
        String confirmPwd = confirmEdit.getText().toString().trim();
        String warning = checkPasswords(pwd, confirmPwd);
        // Any warning stops the submit before a request is made.
        if (warning != null) {
            Toast.makeText(activity, warning, Toast.LENGTH_SHORT).show();
            return;

        }

        String userId = SdkSessionManager.onInitSuccess().getUserInfo().userId;
        DialogController.hideDelayedToast().getInstance();
        DialogController.hideDelayedToast().showDelayedToast(null);
        // From the float menu the reset targets the logged-in account; otherwise account keeps
        // whatever value it held before this dialog opened.
        if (userData.fromFloat) {
            userData.account = userData.loginBean.getAcc();
        }
        String acc = userData.account;
        GameLog.error("acc:" + acc);
        NetworkManager2.getInstance().resetPassword(activity, acc, pwd, new ResetCallback(this, pwd, acc));
    }

    /**
     * 使用新密码登录
     */
    final void signIn(String userName, String password) {
        // Both outcomes post to the main-thread handler and dismiss the current dialog first.
        NetworkManager2.getInstance().requestSignIn(activity, "util.consumer.signin", userName, password, new LoadCallback<LoginBean>() {
            @Override
            public void onSuccess2(final LoginBean user) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogController.hideDelayedToast().dismissDialog();
                        // The new login bean is stored on the shared user info before the session
                        // is told of the login success.
                        userData.loginBean = user;
                        GameLog.error("1111:" + userData.tipInfo + "," + userData.tipStatus + "," + userData.tipInfo.isTip());
                        SdkSessionManager.onInitSuccess().onLoginSuccess(user);
                    }
                });

            }

            @Override
            public void onFailure2(final int code, final String msg, final String data) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogController.hideDelayedToast().dismissDialog();
                        JSONObject jsonObject = null;
                        // A body that fails to parse leaves jsonObject null, giving an empty title
                        // and the same fallback as no body.
                        if (!TextUtils.isEmpty(data)) {
                            try {
                                jsonObject = new JSONObject(data);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String title = jsonObject != null ? jsonObject.optString("title") : "";
                            if (!TextUtils.isEmpty(title)) {
                                Map<String, Object> params = new HashMap<>();
                                params.put("title", title);
                                params.put("content", msg);
                                // Type "1" makes TipDialog's confirm report -3 to the sign-in
                                // callback and reopen the login sign dialog.
                                params.put("type", "1");
                                DialogController.hideDelayedToast().showTipDialog(activity, params);
                            } else {
                                // Without a titled tip the login sign dialog is reopened at once,
                                // and the failure code and message go straight to the sign-in
                                // callback.
                                DialogController.hideDelayedToast().showSignDialog(activity, DialogController.SIGN_TYPE.LOGIN);
                                SdkSessionManager.onInitSuccess().dispatchFailure(VeldanixCallBackManager.getSignInCallback(), code, msg);
                            }
                        } else {
                            DialogController.hideDelayedToast().showSignDialog(activity, DialogController.SIGN_TYPE.LOGIN);
                            SdkSessionManager.onInitSuccess().dispatchFailure(VeldanixCallBackManager.getSignInCallback(), code, msg);
                        }
                    }
                });

            }
        });
    }
}
