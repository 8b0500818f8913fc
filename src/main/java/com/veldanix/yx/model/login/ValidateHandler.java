/*
 * Checks a server-side validation result: a null response fails with -14, a non-zero "code" fails
 * with -10 and the server's "msg", a success without a "data" object fails with -11, and otherwise
 * onSuccess2 gets 0.
 */
package com.veldanix.yx.model.login;

import android.os.Bundle;

import com.veldanix.yx.callback.LoadCallback;
import com.veldanix.yx.model.net.NoopResponseCallback;

import org.json.JSONObject;

class ValidateHandler extends NoopResponseCallback {

        final LoadCallback callback;

        ValidateHandler(NetworkManager2 manager, LoadCallback callback) {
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

                // The contents of "data" are not read; the object only has to exist, and the
                // integer 0 is passed as the result.
                if (callback != null) {
                    callback.onSuccess2(0);
                }
            } else {
                String msg = arguments.getString("msg", "");
                if (callback != null) {
                    callback.onFailure2(-10, msg, "");
                }
            }
        }
    }
