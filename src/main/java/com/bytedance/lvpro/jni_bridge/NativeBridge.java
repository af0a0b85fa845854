/*
 * Loads the JniBridge native library once, when the class is initialized, and exposes one shared
 * instance whose native method dispatches a call by class name, method name and argument array.
 */
package com.bytedance.lvpro.jni_bridge;

import android.util.Log;

public class NativeBridge {
    private static final NativeBridge instance;

    static {
        try {
            System.loadLibrary("JniBridge");
        } catch (UnsatisfiedLinkError e) {
            Log.e("NativeBridge", "Failed to load JniBridge library", e);
        }
        // The instance is created even when loading failed, so getInstance never returns null, but
        // invokeNative would then throw UnsatisfiedLinkError.
        instance = new NativeBridge();
    }

    public native Object invokeNative(String className, String methodName, Object[] args);

    public static NativeBridge getInstance() {
        return instance;
    }
}
