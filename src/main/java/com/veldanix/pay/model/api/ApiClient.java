/*
 * Wraps the SDK's account, identity, SMS and order endpoints behind one lazily created instance
 * reached through getInstance. Each public method builds a JSONObject body and passes it to
 * RequestSender.sendRequest with an endpoint method name. An anonymous ResultCallback then turns
 * the reply into onSuccess or onError on the caller's StatusCallback. Several methods share the
 * UserData returned by PayCentreManager's getBaseInfo. login and signUpByMobile fill its ticket,
 * uid, session state and current login, register clears the ticket, and getOrderInfo sends that
 * ticket back as sid. createWeChatOrder and createPayOrder read its staged payOrder.
 */
package com.veldanix.pay.model.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.veldanix.pay.callback.StatusCallback;
import com.veldanix.pay.config.ConfigStore;
import com.veldanix.pay.log.GameLog;
import com.veldanix.pay.model.bean.PayOrder;
import com.veldanix.pay.model.bean.SessionState;
import com.veldanix.pay.model.bean.UserData;
import com.veldanix.pay.model.centre.PayCentreManager;
import com.veldanix.pay.model.request.RequestSender;
import com.veldanix.pay.model.callback.ResultCallback;
import com.veldanix.pay.model.utils.CryptoUtils;
import com.veldanix.pay.model.utils.SdkUtils;
import com.veldanix.yx.model.login.Base64DecodeInterceptor;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton client for the SDK's account, identity and order endpoints. Every call builds a JSON
 * body, hands it to RequestSender under a method name, and reports through the StatusCallback. A code
 * of 0 in the result bundle means success. Each endpoint has its own negative error code, and -11
 * always means a successful reply with no "data" object.
 */
public class ApiClient {

    /**
     * Parsed once when the class loads and shared as a constant, so callers reuse one plain-text
     * UTF-8 media type instead of parsing the string again.
     */
    public static final MediaType MEDIA_TYPE_TEXT = MediaType.parse("text/plain;charset=utf-8");

    /**
     * Delegates every hostname check to the platform's default verifier, so host matching behaves
     * exactly as it does for a plain HttpsURLConnection.
     */
    class DefaultHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

    /**
     * Initialization-on-demand holder: the JVM creates INSTANCE the first time getInstance touches
     * SingletonHolder, and class initialization is thread-safe, so no explicit locking is needed.
     */
    private static class SingletonHolder {
        static ApiClient INSTANCE = new ApiClient();
    }

    /**
     * Returns the same instance on every call; the private constructor runs at most once per class
     * loader.
     */
    public static ApiClient getInstance() {
        return SingletonHolder.INSTANCE;
    }


