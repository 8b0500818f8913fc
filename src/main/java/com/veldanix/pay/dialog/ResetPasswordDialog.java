/*
 * Lets the user set a new password for the account held in the shared UserData, then signs in with
 * it. submitNewPassword validates both fields, dismisses the dialog, shows a progress tip and
 * calls ApiClient.updatePassword. On success it stores the password and chains into
 * loginWithPassword, whose result either completes the session through PayCentreManager or opens
 * the tip dialog. Failures appear as a toast, an overlay dialog, or a return to the forget or
 * login dialog. Eye icons toggle masking of each field, and the remaining links switch to the
 * forget, registration, phone login or account login dialogs.
 */
package com.veldanix.pay.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldanix.pay.callback.StatusCallback;
import com.veldanix.pay.model.api.ApiClient;
import com.veldanix.pay.model.bean.SessionState;
import com.veldanix.pay.model.bean.UserData;
import com.veldanix.pay.model.centre.DialogController;
import com.veldanix.pay.model.centre.PayCentreManager;
import com.veldanix.pay.model.utils.DisplayUtil;
import com.veldanix.pay.model.utils.HexUtil;
import com.veldanix.pay.model.utils.ResourceUtil;
import com.veldanix.pay.result.CallbackRegistry;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordDialog extends BaseDialog implements View.OnClickListener {
  private TextView backButton;

  private EditText newPassInput;

  private EditText confirmPassInput;

  private Button confirmButton;

  private LinearLayout registerLayout;

  private LinearLayout loginPhoneLayout;

  private ImageView eyeNew;

  private ImageView eyeConfirm;

  private LinearLayout loginAccountLayout;

  /**
   * Taken from PayCentreManager when the dialog is constructed. The dismiss listener and the
   * callbacks below read and write this object.
   */
  private UserData userInfo =
      PayCentreManager.getInstance().getBaseInfo();

  /**
   * One-element flags that are true while the matching field is masked, as initViews sets it up;
   * each eye click flips one of them.
   */
  final boolean[] newPassVisible = new boolean[] {true};
  final boolean[] confirmVisible = new boolean[] {true};

  private Activity activity;

  public ResetPasswordDialog(Activity activity) {
    super(activity);
    this.activity = activity;
  }

  private void loginWithPassword(String name, String password) {
    ApiClient client = ApiClient.getInstance();
    // Signs in with the given account name and password using the "util.consumer.signin" method.
    // Each callback posts to the main thread and first removes the progress tip.
    client.login(activity, "util.consumer.signin", name, password, new StatusCallback<SessionState>() {
      @Override
      public void onError(final int code, final String msg, final String message) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            DialogController.getInstance().dismissTipDelayed();
            JSONObject jsonObject = null;
            try {
              // A message that is not valid JSON leaves jsonObject null, which the next line
              // treats as an empty title.
              jsonObject = new JSONObject(message);
            } catch (JSONException e) {
              e.printStackTrace();
            }
            String title = jsonObject == null ? "" : jsonObject.optString("title");
            if (!TextUtils.isEmpty(title)){
              Map<String, Object> params = new HashMap<>();
              params.put("title",title);
              params.put("content",msg);
              // Type "1" makes the confirm in TipDialog report failure -3 on the order callback
              // and reopen the login dialog, the same outcome as the untitled branch below.
              params.put("type","1");
              DialogController.getInstance().showOverlayDialog(params);
            }else {
              DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.LOGIN);
              PayCentreManager.getInstance().notifyFailure(CallbackRegistry.getOrderCallback(), code, msg);
            }
          }
        });

      }

      @Override
      public void onSuccess(final SessionState result) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            DialogController.getInstance().dismissTipDelayed();
            // The new session is stored before deciding. The flow completes directly only when
            // currentLogin is set and either adult is true or isTip() is false. Otherwise,
            // including when currentLogin is null, the TIP dialog is shown.
            userInfo.sessionState = result;
            if (userInfo.currentLogin != null && (userInfo.adult || !userInfo.currentLogin.isTip())) {
              PayCentreManager.getInstance().handlePaySuccess(result);
            } else {
              DialogController.getInstance().showDialog(activity, DialogController.DIALOG_TYPE.TIP);
            }
          }
        });
      }
    });
  }

  /**
   * Returns null when the pair is acceptable. Checks run in order and the first failure wins:
   * empty, shorter than 6 characters (so "abc12" fails), mismatch, equal to the account, then spaces.
   * An exception from the space check becomes a generic error.
   */
  private String validatePasswords(String newPass, String confirmPass) {
    String result = null;
    UserData userData = PayCentreManager.getInstance().getBaseInfo();
    if (TextUtils.isEmpty(newPass) || TextUtils.isEmpty(confirmPass)) {
      result = "账号或密码都不能为空！";
    } else if (newPass.length() < 6 || confirmPass.length() < 6) {
      result = "密码不能低于6位字符";
    } else if (!TextUtils.equals(newPass, confirmPass)) {
      result = "两次输入密码不一致";
    } else if (TextUtils.equals(newPass, userData.language)) {
      result = "账号和密码不能一致";
    } else {
      try {
        if (HexUtil.containsSpace(newPass) || HexUtil.containsSpace(confirmPass)) {
          result = "密码中不能包含空格";
        }
      } catch (Exception e) {
        e.printStackTrace();
        result = "密码输入错误";
      }
    }
    return result;
  }

  private void initViews() {
    setCanceledOnTouchOutside(false);
    setContentView(ResourceUtil.getLayoutId(activity, "yw_dialog_newpass"));
    backButton = findViewById(DisplayUtil.getResourceId("yw_tv_new_pass_back", "id"));
    newPassInput = findViewById(DisplayUtil.getResourceId("yw_et_new_pass_new_pass", "id"));
    confirmPassInput = findViewById(DisplayUtil.getResourceId("yw_et_new_pass_new_pass_ag", "id"));
    confirmButton = findViewById(DisplayUtil.getResourceId("yw_bt_new_pass_confirm", "id"));
    registerLayout = findViewById(DisplayUtil.getResourceId("yw_ll_new_pass_register", "id"));
    loginPhoneLayout = findViewById(DisplayUtil.getResourceId("yw_ll_new_pass_login_phone", "id"));
    eyeNew = findViewById(DisplayUtil.getResourceId("yw_iv_new_pass_eye1", "id"));
    eyeConfirm = findViewById(DisplayUtil.getResourceId("yw_iv_new_pass_eye2", "id"));
    loginAccountLayout = findViewById(DisplayUtil.getResourceId("yw_ll_new_pass_login_acc", "id"));
    confirmButton.setOnClickListener(this);
    registerLayout.setOnClickListener(this);
    loginPhoneLayout.setOnClickListener(this);
    loginAccountLayout.setOnClickListener(this);
    eyeNew.setOnClickListener(this);
    eyeConfirm.setOnClickListener(this);
    backButton.setOnClickListener(this);
    // Both fields start masked, which matches the initial true values of the visibility flags.
    confirmPassInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    newPassInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    // Dismissing clears language and phone on the shared UserData, so the update and auto-login
    // take the account from before the dismiss.
    setOnDismissListener(new OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        userInfo.language = "";
        userInfo.phone = "";
      }
    });
  }

  private void submitNewPassword() {
    // Both entries are trimmed first, so leading and trailing spaces never reach validation or the
    // server; only inner spaces are rejected.
    final String newPass = newPassInput.getText().toString().trim();
    String confirm = confirmPassInput.getText().toString().trim();

    String validateErr = validatePasswords(newPass, confirm);
    if (validateErr != null) {
      Toast.makeText(activity, validateErr, Toast.LENGTH_SHORT).show();
      return;
    }

    UserData baseInfo = PayCentreManager.getInstance().getBaseInfo();
    String channel = baseInfo.channel;
    final String account = userInfo.language;
    // The dialog is dismissed and a progress tip is shown before the request, so each callback
    // must remove that tip.
    DialogController.getInstance().dismissDialog();
    DialogController.getInstance().showTip(null);
    ApiClient client = ApiClient.getInstance();
    client.updatePassword(activity, account, newPass, new StatusCallback<Void>() {
      @Override
      public void onError(int code, final String msg, String message1) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            // On failure the tip is removed, the message is shown and the forget dialog reopens.
            DialogController.getInstance().dismissTipDelayed();
            showToast(msg);
            DialogController.getInstance().showDialog(activity, DialogController.DIALOG_TYPE.FORGET);
          }
        });
      }

      @Override
      public void onSuccess(Void result) {
        // remember the new password, then log in with it automatically
        final UserData userData = PayCentreManager.getInstance().getBaseInfo();
        // Set before posting to the main thread, and after the dismiss listener has already
        // cleared phone, so this value is not wiped by it.
        userData.phone = newPass;
        handler.post(new Runnable() {
          @Override
          public void run() {
            showToast("重置成功，正在为您自动登录中");
            DialogController.getInstance().dismissTipDelayed();
            // The progress tip is swapped for a logging-in tip, which the callbacks of
            // loginWithPassword remove.
            DialogController.getInstance().showTip("登录中...");
            loginWithPassword(account, newPass);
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

  @Override
  public void onClick(View view) {
    if (view == backButton) {
      // Back returns to the forget dialog, the same one that a failed update reopens.
      DialogController.getInstance().showDialog(activity, DialogController.DIALOG_TYPE.FORGET);
    } else if (view == confirmButton) {
      submitNewPassword();
    } else if (view == registerLayout) {
      DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.REG);
    } else if (view == loginPhoneLayout) {
      DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.REG_PHONE);
    } else if (view == eyeNew) {
      if (newPassVisible[0]) {
        // Both states keep the text class and switch between the visible and masked password
        // variations.
        newPassInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        eyeNew.setImageResource(DisplayUtil.getResourceId("yw_icon_eye_open", "drawable"));
        newPassVisible[0] = false;
      } else {
        newPassInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        eyeNew.setImageResource(DisplayUtil.getResourceId("yw_icon_eye_close", "drawable"));
        newPassVisible[0] = true;
      }
    } else if (view == eyeConfirm) {
      if (confirmVisible[0]) {
        confirmPassInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        eyeConfirm.setImageResource(DisplayUtil.getResourceId("yw_icon_eye_open", "drawable"));
        confirmVisible[0] = false;
      } else {
        confirmPassInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        eyeConfirm.setImageResource(DisplayUtil.getResourceId("yw_icon_eye_close", "drawable"));
        confirmVisible[0] = true;
      }
    } else if (view == loginAccountLayout) {
      DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.LOGIN);
    }
  }
}
