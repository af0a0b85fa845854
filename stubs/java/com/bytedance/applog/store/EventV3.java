/*
 * Stand-in for the event-log SDK's stored event (not served by any registry): one named event of
 * an app with its parameters.
 */
package com.bytedance.applog.store;

import org.json.JSONObject;

public class EventV3 {
    private final String appId;
    private final String event;
    private final JSONObject params;

    public EventV3(String appId, String event, JSONObject params) {
        this.appId = appId;
        this.event = event;
        this.params = params;
    }

    public String getAppId() {
        return appId;
    }

    public String getEvent() {
        return event;
    }

    public JSONObject getParams() {
        return params;
    }
}
