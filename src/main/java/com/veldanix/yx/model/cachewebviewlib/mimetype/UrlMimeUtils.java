package com.veldanix.yx.model.cachewebviewlib.mimetype;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

public class UrlMimeUtils {
    public static String extractExtension(String url) {
        String extension = ""; // 如果无法提取，则返回空字符串

        url = url.toLowerCase();
        if (TextUtils.isEmpty(url)) {
            return extension;
        }

        // A '#' or '?' at index 0 stays in place, because only positions above zero are cut off.
        int fragment = url.lastIndexOf('#');
        if (fragment > 0) {
            url = url.substring(0, fragment);
        }

        int query = url.lastIndexOf('?');
        if (query > 0) {
            url = url.substring(0, query);
        }

        int filenamePos = url.lastIndexOf('/');
        String filename = 0 <= filenamePos ? url.substring(filenamePos + 1) : url;

        if (!filename.isEmpty()) {
            int dotPos = filename.lastIndexOf('.');
            if (0 <= dotPos) {
                extension = filename.substring(dotPos + 1);
            }
        }
        return extension;
    }

    public static String getMimeType(String url) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extractExtension(url));
    }
}
