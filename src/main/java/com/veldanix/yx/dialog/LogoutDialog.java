/*
 * Shows a logout notice whose title and HTML content come from the outer parameters, with a single
 * confirm button. Confirming clears the stored token, calls signIn on the session manager and then
 * closes the dialog through DialogController.
 */
package com.veldanix.yx.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.utils.DisplayHelper;
import com.veldanix.yx.model.utils.SharedPrefsWriter;
import com.veldanix.yx.model.utils.SpUtils;

import java.util.Map;

/**
 * 注销弹窗
 *
 */

public class LogoutDialog extends BaseDialog {
    private Activity activity;

    private TextView titleView;
    private TextView contentView;
    private Button confirmButton;

    /**
     * Start as empty strings, so the views still get text when no outer parameters are supplied.
     */
    private String titleText = "";
    private String contentText = "";

    public LogoutDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    private void initViews() {
        setCanceledOnTouchOutside(false);
        setContentView(SharedPrefsWriter.getLayoutResId(activity,"yw_dialog_logout_tip"));
        titleView = findViewById(DisplayHelper.getIdentifier3("yw_logout_tip_title", "id"));
        contentView = findViewById(DisplayHelper.getIdentifier3("yw_logout_tip_content", "id"));
        confirmButton = findViewById(DisplayHelper.getIdentifier3("yw_logout_tip_confirm", "id"));

        // Expects "title" and "content" entries holding Strings; a value of any other type makes
        // the cast throw.
        Map<String, Object> params = getOuterParams();
        if (params != null) {
            titleText = (String) params.get("title");
            contentText = (String) params.get("content");
        }

        titleView.setText(titleText);
        // The content is parsed as HTML, so tags in the supplied text are rendered as formatting.
        contentView.setText(Html.fromHtml(contentText));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored token is emptied before signIn is called, and the dialog is closed
                // only after both steps.
                SpUtils.put(activity, "token", "");
                SdkSessionManager.onInitSuccess().signIn();

                DialogController.hideDelayedToast().getInstance();
                DialogController.hideDelayedToast().dismissDialog();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
    }

}
