/*
 * Groups the yx SDK's mutable session state as public fields with no locking, read and written
 * directly by code that gets the object from SdkSessionManager.getSession(). PayActivity, for one,
 * reads currentOrder and sets paying while an order is under way.
 */
package com.veldanix.yx.model.bean;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The yx SDK session: one field for each datum that login, the dialogs, sign-out, pay and upload share.
 */
public class UserInfo {
    // login result
    public String sessionId = "";
    /**
     * loginBean, exitInfo, currentAccount, currentOrder and roleInfo start null and must be set
     * before any code dereferences them, as PayActivity does with currentOrder in onCreate.
     */
    public LoginBean loginBean;
    public String uid = "";
    public String nickName = "";
    public String isTest = "";
    public boolean bindMobile;
    public String phoneReg = "";
    public boolean registered;
    public ExitInfo exitInfo;
    public String loginTimeOut = "";
    public String loginState = "";
    public boolean realNameChecked;
    public String pendingToken = "";
    public String pendingMobile = "";
    /**
     * Unlike most String fields here, imei starts null rather than "".
     */
    public String imei;

    // saved accounts
    public ArrayList<LoginInfo> accountList = new ArrayList<>();
    public LoginInfo currentAccount;

    // channel flags (config)
    public boolean touTiaoChannel;
    public boolean ucChannel;
    public boolean ksChannel;
    public boolean baiduChannel;
    public String channelUid = "";

    // bootstrap
    public String serviceQr = "";
    public String wechatName = "";
    public int stepRegState;
    public String userAgreement = "";
    public String privacyAgreement = "";
    public String childrenAgreement = "";
    /**
     * serviceInfoList, like accountList, starts as an empty list rather than null.
     */
    public ArrayList<PayInfo> serviceInfoList = new ArrayList<>();

    // game data
    public OrderInfo currentOrder;
    public JSONObject roleInfo;

    // passed between the dialogs
    public String account = "";
    public String password = "";
    public String authCode = "";
    public String resetPhone = "";
    public String prefillAccount = "";
    public boolean fromFloat;
    public String pendingTip;
    public String realNameState = "";
    public String ext;

    // pay screens
    public boolean paying;
    public boolean needSyncOrder;
    public int money;
    public String goodsId;
    public String goodsName;
    public int reportState;
}
