package com.veldanix.pay.model.bean;

/**
 * 用于游戏上传的常量
 */
public class UploadGameBean {
    /**
     * 用户创建角色
     */
    public static final String TYPE_CREATE_ROLE="1";
    /**
     * 用户登录游戏
     */
    public static final String TYPE_ENTER_GAME="2";

    /**
     * 用户升级
     */
    public static final String TYPE_LEVEL_UP="3";
    /**
     * 用户退出游戏
     */
    public static final String TYPE_EXIT_GAME="4";
}
