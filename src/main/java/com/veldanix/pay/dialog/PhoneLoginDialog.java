/*
 * Presents a phone-number login: the user requests an SMS code, a countdown on the code button
 * shows how long it stays valid, and submitting phone plus code goes to ApiClient.signUpByMobile.
 * A java.util.Timer drives the countdown on a background thread, so every view change it causes is
 * posted through the inherited main-looper handler. The fields timer, timerTask, remainingSeconds
 * and codeSeconds are shared between sendAuthCode, startCountdown and the tick task. Other
 * clickable views switch to account login, registration or the agreement page through
 * DialogController.
 */
package com.veldanix.pay.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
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
import com.veldanix.pay.model.utils.ResourceUtil;
import com.veldanix.pay.result.CallbackRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneLoginDialog extends BaseDialog implements View.OnClickListener {
  private EditText phoneInput;

  private EditText authCodeInput;

  private Button authButton;

  private ImageView agreementCheck;

  private TextView agreementText;

  /**
   * One-element array holding the agreement state. It starts true, so the box counts as ticked
   * until the user clicks it.
   */
  final boolean[] agreedFlag = new boolean[]{true};

  private Button loginButton;

  private LinearLayout accountLoginLayout;

  private LinearLayout registerLayout;

  /**
   * Length of a countdown in seconds. It is replaced by the server's value after a code is sent,
   * with 0 falling back to 120.
   */
  private int codeSeconds = 120;

  /**
   * Seconds left in the current countdown, decremented by the timer task once per tick.
   */
  private int remainingSeconds = 0;

  private TimerTask timerTask;

  private Timer timer;

  private void setCountdownText(final int remainingSeconds) {
    // Reaching 0 ends the countdown: the timers are cancelled from the timer thread and the button
    // is restored on the main thread. Any other value only relabels the button, which stays
    // disabled from sendAuthCode.
    if (remainingSeconds == 0) {

      cancelTimers();

      handler.post(new Runnable() {
        @Override
        public void run() {
          authButton.setText("获取验证码");
          authButton.setEnabled(true);
        }
      });

    } else {
      handler.post(new Runnable() {
        @Override
        public void run() {
          authButton.setText(remainingSeconds + "秒内有效");
        }
      });
    }

  }

  private String checkPhoneError(String phone) {
    String result = null;
    if (TextUtils.isEmpty(phone)) {
      result = "error：手机号为空！";
    } else if (11 != phone.length() | !phone.matches("[1][23456789]\\d{9}")) {
      result = "error: 手机号码格式错误!";
    }
    return result;
  }

  private Activity activity;

  public PhoneLoginDialog(Activity activity) {
    super(activity);
    this.activity = activity;
  }

  private void initViews() {
    setCanceledOnTouchOutside(false);
    setContentView(ResourceUtil.getLayoutId(activity, "yw_dialog_phone_login"));
    phoneInput = findViewById(DisplayUtil.getResourceId("yw_et_login_phone_phone", "id"));
    authCodeInput = findViewById(DisplayUtil.getResourceId("yw_et_login_phone_auth", "id"));
    authButton = findViewById(DisplayUtil.getResourceId("yw_bt_login_phone_auth", "id"));
    agreementCheck = findViewById(DisplayUtil.getResourceId("yw_iv_login_phone_checked", "id"));
    agreementText = findViewById(DisplayUtil.getResourceId("yw_iv_login_phone_agreement", "id"));
    loginButton = findViewById(DisplayUtil.getResourceId("yw_bt_login_phone_login", "id"));
    accountLoginLayout = findViewById(DisplayUtil.getResourceId("yw_ll_login_phone_acc", "id"));
    registerLayout = findViewById(DisplayUtil.getResourceId("yw_ll_login_phone_register", "id"));
    authButton.setOnClickListener(this);
    agreementCheck.setOnClickListener(this);
    agreementText.setOnClickListener(this);
    loginButton.setOnClickListener(this);
    accountLoginLayout.setOnClickListener(this);
    registerLayout.setOnClickListener(this);
    setOnDismissListener(new OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        // Cleared on dismiss. The error path of submitLogin writes the entered phone back here
        // after the dismiss it requests.
        PayCentreManager.getInstance().getBaseInfo().ipAddress="";
      }
    });
  }

  private void sendAuthCode() {
    Context context = getContext();
    String phone = phoneInput.getText().toString().trim();

    String checkError = checkPhoneError(phone);
    if (checkError != null) {
      Toast.makeText(context, checkError, Toast.LENGTH_SHORT).show();
      return;
    }

    // The countdown starts before the request, using the current codeSeconds, and the button is
    // disabled so no second code can be requested meanwhile.
    startCountdown();
    authButton.setEnabled(false);
    ApiClient client = ApiClient.getInstance();
    client.sendSmsCode(activity, phone, new StatusCallback<Integer>() {
      @Override
      public void onError(int code, final String msg, String message) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            // A failed send re-enables the button so the user can try again.
            authButton.setEnabled(true);
            showToast(msg);
          }
        });

      }

      @Override
      public void onSuccess(final Integer seconds) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            showToast("验证码已发送");
            // Example: a reply of 60 restarts the countdown from 60, and a reply of 0 restarts it
            // from 120.
            codeSeconds = seconds == 0 ? 120 : seconds;
            startCountdown();
          }
        });
      }
    });
  }

  /**
   * Stops and clears both timer objects. It is called before each new countdown and when a
   * countdown reaches 0, so at most one timer runs.
   */
  private void cancelTimers() {
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
    if (timerTask != null) {
      timerTask.cancel();
      timerTask = null;
    }
  }

  private void submitLogin() {
    String phone = phoneInput.getText().toString().trim();
    String authCode = authCodeInput.getText().toString().trim();
    String checkError = checkPhoneError(phone);
    if (checkError != null) {
      showToast(checkError);
      return;
    }

    if (TextUtils.isEmpty(authCode)) {
      showToast("验证码不能为空");
      return;
    }

    UserData data = PayCentreManager.getInstance().getBaseInfo();
    // The entered code is kept on the shared UserData in its email field.
    data.email = authCode;

    // The dialog is dismissed and a progress tip is shown before the request; each callback
    // removes the tip with dismissTipDelayed.
    DialogController.getInstance().dismissDialog();
    DialogController.getInstance().showTip(null);

    ApiClient client = ApiClient.getInstance();
    client.signUpByMobile(activity, phone, authCode, new StatusCallback<SessionState>() {

      @Override
      public void onError(final int code, final String msg, final String message) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            DialogController.getInstance().dismissTipDelayed();
            PayCentreManager.getInstance().getBaseInfo().ipAddress=phoneInput.getText().toString().trim();
            try {
              JSONObject jsonObject = new JSONObject(TextUtils.isEmpty(message) ? "{}" : message);
              String title = jsonObject.optString("title");
              // A titled error opens the overlay with type "3", whose confirm TipDialog maps to
              // failure code -3 and reopening phone registration. Without a title, or when the
              // message is not JSON, that same reopening and failure notice happen directly.
              if (!TextUtils.isEmpty(title)){
                Map<String, Object> params = new HashMap<>();
                params.put("title",title);
                params.put("content",msg);
                params.put("type","3");
                DialogController.getInstance().showOverlayDialog(params);
              }else {
                DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.REG_PHONE);
                PayCentreManager.getInstance().notifyFailure(CallbackRegistry.getOrderCallback(), code, msg);
              }
            } catch (JSONException e) {
              e.printStackTrace();
              DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.REG_PHONE);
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
            // On success the returned session is handed to PayCentreManager.handlePaySuccess.
            PayCentreManager.getInstance().handlePaySuccess(result);
          }
        });
      }
    });
  }

  /**
   * Runs the task at once and then every 1000 ms. With codeSeconds at 120, the button shows 120,
   * 119 down to 1 and is reset on the tick that reaches 0, about two minutes later.
   */
  public void startCountdown() {
    cancelTimers();
    remainingSeconds = codeSeconds;
    timerTask = new TimerTask() {
      @Override
      public void run() {
        // Only reached if a tick runs after remainingSeconds has dropped below 0; the task then
        // cancels itself.
        if (remainingSeconds < 0) {
          cancel();
        } else {
          setCountdownText(remainingSeconds);
          remainingSeconds--;
        }
      }
    };
    timer = new Timer();
    timer.schedule(timerTask, 0, 1000);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initViews();
  }

  @Override
  public void onClick(View view) {
    if (view == authButton) {
      sendAuthCode();
    } else if (view == loginButton) {
      // Login is refused while the agreement is unticked; the other buttons ignore the flag.
      if (!agreedFlag[0]) {
        Toast.makeText(activity, "必须同意协议", Toast.LENGTH_SHORT).show();
        return;
      }
      submitLogin();
    } else if (view == agreementCheck) {
      // Each click flips the flag and swaps the checkbox image to match.
      if (agreedFlag[0]) {
        agreementCheck.setImageResource(DisplayUtil.getResourceId("yw_login_user_default", "drawable"));
        agreedFlag[0] = false;
      } else {
        agreementCheck.setImageResource(DisplayUtil.getResourceId("yw_login_user_selected", "drawable"));
        agreedFlag[0] = true;
      }
    } else if (view == agreementText) {
      DialogController.getInstance().showWebDialog(activity, DialogController.WEB_TYPE.USER_AGREEMENT, "2");
    } else if (view == accountLoginLayout) {
      DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.LOGIN);
    } else if (view == registerLayout) {
      DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.REG);
    }
  }
}
