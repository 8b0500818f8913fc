/*
 * sendRequest reads ConfigStore and the session's UserData, then nests the caller's params as
 * text. It adds route and device fields from SdkUtils, signs the envelope last, and enqueues a
 * JSON POST. It returns before any reply. The ResultCallback receives the response on an OkHttp
 * thread.
 */
package com.veldanix.pay.model.request;

import android.content.Context;

import com.veldanix.pay.config.ConfigStore;
import com.veldanix.pay.model.bean.UserData;
import com.veldanix.pay.model.callback.ResultCallback;
import com.veldanix.pay.model.centre.PayCentreManager;
import com.veldanix.pay.model.utils.SdkUtils;
import com.veldanix.yx.model.login.Base64DecodeInterceptor;
import com.veldanix.yx.model.net.ApiClient;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts one route of the pay SDK's API: the params go as the envelope's "data" text beside the
 * game id, route and device fields, signed with the key from ConfigStore.
 */
public class RequestSender {

    private static final String API_URL = "https://api.paysdk.example/";
    private static final MediaType JSON_TYPE = MediaType.parse("application/json;charset=utf-8");
    /**
     * One client is shared by every call, so OkHttp pools its connections. Connect, read and write
     * each give up after 15 seconds. Every response passes through Base64DecodeInterceptor before
     * the callback sees it.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .connectTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(new Base64DecodeInterceptor())
            .build();

    /**
     * JSONException comes from the puts. A null params throws before anything is sent.
     */
    public static void sendRequest(Context context, String route, JSONObject params, ResultCallback callback) throws JSONException {
        ConfigStore config = ConfigStore.getInstance();
        UserData userData = PayCentreManager.getInstance().getBaseInfo();
        JSONObject o = new JSONObject();
        // The params go as a string value, not as a nested object.
        o.put("data", params.toString());
        o.put("gameid", config.getToken());
        o.put("route", route);
        o.put("deviceId", userData.deviceId);
        o.put("sdkVersion", "2.0.0");
        o.put("brand", SdkUtils.getBrand());
        o.put("model", SdkUtils.getModel());
        o.put("isWifi", SdkUtils.getNetworkType(context));
        o.put("os", "android");
        o.put("osVersion", SdkUtils.getOsVersion());
        o.put("oaid", SdkUtils.getOaid(context));
        // This runs after every other field is put, so generateSign receives the whole envelope
        // except "sign" itself.
        o.put("sign", SdkUtils.generateSign(config.getExtra(), o));
        Request request = new Request.Builder().url(ApiClient.url(API_URL))
                .post(RequestBody.create(JSON_TYPE, o.toString())).build();
        // enqueue returns at once. Both success and failure arrive later on the callback, off the
        // main thread.
        client.newCall(request).enqueue(callback);
    }
}
