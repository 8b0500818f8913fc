/*
 * Shows the quick account-registration dialog, prefilled either with the pair kept in
 * userInfo.realName and idNumber or with values from SdkUtils.randomDigits10 and randomDigits6. On
 * register, validateRegister checks the fields, the pair is stored in userInfo, the dialog closes
 * behind a tip and ApiClient.register runs with a RegisterCallback. That callback posts back
 * through handler: success leads to registerAccount, which signs in and then either hands the
 * session to PayCentreManager or shows the TIP dialog, and failure leads to RegisterResultTask.
 * Other controls switch to phone registration or account login and toggle password masking and the
 * agreement box.
 */
package com.veldanix.pay.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldanix.pay.model.api.ApiClient;
import com.veldanix.pay.model.bean.SessionState;
import com.veldanix.pay.model.bean.UserData;
import com.veldanix.pay.model.centre.DialogController;
import com.veldanix.pay.model.centre.PayCentreManager;
import com.veldanix.pay.model.utils.DisplayUtil;
import com.veldanix.pay.model.utils.HexUtil;
import com.veldanix.pay.model.utils.SdkUtils;
import com.veldanix.pay.callback.StatusCallback;
import com.veldanix.pay.result.CallbackRegistry;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快速注册界面
 */
public class RegisterDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Fetched when the dialog object is built; in this class its realName and idNumber hold the
     * account and password to prefill.
     */
    UserData userInfo = PayCentreManager.getInstance().getBaseInfo();
    /**
     * The account and password that fillSavedAccount last put into the fields.
     */
    String savedAccount = "";
    String savedPassword = "";
    /**
     * Starts at true, so the agreement counts as accepted until the check icon is tapped.
     */
    final boolean[] agreementChecked = new boolean[]{true};
    final boolean[] passwordHidden = new boolean[]{true};
    private EditText accountInput;
    private EditText passwordInput;
    private Button registerButton;
    private TextView agreementView;
    private ImageView checkedView;
    private ImageView eyeView;
    private LinearLayout phoneLayout;
    private LinearLayout accountLayout;

    Activity activity;

    public RegisterDialog(Activity activity) {
        super(activity);
        this.activity = activity;

    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // The layout is set before the lookups below, which would return null otherwise.
        setContentView(DisplayUtil.getResourceId("yw_dialog_register", "layout"));
        setCanceledOnTouchOutside(false);
        accountInput = findViewById(DisplayUtil.getResourceId("yw_et_register_acc", "id"));
        passwordInput = findViewById(DisplayUtil.getResourceId("yw_et_register_pass", "id"));
        checkedView = findViewById(DisplayUtil.getResourceId("yw_iv_register_checked", "id"));
        agreementView = findViewById(DisplayUtil.getResourceId("yw_tv_register_agreement", "id"));
        eyeView = findViewById(DisplayUtil.getResourceId("yw_iv_register_eye", "id"));
        phoneLayout = findViewById(DisplayUtil.getResourceId("yw_ll_register_phone", "id"));
        accountLayout = findViewById(DisplayUtil.getResourceId("yw_ll_register_acc", "id"));
        registerButton = findViewById(DisplayUtil.getResourceId("yw_bt_register_register", "id"));
        // Starts masked, matching passwordHidden being true.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        //监听事件
        phoneLayout.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
        eyeView.setOnClickListener(this);
        checkedView.setOnClickListener(this);
        agreementView.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        fillSavedAccount();
    }

    /**
     * Returns the first failing rule's message, or null when every rule passes; onClick treats
     * null as valid.
     */
    private String validateRegister(final String username, final String password) {
        String err = null;
        do {
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                err = "账号或密码都不能为空！";
                break;
            }
            // Account and password must each be 6 to 12 characters inclusive: "abc123" (6) passes,
            // "abcdefghijklm" (13) fails.
            if (username.length() < 6 || username.length() > 12) {
                err = "账号应为6–12个字母,数字";
                break;
            }
            if (password.length() < 6 || password.length() > 12) {
                err = "密码应为6~12位字母、数字";
                break;
            }
            // The values compared here are already trimmed by onClick.
            if (password.equals(username)) {
                err = "账号和密码不能一样！";
                break;
            }
            // Any exception from the HexUtil checks becomes a general input-error message instead
            // of reaching onClick.
            try {
                if (HexUtil.isNotBomPrefixed(username) || HexUtil.isNotBomPrefixed(password)) {
                    err = "账号密码中不能包含中文";
                    break;
                }
                if (HexUtil.containsSpace(username) || HexUtil.containsSpace(password)) {
                    err = "账号或密码中不能包含空格";
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                err = "账号密码输入错误";
                break;
            }
        } while (false);
        return err;
    }

    /**
     * 注册成功后用账号密码登录
     */
    final void registerAccount(final String username, final String password) {
        // Reached through LoginAfterRegisterTask once registration succeeds; it follows the same
        // steps as the login in AccountLoginDialog.
        ApiClient.getInstance().login(activity, "util.consumer.signin", username, password, new StatusCallback<SessionState>() {
            @Override
            public void onError(final int code, final String message, final String json) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogController.getInstance().dismissTipDelayed();
                        JSONObject jobj = null;
                        try {
                            jobj = new JSONObject(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A non-empty title in the JSON error body shows an overlay of type "1";
                        // otherwise, including unparsable JSON, the login dialog reopens and the
                        // order callback gets the code and message.
                        String title = jobj == null ? "" : jobj.optString("title");
                        if (!TextUtils.isEmpty(title)) {
                            //显示弹框
                            Map<String, Object> data = new HashMap<>();
                            data.put("title", title);
                            data.put("content", message);
                            data.put("type", "1");
                            DialogController.getInstance().showOverlayDialog(data);
                        } else {
                            DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.LOGIN);
                            PayCentreManager.getInstance().notifyFailure(CallbackRegistry.getOrderCallback(), code, message);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(final SessionState session) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogController.getInstance().dismissTipDelayed();
                        userInfo.sessionState = session;
                        // handlePaySuccess runs only with a current login and either adult set or
                        // isTip() false; otherwise the TIP dialog is shown.
                        if (userInfo.currentLogin != null && (userInfo.adult || !userInfo.currentLogin.isTip())) {
                            PayCentreManager.getInstance().handlePaySuccess(session);
                        } else {
                            DialogController.getInstance().showDialog(activity, DialogController.DIALOG_TYPE.TIP);
                        }
                    }
                });
            }
        });
    }

    /**
     * If either stored value is empty both are replaced, so a stored account is never paired with
     * a generated password.
     */
    private void fillSavedAccount() {
        savedAccount = userInfo.realName;
        savedPassword = userInfo.idNumber;
        if (TextUtils.isEmpty(savedAccount) || TextUtils.isEmpty(savedPassword)) {
            savedAccount = SdkUtils.randomDigits10();
            savedPassword = SdkUtils.randomDigits6();
        }
        accountInput.setText(savedAccount);
        passwordInput.setText(savedPassword);
    }

    @Override
    public void onClick(View view) {
        // Both fields are read and trimmed on every tap, whichever view was tapped.
        String username = accountInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        // Every tap resets realName to the prefilled account, so only a successful register below
        // replaces it with the typed one.
        userInfo.realName = savedAccount;
        if (registerButton == view) {//注册
            if (!agreementChecked[0]) {
                Toast.makeText(RegisterDialog.this.activity, "必须同意协议", Toast.LENGTH_SHORT).show();
                return;
            }
            String err = validateRegister(username, password);
            if (err != null) {
                Toast.makeText(RegisterDialog.this.activity, err, Toast.LENGTH_SHORT).show();
            } else {
                SdkUtils.saveScreenshot(activity);
                // The typed pair is stored before the request, so a later fillSavedAccount
                // prefills it again.
                userInfo.realName = username;
                userInfo.idNumber = password;
                // The dialog closes and the tip shows before the request; RegisterResultTask
                // reopens the register dialog on failure.
                DialogController.getInstance().dismissDialog();
                DialogController.getInstance().showTip("注册中...");
                // The callback carries this dialog and the submitted pair, so the follow-up login
                // uses exactly what was registered.
                ApiClient.getInstance().register(RegisterDialog.this.activity, username, password, new RegisterCallback(RegisterDialog.this,username,password));
            }
        } else if (view == phoneLayout) { //手机注册
            new SdkUtils().requestPermissions();
            DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.REG_PHONE);
        } else if (view == accountLayout) { //返回账号登录
            // Clearing the stored pair makes the next fillSavedAccount generate fresh values
            // instead of reusing these.
            userInfo.realName = "";
            userInfo.idNumber = "";
            DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.LOGIN);
        } else if (view == eyeView) { //明文密码
            if (passwordHidden[0]) {
                // Showing and hiding both keep the text class and switch the password
                // variation.
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                eyeView.setImageResource(DisplayUtil.getResourceId("yw_icon_eye_open", "drawable"));
                passwordHidden[0] = false;
            } else {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                eyeView.setImageResource(DisplayUtil.getResourceId("yw_icon_eye_close", "drawable"));
                passwordHidden[0] = true;
            }
        } else if (view == checkedView) { //同意协议
            if (agreementChecked[0]) {
                checkedView.setImageResource(DisplayUtil.getResourceId("yw_login_user_default", "drawable"));
                agreementChecked[0] = false;
            } else {
                checkedView.setImageResource(DisplayUtil.getResourceId("yw_login_user_selected", "drawable"));
                agreementChecked[0] = true;
            }
        } else if (view == agreementView) { //用户协议
            // Passes "4" where the login dialog passes "3" for the same agreement page.
            DialogController.getInstance().showWebDialog(activity, DialogController.WEB_TYPE.USER_AGREEMENT, "4");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        fillSavedAccount();
    }
}
