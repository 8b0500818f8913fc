/*
 * Decides whether a game file requested by JavaScript is up to date, and downloads it when it is
 * not. Two JSON documents kept in Config and saved to internal storage drive the decision:
 * NewVerJson holds per-group "realtime" flags and expected per-file remote versions, and
 * LocalVerJson records what has been downloaded. Paths are classified by their first segment and
 * file name into client, config or remote groups, and the same rule is used when checking,
 * building URLs and recording versions. Download requests queue by path in an await map;
 * nextDownload moves one path into the load map and downloadThread fetches it on a worker, records
 * its version, fires every JS callback waiting on that path, and pulls the next. initLocalVerJson
 * must run before any download request, because it creates both maps.
 */
package org.cocos2dx.javascript;

import com.ixlalia.base.WtFile;
import com.ixlalia.base.WtLog;
import com.ixlalia.base.WtUtil;
import com.ixlalia.download.Download;
import com.ixlalia.download.DownloadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealTimeVer {
    static String TAG = "RealTimeVer";
    static boolean mEndDownload;
    static String mNewVerPath;
    static String mLocalVerPath;
    static int mDownloadCount;
    /**
     * downloadFile starts another download only while mDownloadCount is below this value.
     */
    static int mDownloadLimit = 10;
    /**
     * 60000, passed to Download as its timeout argument.
     */
    static int mDownloadTimeOut = 60 * 1000;
    /**
     * Path mapped to the request JSON strings for that path whose download has not started yet.
     */
    static Map<String, ArrayList<String>> mDownloadAwaitMaps;
    /**
     * Path mapped to the requests whose download is in progress; later requests for the same path
     * join this list, so one fetch serves them all.
     */
    static Map<String, ArrayList<String>> mDownloadLoadMaps;

    /**
     * A missing or unreadable version file leaves an empty JSON object in its place, so later
     * lookups find no group rather than a null document.
     */
    static void initLocalVerJson(){
        mDownloadAwaitMaps = new HashMap<>();
        mDownloadLoadMaps = new HashMap<>();

        mNewVerPath = WtFile.getInteriorPath("NewVer.json");
        Config.NewVerJson = WtFile.readJson(mNewVerPath);
        if(Config.NewVerJson == null){
            Config.NewVerJson = new JSONObject();
        }

        mLocalVerPath = WtFile.getInteriorPath("LocalVer.json");
        Config.LocalVerJson = WtFile.readJson(mLocalVerPath);
        if(Config.LocalVerJson == null){
            Config.LocalVerJson = new JSONObject();
        }
    }

    private static void loge(String info){
        loge(info, null);
    }

    private static void loge(String info, Exception error){
        WtLog.e("IxlaLia", TAG + ": " + info, error);
    }

    static void clearNewRemote(){
        if(Config.NewVerJson != null) {
            Config.NewVerJson.remove("remote");
        }
    }

    /**
     * Gets or creates the child object under key. If the stored value is not an object,
     * getJSONObject throws and it is replaced by an empty object. New objects live only in memory
     * until saveNewVerJson.
     */
    static JSONObject getNewVerJson(String key){
        if(Config.NewVerJson == null){
            Config.NewVerJson = new JSONObject();
        }
        JSONObject json = null;
        try {
            json = Config.NewVerJson.getJSONObject(key);
        }catch (Exception e){}
        if(json == null) {
            json = new JSONObject();
            try {
                Config.NewVerJson.put(key, json);
            } catch (Exception e) {
                loge("getNewVerJson: put new " + key + " error:", e);
            }
        }
        return json;
    }

    static JSONObject getLocalVerJson(String key){
        if(Config.LocalVerJson == null){
            Config.LocalVerJson = new JSONObject();
        }
        JSONObject json = null;
        try {
            json = Config.LocalVerJson.getJSONObject(key);
        }catch (Exception e){}
        if(json == null) {
            json = new JSONObject();
            try {
                Config.LocalVerJson.put(key, json);
            } catch (Exception e) {
                loge("getLocalVerJson: put new " + key + " error:", e);
            }
        }
        return json;
    }

    static void setNewRealTime(String key, boolean realTime){
        JSONObject json = getNewVerJson(key);
        try {
            json.put("realtime", realTime);
        } catch (Exception e) {
            loge("setNewRealTime put realtime name = " + key + " realtime = " + realTime + " error: ", e);
        }
    }

    /**
     * Only the first element of list is stored, as the expected version of that remote file.
     */
    static void setNewRemote(String key, JSONArray list){
        JSONObject json = getNewVerJson("remote");
        try {
            json.put(key, list.getString(0));
        } catch (Exception e) {
            loge("setNewRemote put key = " + key + " val = " + list.toString() + " error: ", e);
        }
    }

    /**
     * Synchronized, and rewrites LocalVer.json on every call, so each recorded version survives a
     * restart.
     */
    static synchronized void putLocalNewVer(String key, String subKey, String ver){
        JSONObject json = getLocalVerJson(key);
        try {
            json.put(subKey, ver);
        } catch (Exception e) {
            loge("putLocalNewVer put " + key + " ver error: verKer = " + subKey, e);
        }
        saveLocalVerJson();
    }

    static void setLocalNewClient(String localVerKey){
        putLocalNewVer("client", localVerKey, Config.ClientVer);
    }

    static void setLocalNewConfig(String localVerKey){
       putLocalNewVer("config", localVerKey, Config.ConfigVer);
    }

    /**
     * Uses the same classification as isNewVer and records the current Config version for the
     * file, so a later getNewVer comparison succeeds. For example, res/a.png stores
     * LocalVerJson.client["a.png"] = Config.ClientVer, and GameRes/ui/coma.tif stores
     * config["ui/coma.tif"]. lastKey must contain a separator after its first segment.
     */
    static void setLocalNewVer(String lastKey){
        String[] groups = lastKey.split(File.separator);
        String frontName = groups[0];
        String[] lastNames = new String[]{"coma.tif", "comb.tif"};
        String[] lastClientNames = new String[]{"com.png", "comp.tif", "import.tif"};
        String localVerKey = lastKey.substring(frontName.length() + 1);
        if (frontName.equals("GameRes")) {
            String lastName = groups[groups.length - 1];
            if(Arrays.asList(lastClientNames).contains(lastName)){
                setLocalNewClient(localVerKey);
            }else if(Arrays.asList(lastNames).contains(lastName)){
                setLocalNewConfig(localVerKey);
            }else {
                setLocalNewRemove(localVerKey);
            }
        }else if (frontName.equals("res") || frontName.equals("src")) {
            setLocalNewClient(localVerKey);
        }
    }

    /**
     * Copies the file's expected remote version into LocalVerJson.remote and removes it from
     * NewVerJson.remote. After that isNewRemote finds no new version and answers true. If the key
     * is absent, getString throws, neither object changes, and both files are still saved.
     */
    static synchronized void setLocalNewRemove(String localVerKey) {
        if (Config.NewVerJson != null) {
            JSONObject newRemoteJson = getNewVerJson("remote");
            JSONObject localRemoteJson = getLocalVerJson("remote");
            try {
                localRemoteJson.put(localVerKey, newRemoteJson.getString(localVerKey));
                newRemoteJson.remove(localVerKey);
            } catch (Exception e) {
            }
            saveNewVerJson();
            saveLocalVerJson();
        }
    }

    static void saveNewVerJson(){
        WtFile.saveJson(Config.NewVerJson, mNewVerPath);
    }

    static void saveLocalVerJson(){
        WtFile.saveJson(Config.LocalVerJson, mLocalVerPath);
    }

    /**
     * A group that is missing or not flagged realtime counts as current. Otherwise the file is
     * current only when its recorded version equals Config.ConfigVer for config or
     * Config.ClientVer for client; a missing entry gives false.
     */
    static boolean getNewVer(String groupKey, String localVerKey){
        loge("getNewVer " + groupKey + " verKey: " + localVerKey);
        boolean realTime = false;
        if(Config.NewVerJson != null){
            try {
                realTime = Config.NewVerJson.getJSONObject(groupKey).getBoolean("realtime");
                loge("getNewVer " + groupKey + " realtime: " + realTime);
            }catch (Exception e){
                loge("getNewVer " + groupKey + " error: ", e);
            }
        }
        if(realTime && Config.LocalVerJson != null) {
            try {
                String localVer = Config.LocalVerJson.getJSONObject(groupKey).getString(localVerKey);
                loge("getNewVer " + groupKey + " verKey: " + localVerKey + " ver: " + localVer);
                String serverVer = groupKey.equals("config") ? Config.ConfigVer : Config.ClientVer;
                return localVer.equals(serverVer);
            } catch (Exception e) {
                loge("getNewVer " + groupKey + " error: ", e);
            }
            return false;
        } else {
            return true;
        }
    }

    static boolean isNewClient(String localVerKey) {
        return getNewVer("client", localVerKey);
    }

    static boolean isNewConfig(String localVerKey){
        return getNewVer("config", localVerKey);
    }

    /**
     * The realtime flag and the per-file expected versions share the "remote" object. When no
     * expected version exists for the key, the file counts as current; otherwise it must match
     * LocalVerJson.remote exactly.
     */
    static boolean isNewRemote(String localVerKey){
        boolean realTime = false;
        String localVer = null;
        String newVer = null;
        if(Config.NewVerJson != null){
            try {
                JSONObject remoteJson = Config.NewVerJson.getJSONObject("remote");
                realTime = remoteJson.getBoolean("realtime");
                if(realTime) {
                    newVer = remoteJson.getString(localVerKey);
                }
            }catch (Exception e){
            }
        }

        if(realTime && newVer != null) {
            if(Config.LocalVerJson != null) {
                try {
                    localVer = Config.LocalVerJson.getJSONObject("remote").getString(localVerKey);
                } catch (Exception e) {
                }
            }
            return localVer != null && newVer.equals(localVer);
        }else{
            return true;
        }
    }

    /**
     * Paths without a separator, paths mentioning cocos2d-jsb.js or config.js, and first segments
     * other than GameRes, res or src always count as current. The version key drops the first
     * segment, so GameRes/ui/x.png becomes ui/x.png.
     */
    static boolean isNewVer(String key) {
        loge("isNewVer key: " + key);
        String[] lastClientNames = new String[]{"com.png", "comp.tif", "import.tif"};
        String[] lastNames = new String[]{"coma.tif", "comb.tif"};
        if (key.contains(File.separator) && !key.contains("cocos2d-jsb.js") && !key.contains("config.js")) {
            String[] groups = key.split(File.separator);
            String frontName = groups[0];
            loge("isNewVer rootDir: " + frontName);
            String lastName = groups[groups.length - 1];
            loge("isNewVer lastName: " + lastName);
            String localVerKey = key.substring(frontName.length() + 1);
            loge("isNewVer verKey: " + localVerKey);
            if (frontName.equals("GameRes")) {
                if(Arrays.asList(lastClientNames).contains(lastName)){
                    return isNewClient(localVerKey);
                }else if(Arrays.asList(lastNames).contains(lastName)){
                    return isNewConfig(localVerKey);
                }else {
                    return isNewRemote(localVerKey);
                }
            }else if (frontName.equals("res") || frontName.equals("src")) {
                return isNewClient(localVerKey);
            }
        }
        return true;
    }

    /**
     * Calling getNewVerJson creates an empty "remote" object if none exists; its missing flag then
     * throws, leaving realTime false and the answer true. With realtime on, a file not yet cached
     * under remote/web or remote/res answers false, so it is reported as needing a download.
     */
    static boolean isNewFile(String localUrl){
        boolean realTime = false;
        try {
            realTime = getNewVerJson("remote").getBoolean("realtime");
        }catch (Exception e){
        }
        if(realTime) {
            String remoteMockPath = WtFile.getInteriorPath(localUrl.startsWith("res/") || localUrl.startsWith("src/") ? "remote/web/" : "remote/res/");
            if (WtFile.exists(remoteMockPath + localUrl)) {
                return isNewVer(localUrl);
            } else {
                return false;
            }
        }else {
            return true;
        }
    }

    /**
     * Returns an empty map when the first segment is not GameRes, res or src, or when the save
     * path resolves outside the cache directory. For example, GameRes/../../x is rejected. Client
     * and config files fetch only their file name under the versioned directory, while other
     * GameRes files swap GameRes for Config.ResDir, so GameRes/ui/a.png becomes
     * ResHost/jx_res/<ResDir>/ui/a.png.
     */
    static Map<String,String> getDownloadUrl(String localPath) {
        Map<String, String> downloadMap = new HashMap<>();
        String[] groups = localPath.split(File.separator);
        String frontName = groups[0];
        String lastName = groups[groups.length - 1];
        String remoteMockPath = WtFile.getInteriorPath("") + "/remote";
        String clientHost = Config.ClientHost;
        String clientVer = Config.ClientVer;
        String clientDir = Config.ClientDir;
        if (frontName.equals("GameRes")) {
            String[] lastClientNames = new String[]{"com.png", "comp.tif", "import.tif"};
            String[] lastNames = new String[]{"coma.tif", "comb.tif"};
            String downloadUrl;
            String savePath = remoteMockPath + "/res/" + localPath;
            if(Arrays.asList(lastClientNames).contains(lastName)){
                String url = clientHost + "/" + clientDir + "/" + clientVer;
                downloadUrl = url + "/" + lastName;
            }else if(Arrays.asList(lastNames).contains(lastName)){
                String url = Config.ConfigHost + "/" + Config.ConfigDir + "/" + Config.ConfigVer;
                downloadUrl = url + "/" + lastName;
            }else {
                groups[0] = Config.ResDir;
                downloadUrl = Config.ResHost + "/jx_res/" + WtUtil.jointStrArr(groups, "/");
            }
            if (isInsideDir(remoteMockPath + "/res", savePath)) {
                downloadMap.put("url", downloadUrl);
                downloadMap.put("path", savePath);
            } else {
                loge("getDownloadUrl: path outside cache dir: " + localPath);
            }
        } else if (frontName.equals("res") || frontName.equals("src")) {
            String url = clientHost + "/" + clientDir + "/" + clientVer
                    + "/web/" + WtUtil.jointStrArr(groups, "/");
            String path = remoteMockPath + "/web/" + localPath;
            if (isInsideDir(remoteMockPath + "/web", path)) {
                downloadMap.put("url", url);
                downloadMap.put("path", path);
            } else {
                loge("getDownloadUrl: path outside cache dir: " + localPath);
            }
        }
        return downloadMap;
    }

    /**
     * Both paths are made canonical, which resolves .. and symlinks. Appending the separator means
     * neither the base itself nor a sibling such as remote/resX counts as inside. An I/O error
     * counts as outside.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (Exception e) {
            return false;
        }
    }

    static boolean download(String localPath) {
        Map<String, String> downloadMap = getDownloadUrl(localPath);
        String downloadUrl = downloadMap.get("url");
        String savePath = downloadMap.get("path");
        return download(downloadUrl, savePath);
    }

    /**
     * Clearing the stop flag here means only a canDownload(false) that arrives after this line
     * breaks this transfer. The result is whatever result[0] holds when the Download constructor
     * returns: true after onFinish, false after onFail or if neither has run.
     */
    static boolean download(String downloadUrl, String savePath) {
        mEndDownload = false;
        boolean[] result = new boolean[]{false};
        Download download = new Download(downloadUrl, savePath, mDownloadTimeOut, new DownloadListener() {
            @Override
            public boolean isBreak() {
                boolean isExit = AppActivity.getContext() == null;
                if(!isExit){
                    isExit = mEndDownload;
                }
                return isExit;
            }

            @Override
            public void onProgress(int fileSize, int downloadSize, int progress) {
            }

            @Override
            public void onFinish() {
                result[0] = true;
            }

            @Override
            public void onFail() {
                result[0] = false;
            }
        });
        return result[0];
    }

    /**
     * Requests without a readable loadPath are dropped. A path already downloading gets the
     * request added to its in-progress list, so the request is answered by that fetch; otherwise
     * the request joins the await list, which is created on first use.
     */
    static void addDownloadParam(String call){
        String path = null;
        try{
            JSONObject json = new JSONObject(call);
            path = json.getString("loadPath");
        }catch (Exception e){}

        if(path != null) {
            loge("addDownloadParam: path = " + path);
            ArrayList<String> list = mDownloadLoadMaps.get(path);
            if(list != null){
                list.add(call);
                loge("addDownloadParam: loadSize = " + list.size());
            }else {
                list = mDownloadAwaitMaps.get(path);
                if(list == null) {
                    list = new ArrayList<>();
                    mDownloadAwaitMaps.put(path, list);
                    loge("addDownloadParam: mDownloadAwaitMaps paramSize = " + mDownloadAwaitMaps.size());
                }
                list.add(call);
                loge("addDownloadParam: awaitSize = " + list.size());
            }
        }
    }

    /**
     * Returns and removes the list for path, or null when the path is absent.
     */
    static ArrayList<String> removeDownloadParam(String path, Map<String, ArrayList<String>> maps){
        ArrayList<String> list = null;
        if(!maps.isEmpty()) {
            list = maps.get(path);
            if (list != null) {
                maps.remove(path);
            }
        }
        return list;
    }

    static synchronized void downloadFile(String parms){
        loge("downloadFile: mDownloadMaps loadParam = " + parms);
        addDownloadParam(parms);
        if(mDownloadCount < mDownloadLimit){
            nextDownload();
        }
    }

    /**
     * Stopping resets the count and drops every queued and in-progress request, so their JS
     * callbacks never fire. canDownload(true) only clears the flag.
     */
    static synchronized void canDownload(boolean canDown){
        mEndDownload = !canDown;
        if(mEndDownload){
            mDownloadCount = 0;
            mDownloadAwaitMaps.clear();
            mDownloadLoadMaps.clear();
        }
    }

    /**
     * The request's func names the JS callback and funcId becomes its single string argument.
     * ignoreFinish is true, so the callback is sent even before jsLoadFinish.
     */
    static void callDownloadParam(String param){
        String loadPath = null;
        String funcId = null;
        try{
            JSONObject json = new JSONObject(param);
            loadPath = json.getString("func");
            funcId = json.getString("funcId");
        }catch (Exception e){}
        JsInterface.callJs(loadPath, funcId, true);
    }

    /**
     * The count rises before the worker starts, so the limit check in downloadFile sees it at
     * once. The worker fires the callbacks whether or not the download succeeded. It decrements
     * the count only when not stopped, because canDownload(false) has already reset it to zero.
     */
    static synchronized void downloadThread(String param) {
        String loadPath = null;
        try{
            JSONObject json = new JSONObject(param);
            loadPath = json.getString("loadPath");
        }catch (Exception e){}

        if(loadPath != null) {
            Map<String, String> downloadMap = getDownloadUrl(loadPath);
            mDownloadCount++;
            String finalLoadPath = loadPath;
            new Thread(() -> {
                boolean result = download(downloadMap.get("url"), downloadMap.get("path"));
                if (result) {
                    setLocalNewVer(finalLoadPath);
                }
                // Taking the class lock keeps the map and count updates from interleaving with
                // downloadFile, canDownload and nextDownload, which are all synchronized on the
                // same class.
                synchronized (RealTimeVer.class) {
                    if (!mDownloadLoadMaps.isEmpty()) {
                        ArrayList<String> list = removeDownloadParam(finalLoadPath, mDownloadLoadMaps);
                        loge("downloadThread: mDownloadLoadMaps size = " + mDownloadLoadMaps.size());
                        if (list != null && !list.isEmpty()) {
                            loge("downloadThread: mDownloadLoadList size = " + list.size());
                            for (String param1 : list) {
                                loge("downloadThread: mDownloadLoadMaps param = " + param1);
                                callDownloadParam(param1);
                            }
                        }
                    }
                    if(!mEndDownload) {
                        mDownloadCount--;
                    }
                    loge("downloadThread: mDownloadCount1 = " + mDownloadCount);
                }

                nextDownload();
            }).start();
            loge("downloadThread mDownloadCount2 = " + mDownloadCount);
        }
    }

    /**
     * Picks the first key in HashMap iteration order, which is not the order of arrival. The list
     * moves into the load map before the thread starts, so requests for that path that arrive
     * meanwhile join it. Only the first request's loadPath starts the fetch, and every request in
     * the list still gets its callback.
     */
    static synchronized void nextDownload(){
        if(!mDownloadAwaitMaps.isEmpty()) {
            Object key = mDownloadAwaitMaps.keySet().toArray()[0];
            loge("nextDownload: mDownloadAwaitMaps key = " + key);
            ArrayList<String> list = removeDownloadParam((String) key, mDownloadAwaitMaps);
            loge("nextDownload: mDownloadAwaitMaps size = " + mDownloadAwaitMaps.size());
            if(list != null) {
                loge("nextDownload: mDownloadAwaitList size = " + list.size());
                mDownloadLoadMaps.put((String)key, list);

                String param = list.get(0);
                loge("nextDownload: mDownloadAwaitMaps param = " + param);
                downloadThread(param);
            }
        }
    }
}
