/*
 * Processes a mobile-number login response much like the password flow. On code 0 with a data
 * object, it updates the shared UserInfo (including isPhoneReg), builds a LoginBean and passes it
 * to onSuccess2. It persists the server token and the submitted number rather than clearing them,
 * and it saves the existing login history without adding credentials. Failures report -14 for a
 * null body, -11 for missing data and -3 for a non-zero code with any popupWindow text.
 */
package com.veldanix.yx.model.login;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.veldanix.yx.callback.LoadCallback;
import com.veldanix.yx.model.bean.LoginBean;
import com.veldanix.yx.model.bean.LoginInfo;
import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.net.NoopResponseCallback;
import com.veldanix.yx.model.utils.SpUtils;

import java.util.ArrayList;

import org.json.JSONObject;

class MobileLoginCallback extends NoopResponseCallback {
    /**
     * The mobile number that was submitted; it becomes both the bean's acc and the stored mobile
     * preference.
     */
    final String account;
    final Context appContext;
    final LoadCallback callback;

    MobileLoginCallback(NetworkManager networkManager, LoadCallback loadCallback, String str, Context context) {
        this.callback = loadCallback;
        this.account = str;
        this.appContext = context;
    }

    @Override
    public void handleResult(Bundle bundle, JSONObject jsonObject) {
        if (jsonObject == null) {
            LoadCallback loadCallback = this.callback;
            if (loadCallback != null) {
                loadCallback.onFailure2(-14, "网络连接超时！", "");
                return;
            }
            return;
        }
        int code = bundle.getInt("code");
        if (code == 0) {
            JSONObject data = jsonObject.optJSONObject("data");
            if (data == null) {
                LoadCallback loadCallback = this.callback;
                if (loadCallback != null) {
                    loadCallback.onFailure2(-11, "返回数据无效！", "");
                    return;
                }
                return;
            }
            UserInfo userInfo = SdkSessionManager.onInitSuccess().getUserInfo();
            userInfo.sessionId = data.optString("sid");
            // isTest is taken from the response only while UserInfo is in test mode.
            if (userInfo.testMode) {
                userInfo.isTest = data.optString("isTest");
            }
            userInfo.uid = data.optString("uid");
            userInfo.nickname = data.optString("nick_name");
            // Only an exact "0" marks the mobile as unbound; a missing key counts as bound.
            userInfo.bindMobile = !TextUtils.equals(data.optString("isBindMobile"), "0");
            LoginBean loginBean = new LoginBean();
            loginBean.setUuid(data.optString("uid"));
            loginBean.setNickname(data.optString("nick_name"));
            loginBean.setUsername(data.optString("user_name"));
            loginBean.setSessionId(data.optString("sid"));
            loginBean.setTrueNameType(data.optString("trueNameType"));
            loginBean.setRedPoint(data.optInt("redPoint"));
            loginBean.setNoticeNum(data.optInt("noticeNum"));
            // isPhoneReg is kept as the raw string, empty when the key is absent.
            userInfo.isPhoneReg = data.optString("isPhoneReg");
            loginBean.setVip(data.optInt("vip"));
            loginBean.setAcc(this.account);
            // The token (empty if absent) and the account overwrite whatever token and mobile were
            // stored before.
            String token = data.optString("token");
            SpUtils.putString(this.appContext, "token", token);
            SpUtils.putString(this.appContext, "mobile", this.account);
            loginBean.setTrueName(Boolean.valueOf(!TextUtils.isEmpty(data.optString("trueName"))));
            // trueNameSwitch is on for anything except exactly "0", absent keys included.
            loginBean.setTrueNameSwitch(Boolean.valueOf(!"0".equals(data.optString("trueNameSwitch"))));
            loginBean.setOldUser(Boolean.valueOf(data.optInt("isOldUser") != 0));
            loginBean.setAdult(Boolean.valueOf(data.optInt("adult") != 0));
            loginBean.setExtension(jsonObject.toString());
            userInfo.loginBean = loginBean;
            // Saves the current history list as it is; no password is added in this flow.
            SpUtils.saveLoginInfos(this.appContext, userInfo.loginHistory);
            // After saving, the last history entry becomes lastLoginInfo; an empty list keeps the
            // old value.
            if (!userInfo.loginHistory.isEmpty()) {
                ArrayList<LoginInfo> lastHistory = userInfo.loginHistory;
                userInfo.lastLoginInfo = lastHistory.get(lastHistory.size() - 1);
            }
            LoadCallback loadCallback = this.callback;
            if (loadCallback != null) {
                loadCallback.onSuccess2(loginBean);
                return;
            }
            return;
        }
        String msg = bundle.getString("msg", "");
        JSONObject errorData = jsonObject.optJSONObject("data");
        // The popup string is empty when the error data is missing or renders as empty text.
        if (errorData == null || TextUtils.isEmpty(errorData.toString())) {
            LoadCallback loadCallback = this.callback;
            if (loadCallback != null) {
                loadCallback.onFailure2(-3, msg, "");
                return;
            }
            return;
        }
        String popupWindow = errorData.optString("popupWindow");
        LoadCallback loadCallback = this.callback;
        if (loadCallback != null) {
            loadCallback.onFailure2(-3, msg, popupWindow);
        }
    }
}
