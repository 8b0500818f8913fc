/*
 * Shows a web page inside a dialog and lets that page call back into the app. The constructor maps
 * a DialogController.WEB_TYPE to a title and a page key. onCreate then builds the views,
 * configures the WebView, and POSTs signed account fields to the callback URL for that key. Pages
 * reach native code through JsBridge, exposed as "qiqu_float", which changes the shared UserData,
 * shows toasts, copies text, downloads apks and starts logout or account switching. The close and
 * back buttons either dismiss the dialog or hand over to a sign dialog. The static
 * currentActivity, cameraImageUri and filePathCallback carry file-chooser state to the host
 * activity's result handling.
 */
package com.veldanix.pay.webdialog;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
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

import com.veldanix.pay.dialog.BaseDialog;
import com.veldanix.pay.log.GameLog;
import com.veldanix.pay.result.CallbackRegistry;
import com.veldanix.pay.model.bean.UserData;
import com.veldanix.pay.model.centre.DialogController;
import com.veldanix.pay.model.centre.PayCentreManager;
import com.veldanix.pay.model.utils.DisplayUtil;
import com.veldanix.pay.model.utils.PreferenceStore;
import com.veldanix.pay.model.utils.ResourceUtil;
import com.veldanix.pay.model.utils.SdkState;
import com.veldanix.pay.model.utils.SdkUtils;
import com.veldanix.yx.model.net.ApiClient;
import com.veldanix.permission.EasyPermission;
import com.veldanix.permission.EasyPermissionResult;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 加载WebView的Dialog
 */

public class WebDialog2 extends BaseDialog implements View.OnClickListener {

    /**
     * Assigned only in initViews, so it stays null until onCreate has run; postCallback and the
     * page-load callbacks depend on it.
     */
    protected WebView webView;
    private TextView titleView;
    private ImageView closeButton;
    private ImageView backButton;

    private UserData accountInfo;
    private String pageTitle;
    /**
     * Page key from the constructor's switch, sent as the type query value;
     * shouldOverrideUrlLoading also builds a URL from it to find the host that may load in place.
     */
    private String pageKey;
    private DialogController.WEB_TYPE webType;

    private ProgressBar progressBar;
    /**
     * Static, so each new dialog overwrites it, and every instance and its bridge use the Activity
     * passed to the most recent constructor.
     */
    public static Activity currentActivity;
    /**
     * Compared with "2" and "3" in onClick to pick which sign dialog follows a USER_AGREEMENT
     * page; any other value falls through to REG.
     */
    private String loginType;
    /**
     * Kept as a field so the bridge's logout() can see whether a confirmation is already on screen
     * and not stack a second one.
     */
    private AlertDialog logoutDialog = null;

