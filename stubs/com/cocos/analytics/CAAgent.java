/*
 * Stand-in for the Cocos Analytics SDK's agent (outside SDK, not served): the SDK counts as initialised once the
 * application runs, and its context is the running application.
 */
package com.cocos.analytics;

import android.app.ActivityThread;
import android.content.Context;

public class CAAgent {
    private static final CAAgent instance = new CAAgent();

    public static boolean isInited() {
        return instance.getContext() != null;
    }

    public static CAAgent sharedInstance() {
        return instance;
    }

    public Context getContext() {
        return ActivityThread.currentApplication();
    }
}
