/*
 * Stand-in for the APM SDK's ApmAgent (com.bytedance.apm, not served by any registry). The real
 * one sends monitor events and log files to a server; this one has no server: it logs each event,
 * and an upload request flushes the logs and then reports that no upload was made.
 */
package com.bytedance.apm;

import android.util.Log;

import com.bytedance.apm.alog.IALogActiveUploadCallback;
import com.bytedance.apm.alog.IALogActiveUploadObserver;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApmAgent {
    private static final String TAG = "ApmAgent";

    private ApmAgent() {
    }

    public static void monitorEvent(String serviceName, JSONObject category, JSONObject metric, JSONObject extraLog) {
        Log.i(TAG, "event " + serviceName + ": category=" + category + ", metric=" + metric + ", extra=" + extraLog);
    }

    public static void monitorStatusAndEvent(String serviceName, int status, JSONObject category, JSONObject metric,
                                             JSONObject extraLog) {
        Log.i(TAG, "event " + serviceName + " status=" + status + ": category=" + category + ", metric=" + metric
                + ", extra=" + extraLog);
    }

    /** Times are in seconds. */
    public static void activeUploadAlog(String logDirPath, long startTime, long endTime, String scene,
                                        IALogActiveUploadObserver observer, IALogActiveUploadCallback callback) {
        Log.i(TAG, "log upload asked for " + logDirPath + " [" + startTime + ", " + endTime + "] scene " + scene);
        if (observer != null) {
            observer.flushAlogDataToFile();
        }
        if (callback != null) {
            JSONObject response = new JSONObject();
            try {
                response.put("message", "no upload service in this build");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            callback.onCallback(false, response);
        }
    }
}
