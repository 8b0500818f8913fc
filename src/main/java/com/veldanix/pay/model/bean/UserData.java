/*
 * Mutable user data kept in public fields: ids, contact details, real-name and age flags, saved
 * logins, and the current PayOrder and SessionState. Most strings start empty, but ticket, phone,
 * email, userName, falseName, currentLogin, payOrder and sessionState start null.
 */
package com.veldanix.pay.model.bean;

import java.util.ArrayList;

/**
 * 用户信息
 */
public class UserData {

    public String uid = "";
    public String openId="";
    public String ticket=null;
    public String deviceId = "";
    public String channel = "";
    public String language = "";
    public String ipAddress = "";
    public LoginInfo currentLogin = null;
    /**
     * Starts as an empty list, but the field is public, so callers can replace it.
     */
    public ArrayList<LoginInfo> savedLogins = new ArrayList<LoginInfo>();
    public String phone;
    public String email;
    public String userName;
    public boolean realNameVerified;
    public String realName = "";
    public String idNumber = "";

    public boolean adult = false;
    public String avatarUrl = "";
    //绑定
    public boolean bound=false;
    public String gender="";
    //是否开启防沉迷
    public boolean minor=false;

    public String falseName;

    public PayOrder payOrder;
    public SessionState sessionState;



}
