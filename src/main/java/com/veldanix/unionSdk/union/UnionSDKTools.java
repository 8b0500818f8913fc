/*
 * Static helpers for the SDK: resource-id lookup by name, and boolean and string storage in the
 * private SDK_PRES_FILE preferences. It also reads a single manifest meta-data entry and builds a
 * small three-field JSON object.
 */
package com.veldanix.unionSdk.union;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

public class UnionSDKTools {
    /*
     * 得到资源ID
     */
    public static int getResourceId(Activity mContext, String name, String type) {
        String packageName = mContext.getPackageName();
        // getIdentifier returns 0 when no resource of that name and type exists in the app's
        // package.
        return mContext.getResources().getIdentifier(name, type, packageName);
    }

    public static boolean putBoolean(Context mContext, String key, boolean value) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(UnionConstants.SDK_PRES_FILE, Context.MODE_PRIVATE);
        //存入数据
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        //提交修改
        return editor.commit();
    }

    public static boolean getBoolean(Context mContext, String key) {
        // A key that was never stored reads as false.
        return getBoolean(mContext, key, false);
    }

    public static boolean getBoolean(Context mContext, String key, boolean defaultValue) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(UnionConstants.SDK_PRES_FILE, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    //保存非敏感数据
    public static void setSharePreferences(Context context, String key, String value) {
        SharedPreferences share = context.getSharedPreferences(UnionConstants.SDK_PRES_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString(key, value);
        // The commit result is discarded here, so callers can't tell whether the write succeeded.
        editor.commit();
    }

    public static String getStringKeyForValue(Context mContext, String key) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(UnionConstants.SDK_PRES_FILE,  Context.MODE_PRIVATE);
        // A missing key yields an empty string rather than null.
        return sharedPreferences.getString(key, "");
    }

    public static String getMetaData(Context context, String metaKey) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String value = null;
            // The method returns null when the app has no meta-data, the key is absent, or the
            // package lookup fails.
            if(info.metaData != null && info.metaData.containsKey(metaKey)) {
                // Meta-data may hold numbers or booleans, and toString turns them into text; for
                // example, an integer entry of 100 returns "100".
                value = info.metaData.get(metaKey).toString();
            }
            return value;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    //***********json配置修改******************
    public static JSONObject setJson(String area, String gameId, String appkey) throws JSONException {
        // The argument names don't match the JSON keys: gameId is stored under "name" and appkey
        // under "url".
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("area", area);
        jsonObject.put("name", gameId);
        jsonObject.put("url", appkey);
        return jsonObject;
    }
}
