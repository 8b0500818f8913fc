/* Stand-in for the Cocos Analytics SDK's event base (outside SDK, not served): an event is a JSON object. */
package com.cocos.analytics.event;

import org.json.JSONObject;

public abstract class BaseEvent {
    public abstract JSONObject toJson();
}
