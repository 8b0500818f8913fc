/*
 * Holds the game's result listeners in static fields, one slot per operation, so every class in
 * the process reads and writes the same set. Each slot starts null and a setter simply replaces
 * whatever was there. VeldanixBridge reads these slots to report failures, skipping the report for
 * most operations when the slot is null, and fills the switch slot with a no-op listener when a
 * switch succeeds without one.
 */
package com.veldanix.unionSdk.union.callback;

import com.veldanix.unionSdk.union.token.UnionToken;

public class UnionCallBackManager {
    private static UnionApiCallback<Void> mInitCallback;
    private static UnionApiCallback<String> mPayCallback;
    /**
     * Sign-in delivers a UnionToken and pay a String; the other operations carry no data.
     */
    private static UnionApiCallback<UnionToken> mSignInCallback;
    private static UnionApiCallback<Void> mSignOutCallback;
    private static UnionApiCallback<Void> mCertificationCallback;
    private static UnionApiCallback<Void> mUploadGameCallback;
    private static UnionApiCallback<Void> mExitCallback;
    private static UnionApiCallback<Void> mSwitchCallback;

    public static UnionApiCallback<Void> getCertificationCallback() {
        return mCertificationCallback;
    }

    public static UnionApiCallback<Void> getExitCallback() {
        return mExitCallback;
    }

    public static UnionApiCallback<Void> getInitCallback() {
        return mInitCallback;
    }

    public static UnionApiCallback<String> getPayCallback() {
        return mPayCallback;
    }

    public static UnionApiCallback<UnionToken> getSignInCallback() {
        return mSignInCallback;
    }

    public static UnionApiCallback<Void> getSignOutCallback() {
        return mSignOutCallback;
    }

    public static UnionApiCallback<Void> getSwitchCallback() {
        return mSwitchCallback;
    }

    public static UnionApiCallback<Void> getUploadGameCallback() {
        return mUploadGameCallback;
    }

    public static void setCertificationCallback(UnionApiCallback<Void> certificationCallback) {
        mCertificationCallback = certificationCallback;
    }

    public static void setExitCallback(UnionApiCallback<Void> exitCallback) {
        mExitCallback = exitCallback;
    }

    public static void setInitCallback(UnionApiCallback<Void> initCallback) {
        UnionCallBackManager.mInitCallback = initCallback;
    }

    public static void setPayCallback(UnionApiCallback<String> payCallback) {
        mPayCallback = payCallback;
    }

    public static void setSignInCallback(UnionApiCallback<UnionToken> signInCallback) {
        mSignInCallback = signInCallback;
    }

    public static void setSignOutCallback(UnionApiCallback<Void> signOutCallback) {
        UnionCallBackManager.mSignOutCallback = signOutCallback;
    }


    /**
     * VeldanixBridge also calls this on switch success, but only when the slot is still null.
     */
    public static void setSwitchCallback(UnionApiCallback<Void> switchCallback) {
        UnionCallBackManager.mSwitchCallback = switchCallback;
    }

    public static void setUploadGameCallback(UnionApiCallback<Void> uploadGameCallback) {
        mUploadGameCallback = uploadGameCallback;
    }


    }
