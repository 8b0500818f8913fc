/*
 * Holds fixed names used across the SDK: the shared-preference file names and list keys, host
 * prefixes for the remote services, a bare scheme prefix, and integer codes for plugin kinds.
 * Because every field is a static final primitive or String set from a literal, Java inlines these
 * values into the classes that use them, so a changed value only takes effect once those classes
 * are recompiled.
 */
package com.veldanix.unionSdk.union;

public class UnionConstants {
    /**
     * UnionSDKTools reads and writes all of its booleans and strings in this file, so renaming it
     * leaves earlier stored values unreadable under the new name.
     */
    public static final String SDK_PRES_FILE = "15sdk_preferences";
    public static final String SDK_LOGIN_PRES_FILE = "15sdk_login_preferences";
    public static final String SDK_ORDER_PRES_FILE = "15sdk_order_preferences";
    public static final String QIQU_LOGIN_INFO_LIST = "15sdk_login_info_list";
    public static final String QIQU_ORDER_INFO_LIST = "15sdk_order_info_list";
    /**
     * Each host string has no scheme and ends with a slash; some entries share one host, such as
     * the two login entries and the heartbeat and event entries.
     */
    public static final String CHANNEL_INFO_URL = "bootstrap.gamecenter.example/";
    public static final String LOGIN_SERVICE = "signin.gamecenter.example/";
    public static final String LOGIN_CHANNEL_SERVICE = "signin.gamecenter.example/";
    public static final String HEART_SERVICE = "event.gamecenter.example/";
    public static final String EVENT_SERVICE = "event.gamecenter.example/";
    public static final String ORDER_SERVICE = "order.gamecenter.example/";
    public static final String ORDER_INFO_SERVICE = "serverorder.gamecenter.example/";
    public static final String EXTRA_DATA_SERVICE = "player.gamecenter.example/";
    public static final String ACTIVATE = "activation.gamecenter.example/";
    public static final String CHECKPAY_SERVICE = "querypay.gamecenter.example/";
    public static final String AUTH_URL = "https://";
    /**
     * The plugin kinds are numbered 1 to 6 in order, and each value has to stay distinct from the
     * others.
     */
    public final static int PLUGIN_TYPE_USER = 1;  // 用户信息插件
    public final static int PLUGIN_TYPE_PAY = 2;  // 支付插件
    public final static int PLUGIN_TYPE_PUSH = 3;  // 推送插件
    public final static int PLUGIN_TYPE_SHARE = 4;  // 分享插件
    public final static int PLUGIN_TYPE_ANALYTICS = 5;  // 统计插件
    public final static int PLUGIN_TYPE_DOWNLOAD = 6;  // 下载插件
}
