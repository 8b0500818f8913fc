/*
 * Application entry point that reads two manifest meta-data values and initializes the SDKs at
 * process start. onCreate runs the parent setup first, then the optional GDTManager setup, then
 * UnionAppInitializer, the debug flags and Config.init.
 */
package com.veldanix.unionSdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.veldanix.unionSdk.union.UnionSDKTools;
import com.veldanix.unionSdk.union.utils.UnionAppInitializer;
import com.veldanix.yx.GDTManager;
import com.veldanix.yx.VeldaNixApplication;
import com.veldanix.yx.Game15YXSDK;

public class Union15yxApplication extends VeldaNixApplication {

    private String gdtActionSetId="";
    private String gdtSecretKey="";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        gdtActionSetId=UnionSDKTools.getMetaData(this, "GDTActionSetId");
        gdtSecretKey=UnionSDKTools.getMetaData(this, "GDTSecretKey");
        // 不输出密钥
        Log.e("gdt:",gdtActionSetId);
        // GDTManager is skipped entirely unless both meta-data values are non-empty; if one key is
        // missing it stays uninitialized.
        if (!TextUtils.isEmpty(gdtActionSetId)&&!TextUtils.isEmpty(gdtSecretKey)){
            //广点通初始化
            GDTManager.getInstance().init(this,gdtActionSetId,gdtSecretKey);
        }
        UnionAppInitializer.getInstance().init(this);
        // 开启debug日志
        Game15YXSDK.getInstance().setDebug(true);
        // Forwards to SdkFacade.setIdVerificationEnabled(true), as Union15yxSDK.setDebug shows.
        Union15yxSDK.getInstance().setDebug(true);
        org.cocos2dx.javascript.Config.init(this);
    }

}
