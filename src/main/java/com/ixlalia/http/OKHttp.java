/*
 * Wraps OkHttp for requests with or without a result callback, plus string helpers for URLs. Every
 * get, post, text and JSON overload funnels into send(host, data, responseCall), which builds a
 * new client from the shared static timeout and enqueues the call. It hands the Response, or null
 * on failure, to the callback on an OkHttp worker thread. The text and JSON layers wrap that
 * callback: callText turns the body into a string and callJson parses that string. A timeout
 * passed to an overload is written into the shared field and reset to 10 seconds inside send, so
 * later requests fall back to 10 unless another value is set.
 */
package com.ixlalia.http;

import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.annotations.EverythingIsNonNull;

import org.json.JSONObject;

public class OKHttp {

    /**
     * Timeout in seconds for the next send; send copies it into the client builder and then puts
     * it back to 10.
     */
    private static long mTimeOut = 10;

    public static String addParam(String url, String key, String value) {
        return addParam(url, key, value, true);
    }

    public static String addParam(String url, String key, String value, boolean needUrlEncode) {
        if(!url.contains("http://")
                && !url.contains("https://")) {
            error("url addParam error: url = " + url);
            return url;
        }
        url += url.contains("?") ? "&" : "?";
        if(needUrlEncode) {
            try {
                url += key + "=" + URLEncoder.encode(value, "utf-8");
            }
            catch (Exception e) {
                url += key + "=" + value;
            }
        }
        else {
            url += key + "=" + value;
        }
        return url;
    }

