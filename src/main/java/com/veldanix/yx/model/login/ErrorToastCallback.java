/*
 * Logs the server msg for any non-zero response code and does nothing on success. It never reads
 * the JSON body, so a null body does not affect it.
 */
package com.veldanix.yx.model.login;

import android.os.Bundle;

import com.veldanix.yx.log.GameLog;
import com.veldanix.yx.model.net.NoopResponseCallback;

import org.json.JSONObject;

class ErrorToastCallback extends NoopResponseCallback {
    ErrorToastCallback(NetworkManager networkManager) {
    }

    @Override
    public void handleResult(Bundle bundle, JSONObject jsonObject) {
        if (bundle.getInt("code") != 0) {
            GameLog.error(bundle.getString("msg", ""));
        }
    }
}
