/*
 * Two request builders follow one flow. Each fills a JSON object with SDK, game and channel fields
 * (postRequest adds device details), then signs the path plus the JSON text plus the login token.
 * It then POSTs the JSON with that signature in the AUTHORIZATION header. Calls are enqueued, so
 * each method returns at once and the DefaultOkHttpCallback passed in receives the outcome later
 * on an OkHttp thread. The shared client's TLS setup comes from the helpers at the end during
 * class initialization.
 */
package com.veldanix.unionSdk.union.okhttp;

import android.content.Context;

import com.veldanix.unionSdk.union.UnionCore;
import com.veldanix.unionSdk.union.facade.LoginInfo2;
import com.veldanix.unionSdk.union.log.LogUtil;
import com.veldanix.unionSdk.union.manager.Base64Interceptor;
import com.veldanix.unionSdk.union.utils.DeviceUtils;
import com.veldanix.unionSdk.union.utils.OSUtils;
import com.veldanix.unionSdk.union.utils.SignUtils;
import com.veldanix.yx.Game15YXSDK;
import com.veldanix.yx.model.net.ApiClient;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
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

/**
 * A single shared client with 15-second timeouts and the platform's default certificate and
 * hostname checks; the union server's replies come Base64-encoded and are decoded on the way in.
 */
public class OkHttpUtils {
    public static final MediaType JSON = MediaType.parse("application/json");
    /**
     * This runs in the static initializer: if a TLS helper throws its RuntimeException, the class
     * fails to initialize and every later use of it throws. The socket factory and the trust
     * manager passed beside it each come from their own default factory instance.
     */
    public static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .connectTimeout(15, TimeUnit.SECONDS)
            .sslSocketFactory(createSslSocketFactory(), defaultTrustManager())
            .addInterceptor(new Base64Interceptor())
            .hostnameVerifier(createHostnameVerifier())
            .build();

