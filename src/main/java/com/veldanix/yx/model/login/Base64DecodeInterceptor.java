/*
 * An OkHttp interceptor that sends each request on unchanged, then reads the whole response body,
 * logs it, decodes it with Android's Base64 default flags and returns a copy of the response whose
 * body is the decoded text.
 */
package com.veldanix.yx.model.login;

import android.support.annotation.NonNull;
import android.util.Base64;

import com.veldanix.yx.model.log.GameLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Replaces each Base64-encoded response body with its decoded text.
 */
public class Base64DecodeInterceptor implements Interceptor {

    public static final MediaType contentType = MediaType.parse("Content-Type;charset=utf-8");

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        boolean modifyFlag = false;
        Response response = null;
        if (request.body() != null) {
        }

        Request newRequest = modifyFlag ? null : request;
        response = chain.proceed(newRequest);


        if (response.body() != null) {
            // On any failure to read or decode, the original response is returned, with its body
            // rebuilt from the bytes already read.
            byte[] originBytes = null;
            try {
                // bytes() reads the entire body and closes it, so from here on the response needs
                // a freshly built body before it can be returned.
                originBytes = response.body().bytes();
                String originContent = new String(originBytes);
                GameLog.error("originContent = " + originContent);
                // Malformed Base64 makes decode throw IllegalArgumentException, which falls into
                // the catch below.
                String decodeContent = new String(Base64.decode(originContent, Base64.DEFAULT));
                GameLog.error("decode content = " + decodeContent);
                ResponseBody body = ResponseBody.create(contentType, decodeContent);
                // newBuilder keeps the status code and headers and swaps only the body.
                response = response.newBuilder().body(body).build();
            } catch (Exception e) {
                e.printStackTrace();
                // If bytes() itself failed, there is nothing to rebuild and the response is
                // returned unchanged.
                if (originBytes != null) {
                    ResponseBody originBody = ResponseBody.create(response.body().contentType(), originBytes);
                    response = response.newBuilder().body(originBody).build();
                }
            }
        }
        return response;
    }
}
