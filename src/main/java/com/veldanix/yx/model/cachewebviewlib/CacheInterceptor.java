/*
 * Declares three hooks: build a WebResourceResponse from a full request or from a bare URL, and
 * react when a WebView finishes loading a page.
 */
package com.veldanix.yx.model.cachewebviewlib;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public interface CacheInterceptor {
    WebResourceResponse handleRequest(WebResourceRequest request);
    WebResourceResponse handleUrl(String url);
    void onPageFinished(WebView webView, String s);
}
