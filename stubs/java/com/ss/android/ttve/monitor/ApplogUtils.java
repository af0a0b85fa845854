package com.ss.android.ttve.monitor;

import android.util.Log;

import org.json.JSONObject;

/**
 * Stands in for the video engine's event monitor (not served): each event goes to the log with its
 * kind and parameters.
 */
public class ApplogUtils {
    public static void onEvent(String event, JSONObject params, String eventType) {
        Log.d("ApplogUtils", eventType + " " + event + " " + params);
    }
}
