/*
 * Holds one process-wide listener per SDK operation in static fields, so code that starts an
 * operation and code that finishes it can meet without passing the listener along. Callers
 * register with a setter, and the finishing code fetches the listener with the matching getter.
 * Each slot starts as null and stays null until it is set, so readers must handle that case.
 * Registering again replaces the earlier listener.
 */
package com.veldanix.yx.model.callback;

import com.veldanix.yx.model.bean.LoginBean;

/**
 * sdk回调类
 */
public class VeldanixCallBackManager {
    /**
     * Static, so it outlives any single activity, and the last setter call wins.
     */
    private static VeldanixApiCallback<Void> mExitCallback = null;

    public static VeldanixApiCallback<Void> getExitCallback() {
        return mExitCallback;
    }

    /**
     * Passing null clears the slot again.
     */
    public static void setExitCallback(final VeldanixApiCallback<Void> callback) {
        mExitCallback = callback;
    }

    private static VeldanixApiCallback<Void> mCertificationCallback = null;

    public static VeldanixApiCallback<Void> getCertificationCallback() {
        return mCertificationCallback;
    }

    public static void setCertificationCallback(final VeldanixApiCallback<Void> callback) {
        mCertificationCallback = callback;
    }

    private static VeldanixApiCallback<Void> mSwitchCallback = null;

    public static VeldanixApiCallback<Void> getSwitchCallback() {
        return mSwitchCallback;
    }

    public static void setSwitchCallback(final VeldanixApiCallback<Void> callback) {
        mSwitchCallback = callback;
    }

    private static VeldanixApiCallback<Void> mUploadGameCallback = null;

    public static VeldanixApiCallback<Void> getUploadGameCallback() {
        return mUploadGameCallback;
    }

    public static void setUploadGameCallback(final VeldanixApiCallback<Void> callback) {
        mUploadGameCallback = callback;
    }

    private static VeldanixApiCallback<Void> mInitCallback = null;

    public static VeldanixApiCallback<Void> getInitCallback() {
        return mInitCallback;
    }

    public static void setInitCallback(final VeldanixApiCallback<Void> callback) {
        mInitCallback = callback;
    }

    /**
     * Unlike the Void slots, payment reports a String result to onSuccess.
     */
    private static VeldanixApiCallback<String> mPayCallback = null;

    public static VeldanixApiCallback<String> getPayCallback() {
        return mPayCallback;
    }

    public static void setPayCallback(final VeldanixApiCallback<String> callback) {
        mPayCallback = callback;
    }

    /**
     * Sign-in hands the logged-in account data to onSuccess as a LoginBean.
     */
    private static VeldanixApiCallback<LoginBean> mSignInCallback = null;

    public static VeldanixApiCallback<LoginBean> getSignInCallback() {
        return mSignInCallback;
    }

    public static void setSignInCallback(final VeldanixApiCallback<LoginBean> callback) {
        mSignInCallback = callback;
    }

    private static VeldanixApiCallback<Void> mSignOutCallback = null;

    public static VeldanixApiCallback<Void> getSignOutCallback() {
        return mSignOutCallback;
    }

    public static void setSignOutCallback(final VeldanixApiCallback<Void> callback) {
        mSignOutCallback = callback;
    }




}
