/*
 * Lets the user unbind a phone number: the user requests an SMS code, types it in and submits, and
 * each step calls NetworkManager2 and reports the outcome by toast. Code sends are limited to one
 * per 120 seconds through lastSendTime. A Timer sends message 1 to countdownHandler every second;
 * the handler redraws the send button with the seconds left and cancels the timer once the count
 * reaches zero. Network callbacks post to mainHandler before they touch views or toasts. initViews
 * calls requestCode with ignoreTimeOut set, which resumes the countdown only if lastSendTime marks
 * a send made under two minutes ago.
 */
package com.veldanix.yx.model.ui.floatdialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.callback2.ResultCallback;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.login.NetworkManager2;
import com.veldanix.yx.model.ui.BaseDialog;
import com.veldanix.yx.model.utils.DisplayUtils;
import com.veldanix.yx.model.utils.ResourceHelper;

import java.util.Timer;
import java.util.TimerTask;

public class UnbindPhoneDialog extends BaseDialog implements View.OnClickListener {

    private Activity activity;
    private EditText phoneInput;
    private EditText codeInput;
    private TextView ignoreView;
    private TextView bindView;
    Button sendCodeButton;
    Timer timer;
    /**
     * Time of the last code request in milliseconds. The starting value 0 puts the current time
     * far outside the 120000 ms window, so the first send is allowed.
     */
    public long lastSendTime = 0L;
    private String lastPhone = "";
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The no-argument Handler constructor binds this handler to the looper of the thread that
     * builds the dialog. The timer thread only sends message 1 here, so the button updates run on
     * that looper.
     */
    Handler countdownHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 1:
                    // For example, 30500 ms after a send, (120000 - 30500) / 1000 truncates to 89
                    // seconds. Past 120000 ms the value turns negative, and showCountdown treats
                    // that like zero.
                    long delta = System.currentTimeMillis() - lastSendTime;
                    int countdown = (int)((120000L - delta) / 1000L);
                    UnbindPhoneDialog.this.showCountdown(countdown);
                    // Cancelling stops the repeating task. A message already queued still arrives
                    // and just redraws the reset button.
                    if (countdown <= 0 && timer != null) {
                        timer.cancel();
                    }
                    break;
            }
        }
    };

    public UnbindPhoneDialog(Activity context) {
        super(context);
        this.activity = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initViews();
    }

    private void initViews() {
        // Taps outside the dialog don't close it; the ignore link and DialogController handle
        // leaving.
        this.setCanceledOnTouchOutside(false);
        this.setContentView(ResourceHelper.getLayoutId(activity, "yw_dialog_unbind_phone"));
        // The ids are resolved by name through DisplayUtils.getIdentifier, while the layout comes
        // from ResourceHelper.
        this.phoneInput = (EditText)this.findViewById(DisplayUtils.getIdentifier("yw_et_unbind_phone_phone", "id"));
        this.codeInput = (EditText)this.findViewById(DisplayUtils.getIdentifier("yw_et_unbind_phone_auth", "id"));
        this.sendCodeButton = (Button)this.findViewById(DisplayUtils.getIdentifier("yw_bt_unbind_phone_auth", "id"));
        this.ignoreView = (TextView)this.findViewById(DisplayUtils.getIdentifier("yw_tv_unbind_phone_ignore_now", "id"));
        this.bindView = (TextView)this.findViewById(DisplayUtils.getIdentifier("yw_tv_unbind_phone_bind", "id"));
        this.sendCodeButton.setOnClickListener(this);
        this.bindView.setOnClickListener(this);
        this.ignoreView.setOnClickListener(this);
        // With a null phone and ignoreTimeOut true, no SMS is sent. The call only restarts the
        // countdown display inside the 120-second window.
        this.requestCode(null, true);
    }

    public void onClick(View v) {
        UserInfo session = SdkSessionManager.getInstance().getSession();
        if (v == this.sendCodeButton) {
            if (this.isPhoneEmpty()) {
                Toast.makeText(this.activity, "输入不能为空!", Toast.LENGTH_SHORT).show();
            } else {
                String phone = this.phoneInput.getText().toString().trim();
                // validatePhone checks only that the trimmed text has 11 characters. For example,
                // a 10-digit number yields the format error, and the characters themselves are not
                // checked.
                String errorMessage = this.validatePhone(phone);
                if (errorMessage != null) {
                    this.showToast(errorMessage);
                } else {
                    // requestCode returns without a message if the previous send is under 120
                    // seconds old.
                    this.requestCode(phone, false);
                }
            }

        } else if (v == this.bindView) {
            this.bindPhone();
        } else if (v == this.ignoreView) {
            // The ignore link switches to the ACC float dialog through DialogController.
            DialogController.getInstance().showFloatDialog(this.activity, DialogController.FLOAT_DIALOG_TYPE.ACC, null);
        }
    }

    private boolean isPhoneEmpty() {
        String phone = this.phoneInput.getText().toString().trim();
        return TextUtils.isEmpty(phone);
    }

    private void bindPhone() {
        String phone = this.phoneInput.getText().toString().trim();
        final String code = this.codeInput.getText().toString().trim();
        // Both fields must be non-empty after trimming; no length check runs on this path.
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code)) {
            // The delayed toast stays up until one of the two callbacks hides it.
            DialogController.getInstance().showDelayedToast(null);
            final UserInfo userInfo = SdkSessionManager.getInstance().getSession();
            // The account value comes from the session's currentAccount, so a null session or
            // account throws here before any request is made.
            NetworkManager2.getInstance().unbindMobile(this.activity,SdkSessionManager.getInstance().getSession().currentAccount.getU(), phone, code, new ResultCallback<Void>() {
                public void onSuccess(Void data) {
                    UnbindPhoneDialog.this.mainHandler.post(new Runnable() {
                        public void run() {
                            DialogController.getInstance().hideDelayedToast();
                            DialogController.getInstance().dismissDialog();
                            UnbindPhoneDialog.this.showToast("手机解绑成功");
                            // This clears bindMobile on the same UserInfo object that was read
                            // before the request.
                            userInfo.bindMobile = false;
                        }
                    });
                }

                // Only the reason text reaches the user; the code and detail arguments are not
                // shown.
                public void onError(int code, final String reason, String detail) {
                    UnbindPhoneDialog.this.mainHandler.post(new Runnable() {
                        public void run() {
                            DialogController.getInstance().hideDelayedToast();
                            UnbindPhoneDialog.this.showToast(reason);
                        }
                    });
                }
            });
        } else {
            Toast.makeText(this.activity, "输入不能为空！", Toast.LENGTH_SHORT).show();
        }

    }

    private String validatePhone(String phone) {
        String errorMessage = null;
        if (TextUtils.isEmpty(phone)) {
            // onClick shows the returned message directly as a toast.
            errorMessage = "error：手机号为空！";
        } else if (11 != phone.length()) {
            errorMessage = "error: 手机号码格式错误!";
        }

        return errorMessage;
    }

    // With ignoreTimeOut set, only resumes a countdown still running; otherwise sends a new code.
    private void requestCode(final String phone, boolean ignoreTimeOut) {
        // Both modes compare the current time with lastSendTime against the same 120000 ms window.
        long now = System.currentTimeMillis();
        if (ignoreTimeOut) {
            if (now - this.lastSendTime > 120000L) {
                return;
            }
        } else {
            if (now - this.lastSendTime <= 120000L) {
                return;
            }

            // The time is stamped before the request, so the 120-second window counts from the
            // attempt whether or not the SMS arrives.
            this.lastSendTime = now;
            NetworkManager2.getInstance().sendSmsCode(this.activity, phone, new ResultCallback<Integer>() {
                public void onSuccess(Integer data) {
                    UnbindPhoneDialog.this.mainHandler.post(new Runnable() {
                        public void run() {
                            UnbindPhoneDialog.this.showToast("验证码已发送");
                        }
                    });
                }

                public void onError(int code, final String reason, String detail) {
                    UnbindPhoneDialog.this.mainHandler.post(new Runnable() {
                        public void run() {
                            // This runs on the main looper because it changes the button state and
                            // shows a toast.
                            UnbindPhoneDialog.this.sendCodeButton.setEnabled(true);
                            UnbindPhoneDialog.this.showToast(reason);
                        }
                    });
                }
            });
        }
        // This point is reached after a new send or when a countdown is resumed. The first tick
        // fires at once (delay 0), then every 1000 ms. Each call assigns a new Timer to the field.
        this.timer = new Timer();
        this.timer.schedule(new TimerTask() {
            public void run() {
                UnbindPhoneDialog.this.countdownHandler.sendEmptyMessage(1);
            }
        }, 0L, 1000L);
    }

    @TargetApi(16)
    private void showCountdown(int seconds) {
        // Zero or negative seconds restore the "获取验证码" label and enable the button again.
        if (seconds > 0) {
            this.sendCodeButton.setText(seconds + "秒内有效");
            this.sendCodeButton.setEnabled(false);
        } else {
            this.sendCodeButton.setText("获取验证码");
            this.sendCodeButton.setEnabled(true);
        }

    }
}
