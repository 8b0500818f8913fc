/*
 * Lets a user recover a password by account and phone: initView builds the form, onClick routes
 * the three buttons, requestAuthCode asks the server for an SMS code and starts a per-second
 * countdown, and submitReset verifies the code before handing off to the reset dialog. The
 * countdown depends on lastSendTime, which requestAuthCode and countdownHandler share: a Timer
 * fires every second, and the handler recomputes the seconds left and updates the auth button.
 * Network callbacks post their UI work through the inherited handler. Navigation between dialogs
 * goes through DialogController, and values passed on are stored on the SdkSessionManager session.
 */
package com.veldanix.yx.model.ui.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veldanix.yx.model.callback2.ResultCallback;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.login.NetworkManager2;
import com.veldanix.yx.model.ui.BaseDialog;
import com.veldanix.yx.model.utils.DisplayUtils;
import com.veldanix.yx.model.utils.ResourceHelper;

import java.util.Timer;
import java.util.TimerTask;

public class ForgetPasswordDialog extends BaseDialog implements View.OnClickListener {

    private EditText accountEdit;
    private EditText phoneEdit;
    private EditText authCodeEdit;
    private Button authButton;
    private Button sendButton;
    private TextView backText;
    private TextView otherWayText;
    private Activity activity;
    /**
     * Time in milliseconds of the last SMS request, 0 until one is sent; the 120000 ms window
     * counts from here, and both requestAuthCode and countdownHandler read it.
     */
    public long lastSendTime = 0;
    private String pendingText = "";
    private Dialog loadingDialog;
    private final String emptyHint = "";
    /**
     * Replaced by each requestAuthCode run that passes its time check; cancelled when the
     * countdown reaches zero or the dialog is dismissed.
     */
    private Timer countdownTimer;

    public ForgetPasswordDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        // Together with setCancelable(false) below, neither an outside touch nor the back key
        // closes the dialog, so leaving goes through the back text or a navigation call.
        setCanceledOnTouchOutside(false);
        
        setContentView(ResourceHelper.getLayoutId(activity, "yw_dialog_forgetpass"));
        backText = (TextView) findViewById(DisplayUtils.getIdentifier("yw_tv_forget_back", "id"));
        phoneEdit = (EditText) findViewById(DisplayUtils.getIdentifier("yw_et_forget_phone", "id"));
        accountEdit = (EditText) findViewById(DisplayUtils.getIdentifier("yw_et_forget_acc", "id"));
        authCodeEdit = (EditText) findViewById(DisplayUtils.getIdentifier("yw_et_forget_auth", "id"));
        authButton = (Button) findViewById(DisplayUtils.getIdentifier("yw_bt_forget_auth", "id"));
        sendButton = (Button) findViewById(DisplayUtils.getIdentifier("yw_bt_forget_send", "id"));
        otherWayText = (TextView) findViewById(DisplayUtils.getIdentifier("yw_et_forget_other", "id"));
        
        authButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        backText.setOnClickListener(this);
        
