/*
 * Stand-in for Npth's exception reporter (not served by any registry): a caught exception becomes
 * an ENSURE report (host params, user data, tags, message, stack, extra data, log type) posted on
 * a worker thread to NetConfig.getExceptionUploadUrl().
 */
package com.bytedance.crash.upload;

import android.util.Log;

import com.bytedance.crash.NpthReports;
import com.bytedance.crash.config.NetConfig;

import org.json.JSONObject;

import java.util.Map;

public final class EnsureReporter {
    private EnsureReporter() {
    }

    public static void reportException(Throwable t, String message, boolean isCore) {
        reportException(t, message, isCore, null, null);
    }

    public static void reportException(Throwable t, String message, boolean isCore, Map<String, String> data, String logType) {
        try {
            JSONObject report = NpthReports.ensure(t == null ? "" : Log.getStackTraceString(t));
            report.put("message", message == null ? "" : message);
            report.put("is_core", isCore);
            report.put("log_type", logType == null ? "core_exception_monitor" : logType);
            if (data != null) {
                report.put("data_extra", new JSONObject(data));
            }
            new Thread(() -> NpthReports.upload(NetConfig.getExceptionUploadUrl(), report), "npth-ensure").start();
        } catch (Exception e) {
            Log.e("EnsureReporter", "cannot build report", e);
        }
    }
}
