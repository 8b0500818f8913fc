package com.veldanix.pay.model.callback;

import android.os.Bundle;

import com.veldanix.yx.model.net.BaseResponseCallback;

import org.json.JSONObject;

/**
 * The reply envelope as BaseResponseCallback reads it: "code" 0 when state.code is "1", else -1,
 * and "msg". Runs on the okhttp thread.
 */
public abstract class ResultCallback extends BaseResponseCallback {

    public abstract void onResult(Bundle bundle, JSONObject data);

    @Override
    public void handleResult(Bundle bundle, JSONObject jsonObject) {
        // This runs on the okhttp thread, so UI work in onResult must be posted to the main
        // thread.
        onResult(bundle, jsonObject);
    }
}
