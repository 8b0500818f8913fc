/*
 * OkHttp interceptor that replaces each response body with its Base64-decoded text. If decoding
 * throws, it restores the original bytes and content type; requests pass through unchanged.
 */
package com.veldanix.unionSdk.union.manager;

import android.support.annotation.NonNull;
import android.util.Base64;

import com.veldanix.unionSdk.union.log.LogUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class Base64Interceptor implements Interceptor {
    public static final MediaType JSON = MediaType.parse("Content-Type;" + "charset=utf-8");

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        request.body();
        Response response = chain.proceed(request);
        Response wrapperResponse = null;
        if (response.body() != null) {
            MediaType originType = response.body().contentType();
            // bytes() consumes the body, so both branches must build a new body; the original
            // response can no longer supply its content.
            byte[] originBytes = response.body().bytes();
            try {
                String originContent = new String(originBytes);
                LogUtil.e("originContent = " + originContent);
                // Base64.decode throws IllegalArgumentException on input that isn't valid Base64,
                // which the catch below handles. The decoded bytes become text in the platform
                // default charset, which is UTF-8 on Android.
                String decoded = new String(Base64.decode(originContent, Base64.DEFAULT));
                LogUtil.e("decode content = " + decoded);
                ResponseBody responseBody = ResponseBody.create(JSON, decoded);
                wrapperResponse = response.newBuilder().body(responseBody).build();
            } catch (Exception err) {
                err.printStackTrace();
                wrapperResponse = response.newBuilder().body(ResponseBody.create(originType, originBytes)).build();
            }
        }
        // A response without a body is returned unchanged.
        return wrapperResponse != null ? wrapperResponse : response;
    }
}
