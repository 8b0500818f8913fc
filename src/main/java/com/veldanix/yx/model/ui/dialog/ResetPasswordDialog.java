/*
 * Lets the signed-in user set a new password, typed twice in two fields whose masking is toggled
 * by eye icons, and checks the pair with validatePassword before calling
 * NetworkManager2.updatePassword. The session's fromFloat flag decides both where the back link
 * leads and what happens after a successful reset. In the float flow the account list is saved
 * with the new password, the stored token and mobile are cleared and the session is signed out.
 * Otherwise autoLogin signs in with the new credentials. Network results arrive in callbacks that
 * post their UI work through the inherited handler, and fromFloat is reset to false once each path
 * completes.
 */
package com.veldanix.yx.model.ui.dialog;

import android.annotation.SuppressLint;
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

import com.veldanix.yx.model.bean.LoginBean;
import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.callback2.ResultCallback;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.log.GameLog;
import com.veldanix.yx.model.login.NetworkManager2;
import com.veldanix.yx.model.ui.BaseDialog;
import com.veldanix.yx.model.utils.CommonUtils;
import com.veldanix.yx.model.utils.DisplayUtils;
import com.veldanix.yx.model.utils.ResourceHelper;
import com.veldanix.yx.model.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Session object fetched once at construction; onClick and submitNewPassword read fromFloat
     * and account through this reference, while the network callbacks fetch the session again.
     */
    private UserInfo userInfo;
    private Activity activity;
    private TextView backView;
    private EditText newPassEdit;
    private EditText confirmPassEdit;
    private Button confirmButton;
    private ImageView newPassEyeView;
    private ImageView confirmEyeView;
    /**
     * Single-element arrays hold each eye toggle's state; true means the field is masked, matching
     * the password input type initViews sets, so the first tap reveals the text.
     */
    final boolean[] newPassVisible = {true};
    final boolean[] confirmVisible = {true};

    public ResetPasswordDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        this.userInfo = SdkSessionManager.getInstance().getSession();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * Views are looked up by resource names at runtime, so if a name is missing from the layout,
     * findViewById yields null and the listener calls below throw.
     */
    private void initViews() {
        // 设置屏幕外部不可取消
        setCanceledOnTouchOutside(false);
        //设置内容
        setContentView(ResourceHelper.getLayoutId(activity,"yw_dialog_newpass"));

        backView = findViewById(DisplayUtils.getIdentifier("yw_tv_new_pass_back", "id"));
        newPassEdit = findViewById(DisplayUtils.getIdentifier("yw_et_new_pass_new_pass", "id"));
        confirmPassEdit = findViewById(DisplayUtils.getIdentifier("yw_et_new_pass_new_pass_ag", "id"));
        confirmButton = findViewById(DisplayUtils.getIdentifier("yw_bt_new_pass_confirm", "id"));
        newPassEyeView = findViewById(DisplayUtils.getIdentifier("yw_iv_new_pass_eye1", "id"));
        confirmEyeView = findViewById(DisplayUtils.getIdentifier("yw_iv_new_pass_eye2", "id"));
        confirmButton.setOnClickListener(this);
        newPassEyeView.setOnClickListener(this);
        confirmEyeView.setOnClickListener(this);
        backView.setOnClickListener(this);
        // TYPE_CLASS_TEXT combined with the password variation masks the input; the eye handlers
        // in onClick swap only the variation, between this and VISIBLE_PASSWORD.
        confirmPassEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        newPassEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        // Dispatch is by identity of the clicked view, so only the four views registered in
        // initViews trigger anything.
        if (v == backView) {
            // Back from the float flow reopens the float dialog on its ACC page, otherwise the
            // FORGET dialog; fromFloat is cleared afterwards so a later reset is not treated as
            // coming from the float.
            if (userInfo.fromFloat){
                DialogController.getInstance().showFloatDialog(activity, DialogController.FLOAT_DIALOG_TYPE.ACC,null);
            }else {
                DialogController.getInstance().showDialog(activity, DialogController.DIALOG_TYPE.FORGET);
            }
            userInfo.fromFloat = false;
        }else if (v == confirmButton){
            submitNewPassword();

        } else if (v == newPassEyeView) {
            // Each tap flips the state: when masked it switches to visible text with the open-eye
            // icon and stores false, otherwise it masks again with the closed-eye icon and stores
            // true.
            if (newPassVisible[0]) {
                newPassEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                newPassEyeView.setImageResource(DisplayUtils.getIdentifier("yw_icon_eye_open", "drawable"));
                newPassVisible[0] = false;
            } else {
                newPassEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                newPassEyeView.setImageResource(DisplayUtils.getIdentifier("yw_icon_eye_close", "drawable"));
                newPassVisible[0] = true;
            }
        } else if (v == confirmEyeView) {
            if (confirmVisible[0]) {
                confirmPassEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                confirmEyeView.setImageResource(DisplayUtils.getIdentifier("yw_icon_eye_open", "drawable"));
                confirmVisible[0] = false;
            } else {
                confirmPassEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                confirmEyeView.setImageResource(DisplayUtils.getIdentifier("yw_icon_eye_close", "drawable"));
                confirmVisible[0] = true;
            }
        }
    }

    private void submitNewPassword() {
        // Both values are trimmed before validation, so leading and trailing spaces are dropped
        // and only inner spaces can trigger the space rule in validatePassword.
        String newPass = newPassEdit.getText().toString().trim();
        String confirmPass = confirmPassEdit.getText().toString().trim();

        // validatePassword returns null when the pair is acceptable; otherwise its message is
        // toasted and the dialog stays open for correction.
        String error = validatePassword(newPass, confirmPass);
        if (error != null) {
            Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
        } else {
            String accountName = SdkSessionManager.getInstance().getSession().account;
            // The dialog is closed and a waiting toast is shown before the request, so on error
            // the RESET dialog is shown again to let the user retry.
            DialogController.getInstance().dismissDialog();
            DialogController.getInstance().showDelayedToast(null);
            // In the float flow the account to update is taken from the current login bean;
            // otherwise the account already held by the session is used.
            if (userInfo.fromFloat){
                userInfo.account = userInfo.loginBean.getAcc();
            }
            String account = userInfo.account;
            GameLog.error("acc:"+account);
            NetworkManager2.getInstance().updatePassword(activity, account, newPass, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void data) {
                    // This local shadows the field with a fresh read of the session; the new
                    // password is stored on it before the UI work is posted.
                    UserInfo userInfo = SdkSessionManager.getInstance().getSession();
                    userInfo.password = newPass;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Float flow: the account is saved with its new password, the session
                            // is signed out and the stored token and mobile are blanked, so the
                            // user must sign in again; the other flow signs in automatically with
                            // the new credentials.
                            if (userInfo.fromFloat) {
                                showToast("\u91cd\u7f6e\u6210\u529f");
                                DialogController.getInstance().hideDelayedToast();
                                DialogController.getInstance().dismissDialog();
                                CommonUtils.saveAccount(activity, userInfo.accountList,account, newPass);
                                // The last element of accountList becomes the current account,
                                // e.g. index 2 for a list of three; the emptiness check avoids
                                // get(-1) on an empty list.
                                if (!userInfo.accountList.isEmpty()) {
                                    userInfo.currentAccount = userInfo.accountList.get(userInfo.accountList.size() - 1);
                                }
                                CommonUtils.saveString(activity, "token", "");
                                CommonUtils.saveString(activity, "mobile", "");
                                SdkSessionManager.getInstance().signOut();
                            } else {
                                showToast("\u91cd\u7f6e\u6210\u529f\uff0c\u6b63\u5728\u4e3a\u60a8\u81ea\u52a8\u767b\u5f55\u4e2d");
                                DialogController.getInstance().hideDelayedToast();
                                DialogController.getInstance().showDelayedToast("\u767b\u5f55\u4e2d...");
                                autoLogin(account, newPass);
                            }
                            userInfo.fromFloat = false;
                        }
                    });
                }

                @Override
                public void onError(int errorCode, String message, String originalBody) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the waiting toast is hidden, the server's message is
                            // toasted and the RESET dialog is reopened so the user can enter a
                            // password again.
                            DialogController.getInstance().hideDelayedToast();
                            showToast(message);
                            DialogController.getInstance().showDialog(activity, DialogController.DIALOG_TYPE.RESET);
                        }
                    });
                }
            });
        }
    }

    private void autoLogin(String account, String password) {
        // Signs in with the account and the new password; on success the returned LoginBean is
        // stored on the session and handed to onLoginSuccess on the handler.
        NetworkManager2.getInstance().login(activity, "util.consumer.signin", account, password, new ResultCallback<LoginBean>() {
            @Override
            public void onSuccess(LoginBean account) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogController.getInstance().hideDelayedToast();
                        userInfo.loginBean = account;
                        GameLog.error("1111:"+userInfo.currentAccount+","+userInfo.loginState+","+userInfo.currentAccount.isTip());
                        SdkSessionManager.getInstance().onLoginSuccess(account);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message, String originalBody) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogController.getInstance().hideDelayedToast();
                        // An error body that parses as JSON and has a non-empty "title" opens a
                        // tip dialog of type "1", whose confirm button dispatches the sign-in
                        // failure and reopens LOGIN. An empty body, unparseable JSON (jsonObject
                        // stays null, so title is "") or a missing title instead shows LOGIN at
                        // once and dispatches the server's error code.
                        if (!TextUtils.isEmpty(originalBody)){
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(originalBody);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String title = jsonObject != null ? jsonObject.optString("title") : "";
                            if(!TextUtils.isEmpty(title)){
                                Map<String, Object> objectMap = new HashMap<>();
                                objectMap.put("title", title);
                                objectMap.put("content", message);
                                objectMap.put("type", "1");
                                DialogController.getInstance().showTipDialog(activity, objectMap);
                            }else {
                                DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.LOGIN);
                                SdkSessionManager.getInstance().dispatchFailure(VeldanixCallBackManager.getSignInCallback(), errorCode, message);
                            }
                        }else {
                            DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.LOGIN);
                            SdkSessionManager.getInstance().dispatchFailure(VeldanixCallBackManager.getSignInCallback(), errorCode, message);
                        }
                    }
                });
            }
        });
    }

    /**
     * Rules are checked in order and the first failing one wins, e.g. "" and "" gives the empty
     * message; "abc" and "abcdef" the length message; "abcdef" and "abcdeg" the mismatch message;
     * "abc def" twice the space message. If only one field is empty, the first test is false but
     * its length 0 fails the six-character rule.
     */
    private String validatePassword(String newPass, String confirmPass) {
        UserInfo userInfo = SdkSessionManager.getInstance().getSession();
        if (TextUtils.isEmpty(newPass) && TextUtils.isEmpty(confirmPass)) {
            return "\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a\uff01";
        } else if (newPass.length() < 6 || confirmPass.length() < 6) {
            return "\u5bc6\u7801\u4e0d\u80fd\u4f4e\u4e8e6\u4f4d\u5b57\u7b26";
        } else if (!TextUtils.equals(newPass, confirmPass)) {
            return "\u4e24\u6b21\u8f93\u5165\u5bc6\u7801\u4e0d\u4e00\u81f4";
        } else {
            try {
                if (StringUtils.containsSpace(newPass) || StringUtils.containsSpace(confirmPass)) {
                    return "\u5bc6\u7801\u4e2d\u4e0d\u80fd\u5305\u542b\u7a7a\u683c";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "\u5bc6\u7801\u8f93\u5165\u9519\u8bef";
            }
        }
        return null;
    }
}
