/*
 * Callbacks for real-time flags, per-key versions with sizes, and completion.
 */
package com.ixlalia.hotupdate;

import org.json.JSONArray;

//实时更新监听
public interface WthuRealTimeListener {
    void onRealTime(String key, boolean realTime);

    void onVersion(String group, String key, JSONArray verAndSize);

    void onFinish();
}
