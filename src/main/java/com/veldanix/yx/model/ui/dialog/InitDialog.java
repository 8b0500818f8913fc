/*
 * Invisible loading dialog that runs SDK initialisation. onCreate shows an "初始化..." toast and
 * starts InitThread, which validates values from AccountStore, loads saved accounts into the
 * session, records device details and calls NetworkManager2.initSdk. Every outcome, whether a
 * failed check or the network result, ends in resultHandler. The handler closes the toast and
 * dialog, then either marks the session initialised or reports the failure to the init callback.
 * errorMessage is written before the fail message is sent and is read only by the handler.
 */
package com.veldanix.yx.model.ui.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.veldanix.yx.model.account.AccountStore;
import com.veldanix.yx.model.bean.DeviceInfo;
import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.callback2.ResultCallback;
import com.veldanix.yx.model.login.NetworkManager2;
import com.veldanix.yx.model.ui.BaseDialog;
import com.veldanix.yx.model.utils.CommonUtils;
import com.veldanix.yx.model.utils.DisplayUtils;

/**
 * Loading dialog for SDK init: checks stored account values, fills the session and device info,
 * then reports success or failure through resultHandler on the main thread.
 */
public class InitDialog extends BaseDialog {

	public InitDialog(UserInfo sessionInfo, Activity activity) {
		super(activity);
		this.sessionInfo = sessionInfo;
		this.activity = activity;
	}

	private UserInfo sessionInfo;
	private Activity activity;
	private String errorMessage = "";
	/**
	 * Message codes for resultHandler; any code other than successWhat is handled as a failure.
	 */
	private final int successWhat = 1;
	private final int failWhat = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No dimming and a transparent background, so only the delayed toast is visible while init
		// runs.
		getWindow().setDimAmount(0.0f);
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));

		DialogController.getInstance().showDelayedToast("初始化...");
		new InitThread().start();
	}

	public class InitThread extends Thread {
		@Override
		public void run() {
			try {
				// A 300 ms pause before reading stored values; an interruption is only logged and
				// init continues.
				Thread.sleep(300);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			String user= AccountStore.getInstance().getUserId();
			final  String  sessionToken=AccountStore.getInstance().getSessionToken();
			String package_id=AccountStore.getInstance().getExtra();
			// The package id is checked first, so an empty extra reports "获取包ID失败" even when the
			// user id or token is also missing.
			if(TextUtils.isEmpty(package_id))
			{
				errorMessage="获取包ID失败";
				resultHandler.sendEmptyMessage(failWhat);
			}
			else {
				if (activity == null || TextUtils.isEmpty(user) || TextUtils.isEmpty(sessionToken)) {
					errorMessage = "请传入初始化参数！";
					resultHandler.sendEmptyMessage(failWhat);
				} else {
					DisplayUtils.init(activity);

					sessionInfo.accountList = CommonUtils.getAccountList(activity);
					if (sessionInfo.accountList != null && sessionInfo.accountList.size() > 0) {
						// The last saved account becomes current; with no saved accounts,
						// currentAccount is left as it was.
						sessionInfo.currentAccount = sessionInfo.accountList.get(sessionInfo.accountList.size() - 1);
					}
					sessionInfo.sessionId = "";

					String osVersion = android.os.Build.VERSION.RELEASE;
					String brand = android.os.Build.MANUFACTURER;
					String model = android.os.Build.MODEL;
					DeviceInfo deviceInfo = DeviceInfo.getInstance();
					deviceInfo.setOsVersion(osVersion);
					deviceInfo.setBrand(brand);
					deviceInfo.setModel(model);
					// The callback may run on any thread; resultHandler carries the result to the UI
					// thread.
					NetworkManager2.getInstance().initSdk(activity, new ResultCallback<Void>() {
						@Override
						public void onSuccess(Void result) {
							resultHandler.sendEmptyMessage(successWhat);
	
						}

						@Override
						public void onError(int code, String message, String detail) {
							errorMessage = message;
							resultHandler.sendEmptyMessage(failWhat);
						}
					});
				}
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler resultHandler = new Handler() {
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public void handleMessage(Message msg) {
			// Cleanup comes before the branch, so the dialog closes on success and failure alike;
			// failures reach the init callback with code -1.
			DialogController.getInstance().hideDelayedToast();
			DialogController.getInstance().dismissDialog();
			if (msg.what == successWhat) {
				SdkSessionManager.getInstance().markInitialized();
				SdkSessionManager.getInstance().onInitSuccess();
	
			} else {
				SdkSessionManager.getInstance().dispatchFailure(VeldanixCallBackManager.getInitCallback(),
						-1, errorMessage);
			}
		}
	};
}