    public static HostnameVerifier createHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
                // The default verifier is looked up on every call, so one installed later with
                // setDefaultHostnameVerifier applies here.
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
            }
        };
    }

    public static void postBootstrapRequest(Context context, DefaultOkHttpCallback callback) throws JSONException {
        JSONObject deviceInfo = new JSONObject();
        deviceInfo.put("usSdkVersion",UnionCore.getInstance().getSdkVersion());
        deviceInfo.put("usGameVersion", UnionCore.getInstance().getGameVersion());
        deviceInfo.put("sdkChannelID", UnionCore.getInstance().getChannelId());
        deviceInfo.put("subChannelID", UnionCore.getInstance().getSubChannel());
        StringBuilder sb = new StringBuilder();
        // For example, user 42, channel 7 and sub-channel 3 give xieyi/42/7/3; a null value
        // appears in the path as the text null.
        String uri = "xieyi/"+ LoginInfo2.getInstance().getUserId()+"/"+UnionCore.getInstance().getChannelId()+"/"+ UnionCore.getInstance().getSubChannel();
        String requestUrl = "https://config.sdk-service.example/" + uri;
        LogUtil.d("url=====>" + requestUrl);
        // The signed text is the relative path, then the JSON as serialized now, then the token,
        // where a null token appends the text null. The same JSONObject is serialized again for
        // the body, so the two texts match only while no field changes in between.
        sb.append(uri).append(deviceInfo).append(LoginInfo2.getInstance().getToken());
        String sign = SignUtils.sign(sb.toString()).toLowerCase();
        MediaType jsonType = MediaType.parse("application/json;charset=utf-8");
        LogUtil.e("sign:" + sign);
        LogUtil.e("params:" + deviceInfo.toString());
        RequestBody requestBody = RequestBody.create(jsonType, deviceInfo.toString());
        Request request = new Request.Builder()
                .url(ApiClient.url(requestUrl))
                .header("AUTHORIZATION", sign)
                .post(requestBody)
                .build();
        CLIENT.newCall(request).enqueue(callback);
    }

    /**
     * Adds its fields to the caller's JSONObject and replaces any same-named keys, so the caller's
     * object has changed when this returns.
     */
    public static void postRequest(Context context, String uri, String host, JSONObject deviceInfo, DefaultOkHttpCallback callback) throws JSONException {
        String usSdkVersion = UnionCore.getInstance().getSdkVersion();
        String brand = DeviceUtils.getBrand();
        String model = DeviceUtils.getModel();
        String mobileVersion = DeviceUtils.getMobileVersion();
        //网络
        String netWork = DeviceUtils.isWifi(context);
        //系统厂商 ROM版本
        OSUtils.getRomType();
        OSUtils.getRomInfo();
        String imei = Game15YXSDK.getInstance().getDeviceID(context);
        String oaid = Game15YXSDK.getInstance().getOaid();
        String androidId = Game15YXSDK.getInstance().getAndroidId(context);
        String udid = Game15YXSDK.getInstance().getUUID(context);
        //设备信息
        String product = DeviceUtils.getProduct();
        LogUtil.e("product:" + product);
        boolean simulator = DeviceUtils.isSimulator(context);
        // Sent as the text "1" or "0", not as a boolean.
        String isSimulator = simulator ? "1" : "0";
        deviceInfo.put("udid",udid);
        deviceInfo.put("usSdkVersion", usSdkVersion);
        deviceInfo.put("usGameVersion", UnionCore.getInstance().getGameVersion());
        deviceInfo.put("androidId", androidId);
        deviceInfo.put("oaid", oaid);
        deviceInfo.put("imei", imei);
        deviceInfo.put("ua", DeviceUtils.getUserAgent(context));
        deviceInfo.put("brand", brand);
        deviceInfo.put("model", model);
        deviceInfo.put("networkType", UnionCore.getInstance().getNetworkInfo());
        deviceInfo.put("mac", UnionCore.getInstance().getDeviceInfo());
        deviceInfo.put("isSimulator", isSimulator);
        deviceInfo.put("mobileVersion", mobileVersion);
        deviceInfo.put("isWifi", netWork);
        deviceInfo.put("romType", OSUtils.getRomType());//系统类型
        deviceInfo.put("sdkChannelID", UnionCore.getInstance().getChannelId());
        deviceInfo.put("subChannelID", UnionCore.getInstance().getSubChannel());
        StringBuilder sb = new StringBuilder();
        String requestUrl = "https://" + host + uri;
        LogUtil.d("url=====>" + requestUrl);
        sb.append(uri).append(deviceInfo).append(LoginInfo2.getInstance().getToken());
        String sign = SignUtils.sign(sb.toString()).toLowerCase();
        MediaType jsonType = MediaType.parse("application/json;charset=utf-8");
        LogUtil.e("sign:" + sign);
        LogUtil.e("params:" + deviceInfo.toString());
        RequestBody requestBody = RequestBody.create(jsonType, deviceInfo.toString());
        Request request = new Request.Builder()
                .url(ApiClient.url(requestUrl))
                .header("AUTHORIZATION", sign)
                .post(requestBody)
                .build();
        CLIENT.newCall(request).enqueue(callback);
    }

    public static SSLSocketFactory createSslSocketFactory() {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // A null key-manager array sends no client certificate; trust comes from the system
            // default factory.
            sc.init(null, createTrustManagers(), new SecureRandom());
            return sc.getSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static X509TrustManager defaultTrustManager() {
        try {
            // Takes the first manager and casts it; a non-X509 first entry would throw
            // ClassCastException. A GeneralSecurityException becomes a RuntimeException during
            // class initialization.
            return (X509TrustManager) createTrustManagers()[0];
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    // 使用系统默认的证书校验
    private static TrustManager[] createTrustManagers() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore selects the system's installed CA certificates.
        factory.init((KeyStore) null);
        return factory.getTrustManagers();
    }
}
