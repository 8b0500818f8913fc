/*
 * Negative int constants naming kinds of failure, from initialization and sign-in through payment,
 * binding, expiry and state checks.
 */
package com.veldanix.yx.model.bean;

/**
 * The codes run consecutively from -1 to -15 with no gaps or repeats, so a new code would take -16
 * to stay distinct.
 */
public class ErrorCode {
    //初始化失败
    public static final int INIT_FAIL = -1;
    //注册失败
    public static final int REGISTER_FAIL = -2;
    //登录失败
    public static final int SIGNIN_FAIL = -3;
    //付款失败
    public static final int PAY_FAIL = -4;
    //注销登录失败
    public static final int LOGOUT_FAIL = -5;
    //上传游戏失败
    public static final int UPLOADGAME_FAIL = -6;
    //实名认证失败
    public static final int CERTIFICATION_FAIL = -7;
    //退出登录失败
    public static final int EXIT_FAIL = -8;
    //绑定失败
    public static final int BING_FAIL = -9;
    //获取授权码失败
    public static final int GET_AUTH_FAIL = -10;
    //数据为空
    public static final int DATA_NULL = -11;
    //数据校验不正确
    public static final int RETSET_FAIL = -12;
    //过期
    public static final int TIME_FAIL = -13;
    //对象为Null
    public static final int OBJECT_NULL = -14;
    //检测 sdk 状态错误
    public static final int CHECK_FAIL = -15;


}
