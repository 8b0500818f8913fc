/*
 * Runs at launch to bring app-private game files up to date before the main game activity starts.
 * It fetches a version manifest from the server, picks a baseline from the sandbox ver.json or a
 * second copy read through the context, and compares the client, config and remote sections with
 * it. It queues what differs, downloads it file by file on a worker thread, and unzips client and
 * config packages. The static init must run before the activity is created. mOldVerJson is the
 * saved baseline: each finished download writes its new version into it, and it is saved at once.
 * Paths of partial downloads are kept in a text file and deleted before the game starts.
 */
package com.ixlalia.hotupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlalia.base.Unzip;
import com.ixlalia.base.WtFile;
import com.ixlalia.base.WtLog;
import com.ixlalia.base.WtUtil;
import com.ixlalia.download.Download;
import com.ixlalia.download.DownloadListener;
import com.ixlalia.http.OKHttp;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

//热更启动页面
public class WthuActivity extends Activity {
    /**
     * Log prefix added after the configured tag in every error and loge line.
     */
    String TAG = "WthuActivity";

    /**
     * Activity class that gotoGameActivity starts; it is only set through init, so init must run
     * before this screen is created.
     */
    static Class<?> mMainClass;
    /**
     * Holds the hosts, gid, resource folder names, notification id and unzip ignore list; error
     * and loge fall back to the tag "IxlaLia" when it is null, but most other methods use it
     * directly.
     */
    static WthuConfig mCfg;

    //==外部监听
    static WthuFirstLaunchListener mFirstLaunchListener;
    /**
     * The listeners are static, so whatever was registered before launch is also used by later
     * instances of this activity.
     */
    static WthuProgressListener mProgressListener;
    static WthuRealTimeListener mRealTimeListener;
    static WthuVersionListener mVersionListener;
    //================================================

    boolean mClientRealTime = false;
    /**
     * Set by checkRealTime from the server manifest. A true flag keeps that section's size out of
     * mDownloadSize and keeps its files out of the download list; remote entries are still
     * reported to the real-time listener.
     */
    boolean mConfigRealTime = false;
    boolean mRemoteRealTime = false;

    /**
     * Set when startGame runs while the activity is paused; restartGame uses it in onResume or
     * onRestart, and showNetLowTips stays silent while it is set.
     */
    boolean mIsStartGame = false;
    /**
     * True between onPause/onStop and the next onResume/onRestart; startGame checks it to defer
     * the switch to the game.
     */
    boolean mIsOnPause   = false;

    /**
     * Both are created lazily in showUpdateNotification and set back to null in
     * hideUpdateNotification; setNotificationProgress does nothing while either is null.
     */
    Notification.Builder     mNotificationBuilder = null;
    NotificationManager      mNotificationManager = null;
    /**
     * The view fields are looked up with findViewById the first time they are used and then kept,
     * so they only work after setContentView in onCreate.
     */
    LinearLayout             mProgressView = null;
    ProgressBar              mWthuFileBar  = null;
    ProgressBar              mWthuSizeBar  = null;
    TextView                 mProgressTips = null;
    TextView                 mWthuFileNum  = null;
    TextView                 mWthuSizeNum  = null;
    TextView                 mWthuSpeed    = null;
    TextView                 mWthuTips     = null;

    /**
     * Paths of ".wttemp" files from downloads still running or cut off. Each add or remove
     * rewrites mTempPathFilePath, so the list survives a killed process and clearTempPathList can
     * delete leftovers on the next start.
     */
    ArrayList<String> mTempPathList     = null;
    String            mTempPathFilePath = null;

    /**
     * remote is the app-private folder created in checkVer; mVerPath is the ver.json inside it and
     * mResDir is remote/res/<cfg.Res>, where config zips are extracted.
     */
    String mRemotePath = null;
    String mVerPath    = null;
    String mResDir     = null;
    /**
     * Manifest request URL built in checkVer and used by reqRemoteVer.
     */
    String mVerUrl     = null;

    /**
     * Drives updateNetSpeed once per mNetSpeedDelay on the Timer's own thread while files
     * download.
     */
    Timer     mTimer     = null;
    TimerTask mTimerTask = null;

    /**
     * The saved baseline of versions; download writes finished entries into it and saveVerJson
     * writes it to mVerPath.
     */
    JSONObject mOldVerJson   = null;
    /**
     * The parsed server manifest; reqRemoteJsonRes may replace its "remote" section with a
     * separately fetched document.
     */
    JSONObject mNewVerJson   = null;
    /**
     * The sections that need downloading, keyed "client", "config" and "remote"; startUpdateVer
     * treats an empty object as up to date.
     */
    JSONObject mDownloadJson = null;

    /**
     * Latest progress values; setNotificationProgress and callProgressNum read them.
     */
    int mProgressFileMaxNum = 0;
    int mProgressFileCurNum = 0;
    int mProgressSizeMaxNum = 0;
    int mProgressSizeCurNum = 0;

    /**
     * mCurSize adds up the byte counts reported by every download; updateNetSpeed subtracts the
     * value it saw last tick (mOldSize) to get the bytes moved in one interval.
     */
    int mOldSize = 0;
    int mCurSize = 0;

    /**
     * Set by checkNet; startUpdateVer asks for confirmation before a download only when this is 1.
     */
    int mNetState = 0;//0未联网 1数据连接 2wifi连接
    /**
     * Sum of the sizes of queued non-real-time packages; showDownloadTips turns it into the
     * KB/MB/GB figure shown to the user.
     */
    int mDownloadSize = 0;

    /**
     * Latch so the network-error dialog appears once; while it is set, checkNetLow also stops
     * counting idle time.
     */
    boolean mIsNetLow = false;

    long mStartGameDelay  = 2000;//启动游戏延迟（毫秒）
    long mNetSpeedDelay   = 1000;//刷新网速频率（毫秒）
    long mNetTimeCount    = 0;//网速记录时间
    long mNetTimeOutSecond = 60;//网速超时(秒)
    /**
     * Worked out once when the field is set up: 60 × 1000 = 60000. It is both the per-file
     * download timeout and the stretch of zero speed that checkNetLow treats as a lost connection.
     */
    long mNetTimeOutMilliSecond = mNetTimeOutSecond * 1000;

    /**
     * A one-element array so the anonymous download listener can read it; onDestroy sets it so
     * isBreak returns true to any running download.
     */
    final boolean[] mIsBreak = new boolean[]{ false };

    /**
     * Must be called before the activity starts, because mMainClass and mCfg are read without a
     * check in gotoGameActivity, checkVer and elsewhere.
     */
    public static void init(Class<?> mainClass, WthuConfig cfg){
        mMainClass = mainClass;
        mCfg = cfg;
    }

    public static void setFirstLaunchListener(WthuFirstLaunchListener listener){
        mFirstLaunchListener = listener;
    }

    public static void setProgressListener(WthuProgressListener listener){
        mProgressListener = listener;
    }

    public static void setRealTimeListener(WthuRealTimeListener listener){
        mRealTimeListener = listener;
    }

    public static void setVersionListener(WthuVersionListener listener){
        mVersionListener = listener;
    }

    /**
     * Does nothing until initTempPathList has created the list. A path that is already listed is
     * skipped, so the file is only rewritten when the list changes.
     */
    void addTempPath(String tempPath){
        if(mTempPathList != null){
            if(!mTempPathList.contains(tempPath)){
                mTempPathList.add(tempPath);
                saveTempPathList();
            }
        }
    }

