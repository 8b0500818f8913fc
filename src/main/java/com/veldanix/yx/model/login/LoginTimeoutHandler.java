/*
 * Fetches the login time-out setting. On success the "login_time_out" string from "data" is stored
 * in the shared session UserInfo and the same string is passed to the LoadCallback. Failures
 * report -14 for no response, -11 for a success without "data", and -13 with the server message
 * plus optional "popupWindow" otherwise.
 */
package com.veldanix.yx.model.login;

import android.os.Bundle;
import android.text.TextUtils;

import com.veldanix.yx.callback.LoadCallback;
import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.net.NoopResponseCallback;

import org.json.JSONObject;

class LoginTimeoutHandler extends NoopResponseCallback {

		final LoadCallback callback;

		LoginTimeoutHandler(NetworkManager2 manager, LoadCallback callback) {
			this.callback = callback;
		}

		@Override
		public void handleResult(Bundle arguments, JSONObject rootJson) {
			if (rootJson == null) {
				if (callback != null) {
					callback.onFailure2(-14, "网络连接超时！", "");
				}
				return;
			}

			if (arguments.getInt("code") == 0) {// 成功
				JSONObject dataJson = rootJson.optJSONObject("data");
				if (dataJson == null) {
					if (callback != null) {
						callback.onFailure2(-11, "返回数据无效！", "");
					}
					return;
				}

				// optString yields an empty string when the field is missing, and that empty value
				// still overwrites ui.loginTimeOut and is reported as success.
				final String loginTimeOut = dataJson.optString("login_time_out");

				UserInfo ui = SdkSessionManager.getInstance().getUserInfo();
				ui.loginTimeOut = loginTimeOut;

				if (callback != null) {
					callback.onSuccess2(loginTimeOut);
				}

			} else {
				String msg = arguments.getString("msg", "");
				JSONObject dataJson = rootJson.optJSONObject("data");
				if (dataJson != null && !TextUtils.isEmpty(dataJson.toString())) {
					String popupWindow = dataJson.optString("popupWindow");
					if (callback != null) {
						callback.onFailure2(-13, msg, popupWindow);
					}
				} else {
					if (callback != null) {
						callback.onFailure2(-13, msg, "");
					}
				}
			}
		}
	}
