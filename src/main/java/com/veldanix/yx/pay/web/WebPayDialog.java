/*
 * Shows a payment page in a full-screen dialog whose views are built in code, with a WebView
 * inside a mostly opaque white container. The constructor stores the host activity and URL and
 * removes the window title and background. onCreate builds the view tree, starts loading the URL,
 * configures the WebView and makes the dialog non-cancelable. Intercepted http and https
 * navigations stay in the WebView. Any other scheme is handed to the system as an ACTION_VIEW
 * intent, and about one second later the dialog dismisses itself and finishes the host activity.
 */
package com.veldanix.yx.pay.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.veldanix.yx.dialog.BaseDialog;
import com.veldanix.yx.log.GameLog;

public class WebPayDialog extends BaseDialog {

    /**
     * Created in buildContentView, so loadUrl only works once onCreate has built the content.
     */
    private WebView webView;
    private String url;
    /**
     * Used as the context for the views, and finished together with the dialog when a non-web link
     * is opened.
     */
    private Activity activity;

    public WebPayDialog(Activity activity, String url) {
        super(activity);
        this.activity=activity;
        this.url = url;
        // A window feature has to be requested before content is set, and setContentView only runs
        // later in onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Colour 0 is fully transparent, so only the container's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    private RelativeLayout buildContentView(
        final Context context) {
        RelativeLayout mContentView = createLayout(context,
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout webViewContainer = new LinearLayout(context);
        // ARGB value: alpha 0xf0 (240 of 255) over white, so the content behind shows through
        // faintly.
        webViewContainer.setBackgroundColor(0xf0ffffff);
        webView = new WebView(context);
        webViewContainer.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mContentView.addView(webViewContainer);
        return mContentView;
    }
    private static RelativeLayout createLayout(Context activity,
            ViewGroup.LayoutParams params) {
        RelativeLayout relativeLayout = new RelativeLayout(activity);
        relativeLayout.setLayoutParams(params);
        return relativeLayout;
    }
    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    private void configureWebView(WebView webview) {
        // A transparent WebView background lets the container's tint show until the page paints.
        webview.setBackgroundColor(0);
        webview.requestFocus();
        webview.setVerticalScrollBarEnabled(true);
        webview.setScrollBarStyle(android.view.View.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.setVisibility(View.VISIBLE);
        webview.getSettings().setUseWideViewPort(true);
        // LOAD_NO_CACHE makes every load fetch from the network rather than reuse cached pages.
        webview.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setLoadWithOverviewMode(true);

        // Script, DOM storage, content and file access are all switched on for pages loaded in
        // this view.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setAllowContentAccess(true);
        webview.getSettings().setAllowFileAccess(true);

        // Downloads open outside the dialog. The stock browser component is tried first, and if it
        // does not resolve the component is cleared so any ACTION_VIEW handler can take the URL.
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
                    GameLog.error("DownLoadEorror:"+e.toString());
                }
            }
        });
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url,
                    Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                // On a load error the WebView is hidden, leaving only the tinted container
                // visible.
                webview.setVisibility(View.GONE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view,
                    SslErrorHandler handler, SslError error) {
                // Cancelling stops the load on any SSL error instead of continuing with the page.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                GameLog.debug("WebView:" + url);
                // Both prefixes are needed because "https:" does not start with "http:"; the fifth
                // character is 's' rather than ':'.
                if (url.startsWith("http:")
                        || url.startsWith("https:")) {
                    // Web links are loaded in this same view, and returning here skips the delayed
                    // close below.
                    view.loadUrl(url);
                    return true;
                } else {
                    try {
                        // Any other scheme goes to the system. A failure to start is logged, and
                        // the close is still scheduled.
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        webview.getContext().startActivity(marketIntent);
                    } catch (Exception e) {
                        GameLog.error("LoadUrlError:"+e.toString());
                    }
                }
                // After 1000 ms the dialog is dismissed and then the host activity is finished.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        activity.finish();
                    }
                },1000);
                return true;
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
        webView.loadUrl(url);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(buildContentView(activity), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadUrl();
        configureWebView(webView);
        // The back key and outside touches no longer close the dialog; in this class only the
        // delayed task above dismisses it.
        setCancelable(false);
    }

    @Override
    public void show() {
        // The size is applied after super.show(), so the MATCH_PARENT width and height set here
        // take effect on the displayed window.
        super.show();
        Window window = getWindow();
        //使得可以填充到全屏
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }
}
