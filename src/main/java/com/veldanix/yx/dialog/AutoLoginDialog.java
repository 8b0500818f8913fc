/*
 * Shows a spinning loading screen and, four seconds after the spin starts, signs in with the
 * stored channel credentials unless the user has tapped the switch-account link first. onCreate
 * builds the views and wires the animation listener and the click handler; the delayed task and
 * both network callbacks hand their dialog work to the inherited handler. The cancelled flag and
 * errorMessage are shared between the timer path and the switch-account path: a tap sets the flag
 * so a pending autoLogin is skipped, and a recorded login error is reused as the failure message.
 * A server reply whose data carries a title shows a tip dialog; every other failure shows the
 * phone sign-in dialog and reports the failure to the sign-in callback.
 */
package com.veldanix.yx.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldanix.yx.callback.LoadCallback;
import com.veldanix.yx.channel.ChannelInfo;
import com.veldanix.yx.model.bean.LoginBean;
import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.login.NetworkManager2;
import com.veldanix.yx.model.utils.DisplayHelper;
import com.veldanix.yx.model.utils.SharedPrefsWriter;
import com.veldanix.yx.model.utils.SpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoLoginDialog extends BaseDialog {
    private Activity activity;
    private ImageView loadingImage;
    private TextView loadingText, switchAccountView;
    private String mobile;
    private String token;
    /**
     * 0 until the switch-account link is tapped, then 1; the delayed auto-login checks it and does
     * nothing once it is 1. Nothing in this class sets it back to 0.
     */
    private int cancelled = 0;
    /**
     * Empty until a token login fails, then holds the server message; the switch-account handler
     * reports it instead of the default cancel text, so a tap after a failed attempt still tells
     * the caller why.
     */
    private String errorMessage = "";

    public AutoLoginDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Views are looked up by resource names resolved at run time, so the layout must be set before
     * any findViewById call or the lookups return null.
     */
    private void initViews() {
        setCanceledOnTouchOutside(false);
        setContentView(SharedPrefsWriter.getLayout(activity, "yw_dialog_phone_auto"));
        this.setContentView(DisplayHelper.getIdentifier3("yw_dialog_phone_auto", "layout"));
        String loadingImageName = "yw_loading";
        this.loadingImage = (ImageView) this.findViewById(DisplayHelper.getIdentifier3(loadingImageName, "id"));
        String loadingTextName = "text_loading";
        this.loadingText = (TextView) this.findViewById(DisplayHelper.getIdentifier3(loadingTextName, "id"));
        String switchAccountName = "switchAcc";
        this.switchAccountView = (TextView) this.findViewById(DisplayHelper.getIdentifier3(switchAccountName, "id"));
        // The credentials are read once, when the dialog is created: the channel app key is kept
        // as mobile and the user id as token, and autoLogin sends exactly these values.
        this.mobile = ChannelInfo.getInstance().getAppKey();
        this.token = ChannelInfo.getInstance().getUserId();
        // Pivot type 1 is Animation.RELATIVE_TO_SELF, so 0.5F on both axes spins the image around
        // its own centre: one full turn every 3000 ms, repeated without end because -1 is
        // INFINITE.
        RotateAnimation rotateAnimation = new RotateAnimation(0.0F, 360.0F, 1, 0.5F, 1, 0.5F);
        rotateAnimation.setDuration(3000L);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(-1);
        this.loadingImage.startAnimation(rotateAnimation);
        // The listener is attached after startAnimation and still takes effect, because the
        // animation only begins, and calls onAnimationStart, when the view is next drawn.
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                loadingText.setText("自动登录中…");
                // For a repeating animation onAnimationStart fires once and later cycles go to
                // onAnimationRepeat, so the login is scheduled a single time, 4000 ms after the
                // spinner first moves.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // A tap on switch account during the 4-second wait sets cancelled, and
                        // this check then drops the login.
                        if (cancelled == 1) return;
                        // 自动登录
                        autoLogin();
                    }
                }, 4000L);
            }

            public void onAnimationEnd(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        this.switchAccountView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The flag is set before posting, so the pending delayed login sees the cancel
                // even if it runs before the posted runnable.
                cancelled = 1;
                handler.post(new Runnable() {
                    public void run() {
                        DialogController.getInstance().dismissDialog();
                        DialogController.getInstance().clearDialogs();
                        // Blanks the saved token and mobile entries so the old credentials are no
                        // longer kept in preferences.
                        SpUtils.saveString(activity, "token", "");
                        SpUtils.saveString(activity, "mobile", "");
                        // Both branches show the phone sign-in dialog and report code -3; they
                        // differ only in the message: the default cancel text when no login has
                        // failed yet, otherwise the last server error.
                        if (TextUtils.isEmpty(errorMessage)) {
                            DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.REG_PHONE);
                            SdkSessionManager.getInstance().dispatchFailure(VeldanixCallBackManager.getSignInCallback(), -3, "取消自动登录");
                        }else {
                            DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.REG_PHONE);
                            SdkSessionManager.getInstance().dispatchFailure(VeldanixCallBackManager.getSignInCallback(), -3, errorMessage);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * Clears other dialogs and shows a progress toast, then sends the token login; both callbacks
     * re-post their dialog work through the handler instead of touching views directly.
     */
    private void autoLogin() {
        DialogController.getInstance().clearDialogs();
        DialogController.getInstance().showDelayedToast(null);
        // The mobile value is passed as both of the first two account arguments, followed by the
        // token.
        NetworkManager2.getInstance().loginWithToken(activity, mobile, mobile, token, new LoadCallback<LoginBean>() {
            @Override
            public void onFailure2(final int errorCode, final String msg, final String data) {
                // Recorded before posting, so a later switch-account tap reports this message.
                errorMessage = msg;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogController.getInstance().dismissDialog();
                        // Data that parses as a JSON object with a non-empty title field is shown
                        // as a type-3 tip dialog with msg as the content, and no failure is
                        // dispatched; empty data, a missing title or unparsable data falls back to
                        // the phone sign-in dialog plus a failure with the server code and
                        // message.
                        if (!TextUtils.isEmpty(data)) {
                            try {
                                String title = new JSONObject(data).optString("title");
                                if (!TextUtils.isEmpty(title)) {
                                    Map<String, Object> dataMap = new HashMap<>();
                                    dataMap.put("title", title);
                                    dataMap.put("content", msg);
                                    dataMap.put("type", "3");
                                    DialogController.getInstance().showTipDialog(activity, dataMap);
                                } else {
                                    DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.REG_PHONE);
                                    SdkSessionManager.getInstance().dispatchFailure(VeldanixCallBackManager.getSignInCallback(), errorCode, msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.REG_PHONE);
                                SdkSessionManager.getInstance().dispatchFailure(VeldanixCallBackManager.getSignInCallback(), errorCode, msg);
                            }
                        } else {
                            DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.REG_PHONE);
                            SdkSessionManager.getInstance().dispatchFailure(VeldanixCallBackManager.getSignInCallback(), errorCode, msg);
                        }
                    }
                });
            }

            @Override
            public void onSuccess2(final LoginBean loginBean) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogController.getInstance().dismissDialog();
                        // Hands the login result to the session manager once the controller's
                        // current dialog is dismissed.
                        SdkSessionManager.getInstance().onLoginSuccess(loginBean);
                    }
                });
            }
        });
    }
}
