/*
 * Keeps one static ResultCallback slot per event: init, pay, order, code, login, logout and exit.
 * Code that registers a listener and code that later fires it therefore meet here without passing
 * references. Each setter replaces the slot's previous listener, so only the latest registration
 * is kept.
 */
package com.veldanix.pay.result;

import com.veldanix.pay.model.bean.SessionState;

public class CallbackRegistry {
    /**
     * Every slot starts null, and a getter returns null until its setter has run, so a caller must
     * check before invoking.
     */
    private static ResultCallback<Void> initCallback;
    /**
     * Pay results deliver a String payload.
     */
    private static ResultCallback<String> payCallback;
    /**
     * Order results deliver a SessionState.
     */
    private static ResultCallback<SessionState> orderCallback;
    /**
     * Code results deliver an Integer.
     */
    private static ResultCallback<Integer> codeCallback;
    /**
     * Login, logout and exit, like init, deliver no payload (Void).
     */
    private static ResultCallback<Void> loginCallback;
    private static ResultCallback<Void> logoutCallback;
    private static ResultCallback<Void> exitCallback;

    public static ResultCallback<Void> getExitCallback() {
        return exitCallback;
    }

    /**
     * Passing null empties the slot.
     */
    public static void setPayCallback(ResultCallback<String> payCallback) {
        CallbackRegistry.payCallback = payCallback;
    }

    public static void setInitCallback(ResultCallback<Void> initCallback) {
        CallbackRegistry.initCallback = initCallback;
    }

    public static void setOrderCallback(ResultCallback<SessionState> orderCallback) {
        CallbackRegistry.orderCallback = orderCallback;
    }

    public static void setCodeCallback(ResultCallback<Integer> codeCallback) {
        CallbackRegistry.codeCallback = codeCallback;
    }

    public static void setLoginCallback(ResultCallback<Void> loginCallback) {
        CallbackRegistry.loginCallback = loginCallback;
    }

    public static void setLogoutCallback(ResultCallback<Void> logoutCallback) {
        CallbackRegistry.logoutCallback = logoutCallback;
    }

    public static void setExitCallback(ResultCallback<Void> exitCallback) {
        CallbackRegistry.exitCallback = exitCallback;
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
