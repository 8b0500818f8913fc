/*
 * Wraps the SDK's backend calls behind one lazily created singleton: activation, agreement
 * loading, event and heartbeat reporting, bootstrap, sign-in, order creation and player-data
 * upload. Each request method builds a JSONObject body and composes a path of the form
 * prefix/userId/channel/subChannel from LoginInfo2 and UnionCore. It hands both to OkHttpUtils
 * with a DefaultOkHttpCallback, whose onResult reads "code" from the bundle (0 means success) and,
 * in most methods, the "data" object from the response JSON. Outcomes reach a Func callback,
 * usually posted through mainHandler to the main thread, with a negative code per method on
 * failure. Request methods are synchronized on the instance, so only one thread at a time builds
 * and dispatches a request.
 */
package com.veldanix.unionSdk.union.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.veldanix.unionSdk.union.UnionCore;
import com.veldanix.unionSdk.union.UnionSDKTools;
import com.veldanix.unionSdk.union.facade.LoginInfo2;
import com.veldanix.unionSdk.union.interfaces.Func;
import com.veldanix.unionSdk.union.log.LogUtil;
import com.veldanix.unionSdk.union.okhttp.DefaultOkHttpCallback;
import com.veldanix.unionSdk.union.okhttp.OkHttpUtils;
import com.veldanix.unionSdk.union.param.AgreeBean;
import com.veldanix.unionSdk.union.param.EventParams;
import com.veldanix.unionSdk.union.param.OrderParams;
import com.veldanix.unionSdk.union.param.UploadGameParams;
import com.veldanix.unionSdk.union.token.UnionToken;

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

public class NetworkManager {
    /**
     * Initialization-on-demand holder: this nested class is initialized only when getInstance
     * first reads instance, and JVM class initialization makes that single construction
     * thread-safe without explicit locking. If the constructor throws, the class initialization
     * fails, and getInstance calls then throw an error instead of returning an instance.
     */
    private static class SingletonHolder {
        static NetworkManager instance = new NetworkManager();
    }

    /**
     * Returns the same NetworkManager to every caller; the first call triggers construction
     * through SingletonHolder.
     */
    public static NetworkManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The checked exceptions from the TLS setup are printed and swallowed, so construction
     * continues past them. The IllegalStateException thrown below is unchecked and is not among
     * the caught types, so it propagates out of the constructor.
     */
    private NetworkManager() {

        try {
            // Initializing the factory with a null KeyStore makes it use the platform's default
            // trust store.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            TrustManager[] trustManagers = factory.getTrustManagers();
            // The setup requires exactly one manager that is an X509TrustManager. For example, an
            // array of two managers, or a single manager of another type, fails this check and
            // throws.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and a null SecureRandom
            // lets the provider pick its default source.
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        OkHttpClient mClient = new OkHttpClient.Builder().addInterceptor(new Base64Interceptor()).hostnameVerifier(new SystemHostnameVerifier()).build();
    }

    /**
     * Delegates each hostname check to the default verifier of HttpsURLConnection, so it accepts
     * exactly what that verifier accepts for the same hostname and session. It is an inner,
     * non-static class, so each instance is tied to a NetworkManager.
     */
    class SystemHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }


    public static final MediaType PLAIN_TEXT = MediaType.parse("text/plain;charset=utf-8");

    // 切换到主线程
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Posts an empty JSON body to the activation path built from the login channel pair. For
     * example, user "u1", channel "3" and sub-channel "0" give "activation/u1/3/0". The outcome is
     * only written to the "isActivate" preference, straight from onResult rather than through
     * mainHandler, and nothing is reported back to the caller.
     */
    public synchronized void activate(Context context) {
        JSONObject jsonParams = new JSONObject();
        try {
            OkHttpUtils.postRequest(context,"activation/" + LoginInfo2.getInstance().getUserId() + "/" + UnionCore.getInstance().getChannelId() + "/" + UnionCore.getInstance().getSubChannel(), "activation.sdkhost.example/", jsonParams, new DefaultOkHttpCallback() {
                @Override
                public void onResult(final Bundle bundle, final JSONObject jsonData) {
                    // Bundle.getInt returns 0 when "code" is absent, so a bundle without a code is
                    // handled like success here. Any non-zero code stores false, replacing an
                    // earlier true.
                    int code = bundle.getInt("code");
                    if (code == 0) {
                        UnionSDKTools.putBoolean(context,"isActivate",true);
                    }else{
                        UnionSDKTools.putBoolean(context,"isActivate",false);
                    }
                }
            });
        } catch (JSONException e) {
            // A JSONException while building or posting the request also records "isActivate" as
            // false.
            LogUtil.e("activate#exception: msg = " + e.toString());
            e.printStackTrace();
            UnionSDKTools.putBoolean(context,"isActivate",false);
        }
    }

