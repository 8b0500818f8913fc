package com.veldanix.yx.pay.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.veldanix.yx.dialog.BaseDialog;
import com.veldanix.yx.log.GameLog;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.utils.SharedPrefsWriter;

import java.util.HashMap;
import java.util.Map;

public class WechatPayDialog extends BaseDialog {
    /**
     * Found in onCreate by its view id; loadUrl and configureWebView both need it set first.
     */
    protected WebView webView;
    /**
     * Both url and referrer stay null unless getOuterParams returns a map holding them.
     */
    private String url;
    private ProgressBar progressBar;

    public WechatPayDialog(Activity activity) {
        super(activity);
    }
    private String referrer;

    //创建主线程handler
    private Handler handler3 = new Handler(Looper.getMainLooper());

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    private void configureWebView(WebView webview) {
        webview.setBackgroundColor(0);
        webview.requestFocus();
        webview.setVerticalScrollBarEnabled(true);
        webview.setScrollBarStyle(android.view.View.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.setVisibility(View.VISIBLE);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setLoadWithOverviewMode(true);

        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setAllowContentAccess(true);
        webview.getSettings().setAllowFileAccess(true);

        webview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                    String arg3, String arg4, long arg5) {
                try {
                    Uri uri = Uri.parse(url);
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
                    marketIntent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                    if (marketIntent.resolveActivity(webview.getContext().getPackageManager()) == null) {
                        marketIntent.setComponent(null);
                    }
                    webview.getContext().startActivity(marketIntent);
                } catch (Exception e) {
                    GameLog.error("DownLoadError:"+e.toString());
                }
            }
        });
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The progress bar shown by the layout is hidden once any page finishes loading.
                progressBar.setVisibility(View.GONE);

            }

            @Override
            public void onPageStarted(WebView view, String url,
                    Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (url.startsWith("weixin://")) { // 如果是weixin://wap/pay?xxxxx形式的请求
                    GameLog.debug("url::" + url);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        webview.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        GameLog.error("startActivityError:" + e.toString());
                    }
                    // After 1000 ms the delayed toast is hidden and the dialog is dismissed.
                    handler3.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DialogController.getInstance().hideDelayedToast();
                            DialogController.getInstance().dismissDialog();
                        }
                    },1000);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                // On a load error the WebView is hidden and the rest of the layout stays visible.
                webview.setVisibility(View.GONE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view,
                    SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load instead of continuing.
                handler.cancel();
            }

            @SuppressLint("NewApi")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // Interception only happens on API 23 and above; older versions let the WebView
                // load every URL itself.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // 重复判断微信支付
                    if (url.startsWith("weixin://")) { // 如果是weixin://wap/pay?xxxxx形式的请求
                        GameLog.debug("url::" + url);
                        final Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        try {
                            webview.getContext().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            GameLog.error("startActivityError:" + e.toString());
                        }
                        handler3.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DialogController.getInstance().hideDelayedToast();
                                DialogController.getInstance().dismissDialog();
                            }
                        },1000);
                        return true;
                    } else if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        try {
                            // Other non-web schemes are opened by the system. The toast and dialog
                            // close at once, but only if startActivity succeeds, because the close
                            // calls follow it inside the try.
                            webview.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            DialogController.getInstance().hideDelayedToast();
                            DialogController.getInstance().dismissDialog();
                        } catch (ActivityNotFoundException e) {
                            GameLog.error("startActivityError:" + e.toString());
                        }
                        return true;
                    } else {
                        // Returning false lets the WebView load http and https pages itself.
                        return false;
                    }
                } else {
                    return false;
                }
            }
        });
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                    JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url,
                    String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }
        });

    }

    public void loadUrl() {
        // The release string must match exactly, so for example "4.4.2" or "5.0" take the header
        // path.
        if("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)){
            String html = "<script>window.location.href=\"" + url + "\";</script>";
            // The referrer serves as the base URL of the redirect page, and no history URL is
            // given.
            webView.loadDataWithBaseURL(referrer, html, "text/html", "utf-8", null);
        }else{
            Map<String, String> extraHeaders = new HashMap<String, String>();
            // On every other version the referrer travels as a Referer header on the first
            // request.
            extraHeaders.put("Referer", referrer);
            webView.loadUrl(url, extraHeaders);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and view ids are looked up by resource name rather than by generated
        // constants.
        setContentView(SharedPrefsWriter.getLayoutId(getContext(),"yw_dialog_wx_web_pay"));
        webView = (WebView) findViewById(SharedPrefsWriter.getViewId(getContext(),"wechat_pay_webview"));
        progressBar = (ProgressBar) findViewById(SharedPrefsWriter.getViewId(getContext(),"webview_progress"));
        // When no params are supplied, url and referrer remain null before loadUrl runs.
        Map<String, Object> map = getOuterParams();
        if (null != map) {
            url = (String) map.get("url");
            referrer = (String) map.get("referrer");
        }
        loadUrl();
        configureWebView(webView);
    }
}
