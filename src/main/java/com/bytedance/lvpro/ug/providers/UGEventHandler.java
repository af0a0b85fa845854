/*
 * Adapts the SDK event callback to UGTracker: events with a null or empty name are dropped, null
 * params are sent as an empty JSON object, and failures are logged instead of reaching the caller.
 */
package com.bytedance.lvpro.ug.providers;

import android.util.Log;

import com.bytedance.lv.ug.base.IEventHandler;

import org.json.JSONObject;

public final class UGEventHandler implements IEventHandler {
    private static final String TAG = "UGEventHandler";

    @Override
    public void onEventV3(String eventName, JSONObject params) {
        if (eventName == null || eventName.isEmpty()) {
            return;
        }
        try {
            final JSONObject payload = params == null ? new JSONObject() : params;
            UGTracker.onEvent(eventName, payload);
        } catch (Throwable e) {
            Log.w(TAG, "onEventV3 failed", e);
        }
    }
}
