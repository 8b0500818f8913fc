/*
 * Shows a fixed notice that real-name verification is needed before paying, with two ways out. The
 * real-name button closes this dialog and opens the certification dialog. The back image reports a
 * failure to the pay callback and then closes the dialog.
 */
package com.veldanix.yx.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.utils.DisplayHelper;
import com.veldanix.yx.model.utils.SharedPrefsWriter;

/**
 * 实名提示支付
 *
 */

public class PayTipDialog extends BaseDialog {

    private Activity activity;

    private TextView titleView;
    private TextView contentView;
    private Button realNameButton;
    private ImageView backImage;

    public PayTipDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    private void initViews() {
        setCanceledOnTouchOutside(false);
        setContentView(SharedPrefsWriter.getLayoutResId(activity,"yw_dialog_pay_tip"));

        titleView = findViewById(DisplayHelper.getIdentifier3("yw_bt_pay_title", "id"));
        contentView = findViewById(DisplayHelper.getIdentifier3("yw_bt_pay_content", "id"));
        realNameButton = findViewById(DisplayHelper.getIdentifier3("yw_bt_pay_tip_realname", "id"));
        backImage = findViewById(DisplayHelper.getIdentifier3("yw_iv_pay_tip_back", "id"));

        titleView.setText("温馨提示");
        contentView.setText("尊敬的用户，您好！\n根据国家法规规定,手游充值消费前须进行实名认证,未实名验证玩家不可在游戏内消费！");

        // Dismisses itself first, then asks the controller for the certification dialog, passing
        // true.
        realNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                DialogController.hideDelayedToast().showCertificationDialog(activity,true);
            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The failure, code -4 with the text 账号未实名, is reported before dismiss, so the pay
                // callback gets a result when the user backs out.
                SdkSessionManager.onInitSuccess().dispatchFailure(VeldanixCallBackManager.getPayCallback(),-4,"账号未实名");
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
    }
}
