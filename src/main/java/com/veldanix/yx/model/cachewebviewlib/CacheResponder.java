/*
 * Declares the same three hooks as CacheInterceptor: a response for a request, a response for a
 * URL string, and a page-finished notification.
 */
package com.veldanix.yx.model.cachewebviewlib;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public interface CacheResponder {
    WebResourceResponse handleRequest(WebResourceRequest request);
    WebResourceResponse handleUrl(String url);
    void onPageFinished(WebView webView, String s);
}