    private ApiClient() {
        new Handler(Looper.getMainLooper());

        try {
            final TrustManagerFactory trustManagerFactory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory fall back to the platform's default CA store.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // If the platform yields anything other than exactly one X509TrustManager, this
            // IllegalStateException is not caught below, so it escapes the constructor and the
            // holder's class initialization and makes getInstance fail.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:"
                        + Arrays.toString(trustManagers));
            }
            final X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException | KeyStoreException | KeyManagementException e) {
            // Missing TLS algorithms or key store errors are only printed, so construction still
            // completes in those cases.
            e.printStackTrace();
        }
        new OkHttpClient.Builder()
                .addInterceptor(new Base64DecodeInterceptor())
        .hostnameVerifier(new DefaultHostnameVerifier())
                .build();
    }

    /**
     * 创建微信订单
     */
    public void createWeChatOrder(final Context context, String Channel, final StatusCallback<JSONObject> callback) {
        JSONObject params = new JSONObject();
        try {
            // Requires a payOrder to be staged on the shared UserData first; a null one throws
            // NullPointerException, which the JSONException handler below does not catch.
            PayOrder payOrder = PayCentreManager.getInstance().getBaseInfo().payOrder;
            // Body keys are filled from the PayOrder getters exactly as paired in these lines, and
            // createPayOrder sends the identical pairing, so both methods must change together if
            // the server contract changes.
            params.put("username", payOrder.getProductId());
            params.put("udid", payOrder.getOrderId());
            params.put("price", payOrder.getProductName());
            params.put("payChannel", Channel);
            params.put("serverName", payOrder.getGameUserId());
            params.put("serverId", payOrder.getServerId());
            params.put("roleName", payOrder.getCurrency());
            params.put("roleID", payOrder.getRoleId());
            params.put("roleLevel", payOrder.getAmount());
            params.put("goodsName", payOrder.getExtra());
            params.put("goodsID", payOrder.getNotifyUrl());
            params.put("cpOrder", payOrder.getSign());
            params.put("extends", payOrder.getRemark());
            // Both flags are always sent as the string "1" on this endpoint, whatever the order
            // holds.
            params.put("forReferer", "1");
            params.put("forNewWx", "1");
            // Nothing is returned from the method; the outcome reaches the caller only through
            // callback, from inside this ResultCallback.
            RequestSender.sendRequest(context, "util.order.createOrder", params, new ResultCallback() {
                @Override
                public void onResult(Bundle bundle, JSONObject data) {
                    if (bundle.getInt("code") == 0) {
                        // optJSONObject also returns null when "data" holds a string, number or
                        // array, so those replies take the -11 branch too, not only a missing key.
                        final JSONObject dataObj = data.optJSONObject("data");
                        if (dataObj == null) {
                            if (callback != null) {
                                callback.onError(-11, "dataObj is null", "");
                            }
                        } else {
                            if (callback != null) {
                                callback.onSuccess(dataObj);
                            }
                        }
                    } else {
                        // The server's "msg" is forwarded as is, or an empty string when the
                        // bundle has none; the third argument stays empty because this endpoint
                        // reads no popupWindow.
                        String message = bundle.getString("msg", "");
                        if (callback != null) {
                            callback.onError(-4, message, "");
                        }
                    }
                }
            });
        } catch (JSONException e) {
            // JSONObject.put throws only for a null key or a NaN or infinite number, and such a
            // failure is reported under the same -4 code as a server rejection, so the code alone
            // cannot tell them apart.
            callback.onError(-4, "获取微信订单信息出错。", "");
        }

    }


    public void queryOrder(final Context context, String orderId, final StatusCallback<JSONObject> callback) {
        JSONObject params = new JSONObject();
        try {
            PayCentreManager.getInstance().getBaseInfo();
            // The order id is the only body field; it is sent unchanged.
            params.put("order_id", orderId);
            RequestSender.sendRequest(context, "util.order.queryOrder", params, new ResultCallback() {
                @Override
                public void onResult(Bundle bundle, JSONObject data) {
                    // The "data" object is handed to the caller untouched, exactly as in the
                    // order-creation methods, and both failure paths use -4.
                    if (bundle.getInt("code") == 0) {
                        final JSONObject dataObj = data.optJSONObject("data");
                        if (dataObj == null) {
                            if (callback != null) {
                                callback.onError(-11, "dataObj is null", "");
                            }
                        } else {
                            if (callback != null) {
                                callback.onSuccess(dataObj);
                            }
                        }
                    } else {
                        String message = bundle.getString("msg", "");
                        if (callback != null) {
                            callback.onError(-4, message, "");
                        }
                    }
                }
            });
        } catch (JSONException e) {
            callback.onError(-4, "查询支付结果出错。", "");
        }

    }

    public void verifyIdentity(final Context context, String username, String name, String idNumber, final StatusCallback<Boolean> callback) {
        JSONObject params = new JSONObject();
        try {
            // Submits a real-name identity check and reduces a successful reply to a single
            // Boolean.
            params.put("username", username);
            params.put("realName", name);
            params.put("idCard", idNumber);
            RequestSender.sendRequest(context, "util.consumer.identity", params, new ResultCallback() {
                @Override
                public void onResult(Bundle bundle, JSONObject data) {
                    if (bundle.getInt("code") == 0) {
                        final JSONObject dataObj = data.optJSONObject("data");
                        if (dataObj == null) {
                            if (callback != null) {
                                callback.onError(-11, "dataObj is null", "");
                            }
                        } else {
                            // optString turns a JSON number 1 into "1" as well, so both "1" and 1
                            // give true; a missing key gives "" and therefore false, as do "0" or
                            // "true", so false cannot distinguish a minor from an absent field.
                            final Boolean userInfo = TextUtils.equals(dataObj.optString("adult"), "1");
                            if (callback != null) {
                                callback.onSuccess(userInfo);
                            }
                        }
                    } else {
                        String message = bundle.getString("msg", "");
                        if (callback != null) {
                            // -7 belongs to this endpoint and covers both a server rejection and a
                            // failure while building the body.
                            callback.onError(-7, message, "");
                        }
                    }
                }
            });
        } catch (JSONException e) {
            if (callback != null) {
                callback.onError(-7, "实名认证失败。", "");
            }
        }
    }


    /**
     * 注册
     */
    public synchronized void register(final Context context, String username, String password, final StatusCallback<String> callback) {
        // synchronized locks this instance only while the body is built and handed to
        // RequestSender; the reply is processed in the ResultCallback, which holds no lock of its
        // own.
        JSONObject params = new JSONObject();
        try {
            params.put("username", username);
            // login and updatePassword apply the same CryptoUtils.encryptPassword transformation,
            // so all three send passwords to the server in the same form.
            params.put("passwd", CryptoUtils.encryptPassword(password));
            RequestSender.sendRequest(context, "util.consumer.signup", params, new ResultCallback() {
                @Override
                public void onResult(Bundle bundle, JSONObject data) {
                    if (bundle.getInt("code") == 0) {
                        final JSONObject dataObj = data.optJSONObject("data");
                        if (dataObj == null) {
                            if (callback != null) {
                                callback.onError(-11, "dataObj is null", "");
                            }
                        } else {
                            // Success marks the shared UserData as bound and nulls its ticket, so
                            // getOrderInfo would send no sid until login or signUpByMobile stores
                            // a new ticket.
                            UserData userData = PayCentreManager.getInstance().getBaseInfo();
                            userData.bound = true;
                            userData.ticket = null;
                            if (callback != null) {
                                // The caller receives an empty string; nothing from the returned
                                // "data" object is read.
                                callback.onSuccess("");
                            }
                        }
                    } else {
                        String message = bundle.getString("msg", "");
                        String popupWindow;
                        // popupWindow is read from the top level of the reply, not from "data"; an
                        // empty reply object serializes as "{}", which is not empty, so it still
                        // takes this branch and passes optString's "" on.
                        if (data != null && !TextUtils.isEmpty(data.toString())) {

                            popupWindow = data.optString("popupWindow");
                            GameLog.logError("popupWindow:" + popupWindow);
                            if (callback != null) {
                                callback.onError(-2, message, popupWindow);
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(-2, message, "");
                            }
                        }
                    }
                }
            });
        } catch (JSONException e) {
            if (callback != null) {
                callback.onError(-2, "注册失败", "");
            }
        }
    }


    /**
     * 登录
     */
    public synchronized void login(final Context context, final String path, final String username, final String password, final StatusCallback<SessionState> callback) {
        // path is the endpoint method name supplied by the caller, so one body and one reply
        // handler serve whichever login endpoint is named.
        JSONObject params = new JSONObject();
        try {
            params.put("username", username);
            params.put("passwd", CryptoUtils.encryptPassword(password));
            RequestSender.sendRequest(context, path, params, new ResultCallback() {
                @Override
                public void onResult(Bundle bundle, JSONObject data) {
                    if (bundle.getInt("code") == 0) {
                        final JSONObject dataObj = data.optJSONObject("data");

                        if (dataObj == null) {
                            if (callback != null) {
                                callback.onError(-11, "dataObj is null", "");
                            }
                        } else {
                            // The shared UserData is updated before the callback fires, so code
                            // reacting in onSuccess already sees the new ticket, uid and name.
                            UserData userData = PayCentreManager.getInstance().getBaseInfo();
                            userData.ticket = dataObj.optString("sid");
                            userData.uid = dataObj.optString("uid");
                            userData.userName = dataObj.optString("nick_name");
                            // adult is true unless isBindMobile is exactly "0"; a missing key
                            // yields "" and so sets adult to true.
                            userData.adult = !TextUtils.equals(dataObj.optString("isBindMobile"), "0");
                            // Each setter receives the reply key written beside it, so these
                            // pairings, not the setter names, define what each SessionState field
                            // holds; signUpByMobile uses the same pairings.
                            final SessionState sessionState = new SessionState();
                            sessionState.setNickname(dataObj.optString("uid"));
                            sessionState.setSessionKey(dataObj.optString("nick_name"));
                            sessionState.setToken(dataObj.optString("user_name"));
                            sessionState.setDeviceId(dataObj.optString("sid"));
                            sessionState.setUserId(dataObj.optString("trueNameType"));
                            //是否实名
                            sessionState.setLoggedIn(!TextUtils.isEmpty(dataObj.optString("trueName")));
                            //是否防沉迷 0 关闭 1 开启 默认开启
                            sessionState.setGuest(!"0".equals(dataObj.optString("trueNameSwitch")));
                            //是否老玩家
                            sessionState.setRememberPassword((dataObj.optInt("isOldUser"))!=0);
                            //是否成年人 0 未成年 1 成年
                            sessionState.setAutoLogin((dataObj.optInt("adult"))!=0);
                            // The whole "data" object is stored as its serialized JSON text.
                            sessionState.setLastError(dataObj.toString());
                            userData.sessionState = sessionState;
                            // These clear the two preference values that signUpByMobile writes, so
                            // after an account login both keys hold empty strings.
                            SdkUtils.putPref(context, "token","");
                            SdkUtils.putPref(context, "mobile","");
                            // addAccount receives savedLogins together with the username and
                            // password exactly as the caller passed them.
                            SdkUtils.addAccount(context, userData.savedLogins, username, password);
                            // currentLogin becomes the last entry of savedLogins, and keeps its
                            // previous value when the list is empty.
                            if (!userData.savedLogins.isEmpty()) {
                                userData.currentLogin = userData.savedLogins.get(userData.savedLogins.size() - 1);
                            }
                            if (callback != null) {
                                callback.onSuccess(sessionState);
                            }
                        }
                    } else {
                        String message = bundle.getString("msg", "");
                        String popupWindow = "";
                        if (data != null && !TextUtils.isEmpty(data.toString())) {
                            popupWindow = data.optString("popupWindow");
                            if (callback != null) {
                                // -3 is shared with signUpByMobile's failures, so the code alone
                                // does not reveal which sign-in path failed.
                                callback.onError(-3, message, popupWindow);
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(-3, message, "");
                            }
                        }
                    }
                }
            });
        } catch (JSONException e) {
            if (callback != null) {
                callback.onError(-3, "登录失败。", "");
            }
        }
    }

    public void getPayWay(final Context context, PayOrder payOrder, String isRegYw, final int regTime, final StatusCallback<JSONObject> callback) {
        // The token and extra read from ConfigStore only decide whether the diagnostics below are
        // logged; neither is sent in the request.
        String token = ConfigStore.getInstance().getToken();
        String extra = ConfigStore.getInstance().getExtra();
        JSONObject params = new JSONObject();
        try {
            // getTimestamp must hold JSON object text; any other text makes this constructor throw
            // JSONException, which reports -4 before any request is sent.
            JSONObject json = new JSONObject(payOrder.getTimestamp());
            // optInt gives 0 when payCooperation is missing or not numeric; the value is sent as a
            // string, for example 3 becomes "3" and a missing key becomes "0".
            final int payCooperation = json.optInt("payCooperation");
            if (TextUtils.isEmpty(token)){
                GameLog.logInfo("appid:" + json.optString("appid"));
            }
            if (TextUtils.isEmpty(extra)){
                // Only report whether the key is present, never its value.
                GameLog.logInfo("cpLoginKey:" + (TextUtils.isEmpty(json.optString("cpLoginKey")) ? "empty" : "set"));
            }
            PayCentreManager.getInstance().getBaseInfo();
            params.put("username", payOrder.getProductId());
            params.put("udid", payOrder.getOrderId());
            params.put("price", payOrder.getProductName());
            // regTime goes into the body as a JSON number, while isRegYw is sent as the caller's
            // string.
            params.put("regTime", regTime);
            params.put("isRegYw", isRegYw);
            params.put("payCooperation", payCooperation + "");
            RequestSender.sendRequest(context, "util.order.getPayWay", params, new ResultCallback() {
                @Override
                public void onResult(Bundle bundle, JSONObject data) {
                    if (bundle.getInt("code") == 0) {
                        final JSONObject dataObj = data.optJSONObject("data");
                        if (dataObj == null) {
                            if (callback != null) {
                                callback.onError(-11, "dataObj is null", "");
                            }
                        } else {
                            if (callback != null) {
                                callback.onSuccess(dataObj);
                            }
                        }
                    } else {
                        String message = bundle.getString("msg", "");
                        // Unlike the two order-creation methods, failures here pass the top-level
                        // popupWindow from the reply on to the caller.
                        if (data != null && !TextUtils.isEmpty(data.toString())) {
                            String popupWindow = data.optString("popupWindow");
                            if (callback != null) {
                                callback.onError(-4, message, popupWindow);
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(-4, message, "");
                            }
                        }
                    }
                }
            });
        } catch (JSONException e) {
            if (callback != null) {
                callback.onError(-4, "获取支付方式出错。", "");
            }
        }
    }

    /**
     * 获取轮训接口
     */
    public void getLoginTimeout(final Context context, String username, final StatusCallback<String> callback) {
        // Polls the real-name timing endpoint for the user's login_time_out value.
        JSONObject params = new JSONObject();
        try {
            params.put("username", username);
            RequestSender.sendRequest(context, "sdk.realName.timing", params, new ResultCallback() {
                @Override
                public void onResult(Bundle bundle, JSONObject data) {
                    if (bundle.getInt("code") == 0) {
                        final JSONObject dataObj = data.optJSONObject("data");

                        if (dataObj == null) {
                            if (callback != null) {
                                callback.onError(-11, "dataObj is null", "");
                            }
                        } else {
                            // optString yields "" when login_time_out is absent, so a successful
                            // reply can pass an empty string and store it.
                            final String loginTimeout = dataObj.optString("login_time_out");
                            UserData userData = PayCentreManager.getInstance().getBaseInfo();
                            // The timeout is kept in userData.avatarUrl as well as returned, so
                            // later readers of that field see this value.
                            userData.avatarUrl = loginTimeout;
                            if (callback != null) {
                                callback.onSuccess(loginTimeout);
                            }
                        }
                    } else {
                        String message = bundle.getString("msg", "");
                        if (data != null && !TextUtils.isEmpty(data.toString())) {
                            String popupWindow = data.optString("popupWindow");
                            if (callback != null) {
                                // -13 is used only by this endpoint and covers both server and
                                // body-building failures.
                                callback.onError(-13, message, popupWindow);
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(-13, message, "");
                            }
                        }
                    }
                }
            });
        } catch (JSONException e) {
            if (callback != null) {
                callback.onError(-13, "轮训接口失败。", "");
            }
        }
    }


    /**
     * Signs in or registers with a phone number and SMS code, sending the mobile as both username
     * and mobile. Reply handling follows login, except that it also stores isPhoneReg in
     * userData.phone, writes the token and mobile to preferences instead of clearing them, and
     * saves savedLogins without adding an entry.
     */
    public synchronized void signUpByMobile(final Context context, final String mobile, String code, final StatusCallback<SessionState> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("username", mobile);
            params.put("mobile", mobile);
            params.put("code", code);
            RequestSender.sendRequest(context, "util.consumer.mobileSignup", params, new ResultCallback() {
                @Override
                public void onResult(Bundle bundle, JSONObject data) {
                    if (bundle.getInt("code") == 0) {
                        final JSONObject dataObj = data.optJSONObject("data");

                        if (dataObj == null) {
                            if (callback != null) {
                                callback.onError(-11, "dataObj is null", "");
                            }
                        } else {
                            UserData userData = PayCentreManager.getInstance().getBaseInfo();
                            userData.ticket = dataObj.optString("sid");
                            userData.uid = dataObj.optString("uid");
                            userData.userName = dataObj.optString("nick_name");
                            userData.adult = !TextUtils.equals(dataObj.optString("isBindMobile"), "0");
                            final SessionState sessionState = new SessionState();
                            sessionState.setNickname(dataObj.optString("uid"));
                            sessionState.setSessionKey(dataObj.optString("nick_name"));
                            sessionState.setToken(dataObj.optString("user_name"));
                            sessionState.setDeviceId(dataObj.optString("sid"));
                            sessionState.setUserId(dataObj.optString("trueNameType"));
                            userData.phone = dataObj.optString("isPhoneReg");
                            // A missing token gives optString's "", so the stored token preference
                            // is then overwritten with an empty string.
                            String token = dataObj.optString("token");
                            SdkUtils.putPref(context, "token",token);
                            SdkUtils.putPref(context, "mobile",mobile);
                            //是否实名
                            sessionState.setLoggedIn(!TextUtils.isEmpty(dataObj.optString("trueName")));
                            //是否防沉迷 0 关闭 1 开启 默认开启
                            sessionState.setGuest(!"0".equals(dataObj.optString("trueNameSwitch")));
                            //是否老玩家
                            sessionState.setRememberPassword((dataObj.optInt("isOldUser"))!=0);
                            //是否成年人 0 未成年 1 成年
                            sessionState.setAutoLogin((dataObj.optInt("adult"))!=0);
                            sessionState.setLastError(dataObj.toString());
                            userData.sessionState = sessionState;
                            // savedLogins is persisted as it stands; no entry for this mobile
                            // account is added here before currentLogin is chosen.
                            SdkUtils.saveAccounts(context, userData.savedLogins);
                            if (!userData.savedLogins.isEmpty()) {
                                userData.currentLogin = userData.savedLogins.get(userData.savedLogins.size() - 1);
                            }
                            if (callback != null) {
                                callback.onSuccess(sessionState);
                            }
                        }
                    } else {
                        String message = bundle.getString("msg", "");
                        if (data != null && !TextUtils.isEmpty(data.toString())) {
                            String popupWindow = data.optString("popupWindow");
                            if (callback != null) {
                                callback.onError(-3, message, popupWindow);
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(-3, message, "");
                            }
                        }
                    }
                }
            });
        } catch (JSONException e) {
            if (callback != null) {
                callback.onError(-3, "登录失败。", "");
            }
        }
    }



    /**
     * Binds a phone number to an account using an SMS code. The reply payload is ignored, so a
     * code of 0 succeeds even without a "data" object, and the callback receives null; -9 covers
     * both failure paths.
     */
    public synchronized void bindMobile(final Context context, String account, String phone, String code, final StatusCallback<Void> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("username", account);
            params.put("code", code);
            params.put("mobile", phone);
            RequestSender.sendRequest(context, "util.consumer.bindNumber", params, new ResultCallback() {
                @Override
                public void onResult(Bundle bundle, JSONObject data) {
                    if (bundle.getInt("code") == 0) {
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    } else {
                        String message = bundle.getString("msg", "");
                        if (callback != null) {
                            callback.onError(-9, message, "");
                        }
                    }
                }
            });
        } catch (JSONException e) {
            if (callback != null) {
                callback.onError(-9, "绑定失败。", "");
            }
        }
    }

    /**
     * 更改密码
     */
    public synchronized void updatePassword(final Context context, String account, String newPassword, final StatusCallback<Void> callback) {
        // Like bindMobile, success ignores the reply payload and passes null; -12 covers both
        // failure paths.
        JSONObject params = new JSONObject();
        try {
            params.put("username", account);
            params.put("passwd", CryptoUtils.encryptPassword(newPassword));
            RequestSender.sendRequest(context, "util.consumer.updatePassword", params, new ResultCallback() {
                @Override
                public void onResult(Bundle bundle, JSONObject data) {
                    if (bundle.getInt("code") == 0) {
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    } else {
                        String message = bundle.getString("msg", "");
                        if (callback != null) {
                            callback.onError(-12, message, "");
                        }
                    }
                }
            });
        } catch (JSONException e) {
            if (callback != null) {
                callback.onError(-12, "修改密码失败", "");
            }
        }
    }

    /**
     * 发送短信验证码。
     */
    public void sendSmsCode(final Context context, String phone, final StatusCallback<Integer> callback) {
        JSONObject params = new JSONObject();
        try {
            // Requests an SMS code for the phone number, which is the only body field.
            params.put("mobile", phone);
            RequestSender.sendRequest(context, "util.consumer.smsCode", params, new ResultCallback() {
                @Override
                public void onResult(Bundle bundle, JSONObject data) {
                    if (bundle.getInt("code") == 0) {
                        final JSONObject dataObj = data.optJSONObject("data");
                        if (dataObj == null) {
                            if (callback != null) {
                                callback.onError(-11, "dataObj is null", "");
                            }
                        } else {
                            // optInt returns 0 when deadline is missing or not numeric, so the
                            // caller sees 0 rather than an error.
                            final int deadline = dataObj.optInt("deadline");
                            if (callback != null) {
                                callback.onSuccess(deadline);
                            }
                        }
                    } else {
                        String message = bundle.getString("msg", "");
                        if (callback != null) {
                            callback.onError(-10, message, "");
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                // Unlike the other methods, this one forwards the exception's own text as the
                // message instead of a fixed string.
                callback.onError(-10, e.toString(), "");
            }
        }
    }

    /**
     * 创建订单
     */
    public void createPayOrder(final Context context, String payChannel, final StatusCallback<JSONObject> callback) {
        // Sends the same util.order.createOrder body as createWeChatOrder; only the channel
        // parameter name and the catch message differ.
        JSONObject params = new JSONObject();
        try {
            PayOrder payOrder = PayCentreManager.getInstance().getBaseInfo().payOrder;
            params.put("username", payOrder.getProductId());
            params.put("udid", payOrder.getOrderId());
            params.put("price", payOrder.getProductName());
            params.put("payChannel", payChannel);
            params.put("serverName", payOrder.getGameUserId());
            params.put("serverId", payOrder.getServerId());
            params.put("roleName", payOrder.getCurrency());
            params.put("roleID", payOrder.getRoleId());
            params.put("roleLevel", payOrder.getAmount());
            params.put("goodsName", payOrder.getExtra());
            params.put("goodsID", payOrder.getNotifyUrl());
            params.put("cpOrder", payOrder.getSign());
            params.put("extends", payOrder.getRemark());
            params.put("forReferer", "1");
            params.put("forNewWx", "1");
            RequestSender.sendRequest(context, "util.order.createOrder", params, new ResultCallback() {
                @Override
                public void onResult(Bundle bundle, JSONObject data) {
                    if (bundle.getInt("code") == 0) {
                        final JSONObject dataObj = data.optJSONObject("data");

                        if (dataObj == null) {
                            if (callback != null) {
                                callback.onError(-11, "dataObj is null", "");
                            }
                        } else {

                            if (callback != null) {
                                callback.onSuccess(dataObj);
                            }
                        }
                    } else {
                        String message = bundle.getString("msg", "");
                        if (callback != null) {
                            callback.onError(-4, message, "");
                        }
                    }
                }
            });
        } catch (JSONException e) {
            callback.onError(-4, "获取支付宝订单信息出错。", "");
        }

    }

    /**
     * 获取订单信息
     */
    public void getOrderInfo(final Context context, PayOrder postData, final StatusCallback<JSONObject> callback) {
        JSONObject params = new JSONObject();
        try {
            // Takes the PayOrder as an argument instead of the staged one, and adds udid and sid
            // from the shared UserData.
            UserData userData = PayCentreManager.getInstance().getBaseInfo();
            params.put("username", postData.getProductId());
            params.put("udid", userData.deviceId);
            // sid is the ticket last stored by login or signUpByMobile; after register nulls it,
            // put(name, null) removes the key, so the body carries no sid at all.
            params.put("sid", userData.ticket);
            params.put("goodsName", postData.getExtra());
            params.put("goodsID", postData.getNotifyUrl());
            params.put("role", postData.getRoleId());
            params.put("extends", postData.getRemark());
            RequestSender.sendRequest(context, "util.order.fororder", params, new ResultCallback() {
                @Override
                public void onResult(Bundle bundle, JSONObject data) {
                    if (bundle.getInt("code") == 0) {
                        final JSONObject dataObj = data.optJSONObject("data");
                        if (dataObj == null) {
                            if (callback != null) {
                                callback.onError(-11, "dataObj is null", "");
                            }
                        } else {
                            if (callback != null) {
                                callback.onSuccess(dataObj);
                            }
                        }
                    } else {
                        String message = bundle.getString("msg", "");
                        if (callback != null) {
                            callback.onError(-4, message, "");
                        }
                    }
                }
            });
        } catch (JSONException e) {
            callback.onError(-4, "获取订单信息出错。", "");
        }

    }
}
