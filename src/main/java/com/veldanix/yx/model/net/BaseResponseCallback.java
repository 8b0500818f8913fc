/*
 * Turns OkHttp completions into a Bundle holding an int "code" and a string "msg", plus the parsed
 * JSON when there is any, and hands both to the subclass's handleResult. Transport failures and
 * unparsable bodies produce code -1. Success requires a "state" object whose "code" reads as "1",
 * which becomes 0. handleResult runs on whichever thread OkHttp uses for the callback.
 */
package com.veldanix.yx.model.net;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import com.veldanix.yx.model.log.GameLog;

public abstract class BaseResponseCallback implements Callback {

    private String tag = "OkHttpCallbackWrapper";

    @Override
    public void onFailure(@NonNull Call call, IOException e) {
        GameLog.error("onFailure: msg = " + e.toString());
        Bundle bundle = new Bundle();
        bundle.putInt("code", -1);
        bundle.putString("msg", e.toString());
        handleResult(bundle, null);
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        Bundle bundle = new Bundle();
        // These defaults stay in place when the body is null or has no "state" object.
        int statusCode = -1;
        String statusMsg = "";
        JSONObject jsonObject = null;
        if (response.body() != null) {
            try {
                // bytes() reads and consumes the whole body, and new String decodes it with the
                // platform default charset.
                String originContent = new String(response.body().bytes());
                GameLog.error("originContent = " + originContent);
                String content = originContent;
                GameLog.error("decode content = " + content);

                GameLog.error("onResponse: content = " + content);
                jsonObject = new JSONObject(content);
                JSONObject stateObject = jsonObject.optJSONObject("state");
                if (stateObject != null) {
                    String code = stateObject.optString("code", "");
                    statusMsg = stateObject.optString("msg", "");
                    // Example: {"state":{"code":"1","msg":"ok"}} gives code 0 and msg "ok".
                    // optString also turns a numeric 1 into "1", and any other value gives -1.
                    statusCode = TextUtils.equals(code, "1") ? 0 : -1;
                }
            } catch (JSONException | IllegalArgumentException e) {
                // When the body fails to parse, jsonObject stays null and msg carries the
                // exception text.
                statusMsg = e.toString();
                GameLog.error("onResponse: statusMsg = " + statusMsg);
            }
        }

        bundle.putInt("code", statusCode);
        bundle.putString("msg", statusMsg);
        handleResult(bundle, jsonObject);
    }

    /**
     * bundle always holds "code" and "msg"; jsonObject is null after a transport failure or an
     * unparsable body.
     */
    public abstract void handleResult(Bundle bundle, JSONObject jsonObject);
}
