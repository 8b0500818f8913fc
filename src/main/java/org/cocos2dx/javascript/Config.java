package org.cocos2dx.javascript;

import android.content.Context;

import com.ixlalia.base.WtFile;
import com.ixlalia.base.WtLog;
import com.ixlalia.hotupdate.WthuActivity;
import com.ixlalia.hotupdate.WthuConfig;
import com.ixlalia.hotupdate.WthuRealTimeListener;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runtime settings of the hot update and of the in-game on-demand downloads (RealTimeVer). init, run by the
 * application before the hot update screen starts, fills them from the config values file
 * (assets/sdk_config.properties), sets up WthuActivity to start AppActivity, and hands the server's versions
 * that WthuActivity reports on to RealTimeVer and to the fields here.
 */
public class Config {
    static JSONObject NewVerJson;
    static JSONObject LocalVerJson;
    static String ClientVer;
    static String ConfigVer;
    static String ClientHost;
    static String ClientDir;
    static String ConfigHost;
    static String ConfigDir;
    static String ResHost;
    static String ResDir;

    public static void init(Context context) {
        Properties p = new Properties();
        try (InputStream in = context.getAssets().open("sdk_config.properties")) {
            p.load(in);
        } catch (Exception e) {
            WtLog.e("Config: read sdk_config.properties error: ", e);
        }
        // One host serves resources, client files and config files; only the three directories
        // differ.
        ResHost = ClientHost = ConfigHost = host(p.getProperty("hotupdate.res.host"));
        ResDir = p.getProperty("hotupdate.res.dir");
        ClientDir = p.getProperty("hotupdate.client.dir");
        ConfigDir = p.getProperty("hotupdate.config.dir");

        WthuConfig cfg = new WthuConfig();
        cfg.TAG = "IxlaLia";
        cfg.VerHost = host(p.getProperty("hotupdate.ver.host"));
        cfg.ResHost = ResHost;
        cfg.ResDir = ResDir;
        cfg.Res = "GameRes";
        cfg.Gid = p.getProperty("hotupdate.gid");
        // An absent test setting becomes "", not null.
        cfg.Test = p.getProperty("hotupdate.test", "");
        cfg.PackVer = p.getProperty("hotupdate.pack.ver");
        // Only "true", in any case, turns on-demand downloads on.
        cfg.RealTimeVer = Boolean.parseBoolean(p.getProperty("hotupdate.realtime.ver"));
        String ignore = p.getProperty("hotupdate.client.ignore");
        if (ignore != null) {
            // The list is split on commas with no trimming, so "a.js, b.js" keeps the space in "
            // b.js".
            cfg.ClientIgnoreFiles = Arrays.asList(ignore.split(","));
        }
        // A value that is not a whole number throws out of init.
        cfg.NotificationId = Integer.parseInt(p.getProperty("hotupdate.notification.id", "0"));
        // Gives 0 when the mipmap is not in the package.
        cfg.IconId = context.getResources().getIdentifier("ixlalia_ic_launcher", "mipmap", context.getPackageName());

        WtFile.init(context);
        // Local versions are loaded before the listeners below can hand over the server's
        // versions.
        RealTimeVer.initLocalVerJson();
        WthuActivity.init(AppActivity.class, cfg);
        // Only the client and config keys are kept; other keys are ignored.
        WthuActivity.setVersionListener((key, ver) -> {
            if ("client".equals(key)) {
                ClientVer = ver;
            } else if ("config".equals(key)) {
                ConfigVer = ver;
            }
        });
        WthuActivity.setRealTimeListener(new WthuRealTimeListener() {
            @Override
            public void onRealTime(String key, boolean realTime) {
                if ("remote".equals(key)) {
                    // A "remote" report clears the remote entries before its flag is set.
                    RealTimeVer.clearNewRemote();
                }
                RealTimeVer.setNewRealTime(key, realTime);
            }

            @Override
            public void onVersion(String group, String key, JSONArray verAndSize) {
                RealTimeVer.setNewRemote(key, verAndSize);
            }

            @Override
            public void onFinish() {
                // Stored once the server's report is over, after the last onVersion.
                RealTimeVer.saveNewVerJson();
            }
        });
    }

    /**
     * A host from the settings stays the placeholder it names, unless the setting sdk.server.base is set
     * (runs and tests): then https://HOST becomes BASE/HOST, which the stand-in server answers.
     */
    static String host(String url) {
        String base = System.getProperty("sdk.server.base");
        // Without the setting, or for an absent key, the value passes through unchanged, null
        // included.
        if (base == null || url == null) {
            return url;
        }
        return base + "/" + url.replaceFirst("^https?://", "");
    }
}
