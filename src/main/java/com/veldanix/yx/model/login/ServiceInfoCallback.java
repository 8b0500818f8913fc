/*
 * Applies a service-info response to a supplied UserInfo. It copies the service QR, WeChat name,
 * registration state and agreement texts, and appends one PayInfo per serviceInfo entry. It also
 * stores the Base64-decoded token and mobile in preferences when they are non-empty. Success calls
 * onSuccess2 with null, missing data reports -11, and a non-zero code reports -1 with any
 * popupWindow text. Unlike the other handlers, it reads the code first and guards a null body in
 * both branches.
 */
package com.veldanix.yx.model.login;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.veldanix.yx.callback.LoadCallback;
import com.veldanix.yx.log.GameLog;
import com.veldanix.yx.model.bean.PayInfo;
import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.net.NoopResponseCallback;
import com.veldanix.yx.model.utils.SpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

class ServiceInfoCallback extends NoopResponseCallback {
    final Context appContext;
    final LoadCallback callback;
    final UserInfo userInfo;

    ServiceInfoCallback(NetworkManager networkManager, UserInfo userInfoBean, Context context, LoadCallback loadCallback) {
        this.userInfo = userInfoBean;
        this.appContext = context;
        this.callback = loadCallback;
    }

    @Override
    public void handleResult(Bundle bundle, JSONObject jsonObject) {
        int code = bundle.getInt("code");
        // The code is logged at error level before any branching.
        GameLog.error("array:" + code);
        if (code == 0) {
            JSONObject data = jsonObject == null ? null : jsonObject.optJSONObject("data");
            if (data == null) {
                GameLog.error("dataObj is null");
                if (this.callback != null) {
                    this.callback.onFailure2(-11, "返回数据无效！", "");
                }
                return;
            }
            JSONArray serviceInfo = data.optJSONArray("serviceInfo");
            this.userInfo.serviceQr = data.optString("serviceQr");
            this.userInfo.wechatName = data.optString("wechatName");
            this.userInfo.stepRegState = data.optInt("stepRegState");
            this.userInfo.userAgreement = data.optString("userAgreement");
            this.userInfo.privacyAgreement = data.optString("privacyAgreement");
            // Note the capitalised ChildrenAgreement key, which differs from the other agreement
            // keys.
            this.userInfo.childrenAgreement = data.optString("ChildrenAgreement");
            GameLog.error("array:" + serviceInfo);
            // Entries are appended without clearing the list, so repeated responses add more
            // items. A missing array adds nothing.
            for (int i = 0; serviceInfo != null && i < serviceInfo.length(); i++) {
                PayInfo payInfo = new PayInfo();
                JSONObject item = serviceInfo.optJSONObject(i);
                // Each entry's name is stored as orderId and its value as productId.
                payInfo.setOrderId(item.optString("name"));
                payInfo.setProductId(item.optString("value"));
                this.userInfo.serviceInfoList.add(payInfo);
            }
            String encodedToken = data.optString("token");
            String encodedMobile = data.optString("code");
            // Flag 0 is Base64's DEFAULT mode, and the bytes become a String in the platform
            // charset. Empty results are skipped below, so previously stored values remain.
            String token = new String(Base64.decode(encodedToken, 0));
            String mobile = new String(Base64.decode(encodedMobile, 0));
            if (!TextUtils.isEmpty(token)) {
                SpUtils.putString(this.appContext, "token", token);
            }
            if (!TextUtils.isEmpty(mobile)) {
                SpUtils.putString(this.appContext, "mobile", mobile);
            }
            LoadCallback loadCallback = this.callback;
            if (loadCallback != null) {
                loadCallback.onSuccess2(null);
                return;
            }
            return;
        }
        String msg = bundle.getString("msg", "");
        // The error branch guards against a null body because the code was read before any body
        // check.
        JSONObject errorData = jsonObject == null ? null : jsonObject.optJSONObject("data");
        if (errorData == null || TextUtils.isEmpty(errorData.toString())) {
            LoadCallback loadCallback = this.callback;
            if (loadCallback != null) {
                // Non-zero codes are reported as -1, with an empty popup string when the error
                // data is absent or empty.
                loadCallback.onFailure2(-1, msg, "");
                return;
            }
            return;
        }
        String popupWindow = errorData.optString("popupWindow");
        LoadCallback loadCallback = this.callback;
        if (loadCallback != null) {
            loadCallback.onFailure2(-1, msg, popupWindow);
        }
    }
}
