/*
 * Provides the common base for these dialogs. Each one gets a window with no title and a
 * transparent background, and cannot be cancelled by the back key or by touching outside it. A
 * main-looper Handler lets callbacks reach the UI, and a params map is read by subclasses while
 * they build their views. It also runs an identity-agreement check for a session, which either
 * shows the agreement dialog or an error, or just stops the SdkState timers.
 */
package com.veldanix.pay.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.veldanix.pay.callback.StatusCallback;
import com.veldanix.pay.model.api.ApiClient;
import com.veldanix.pay.model.centre.DialogController;
import com.veldanix.pay.model.centre.PayCentreManager;
import com.veldanix.pay.model.utils.SdkState;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseDialog extends Dialog {
  /**
   * Bound to the main looper, so runnables posted from any thread, such as API callbacks, run
   * where views may be touched.
   */
  protected Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Stays null until setParams is called. Subclasses such as TipDialog read it while building
   * their views in onCreate, so it must be set before the dialog is first shown.
   */
  private Map<String, Object> params;


  public BaseDialog(@NonNull Activity activity) {
    super(activity);
    setCancelable(false);
    setCanceledOnTouchOutside(false);
    if (getWindow() != null) {
      // Window features must be requested before content is set. Subclasses set their content
      // later in onCreate, so this call comes first.
      getWindow().requestFeature(Window.FEATURE_NO_TITLE);
      // Fully transparent, so only the layout's own background is drawn.
      getWindow().setBackgroundDrawable(new ColorDrawable( 0x00000000));
    }
  }

  public Map<String, Object> getParams() {
    return params;
  }

  public void setParams(Map<String, Object> params) {
    this.params = params;
  }

  /**
   * 方法 登录协议验证
   */
  public void requestIdentityAgreement(final Activity activity,String session) {
    // Only a session user id of "4" triggers the server check; for any other id the shared
    // SdkState timers are simply cancelled.
    if ("4".equals(PayCentreManager.getInstance().getBaseInfo().sessionState.getUserId())) {
      ApiClient.getInstance().getLoginTimeout(activity, session, new StatusCallback<String>() {
        @Override
        public void onError(int code, final String msg, String message) {
          try {
            // An empty message becomes "{}", so optString returns an empty title and the plain
            // toast is used. Malformed JSON is only logged, and nothing is shown.
            JSONObject objectCount = new JSONObject(TextUtils.isEmpty(message) ? "{}" : message);
            final String title = objectCount.optString("title");
            handler.post(new Runnable() {
              @Override
              public void run() {
                if (!TextUtils.isEmpty(title)){
                  Map<String, Object> params = new HashMap<>();
                  params.put("title",title);
                  params.put("content",msg);
                  DialogController.getInstance().showInfoDialog(params);
                }else {
                  PayCentreManager.getInstance().showToast(msg);
                }
              }
            });
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onSuccess(final String state) {
          handler.post(new Runnable() {
            @Override
            public void run() {
              // A state of "1" stops the shared SdkState timers first; the agreement dialog is
              // shown for every state.
              if (state.equals("1")) {
                if (SdkState.timer != null) {
                  SdkState.timer.cancel();
                }
                if (SdkState.timerTask != null) {
                  SdkState.timerTask.cancel();
                }
              }
              DialogController.getInstance().showDialog(activity, DialogController.DIALOG_TYPE.IDENTIFICATIONAGREEMENT);
            }
          });
        }
      });
    } else {
      if (SdkState.timer != null) {
        SdkState.timer.cancel();
      }
      if (SdkState.timerTask != null) {
        SdkState.timerTask.cancel();
      }
    }
  }

  /**
   * Uses the application context and posts to the main looper, so subclasses may call it from any
   * thread.
   */
  protected void showToast(final String msg) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(getContext().getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
      }
    });
  }
}
