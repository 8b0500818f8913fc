/* Stand-in for the Cocos Analytics SDK's heartbeat event (outside SDK, not served): the app's package and the time. */
package com.cocos.analytics.event;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartbeatEvent extends BaseEvent {
    private final String packageName;
    private final long time = System.currentTimeMillis();

    public HeartbeatEvent(Context context) {
        packageName = context.getPackageName();
    }

    @Override
    public JSONObject toJson() {
        try {
            return new JSONObject().put("type", "heartbeat").put("app", packageName).put("time", time);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
