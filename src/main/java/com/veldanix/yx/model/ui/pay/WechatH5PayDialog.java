package com.veldanix.yx.model.ui.pay;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.log.GameLog;
import com.veldanix.yx.model.ui.BaseDialog;
import com.veldanix.yx.model.utils.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信H5支付
 */
public class WechatH5PayDialog extends BaseDialog {

	protected WebView webView;
	private String url;
	private String referrer;

	/**
	 * Bound to the main looper, so the delayed hide of the SDK dialog and toast always runs on the
	 * UI thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	private ProgressBar progressBar;

	public WechatH5PayDialog(Activity activity) {
		super(activity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.getLayoutId(getContext(), "yw_dialog_wx_web_pay"));

		webView = (WebView) findViewById(ResourceHelper.getIdId(getContext(), "wechat_pay_webview"));
		progressBar = (ProgressBar) findViewById(ResourceHelper.getIdId(getContext(), "webview_progress"));

		Map<String, Object> outerParams = getOuterParams();
		// Without outer params, url and referrer stay null and are still passed on to loadPayPage.
		if (outerParams != null) {
			url = (String) outerParams.get("url");
			referrer = (String) outerParams.get("referrer");
		}

		loadPayPage();
		configureWebView(webView);
	}

	/**
	 * 在4.4.3和4.4.4的设备中用loadDataWithBaseURL跳转，
	 * 其余设备带Referer调用loadUrl
	 */
	public void loadPayPage() {
		// This is an exact match on the release string, so a device reporting "4.4.2" takes the
		// loadUrl branch.
		if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
			// The referrer becomes the base URL of a small page whose script redirects to url, so
			// the navigation starts from a page based at the referrer.
			webView.loadDataWithBaseURL(referrer, "<script>window.location.href=\"" + url + "\";</script>", "text/html",
					"utf-8", null);
		} else {
			Map<String, String> map = new HashMap<String, String>();
			// On every other version the referrer is sent as the Referer request header.
			map.put("Referer", referrer);
			webView.loadUrl(url, map);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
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
					intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
					if (intent.resolveActivity(webView.getContext().getPackageManager()) == null) {
						intent.setComponent(null);
					}
					webView.getContext().startActivity(intent);
				} catch (Exception e) {
					GameLog.error("DownLoadError:" + e.toString());
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				// Below API 23 nothing is intercepted here and false lets the WebView load every
				// link itself.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 判断是否大于等于M
					if (url.startsWith("weixin://")) {
						GameLog.debug("url::" + url);
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						try {
							webView.getContext().startActivity(intent);
						} catch (ActivityNotFoundException e) {
							GameLog.error("startActivityError:" + e.toString());
						}

						// Hides the SDK's dialog and toast 1000 ms after the hand-off, whether or
						// not an app was found to open the link.
						mainHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// 隐藏提示框
								DialogController.getInstance().dismissDialog();
								DialogController.getInstance().hideDelayedToast();
							}
						}, 1000);
						return true;
					}
					// Any other non-web scheme is opened by an outside app; the hide calls sit
					// inside the try, so they run only if startActivity succeeded.
					if (!url.startsWith("http://") && !url.startsWith("https://")) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							webView.getContext().startActivity(intent);
							DialogController.getInstance().dismissDialog();
							DialogController.getInstance().hideDelayedToast();
						} catch (ActivityNotFoundException e) {
							GameLog.error("startActivityError:" + e.toString());
						}
						return true;
					}
				}
				// Returning false lets the WebView load http and https links itself.
				return false;
			}

			@Override
			public void onPageFinished(WebView webView, String url) {
				super.onPageFinished(webView, url);
				progressBar.setVisibility(View.GONE);
			}

			public void onPageStarted(WebView webView, String url, Bitmap favicon) {
				super.onPageStarted(webView, url, favicon);

				if (url.startsWith("weixin://")) {
					GameLog.debug("url::" + url);
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					try {
						webView.getContext().startActivity(intent);
					} catch (ActivityNotFoundException e) {
						GameLog.error("startActivityError:" + e.toString());
					}

					mainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// 隐藏提示框
							DialogController.getInstance().dismissDialog();
							DialogController.getInstance().hideDelayedToast();
						}
					}, 1000);
				}
			}

			@Override
			public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
				// Cancelling on any certificate error stops the page from loading.
				sslErrorHandler.cancel();
			}

			@Override
			public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
				// Only the WebView is hidden; unlike UrlWebDialog, the dialog stays open after a
				// load error.
				webView.setVisibility(View.GONE);
				super.onReceivedError(webView, errorCode, description, failingUrl);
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
