/*
 * Sends launch, exit, registration, role creation, level and payment events to GismSDK through one
 * lazily created instance. init builds a GismConfig from the Application and its id, name and
 * channel. register, creatRole, levelUp and pay each build one event with GismEventBuilder and
 * pass it to GismSDK.onEvent. onLaunchApp and exitApp call GismSDK directly.
 */
package com.veldanix.yx;

import android.app.Application;

import com.gism.sdk.GismConfig;
import com.gism.sdk.GismEventBuilder;
import com.gism.sdk.GismSDK;

/**
 *
 * UCSDK
 */

public class UCManager {

    private static UCManager instance = null;

    public static UCManager getInstance() {

        if (instance == null) {
            instance = new UCManager();
        }

        return instance;
    }


    private UCManager() {

    }

    public void init(Application application,String appID,String appName,String appChannel) {
        GismConfig.ConfigBuilder configBuilder = GismConfig.newBuilder(application)
                .appID(appID)
                .appName(appName)
                .appChannel(appChannel);
        GismSDK.init(configBuilder.build());
    }
    public void onLaunchApp() {
        GismSDK.onLaunchApp();
    }

    public void register(boolean success) {

        GismEventBuilder.OnRegisterEventBuilder builder =
                GismEventBuilder.onRegisterEvent();
        // The registration type is always "account"; only the success flag varies between calls.
        builder.registerType("account");
        builder.isRegisterSuccess(success);
        GismSDK.onEvent(builder.build());
    }
    public void creatRole() {
        GismEventBuilder.OnRoleEVentEventBuilder builder =
                GismEventBuilder.onRoleEVent();

        // The role event is sent with no fields set on the builder.
        GismSDK.onEvent(builder.build());
    }

    public void levelUp(String level) {
        GismEventBuilder.OnUpgradeEventBuilder builder =
                GismEventBuilder.onUpgradeEvent();
        // "15" sends level 15; a non-numeric string throws before any event is built.
        builder.level(Integer.parseInt(level));
        GismSDK.onEvent(builder.build());
    }

    public void pay(String orderCount,boolean success) {
        GismEventBuilder.OnPayEventBuilder builder =
                GismEventBuilder.onPayEvent();
        // orderCount is parsed as the float amount, so "6" becomes 6.0. A null or non-numeric
        // value throws before the event is sent.
        float  total=Float.parseFloat(orderCount);
        builder.payAmount(total);
        builder.isPaySuccess(success);

        GismSDK.onEvent(builder.build());
    }

    public void exitApp() {
        GismSDK.onExitApp();
    }

}
