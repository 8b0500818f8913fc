/*
 * Lazily created singleton that forwards every call to the UnionCore singleton, either returning a
 * core value or passing a result notice on to it. No logic or state of its own sits between the
 * caller and the core.
 */
package com.veldanix.unionSdk.union;

import android.os.Bundle;

import com.veldanix.unionSdk.union.callback.UnionApiCallback;
import com.veldanix.unionSdk.union.param.SDKParams;
import com.veldanix.unionSdk.union.token.UnionToken;

import org.json.JSONObject;

public class UnionImpl {
    private static UnionImpl instance;
    /**
     * Fetched once, when the first instance is built, and reused by every later forwarding call.
     */
    private UnionCore sdk = UnionCore.getInstance();

    private UnionImpl() {
    }

    public static UnionImpl getInstance() {
        // The instance is created on the first call and the same object is returned after that.
        if (instance == null) {
            instance = new UnionImpl();
        }
        return instance;
    }

    public Bundle getMetaData() {
        return sdk.getMetaBundle();
    }

    public JSONObject getInitData() {
        return sdk.getInitResult();
    }

    public SDKParams getSDKParams() {
        return sdk.getSdkParams();
    }

    public void onFailed(UnionApiCallback callback, int errorCode, String errorInfo) {
        sdk.callbackFailure(callback, errorCode, errorInfo);
    }

    public void onPaySuccess(int orderStatus) {
        sdk.notifyPaySuccess(orderStatus);
    }

    public void onSignOut() {
        sdk.onSignOutComplete();
    }

    public void onInitSuccess() {
        sdk.onInitComplete();
    }

    public void onSwichSucc() {
        sdk.onSwitchAccount();
    }

    public void onExit() {
        sdk.notifyExit();
    }

    public void onIDVerification() {
        sdk.notifyCertificationSuccess();
    }

    public void showToast(String msg) {
        sdk.showToast(msg);
    }

    public void setSignInResult(String result) {
        // The result string is passed on unchanged to the core's loginWithYsdkData.
        sdk.loginWithYsdkData(result);
    }

    public String getUserID() {
        return sdk.getUserId();
    }

    public String getSDKUserID() {
        return sdk.getSdkUserId();
    }

    /**
     * Despite its name, this method returns the core's extra-info value.
     */
    public String getOrderID() {
        return sdk.getExtraInfo();
    }

    public UnionToken getSDKToken() {
        return sdk.getUnionToken();
    }

    public void onSignInOther() {
        // Sign-in by another party is reported to the core as a request to retry after a delay.
        sdk.retryAfterDelay();
    }
}
