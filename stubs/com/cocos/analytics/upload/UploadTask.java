/*
 * Stand-in for the Cocos Analytics SDK's upload (outside SDK; its server is not rebuilt): POSTs every stored
 * record as a JSON array to the URL in the system property cocos.analytics.url, and deletes the records sent
 * once the server answers 2xx. Without that setting nothing is sent and the records stay.
 */
package com.cocos.analytics.upload;

import com.cocos.analytics.log.CALogUtil;

import org.json.JSONArray;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

final class UploadTask implements Runnable {
    static final String URL_PROPERTY = "cocos.analytics.url";
    private final LogUploader uploader;

    UploadTask(LogUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public void run() {
        String url = System.getProperty(URL_PROPERTY);
        if (url == null || url.isEmpty()) {
            CALogUtil.debug("upload skipped: no " + URL_PROPERTY);
            return;
        }
        HttpURLConnection conn = null;
        try {
            JSONArray records = new JSONArray();
            long lastId = LogDatabase.readRecords(records);
            if (lastId == 0) {
                return;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(records.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            if (status / 100 == 2) {
                LogDatabase.deleteRecords(lastId);
            } else {
                CALogUtil.error("upload failed: HTTP " + status);
            }
        } catch (Exception e) {
            CALogUtil.logException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
