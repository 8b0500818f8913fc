/*
 * Passes the response's "data" object straight to the LoadCallback on success, leaving its
 * interpretation to the caller. A null response fails with -14, a success lacking "data" fails
 * with -11, and any non-zero code fails with -4, the server "msg" and, when a data object is
 * present, its "popupWindow" text.
 */
package com.veldanix.yx.model.login;

import android.os.Bundle;
import android.text.TextUtils;

import com.veldanix.yx.callback.LoadCallback;
import com.veldanix.yx.model.net.NoopResponseCallback;

import org.json.JSONObject;

class DataHandler extends NoopResponseCallback {

        final LoadCallback callback;

        DataHandler(NetworkManager2 manager, LoadCallback callback) {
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

            // "code" is read from the arguments bundle, not from rootJson; a missing key reads as
            // 0 and takes this success branch.
            if (arguments.getInt("code") == 0) {// 成功
                JSONObject dataJson = rootJson.optJSONObject("data");
                if (dataJson == null) {
                    if (callback != null) {
                        callback.onFailure2(-11, "返回数据无效！", "");
                    }
                    return;
                }

                if (callback != null) {
                    callback.onSuccess2(dataJson);
                }

            } else {
                String msg = arguments.getString("msg", "");
                JSONObject dataJson = rootJson.optJSONObject("data");
                // optString returns an empty string when "popupWindow" is absent, so both branches
                // report -4 and differ at most in the third argument.
                if (dataJson != null && !TextUtils.isEmpty(dataJson.toString())) {
                    String popupWindow = dataJson.optString("popupWindow");
                    if (callback != null) {
                        callback.onFailure2(-4, msg, popupWindow);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure2(-4, msg, "");
                    }
                }
            }
        }
    }
