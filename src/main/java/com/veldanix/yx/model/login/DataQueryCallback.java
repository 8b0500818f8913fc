/*
 * Converts a query response into a LoadCallback result. A null body gives -14, code 0 with a data
 * object hands that object to onSuccess2, and code 0 without data gives -11. Any non-zero code
 * gives -4 with the server msg. Nothing is reported when the LoadCallback is null.
 */
package com.veldanix.yx.model.login;

import android.os.Bundle;

import com.veldanix.yx.callback.LoadCallback;
import com.veldanix.yx.model.net.NoopResponseCallback;

import org.json.JSONObject;

class DataQueryCallback extends NoopResponseCallback {
    final LoadCallback callback;

    DataQueryCallback(NetworkManager networkManager, LoadCallback loadCallback) {
        this.callback = loadCallback;
    }

    @Override
    public void handleResult(Bundle bundle, JSONObject jsonObject) {
        // The body is checked before the code, so a missing body always reports a timeout.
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
            // optJSONObject yields null both when data is absent and when it is not an object, and
            // both cases report -11.
            if (data == null) {
                LoadCallback loadCallback = this.callback;
                if (loadCallback != null) {
                    loadCallback.onFailure2(-11, "返回数据无效！", "");
                    return;
                }
                return;
            }
            LoadCallback loadCallback = this.callback;
            if (loadCallback != null) {
                loadCallback.onSuccess2(data);
                return;
            }
            return;
        }
        // Falls back to an empty message when the bundle carries no msg.
        String msg = bundle.getString("msg", "");
        LoadCallback loadCallback = this.callback;
        if (loadCallback != null) {
            loadCallback.onFailure2(-4, msg, "");
        }
    }
}
