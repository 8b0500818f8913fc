/*
 * Gives the same payload-free success or failure outcome as the other simple handlers, failing
 * with -9 and the server's "msg" on a non-zero "code" and with -14 when no JSON arrived.
 */
package com.veldanix.yx.model.login;

import android.os.Bundle;

import com.veldanix.yx.callback.LoadCallback;
import com.veldanix.yx.model.net.NoopResponseCallback;

import org.json.JSONObject;

class SubmitHandler extends NoopResponseCallback {

        final LoadCallback callback;

        SubmitHandler(NetworkManager2 manager, LoadCallback callback) {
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

            // Failure is checked first and returns early, so onSuccess2(null) below runs only for
            // a zero or absent "code".
            if (arguments.getInt("code") != 0) {
                String msg = arguments.getString("msg", "");
                if (callback != null) {
                    callback.onFailure2(-9, msg, "");
                }
                return;
            }
            if (callback != null) {
                callback.onSuccess2(null);
            }
        }
    }
