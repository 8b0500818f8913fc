/*
 * Reports sessions, login, registration, role, level and purchase events to AppLog and
 * GameReportHelper through one lazily created instance. init must run first. register and signin
 * set the AppLog user id only on success, and signout clears it with null, so later events stay
 * tied to the signed-in account until signout.
 */
package com.veldanix.yx;

import android.content.Context;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;

/**
 *
 * 字节跳动SDK
 */

public class TTManager {

    private static TTManager instance = null;

    public static TTManager getInstance() {

        if (instance == null) {
            instance = new TTManager();
        }

        return instance;
    }


    private TTManager() {

    }

    /**
     * extra is the channel string, which VeldaNixApplication always fills before calling this.
     */
    public void init(Context context, String appid, String extra) {

        InitConfig config = new InitConfig(appid, extra);
        // Applies a fixed configuration: URI config 0, play, A/B and auto start all enabled.
        config.setUriConfig(0);
        config.setEnablePlay(true);
        config.setAbEnable(true);
        config.setAutoStart(true);
        AppLog.init(context, config);

    }
    public void onResume(Context context) {
        AppLog.onResume(context);

    }


    public void onPause(Context context) {

        AppLog.onPause(context);
    }

    public void creatRole(String roleId) {
        GameReportHelper.onEventCreateGameRole(roleId);
    }
    public void levelUp(String level) {
        GameReportHelper.onEventUpdateLevel(Integer.parseInt(level));
    }

    /**
     * Reports one purchase with count 1, currency "RMB" and success set to true. todalMoneys goes
     * in as the final amount argument, so 30 reports an amount of 30 for dCid and dProNameNmae.
     */
    public void pay(int todalMoneys,String dCid,String dProNameNmae,String extra) {
        GameReportHelper.onEventPurchase("pay", dCid, dProNameNmae,
                1, extra, "RMB", true, todalMoneys);
    }


    /**
     * Both branches report the result. Only a success first records mentId as the AppLog user id,
     * so a failure leaves any earlier id in place.
     */
    public void register(String mentId,boolean success) {
        if (success) {
            AppLog.setUserUniqueID(mentId);
            GameReportHelper.onEventRegister("register", success);
        } else {
            GameReportHelper.onEventRegister("register", success);
        }

    }

    public void signin(String mentId, boolean success) {
        if (success) {
            AppLog.setUserUniqueID(mentId);
            GameReportHelper.onEventLogin("login", success);
        } else {
            GameReportHelper.onEventLogin("login", success);
        }

    }

    public void signout() {

        AppLog.setUserUniqueID(null);
    }
}