    /**
     * Stores the type and login mode, prepares a borderless transparent window, and resolves the
     * title and key used later by initViews and postCallback. A type with no case in the switch
     * leaves pageTitle and pageKey null.
     */
    public WebDialog2(final Activity context, DialogController.WEB_TYPE type, String loginMode) {
        super(context);
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    default:
                        break;
                }
            }
        };
        currentActivity = context;
        this.webType = type;
        this.loginType = loginMode;
        // Window features must be requested before any content view is set; setContentView only
        // happens later in initViews, during onCreate, so the call is valid here.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Each case sets the text shown in the title bar and the key sent to the callback URL. For
        // example, SERVICE gives the key "services", and the page request ends in type=services.
        switch (type) {
            case USER:
                pageTitle = "用户中心";
                pageKey = "user";
                break;
            case NEWS:
                pageTitle = "公告";
                pageKey = "news";
                break;

            case SERVICE:
                pageTitle = "客服中心";
                pageKey = "services";
                break;

            case GAME:
                pageTitle = "游戏";
                pageKey = "games";
                break;

            case GIFT:
                pageTitle = "礼包";
                pageKey = "gifts";
                break;

            case STRATEGY:
                pageTitle = "攻略";
                pageKey = "strategy";
                break;

            case USER_AGREEMENT:
                pageTitle = "用户协议";
                pageKey = "userAgreement";
                break;
            case ID_VERIFICATION:
                pageTitle = "实名认证";
                pageKey = "trueName";
                break;

            case BBS:
                pageTitle = "论坛";
                pageKey = "bbs";
                break;

            case GET_PWD:
                pageTitle = "自助服务";
                pageKey = "getpwd";
                break;
        }
        // Holds a reference to the manager's UserData; bridge calls such as changeNick and
        // closeTrueName change that shared object directly.
        accountInfo = PayCentreManager.getInstance().getBaseInfo();
    }

    /**
     * Outside taps are disabled, and the layout and view ids are looked up by name through
     * ResourceUtil, so the layout must define yw_iv_back, yw_iv_close, yw_tv_title,
     * yw_progress_bar and yw_webview.
     */
    private void initViews() {
        setCanceledOnTouchOutside(false);
        setContentView(ResourceUtil.getLayoutId(currentActivity, "yw_dialog_webview"));

        backButton = (ImageView) findViewById(ResourceUtil.getViewId(currentActivity, "yw_iv_back"));
        closeButton = (ImageView) findViewById(ResourceUtil.getViewId(currentActivity, "yw_iv_close"));
        titleView = (TextView) findViewById(ResourceUtil.getViewId(currentActivity, "yw_tv_title"));
        progressBar = (ProgressBar) findViewById(ResourceUtil.getViewId(currentActivity, "yw_progress_bar"));
        webView = (WebView) findViewById(ResourceUtil.getViewId(currentActivity, "yw_webview"));

        titleView.setText(pageTitle);
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * Public static, so it outlives this dialog instance and can be reached from the host activity
     * when the capture result with request code 100 arrives.
     */
    public static Uri cameraImageUri;
    /**
     * The pending WebView file-chooser callback, set in onShowFileChooser. It is static for the
     * same reason as cameraImageUri, and is cleared here only when no image or video type was
     * requested.
     */
    public static ValueCallback<Uri[]> filePathCallback;

    /**
     * "image" is tested first, so an accept string containing both words opens the gallery. A
     * string with neither word starts nothing.
     */
    private void handleAcceptType(String accept) {
        if (accept.contains("image")) {
            //调起相册
            openGallery();
        } else if (accept.contains("video")) {
            //打开照相机
            openCamera();
        }
    }

    //打开相册
    private void openGallery() {
        // The result comes back to currentActivity's onActivityResult with request code 10000, not
        // to this dialog.
        Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        gallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        currentActivity.startActivityForResult(gallery, 10000);
    }


    private void openCamera() {
        // The target is a .jpg in the external storage root, named from
        // SystemClock.currentThreadTimeMillis(). Missing parent directories are created before the
        // URI is built.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/" + (SystemClock.currentThreadTimeMillis()) + ".jpg");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        cameraImageUri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cameraImageUri = FileProvider.getUriForFile(currentActivity, currentActivity.getPackageName() + ".fileprovider", file);
        }

        // Runtime permissions exist only from Android M. Below M, or when both permissions are
        // already held, the camera starts at once; otherwise it starts only after EasyPermission
        // reports that access was granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!(EasyPermission.build().hasPermission(currentActivity, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                EasyPermission.build().mRequestCode(8).mContext(currentActivity)
                        .mPerms(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE).mResult(new EasyPermissionResult() {
                    @Override
                    public boolean onDismissAsk(int requestCode, List<String> permission) {
                        showToast("请开启相机权限以进行拍照！");
                        return true;
                    }

                    @Override
                    public void onPermissionsAccess(int requestCode) {
                        super.onPermissionsAccess(requestCode);
                        // Runs after the user grants the request with code 8. It reuses the static
                        // cameraImageUri prepared above.
                        startCamera(currentActivity, cameraImageUri, 100);
                    }

                    @Override
                    public void onPermissionsDismiss(int requestCode, List<String> permission) {
                        super.onPermissionsDismiss(requestCode, permission);
                        showToast("请开启相机权限以进行拍照！");

                    }
                }).requestPermission();

            } else {
                startCamera(currentActivity, cameraImageUri, 100);
            }
        } else {
            startCamera(currentActivity, cameraImageUri, 100);
        }
    }

    /**
     * Asks for a full-size capture written to the given URI. The read-grant flag lets the camera
     * app use a content URI, and the result goes to the activity with reqcode.
     */
    public static void startCamera(Activity activity, Uri uri, int reqcode) {
        Intent i = new Intent();
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        i.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(i, reqcode);
    }

    /**
     * Configures the settings, JS bridge and clients of the given webview.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressWarnings("deprecation")
    protected void configureWebView(final WebView targetView) {
        // JavaScript is on because the page drives the dialog through the bridge. Caching is off,
        // so each open fetches fresh content, and the wide-viewport settings fit the page to the
        // dialog width.
        targetView.getSettings().setJavaScriptEnabled(true);
        targetView.setBackgroundColor(Color.TRANSPARENT);
        targetView.requestFocus();
        targetView.setVerticalScrollBarEnabled(true);
        targetView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        targetView.setVisibility(View.VISIBLE);
        targetView.getSettings().setUseWideViewPort(true);
        targetView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        targetView.getSettings().setSupportZoom(true);
        targetView.getSettings().setLoadWithOverviewMode(true);
        // Pages call these methods as window.qiqu_float.<method>(…); only methods marked
        // @JavascriptInterface are visible.
        targetView.addJavascriptInterface(new JsBridge(), "qiqu_float");
        targetView.getSettings().setSupportMultipleWindows(false);
        targetView.getSettings().setAllowContentAccess(true);
        targetView.getSettings().setAllowFileAccess(true);
        targetView.getSettings().setAllowFileAccessFromFileURLs(false);
        targetView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // Downloads are not saved by the WebView; the URL is handed to a browser instead, and any
        // failure, such as no activity to handle it, is only logged.
        targetView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                GameLog.logDebug("download:开始下载");
                try {
                    Uri uri = Uri.parse(url);
                    GameLog.logError("NotSupportURL:" + uri.toString());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                    // If the stock browser component is absent, clearing the component turns the
                    // intent into a plain ACTION_VIEW that any capable app can take.
                    if (intent.resolveActivity(targetView.getContext().getPackageManager()) == null) {
                        intent.setComponent(null);
                    }
                    targetView.getContext().startActivity(intent);
                } catch (Exception e) {
                    GameLog.logError("DownLoadEorror:" + e.toString());
                }
            }
        });
        targetView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The progress bar is changed through handler.post, so the view update runs on
                // that handler's thread rather than inside the client callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error hides the whole WebView instead of showing the WebView's own
                // error page.
                targetView.setVisibility(View.GONE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Pages with certificate errors are never loaded; the request is cancelled, not
                // continued.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                GameLog.logDebug("WebView:" + url);
                // The allowed host is taken from the same ApiClient.url(...) form postCallback
                // uses, so only links on the callback server's host stay inside the dialog.
                String trustedHost = Uri.parse(ApiClient.url("https://ac.portal.example/sdk_web_callback.php?type=" + pageKey)).getHost();
                if ((url.startsWith("http:") || url.startsWith("https:")) && trustedHost != null && trustedHost.equalsIgnoreCase(Uri.parse(url).getHost())) {
                    view.loadUrl(url);
                } else {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        targetView.getContext().startActivity(i);
                    } catch (Exception e) {
                        GameLog.logError("LoadUrlError:" + e.toString());
                    }
                }
                // Always returning true tells the WebView not to navigate on its own; every URL is
                // either loaded explicitly above or handed off.
                return true;
            }
        });
        targetView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            //5.0以上开启才能调用该方法
            @TargetApi(value = 21)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                WebDialog2.filePathCallback = filePathCallback;
                String[] type = fileChooserParams.getAcceptTypes();
                boolean handled = false;
                for (int i = 0; i < type.length; i++) {
                    GameLog.logError("类型类型类型:" + type[i]);
                    if (type[i].contains("image") || type[i].contains("video")) {
                        handled = true;
                    }
                    handleAcceptType(type[i]);
                }
                if (!handled) {
                    filePathCallback.onReceiveValue(null);
                    WebDialog2.filePathCallback = null;
                }
                return true;
            }

        });
    }

    /**
     * Builds a fresh confirmation each time. The neutral button, labelled confirm, dismisses the
     * current controller dialog and then logs out; the positive button, labelled cancel, only
     * closes the prompt.
     */
    public void showLogoutDialog() {
        logoutDialog = new AlertDialog.Builder(currentActivity).create();
        logoutDialog.setTitle("提示");
        logoutDialog.setMessage("你确定要注销本账号吗？");
        logoutDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogController.getInstance().dismissDialog();
                PayCentreManager.getInstance().logout();
            }
        });

        logoutDialog.setButton(AlertDialog.BUTTON_POSITIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logoutDialog.dismiss();
            }
        });

        logoutDialog.show();
    }

    /**
     * Inner class, so each method can use the enclosing dialog's accountInfo, logoutDialog and
     * showToast. WebView calls these methods on its own background thread, which is why the UI
     * work below is wrapped in runOnMainThread.
     */
    public class JsBridge {

        @JavascriptInterface
        //跳转微信
        public void toWeChat() {
            GameLog.logDebug("跳转微信");
            // Launches the package that SdkUtils.isWeChatInstalled checks for, through the
            // manager's activity; otherwise a toast reports that it is missing.
            if (SdkUtils.isWeChatInstalled(currentActivity)) {
                Intent intent = PayCentreManager.getInstance().getActivity().getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                PayCentreManager.getInstance().getActivity().startActivity(intent);
            } else {
                showToast("未安装微信");
            }
        }

        @JavascriptInterface
        //一键拍照
        public void takePictureByPic() {

        }

        /**
         * Js传值过来关闭实名认证
         */

        @JavascriptInterface
        public void closeTrueName(int tips) {
            // Marks the current username as done in the "trueNameList" preferences, sets the
            // session as logged in, and sets auto-login from the tips value.
            new PreferenceStore(currentActivity, "trueNameList").saveString(accountInfo.currentLogin.getU(), "1");
            accountInfo.sessionState.setLoggedIn(true);
            // tips 0 gives false; any other value, such as 1 or -1, gives true.
            Boolean positive = !(tips == 0);
            accountInfo.sessionState.setAutoLogin(positive);
            // The callback, the dismissal and the timer all run only when an exit callback is
            // registered; otherwise only the saved state above changes.
            if (CallbackRegistry.getExitCallback() != null) {
                CallbackRegistry.getExitCallback().onSuccess(null);
                PayCentreManager.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogController.getInstance().dismissDialog();
                    }
                });
                // The timer starts only when tips was 0 and the session user id is exactly "4".
                if (!positive && "4".equals(accountInfo.sessionState.getUserId())) {
                    // Both shared SdkState fields must be null, so repeated calls never create a
                    // second timer while one exists.
                    if (SdkState.timer == null && SdkState.timerTask == null) {
                        SdkState.timer = new Timer();
                        SdkState.timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                requestIdentityAgreement(currentActivity, accountInfo.sessionState.getToken());
                            }
                        };
                        // Delay 0 and period 60 * 1000 = 60000 ms, so requestIdentityAgreement
                        // runs at once and then every minute on the Timer's own thread.
                        SdkState.timer.schedule(SdkState.timerTask, 0l, 60 * 1000);
                    }
                }
            }
        }

        /**
         * 根据返回的新呢称修改
         *
         * @param newName
         */
        @JavascriptInterface
        public void changeNick(String newName) {
            // Only the shared UserData field is updated; nothing is saved to storage here.
            accountInfo.userName = newName;
        }

        /**
         * 修改密码后的处理
         *
         * @param success 错误码
         * @param psd     新密码
         */
        @JavascriptInterface
        public void changePsd(String success, String psd) {
            // success must be a decimal string; Integer.valueOf throws on anything else. Code 1
            // stores psd as the password of the current login and saves all saved logins; any
            // other code treats psd as the message to show.
            int state = Integer.valueOf(success);
            if (state == 1) {
                accountInfo.currentLogin.setP(psd);
                SdkUtils.saveAccounts(currentActivity, accountInfo.savedLogins);
                showToast("密码修改成功");
            } else {
                showToast(psd);
            }

        }

        /**
         * 礼包码复制
         *
         * @param code
         */
        @TargetApi(11)
        @JavascriptInterface
        public void clipGiftCode(String code) {
            // Uses the android.content ClipboardManager's plain-text setter, so the code goes on
            // the clipboard as text.
            ClipboardManager cm = (ClipboardManager) currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(code);
            showToast("复制成功，请到游戏中使用！");
        }

        /**
         * 以Toast显示跳转页面的id
         *
         * @param id 跳转的页面id
         */
        @JavascriptInterface
        public void jumpPage(String id) {
            Toast.makeText(currentActivity, id, Toast.LENGTH_SHORT).show();
        }


        @JavascriptInterface
        public void logout() {
            // Hops to the main thread before building UI, and opens the prompt only when none
            // exists or the previous one is closed, so repeated page calls show one dialog.
            PayCentreManager.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (logoutDialog == null || !logoutDialog.isShowing()){
                        showLogoutDialog();
                    }
                }
            });

        }

        @JavascriptInterface
        public void switchLogin() {
            // The account switch is carried out on the main thread by PayCentreManager.
            PayCentreManager.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    PayCentreManager.getInstance().switchAccount();
                }
            });
        }

        @JavascriptInterface
        @TargetApi(9)
        public void downLoadApk(final String url) {
            // lastIndexOf returns -1 when the user.dir value does not occur in the url, and -1 + 1
            // = 0, so fileName is then the whole url string.
            final String fileName = url.substring(url.lastIndexOf(System.getProperty("user.dir")) + 1);
            // DisplayUtil.stringCache maps download ids to file names; a name already present
            // means a download for it was enqueued earlier.
            if (DisplayUtil.stringCache.size() > 0 && DisplayUtil.stringCache.values().contains(fileName)) {
                Toast.makeText(currentActivity, "apk已在下载中", Toast.LENGTH_SHORT).show();
            } else {
                // A file with that name already in the download folder is installed directly
                // instead of being downloaded again.
                File isInstall = new File(Environment.getExternalStorageDirectory() + "/download/" + fileName);
                if (isInstall.exists()) {
                    SdkUtils.installApk(isInstall, currentActivity);
                } else {
                    new AlertDialog.Builder(currentActivity)
                            .setMessage("您确定要下载此游戏吗？")
                            .setCancelable(false)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    GameLog.logDebug("download:开始下载");
                                    DownloadManager downloadManager = (DownloadManager) currentActivity.getSystemService(Context.DOWNLOAD_SERVICE);
                                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                                    request.setMimeType("application/vnd.android.package-archive");
                                    // The apk is saved under the public Downloads directory with
                                    // the same name the existence check above looks for.
                                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                                    long downloadId = downloadManager.enqueue(request);//downloadId是当前下载任务的id
                                    // Records the new id against the name so a second request for
                                    // the same file is refused while the entry remains.
                                    DisplayUtil.stringCache.put(downloadId, fileName);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .create()
                            .show();
                }
            }
        }

        /**
         * Shows a message chosen by the page through the dialog's showToast.
         */
        @JavascriptInterface
        public void toast(String message) {
            GameLog.logDebug("调用到了toast");
            showToast(message);
        }
    }

    /**
     * Opens the page by POSTing form fields instead of loading a GET URL. The username field holds
     * the stored login name for USER_AGREEMENT and GET_PWD and the session token for every other
     * type. The sign comes from SdkUtils.buildSign over the path, that value and the ticket.
     */
    protected void postCallback(final String path) {
        String u;
        if (webType.equals(DialogController.WEB_TYPE.USER_AGREEMENT) || webType.equals(DialogController.WEB_TYPE.GET_PWD)) {
            u = accountInfo.currentLogin.getU();
        } else {
            u = accountInfo.sessionState.getToken();
        }
        final String username = u;
        final String sid = accountInfo.ticket;
        final String appid = accountInfo.uid;
        final String url = ApiClient.url("https://ac.portal.example/sdk_web_callback.php?type=" + path);
        GameLog.logDebug("dddd:" + username + ",," + appid);
        // The body starts with "&" and the values are concatenated without URL-encoding, so a
        // value containing & or = changes which fields the server sees.
        final String body = "&username=" + username + "&sid=" + sid + "&appid=" + appid + "&sign=" + SdkUtils.buildSign(path, username, sid);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // USER and GIFT pages get "&uBtn=1" appended to the URL; every other type posts to
                // the plain callback URL.
                if (webType.equals(DialogController.WEB_TYPE.USER) || webType.equals(DialogController.WEB_TYPE.GIFT)) {
                    String buildUrl = ApiClient.url("https://ac.portal.example/sdk_web_callback.php?type=" + path) + "&uBtn=1";
                    GameLog.logError("url:" + buildUrl);
                    webView.postUrl(buildUrl, body.getBytes());
                } else {
                    webView.postUrl(url, body.getBytes());
                }
            }
        });
    }

    /**
     * Close and back share the same routing rules, except that back first steps through the
     * WebView history. Returning early keeps this dialog's own dismissal at the end from running.
     */
    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            if (webType.equals(DialogController.WEB_TYPE.USER_AGREEMENT)) {
                DialogController.getInstance().dismissDialog();
                // After the agreement page the user goes back to a sign dialog: "2" opens
                // REG_PHONE, "3" opens LOGIN, anything else opens REG.
                if (loginType.equals("2"))
                    DialogController.getInstance().showSignDialog(currentActivity, DialogController.SIGN_TYPE.REG_PHONE);
                else if (loginType.equals("3"))
                    DialogController.getInstance().showSignDialog(currentActivity, DialogController.SIGN_TYPE.LOGIN);
                else
                    DialogController.getInstance().showSignDialog(currentActivity, DialogController.SIGN_TYPE.REG);
                return;
            } else if (webType.equals(DialogController.WEB_TYPE.GET_PWD)) {
                DialogController.getInstance().dismissDialog();
                DialogController.getInstance().showSignDialog(currentActivity, DialogController.SIGN_TYPE.LOGIN);
                return;
            } else {
                if (webType.equals(DialogController.WEB_TYPE.ID_VERIFICATION)) {
                    // While the user is not logged in, avatarUrl is "1" and user id is "4", the
                    // verification dialog cannot be closed.
                    if (!PayCentreManager.getInstance().getBaseInfo().sessionState.isLoggedIn() && PayCentreManager.getInstance().getBaseInfo().avatarUrl.equals("1") && PayCentreManager.getInstance().getBaseInfo().sessionState.getUserId().equals("4")) {
                        //此时不关闭对话框
                        return;
                    }
                }
            }
        } else if (v == backButton) {
            // Back walks the page history first; the dialog is only left once there is no earlier
            // page.
            if (webView.canGoBack()) {
                webView.goBack();
                return;
            }

            if (webType.equals(DialogController.WEB_TYPE.USER_AGREEMENT)) {
                DialogController.getInstance().dismissDialog();
                if (loginType.equals("2"))
                    DialogController.getInstance().showSignDialog(currentActivity, DialogController.SIGN_TYPE.REG_PHONE);
                else if (loginType.equals("3"))
                    DialogController.getInstance().showSignDialog(currentActivity, DialogController.SIGN_TYPE.LOGIN);
                else
                    DialogController.getInstance().showSignDialog(currentActivity, DialogController.SIGN_TYPE.REG);
                return;
            } else if (webType.equals(DialogController.WEB_TYPE.GET_PWD)) {
                DialogController.getInstance().dismissDialog();
                DialogController.getInstance().showSignDialog(currentActivity, DialogController.SIGN_TYPE.LOGIN);
                return;
            } else {
                if (webType.equals(DialogController.WEB_TYPE.ID_VERIFICATION)) {
                    if (!PayCentreManager.getInstance().getBaseInfo().sessionState.isLoggedIn() && PayCentreManager.getInstance().getBaseInfo().avatarUrl.equals("1") && PayCentreManager.getInstance().getBaseInfo().sessionState.getUserId().equals("4")) {
                        //此时不关闭对话框
                        return;
                    }
                }
            }
        } else {
            // Clicks on any other view are ignored, so they never reach the dismissal below.
            return;
        }
        // Reached for USER, NEWS, SERVICE, GAME, GIFT, STRATEGY, BBS and allowed ID_VERIFICATION
        // closes.
        DialogController.getInstance().dismissDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initViews assigns webView, configureWebView must install the clients
        // and bridge before the first load, and postCallback then posts to that view.
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        initViews();
        configureWebView(webView);
        postCallback(pageKey);
        setCancelable(false);
    }

    /**
     * Sizes are applied after super.show(), when the window exists. Portrait gives a full-screen
     * window with 50/100 px decor padding; landscape uses a fixed 1000 px width, full height and
     * 10 px top and bottom padding.
     */
    @Override
    public void show() {
        super.show();

        final Window window = getWindow();
        if (window != null) {
            final WindowManager.LayoutParams lp = window.getAttributes();
            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                lp.gravity = Gravity.CENTER;
                window.getDecorView().setPadding(50, 100, 50, 100);
            } else {
                lp.width = 1000;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                lp.gravity = Gravity.CENTER;
                window.getDecorView().setPadding(0, 10, 0, 10);
            }
            window.setAttributes(lp);
        }
    }
}
