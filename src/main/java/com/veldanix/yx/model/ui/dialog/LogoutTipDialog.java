/*
 * Logout notice showing a title and HTML-formatted content, taken from the outer params under
 * "title" and "content", with a single confirm button. Confirming clears the stored "token"
 * string, signs the session out, then closes the dialog and the delayed toast.
 */
package com.veldanix.yx.model.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.ui.BaseDialog;
import com.veldanix.yx.model.utils.CommonUtils;
import com.veldanix.yx.model.utils.DisplayUtils;
import com.veldanix.yx.model.utils.ResourceHelper;

import java.util.Map;

/**
 * 退出登录提示
 */

public class LogoutTipDialog extends BaseDialog {
	
	private Activity activity;
	private TextView titleView;
	private TextView contentView;
	private Button confirmButton;
	
	private String title = "";
	private String content = "";

	public LogoutTipDialog(@NonNull Activity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	private void initView(){
		setCanceledOnTouchOutside(false);
		setContentView(ResourceHelper.getLayoutId(activity, "yw_dialog_logout_tip"));
		titleView = (TextView) findViewById(DisplayUtils.getIdentifier("yw_logout_tip_title", "id"));
		contentView = (TextView) findViewById(DisplayUtils.getIdentifier("yw_logout_tip_content", "id"));
		confirmButton = (Button) findViewById(DisplayUtils.getIdentifier("yw_logout_tip_confirm", "id"));
		
		Map<String, Object> params = getOuterParams();
		// Without params, both texts stay at their empty defaults.
		if(params != null){
			title = (String) params.get("title");
			content = (String) params.get("content");
		}
		titleView.setText(title);
		// The content is parsed as HTML, so tags in it render as formatting.
		contentView.setText(Html.fromHtml(content));
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The saved token is blanked first, so the stored login is gone before signOut
				// runs.
				CommonUtils.saveString(activity, "token", "");
				SdkSessionManager.getInstance().signOut();
				DialogController.getInstance().dismissDialog();
				DialogController.getInstance().hideDelayedToast();
			}
		});
	}
}
