/*
 * Records in shared preferences whether the channel is activated, based on a server response. It
 * does this only when no login infos are saved for the current session.
 */
package com.veldanix.yx.model.login;

import android.content.Context;
import android.os.Bundle;

import com.veldanix.yx.log.GameLog;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.net.NoopResponseCallback;
import com.veldanix.yx.model.utils.SpUtils;

import org.json.JSONObject;

class ChannelActivateCallback extends NoopResponseCallback {
    final Context appContext;

    ChannelActivateCallback(NetworkManager networkManager, Context context) {
        this.appContext = context;
    }

    @Override
    public void handleResult(Bundle bundle, JSONObject jsonObject) {
        int code = bundle.getInt("code");
        // Any saved login info for the session makes this handler return at once, leaving the
        // stored isChannelActivate flag untouched.
        if (SpUtils.getLoginInfos(SdkSessionManager.onInitSuccess().getSession()).size() != 0) {
            return;
        }
        // With code 0, the flag becomes true only when a data object is present. A missing data
        // object just logs an error and leaves the flag as it was.
        if (code == 0) {
            JSONObject data = jsonObject.optJSONObject("data");
            if (data == null) {
                GameLog.error("dataObj is null");
                return;
            } else if (jsonObject.optString("username") == null) {
                return;
            } else {
                SpUtils.putBoolean(this.appContext, "isChannelActivate", true);
                return;
            }
        }
        // Any non-zero code logs the server msg (empty when absent) and stores false.
        GameLog.error(bundle.getString("msg", ""));
        SpUtils.putBoolean(this.appContext, "isChannelActivate", false);
    }
}
