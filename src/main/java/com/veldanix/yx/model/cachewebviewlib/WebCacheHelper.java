package com.veldanix.yx.model.cachewebviewlib;

import android.content.Context;

public class WebCacheHelper {
    /** Hands the application's context to the web cache. */
    public static class WebCacheContextListener {
        /**
         * Package-private so that WebCacheManager can read it.
         */
        final Context context;

        public WebCacheContextListener(Context context) {
            this.context = context;
        }
    }
}
