/*
 * Tells the user that real-name verification is required and offers a red, non-underlined "(查看详情)"
 * link. The link opens the agreement dialog through DialogController. Confirming closes this
 * dialog, cancels the shared timer and timer task in TimerHolder when they are set, and then
 * notifies SdkSessionManager.
 */
package com.veldanix.yx.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.utils.DisplayHelper;
import com.veldanix.yx.model.utils.SharedPrefsWriter;
import com.veldanix.yx.model.utils.TimerHolder;

/**
 * 实名提示弹窗
 */
public class RealnameTipDialog extends BaseDialog {

    /**
     * Used both to resolve the layout and as the host passed to showDialog when the link is
     * tapped.
     */
    private Activity activity;
    private TextView titleView;
    private TextView contentView;
    private Button confirmButton;

    public RealnameTipDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    private void initViews() {
        this.setCanceledOnTouchOutside(false);
        this.setContentView(SharedPrefsWriter.getLayoutId(activity, "yw_dialog_identification"));
        titleView = (TextView) findViewById(DisplayHelper.getResourceId("yw_realname_title", "id"));
        contentView = (TextView) findViewById(DisplayHelper.getResourceId("yw_realname_content", "id"));
        confirmButton = (Button) findViewById(DisplayHelper.getResourceId("yw_realname_confirm", "id"));

        titleView.setText("温馨提示");
        SpannableStringBuilder content = new SpannableStringBuilder("尊敬的用户，您好！\n根据文化部《关于防止未成年人沉迷网络游戏的通知》相关规定，游戏用户需要完成实名验证，请您尽快完善相关信息，否则无法继续游玩！(查看详情)");
        // Counting the literal gives 9 greeting characters, 1 newline and 62 more up to the "！",
        // so index 72 is "(" and 78 is the text length. The span therefore covers exactly
        // "(查看详情)", and any edit to the text needs both ends recounted.
        content.setSpan(new AgreementLinkSpan(), 72,78,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setText(content);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RealnameTipDialog.this.dismiss();
                // Each holder field is null-checked on its own, since either may never have been
                // created. Both are cancelled before the session manager is told the tip was
                // confirmed.
                if (TimerHolder.timer != null)
                    TimerHolder.timer.cancel();
                if (TimerHolder.timerTask != null)
                    TimerHolder.timerTask.cancel();

                SdkSessionManager.getInstance().onRealnameTipConfirmed();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     *协议点击事件
     */
    private class AgreementLinkSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            DialogController.hideDelayedToast().showDialog(activity, DialogController.DIALOG_TYPE.IDENTIFICATIONAGREEMENT);
        }

        /**
         * super is not called, so the default link styling is replaced: text is red and has no
         * underline.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.RED);
            ds.setUnderlineText(false);
        }
    }
}
