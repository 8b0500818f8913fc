/*
 * Dialog listing the session's serviceInfoList through OtherWayAdapter; tapping an entry's value
 * copies that productId to the clipboard and confirms with a toast. It cannot be cancelled by
 * touching outside or by the back key, so the back view is its only exit. Opened from the float
 * menu it just closes; otherwise it returns to the FORGET dialog, and in both cases fromFloat is
 * reset.
 */
package com.veldanix.yx.model.ui.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.ui.BaseDialog;
import com.veldanix.yx.model.utils.DisplayUtils;
import com.veldanix.yx.model.utils.ResourceHelper;

public class OtherWayDialog extends BaseDialog implements View.OnClickListener {
	private Activity activity;
	private OtherWayAdapter adapter;
	private ListView listView;
	private TextView backView;

	public OtherWayDialog(Activity activity) {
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
		setContentView(ResourceHelper.getLayoutId(activity, "yw_dialog_otherway"));
		backView = (TextView) findViewById(DisplayUtils.getIdentifier("yw_tv_other_back", "id"));
		listView = (ListView) findViewById(DisplayUtils.getIdentifier("yw_list_other", "id"));
		setCancelable(false);
		backView.setOnClickListener(this);
		adapter = new OtherWayAdapter(activity);
		// A null or empty list leaves the adapter's own empty list in place, so the list view
		// shows no rows.
		if (SdkSessionManager.getInstance().getSession().serviceInfoList != null
				&& SdkSessionManager.getInstance().getSession().serviceInfoList.size() > 0) {
			adapter.setData(SdkSessionManager.getInstance().getSession().serviceInfoList);
		}
		listView.setAdapter(adapter);
		adapter.setOnWayClickListener(new OtherWayAdapter.OnWayClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onWayClick(String key, int position) {
				ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				// Uses the deprecated text-only clipboard setter, which the suppressed warning
				// covers.
				cmb.setText(key);
				Toast.makeText(activity, "已复制" + key + "于剪切板中！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onClick(View v) {
		if (v == backView) {
			if (SdkSessionManager.getInstance().getSession().fromFloat) {
				DialogController.getInstance().dismissDialog();
			} else {
				DialogController.getInstance().showDialog(activity, DialogController.DIALOG_TYPE.FORGET);
			}
			// Cleared after either branch, so the next opening is not treated as coming from the
			// float menu.
			SdkSessionManager.getInstance().getSession().fromFloat = false;
		}
	}

}
