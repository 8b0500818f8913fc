package com.veldanix.yx.model.cachewebviewlib;

/**
 * Sets up the asset-backed web cache once the application gives it a context.
 */
public class WebCacheManager {
    private static final WebCacheManager instance = new WebCacheManager();

    public static WebCacheManager getInstance() {
        return instance;
    }

    /**
     * The listener must not be null. Each call hands its context to WebCache.init again.
     */
    public void setContextListener(WebCacheHelper.WebCacheContextListener listener) {
        WebCache.getInstance().init(listener.context);
    }
}
