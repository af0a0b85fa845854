/*
 * Bridges native networking code to Java-side handling. A static initializer loads the native
 * library, and the static methods take request details from native callers, check URLs against a
 * schema list, send requests to either the new or the legacy interception pipeline, and forward
 * timings to a performance monitor.
 */
package com.bytedance.helios.network;

import android.util.Log;

import com.bytedance.helios.network.pipeline.AgControl;
import com.bytedance.helios.network.session.NetworkAction;
import com.bytedance.helios.network.session.NetworkEventSession;
import com.bytedance.pumbaa.common.business.gson.GsonUtils;
import com.bytedance.pumbaa.core.event.report.PerformanceMonitor;
import com.bytedance.pumbaa.settings.impl.PumbaaSandboxSettings;

import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Map;

public class SandboxBridge {

    static {
        // A load failure is only logged, so the class still initializes; calling the native method
        // afterwards would then throw UnsatisfiedLinkError.
        try {
            System.loadLibrary("pumbaa-network");
        } catch (Throwable e) {
            Log.e("SandboxBridge", "load so failed");
        }
    }

    private static native void testFromNative();

    public static void testNative() {

    }

    public static boolean matchAgSchema(String urlString) {
        if (urlString == null) {
            return false;
        }
        // A malformed URL, or any exception from the schema lookup, yields false instead of
        // reaching the caller.
        try {
            URL url = new URL(urlString);
            return AgControl.INSTANCE.matchAgSchema(url.getHost(), url.getPath());
        } catch (Exception e) {

        }
        return false;
    }

    public static int handleByPumbaa(String url, String method, Map<String, String> headers, ByteBuffer body, int streamId, Map<String, String> extraInfo) {
        // remaining() counts the bytes between the buffer's position and limit without consuming
        // them; a null body is recorded with length 0.
        SandboxNetworkEvent event = new SandboxNetworkEvent(method, url, headers, body, body != null ? body.remaining() : 0, extraInfo);
        if (PumbaaSandboxSettings.getConfig().getUseNewArch()) {
            return SandboxAspect.INSTANCE.sendTraffic(event);
        } else {
            // The legacy path maps an intercept action to 0 and every other action to 1.
            return new NetworkEventSession(event).execute().getAction() == NetworkAction.ACTION_INTERCEPT ? 0 : 1;
        }
    }

    public static int handleByPumbaa2(String url, String method, String headers, ByteBuffer body, int streamId, String extraInfo) {
        // Headers and extra info arrive as JSON text and are parsed into string maps before the
        // shared handling.
        return handleByPumbaa(url, method, GsonUtils.parseStringMap(headers), body, streamId, GsonUtils.parseStringMap(extraInfo));
    }

    public static void monitorCost(String msg, long durationMs) {
        PerformanceMonitor.monitorWallCost(msg, durationMs);
    }
}
