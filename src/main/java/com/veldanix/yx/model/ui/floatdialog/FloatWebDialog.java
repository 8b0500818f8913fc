/*
 * Shows a floating in-game web page (service centre, announcements, games, notices or VIP) inside
 * a dialog whose WebView POSTs signed session fields to a callback page chosen by the dialog type.
 * onCreate inflates the layout and maps the type to a title and path. It then configures the
 * WebView and posts the form. The WebView client keeps same-host links inside the view and hands
 * every other link to an external activity. Page scripts call back through the JSBridge object,
 * registered as yw_float, to log out, switch account, download APKs, copy codes and update the
 * shared session. File uploads pass through static fields, so the host Activity must forward its
 * onActivityResult to the static handlers here; they deliver the picked or captured URIs and then
 * clear the pending callback.
 */
package com.veldanix.yx.model.ui.floatdialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bun.miitmdid.content.ContextKeeper;
import com.veldanix.permission.EasyPermission;
import com.veldanix.permission.EasyPermissionResult;
import com.veldanix.yx.model.account.AccountStore;
import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.cachewebviewlib.WebViewCache;
import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.DialogController.DIALOG_TYPE;
import com.veldanix.yx.model.centre.DialogController.FLOAT_DIALOG_TYPE;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.log.GameLog;
import com.veldanix.yx.model.net.ApiClient;
import com.veldanix.yx.model.ui.BaseDialog;
import com.veldanix.yx.model.ui.FloatButton.FloatButtonManager;
import com.veldanix.yx.model.utils.CommonUtils;
import com.veldanix.yx.model.utils.ResourceHelper;
import com.veldanix.yx.model.utils.SharedPrefsWriter;
import com.veldanix.yx.model.utils.TimerHolder;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FloatWebDialog extends BaseDialog implements View.OnClickListener
{
    /**
     * Static so that the static result handlers and the permission callback can reach it. Each
     * constructor call overwrites it, so it always holds the Activity of the most recently built
     * dialog.
     */
    public static Activity activity;
    /**
     * Target of the latest camera capture. launchCamera sets it, and updatePhotos reads it, as do
     * chooseBelow and chooseAbove when the result intent is null.
     */
    public static Uri imageUri;
    public static boolean isNull = false;
    public static final int PHOTO_REQUEST = 100;  //拍照
    /**
     * Pending single-URI upload callback used by chooseBelow. It is set to null after a value is
     * delivered, so a later result cannot reach an old page request.
     */
    public static ValueCallback<Uri> uploadMessage;
    /**
     * Pending multi-URI upload callback. onShowFileChooser stores it; onActivityResultAboveL or
     * chooseAbove delivers a value and then clears it.
     */
    public static ValueCallback<Uri[]> uploadMessageAboveL;
    public static final int FILE_CHOOSER_RESULT_CODE = 10000;  //0x2710
    ProgressBar progressBar;
    WebView webView;
    /**
     * Path fragment sent as the type parameter. initViews sets it, and it feeds the POST URL, the
     * sign, and the allowed-host check in shouldOverrideUrlLoading.
     */
    private String typePath;
    /**
     * Prefix of the callback page. shouldOverrideUrlLoading appends typePath and resolves it
     * through ApiClient.url to find the only host kept inside the WebView.
     */
    private final String baseUrl = "https://ac.gameportal.example/sdk_web_callback.php?type=";
    private ImageView closeButton;
    private ImageView backButton;
    private View dialogView;
    private TextView titleView;
    private FLOAT_DIALOG_TYPE dialogType;
    /**
     * Read once when the dialog is constructed. The bridge methods write nickname, notice count
     * and real-name flags into the object held here.
     */
    UserInfo userSession = SdkSessionManager.getInstance().getSession();
    /**
     * The page sets this through isClose. When it is true, the back button reopens the float menu
     * instead of stepping back through web history.
     */
    private boolean closeEnabled = false;
    private Handler messageHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    return;
                case 2:
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Kept so a repeated logout() call from the page does not stack a second confirmation while
     * one is still showing.
     */
    AlertDialog logoutDialog = null;
    private String imageType = "image/*";
    private String videoType = "video/*";

    /**
     * Only stores the Activity and the type. Views are built in onCreate, so webView and typePath
     * stay null until the dialog is first created.
     */
    public FloatWebDialog(Activity context, FLOAT_DIALOG_TYPE type) {
        super(context);
        activity = context;
        this.dialogType = type;
    }

    /**
     * On API 19 and above this hides the status bar for the dialog window. onCreate calls it
     * before the content view is set.
     */
    private void setFullScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Sizing runs after super.show() so it applies to a window that already exists. In portrait
     * the window fills the screen with 50 px side padding and 250 px top and bottom padding. In
     * landscape it uses a fixed width of 1000 px with 40 px and 70 px padding.
     */
    public void show() {
        super.show();
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.gravity = Gravity.CENTER;
                dialogWindow.getDecorView().setPadding(50, 250, 50, 250);
            } else {
                layoutParams.width = 1000;
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.gravity = Gravity.CENTER;
                dialogWindow.getDecorView().setPadding(40, 70, 40, 70);
            }
            dialogWindow.setAttributes(layoutParams);
        }
    }

    /**
     * initViews must run before setContentView, because it creates dialogView and also starts the
     * first POST load.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen();
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            // Pan mode shifts the content up when the soft keyboard opens, instead of shrinking
            // the WebView.
            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        initViews();
        setContentView(dialogView);
        // The back key and outside touches dismiss this dialog directly. Only the close button
        // goes through DialogController.dismissDialog.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    private void initViews() {
        Context context = getContext();
        // Layout and view ids are looked up by resource name through ResourceHelper, not through
        // generated R constants.
        dialogView = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "yw_dialog_float_web"), null);
        progressBar = dialogView.findViewById(ResourceHelper.getIdId(context, "yw_buoy_web_bar"));
        webView = dialogView.findViewById(ResourceHelper.getIdId(context, "yw_buoy_web"));
        closeButton = dialogView.findViewById(ResourceHelper.getIdId(context, "yw_buoy_web_close"));
        backButton = dialogView.findViewById(ResourceHelper.getIdId(context, "yw_buoy_web_back"));
        titleView = dialogView.findViewById(ResourceHelper.getIdId(context, "yw_buoy_web_title"));
        // Types other than these five keep the layout's default title and leave typePath null.
        // String concatenation in loadPostUrl then sends the text null as the type.
        if (this.dialogType.equals(FLOAT_DIALOG_TYPE.SERVICE)) {
            this.titleView.setText("客服中心");
            this.typePath = "services";
        } else if (this.dialogType.equals(FLOAT_DIALOG_TYPE.GONGGAO)) {
            this.titleView.setText("公告");
            this.typePath = "news";
        } else if (this.dialogType.equals(FLOAT_DIALOG_TYPE.GAME)) {
            this.titleView.setText("游戏");
            this.typePath = "games";
        } else if (this.dialogType.equals(FLOAT_DIALOG_TYPE.NOTICE)) {
            this.titleView.setText("通知");
            this.typePath = "notice";
        } else if (this.dialogType.equals(FLOAT_DIALOG_TYPE.VIP)) {
            this.titleView.setText("VIP中心");
            this.typePath = "vip";
        }
        // setupWebView must come before loadPostUrl so the client, the request interception and
        // the JS bridge are attached before the first request.
        setupWebView(webView);
        loadPostUrl(typePath);

        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

    }

    public void onClick(View v) {
        if (v == this.closeButton) {
            DialogController.getInstance().dismissDialog();
        } else if (v == this.backButton) {
            // When the page has set closeEnabled, back skips web history and reopens the float
            // menu. Otherwise back walks the history first and reopens the menu only when there is
            // nothing left to go back to.
            if (closeEnabled) {
                DialogController.getInstance().showFloatDialog(activity, FLOAT_DIALOG_TYPE.FLOAT, null);
            } else if (this.webView.canGoBack()) {
                this.webView.goBack();
            } else {
                DialogController.getInstance().showFloatDialog(activity, FLOAT_DIALOG_TYPE.FLOAT, null);
            }
        }
    }

    /**
     * Queues the file with the system DownloadManager, saving it into the public Downloads
     * directory under name. It then polls the status once per second on a Timer thread through
     * updateDownloadSize, which cancels the timer on success or failure.
     */
    @SuppressLint({"JavascriptInterface"})
    public void downloadsAPK(String DownloadUrl, final String name) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(DownloadUrl));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // This second call replaces the completed-notification visibility set on the line above,
        // so the notification is shown only while the download runs.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.allowScanningByMediaScanner();
        request.setVisibleInDownloadsUi(true);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
        DownloadManager dManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        long downloadId = dManager.enqueue(request);
        final DownloadManager.Query query = new DownloadManager.Query();
        // The query filters on this single download id, so each poll returns at most one row.
        query.setFilterById(new long[]{downloadId});
        final Timer timer = new Timer();
        final DownloadManager downloadManager = dManager;
        timer.schedule(new TimerTask() {
            public void run() {
                FloatWebDialog.this.updateDownloadSize(query, timer, downloadManager, name);
            }
        }, 0, 1000);
    }

    /**
     * Runs on the Timer thread each second. It reads one cursor row, acts on its status, and
     * closes the cursor in finally on every path, including the early returns.
     */
    public void updateDownloadSize(DownloadManager.Query query, Timer timer, DownloadManager downloadManager, String name) {
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // The percentage is bytes so far times 100, divided by the total size. For
                // example, 2,500,000 bytes of 10,000,000 gives 25.
                int progress = (int) ((cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)) * 100) / cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)));
                // Running and pending states reach the progress log after the switch and keep the
                // timer going. Success and failure cancel the timer and return. Any other status
                // returns without logging and leaves the timer scheduled.
                switch (status) {
                    case DownloadManager.STATUS_PAUSED:
                        GameLog.error("下载暂停:" + name);
                        // falls through
                    case DownloadManager.STATUS_PENDING:
                        GameLog.error("下载延迟:" + name);
                        break;
                    case DownloadManager.STATUS_RUNNING:
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        GameLog.error("下载完成:" + name);
                        timer.cancel();
                        // Passes the same name that was used as the destination file name in
                        // Downloads.
                        CommonUtils.installApk(activity, name);
                        return;
                    case DownloadManager.STATUS_FAILED:
                        GameLog.error("下载失败:" + name);
                        timer.cancel();
                        // This code runs on the Timer thread, so the failure alert is built and
                        // shown on the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                new AlertDialog.Builder(activity).setMessage("下载失败").setCancelable(false).setPositiveButton("确定", null).show();
                            }
                        });
                        return;
                    default:
                        return;
                }
                GameLog.error("正在下载:" + name);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Confirm is wired to the neutral button and cancel to the positive button. Confirm closes the
     * controller's dialog first and then signs the session out.
     */
    public void creatLogoutAsk() {
        this.logoutDialog = new AlertDialog.Builder(activity).create();
        this.logoutDialog.setTitle("提示");
        this.logoutDialog.setMessage("你确定要注销本账号吗？");
        this.logoutDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                DialogController.getInstance().dismissDialog();
                SdkSessionManager.getInstance().signOut();
            }
        });
        this.logoutDialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                FloatWebDialog.this.logoutDialog.dismiss();
            }
        });
        this.logoutDialog.show();
    }

    /**
     * Builds a form body from username, sid, appid, a sign computed by CommonUtils.buildSign over
     * type, username and sid, and a fixed sdkVersion, then POSTs it. The service type also sends
     * ext, as an empty value when the session has none.
     */
    protected void loadPostUrl(String typePath) {
        final String url;
        final String postData;
        // Reads loginBean and sessionId with no null checks, so a session without loginBean throws
        // here during onCreate.
        String username = userSession.loginBean.getUsername();
        String sid = userSession.sessionId;
        String appid = AccountStore.getInstance().getUserId();
        url = ApiClient.url("https://ac.gameportal.example/sdk_web_callback.php?type=" + typePath);
        String secret_key = CommonUtils.buildSign(typePath, username, sid);
        if (this.dialogType.equals(FLOAT_DIALOG_TYPE.SERVICE)) {
            if (userSession.ext != null) {
                // Values are appended as they are, and the body starts with &. For a non-service
                // type the result looks like &username=a&sid=b&appid=c&sign=d&sdkVersion=2.0.0.
                postData = "&username=" + username + "&sid=" + sid + "&appid=" + appid + "&sign=" + secret_key + "&sdkVersion=2.0.0&ext=" + userSession.ext;
            } else {
                postData = "&username=" + username + "&sid=" + sid + "&appid=" + appid + "&sign=" + secret_key + "&sdkVersion=2.0.0&ext=";
            }
        } else {
            postData = "&username=" + username + "&sid=" + sid + "&appid=" + appid + "&sign=" + secret_key + "&sdkVersion=2.0.0";
        }
        GameLog.error("dddd:" + url);
        // The load is posted through handler rather than run inline. postUrl sends the body as the
        // string's bytes in the platform default charset.
        handler.post(new Runnable() {
            public void run() {
                FloatWebDialog.this.webView.postUrl(url, postData.getBytes());
            }
        });
    }

    @TargetApi(11)
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled", "AddJavascriptInterface"})
    protected void setupWebView(WebView webView) {
        // Final alias used inside the anonymous clients, where the parameter name webView is
        // shadowed by the callback parameters.
        final WebView webView2 = webView;
        webView.getSettings().setDomStorageEnabled(true);
        // 104857600 bytes is 100 MiB of application cache, stored under the application's cache
        // directory.
        webView.getSettings().setAppCacheMaxSize(104857600L);
        String appCachePath = ContextKeeper.getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.requestFocus();
        webView.setVerticalScrollBarEnabled(true);
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setUseWideViewPort(true);
        // LOAD_NO_CACHE skips the HTTP cache. Responses can still come from WebViewCache through
        // shouldInterceptRequest below.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Exposes JSBridge to page scripts as yw_float. Its methods are called on a WebView
        // background thread, which is why several of them post UI work to the main thread.
        webView.addJavascriptInterface(new JSBridge(), "yw_float");
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // Any download the page starts goes to an ACTION_VIEW intent, so another app handles the
        // URL. Failures, such as no matching activity, are only logged.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(final String url, String userAgent, String contentDisposition, final String mimetype, long contentLength) {
                GameLog.debug("download:开始下载");
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    FloatWebDialog.activity.startActivity(intent);
                } catch (Exception e) {
                    GameLog.error("DownLoadEorror:" + e.toString());
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            // Keeps a link inside the WebView only if it is http or https and its host equals,
            // ignoring case, the callback page's host. A same-host link loads through
            // WebViewCache, while a tel: link or another host is sent to an external activity.
            // Returning true in both cases stops the WebView from loading the link itself.
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                GameLog.error("WebView:" + url);
                String trustedHost = Uri.parse(ApiClient.url(baseUrl + typePath)).getHost();
                if ((url.startsWith("http:") || url.startsWith("https:")) && trustedHost != null && trustedHost.equalsIgnoreCase(Uri.parse(url).getHost())) {
                    WebViewCache.getInstance().loadUrl(FloatWebDialog.this.webView, url);
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        webView2.getContext().startActivity(intent);
                    } catch (Exception ex) {
                        GameLog.error("LoadUrlError:" + ex.toString());
                    }
                }
                return true;
            }

            @TargetApi(21)
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                // The API 21+ overload delegates to the string version, so both paths apply the
                // same host rule.
                return shouldOverrideUrlLoading(webView, request.getUrl().toString());
            }

            // Any certificate error cancels the load, so a page with an invalid certificate is
            // never displayed.
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            // Hides the whole WebView on a load error. Later navigations do not make it visible
            // again, because only setupWebView sets it visible.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                webView2.setVisibility(View.GONE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            // The progress bar is shown when a page starts and hidden in onPageFinished. Both
            // changes are posted through handler.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                FloatWebDialog.this.handler.post(new Runnable() {
                    public void run() {
                        FloatWebDialog.this.progressBar.setVisibility(View.VISIBLE);
                    }
                });
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                FloatWebDialog.this.handler.post(new Runnable() {
                    public void run() {
                        FloatWebDialog.this.progressBar.setVisibility(View.GONE);
                    }
                });
            }

            @TargetApi(21)
            @Nullable
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return WebViewCache.getInstance().interceptRequest(request);
            }

            @Nullable
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return WebViewCache.getInstance().interceptRequest(url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
            }

            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @TargetApi(21)
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                FloatWebDialog.uploadMessageAboveL = filePathCallback;
                boolean handled = false;
                for (String acceptType : fileChooserParams.getAcceptTypes()) {
                    GameLog.error("类型类型类型:" + acceptType);
                    if (acceptType.contains("image") || acceptType.contains("video")) {
                        handled = true;
                    }
                    FloatWebDialog.this.dispatchFileChooser(acceptType, fileChooserParams);
                }
                if (!handled) {
                    FloatWebDialog.uploadMessageAboveL = null;
                    filePathCallback.onReceiveValue(null);
                }
                return true;
            }
        });
    }

    final void dispatchFileChooser(String fileType, WebChromeClient.FileChooserParams fileChooserParams) {
        if (fileType.contains("image")) {
            openImagePicker(fileChooserParams);
        } else if (fileType.contains("video")) {
            launchCamera();
        }
    }

    /**
     * Multiple selection is requested only when the page asked for MODE_OPEN_MULTIPLE. The host
     * Activity receives the result under FILE_CHOOSER_RESULT_CODE.
     */
    private void openImagePicker(WebChromeClient.FileChooserParams fileChooserParams) {
        Intent imageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        imageIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        if (fileChooserParams != null && fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
            imageIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        activity.startActivityForResult(imageIntent, FILE_CHOOSER_RESULT_CODE);
    }

    /**
     * Handles both the gallery and camera request codes for the array callback, and does nothing
     * while no callback is pending. A non-OK result, or an OK result with a null intent, delivers
     * null. ClipData fills one URI per item, but a non-null data string then replaces the array,
     * so three clip items plus a data string yield one URI.
     */
    @TargetApi(21)
    public static void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        GameLog.error("requestCode:" + requestCode);
        if ((requestCode == FILE_CHOOSER_RESULT_CODE || requestCode == PHOTO_REQUEST) && uploadMessageAboveL != null) {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
                GameLog.error("resultCode:" + resultCode);
                GameLog.error("intent:" + intent);
                if (intent != null) {
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            results[i] = clipData.getItemAt(i).getUri();
                        }
                    }
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            uploadMessageAboveL.onReceiveValue(results);
            uploadMessageAboveL = null;
        }
    }

    /**
     * Handles results for the single-URI callback. A null intent means the camera wrote to
     * imageUri; otherwise the intent carries the gallery URI. Either way the bitmap is copied into
     * MediaStore with insertImage and that new content URI is delivered. On IOException nothing is
     * delivered, but uploadMessage is still cleared.
     */
    public static void chooseBelow(int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            updatePhotos();
            if (data == null) {
                GameLog.error("Tester 自定义结果：" + imageUri.toString());
                try {
                    Uri uriData = Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(), CommonUtils.loadBitmap(activity, imageUri), null, null));
                    GameLog.error("uriData:" + uriData);
                    uploadMessage.onReceiveValue(uriData);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Uri selected = data.getData();
                try {
                    Uri uriData = Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(), CommonUtils.loadBitmap(activity, selected), null, null));
                    GameLog.error("uriData:" + uriData);
                    if (uriData != null) {
                        uploadMessage.onReceiveValue(uriData);
                    } else {
                        uploadMessage.onReceiveValue(null);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            uploadMessage.onReceiveValue(null);
        }
        uploadMessage = null;
    }

    /**
     * Array-callback counterpart of chooseBelow with the same null-intent rule. It delivers a
     * one-element array of the MediaStore copy. The null branch tests selected, not uriData.
     */
    public static void chooseAbove(int resultCode, Intent data) {
        GameLog.error("Tester 返回调用方法--chooseAbove");
        GameLog.error("data:" + data);
        if (Activity.RESULT_OK == resultCode) {
            updatePhotos();
            if (data == null) {
                try {
                    Uri uriData = Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(), CommonUtils.loadBitmap(activity, imageUri), null, null));
                    uploadMessageAboveL.onReceiveValue(new Uri[]{uriData});
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Uri selected = data.getData();
                try {
                    Uri uriData = Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(), CommonUtils.loadBitmap(activity, selected), null, null));
                    GameLog.error("uriData:" + uriData);
                    if (selected != null) {
                        Uri[] uris = new Uri[]{uriData};
                        for (Uri uri : uris) {
                            GameLog.error("Tester 系统返回URI：" + uri.toString());
                        }
                        uploadMessageAboveL.onReceiveValue(uris);
                    } else {
                        uploadMessageAboveL.onReceiveValue(null);
                    }
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        } else {
            uploadMessageAboveL.onReceiveValue(null);
        }
        uploadMessageAboveL = null;
    }

    /**
     * Broadcasts a media-scan request for imageUri so a captured file shows up in the gallery.
     * Both choose methods call it, including on the gallery path.
     */
    public static void updatePhotos() {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(imageUri);
        activity.sendBroadcast(intent);
    }

    /**
     * EXTRA_OUTPUT makes the camera write the full image to the given URI. Because of this, the
     * result handlers fall back to the static imageUri when the returned intent is null.
     */
    public static void takePicture(Activity context, Uri imageUri, int requestCode) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * The file name comes from SystemClock.currentThreadTimeMillis, which is CPU time of the
     * current thread rather than wall-clock time. For example, 1234.jpg is placed in the external
     * storage root.
     */
    private void launchCamera() {
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/" + SystemClock.currentThreadTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        imageUri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 and above the URI comes from FileProvider under the authority package name
            // plus .fileprovider, which must be declared in the manifest.
            imageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Checks phone state and storage write permission. If either is missing, a request is
            // made with code 8, and a grant re-reads the static activity and imageUri before
            // capturing. A denial, or a dismissed rationale, shows a toast asking for camera
            // permission.
            if (EasyPermission.build().hasPermission(activity, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                takePicture(activity, imageUri, PHOTO_REQUEST);
            } else {
                EasyPermission.build().mRequestCode(8).mContext(activity).mPerms(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE).mResult(new EasyPermissionResult() {
                    public void onPermissionsAccess(int requestCode) {
                        super.onPermissionsAccess(requestCode);
                        FloatWebDialog.takePicture(FloatWebDialog.activity, FloatWebDialog.imageUri, PHOTO_REQUEST);
                    }

                    public void onPermissionsDismiss(int requestCode, List<String> perms) {
                        super.onPermissionsDismiss(requestCode, perms);
                        FloatWebDialog.this.showToast("请开启相机权限以进行拍照！");
                    }

                    public boolean onDismissAsk(int requestCode, List<String> perms) {
                        FloatWebDialog.this.showToast("请开启相机权限以进行拍照！");
                        return true;
                    }
                }).requestPermission();
            }
        } else {
            takePicture(activity, imageUri, PHOTO_REQUEST);
        }
    }

    /**
     * Methods called by page script on a WebView background thread. The ones that touch dialogs
     * post to the main thread through SdkSessionManager.postToMain or handler.
     */
    public class JSBridge
    {
        @JavascriptInterface
        public void layerServiceInfo() {
            // Opens the OTHER dialog only when the session holds at least one service info entry.
            // It sets fromFloat on the session before showing that dialog.
            SdkSessionManager.getInstance().postToMain(new Runnable() {
                public void run() {
                    if (SdkSessionManager.getInstance().getSession().serviceInfoList != null && SdkSessionManager.getInstance().getSession().serviceInfoList.size() > 0) {
                        SdkSessionManager.getInstance().getSession().fromFloat = true;
                        DialogController.getInstance().showDialog(FloatWebDialog.activity, DIALOG_TYPE.OTHER);
                    }
                }
            });
        }

        @JavascriptInterface
        public void logout() {
            SdkSessionManager.getInstance().postToMain(new Runnable() {
                public void run() {
                    // Builds a new confirmation only if none exists yet or the previous one is no
                    // longer showing.
                    if (FloatWebDialog.this.logoutDialog == null || !FloatWebDialog.this.logoutDialog.isShowing()) {
                        FloatWebDialog.this.creatLogoutAsk();
                    }
                }
            });
        }

        @JavascriptInterface
        public void toWeChat() {
            GameLog.debug("跳转微信");
            // If the check passes, launches the app through its package launch intent, using
            // SdkSessionManager's activity. Otherwise it shows a not-installed toast.
            if (CommonUtils.isWeChatInstalled(FloatWebDialog.activity)) {
                Intent LaunchIntent = SdkSessionManager.getInstance().getActivity().getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                SdkSessionManager.getInstance().getActivity().startActivity(LaunchIntent);
                return;
            }
            FloatWebDialog.this.showToast("未安装微信");
        }

        @JavascriptInterface
        public void jumpPage(String url) {
            // Only shows the URL as a short toast; no navigation happens.
            Toast.makeText(FloatWebDialog.activity, url, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void switchLogin() {
            SdkSessionManager.getInstance().postToMain(new Runnable() {
                public void run() {
                    SdkSessionManager.getInstance().switchAccount();
                }
            });
        }

        @JavascriptInterface
        public void takePictureByPic() {
        }

        @JavascriptInterface
        public void toast(String text) {
            GameLog.debug("调用到了toast");
            FloatWebDialog.this.showToast(text);
        }

        @JavascriptInterface
        public void changePsd(String code, String content) {
            // code must parse as an integer, so a non-numeric code throws NumberFormatException
            // out of the bridge call. With code 1, content is passed to the current account and
            // the account list is saved. Any other code shows content as a toast.
            if (Integer.valueOf(code).intValue() == 1) {
                FloatWebDialog.this.userSession.currentAccount.setP(content);
                CommonUtils.saveAccount(FloatWebDialog.activity, FloatWebDialog.this.userSession.accountList);
                FloatWebDialog.this.showToast("密码修改成功");
                return;
            }
            FloatWebDialog.this.showToast(content);
        }

        @JavascriptInterface
        public void changeNick(String nick) {
            // Only the in-memory session object is updated; nothing is saved here.
            FloatWebDialog.this.userSession.nickName = nick;
        }

        @JavascriptInterface
        public void noticeNum(int num) {
            GameLog.error("刷新");
            // The count is always stored. Only a count of zero resets the float button icon, and
            // that reset is posted to the UI thread.
            FloatWebDialog.this.userSession.loginBean.setNoticeNum(num);
            if (num == 0) {
                GameLog.error("刷新1");
                FloatWebDialog.this.handler.post(new Runnable() {
                    public void run() {
                        GameLog.error("刷新2");
                        FloatButtonManager.getInstance().resetIcon();
                    }
                });
            }
        }

        @JavascriptInterface
        @TargetApi(9)
        public void downLoadApk(final String apk) {
            GameLog.error("apk:" + apk);
            // The name is everything after the last slash, so a URL ending in /game_1.apk gives
            // game_1.apk. A URL ending in a slash gives an empty name and the invalid-link alert.
            final String name = apk.substring(apk.lastIndexOf("/") + 1);
            if (TextUtils.isEmpty(name)) {
                new AlertDialog.Builder(FloatWebDialog.activity).setMessage("下载链接无效").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                }).show();
            } else if (!apk.contains("apk")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(apk));
                FloatWebDialog.activity.startActivity(intent);
            } else if (CommonUtils.isApkDownloaded(name)) {
                new AlertDialog.Builder(FloatWebDialog.activity).setMessage("该游戏已经下载了，赶紧去安装吧！").setPositiveButton("安装", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        CommonUtils.installApk(FloatWebDialog.activity, name);
                    }
                }).setNegativeButton("取消", null).show();
                FloatWebDialog.this.dismiss();
            } else {
                FloatWebDialog.this.downloadsAPK(apk, name);
            }
        }

        /**
         * Copies the given text to the system clipboard and shows a toast telling the user to use
         * it in the game.
         */
        @JavascriptInterface
        @TargetApi(11)
        public void clipGiftCode(String string) {
            ((ClipboardManager) FloatWebDialog.activity.getSystemService(Context.CLIPBOARD_SERVICE)).setText(string);
            FloatWebDialog.this.showToast("复制成功，请到游戏中使用！");
        }

        @JavascriptInterface
        public void closeTrueName(int adult) {
            // Stores 1 in the trueNameList preferences under a key read from the current account,
            // then marks the login bean verified. adult equal to 0 records a minor; any other
            // value records an adult.
            new SharedPrefsWriter(FloatWebDialog.activity, "trueNameList").saveString(FloatWebDialog.this.userSession.currentAccount.getU(), "1");
            FloatWebDialog.this.userSession.loginBean.setTrueName(true);
            Boolean adultFlag = adult != 0;
            FloatWebDialog.this.userSession.loginBean.setAdult(adultFlag);
            // The success callback, the dialog dismissal and the minor play-time timer run only
            // when a certification callback is registered.
            if (VeldanixCallBackManager.getCertificationCallback() != null) {
                VeldanixCallBackManager.getCertificationCallback().onSuccess(null);
                SdkSessionManager.getInstance().postToMain(new Runnable() {
                    public void run() {
                        DialogController.getInstance().dismissDialog();
                    }
                });
                // Minors under verification type "4" get a per-minute play-time check
                if (!adultFlag && "4".equals(FloatWebDialog.this.userSession.loginBean.getTrueNameType()) && TimerHolder.timer == null && TimerHolder.timerTask == null) {
                    // A timer is started only while TimerHolder holds none, so repeated calls do
                    // not stack timers. It runs timing immediately and then every 60000 ms,
                    // reading the username again at each tick.
                    TimerHolder.timer = new Timer();
                    TimerHolder.timerTask = new TimerTask() {
                        public void run() {
                            FloatWebDialog.this.timing(FloatWebDialog.activity, FloatWebDialog.this.userSession.loginBean.getUsername());
                        }
                    };
                    TimerHolder.timer.schedule(TimerHolder.timerTask, 0, 60000);
                }
            }
        }

        @JavascriptInterface
        public void isClose(boolean flag) {
            // Stores the page's choice for the back button; onClick reads it on the next back
            // press.
            FloatWebDialog.this.closeEnabled = flag;
        }
    }
}
