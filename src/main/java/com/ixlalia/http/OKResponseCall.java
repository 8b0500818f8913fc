/*
 * Callback for send; receives the OkHttp Response, or null after a failed request.
 */
package com.ixlalia.http;

import okhttp3.Response;

public interface OKResponseCall {
    void onResult(Response response);
}
