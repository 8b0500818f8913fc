/*
 * Wraps a remote JSON API for start-up, channel activation, accounts, phone binding, real-name
 * checks, role reporting, orders and gifts behind one shared instance. Each public method builds a
 * JSONObject request and hands it to ApiClient.sendRequest under a dotted method name. It then
 * reacts in an anonymous NoopResponseCallback whose handleResult reads the status code from a
 * Bundle and the reply from a JSONObject. Successful replies update the shared UserInfo session
 * from SdkSessionManager and values persisted through CommonUtils, then reach the caller's
 * ResultCallback through onSuccess; failures go to onError with a negative code, a message and an
 * optional popup text. The login methods fill session.loginBean, which the gift methods later
 * read, and createAlipayOrder, createWechatOrder and createQrCodeOrder expect session.currentOrder
 * to be set beforehand.
 */
package com.veldanix.yx.model.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.veldanix.yx.model.account.AccountStore;
import com.veldanix.yx.model.bean.DeviceInfo;
import com.veldanix.yx.model.bean.ExitInfo;
import com.veldanix.yx.model.bean.LoginBean;
import com.veldanix.yx.model.bean.OrderInfo;
import com.veldanix.yx.model.bean.PayInfo;
import com.veldanix.yx.model.bean.UploadGameBean;
import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.callback2.ResultCallback;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.log.GameLog;
import com.veldanix.yx.model.net.ApiClient;
import com.veldanix.yx.model.net.NoopResponseCallback;
import com.veldanix.yx.model.utils.CommonUtils;
import com.veldanix.yx.model.utils.PasswordCipher;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handlers from signUp onward share one ladder: a null reply object is reported as -14 with a
 * fixed message, and a Bundle code of 0 means success. Where a method needs the reply's "data"
 * object, its absence is reported as -11. Other failures use a per-method code: -1 start-up, -2
 * sign-up, -3 logins, -4 pay ways, orders and gifts, -6 role log, -7 real name, -9 phone binding
 * and unbinding, -10 SMS sending, -12 password change, -13 real-name timeout, -15 SMS check.
 * Bundle.getInt returns 0 for a missing "code" key, so a reply without one takes the success
 * branch. Methods marked synchronized hold this instance's lock only while building and
 * dispatching a request; each handleResult belongs to its own anonymous class and does not take
 * that lock.
 */
public class NetworkManager2 {
    /**
     * Media type for UTF-8 plain-text bodies, parsed once when the class is loaded and shared as a
     * public constant.
     */
    public final static MediaType TEXT_MEDIA_TYPE = MediaType.parse("text/plain;charset=utf-8");

    /**
     * OkHttp client built once in the constructor with Base64DecodeInterceptor added, so every
     * call made through this client passes that interceptor.
     */
    private OkHttpClient client;
    private Handler handler = new Handler(Looper.getMainLooper());
    private String tag = "NetworkManager";

