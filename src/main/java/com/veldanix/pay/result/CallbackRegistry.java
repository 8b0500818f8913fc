package com.veldanix.pay.result;

import com.veldanix.pay.model.bean.SessionState;

/**
 * Static slots hold one callback per kind, so a later set replaces the earlier one for the whole
 * process.
 */
public class CallbackRegistry {
    private static ResultCallback<Void> initCallback;
    private static ResultCallback<String> payCallback;
    private static ResultCallback<SessionState> orderCallback;
    private static ResultCallback<Integer> codeCallback;
    private static ResultCallback<Void> loginCallback;
    private static ResultCallback<Void> logoutCallback;
    private static ResultCallback<Void> exitCallback;

    /**
     * Every getter may return null until its callback is set; callers must check before invoking.
     */
    public static ResultCallback<Void> getExitCallback() {
        return exitCallback;
    }

    /**
     * Only the pay callback has a setter here, so the other getters return null unless assigned
     * elsewhere in this class.
     */
    public static void setPayCallback(ResultCallback<String> payCallback) {
        CallbackRegistry.payCallback = payCallback;
    }

    public static ResultCallback<Void> getLogoutCallback() {
        return logoutCallback;
    }

    public static ResultCallback<Void> getInitCallback() {
        return initCallback;
    }

    public static ResultCallback<String> getPayCallback() {
        return payCallback;
    }

    public static ResultCallback<SessionState> getOrderCallback() {
        return orderCallback;
    }

    public static ResultCallback<Integer> getCodeCallback() {
        return codeCallback;
    }

    public static ResultCallback<Void> getLoginCallback() {
        return loginCallback;
    }

}
