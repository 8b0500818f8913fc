/*
 * Stand-in for the Cocos2d-x engine's JS bridge (org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge): there is no
 * JS engine here. evalString keeps and logs each script Java sends to the JS side, so a run or a test can read it.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxJavascriptJavaBridge {
    /** Every script given to evalString, in order. */
    public static final List<String> scripts = new CopyOnWriteArrayList<>();

    /**
     * No script runs here, unlike the engine's native evalString; 0 is fixed.
     */
    public static int evalString(String script) {
        scripts.add(script);
        Log.i("Cocos2dxJsBridge", "evalString: " + script);
        return 0;
    }
}
