/*
 * Shows a dialog that cannot be cancelled, loading an agreement page from a url into a WebView,
 * with agree and disagree buttons. onCreate inflates the layout by resource name, configures the
 * WebView and only then loads the page, so the settings, client and JavaScript bridge apply from
 * the first load. agreementTime is saved to shared preferences only when the user agrees. Page
 * JavaScript can call the bridge named yw_xieyi, whose jump method opens a WebViewDialog on the UI
 * thread and keeps only one such dialog open. Disagreeing finishes the activity and ends the
 * process.
 */
package com.veldanix.unionSdk.union.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.veldanix.unionSdk.union.UnionSDKTools;
import com.veldanix.unionSdk.union.log.LogUtil;

public class InitAgreementDialog extends Dialog implements View.OnClickListener {
    private Button agreeButton;
    private Button disagreeButton;
    private WebView webView;
    private Activity activity;
    private WebViewDialog linkDialog = null;
    private String url;
    /**
     * Value saved under the "agreementTime" preference key once the user agrees.
     */
    private String agreementTime;

    public InitAgreementDialog(Activity activity, String url, String agreementTime) {
        super(activity);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        this.activity = activity;
        this.url = url;
        this.agreementTime = agreementTime;
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(activity.getResources().getIdentifier("dialogWindowAnim", "style", activity.getPackageName()));
            // Feature 1 is Window.FEATURE_NO_TITLE, requested before setContentView as the window
            // requires.
            getWindow().requestFeature(1);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Needs webView from onCreate; called earlier, webView is still null.
     */
    protected void loadPage() {
        webView.loadUrl(url);
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void configureWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        // 启用JavaScript
        webSettings.setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.requestFocus();
        // 设置可以显示滚动条
        webView.setVerticalScrollBarEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setVisibility(View.VISIBLE);
        webSettings.setUseWideViewPort(true);
        // LOAD_NO_CACHE fetches the page from the network on every load instead of using cached
        // copies.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 缩放操作
        webSettings.setSupportZoom(true);
        // With the wide viewport enabled, overview mode zooms out so the page width fits the view.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportMultipleWindows(false);
        // 是否允许在WebView中访问内容，允许
        webSettings.setAllowContentAccess(true);
        // 是否允许WebView访问文件数据，允许
        webSettings.setAllowFileAccess(true);
        // Exposed to page scripts as the global object yw_xieyi; only methods marked
        // @JavascriptInterface can be called from the page.
        webView.addJavascriptInterface(new PageJumpBridge(), "yw_xieyi");
        //是否允许通过file url加载的Js代码读取其他file源，不允许
        webSettings.setAllowFileAccessFromFileURLs(false);

        /**
         * 是否允许通过file url加载的Javascript读取其他的URL源(包括http、https等源)
         * 不允许
         */
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        // Downloads are handed to another app through an ACTION_VIEW intent; if startActivity
        // throws, for example because no app handles the url, the exception is dropped and the
        // dialog stays open.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    activity.startActivity(intent);
                } catch (Exception e) {

                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap fav) {
                super.onPageStarted(view, url, fav);
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On a load error the WebView is hidden, leaving only the buttons visible.
                webView.setVisibility(WebView.GONE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时不加载页面
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from following links tapped in the page; the
                // first loadUrl is not affected, and other pages open only through the bridge's
                // jump.
                return true;
            }
        });
    }


    @Override
    public void onClick(View view) {
        if (view == agreeButton) {
            this.dismiss();
            // The dialog is dismissed first, then the agreement time is saved for this activity's
            // preferences.
            UnionSDKTools.setSharePreferences(activity,"agreementTime" ,agreementTime);
        } else if (view == disagreeButton) {
            this.dismiss();
            activity.finish();
            // After finishing the activity the whole process is ended.
            System.exit(0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String packname = activity.getPackageName();
        setContentView(activity.getResources().getIdentifier("yw_union_dialog_init_xieyi", "layout", packname));
        webView = (WebView) findViewById(activity.getResources().getIdentifier("yw_union_bt_xieyi_init_web", "id", packname));
        disagreeButton = (Button) findViewById(activity.getResources().getIdentifier("yw_union_bt_xieyi_init_unagree", "id", packname));
        agreeButton = (Button) findViewById(activity.getResources().getIdentifier("yw_union_bt_xieyi_init_agree", "id", packname));
        agreeButton.setOnClickListener(this);
        disagreeButton.setOnClickListener(this);

        // Must run before loadPage so JavaScript, the bridge and the client are in place for the
        // first page.
        configureWebView(webView);
        loadPage();
        setCancelable(false);
    }

    /**
     * Bridge object called from page JavaScript.
     */
    public class PageJumpBridge {
        @JavascriptInterface
        public void jump(final String jsonString) {
            LogUtil.e("\u9875\u9762\u8df3\u8f6c");
            // Bridge methods run on a WebView background thread, so the dialog work is posted to
            // the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (linkDialog != null && linkDialog.isShowing()) {
                        linkDialog.dismiss();
                    }
                    // The string from the page is passed as the url argument of WebViewDialog,
                    // with an empty title.
                    linkDialog = new WebViewDialog(activity, jsonString, "");
                    linkDialog.show();

                }
            });

        }
    }


}