    /**
     * Loads agreement and contact settings through postBootstrapRequest, which takes no path or
     * body here, and maps the response's "data" object into an AgreeBean. Every failure path
     * reports code 0 with an empty message. Both onSuccess and onFailure are invoked directly
     * inside onResult, not posted to mainHandler, so they run on whatever thread delivers the
     * response.
     */
    public synchronized void getAgreement(Context context, final Func<AgreeBean> callback){
        try {
            OkHttpUtils.postBootstrapRequest(context,new DefaultOkHttpCallback() {
                @Override
                public void onResult(final Bundle bundle, final JSONObject jsonData) {
                    int code = bundle.getInt("code");
                    if (code == 0) {
                        // optJSONObject returns null when "data" is missing or is not an object,
                        // which leads to the failure branch below.
                        JSONObject data = jsonData.optJSONObject("data");
                        if (data != null) {
                            AgreeBean bean = new AgreeBean();
                            // The opt getters never throw. Missing strings become "", missing
                            // objects become null, and a missing "agreement" becomes 0. The
                            // children agreement is read from the key "ChildrenAgreement" with a
                            // capital C, unlike the other keys.
                            bean.setContent(data.optString("content"));
                            bean.setUrlContent(data.optString("urlContent"));
                            bean.setUserAgreement(data.optJSONObject("userAgreement"));
                            bean.setPrivacyAgreement(data.optJSONObject("privacyAgreement"));
                            bean.setChildrenAgreement(data.optJSONObject("ChildrenAgreement"));
                            bean.setQq(data.optString("qq"));
                            bean.setWechatName(data.optString("wechatName"));
                            bean.setAgreement(data.optInt("agreement"));
                            // Keeps the agreement time from the first response that supplies one.
                            // The server value is saved only when nothing is stored yet, and
                            // TextUtils.isEmpty treats both null and "" as empty. Example: nothing
                            // stored and the server sends "T1", so "T1" is saved; a later "T2" is
                            // ignored. If the server omits the key, "" is stored and the check
                            // passes again on the next call.
                            String agreementTime = UnionSDKTools.getStringKeyForValue(context, "agreementTime");
                            LogUtil.e("agreementTime: "+agreementTime);
                            if(TextUtils.isEmpty(agreementTime)){
                                String newagreementTime = data.optString("agreementTime");
                                UnionSDKTools.setSharePreferences(context, "agreementTime",newagreementTime);
                            }
                            callback.onSuccess(bean);
                        }else{
                            // A code-0 response without a usable "data" object is still a failure
                            // for the caller.
                            callback.onFailure(0,"");
                        }
                    }else{
                        callback.onFailure(0,"");
                    }
                }
            });
        } catch (JSONException e) {
            LogUtil.e("getAgree#exception: msg = " + e.toString());
            e.printStackTrace();
            callback.onFailure(0,"");
        }
    }

