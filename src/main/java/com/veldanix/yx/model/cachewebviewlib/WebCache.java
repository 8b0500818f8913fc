/*
 * Maps web URLs onto files in the app's assets and opens those files as streams. A URL's path,
 * minus its leading slash, becomes the asset name, optionally placed under rootDir. In force mode,
 * only paths ending in a registered suffix are served, and the asset opened is named after the
 * suffix itself. init must run first, because every open goes through the stored Context.
 */
package com.veldanix.yx.model.cachewebviewlib;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.CopyOnWriteArraySet;

class WebCache {

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * object.
     */
    private volatile static WebCache instance = null;
    private Context context;//用于读取 asset下面的文件信息
    private String rootDir = "";
    private boolean ready = false;
    /**
     * Iterates in insertion order, so in force mode the earliest added matching suffix wins.
     */
    private CopyOnWriteArraySet<String> allowedSuffixes;
    private boolean forceCache = false;

    public static WebCache getInstance() {
        if (instance == null) {
            synchronized (WebCache.class) {
                if (instance == null) {
                    instance = new WebCache();
                }
            }
        }
        return instance;
    }

    /**
     * 强制从asset读取存放的以后缀为标识的文件
     */
    public WebCache setForceCache(boolean force) {
        forceCache = force;
        return this;
    }

    /**
     * Must be called before open or openAsset, which need the context. Resets the suffix set to
     * empty.
     */
    public WebCache init(Context context) {

        this.context = context;

        allowedSuffixes = new CopyOnWriteArraySet<>();
        this.ready = false;

        return this;
    }

    private String toRelativePath(String url) {
        String res = "";

        try {
            URL mappedURL = new URL(url);
            String path = mappedURL.getPath();
            // A bare "/" is kept as it is, while a URL with no path at all yields an empty string,
            // which open treats as no match.
            if (path.startsWith("/") && path.length() != 1)
                path = path.substring(1);
            res = path;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return res;
    }

    public InputStream open(String url) {
        InputStream res = null;
        String relativePath = toRelativePath(url);
        // An empty path means the URL was malformed or had no path, and the caller then gets null.
        if (TextUtils.isEmpty(relativePath)) return res;

        if (forceCache) {
            if (allowedSuffixes != null) {
                for (String allowSuffix : allowedSuffixes) {
                    // The asset opened is the suffix itself, not the request path: with suffix
                    // "app.js", both "js/app.js" and "v2/app.js" load the same asset.
                    if (relativePath.endsWith(allowSuffix)) {
                        if (TextUtils.isEmpty(rootDir)) {
                            res = openAsset(allowSuffix);
                        } else {
                            String replaceUrl = rootDir + File.separator + allowSuffix;
                            res = openAsset(replaceUrl);
                        }
                        // Stops at the first matching suffix even if its asset could not be
                        // opened; with an empty suffix set nothing matches and null is returned.
                        break;
                    }
                }
            }
        } else {
            // A null rootDir also counts as empty here, so the relative path is used directly as
            // the asset name.
            if (TextUtils.isEmpty(rootDir)) {
                res = openAsset(relativePath);
            } else {
                // Example: with rootDir "web", the path "js/app.js" becomes "web/js/app.js",
                // joined with the platform separator.
                String replaceUrl = rootDir + File.separator + relativePath;
                res = openAsset(replaceUrl);
            }
        }
        return res;
    }

    public WebCache setRootDir(String rootDir) {
        this.rootDir = rootDir;
        return this;
    }

    /**
     * Returns null when the asset is missing or unreadable; any stream it returns is the caller's
     * to close.
     */
    public InputStream openAsset(String url) {
        InputStream res = null;
        try {
            res = context.getAssets().open(url);
        } catch (IOException e) {
            return res;
        }
        return res;
    }
}
