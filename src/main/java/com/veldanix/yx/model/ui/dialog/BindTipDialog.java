/*
 * Prompt shown before phone binding that offers three choices, each of which closes the current
 * dialog and shows the session's pendingTip toast. Bind opens the BINDING dialog through
 * DialogController, and skip-now just closes. Skip-always first marks the current account's tip
 * and saves the account list so the prompt is suppressed later. Both skip paths then close all
 * views through ViewUtils.
 */
package com.veldanix.yx.model.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.ui.BaseDialog;
import com.veldanix.yx.model.utils.CommonUtils;
import com.veldanix.yx.model.utils.DisplayUtils;
import com.veldanix.yx.model.utils.ResourceHelper;
import com.veldanix.yx.model.utils.view.ViewUtils;

/**
 * 绑定提示
 */
public class BindTipDialog extends BaseDialog implements View.OnClickListener {

	private Button bindButton;
	private Button ignoreNowButton;
	private Button ignoreAlwaysButton;
	private Activity activity;

	public BindTipDialog(Activity activity) {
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
		setContentView(ResourceHelper.getLayoutId(activity, "yw_dialog_bind_tip"));
		bindButton = (Button) findViewById(DisplayUtils.getIdentifier("yw_bt_bind_tip_bind", "id"));
		ignoreNowButton = (Button) findViewById(DisplayUtils.getIdentifier("yw_bt_bind_tip_ignore_now", "id"));
		ignoreAlwaysButton = (Button) findViewById(DisplayUtils.getIdentifier("yw_bt_bind_tip_ignore_always", "id"));
		bindButton.setOnClickListener(this);
		ignoreNowButton.setOnClickListener(this);
		ignoreAlwaysButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		UserInfo userInfo = SdkSessionManager.getInstance().getSession();
		if (v == bindButton) {
			DialogController.getInstance().hideDelayedToast();
			DialogController.getInstance().dismissDialog();
			// This path does not call dismissAll, so other ViewUtils views stay open beneath the
			// binding dialog.
			SdkSessionManager.getInstance().showToast(userInfo.pendingTip);
			DialogController.getInstance().showDialog(activity, DialogController.DIALOG_TYPE.BINDING);
		} else {
			if (v == ignoreNowButton) {
				DialogController.getInstance().hideDelayedToast();
				DialogController.getInstance().dismissDialog();
				SdkSessionManager.getInstance().showToast(userInfo.pendingTip);
			} else if (v == ignoreAlwaysButton) {
				// The account is marked before saving so the stored list carries the flag.
				userInfo.currentAccount.setTip();
				CommonUtils.saveAccount(activity, userInfo.accountList);
				DialogController.getInstance().hideDelayedToast();
				DialogController.getInstance().dismissDialog();
				SdkSessionManager.getInstance().showToast(userInfo.pendingTip);
			}
			// Runs for any non-bind click, after whichever skip branch matched.
			ViewUtils.getInstance(activity).dismissAll();
		}
	}
}
