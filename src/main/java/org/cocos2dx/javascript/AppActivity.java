package org.cocos2dx.javascript;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxRes;

/**
 * The game activity: the engine's host activity, started by the hot update screen when it is done. The JS
 * bridge (JsInterface) and the on-demand downloads (RealTimeVer) answer the JS side through it.
 */
public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxRes.init(this);
        JsInterface.mActivity = this;
    }
}
