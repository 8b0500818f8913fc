/*
 * Lets a user reset a password by requesting an SMS verification code for a phone number, then
 * submitting account, phone and code. Views are bound in initViews from onCreate. The auth button
 * validates the phone and calls requestAuthCode, which allows one send per 120 seconds via
 * lastSendTime and starts a Timer ticking countdownHandler every second to refresh the button
 * label. The send button calls submitForgetPassword, whose callbacks post to uiHandler and open
 * the RESET or FORGET dialog through DialogController. SdkSessionManager's UserInfo is read for
 * prefilling and link visibility, and is written on submit and on dismiss.
 */
package com.veldanix.yx.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veldanix.yx.callback.LoadCallback;
import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.login.NetworkManager2;
import com.veldanix.yx.model.utils.DisplayHelper;
import com.veldanix.yx.model.utils.SharedPrefsWriter;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Forget password dialog
 */
public class ForgetPasswordDialog extends BaseDialog implements View.OnClickListener {

    private Activity activity;

    private EditText phoneInput;
    private EditText accountInput;
    private EditText authCodeInput;
    private TextView backText;
    private TextView otherWaysText;
    private Button authButton;
    private Button sendButton;
    /**
     * Replaced on each send or resumed countdown, and cancelled by countdownHandler once the
     * countdown reaches zero or when the dialog is dismissed.
     */
    private Timer countdownTimer;
    private Dialog pendingDialog;

