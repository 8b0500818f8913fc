/*
 * Shows a titled message built from the params map and turns the confirm press into a follow-up
 * chosen by the type value. That follow-up is a failure report on one of the CallbackRegistry
 * callbacks plus a sign dialog, a logout callback, or a full logout for the offline notice. Type
 * "4" also shows a cancel button, for a logout confirmation.
 */
package com.veldanix.pay.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veldanix.pay.model.centre.DialogController;
import com.veldanix.pay.model.centre.PayCentreManager;
import com.veldanix.pay.model.utils.ResourceUtil;
import com.veldanix.pay.model.utils.DisplayUtil;
import com.veldanix.pay.model.utils.SdkUtils;
import com.veldanix.pay.result.CallbackRegistry;

import java.util.Map;

public class TipDialog extends BaseDialog {
  private TextView titleText;

  private TextView contentText;

  private Button confirmButton;

  private Button cancelButton;

  /**
   * Defaults used when no params were set; when params exist, their values replace these.
   */
  private String title = "";

  private String content = "";

  private String type = "";

  private Activity activity;

  public TipDialog(@NonNull Activity activity) {
    super(activity);
    this.activity = activity;
  }

  private void initViews() {
    setCanceledOnTouchOutside(false);
    setContentView(ResourceUtil.getLayoutId(activity, "yw_dialog_tip"));
    titleText = findViewById(DisplayUtil.getResourceId("yw_tip_title", "id"));
    contentText = findViewById(DisplayUtil.getResourceId("yw_tip_content", "id"));
    confirmButton = findViewById(DisplayUtil.getResourceId("yw_tip_confirm", "id"));
    cancelButton = findViewById(DisplayUtil.getResourceId("yw_tip_cancel", "id"));
    // Read in onCreate, so setParams must be called before the dialog is first shown.
    Map<String, Object> params = getParams();
    if (params != null) {
      this.title = (String) params.get("title");
      this.content = (String) params.get("content");
      this.type = (String) params.get("type");
    }
    titleText.setText(title);
    // Type "4" is the exit prompt, with plain-text content and a visible cancel button. Every
    // other type hides cancel and renders the content as HTML.
    if (type.equals("4")) {
      cancelButton.setVisibility(View.VISIBLE);
      confirmButton.setText("退出");
      contentText.setText(content);
    } else {
      cancelButton.setVisibility(View.GONE);
      confirmButton.setText("确认");
      confirmButton.setGravity(Gravity.CENTER_HORIZONTAL);
      contentText.setText(Html.fromHtml(content));
    }

    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // A title equal to the offline notice clears the stored token preference and logs out,
        // whatever the type.
        if ("下线通知".equals(title)) {
          SdkUtils.putPref(activity,"token","");
          DialogController.getInstance().dismissTipDelayed();
          DialogController.getInstance().dismissDialog();
          PayCentreManager.getInstance().logout();
        } else {
          DialogController.getInstance().dismissTipDelayed();
          DialogController.getInstance().dismissDialog();
          // Types map to callbacks and codes: "1" reports -3 on the order callback and opens
          // login, "2" reports -2 and opens registration, "3" reports -3 and opens phone
          // registration. "4" calls success on the logout callback if one is registered, and any
          // other type reports -4 on the pay callback.
          if (type.equals("1")) {
            PayCentreManager.getInstance().notifyFailure(CallbackRegistry.getOrderCallback(), -3, content);
            DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.LOGIN);
          } else if (type.equals("2")) {
            PayCentreManager.getInstance().notifyFailure(CallbackRegistry.getOrderCallback(), -2, content);
            DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.REG);
          } else if (type.equals("3")) {
            PayCentreManager.getInstance().notifyFailure(CallbackRegistry.getOrderCallback(), -3, content);
            DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.REG_PHONE);
          } else if (type.equals("4")){
            if (CallbackRegistry.getLogoutCallback() != null) {
              CallbackRegistry.getLogoutCallback().onSuccess(null);
            }
          } else {
            PayCentreManager.getInstance().notifyFailure(CallbackRegistry.getPayCallback(),-4,content);
          }
        }

      }
    });
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Cancelling the exit prompt reports -8 on the logout callback before closing the dialogs.
        PayCentreManager.getInstance().notifyFailure(CallbackRegistry.getLogoutCallback(), -8, "取消退出");
        DialogController.getInstance().dismissTipDelayed();
        DialogController.getInstance().dismissDialog();
      }
    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initViews();
  }
}
