package com.veldanix.yx.model.cachewebviewlib;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.veldanix.yx.model.cachewebviewlib.mimetype.UrlMimeUtils;

import java.io.InputStream;

/**
 * The web views' cache: a page resource found in the assets is served from there, anything else (null) is
 * left to the network.
 */
public class WebViewCache {
    private static final WebViewCache instance = new WebViewCache();

    public static WebViewCache getInstance() {
        return instance;
    }

    /**
     * A plain load. Cached assets come in only through interceptRequest.
     */
    public void loadUrl(WebView webView, String url) {
        webView.loadUrl(url);
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        return interceptRequest(request.getUrl().toString());
    }

    public WebResourceResponse interceptRequest(String url) {
        InputStream in = WebCache.getInstance().open(url);
        // Every served resource is declared as UTF-8, with the MIME type guessed from the url. A
        // null reply lets the WebView fetch the resource itself.
        return in == null ? null : new WebResourceResponse(UrlMimeUtils.getMimeType(url), "UTF-8", in);
    }
}
