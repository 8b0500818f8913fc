/*
 * Shows a real-name certification form for the signed-in user and sends the entered name and ID
 * number through NetworkManager2.certify. Both outcomes of that request are posted to handler
 * before any dialog or profile change. Success marks the login as certified, may open the
 * phone-binding dialog, starts or stops the shared TimerHolder timer and, in a sign-in flow,
 * completes the pending login. Failure reopens this form. The back button reports cancellation to
 * the certification callback and may restart the same timer.
 */
package com.veldanix.yx.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.veldanix.yx.callback.LoadCallback;
import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.login.NetworkManager2;
import com.veldanix.yx.model.utils.DisplayHelper;
import com.veldanix.yx.model.utils.SharedPrefsWriter;
import com.veldanix.yx.model.utils.TimerHolder;

import java.util.Timer;
import java.util.TimerTask;

public class CertificationDialog extends BaseDialog implements View.OnClickListener {
    private Activity activity;
    private Button confirmButton;
    private EditText nameEdit, idEdit;
    private ImageView backView;
    private UserInfo userProfile;
    private String username;
    /**
     * Set by the opener. When true, success completes userProfile.pendingLogin, and a cancel also
     * sends a -4 failure through the pay callback.
     */
    private boolean fromSignIn;


    public CertificationDialog(Activity activity, boolean fromSignIn) {
        super(activity);
        // The UserInfo is fetched once, here. Its loginBean must be set before onCreate, because
        // initView reads the username from it.
        this.userProfile = SdkSessionManager.onInitSuccess().getUserInfo();
        this.activity = activity;
        this.fromSignIn = fromSignIn;
    }

    private void initView() {
        setCanceledOnTouchOutside(false);
        setContentView(SharedPrefsWriter.getLayoutId(this.activity, "yw_dialog_certification"));
        this.backView = (ImageView) findViewById(DisplayHelper.getIdentifier3("yw_tv_certification_back", "id"));
        this.confirmButton = (Button) findViewById(DisplayHelper.getIdentifier3("yw_bt_certification_confirm", "id"));
        this.nameEdit = (EditText) findViewById(DisplayHelper.getIdentifier3("yw_et_certification_name", "id"));
        this.idEdit = (EditText) findViewById(DisplayHelper.getIdentifier3("yw_et_certification_id", "id"));
        this.backView.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
        // The username sent with the request is taken when the view is built, not when Confirm is
        // pressed.
        this.username = this.userProfile.loginBean.getUsername();
        NetworkManager2.getInstance().sendEventLog(this.activity, "8");
    }

    /**
     * Closes the current SDK dialog, then sends the trimmed name (str) and ID (str2) with the
     * stored username; the caller has already rejected empty values. Each callback posts its work
     * to handler instead of touching views directly.
     */
    private void submitCertification(String str, String str2) {
        DialogController.hideDelayedToast().getInstance();
        DialogController.hideDelayedToast().dismissDialog();
        NetworkManager2.getInstance().certify(this.activity, this.username, str, str2, new LoadCallback<Boolean>() {
            @Override
            public void onSuccess2(final Boolean bool) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        userProfile.loginBean.setTrueName(true);
                        // The binding dialog opens when no tipConfig exists, or when the phone is
                        // unbound and tipConfig asks for the tip. For example, with tipConfig
                        // present and phoneBound true it does not open.
                        if (userProfile.tipConfig == null || (!userProfile.phoneBound && userProfile.tipConfig.isTip())) {
                            DialogController.hideDelayedToast().showDialog(activity, DialogController.DIALOG_TYPE.BINDING_P);
                        }
                        // A false result keeps the periodic timing check running. Any old timer
                        // and task are cancelled and cleared first, so only one TimerHolder task
                        // is scheduled.
                        if (!bool) {
                            if (TimerHolder.timer != null) {
                                TimerHolder.timer.cancel();
                                TimerHolder.timer = null;
                            }
                            if (TimerHolder.timerTask != null) {
                                TimerHolder.timerTask.cancel();
                                TimerHolder.timerTask = null;
                            }
                            if (TimerHolder.timer == null && TimerHolder.timerTask == null) {
                                TimerHolder.timer = new Timer();
                                TimerHolder.timerTask = new TimerTask() {
                                    @Override
                                    public void run() {
                                        timing(activity, username);
                                    }
                                };
                                // Runs timing(activity, username) at once (0 ms delay) and then
                                // every 60000 ms, once a minute, on the Timer's background thread.
                                TimerHolder.timer.schedule(TimerHolder.timerTask, 0L, 60000L);
                            }
                        } else {
                            if (TimerHolder.timer != null) {
                                TimerHolder.timer.cancel();
                                TimerHolder.timer = null;
                            }
                            if (TimerHolder.timerTask != null) {
                                TimerHolder.timerTask.cancel();
                                TimerHolder.timerTask = null;
                            }
                        }
                        if (VeldanixCallBackManager.getCertificationCallback() != null) {
                            VeldanixCallBackManager.getCertificationCallback().onSuccess(null);
                        }
                        if (fromSignIn) {
                            // In a sign-in flow, login success is delivered now with the profile's
                            // pendingLogin.
                            SdkSessionManager.onInitSuccess().onLoginSuccess(userProfile.pendingLogin);
                        }
                    }
                });
            }

            @Override
            public void onFailure2(final int code, final String message, String str3) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Failure reopens a certification dialog with the same fromSignIn flag
                        // before reporting code and message, so the user can retry.
                        DialogController.hideDelayedToast().showCertificationDialog(activity, fromSignIn);
                        if (VeldanixCallBackManager.getCertificationCallback() == null) {
                            return;
                        }
                        VeldanixCallBackManager.getCertificationCallback().onFailure(code, message);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == this.backView) {
            if (this.userProfile.fromFloatMenu) {
                DialogController.hideDelayedToast().showFloatDialog(this.activity, DialogController.FLOAT_DIALOG_TYPE.ACC, null);
            } else if (VeldanixCallBackManager.getCertificationCallback() == null) {
                return;
            } else {
                VeldanixCallBackManager.getCertificationCallback().onFailure(-7, "取消实名认证");
                if (this.fromSignIn) {
                    SdkSessionManager.onInitSuccess().dispatchFailure(VeldanixCallBackManager.getPayCallback(), -4, "账号未实名");
                }
            }
            this.userProfile.fromFloatMenu = false;
            // Only a trueNameType of "4" restarts the minute timer on cancel. The type is read
            // from the session's current profile, not the cached userProfile, and the old timer
            // and task are cancelled before being replaced.
            if ("4".equals(SdkSessionManager.onInitSuccess().getUserInfo().loginBean.getTrueNameType())) {
                if (TimerHolder.timer != null) {
                    TimerHolder.timer.cancel();
                }
                if (TimerHolder.timerTask != null) {
                    TimerHolder.timerTask.cancel();
                }
                TimerHolder.timer = new Timer();
                TimerHolder.timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        timing(activity, username);
                    }
                };
                TimerHolder.timer.schedule(TimerHolder.timerTask, 0L, 60000L);
            }
            dismiss();
        } else if (view == this.confirmButton) {
            // Only emptiness is checked here, after trimming surrounding spaces.
            String trim = this.nameEdit.getText().toString().trim();
            String trim2 = this.idEdit.getText().toString().trim();
            if (TextUtils.isEmpty(trim) || TextUtils.isEmpty(trim2)) {
                SdkSessionManager.onInitSuccess().showToast("名字或者身份证都不能为空！");
            } else {
                submitCertification(trim, trim2);
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initView();
    }
}