    /**
     * Fire-and-forget event report with no callback parameter. A JSONException while building the
     * body ends the call without any report or log.
     */
    public synchronized void reportEvent(final Context context, EventParams params) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("eventId", params.getEventId());
            jsonParams.put("uid", params.getUid());
            jsonParams.put("roleID", params.getRoleID());
            jsonParams.put("data", params.getData());
            String url;
            // The channel segments depend on isSignInRequested. When it is true, the path uses
            // getChannelId and getSubChannel; otherwise it uses the SDK channel and sub-channel
            // ids. Example: user "u1", channel "15" and sub-channel "2" give "ct/u1/15/2".
            if (UnionCore.getInstance().isSignInRequested()) {
                url = "ct/" + LoginInfo2.getInstance().getUserId() + "/" + UnionCore.getInstance().getChannelId() + "/" + UnionCore.getInstance().getSubChannel();
            } else {
                url = "ct/" + LoginInfo2.getInstance().getUserId() + "/" + UnionCore.getInstance().getSdkChannelId() + "/" + UnionCore.getInstance().getSdkSubChannelId();
            }
            OkHttpUtils.postRequest(context,url, "event.sdkhost.example/", jsonParams, new DefaultOkHttpCallback() {
                @Override
                public void onResult(final Bundle bundle, final JSONObject jsonData) {
                    int code = bundle.getInt("code");
                    String msg = bundle.getString("msg", "");
                }
            });
        } catch (JSONException e) {
        }
    }

    /**
     * Builds the client-side order from OrderParams plus the current login token and posts it to
     * the order path. The channel segments of that path come from the pay channel pair, not the
     * login channel. Every outcome is posted to the main thread: the "data" object on success,
     * -160 when no response JSON arrives, -110 when code is 0 but "data" is missing, and -40 for a
     * non-zero code.
     */
    public synchronized void createOrder(Context context, OrderParams params, final Func<JSONObject> callback) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("uid", params.getUid());
            jsonParams.put("nums", params.getNums());
            jsonParams.put("money", params.getMoney());
            jsonParams.put("total", params.getTotal());
            jsonParams.put("payLevel", params.getPayLevel());
            jsonParams.put("gameOrder", params.getGameOrder());
            jsonParams.put("productID", params.getProductID());
            jsonParams.put("productName", params.getProductName());
            jsonParams.put("roleID", params.getRoleID());
            jsonParams.put("roleName", params.getRoleName());
            jsonParams.put("roleLevel", params.getRoleLevel());
            jsonParams.put("serverID", params.getServerID());
            jsonParams.put("serverName", params.getServerName());
            // The token comes from the stored login in LoginInfo2, not from OrderParams.
            jsonParams.put("token", LoginInfo2.getInstance().getToken());
            jsonParams.put("notifyUrl", params.getNotifyUrl());
            jsonParams.put("extension", params.getExtension());
            // ysdkLoginData is added only when both ids equal 15, one compared as the string "15"
            // and the other as the int 15. For example, channel "15" with SDK channel 14 leaves
            // the key out.
            if ("15".equals(UnionCore.getInstance().getChannelId()) && 15 == UnionCore.getInstance().getSdkChannelId()) {
                jsonParams.put("ysdkLoginData", params.getYsdkLoginData());
            }
            OkHttpUtils.postRequest(context,"order/" + LoginInfo2.getInstance().getUserId() + "/" + UnionCore.getInstance().getPayChannelId() + "/" + UnionCore.getInstance().getPaySubChannelId(), "order.sdkhost.example/", jsonParams, new DefaultOkHttpCallback() {
                @Override
                public void onResult(final Bundle bundle, final JSONObject jsonData) {
                    // A null jsonData counts as no usable response and is reported as a connection
                    // timeout before the bundle's code is read.
                    if(jsonData == null){
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFailure(-160,"连接超时，请检查您的网络！");
                                }
                            }
                        });
                    } else {
                        final int code = bundle.getInt("code");
                        // msg falls back to "" when the bundle has none. It is captured as final
                        // so the posted Runnable can pass the server's message through with code
                        // -40.
                        final String msg = bundle.getString("msg", "");
                        if (code == 0) {
                            final JSONObject data = jsonData.optJSONObject("data");
                            if (data == null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onFailure(-110,"返回数据无效，请重新请求！");
                                        }
                                    }
                                });
                            } else {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onSuccess(data);
                                        }
                                    }
                                });
                            }
                        } else {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onFailure(-40, msg);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        } catch (JSONException e) {
            // Errors while building the body are also posted, so every outcome of this method
            // reaches the callback on the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFailure(-40,"客户端下单出错");
                    }
                }
            });
        }
    }

    /**
     * Heartbeat upload. params may be null, in which case only uid, token and times are sent, and
     * "times" is always 60. The uid in the body comes from UnionCore.getUserId, while the user
     * segment of the path comes from LoginInfo2. Failures use -110 when "data" is missing and -140
     * for a non-zero code or a body-building error.
     */
    public synchronized void sendHeartbeat(Context context, UploadGameParams params, final Func<Void> callback) {
        JSONObject jsonParams = new JSONObject();
        try {
            if(params!=null){
                jsonParams.put("serverID",params.getServerID());
                jsonParams.put("serverName",params.getServerName());
                jsonParams.put("roleID",params.getRoleID());
                jsonParams.put("roleName",params.getRoleName());
                jsonParams.put("roleLevel",params.getRoleLevel());
                jsonParams.put("payLevel",params.getPayLevel());
            }
            jsonParams.put("uid", UnionCore.getInstance().getUserId());
            jsonParams.put("token", LoginInfo2.getInstance().getToken());
            jsonParams.put("times", 60);
            String url;
            // Uses the same isSignInRequested switch between the login channel pair and the SDK
            // channel pair as reportEvent, but with the "pong" prefix.
            if (UnionCore.getInstance().isSignInRequested()) {
                url = "pong/" + LoginInfo2.getInstance().getUserId() + "/" + UnionCore.getInstance().getChannelId() + "/" + UnionCore.getInstance().getSubChannel();
            } else {
                url = "pong/" + LoginInfo2.getInstance().getUserId() + "/" + UnionCore.getInstance().getSdkChannelId() + "/" + UnionCore.getInstance().getSdkSubChannelId();
            }
            OkHttpUtils.postRequest(context,url, "event.sdkhost.example/", jsonParams, new DefaultOkHttpCallback() {
                @Override
                public void onResult(final Bundle bundle, final JSONObject jsonData) {
                    int code = bundle.getInt("code");
                    final String msg = bundle.getString("msg", "");
                    if (code == 0) {
                        final JSONObject data = jsonData.optJSONObject("data");
                        if (data == null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onFailure(-110,"返回数据无效，请重新请求");
                                    }
                                }
                            });
                        } else {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        // Success passes null because Func<Void> carries no value;
                                        // the content of "data" is only checked for presence,
                                        // never handed on.
                                        callback.onSuccess(null);
                                    }
                                }
                            });
                        }
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFailure(-140,msg);
                                }
                            }
                        });
                    }
                }
            });
        } catch (JSONException e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFailure(-140,"上报心跳接口失败");
                    }
                }
            });
        }
    }

    /**
     * 渠道登录
     * @param extension 登录扩展信息
     * @param callback 登录结果回调
     */
    public synchronized void signIn(Context context, String extension,final Func<UnionToken> callback) {
        // The path always uses the SDK channel pair, without the isSignInRequested switch used by
        // the reporting methods. Failure codes are -160 when no JSON arrives and -110 when "data"
        // is missing. -30 covers a non-zero server code, passed on with its msg, and a
        // body-building error.
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("extension", extension);
            OkHttpUtils.postRequest(context,"signin/" + LoginInfo2.getInstance().getUserId() + "/" + UnionCore.getInstance().getSdkChannelId() + "/" + UnionCore.getInstance().getSdkSubChannelId(), "signin.sdkhost.example/", jsonParams, new DefaultOkHttpCallback() {
                @Override
                public void onResult(final Bundle bundle, final JSONObject jsonData) {
                    if(jsonData == null){
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFailure(-160,"连接超时，请检查您的网络！");
                                }
                            }
                        });
                    } else {
                        int code = bundle.getInt("code");
                        final String msg = bundle.getString("msg", "");
                        if (code == 0) {
                            final JSONObject data = jsonData.optJSONObject("data");
                            if (data == null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onFailure(-110,"返回数据无效，请重新请求！");
                                        }
                                    }
                                });
                            } else {
                                // With no callback the token would have no consumer, so the method
                                // returns before building it.
                                if (callback == null) {
                                    return;
                                }

                                // Missing fields fall back to defaults: "0" for the three ids, ""
                                // for the names, token and extension, and 0 for the two times and
                                // two flags. Example: data {"userID":"42"} yields userID "42",
                                // channelId "0", token "" and loginTime 0.
                                final UnionToken token = new UnionToken(
                                        data.optString("channelId", "0"),
                                        data.optString("userID", "0"),
                                        data.optString("sdkUserID", "0"),
                                        data.optString("username", ""),
                                        data.optString("sdkUserName", ""),
                                        data.optString("token", ""),
                                        data.optInt("loginTime", 0),
                                        data.optInt("regTime", 0),
                                        data.optInt("isReg", 0),
                                        data.optInt("isNextDayLogin", 0),
                                        data.optString("extension", "")
                                );
                                // The token is built on the thread that runs onResult; only its
                                // delivery is moved to the main thread.
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onSuccess(token);
                                        }
                                    }
                                });
                            }
                        } else {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onFailure(-30, msg);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        } catch (JSONException e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFailure(-30,"登录失败");
                    }
                }
            });
        }
    }

    /**
     * 初始化（bootstrap）
     * @param callback 初始化结果回调
     */
    public synchronized void initialize(Context context, final Func<JSONObject> callback) {
        // Posts an empty body to the bootstrap path built from the login channel pair and returns
        // the raw "data" object on success. Failure codes are -160 when no JSON arrives, -110 when
        // "data" is missing, and -10 for a non-zero code (with the server's msg) or a
        // body-building error.
        JSONObject jsonParams = new JSONObject();
        try {
            OkHttpUtils.postRequest(context,"bootstrap/" + LoginInfo2.getInstance().getUserId() + "/" + UnionCore.getInstance().getChannelId() + "/" + UnionCore.getInstance().getSubChannel(), "bootstrap.sdkhost.example/", jsonParams, new DefaultOkHttpCallback() {
                @Override
                public void onResult(final Bundle bundle, final JSONObject jsonData) {
                    if(jsonData == null){
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFailure(-160,"连接超时，请检查您的网络！");
                                }
                            }
                        });
                    } else {
                        int code = bundle.getInt("code");
                        if (code == 0) {
                            final JSONObject data = jsonData.optJSONObject("data");
                            if (data == null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onFailure(-110,"返回数据无效，请重新请求！");
                                        }
                                    }
                                });
                            } else {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            // The success log is written only when a callback
                                            // exists, just before the data is handed over on the
                                            // main thread.
                                            LogUtil.e("初始化成功");
                                            callback.onSuccess(data);
                                        }
                                    }
                                });
                            }
                        } else {
                            // msg is read only on this failure path because the success paths do
                            // not use it.
                            final String msg = bundle.getString("msg", "");
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onFailure(-10,msg);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        } catch (JSONException e) {
            LogUtil.e("activate#exception: msg = " + e.toString());
            e.printStackTrace();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFailure(-10,"初始化失败");
                    }
                }
            });
        }
    }

    /**
     * Server-side order variant. It sends only the login token and the prepared order info from
     * getUnionOrder, plus ysdkLoginData under the same two-part 15 check as createOrder. The
     * request goes to the serverorder path on the pay channel pair. Response handling and codes
     * match createOrder, with -40 for server and building errors; this method also logs the
     * response code.
     */
    public synchronized void createServerOrder(Context context, OrderParams params, final Func<JSONObject> callback) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("token", LoginInfo2.getInstance().getToken());
            jsonParams.put("orderInfo", params.getUnionOrder());
            if ("15".equals(UnionCore.getInstance().getChannelId()) && 15 == UnionCore.getInstance().getSdkChannelId()) {
                jsonParams.put("ysdkLoginData", params.getYsdkLoginData());
            }
            OkHttpUtils.postRequest(context,"serverorder/" + LoginInfo2.getInstance().getUserId() + "/" + UnionCore.getInstance().getPayChannelId() + "/" + UnionCore.getInstance().getPaySubChannelId(), "serverorder.sdkhost.example/", jsonParams, new DefaultOkHttpCallback() {
                @Override
                public void onResult(final Bundle bundle, final JSONObject jsonData) {
                    if(jsonData == null){
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFailure(-160,"连接超时，请检查您的网络！");
                                }
                            }
                        });
                    } else {
                        int code = bundle.getInt("code");
                        final String msg = bundle.getString("msg", "");
                        LogUtil.e("code:"+code);
                        if (code == 0) {
                            final JSONObject data = jsonData.optJSONObject("data");
                            if (data == null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onFailure(-110,"返回数据无效，请重新请求！");
                                        }
                                    }
                                });
                            } else {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onSuccess(data);
                                        }
                                    }
                                });
                            }
                        } else {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onFailure(-40,msg);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        } catch (JSONException e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFailure(-40,"服务端下单出错");
                    }
                }
            });
        }
    }

    /**
     * Reports role data with the login token to the player path, choosing channel segments through
     * isSignInRequested. On the main thread the callback receives the "data" object on success.
     * Failures are -160 when no JSON arrives, -110 when "data" is missing, and -60 for a non-zero
     * code or a body-building error.
     */
    public synchronized void uploadPlayerData(Context context, UploadGameParams params, final Func<JSONObject> callback) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("token", LoginInfo2.getInstance().getToken());
            jsonParams.put("dataType", params.getDataType());
            jsonParams.put("userID", params.getUserID());
            jsonParams.put("payLevel", params.getPayLevel());
            jsonParams.put("roleID", params.getRoleID());
            jsonParams.put("roleName", params.getRoleName());
            jsonParams.put("roleLevel", params.getRoleLevel());
            // The value read from getRoleTime is sent under the key "roleCreateTime".
            jsonParams.put("roleCreateTime", params.getRoleTime());
            jsonParams.put("serverID", params.getServerID());
            jsonParams.put("serverName", params.getServerName());
            String url;
            if (UnionCore.getInstance().isSignInRequested()) {
                url = "player/" + LoginInfo2.getInstance().getUserId() + "/" + UnionCore.getInstance().getChannelId() + "/" + UnionCore.getInstance().getSubChannel();
            } else {
                url = "player/" + LoginInfo2.getInstance().getUserId() + "/" + UnionCore.getInstance().getSdkChannelId() + "/" + UnionCore.getInstance().getSdkSubChannelId();
            }
            OkHttpUtils.postRequest(context,url, "player.sdkhost.example/", jsonParams, new DefaultOkHttpCallback() {
                @Override
                public void onResult(final Bundle bundle, final JSONObject jsonData) {
                    if(jsonData == null){
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFailure(-160,"连接超时，请检查您的网络！");
                                }
                            }
                        });
                    } else {
                        int code = bundle.getInt("code");
                        final String msg = bundle.getString("msg", "");
                        if (code == 0) {
                            final JSONObject data = jsonData.optJSONObject("data");
                            if (data == null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onFailure(-110,"返回数据无效，请重新请求");
                                        }
                                    }
                                });
                            } else {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onSuccess(data);
                                        }
                                    }
                                });
                            }
                        } else {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onFailure(-60, msg);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        } catch (JSONException e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFailure(-60,"角色信息上报失败");
                    }
                }
            });
        }
    }

    /**
     * Expects userInfo to be JSON text with "user" and "pwd" members. The JSONObject constructor
     * throws on text that is not valid JSON, and getString throws when either member is absent;
     * both cases end in the -30 failure below. Only these two members are copied into the request,
     * so any other members of userInfo are dropped.
     */
    public synchronized void signInWithAccount(Context context, String userInfo, final Func<UnionToken> callback) {
        JSONObject jsonParams = new JSONObject();
        try {
            JSONObject jsonInput = new JSONObject(userInfo);
            jsonParams.put("user", jsonInput.getString("user"));
            jsonParams.put("pwd", jsonInput.getString("pwd"));
            // Posts to the "esignin" path on the SDK channel pair. Response handling, failure
            // codes and UnionToken defaults are the same as in signIn.
            OkHttpUtils.postRequest(context,"esignin/" + LoginInfo2.getInstance().getUserId() + "/" + UnionCore.getInstance().getSdkChannelId() + "/" + UnionCore.getInstance().getSdkSubChannelId(), "signin.sdkhost.example/", jsonParams, new DefaultOkHttpCallback() {
                @Override
                public void onResult(final Bundle bundle, final JSONObject jsonData) {
                    if(jsonData == null){
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFailure(-160,"连接超时，请检查您的网络！");
                                }
                            }
                        });
                    } else {
                        int code = bundle.getInt("code");
                        final String msg = bundle.getString("msg", "");
                        if (code == 0) {
                            final JSONObject data = jsonData.optJSONObject("data");
                            if (data == null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onFailure(-110,"返回数据无效，请重新请求！");
                                        }
                                    }
                                });
                            } else {
                                // As in signIn, no token is built when there is no callback to
                                // receive it.
                                if (callback == null) {
                                    return;
                                }

                                final UnionToken token = new UnionToken(
                                        data.optString("channelId", "0"),
                                        data.optString("userID", "0"),
                                        data.optString("sdkUserID", "0"),
                                        data.optString("username", ""),
                                        data.optString("sdkUserName", ""),
                                        data.optString("token", ""),
                                        data.optInt("loginTime", 0),
                                        data.optInt("regTime", 0),
                                        data.optInt("isReg", 0),
                                        data.optInt("isNextDayLogin", 0),
                                        data.optString("extension", "")
                                );
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onSuccess(token);
                                        }
                                    }
                                });
                            }
                        } else {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onFailure(-30, msg);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        } catch (JSONException e) {
            // Malformed or incomplete userInfo ends here and is reported on the main thread as
            // login failure -30.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFailure(-30,"登录失败");
                    }
                }
            });
        }
    }
}