        // The message has 17 characters and the span covers indices 9 to 17, the trailing clause.
        // LinkMovementMethod is needed, or the ClickableSpan never receives taps.
        SpannableStringBuilder ssb = new SpannableStringBuilder("未绑定手机，可通过其他方式找回密码");
        ssb.setSpan(new OtherWaySpan(), 9, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        otherWayText.setMovementMethod(LinkMovementMethod.getInstance());
        otherWayText.setText(ssb);
        
        // The other-way link is shown only when the session lists at least one service entry; a
        // null or empty list hides it.
        if (SdkSessionManager.getInstance().getSession().serviceInfoList == null || 
            SdkSessionManager.getInstance().getSession().serviceInfoList.size() <= 0) {
            otherWayText.setVisibility(View.GONE);
        } else {
            otherWayText.setVisibility(View.VISIBLE);
        }
        
        // A prefilled account goes into both the account and phone fields; it is cleared again on
        // dismiss, so a later dialog starts empty.
        if (!TextUtils.isEmpty(SdkSessionManager.getInstance().getSession().prefillAccount)) {
            accountEdit.setText(SdkSessionManager.getInstance().getSession().prefillAccount);
            phoneEdit.setText(SdkSessionManager.getInstance().getSession().prefillAccount);
        }
        // Resume a countdown that is still running
        requestAuthCode(null, true);
        setCancelable(false);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Cancelling here stops the Timer thread from sending ticks after the dialog is
                // gone.
                if (ForgetPasswordDialog.this.countdownTimer != null) {
                    ForgetPasswordDialog.this.countdownTimer.cancel();
                }
                SdkSessionManager.getInstance().getSession().prefillAccount = "";
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The back text returns to the sign dialog in its LOGIN mode.
        if (v == backText) {
            DialogController.getInstance().showSignDialog(this.activity, DialogController.SIGN_TYPE.LOGIN);
        } else if (v == authButton) {
            // Only account and phone are checked before a code is requested; the auth code field
            // matters only on submit.
            if (isInputEmpty()) {
                Toast.makeText(this.activity, "输入不能为空!", Toast.LENGTH_SHORT).show();
            } else {
                String phone = phoneEdit.getText().toString().trim();
                String validationError = validatePhone(phone);
                if (validationError != null) {
                    Toast.makeText(this.activity, validationError, Toast.LENGTH_SHORT).show();
                } else {
                    requestAuthCode(phone, false);
                }
            }
        } else if (v == sendButton) {
            if (loadingDialog == null) {
                submitReset();
            }
        }
    }

    /**
     * Returns true when account or phone is blank after trimming, so input made only of whitespace
     * counts as empty.
     */
    private boolean isInputEmpty() {
        String accountStr = this.accountEdit.getText().toString().trim();
        String phoneStr = this.phoneEdit.getText().toString().trim();
        return TextUtils.isEmpty(accountStr) || TextUtils.isEmpty(phoneStr);
    }

