/*
 * Handles a failed registration on the dialog's handler: clears the tip, reopens the register
 * dialog and calls SdkUtils.deleteTempApk. If the error JSON has a non-empty title, the server
 * message is shown in an overlay of type "2" and nothing more happens; otherwise, including empty
 * or unparsable JSON, the failure code and message go to the order callback.
 */
package com.veldanix.pay.dialog;

import android.text.TextUtils;

import com.veldanix.pay.model.centre.DialogController;
import com.veldanix.pay.model.centre.PayCentreManager;
import com.veldanix.pay.model.utils.SdkUtils;
import com.veldanix.pay.result.CallbackRegistry;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

			class RegisterResultTask implements Runnable {
				final int code;
				final String json;
				final String message;
				final RegisterCallback callback;

				RegisterResultTask(RegisterCallback callback,String json, String message, int code) {
					this.json = json;
					this.message = message;
					this.code = code;
					this.callback = callback;
				}
				@Override
				public void run() {
					DialogController.getInstance().dismissTipDelayed();
					DialogController.getInstance().showSignDialog(callback.dialog.activity, DialogController.SIGN_TYPE.REG);
					SdkUtils.deleteTempApk();
					// Empty json skips parsing and goes straight to the failure report.
					if (!TextUtils.isEmpty(json)) {
						JSONObject jobj = null;
						try {
							jobj = new JSONObject(json);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						String title = jobj == null ? "" : jobj.optString("title");
						if (!TextUtils.isEmpty(title)) {
							//显示弹框
							Map<String, Object> data = new HashMap<>();
							data.put("title", title);
							data.put("content", message);
							data.put("type", "2");
							DialogController.getInstance().showOverlayDialog(data);
							return;
						}
					}
					DialogController.getInstance().showSignDialog(callback.dialog.activity, DialogController.SIGN_TYPE.REG);
					PayCentreManager.getInstance().notifyFailure(CallbackRegistry.getOrderCallback(), code, message);
				}
			}
