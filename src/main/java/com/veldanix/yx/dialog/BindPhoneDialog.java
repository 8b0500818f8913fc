/*
 * Lets the user bind a phone number to the current account. initViews wires the two inputs and
 * four clickable views, and onClick routes each tap. sendCode stamps lastSendTime, fires the SMS
 * request and starts a one-second Timer; each tick goes through countdownHandler, which recomputes
 * the remaining seconds and drives updateCountdown. Binding reads both inputs, shows a loading
 * dialog and calls the bind request, and its callbacks post to mainHandler before touching any
 * view. The two skip actions either dismiss through DialogController or, while the shared UserInfo
 * is switching, open the ACC float dialog instead.
 */
package com.veldanix.yx.dialog;

import android.app.Activity;
import android.graphics.Paint;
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

import com.veldanix.yx.callback.LoadCallback;
import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.login.NetworkManager2;
import com.veldanix.yx.model.utils.DisplayHelper;
import com.veldanix.yx.model.utils.SharedPrefsWriter;
import com.veldanix.yx.model.utils.SpUtils;
import com.veldanix.yx.model.utils.view.ViewUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 绑定手机弹窗
 *
 */

public class BindPhoneDialog extends BaseDialog implements View.OnClickListener {
    private Activity activity;

    private EditText phoneInput, codeInput;
    private Button sendCodeButton;
    private TextView ignoreAlwaysView, bindView, ignoreNowView;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Time in milliseconds of the last SMS request; both the 120000 ms window in sendCode and the
     * countdown are measured from it.
     */
    public long lastSendTime = 0;
    private Timer countdownTimer;
    /**
     * Handles each Timer tick on the thread this handler was created on, so the button is not
     * changed from the Timer's own thread.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Remaining window in milliseconds; for example, 30500 ms after lastSendTime this
                // gives 89500, which is shown as 89 seconds.
                long l = 120000L - System.currentTimeMillis() + lastSendTime;
                // Integer division truncates, so the last partial second already counts as 0 and
                // re-enables the button slightly before the full 120 s.
                int time = (int) (l / 1000);
                updateCountdown(time);
                // Once the window has run out the timer stops, leaving the button in its
                // re-enabled state.
                if (time <= 0 && countdownTimer != null) {
                    countdownTimer.cancel();
                }
            }
        }
    };

    public BindPhoneDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    private void initViews() {
        setCanceledOnTouchOutside(false);
        setContentView(SharedPrefsWriter.getLayoutResId(activity,"yw_dialog_bind_phone"));

        phoneInput = findViewById(DisplayHelper.getIdentifier3("yw_et_bind_phone_phone", "id"));
        codeInput = findViewById(DisplayHelper.getIdentifier3("yw_et_bind_phone_auth", "id"));
        sendCodeButton = findViewById(DisplayHelper.getIdentifier3("yw_bt_bind_phone_auth", "id"));
        ignoreNowView = findViewById(DisplayHelper.getIdentifier3("yw_tv_bind_phone_ignore_now", "id"));
        bindView = findViewById(DisplayHelper.getIdentifier3("yw_tv_bind_phone_bind", "id"));
        ignoreAlwaysView = findViewById(DisplayHelper.getIdentifier3("yw_tv_bind_phone_ignore_always", "id"));

        sendCodeButton.setOnClickListener(this);
        ignoreAlwaysView.setOnClickListener(this);
        bindView.setOnClickListener(this);
        ignoreNowView.setOnClickListener(this);
        ignoreAlwaysView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Passes checkTime true, so a window still running only resumes its countdown and sends no
        // SMS; with lastSendTime still 0 the elapsed time is far past 120 s and nothing starts.
        sendCode(null, true);

    }

    /**
     * Positive seconds disable the button and show the countdown; zero or less restore the
     * original label and enable the button.
     */
    private void updateCountdown(int time) {
        if (time > 0) {
            sendCodeButton.setText(time + "秒内有效");
            sendCodeButton.setEnabled(false);
        } else {
            sendCodeButton.setText("获取验证码");
            sendCodeButton.setEnabled(true);
        }
    }

