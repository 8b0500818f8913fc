/*
 * Shows a one-button tip with a title and an HTML content body from the outer params; its confirm
 * button decides where the flow goes next. A title of "下线通知" clears the stored token and starts
 * sign-in again. Every other title dismisses the dialog and maps the "type" param to a failure
 * report and, for types "1" to "3", a sign dialog.
 */
package com.veldanix.yx.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.utils.DisplayHelper;
import com.veldanix.yx.model.utils.SharedPrefsWriter;
import com.veldanix.yx.model.utils.SpUtils;

import java.util.Map;

public class TipDialog extends BaseDialog {
    private Activity activity;
    private TextView titleView, contentView, confirmView;
    /**
     * Empty defaults hold only when no params map was set; with a map, each field takes the map's
     * value for its key.
     */
    private String title = "";
    private String content = "";
    private String type = "";


    public TipDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setCanceledOnTouchOutside(false);
        setContentView(SharedPrefsWriter.getLayoutId(activity, "yw_dialog_tip"));
        titleView = findViewById(DisplayHelper.getIdentifier3("yw_tip_title", "id"));
        contentView = findViewById(DisplayHelper.getIdentifier3("yw_tip_content", "id"));
        confirmView = findViewById(DisplayHelper.getIdentifier3("yw_tip_confirm", "id"));
        Map<String, Object> params = getOuterParams();
        if (params != null) {
            title = (String) params.get("title");
            content = (String) params.get("content");
            type = (String) params.get("type");
        }
        titleView.setText(title);
        // Html.fromHtml renders tags in the content as formatted text rather than showing them
        // literally.
        contentView.setText(Html.fromHtml(content));
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exact title match takes the sign-out path, which does not look at type.
                if ("下线通知".equals(title)) {
                    SpUtils.put(activity, "token", "");
                    DialogController.hideDelayedToast().dismissDialog();
                    DialogController.hideDelayedToast().getInstance();
                    SdkSessionManager.onInitSuccess().signIn();
                } else {
                    DialogController.hideDelayedToast().dismissDialog();
                    DialogController.hideDelayedToast().getInstance();
                    // Types "1" and "3" both report -3 to the sign-in callback but open the LOGIN
                    // and REG_PHONE sign dialogs; "2" reports -2 and opens REG.
                    if (type.equals("1")) {
                        SdkSessionManager.onInitSuccess().dispatchFailure(VeldanixCallBackManager.getSignInCallback(), -3, content);
                        DialogController.hideDelayedToast().showSignDialog(activity, DialogController.SIGN_TYPE.LOGIN);

                    } else if (type.equals("2")) {
                        SdkSessionManager.onInitSuccess().dispatchFailure(VeldanixCallBackManager.getSignInCallback(), -2, content);
                        DialogController.hideDelayedToast().showSignDialog(activity, DialogController.SIGN_TYPE.REG);

                    } else if (type.equals("3")) {
                        SdkSessionManager.onInitSuccess().dispatchFailure(VeldanixCallBackManager.getSignInCallback(), -3, content);
                        DialogController.hideDelayedToast().showSignDialog(activity, DialogController.SIGN_TYPE.REG_PHONE);
                    } else {
                        // Any other type reports -4 to the pay callback and opens no dialog.
                        SdkSessionManager.onInitSuccess().dispatchFailure(VeldanixCallBackManager.getPayCallback(), -4, content);
                    }
                }
            }
        });

    }

}
