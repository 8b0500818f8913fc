/*
 * Presents account registration: account and password fields, an agreement checkbox, an agreement
 * sentence with a span on each of three titles, and entries that switch to phone registration or
 * to the login dialog. Register checks the input locally, captures the dialog window as a bitmap,
 * stores the credentials on the session profile and sends the request with a SignInCallback built
 * from this dialog and those credentials. signIn and saveScreenshot are package-level steps for
 * later use. signIn logs in and sends a failure to either a tip dialog or the login dialog.
 * saveScreenshot writes the captured bitmap to the shared Pictures folder.
 */
package com.veldanix.yx.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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

import com.veldanix.yx.callback.LoadCallback;
import com.veldanix.yx.model.bean.LoginBean;
import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.login.NetworkManager2;
import com.veldanix.yx.model.utils.DisplayHelper;
import com.veldanix.yx.model.utils.DisplayUtils;
import com.veldanix.yx.model.utils.SpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterDialog extends BaseDialog implements View.OnClickListener {
    private EditText accountEdit, passwordEdit;
    private ImageView agreeCheck;
    private TextView agreementText;
    private Button registerButton;
    private LinearLayout phoneLayout, accountLayout;
    // Snapshot of the dialog taken before registering, written out by saveScreenshot()
    Bitmap screenshot;
    UserInfo userProfile;
    /**
     * Credentials shown when the dialog opened. onClick copies savedAccount back into the profile
     * on every tap, before any branch changes it.
     */
    String savedAccount, savedPassword;
    /**
     * A one-element array, so the agreement state can be changed in place. It starts true, so
     * registration is allowed until the user unticks the box.
     */
    final boolean[] agreed = {true};
    Activity activity;

    public RegisterDialog(Activity activity) {
        super(activity);
        this.userProfile = SdkSessionManager.onInitSuccess().getUserInfo();
        this.savedAccount = "";
        this.savedPassword = "";
        this.activity = activity;
    }

    /**
     * Returns the first failing rule's message, or null when both values pass. Both must be
     * non-empty, each 6 to 12 characters, different from each other, and free of Chinese
     * characters and spaces. For example, account "abc12" has 5 characters and stops at the length
     * rule. An exception from the DisplayUtils helpers becomes a generic input-error message
     * instead of propagating.
     */
    private String validateInput(String str, String str2) {
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(str2)) {
            return "账号或密码都不能为空！";
        }
        if (str.length() < 6 || str.length() > 12) {
            return "账号应为6–12个字母,数字";
        }
        if (str2.length() < 6 || str2.length() > 12) {
            return "密码应为6~12位字母、数字";
        }
        if (str2.equals(str)) {
            return "账号和密码不能一样！";
        }
        try {
            if (DisplayUtils.containsChinese(str) || DisplayUtils.containsChinese(str2)) {
                return "账号密码中不能包含中文";
            }
            if (DisplayUtils.containsSpace(str) || DisplayUtils.containsSpace(str2)) {
                return "账号或密码中不能包含空格";
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return "账号密码输入错误";
        }
    }

    private void initView() {
        // The layout is looked up by resource name through DisplayHelper, while the other dialogs
        // use SharedPrefsWriter.getLayoutId.
        setContentView(DisplayHelper.getIdentifier3("yw_dialog_register", "layout"));
        setCanceledOnTouchOutside(false);
        accountEdit = (EditText) findViewById(DisplayHelper.getIdentifier3("yw_et_register_acc", "id"));
        passwordEdit = (EditText) findViewById(DisplayHelper.getIdentifier3("yw_et_register_pass", "id"));
        agreeCheck = (ImageView) findViewById(DisplayHelper.getIdentifier3("yw_iv_register_checked", "id"));
        agreementText = (TextView) findViewById(DisplayHelper.getIdentifier3("yw_tv_register_agreement", "id"));
        phoneLayout = (LinearLayout) findViewById(DisplayHelper.getIdentifier3("yw_ll_register_phone", "id"));
        accountLayout = (LinearLayout) findViewById(DisplayHelper.getIdentifier3("yw_ll_register_acc", "id"));
        registerButton = (Button) findViewById(DisplayHelper.getIdentifier3("yw_bt_register_register", "id"));
        phoneLayout.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
        agreeCheck.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        NetworkManager2.getInstance().sendEventLog(activity, "6");
        String str = "我已阅读并同意《用户协议》《隐私保护政策》和《儿童隐私保护政策》";
        //8个字符：：儿童隐私保护政策   6个字符：：隐私保护政策
        int spanStart = SpUtils.indexOf(str, "用户协议");
        // The first 隐私保护政策 in the sentence is the standalone title, which comes before the
        // children's title that also contains it.
        int spanStart2 = SpUtils.indexOf(str, "隐私保护政策");
        int spanStart3 = SpUtils.indexOf(str, "儿童隐私保护政策");
        SpannableString spannableString = new SpannableString(str);
        // Each span ends at its start plus the title's length in characters (4, 6 and 8). For
        // example, with 用户协议 starting at offset 8, its span covers 8 to 12. Flag 33 is
        // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
        spannableString.setSpan(new AgreementSpan(DialogController.WEB_TYPE.USER_AGREEMENT, "4"), spanStart, spanStart + 4, 33);
        spannableString.setSpan(new AgreementSpan(DialogController.WEB_TYPE.USER_YINSI, "4"), spanStart2, spanStart2 + 6, 33);
        spannableString.setSpan(new AgreementSpan(DialogController.WEB_TYPE.USER_ERTONGYINSI, "4"), spanStart3, spanStart3 + 8, 33);
        agreementText.setText(spannableString);
        // LinkMovementMethod is what lets clickable spans in a TextView receive taps.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        fillAccount();
    }

    /**
     * Prefers the profile's account and password. If either is empty, both are replaced with the
     * SpUtils defaults, so a profile value is never paired with a default one.
     */
    private void fillAccount() {
        UserInfo userInfo = this.userProfile;
        this.savedAccount = userInfo.account;
        this.savedPassword = userInfo.password;
        if (TextUtils.isEmpty(savedAccount) || TextUtils.isEmpty(this.savedPassword)) {
            this.savedAccount = SpUtils.defaultAccount();
            this.savedPassword = SpUtils.defaultPassword();
        }
        accountEdit.setText(savedAccount);
        passwordEdit.setText(savedPassword);
    }

    /**
     * Logs in through the util.consumer.signin request. Both outcomes first dismiss the current
     * SDK dialog on handler. On success, the returned LoginBean is stored on the profile and
     * passed to onLoginSuccess.
     */
    final void signIn(final String str, final String str2) {
        NetworkManager2.getInstance().requestSignIn(activity, "util.consumer.signin", str, str2, new LoadCallback<LoginBean>() {
            @Override
            public void onSuccess2(final LoginBean loginBean) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogController.hideDelayedToast().dismissDialog();
                        userProfile.loginBean = loginBean;
                        SdkSessionManager.onInitSuccess().onLoginSuccess(loginBean);
                    }
                });
            }

            @Override
            public void onFailure2(final int code, final String message, final String data) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogController.hideDelayedToast().dismissDialog();
                        // Empty failure data reopens the login dialog and reports code and message
                        // to the sign-in callback.
                        if (TextUtils.isEmpty(data)) {
                            DialogController.hideDelayedToast().showSignDialog(activity, DialogController.SIGN_TYPE.LOGIN);
                            SdkSessionManager.onInitSuccess().dispatchFailure(VeldanixCallBackManager.getSignInCallback(), code, message);
                            return;
                        }
                        JSONObject jSONObject = null;
                        // Unparseable data leaves jSONObject null, which falls through to the same
                        // login-dialog path as empty data.
                        try {
                            jSONObject = new JSONObject(data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String optString = jSONObject != null ? jSONObject.optString("title") : null;
                        // A non-empty title shows a tip dialog with that title, the server message
                        // as content, and type "1". On this path no failure reaches the sign-in
                        // callback.
                        if (!TextUtils.isEmpty(optString)) {
                            HashMap<String, Object> hashMap = new HashMap<String, Object>();
                            hashMap.put("title", optString);
                            hashMap.put("content", message);
                            hashMap.put("type", "1");
                            DialogController.hideDelayedToast().showTipDialog(activity, hashMap);
                            return;
                        }
                        DialogController.hideDelayedToast().showSignDialog(activity, DialogController.SIGN_TYPE.LOGIN);
                        SdkSessionManager.onInitSuccess().dispatchFailure(VeldanixCallBackManager.getSignInCallback(), code, message);
                    }
                });
            }
        });
    }

    /**
     * Returns the decor view's drawing cache bitmap, or null if the dialog has no window yet.
     */
    private Bitmap captureScreen() {
        if (getWindow() == null) {
            return null;
        }
        View decorView = getWindow().getDecorView();
        decorView.setDrawingCacheEnabled(true);
        decorView.buildDrawingCache();
        return decorView.getDrawingCache();
    }

    /**
     * Does nothing without a captured bitmap. Otherwise it writes the bitmap as a PNG, named by
     * the current time in milliseconds, under Pictures/15yx on external storage, creating the
     * folder if needed. It then broadcasts a media-scanner request for the file. The bitmap is
     * cleared only after a successful write; on an exception it is kept.
     */
    final void saveScreenshot() {
        if (this.screenshot == null) {
            return;
        }
        try {
            File file = new File((Environment.getExternalStorageDirectory().getPath() + "/Pictures/15yx"));
            if (!file.exists()) {
                file.mkdirs();
            }
            File file2 = new File((file + File.separator + System.currentTimeMillis() + ".png"));
            FileOutputStream fileOutputStream = new FileOutputStream(file2);
            // PNG is lossless, so the quality value 100 does not change the output.
            this.screenshot.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            intent.setData(Uri.fromFile(file2));
            getContext().sendBroadcast(intent);
            this.screenshot = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        String trim = accountEdit.getText().toString().trim();
        String trim2 = passwordEdit.getText().toString().trim();
        // Resets the profile account to the value shown at open; the register and account branches
        // then overwrite it.
        userProfile.account = this.savedAccount;
        if (registerButton == view) {
            // Checks run in order: agreement first, then validateInput. Either failure shows a
            // short toast (0 is Toast.LENGTH_SHORT) and sends nothing.
            if (!agreed[0]) {
                Toast.makeText(this.activity, "必须同意协议", 0).show();
                return;
            }
            String str = validateInput(trim, trim2);
            if (str != null) {
                Toast.makeText(this.activity, str, 0).show();
                return;
            }
            // Captured before showDelayedToast runs, and kept in screenshot for saveScreenshot.
            screenshot = captureScreen();
            userProfile.account = trim;
            userProfile.password = trim2;
            DialogController.hideDelayedToast().showDelayedToast((String) null);
            // The typed credentials are on the profile before the request goes out, and are also
            // handed to SignInCallback with this dialog.
            NetworkManager2.getInstance().register(activity, trim, trim2, new SignInCallback(this, trim, trim2));
            return;
        }
        DialogController.SIGN_TYPE sign_type = null;
        if (view == phoneLayout) {
            // Phone registration first calls reset on a new SpUtils instance.
            new SpUtils().reset();
            sign_type = DialogController.SIGN_TYPE.REG_PHONE;
            DialogController.hideDelayedToast().showSignDialog(this.activity, sign_type);
        } else if (view == accountLayout) {
            // Clears the profile credentials before opening the login dialog.
            userProfile.account = "";
            userProfile.password = "";
            DialogController.hideDelayedToast().showSignDialog(this.activity, DialogController.SIGN_TYPE.LOGIN);
        } else if (view == agreeCheck) {
            // Toggles agreed and swaps the icon: the default image when unticked, the selected
            // image when ticked.
            if (agreed[0]) {
                agreeCheck.setImageResource(DisplayHelper.getIdentifier3("yw_login_user_default", "drawable"));
                this.agreed[0] = false;
                return;
            }
            agreeCheck.setImageResource(DisplayHelper.getIdentifier3("yw_login_user_selected", "drawable"));
            this.agreed[0] = true;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initView();
        // fillAccount runs again after initView's own call, setting both fields to the saved or
        // default credentials.
        fillAccount();
    }
}
