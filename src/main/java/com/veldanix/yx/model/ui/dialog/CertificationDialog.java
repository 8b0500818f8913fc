/*
 * Shows a real-name verification form that collects a name and an ID number for the session's user
 * and submits them through NetworkManager2.verifyRealName. The back button either returns to the
 * floating account dialog or reports cancellation to the certification callback. When the dialog
 * came from payment, it also reports a failure to the pay callback. Confirm checks that both
 * fields are filled and then calls submitCertification. The shared TimerHolder timer, which calls
 * timing with the stored user name every minute, is restarted on back (for trueNameType "4") and
 * on a false result, and stopped on a true result.
 */
package com.veldanix.yx.model.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.callback2.ResultCallback;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.login.NetworkManager2;
import com.veldanix.yx.model.ui.BaseDialog;
import com.veldanix.yx.model.utils.DisplayUtils;
import com.veldanix.yx.model.utils.ResourceHelper;
import com.veldanix.yx.model.utils.TimerHolder;

import java.util.Timer;
import java.util.TimerTask;

public class CertificationDialog extends BaseDialog implements View.OnClickListener {
    private ImageView backButton;
    private Button confirmButton;
    private EditText nameInput, idInput;

    /**
     * True when the dialog was opened from a payment flow; cancelling then also fails the pay
     * callback, and success re-runs onLoginSuccess.
     */
    private boolean fromPay;
    private String userName;
    /**
     * Captured once at construction, so every later read and write (fromFloat, loginBean,
     * bindMobile) goes to this same session object.
     */
    private UserInfo userInfo = SdkSessionManager.getInstance().getSession();

    private Activity activity;

    public CertificationDialog(@NonNull Activity context, boolean fromPay) {
        super(context);
        this.activity = context;
        this.fromPay = fromPay;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        // Outside touches are ignored, so the dialog closes only through the back or confirm
        // paths, each of which reports an outcome.
        this.setCanceledOnTouchOutside(false);
        setContentView(ResourceHelper.getLayoutId(activity, "yw_dialog_certification"));
        backButton = this.findViewById(DisplayUtils.getIdentifier("yw_tv_certification_back", "id"));
        confirmButton = this.findViewById(DisplayUtils.getIdentifier("yw_bt_certification_confirm", "id"));
        nameInput = this.findViewById(DisplayUtils.getIdentifier("yw_et_certification_name", "id"));
        idInput = this.findViewById(DisplayUtils.getIdentifier("yw_et_certification_id", "id"));

        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Read once here and reused by the timer tasks and the verification request, so a later
        // change to the username is not seen by them.
        userName = userInfo.loginBean.getUsername();
        NetworkManager2.getInstance().sendEventLog(activity, "8");
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            // When opened from the floating menu, back returns to the account float dialog and
            // notifies no callback.
            if (userInfo.fromFloat)
                DialogController.getInstance().showFloatDialog(activity, DialogController.FLOAT_DIALOG_TYPE.ACC, null);
            else {
                // With no certification callback registered the method returns here, so fromFloat
                // stays set, no timer is restarted and the dialog stays open.
                if (VeldanixCallBackManager.getCertificationCallback() == null) {
                    return;
                }
                // Cancellation is reported with code -7 before the pay failure (-4), so a listener
                // on the certification callback sees it first.
                VeldanixCallBackManager.getCertificationCallback().onFailure(-7, "取消实名认证");
                if (fromPay) {
                    SdkSessionManager.getInstance().dispatchFailure(VeldanixCallBackManager.getPayCallback(),
                            -4, "账号未实名");
                }
            }
            // Cleared so the next opening is not treated as coming from the float menu unless a
            // caller sets the flag again.
            userInfo.fromFloat = false;
            // For trueNameType "4" the old timer and task are cancelled before new ones are made,
            // so timers are replaced rather than stacked; the new task runs timing at once (delay
            // 0) and then every 60,000 ms (1 × 60 × 1000).
            if ("4".equals(SdkSessionManager.getInstance().getSession().loginBean.getTrueNameType())) {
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
                        timing(activity, userName);
                    }
                };
                TimerHolder.timer.schedule(TimerHolder.timerTask, 0, 1 * 60 * 1000);
            }
            this.dismiss();
        } else if (v == confirmButton) {
            String realName = nameInput.getText().toString().trim();
            String idString = idInput.getText().toString().trim();
            // Both fields were trimmed, so input made only of spaces counts as empty and gets the
            // toast instead of a request.
            if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(idString)) {
                SdkSessionManager.getInstance().showToast("名字或者身份证都不能为空！");
            } else {
                submitCertification(realName, idString);
            }
        }
    }


    private void submitCertification(String realName, String idString) {
        // The current dialog and loading toast are closed before the request; on error a new
        // certification dialog is shown rather than this one reused.
        DialogController.getInstance().dismissDialog();
        DialogController.getInstance().hideDelayedToast();

        NetworkManager2.getInstance().verifyRealName(activity, userName, realName, idString, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The bean is marked verified for every success result; data only chooses
                        // the timer branch below.
                        userInfo.loginBean.setTrueName(true);
                        // The phone-binding prompt always shows when there is no currentAccount;
                        // otherwise it shows only when no mobile is bound and isTip() is true.
                        if (userInfo.currentAccount != null) {
                            if (!userInfo.bindMobile && userInfo.currentAccount.isTip()) {
                                DialogController.getInstance().showDialog(activity,
                                        DialogController.DIALOG_TYPE.BINDING_P);
                            }
                        } else {
                            DialogController.getInstance().showDialog(activity, DialogController.DIALOG_TYPE.BINDING_P);

                        }
                        // A false result restarts the minute timer. Both fields are nulled first,
                        // so the null check below always passes and exactly one new timer runs.
                        if (!data) {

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
                                        timing(activity, userName);
                                    }
                                };
                                TimerHolder.timer.schedule(TimerHolder.timerTask, 0, 1 * 60 * 1000);
                            }
                        }
                        else {
                            // A true result stops the timer and nulls both fields, so later null
                            // checks find nothing to cancel.
                            if (TimerHolder.timer != null) {
                                TimerHolder.timer.cancel();
                                TimerHolder.timer = null;
                            }
                            if (TimerHolder.timerTask != null) {
                                TimerHolder.timerTask.cancel();
                                TimerHolder.timerTask = null;
                            }
                        }
                        // The pay flow resumes through onLoginSuccess only when a certification
                        // callback is registered, and that callback gets success with null data.
                        if (VeldanixCallBackManager.getCertificationCallback() != null) {
                            VeldanixCallBackManager.getCertificationCallback().onSuccess(null);
                            if (fromPay) {
                                SdkSessionManager.getInstance().onLoginSuccess(userInfo.loginBean);
                            }
                        }
                    }
                });

            }

            @Override
            public void onError(final int errorCode, final String errorMsg, final String data) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        // A fresh dialog with the same fromPay flag is shown so the user can
                        // retry, and the server's error code and message go to the callback.
                        DialogController.getInstance().showCertificationDialog(activity, fromPay);
                        if (VeldanixCallBackManager.getCertificationCallback() != null) {
                            VeldanixCallBackManager.getCertificationCallback().onFailure(errorCode, errorMsg);
                        }
                    }
                });
            }
        });
    }


}
