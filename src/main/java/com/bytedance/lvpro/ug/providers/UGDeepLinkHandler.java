/*
 * Forwards a schema string to a native handler through a proxy created when the class loads.
 * openSchema returns false for a null or empty schema or when the native call throws, and true
 * once the call returns; true means the string was handed over, not that anything was opened.
 */
package com.bytedance.lvpro.ug.providers;

import android.util.Log;

import com.bytedance.lvpro.jni_bridge.NativeProcedure;
import com.bytedance.lvpro.jni_bridge.NativeProxy;

public final class UGDeepLinkHandler {
    private static final String TAG = "UGDeepLinkHandler";

    private static final INativeDeepLink sNativeDeepLink =
        NativeProxy.create(INativeDeepLink.class);

    private UGDeepLinkHandler() {
    }

    public static boolean openSchema(String schema) {
        if (schema == null || schema.isEmpty()) {
            return false;
        }
        try {
            sNativeDeepLink.postDeepLink(schema);
            return true;
        } catch (Throwable e) {
            Log.e(TAG, "openSchema failed: " + e.getMessage());
            return false;
        }
    }

    private interface INativeDeepLink {
        @NativeProcedure(module = "ug", name = "nativePostDeepLink")
        void postDeepLink(String deepLink);
    }
}
