/*
 * Runs at process start as the Application. It stores itself as the static instance, starts the
 * OAID SDK, saves the install channel in AccountStore, then sets up each analytics library only
 * when its config values are present. The TT step can overwrite the saved channel, and TTManager
 * gets that final value. Last, it gives WebCacheManager a context listener built on this
 * Application.
 */
package com.veldanix.yx;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mobads.action.BaiduAction;
import com.bytedance.hume.readapk.HumeSDK;
import com.veldanix.yx.model.account.AccountStore;
import com.veldanix.yx.model.cachewebviewlib.WebCacheHelper;
import com.veldanix.yx.model.cachewebviewlib.WebCacheManager;
import com.veldanix.yx.model.log.GameLog;
import com.veldanix.yx.model.utils.ChannelUtils;
import com.veldanix.yx.model.utils.CommonUtils;

public class VeldaNixApplication extends Application {


    private static VeldaNixApplication instance;

    /**
     * Returns null until onCreate has assigned the instance.
     */
    public static VeldaNixApplication getInstance() {

        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Game15YXSDK.getInstance().initOaidSDK(this, Game15YXSDK.OAID_V_1_0_25);

        String channel = ChannelUtils.getChannel(getApplicationContext());
        Log.e("channel","channel:"+channel);
        AccountStore.getInstance().setExtra(channel);

        // UC is set up only when all three config values are non-empty. When any is missing,
        // UCManager stays uninitialized.
        String uc_app_id = CommonUtils.getConfigValue(this, "uc_aid");
        String uc_app_name = CommonUtils.getConfigValue(this, "uc_gameName");
        String uc_app_channel = CommonUtils.getConfigValue(this,"uc_channel");
        Log.e("isUCChannel","isUCChannel:"+uc_app_id+","+uc_app_name+"，"+uc_app_channel);
        GameLog.error("isUCChannel:"+uc_app_id+","+uc_app_name);
        if (!TextUtils.isEmpty(uc_app_id) && !TextUtils.isEmpty(uc_app_name) && !TextUtils.isEmpty(uc_app_channel)) {
            UCManager.getInstance().init(this, uc_app_id, uc_app_name,uc_app_channel);
        }

        String appid = CommonUtils.getConfigValue(this, "appLog_ttid");
        if (!TextUtils.isEmpty(appid)) {
            // With a TT app id present, the HumeSDK channel replaces the channel saved earlier.
            // When HumeSDK returns empty, "10000" is saved instead.
            String newChannel = HumeSDK.getChannel(this);
            if (TextUtils.isEmpty(newChannel)) {
                AccountStore.getInstance().setExtra("10000");
            } else {
                AccountStore.getInstance().setExtra(newChannel);
            }
            TTManager.getInstance().init(this, appid, AccountStore.getInstance().getExtra());
        }

        String baidu_id = CommonUtils.getConfigValue(this, "baidu_id");
        String baidu_key = CommonUtils.getConfigValue(this, "baidu_key");
        if (!TextUtils.isEmpty(baidu_id) && !TextUtils.isEmpty(baidu_key)) {
            // baidu_id must be numeric: "123" parses to 123. A non-numeric value throws here and
            // ends onCreate before the web cache listener is set.
            long appid_baidu = Long.parseLong(baidu_id);
            Log.e("baidu","baidu:"+baidu_id+","+baidu_key);
            BaiduAction.init(this, appid_baidu, baidu_key);
            BaiduAction.setPrintLog(true);
        }

        // Runs after all SDK setup, so an exception in an earlier step means WebCacheManager never
        // gets its listener.
        WebCacheHelper.WebCacheContextListener webListener = new WebCacheHelper.WebCacheContextListener(this);
        WebCacheManager.getInstance().setContextListener(webListener);

    }
    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
    }
}
