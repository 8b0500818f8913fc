/*
 * Forwards app activation, registration, role creation, level and payment events, and per-Activity
 * page resume and pause, to TurboAgent through one lazily created instance. init builds the
 * TurboConfig from the app id, game name and channel, and must run before the event methods.
 */
package com.veldanix.yx;

import android.app.Activity;
import android.content.Context;

import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;

/**
 *
 * 快手SDK
 */

public class KSManager {

    private static KSManager instance = null;

    public static KSManager getInstance() {

        if (instance == null) {
            instance = new KSManager();
        }

        return instance;
    }


    private KSManager() {

    }


    public void init(Context context, String appid, String gamename, String appchannel) {

        // Debug mode is set to true in every built config.
        TurboAgent.init(TurboConfig.TurboConfigBuilder.create(context)
                .setAppId(appid)
                .setAppName(gamename)
                .setAppChannel(appchannel)
                .setEnableDebug(true)
                .build());

    }

    public void onResume(Activity activity) {
        TurboAgent.onPageResume(activity);
    }


    public void onPause(Activity activity) {
        TurboAgent.onPagePause(activity);
    }

    public void creatRole(String roleInfo) {
        TurboAgent.onGameCreateRole(roleInfo);
    }

    /**
     * "12" reports level 12; a null or non-numeric string throws NumberFormatException.
     */
    public void levelUp(String level) {
        TurboAgent.onGameUpgradeRole(Integer.parseInt(level));
    }

    public void pay(String value) {
        // Double.valueOf turns "6.5" into 6.5; null or non-numeric input throws before anything is
        // reported.
        TurboAgent.onPay(Double.valueOf(value));
    }
    public void register() {
        TurboAgent.onRegister();
    }

    public void onAppActive() {
        TurboAgent.onAppActive();
    }

}