    /**
     * With checkTime true this only resumes a countdown still inside the window; with false it
     * sends a new SMS, but only once more than 120 s have passed, so repeat taps inside the window
     * are ignored.
     */
    private void sendCode(final String telephone, boolean checkTime) {
        long currentTime = System.currentTimeMillis();
        if (checkTime) {
            if (currentTime - lastSendTime > 120000L) {
                return;
            }
        } else {
            if (currentTime - lastSendTime <= 120000L) {
                return;
            }
            // Stamped before the request is made, so the window starts whether or not the SMS
            // request succeeds.
            lastSendTime = currentTime;
            NetworkManager2.getInstance().sendSms(activity, telephone, new LoadCallback<Integer>() {
                @Override
                public void onFailure2(int code, final String message, String script) {
                    // The callback may run off the main thread, so the view change and the toast
                    // are posted to the main looper.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendCodeButton.setEnabled(true);
                            showToast(message);
                        }
                    });
                }

                @Override
                public void onSuccess2(Integer response) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showToast("验证码已发送");
                        }
                    });
                }

            });
        }
        // Both the resumed path and the freshly sent path reach here; ticks start at once (delay
        // 0) and repeat every 1000 ms.
        countdownTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                countdownHandler.sendEmptyMessage(1);
            }
        };
        countdownTimer.schedule(timerTask, 0, 1000);
    }

    /**
     * Returns an error text to show, or null when the number passes; it checks only for emptiness
     * and a length of exactly 11 characters, so a 10-digit entry gets the format message.
     */
    private String validatePhone(String telephone) {
        if (TextUtils.isEmpty(telephone)) {
            return "error：手机号为空！";
        }
        if (11 != telephone.length()) {
            return "error: 手机号码格式错误!";
        }
        return null;
    }

    private boolean isPhoneEmpty() {
        String telephone = phoneInput.getText().toString().trim();
        return TextUtils.isEmpty(telephone);
    }

    /**
     * Both phone and code must be non-empty after trimming; otherwise a toast is shown and no
     * request is made.
     */
    private void bindPhone() {
        String telephone = phoneInput.getText().toString().trim();
        String auth = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(telephone) || TextUtils.isEmpty(auth)) {
            Toast.makeText(activity, "输入不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        // 网络请求
        DialogController.hideDelayedToast().showDelayedToast(null);// 网络请求对话框
        // Captured before the request so that the success callback marks this same UserInfo as
        // phone-bound.
        final UserInfo userInfo = SdkSessionManager.onInitSuccess().hideFloatButton();
        NetworkManager2.getInstance().bindPhone(activity, SdkSessionManager.onInitSuccess().hideFloatButton().currentAccount.getUid(), telephone, auth, new LoadCallback<Void>() {
            @Override
            public void onFailure2(int code, final String message, String script) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Both outcomes dismiss the loading dialog opened above before showing
                        // their toast.
                        DialogController.hideDelayedToast().dismissDialog();
                        showToast(message);
                    }
                });
            }

            @Override
            public void onSuccess2(Void response) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogController.hideDelayedToast().dismissDialog();
                        DialogController.hideDelayedToast().getInstance();
                        showToast("手机绑定成功");
                        userInfo.phoneBound = true;
                    }
                });
            }
        });


    }

    @Override
    public void onClick(View v) {
        // Shared session state; its switching flag decides whether a skip closes the dialog or
        // returns to the ACC float dialog.
        final UserInfo userInfo = SdkSessionManager.onInitSuccess().hideFloatButton();
        if (v == ignoreAlwaysView) {//不再提示
            // Marks the current account with setTip, then saves the whole account list so that the
            // changed flag is stored.
            if (!userInfo.switching) {
                userInfo.currentAccount.setTip();
                SpUtils.saveAccountList(activity, userInfo.accountList);
                DialogController.hideDelayedToast().dismissDialog();
                DialogController.hideDelayedToast().getInstance();
                ViewUtils.getInstance(activity).refresh();
            } else {
                DialogController.hideDelayedToast().showFloatDialog(activity, DialogController.FLOAT_DIALOG_TYPE.ACC, null);
            }
        } else if (v == sendCodeButton) {
            if (isPhoneEmpty()) {
                Toast.makeText(activity, "输入不能为空!", Toast.LENGTH_SHORT).show();
                return;
            }
            String telephone = phoneInput.getText().toString().trim();
            String errorInfo = validatePhone(telephone);
            if (null != errorInfo) {
                showToast(errorInfo);
                return;
            }

            // Sends with checkTime false, so a tap inside an active 120 s window does nothing.
            sendCode(telephone, false);
            return;
        } else if (v == bindView) {//绑定手机
            // The refresh runs right after the request is started, not after its result arrives.
            bindPhone();
            ViewUtils.getInstance(activity).refresh();
            return;
        } else if (v == ignoreNowView) {//暂不绑定
            if (!userInfo.switching) {
                DialogController.hideDelayedToast().dismissDialog();
                DialogController.hideDelayedToast().getInstance();
                ViewUtils.getInstance(activity).refresh();
            } else {
                DialogController.hideDelayedToast().showFloatDialog(activity, DialogController.FLOAT_DIALOG_TYPE.ACC, null);
            }
        } else {
            return;
        }
        // Only the two skip branches reach this line; the send-code and bind branches return
        // earlier and leave switching unchanged.
        userInfo.switching = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }
}
