/*
 * Lets a user sign in with a phone number and an SMS verification code, and offers links to the
 * agreement texts and to the account and registration dialogs. initViews builds the views and
 * routes every tap through onClick, which validates input with checkPhone before calling
 * sendAuthCode or login. sendAuthCode starts a once-per-second Timer whose ticks go through
 * countdownHandler to updateCountdown, which derives the seconds left from lastSendTime and a
 * two-minute window. login and the code request send their results back through the inherited
 * handler: a successful login goes to the session manager, and a failed one either shows a titled
 * tip dialog or returns to the phone sign-in dialog with a failure callback. userInfo.phone is set
 * when a login fails and cleared when this dialog is dismissed.
 */
package com.veldanix.yx.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldanix.yx.callback.LoadCallback;
import com.veldanix.yx.model.bean.LoginBean;
import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.login.NetworkManager2;
import com.veldanix.yx.model.utils.DisplayHelper;
import com.veldanix.yx.model.utils.SharedPrefsWriter;
import com.veldanix.yx.model.utils.SpUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号码登录
 */
public class PhoneLoginDialog extends BaseDialog implements View.OnClickListener {
    private Activity activity;
    private EditText phoneInput, authInput;
    private Button authButton, loginButton;
    private UserInfo userInfo;
    private LinearLayout accountLayout, registerLayout;
    private ImageView agreementCheck;
    private TextView agreementText;
    /**
     * Whether the agreement box is ticked; it starts ticked, onClick flips it, and login is
     * refused while it is false.
     */
    final boolean[] agreeChecked = new boolean[]{true};
    /**
     * Each sendAuthCode call that gets past its guards stores a new Timer here; handleMessage
     * cancels the timer stored here once the window has run out.
     */
    private Timer countdownTimer;
    /**
     * Time in ms of the last code request; at its initial 0 the current clock is far beyond the
     * two-minute window, so a new request is allowed and no countdown is resumed.
     */
    public long lastSendTime = 0;