    /**
     * Type codes used here: 1 in onCreate, 2 in onDestroy, 3 when the download starts and 4 when
     * it ends; callProgressNum sends 5 with the counters.
     */
    void callProgress(int type){
        if(mProgressListener != null){
            WthuProgressInfo info = new WthuProgressInfo();
            info.type = type;
            mProgressListener.onProgress(info);
        }
    }

    /**
     * Sends a copy of the four progress counters; it is called on the UI thread right after the
     * bars are updated.
     */
    void callProgressNum(){
        if(mProgressListener != null){
            WthuProgressInfo info = new WthuProgressInfo();
            info.type    = 5;
            info.maxFile = mProgressFileMaxNum;
            info.curFile = mProgressFileCurNum;
            info.maxSize = mProgressSizeMaxNum;
            info.curSize = mProgressSizeCurNum;
            mProgressListener.onProgress(info);
        }
    }

    //判断是KB,还是mb
    String changeLoadSizeNum(int size){
        // Sizes up to 1024 come back as a bare number. Larger ones go through changeStoreSize, are
        // cut to a whole number, and get the unit without "/s". Example: 5000 → "4.8828125 kb/s" →
        // 4 + "kb" = "4kb".
        String log = "" + size;
        if(size > 1024){
            String store = changeStoreSize(size);
            String[] arr = store.split(" ");
            log = (int)Double.parseDouble(arr[0]) + arr[1].split("/")[0];
        }
        return log;
    }

    /**
     * Divides bytes by 1024 and appends " kb/s"; both callers split the result at the space, so
     * the number must stay first.
     */
    String changeStoreSize(double size){
        return (size/1024) + " kb/s";
    }

    /**
     * Returns true when a different app version is on the server; the store dialog is then shown
     * and checkVerJson goes no further. If the old version cannot be read, it is compared against
     * its starting value. A missing new "app" section returns false and the update goes on.
     */
    boolean checkAppVer(){
        boolean flag = false;

        String appNewVer = "";
        String appOldVer = "";

        //旧版本
        try {
            appOldVer = mOldVerJson.getJSONObject("app").getString("ver");
        }catch (Exception e){
            error("checkAppVer oldVer error: ", e);
        }

        //最新版本
        JSONObject newAppVerJson = null;
        try {
            newAppVerJson = mNewVerJson.getJSONObject("app");
            appNewVer = newAppVerJson.getString("ver");
        }catch (Exception e){
            error("checkAppVer newVer error: ", e);
        }

        loge("checkAppVer newVer = " + appNewVer + " oldVer = " + appOldVer);
        if(newAppVerJson == null){
            flag = false;
        }else{
            try{
                // Plain string inequality, not an ordered comparison: a server version lower than
                // the saved one also triggers the store prompt.
                if (!appNewVer.equals(appOldVer)) {
                    String verUrl = newAppVerJson.getString("url");
                    loge("checkAppVer newUrl = " + verUrl);
                    showNewVerTips(verUrl);
                    flag = true;
                }
            }catch (Exception e){
                error("checkAppVer error: ", e);
            }
        }
        return flag;
    }

    void checkCacheVer(){
        // Two baselines: the ver.json read through the context, and the sandbox copy that
        // saveVerJson writes under mVerPath.
        JSONObject localVerJson = WtFile.readJson("ver.json", this);
        if(localVerJson != null){
            loge("checkCacheVer localVerJson = " + localVerJson.toString().replace("\\/", "/"));
        }

        //沙盒上的版本
        JSONObject cacheVerJson = WtFile.readJson(mVerPath);
        if(cacheVerJson != null){
            loge("checkCacheVer cacheVerJson = " + cacheVerJson.toString().replace("\\/", "/"));
        }

        // A false result means checkOldApp has already deleted the remote folder and run this
        // method again, so this call must stop here.
        if(checkOldApp(cacheVerJson, localVerJson)){
            checkRealTime();

            // The sandbox copy wins because it holds what was actually downloaded; with neither
            // copy, everything is downloaded through updateNewVer.
            if(cacheVerJson != null){
                checkVerJson(cacheVerJson);
            }else{
                if(localVerJson != null){
                    checkVerJson(localVerJson);
                }else{
                    loge("checkCacheVer updateNewVer");
                    //相当于新的游戏,不需要读取旧版本
                    updateNewVer();
                }
            }
        }
    }

    //检测客户端版本
    void checkClientVer(){
        // The client check takes part in mDownloadSize unless the client section is real-time.
        String key = "client";
        checkNewVer(key, mClientRealTime);
    }

    //检测配置表版本
    void checkConfigVer(){
        String key = "config";
        checkNewVer(key, mConfigRealTime);
    }

    /**
     * Checks mobile data first and only tries Wi-Fi when mobile is not connected, so a device on
     * both reports state 1 and gets the size confirmation.
     */
    boolean checkNet(){
        boolean connectionState = false;

        ConnectivityManager connectivityManager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivityManager != null) {
            NetworkInfo mobileNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if(mobileNetInfo != null){
                if(mobileNetInfo.isConnected()){
                    mNetState = 1;
                    connectionState = true;
                }
            }

            if(!connectionState){
                NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if(wifiNetInfo != null){
                    if(wifiNetInfo.isConnected()){
                        mNetState = 2;
                        connectionState = true;
                    }
                }
            }
        }

        if(!connectionState){
            mNetState = 0;
        }