    private void submitReset() {
        final String accountStr = this.accountEdit.getText().toString().trim();
        final String phoneStr = this.phoneEdit.getText().toString().trim();
        final String codeStr = this.authCodeEdit.getText().toString().trim();
        
        // All three fields must be non-blank after trimming; otherwise only a toast is shown and
        // nothing is sent.
        if (!TextUtils.isEmpty(accountStr) && !TextUtils.isEmpty(phoneStr) && !TextUtils.isEmpty(codeStr)) {
            SdkSessionManager.getInstance().getSession().account = accountStr;
            SdkSessionManager.getInstance().getSession().account = accountStr;
            // This dialog is dismissed before the request starts, so both callbacks reopen a
            // dialog through DialogController: RESET on success, a fresh FORGET on error.
            DialogController.getInstance().dismissDialog();
            DialogController.getInstance().showDelayedToast(null);
            
            NetworkManager2.getInstance().verifySmsCode(this.activity, accountStr, phoneStr, codeStr, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    ForgetPasswordDialog.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The verified phone is kept on the session for the reset step to
                            // read.
                            SdkSessionManager.getInstance().getSession().resetPhone = phoneStr;
                            DialogController.getInstance().hideDelayedToast();
                            DialogController.getInstance().showDialog(ForgetPasswordDialog.this.activity, DialogController.DIALOG_TYPE.RESET);
                        }
                    });
                }
                
                @Override
                public void onError(int errorCode, final String message, String desc) {
                    final String errorMsg = message;
                    ForgetPasswordDialog.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            DialogController.getInstance().hideDelayedToast();
                            ForgetPasswordDialog.this.showToast(errorMsg);
                            DialogController.getInstance().showDialog(ForgetPasswordDialog.this.activity, DialogController.DIALOG_TYPE.FORGET);
                        }
                    });
                }
            });
        } else {
            Toast.makeText(this.activity, "输入不能为空！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns null for a valid number, otherwise the message to toast. The pattern needs exactly
     * 11 digits: a 1, then 2 to 9, then nine more. For example, 13812345678 passes, while
     * 12812345678 and 1381234567 fail.
     */
    private String validatePhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return "error：手机号为空！";
        }

        boolean regexMatch = phone.matches("[1][23456789]\\d{9}");
        
        if (!regexMatch | 11 != phone.length()) {
            return "error: 手机号码格式错误!";
        }

        return null;
    }

    /**
     * With isInit true it sends nothing and only resumes a countdown still inside the 120000 ms
     * window; with isInit false it sends only once that window has passed. Either path that
     * continues starts a Timer that ticks at once and then every 1000 ms.
     */
    private void requestAuthCode(final String phone, boolean isInit) {
        long currentTime = System.currentTimeMillis();

        // On init, elapsed time above 120000 ms means no countdown is pending, so no timer starts;
        // while lastSendTime is still 0 the elapsed time is the whole clock value, so this
        // returns.
        if (isInit) {
            if (currentTime - this.lastSendTime > 0x1d4c0) { // 120000
                return;
            }
        } else {
            // A request within 120000 ms of the previous one is ignored, which limits SMS requests
            // to one per two minutes.
            if (currentTime - this.lastSendTime <= 0x1d4c0) {
                return;
            }

            // Recorded before the request, so the countdown starts at once, and a failed send
            // still holds the window.
            this.lastSendTime = currentTime;

            // Success only shows a toast; the button countdown comes from the timer started below,
            // not from this callback.
            NetworkManager2.getInstance().sendSmsCode(this.activity, phone, new ResultCallback<Integer>() {
                @Override
                public void onSuccess(Integer integer) {
                    ForgetPasswordDialog.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ForgetPasswordDialog.this.showToast("验证码已发送");
                        }
                    });
                }

                @Override
                public void onError(int errorCode, final String message, String desc) {
                    ForgetPasswordDialog.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the button is enabled again and the server message is
                            // shown.
                            ForgetPasswordDialog.this.authButton.setEnabled(true);
                            ForgetPasswordDialog.this.showToast(message);
                        }
                    });
                }
            });
        }

        // The TimerTask runs on the Timer's own thread, so it only sends message 1 and leaves view
        // updates to countdownHandler.
        this.countdownTimer = new Timer();
        this.countdownTimer.schedule(new TimerTask() {
            public void run() {
                ForgetPasswordDialog.this.countdownHandler.sendEmptyMessage(1);
            }
        }, 0L, 1000L);
    }

    /**
     * Created in a field initializer with no Looper argument, so it handles messages on the thread
     * that constructs the dialog.
     */
    private Handler countdownHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Whole seconds left, truncated. For example, lastSendTime 1000 and now 31500 give
                // (121000 - 31500) / 1000 = 89, shown as 89秒内有效.
                int remaining = (int) (((lastSendTime + 120000L) - System.currentTimeMillis()) / 1000L);
                updateCountdown(remaining);
                // Once the window has run out, updateCountdown has already reset the button, so
                // the timer is stopped rather than left ticking.
                if (remaining <= 0 && countdownTimer != null) {
                    countdownTimer.cancel();
                }
            }
        }
    };

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void updateCountdown(int remaining) {
        if (remaining > 0) {
            authButton.setText(remaining + "秒内有效");
            authButton.setEnabled(false);
        } else {
            authButton.setText("获取验证码");
            authButton.setEnabled(true);
        }
    }

    /**
     * Link style and action for the other-way text: it is drawn red and underlined, and a tap
     * opens the OTHER dialog.
     */
    private class OtherWaySpan extends ClickableSpan {
        @Override
        public void onClick(View view) {
            // Marks the session as not coming from the floating entry before the OTHER dialog
            // opens.
            SdkSessionManager.getInstance().getSession().fromFloat = false;
            DialogController.getInstance().showDialog(ForgetPasswordDialog.this.activity, DialogController.DIALOG_TYPE.OTHER);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.RED);
            ds.setUnderlineText(true);
        }
    }
}
