/*
 * Sends tracking events to native code through a proxy created when the class loads. onEvent
 * serializes params to a JSON string and returns Kotlin's Unit so Kotlin callers can use it as a
 * function value. Null params or a native failure are only logged.
 */
package com.bytedance.lvpro.ug.providers;

import android.util.Log;

import com.bytedance.lvpro.jni_bridge.NativeProcedure;
import com.bytedance.lvpro.jni_bridge.NativeProxy;

import kotlin.Unit;

import org.json.JSONObject;

// UG 埋点上报入口（转发到 Native）
public class UGTracker {
    private static final String TAG = "UGTracker";

    private static final INativeTracker sNativeTracker =
        NativeProxy.create(INativeTracker.class);

    private UGTracker() {
    }

    public static Unit onEvent(String event, JSONObject params) {
        try {
            sNativeTracker.onEvent(event, params.toString());
        } catch (Throwable e) {
            Log.e(TAG, "native onEvent failed: " + e.getMessage());
        }
        return Unit.INSTANCE;
    }

    // 返回 Native 侧提供的 launch_log 附加参数 JSON 字符串；可能为 null
    public static String getLaunchLogParameter() {
        // Unlike onEvent, an exception from this native call is not caught here and reaches the
        // caller.
        return sNativeTracker.launchLogParameter();
    }

    private interface INativeTracker {
        @NativeProcedure(module = "ug", name = "nativeOnUGEvent")
        void onEvent(String event, String paramsJsonStr);

        @NativeProcedure(module = "ug", name = "nativeLaunchLogParameter")
        String launchLogParameter();
    }
}
