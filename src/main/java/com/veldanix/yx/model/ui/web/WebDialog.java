/*
 * Shows a server web page inside a dialog and lets that page drive SDK actions. The constructor
 * maps a WEB_TYPE to a title and page key. onCreate builds the views, sets up the WebView and its
 * clients, then POSTs signed session fields to a callback URL built from that key. Page scripts
 * call back through the JsBridge object registered as yw_float, which can change stored password
 * or nickname, download APKs, copy gift codes, finish real-name verification, and ask for logout
 * or account switch. The back and close buttons either dismiss through DialogController or reopen
 * a sign dialog chosen by loginMode. File-chooser state lives in the static uploadMessageAboveL
 * and imageUri between the chooser request and the activity result with request code 10000 or 100.
 */
package com.veldanix.yx.model.ui.web;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.veldanix.permission.EasyPermission;
import com.veldanix.permission.EasyPermissionResult;
import com.veldanix.yx.model.account.AccountStore;
import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.DialogController.SIGN_TYPE;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.log.GameLog;
import com.veldanix.yx.model.net.ApiClient;
import com.veldanix.yx.model.ui.BaseDialog;
import com.veldanix.yx.model.utils.CommonUtils;
import com.veldanix.yx.model.utils.ResourceHelper;
import com.veldanix.yx.model.utils.SharedPrefsWriter;
import com.veldanix.yx.model.utils.TimerHolder;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WebDialog extends BaseDialog implements View.OnClickListener {

    public static boolean isNull=false;

    /**
     * Base of the page endpoint. postCallbackUrl appends the page key after type= and passes the
     * result through ApiClient.url before posting to it.
     */
    private final String baseUrl = "https://callback.example/sdk_web_callback.php?type=";
    private String imageMimeType = "image/*";
    private String videoMimeType = "video/*";
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    break;
                case 2:
                    break;
            }
        }
    };
    ProgressBar progressBar;
    protected WebView webView;
    private ImageView backButton;
    private ImageView closeButton;
    private TextView titleView;

    /**
     * titleText and pageKey are set once in the constructor from webType. A type not listed there
     * leaves both null.
     */
    private String titleText;
    private String pageKey;
    /**
     * Host of the posted callback URL, set in postCallbackUrl. shouldOverrideUrlLoading keeps
     * links to this host inside the WebView and sends other web links out. While it is null, every
     * http or https link opens externally.
     */
    private String trustedHost;


    /**
     * Fixed at construction. It decides the title, the page key, which username field is posted,
     * and how back and close leave the dialog.
     */
    private DialogController.WEB_TYPE webType;
    private UserInfo userInfo;
    /**
     * Kept so that logout() does not open a second confirmation while one is already showing.
     */
    AlertDialog logoutDialog = null;
    /**
     * Pending file-chooser callback. onShowFileChooser sets it and clears it again when no accept
     * type mentions image or video. Being static, it is shared by every instance.
     */
    public static ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Output target for the camera, written by openCamera. It holds a file URI, or a FileProvider
     * content URI on API 24 and later.
     */
    public static Uri imageUri;
    /**
     * Compared with "2" and "3" when an agreement or privacy page closes, to pick which sign
     * dialog reopens. equals is called on it, so it must be non-null for those types.
     */
    private String loginMode;
    /**
     * Static and overwritten by every constructor. All instances and both bridge classes therefore
     * use the Activity of the most recently created dialog.
     */
    public static Activity activity;



    /**
     * 构造函数
     *
     * @param activity 上下文
     * @param webType 类型
     */
    public WebDialog(final Activity activity, final DialogController.WEB_TYPE webType, String loginMode) {
        super(activity);
        this.activity=activity;
        this.webType = webType;
        this.loginMode=loginMode;
        // Window features have to be requested before content is set; content is set later, in
        // initViews, called from onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The three agreement and privacy types share the page key userAgreement and differ only
        // in title. Types not listed leave titleText and pageKey null.
        switch (webType) {
            case USER:
                this.titleText = "用户中心";
                pageKey = "user";
                break;

            case NEWS:
                this.titleText = "公告";
                pageKey = "news";
                break;

            case SERVICE:
                this.titleText = "客服中心";
                pageKey = "services";
                break;

            case GAME:
                this.titleText = "游戏";
                pageKey = "games";
                break;

            case GIFT:
                this.titleText = "礼包";
                pageKey = "gifts";
                break;

            case STRATEGY:
                this.titleText = "攻略";
                pageKey = "strategy";
                break;

            case USER_AGREEMENT:
                this.titleText = "用户协议";
                pageKey = "userAgreement";
                break;

            case USER_YINSI:
                this.titleText = "隐私保护政策";
                pageKey = "userAgreement";
                break;

            case USER_ERTONGYINSI:
                this.titleText = "儿童隐私保护政策";
                pageKey = "userAgreement";
                break;

            case ID_VERIFICATION:
                this.titleText = "实名认证";
                this.pageKey = "trueName";
                break;

            case BBS:
                this.titleText = "论坛";
                this.pageKey = "bbs";
                break;

            case GET_PWD:
                this.titleText = "自助服务";
                this.pageKey = "getpwd";
                break;
            default:
                break;

        }
        // The session reference is fetched once here. postCallbackUrl and the bridge methods read
        // userInfo, while onClick asks SdkSessionManager for the session again on each click.
        userInfo = SdkSessionManager.getInstance().getSession();
    }

    /**
     * 全屏模式
     */
    private void setFullscreen() {
        // FLAG_FULLSCREEN is applied only on API 19 and later; older versions keep the status bar.
        // Called from onCreate before the content view is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void show() {

        // super.show() runs first so the window exists and has been created before its attributes
        // are changed.
        super.show();
        Window win = getWindow();
        if (null != win) {
            WindowManager.LayoutParams params = win
                    .getAttributes();
            int orientation = getContext().getResources()
                    .getConfiguration().orientation;
            // Portrait fills the screen inside 80 px side and 120 px top/bottom padding. Landscape
            // uses a fixed 1000 px width with 10/20 px padding. All of these are raw pixel values.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height =WindowManager.LayoutParams.MATCH_PARENT;
                params.gravity =Gravity.CENTER;
                win.getDecorView().setPadding(80, 120, 80, 120);
            } else {
                params.width = 1000;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                params.gravity =Gravity.CENTER;
                win.getDecorView().setPadding(10, 20, 10, 20);
            }
            win.setAttributes(params);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters. The views must exist before configureWebView, and configureWebView
        // installs the clients before postCallbackUrl starts the first load, so link routing and
        // the progress bar apply to it.
        setFullscreen();
        Window window = getWindow();
        if (null != window) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        initViews();
        configureWebView(webView);
        postCallbackUrl(pageKey);
        // With cancel disabled, the system back key does not close the dialog; leaving goes
        // through the back and close buttons in onClick.
        setCancelable(false);

    }

    private void  initViews(){
        setCanceledOnTouchOutside(false);
        // The layout and every view id are looked up by name at run time through ResourceHelper
        // with the static activity. Renaming any of these resources breaks the lookup.
        setContentView(ResourceHelper.getLayoutId(activity,"yw_dialog_webview"));
        backButton=(ImageView)findViewById(ResourceHelper.getIdId(activity,"yw_iv_back"));
        closeButton=(ImageView)findViewById(ResourceHelper.getIdId(activity,"yw_iv_close"));
        titleView=(TextView)findViewById(ResourceHelper.getIdId(activity,"yw_tv_title"));
        progressBar=findViewById(ResourceHelper.getIdId(activity,"yw_progress_bar"));
        webView=(WebView)findViewById(ResourceHelper.getIdId(activity,"yw_webview"));
        titleView.setText(titleText);
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        // Close button rules. Agreement and privacy pages dismiss and reopen a sign dialog, and
        // password recovery reopens login. Real-name verification stays open while the account is
        // unverified, realNameState is "1" and the true-name type is "4". Every other type just
        // dismisses.
        if(v == closeButton){
            if (!webType.equals(DialogController.WEB_TYPE.USER_AGREEMENT) && !webType.equals(DialogController.WEB_TYPE.USER_YINSI)&& !webType.equals(DialogController.WEB_TYPE.USER_ERTONGYINSI)) {
                if (webType.equals(DialogController.WEB_TYPE.GET_PWD)) {
                    DialogController.getInstance().dismissDialog();
                    DialogController.getInstance().showSignDialog(activity, SIGN_TYPE.LOGIN);
                }else if (webType.equals(DialogController.WEB_TYPE.ID_VERIFICATION)) {
                    // The empty branch is deliberate in effect: under these three conditions,
                    // pressing close leaves the verification page on screen.
                    if(!SdkSessionManager.getInstance().getSession().loginBean.isTrueName() && SdkSessionManager.getInstance().getSession().realNameState.equals("1") && SdkSessionManager.getInstance().getSession().loginBean.getTrueNameType().equals("4")){
                    }else {
                        DialogController.getInstance().dismissDialog();
                    }
                }else {
                    DialogController.getInstance().dismissDialog();
                }
            } else {
                DialogController.getInstance().dismissDialog();
                // loginMode "2" reopens phone registration, "3" reopens login, and any other value
                // reopens plain registration.
                if (this.loginMode.equals("2")) {
                    DialogController.getInstance().showSignDialog(activity, SIGN_TYPE.REG_PHONE);
                } else if (this.loginMode.equals("3")) {
                    DialogController.getInstance().showSignDialog(activity, SIGN_TYPE.LOGIN);
                } else {
                    DialogController.getInstance().showSignDialog(activity, SIGN_TYPE.REG);
                }
            }
        }else if(v == backButton){
            // Back first walks the WebView history. Only when there is no history does it apply
            // the same exit rules as the close button.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                if (!webType.equals(DialogController.WEB_TYPE.USER_AGREEMENT) && !webType.equals(DialogController.WEB_TYPE.USER_YINSI)&& !webType.equals(DialogController.WEB_TYPE.USER_ERTONGYINSI)) {
                    if (webType.equals(DialogController.WEB_TYPE.GET_PWD)) {
                        DialogController.getInstance().dismissDialog();
                        DialogController.getInstance().showSignDialog(activity, SIGN_TYPE.LOGIN);
                    }
                    else if (webType.equals(DialogController.WEB_TYPE.ID_VERIFICATION)) {
                        if(!SdkSessionManager.getInstance().getSession().loginBean.isTrueName() && SdkSessionManager.getInstance().getSession().realNameState.equals("1") && SdkSessionManager.getInstance().getSession().loginBean.getTrueNameType().equals("4")){
                        }else {
                            DialogController.getInstance().dismissDialog();
                        }
                    }else {
                        DialogController.getInstance().dismissDialog();
                    }
                } else {
                    DialogController.getInstance().dismissDialog();
                    if (this.loginMode.equals("2")) {
                        DialogController.getInstance().showSignDialog(activity, SIGN_TYPE.REG_PHONE);
                    } else if (this.loginMode.equals("3")) {
                        DialogController.getInstance().showSignDialog(activity, SIGN_TYPE.LOGIN);
                    } else {
                        DialogController.getInstance().showSignDialog(activity, SIGN_TYPE.REG);
                    }
                }
            }
        }
    }


    // 下载游戏包

    public void downloadsAPK(String url, String apkName) {
        // Queues url with the system DownloadManager into the public Downloads folder under
        // apkName. It then polls the download every second on a Timer thread, starting at once.
        // updateDownloadSize cancels the timer on success or failure.
        DownloadManager.Request request = new DownloadManager
                .Request(Uri.parse(url));
        //在通知栏中显示
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The later call wins. With VISIBILITY_VISIBLE the notification shows only while the
        // download runs.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.allowScanningByMediaScanner();
        request.setVisibleInDownloadsUi(true);
        request.setDestinationInExternalPublicDir(Environment
                .DIRECTORY_DOWNLOADS, apkName);
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        //添加一个下载任务
        long downId = dm.enqueue(request);
        //建立一个查询对象
        final DownloadManager.Query query = new DownloadManager.Query().setFilterById(downId);
        // Each tick queries the enqueued id. A Timer thread ends only through cancel, which only
        // updateDownloadSize calls.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                updateDownloadSize(query, timer, dm, apkName);
            }
        }, 0, 1000);
    }
    //计算下载的百分比
    public void updateDownloadSize(DownloadManager.Query query, Timer timer, DownloadManager dm, String apkName) {
        // Runs on the Timer thread, not the UI thread, which is why the failure dialog is posted
        // with runOnUiThread. Each call reads one row for the queried download id.
        Cursor c = null;
        try {
            c = dm.query(query);
            // An empty cursor does nothing this tick and leaves the timer running, so the next
            // tick queries again.
            if (c != null && c.moveToFirst()) {
                //获取单签下载的情况.
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                //已经下载的大小
                long size = c.getLong(c.getColumnIndex(DownloadManager
                        .COLUMN_BYTES_DOWNLOADED_SO_FAR));
                //文件总大小
                long allSize = c.getLong(c.getColumnIndex(DownloadManager
                        .COLUMN_TOTAL_SIZE_BYTES));
                //百分比
                int percent = (int) (size * 100 / allSize);
                // Paused and pending have no break. Each logs its own line plus those below it up
                // to the running case's break, so a paused download logs three lines per tick and
                // a pending one two.
                switch (status) {
                    case DownloadManager.STATUS_SUCCESSFUL:
                        GameLog.error("下载完成:" + apkName);
                        //结束计时.
                        timer.cancel();
                        // apkName is passed as given to CommonUtils.installApk, still on the Timer
                        // thread, right after the timer is cancelled.
                        CommonUtils.installApk(activity,apkName);
                        break;
                    case DownloadManager.STATUS_PAUSED:
                        GameLog.error("下载暂停:" + apkName);
                    case DownloadManager.STATUS_PENDING:
                        GameLog.error("下载延迟:" + apkName);
                    case DownloadManager.STATUS_RUNNING:
                        GameLog.error("正在下载:" + apkName);

                        break;
                    case DownloadManager.STATUS_FAILED:
                        //结束计时.
                        timer.cancel();
                        GameLog.error("下载失败:" + apkName);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(activity).setMessage("下载失败").setCancelable(false).
                                        setPositiveButton("确定", null).show();
                            }
                        });
                        // Returning here still runs the finally block, so the cursor is closed on
                        // this path too.
                        return;
                }
            }
        } finally {
            // The cursor is closed on every path out of the try, whether the status matched a case
            // or not.
            if (c != null) c.close();
        }
    }

    // 创建退出账号提示

    public void creatLogoutAsk() {
        // Builds and shows the logout confirmation. Confirm sits on the neutral button and cancel
        // on the positive button, so each appears in the slot Android gives that role.
        logoutDialog = new AlertDialog.Builder(activity).create();
        logoutDialog.setTitle("提示");
        logoutDialog.setMessage("你确定要注销本账号吗？");
        logoutDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The dialog DialogController manages is dismissed before signOut ends the
                // session.
                DialogController.getInstance().dismissDialog();
                SdkSessionManager.getInstance().signOut();
            }
        });
        logoutDialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                logoutDialog.dismiss();
            }
        });
        logoutDialog.show();
    }


    //--------------------------------------url包装及回调--------------------------------------//

    protected void postCallbackUrl(String type) {
        String username;
        // These four types take the name from currentAccount, and every other type from loginBean.
        // The session must hold whichever object the type reads, or this line fails.
        if (webType.equals(DialogController.WEB_TYPE.USER_AGREEMENT) || webType.equals(DialogController.WEB_TYPE.GET_PWD)|| webType.equals(DialogController.WEB_TYPE.USER_YINSI)|| webType.equals(DialogController.WEB_TYPE.USER_ERTONGYINSI)) {
            username = userInfo.currentAccount.getU();
        } else {
            username = userInfo.loginBean.getUsername();
        }
        String sid = userInfo.sessionId;
        final String appId = AccountStore.getInstance().getUserId();
        final String url = ApiClient.url(baseUrl + type);
        // The host of the final URL becomes the only host the WebView loads in place. It is
        // computed before the post so the first page's links are judged against it.
        trustedHost = Uri.parse(url).getHost();
        // The signature covers the page key, username and session id. appid is sent alongside but
        // is not an input to buildSign.
        final String sign = CommonUtils.buildSign(type, username, sid);
        // These fields form the POST body of the first page load. getBytes uses the platform
        // default charset.
        final String data = "&username=" + username + "&sid=" + sid + "&appid=" + appId + "&sign=" + sign;
        // The load is queued on handler instead of running inline in onCreate.
        handler.post(new Runnable() {
            @Override
            public void run() {
                webView.postUrl(url, data.getBytes());
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void configureWebView(WebView webView) {
        // JavaScript must stay enabled for page scripts and for the yw_float bridge below.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.requestFocus();
        webView.setVerticalScrollBarEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setVisibility(View.VISIBLE);

        webView.getSettings().setUseWideViewPort(true);
        // LOAD_NO_CACHE makes every page load fetch from the network instead of the cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        // Exposes JsBridge to page scripts as window.yw_float. On API 17 and later, only methods
        // annotated @JavascriptInterface can be called.
        webView.addJavascriptInterface(new JsBridge(), "yw_float");
        // With multiple windows off, links that ask for a new window load in this same WebView.
        webView.getSettings().setSupportMultipleWindows(false);

        // Content and file access stay on, but pages loaded from file URLs may not read other
        // files or other origins.
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        // Downloads are not handled in the WebView. The URL goes to whatever app handles
        // ACTION_VIEW, and a failure to start it is only logged.
        webView.setDownloadListener(new DownloadListener()
            {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength){
                    GameLog.debug("download:开始下载");
                    try{
                        //调起系统浏览器
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        activity.startActivity(intent);
                    }catch (Exception e) {
                        GameLog.error("DownLoadEorror:" + e.toString());
                    }
                }
            });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                GameLog.error("WebView:" + url);
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    try {
                        //自定义scheme
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        webView.getContext().startActivity(intent);
                    } catch (Exception e) {
                        GameLog.error("LoadUrlError:" + e.toString());
                    }
                } else if (trustedHost != null && trustedHost.equals(Uri.parse(url).getHost())) {
                    view.loadUrl(url);
                } else {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        GameLog.error("LoadUrlError:" + e.toString());
                    }
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
                // Every certificate error cancels the load, with no prompt and no way to proceed.
                handler.cancel();
        }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // This hides the outer webView field, not just the view parameter, when a page
                // fails to load.
                webView.setVisibility(View.GONE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // onPageStarted and onPageFinished show and hide the progress bar through handler,
                // for every page the WebView loads.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
            }

            // Alerts and confirms keep the default WebChromeClient handling.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view,
                                       String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            @TargetApi(21)
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Stores the callback, then acts on the first accept type that mentions image or
                // video. If none match, the callback is dropped and false reports the request as
                // unhandled. For example, types application/pdf then image/png open the image
                // picker.
                uploadMessageAboveL = filePathCallback;
                String[] types = fileChooserParams.getAcceptTypes();
                for (int i = 0; i < types.length; i++) {
                    GameLog.error("类型类型类型:" + types[i]);
                    if (types[i].contains("image") || types[i].contains("video")) {
                        handleFileChooser(types[i]);
                        return true;
                    }
                }
                uploadMessageAboveL = null;
                return false;
            }

        });
    }


    final void handleFileChooser(String type) {
        // Image is checked first, so a type mentioning both goes to the gallery. A video type
        // opens the camera, which captures a still photo.
        if (type.contains("image")) {
            openImagePicker();

        } else if (type.contains("video")) {
            openCamera();
        }
    }
    private void openImagePicker() {
        // Request code 10000 marks the gallery pick in the Activity's result.
        Intent imagePickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        imagePickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(imagePickerIntent, 10000);
    }
    /**
     * Starts ACTION_IMAGE_CAPTURE with imageUri as EXTRA_OUTPUT, so the camera app writes there.
     * The caller's request code is passed through; openCamera always passes 100.
     */
    public static void takePicture(Activity activity, Uri imageUri,int ACTIVITY_REQUEST_CODE_CAMERA) {
        Intent intent = new Intent();
        //设置临时读取权限
        intent.addFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION);
        //设置需要写入的url
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        activity.startActivityForResult(intent, ACTIVITY_REQUEST_CODE_CAMERA);
    }

    private void openCamera() {
        // The file name is the calling thread's CPU time in milliseconds, placed at the root of
        // external storage, for example 1234.jpg.
        File outputImage = new File(Environment.getExternalStorageDirectory().getPath() + "/" + SystemClock.currentThreadTimeMillis() +".jpg");
        if(!outputImage.getParentFile().exists()){
            outputImage.getParentFile().mkdirs();
        }
        imageUri = Uri.fromFile(outputImage);
        // From API 24 a file URI cannot be handed to another app. It is replaced by a FileProvider
        // URI whose authority is the package name plus .fileprovider, and the app must declare
        // that provider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(
                    activity,
                    activity.getPackageName() + ".fileprovider",
                    outputImage);
        }
        // On API 23 and later the camera starts only once the phone-state and storage-write
        // permissions are held, either already or through the request with code 8. A denial shows
        // a toast instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean b = EasyPermission.build().hasPermission(activity, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (b) {
                takePicture(activity, imageUri,100);
            } else {
                EasyPermission.build().mRequestCode(8).mContext(activity).mPerms(Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .mResult(new EasyPermissionResult() {
                            @Override
                            public void onPermissionsAccess(int requestCode) {
                                super.onPermissionsAccess(requestCode);
                                takePicture(activity, imageUri,100);
                            }

                            @Override
                            public void onPermissionsDismiss(int requestCode, List<String> permissions) {
                                super.onPermissionsDismiss(requestCode, permissions);
                                showToast("请开启相机权限以进行拍照！");
                            }

                            @Override
                            public boolean onDismissAsk(int requestCode, List<String> permissions) {
                                showToast("请开启相机权限以进行拍照！");
                                return true;
                            }
                        }).requestPermission();
            }
        } else {
            takePicture(activity, imageUri,100);
        }
    }
    //--------------------------------------class--------------------------------------//
    public class JsBridge{
        /**
         * JsBridge is the object registered as yw_float. Its methods are called on a WebView
         * background thread, and dismiss, logout and account switch are posted to the main thread
         * through postToMain. jumpPage shows msg as a short toast.
         */
        @JavascriptInterface
        public void jumpPage(String msg) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
        @JavascriptInterface
        public void toast(String msg) {
            GameLog.debug("调用到了toast");
            showToast(msg);
        }

        @JavascriptInterface
        public void toWeChat() {
            GameLog.debug("跳转微信");
            // Launches the hard-coded package through the Activity held by SdkSessionManager when
            // CommonUtils reports it installed. Otherwise it shows a toast.
            if(CommonUtils.isWeChatInstalled(activity)){
                PackageManager packageManager = SdkSessionManager.getInstance().getActivity().getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage("com.tencent.mm");
                SdkSessionManager.getInstance().getActivity().startActivity(intent);
            }else {
                showToast("未安装微信");
            }
        }

        @JavascriptInterface
        public void changePsd(String type, String pwd) {
            // type must parse as an integer, or Integer.valueOf throws. Type 1 stores pwd on the
            // current account and saves the whole account list; any other value shows pwd as the
            // toast text.
            if (Integer.valueOf(type) == 1) {
                userInfo.currentAccount.setP(pwd);
                CommonUtils.saveAccount(activity,userInfo.accountList);
                showToast("密码修改成功");
            } else {
                showToast(pwd);
            }
        }

        @JavascriptInterface
        public void changeNick(String nickname) {
            // Only the in-memory nickname changes; nothing here saves it.
            userInfo.nickName = nickname;
        }

        @JavascriptInterface
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        public void downLoadApk(String url) {
            GameLog.error("apk:" + url);
            // The file name is everything after the last slash. For example, a/b/game.apk gives
            // game.apk, while a URL ending in a slash gives an empty name and the invalid-link
            // dialog.
            final String apkName = url.substring(url.lastIndexOf("/") + 1);
            if (TextUtils.isEmpty(apkName)) {
                new AlertDialog.Builder(activity).setMessage("下载链接无效")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        }).show();
            } else if(!url.contains("apk")){
                // A URL that does not contain apk anywhere is opened in an external viewer instead
                // of being downloaded.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
            }
            else if (CommonUtils.isApkDownloaded(apkName)) {
                // A file already downloaded gets an install prompt right away. Otherwise
                // downloadsAPK queues it and polls it.
                new AlertDialog.Builder(activity)
                        .setMessage("该游戏已经下载了，赶紧去安装吧！").setPositiveButton("安装", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        CommonUtils.installApk(activity, apkName);
                    }
                }).setNegativeButton("取消", null).show();
                // Dismisses this WebDialog directly, not through DialogController, while the
                // install prompt stays on screen.
                WebDialog.this.dismiss();
            } else {
                downloadsAPK(url, apkName);
            }
        }

        @JavascriptInterface
        public void takePictureByPic() {

        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @JavascriptInterface
        public void clipGiftCode(String gift_code) {
            // Copies the gift code as plain text, then confirms with a toast.
            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(gift_code);
            showToast("复制成功，请到游戏中使用！");
        }

        @JavascriptInterface
        public void closeTrueName(int adult) {
            // Records the current account name as verified in the trueNameList preferences. It
            // then marks the login as verified and sets adult from adult != 0, so 0 means a minor.
            SharedPrefsWriter write= new SharedPrefsWriter(activity, "trueNameList");
            write.saveString(userInfo.currentAccount.getU(),"1");
            userInfo.loginBean.setTrueName(true);
            Boolean isAdult;
            isAdult = adult != 0;
            userInfo.loginBean.setAdult(isAdult);
            // Runs only when a certification callback is registered: report success, dismiss on
            // the main thread, and for a minor with true-name type "4" start the shared
            // TimerHolder timer.
            if (VeldanixCallBackManager.getCertificationCallback() != null) {
                VeldanixCallBackManager.getCertificationCallback().onSuccess(null);
                SdkSessionManager.getInstance().postToMain(new Runnable() {
                    @Override
                    public void run() {
                        DialogController.getInstance().dismissDialog();
                    }
                });
                if (!isAdult && "4".equals(userInfo.loginBean.getTrueNameType())) {
                    // Both TimerHolder fields must be null, so a second call that finds them set
                    // starts nothing. At most one such timer runs at a time.
                    if (null == TimerHolder.timer && null == TimerHolder.timerTask) {
                        TimerHolder.timer = new java.util.Timer();
                        TimerHolder.timerTask = new java.util.TimerTask() {
                            @Override
                            public void run() {
                                timing(activity,userInfo.loginBean.getUsername());
                            }
                        };
                        // Runs timing for the login username at once and then every 60000 ms, on
                        // the timer's own thread.
                        TimerHolder.timer.schedule(TimerHolder.timerTask, 0, 60000);
                    }
                }
            }
        }

        @JavascriptInterface
        public void logout() {
            // Posted to the main thread. A confirmation already showing is not opened a second
            // time.
            SdkSessionManager.getInstance().postToMain(new Runnable() {
                @Override
                public void run() {
                    if (logoutDialog == null || !logoutDialog.isShowing()) {
                        creatLogoutAsk();
                    }
                }
            });
        }

        @JavascriptInterface
        public void switchLogin() {
            // The account switch itself is left to SdkSessionManager and run on the main thread.
            SdkSessionManager.getInstance().postToMain(new Runnable() {
                @Override
                public void run() {
                    SdkSessionManager.getInstance().switchAccount();
                }
            });
        }
    }

    /**
     * Offers the same page-facing methods as JsBridge, with two differences. closeTrueName returns
     * early when no certification callback is set, and switchLogin signs out instead of switching
     * accounts. configureWebView registers JsBridge, not this class.
     */
    public class JsBridgeLegacy{



        @JavascriptInterface
        public void jumpPage(String msg) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
        @JavascriptInterface
        public void toast(String msg) {
            GameLog.debug("调用到了toast");
            showToast(msg);
        }

        @JavascriptInterface
        public void toWeChat() {
            GameLog.debug("跳转微信");
            if(CommonUtils.isWeChatInstalled(activity)){
                PackageManager packageManager = SdkSessionManager.getInstance().getActivity().getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage("com.tencent.mm");
                SdkSessionManager.getInstance().getActivity().startActivity(intent);
            }else {
                showToast("未安装微信");
            }
        }

        @JavascriptInterface
        public void changePsd(String type, String pwd) {
            // Same rule as JsBridge.changePsd: a non-numeric type throws, 1 saves pwd, and any
            // other value shows pwd as a toast.
            if (Integer.valueOf(type) == 1) {
                userInfo.currentAccount.setP(pwd);
                CommonUtils.saveAccount(activity,userInfo.accountList);
                showToast("密码修改成功");
            } else {
                showToast(pwd);
            }
        }

        @JavascriptInterface
        public void changeNick(String nickname) {
            userInfo.nickName = nickname;
        }

        @JavascriptInterface
        public void downLoadApk(String url) {
            GameLog.error("apk:" + url);
            // The name after the last slash drives the same three cases as JsBridge.downLoadApk:
            // empty, no apk in the URL, or already downloaded.
            final String apkName = url.substring(url.lastIndexOf("/") + 1);
            if (TextUtils.isEmpty(apkName)) {
                new AlertDialog.Builder(activity).setMessage("下载链接无效")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        }).show();
            } else if(!url.contains("apk")){
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
            }
            else if (CommonUtils.isApkDownloaded(apkName)) {
                new AlertDialog.Builder(activity)
                        .setMessage("该游戏已经下载了，赶紧去安装吧！").setPositiveButton("安装", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        CommonUtils.installApk(activity, apkName);
                    }
                }).setNegativeButton("取消", null).show();
                WebDialog.this.dismiss();
            } else {
                downloadsAPK(url, apkName);
            }
        }

        @JavascriptInterface
        public void takePictureByPic() {

        }

        @JavascriptInterface
        public void clipGiftCode(String gift_code) {
            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(gift_code);
            showToast("复制成功，请到游戏中使用！");
        }

        @JavascriptInterface
        public void closeTrueName(int adult) {
            // The preference entry and the login flags are written before the callback check, so
            // they change even when the method returns early.
            SharedPrefsWriter write= new SharedPrefsWriter(activity, "trueNameList");
            write.saveString(userInfo.currentAccount.getU(),"1");
            userInfo.loginBean.setTrueName(true);
            Boolean isAdult;
            isAdult = adult != 0;
            userInfo.loginBean.setAdult(isAdult);
            // Without a certification callback, nothing is reported, the dialog stays open and no
            // timer starts.
            if (VeldanixCallBackManager.getCertificationCallback() == null) return;
            VeldanixCallBackManager.getCertificationCallback().onSuccess(null);
            SdkSessionManager.getInstance().postToMain(new Runnable() {
                @Override
                public void run() {
                    DialogController.getInstance().dismissDialog();
                }
            });
            if (!isAdult && "4".equals(userInfo.loginBean.getTrueNameType())) {
                // Shares TimerHolder with JsBridge, so a timer started from either class blocks a
                // second one from both.
                if (null == TimerHolder.timer && null == TimerHolder.timerTask) {
                    TimerHolder.timer = new java.util.Timer();
                    TimerHolder.timerTask = new java.util.TimerTask() {
                        @Override
                        public void run() {
                            timing(activity,userInfo.loginBean.getUsername());
                        }
                    };
                    TimerHolder.timer.schedule(TimerHolder.timerTask, 0, 60000);
                }
            }
        }

        @JavascriptInterface
        public void logout() {
            SdkSessionManager.getInstance().postToMain(new Runnable() {
                @Override
                public void run() {
                    // Like JsBridge.logout, this opens at most one confirmation at a time, on the
                    // main thread.
                    if (logoutDialog == null || !logoutDialog.isShowing()) {
                        creatLogoutAsk();
                    }
                }
            });
        }

        @JavascriptInterface
        public void switchLogin() {
            SdkSessionManager.getInstance().postToMain(new Runnable() {
                @Override
                public void run() {
                    // Unlike JsBridge.switchLogin, this ends the session with signOut rather than
                    // calling switchAccount.
                    SdkSessionManager.getInstance().signOut();
                }
            });
        }
    }
}
