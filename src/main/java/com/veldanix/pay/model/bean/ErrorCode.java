/*
 * Integer codes for failed operations. Each is a distinct negative value from -1 to -13, so a
 * caller can tell them apart with a plain equality check.
 */
package com.veldanix.pay.model.bean;

/**
 * 错误码
 */
public class ErrorCode {

    /**
     * SDK初始化失败
     */
    public static final int INIT_FAIL = -1;
    /**
     * 注册失败
     */
    public static final int REGISTER_FAIL = -2;
    /**
     * 登录失败
     */
    public static final int SIGNIN_FAIL = -3;
    /**
     * 支付失败
     */
    public static final int PAY_FAIL = -4;
    /**
     * 注销失败
     */
    public static final int LOGOUT_FAIL = -5;
    /**
     * 上传游戏失败
     */
    public static final int UPLOADGAME_FAIL = -6;
    /**
     * 身份证校验失败
     */
    public static final int CERTIFICATION_FAIL = -7;

    /**
     * From here on the codes carry no Javadoc, so only the constant names describe them.
     */
    public static final int EXIT_FAIL = -8;

    public static final int BING_FAIL = -9;
    public static final int GET_AUTH_FAIL = -10;
    public static final int DATA_NULL = -11;
    public static final int RETSET_FAIL = -12;
    //获取时间失败
    public static final int TIME_FAIL = -13;

}
