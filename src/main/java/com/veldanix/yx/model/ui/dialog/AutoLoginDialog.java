/*
 * Shows a spinning loading dialog that waits four seconds and then signs the user in again with
 * the mobile and token read from AccountStore. The delayed runnable, the switch-account listener
 * and the network callbacks share two fields, isCancel and lastErrorMessage. A switch-account tap
 * before the delay ends stops the login. A tap after a failed attempt reports that failure's
 * message. Login results are posted through the inherited handler to SdkSessionManager, and most
 * failures open the phone registration sign dialog.
 */
package com.veldanix.yx.model.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldanix.yx.model.account.AccountStore;
import com.veldanix.yx.model.bean.LoginBean;
import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.callback2.ResultCallback;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.login.NetworkManager2;
import com.veldanix.yx.model.ui.BaseDialog;
import com.veldanix.yx.model.utils.CommonUtils;
import com.veldanix.yx.model.utils.DisplayUtils;
import com.veldanix.yx.model.utils.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoLoginDialog extends BaseDialog {
    private Activity activity;

    private ImageView iv_loading;
    private TextView tv_loading;
    private TextView switch_account;

    private String token;
    private String mobile;

    /**
     * Holds the message of the latest failed login and stays empty until onError runs. The
     * switch-account handler checks whether it is empty to choose between the generic cancel text
     * and this message.
     */
    private String lastErrorMessage = "";
    /**
     * Only the switch-account click sets this, to 1, and the delayed login runnable reads it to
     * skip autoLogin. Nothing resets it, so one tap cancels the pending attempt for this dialog
     * instance.
     */
    private int isCancel = 0;

    public AutoLoginDialog(final Activity activity) {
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
        setCanceledOnTouchOutside(false);
        setContentView(ResourceHelper.getLayoutId(activity, "yw_dialog_phone_auto"));

        setContentView(DisplayUtils.getIdentifier("yw_dialog_phone_auto", "layout"));
        iv_loading = (ImageView) findViewById(DisplayUtils.getIdentifier("yw_loading", "id"));
        tv_loading = (TextView) findViewById(DisplayUtils.getIdentifier("text_loading", "id"));
        switch_account = (TextView) findViewById(DisplayUtils.getIdentifier("switchAcc", "id"));

        // Both values are read once, when the view is built, and passed to loginByToken later
        // without change.
        mobile = AccountStore.getInstance().getNickName();
        token = AccountStore.getInstance().getAvatarUrl();

        //旋转动画设置
        RotateAnimation rotateAnimatio = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // The spin is linear and takes 3000 ms per turn. A repeat count of -1 equals
        // Animation.INFINITE, so it keeps turning until the view's animation is cleared.
        rotateAnimatio.setDuration(3000);
        rotateAnimatio.setInterpolator(new LinearInterpolator());
        rotateAnimatio.setRepeatCount(-1); // 设置重复次数
        iv_loading.startAnimation(rotateAnimatio); // 开始动画
        // startAnimation only schedules the animation, so this listener, attached right after,
        // still gets onAnimationStart. With infinite repeats that callback runs once and not on
        // each turn, so the login is scheduled only once.
        rotateAnimatio.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                tv_loading.setText("自动登录中…");
                // The 4000 ms delay is the only window in which a switch-account tap can stop the
                // login. Once autoLogin has started, a tap no longer stops the request.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isCancel != 1) {
                            autoLogin();
                        }
                    }
                }, 4000);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        switch_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before posting, so a delayed runnable still waiting will skip
                // autoLogin.
                isCancel = 1;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogController.getInstance().hideDelayedToast();
                        DialogController.getInstance().dismissDialog();
                        //把存储在本地的token和mobile去掉
                        CommonUtils.saveString(activity, "token", "");
                        CommonUtils.saveString(activity, "mobile", "");

                        // If no login has failed yet, the sign-in callback gets -3 with the cancel
                        // text. After a failure it gets -3 with that failure's message. Both
                        // branches first open the phone registration dialog.
                        if (TextUtils.isEmpty(lastErrorMessage)) {
                            DialogController.SIGN_TYPE signType = DialogController.SIGN_TYPE.REG_PHONE;
                            DialogController.getInstance().showSignDialog(activity, signType);
                            SdkSessionManager.getInstance().dispatchFailure(VeldanixCallBackManager.getSignInCallback(), -3, "取消自动登录");
                        } else {
                            DialogController.SIGN_TYPE signType = DialogController.SIGN_TYPE.REG_PHONE;
                            DialogController.getInstance().showSignDialog(activity, signType);
                            SdkSessionManager.getInstance().dispatchFailure(VeldanixCallBackManager.getSignInCallback(), -3, lastErrorMessage);
                        }


                    }
                });

            }
        });
    }

    /**
     * 自动登录
     */
    private void autoLogin() {
        // The controller closes the current dialog and shows its delayed toast before the request.
        // Each callback path hides that toast again before anything else.
        DialogController.getInstance().dismissDialog();
        DialogController.getInstance().showDelayedToast(null);
        NetworkManager2.getInstance().loginByToken(activity, mobile, mobile, token, new ResultCallback<LoginBean>() {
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
                // The message is stored before the post, so a switch-account tap that comes in
                // before the posted runnable runs still reports it.
                lastErrorMessage = errorMessage;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogController.getInstance().hideDelayedToast();

                        // A null or empty body skips parsing and goes straight to the registration
                        // dialog and a failure dispatch.
                        if (!TextUtils.isEmpty(jsonObj)) {
                            try {
                                JSONObject jsonObject = new JSONObject(jsonObj);
                                // optString gives an empty string when title is missing, so a
                                // valid body without it takes the registration branch.
                                String title = jsonObject.optString("title");
                                // A non-empty "title" shows a message dialog of type "3" and does
                                // not dispatch a sign-in failure. A JSON parse error falls back to
                                // the register dialog and dispatches the failure.
                                if (!TextUtils.isEmpty(title)) {
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("title", title);
                                    map.put("content", errorMessage);
                                    map.put("type", "3");
                                    DialogController.getInstance().showTipDialog(activity, map);
                                } else {
                                    //如果登陆失败则显示注册对话框
                                    DialogController.SIGN_TYPE signType = DialogController.SIGN_TYPE.REG_PHONE;
                                    DialogController.getInstance().showSignDialog(activity, signType);
                                    SdkSessionManager.getInstance().dispatchFailure(VeldanixCallBackManager.getSignInCallback(), errorCode, errorMessage);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                DialogController.SIGN_TYPE signType = DialogController.SIGN_TYPE.REG_PHONE;
                                DialogController.getInstance().showSignDialog(activity, signType);
                                SdkSessionManager.getInstance().dispatchFailure(VeldanixCallBackManager.getSignInCallback(), errorCode, errorMessage);
                            }
                        } else {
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