    public PhoneLoginDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    private void initViews() {
        this.setCanceledOnTouchOutside(false);
        this.setContentView(SharedPrefsWriter.getLayout(activity, "yw_dialog_phone_login"));
        String phoneInputName = "yw_et_login_phone_phone";
        phoneInput = (EditText) this.findViewById(DisplayHelper.getIdentifier3(phoneInputName, "id"));
        String authInputName = "yw_et_login_phone_auth";
        authInput = (EditText) this.findViewById(DisplayHelper.getIdentifier3(authInputName, "id"));
        String authButtonName = "yw_bt_login_phone_auth";
        authButton = (Button) this.findViewById(DisplayHelper.getIdentifier3(authButtonName, "id"));
        String agreementCheckName = "yw_iv_login_phone_checked";
        agreementCheck = (ImageView) this.findViewById(DisplayHelper.getIdentifier3(agreementCheckName, "id"));
        String agreementTextName = "yw_iv_login_phone_agreement";
        agreementText = (TextView) this.findViewById(DisplayHelper.getIdentifier3(agreementTextName, "id"));
        String loginButtonName = "yw_bt_login_phone_login";
        loginButton = (Button) this.findViewById(DisplayHelper.getIdentifier3(loginButtonName, "id"));
        String accountLayoutName = "yw_ll_login_phone_acc";
        accountLayout = (LinearLayout) this.findViewById(DisplayHelper.getIdentifier3(accountLayoutName, "id"));
        String registerLayoutName = "yw_ll_login_phone_register";
        registerLayout = (LinearLayout) this.findViewById(DisplayHelper.getIdentifier3(registerLayoutName, "id"));
        userInfo = SdkSessionManager.getInstance().getUserInfo();
        // Register mode 0 hides the registration link; any other value shows it.
        if (userInfo.registerMode == 0) {
            registerLayout.setVisibility(View.GONE);
        } else {
            registerLayout.setVisibility(View.VISIBLE);
        }
        authButton.setOnClickListener(this);
        agreementCheck.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
        registerLayout.setOnClickListener(this);
        NetworkManager2.getInstance().sendEventLog(activity, "10");
        // Each span starts where SpUtils.indexOf finds its term in the sentence and runs for the
        // term's length, so 用户协议 covers 4 characters and 隐私保护政策 covers 6; the search and the
        // SpannableString use the same literal sentence, so the positions line up.
        int userAgreementIndex = SpUtils.indexOf("我已阅读并同意《用户协议》《隐私保护政策》和《儿童隐私保护政策》", "用户协议");
        int userPrivacyIndex = SpUtils.indexOf("我已阅读并同意《用户协议》《隐私保护政策》和《儿童隐私保护政策》", "隐私保护政策");
        int userChildPrivacyIndex = SpUtils.indexOf("我已阅读并同意《用户协议》《隐私保护政策》和《儿童隐私保护政策》", "儿童隐私保护政策");
        SpannableString spannableString = new SpannableString("我已阅读并同意《用户协议》《隐私保护政策》和《儿童隐私保护政策》");
        spannableString.setSpan(new AgreementSpan(DialogController.WEB_TYPE.USER_AGREEMENT, "2"), userAgreementIndex, userAgreementIndex + "用户协议".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AgreementSpan(DialogController.WEB_TYPE.USER_YINSI, "2"), userPrivacyIndex, userPrivacyIndex + "隐私保护政策".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AgreementSpan(DialogController.WEB_TYPE.USER_ERTONGYINSI, "2"), userChildPrivacyIndex, userChildPrivacyIndex + "儿童隐私保护政策".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setText(spannableString);
        // LinkMovementMethod is what makes a TextView deliver taps to clickable spans inside its
        // text.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        // Resumes the countdown display only if a code was sent within the last two minutes; with
        // lastSendTime still 0 the guard in sendAuthCode returns at once.
        sendAuthCode(null, true);
        // Dismissal blanks the phone kept in the shared user info, including a value written there
        // by a failed login.
        this.setOnDismissListener(new OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                SdkSessionManager.getInstance().getUserInfo().phone = "";
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * Created with the looper of the thread that constructs the dialog, so ticks sent from the
     * Timer thread are handled there and can update the button.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Seconds left in the 120000 ms window: a code sent 30000 ms ago gives (120000
                    // - 30000) / 1000 = 90, shown as 90秒内有效; integer division truncates, so 500 ms
                    // left gives 0 and re-enables the button.
                    int lastTime = (int) ((lastSendTime + 2 * 60 * 1000 - System.currentTimeMillis()) / 1000);
                    updateCountdown(lastTime);
                    // At zero or below the button has already been reset by updateCountdown, and
                    // cancelling the timer stops further ticks.
                    if (lastTime <= 0) {
                        if (countdownTimer != null) {
                            countdownTimer.cancel();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * A positive count disables the code button and shows the remaining seconds; zero or less
     * restores the request label and enables the button.
     */
    private void updateCountdown(int time) {
        if (time > 0) {
            authButton.setText(time + "秒内有效");
            authButton.setEnabled(false);
        } else {
            authButton.setText("获取验证码");
            authButton.setEnabled(true);
        }
    }

    /**
     * With isCountDown true it only redisplays a countdown still inside the window; with false it
     * requests a new code for phone, refusing while the previous request is under two minutes old.
     * Once past these guards, a fresh Timer ticks every 1000 ms starting immediately.
     */
    private void sendAuthCode(String phone, boolean isCountDown) {
        long currentTimeMillis = System.currentTimeMillis();
        if (isCountDown) {
            // resume a running countdown only
            if (currentTimeMillis - lastSendTime > 2 * 60 * 1000) return;
        } else {
            // A second request within 120000 ms of the last is dropped without a message.
            if (currentTimeMillis - lastSendTime <= 2 * 60 * 1000) return;
            // The send time is recorded before the request, so the countdown runs and repeat taps
            // are blocked whether or not the request succeeds.
            lastSendTime = currentTimeMillis;
            NetworkManager2.getInstance().requestAuthCode(activity, phone, new LoadCallback<Integer>() {
                @Override
                public void onFailure2(final int code, final String msg, final String data) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Re-enables the button and shows the server message as a toast.
                            authButton.setEnabled(true);
                            showToast(msg);
                        }
                    });
                }

                @Override
                public void onSuccess2(Integer result) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showToast("验证码已发送");
                        }
                    });
                }
            });
        }
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                countdownHandler.sendEmptyMessage(1);
            }
        }, 0, 1000);
    }

    /**
     * Returns null for a valid number, otherwise an error text: for empty input, or for anything
     * other than 11 digits that start with 1 followed by 2 to 9. For example 13812345678 passes,
     * while 10812345678 and 1381234567 fail.
     */
    private String checkPhone(String phone) {
        String str = null;
        if (TextUtils.isEmpty(phone)) {
            return "error：手机号为空！";
        }
        boolean wrongLength = 11 != phone.length();
        // invalid becomes 1 when the pattern does not match or the length is not 11.
        int invalid = phone.matches("[1][23456789]\\d{9}") ? 0 : 1;
        invalid |= wrongLength ? 1 : 0;
        if (invalid != 0) {
            str = "error: 手机号码格式错误!";
        }
        return str;
    }

    private boolean isPhoneEmpty() {
        String phone = this.phoneInput.getText().toString().trim();
        return TextUtils.isEmpty(phone);
    }

    /**
     * Checks the phone, then the code, showing a toast and stopping at the first problem; only
     * when both are valid is the code saved to the user info and the phone login sent.
     */
    private void login() {
        String phone = this.phoneInput.getText().toString().trim();
        String code = this.authInput.getText().toString().trim();
        String error = this.checkPhone(phone);
        if (null != error) {
            this.showToast(error);
        } else {
            boolean codeEmpty = TextUtils.isEmpty(code);
            if (codeEmpty) {
                this.showToast("验证码不能为空");
            } else {
                SdkSessionManager.getInstance().getUserInfo().authCode = code;
                // Other dialogs are cleared and a progress toast is shown before the request; each
                // callback later dismisses the controller's current dialog.
                DialogController.getInstance().clearDialogs();
                DialogController.getInstance().showDelayedToast(null);
                NetworkManager2.getInstance().loginWithPhone(this.activity, phone, code, new LoadCallback<LoginBean>() {
                    @Override
                    public void onFailure2(final int errorCode, final String msg, final String data) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                DialogController.getInstance().dismissDialog();
                                // The trimmed phone is kept in the shared user info before any
                                // follow-up dialog is shown.
                                SdkSessionManager.getInstance().getUserInfo().phone = phoneInput.getText().toString().trim();
                                // Same routing as a failed token login: a non-empty title in the
                                // JSON data shows a type-3 tip dialog and returns without
                                // dispatching a failure; empty data, a missing title or bad JSON
                                // reopens the phone sign-in dialog and reports errorCode and msg.
                                if (!TextUtils.isEmpty(data)) {
                                    try {
                                        String title = new JSONObject(data).optString("title");
                                        if (!TextUtils.isEmpty(title)) {
                                            Map<String, Object> dataMap = new HashMap<>();
                                            dataMap.put("title", title);
                                            dataMap.put("content", msg);
                                            dataMap.put("type", "3");
                                            DialogController.getInstance().showTipDialog(activity, dataMap);
                                            return;
                                        }
                                        DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.REG_PHONE);
                                        SdkSessionManager.getInstance().dispatchFailure(VeldanixCallBackManager.getSignInCallback(), errorCode, msg);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.REG_PHONE);
                                        SdkSessionManager.getInstance().dispatchFailure(VeldanixCallBackManager.getSignInCallback(), errorCode, msg);
                                    }
                                    return;
                                }
                                DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.REG_PHONE);
                                SdkSessionManager.getInstance().dispatchFailure(VeldanixCallBackManager.getSignInCallback(), errorCode, msg);
                            }
                        });
                    }

                    @Override
                    public void onSuccess2(final LoginBean loginBean) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                DialogController.getInstance().dismissDialog();
                                // Hands the login result to the session manager after the progress
                                // dialog is dismissed.
                                SdkSessionManager.getInstance().onLoginSuccess(loginBean);
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View view) {
        String errMsg;
        if (view == this.authButton) {
            if (!this.isPhoneEmpty()) {
                String phone = this.phoneInput.getText().toString().trim();
                String error = this.checkPhone(phone);
                if (null != error) {
                    Toast.makeText(this.activity, error, 0).show();
                } else {
                    this.sendAuthCode(phone, false);
                }
            } else {
                errMsg = "输入不能为空!";
                Toast.makeText(this.activity, errMsg, 0).show();
            }
        } else if (view == this.loginButton) {
            if (agreeChecked[0]) {
                this.login();
            } else {
                errMsg = "必须同意协议";
                Toast.makeText(this.activity, errMsg, 0).show();
            }
        } else if (view == this.agreementCheck) {
            // The flag and the checkbox drawable change together on each tap.
            if (agreeChecked[0]) {
                agreementCheck.setImageResource(DisplayHelper.getIdentifier3("yw_login_user_default", "drawable"));
                agreeChecked[0] = false;
            } else {
                agreementCheck.setImageResource(DisplayHelper.getIdentifier3("yw_login_user_selected", "drawable"));
                agreeChecked[0] = true;
            }
        } else if (view == this.accountLayout) {
            // Opens the account-and-password sign-in dialog.
            DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.LOGIN);
        } else if (view == this.registerLayout) {
            // Opens the registration dialog.
            DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.REG);
        }
    }
}
