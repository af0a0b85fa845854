/*
 * Stand-in for the APM SDK's ApmAgent (com.bytedance.apm, not served by any registry). The real
 * one sends monitor events and log files to a server; this one logs each event, and an upload
 * request flushes the logs and posts the ALog files of the asked span to the server that the
 * system property apm.server.url names, calling back with that server's answer.
 */
package com.bytedance.apm;

import android.util.Log;

import com.bytedance.apm.alog.IALogActiveUploadCallback;
import com.bytedance.apm.alog.IALogActiveUploadObserver;
import com.ss.android.agilelogger.ALog;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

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

    /** Times are in seconds. The upload runs on its own thread; the callback gets the server's JSON answer. */
    public static void activeUploadAlog(String logDirPath, long startTime, long endTime, String scene,
                                        IALogActiveUploadObserver observer, IALogActiveUploadCallback callback) {
        Log.i(TAG, "log upload asked for " + logDirPath + " [" + startTime + ", " + endTime + "] scene " + scene);
        if (observer != null) {
            observer.flushAlogDataToFile();
        }
        new Thread(() -> {
            boolean ok = false;
            JSONObject answer;
            try {
                String server = System.getProperty("apm.server.url");
                if (server == null) {
                    throw new IllegalStateException("no upload server set (apm.server.url)");
                }
                MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("scene", String.valueOf(scene))
                        .addFormDataPart("start_time", String.valueOf(startTime))
                        .addFormDataPart("end_time", String.valueOf(endTime));
                for (String path : ALog.getALogFiles(startTime * 1000, endTime * 1000)) {
                    File file = new File(path);
                    body.addFormDataPart("file", file.getName(), RequestBody.create(file, MediaType.get("text/plain")));
                }
                Request request = new Request.Builder().url(server).post(body.build()).build();
                try (Response response = new OkHttpClient().newCall(request).execute()) {
                    answer = new JSONObject(response.body().string());
                    ok = response.isSuccessful();
                }
            } catch (Exception e) {
                answer = new JSONObject();
                try {
                    answer.put("message", e.toString());
                } catch (JSONException ignored) {
                }
            }
            if (callback != null) {
                callback.onCallback(ok, answer);
            }
        }, "apm-alog-upload").start();
    }
}
