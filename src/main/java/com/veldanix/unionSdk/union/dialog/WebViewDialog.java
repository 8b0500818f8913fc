/*
 * A dialog with a title, a close button, a progress bar and a WebView that loads one URL given at
 * construction. onCreate sets up the window, looks up the views by name in the host app's
 * resources, configures the WebView and then loads the URL. While the user browses, the
 * WebViewClient toggles the progress bar, keeps lowercase http and https navigation inside the
 * view and hands other schemes to an external activity. show() sizes the window once it is
 * attached.
 */
package com.veldanix.unionSdk.union.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class WebViewDialog extends Dialog implements View.OnClickListener {
    private Activity activity;
    private String url;
    private String title;
    private TextView titleView;
    private ImageView closeButton;

    private ProgressBar progressBar;
    protected WebView webView;

    public WebViewDialog(final Activity activity, String url, String title) {
        super(activity);
        this.activity = activity;
        this.url = url;
        this.title = title;
        // Android requires window features to be requested before content is set, and
        // setContentView only runs later, in initViews. The transparent background leaves the
        // visible shape to the inflated layout.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void setFullscreenFlags() {
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void initViews() {
        // Touch-outside cancel is off here and setCancelable(false) is set in onCreate, so within
        // this class only the close button dismisses the dialog.
        setCanceledOnTouchOutside(false);
        String packageName = this.activity.getPackageName();
        // Names are resolved in the host app's package, so the layout and ids must exist in its
        // merged resources. A missing layout makes setContentView throw, and a missing id leaves
        // its field null, which fails at first use.
        setContentView(activity.getResources().getIdentifier("yw_union_dialog_webview", "layout", packageName));
        this.closeButton = ((ImageView) findViewById(activity.getResources().getIdentifier("yw_union_iv_close", "id", packageName)));
        this.titleView = ((TextView) findViewById(activity.getResources().getIdentifier("yw_union_tv_title", "id", packageName)));
        this.progressBar = ((ProgressBar) findViewById(activity.getResources().getIdentifier("yw_union_progress_bar", "id", packageName)));
        this.webView = ((WebView) findViewById(activity.getResources().getIdentifier("yw_union_webview", "id", packageName)));
        this.titleView.setText(this.title);
        this.closeButton.setOnClickListener(this);
    }

    /**
     * Protected, so a subclass can change what is loaded; the base version loads the URL passed to
     * the constructor.
     */
    protected void loadUrl() {
        this.webView.loadUrl(this.url);
    }

    /**
     * onCreate passes the field that initViews assigned. Every load bypasses the cache, zoom and
     * wide viewport are on, and file URLs may not read other files or origins.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void configureWebView(final WebView webView) {

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.requestFocus();
        webView.setVerticalScrollBarEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // The WebView does not handle downloads itself: the URL goes to any activity that accepts
        // ACTION_VIEW for it. A failure, such as no matching activity, is swallowed and the page
        // is left as it was.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    activity.startActivity(intent);
                } catch (Exception e) {
                }


            }
        });
        webView.setWebViewClient(new WebViewClient()
        {
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                // WebViewClient callbacks arrive on the UI thread, and a Handler created there
                // binds to that thread's Looper. The visibility change is therefore queued to run
                // after the callback returns.
                new Handler().post(new Runnable()
                {
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // This uses the same queued post as onPageFinished. Both posts go to one Looper,
                // so they run in the order the callbacks fired.
                new Handler().post(new Runnable()
                {
                    public void run() {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only configureWebView sets the WebView visible, so after an error it stays
                // hidden unless other code shows it again.
                webView.setVisibility(View.GONE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http:") || url.startsWith("https:"))
                {
                    view.loadUrl(url);
                }
                else
                {
                    try
                    {
                        Intent localIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        webView.getContext().startActivity(localIntent);
                    }
                    catch (Exception localException) {}
                }
                // Always true, so the WebView never navigates on its own; every URL takes one of
                // the two branches above.
                return true;
            }
        });
    }

    public void onClick(View v)
    {
        if (v == this.closeButton) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreenFlags();
        Window window = getWindow();
        if (window != null) {
            // With ADJUST_PAN the window shifts instead of resizing when the keyboard opens, so a
            // focused field in the page stays in view.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        // initViews must run before configureWebView, which reads the webView field it assigns.
        // loadUrl comes last so the first page already has the client, listener and settings.
        initViews();
        configureWebView(webView);
        loadUrl();
        setCancelable(false);
    }

    /**
     * Size changes are applied after super.show(), once the window is attached. Portrait fills the
     * screen with 80/120 padding. Landscape uses a fixed width of 1000 px with a smaller margin.
     */
    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Orientation is read only when show() runs; nothing in this class re-applies the size
            // after a later rotation.
            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                params.gravity = Gravity.CENTER;
                // Padding is in raw pixels, not dp, so the same values give a narrower inset on
                // denser screens.
                window.getDecorView().setPadding(80, 120, 80, 120);
            } else {
                params.width = 1000;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                params.gravity = Gravity.CENTER;
                window.getDecorView().setPadding(10, 20, 10, 20);
            }
            window.setAttributes(params);
        }
    }
}
