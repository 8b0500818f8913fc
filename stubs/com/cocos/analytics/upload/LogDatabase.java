/*
 * Stand-in for the Cocos Analytics SDK's record store (outside SDK, not served): an SQLite table of
 * (event, data) records in the app's database "cocos_analytics.db".
 */
package com.cocos.analytics.upload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.log.CALogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

final class LogDatabase {
    private static SQLiteDatabase db;

    static synchronized boolean isOpen() {
        return db != null && db.isOpen();
    }

    static synchronized void open() {
        Context context = CAAgent.sharedInstance().getContext();
        if (context == null) {
            return;
        }
        try {
            db = context.openOrCreateDatabase("cocos_analytics.db", Context.MODE_PRIVATE, null);
            db.execSQL("CREATE TABLE IF NOT EXISTS records (id INTEGER PRIMARY KEY AUTOINCREMENT, event TEXT, data BLOB)");
        } catch (RuntimeException e) {
            CALogUtil.logException(e);
            db = null;
        }
    }

    static synchronized long getRecordCount() {
        return DatabaseUtils.queryNumEntries(db, "records");
    }

    static synchronized void addRecord(String event, byte[] data) {
        ContentValues values = new ContentValues();
        values.put("event", event);
        values.put("data", data);
        db.insert("records", null, values);
    }

    /** Puts every record into out as {"event":…, "data":…}; returns the highest id read, or 0. */
    static synchronized long readRecords(JSONArray out) throws JSONException {
        long last = 0;
        try (Cursor c = db.query("records", new String[]{"id", "event", "data"}, null, null, null, null, "id")) {
            while (c.moveToNext()) {
                last = c.getLong(0);
                String data = c.isNull(2) ? null : new String(c.getBlob(2), StandardCharsets.UTF_8);
                out.put(new JSONObject().put("event", c.getString(1)).put("data", data));
            }
        }
        return last;
    }

    static synchronized void deleteRecords(long lastId) {
        db.delete("records", "id <= ?", new String[]{String.valueOf(lastId)});
    }
}