    /**
     * Private, so instances come from the holder classes below. It looks up the platform's default
     * X509 trust manager and initialises a TLS SSLContext with it before building the OkHttp
     * client.
     */
    private NetworkManager2() {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore makes the factory use the system's default trusted
            // certificates instead of a custom store.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // Exactly one X509TrustManager is required. IllegalStateException is unchecked and not
            // in the catch list below, so it escapes the constructor. Because the constructor runs
            // inside SingletonHolder's static initialiser, getInstance would then fail with
            // ExceptionInInitializerError.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:"
                        + Arrays.toString(trustManagers));
            }
            X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException | KeyStoreException | KeyManagementException e) {
            // The three checked setup exceptions are only printed; construction continues and the
            // client below is still built.
            e.printStackTrace();
        }

        // Built after the TLS block whatever its outcome, so a caught setup exception still leaves
        // the instance with a client.
        client = new OkHttpClient.Builder().addInterceptor(new Base64DecodeInterceptor()).build();
    }

    /**
     * Returns the one instance created lazily by SingletonHolder. The holder class is initialised
     * on the first call, and the JVM's class initialisation runs that creation once even when
     * several threads make their first call together.
     */
    public static NetworkManager2 getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Reports an event ID to "util.event.eventLog". The request body carries only "event_id";
     * there is no callback, so the caller learns nothing of the outcome.
     */
    synchronized public void sendEventLog(Context context, String eventID) {
        JSONObject json = new JSONObject();
        try {
            UserInfo session = SdkSessionManager.getInstance().getSession();
            DeviceInfo dev = DeviceInfo.getInstance();
            String decryptChannel = dev.getDecryptChannel();
            String nonEncryptChannel = dev.getUnDecryptChannel();
            String androidVersion = dev.getAndroidVersion();
            String manufacturer = dev.getManufacturer();
            String phoneModel = dev.getPhoneModel();
            String extra = AccountStore.getInstance().getExtra();
            String oldChannel = dev.getOldChannel();

            json.put("event_id", eventID);

            ApiClient.sendRequest(context, "util.event.eventLog", json, new NoopResponseCallback() {
                @Override
                public void handleResult(android.os.Bundle bundle, JSONObject data) {
                    // A non-zero code is logged with the server message, and success is silent.
                    // Since Bundle.getInt defaults to 0, a reply without "code" is also silent.
                    if (bundle.getInt("code") != 0) {
                        GameLog.error(bundle.getString("msg", ""));
                    }
                }
            });
        } catch (JSONException e) {
            // A JSON build failure is only logged and printed, and the request is then never sent.
            GameLog.error("eventLog#exception: msg = " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Start-up request to "util.app.bootstrap" carrying channel and device details from
     * DeviceInfo. On success it copies the service QR, agreement texts and service entries into
     * the shared session, persists a decoded token and mobile, then calls onSuccess(null).
     */
    synchronized public void initSdk(Context context, ResultCallback<Void> callback) {
        JSONObject json = new JSONObject();
        try {
            UserInfo session = SdkSessionManager.getInstance().getSession();
            DeviceInfo dev = DeviceInfo.getInstance();
            String decryptChannel = dev.getDecryptChannel();
            String nonEncryptChannel = dev.getUnDecryptChannel();
            String androidVersion = dev.getAndroidVersion();
            String manufacturer = dev.getManufacturer();
            String phoneModel = dev.getPhoneModel();
            String extra = AccountStore.getInstance().getExtra();
            String oldChannel = dev.getOldChannel();

            // Only decryptChannel is replaced by "" when null. JSONObject.put with a null value
            // removes the key, so each of the other fields is left out of the body when its getter
            // returns null.
            json.put("decryptChannel", decryptChannel == null ? "" : decryptChannel);
            json.put("unDecryptChannel", nonEncryptChannel);
            json.put("androidVersion", androidVersion);
            json.put("manufacturer", manufacturer);
            json.put("phoneModel", phoneModel);
            json.put("oldChannel", oldChannel);

            ApiClient.sendRequest(context, "util.app.bootstrap", json, new NoopResponseCallback() {
                @Override
                public void handleResult(android.os.Bundle bundle, JSONObject data) {
                    // The code is read and logged on every reply, success included, before the
                    // branch below.
                    int resultCode = bundle.getInt("code");
                    GameLog.error("array:" + resultCode);
                    if (resultCode == 0) {
                        // optJSONObject returns null when "data" is missing or is not an object;
                        // that case goes to onError with -11 and leaves the session untouched.
                        JSONObject dataObj = data.optJSONObject("data");
                        if (dataObj == null) {
                            GameLog.error("dataObj is null");
                            if (callback != null) {
                                callback.onError(-11, "返回数据无效！", "");
                            }
                        } else {
                            //入库列表数据
                            JSONArray array = dataObj.optJSONArray("serviceInfo");
                            // optString yields "" and optInt yields 0 for missing keys, so a
                            // sparse reply blanks these session fields instead of keeping earlier
                            // values. Keys are matched exactly as written, including the capital C
                            // in "ChildrenAgreement".
                            session.serviceQr = dataObj.optString("serviceQr");
                            session.wechatName = dataObj.optString("wechatName");
                            session.stepRegState = dataObj.optInt("stepRegState");
                            session.userAgreement = dataObj.optString("userAgreement");
                            session.privacyAgreement = dataObj.optString("privacyAgreement");
                            session.childrenAgreement = dataObj.optString("ChildrenAgreement");
                            GameLog.error("array:" + array);
                            // optJSONArray returns null when "serviceInfo" is missing or not an
                            // array. In that case the list is treated as empty.
                            int j = array == null ? 0 : array.length();
                            // Entries are appended to session.serviceInfoList without clearing it
                            // first, so each successful start-up adds another full copy of the
                            // list. Example: two start-ups that each return three serviceInfo
                            // entries leave six entries in the list.
                            for (int i = 0; i < j; i++) {
                                PayInfo info = new PayInfo();
                                JSONObject jsonObject = array.optJSONObject(i);
                                String name = jsonObject.optString("name");
                                // The entry's name is stored through setOrderId and its value
                                // through setProductId, so readers of serviceInfoList must look in
                                // those two fields of each PayInfo.
                                info.setOrderId(name);   //名称
                                String value = jsonObject.optString("value");
                                info.setProductId(value);
                                session.serviceInfoList.add(info);
                            }


                            // Both values arrive Base64 encoded. A missing key gives "", which
                            // decodes to an empty byte array and then an empty string, so nothing
                            // is saved and the earlier stored value stays. The values must be
                            // valid Base64, since Base64.decode throws IllegalArgumentException on
                            // malformed input.
                            String token = dataObj.optString("token");
                            String mobile = dataObj.optString("code");
                            // new String without a charset uses the platform default charset,
                            // which is UTF-8 on Android.
                            String tokenDecode = new String(Base64.decode(token, Base64.DEFAULT));
                            String mobileDecode = new String(Base64.decode(mobile, Base64.DEFAULT));
                            if (!TextUtils.isEmpty(tokenDecode)){
                                CommonUtils.saveString(context, "token", tokenDecode);
                            }
                            if (!TextUtils.isEmpty(mobileDecode)){
                                CommonUtils.saveString(context, "mobile", mobileDecode);
                            }
                            // onSuccess is reached only when "data" is present. A null dataObj is
                            // logged and reported to the caller through onError.
                            if (callback != null) {
                                callback.onSuccess(null);
                            }
                        }
                    } else {
                        // The failure message comes from the Bundle and an optional "popupWindow"
                        // text from the reply's data object. The reply is null-checked here, so
                        // both a null reply and a reply without data reach onError with -1 and an
                        // empty popup text.
                        String msg = bundle.getString("msg", "");
                        JSONObject dataObj = data == null ? null : data.optJSONObject("data");
                        if (dataObj != null && !TextUtils.isEmpty(dataObj.toString())) {
                            String popupWindow = dataObj.optString("popupWindow");
                            if (callback != null){
                                callback.onError(-1, msg, popupWindow);
                            }
                        } else {
                            if (callback != null){
                                callback.onError(-1, msg, "");
                            }
                        }
                    }
                }
            });
        } catch (JSONException e) {
            // A JSON build failure means the request is never sent; the caller still gets onError
            // with -1 and the exception text.
            GameLog.error("initSDK#exception: msg = " + e.toString());
            if (callback != null){
                callback.onError(-1, e.toString(), "");
            }
            e.printStackTrace();
        }
    }

    /**
     * Channel activation request to "util.app.activation" with the same body as initSdk. It takes
     * no callback; its only lasting outcome is the stored boolean "isChannelActivate".
     */
    synchronized public void activate(Context context) {
        JSONObject json = new JSONObject();
        try {
            UserInfo session = SdkSessionManager.getInstance().getSession();
            DeviceInfo dev = DeviceInfo.getInstance();
            String decryptChannel = dev.getDecryptChannel();
            String nonEncryptChannel = dev.getUnDecryptChannel();
            String androidVersion = dev.getAndroidVersion();
            String manufacturer = dev.getManufacturer();
            String phoneModel = dev.getPhoneModel();
            String extra = AccountStore.getInstance().getExtra();
            String oldChannel = dev.getOldChannel();

            json.put("decryptChannel", decryptChannel == null ? "" : decryptChannel);
            json.put("unDecryptChannel", nonEncryptChannel);
            json.put("androidVersion", androidVersion);
            json.put("manufacturer", manufacturer);
            json.put("phoneModel", phoneModel);
            json.put("oldChannel", oldChannel);

            ApiClient.sendRequest(context, "util.app.activation", json, new NoopResponseCallback() {
                @Override
                public void handleResult(android.os.Bundle bundle, JSONObject data) {
                    int resultCode = bundle.getInt("code");
                    // The result is recorded only while CommonUtils.getAccountList reports no
                    // saved accounts for the session's activity; once any account is saved, the
                    // reply is ignored and the flag stays as it was.
                    if (CommonUtils.getAccountList(SdkSessionManager.getInstance().getActivity()).size() == 0) {
                        if (resultCode == 0) {
                            JSONObject dataObj = data.optJSONObject("data");
                            if (dataObj == null) {
                                GameLog.error("dataObj is null");

                            } else {
                                String acc = data.optString("username");
                                // optString never returns null, so this branch runs whenever the
                                // reply holds a "data" object, and the flag becomes true. A reply
                                // with code 0 but no data object only logs and leaves the flag as
                                // it was.
                                if (acc != null) {
                                    CommonUtils.saveBoolean(context, "isChannelActivate", true);

                                }
                            }
                        } else {
                            String msg = bundle.getString("msg", "");
                            GameLog.error(msg);
                            // Any non-zero code clears the flag after logging the server message.
                            CommonUtils.saveBoolean(context, "isChannelActivate", false);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            GameLog.error("initSDK#exception: msg = " + e.toString());
            // A JSON build failure also clears the flag; the request is not sent, so the stored
            // state reads as not activated.
            CommonUtils.saveBoolean(context, "isChannelActivate", false);
            e.printStackTrace();
        }
    }

    /**
     * Registers an account through "util.consumer.signup" with the password passed through
     * PasswordCipher.encrypt. Success marks the session as registered and blanks sessionId; the
     * caller's onSuccess receives an empty string rather than any value from the reply.
     */
    synchronized public void signUp(Context context, final String account, final String password, final ResultCallback<String> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("username", account);
            json.put("passwd", PasswordCipher.encrypt(password));
            ApiClient.sendRequest(context, "util.consumer.signup", json, new NoopResponseCallback() {
                @Override
                public void handleResult(android.os.Bundle bundle, JSONObject data) {
                    if (data == null) {
                        if (callback != null){
                            callback.onError(-14, "网络连接超时！", "");
                        }
                    }
                    else if (bundle.getInt("code") == 0) {
                        JSONObject dataObj = data.optJSONObject("data");
                        if (dataObj == null) {
                            if (callback != null){
                                callback.onError(-11, "返回数据无效！", "");
                            }
                        } else {
                            UserInfo session = SdkSessionManager.getInstance().getSession();
                            session.registered = true;
                            // Sign-up does not log the user in: sessionId is reset to "" so only a
                            // later login sets a real session ID. session.loginBean is left as it
                            // was.
                            session.sessionId = "";
                            // For a touTiaoChannel session, the new "uid" is kept in exitInfo's
                            // message and "user_name" in its url; other sessions keep their
                            // current exitInfo.
                            if (session.touTiaoChannel) {
                                ExitInfo exitInfo = new ExitInfo();
                                exitInfo.setMessage(dataObj.optString("uid"));
                                exitInfo.setUrl(dataObj.optString("user_name"));
                                session.exitInfo = exitInfo;
                            }


                            if (callback != null){
                                callback.onSuccess("");
                            }
                        }
                    } else {
                        String msg = bundle.getString("msg", "");
                        // data cannot be null in this branch because the first branch already
                        // handled a null reply.
                        JSONObject dataObj = data.optJSONObject("data");
                        if (dataObj != null && !TextUtils.isEmpty(dataObj.toString())) {
                            String popupWindow = dataObj.optString("popupWindow");
                            if (callback != null){
                                callback.onError(-2, msg, popupWindow);
                            }
                        } else {
                            if (callback != null){
                                callback.onError(-2, msg, "");
                            }
                        }
                    }
                }
            });
        } catch (JSONException e) {
            // A JSON build failure skips the request and reports -2 with a fixed message.
            if (callback != null){
                callback.onError(-2, "注册失败", "");
            }
        }
    }

    /**
     * Password login in which loginType is used directly as the API method name, so the caller
     * picks the endpoint. On success it fills the session and a LoginBean from the reply, clears
     * the stored token and mobile, records the account through CommonUtils.saveAccount and passes
     * the bean to onSuccess.
     */
    synchronized public void login(Context context, String loginType, final String account, final String password, final ResultCallback<LoginBean> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("username", account);
            json.put("passwd", PasswordCipher.encrypt(password));
            ApiClient.sendRequest(context, loginType, json, new NoopResponseCallback() {
                @Override
                public void handleResult(android.os.Bundle bundle, JSONObject data) {
                    if (data == null) {
                        if (callback != null){
                            callback.onError(-14, "网络连接超时！", "");
                        }
                    }
                    else if (bundle.getInt("code") == 0) {
                        JSONObject dataObj = data.optJSONObject("data");
                        if (dataObj == null) {
                            if (callback != null){
                                callback.onError(-11, "返回数据无效！", "");
                            }
                        } else {
                            UserInfo session = SdkSessionManager.getInstance().getSession();
                            // sid, uid and nick_name become "" when absent from the reply rather
                            // than keeping their previous values.
                            session.sessionId = dataObj.optString("sid");
                            if (session.touTiaoChannel) {
                                // isTest is read only for a touTiaoChannel session; other sessions
                                // keep their current value.
                                session.isTest = dataObj.optString("isTest");
                            }
                            session.uid = dataObj.optString("uid");
                            session.nickName = dataObj.optString("nick_name");
                            // Any value other than exactly "0" counts as bound. Example: "1" gives
                            // true, and a missing key gives optString's "", which also gives true.
                            session.bindMobile = !TextUtils.equals(dataObj.optString("isBindMobile"), "0");

                            LoginBean loginBean = new LoginBean();
                            loginBean.setUuid(dataObj.optString("uid"));
                            loginBean.setNickname(dataObj.optString("nick_name"));
                            loginBean.setUsername(dataObj.optString("user_name"));
                            loginBean.setSessionId(dataObj.optString("sid"));
                            loginBean.setTrueNameType(dataObj.optString("trueNameType"));
                            // optInt also parses numeric strings, so "3" and 3 both give 3; a
                            // missing or non-numeric value gives 0.
                            loginBean.setRedPoint(dataObj.optInt("redPoint"));
                            loginBean.setNoticeNum(dataObj.optInt("noticeNum"));
                            loginBean.setVip(dataObj.optInt("vip"));
                            loginBean.setAcc(account);
                            // trueName becomes true for any non-empty string. trueNameSwitch
                            // follows the same rule as isBindMobile, where only "0" turns it off
                            // and a missing key turns it on. isOldUser and adult are true for any
                            // non-zero integer.
                            loginBean.setTrueName(!TextUtils.isEmpty(dataObj.optString("trueName")));
                            loginBean.setTrueNameSwitch(!"0".equals(dataObj.optString("trueNameSwitch")));
                            loginBean.setOldUser(dataObj.optInt("isOldUser") != 0);
                            loginBean.setAdult(dataObj.optInt("adult") != 0);
                            // The extension holds the whole reply envelope as text, not only its
                            // data object.
                            loginBean.setExtension(data.toString());

                            // session.loginBean is what getGiftList and getGiftCode later read, so
                            // those calls depend on an earlier successful login.
                            session.loginBean = loginBean;
                            // A password login overwrites the stored "token" and "mobile" with
                            // empty strings, replacing whatever initSdk or an SMS or token login
                            // saved earlier.
                            String token = "";
                            CommonUtils.saveString(context, "token", token);
                            CommonUtils.saveString(context, "mobile", token);

                            // Records the account and password in session.accountList through
                            // CommonUtils.saveAccount, then takes the last list element as the
                            // current account. If the list is still empty, currentAccount keeps
                            // its previous value.
                            CommonUtils.saveAccount(context, session.accountList, account, password);
                            if (!session.accountList.isEmpty()) {
                                session.currentAccount = session.accountList.get(session.accountList.size() - 1);
                            }

                            if (callback != null){
                                callback.onSuccess(loginBean);
                            }
                        }
                    } else {
                        String msg = bundle.getString("msg", "");
                        JSONObject dataObj = data.optJSONObject("data");
                        if (dataObj != null && !TextUtils.isEmpty(dataObj.toString())) {
                            String popupWindow = dataObj.optString("popupWindow");
                            if (callback != null){
                                callback.onError(-3, msg, popupWindow);
                            }
                        } else {
                            if (callback != null){
                                callback.onError(-3, msg, "");
                            }
                        }
                    }
                }
            });
        } catch (JSONException e) {
            // -3 with a fixed message when the request body could not be built.
            if (callback != null){
                callback.onError(-3, "登录失败。", "");
            }
        }
    }

    /**
     * Logs in with a phone number and SMS code via "util.consumer.smsSignin", sending the number
     * as both username and mobile. The session and LoginBean are filled as in login, plus
     * phoneReg. The reply's token and the phone number are stored, and the account list is
     * reloaded rather than added to.
     */
    synchronized public void loginBySms(Context context, final String phoneNumber, String smsCode,
                                        final ResultCallback<LoginBean> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("username", phoneNumber);
            json.put("mobile", phoneNumber);
            json.put("code", smsCode);
            ApiClient.sendRequest(context, "util.consumer.smsSignin", json, new NoopResponseCallback() {
                @Override
                public void handleResult(android.os.Bundle bundle, JSONObject data) {
                    if (data == null) {
                        if (callback != null){
                            callback.onError(-14, "网络连接超时！", "");
                        }
                    }
                    else if (bundle.getInt("code") == 0) {
                        JSONObject dataObj = data.optJSONObject("data");
                        if (dataObj == null) {
                            if (callback != null){
                                callback.onError(-11, "返回数据无效！", "");
                            }
                        } else {

                            UserInfo session = SdkSessionManager.getInstance().getSession();
                            session.sessionId = dataObj.optString("sid");
                            if (session.touTiaoChannel) {
                                session.isTest = dataObj.optString("isTest");
                            }
                            session.uid = dataObj.optString("uid");
                            session.nickName = dataObj.optString("nick_name");
                            session.bindMobile = !TextUtils.equals(dataObj.optString("isBindMobile"), "0");

                            LoginBean loginBean = new LoginBean();
                            loginBean.setUuid(dataObj.optString("uid"));
                            loginBean.setNickname(dataObj.optString("nick_name"));
                            loginBean.setUsername(dataObj.optString("user_name"));
                            loginBean.setSessionId(dataObj.optString("sid"));
                            loginBean.setTrueNameType(dataObj.optString("trueNameType"));
                            loginBean.setRedPoint(dataObj.optInt("redPoint"));
                            loginBean.setNoticeNum(dataObj.optInt("noticeNum"));

                            // phoneReg keeps the raw "isPhoneReg" string, or "" when the key is
                            // absent.
                            session.phoneReg = dataObj.optString("isPhoneReg");

                            loginBean.setVip(dataObj.optInt("vip"));
                            loginBean.setAcc(phoneNumber);
                            // A missing token is stored as "", which replaces any earlier stored
                            // token.
                            String token = dataObj.optString("token");

                            CommonUtils.saveString(context, "token", token);
                            CommonUtils.saveString(context, "mobile", phoneNumber);

                            loginBean.setTrueName(!TextUtils.isEmpty(dataObj.optString("trueName")));
                            loginBean.setTrueNameSwitch(!"0".equals(dataObj.optString("trueNameSwitch")));
                            loginBean.setOldUser(dataObj.optInt("isOldUser") != 0);
                            loginBean.setAdult(dataObj.optInt("adult") != 0);
                            loginBean.setExtension(data.toString());
                            session.loginBean = loginBean;

                            // loadAccounts refills session.accountList from storage; this method
                            // writes no account entry for an SMS login, so the current account
                            // comes from what was saved before.
                            CommonUtils.loadAccounts(context, session.accountList);

                            if (!session.accountList.isEmpty()) {
                                session.currentAccount = session.accountList.get(session.accountList.size() - 1);
                            }
                            if (callback != null){
                                callback.onSuccess(loginBean);
                            }
                        }
                    } else {
                        String msg = bundle.getString("msg", "");
                        JSONObject dataObj = data.optJSONObject("data");
                        if (dataObj != null && !TextUtils.isEmpty(dataObj.toString())) {
                            String popupWindow = dataObj.optString("popupWindow");
                            if (callback != null){
                                callback.onError(-3, msg, popupWindow);
                            }
                        } else {
                            if (callback != null){
                                callback.onError(-3, msg, "");
                            }
                        }
                    }
                }
            });
        } catch (JSONException e) {
            if (callback != null){
                callback.onError(-3, "登录失败。", "");
            }
        }
    }

    /**
     * Logs in with a token via "util.consumer.tokenSignin". username takes phoneNumber while
     * mobile takes the separate mobile argument. Success handling matches loginBySms except that
     * phoneReg is not updated.
     */
    synchronized public void loginByToken(Context context, final String phoneNumber, String mobile, String token,
                                        final ResultCallback<LoginBean> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("username", phoneNumber);
            json.put("mobile", mobile);
            json.put("token", token);
            ApiClient.sendRequest(context, "util.consumer.tokenSignin", json, new NoopResponseCallback() {
                @Override
                public void handleResult(android.os.Bundle bundle, JSONObject data) {
                    if (data == null) {
                        if (callback != null){
                            callback.onError(-14, "网络连接超时！", "");
                        }
                    }
                    else if (bundle.getInt("code") == 0) {
                        JSONObject dataObj = data.optJSONObject("data");
                        if (dataObj == null) {
                            if (callback != null){
                                callback.onError(-11, "返回数据无效！", "");
                            }
                        } else {

                            UserInfo session = SdkSessionManager.getInstance().getSession();
                            session.sessionId = dataObj.optString("sid");
                            if (session.touTiaoChannel) {
                                session.isTest = dataObj.optString("isTest");
                            }
                            session.uid = dataObj.optString("uid");
                            session.nickName = dataObj.optString("nick_name");
                            session.bindMobile = !TextUtils.equals(dataObj.optString("isBindMobile"), "0");

                            LoginBean loginBean = new LoginBean();
                            loginBean.setUuid(dataObj.optString("uid"));
                            loginBean.setNickname(dataObj.optString("nick_name"));
                            loginBean.setUsername(dataObj.optString("user_name"));
                            loginBean.setSessionId(dataObj.optString("sid"));
                            loginBean.setTrueNameType(dataObj.optString("trueNameType"));
                            loginBean.setRedPoint(dataObj.optInt("redPoint"));
                            loginBean.setNoticeNum(dataObj.optInt("noticeNum"));
                            loginBean.setVip(dataObj.optInt("vip"));
                            loginBean.setAcc(phoneNumber);
                            // This local token, read from the reply, shadows the method's token
                            // parameter inside the handler, so the reply's value is what gets
                            // stored. The stored "mobile" is phoneNumber, not the mobile argument.
                            String token = dataObj.optString("token");

                            CommonUtils.saveString(context, "token", token);
                            CommonUtils.saveString(context, "mobile", phoneNumber);

                            loginBean.setTrueName(!TextUtils.isEmpty(dataObj.optString("trueName")));
                            loginBean.setTrueNameSwitch(!"0".equals(dataObj.optString("trueNameSwitch")));
                            loginBean.setOldUser(dataObj.optInt("isOldUser") != 0);
                            loginBean.setAdult(dataObj.optInt("adult") != 0);
                            loginBean.setExtension(data.toString());
                            session.loginBean = loginBean;

                            CommonUtils.loadAccounts(context, session.accountList);

                            if (!session.accountList.isEmpty()) {
                                session.currentAccount = session.accountList.get(session.accountList.size() - 1);
                            }
                            if (callback != null){
                                callback.onSuccess(loginBean);
                            }
                        }
                    } else {
                        String msg = bundle.getString("msg", "");
                        JSONObject dataObj = data.optJSONObject("data");
                        if (dataObj != null && !TextUtils.isEmpty(dataObj.toString())) {
                            String popupWindow = dataObj.optString("popupWindow");
                            if (callback != null){
                                callback.onError(-3, msg, popupWindow);
                            }
                        } else {
                            if (callback != null){
                                callback.onError(-3, msg, "");
                            }
                        }
                    }
                }
            });
        } catch (JSONException e) {
            if (callback != null){
                callback.onError(-3, "登录失败。", "");
            }
        }
    }

    /**
     * Asks "util.consumer.smsCode" to send a code to the given number. Unlike the login methods it
     * is not synchronized. onSuccess receives 0 and requires the reply to carry a data object;
     * server errors give -10 without popup text.
     */
    public void sendSmsCode(Context context, String phoneNumber, final ResultCallback<Integer> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("mobile", phoneNumber);
            ApiClient.sendRequest(context, "util.consumer.smsCode", json, new NoopResponseCallback() {
                @Override
                public void handleResult(android.os.Bundle bundle, JSONObject data) {
                    if (data == null) {
                        if (callback != null){
                            callback.onError(-14, "网络连接超时！", "");
                        }
                    }
                    else if (bundle.getInt("code") == 0) {
                        JSONObject dataObj = data.optJSONObject("data");
                        if (dataObj == null) {
                            if (callback != null){
                                callback.onError(-11, "返回数据无效！", "");
                            }
                        } else {
                            if (callback != null){
                                callback.onSuccess(0);
                            }
                        }
                    } else {
                        String msg = bundle.getString("msg", "");
                        if (callback != null){
                            callback.onError(-10, msg, "");
                        }
                    }
                }
            });
        } catch (JSONException e) {
            // The exception text itself becomes the error message passed to the caller with -10.
            e.printStackTrace();
            if (callback != null){
                callback.onError(-10, e.toString(), "");
            }
        }
    }

    /**
     * Binds a phone number to an account via "util.consumer.bindNumber". Success needs only a zero
     * code, not a data object, and the session's bindMobile flag is not changed here; failures use
     * -9.
     */
    synchronized public void bindMobile(Context context, final String account, String phoneNumber, String smsCode,
                                        final ResultCallback<Void> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("username", account);
            json.put("code", smsCode);
            json.put("mobile", phoneNumber);

            ApiClient.sendRequest(context, "util.consumer.bindNumber", json, new NoopResponseCallback() {
                @Override
                public void handleResult(android.os.Bundle bundle, JSONObject data) {
                    if (data == null) {
                        if (callback != null){
                            callback.onError(-14, "网络连接超时！", "");
                        }
                    }
                    else if (bundle.getInt("code") == 0) {
                        if (callback != null){
                            callback.onSuccess(null);
                        }
                    } else {
                        String msg = bundle.getString("msg", "");
                        if (callback != null){
                            callback.onError(-9, msg, "");
                        }
                    }
                }
            });
        } catch (JSONException e) {
            if (callback != null){
                callback.onError(-9, "绑定失败。", "");
            }
        }
    }

    /**
     * Reverse of bindMobile via "util.consumer.unbindNumber", with the same -9 code and fallback
     * message. The account is sent under "userName" rather than "username"; keys go to the server
     * exactly as written.
     */
    synchronized public void unbindMobile(Context context, final String account, String phoneNumber, String smsCode,
                                          final ResultCallback<Void> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("userName", account);
            json.put("code", smsCode);
            json.put("mobile", phoneNumber);

            ApiClient.sendRequest(context, "util.consumer.unbindNumber", json, new NoopResponseCallback() {
                @Override
                public void handleResult(android.os.Bundle bundle, JSONObject data) {
                    if (data == null) {
                        if (callback != null){
                            callback.onError(-14, "网络连接超时！", "");
                        }
                    }
                    else if (bundle.getInt("code") == 0) {
                        if (callback != null){
                            callback.onSuccess(null);
                        }
                    } else {
                        String msg = bundle.getString("msg", "");
                        if (callback != null){
                            callback.onError(-9, msg, "");
                        }
                    }
                }
            });
        } catch (JSONException e) {
            if (callback != null){
                callback.onError(-9, "绑定失败。", "");
            }
        }
    }

    /**
     * Checks an SMS code for an account and number through "util.consumer.checkUserSmsCode".
     * Success is a zero code alone, and failures are -15.
     */
    synchronized public void verifySmsCode(Context context, final String account, String phoneNumber, String smsCode,
                                           final ResultCallback<Void> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("username", account);
            json.put("code", smsCode);
            json.put("mobile", phoneNumber);

            ApiClient.sendRequest(context, "util.consumer.checkUserSmsCode", json, new NoopResponseCallback() {
                @Override
                public void handleResult(android.os.Bundle bundle, JSONObject data) {
                    if (data == null) {
                        if (callback != null){
                            callback.onError(-14, "网络连接超时！", "");
                        }
                    }
                    else if (bundle.getInt("code") == 0) {
                        if (callback != null){
                            callback.onSuccess(null);
                        }
                    } else {
                        String msg = bundle.getString("msg", "");
                        if (callback != null){
                            callback.onError(-15, msg, "");
                        }
                    }
                }
            });
        } catch (JSONException e) {
            if (callback != null){
                callback.onError(-15, "手机验证失败", "");
            }
        }
    }

    /**
     * Sends a new password, encrypted with PasswordCipher as in login and signUp, to
     * "util.consumer.updatePassword". Nothing here touches session.accountList or stored accounts,
     * so a saved password there is unchanged; failures are -12.
     */
    synchronized public void updatePassword(Context context, String account, String password,
                                            final ResultCallback<Void> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("username", account);
            json.put("passwd", PasswordCipher.encrypt(password));
            ApiClient.sendRequest(context, "util.consumer.updatePassword", json, new NoopResponseCallback() {
                @Override
                public void handleResult(android.os.Bundle bundle, JSONObject data) {
                    if (data == null) {
                        if (callback != null){
                            callback.onError(-14, "网络连接超时！", "");
                        }
                    }
                    else if (bundle.getInt("code") == 0) {
                        if (callback != null){
                            callback.onSuccess(null);
                        }
                    } else {
                        String msg = bundle.getString("msg", "");
                        if (callback != null){
                            callback.onError(-12, msg, "");
                        }
                    }
                }
            });
        } catch (JSONException e) {
            if (callback != null){
                callback.onError(-12, "修改密码失败", "");
            }
        }
    }

    /**
     * Submits a real name and ID card number to "util.consumer.identity" and passes to onSuccess
     * whether the account counts as adult. Unlike the login methods it is not synchronized;
     * failures are -7.
     */
    public void verifyRealName(Context context, String account, String name, String idCard,
                               final ResultCallback<Boolean> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("username", account);
            json.put("realName", name);
            json.put("idCard", idCard);

            ApiClient.sendRequest(context, "util.consumer.identity", json, new NoopResponseCallback() {
                @Override
                public void handleResult(android.os.Bundle bundle, JSONObject data) {
                    if (data == null) {
                        if (callback != null){
                            callback.onError(-14, "网络连接超时！", "");
                        }
                    }
                    else if (bundle.getInt("code") == 0) {
                        JSONObject dataObj = data.optJSONObject("data");
                        if (dataObj == null) {
                            if (callback != null){
                                callback.onError(-11, "返回数据无效！", "");
                            }
                        } else {
                            // Adult only when "adult" reads as the string "1"; optString turns the
                            // number 1 into "1" as well. "0", "2", "true" or a missing key all
                            // give false.
                            Boolean isAdult = TextUtils.equals(dataObj.optString("adult"), "1");
                            if (callback != null){
                                callback.onSuccess(isAdult);
                            }
                        }
                    } else {
                        String msg = bundle.getString("msg", "");
                        if (callback != null){
                            callback.onError(-7, msg, "");
                        }
                    }
                }
            });
        } catch (JSONException e) {
            if (callback != null){
                callback.onError(-7, "实名认证失败。", "");
            }
        }
    }

    /**
     * Fetches "login_time_out" from "util.realName.time", stores it in session.loginTimeOut and
     * returns it. The value stays a string, and a missing key stores and returns "" as a success.
     */
    public void getRealNameTimeout(Context context, String account, final ResultCallback<String> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("username", account);

            ApiClient.sendRequest(context, "util.realName.time", json, new NoopResponseCallback() {
                @Override
                public void handleResult(android.os.Bundle bundle, JSONObject data) {
                    if (data == null) {
                        if (callback != null){
                            callback.onError(-14, "网络连接超时！", "");
                        }
                    }
                    else if (bundle.getInt("code") == 0) {
                        JSONObject dataObj = data.optJSONObject("data");
                        if (dataObj == null) {
                            if (callback != null){
                                callback.onError(-11, "返回数据无效！", "");
                            }
                        } else {
                            String time = dataObj.optString("login_time_out");
                            UserInfo session = SdkSessionManager.getInstance().getSession();
                            session.loginTimeOut = time;
                            if (callback != null){
                                callback.onSuccess(time);
                            }
                        }
                    } else {
                        String msg = bundle.getString("msg", "");

                        // Errors use -13 and may carry popup text from the reply's data object, as
                        // in the login methods.
                        JSONObject dataObj = data.optJSONObject("data");
                        if (dataObj != null && !TextUtils.isEmpty(dataObj.toString())) {
                            String popupWindow = dataObj.optString("popupWindow");
                            if (callback != null){
                                callback.onError(-13, msg, popupWindow);
                            }
                        } else {
                            if (callback != null){
                                callback.onError(-13, msg, "");
                            }
                        }
                    }
                }
            });
        } catch (JSONException e) {
            if (callback != null){
                callback.onError(-13, "轮训接口失败。", "");
            }
        }
    }

    /**
     * Reports role details from an UploadGameBean to "util.app.roleLog", adding the device IMEI
     * from the session. Success needs only a zero code; failures are -6.
     */
    public void uploadRoleLog(Context context, UploadGameBean bean, final ResultCallback<Void> callback) {
        JSONObject json = new JSONObject();
        try {
            UserInfo session = SdkSessionManager.getInstance().getSession();
            json.put("uid", bean.getUid());
            json.put("type", bean.getType());
            json.put("roleName", bean.getRoleName());
            json.put("userName", bean.getUserName());
            json.put("roleID", bean.getRoleID());
            // Names differ between the bean and the request: getRoleLV goes out as "roleLevel" and
            // getRechargeLV as "payLevel".
            json.put("roleLevel", bean.getRoleLV());
            json.put("serverID", bean.getServerID());
            json.put("serverName", bean.getServerName());
            json.put("payLevel", bean.getRechargeLV());
            json.put("imeiCode", session.imei);

            ApiClient.sendRequest(context, "util.app.roleLog", json, new NoopResponseCallback() {
                @Override
                public void handleResult(android.os.Bundle bundle, JSONObject data) {
                    if (data == null) {
                        if (callback != null){
                            callback.onError(-14, "网络连接超时！", "");
                        }
                    }
                    else if (bundle.getInt("code") == 0) {
                        if (callback != null){
                            callback.onSuccess(null);
                        }
                    } else {
                        String msg = bundle.getString("msg", "");
                        if (callback != null){
                            callback.onError(-6, msg, "");
                        }
                    }
                }
            });
        } catch (JSONException e) {
            if (callback != null){
                callback.onError(-6, "上报角色信息失败。", "");
            }
        }
    }

    /**
     * Asks "util.order.getPayWay" which payment methods apply to a user and price, and passes the
     * reply's data object straight to onSuccess. Errors are -4 with optional popup text.
     */
    public void getPayWay(Context context, OrderInfo orderInfo, final ResultCallback<JSONObject> callback) {
        JSONObject json = new JSONObject();
        try {
            UserInfo session = SdkSessionManager.getInstance().getSession();
            json.put("username", orderInfo.getUserName());
            // The "udid" key carries the order's uid here, while getOrderInfo sends the session
            // IMEI under the same key.
            json.put("udid", orderInfo.getUid());
            json.put("price", orderInfo.getPrice());

            ApiClient.sendRequest(context, "util.order.getPayWay", json, new NoopResponseCallback() {
                @Override
                public void handleResult(android.os.Bundle bundle, JSONObject data) {
                    if (data == null) {
                        if (callback != null){
                            callback.onError(-14, "网络连接超时！", "");
                        }
                    }
                    else if (bundle.getInt("code") == 0) {
                        JSONObject dataObj = data.optJSONObject("data");
                        if (dataObj == null) {
                            if (callback != null){
                                callback.onError(-11, "返回数据无效！", "");
                            }
                        } else {
                            if (callback != null){
                                callback.onSuccess(dataObj);
                            }
                        }
                    } else {
                        String msg = bundle.getString("msg", "");
                        JSONObject dataObj = data.optJSONObject("data");
                        if (dataObj != null && !TextUtils.isEmpty(dataObj.toString())) {
                            String popupWindow = dataObj.optString("popupWindow");
                            if (callback != null){
                                callback.onError(-4, msg, popupWindow);
                            }
                        } else {
                            if (callback != null){
                                callback.onError(-4, msg, "");
                            }
                        }
                    }
                }
            });
        } catch (JSONException e) {
            if (callback != null){
                callback.onError(-4, "获取支付方式出错。", "");
            }
        }
    }

    /**
     * Creates an order through "util.order.createOrder" from session.currentOrder and the given
     * pay channel, returning the reply's data object. currentOrder must be set before the call; a
     * null order throws NullPointerException, which the JSONException catch does not handle.
     */
    public void createAlipayOrder(Context context, final String payChannel, final ResultCallback<JSONObject> callback) {
        JSONObject json = new JSONObject();
        try {
            UserInfo session = SdkSessionManager.getInstance().getSession();
            OrderInfo orderInfo = session.currentOrder;

            json.put("username", orderInfo.getUserName());
            json.put("udid", orderInfo.getUid());
            json.put("price", orderInfo.getPrice());
            json.put("payChannel", payChannel);
            json.put("serverName", orderInfo.getServerName());
            json.put("serverId", orderInfo.getServerId());
            json.put("roleName", orderInfo.getRoleName());
            json.put("roleID", orderInfo.getRoleId());
            json.put("roleLevel", orderInfo.getRoleLevel());
            json.put("goodsName", orderInfo.getProductName());
            json.put("goodsID", orderInfo.getProductId());
            json.put("cpOrder", orderInfo.getCpOrderId());
            json.put("extends", orderInfo.getExtension());
            // Both flags are sent as the string "1"; createQrCodeOrder builds the same body
            // without them.
            json.put("forReferer", "1");
            json.put("forNewWx", "1");

            NoopResponseCallback responseCallback = new NoopResponseCallback() {
                @Override
                public void handleResult(android.os.Bundle bundle, JSONObject data) {
                    if (data == null) {
                        if (callback != null){
                            callback.onError(-14, "网络连接超时！", "");
                        }
                    }
                    else if (bundle.getInt("code") == 0) {
                        JSONObject dataObj = data.optJSONObject("data");
                        if (dataObj == null) {
                            if (callback != null){
                                callback.onError(-11, "返回数据无效！", "");
                            }
                        } else {

                            if (callback != null){
                                callback.onSuccess(dataObj);
                            }
                        }
                    } else {
                        // Server errors are reported as -4 with no popup text, unlike getPayWay.
                        String msg = bundle.getString("msg", "");
                        if (callback != null){
                            callback.onError(-4, msg, "");
                        }
                    }
                }
            };

            ApiClient.sendRequest(context, "util.order.createOrder", json, responseCallback);
        } catch (JSONException e) {
            // A body-building failure reports -4 with a fixed message and no request is sent.
            callback.onError(-4, "获取支付宝订单信息出错。", "");
        }
    }

    /**
     * Same request body and endpoint as createAlipayOrder; only the caller-supplied payChannel and
     * the fallback error message tell the two apart.
     */
    public void createWechatOrder(Context context, String payChannel, final ResultCallback<JSONObject> callback) {
        JSONObject json = new JSONObject();
        try {
            UserInfo session = SdkSessionManager.getInstance().getSession();
            OrderInfo orderInfo = session.currentOrder;

            json.put("username", orderInfo.getUserName());
            json.put("udid", orderInfo.getUid());
            json.put("price", orderInfo.getPrice());
            json.put("payChannel", payChannel);
            json.put("serverName", orderInfo.getServerName());
            json.put("serverId", orderInfo.getServerId());
            json.put("roleName", orderInfo.getRoleName());
            json.put("roleID", orderInfo.getRoleId());
            json.put("roleLevel", orderInfo.getRoleLevel());
            json.put("goodsName", orderInfo.getProductName());
            json.put("goodsID", orderInfo.getProductId());
            json.put("cpOrder", orderInfo.getCpOrderId());
            json.put("extends", orderInfo.getExtension());
            json.put("forReferer", "1");
            json.put("forNewWx", "1");

            NoopResponseCallback responseCallback = new NoopResponseCallback() {
                @Override
                public void handleResult(android.os.Bundle bundle, JSONObject data) {
                    if (data == null) {
                        if (callback != null){
                            callback.onError(-14, "网络连接超时！", "");
                        }
                    }
                    else if (bundle.getInt("code") == 0) {
                        JSONObject dataObj = data.optJSONObject("data");
                        if (dataObj == null) {
                            if (callback != null){
                                callback.onError(-11, "返回数据无效！", "");
                            }
                        } else {
                            if (callback != null){
                                callback.onSuccess(dataObj);
                            }
                        }
                    } else {
                        String msg = bundle.getString("msg", "");
                        if (callback != null){
                            callback.onError(-4, msg, "");
                        }
                    }
                }
            };

            ApiClient.sendRequest(context, "util.order.createOrder", json, responseCallback);
        } catch (JSONException e) {
            callback.onError(-4, "获取微信订单信息出错。", "");
        }
    }

    /**
     * Requests order details from "util.order.fororder" for the given order. The device IMEI and
     * session ID come from the shared session, the remaining fields from orderInfo.
     */
    public void getOrderInfo(Context context, OrderInfo orderInfo,
                             final ResultCallback<JSONObject> callback) {
        JSONObject json = new JSONObject();
        try {
            UserInfo session = SdkSessionManager.getInstance().getSession();
            json.put("username", orderInfo.getUserName());
            json.put("udid", session.imei);
            json.put("sid", session.sessionId);
            json.put("goodsName", orderInfo.getProductName());
            json.put("goodsID", orderInfo.getProductId());
            // The role ID is sent under "role", not "roleID" as in the order-creation bodies.
            json.put("role", orderInfo.getRoleId());
            json.put("extends", orderInfo.getExtension());

            ApiClient.sendRequest(context, "util.order.fororder", json, new NoopResponseCallback() {
                @Override
                public void handleResult(android.os.Bundle bundle, JSONObject data) {
                    if (data == null) {
                        if (callback != null){
                            callback.onError(-14, "网络连接超时！", "");
                        }
                    }
                    else if (bundle.getInt("code") == 0) {
                        JSONObject dataObj = data.optJSONObject("data");
                        if (dataObj == null) {
                            if (callback != null){
                                callback.onError(-11, "返回数据无效！", "");
                            }
                        } else {
                            if (callback != null){
                                callback.onSuccess(dataObj);
                            }
                        }
                    } else {
                        String msg = bundle.getString("msg", "");
                        if (callback != null){
                            callback.onError(-4, msg, "");
                        }
                    }
                }
            });
        } catch (JSONException e) {
            callback.onError(-4, "获取订单信息出错。", "");
        }
    }

    /**
     * Polls "util.order.queryOrder" for one order ID and returns the reply's data object.
     */
    public void queryOrder(Context context, String orderId,
                           final ResultCallback<JSONObject> callback) {
        JSONObject json = new JSONObject();
        try {
            UserInfo session = SdkSessionManager.getInstance().getSession();
            json.put("order_id", orderId);

            // Only a touTiaoChannel session adds "sdkchannel"; other sessions send just the order
            // ID.
            if (session.touTiaoChannel) {
                json.put("sdkchannel", "ttchannel");
            }
            ApiClient.sendRequest(context, "util.order.queryOrder", json, new NoopResponseCallback() {
                @Override
                public void handleResult(android.os.Bundle bundle, JSONObject data) {
                    if (data == null) {
                        if (callback != null){
                            callback.onError(-14, "网络连接超时！", "");
                        }
                    }
                    else if (bundle.getInt("code") == 0) {
                        JSONObject dataObj = data.optJSONObject("data");
                        if (dataObj == null) {
                            if (callback != null){
                                callback.onError(-11, "返回数据无效！", "");
                            }
                        } else {
                            if (callback != null){
                                callback.onSuccess(dataObj);
                            }
                        }
                    } else {
                        String msg = bundle.getString("msg", "");
                        if (callback != null){
                            callback.onError(-4, msg, "");
                        }
                    }
                }
            });
        } catch (JSONException e) {
            callback.onError(-4, "查询支付结果出错。", "");
        }
    }

    /**
     * Fetches one page of gifts from "util.gift.giftlist" for the logged-in user, with the page
     * index taken from the argument and the page size fixed at 5.
     */
    public void getGiftList(Context context, int i,
                            final ResultCallback<JSONObject> callback) {
        JSONObject json = new JSONObject();
        try {
            UserInfo session = SdkSessionManager.getInstance().getSession();
            json.put("page", i);
            json.put("num", 5);

            // Reads session.loginBean, which the login methods above set; while it is still null,
            // getUsername throws NullPointerException, which the JSONException catch does not
            // handle.
            json.put("userName", session.loginBean.getUsername());
            ApiClient.sendRequest(context, "util.gift.giftlist", json, new NoopResponseCallback() {
                @Override
                public void handleResult(android.os.Bundle bundle, JSONObject data) {
                    if (data == null) {
                        if (callback != null){
                            callback.onError(-14, "网络连接超时！", "");
                        }
                    }
                    else {
                        // The code is logged before the usual zero-or-error branch on it.
                        int array = bundle.getInt("code");
                        GameLog.error("code:"+array);
                        if (array == 0) {
                            JSONObject dataObj = data.optJSONObject("data");
                            if (dataObj == null) {
                                if (callback != null){
                                    callback.onError(-11, "返回数据无效！", "");
                                }
                            } else {
                                if (callback != null){
                                    callback.onSuccess(dataObj);
                                }
                            }
                        } else {
                            String msg = bundle.getString("msg", "");
                            if (callback != null){
                                callback.onError(-4, msg, "");
                            }
                        }
                    }
                }
            });
        } catch (JSONException e) {
            callback.onError(-4, "查询支付结果出错。", "");
        }
    }

    /**
     * Claims a code for one gift from "util.gift.getCode", sending the gift ID with the username
     * and session ID from session.loginBean, so an earlier login is needed.
     */
    public void getGiftCode(Context context, String giftID,
                            final ResultCallback<JSONObject> callback) {
        JSONObject json = new JSONObject();
        try {
            UserInfo session = SdkSessionManager.getInstance().getSession();
            json.put("gId", giftID);

            json.put("userName", session.loginBean.getUsername());
            // The session ID comes from loginBean, not session.sessionId. Both hold the reply's
            // "sid" after a login, but they differ after signUp, which blanks sessionId and leaves
            // loginBean as it was.
            json.put("session", session.loginBean.getSessionId());
            ApiClient.sendRequest(context, "util.gift.getCode", json, new NoopResponseCallback() {
                @Override
                public void handleResult(android.os.Bundle bundle, JSONObject data) {
                    if (data == null) {
                        if (callback != null){
                            callback.onError(-14, "网络连接超时！", "");
                        }
                    }
                    else if (bundle.getInt("code") == 0) {
                        JSONObject dataObj = data.optJSONObject("data");
                        if (dataObj == null) {
                            if (callback != null){
                                callback.onError(-11, "返回数据无效！", "");
                            }
                        } else {
                            if (callback != null){
                                callback.onSuccess(dataObj);
                            }
                        }
                    } else {
                        String msg = bundle.getString("msg", "");
                        if (callback != null){
                            callback.onError(-4, msg, "");
                        }
                    }
                }
            });
        } catch (JSONException e) {
            callback.onError(-4, "查询支付结果出错。", "");
        }
    }

    /**
     * Creates an order through "util.order.createOrder" from session.currentOrder like
     * createAlipayOrder, but without the forReferer and forNewWx flags; the caller gets the
     * reply's data object.
     */
    public void createQrCodeOrder(Context context, String payChannel, final ResultCallback<JSONObject> callback) {
        JSONObject json = new JSONObject();
        try {
            UserInfo session = SdkSessionManager.getInstance().getSession();
            OrderInfo orderInfo = session.currentOrder;

            json.put("username", orderInfo.getUserName());
            json.put("udid", orderInfo.getUid());
            json.put("price", orderInfo.getPrice());
            json.put("payChannel", payChannel);
            json.put("serverName", orderInfo.getServerName());
            json.put("serverId", orderInfo.getServerId());
            json.put("roleName", orderInfo.getRoleName());
            json.put("roleID", orderInfo.getRoleId());
            json.put("roleLevel", orderInfo.getRoleLevel());
            json.put("goodsName", orderInfo.getProductName());
            json.put("goodsID", orderInfo.getProductId());
            json.put("cpOrder", orderInfo.getCpOrderId());
            json.put("extends", orderInfo.getExtension());

            NoopResponseCallback responseCallback = new NoopResponseCallback() {
                @Override
                public void handleResult(android.os.Bundle bundle, JSONObject data) {
                    if (data == null) {
                        if (callback != null){
                            callback.onError(-14, "网络连接超时！", "");
                        }
                    }
                    else if (bundle.getInt("code") == 0) {
                        JSONObject dataObj = data.optJSONObject("data");
                        if (dataObj == null) {
                            if (callback != null){
                                callback.onError(-11, "返回数据无效！", "");
                            }
                        } else {
                            if (callback != null){
                                callback.onSuccess(dataObj);
                            }
                        }
                    } else {
                        String msg = bundle.getString("msg", "");
                        if (callback != null){
                            callback.onError(-4, msg, "");
                        }
                    }
                }
            };

            ApiClient.sendRequest(context, "util.order.createOrder", json, responseCallback);
        } catch (JSONException e) {
            callback.onError(-4, "获取二维码出错。", "");
        }
    }

    class TrustAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    }

    class AllowAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String s, SSLSession sslSession) {
            return true;
        }
    }

    /**
     * Holds the shared instance; the field is set when getInstance first touches this class, and
     * that single object is returned afterwards.
     */
    private static class SingletonHolder {
        static NetworkManager2 instance = new NetworkManager2();
    }

    private static class DefaultInstanceHolder {
        static NetworkManager2 instance = new NetworkManager2();
    }

}
