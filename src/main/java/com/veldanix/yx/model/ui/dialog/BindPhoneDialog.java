/*
 * Dialog that links a phone number to the current session account. The user requests an SMS code,
 * types it in, and submits both to NetworkManager2.bindMobile, or skips the prompt either for now
 * or for good. requestCode enforces a 120-second gap between sends using lastSendTime, and starts
 * a one-second Timer whose ticks reach countdownHandler, which relabels or re-enables the send
 * button. Network callbacks are posted through mainHandler before they touch views. The skip paths
 * read and then reset the session's fromFloat flag to choose between returning to the float
 * account dialog and closing everything.
 */
package com.veldanix.yx.model.ui.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.callback2.ResultCallback;
import com.veldanix.yx.model.login.NetworkManager2;
import com.veldanix.yx.model.ui.BaseDialog;
import com.veldanix.yx.model.utils.CommonUtils;
import com.veldanix.yx.model.utils.DisplayUtils;
import com.veldanix.yx.model.utils.ResourceHelper;
import com.veldanix.yx.model.utils.view.ViewUtils;

import java.util.Timer;
import java.util.TimerTask;

public class BindPhoneDialog extends BaseDialog implements View.OnClickListener {

	private EditText phoneEdit;
	private EditText authEdit;
	private Button sendCodeButton;
	private TextView ignoreNowView;
	private TextView bindView;
	private TextView ignoreAlwaysView;
	private String phoneNumber = "";
	private Activity activity;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public BindPhoneDialog(Activity activity) {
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
		setContentView(ResourceHelper.getLayoutId(activity, "yw_dialog_bind_phone"));
		phoneEdit = (EditText) findViewById(DisplayUtils.getIdentifier("yw_et_bind_phone_phone", "id"));
		authEdit = (EditText) findViewById(DisplayUtils.getIdentifier("yw_et_bind_phone_auth", "id"));
		sendCodeButton = (Button) findViewById(DisplayUtils.getIdentifier("yw_bt_bind_phone_auth", "id"));
		ignoreNowView = (TextView) findViewById(DisplayUtils.getIdentifier("yw_tv_bind_phone_ignore_now", "id"));
		bindView = (TextView) findViewById(DisplayUtils.getIdentifier("yw_tv_bind_phone_bind", "id"));
		ignoreAlwaysView = (TextView) findViewById(DisplayUtils.getIdentifier("yw_tv_bind_phone_ignore_always", "id"));

		sendCodeButton.setOnClickListener(this);
		ignoreAlwaysView.setOnClickListener(this);
		bindView.setOnClickListener(this);
		ignoreNowView.setOnClickListener(this);
		ignoreAlwaysView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// With first set, the countdown only resumes if a send happened within the last two
		// minutes; while lastSendTime is still 0 the elapsed time is far above 120000 ms, so the
		// call returns without starting a timer.
		requestCode(null, true);
	}

	@Override
	public void onClick(View v) {
		final UserInfo userInfo = SdkSessionManager.getInstance().getSession();
		if (v == ignoreAlwaysView) {
			// When opened from the float menu, skipping returns to the float account dialog;
			// otherwise the account is marked so the tip is not shown again, the account list is
			// saved, and the dialogs are closed. Either way fromFloat is cleared afterwards.
			if (userInfo.fromFloat) {
				DialogController.getInstance().showFloatDialog(activity, DialogController.FLOAT_DIALOG_TYPE.ACC, null);
			} else {
				userInfo.currentAccount.setTip();
				CommonUtils.saveAccount(activity, userInfo.accountList);
				DialogController.getInstance().hideDelayedToast();
				DialogController.getInstance().dismissDialog();
				ViewUtils.getInstance(activity).dismissAll();
			}
			userInfo.fromFloat = false;
		} else if (v == sendCodeButton) {
			if (isPhoneEmpty()) {
				Toast.makeText(activity, "输入不能为空!", Toast.LENGTH_SHORT).show();
			} else {
				String phone = phoneEdit.getText().toString().trim();
				String msg = this.checkPhoneFormat(phone);
				if (msg != null) {
					showToast(msg);
				} else {
					requestCode(phone, false);
				}
			}
		} else if (v == bindView) {
			bindPhone();
			// This runs right after the bind request is started, without waiting for its result,
			// so the result toast arrives after the views are closed.
			ViewUtils.getInstance(activity).dismissAll();
		} else if (v == ignoreNowView) {
			if (userInfo.fromFloat) {
				DialogController.getInstance().showFloatDialog(activity, DialogController.FLOAT_DIALOG_TYPE.ACC, null);
			} else {
				DialogController.getInstance().hideDelayedToast();
				DialogController.getInstance().dismissDialog();
				ViewUtils.getInstance(activity).dismissAll();
			}
			userInfo.fromFloat = false;
		}
	}

