/*
 * Static Android helpers for a payment SDK. They read device identity (Android ID, IMEI, OAID),
 * app metadata and network state, build request signatures, and keep a short list of remembered
 * logins in SharedPreferences. The save, load, add and remove account methods share one
 * comma-and-colon string format. getDeviceId chains the identity getters into one id, depending on
 * API level and which values are available. saveScreenshot records the image path in
 * SdkState.apkPath, and deleteTempApk later removes that same file. A few private probes (CPU
 * info, light sensor, dial handler) feed isSimulator.
 */
package com.veldanix.pay.model.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.veldanix.pay.log.GameLog;
import com.veldanix.pay.model.bean.LoginInfo;
import com.veldanix.pay.model.centre.PayCentreManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class SdkUtils {

    /**
     * 获取设备唯一标识
     *
     * @return androidId
     */
    public static String getAndroidId(Context context) {
        // Starts as "" and stays so when the permission check fails, so callers get an empty
        // string rather than null in that case. A non-empty id is lowercased so the same device
        // always yields the same text.
        String AndroidId = "";
        if (hasPhoneStatePermission(context)) {
            AndroidId = Settings.System.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        if (!TextUtils.isEmpty(AndroidId)) {
            AndroidId = AndroidId.toLowerCase();
        }
        return AndroidId;
    }


    /**
     * Returns null when the manifest has no meta-data bundle, the key is absent, or the package
     * lookup fails. Any value is turned into text by toString, so a numeric meta-data entry comes
     * back as its decimal string.
     */
    public static String getMetaData(Context context, String parkey) {
        ApplicationInfo ai = null;
        String key = null;
        try {
            ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                if (ai.metaData.containsKey(parkey)) {
                    key = ai.metaData.get(parkey).toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return key;
    }


    /**
     * The signed text is app_id, token and stamp joined with no separator, followed by a fixed
     * suffix. For example, "a1", "t9" and "100" become "a1t9100" plus the suffix. That text is
     * URL-encoded as UTF-8 and then passed to CryptoUtils.encrypt. Returns "" only if the encoding
     * step throws.
     */
    public static String buildSign(String app_id, String token, String stamp) {
        StringBuilder sb=new StringBuilder();
        sb.append(app_id);
        sb.append(token);
        sb.append(stamp);
        sb.append("SIGN_SECRET_PLACEHOLDER");
        String str = sb.toString();
        String sign = "";
        try {
            sign = CryptoUtils.encrypt(URLEncoder.encode(new String(str.getBytes(), "UTF8"), "UTF8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sign;
    }

    /**
     * Hashes appKey followed by the JSON object's own toString text, and returns the lowercase
     * MD5. Any exception, including a null object, yields "". The key sorting done in the loop
     * does not change the hashed text.
     */
    public static String generateSign(String appKey, JSONObject jsonObject) {
        String ret = "";
        try {
            StringBuilder builder = new StringBuilder();
            List<String> keys = new ArrayList<>();
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                keys.add(iterator.next().toString());
            }
            Object[] keyArr = keys.toArray();
            Arrays.sort(keyArr);
            builder.append(appKey);
            builder.append(jsonObject);
            GameLog.logError("SignString:" + jsonObject);
            ret = Md5Util.md5(builder.toString()).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * 保存截图至SD卡
     *
     * @param activity
     */

    public static void saveScreenshot(Activity activity) {
        // Captures the window's decor view through its drawing cache. If no bitmap is produced,
        // nothing is written and SdkState.apkPath is left unchanged.
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        if (bitmap != null) {
            try {
                String basePath = Environment.getExternalStorageDirectory().getPath();
                String apkPath = basePath + "/Pictures/15yx";
                // The path is stored before the write succeeds, so deleteTempApk may later target
                // a file that was never created; its exists check covers that. The millisecond
                // timestamp keeps each capture's name distinct.
                SdkState.apkPath = apkPath + File.separator + System.currentTimeMillis() + ".png";
                File folder = new File(apkPath);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                File file = new File(SdkState.apkPath);
                FileOutputStream fileOut = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOut);
                fileOut.flush();
                fileOut.close();
                // Asks the media scanner to index the new PNG so it shows up in gallery apps. Any
                // failure in writing or broadcasting is silently ignored.
                final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(file));
                activity.sendBroadcast(intent);
            } catch (Exception e) {

            }
        }
    }

    /**
     * commit writes synchronously and blocks the caller until the value is on disk.
     */
    public static void putPref(Context context, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences("data_sdk_preferences.xml", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }


    /**
     * Each account is stored as user:base64(password):flag, with flag "1" when isTip is true and
     * "2" otherwise, and entries are joined by commas. For example, u1 with password "ab" and tip
     * true becomes "u1:YWI=:1". The format relies on usernames containing neither ':' nor ','. An
     * empty list stores "".
     */
    public static void saveAccounts(Context context, ArrayList<LoginInfo> list) {
        SharedPreferences pref = context.getSharedPreferences(
                "data_sdk_preferences_account", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        StringBuilder sb = new StringBuilder();
        try {
            for (LoginInfo loginInfo : list) {
                String pwd = "";
                if (!TextUtils.isEmpty(loginInfo.getP())) {
                    pwd = Base64Codec.encode(loginInfo.getP().getBytes());
                }
                sb.append(loginInfo.getU()).append(":").append(pwd).append(":");
                sb.append(loginInfo.isTip() ? "1" : "2").append(",");
            }
            // Drops the trailing comma after the last entry.
            if (sb.length() > 1) {
                sb.deleteCharAt(sb.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.putString("15game_account_info_list", sb.toString());
        editor.commit();
    }

    /**
     * position ends up equal to list.size() when no entry matches u, and in that case nothing is
     * removed or saved. For example, with [a, b] and u = "c", position is 2 and the method returns
     * without change. Only the first match is removed.
     */
    public static void removeAccount(Context context, ArrayList<LoginInfo> list, String u) {
        if (list == null || list.size() == 0) {
            return;
        }
        int position = 0;
        for (LoginInfo info : list) {
            if (TextUtils.equals(info.getU(), u)) {
                break;
            }
            position++;
        }
        if (position != list.size()) {
            list.remove(position);
            saveAccounts(context, list);
        }
    }

    /**
     * A known user is moved to the end of the list with the new password, keeping its tip flag.
     * For an unknown user, index equals the list size after the loop; at six or more entries the
     * oldest (index 0) is dropped first, so additions keep the list at most six long. A new user
     * in a non-empty list gets tip true. The list is modified in place and then persisted.
     */
    public static void addAccount(Context context, ArrayList<LoginInfo> list, String u, String psw) {
        if (list.size() > 0) {
            int index = 0;
            boolean isTip = true;
            for (LoginInfo lc : list) {
                // Throws if any stored entry has a null username.
                if (lc.getU().equals(u)) {
                    isTip = lc.isTip();
                    break;
                }
                index++;
            }
            if (index < list.size()) {
                list.remove(index);
                list.add(new LoginInfo(u, psw, isTip));
            } else {
                if (index >= 6) {
                    list.remove(0);
                }
                list.add(new LoginInfo(u, psw, isTip));
            }
        } else {
            list.add(new LoginInfo(u, psw));
        }
        SdkUtils.saveAccounts(context, list);
    }


    public static void installApk(File file, Context context) {
        Intent intent = new Intent(
                Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri apkUri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        intent.setDataAndType(apkUri,
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns null when READ_PHONE_STATE is not granted. Otherwise it returns whatever the
     * telephony service reports, which may itself be null.
     */
    public static String getImei(Context cntx) {
        TelephonyManager manager = null;
        int permissionCheck = ContextCompat.checkSelfPermission(cntx,
                Manifest.permission.READ_PHONE_STATE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            manager = (TelephonyManager) cntx
                    .getSystemService(Context.TELEPHONY_SERVICE);
        } else
            return null;

        return manager.getDeviceId();
    }

    /**
     * A NameNotFoundException from the lookup is the signal that the package is absent. Null or
     * empty names short-circuit to false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            context.getPackageManager().getApplicationInfo(
                    packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Each digit comes from (int)(Math.random() * 9), so it is between 0 and 8. The nested group
     * at the end concatenates one int with two strings, so the result is still ten characters
     * long.
     */
    public static String randomDigits10() {
        return String.valueOf((int) (Math.random() * 9)) +
                String.valueOf((int) (Math.random() * 9)) +
                String.valueOf((int) (Math.random() * 9)) +
                String.valueOf((int) (Math.random() * 9)) +
                String.valueOf((int) (Math.random() * 9)) +
                String.valueOf((int) (Math.random() * 9)) +
                String.valueOf((int) (Math.random() * 9)) +
                String.valueOf((int) (Math.random() * 9) +
                        String.valueOf((int) (Math.random() * 9)) +
                        String.valueOf((int) (Math.random() * 9)));
    }

    /**
     * Returns "1" only for an active Wi-Fi connection. Mobile data, other network types and having
     * no connection at all return "0".
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);//获取系统的连接服务
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();//获取网络的连接情况

        if(activeNetInfo!=null&& ConnectivityManager.TYPE_WIFI==activeNetInfo.getType())
        {
            return "1";//WiFi
        }else{
            return "0";//0表示非WiFi
        }

    }


    /**
     * Six characters, each digit between 0 and 8, as in randomDigits10.
     */
    public static String randomDigits6() {
        return String.valueOf((int) (Math.random() * 9)) +
                String.valueOf((int) (Math.random() * 9)) +
                String.valueOf((int) (Math.random() * 9)) +
                String.valueOf((int) (Math.random() * 9)) +
                String.valueOf((int) (Math.random() * 9)) +
                String.valueOf((int) (Math.random() * 9));
    }


    /**
     * Above Android P the id is androidId-oaid, or androidId alone when there is no OAID. On older
     * versions the order is: androidId-imei when IMEI is present; otherwise androidId-oaid;
     * otherwise androidId when it is non-empty. Only when all three are empty does it fall back to
     * an MD5 of a persisted random code. The result may have a leading "-" when the Android ID is
     * empty but OAID or IMEI is not.
     */
    public static String getDeviceId(Context context) {
        GameLog.logError("SDK_VERSION=====>" + Build.VERSION.SDK_INT);
        String oaid = IdentifierManager.getInstance().getOaid();
        String device_id;
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.P) {
            if (!TextUtils.isEmpty(oaid)) {
                GameLog.logError("oaId=====>" + oaid);
                device_id = SdkUtils.getAndroidId(context) + "-" + oaid;
            } else {
                device_id = SdkUtils.getAndroidId(context);
            }
        } else {
            device_id = SdkUtils.getAndroidId(context);
            String imei = SdkUtils.getImei(context);
            if (TextUtils.isEmpty(imei)) {
                if (!TextUtils.isEmpty(oaid)) {
                    GameLog.logError("oaid=====>" + oaid);
                    device_id = SdkUtils.getAndroidId(context) + "-" + oaid;
                } else if (TextUtils.isEmpty(device_id)) {
                    //通过随机获取
                    PreferenceStore store = new PreferenceStore(context, "common");
                    // The code is generated once and saved under "common"/"imeiCode". Later calls
                    // hash the same stored value, so the fallback id stays stable until app data
                    // is cleared.
                    String imeiCode = store.getString("imeiCode", "");
                    if (TextUtils.isEmpty(imeiCode)) {
                        Random rand = new Random(100);
                        imeiCode = "" + (System.currentTimeMillis() + rand.nextInt());
                        store.saveString("imeiCode", imeiCode);
                        device_id = Md5Util2.md5(imeiCode);
                    } else {
                        GameLog.logError("imeiCode=====>" + imeiCode);
                        device_id = Md5Util2.md5(imeiCode);
                    }
                }
            } else {
                GameLog.logError("imei=====>" + device_id + "-" + imei);
                device_id = device_id + "-" + imei;
            }
        }
        return device_id;
    }

    public static String getBrand() {
        String s = Build.BRAND;
        if ("".equals(s)) {
            s = "";
        }
        return s;
    }

    /**
     * Parses the format written by saveAccounts. Flag "2" means no tip, and any other value means
     * tip. Non-empty passwords are Base64-decoded. A malformed entry throws and is caught, and the
     * accounts parsed before it are still returned.
     */
    public static ArrayList<LoginInfo> loadAccounts(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                "data_sdk_preferences_account", Context.MODE_PRIVATE);
        ArrayList<LoginInfo> list = new ArrayList<LoginInfo>();
        try {
            String str = pref.getString("15game_account_info_list", "");
            if (!TextUtils.isEmpty(str)) {
                String[] accountArr = str.split(",");
                for (String accountStr : accountArr) {
                    String[] values = accountStr.split(":");
                    String u = values[0];
                    String p = values[1];
                    boolean t = TextUtils.equals(values[2], "2") ? false : true;
                    //密码此处解码
                    if (!TextUtils.isEmpty(p))
                        p = new String(Base64Codec.decode(p));
                    list.add(new LoginInfo(u, p, t));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    public static String getModel() {
        String s = Build.MODEL;
        if ("".equals(s))
            s = "";
        return s;
    }

    /**
     * Scans the full installed-package list for the exact package name. Returns false when the
     * list is null.
     */
    public static boolean isWeChatInstalled(Context context) {
        List<PackageInfo> packageInfos = context.getPackageManager()
                .getInstalledPackages(0);
        String weChatpackage = "com.tencent.mm";
        if (null != packageInfos) {
            boolean result = false;
            for (int i = 0; i < packageInfos.size(); i++) {
                String name = packageInfos.get(i).packageName;
                if (name.equals(weChatpackage)) {
                    result = true;
                    break;
                }
            }
            return result;
        }
        return false;
    }


    /**
     * 先获取IMEI，如果IMEI为空，获取Oaid
     *
     * @param context
     * @return
     */
    public static String getImeiOrOaid(Context context) {
        // A SecurityException is caught here because getImei only checks the permission and the
        // telephony call can still refuse access. When the IMEI is empty, the result is the OAID,
        // which is "" rather than null when unavailable.
        String strImei = null;
        try {
            strImei = SdkUtils.getImei(context);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(strImei)) {
            return strImei;
        }
        return SdkUtils.getOaid(context);
    }

    /**
     * 删除已保存的截图文件
     */
    public static void deleteTempApk() {
        // Uses the path saved by the most recent saveScreenshot call.
        File f = new File(SdkState.apkPath);
        if (f.exists() && f.isFile()) {
            f.delete();
        }
    }


    /**
     * Runs cat on /proc/cpuinfo and joins the lines with no separator, then lowercases the text
     * for substring checks. Any failure returns "".
     */
    private static String readCpuInfo() {
        String result = "";
        try {
            String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
            ProcessBuilder cmd = new ProcessBuilder(args);

            Process process = cmd.start();
            StringBuffer sb = new StringBuffer();
            String readLine = "";
            BufferedReader responseReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            while ((readLine = responseReader.readLine()) != null) {
                sb.append(readLine);
            }
            responseReader.close();
            result = sb.toString().toLowerCase();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 获取OAID
     *
     * @param context
     * @return
     */
    public static String getOaid(Context context) {
        // Normalises a null OAID to "", so callers can compare without null checks.
        String oaid = IdentifierManager.getInstance().getOaid();
        if (!TextUtils.isEmpty(oaid)) {
            GameLog.logError("oaId===>" + oaid);
        } else {
            oaid = "";
        }
        return oaid;
    }

    /**
     * Below Android M, permissions are granted at install time, so the method reports true without
     * checking.
     */
    public static Boolean hasPhoneStatePermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //  权限是否已经 授权 GRANTED---授权  DINIED---拒绝

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        }
        //6.0才用动态权限
        return true;

    }

    /**
     * Also returns true when the CPU info could not be read, because an empty string contains
     * neither marker.
     */
    private static boolean isNotIntelOrAmd() {
        String result = readCpuInfo();

        if (result.contains("intel") || result.contains("amd")) {
            return false;
        }

        return true;
    }

    /**
     * False when the sensor service or a light sensor is missing, or when the lookup throws.
     */
    private static boolean hasLightSensor(Context context) {
        boolean result = false;
        try {
            SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            Sensor lightSensor = manager.getDefaultSensor(Sensor.TYPE_LIGHT);
            result = true && (lightSensor != null);
        } catch (Exception localException) {

        }

        return result;
    }


    // 模拟器行为：
    // 1.没有打电话的activity
    // 2.不存在亮度传感器
    // 3.cpu是intel或者amd
    public static boolean isSimulator(Context context) {
        // A dummy dial URI checks whether any activity can handle ACTION_DIAL. Meeting any one of
        // the three conditions is enough to return true. For example, a device with a dialer and
        // an ARM CPU but no light sensor is reported as a simulator.
        Intent intent = new Intent();
        intent.setData(Uri.parse("tel:123456"));
        intent.setAction(Intent.ACTION_DIAL);
        boolean hasCalling = intent.resolveActivity(context.getPackageManager()) != null;

        if (!hasCalling || !hasLightSensor(context) || !isNotIntelOrAmd()) {
            return true;
        }

        return false;
    }

    /**
     * An instance method, unlike the rest of the class, that works on the activity held by
     * PayCentreManager. It runs only from Android M, where runtime permissions exist, and requests
     * just the permissions still missing under request code 100. The outcome arrives in that
     * activity's onRequestPermissionsResult.
     */
    public void requestPermissions() {
        Activity mActivity = PayCentreManager.getInstance().getActivity();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            Boolean needsStorage = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
            Boolean needsPhoneState = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED;
            if (needsStorage && needsPhoneState) {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 100);
            } else if (needsStorage) {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            } else if (needsPhoneState) {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_PHONE_STATE}, 100);
            }
        }
    }


}
