/*
 * Builds signed JSON POST requests to the SDK server and sends them through one shared OkHttp
 * client. sendRequest adds device id and channel to the caller's params and nests them as a string
 * under "data" in an outer envelope of account, device and network fields. It signs that envelope
 * with the session token, adds the signature, and enqueues the call, so the callback runs on
 * OkHttp's thread rather than the caller's. The client is built once at class load with 15-second
 * timeouts and a TLS factory whose trust managers come from the platform default store. url lets a
 * system property send the fixed host to another base.
 */
package com.veldanix.yx.model.net;

import android.content.Context;

import com.veldanix.yx.model.account.AccountStore;
import com.veldanix.yx.model.log.GameLog;
import com.veldanix.yx.model.utils.CommonUtils;
import com.veldanix.yx.model.utils.NetworkUtils;
import com.veldanix.yx.model.utils.OSUtils;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

    /**
     * Built once in the static block below, so an exception while setting up TLS surfaces when the
     * class is first initialized, not on the first request.
     */
    public static final OkHttpClient client;
    public static final MediaType mediaType = MediaType.parse("application/json;charset=utf-8");

    static {
        // The socket factory and the trust manager passed alongside it both come from
        // buildTrustManagers, so both rely on the same default trust store.
        client = new OkHttpClient.Builder()   //构造一个OKHttpClient客户端
                .readTimeout(15, TimeUnit.SECONDS)  //超时时间 client
                .writeTimeout(15, TimeUnit.SECONDS)
                .connectTimeout(15, TimeUnit.SECONDS)
                .sslSocketFactory(buildSslSocketFactory(), defaultTrustManager())
                .hostnameVerifier(buildHostnameVerifier())
                .build();
    }

    /**
     * Mutates the caller's params, which still hold the added "udid" and "channel" keys
     * afterwards. The declared JSONException comes from the put calls.
     */
    public static void sendRequest(Context context, String route, JSONObject params, NoopResponseCallback callback) throws JSONException {
        String udid = CommonUtils.getDeviceID(context);
        String brand = CommonUtils.getBrand();
        String model = CommonUtils.getModel();
        String osVersion = CommonUtils.getOsVersion();
        String isWifi = CommonUtils.getWifiFlag(context);
        String uiVersion = OSUtils.getUiVersion();
        String ui = OSUtils.getUiName();
        String imei = CommonUtils.getImei(context);
        String oaid = CommonUtils.getOaid(context);
        String androidId = CommonUtils.getAndroidId(context);


        params.put("udid", udid);
        params.put("channel", AccountStore.getInstance().getExtra());
        String gamedId = AccountStore.getInstance().getUserId();
        String sessiontoken = AccountStore.getInstance().getSessionToken();
        JSONObject o = new JSONObject();
        // The inner params go in as a JSON string, not a nested object, so the server receives
        // them escaped inside the envelope.
        o.put("data", params.toString());
        o.put("gameid", gamedId);
        o.put("route", route);
        o.put("deviceId", udid);
        o.put("udid", udid);
        o.put("channel", AccountStore.getInstance().getExtra());
        o.put("sdkVersion", "2.0.0");
        o.put("brand", brand);
        o.put("model", model);
        o.put("isWifi", isWifi);
        o.put("ui", ui);
        o.put("uiVersion", uiVersion);
        o.put("os", "android");
        o.put("osVersion", osVersion);
        o.put("isSimulator", CommonUtils.isSimulator(context));
        o.put("imei",imei);
        o.put("oaid",oaid);
        o.put("androidId",androidId);
        o.put("networkType",NetworkUtils.getNetworkType(context));
        // The signature covers the envelope before "sign" is added, so the sign field is not part
        // of its own input, and any field put after this line is sent outside the signed content.
        String signature = CommonUtils.sign(sessiontoken, o);
        o.put("sign", signature);
        // Logs the fixed host, not the result of url(), so the logged address differs from the
        // real one when the base property is set.
        GameLog.error("Url=====>" + "https://api.gamesdk.example");
        GameLog.error("data:" + o);
        //取得请求正文
        RequestBody body = RequestBody.create(mediaType, o.toString());
        //构造request
        Request request = new Request.Builder().url(url("https://api.gamesdk.example")).post(body).build();
        //异步情况下需要在异步回调中处理
        client.newCall(request).enqueue(callback);

    }


    /**
     * A null key-manager argument means no client certificate is offered. Checked exceptions are
     * wrapped in RuntimeException so the static initializer can call this.
     */
    public static SSLSocketFactory buildSslSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, buildTrustManagers(), new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    // 使用系统默认的证书信任库
    private static TrustManager[] buildTrustManagers() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The cast selects the KeyStore overload of init, since a bare null would also match the
        // ManagerFactoryParameters overload.
        factory.init((KeyStore) null);
        return factory.getTrustManagers();
    }

    private static X509TrustManager defaultTrustManager() {
        try {
            // Takes the first manager and casts it, so a default store whose first manager is not
            // X509 throws ClassCastException. It builds a separate array from the one used in
            // buildSslSocketFactory.
            return (X509TrustManager) buildTrustManagers()[0];
        } catch (GeneralSecurityException ex) {
            throw new RuntimeException(ex);
        }
    }

    /** https://HOST/PATH as is, or BASE/HOST/PATH when the setting sdk.server.base names a stand-in server. */
    public static String url(String url) {
        String base = System.getProperty("sdk.server.base");
        return base == null ? url : base + "/" + url.substring(url.indexOf("://") + 3);
    }

    public static HostnameVerifier buildHostnameVerifier() {
        // OkHttp receives the platform default verifier from HttpsURLConnection.
        return HttpsURLConnection.getDefaultHostnameVerifier();

    }
}