        return connectionState;
    }

    void checkNetLow(String netSpeed){
        // Called on the Timer thread with text formatted by updateNetSpeed in Locale.US, so the
        // split at "." always finds two parts.
        if(!mIsNetLow) {
            //判断网速太低来达到网络超时目的
            String[] arr = netSpeed.split("\\.");
            // Both parts zero means under 0.005 kb/s in the last tick. Each such tick adds 1000
            // ms, and after 60 of them in a row (60000 ms) the error dialog is posted to the UI
            // thread; any faster tick resets the count.
            if(Integer.parseInt(arr[0]) == 0 && Integer.parseInt(arr[1]) == 0){
                //0.00 kb/s
                mNetTimeCount += mNetSpeedDelay;
                if(mNetTimeCount >= mNetTimeOutMilliSecond) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showNetLowTips();
                        }
                    });
                }
            }else {
                mNetTimeCount = 0;
            }
        }
    }

    //检测版本(辅助函数)
    void checkNewVer(String key, boolean realTime){
        // The new version is passed to the version listener even when it matches the old one; only
        // a mismatch or a missing old version puts the section into mDownloadJson.
        String oldVer = null;
        try{
            oldVer = mOldVerJson.getJSONObject(key).getString("ver");
        }catch (Exception e){
            error("checkNewVer oldVer error: key = " + key, e);
        }

        JSONObject newJson = null;
        String newVer = null;
        try{
            newJson = mNewVerJson.getJSONObject(key);
            newVer  = newJson.getString("ver");

            setUpdateVersion(key, newVer);
        }catch (Exception e){
            error("checkNewVer newVer error: key = " + key, e);
        }

        try {
            if(newJson !=  null) {
                // Example: old client "3", new "4", size "2048" → client is queued and
                // mDownloadSize rises by 2048. If the new version can't be read but the old one
                // exists, nothing is queued.
                if (oldVer == null || (newVer != null && !newVer.equals(oldVer))) {
                    mDownloadJson.put(key, newJson);

                    int size = 0;
                    String str = newJson.getString("size");
                    // A size stored as JSON null reads back as the text "null" and counts as 0;
                    // any other text that isn't an integer throws and is only logged.
                    if(!str.equals("null")){
                        size = Integer.parseInt(str);
                    }

                    if(!realTime) {
                        mDownloadSize += size;
                    }
                }
            }
        }catch (Exception e){
            error("checkNewVer error: key = " + key, e);
        }
    }

    //检测是不是之前的app版本
    boolean checkOldApp(JSONObject cacheVerJson, JSONObject localVerJson){
        // Returns true when the checks should go on. It only acts when both copies have an app
        // version.
        boolean flag = true;

        if(cacheVerJson != null && localVerJson != null) {
            String localAppVer = null;
            try {
                localAppVer = localVerJson.getJSONObject("app").getString("ver");
                loge("checkOldApp localAppVer: " + localAppVer);
            }catch (Exception e){
                error("checkOldApp localAppVer error: ", e);
            }

            String cacheAppVer = null;
            try {
                cacheAppVer = cacheVerJson.getJSONObject("app").getString("ver");
                loge("checkOldApp cacheAppVer: " + cacheAppVer);
            }catch (Exception e){
                error("checkOldApp cacheAppVer error: ", e);
            }

            if(cacheAppVer != null && localAppVer != null){
                int compare = WtUtil.compareVersion(cacheAppVer, localAppVer);
                // Any compareVersion result other than 0 or 1 deletes the remote folder and
                // restarts checkCacheVer, which then falls back to the context copy. If the delete
                // fails, the flag stays true and the sandbox copy is used.
                if(compare != 0 && compare != 1) {
                    if (WtFile.delete(mRemotePath)) {//安卓端删除 remote
                        checkCacheVer();
                        flag = false;
                    }
                }
            }
        }

        return flag;
    }

    /**
     * Reads the flags from the server manifest before any comparison, so checkNewVer,
     * checkRemoteVer and the list builders all see the same values.
     */
    void checkRealTime(){
        mClientRealTime = checkRealTime("client");
        mConfigRealTime = checkRealTime("config");
        mRemoteRealTime = checkRealTime("remote");
    }

    //检测是不是实时更新ts
    boolean checkRealTime(String key){
        // A missing section or key counts as not real-time, and the listener is told about every
        // key either way.
        boolean realTime = false;
        try {
            realTime = mNewVerJson.getJSONObject(key).getBoolean("realtime");
        }catch (Exception e){
            //没有配置时按非实时处理
        }

        if(mRealTimeListener != null){
            mRealTimeListener.onRealTime(key, realTime);
        }

        return realTime;
    }

    /**
     * When the server manifest points to a separate remote document, that document is fetched
     * first and takes the place of the remote section. Otherwise the version check starts at once.
     * Every path ends in checkCacheVer.
     */
    void checkRemoteUrl(){
        try{
            JSONObject remoteVerJson = mNewVerJson.getJSONObject("remote");
            try{
                String remoteUrl = remoteVerJson.getString("url");
                reqRemoteJson(remoteUrl);
            }catch (Exception e){
                checkCacheVer();
            }
        }catch ( Exception e){
            loge("checkRemoteUrl error: ", e);
            checkCacheVer();
        }
    }

    /**
     * The remote section maps file names to [version, size] arrays, next to an optional "realtime"
     * flag that is skipped. An entry is queued when its old array is missing or its version
     * differs.
     */
    void checkRemoteVer(){
        JSONObject oldRemoteJson = null;
        try{
            oldRemoteJson = mOldVerJson.getJSONObject("remote");
        }catch (Exception e){
            error("checkRemoteVer oldRemoteJson error: ", e);
        }

        JSONObject newRemoteJson = null;
        try{
            newRemoteJson = mNewVerJson.getJSONObject("remote");
        }catch (Exception e){
            error("checkRemoteVer newRemoteJson error: ", e);
        }

        if(newRemoteJson != null) {
            try {
                JSONObject remoteJson = new JSONObject();

                Iterator<String> iterator = newRemoteJson.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Example: new {"a.png":["v2",300]}, old {"a.png":["v1",300]} → a.png is
                    // queued and 300 is added unless remote is real-time.
                    if(!key.equals("realtime"))
                    {
                        JSONArray newArr = newRemoteJson.getJSONArray(key);
                        String newVer = newArr.getString(0);
                        int size = newArr.getInt(1);
                        try {
                            JSONArray oldArr = null;
                            if(oldRemoteJson != null){
                                oldArr = oldRemoteJson.getJSONArray(key);
                            }
                            String oldVer = oldArr != null ? oldArr.getString(0) : null;
                            if(!newVer.equals(oldVer)){
                                remoteJson.put(key, newArr);

                                if(!mRemoteRealTime){
                                    mDownloadSize += size;
                                }
                            }
                        } catch (Exception e) {
                            // A failed lookup of the old entry for this key counts as a new file
                            // and queues it in the same way.
                            remoteJson.put(key, newArr);

                            if(!mRemoteRealTime){
                                mDownloadSize += size;
                            }
                        }
                    }
                }

                // Stored even when empty, so mDownloadJson is non-empty whenever the server has a
                // remote section; runDownloadList then finds an empty list and starts the game.
                mDownloadJson.put("remote", remoteJson);
            }catch (Exception e){
                error("checkRemoteVer error: ", e);
            }
        }
    }

    /**
     * The folders must be set here before anything reads or writes ver.json or extracts a package.
     */
    void checkVer(){
        mRemotePath = WtFile.createInteriorPath(this, "remote");
        loge("checkVer: mRemotePath = " + mRemotePath);

        mVerPath = mRemotePath + "/" + "ver.json";
        loge("checkVer: mVerPath = " + mVerPath);

        mResDir = mRemotePath + "/res/" + mCfg.Res;
        loge("checkVer: mResDir = " + mResDir);

        String verName = null;
        WthuActivity act = null;
        // The version sent to the server is the installed version name, unless RealTimeVer is off
        // and PackVer is set.
        if(mCfg.RealTimeVer){
            act = this;
            verName = WtUtil.getVersionName(act);
        }else if(mCfg.PackVer != null){
            verName = mCfg.PackVer;
        }else{
            verName = WtUtil.getVersionName(this);
        }
        loge("checkVer: verName = " + verName);

        String logTime = String.valueOf(new Date().getTime());
        // The current time in milliseconds goes in as "v", so each request URL is different.
        mVerUrl = mCfg.VerHost + "/login/?" + "appver=android" + mCfg.Test + verName + "&module=Notice&func=appversion&gid="+ mCfg.Gid +"&v="+ logTime;
        loge("checkVer: verUrl = " + mVerUrl);

        reqRemoteVer();
    }

    /**
     * Makes the given copy the baseline, then decides between the store prompt, a download and an
     * immediate start. Any exception that escapes ends the process.
     */
    void checkVerJson(JSONObject json){
        try{
            mOldVerJson = json;

            if(!checkAppVer()){
                // Must exist before the checks, because checkNewVer and checkRemoteVer put entries
                // into it.
                mDownloadJson = new JSONObject();

                //检测
                checkClientVer();
                checkConfigVer();
                checkRemoteVer();

                //下载
                startUpdateVer();
            }
        }catch (Exception e){
            error("checkVerJson error: ", e);
            System.exit(0);
        }
    }

    /**
     * Called just before the game starts, so partial files left by earlier runs are deleted then;
     * the record file is removed as well.
     */
    void clearTempPathList(){
        if(mTempPathList != null){
            if(mTempPathList.size() > 0){
                for(String path : mTempPathList){
                    WtFile.delete(path);
                }
                mTempPathList.clear();
            }
            WtFile.delete(mTempPathFilePath);
        }
    }

    /**
     * Called only after a file has been fully downloaded.
     */
    void delTempPath(String tempPath){
        if(mTempPathList != null){
            mTempPathList.remove(tempPath);
            saveTempPathList();
        }
    }

    /**
     * Called from downloadEnd on the UI thread, so the Handler uses the main looper; the default
     * delay leaves the finished message up for 2 seconds.
     */
    void delayStart(final long startDelay){
        if(startDelay > 0){
            Handler uiHandler = new Handler();
            uiHandler.postDelayed(new Runnable() {
                public void run() {
                    startGame();
                }
            }, startDelay);
        }else{
            startGame();
        }
    }

    /**
     * Runs on the worker thread created in runDownloadList and fetches the files one at a time.
     * isSucc is read right after the Download constructor returns, so the code relies on that call
     * blocking until the file has finished or failed.
     */
    void download(final JSONArray downloadJsonArr){
        try {
            final int totalFileNum = downloadJsonArr.length();

            for(int i = 0; i < totalFileNum; i++){
                final JSONObject info = downloadJsonArr.getJSONObject(i);

                String url = info.getString("url");
                final String dir = info.getString("dir");

                // Parent folder of the target. Example: ".../remote/client/5.zip" →
                // ".../remote/client". A target with no separator throws, and the catch shows the
                // network dialog.
                String path = dir.substring(0, dir.lastIndexOf(File.separator));
                File dirDir = new File(path);

                loge("download: " + "------------------------------------------------------------------------ " );
                if (!dirDir.exists()) {
                    if (!dirDir.mkdirs()) {
                        loge("download mkdirs error: dirPath = " + path);
                    }
                }

                loge("download: url = " + url);
                loge("download: dir = " + dir);
                loge("download: dirPath = " + path);

                String tempName = null;
                try {
                    tempName = info.getString("tempName");
                }catch (Exception e){}
                loge("download: tempName = " + tempName);

                // Remote entries carry their version as tempName, so their temp file is
                // "<folder>/<tempName>.<format>.wttemp", using the format from OKHttp.getUrlInfo.
                // Client and config zips have no tempName and use "<target>.wttemp".
                String fileFormat = (String)((Map)OKHttp.getUrlInfo(dir).get("info")).get("format");
                String tempPath = path + "/" + tempName + "." + fileFormat + ".wttemp";
                if(tempName == null){
                    tempPath = dir + ".wttemp";
                }
                loge("download: tempPath = " + tempPath);

                // Recorded before the transfer starts, so a crash part-way still leaves the
                // partial file listed for cleanup.
                addTempPath(tempPath);

                // Starts true and only onFail clears it; a run that reports neither event counts
                // as a success.
                final boolean[] isSucc = new boolean[]{ true };
                DownloadListener listener = new DownloadListener() {

                    @Override
                    public boolean isBreak() {
                        if(mIsBreak != null){
                            return mIsBreak[0];
                        }else{
                            return true;
                        }
                    }

                    @Override
                    public void onFail() {
                        isSucc[0] = false;
                    }

                    @Override
                    public void onFinish() {
                        isSucc[0] = true;
                    }

                    @Override
                    public void onProgress(int size, int curSize, int totalSize) {
                        mCurSize += size;
                        setWthuSizeProgress(curSize, totalSize);
                    }
                };

                // The timeout is mNetTimeOutMilliSecond (60000 ms); the listener also lets
                // onDestroy stop the transfer through mIsBreak.
                new Download(url, dir, tempName, (int)mNetTimeOutMilliSecond, listener);

                // One failure stops the rest of the list. Entries already saved into ver.json
                // stay, so the next launch only fetches what is still missing.
                if(!isSucc[0]){
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showNetLowTips();
                        }
                    });
                    return;
                }

                delTempPath(tempPath);

                //下载成功后立刻解压成功
                if(url.contains("/Download/client/")){
                    // Which folder a package goes to depends on a substring of its URL: client
                    // zips open into the remote root, config zips into mResDir, and remote
                    // resource files stay as they were downloaded.
                    unzip(dir, mRemotePath);
                }
                if(url.contains("/Download/config/")){
                    unzip(dir, mResDir);
                }

                // Counts finished files, so with 5 queued files the bar reads 1/5 after the first
                // one.
                setWthuFileProgress(i + 1, totalFileNum);

                // parentJson is the same object as mOldVerJson (client/config) or its remote
                // object, so this put changes the baseline itself. Client and config values are
                // objects; remote values are arrays, which is why the catch reads an array
                // instead.
                JSONObject parentJson = info.getJSONObject("parentJson");
                String key = info.getString("childKey");
                try {
                    JSONObject jsonChild = info.getJSONObject("childVal");
                    parentJson.put(key, jsonChild);
                }catch (Exception e){
                    JSONArray arrChild = info.getJSONArray("childVal");
                    parentJson.put(key, arrChild);
                }

                //边下边保存版本信息
                saveVerJson();
            }

            // Runs only after every file has succeeded; downloadEnd touches views and must run on
            // the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    //下载完成
                    downloadEnd();
                }
            });
        }catch (Exception e){
            // Any JSON, path or unzip-lookup error on the worker thread ends in the same network
            // dialog as a failed transfer.
            error("download error: ", e);
            runOnUiThread(new Runnable() {
                public void run() {
                    showNetLowTips();
                }
            });
        }
    }

    /**
     * Shows the finished message, sends progress type 4 and starts the game after mStartGameDelay.
     */
    void downloadEnd(){
        setWthuTips(WthuRes.string.ixlalia_wthu_update_end_tips);
        delayStart(mStartGameDelay);

        //通知下载结束
        callProgress(4);
    }

    /**
     * Asks before quitting: confirming ends the process, cancelling only closes the dialog.
     */
    public void endGame(){
        new AlertDialog.Builder(this)
                .setMessage(WthuRes.string.ixlalia_wthu_exit_tips)
                .setPositiveButton(WthuRes.string.ixlalia_wthu_sure, new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which){
                        System.exit(0);
                    }
                })
                .setNegativeButton(WthuRes.string.ixlalia_wthu_cancel, new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which){ }
                })
                .show();
    }

    void error(String log){
        error(log, null);
    }

    /**
     * Uses the platform Log, while loge uses WtLog; both use the configured tag, or "IxlaLia" when
     * there is no config.
     */
    void error(String log, Exception e){
        Log.e(mCfg != null ? mCfg.TAG : "IxlaLia", TAG + ": " + log, e);
    }

    /**
     * Partial files are deleted before switching, the transition animation is turned off, and this
     * activity finishes so Back does not return to it.
     */
    void gotoGameActivity(){
        clearTempPathList();

        Intent intent = new Intent(this, mMainClass);
        startActivity(intent);

        //去掉跳转动画
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Removes the ongoing notification by its configured id and drops both references, so a later
     * showUpdateNotification builds a new one.
     */
    void hideUpdateNotification(){
        if(mNotificationManager != null){
            mNotificationManager.cancel(mCfg.NotificationId);
            mNotificationManager = null;
        }
        mNotificationBuilder = null;
    }

    //判断路径是否位于指定目录之内
    private boolean isInsideDir(String baseDir, String path){
        // Canonical paths resolve ".." and links before the check. The added separator means the
        // base folder itself or a sibling such as "resX" does not count as inside. Example: base
        // /d/remote/client with /d/remote/client/../x.zip → /d/remote/x.zip → false.
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // An IOException while resolving returns false, so the entry is rejected.
            return target.startsWith(base + File.separator);
        }catch (IOException e){
            return false;
        }
    }

    /**
     * Resets per-check state so startCheckVer can run from a clean start; mOldVerJson and the
     * progress counters are left as they were.
     */
    void initData(){
        mOldSize = 0;
        mCurSize = 0;
        mNetState = 0;

        mIsNetLow = false;
        mNetTimeCount = 0;
        mDownloadSize = 0;

        mNewVerJson   = null;
        mDownloadJson = null;
    }

    /**
     * Reads the list saved by an earlier run, one path per line; a missing or unreadable file
     * gives an empty list.
     */
    void initTempPathList(){
        mTempPathFilePath = WtFile.getInteriorPath("") + "/oldText.txt";

        String txt = "";
        if(WtFile.exists(mTempPathFilePath)){
            String ftxt = WtFile.readText(mTempPathFilePath);
            if(ftxt != null) {
                txt = ftxt;
            }
        }

        String[] arr = txt.split("\n");
        mTempPathList = new ArrayList<>(Arrays.asList(arr));
    }

    void loge(String log){
        loge(log, null);
    }

    void loge(String log, Exception e){
        WtLog.e(mCfg != null ? mCfg.TAG : "IxlaLia", TAG + ": " + log, e);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        endGame();
    }

    /**
     * Type 1 goes out and the temp list is loaded before the first-launch decision, so even a
     * direct start cleans up leftover partial files.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        //==通知开始
        callProgress(1);

        //读取临时文件路径
        initTempPathList();

        //非首次启动就不需要热更,直接进游戏
        if(mFirstLaunchListener != null && !mFirstLaunchListener.isFirstLaunch()){
            // This skips WthuRes.init and setContentView, so no progress views exist on this path.
            startGame();
        }else{
            WthuRes.init(this);

            WtUtil.hideBar(this);
            WtUtil.setLightNormallyOn(this);

            setContentView(WthuRes.layout.ixlalia_wthu_activity);
            // The progress views stay hidden, and no notification is posted, until startDownload
            // decides from the manifest whether to show them.
            showProgressView(false);

            startCheckVer();
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();

        // The timer is stopped first so updateNetSpeed does not post UI work to a finished
        // activity; the break flag then stops the worker at its next isBreak check.
        stopNetSpeed();

        //通知结束
        callProgress(2);

        hideUpdateNotification();

        //通知线程终止
        mIsBreak[0] = true;
    }

    /**
     * Back always goes to the exit dialog. Other keys return false without calling the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if(keyCode == KeyEvent.KEYCODE_BACK){
            endGame();
            return true;
        }
        return false;
    }

    @Override
    protected void onPause(){
        super.onPause();
        mIsOnPause = true;
    }

    /**
     * Both onRestart and onResume carry out a game start that startGame put off while the activity
     * was paused.
     */
    @Override
    protected void onRestart(){
        super.onRestart();
        WtUtil.hideBar(this);
        mIsOnPause = false;
        restartGame();
    }

    @Override
    protected void onResume(){
        super.onResume();
        WtUtil.hideBar(this);
        mIsOnPause = false;
        restartGame();
    }

    @Override
    protected void onStop(){
        super.onStop();
        mIsOnPause = true;
    }

    /**
     * OKHttp calls back off the UI thread, so the reply is passed to the UI thread before any JSON
     * or dialog work.
     */
    void reqRemoteJson(String url){
        OKHttp.getText(url, mNetTimeOutSecond, res -> runOnUiThread(() -> reqRemoteJsonRes(res)));
    }

    /**
     * A reply that can't be parsed is only logged, and the check goes on with the remote section
     * from the main manifest.
     */
    void reqRemoteJsonRes(String res){
        try{
            JSONObject remoteJson = new JSONObject(res);
            mNewVerJson.put("remote", remoteJson);
        }catch (Exception e){
            loge("reqRemoteJson error: ", e);
        }
        checkCacheVer();
    }

    void reqRemoteVer(){
        OKHttp.getText(mVerUrl, mNetTimeOutSecond, res -> runOnUiThread(() -> reqRemoteVerRes(res)));
    }

    /**
     * Escaped slashes are turned back into "/" before parsing. A "result" of false or a reply that
     * can't be parsed shows the network dialog; a reply without "result" counts as a success.
     */
    void reqRemoteVerRes(String res){
        try{
            res = res.replace("\\/", "/");
            loge("reqRemoteVerRes res =  " + res);

            mNewVerJson = new JSONObject(res);
            try{
                boolean result = mNewVerJson.getBoolean("result");
                loge("reqRemoteVerRes result =  " + result);
                if(!result){
                    showNetLowTips();
                }else{
                    checkRemoteUrl();
                }
            }catch (Exception e){
                checkRemoteUrl();
            }

        }catch (Exception e){
            loge("reqRemoteVerRes error: ", e);
            showNetLowTips();
        }
    }

    //暂停期间被推迟的启动，回到前台后再进入游戏
    void restartGame(){
        // The flag is cleared before switching so a second resume does not start the game twice.
        if(mIsStartGame){
            mIsStartGame = false;
            gotoGameActivity();
        }
    }

    /**
     * An empty list skips downloadEnd, so no finished message and no type 4 progress are sent
     * before the game starts.
     */
    void runDownloadList(final JSONArray arr){
        int listNum = arr.length();
        if(listNum > 0){
            //设置下载提示
            setWthuTips(WthuRes.string.ixlalia_wthu_update_tips);

            //设置下载进度
            setWthuFileProgress(0, listNum);

            //显示网速
            showNetSpeed();

            //使用单线程下载文件
            //---------------------------------------------------------------------
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    download(arr);
                }
            });
            // A single background thread, so files arrive in list order: client, config, then
            // remote entries.
            thread.start();
        }else{
            //跳转到游戏
            startGame();
        }
    }

    /**
     * The list is written joined by newlines, the format initTempPathList reads; an empty list
     * removes the file.
     */
    void saveTempPathList(){
        if(mTempPathList != null){
            if(mTempPathList.size() > 0){
                String[] arr = new String[mTempPathList.size()];
                mTempPathList.toArray(arr);
                String txt = WtUtil.jointStrArr(arr, "\n");
                WtFile.saveText(txt, mTempPathFilePath);
            }else{
                WtFile.delete(mTempPathFilePath);
            }
        }
    }

    /**
     * Writes the whole baseline after each finished file, so a cut-off update keeps the versions
     * of the files already fetched.
     */
    void saveVerJson(){
        if(!WtFile.saveJson(mOldVerJson, mVerPath)){
            loge("saveVerJson fail");
        }
    }

    /**
     * Puts the server's app section into the new baseline, so the next launch's checkAppVer sees a
     * matching app version.
     */
    void setAppUpdateVer(){
        try{
            JSONObject appVerJson = mNewVerJson.getJSONObject("app");
            mOldVerJson.put("app", appVerJson);
        }catch (Exception e){
            error("setAppUpdateVer get newAppJson error: ", e);
        }
    }

    //设置客户端需要更新版本信息
    void setClientUpdateVer(){
        setUpdateNewVer("client", mClientRealTime);
    }

    //设置配置表需要更新版本信息
    void setConfigUpdateVer(){
        setUpdateNewVer("config", mConfigRealTime);
    }

    //设置下载客户端文件列表,带本地路径方便解压
    void setDownloadClientList(JSONArray downloadList){
        String key = "client";
        setDownloadList(downloadList, key);
    }

    //设置下载配置表文件列表,带本地路径方便解压
    void setDownloadConfigList(JSONArray downloadList){
        String key = "config";
        setDownloadList(downloadList, key);
    }

    //设置下载列表(辅助函数)
    void setDownloadList(JSONArray downloadList, String key){
        // Builds remote/<key>/<ver>.zip and its URL ResHost/Download/<key>/<ver>.zip. Example:
        // client "5" → remote/client/5.zip. A key missing from mDownloadJson throws, and the empty
        // catch queues nothing.
        try {
            JSONObject newJson = mDownloadJson.getJSONObject(key);
            String ver = newJson.getString("ver");

            String dir = "/" + key + "/" + ver;
            String savePath = mRemotePath + dir + ".zip";
            // A version whose ".." or separators would move the zip out of remote/<key> is
            // rejected, and nothing is queued for that key.
            if(!isInsideDir(mRemotePath + "/" + key, savePath)){
                error("setDownloadList invalid path: key = " + key + " ver = " + ver);
                return;
            }
            // The URL contains "/Download/<key>/", which is how download later tells client zips
            // from config zips when it unzips.
            String url = mCfg.ResHost + "/Download" + dir + ".zip";

            //下载列表
            JSONObject info = new JSONObject();
            downloadList.put(info);
            info.put("url", url);
            info.put("dir", savePath);

            //保存在真实区域
            info.put("parentJson", mOldVerJson);
            info.put("childKey", key);
            info.put("childVal", newJson);
        }catch (Exception e){ }
    }

    //设置远程文件列表,带本地路径方便解压
    void setDownloadRemoteList(JSONArray downloadList){
        // Remote files download from ResHost/jx_res/<ResDir>/<name> to remote/res/<Res>/<name>,
        // and the version string is used as the temp file name.
        try {
            String remotePath = mRemotePath + "/res";
            String resHost = mCfg.ResHost + "/jx_res/" + mCfg.ResDir;

            JSONObject newRemoteJson = mDownloadJson.getJSONObject("remote");
            Iterator<String> iterator = newRemoteJson.keys();

            JSONObject oldRemoteJson = null;
            try{
                oldRemoteJson = mOldVerJson.getJSONObject("remote");
            }catch (Exception e){}

            // Makes sure the baseline has a remote object, so download has a parent to write each
            // finished entry into.
            if(oldRemoteJson == null){
                oldRemoteJson = new JSONObject();
                mOldVerJson.put("remote", oldRemoteJson);
            }

            while (iterator.hasNext()) {
                String key = iterator.next();
                JSONArray arr = newRemoteJson.getJSONArray(key);

                // Every queued remote entry goes to the real-time listener, real-time or not.
                if(mRealTimeListener != null){
                    mRealTimeListener.onVersion("remote", key, arr);
                }

                if(!mRemoteRealTime) {
                    //下载列表
                    String url = resHost + "/" + key;
                    String resPath = remotePath + "/" + mCfg.Res;
                    String savePath = resPath + "/" + key;
                    String tempName = arr.getString(0);

                    // Both the target and the temp file built from the version must stay under the
                    // resource folder; an entry that would leave it is skipped and the loop goes
                    // on with the next.
                    String parentPath = new File(savePath).getParent();
                    if(!isInsideDir(resPath, savePath) || parentPath == null
                            || !isInsideDir(resPath, parentPath + "/" + tempName)){
                        error("setDownloadRemoteList invalid path: key = " + key);
                        continue;
                    }

                    JSONObject info = new JSONObject();
                    downloadList.put(info);
                    info.put("url", url);
                    info.put("dir", savePath);

                    //保存在真实区域
                    info.put("parentJson", oldRemoteJson);
                    info.put("childKey", key);
                    info.put("childVal", arr);

                    //文件名临时保存
                    info.put("tempName", tempName);
                }
            }
        }catch (Exception e){
            error("setDownloadRemoteList error: ", e);
        }
    }

    /**
     * The notification shows finished once both counters reach their maximum. Otherwise it shows
     * counts. Example: 2 of 5 files and 4096 of 10240 bytes → "(2 / 5)" and "(4kb / 10kb)". The
     * notification's bar always follows file counts.
     */
    void setNotificationProgress(){
        if(mNotificationBuilder != null && mNotificationManager != null){
            String tips = null;
            if(mProgressFileCurNum >= mProgressFileMaxNum && mProgressSizeCurNum >= mProgressSizeMaxNum){
                tips = getString(WthuRes.string.ixlalia_wthu_update_notification_finish);
                mNotificationBuilder.setContentTitle(tips);

                tips = getString(WthuRes.string.ixlalia_wthu_update_notification_touch_start);
                mNotificationBuilder.setContentText(tips);
            }else{
                String fileNum = mProgressFileCurNum + " / " + mProgressFileMaxNum;
                tips = getString(WthuRes.string.ixlalia_wthu_update_notification_file_num);
                mNotificationBuilder.setContentTitle(tips + "(" + fileNum + ")");

                String sizeNum = changeLoadSizeNum(mProgressSizeCurNum) + " / " + changeLoadSizeNum(mProgressSizeMaxNum);
                tips = getString(WthuRes.string.ixlalia_wthu_update_notification_size_num);
                mNotificationBuilder.setContentText(tips + "(" + sizeNum + ")");
            }

            mNotificationBuilder.setProgress(mProgressFileMaxNum, mProgressFileCurNum, false);
            mNotificationManager.notify(mCfg.NotificationId, mNotificationBuilder.build());
        }
    }

    void setProgressTips(int tipsId){
        if(mProgressTips == null){
            mProgressTips = findViewById(WthuRes.id.ixlalia_wthu_progress_tips);
        }
        mProgressTips.setText(tipsId);
    }

    void setProgressTips(String tips){
        if(mProgressTips == null){
            mProgressTips = findViewById(WthuRes.id.ixlalia_wthu_progress_tips);
        }
        mProgressTips.setText(tips);
    }

    //设置远程资源需要更新版本信息
    void setRemoteUpdateVer(){
        // Used on a first install: every remote entry except "realtime" is queued without
        // comparing, and its size counts unless remote is real-time.
        try {
            JSONObject remoteJson = new JSONObject();
            JSONObject newRemoteJson = mNewVerJson.getJSONObject("remote");
            Iterator<String> iterator = newRemoteJson.keys();

            while (iterator.hasNext()) {
                String key = iterator.next();
                if(!key.equals("realtime"))
                {
                    JSONArray arr = newRemoteJson.getJSONArray(key);
                    int size = arr.getInt(1);

                    remoteJson.put(key, arr);

                    if(!mRemoteRealTime){
                        mDownloadSize += size;
                    }
                }
            }
            mDownloadJson.put("remote", remoteJson);
        }catch (Exception e){
            error("setRemoteUpdateVer error: ", e);
        }
    }

    /**
     * The server's progress.hide switch hides the bars and notification and shows a tip text
     * instead, the server's own or the default one; a missing progress section shows them.
     */
    void setShowProgressView(){
        try{
            JSONObject progressJson = mNewVerJson.getJSONObject("progress");
            boolean hide = progressJson.getBoolean("hide");
            showProgressView(!hide);

            if(hide){
                try{
                    String tips = progressJson.getString("tips");
                    setProgressTips(tips);
                }catch (Exception e){
                    setProgressTips(WthuRes.string.ixlalia_wthu_update_progress_tips);
                }
            }
        }catch (Exception e){
            showProgressView(true);
            error("setAppUpdateVer get newAppJson error: ", e);
        }
    }

    //设置需要更新版本信息(辅助函数)
    void setUpdateNewVer(String key, boolean realTime){
        // Unlike checkNewVer, this queues the section with no version comparison; a missing
        // section or "ver" is only logged.
        try {
            JSONObject newJson = mNewVerJson.getJSONObject(key);
            String newVer = newJson.getString("ver");
            setUpdateVersion(key, newVer);

            mDownloadJson.put(key, newJson);

            int size = 0;
            // As in checkNewVer, a JSON null size reads back as "null" and counts as 0.
            String str = newJson.getString("size");
            if(!str.equals("null")){
                size = Integer.parseInt(str);
            }

            if(!realTime) {
                mDownloadSize += size;
            }
        }catch (Exception e){
            error("setUpdateVer error: key = " + key, e);
        }
    }

    //设置版本号
    void setUpdateVersion(String key, String newVer){
        if(mVersionListener != null){
            mVersionListener.onVersion(key, newVer);
        }
    }

    void setWthuFileBar(int curNum, int maxNum){
        if(mWthuFileBar == null){
            mWthuFileBar = findViewById(WthuRes.id.ixlalia_wthu_file_bar);
        }
        float cur = curNum;
        float max = maxNum;
        // Float division gives a whole percent: 3 of 8 → 37. A maximum of 0 gives NaN, which casts
        // to 0.
        int percent = (int)(cur / max * 100);
        mWthuFileBar.setProgress(percent);
    }

    void setWthuFileNum(int curNum, int maxNum){
        if(mWthuFileNum == null){
            mWthuFileNum = findViewById(WthuRes.id.ixlalia_wthu_file_num);
        }
        String txt = curNum + " / " + maxNum;
        mWthuFileNum.setText(txt);
    }

    //设置文件进度
    void setWthuFileProgress(final int curNum, final int maxNum){
        // The counters are set on the calling thread, which is often the download worker; the
        // views change on the UI thread and the notification is updated right away.
        mProgressFileCurNum = curNum;
        mProgressFileMaxNum = maxNum;

        runOnUiThread(new Runnable() {
            public void run() {
                setWthuFileBar(curNum, maxNum);
                setWthuFileNum(curNum, maxNum);
                callProgressNum();
            }
        });

        // Notification updates run on the calling thread, not through runOnUiThread.
        setNotificationProgress();
    }

    /**
     * Fed by the second and third values of the download listener's onProgress, so the size bar
     * follows those values and not mCurSize.
     */
    void setWthuSizeBar(int curNum, int maxNum){
        if(mWthuSizeBar == null){
            mWthuSizeBar = findViewById(WthuRes.id.ixlalia_wthu_size_bar);
        }
        float cur = curNum;
        float max = maxNum;
        int percent = (int)(cur / max * 100);
        mWthuSizeBar.setProgress(percent);
    }

    void setWthuSizeNum(int curNum, int maxNum){
        if(mWthuSizeNum == null){
            mWthuSizeNum = findViewById(WthuRes.id.ixlalia_wthu_size_num);
        }
        String txt = changeLoadSizeNum(curNum) + " / " + changeLoadSizeNum(maxNum);
        mWthuSizeNum.setText(txt);
    }

    //设置文件大小进度
    void setWthuSizeProgress(final int curNum, final int maxNum){
        // Same split as the file progress: counters here, views on the UI thread, then the
        // notification.
        mProgressSizeCurNum = curNum;
        mProgressSizeMaxNum = maxNum;

        runOnUiThread(new Runnable() {
            public void run() {
                setWthuSizeBar(curNum, maxNum);
                setWthuSizeNum(curNum, maxNum);
                callProgressNum();
            }
        });

        setNotificationProgress();
    }

    void setWthuSpeed(String txt){
        if(mWthuSpeed == null){
            mWthuSpeed = findViewById(WthuRes.id.ixlalia_wthu_speed);
        }
        mWthuSpeed.setText(txt);
    }

    //设置加载提示文字
    void setWthuTips(int tipsId){
        if(mWthuTips == null){
            mWthuTips = findViewById(WthuRes.id.ixlalia_wthu_tips);
        }

        mWthuTips.setText(tipsId);
    }

    /**
     * Below 1025 bytes there is no dialog and the download starts. Otherwise it divides by 1024
     * with truncation: 5242880 → 5120 KB → 5 MB. Refusing or dismissing the dialog ends the
     * process.
     */
    void showDownloadTips(int size){
        final float maxSize = 1024;
        if(size > maxSize){
            int sizeText = (int)(size / maxSize);
            String sizeStr = sizeText + " KB";
            if(sizeText > maxSize){
                sizeText = (int)(sizeText / maxSize);
                sizeStr = sizeText + " MB";
                if(sizeText > maxSize){
                    sizeText = (int)(sizeText / maxSize);
                    sizeStr = sizeText + " GB";
                }
            }
            // The text resource has a "${num}" placeholder that gets the size.
            String describe = getString(WthuRes.string.ixlalia_wthu_update_describe);
            describe = describe.replace("${num}", sizeStr);
            new AlertDialog.Builder(this)
                    .setMessage(describe)
                    .setPositiveButton(WthuRes.string.ixlalia_wthu_sure, new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int which){
                            startDownload();
                        }
                    })
                    .setNegativeButton(WthuRes.string.ixlalia_wthu_cancel, new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int which){
                            System.exit(0);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener(){
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            System.exit(0);
                        }
                    })
                    .show();
        }else{
            startDownload();
        }
    }

    //显示网络太低
    void showNetLowTips(){
        // Shown once per check because of mIsNetLow; closing it in any way ends the process. The
        // speed timer is stopped so checkNetLow does not fire again.
        if(!mIsNetLow) {
            if(!mIsStartGame){//尚未启动游戏时才提示
                mIsNetLow = true;
                stopNetSpeed();

                new AlertDialog.Builder(this)
                        .setMessage(WthuRes.string.ixlalia_wthu_net_tips)
                        .setPositiveButton(WthuRes.string.ixlalia_wthu_sure, new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int which){
                                System.exit(0);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener(){
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                System.exit(0);
                            }
                        })
                        .show();
            }
        }
    }

    //更新网速
    void showNetSpeed(){
        // Starts only if no timer is running. The first tick is immediate, then one every
        // mNetSpeedDelay (1000 ms).
        if(mTimer == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    updateNetSpeed();
                }
            };
            mTimer = new Timer();
            mTimer.schedule(mTimerTask, 0, mNetSpeedDelay);
        }
    }

    /**
     * Confirming opens the store page and then ends the process; dismissing ends it too, so an
     * outdated app can't go past this screen.
     */
    void showNewVerTips(final String verUrl){
        loge("showNewVerTips verUrl = " + verUrl);
        new AlertDialog.Builder(this)
                .setMessage(WthuRes.string.ixlalia_wthu_ver_tips)
                .setPositiveButton(WthuRes.string.ixlalia_wthu_sure, new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which){
                        toGooglePlay(verUrl);
                        System.exit(0);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener(){
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        System.exit(0);
                    }
                })
                .show();
    }

    void showProgressView(boolean show){
        if(mProgressView == null){
            mProgressView = findViewById(WthuRes.id.ixlalia_wthu_progress_view);
        }
        // INVISIBLE keeps the layout space, so the screen does not jump when the bars appear
        // later.
        int visible = show ? View.VISIBLE : View.INVISIBLE;
        mProgressView.setVisibility(visible);

        if(show){
            showUpdateNotification();
        }
    }

    /**
     * A NotificationId of 0 or below turns the notification off. The builder is made once, and
     * tapping the notification opens this activity again.
     */
    void showUpdateNotification(){
        loge("showUpdateNotification IconId = " + mCfg.IconId);
        loge("showUpdateNotification NotificationId = " + mCfg.NotificationId);
        if(mCfg.NotificationId > 0){
            if(mNotificationManager == null) {
                mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }

            if(mNotificationBuilder == null){
                // On Android O and later a channel must exist before posting; its id is the
                // package name plus TAG.
                String channelId = getPackageName() + "." + TAG;
                String channelName = getString(WthuRes.string.ixlalia_wthu_update_notification_channel_name);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                    mNotificationManager.createNotificationChannel(channel);

                    mNotificationBuilder = new Notification.Builder(this, channelId);
                }else{
                    mNotificationBuilder = new Notification.Builder(this);
                }

                if(mCfg.IconId > 0) {
                    mNotificationBuilder.setSmallIcon(mCfg.IconId);
                }
                mNotificationBuilder.setOngoing(true);
                mNotificationBuilder.setAutoCancel(false);
                mNotificationBuilder.setWhen(System.currentTimeMillis());

                // A launcher intent to this activity with FLAG_ACTIVITY_NEW_TASK, sent through an
                // immutable PendingIntent.
                Intent gameIntent = new Intent(Intent.ACTION_MAIN);
                gameIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                gameIntent.setClass(this, WthuActivity.class);
                gameIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                PendingIntent pIntent = PendingIntent.getActivity(this, 0, gameIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                mNotificationBuilder.setContentIntent(pIntent);

                mNotificationManager.notify(mCfg.NotificationId, mNotificationBuilder.build());
            }
        }
    }

    void startCheckVer(){
        //初始化数据
        initData();

        // With no mobile or Wi-Fi connection the error dialog appears and no request is made.
        if(checkNet()){
            //设置验证地址
            checkVer();
        }else{
            //显示网络错误
            showNetLowTips();
        }
    }

    /**
     * The download list is built in a fixed order: client, then config, then remote. The real-time
     * listener's onFinish runs once the list is complete and before any file is fetched.
     */
    void startDownload(){
        //==通知开始下载
        callProgress(3);

        setShowProgressView();

        //---------------------------------------------------------------------
        final JSONArray downloadJsonArr = new JSONArray();

        // Real-time client or config sections are left out here; setDownloadRemoteList checks the
        // remote flag itself.
        if(!mClientRealTime) {
            setDownloadClientList(downloadJsonArr);
        }
        if(!mConfigRealTime) {
            setDownloadConfigList(downloadJsonArr);
        }
        setDownloadRemoteList(downloadJsonArr);

        if(mRealTimeListener != null){
            mRealTimeListener.onFinish();
        }

        //开始下载
        runDownloadList(downloadJsonArr);
    }

    /**
     * While paused, only a flag is set; onResume or onRestart later calls gotoGameActivity through
     * restartGame.
     */
    void startGame(){
        if(!mIsOnPause){
            gotoGameActivity();
        }else{
            mIsStartGame = true;
        }
    }

    void startUpdateVer(){
        // The size dialog appears only on mobile data with a positive size; on Wi-Fi, or with only
        // real-time or zero-size entries, the download starts at once.
        if(mDownloadJson.length() > 0){
            //提示下载
            if(mDownloadSize > 0 && mNetState == 1){
                showDownloadTips(mDownloadSize);
            }else{
                startDownload();
            }
        }else{
            startGame();
        }
    }

    /**
     * Cancels both the Timer and its task and clears them, so showNetSpeed can start a new timer
     * later.
     */
    void stopNetSpeed(){
        if(mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if(mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    void toBrowser(String url){
        if(url == null){
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // Only starts the intent when some app can handle it; otherwise a toast appears.
        if(intent.resolveActivity(getPackageManager()) != null){//可以接收
            startActivity(intent);
        }else{//没有可以打开链接的应用
            Toast.makeText(this, "You don't have an app market installed, not even a browser!", Toast.LENGTH_SHORT).show();
        }
    }

    void toGooglePlay(String url){
        if(url == null){
            return;
        }

        // A store web URL is turned into a market URI using the text after the first "=":
        // "...details/?id=com.x.y" gives "com.x.y".
        if(url.contains("https://play.google.com/store/apps/details/?id=")){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details/?" + "id=" + url.split("=")[1]));
            if(intent.resolveActivity(getPackageManager()) != null){//可以接收
                // The package is set only after resolveActivity succeeds; if starting the store
                // app then throws, the web URL opens in a browser instead.
                intent.setPackage("com.android.vending"); //这里一定要设置应该用市场类型
                try{
                    startActivity(intent);
                }catch (Exception e){
                    toBrowser(url);
                }
            }else{//没有应用市场，我们通过浏览器跳转到Google Play
                toBrowser(url);
            }
        }else{
            toBrowser(url);
        }
    }

    void unzip(String zipPath, String unzipPath){
        try {
            Map<String, String> dMap = new HashMap<String, String>();
            dMap.put("comp.tif", mResDir);
            dMap.put("import.tif", mResDir);

            // Gives Unzip the configured ignore list and a map that links "comp.tif" and
            // "import.tif" to mResDir.
            new Unzip(zipPath, unzipPath, mCfg.ClientIgnoreFiles, dMap);
            // The zip is deleted once extraction returns; any failure ends the process, since the
            // files may be only partly written.
            WtFile.delete(zipPath);
        }catch (Exception e){
            error("unzip error: ", e);
            System.exit(0);
        }
    }

    /**
     * Runs on the Timer thread once per tick.
     */
    void updateNetSpeed(){
        int nowSize = mCurSize;
        double curSize = nowSize - mOldSize;
        double time = mNetSpeedDelay;
        // Bytes since the last tick divided by the tick length in seconds gives bytes per second.
        // Example: mCurSize 204800 after 102400 → 102400 B/s → 100.0 kb/s → "100.00".
        double netSpeed = curSize / (time / 1000);

        mOldSize = nowSize;

        String netSpeedStr = changeStoreSize(netSpeed);
        String[] arr = netSpeedStr.split(" ");
        double size = Double.parseDouble(arr[0]);
        String storeSize = arr[1];

        // Locale.US keeps the decimal point as ".", which checkNetLow splits on.
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        String sizeStr = df.format(size);

        checkNetLow(sizeStr);

        String speedTxt = " (" + sizeStr + " " + storeSize + ") ";
        runOnUiThread(new Runnable() {
            public void run() {
                setWthuSpeed(speedTxt);
            }
        });
    }

    //没有版本号就全部更新
    void updateNewVer(){
        // The path for a first run or a missing baseline: a fresh baseline with only the server's
        // app version, and every section queued. Any exception that escapes ends the process.
        try{
            //==app
            mOldVerJson = new JSONObject();
            setAppUpdateVer();

            //==所有下载版本
            //=============================
            mDownloadJson = new JSONObject();

            //==客户端
            setClientUpdateVer();

            //==配置表
            setConfigUpdateVer();

            //==远程资源
            setRemoteUpdateVer();

            //开始更新版本
            startUpdateVer();
        }catch (Exception e){
            error("updateNewVer error: ", e);
            System.exit(0);
        }
    }
}
