/*
 * Part of the Npth stand-in (not served by any registry): lets EnsureReporter build and post
 * reports with Npth's parameters.
 */
package com.bytedance.crash;

import org.json.JSONException;
import org.json.JSONObject;

public final class NpthReports {
    private NpthReports() {
    }

    public static JSONObject ensure(String stack) throws JSONException {
        return Npth.buildReport(CrashType.ENSURE, stack, System.currentTimeMillis());
    }

    public static boolean upload(String url, JSONObject report) {
        return Npth.upload(url, report);
    }
}