	private boolean isPhoneEmpty() {
		return TextUtils.isEmpty(phoneEdit.getText().toString().trim());
	}

	private void bindPhone() {
		String phone = phoneEdit.getText().toString().trim();
		String code = authEdit.getText().toString().trim();
		if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
			Toast.makeText(activity, "输入不能为空！", Toast.LENGTH_SHORT).show();
		} else {
			DialogController.getInstance().showDelayedToast(null);
			// The session is captured before the call so the success runnable sets bindMobile on
			// this same object.
			final UserInfo userInfo = SdkSessionManager.getInstance().getSession();
			NetworkManager2.getInstance().bindMobile(activity, SdkSessionManager.getInstance().getSession().currentAccount.getU(),
					phone, code, new ResultCallback<Void>() {
						@Override
						public void onSuccess(Void result) {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									DialogController.getInstance().hideDelayedToast();
									DialogController.getInstance().dismissDialog();
									showToast("手机绑定成功");
									userInfo.bindMobile = true;
								}
							});

						}

						@Override
						public void onError(int code, final String message, String detail) {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									DialogController.getInstance().hideDelayedToast();
									showToast(message);
								}
							});
						}
					});
		}
	}

	/*
	 * 验证手机号是否合理
	 */
	private String checkPhoneFormat(String phoneNum) {
		if (TextUtils.isEmpty(phoneNum)) {
			return "error：手机号为空！";
		}
		// Only the length is checked, not the digits: "1380013800" has 10 characters and fails,
		// while any 11-character string passes.
		if (11 != phoneNum.length()) {
			return "error: 手机号码格式错误!";
		}
		return null;
	}

	/**
	 * Time in milliseconds of the last accepted send; 0 means none yet, and the countdown is
	 * measured from it.
	 */
	public long lastSendTime = 0;

	private void requestCode(String phone, boolean first) {
		long d = System.currentTimeMillis();
		// On the first call, only a send younger than 120 s lets the method go on to restart the
		// countdown. On a user request, a send within 120000 ms is ignored; otherwise lastSendTime
		// is stamped before the request goes out, so quick repeated taps are dropped.
		if (first) {
			if (d - lastSendTime > 120000L) {
				return;
			}
		} else {
			if (d - lastSendTime <= 120000L) {
				return;
			} else {
				lastSendTime = d;
			}
			NetworkManager2.getInstance().sendSmsCode(activity, phone, new ResultCallback<Integer>() {
				@Override
				public void onSuccess(Integer result) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							showToast("验证码已发送");
						}
					});
				}

				@Override
				public void onError(int code, final String message, String detail) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// The next timer tick recomputes the countdown from lastSendTime,
							// which this failed attempt has already set.
							sendCodeButton.setEnabled(true);
							showToast(message);
						}
					});
				}
			});
		}
		// Ticks start at once and repeat every 1000 ms on the Timer's own thread, so each tick
		// only sends message 1 to countdownHandler.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				countdownHandler.sendEmptyMessage(1);
			}
		}, 0, 1000);
	}

	private Timer timer;
	/**
	 * Created without a Looper, so it is tied to the thread that builds the dialog, where the
	 * button is updated.
	 */
	private Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Remaining whole seconds of the 120 s window: for a send 30500 ms ago, (120000 -
				// 30500) / 1000 = 89, shown as "89秒内有效". At 0 or below the button is restored and
				// the timer cancelled.
				int s = (int) ((120000L - System.currentTimeMillis() + lastSendTime) / 1000);
				updateCountdown(s);
				if (s <= 0) {
					if (timer != null) {
						timer.cancel();
					}
				}
			}
		}
	};

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void updateCountdown(int s) {
		if (s > 0) {
			sendCodeButton.setText(s + "秒内有效");
			sendCodeButton.setEnabled(false);
		} else {
			sendCodeButton.setText("获取验证码");
			sendCodeButton.setEnabled(true);
		}
	}
}
