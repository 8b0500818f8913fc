/*
 * Reports whether the server marks the user as adult. A null response fails with -14 and a timeout
 * message, a non-zero code fails with -7 and the server's "msg", and a success without a "data"
 * object fails with -11.
 */
package com.veldanix.yx.model.login;

import android.os.Bundle;
import android.text.TextUtils;

import com.veldanix.yx.callback.LoadCallback;
import com.veldanix.yx.model.net.NoopResponseCallback;

import org.json.JSONObject;

class AdultCheckHandler extends NoopResponseCallback {

        final LoadCallback callback;

        AdultCheckHandler(NetworkManager2 manager, LoadCallback callback) {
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

                // Only the exact string "1" yields true; a missing "adult" field becomes
                // optString's empty string and so false, which means success always delivers a
                // non-null Boolean.
                Boolean isAdult = TextUtils.equals(dataJson.optString("adult"), "1");
                if (callback != null) {
                    callback.onSuccess2(isAdult);
                }
            } else {
                String msg = arguments.getString("msg", "");
                if (callback != null) {
                    callback.onFailure2(-7, msg, "");
                }
            }
        }
    }
