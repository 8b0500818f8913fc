package com.veldanix.pay.model.callback;

import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the reply envelope {state:{code,msg},data} into a bundle: "code" 0 when state.code is
 * "1", else -1, and "msg". Runs on the okhttp thread.
 */
public abstract class ResultCallback implements Callback {

    public abstract void onResult(Bundle bundle, JSONObject data);

    @Override
    public void onFailure(Call call, IOException e) {
        Bundle bundle = new Bundle();
        bundle.putInt("code", -1);
        bundle.putString("msg", e.toString());
        onResult(bundle, null);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        Bundle bundle = new Bundle();
        int code = -1;
        String msg = "";
        JSONObject json = null;
        if (response.body() != null) {
            try {
                json = new JSONObject(response.body().string());
                JSONObject state = json.optJSONObject("state");
                if (state != null) {
                    code = TextUtils.equals(state.optString("code"), "1") ? 0 : -1;
                    msg = state.optString("msg");
                }
            } catch (JSONException e) {
                msg = e.toString();
            }
        }
        bundle.putInt("code", code);
        bundle.putString("msg", msg);
        onResult(bundle, json);
    }
}
