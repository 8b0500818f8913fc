/*
 * Shows the real-name verification prompt, with a title, a message and a confirm button. A red
 * link at the end of the message opens the anti-addiction notice dialog through
 * `DialogController`. The confirm button closes the prompt and calls
 * `PayCentreManager.checkRealName`. All views are built in `onCreate` through `initView`.
 */
package com.veldanix.pay.dialog;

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

import com.veldanix.pay.model.centre.DialogController;
import com.veldanix.pay.model.centre.PayCentreManager;
import com.veldanix.pay.model.utils.DisplayUtil;
import com.veldanix.pay.model.utils.ResourceUtil;

public class RealNameVerifyDialog extends BaseDialog {
    private TextView titleView;
    private TextView contentView;
    private Button confirmButton;
    private Activity activity;

    public RealNameVerifyDialog(@NonNull Activity context) {
        super(context);
        activity = context;
    }

    private void initView() {
        // 设置不能触摸弹窗以外的区域退出弹窗
        setCanceledOnTouchOutside(false);
        this.setContentView(ResourceUtil.getLayoutId(activity, "yw_dialog_identification"));

        titleView = findViewById(DisplayUtil.getResourceId("yw_realname_title", "id"));
        contentView = findViewById(DisplayUtil.getResourceId("yw_realname_content", "id"));
        confirmButton = findViewById(DisplayUtil.getResourceId("yw_realname_confirm", "id"));
        titleView.setText("温馨提示");

        // 设置文本内容样式
        SpannableStringBuilder builder = new SpannableStringBuilder("尊敬的用户，您好！\n" + "根据文化部《关于防止未成年人沉迷网络游戏的通知》相关规定，游戏用户需要完成实名验证，请您尽快完善相关信息，否则无法继续游玩！(查看详情)");
        // 为末尾的“(查看详情)”设置可点击的span
        builder.setSpan(new AgreementLinkSpan(), 72, 78, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod routes taps to the ClickableSpan. Without it, the link is drawn red
        // but does nothing when tapped.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        // The span bounds are hard-coded. The greeting plus its newline is 10 characters and the
        // sentence up to its final exclamation mark ends at index 72. The six-character bracketed
        // link therefore fills 72 to 78, which is the end of the 78-character text. Editing either
        // string means recomputing both numbers.
        contentView.setText(builder);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt is dismissed before the real-name check starts, so it does not stay
                // open behind whatever that check shows.
                dismiss();
                PayCentreManager.getInstance().checkRealName();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * An inner class, so the span can reach the outer dialog's `activity` field.
     */
    private class AgreementLinkSpan extends ClickableSpan {

        @Override
        public void onClick(View v) {
            // This dialog is not dismissed here. The agreement dialog's back button later clears
            // the controller's dialogs and reopens the identification prompt.
            DialogController.getInstance().showDialog(activity, DialogController.DIALOG_TYPE.IDENTIFICATIONAGREEMENT);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // These settings override the default link style, which uses the link color and an
            // underline.
            ds.setColor(Color.RED);      //设置文字颜色
            ds.setUnderlineText(false);      //不显示下划线
        }
    }
}
