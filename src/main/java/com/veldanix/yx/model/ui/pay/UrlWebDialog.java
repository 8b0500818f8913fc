/*
 * Shows a full-screen, borderless dialog that holds a WebView built in code, loads one URL in it,
 * and closes both itself and its host activity once the page navigates or fails. The constructor
 * removes the title bar and makes the window transparent before any content exists, and show then
 * stretches the window to fill the screen. onCreate builds the layout, which assigns webView,
 * before loadPage and configureWebView use it. Every navigation the page starts goes through
 * shouldOverrideUrlLoading: http(s) links load in place and other schemes go to an outside app,
 * and in both cases the dialog and activity close one second later.
 */
package com.veldanix.yx.model.ui.pay;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.veldanix.yx.model.log.GameLog;
import com.veldanix.yx.model.ui.BaseDialog;

/**
 * 全屏WebView对话框，打开给定链接，页面跳转后关闭对话框和所在Activity
 */
public class UrlWebDialog extends BaseDialog {
	private String url;
	private Activity activity;

	private WebView webView;

	public UrlWebDialog(Activity activity, String url) {
		super(activity);
		this.activity = activity;
		this.url = url;
		// 去掉标题栏
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	public void show() {
		// Attributes are set after super.show so they apply to the created window; zero decor
		// padding lets MATCH_PARENT reach the screen edges.
		super.show();
		final Window window = getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		final WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// createContentLayout assigns the webView field, so it must run before loadPage and
		// configureWebView touch it.
		setContentView(createContentLayout(activity), new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The first load starts before configureWebView sets the client, JavaScript and storage
		// options.
		loadPage();
		configureWebView(webView);
		// Back and outside touches cannot close the dialog; only the navigation, error and timer
		// paths below dismiss it.
		setCancelable(false);
	}
	
	public void loadPage() {
		webView.loadUrl(url);
	}

	private static RelativeLayout createRootLayout(Context context, ViewGroup.LayoutParams params) {
		final RelativeLayout rootLayout = new RelativeLayout(context);
		rootLayout.setLayoutParams(params);
		return rootLayout;
	}

	private RelativeLayout createContentLayout(Context context) {
		final RelativeLayout rootLayout = createRootLayout(context,
				new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Content layout
		final LinearLayout contentFrameLayout = new LinearLayout(context);
		// Alpha 0xF0 is 240 of 255, so the white backdrop is about 94% opaque.
		contentFrameLayout.setBackgroundColor(0xF0FFFFFF);
		// Create webview
		webView = new WebView(context);
		contentFrameLayout.addView(webView,
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		rootLayout.addView(contentFrameLayout);

		return rootLayout;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void configureWebView(WebView webView) {
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.requestFocus();
		webView.setVerticalScrollBarEnabled(true);
		webView.setScrollBarStyle(android.view.View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setVisibility(View.VISIBLE);
		WebSettings webSetting = webView.getSettings();
		webSetting.setUseWideViewPort(true);
		webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSetting.setSupportZoom(true); 
		webSetting.setLoadWithOverviewMode(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webSetting.setDomStorageEnabled(true);
		webSetting.setAllowContentAccess(true);
		webSetting.setAllowFileAccess(true);
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				try {
                    Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					// The stock browser is tried first; if no activity resolves for it, clearing
					// the component lets the system pick any viewer for the URL. Failures are only
					// logged.
					intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
					if (intent.resolveActivity(webView.getContext().getPackageManager()) == null) {
						intent.setComponent(null);
					}
					webView.getContext().startActivity(intent);
				} catch (Exception e) {
					GameLog.error("DownLoadEorror:" + e.toString());
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				GameLog.debug("WebView:" + url);
				if (url.startsWith("http:") || url.startsWith("https:")) {
					webView.loadUrl(url);
					return true;
				} else {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						webView.getContext().startActivity(intent);
					} catch (Exception e) {
						GameLog.error("LoadUrlError:" + e.toString());
                    }
				}

				// Runs for both branches: after 1000 ms the dialog is dismissed and the host
				// activity finished, so following any link ends this dialog.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						dismiss();
						activity.finish();
					}
				}, 1000);
						
				return true;
			}

			@Override
			public void onPageFinished(WebView webView, String url) {
				super.onPageFinished(webView, url);
			}

			public void onPageStarted(WebView webView, String url, Bitmap favicon) {
				super.onPageStarted(webView, url, favicon);
			}

			@Override
			public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
				// Any certificate error cancels the load, so such a page never shows.
				sslErrorHandler.cancel();
			}

			@Override
			public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
				// Any load error hides the WebView and closes the dialog and activity at once,
				// with no delay.
				webView.setVisibility(View.GONE);
				super.onReceivedError(webView, errorCode, description, failingUrl);
				dismiss();
				activity.finish();
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onCloseWindow(WebView webView) {
				super.onCloseWindow(webView);
			}

			@Override
			public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
				return super.onJsAlert(webView, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView webView, String url, String message, JsResult result) {
				return super.onJsConfirm(webView, url, message, result);
			}
		});
	}
}
