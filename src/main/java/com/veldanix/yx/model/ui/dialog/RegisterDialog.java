/*
 * Runs account sign-up. It prefills an account and password, requires the agreement box to be
 * ticked, checks the input with checkInput and calls signUp. On success it saves a screenshot
 * taken just before the request and marks the session registered. It then reports the registration
 * to each enabled channel SDK and logs in with the same credentials through doLogin, which hands
 * the LoginBean to SdkSessionManager. A failure at either step reopens a sign dialog and shows a
 * tip dialog when the server data carries a title, otherwise it passes the error to the sign-in
 * callback. Network results are posted to handler, and the shared session object userInfo is
 * written throughout.
 */
package com.veldanix.yx.model.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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

import com.baidu.mobads.action.BaiduAction;
import com.veldanix.yx.KSManager;
import com.veldanix.yx.TTManager;
import com.veldanix.yx.UCManager;
import com.veldanix.yx.model.bean.LoginBean;
import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.callback2.ResultCallback;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.log.GameLog;
import com.veldanix.yx.model.login.NetworkManager2;
import com.veldanix.yx.model.ui.BaseDialog;
import com.veldanix.yx.model.ui.LinkSpan;
import com.veldanix.yx.model.utils.CommonUtils;
import com.veldanix.yx.model.utils.DisplayUtils;
import com.veldanix.yx.model.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterDialog extends BaseDialog implements View.OnClickListener {


    private EditText accountInput, passwordInput;
    private ImageView agreeCheckBox;
    private TextView agreementText;
    private LinearLayout phoneLayout, accountLayout;
    private Button registerButton;

    /**
     * Holds the capture from the last register tap; it is set to null after a successful save or
     * when sign-up fails.
     */
    private Bitmap screenshot;
    /**
     * Shared session object; this dialog writes account, password, registered and loginBean on it.
     */
    UserInfo userInfo = SdkSessionManager.getInstance().getSession();

    /**
     * The prefilled pair; onClick writes this account back to the session on every click, even if
     * the user edited the field.
     */
    String account = "", password = "";
    /**
     * Agreement state, starting ticked; the register button refuses to proceed while it is false.
     */
    final boolean[] agreed = {true};

    private Activity activity;

    public RegisterDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        fillAccount();
    }

    private void initViews() {
        this.setContentView(DisplayUtils.getIdentifier("yw_dialog_register", "layout"));
        this.setCanceledOnTouchOutside(false);
        accountInput = this.findViewById(DisplayUtils.getIdentifier("yw_et_register_acc", "id"));
        passwordInput = this.findViewById(DisplayUtils.getIdentifier("yw_et_register_pass", "id"));
        agreeCheckBox = this.findViewById(DisplayUtils.getIdentifier("yw_iv_register_checked", "id"));
        agreementText = this.findViewById(DisplayUtils.getIdentifier("yw_tv_register_agreement", "id"));
        phoneLayout = this.findViewById(DisplayUtils.getIdentifier("yw_ll_register_phone", "id"));
        accountLayout = this.findViewById(DisplayUtils.getIdentifier("yw_ll_register_acc", "id"));
        registerButton = this.findViewById(DisplayUtils.getIdentifier("yw_bt_register_register", "id"));

        phoneLayout.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
        agreeCheckBox.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        NetworkManager2.getInstance().sendEventLog(activity, "6");

        String agree = "我已阅读并同意《用户协议》《隐私保护政策》和《儿童隐私保护政策》";
        String userXieyi = "用户协议";
        String yinsi = "隐私保护政策";
        String ertongyinsi = "儿童隐私保护政策";
        // Each policy name gets a clickable LinkSpan that runs from the offset found for it to
        // that offset plus the name's length; for example, an offset of 8 for the four-character
        // 用户协议 gives the span 8 to 12.
        int xieyi = CommonUtils.indexOf(agree, userXieyi);
        int yinsi0 = CommonUtils.indexOf(agree, yinsi);
        int ertongyinsi0 = CommonUtils.indexOf(agree, ertongyinsi);
        int l1 = xieyi + userXieyi.length();
        int l2 = yinsi0 + yinsi.length();
        int l3 = ertongyinsi0 + ertongyinsi.length();
        SpannableString ssb = new SpannableString(agree);
        ssb.setSpan(new LinkSpan(DialogController.WEB_TYPE.USER_AGREEMENT, "4"), xieyi, l1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new LinkSpan(DialogController.WEB_TYPE.USER_YINSI, "4"), yinsi0, l2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new LinkSpan(DialogController.WEB_TYPE.USER_ERTONGYINSI, "4"), ertongyinsi0, l3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setText(ssb);
        // LinkMovementMethod lets taps on the spans reach their click handlers; without it the
        // text shows but the links do not respond.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());


        fillAccount();

    }


    /**
     * Session credentials are reused only when both are non-empty; if either is empty, both are
     * replaced with generated values, so a stored and a generated value are never mixed.
     */
    private void fillAccount() {
        account = userInfo.account;
        password = userInfo.password;
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            account = CommonUtils.generateAccount();
            password = CommonUtils.generatePassword();
        }
        accountInput.setText(account);
        passwordInput.setText(password);
    }

    @Override
    public void onClick(View v) {
        String acc = accountInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        // This runs before the branch, so every click, including the checkbox and layout taps,
        // resets the session account to the prefilled value.
        userInfo.account = this.account;

        if (registerButton == v) {
            if (!agreed[0]) {
                Toast.makeText(activity, "必须同意协议", Toast.LENGTH_SHORT).show();
            } else {
                // Toasts show the first failing rule and nothing is sent; only a null result from
                // checkInput starts the request.
                String check = checkInput(acc, password);
                if (check != null) {
                    Toast.makeText(activity, check, Toast.LENGTH_SHORT).show();
                } else {
                    // Captured before the request while the dialog still shows the credentials; it
                    // is written to disk only after sign-up succeeds.
                    this.screenshot = captureScreen();
                    // The typed values, not the prefilled ones, are stored on the session and
                    // later used by doLogin.
                    userInfo.account = acc;
                    userInfo.password = password;
                    // The registering toast is hidden on both outcomes: on success before the
                    // login toast, on error before the sign dialog.
                    DialogController.getInstance().showDelayedToast(null);
                    NetworkManager2.getInstance().signUp(
                            activity, acc, password, new ResultCallback<String>() {
                                @Override
                                public void onSuccess(String data) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            saveScreenshot();
                                            userInfo.registered = true;
                                            // Each channel flag is checked on its own, so several
                                            // channel SDKs can be told about the same
                                            // registration.
                                            if (userInfo.baiduChannel) {
                                                GameLog.error("bd register");
                                                BaiduAction.logAction("REGISTER");
                                            }
                                            if (userInfo.touTiaoChannel) {
                                                GameLog.error("tt register");
                                                TTManager.getInstance().register(userInfo.exitInfo.getMessage(), true);
                                            }
                                            if (userInfo.ucChannel) {
                                                GameLog.error("uc register");
                                                UCManager.getInstance().register(true);
                                            }
                                            if (userInfo.ksChannel) {
                                                GameLog.error("ks register");
                                                KSManager.getInstance().register();
                                            }
                                            DialogController.getInstance().hideDelayedToast();
                                            // The registering toast is swapped for a "登录中..."
                                            // (logging in) toast, which doLogin hides on either
                                            // outcome.
                                            DialogController.getInstance().showDelayedToast("登录中...");
                                            doLogin(acc, password);

                                        }
                                    });

                                }

                                @Override
                                public void onError(final int errorCode, final String errorMsg, final String data) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Dropping the capture means a failed sign-up never
                                            // leaves an image on disk.
                                            screenshot = null;
                                            DialogController.getInstance().hideDelayedToast();
                                            DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.REG);
                                            // A tip dialog of type "2" appears only when data
                                            // parses as JSON with a non-empty "title". Empty data,
                                            // invalid JSON (jo stays null, title "") or a missing
                                            // title all fall back to the sign dialog and the
                                            // sign-in callback failure.
                                            if (!TextUtils.isEmpty(data)) {
                                                JSONObject jo = null;
                                                try {
                                                    jo = new JSONObject(data);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                String title = jo != null ? jo.optString("title") : "";
                                                if (!TextUtils.isEmpty(title)) {
                                                    Map<String, Object> map = new HashMap<>();
                                                    map.put("title", title);
                                                    map.put("content", errorMsg);
                                                    map.put("type", "2");
                                                    DialogController.getInstance().showTipDialog(activity, map);
                                                } else {
                                                    DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.REG);
                                                    SdkSessionManager.getInstance().dispatchFailure(VeldanixCallBackManager.getSignInCallback(), errorCode, errorMsg);
                                                }
                                            } else {
                                                DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.REG);
                                                SdkSessionManager.getInstance().dispatchFailure(VeldanixCallBackManager.getSignInCallback(), errorCode, errorMsg);
                                            }
                                        }
                                    });

                                }
                            }
                    );
                }
            }

        } else if (v == phoneLayout) {
            new CommonUtils().reset();
            DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.REG_PHONE);
        } else if (v == accountLayout) {
            // Clearing the session pair makes a later fillAccount in a new register dialog
            // generate fresh credentials.
            userInfo.account = "";
            userInfo.password = "";
            DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.LOGIN);
        } else if (v == agreeCheckBox) {
            // The flag and the checkbox image are flipped together, so the picture always matches
            // what the register button checks.
            if (agreed[0]) {
                agreeCheckBox.setImageResource(DisplayUtils.getIdentifier("yw_login_user_default", "drawable"));
                agreed[0] = false;
            } else {
                agreeCheckBox.setImageResource(DisplayUtils.getIdentifier("yw_login_user_selected", "drawable"));
                agreed[0] = true;
            }
        }
    }

    /**
     * Returns null when the input is acceptable, otherwise the message of the first failing rule,
     * in this order: empty, account length 6–12, password length 6–12, identical pair, then the
     * character checks. For example, account "abc12" fails on length, while "abc123" with password
     * "abc123" fails as identical.
     */
    private String checkInput(String acc, String password) {
        String check = null;
        if (TextUtils.isEmpty(acc) || TextUtils.isEmpty(password)) {
            check = "账号或密码都不能为空！";
        } else if (acc.length() < 6 || acc.length() > 12) {
            check = "账号应为6–12个字母,数字";
        } else if (password.length() < 6 || password.length() > 12) {
            check = "密码应为6~12位字母、数字";

        } else if (password.equals(acc)) {
            check = "账号和密码不能一样！";
        } else {
            // Any exception from the StringUtils checks becomes the generic "账号密码输入错误" message, so
            // this method returns a value instead of throwing.
            try {
                if (StringUtils.hasNonBomChars(acc) || StringUtils.hasNonBomChars(password)) {
                    check = "账号密码中不能包含中文";
                } else if (StringUtils.containsSpace(acc) || StringUtils.containsSpace(password)) {
                    check = "账号或密码中不能包含空格";
                }
            } catch (Exception e) {
                e.printStackTrace();
                check = "账号密码输入错误";
            }

        }
        return check;
    }

    private void doLogin(final String account, final String password) {
        NetworkManager2.getInstance().login(
                activity, "util.consumer.signin", account, password,
                new ResultCallback<LoginBean>() {
                    @Override
                    public void onSuccess(final LoginBean data) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                DialogController.getInstance().hideDelayedToast();
                                // The dialog is closed and the bean stored on the session before
                                // onLoginSuccess runs, so the session holds the new bean by the
                                // time it is notified.
                                DialogController.getInstance().dismissDialog();
                                userInfo.loginBean = data;
                                SdkSessionManager.getInstance().onLoginSuccess(data);
                            }
                        });

                    }

                    @Override
                    public void onError(final int errorCode, final String errorMsg, final String data) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                DialogController.getInstance().hideDelayedToast();
                                if (!TextUtils.isEmpty(data)) {
                                    JSONObject jo = null;
                                    try {
                                        jo = new JSONObject(data);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    String title = jo != null ? jo.optString("title") : "";
                                    if (!TextUtils.isEmpty(title)) {
                                        Map<String, Object> map = new HashMap<>();
                                        map.put("title", title);
                                        map.put("content", errorMsg);
                                        // Login errors use tip type "1", while sign-up errors
                                        // above use "2".
                                        map.put("type", "1");
                                        DialogController.getInstance().showTipDialog(activity, map);
                                    } else {
                                        DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.LOGIN);
                                        SdkSessionManager.getInstance().dispatchFailure(VeldanixCallBackManager.getSignInCallback(), errorCode, errorMsg);
                                    }
                                } else {
                                    DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.LOGIN);
                                    SdkSessionManager.getInstance().dispatchFailure(VeldanixCallBackManager.getSignInCallback(), errorCode, errorMsg);
                                }
                            }
                        });

                    }
                }
        );
    }

    // 截图
    private Bitmap captureScreen() {
        // Without a window there is nothing to capture; the null result makes saveScreenshot skip
        // writing.
        if (this.getWindow() == null) {
            return null;
        } else {
            View cv = this.getWindow().getDecorView();
            // The decor view's drawing cache gives a bitmap of the whole dialog, including the
            // prefilled account and password fields.
            cv.setDrawingCacheEnabled(true);
            cv.buildDrawingCache();
            return cv.getDrawingCache();
        }

    }

    /**
     * Writes the capture to external storage under Pictures/15yx, creating the folder if it is
     * missing. The file is named after the current time in milliseconds. A media-scan broadcast
     * follows so galleries list the image. On any exception the stack trace is printed and the
     * bitmap is kept.
     */
    private void saveScreenshot() {
        if (this.screenshot != null) {
            try {
                String sdcard_path = Environment.getExternalStorageDirectory().getPath();
                String image_folder = sdcard_path + "/Pictures/15yx";
                String fileStr = image_folder + File.separator + System.currentTimeMillis() + ".png";

                File fileFolder = new File(image_folder);
                if (!fileFolder.exists()) {
                    fileFolder.mkdirs();
                }
                File file = new File(fileStr);
                FileOutputStream outStream = new FileOutputStream(file);
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                this.screenshot.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                outStream.flush();
                outStream.close();
                // The scan broadcast goes out only after the stream is flushed and closed, so the
                // scanner sees the complete file.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(file));
                getContext().sendBroadcast(intent);
                this.screenshot = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
