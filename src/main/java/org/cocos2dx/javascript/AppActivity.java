package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.veldanix.unionSdk.Union15yxSDK;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxRes;

/**
 * The game activity: the engine's host activity, started by the hot update screen when it is done. The JS
 * bridge (JsInterface) and the on-demand downloads (RealTimeVer) answer the JS side through it. It hands each
 * of its lifecycle calls to the union SDK, as the SDK asks of its host activity, and tells JS of them.
 */
public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxRes.init(this);
        // Set before the SDK starts, since SdkInterface calls the SDK with this activity and end()
        // finishes it.
        JsInterface.mActivity = this;
        // The SDK hears each lifecycle call only after super has run.
        Union15yxSDK.getInstance().onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Union15yxSDK.getInstance().onStart(this);
        // JS is told after the SDK has handled the event; the empty string is the whole payload.
        JsInterface.wtStart("");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Union15yxSDK.getInstance().onRestart(this);
        JsInterface.wtRestart("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Union15yxSDK.getInstance().onResume(this);
        JsInterface.wtResume("");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Union15yxSDK.getInstance().onPause(this);
        JsInterface.wtPause("");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Union15yxSDK.getInstance().onStop(this);
        JsInterface.wtStop("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unlike the other steps, JS is not told of destroy.
        Union15yxSDK.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is not called, so getIntent still returns the intent that started the
        // activity.
        Union15yxSDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // After super, so the SDK adds its state to the bundle the activity has already filled.
        Union15yxSDK.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Union15yxSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Union15yxSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Union15yxSDK.getInstance().onConfigurationChanged(newConfig);
    }
}
