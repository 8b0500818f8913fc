/*
 * Turns OkHttp's two callback paths into one onResult call. It passes a Bundle with an int "code"
 * (SUCCESS 0 or FAILURE -1) and a String "msg", plus the parsed JSON or null. OkHttp runs these
 * callbacks on its worker thread, so onResult runs there too.
 */
package com.veldanix.unionSdk.union.okhttp;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.veldanix.unionSdk.union.log.LogUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OkHttpCallbackWrapper implements Callback {
    public static final int SUCCESS = 0;
    public static final int FAILURE = -1;

    @Override
    public void onFailure(@NonNull Call call, IOException e) {
        LogUtil.e("onFailure: msg = " + e.toString());
        Bundle bundle = new Bundle();
        bundle.putInt("code", FAILURE);
        bundle.putString("msg", e.toString());
        // Transport failures always pass null data.
        onResult(bundle, null);
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        Bundle bundle = new Bundle();
        int code = FAILURE;
        String statusMsg = "";
        JSONObject resultData = null;
        // The HTTP status is not checked; only the body's code field decides. A missing body
        // leaves FAILURE, an empty msg and null data.
        if (response.body() != null) {
            try {
                String originContent = new String(response.body().bytes());
                LogUtil.e("originContent = " + originContent);
                LogUtil.e("decode content = " + originContent);
                LogUtil.e("onResponse: content = " + originContent);
                // If parsing fails, resultData stays null and msg holds the exception text; an
                // empty body fails here as well.
                resultData = new JSONObject(originContent);
                String codeStr = resultData.optString("code", "");
                LogUtil.e("code:" + codeStr);
                statusMsg = resultData.optString("msg", "");
                // optString turns numbers into text, so both "1" and 1 map to SUCCESS. Any other
                // value, or a missing code, gives FAILURE, with data still set to the parsed
                // object.
                code = TextUtils.equals(codeStr, "1") ? SUCCESS : FAILURE;
                LogUtil.e("code:" + code);
            } catch (JSONException | IllegalArgumentException err) {
                statusMsg = err.toString();
                LogUtil.e("onResponse: statusMsg = " + statusMsg);
            }
        }
        bundle.putInt("code", code);
        bundle.putString("msg", statusMsg);
        onResult(bundle, resultData);
    }

    public abstract void onResult(Bundle bundle, JSONObject data);
}
