/*
 * Shows the real-name verification prompt: a title, a message whose trailing detail text is a red
 * clickable link, and a confirm button. The link opens the agreement dialog through
 * DialogController. Confirming dismisses the prompt, cancels the shared TimerHolder timer and
 * task, then starts certification through SdkSessionManager.
 */
package com.veldanix.yx.model.ui.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.ui.BaseDialog;
import com.veldanix.yx.model.utils.DisplayUtils;
import com.veldanix.yx.model.utils.ResourceHelper;
import com.veldanix.yx.model.utils.TimerHolder;

/**
 * 实名认证提示文本
 */
public class RealNameDialog extends BaseDialog {

    /**
     * Used to resolve the layout and passed to DialogController when the detail link is tapped.
     */
    private Activity activity;
    private TextView titleText;
    private TextView contentText;
    private Button confirmButton;


    public RealNameDialog(@NonNull Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        setCanceledOnTouchOutside(false);
        setContentView(ResourceHelper.getLayoutId(activity, "yw_dialog_identification"));
        titleText = (TextView) findViewById(DisplayUtils.getIdentifier("yw_realname_title","id"));
        contentText = (TextView) findViewById(DisplayUtils.getIdentifier("yw_realname_content","id"));
        confirmButton = (Button) findViewById(DisplayUtils.getIdentifier("yw_realname_confirm","id"));

        titleText.setText("温馨提示");
        SpannableStringBuilder sb = new SpannableStringBuilder("尊敬的用户，您好！\n根据文化部《关于防止未成年人沉迷网络游戏的通知》相关规定，游戏用户需要完成实名验证，请您尽快完善相关信息，否则无法继续游玩！(查看详情)");
        // 72..78 covers the trailing "(查看详情)" link text
        sb.setSpan(new DetailLinkSpan(), 72, 78, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not route touches to the ClickableSpan, so
        // tapping the link would do nothing.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        contentText.setText(sb);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RealNameDialog.this.dismiss();
                // Both static timer fields are null-checked since either may never have been set;
                // cancelling them before certify stops the scheduled work they hold from running
                // while certification proceeds.
                if (TimerHolder.timer != null) {
                    TimerHolder.timer.cancel();
                }
                if (TimerHolder.timerTask != null) {
                    TimerHolder.timerTask.cancel();
                }
                SdkSessionManager.getInstance().certify();
            }
        });
    }

    /**
     * Non-static inner class so onClick can reach the enclosing dialog's activity field; the
     * agreement dialog it opens returns here through showRealNameDialog from its back button.
     */
    private class DetailLinkSpan extends ClickableSpan{

        @Override
        public void onClick(View widget) {
            DialogController.getInstance().showDialog(activity, DialogController.DIALOG_TYPE.IDENTIFICATIONAGREEMENT);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Replaces ClickableSpan's default link styling, which uses the link color with an
            // underline, so the link shows as plain red text.
            ds.setColor(Color.RED);
            ds.setUnderlineText(false);
        }
    }
}
