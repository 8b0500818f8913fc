/* Stand-in for the MSA device-id SDK's ContextKeeper (outside SDK, not served): hands out the running application. */
package com.bun.miitmdid.content;

import android.app.ActivityThread;
import android.content.Context;

public class ContextKeeper {

    public static Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }
}
