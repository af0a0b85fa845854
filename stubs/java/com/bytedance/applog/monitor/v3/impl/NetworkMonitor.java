/*
 * Stand-in for the event-log SDK's network monitor (not served by any registry): collects each
 * finished log request and hands it to its listener.
 */
package com.bytedance.applog.monitor.v3.impl;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkMonitor {

    public interface Listener {
        void onRequestFinished(JSONObject record);
    }

    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void requestFinished(String requestId, String url, long reqBodyLength, boolean isSuccess, int statusCode,
                                int errorCode, long respBodyLength, String message, long costTime, JSONObject ext) {
        JSONObject record = new JSONObject();
        try {
            record.put("request_id", requestId)
                    .put("url", url)
                    .put("req_body_length", reqBodyLength)
                    .put("success", isSuccess)
                    .put("status_code", statusCode)
                    .put("error_code", errorCode)
                    .put("resp_body_length", respBodyLength)
                    .put("message", message)
                    .put("cost_time", costTime)
                    .put("ext", ext);
        } catch (JSONException ignored) {
        }
        for (Listener listener : listeners) {
            listener.onRequestFinished(record);
        }
    }
}
