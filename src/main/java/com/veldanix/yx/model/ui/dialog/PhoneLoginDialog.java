/*
 * Lets the user sign in with a mobile number and an SMS code once the linked terms are agreed to.
 * Clicks on the code button, the login button, the agreement box and the two switch links all go
 * through onClick. requestAuthCode sends the code and starts a Timer whose ticks reach mHandler,
 * which turns the time since lastSendTime into a 120-second countdown on the code button. login
 * checks the input, saves the code in the session and calls loginBySms. Results go through the
 * inherited handler to SdkSessionManager, or to a tip or registration dialog.
 */
package com.veldanix.yx.model.ui.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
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

import com.veldanix.yx.model.bean.LoginBean;
import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.callback2.ResultCallback;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.login.NetworkManager2;
import com.veldanix.yx.model.ui.BaseDialog;
import com.veldanix.yx.model.ui.LinkSpan;
import com.veldanix.yx.model.utils.CommonUtils;
import com.veldanix.yx.model.utils.DisplayUtils;
import com.veldanix.yx.model.utils.ResourceHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneLoginDialog extends BaseDialog implements View.OnClickListener {

    private Timer timer;
    /**
     * This one-element final array holds the agreement state. It starts as true, so login is
     * allowed until the user unticks the box.
     */
    final boolean[] isChecked = {true};
    private Activity activity;
    private EditText mobile_phone;
    private EditText authCode;
    private Button getAuthCode;
    private Button login;
    private ImageView check;
    private TextView tv_agreement;
    private LinearLayout ll_login_phone_register;
    private LinearLayout ll_login_phone_acc;
    private UserInfo userInfo;
    /**
     * The millisecond time of the last code request on this instance, 0 until one is sent. Both
     * the resend window and the countdown are measured from it.
     */
    public long lastSendTime = 0;

    public PhoneLoginDialog(final Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * 初始化变量
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        //按对话框以外的地方不起作用
        setCanceledOnTouchOutside(false);
        setContentView(ResourceHelper.getLayoutId(activity, "yw_dialog_phone_login"));

        mobile_phone = (EditText) findViewById(DisplayUtils.getIdentifier("yw_et_login_phone_phone", "id"));
        authCode = (EditText) findViewById(DisplayUtils.getIdentifier("yw_et_login_phone_auth", "id"));
        getAuthCode = (Button) findViewById(DisplayUtils.getIdentifier("yw_bt_login_phone_auth", "id"));
        check = (ImageView) findViewById(DisplayUtils.getIdentifier("yw_iv_login_phone_checked", "id"));
        tv_agreement = (TextView) findViewById(DisplayUtils.getIdentifier("yw_iv_login_phone_agreement", "id"));
        login = (Button) findViewById(DisplayUtils.getIdentifier("yw_bt_login_phone_login", "id"));
        ll_login_phone_acc = (LinearLayout) findViewById(DisplayUtils.getIdentifier("yw_ll_login_phone_acc", "id"));
        ll_login_phone_register = (LinearLayout)findViewById(DisplayUtils.getIdentifier("yw_ll_login_phone_register","id"));
        userInfo = SdkSessionManager.getInstance().getSession();
        // A stepRegState of 0 hides the register link, and any other value shows it.
        if (userInfo.stepRegState==0) {
            ll_login_phone_register.setVisibility(View.GONE);
        }else {
            ll_login_phone_register.setVisibility(View.VISIBLE);
        }
        getAuthCode.setOnClickListener(this);
        // 用户是否同意协议
        check.setOnClickListener(this);
        // 登录按钮
        login.setOnClickListener(this);
        //账号密码登录
        ll_login_phone_acc.setOnClickListener(this);
        //注册
        ll_login_phone_register.setOnClickListener(this);

        NetworkManager2.getInstance().sendEventLog(activity, "10");


        //同意协议字体颜色
        String agreement = "我已阅读并同意《用户协议》《隐私保护政策》和《儿童隐私保护政策》";
        String user_agreement_content = "用户协议";
        String yinsi = "隐私保护政策";
        String children_yinsi = "儿童隐私保护政策";

        // Each span runs from a title's start index to that index plus the title's length, so the
        // 《》 brackets stay outside the clickable text. LinkMovementMethod is what makes these
        // spans respond to taps.
        int indexUser = CommonUtils.indexOf(agreement, user_agreement_content);
        int indexYinSi = CommonUtils.indexOf(agreement, yinsi);
        int indexChildren = CommonUtils.indexOf(agreement, children_yinsi);
        SpannableString spannableString = new SpannableString(agreement);
        spannableString.setSpan(new LinkSpan(DialogController.WEB_TYPE.USER_AGREEMENT, "2"), indexUser, indexUser + user_agreement_content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new LinkSpan(DialogController.WEB_TYPE.USER_YINSI, "2"), indexYinSi, indexYinSi + yinsi.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new LinkSpan(DialogController.WEB_TYPE.USER_ERTONGYINSI, "2"), indexChildren, indexChildren + children_yinsi.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_agreement.setText(spannableString);
        tv_agreement.setMovementMethod(LinkMovementMethod.getInstance());

        //恢复尚未结束的验证码倒计时
        requestAuthCode(null, true);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // This clears the mobile kept in the session each time the dialog is dismissed.
                // The login error path sets the value from the phone field.
                SdkSessionManager.getInstance().getSession().pendingMobile = "";
            }
        });
    }

    private boolean isPhoneEmpty() {
        return TextUtils.isEmpty(mobile_phone.getText().toString().trim());
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by identity against the fields found in initView.
        if (v == getAuthCode) {
            //如果手机号为空
            if (isPhoneEmpty()) {
                Toast.makeText(activity, "输入不能为空!", Toast.LENGTH_SHORT).show();
            } else {
                // The empty check above runs first, so checkPhone only gets non-blank trimmed
                // input here and reports format errors.
                String phoneStr = mobile_phone.getText().toString().trim();
                String errorTip = checkPhone(phoneStr);
                if (null != errorTip) {
                    Toast.makeText(activity, errorTip, Toast.LENGTH_SHORT).show();
                } else {
                    requestAuthCode(phoneStr, false);
                }

            }
        } else if (v == login) {
            // With the agreement unticked, only a toast is shown and no request is made.
            if (!isChecked[0]) {
                Toast.makeText(activity, "必须同意协议", Toast.LENGTH_SHORT).show();
            } else {
                login();
            }
        } else if (v == check) {
            // The flag and the box's drawable are flipped together so they stay in step.
            if (isChecked[0]) {
                check.setImageResource(DisplayUtils.getIdentifier("yw_login_user_default", "drawable"));
                isChecked[0] = false;
            } else {
                check.setImageResource(DisplayUtils.getIdentifier("yw_login_user_selected", "drawable"));
                isChecked[0] = true;
            }
        } else if (v == ll_login_phone_acc) {
            //跳转登录
            DialogController.SIGN_TYPE signType = DialogController.SIGN_TYPE.LOGIN;
            DialogController.getInstance().showSignDialog(activity, signType);
        } else if (v == ll_login_phone_register) {
            //跳转注册
            DialogController.SIGN_TYPE signType = DialogController.SIGN_TYPE.REG;
            DialogController.getInstance().showSignDialog(activity, signType);
        }
    }

    /**
     * The no-argument constructor binds this handler to the Looper of the thread that builds the
     * dialog. Timer ticks from the background thread reach the button only through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The remaining time is 120000 - (now - lastSendTime). For example, a code
                    // sent at T with now at T+45300 leaves 74700 ms. That truncates to 74 and
                    // shows 74秒内有效. At 0 or below, the button resets and the timer is cancelled.
                    long endTime = 2 * 60 * 1000 - System.currentTimeMillis() + lastSendTime;
                    int seconds = (int) (endTime / 1000);
                    showCountdown(seconds);
                    if (seconds <= 0) {
                        if (timer != null)
                            timer.cancel();
                    }
                    break;
            }

        }
    };

    /**
     * 倒计时
     * 请求验证码
     */
    private void requestAuthCode(String phoneStr, boolean isInit) {
        long time = System.currentTimeMillis();
        // With isInit true nothing is sent, and only a countdown still inside 120000 ms is
        // resumed. A fresh instance has lastSendTime 0, so this call returns at once.
        if (isInit) {
            if (time - lastSendTime > 2 * 60 * 1000) {
                return;
            }
        } else {
            //这个lastSendTime应该是上一次验证码的发送时间了
            if (time - lastSendTime <= 2 * 60 * 1000) {
                return;
            }

            // The send time is recorded before the request, so a failed send still starts the
            // 120-second window and the countdown.
            lastSendTime = time;
            NetworkManager2.getInstance().sendSmsCode(activity, phoneStr, new ResultCallback<Integer>() {
                @Override
                public void onSuccess(Integer result) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showToast("验证码已发送");
                        }
                    });
                }

                @Override
                public void onError(final int errorCode, final String errorMessage, String jsonObj) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // On failure, the button is enabled again and the server's message is
                            // shown.
                            getAuthCode.setEnabled(true);
                            showToast(errorMessage);
                        }
                    });
                }
            });
        }

        // The task runs at once (delay 0) and then every 1000 ms, so the first countdown value
        // shows without waiting a second.
        timer = new Timer();
        //TimerTask用来在执行便捷任务的时候安排任务,用法很简单，将需要做的事情放在重写的run（）方法中
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(1);
            }
        };
        timer.schedule(task, 0, 1000);
    }

    /**
     * 展示取验证码的倒计时
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showCountdown(int seconds) {
        // Any positive value disables the button and shows the seconds left. Zero or below
        // restores the label and enables the button.
        if (seconds > 0) {
            getAuthCode.setText(seconds + "秒内有效");
            getAuthCode.setEnabled(false);
        } else {
            getAuthCode.setText("获取验证码");
            getAuthCode.setEnabled(true);
        }
    }

    /**
     * 手机快捷登录
     */
    private void login() {
        String phoneStr = mobile_phone.getText().toString().trim();
        String authCodeStr = authCode.getText().toString().trim();

        String errorTip = checkPhone(phoneStr);
        if (null != errorTip) {
            showToast(errorTip);
        } else {

            // The phone format is checked before the code, so only one toast appears, for the
            // first problem found.
            if (TextUtils.isEmpty(authCodeStr)) {
                showToast("验证码不能为空");
            } else {
                // The code is saved in the session before the request, whatever the outcome.
                SdkSessionManager.getInstance().getSession().authCode = authCodeStr;
                // The current dialog is closed and the delayed toast shown before the request.
                // Both callbacks hide that toast first.
                DialogController.getInstance().dismissDialog();
                DialogController.getInstance().showDelayedToast(null);
                NetworkManager2.getInstance().loginBySms(activity, phoneStr, authCodeStr, new ResultCallback<LoginBean>() {
                    @Override
                    public void onSuccess(final LoginBean result) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                DialogController.getInstance().hideDelayedToast();
                                SdkSessionManager.getInstance().onLoginSuccess(result);
                            }
                        });
                    }

                    @Override
                    public void onError(final int errorCode, final String errorMessage, final String jsonObj) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                DialogController.getInstance().hideDelayedToast();
                                // The phone field is read again when the error arrives, so
                                // pendingMobile gets the field's text at that moment.
                                SdkSessionManager.getInstance().getSession().pendingMobile = mobile_phone.getText().toString().trim();
                                if (!TextUtils.isEmpty(jsonObj)){
                                    try {
                                        JSONObject jsonObject = new JSONObject(jsonObj);
                                        String title = jsonObject.optString("title");
                                        // A non-empty title in the error body opens a type "3" tip
                                        // dialog with the title and error message, and no failure
                                        // is dispatched. Otherwise, or if the body is not valid
                                        // JSON, the phone registration dialog opens and errorCode
                                        // and errorMessage go to the sign-in callback.
                                        if (!TextUtils.isEmpty(title)){
                                            Map<String, Object> map = new HashMap<>();
                                            map.put("title", title);
                                            map.put("content", errorMessage);
                                            map.put("type", "3");
                                            DialogController.getInstance().showTipDialog(activity, map);
                                        }else {
                                            //如果登陆失败则显示注册对话框
                                            DialogController.SIGN_TYPE signType = DialogController.SIGN_TYPE.REG_PHONE;
                                            DialogController.getInstance().showSignDialog(activity, signType);
                                            SdkSessionManager.getInstance().dispatchFailure(VeldanixCallBackManager.getSignInCallback(), errorCode, errorMessage);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.REG_PHONE);
                                        SdkSessionManager.getInstance().dispatchFailure(VeldanixCallBackManager.getSignInCallback(), errorCode, errorMessage);
                                    }
                                }else {
                                    //如果登陆失败则显示注册对话框
                                    DialogController.SIGN_TYPE signType = DialogController.SIGN_TYPE.REG_PHONE;
                                    DialogController.getInstance().showSignDialog(activity, signType);
                                    SdkSessionManager.getInstance().dispatchFailure(VeldanixCallBackManager.getSignInCallback(), errorCode, errorMessage);
                                }

                            }
                        });
                    }
                });
            }
        }
    }

    private String checkPhone(String phoneStr) {
        if (TextUtils.isEmpty(phoneStr)) {
            return "error：手机号为空！";
        }
        // Valid input is exactly 11 characters and matches the whole pattern: a 1, then a digit
        // from 2 to 9, then nine digits. For example, 13912345678 passes, while 12912345678 or a
        // 10-digit number gets the format error. A null return means valid.
        boolean badLength = phoneStr.length() == 11 ? false : true;
        boolean badPattern = phoneStr.matches("[1][23456789]\\d{9}") ? false : true;
        if (badLength | badPattern) {
            return "error: 手机号码格式错误!";
        }
        return null;
    }

}
