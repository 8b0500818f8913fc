/*
 * Completes a login. On success it fills the session UserInfo from SdkSessionManager.getInstance()
 * with fields of the "data" object, builds a LoginBean, saves the token and account through
 * SpUtils and only then hands the bean to the LoadCallback. Failures give -14 for no response, -11
 * for a success without "data", and -3 with the server message and optional "popupWindow"
 * otherwise.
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

import org.json.JSONObject;

class LoginHandler extends NoopResponseCallback {

        final LoadCallback callback;

        /**
         * The account the login was made with; it is copied into the bean and saved as "mobile",
         * never taken from the response.
         */
        final  String account;

    final  Context context;

        LoginHandler(NetworkManager2 manager, LoadCallback callback,String account,Context context) {
            this.callback = callback;
            this.account = account;
            this.context=context;
        }

        @Override
        public void handleResult(Bundle arguments, JSONObject rootJson) {
            if (rootJson == null) {
                if (callback != null) {
                    callback.onFailure2(-14, "网络连接超时！", "");
                }
                return;
            }

            if (arguments.getInt("code") == 0) {// 成功
                JSONObject dataJson = rootJson.optJSONObject("data");
                if (dataJson == null) {
                    if (callback != null) {
                        callback.onFailure2(-11, "返回数据无效！", "");
                    }
                    return;
                }

                UserInfo ui = SdkSessionManager.getInstance().getUserInfo();
                ui.sid = dataJson.optString("sid");//sid
                // testFlag is refreshed only while the test switch is on, so with it off the
                // earlier value stays.
                if (ui.testEnabled) {
                    /**
                     * “测试”开关打开后，服务器返回的字段
                     */
                    ui.testFlag = dataJson.optString("isTest");// 获取是否测试账号
                }

                ui.uid = dataJson.optString("uid");
                ui.nickName = dataJson.optString("nick_name");
                // Any value other than "0", including the "" that optString returns for a missing
                // field, marks the mobile as bound.
                ui.isBindMobile = !TextUtils.equals(dataJson.optString("isBindMobile"), "0");

                LoginBean bean = new LoginBean();
                bean.setUuid(dataJson.optString("uid"));
                bean.setNickname(dataJson.optString("nick_name"));
                bean.setUsername(dataJson.optString("user_name"));
                bean.setSessionId(dataJson.optString("sid"));
                bean.setTrueNameType(dataJson.optString("trueNameType"));
                bean.setRedPoint(dataJson.optInt("redPoint"));
                bean.setNoticeNum(dataJson.optInt("noticeNum"));
                bean.setVip(dataJson.optInt("vip"));
                bean.setAcc(account);

                // Saving happens before onSuccess2, so code run from the callback finds the new
                // token and account already passed to SpUtils.
                String token = dataJson.optString("token");
                SpUtils.put(context, "token", token);
                SpUtils.put(context, "mobile", account);
                // trueName is true for any non-empty value and trueNameSwitch unless the value is
                // exactly "0"; the optInt flags below are false only for 0 or a missing field.
                bean.setTrueName(!TextUtils.isEmpty(dataJson.optString("trueName")));
                bean.setTrueNameSwitch(!"0".equals(dataJson.optString("trueNameSwitch")));
                bean.setOldUser(dataJson.optInt("isOldUser") != 0);
                bean.setAdult(dataJson.optInt("adult") != 0);
                // The whole response, not just "data", is kept so fields the bean does not model
                // stay reachable.
                bean.setExtension(rootJson.toString());

                ui.loginBean = bean;
                /**
                 * 更新session的同时，保存本地的登录信息列表
                 */
                SpUtils.saveLoginInfos(context, ui.loginInfos);

                // The list is not changed here; its last entry becomes lastLoginInfo, and an empty
                // list leaves lastLoginInfo as it was.
                if (!ui.loginInfos.isEmpty()) {
                    ui.lastLoginInfo = (LoginInfo) ui.loginInfos.get(ui.loginInfos.size() - 1);
                }

                if (callback != null) {
                    callback.onSuccess2(bean);
                }

            } else {
                String msg = arguments.getString("msg", "");
                JSONObject dataJson = rootJson.optJSONObject("data");
                if (dataJson != null && !TextUtils.isEmpty(dataJson.toString())) {
                    String popupWindow = dataJson.optString("popupWindow");
                    if (callback != null) {
                        callback.onFailure2(-3, msg, popupWindow);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure2(-3, msg, "");
                    }
                }

            }
        }
    }
