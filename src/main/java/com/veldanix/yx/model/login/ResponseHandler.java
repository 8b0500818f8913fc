/*
 * Maps a response to success or failure without any payload: null JSON fails with -14 and a
 * timeout message, a non-zero "code" fails with -12 and the server's "msg", and anything else
 * calls onSuccess2(null).
 */
package com.veldanix.yx.model.login;

import android.os.Bundle;

import com.veldanix.yx.callback.LoadCallback;
import com.veldanix.yx.model.net.NoopResponseCallback;

import org.json.JSONObject;

class ResponseHandler extends NoopResponseCallback {

        final LoadCallback callback;

        ResponseHandler(NetworkManager2 manager, LoadCallback callback) {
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
                if (callback != null) {
                    callback.onSuccess2(null);
                }
            } else {
                // getString with a default returns "" rather than null when no message was sent,
                // so onFailure2 never receives a null msg here.
                String msg = arguments.getString("msg", "");
                if (callback != null) {
                    callback.onFailure2(-12, msg, "");
                }
            }
        }
    }
