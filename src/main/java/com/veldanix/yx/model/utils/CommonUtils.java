package com.veldanix.yx.model.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.veldanix.yx.model.account.AccountStore;
import com.veldanix.yx.model.bean.LoginInfo;
import com.veldanix.yx.model.bean.UserInfo;
import com.veldanix.yx.model.centre.SdkSessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Random;
import java.util.UUID;

/**
 * Static helpers of the yx SDK: config values (assets/sdk_config.properties), saved values and accounts
 * (shared preferences), device facts and the request signature.
 */
public class CommonUtils {
    private static final String PREFS = "yx_sdk_preferences";
    private static final String ACCOUNTS = "yx_sdk_accounts";
    private static final int MAX_ACCOUNTS = 6;
    private static Properties config;
    private static long lastClickTime;
    private static long lastEntryTime;

    /** A value of assets/sdk_config.properties, or null when the key is absent. */
    public static synchronized String getConfigValue(Context context, String key) {
        if (config == null) {
            Properties p = new Properties();
            try (InputStream in = context.getAssets().open("sdk_config.properties")) {
                p.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
            config = p;
        }
        return config.getProperty(key);
    }

    public static String readString(Context context, String key) {
        return getConfigValue(context, key);
    }

    public static boolean readFlag(Context context, String key) {
        return Boolean.parseBoolean(getConfigValue(context, key));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public static String readSavedString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static boolean readSavedFlag(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    /** The saved accounts, oldest first; the last one is the account used last. */
    public static ArrayList<LoginInfo> getAccountList(Context context) {
        ArrayList<LoginInfo> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs(context).getString(ACCOUNTS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                list.add(new LoginInfo(o.optString("u"), o.optString("p"), o.optBoolean("tip", true)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void loadAccounts(Context context, ArrayList<LoginInfo> list) {
        list.clear();
        list.addAll(getAccountList(context));
    }

    public static void saveAccount(Context context, ArrayList<LoginInfo> list) {
        JSONArray array = new JSONArray();
        try {
            for (LoginInfo info : list) {
                array.put(new JSONObject().put("u", info.getU()).put("p", info.getP()).put("tip", info.isTip()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        prefs(context).edit().putString(ACCOUNTS, array.toString()).commit();
    }

    /** Puts the account at the end of the list (keeping its tip flag), drops the oldest beyond six, saves. */
    public static void saveAccount(Context context, ArrayList<LoginInfo> list, String account, String password) {
        boolean tip = true;
        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.equals(list.get(i).getU(), account)) {
                tip = list.remove(i).isTip();
                break;
            }
        }
        list.add(new LoginInfo(account, password, tip));
        while (list.size() > MAX_ACCOUNTS) {
            list.remove(0);
        }
        saveAccount(context, list);
    }

    public static void removeAccount(Context context, ArrayList<LoginInfo> list, String account) {
        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.equals(list.get(i).getU(), account)) {
                list.remove(i);
                saveAccount(context, list);
                return;
            }
        }
    }

    /** True when called again within half a second of the last call that passed. */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 500) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** The SDK's entry calls' own guard, apart from the taps' isFastClick: true within half a second of the last call that passed. */
    public static synchronized boolean isBlocked() {
        long now = System.currentTimeMillis();
        if (now - lastEntryTime < 500) {
            return true;
        }
        lastEntryTime = now;
        return false;
    }

    /** md5 of key + body text, lower-case hex. */
    public static String sign(String key, JSONObject body) {
        return md5(key + body.toString());
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** "1" on Wi-Fi, else "0". */
    public static String getWifiFlag(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI ? "1" : "0";
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? "" : id.toLowerCase();
    }

    /** The IMEI where the phone-state permission is granted and the system still gives it, else "". */
    public static String getImei(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getOaid(Context context) {
        String oaid = OaidHelper.getInstance().getOaid();
        return oaid == null ? "" : oaid;
    }

    /** A random id made once per install and kept. */
    public static String getUUID(Context context) {
        String uuid = readSavedString(context, "uuid");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            saveString(context, "uuid", uuid);
        }
        return uuid;
    }

    /** The Android id, joined with the OAID or the IMEI when there is one; the install's UUID when all are empty. */
    public static String getDeviceID(Context context) {
        String androidId = getAndroidId(context);
        String second = getOaid(context);
        if (TextUtils.isEmpty(second)) {
            second = getImei(context);
        }
        if (TextUtils.isEmpty(androidId) && TextUtils.isEmpty(second)) {
            return md5(getUUID(context));
        }
        return TextUtils.isEmpty(second) ? androidId : androidId + "-" + second;
    }

    /** No phone app to dial with, or no light sensor. */
    public static boolean isSimulator(Context context) {
        android.content.Intent dial = new android.content.Intent(android.content.Intent.ACTION_DIAL,
                android.net.Uri.parse("tel:123456"));
        boolean canCall = dial.resolveActivity(context.getPackageManager()) != null;
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        boolean light = sm != null && sm.getDefaultSensor(Sensor.TYPE_LIGHT) != null;
        return !canCall || !light;
    }

    /** Forgets the account and password the register dialog was filling in. */
    public void reset() {
        UserInfo user = SdkSessionManager.getInstance().getSession();
        user.account = "";
        user.password = "";
    }

    public static int indexOf(String text, String part) {
        return text.indexOf(part);
    }

    /** A new account name for one-tap registration: "yx" and eight digits. */
    public static String generateAccount() {
        return "yx" + digits(8);
    }

    /** A new password for one-tap registration: eight digits. */
    public static String generatePassword() {
        return digits(8);
    }

    private static String digits(int n) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /** Signature of the web pages' callback post: md5 of type, account, session id and the app key. */
    public static String buildSign(String type, String username, String sid) {
        return md5(type + username + sid + AccountStore.getInstance().getSessionToken());
    }

    private static File download(String apkName) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), apkName);
    }

    public static boolean isApkDownloaded(String apkName) {
        return download(apkName).exists();
    }

    /**
     * Opens the package installer on an APK saved in the public Downloads folder; from Android 7 on
     * the file goes out through the app's file provider.
     */
    public static void installApk(Context context, String apkName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        File apk = download(apkName);
        Uri apkUri = Uri.fromFile(apk);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
        }
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static boolean isWeChatInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The picture behind a content or file uri. */
    public static Bitmap loadBitmap(Context context, Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** Downloads a picture; null when it can't be had. Call it off the main thread. */
    public static Bitmap loadBitmap(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