    /**
     * Adds entries in the map's iteration order, each one URL-encoded.
     */
    public static String addParams(String url, Map<String, String> params) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            url = addParam(url, entry.getKey(),entry.getValue(), true);
        }
        return url;
    }

    /**
     * Each JSON value is read with getString; an exception stops the loop but keeps the pairs
     * already appended.
     */
    public static String addParams(String url, JSONObject params) {
        try {
            Iterator<String> iterator = params.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = params.getString(key);
                url = addParam(url, key, value);
            }
        }
        catch (Exception e) {
            error("url addParams error: url = " + url, e);
        }
        return url;
    }

    /**
     * Text that is not a JSON object reaches the caller as null. callText substitutes a JSON error
     * string for a missing body or a failed request, so getJson and postJson then deliver an
     * object whose result is false instead of null.
     */
    private static void callJson(String msg, String json, String url, OKJsonCall call) {
        if(call != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                call.onResult(jsonObject);
            }
            catch(Exception e) {
                error(msg + " error: url = " + url, e);
                call.onResult(null);
            }
        }
    }
    /**
     * A null response from a failed request throws inside the try, so it gets the same fallback
     * string as a missing body. With no callback the response is just closed, releasing it.
     */
    private static void callText(String msg, Response response, String url, OKHttpCall call) {
        if(call != null) {
            try {
                ResponseBody body = response.body();
                if (body != null) {
                    call.onResult(body.string());
                }
                else {
                    error(msg + " error: url = " + url);
                    call.onResult("{\"result\":false,\"msg\":\"to text error!\"}");
                }
            }
            catch (Exception e) {
                error(msg + " error: url = " + url, e);
                call.onResult("{\"result\":false,\"msg\":\"to text error!\"}");
            }
        }
        else if (response != null) {
            response.close();
        }
    }

    // 获取SSLSocketFactory
    private static SSLSocketFactory createSSLSocketFactory(){
        // Builds a TLS context whose trust checks go through TrustAllManager; any failure, such as
        // no default trust manager being found, makes this return null.
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[] {new TrustAllManager()}, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        }
        catch (Exception e) {

        }
        return ssfFactory;
    }

    private static void error(String msg) {
        error(msg, null);
    }
    private static void error(String msg, Exception e) {
        Log.e("IxlaLia", "OKHttp " + msg, e);
    }

    public static void get(String url) {
        OKHttp.send(url);
    }

    public static void get(String url, long timeOut){
        OKHttp.send(url, null, timeOut);
    }
    public static void get(String url, long timeOut, OKResponseCall responseCall){
        OKHttp.send(url, null, timeOut, responseCall);
    }
    public static void get(String url, OKResponseCall responseCall){
        OKHttp.send(url, null, responseCall);
    }

    public static void getJson(String url, long timeOut, OKJsonCall call){
        getText(url, timeOut, (json) -> callJson("getJson", json, url, call));
    }
    /**
     * Uses whatever mTimeOut holds at call time, which is 10 after any earlier send has finished
     * its reset.
     */
    public static void getJson(String url, OKJsonCall call){
        getJson(url, mTimeOut, call);
    }

    public static void getText(String url, long timeOut, OKHttpCall call){
        OKHttp.send(url, null, timeOut, (response) -> callText("getText", response, url, call));
    }
    public static void getText(String url, OKHttpCall call){
        getText(url, mTimeOut, call);
    }

    public static Map<String, Map<String, String>> getUrlInfo(String url){
        Map<String, Map<String, String>> Info = new HashMap<>();

        Map<String, String> hostInfo = new HashMap<>();
        String[] url_p = url.split("[?]");
        String host_p = url_p[0];
        // One trailing separator is removed so that a path ending in / still yields its last
        // segment.
        if(host_p.endsWith(File.separator)) {
            host_p = host_p.substring(0, host_p.length() - 1);
        }
        int sep = host_p.lastIndexOf(File.separator);
        int schemeEnd = host_p.indexOf("://");
        if(sep >= 0 && (schemeEnd < 0 || sep > schemeEnd + 2)) {
            String fullName = host_p.substring(sep + 1);
            if(fullName.contains(".")){
                hostInfo.put("fullname", fullName);

                String[] fullName_p = fullName.split("\\.");
                hostInfo.put("filename", fullName_p[0]);
                hostInfo.put("format", fullName_p[1]);

                host_p = host_p.substring(0, sep);
            }
        }
        // path is the input before the query with any file segment removed, scheme included;
        // Download uses it as its save directory.
        hostInfo.put("path", host_p);

        boolean data = false;
        if(host_p.contains(":///")){
            String[] scheme_p = host_p.split(":///");
            hostInfo.put("scheme", scheme_p[0]);
            host_p = scheme_p[1];
            data = true;
        }
        else if(host_p.contains("://")) {
            String[] scheme_p = host_p.split("://");
            hostInfo.put("scheme", scheme_p[0]);
            host_p = scheme_p[1];
            data = true;
        }
        if(data) {
            int dir = host_p.indexOf(File.separator);
            if(dir > -1) {
                String host = host_p.substring(0, dir);
                hostInfo.put("directory", host_p.substring(dir + 1));
                host_p = host;
            }
            // Only the first two colon pieces are used; h: with nothing after the colon leaves
            // port unset.
            if(host_p.contains(":")) {
                String[] host_portp = host_p.split(":");
                try {
                    host_p = host_portp[0];
                }
                catch (Exception e) {}
                try {
                    hostInfo.put("port", host_portp[1]);
                }
                catch (Exception e) {}
            }
            hostInfo.put("host", host_p);
        }
        else {
            // Input without a scheme is treated as a plain path and stored only as directory, with
            // no host.
            hostInfo.put("directory", host_p);
        }

        Info.put("info", hostInfo);

        // A URL without ?, or any pair without a value, throws here and the whole param map is
        // omitted. A value containing = keeps only the text up to its next =.
        try {
            Map<String, String> p = new HashMap<>();
            String[] parms_p = url_p[1].split("&");
            for(String it : parms_p) {
                String[] part = it.split("=");
                p.put(part[0], part[1]);
            }
            Info.put("param", p);
        }
        catch (Exception e) {
        }

        return Info;
    }

    public static void post(String url, byte[] data) {
        OKHttp.send(url, data);
    }
    public static void post(String url, byte[] data, long timeOut){
        OKHttp.send(url, data, timeOut);
    }
    public static void post(String url, byte[] data, long timeOut, OKResponseCall responseCall){
        OKHttp.send(url, data, timeOut, responseCall);
    }
    public static void post(String url, byte[] data, OKResponseCall responseCall){
        OKHttp.send(url, data, responseCall);
    }

    public static void postJson(String url, byte[] data, long timeOut, OKJsonCall call){
        postText(url, data, timeOut, (json) -> callJson("postJson", json, url, call));
    }
    public static void postJson(String url, byte[] data, OKJsonCall call){
        postJson(url, data, mTimeOut, call);
    }

    public static void postText(String url, byte[] data, long timeOut, OKHttpCall call){
        OKHttp.send(url, data, timeOut, (response) -> callText("postText", response, url, call));
    }
    public static void postText(String url, byte[] data, OKHttpCall call){
        postText(url, data, mTimeOut, call);
    }

    public static void send(String host) {
        send(host, null, null);
    }

    public static void send(String host, long timeout) {
        send(host, null, timeout);
    }

    public static void send(String host, long timeout, OKResponseCall responseCall) {
        send(host, null, timeout, responseCall);
    }

    public static void send(String host, OKResponseCall responseCall) {
        send(host, null, responseCall);
    }

    public static void send(String host, byte[] data) {
        send(host, data, null);
    }

    //timeout单位：秒
    public static void send(String host, byte[] data, long timeout) {
        send(host, data, timeout, null);
    }

    public static void send(String host, byte[] data, long timeout, OKResponseCall responseCall) {
        setTimeOut(timeout);
        send(host, data, responseCall);
    }

    public static void send(String host, byte[] data, OKResponseCall responseCall) {
        // The current mTimeOut is copied into the builder before the reset below, so a value set
        // by the calling overload is used by this request.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // 设置超时时间
        builder.connectTimeout(mTimeOut, TimeUnit.SECONDS);
        builder.readTimeout(mTimeOut, TimeUnit.SECONDS);
        builder.writeTimeout(mTimeOut, TimeUnit.SECONDS);
        setTimeOut(10L);

        if(host.contains("https://")) {
            // 只有https的请求才需要设置SSLSocketFactory和HostnameVerifier
            // 系统版本低于26时，https请求使用系统默认的证书校验和主机名校验
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                builder.sslSocketFactory(createSSLSocketFactory());
                builder.hostnameVerifier(new TrustAllHostnameVerifier());
            }
        }
        OkHttpClient client = builder.build();

        Request.Builder r_builder = new Request.Builder();
        r_builder.url(host);

        if(data != null) {
            error("send post data = " + Arrays.toString(data));
            // Non-null data makes the request a POST with media type application/msgpack; null
            // data leaves the builder's default GET.
            r_builder.post(RequestBody.create(MediaType.parse("application/msgpack"), data));
        }
        Request request = r_builder.build();

        // enqueue returns at once, and both callbacks below run later on an OkHttp thread.
        client.newCall(request).enqueue(new Callback() {

            @Override
            @EverythingIsNonNull
            public void onResponse(Call call, Response response) {
                // The callback takes over the response and is responsible for closing it; without
                // a callback it is closed here.
                if (responseCall != null) {
                    responseCall.onResult(response);
                }
                else {
                    response.close();
                }
            }

            @Override
            @EverythingIsNonNull
            public void onFailure(Call call, IOException e) {
                error("send error: url = " + host, e);
                // Failures reach the callback as null, which callText turns into its error string.
                if (responseCall != null) {
                    responseCall.onResult(null);
                }
            }
        });
    }

    /**
     * The value is in seconds and is consumed by the next send, which then restores 10.
     */
    public static void setTimeOut(long timeOut) {
        mTimeOut = timeOut;
    }

    /**
     * Every check is delegated to the platform's default X509 trust manager, taken from a
     * TrustManagerFactory initialised with the default keystore. The constructor throws when none
     * is found, which createSSLSocketFactory turns into null.
     */
    private static class TrustAllManager implements X509TrustManager{
        private final X509TrustManager mDefault;

        TrustAllManager() throws GeneralSecurityException {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            X509TrustManager found = null;
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    found = (X509TrustManager) tm;
                    break;
                }
            }
            if (found == null) {
                throw new KeyStoreException("no default X509TrustManager");
            }
            mDefault = found;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            mDefault.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            mDefault.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers(){
            return mDefault.getAcceptedIssuers();
        }
    }

    // 使用系统默认的主机名校验
    private static class TrustAllHostnameVerifier implements HostnameVerifier{
        @Override
        public boolean verify(String host, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
        }
    }
}