    public ForgetPasswordDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    private void initViews() {
        setCanceledOnTouchOutside(false);
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(SharedPrefsWriter.getLayoutId(activity, "yw_dialog_forgetpass"));

        backText = (TextView) findViewById(DisplayHelper.getIdentifier3("yw_tv_forget_back", "id"));
        phoneInput = (EditText) findViewById(DisplayHelper.getIdentifier3("yw_et_forget_phone", "id"));
        accountInput = (EditText) findViewById(DisplayHelper.getIdentifier3("yw_et_forget_acc", "id"));
        authCodeInput = (EditText) findViewById(DisplayHelper.getIdentifier3("yw_et_forget_auth", "id"));
        authButton = (Button) findViewById(DisplayHelper.getIdentifier3("yw_bt_forget_auth", "id"));
        sendButton = (Button) findViewById(DisplayHelper.getIdentifier3("yw_bt_forget_send", "id"));
        otherWaysText = (TextView) findViewById(DisplayHelper.getIdentifier3("yw_et_forget_other", "id"));

        authButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        backText.setOnClickListener(this);

        SpannableStringBuilder spannable = new SpannableStringBuilder("未绑定手机，可通过其他方式找回密码");
        // Characters 9 to 16 form the trailing "其他方式找回密码" phrase, so only that part is clickable.
        // Clicks reach the span only because LinkMovementMethod is set on the TextView.
        spannable.setSpan(new OtherWaysSpan(), 9, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        otherWaysText.setMovementMethod(LinkMovementMethod.getInstance());
        otherWaysText.setText(spannable);
        // The link is shown only when the session user has a non-null, non-empty otherWayList.
        if (SdkSessionManager.getInstance().getUserInfo().otherWayList == null || SdkSessionManager.getInstance().getUserInfo().otherWayList.size() <= 0) {
            otherWaysText.setVisibility(View.GONE);
        } else {
            otherWaysText.setVisibility(View.VISIBLE);
        }

        // Both the account and phone fields are prefilled with the same forgetAccount value when
        // one was handed over in the session.
        if (!TextUtils.isEmpty(SdkSessionManager.getInstance().getUserInfo().forgetAccount)) {
            accountInput.setText(SdkSessionManager.getInstance().getUserInfo().forgetAccount);
            phoneInput.setText(SdkSessionManager.getInstance().getUserInfo().forgetAccount);
        }

        // In countdown-only mode nothing is sent. A timer starts only if lastSendTime lies within
        // the last 120 seconds, so with its initial value of 0 nothing is scheduled.
        requestAuthCode(null, true);

        setCancelable(false);
        // Cancelling the timer stops ticks after the dialog closes. Clearing forgetAccount keeps
        // the next dialog instance from being prefilled with it.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                }
                SdkSessionManager.getInstance().getUserInfo().forgetAccount = "";
            }
        });
    }

    /**
     * Milliseconds since the epoch when the last send was started; the 120-second window and the
     * countdown are both measured from it.
     */
    public long lastSendTime = 0;//获取验证码的时间

    /**
     * A positive value shows the remaining seconds and disables the button. Zero or a negative
     * value restores the request label and re-enables it.
     */
    private void updateAuthButton(int countdown) {
        if (countdown > 0) {
            authButton.setText(countdown + "秒内有效");
            authButton.setEnabled(false);
        } else {
            authButton.setText("获取验证码");
            authButton.setEnabled(true);
        }
    }

    /**
     * With onlyCountdown true it only resumes the visual countdown. Otherwise it sends a code to
     * phone, unless one was sent within the last 120 seconds, and starts a fresh countdown.
     */
    private void requestAuthCode(String phone, boolean onlyCountdown) {
        long millis = System.currentTimeMillis();
        if (onlyCountdown) {
            if (millis - lastSendTime <= 1000 * 120) {
                countdownTimer = new Timer();
                countdownTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        countdownHandler.sendEmptyMessage(1);
                    }
                }, 0, 1000);
            }
            return;
        }

        // A second request inside the 120000 ms window returns silently. lastSendTime is updated
        // before the network call, so the window starts even if the send later fails.
        if (millis - lastSendTime <= 1000 * 120) {
            return;
        }
        lastSendTime = millis;
        NetworkManager2.getInstance().sendAuthCode(activity, phone, new LoadCallback<Integer>() {
            @Override
            public void onSuccess2(Integer data) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast("验证码已发送");
                    }
                });
            }

            @Override
            public void onFailure2(int code, final String msg, String body) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Re-enables the button so the user can react to the failure message; the
                        // next timer tick recomputes its state from lastSendTime.
                        authButton.setEnabled(true);
                        showToast(msg);
                    }
                });
            }
        });

        // Zero delay makes the first tick fire at once, so the button shows "120秒内有效" and is
        // disabled right away.
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                countdownHandler.sendEmptyMessage(1);
            }
        }, 0, 1000);
    }

    /**
     * Returns null for a valid number, otherwise an error text to show. For example, "13812345678"
     * passes: it is 11 characters, starts with 1, then a digit 2 to 9, then nine digits.
     * "10812345678" fails the regex.
     */
    private String checkPhoneFormat(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return "error：手机号为空！";
        }
        boolean lengthInvalid = 11 != phone.length();
        String phoneRegex = "[1][23456789]\\d{9}";
        boolean formatInvalid = !phone.matches(phoneRegex) | lengthInvalid;
        if (formatInvalid) {
            return "error: 手机号码格式错误!";
        }
        return null;
    }

    /**
     * True when either the account or the phone field is blank after trimming; the code field is
     * not checked here.
     */
    private boolean isInputEmpty() {
        String account = accountInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(phone))
            return true;
        return false;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the dialog. Ticks
     * posted from the Timer thread therefore run there and may touch the button.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 1) {
                long millis = System.currentTimeMillis();
                // remaining = lastSendTime + 120000 - now. Example: 45500 ms after sending, diff
                // is 74500 and integer division gives 74. At 119500 ms, diff is 500, giving 0,
                // which re-enables the button and cancels the timer.
                long diff = (120 * 1000 - millis) + lastSendTime;
                int countdown = (int) (diff / 1000);
                updateAuthButton(countdown);
                if (countdown <= 0 && countdownTimer != null) {
                    countdownTimer.cancel();
                }
            }
        }
    };

    private void submitForgetPassword() {
        final String account = accountInput.getText().toString().trim();
        final String phone = phoneInput.getText().toString().trim();
        String authCode = authCodeInput.getText().toString().trim();

        // All three fields, including the verification code, must be non-empty after trimming
        // before anything is sent.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(authCode)) {
            Toast.makeText(activity, "输入不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }

        UserInfo userInfo = SdkSessionManager.getInstance().getUserInfo();
        // The session account fields are overwritten before the request, so they hold the entered
        // account even if the reset fails.
        userInfo.lastAccount = account;
        userInfo.account = account;

        DialogController.getInstance().showLoading();
        DialogController.getInstance().showDelayedToast(null);

        NetworkManager2.getInstance().forgetPassword(activity, account, phone, authCode, new LoadCallback<Void>() {
            @Override
            public void onSuccess2(Void data) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The phone is stored in the session for the RESET dialog, which is opened
                        // next.
                        SdkSessionManager.getInstance().getUserInfo().resetPhone = phone;
                        DialogController.getInstance().dismissDialog();
                        DialogController.getInstance().showDialog(activity, DialogController.DIALOG_TYPE.RESET);
                    }
                });
            }

            @Override
            public void onFailure2(int code, final String msg, String body) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogController.getInstance().dismissDialog();
                        showToast(msg);
                        // On failure the error is shown and the FORGET dialog is reopened so the
                        // user can retry.
                        DialogController.getInstance().showDialog(activity, DialogController.DIALOG_TYPE.FORGET);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == backText) {
            DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.LOGIN);
        } else if (view == authButton) {
            // The auth button needs both the account and the phone filled in before the phone
            // format is checked and a code is requested.
            if (isInputEmpty()) {
                Toast.makeText(activity, "输入不能为空!", Toast.LENGTH_SHORT).show();
                return;
            }
            String phone = phoneInput.getText().toString().trim();
            String result = checkPhoneFormat(phone);
            if (result != null) {
                Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
            } else {
                requestAuthCode(phone, false);
            }
        } else if (view == sendButton) {
            // Submission is skipped while pendingDialog holds a dialog.
            if (pendingDialog != null) {
                return;
            }
            submitForgetPassword();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * Clicking the link clears otherWayFlag and opens the OTHER dialog. updateDrawState draws the
     * link red and underlined instead of the default link style.
     */
    private class OtherWaysSpan extends ClickableSpan {
        @Override
        public void onClick(View view) {
            SdkSessionManager.getInstance().getUserInfo().otherWayFlag = false;
            DialogController.getInstance().showDialog(activity, DialogController.DIALOG_TYPE.OTHER);
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            textPaint.setColor(Color.RED);
            textPaint.setUnderlineText(true);
        }
    }
}
