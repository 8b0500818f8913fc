package com.veldanix.pay.model.api;

import android.util.Base64;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The API answers in Base64: each response body is replaced by its decoded text.
 */
public class ResponseDecodeInterceptor implements Interceptor {

    private static final MediaType TEXT = MediaType.parse("text/plain;charset=utf-8");

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (response.body() == null) {
            return response;
        }
        String content = response.body().string();
        try {
            content = new String(Base64.decode(content, Base64.DEFAULT), "UTF-8");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return response.newBuilder().body(ResponseBody.create(TEXT, content)).build();
    }
}
