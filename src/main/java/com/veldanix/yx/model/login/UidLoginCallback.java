/*
 * Handles a uid-login response. On code 0 with a data object, it marks the shared UserInfo as a
 * uid login, empties its session id and, in test mode, stores the returned uid and user_name in a
 * new ExitInfo. Success passes an empty string to onSuccess2. Failures report -14 for a null body,
 * -11 for missing data and -2 for a non-zero code with any popupWindow text.
 */
package com.veldanix.yx.model.login;

import android.os.Bundle;
import android.text.TextUtils;

import com.veldanix.yx.callback.LoadCallback;
import com.veldanix.yx.model.bean.ExitInfo;
import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.net.NoopResponseCallback;

import org.json.JSONObject;

class UidLoginCallback extends NoopResponseCallback {
    final LoadCallback callback;

    UidLoginCallback(NetworkManager networkManager, LoadCallback loadCallback) {
        this.callback = loadCallback;
    }

    @Override
    public void handleResult(Bundle bundle, JSONObject jsonObject) {
        if (jsonObject == null) {
            LoadCallback loadCallback = this.callback;
            if (loadCallback != null) {
                loadCallback.onFailure2(-14, "网络连接超时！", "");
                return;
            }
            return;
        }
        int code = bundle.getInt("code");
        if (code == 0) {
            JSONObject data = jsonObject.optJSONObject("data");
            if (data == null) {
                LoadCallback loadCallback = this.callback;
                if (loadCallback != null) {
                    loadCallback.onFailure2(-11, "返回数据无效！", "");
                    return;
                }
                return;
            }
            UserInfo userInfo = SdkSessionManager.onInitSuccess().getUserInfo();
            userInfo.uidLogin = true;
            // The session id is cleared rather than read from the response.
            userInfo.sessionId = "";
            if (userInfo.testMode) {
                ExitInfo exitInfo = new ExitInfo();
                // The uid goes into the ExitInfo message and user_name into its url.
                exitInfo.setMessage(data.optString("uid"));
                exitInfo.setUrl(data.optString("user_name"));
                userInfo.exitInfo = exitInfo;
            }
            LoadCallback loadCallback = this.callback;
            if (loadCallback != null) {
                // This branch has no explicit return because nothing follows the if/else.
                loadCallback.onSuccess2("");
            }
        } else {
            String msg = bundle.getString("msg", "");
            JSONObject errorData = jsonObject.optJSONObject("data");
            // Missing error data, or data whose text is empty, gives an empty popup string.
            if (errorData == null || TextUtils.isEmpty(errorData.toString())) {
                LoadCallback loadCallback = this.callback;
                if (loadCallback != null) {
                    loadCallback.onFailure2(-2, msg, "");
                    return;
                }
                return;
            }
            String popupWindow = errorData.optString("popupWindow");
            LoadCallback loadCallback = this.callback;
            if (loadCallback != null) {
                loadCallback.onFailure2(-2, msg, popupWindow);
            }
        }
    }
}
