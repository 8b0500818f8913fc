/*
 * Tip shown before payment for an account without real-name verification, with a fixed title and
 * notice text. The real-name button closes this dialog and opens the certification dialog through
 * DialogController with true. The back image instead reports a pay failure with code -4 and
 * "账号未实名" to the pay callback, then closes.
 */
package com.veldanix.yx.model.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.ui.BaseDialog;
import com.veldanix.yx.model.utils.DisplayUtils;
import com.veldanix.yx.model.utils.ResourceHelper;

/**
 * 实名提示
 */
public class PayTipDialog extends BaseDialog {

	private Activity activity;
	private ImageView backView;

	public PayTipDialog(@NonNull Activity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private TextView titleView;
	private TextView contentView;
	private Button realNameButton;

	private void initView() {
		setCanceledOnTouchOutside(false);
		setContentView(ResourceHelper.getLayoutId(activity, "yw_dialog_pay_tip"));
		titleView = (TextView) findViewById(DisplayUtils.getIdentifier("yw_bt_pay_title", "id"));
		contentView = (TextView) findViewById(DisplayUtils.getIdentifier("yw_bt_pay_content", "id"));
		realNameButton = (Button) findViewById(DisplayUtils.getIdentifier("yw_bt_pay_tip_realname", "id"));

		backView = (ImageView) findViewById(DisplayUtils.getIdentifier("yw_iv_pay_tip_back", "id"));
		contentView.setText("尊敬的用户，您好！\n根据国家法规规定,手游充值消费前须进行实名认证,未实名验证玩家不可在游戏内消费！");

		titleView.setText("温馨提示");
		realNameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// This dialog closes first, then the certification dialog opens.
				PayTipDialog.this.dismiss();
				DialogController.getInstance().showCertificationDialog(activity, true);
			}
		});
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The failure is dispatched before dismissing, so the pay callback hears of the
				// refusal with code -4.
				SdkSessionManager.getInstance().dispatchFailure(VeldanixCallBackManager.getPayCallback(), -4,
						"账号未实名");
				dismiss();
			}
		});

	}

}
